/*
 * Declares the Forge common config spec for the two-dimensional collapse effect and exposes its
 * values through static getters. The spec and every value handle are built once in the static
 * block, under one section. Each getter reads its handle and returns the matching DEF_ constant if
 * the read throws, so callers always get a number or flag. Some getters are derived: the tick
 * counts multiply seconds by 20, and the plane depth and spread copy count depend on the
 * all-blocks switch. apply() clamps new values to the same ranges the spec defines, sets them, and
 * saves the file once.
 */
package com.selvatro.erxiangbo;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 集中管理「二向箔」会用到的运行参数（Forge 通用配置）。
 *
 * <p>读取时如果 {@code .get()} 出错（例如配置尚未加载），一律返回对应的默认值，不抛异常。
 */
public final class ErXiangBoConfig {

    private ErXiangBoConfig() {}

    // 默认值
    public static final double DEF_WAVE_SPEED = 2.0;
    /**
     * The DEF_ constants serve as the builder defaults and as the fallbacks when a read throws, so
     * each must lie inside the range given to its defineInRange call below. For example,
     * DEF_WAVE_ACCEL 1.0 sits exactly on the 1.0–4.0 lower bound.
     */
    public static final double DEF_WAVE_ACCEL = 1.0;
    public static final double DEF_MAX_RADIUS = 64.0;
    public static final double DEF_COLLAPSE_SPEED = 8.0;
    public static final int    DEF_COUNTDOWN_SECONDS = 10;
    public static final int    DEF_FALL_PERCENT = 100;
    public static final int    DEF_LINGER_SECONDS = 16;
    // 已废弃的「向外扩散」开关的默认值。
    public static final boolean DEF_PLANE_SPREAD = false;
    /** 「向外扩散」用到的圈数。 */
    public static final int SPREAD_RINGS = 6;
    // 「所有方块都摊到平面上」的默认值（关）。
    public static final boolean DEF_PLANE_ALL_BLOCKS = false;
    // 一列最多摊几层的默认值。
    public static final int    DEF_PLANE_MAX_LAYERS = 24;
    // 不开「所有方块都摊到平面上」时的平面层数。
    public static final int PLANE_DEFAULT_DEPTHS = 6;

    /**
     * Assigned only at the end of the static block, after every value is defined. apply() calls
     * save() on it to persist changes.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    /**
     * These handles are private and are read only through the fallback helpers or try blocks
     * below. A read before the config is loaded therefore yields a default instead of an
     * exception.
     */
    private static final ForgeConfigSpec.DoubleValue WAVE_SPEED;
    private static final ForgeConfigSpec.DoubleValue WAVE_ACCEL;
    private static final ForgeConfigSpec.DoubleValue MAX_RADIUS;
    private static final ForgeConfigSpec.DoubleValue COLLAPSE_SPEED;
    private static final ForgeConfigSpec.IntValue COUNTDOWN_SECONDS;
    private static final ForgeConfigSpec.IntValue FALL_PERCENT;
    private static final ForgeConfigSpec.BooleanValue PLANE_SPREAD;
    private static final ForgeConfigSpec.BooleanValue PLANE_ALL_BLOCKS;
    private static final ForgeConfigSpec.IntValue    PLANE_MAX_LAYERS;
    private static final ForgeConfigSpec.IntValue     LINGER_SECONDS;

    static {
        // push("erxiangbo") opens a section, so every key defined until the matching pop() lives
        // under it in the file.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("「二向箔」参数").push("erxiangbo");

        WAVE_SPEED = b.comment("蓝环（那个光圈）往外走的速度（格/秒）。默认 2 —— 它只是个边界提示。")
                .defineInRange("waveSpeed", DEF_WAVE_SPEED, 0.05, 200.0);
        // A lower bound of 1.0 means the ring can only keep its speed or speed up. At 2.0 with a
        // speed of 2 blocks/second, it moves 2, then 4, then 8 per second.
        WAVE_ACCEL = b.comment("蓝环速度每秒乘这个倍率。1.0 = 匀速扩散；大于 1 会越来越快。")
                .defineInRange("waveAcceleration", DEF_WAVE_ACCEL, 1.0, 4.0);

        MAX_RADIUS = b.comment(
                        "坍缩 / 扩散的最大半径（格）。默认 64。",
                        "可以往大了调（上限 2048，基本等于\"能多远就多远\"）。但要清楚两件事：",
                        "  1) 只有【已经加载】的区块会被波及 —— 游戏不会为了它去加载新区块，",
                        "     所以调再大，实际也就吃到你视野范围那一片（视距 12 区块 ≈ 192 格）；",
                        "  2) 代价按半径平方涨：一格 = 平面 3x2 格 = 6 张面片，每帧都要摆位置。",
                        "     64 约 2700 格 / 1.6 万张面片（很顺）；128 约 1.1 万格 / 6.5 万张（会掉帧）；",
                        "     再往上客户端画不动，会明显卡。",
                        "★ 想让建筑在画面里占得显眼，就把它调小（16~24 时一栋房子能占满画面）。")
                .defineInRange("maxRadius", DEF_MAX_RADIUS, 8.0, 2048.0);

        COLLAPSE_SPEED = b.comment(
                        "★ 坍缩速度（层/秒）—— 这个数决定「坍缩有多猛」。默认 8。",
                        "1 层 = 往平面上下各吃掉 1 格方块。",
                        "它和 waveSpeed 一起决定蓝环后面那个斜坡有多陡：",
                        "  · 8（默认）：蓝环刚扫过去，那一列几乎立刻塌到底 ⇒ 地面哗地陷进去，最猛的观感；",
                        "  · 2~3：后面拖着一条几十格长的斜坡，像地面被慢慢吸下去（软一些）；",
                        "  · 15~25：更狠，蓝环一到就整列没掉。",
                        "太软/太猛都改这里，不用改代码。")
                .defineInRange("collapseSpeed", DEF_COLLAPSE_SPEED, 0.1, 40.0);

        COUNTDOWN_SECONDS = b.comment("倒计时（秒）。默认 10。")
                .defineInRange("countdownSeconds", DEF_COUNTDOWN_SECONDS, 1, 120);

        FALL_PERCENT = b.comment(
                        "★ 有百分之多少的方块贴图会「跌向平面」（从方块原来的位置翻倒、飞落、躺平）。默认 100。",
                        "  · 100（默认）：只要是跌向平面的贴图，就都有这个飞落效果；",
                        "  · 60：随机约 6 成贴图会飞落，其余直接贴在平面上出现；",
                        "  · 0：全都直接铺在平面上，不做飞落动画（最省性能）。",
                        "判定按格子的位置固定（同一个格子不会一会儿飞一会儿不飞），调完重进世界生效。")
                .defineInRange("fallPercent", DEF_FALL_PERCENT, 0, 100);

        LINGER_SECONDS = b.comment(
                        "★ 坍缩结束后的「消失时间」（秒，默认 16）—— 二维画停一会儿、再慢慢透掉，直到彻底看不见。",
                        "  · 16（默认）：先停 1 秒，再用 15 秒淡出（原文：完成二维化的东西逐渐变得透明以至无法目睹到）；",
                        "  · 调大（比如 60）：多留一会儿给你看；",
                        "  · 调小（最小 1）：快点散场。",
                        "★ 服务端用同一个值决定那个东西什么时候真正收摊 —— 会多留 1 秒，",
                        "  免得画面还没淡完就“啪”一下整个没了。",
                        "★ 纯观感，改完下一次使用二向箔就生效。")
                .defineInRange("lingerSeconds", DEF_LINGER_SECONDS, 1, 120);

        // The key is still defined so older files that contain it stay valid. Only
        // planeSpreadInsteadOfReplace() reads it, and the spread logic below does not consult it.
        PLANE_SPREAD = b.comment(
                        "（已废弃）早先的「向外扩散」开关 —— 现在统一由「所有方块都坍进平面并向外扩散」管，",
                        "  这一项不再影响任何行为，改它没用；界面上也不再显示。留在这里只是为了兼容老配置文件。",
                        "★ 「向外扩散」（默认关）—— 决定“后面那几层”怎么处理：",
                        "  · 关（默认）：一列只占平面上那一块 3x2。更深的那几层会依次飞进【同一格】、",
                        "    把上一张纹理顶掉（画面上就是“这一格的贴图一层层往下换”）。",
                        "  · 开：那些“后面的层”【不再顶替】，而是各占一块地 —— 而且是紧挨着",
                        "    【平面当前的边界】一格格往外排 ⇒ 平面从中心连续往外长大，长得比坍缩还快。",
                        "    （不是“外面单独铺一圈”：多出来的地永远贴着平面边缘，平面就是一路变大。）",
                        "  ★ 开启后平面格子数会变成大约 6 倍、半径大约 √6 倍，",
                        "     客户端要画的东西也跟着成倍增加 ⇒ 建议把 maxRadius 同时调到 24~32，否则会掉帧。",
                        "     万一格子数实在太多：只在配置界面 / 日志里警告一句，不会自动减份。",
                        "★ 这是纯客户端观感，调完重进世界生效；多人时每个客户端用各自的设置。")
                .define("planeSpreadInsteadOfReplace", DEF_PLANE_SPREAD);

        PLANE_ALL_BLOCKS = b.comment(
                        "★★ 「所有方块都摊到平面上」（默认关）—— 一列把能塌的方块全摊出来：",
                        "  · 关（默认）：一列只摊最靠平面那几层（见 planeMaxLayers 之外的默认 6 层）。",
                        "  · 开：从世界底到世界顶，一整根柱子里所有能塌的方块都摊出来（连续同种纹理合并成一层），",
                        "    并且【自动打开「向外扩散」】—— 多出来的层不再互相顶替，而是一层层排到平面外圈",
                        "    ⇒ 所有方块都坍进平面里，平面一路向外长大、长得比坍缩波还快。",
                        "  ★ 这一档就是作者要的「所有方块向平面坍塌并扩散到平面里」。",
                        "  ★ 平面格子数 = 列数 × 层数 ⇒ 想要完整的全塌效果，把 maxRadius 调到 24~32；",
                        "    maxRadius 太大只会警告（不会自动减份），格子数 = 列数 × 层数。",
                        "★ 纯客户端观感，调完重进世界生效；多人时每个客户端用各自的设置。")
                .define("planeAllBlocks", DEF_PLANE_ALL_BLOCKS);

        PLANE_MAX_LAYERS = b.comment(
                        "★ 一列最多摊几层（1~32，默认 24）。",
                        "  普通模式用固定 6 层，这一项只在开了「所有方块都摊到平面上」时起作用 ——",
                        "  防止一整根柱子（几百格）把平面格子数炸掉。")
                .defineInRange("planeMaxLayers", DEF_PLANE_MAX_LAYERS, 1, 32);

        // pop() must close the pushed section before build(), otherwise the spec would be built
        // with the section still open.
        b.pop();
        COMMON_SPEC = b.build();
    }

    /**
     * Catching Throwable turns any failure of get(), not only a missing config, into the supplied
     * default.
     */
    private static double readDouble(ForgeConfigSpec.DoubleValue v, double def) {
        try { return v.get(); } catch (Throwable t) { return def; }
    }

    private static int readInt(ForgeConfigSpec.IntValue v, int def) {
        try { return v.get(); } catch (Throwable t) { return def; }
    }

    public static double waveSpeed() { return readDouble(WAVE_SPEED, DEF_WAVE_SPEED); }
    public static double waveAccel() { return readDouble(WAVE_ACCEL, DEF_WAVE_ACCEL); }
    public static double maxRadius() { return readDouble(MAX_RADIUS, DEF_MAX_RADIUS); }
    public static double collapseSpeed() { return readDouble(COLLAPSE_SPEED, DEF_COLLAPSE_SPEED); }
    public static int countdownSeconds() { return readInt(COUNTDOWN_SECONDS, DEF_COUNTDOWN_SECONDS); }
    /**
     * Minecraft runs 20 ticks per second, so the default 10 s gives 200 ticks and the 120 s
     * maximum gives 2400.
     */
    public static int countdownTicks() { return countdownSeconds() * 20; }
    public static int fallPercent() { return readInt(FALL_PERCENT, DEF_FALL_PERCENT); }
    public static int lingerSeconds() { return readInt(LINGER_SECONDS, DEF_LINGER_SECONDS); }
    /**
     * Same conversion: the default 16 s gives 320 ticks, and the minimum of 1 s gives 20.
     */
    public static int lingerTicks() { return lingerSeconds() * 20; }
    /** 旧配置项读取兼容。 */
    public static boolean planeSpreadInsteadOfReplace() {
        // Falls back to DEF_PLANE_SPREAD, which is false, if the read fails.
        try { return PLANE_SPREAD.get(); } catch (Throwable t) { return DEF_PLANE_SPREAD; }
    }
    /**
     * The copy count follows only the all-blocks switch. When it is on, the count is
     * planeDepths(), which is 24 with the default max layers. When it is off, the count is 1, so
     * planeSpreadFactor() is sqrt(1) = 1. With 24 copies the factor is about 4.9.
     */
    public static int planeSpreadCopies() { return planeAllBlocks() ? planeDepths() : 1; }

    public static boolean planeAllBlocks() {
        try { return PLANE_ALL_BLOCKS.get(); } catch (Throwable t) { return DEF_PLANE_ALL_BLOCKS; }
    }

    public static int planeMaxLayers() {
        // The spec already limits the value to 1–32, but it is clamped again so any value returned
        // here stays in that range before the int cast.
        return (int) clamp(readInt(PLANE_MAX_LAYERS, DEF_PLANE_MAX_LAYERS), 1, 32);
    }

    /**
     * With all-blocks off this is always 6. With it on, it equals planeMaxLayers(), for example 24
     * by default or 32 at most.
     */
    public static int planeDepths() { return planeAllBlocks() ? planeMaxLayers() : PLANE_DEFAULT_DEPTHS; }

    /** 格子数按 planeSpreadCopies 倍增长时，半径相应的放大倍数。 */
    public static double planeSpreadFactor() { return Math.sqrt(planeSpreadCopies()); }

    /** 写回配置文件；成功返回 true，失败记日志并返回 false。 */
    public static boolean apply(double waveSpeed, double waveAccel, double maxRadius,
                                double collapseSpeed, int countdownSeconds, int fallPercent,
                                int planeMaxLayers,
                                int lingerSeconds,
                                boolean planeSpread,
                                boolean planeAllBlocks) {
        // Each clamp repeats the bounds of its defineInRange call, so set() only receives values
        // the spec accepts. For example, a waveSpeed of 500 is stored as 200.0.
        try {
            WAVE_SPEED.set(clamp(waveSpeed, 0.05, 200.0));
            WAVE_ACCEL.set(clamp(waveAccel, 1.0, 4.0));
            MAX_RADIUS.set(clamp(maxRadius, 8.0, 2048.0));
            COLLAPSE_SPEED.set(clamp(collapseSpeed, 0.1, 40.0));
            // The int argument widens to double for clamp and is cast back. Values from 1 to 120
            // survive exactly, and 0 becomes 1.
            COUNTDOWN_SECONDS.set((int) clamp(countdownSeconds, 1, 120));
            FALL_PERCENT.set((int) clamp(fallPercent, 0, 100));
            PLANE_MAX_LAYERS.set((int) clamp(planeMaxLayers, 1, 32));
            LINGER_SECONDS.set((int) clamp(lingerSeconds, 1, 120));
            PLANE_SPREAD.set(planeSpread);
            PLANE_ALL_BLOCKS.set(planeAllBlocks);
            // The file is written once, after all ten values are set. If an earlier set throws,
            // save() is skipped and the values already set are not undone.
            COMMON_SPEC.save();
            return true;
        } catch (Throwable t) {
            // The Throwable is logged with its stack trace, and false tells the caller the write
            // did not complete.
            ErXiangBo.LOGGER.warn("[二向箔] 写配置失败", t);
            return false;
        }
    }

    /**
     * Returns lo below the range, hi above it, and v otherwise. A NaN input passes through
     * unchanged because both comparisons are false.
     */
    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
