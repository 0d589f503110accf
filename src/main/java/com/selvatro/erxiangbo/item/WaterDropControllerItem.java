/*
 * Server-side logic for a controller item and the one water drop entity each player owns. Using
 * the item only opens a client panel, while static helpers find, adopt, spawn, merge, halt and
 * summon the drop. Lookups start from the player's persistent data, which holds the drop's UUID
 * and packed block position under KEY_DROP and KEY_DROP_POS. remember writes these, recallStored
 * loads the recorded chunk, and the owner-tag scan runs only when no record exists. Summons that
 * miss because the recorded drop is not yet present are queued in the static PENDING_CALL map, and
 * tickPendingCalls must be called every server tick to drain it.
 */
package com.selvatro.erxiangbo.item;

import com.selvatro.erxiangbo.ErXiangBo;
import com.selvatro.erxiangbo.client.WaterDropClientHooks;
import com.selvatro.erxiangbo.entity.ModEntities;
import com.selvatro.erxiangbo.entity.WaterDropEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * 水滴控制器。右键打开指令面板。
 * 找本人水滴的顺序：① 持久 NBT 里记住的 UUID → ② 按记住的坐标加载区块取回 → ③ 主人标签。
 */
public class WaterDropControllerItem extends Item {

    /** 跟随模式：停在玩家正前方的距离 */
    public static final double STOP_AHEAD = 3.4;
    /** 新建的水滴出现在玩家头顶上方的高度 */
    private static final double HOME_ABOVE = 24.0;
    /** 水滴默认后缀：名字实际是「玩家名的水滴」，改名只换「的」后面的话 */
    public static final String DEFAULT_SUFFIX = "水滴";

    public WaterDropControllerItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) {
            // The panel is opened only on the client side, and DistExecutor keeps the client hook
            // from being reached on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> WaterDropClientHooks::openPanel);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /** 取得该玩家的水滴：先找本人的；有记录却找不到时返回 null；否则收编附近无主水滴，都没有才新建 */
    public static WaterDropEntity ensureBound(ServerPlayer player) {
        // An owned drop, recorded or tagged, always wins. If a record exists but yields nothing,
        // null is returned so callers wait instead of adopting or spawning a second drop.
        ServerLevel level = player.m_284548_();
        WaterDropEntity e = findOwned(player);
        if (e != null) {
            remember(e, player);
            return e;
        }
        if (player.getPersistentData().m_128403_(WaterDropEntity.KEY_DROP)) {
            // 记录还在但没找着：不去捡附近的水滴，免得覆写记录
            return null;
        }
        // 附近无主水滴 → 认主
        e = findAnyNearby(level, player, 64.0);
        // The search box is the player's bounding box grown by 64 in every direction. A drop is
        // claimed only if its ownerId is empty, and it is then named and recorded.
        if (e != null && e.ownerId().isEmpty()) {
            e.setOwner(player);
            applyName(e, player, DEFAULT_SUFFIX);
            remember(e, player);
            return e;
        }
        // 都没有 → 在头顶上方新建
        e = ModEntities.WATER_DROP.get().m_20615_(level);
        // Creating the entity from its registered type can give null, and the caller then sees the
        // same null as in the unresolved-record case.
        if (e == null) return null;
        // A player at y=70 gets the new drop at y=94, HOME_ABOVE blocks straight overhead, with
        // the player's yaw and zero pitch. It is then turned to face the player's eyes.
        Vec3 head = new Vec3(player.m_20185_(), player.m_20186_() + HOME_ABOVE, player.m_20189_());
        e.m_7678_(head.f_82479_, head.f_82480_, head.f_82481_, player.m_146908_(), 0f);
        e.faceTowards(player.m_146892_());
        e.setOwner(player);
        applyName(e, player, DEFAULT_SUFFIX);
        level.m_7967_(e);
        remember(e, player);
        return e;
    }

    /**
     * 找该玩家的水滴（不新建）：① 持久 NBT 记住的 UUID → ② 按记录坐标取回 → ③ 主人标签（仅在没有记录时）。
     */
    public static WaterDropEntity findOwned(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // A UUID lookup finds only entities already present in the level, so recallStored follows
        // it to load the recorded chunk.
        WaterDropEntity e = findRecorded(level, player);
        if (e != null) return e;
        e = recallStored(level, player);
        if (e != null) return e;
        if (player.getPersistentData().m_128403_(WaterDropEntity.KEY_DROP)) return null; // 有过记录但查不到，不按标签另找
        return findAnyOwned(level, player);
    }

    /** 持久 NBT 里记住的本人水滴（只认 UUID，不复核主人） */
    private static WaterDropEntity findRecorded(ServerLevel level, Player player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128403_(WaterDropEntity.KEY_DROP)) return null;
        // The lookup is by recorded UUID in this level only. Any entity that is not a
        // WaterDropEntity counts as not found.
        Entity ent = level.m_8791_(tag.m_128342_(WaterDropEntity.KEY_DROP));
        return ent instanceof WaterDropEntity d ? d : null;
    }

    /** 按主人标签在本世界的实体里找本人水滴 */
    private static WaterDropEntity findAnyOwned(ServerLevel level, Player player) {
        // Owners are compared by the string form of the player's UUID. The first match in
        // iteration order is returned, even when several drops share that owner.
        String me = player.m_20148_().toString();
        for (Entity ent : level.m_8583_()) {
            if (ent instanceof WaterDropEntity d && me.equals(d.ownerId())) return d;
        }
        return null;
    }

    /** 把本人水滴的 UUID 和坐标记到玩家持久数据 */
    private static void remember(WaterDropEntity e, ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        UUID id = e.m_20148_();
        // The block position is packed into one long so it can be stored as a single tag and
        // decoded again in recallStored.
        long pos = e.m_20183_().m_121878_();
        // 没变就不写回
        if (tag.m_128403_(WaterDropEntity.KEY_DROP) && id.equals(tag.m_128342_(WaterDropEntity.KEY_DROP))
                && tag.m_128441_(WaterDropEntity.KEY_DROP_POS) && tag.m_128454_(WaterDropEntity.KEY_DROP_POS) == pos) return;
        tag.m_128362_(WaterDropEntity.KEY_DROP, id);
        tag.m_128356_(WaterDropEntity.KEY_DROP_POS, pos);
    }

    /**
     * 按记录的坐标加载所在区块后取回水滴。区块已加载却仍找不到时才清掉记录。
     */
    private static WaterDropEntity recallStored(ServerLevel level, ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // Both keys must be present. A record holding only a UUID never triggers a chunk load.
        if (!tag.m_128403_(WaterDropEntity.KEY_DROP) || !tag.m_128441_(WaterDropEntity.KEY_DROP_POS)) return null;
        UUID id = tag.m_128342_(WaterDropEntity.KEY_DROP);
        BlockPos bp = BlockPos.m_122022_(tag.m_128454_(WaterDropEntity.KEY_DROP_POS));
        ChunkPos cpos = new ChunkPos(bp);
        // The packed chunk key is kept for the entity-loaded check at the end.
        long cp = cpos.m_45588_();
        level.m_7726_().m_8387_(TicketType.f_9447_, cpos, 2, bp);   // 给记录坐标所在区块加临时票
        level.m_6325_(cpos.f_45578_, cpos.f_45579_);                     // 同步加载该区块
        Entity at = level.m_8791_(id);                      // 按 UUID 取
        if (at instanceof WaterDropEntity dr) {
            // Owner and name are applied again on every successful recall, which re-binds the drop
            // to this player.
            dr.setOwner(player);
            applyName(dr, player, DEFAULT_SUFFIX);
            ErXiangBo.LOGGER.info("[二向箔] 记录里的水滴已按坐标取回（区块 {}）", cpos);
            return dr;
        }
        // UUID 对不上时，在记录坐标 32 格内按主人标签找
        for (Entity ent : level.m_8583_()) {
            if (ent instanceof WaterDropEntity ex && ex.isOwnedBy(player)
                    && ent.m_20183_().m_123331_(bp) <= 32 * 32) {
                ex.setOwner(player);
                applyName(ex, player, DEFAULT_SUFFIX);
                remember(ex, player);               // 记录刷成这一枚的 UUID
                ErXiangBo.LOGGER.info("[二向箔] 记录坐标附近找到了水滴（UUID 记录已刷新，区块 {}）", cpos);
                return ex;
            }
        }
        // 区块实体还没加载完：保留记录等下次
        if (!level.m_143319_(cp)) return null;
        // 区块已加载仍找不到：清记录
        tag.m_128473_(WaterDropEntity.KEY_DROP);
        tag.m_128473_(WaterDropEntity.KEY_DROP_POS);
        return null;
    }

    /**
     * 收拢重复水滴：保留一枚（记录里的，或文明记录最多的），其余本人水滴的文明记录并入后移除。
     */
    private static void consolidate(ServerPlayer player) {
        consolidate(player, true);
    }

    /**
     * @param allowLoad 是否允许通过 recallStored 加载区块取回；false 时只认记录里已在场的那一枚
     */
    private static void consolidate(ServerPlayer player, boolean allowLoad) {
        // The survivor must be chosen first, because every other owned drop in the level is
        // removed after its records are merged into it.
        ServerLevel level = player.m_284548_();
        WaterDropEntity keep;
        if (allowLoad) {
            keep = recallStored(level, player);
            if (keep == null) {                            // 记录还在却没取回：等下次再收拢
                // While a record remains, no other drop is chosen as the survivor, and a later
                // retry from consolidateLater handles the merge.
                if (player.getPersistentData().m_128403_(WaterDropEntity.KEY_DROP)) {
                    ErXiangBo.LOGGER.info("[二向箔] 水滴记录还在、但这一拍没取回（实体尚未入册），稍后再试");
                    return;
                }
                keep = richestOwned(level, player);
            }
        } else {
            // Without loading, only a drop already present under the recorded UUID can be kept.
            // Otherwise nothing is merged.
            keep = findRecorded(level, player);
        }
        if (keep == null) return;
        // Extras are collected first and removed afterwards, so the entity iteration is never
        // modified while it runs.
        List<WaterDropEntity> extras = new ArrayList<>();
        for (Entity ent : level.m_8583_()) {
            if (ent instanceof WaterDropEntity w && w != keep && w.isOwnedBy(player)) extras.add(w);
        }
        for (WaterDropEntity w : extras) {
            keep.absorbCivs(w);                          // 文明记录并入保留的那一枚
            w.m_146870_();                               // 只移除，不走死亡
        }
        if (!extras.isEmpty()) {
            ErXiangBo.LOGGER.info("[二向箔] 收拢重复水滴：保留 1 枚，清理 {} 枚（文明记录已合并）", extras.size());
        }
        // The survivor's UUID and current position are recorded, so the next lookup goes straight
        // to it.
        remember(keep, player);
    }

    /**
     * 立即收拢一次，并在 2、6、20、60 tick 后各再收拢一次。
     */
    public static void consolidateLater(ServerPlayer player) {
        consolidate(player);
        MinecraftServer srv = player.m_284548_().m_7654_();
        UUID who = player.m_20148_();
        for (int after : new int[]{2, 6, 20, 60}) {
            // Each retry looks the player up again by UUID, so a player who has left is skipped.
            // The delays spread the retries over 60 ticks.
            srv.m_6937_(new TickTask(srv.m_129921_() + after, () -> {
                ServerPlayer p = srv.m_6846_().m_11259_(who);
                if (p != null) consolidate(p);
            }));
        }
    }

    /**
     * 只收拢已在场的重复水滴，不加载区块。
     */
    public static void consolidateNearby(ServerPlayer player) {
        consolidate(player, false);
    }

    /** 文明记录最多的本人水滴（同分时破坏模式优先） */
    private static WaterDropEntity richestOwned(ServerLevel level, Player player) {
        WaterDropEntity best = null;
        int bestScore = -1;
        for (Entity ent : level.m_8583_()) {
            if (ent instanceof WaterDropEntity w && w.isOwnedBy(player)) {
                // Record count dominates the score: 3 records in non-break mode score 3000 and
                // beat 2 records in break mode at 2001. Because bestScore starts at -1, a drop
                // with no records (score 0) can still be chosen.
                int score = w.civs().size() * 1000 + (w.isBreakMode() ? 1 : 0);
                // The comparison is strict, so the earliest drop wins among equal scores.
                if (score > bestScore) {
                    bestScore = score;
                    best = w;
                }
            }
        }
        return best;
    }

    /** 急停：该玩家所有水滴都停下 */
    public static void haltAll(ServerPlayer player) {
        // Every drop with this owner in the player's current level is halted, not only the
        // recorded one.
        for (Entity ent : player.m_284548_().m_8583_()) {
            if (ent instanceof WaterDropEntity w && w.isOwnedBy(player)) {
                w.halt();
            }
        }
    }

    /** 范围内找到的第一颗无主水滴，没有返回 null。 */
    private static WaterDropEntity findAnyNearby(ServerLevel level, Player player, double range) {
        AABB box = player.m_20191_().m_82400_(range);
        // Iteration order decides which drop is returned when several unowned drops are in range.
        for (Entity ent : level.m_45933_(player, box)) {
            if (ent instanceof WaterDropEntity w && w.ownerId().isEmpty()) {
                return w;
            }
        }
        return null;
    }

    /**
     * 命名：名字为「{玩家名}的{后缀}」，后缀留空时用默认「水滴」。
     */
    public static void applyName(WaterDropEntity e, Player player, String suffix) {
        String who = player.m_7755_().getString();
        // A suffix of "  scout " becomes "scout". A null, empty or whitespace-only suffix gives
        // DEFAULT_SUFFIX.
        String tail = (suffix == null || suffix.isBlank()) ? DEFAULT_SUFFIX : suffix.trim();
        e.m_6593_(Component.m_237113_(who + "的" + tail));
    }

    /**
     * 召唤入口：找得到就直接召唤；记录里那一枚尚未入册时留召唤标记，等它回来再召唤，不另建一枚。
     */
    public static void summonTo(ServerPlayer player) {
        WaterDropEntity e = ensureBound(player);
        if (e != null) {
            // Clearing both maps on a direct hit stops tickPendingCalls from summoning again or
            // counting old misses.
            PENDING_CALL.remove(player.m_20148_());   // 直接命中，清掉残留的待召唤
            CALL_MISS.remove(player.m_20148_());
            startSummon(player, e);
            return;
        }
        // 记录里那一枚暂时不在场：留召唤标记，交给 tickPendingCalls 继续等
        WaterDropEntity.requestRecall(player);
        // The wait starts at 0 ticks. Putting an already queued player again restarts its count
        // but leaves CALL_MISS unchanged.
        PENDING_CALL.put(player.m_20148_(), 0);
        ErXiangBo.LOGGER.info("[二向箔] 召唤：记录里那一枚尚未入册，已留召唤标记等它自己回来（记录坐标 {}）",
                BlockPos.m_122022_(player.getPersistentData().m_128454_(WaterDropEntity.KEY_DROP_POS)));
        player.m_5661_(Component.m_237113_("§b智子 §7正在取回水滴…"), true);
    }

    /** 先收拢在场的重复水滴，再让水滴飞回玩家身边。 */
    private static void startSummon(ServerPlayer player, WaterDropEntity e) {
        consolidate(player, false);                       // 只合在场重复，不加载区块
        // The distance is used only in the log line, and the movement itself is left to recallTo.
        double dist = Math.sqrt(e.m_20280_(player));
        ErXiangBo.LOGGER.info("[二向箔] 召唤水滴：当前距离 {} 格（{}）", (int) dist,
                dist > WaterDropEntity.RECALL_TP_DIST ? "超阈值，先跃迁" : "直接飞过来");
        e.recallTo(player);
    }

    /** 待召唤：玩家 UUID → 已等待的 tick 数 */
    private static final Map<UUID, Integer> PENDING_CALL = new HashMap<>();
    /** 单次等待的上限（tick） */
    private static final int CALL_WAIT = 40;
    /** 连续等满多少次就重置记录 */
    private static final int CALL_MISS_LIMIT = 6;
    /** 玩家 UUID → 连续等满的次数 */
    private static final Map<UUID, Integer> CALL_MISS = new HashMap<>();

    /** 每 tick 处理待召唤：找到就召唤；等满记一次失败，失败次数到上限就重置记录。 */
    public static void tickPendingCalls(MinecraftServer server) {
        if (PENDING_CALL.isEmpty()) return;
        Iterator<Map.Entry<UUID, Integer>> it = PENDING_CALL.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> en = it.next();
            UUID id = en.getKey();
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Players who are offline are dropped from the queue without a miss being counted, and
            // their CALL_MISS count is kept.
            if (p == null) { it.remove(); continue; }
            // findOwned retries the UUID lookup and the chunk-loading recall on every tick of the
            // wait.
            WaterDropEntity e = findOwned(p);
            if (e != null) {                              // 等到了：直接召唤
                it.remove();
                CALL_MISS.remove(id);
                startSummon(p, e);
                continue;
            }
            int waited = en.getValue() + 1;
            // The count starts at 0, so the 41st failed tick exceeds CALL_WAIT and ends the round.
            // The entry is removed, and a new round starts only when summonTo queues the player
            // again.
            if (waited > CALL_WAIT) {                     // 这轮等满，继续等水滴侧的召唤标记
                it.remove();
                int miss = CALL_MISS.merge(id, 1, Integer::sum);
                ErXiangBo.LOGGER.info("[二向箔] 待召唤等满 {} 刻仍未取回（第 {} 次），继续等水滴侧的召唤标记", CALL_WAIT, miss);
                // After CALL_MISS_LIMIT rounds, the record and the drop-side recall mark are
                // cleared, so the next summon adopts or spawns a drop.
                if (miss >= CALL_MISS_LIMIT) {
                    CALL_MISS.remove(id);
                    CompoundTag tag = p.getPersistentData();
                    tag.m_128473_(WaterDropEntity.KEY_DROP);
                    tag.m_128473_(WaterDropEntity.KEY_DROP_POS);
                    WaterDropEntity.clearRecall(p);       // 召唤标记也清掉，下次召唤重新认领/新建
                    ErXiangBo.LOGGER.warn("[二向箔] 水滴记录连续 {} 次取不回，已重置（下次召唤会重新认领/新建）", miss);
                    p.m_5661_(Component.m_237113_("§e水滴失联，记录已重置 —— 请再点一次召唤"), true);
                }
            } else {
                en.setValue(waited);
            }
        }
    }

    /** 玩家水平正前方 dist 格的点，高度取眼睛高度。 */
    public static Vec3 frontSpot(ServerPlayer player, double dist) {
        // Yaw in degrees is converted to radians before the two trigonometric calls. Only the
        // horizontal components are offset, so pitch never moves the spot.
        float yawRad = player.m_146908_() * ((float) Math.PI / 180F);
        double fx = -Mth.m_14031_(yawRad);
        double fz = Mth.m_14089_(yawRad);
        return new Vec3(player.m_20185_() + fx * dist, player.m_20188_(), player.m_20189_() + fz * dist);
    }
}
