/*
 * Entity that counts down while hovering, then spreads a circular wave outward from its position,
 * removing blocks column by column above and below its horizontal plane. It also clears fluids and
 * non-player entities in the disc, and deals one lethal hit per flattenable player. On detonation
 * it precomputes every column inside the clamped radius, sorted by distance, each with its own up
 * and down fronts and layer counts. The wave radius gates which columns eatWave may work on, and
 * it is held back so it never runs far ahead of the slowest upward front. Once every front is
 * exhausted the entity enters the done state, lingers while sweeping intruders and fluids, then
 * removes itself; countdown, state and radii reach other sides through synced data.
 */
package com.selvatro.erxiangbo.entity;

import com.selvatro.erxiangbo.ErXiangBo;
import com.selvatro.erxiangbo.ErXiangBoConfig;
import com.selvatro.erxiangbo.ErXiangBoDamage;
import com.selvatro.erxiangbo.ErXiangBoSounds;
import com.selvatro.erxiangbo.ErXiangBoWorldFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * One instance carries the whole effect: the state in DATA_STATE selects hover, wave or done
 * handling each tick, and the column arrays below are only filled by detonate.
 */
public class ErXiangBoEntity extends Entity {

    // ---- 吞噬调度预算 ----
    private static final int BLOCK_BUDGET_PER_TICK = 16000; // 每 tick 最多移除的方块数
    /**
     * Caps how many non-fluid layers a column's want can reach; allEaten also treats a down front
     * that has eaten this many as finished.
     */
    private static final int MAX_LAYERS = 256;                 // 每列最多吃到这么高/低

    // 扫描单元上限 + 列数硬上限。
    private static final int SCAN_PER_TICK = 20000;
    /**
     * Bounds the column count by bounding the radius in detonate: sqrt(3300000/π) ≈ 1024.9, so any
     * configured radius above about 1025 is clamped.
     */
    private static final int MAX_COLUMNS = 3300000;

    // 吞噬落后于波前的距离（格）。
    private static final double COLLAPSE_LAG = 8.0;
    /** 波前最多领先吞噬前锋的距离（格）。 */
    private static final double RING_AHEAD = 3.0;
    /**
     * Gives a freshly reached column this many ticks before its unfinished upward front may hold
     * the wave back in upFrontRadius.
     */
    private static final int UP_GRACE_TICKS = 10;
    /** 连续这么多 tick 没有吞到方块则强制收尾。 */
    private static final int STALL_LIMIT_TICKS = 1000;

    /** 波前未到某只生物时最多等待的 tick 数，超过则跳过它。 */
    private static final int MOB_SKIP_LIMIT = 40;

    /** 每 tick 清扫流体的列数。 */
    private static final int DRAIN_COLUMNS_PER_TICK = 200;

    /** 完成后停留的 tick 数。 */
    private static int lingerTicks() { return ErXiangBoConfig.lingerTicks() + 20; }

    /** 坍缩速度（层/tick）。 */
    private float layersPerTick = 0.1f;

    /** 倒计时刻度数（tick）。 */
    public static int countdownTicks() { return ErXiangBoConfig.countdownTicks(); }

    /** 配置的最大半径（格）。 */
    public static float configuredMaxRadius() { return (float) ErXiangBoConfig.maxRadius(); }

    /**
     * Countdown ticks left; written each hover tick and forced to 0 on detonation or on loading a
     * wave-state entity.
     */
    private static final EntityDataAccessor<Integer> DATA_TICKS =
            SynchedEntityData.m_135353_(ErXiangBoEntity.class, EntityDataSerializers.f_135028_);
    /**
     * One of STATE_HOVER, STATE_WAVE or STATE_DONE; any other value falls into the done branch of
     * m_8119_.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(ErXiangBoEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced copy of the clamped wave radius r from tickWave, used by getProgress and the box in
     * m_6921_.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(ErXiangBoEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Synced copy of maxR after detonate's clamp, so getProgress divides by the radius actually
     * used.
     */
    private static final EntityDataAccessor<Float> DATA_MAX_R =
            SynchedEntityData.m_135353_(ErXiangBoEntity.class, EntityDataSerializers.f_135029_);

    public static final int STATE_HOVER = 0;
    public static final int STATE_WAVE = 1;
    public static final int STATE_DONE = 2;

    // ---- 预计算的扫描列，按到中心的距离升序 ----
    private List<BlockPos> pendingCols = new ArrayList<>();
    /** 每根预计算列到中心的平面距离（与 pendingCols 同序）。 */
    private double[] pendingDist = new double[0];
    // 每列维护两个火锋：frontUp = “下次上吃的 y”，frontDown = “下次下吃的 y”。
    private static final int NO_BLOCK = Integer.MAX_VALUE; // 这根柱子该方向（上/下）已无块可吃
    /**
     * Next y the upward search starts from, beginning one above the plane; NO_BLOCK once nothing
     * is left up to the world top.
     */
    private int[] frontUp = new int[0];
    /**
     * Next y the downward search starts from, beginning at the plane itself, so the plane layer
     * belongs to the downward side.
     */
    private int[] frontDown = new int[0];
    /**
     * Only non-fluid blocks are counted here, so a water column is removed without using up the
     * column's layer allowance.
     */
    private int[] eatenUp = new int[0];    // 每列：上面实际吞了几层
    private int[] eatenDown = new int[0];  // 每列：下面实际吞了几层
    /** 每列首次被波前触及的 tick。 */
    private int[] reachedTick = new int[0];

    /**
     * Only ever moves forward; upFrontRadius advances it past columns whose upward front is
     * exhausted, and finishing requires it to pass the last column.
     */
    private int gateCursor = 0;   // 第一根上方仍未吃完的列
    /**
     * Index of the next column eatWave looks at; it resumes here after a budget or scan cap stop
     * and restarts at the nearest column after a full pass.
     */
    private int colScan = 0;      // 按距离顺序的列吞噬游标（到头回绕）
    /**
     * Negative means unset; drainFluids then starts from the last, farthest column and walks
     * toward index 0.
     */
    private int drainCursor = -1; // 流体清扫的环形游标（从远到近）

    /**
     * Entities captured at detonation, sorted by distance; tickWave removes them in order as the
     * collapse radius covers them.
     */
    private final List<Entity> pendingMobs = new ArrayList<>();
    private int mobCursor = 0;
    private int mobStuck = 0; // 连续多少 tick 在等同一只生物

    // ---- 状态 ----
    private float waveRadius = 0f;
    private float waveSpeed = (float) (ErXiangBoConfig.waveSpeed() / 20.0);
    /**
     * With waveAccel 2, speedMul ≈ 1.0353, so the per-tick speed doubles every 20 ticks.
     */
    private float speedMul = 1f;     // 每 tick 速度倍率 = accel^(1/20)
    /**
     * Working radius; detonate may lower it below the configured value, and it bounds columns, mob
     * capture and the done-state sweeps.
     */
    private float maxR = configuredMaxRadius();
    private int doneTicks = 0;
    /**
     * Compared against the current tick to detect a stall of more than STALL_LIMIT_TICKS with no
     * block removed.
     */
    private int lastEatTick = 0;     // 上次吞到方块的 tick
    private int waveTicks = 0;

    /**
     * Ticks left in which tickWave calls FoilAwareness.cheer, once every 8 ticks.
     */
    private int cheerTicks = 0;
    private static final int ZERO_HOLD_TICKS = 20;
    /**
     * Counts ticks spent at zero countdown; detonation happens when it reaches ZERO_HOLD_TICKS, 20
     * ticks after the display shows 0.
     */
    private int zeroHold = 0;
    /** 已被压平的玩家，每人只处理一次。 */
    private final Set<UUID> flattenedPlayers = new HashSet<>();

    /**
     * Recorded from setOwner and persisted under the Owner tag.
     */
    private UUID owner;

    /** true = 从存档读入时仍在吞噬中，下一刻即自销。 */
    private boolean fromSave = false;

    public ErXiangBoEntity(EntityType<? extends ErXiangBoEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public ErXiangBoEntity(Level level, double x, double y, double z) {
        this(ModEntities.ER_XIANG_BO.get(), level);
        this.m_6034_(x, y, z);
    }

    @Override
    protected void m_8097_() {
        // Defaults for the synced values; a freshly spawned entity starts hovering with the
        // configured countdown and radius.
        this.f_19804_.m_135372_(DATA_TICKS, countdownTicks());
        this.f_19804_.m_135372_(DATA_STATE, STATE_HOVER);
        this.f_19804_.m_135372_(DATA_RADIUS, 0f);
        this.f_19804_.m_135372_(DATA_MAX_R, configuredMaxRadius());
    }

    public int getTicksLeft() { return this.f_19804_.m_135370_(DATA_TICKS); }
    private void setTicksLeft(int t) { this.f_19804_.m_135381_(DATA_TICKS, t); }
    public int getState() { return this.f_19804_.m_135370_(DATA_STATE); }
    private void setState(int s) { this.f_19804_.m_135381_(DATA_STATE, s); }
    public float getWaveRadius() { return this.f_19804_.m_135370_(DATA_RADIUS); }
    private void setWaveRadius(float r) { this.f_19804_.m_135381_(DATA_RADIUS, r); }
    public float getMaxRadius() { return this.f_19804_.m_135370_(DATA_MAX_R); }
    private void setMaxRadius(float r) { this.f_19804_.m_135381_(DATA_MAX_R, r); }

    /**
     * Divides by at least 1 to avoid zero and caps at 1; radius 50 of max 200 gives 0.25.
     */
    public float getProgress() {
        float m = Math.max(1f, getMaxRadius());
        return Math.min(1f, getWaveRadius() / m);
    }

    public void setOwner(Player p) { this.owner = p == null ? null : p.m_20148_(); }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Restores only the synced fields and speed; column and mob lists are rebuilt solely by
        // detonate.
        setTicksLeft(tag.m_128451_("Ticks"));
        setState(tag.m_128451_("State"));
        setWaveRadius(tag.m_128457_("Radius"));
        // Falls back to the current config radius when the tag has no MaxR entry.
        setMaxRadius(tag.m_128441_("MaxR") ? tag.m_128457_("MaxR") : configuredMaxRadius());
        this.m_20242_(true);
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
        waveRadius = getWaveRadius();
        maxR = getMaxRadius();
        // A missing Speed entry reads as 0 and is raised to 0.001 so the speed is never zero.
        waveSpeed = Math.max(0.001f, tag.m_128457_("Speed"));
        // The column fronts are not stored, so a wave cannot resume; it becomes done with fromSave
        // set and m_8119_ removes it on the next tick.
        if (getState() == STATE_WAVE) {
            setState(STATE_DONE); // 吞噬进度不存盘：读档时直接转入完成态并自销
            this.setTicksLeft(0);
            fromSave = true;
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Pairs with m_7378_; the Speed written here is the current, possibly accelerated,
        // per-tick wave speed.
        tag.m_128405_("Ticks", getTicksLeft());
        tag.m_128405_("State", getState());
        tag.m_128350_("Radius", getWaveRadius());
        tag.m_128350_("MaxR", getMaxRadius());
        tag.m_128350_("Speed", waveSpeed);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The state machine below runs only where m_5776_ is false; other sides see its results
        // through the synced data.
        if (this.m_9236_().m_5776_()) return;

        switch (getState()) {
            case STATE_HOVER -> tickHover();
            case STATE_WAVE -> tickWave();
            default -> {
                // DONE
                if (fromSave) {
                    // A wave interrupted by a reload has no column data, so it ends immediately
                    // instead of lingering.
                    this.m_146870_();
                    return;
                }
                // Linger phase: once every front is done, count up to lingerTicks, sweeping
                // intruders and players every 4 ticks at the full radius.
                if (allEaten()) {
                    doneTicks++;
                    if (doneTicks % 4 == 0) {
                        absorbIntruders();
                        flattenPlayersInRing(maxR);
                    }
                    drainFluids();
                    if (doneTicks > lingerTicks()) this.m_146870_();
                } else {
                    // 把剩下的列全部吃完
                    if (eatWave(0, true) > 0) lastEatTick = this.f_19797_;
                    drainFluids();
                    if ((this.f_19797_ & 3) == 0) flattenPlayersInRing(maxR);
                    // If no block has been removed for over 1000 ticks, all fronts are marked
                    // exhausted so allEaten succeeds and the linger phase can begin.
                    if (this.f_19797_ - lastEatTick > STALL_LIMIT_TICKS) {
                        Arrays.fill(frontUp, NO_BLOCK);
                        Arrays.fill(frontDown, NO_BLOCK);
                    }
                }
            }
        }
    }

    /** 移除半径内除玩家和二向箔以外的实体。 */
    private void absorbIntruders() {
        // The query box is one block wider than the disc; the squared-distance check then trims it
        // to the exact circle of radius maxR over the full world height.
        double R = maxR + 1.0;
        double yLo = m_9236_().m_141937_(), yHi = m_9236_().m_151558_();
        AABB box = new AABB(m_20185_() - R, yLo, m_20189_() - R,
                m_20185_() + R, yHi, m_20189_() + R);
        for (Entity e : m_9236_().m_45933_(this, box)) {
            if (e instanceof Player || e instanceof ErXiangBoEntity) continue;
            double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > maxR * maxR) continue;
            e.m_146870_();
        }
    }

    /** 清除已被触及的列在地平面以上 12 格至下火锋之间的流体。 */
    private void drainFluids() {
        // Works through at most 200 columns per call from the cursor toward the centre, then wraps
        // back to the farthest column, so every reached column is revisited periodically.
        int n = pendingCols.size();
        if (n == 0) return;
        if (drainCursor < 0 || drainCursor >= n) drainCursor = n - 1;
        int planeY = m_20183_().m_123342_(), minY = m_9236_().m_141937_(), maxY = m_9236_().m_151558_();
        // Fluid is cleared from 12 above the plane down to the lower of the plane and the down
        // front; with planeY 64 and frontDown 50 that is y 76 down to 50, and with frontDown 70 it
        // stops at 64.
        int hi = Math.min(maxY - 1, planeY + 12);
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        int budget = DRAIN_COLUMNS_PER_TICK;
        while (budget-- > 0 && drainCursor >= 0) {
            int i = drainCursor--;
            BlockPos col = pendingCols.get(i);
            // Skips columns m_46749_ rejects and columns not yet reached (reachedTick 0), so fluid
            // outside the collapsed area is untouched.
            if (!m_9236_().m_46749_(col) || reachedTick[i] == 0) continue;
            // An exhausted down front means the column is clear to the bottom, so the sweep
            // extends to the world minimum.
            int fd = frontDown[i] == NO_BLOCK ? minY : frontDown[i];
            int lo = Math.max(minY, Math.min(fd, planeY));
            for (int y = hi; y >= lo; y--) {
                mp.m_122178_(col.m_123341_(), y, col.m_123343_());
                if (!m_9236_().m_6425_(mp).m_76178_())
                    m_9236_().m_7731_(mp, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        if (drainCursor < 0) drainCursor = n - 1;
    }

    /**
     * True only when every upward front is exhausted and every downward front is exhausted or has
     * reached MAX_LAYERS; with no columns it is trivially true.
     */
    private boolean allEaten() {
        for (int i = 0; i < frontUp.length; i++) {
            if (frontUp[i] != NO_BLOCK) return false;
            // A downward front that has eaten MAX_LAYERS is as deep as it goes.
            if (frontDown[i] != NO_BLOCK && eatenDown[i] < MAX_LAYERS) return false;
        }
        return true;
    }

    /** 对半径内可压平的玩家造成一次致命伤害，每人只处理一次。 */
    private void flattenPlayersInRing(double rClear) {
        // Skips radii of 0.5 or less, which covers the early wave ticks where r - COLLAPSE_LAG is
        // still near or below zero.
        if (rClear <= 0.5) return;
        double r2 = rClear * rClear;
        AABB box = new AABB(m_20185_() - rClear, m_9236_().m_141937_(), m_20189_() - rClear,
                m_20185_() + rClear, m_9236_().m_151558_(), m_20189_() + rClear);
        for (Entity e : m_9236_().m_45933_(this, box)) {
            if (!(e instanceof Player p) || !isFlattenable(p) || flattenedPlayers.contains(p.m_20148_())) continue;
            double dx = p.m_20185_() - m_20185_(), dz = p.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > r2) continue;
            // Resetting f_19802_ lets the hit land even if the player was just damaged.
            p.f_19802_ = 0; // 清除无敌时间
            p.m_6469_(ErXiangBoDamage.flatten(m_9236_(), this), ErXiangBoDamage.FLATTEN_DAMAGE);
            // A player is recorded only once m_6084_ reports false after the hit, so a survivor is
            // hit again on later sweeps.
            if (!p.m_6084_()) flattenedPlayers.add(p.m_20148_());
        }
    }

    public static boolean isFlattenable(Player p) { return !p.m_7500_() && !p.m_5833_(); } // 创造/旁观模式除外

    private void tickHover() {
        // While hovering, any motion is applied and decays by 0.9 per tick; it is zeroed when tiny
        // or when f_19862_ or f_19863_ is set after the move.
        Vec3 motion = this.m_20184_();
        if (motion.m_82556_() > 1.0e-5) {
            this.m_6478_(MoverType.SELF, motion);
            if (!this.f_19862_ && !this.f_19863_) {
                this.m_20256_(motion.m_82490_(0.9));
            } else {
                this.m_20256_(Vec3.f_82478_);
            }
        } else {
            this.m_20256_(Vec3.f_82478_);
        }

        // Clamped at 0 so the countdown and the value sent to ErXiangBoSounds never go negative.
        int left = Math.max(0, getTicksLeft() - 1);
        this.setTicksLeft(left);

        ErXiangBoSounds.countdown(m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), left);

        if (this.f_19797_ % 10 == 0) {
            FoilAwareness.spreadCuriosity(this);
        }

        if (left <= 0) {
            zeroHold++;
            if (zeroHold >= ZERO_HOLD_TICKS) detonate();
        }
    }

    /**
     * Switches to the wave state and resets every wave counter, so repeated loads or reuse start
     * from a clean wave.
     */
    private void detonate() {
        setState(STATE_WAVE);
        setTicksLeft(0);

        // Config speed is per second; dividing by 20 gives blocks per tick, e.g. 20 → 1 block per
        // tick.
        waveSpeed = (float) (ErXiangBoConfig.waveSpeed() / 20.0);
        speedMul = (float) Math.pow(ErXiangBoConfig.waveAccel(), 1.0 / 20.0); // 每 tick 指数加速倍率

        // 列数安全帽：半径封顶到让总列数 ≈ MAX_COLUMNS
        maxR = configuredMaxRadius();
        double hardR = Math.sqrt(MAX_COLUMNS / Math.PI);
        if (maxR > hardR) {
            ErXiangBo.LOGGER.warn("[二向箔] 配置的 maxRadius={} 太大，已夹到 {}（列数上限 {}）", maxR, (float) hardR, MAX_COLUMNS);
            maxR = (float) hardR;
        }
        // collapseSpeed is floored at 0.1 layers per second, i.e. at least 0.005 layers per tick;
        // with 2 it is 0.1, so a column reached 50 ticks ago may lose 5 layers each way.
        layersPerTick = (float) (Math.max(0.1, ErXiangBoConfig.collapseSpeed()) / 20.0);

        colScan = 0; drainCursor = -1; doneTicks = 0; waveTicks = 0; lastEatTick = this.f_19797_; fromSave = false;
        cheerTicks = FoilAwareness.CHEER_TICKS;
        // Starts at half a block so the first flatten check, gated at 0.5, is not run with a zero
        // radius.
        waveRadius = 0.5f;
        setWaveRadius(waveRadius);
        setMaxRadius(maxR);
        // Columns must exist before the next tick, because tickWave and drainFluids index the
        // arrays built here.
        buildColumnList();
        buildMobList();
        ErXiangBoSounds.detonate(m_9236_(), m_20185_(), m_20186_(), m_20189_());
    }

    private void tickWave() {
        waveTicks++;
        // Speed multiplies by speedMul each tick but is capped at 200 blocks per tick.
        if (speedMul != 1f) waveSpeed = Math.min(waveSpeed * speedMul, 200f); // 指数加速，封顶
        waveRadius += waveSpeed;
        // 波前不得超出上吞前锋太远
        double upFront = upFrontRadius();
        // The ring may lead the slowest upward front by COLLAPSE_LAG plus RING_AHEAD; an up front
        // held at 10 caps the ring at 21, letting eating proceed only to 13.
        double ringCap = upFront + COLLAPSE_LAG + RING_AHEAD;
        if (waveRadius > ringCap) waveRadius = (float) ringCap;
        // The radius stops at maxR + 8, which is where r - COLLAPSE_LAG first covers every column,
        // so nothing outside the disc is eaten, removed or flattened.
        double r = Math.min(waveRadius, maxR + COLLAPSE_LAG);
        setWaveRadius((float) r);
        // Eating trails the ring by COLLAPSE_LAG, so columns start collapsing 8 blocks behind the
        // visible wave front.
        if (eatWave(r - COLLAPSE_LAG, false) > 0) lastEatTick = this.f_19797_;
        drainFluids();

        // 按距离顺序移除已被吞噬区域覆盖的生物
        double rc = r - COLLAPSE_LAG;
        // Walks the sorted mob list; a mob already inside the collapse radius is removed, while
        // one that is not yet covered holds the cursor for up to 40 ticks before being skipped.
        while (rc > 0 && mobCursor < pendingMobs.size()) {
            Entity mob = pendingMobs.get(mobCursor);
            double dx = mob.m_20185_() - m_20185_(), dz = mob.m_20189_() - m_20189_();
            if (dx * dx + dz * dz <= rc * rc) {
                mobStuck = 0;
                if (mob.m_6084_()) mob.m_146870_();
                mobCursor++;
                continue;
            }
            if (++mobStuck < MOB_SKIP_LIMIT) break;
            mobStuck = 0;
            mobCursor++;
        }

        // Players are checked every fourth tick, against the same trailing radius used for eating.
        if ((this.f_19797_ & 3) == 0) flattenPlayersInRing(r - COLLAPSE_LAG);
        ErXiangBoSounds.wave(m_9236_(), m_20185_(), m_20186_(), m_20189_(), getProgress(), waveTicks);
        if (cheerTicks > 0) {
            if (cheerTicks % 8 == 0) FoilAwareness.cheer(this);
            cheerTicks--;
        }
        // The wave is considered finished once the gate cursor has passed every column, meaning
        // every upward front is exhausted.
        boolean finished = gateCursor >= pendingCols.size();
        if (!finished && this.f_19797_ - lastEatTick > STALL_LIMIT_TICKS) {
            ErXiangBo.LOGGER.warn("[二向箔] 坍缩卡住了 {} 刻（多半是区块被卸载）—— 强制收尾", this.f_19797_ - lastEatTick);
            Arrays.fill(frontUp, NO_BLOCK);
            Arrays.fill(frontDown, NO_BLOCK);
            finished = true;
        }
        // Even when finished, the state waits for allEaten, so downward fronts still in progress
        // keep the wave state running.
        if (finished && allEaten()) setState(STATE_DONE);
    }

    /**
     * 按距离顺序逐列吞噬，每列可吃的层数随被触及后的时间增长。
     * finish = true 时忽略半径门限，每列吃满 MAX_LAYERS。
     */
    private int eatWave(double rClear, boolean finish) {
        // Returns the number of blocks removed this call; the caller uses any positive result to
        // refresh lastEatTick.
        if (pendingCols.isEmpty()) return 0;
        int n = pendingCols.size();
        int budget = BLOCK_BUDGET_PER_TICK, total = 0, scanned = 0;
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        while (colScan < n) {
            int i = colScan;
            // Columns are sorted by distance, so the first one beyond rClear ends the pass; later
            // columns are farther still.
            if (!finish && pendingDist[i] > rClear) break;
            // Math.max(1, ...) keeps 0 reserved for not yet reached, even when the tick counter is
            // 0.
            if (reachedTick[i] == 0) reachedTick[i] = Math.max(1, this.f_19797_);
            // The allowance grows linearly with time since first contact, capped at MAX_LAYERS; in
            // finish mode every column asks for the full MAX_LAYERS at once.
            int want = finish ? MAX_LAYERS
                    : Math.min(MAX_LAYERS, (int) ((this.f_19797_ - reachedTick[i]) * layersPerTick));
            if (eatenUp[i] < want || eatenDown[i] < want) {
                int used = eatColumn(pendingCols.get(i), i, want, want, budget, scratch);
                budget -= used;
                total += used;
            }
            // Stops without advancing colScan, so a column cut off by the block budget is resumed
            // first next tick.
            if (budget <= 0) break;
            colScan++;
            // Also stops after 20000 columns per tick even if budget remains, limiting lookup work
            // on wide, mostly finished discs.
            if (++scanned >= SCAN_PER_TICK) break;
        }
        // Restarts at the nearest column once the pass reaches the end or the next column lies
        // outside rClear, so every covered column keeps gaining layers as its allowance grows.
        if (colScan >= n || (!finish && pendingDist[colScan] > rClear)) colScan = 0;
        return total;
    }

    /** 第一根上方仍未吃完的列的距离；该列刚被触及不足 UP_GRACE_TICKS 时不限制。 */
    private double upFrontRadius() {
        int n = pendingCols.size();
        while (gateCursor < n && frontUp[gateCursor] == NO_BLOCK) gateCursor++;
        if (gateCursor >= n) return maxR;
        int rt = reachedTick[gateCursor];
        if (rt == 0) return maxR;
        if (this.f_19797_ - rt < UP_GRACE_TICKS) return maxR;
        // The 0.5 floor keeps the ring cap positive when the gate is the centre column.
        return Math.max(pendingDist[gateCursor], 0.5);
    }

    /** 向上、向下各吃到目标层数（流体不计层数），返回移除的方块数。 */
    private int eatColumn(BlockPos col, int i, int wantUp, int wantDown, int budget, BlockPos.MutableBlockPos scratch) {
        // Columns that m_46749_ rejects consume nothing and keep their fronts, so they are retried
        // on later passes.
        if (!m_9236_().m_46749_(col)) return 0;
        int minY = m_9236_().m_141937_();
        int maxY = m_9236_().m_151558_();
        int planeY = m_20183_().m_123342_();
        int spent = 0;
        // Upward first, then downward; both share the remaining budget, and either loop returns as
        // soon as spent reaches it.
        while (eatenUp[i] < wantUp && frontUp[i] != NO_BLOCK) {
            // The upward search is bounded below by planeY + 1, so it never reaches into the plane
            // layer claimed by the downward front.
            int y = findNextBlock(col, frontUp[i], 1, planeY + 1, maxY, scratch);
            if (y == NO_BLOCK) {
                frontUp[i] = NO_BLOCK;
                break;
            }
            // Checks for fluid before removal; a fluid block is removed and counted in spent but
            // does not add to eatenUp.
            boolean fluid = !m_9236_().m_6425_(scratch.m_122178_(col.m_123341_(), y, col.m_123343_())).m_76178_();
            if (eatOne(col, y, minY, maxY, scratch)) spent++;
            if (!fluid) eatenUp[i]++;
            // The front moves past the found block even when eatOne removed nothing, so no
            // position is examined twice.
            frontUp[i] = y + 1;
            if (spent >= budget) return spent;
        }
        while (eatenDown[i] < wantDown && frontDown[i] != NO_BLOCK) {
            int y = findNextBlock(col, frontDown[i], -1, minY, maxY, scratch);
            if (y == NO_BLOCK) {
                frontDown[i] = NO_BLOCK;
                break;
            }
            boolean fluid = !m_9236_().m_6425_(scratch.m_122178_(col.m_123341_(), y, col.m_123343_())).m_76178_();
            if (eatOne(col, y, minY, maxY, scratch)) spent++;
            if (!fluid) eatenDown[i]++;
            frontDown[i] = y - 1;
            if (spent >= budget) return spent;
        }
        return spent;
    }

    /**
     * Returns true only when a non-air block inside the world height range was replaced, which is
     * what budgets count.
     */
    private boolean eatOne(BlockPos col, int y, int minY, int maxY, BlockPos.MutableBlockPos scratch) {
        if (y >= minY && y < maxY) {
            scratch.m_122178_(col.m_123341_(), y, col.m_123343_());
            if (m_9236_().m_8055_(scratch).m_60795_()) return false;
            m_9236_().m_7731_(scratch, Blocks.f_50016_.m_49966_(), 2);
            return true;
        }
        return false;
    }

    /** 从 fromY 按 step 方向找第一个非空气、非世界框架的方块，找不到返回 NO_BLOCK。 */
    private int findNextBlock(BlockPos col, int fromY, int step, int minY, int maxY, BlockPos.MutableBlockPos scratch) {
        // Air and ErXiangBoWorldFrame blocks are passed over, so the fronts skip gaps and never
        // stop on frame blocks.
        for (int y = fromY; y >= minY && y < maxY; y += step) {
            scratch.m_122178_(col.m_123341_(), y, col.m_123343_());
            BlockState st = m_9236_().m_8055_(scratch);
            if (!st.m_60795_() && !ErXiangBoWorldFrame.is(st)) return y;
        }
        return NO_BLOCK;
    }

    /** 收集半径内所有列并按到中心的距离升序排列。 */
    private void buildColumnList() {
        List<BlockPos> list = new ArrayList<>();
        List<Double> dists = new ArrayList<>();
        int baseX = m_20183_().m_123341_();
        int baseZ = m_20183_().m_123343_();
        // The square search goes one block past ceil(maxR); the distance test keeps the disc, e.g.
        // maxR 2 gives 13 columns: the centre, 4 at 1, 4 at √2 and 4 at 2.
        int lim = (int) Math.ceil(maxR) + 1;
        int planeY = (int) Math.floor(m_20186_());
        for (int ix = -lim; ix <= lim; ix++) {
            for (int iz = -lim; iz <= lim; iz++) {
                double d = Math.sqrt((double) ix * ix + (double) iz * iz);
                if (d <= maxR) {
                    list.add(new BlockPos(baseX + ix, planeY, baseZ + iz));
                    dists.add(d);
                }
            }
        }
        Integer[] idx = new Integer[list.size()];
        for (int i = 0; i < idx.length; i++) idx[i] = i;
        // Sorting indices by distance keeps columns and distances paired; the object sort is
        // stable, so equal distances keep their x-then-z scan order.
        Arrays.sort(idx, Comparator.comparingDouble(dists::get));
        pendingCols = new ArrayList<>(list.size());
        pendingDist = new double[list.size()];
        for (int i = 0; i < idx.length; i++) {
            pendingCols.add(list.get(idx[i]));
            pendingDist[i] = dists.get(idx[i]);
        }
        int n = list.size();
        frontUp = new int[n];
        frontDown = new int[n];
        // Both fronts start at the plane, the upward one a block above it, so the two directions
        // never remove the same block.
        Arrays.fill(frontUp, planeY + 1);
        Arrays.fill(frontDown, planeY);
        eatenUp = new int[n];
        eatenDown = new int[n];
        reachedTick = new int[n];
        gateCursor = 0;
        colScan = 0;
    }

    /** 收集半径内除玩家和二向箔以外的实体，按距离升序排列。 */
    private void buildMobList() {
        // Captured once at detonation with a square box; entities arriving later are handled only
        // by absorbIntruders in the done state.
        pendingMobs.clear();
        AABB box = new AABB(m_20185_() - maxR, m_9236_().m_141937_(), m_20189_() - maxR,
                m_20185_() + maxR, m_9236_().m_151558_(), m_20189_() + maxR);
        for (Entity e : m_9236_().m_45933_(this, box)) {
            if (e instanceof Player || e instanceof ErXiangBoEntity) continue;
            pendingMobs.add(e);
        }
        // Sorted by m_20275_ to the entity's position, while tickWave tests horizontal distance,
        // which is why a mob can stall the cursor and need the skip limit.
        pendingMobs.sort(Comparator.comparingDouble(e -> e.m_20275_(m_20185_(), m_20186_(), m_20189_())));
        mobCursor = 0;
        mobStuck = 0;
    }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_5829_() { return false; }

    @Override
    public boolean m_6128_() { return true; }

    @Override
    public boolean m_6783_(double distSqr) {
        // Compares squared values; with planeSpreadFactor 1 the result is true for distances under
        // 512 blocks.
        double r = 512.0 * ErXiangBoConfig.planeSpreadFactor();
        return distSqr < r * r;
    }

    @Override
    public AABB m_6921_() {
        // Spans the full world height, with a horizontal half-width of max(24, radius + 8) times
        // planeSpreadFactor; radius 100 with factor 1 gives 108.
        double r = Math.max(24.0, getWaveRadius() + 8.0) * ErXiangBoConfig.planeSpreadFactor();
        return new AABB(m_20185_() - r, m_9236_().m_141937_(), m_20189_() - r,
                m_20185_() + r, m_9236_().m_151558_(), m_20189_() + r);
    }

    @Override
    public void m_6043_() {}
}
