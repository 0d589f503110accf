/*
 * Runs a server-driven flying drop that moves by stepping its position along a direction each
 * tick. It damages living entities in the swept box and, with break mode on, carves spheres of
 * blocks whose exposed cells are sent to tracking clients as a glow packet. Each server tick it
 * registers the drop in its owner's persistent data, handles recall, may remove a surplus drop and
 * checks village status. It then runs hunting, manual driving or the hover/launch/cruise/stop
 * phase switch, in that priority. Values the client panel reads live in synced entity data; route,
 * targets and timers are server-only fields, and only settings, distance and villages are saved.
 */
package com.selvatro.erxiangbo.entity;

import com.selvatro.erxiangbo.ErXiangBo;
import com.selvatro.erxiangbo.block.ModBlocks;
import com.selvatro.erxiangbo.item.WaterDropControllerItem;
import com.selvatro.erxiangbo.network.ModNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

/**
 * 二向箔水滴：悬停 / 蓄势 / 巡航 / 停止四个阶段，另有手动驾驶、猎杀与文明巡航。
 */
public class WaterDropEntity extends Entity {

    /**
     * Blocks moved per tick at speed scale 1; cruiseStep multiplies it by the scale, so scale 8
     * gives 96 blocks per tick before any halving for unloaded chunks.
     */
    public static final double SPEED = 12.0;
    /**
     * Only checked when cruise has no target, so flights to a target are not capped by it.
     */
    private static final double MAX_TRAVEL = 480.0;            // 无航点巡航的最远路程（格）
    private static final double FACE_OWNER_RANGE = 12.0;       // 停下时转向主人的有效距离
    /**
     * Period in ticks for the self chunk ticket placed in keepSelfLoaded.
     */
    private static final int KEEP_LOADED_EVERY = 20;
    private static final double SWEEP_PAD = 1.5;
    /**
     * Damage per hit from strikeAlong, strikeAt and the hunt's finishing blow; an entity counts as
     * a kill only if it fails the alive check after the hit.
     */
    private static final float IMPACT_DAMAGE = 1000.0F;

    /**
     * Phase values are kept in synced data so clients can compare against these constants; HOVER
     * is the default and, like STOP, does nothing in the tick switch.
     */
    public static final int PHASE_HOVER = 0;
    public static final int PHASE_LAUNCH = 1;
    public static final int PHASE_CRUISE = 2;
    public static final int PHASE_STOP = 3;

    /**
     * Current phase, written only through setPhase.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Owner UUID as text, compared as a string against player UUIDs; empty means no owner.
     */
    private static final EntityDataAccessor<String> DATA_OWNER =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135030_);

    /** 速度档位索引（对应 SPEED_STEPS）。 */
    private static final EntityDataAccessor<Integer> DATA_SPEED =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135028_);
    /** 速度档倍率表。 */
    public static final int[] SPEED_STEPS = {1, 2, 4, 8};
    /** 引擎开关（同步给客户端）。 */
    private static final EntityDataAccessor<Boolean> DATA_ENGINE =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135035_);

    /** 是否沿途拆毁方块。 */
    private static final EntityDataAccessor<Boolean> DATA_BREAK =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135035_);

    /** 拆毁半径（格；0 视为默认 0.62）。 */
    private static final EntityDataAccessor<Float> DATA_BREAK_RADIUS =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135029_);
    /** 猎杀中。 */
    private static final EntityDataAccessor<Boolean> DATA_HUNT =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135035_);
    /** 一次性猎杀：只打下达时给定的目标名单。 */
    private static final EntityDataAccessor<Boolean> DATA_HUNT_ONCE =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135035_);
    /** 猎杀范围半径（格）。 */
    private static final EntityDataAccessor<Float> DATA_CLEAN_RANGE =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135029_);
    /** 范围内剩余可杀目标数（客户端面板读）。 */
    private static final EntityDataAccessor<Integer> DATA_HUNT_LEFT =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135028_);
    /** 各村庄是否已清空（"1,0,1,..."，下标对应 civs）。 */
    private static final EntityDataAccessor<String> DATA_CIV_DONE =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135030_);
    /** 当前锁定的猎杀目标（实体 id，0=无）。 */
    private static final EntityDataAccessor<Integer> DATA_HUNT_TARGET =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135028_);
    /** 最近一次被清空的村庄序号（从 1 起，0=无）。 */
    private static final EntityDataAccessor<Integer> DATA_CIV_DONE_LAST =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135028_);
    /** 文明巡航中。 */
    private static final EntityDataAccessor<Boolean> DATA_CIV_CRUISE =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135035_);
    /** 已发现的村庄坐标（"x,y,z|..."）。 */
    private static final EntityDataAccessor<String> DATA_CIVS =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135030_);
    /** 探测村庄的累计次数。 */
    private static final EntityDataAccessor<Integer> DATA_PROBE =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135028_);
    /** 村庄结构搜索半径（区块）。 */
    private static final int CIV_PROBE_CHUNKS = 128;
    /** 再找新村时，向八个方向各偏移这么多格后搜索。 */
    private static final int CIV_SIDE_STEP = 640;
    /**
     * Axis and diagonal offsets for probeAnotherCiv; the diagonals move 640 on both axes, about
     * 905 blocks from the start.
     */
    private static final int[][] CIV_DIRS = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}};

    /** 击杀总数与最后一次击杀的实体类型。 */
    private static final EntityDataAccessor<Integer> DATA_KILLS =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Registry id of the last killed entity type as text, or empty when there is none.
     */
    private static final EntityDataAccessor<String> DATA_LAST_KILL =
            SynchedEntityData.m_135353_(WaterDropEntity.class, EntityDataSerializers.f_135030_);

    /** 拆毁半径四档（格）：1×1 / 3×3 / 7×7 / 13×13。 */
    public static final double[] BREAK_RADII = {0.62, 1.7, 3.2, 6.2};
    /**
     * Labels matching BREAK_RADII by index; breakSphere keeps offsets with squared length up to
     * R², so radius 0.62 removes only the centre block and 1.7 removes the 19 cells at squared
     * distance 0, 1 or 2.
     */
    public static final String[] BREAK_RADII_NAME = {"1×1", "3×3", "7×7", "13×13"};
    /** 猎杀范围四档（格）。 */
    public static final double[] CLEAN_RADII = {32, 64, 96, 160};
    /**
     * Labels matching CLEAN_RADII by index.
     */
    public static final String[] CLEAN_RADII_NAME = {"32格", "64格", "96格", "160格"};
    /**
     * Ticks spent in launch before cruising begins, measured from launchAt in the tick switch.
     */
    public static final int LAUNCH_TICKS = 14;
    private static final int BOOM_DELAY = 30;
    private static final float BOOM_VOLUME = 5.0F;
    private static final boolean BOOM_ENABLED = false;

    /**
     * Distance covered since the current target was taken or the flight began; reset by the flight
     * commands and saved as Traveled.
     */
    private double traveled;
    /**
     * Tick of the last successful move; the tick switch stops a cruise after more than STUCK_TICKS
     * without one, and isStuck reports after more than 10.
     */
    private int lastMoveTick;
    // 手动驾驶：服务端逐 tick 按朝向推进
    private boolean driving = false;
    /**
     * Drive orientation, applied on every drive tick even when not thrusting.
     */
    private float driveYaw;
    private float drivePitch;
    private boolean driveThrust = false;       // 驾驶时是否推进（drive(…,false)=静止）
    private static final int STUCK_TICKS = 60; // 巡航超过 60 tick 没走动视为卡住，停下
    /**
     * Waypoint being flown to; when null, cruise pulls the next route point or stops if the route
     * is empty.
     */
    private Vec3 flyTarget;
    private boolean cruiseCarry = false;        // 本次巡航是否携带主人
    /**
     * Remaining waypoints in order; cruise removes them from the front.
     */
    private final List<Vec3> route = new ArrayList<>();
    private int launchAt;       // 蓄势起始 tick
    /**
     * Tick at which stop() ran; -1 after a command restarts flight.
     */
    private int stoppedAt = -1;
    private boolean boomed;
    public static final double HUNT_RANGE = 96.0;
    private static final double HUNT_SPEED_PER_SCALE = 2.0;   // 猎杀时每档倍率的步长
    /**
     * About two minutes at the standard 20 ticks per second, counted from huntAt.
     */
    private static final int HUNT_MAX_TICKS = 2400;            // 猎杀超过此时长就收队
    /**
     * Server-side hunt flag; DATA_HUNT mirrors it for clients, and stopHunt checks both.
     */
    private boolean hunting = false;
    /**
     * Tick the hunt started, used for the HUNT_MAX_TICKS limit.
     */
    private int huntAt;
    /**
     * Counts arrivals at a target, including ones where the target survived the final blow; reset
     * by startHunt.
     */
    private int huntKills;
    /**
     * Live reference to the current target, kept only on the server; its entity id is mirrored in
     * DATA_HUNT_TARGET.
     */
    private LivingEntity huntTarget;

    /** 一次性猎杀的目标名单。 */
    private final List<Integer> huntIds = new ArrayList<>();
    /** 已重试过一次的目标 id（实体暂时找不到时再放回名单一次）。 */
    private final Set<Integer> huntRetried = new HashSet<>();
    /** 猎杀时是否携带主人。 */
    private boolean huntCarry = true;
    /**
     * Lower bound for carryKeep, also used when no server is available.
     */
    private static final double CARRY_KEEP_MIN = 16.0;
    /**
     * Boolean flag in the player's persistent data showing that a home point is stored.
     */
    private static final String K_CARRY = "erxiangbo_carry";
    /**
     * Prefix for the three home coordinate keys, followed by x, y or z.
     */
    private static final String K_HOME = "erxiangbo_home_";

    public WaterDropEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // Defaults: speed index 1 means scale 2, clean range index 2 means 96 blocks, and the
        // break radius starts at the smallest step.
        this.f_19804_.m_135372_(DATA_PHASE, PHASE_HOVER);
        this.f_19804_.m_135372_(DATA_OWNER, "");
        this.f_19804_.m_135372_(DATA_BREAK, false);
        this.f_19804_.m_135372_(DATA_SPEED, 1);
        this.f_19804_.m_135372_(DATA_ENGINE, false);
        this.f_19804_.m_135372_(DATA_BREAK_RADIUS, (float) BREAK_RADII[0]);
        this.f_19804_.m_135372_(DATA_HUNT, false);
        this.f_19804_.m_135372_(DATA_HUNT_ONCE, false);
        this.f_19804_.m_135372_(DATA_CLEAN_RANGE, (float) CLEAN_RADII[2]);
        this.f_19804_.m_135372_(DATA_HUNT_LEFT, 0);
        this.f_19804_.m_135372_(DATA_CIV_DONE, "");
        this.f_19804_.m_135372_(DATA_CIV_DONE_LAST, 0);
        this.f_19804_.m_135372_(DATA_HUNT_TARGET, 0);
        this.f_19804_.m_135372_(DATA_CIV_CRUISE, false);
        this.f_19804_.m_135372_(DATA_CIVS, "");
        this.f_19804_.m_135372_(DATA_PROBE, 0);
        this.f_19804_.m_135372_(DATA_KILLS, 0);
        this.f_19804_.m_135372_(DATA_LAST_KILL, "");
    }

    public int getPhase() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    private void setPhase(int phase) {
        this.f_19804_.m_135381_(DATA_PHASE, phase);
    }

    /** 主人 UUID 串；空串=无主。 */
    public String ownerId() {
        return this.f_19804_.m_135370_(DATA_OWNER);
    }

    public void setOwner(Player player) {
        // A null player clears the owner.
        this.f_19804_.m_135381_(DATA_OWNER, player == null ? "" : player.m_20148_().toString());
    }

    public boolean isOwnedBy(Player player) {
        // An ownerless drop matches no player, so an empty id never counts as owned.
        if (player == null || ownerId().isEmpty()) return false;
        return ownerId().equals(player.m_20148_().toString());
    }

    public boolean isBreakMode() {
        return this.f_19804_.m_135370_(DATA_BREAK);
    }

    /** 携带主人时允许的最大间距：按服务器视距算，限制在 16..48 格。 */
    private static double carryKeep(ServerLevel level) {
        double keep = CARRY_KEEP_MIN;
        // Without a server the minimum of 16 blocks is kept.
        if (level != null && level.m_7654_() != null) {
            int vdChunks = level.m_7654_().m_6846_().m_11312_();
            // Example: a view distance of 12 chunks gives 12 × 16 × 0.125 = 24 blocks; 2 chunks
            // gives 4 and is raised to 16; 32 chunks gives 64 and is capped at 48.
            keep = Mth.m_14008_(vdChunks * 16.0 * 0.125, CARRY_KEEP_MIN, 48.0);
        }
        return keep;
    }

    /**
     * 携带主人：首次调用时记下主人的回家点；主人离水滴太远就把他传送到水滴位置。
     */
    public void carryOwner(ServerPlayer p) {
        // A null player, or one failing the alive check, is ignored.
        if (p == null || !p.m_6084_()) return;
        if (p.m_20202_() != null) p.m_8127_();
        CompoundTag pd = p.getPersistentData();
        // The home point is written only while the carry flag is unset, so repeated carries keep
        // the first spot until sendHome or clearCarry clears the flag.
        if (!pd.m_128471_(K_CARRY)) {
            pd.m_128379_(K_CARRY, true);
            pd.m_128347_(K_HOME + "x", p.m_20185_());
            pd.m_128347_(K_HOME + "y", p.m_20186_());
            pd.m_128347_(K_HOME + "z", p.m_20189_());
        }
        double keep = carryKeep(this.m_9236_() instanceof ServerLevel sl ? sl : null);
        // Compared squared: with keep 24 the owner is moved only at 576 or more, that is 24 blocks
        // or farther.
        if (p.m_20280_(this) < keep * keep) return;
        // The owner is placed exactly at the drop's position.
        p.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        p.f_19789_ = 0.0F;
        p.f_19802_ = 20;
    }

    /** 把被携带的主人传送回记下的回家点。 */
    public static void sendHome(ServerPlayer p) {
        CompoundTag pd = p.getPersistentData();
        // Without the flag there is no stored home and nothing happens; the flag is cleared before
        // teleporting, so a second call does nothing.
        if (!pd.m_128471_(K_CARRY)) return;
        pd.m_128379_(K_CARRY, false);
        p.m_6021_(pd.m_128459_(K_HOME + "x"), pd.m_128459_(K_HOME + "y"), pd.m_128459_(K_HOME + "z"));
        p.f_19789_ = 0.0F;
        p.f_19802_ = 0;
    }

    /** 清除携带标记，不传送。 */
    public static void clearCarry(ServerPlayer p) {
        // The home coordinates stay stored but are overwritten on the next first carry.
        p.getPersistentData().m_128379_(K_CARRY, false);
    }

    /**
     * 停车：结束驾驶与猎杀、熄引擎；正在蓄势或巡航时停下。
     */
    public void halt() {
        // Clearing driving lets the phase switch run again on the next tick; stopHunt already
        // turns the engine off and stops a cruising hunt, so the later steps cover the non-hunting
        // cases.
        driving = false; driveThrust = false;
        stopHunt();
        setEngine(false);
        // Hover is left as it is; only launch and cruise move to STOP.
        if (getPhase() == PHASE_LAUNCH || getPhase() == PHASE_CRUISE) stop();
    }

    public boolean isEngineOn() {
        return this.f_19804_.m_135370_(DATA_ENGINE);
    }

    private void setEngine(boolean on) {
        this.f_19804_.m_135381_(DATA_ENGINE, on);
    }

    /** 当前速度倍率（1/2/4/8）。 */
    public int getSpeedScale() {
        // The stored index is clamped, so out-of-range values loaded from NBT map to scale 1 or 8.
        int idx = Mth.m_14045_(this.f_19804_.m_135370_(DATA_SPEED), 0, SPEED_STEPS.length - 1);
        return SPEED_STEPS[idx];
    }

    public int getSpeedIndex() {
        return Mth.m_14045_(this.f_19804_.m_135370_(DATA_SPEED), 0, SPEED_STEPS.length - 1);
    }

    /** 速度档循环 1→2→4→8→1。 */
    public void cycleSpeed() {
        // Wraps after the last step: index 3 (scale 8) becomes 0 (scale 1).
        this.f_19804_.m_135381_(DATA_SPEED, (getSpeedIndex() + 1) % SPEED_STEPS.length);
    }

    public void setBreakMode(boolean on) {
        this.f_19804_.m_135381_(DATA_BREAK, on);
    }

    /** 拆毁半径（格）。 */
    public double getBreakRadius() {
        float r = this.f_19804_.m_135370_(DATA_BREAK_RADIUS);
        // Values at or below 0.01 fall back to the smallest radius, which covers a zero read from
        // missing data.
        return r > 0.01F ? r : BREAK_RADII[0];
    }

    /** 最接近当前半径的档位（0-3，对齐 BREAK_RADII）。 */
    public int getBreakRadiusIndex() {
        // Nearest-step search: a radius of 2.0 lies 1.38, 0.3, 1.2 and 4.2 from the four steps, so
        // index 1 wins; ties keep the lower index because only a strictly smaller distance
        // replaces best.
        double r = getBreakRadius();
        int best = 0;
        double bd = Double.MAX_VALUE;
        for (int i = 0; i < BREAK_RADII.length; i++) {
            double d = Math.abs(BREAK_RADII[i] - r);
            if (d < bd) { bd = d; best = i; }
        }
        return best;
    }

    public String getBreakRadiusName() {
        return BREAK_RADII_NAME[Mth.m_14045_(getBreakRadiusIndex(), 0, BREAK_RADII_NAME.length - 1)];
    }

    /** 猎杀范围（格）。 */
    public double getCleanRange() {
        float r = this.f_19804_.m_135370_(DATA_CLEAN_RANGE);
        // Values at or below 1 fall back to 96 blocks.
        return r > 1.0F ? r : CLEAN_RADII[2];
    }

    public int getCleanRangeIndex() {
        // Same nearest-step search as getBreakRadiusIndex, over CLEAN_RADII.
        double r = getCleanRange();
        int best = 0; double bd = Double.MAX_VALUE;
        for (int i = 0; i < CLEAN_RADII.length; i++) {
            double d = Math.abs(CLEAN_RADII[i] - r);
            if (d < bd) { bd = d; best = i; }
        }
        return best;
    }

    public String getCleanRangeName() {
        return CLEAN_RADII_NAME[Mth.m_14045_(getCleanRangeIndex(), 0, CLEAN_RADII_NAME.length - 1)];
    }

    public void setCleanRangeIndex(int i) {
        // Out-of-range indices are clamped, so 7 selects 160 blocks.
        int k = Mth.m_14045_(i, 0, CLEAN_RADII.length - 1);
        this.f_19804_.m_135381_(DATA_CLEAN_RANGE, (float) CLEAN_RADII[k]);
    }

    public void cycleCleanRange() {
        // Cycles 32 → 64 → 96 → 160 → 32 starting from the nearest step, so a radius between steps
        // moves to the step after its nearest.
        int i = (getCleanRangeIndex() + 1) % CLEAN_RADII.length;
        this.f_19804_.m_135381_(DATA_CLEAN_RANGE, (float) CLEAN_RADII[i]);
    }

    /** 范围内剩余可杀目标数（面板读）。 */
    public int huntLeftCount() { return this.f_19804_.m_135370_(DATA_HUNT_LEFT); }

    public void cycleBreakRadius() {
        // Cycles the four radii starting from the nearest step, wrapping 6.2 back to 0.62.
        int next = (getBreakRadiusIndex() + 1) % BREAK_RADII.length;
        this.f_19804_.m_135381_(DATA_BREAK_RADIUS, (float) BREAK_RADII[next]);
    }

    /** 沿线采样间隔：至少 1 格，半径更大时取半径。 */
    private double breakSampleStep() {
        // Radius 0.62 samples every block; radius 3.2 samples every 3.2 blocks, so neighbouring
        // spheres still overlap along the line.
        return Math.max(BREAK_SAMPLE_STEP, getBreakRadius());
    }

    /** 单次拆块上限：按半径比例放大（900@0.62），封顶 2200。 */
    private int breakBudget() {
        // Radius 0.62 gives 900; radius 1.7 gives 900 × 1.7 / 0.62 ≈ 2468, which is capped at
        // 2200, so all three larger steps share the 2200 cap.
        return (int) Math.min(2200.0, BREAK_LIMIT_PER_TICK * (getBreakRadius() / BREAK_RADII[0]));
    }

    /** 悬停或停止时立即进入蓄势。 */
    public void forceLaunch() {
        int p = getPhase();
        // Launch and cruise are ignored here so a running flight is not restarted; route and
        // target are kept, so after LAUNCH_TICKS cruise flies the existing waypoints or stops at
        // once if there are none.
        if (p == PHASE_HOVER || p == PHASE_STOP) {
            this.traveled = 0.0; this.boomed = false; this.stoppedAt = -1;
            this.launchAt = this.f_19797_;
            setPhase(PHASE_LAUNCH);
        }
    }

    // 客户端：收到的位置不做分步插值，下一 tick 直接套用
    private double clX, clY, clZ;
    private float  clYaw, clPitch;
    private boolean clPending;

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // On the client the received position is only buffered; the server keeps the inherited
        // handling.
        if (this.m_9236_() != null && this.m_9236_().f_46443_) {
            clX = x; clY = y; clZ = z; clYaw = yRot; clPitch = xRot; clPending = true;
            return;
        }
        super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
    }

    /**
     * Applies at most one buffered update per tick; updates arriving before then overwrite the
     * buffer, so only the newest is used.
     */
    private void applyClientLerp() {
        if (!clPending) return;
        clPending = false;
        this.m_6034_(clX, clY, clZ);
        this.m_146922_(this.m_146908_() + Mth.m_14177_(clYaw - this.m_146908_()));
        this.m_146926_(clPitch);
        this.m_5616_(this.m_146908_());
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            applyClientLerp();
            return;
        }
        // Order matters: rememberMe registers this drop in the owner's data before recallTick and
        // orphanTick test that registration, and orphanTick returns true after discarding the drop
        // so nothing else runs.
        rememberMe();
        recallTick();
        if (orphanTick()) return;
        // Village checks run in every mode, before the mode dispatch.
        civTick();
        // Hunting takes priority over driving, and both bypass the phase switch, so the stuck
        // check below does not apply to them.
        if (hunting) { huntTick(); return; }
        if (driving) {
            driveTick();
            return;
        }
        switch (getPhase()) {
            case PHASE_LAUNCH:
                // Resetting lastMoveTick as cruise begins gives the stuck timer a fresh start
                // after the launch wait.
                if (this.f_19797_ - launchAt >= LAUNCH_TICKS) {
                    setPhase(PHASE_CRUISE);
                    lastMoveTick = this.f_19797_;
                }
                break;
            case PHASE_CRUISE:
                cruise();
                // Cruise may already have stopped itself; otherwise more than 60 ticks without a
                // move, for example while waiting on an unloaded chunk, ends the flight.
                if (getPhase() == PHASE_CRUISE && this.f_19797_ - lastMoveTick > STUCK_TICKS) stop();
                break;
            case PHASE_STOP:
            default:
                break;
        }
    }

    /** 主人在近处时水平转向主人一次。 */
    private void faceOwnerOnce() {
        Player owner = ownerPlayer();
        if (owner == null) return;
        // Squared range 144 means within 12 blocks.
        if (this.m_20280_(owner) > (FACE_OWNER_RANGE * FACE_OWNER_RANGE)) return;
        Vec3 d = owner.m_146892_().m_82546_(this.m_20182_());
        // Only the horizontal part is used, so the drop turns but does not tilt toward the owner;
        // an owner straight above or below gives a near-zero vector and no turn.
        Vec3 flat = new Vec3(d.f_82479_, 0, d.f_82481_);
        if (flat.m_82556_() < 1.0E-4) return;
        faceAlong(flat.m_82541_());
    }

    /** 本维度中在线的主人；无主或不在线时为 null。 */
    private Player ownerPlayer() {
        String id = ownerId();
        if (id.isEmpty()) return null;
        // Linear scan of the players in this level, matched by UUID string; an owner in another
        // level is treated as offline.
        for (Player p : this.m_9236_().m_6907_()) if (p.m_20148_().toString().equals(id)) return p;
        return null;
    }

    public void faceTowards(Vec3 at) {
        Vec3 d = at.m_82546_(this.m_20182_());
        // A point at the drop's own position has no direction and leaves the facing unchanged.
        if (d.m_82556_() < 1.0E-6) return;
        faceAlong(d.m_82541_());
    }

    /** 巡航步长：基础 12×速度倍率；前方探测点所在区块未加载时逐次减半（最多 6 次，不低于 1）。 */
    private double cruiseStep() {
        // Example at scale 8: step 96 probes 192 ahead; if that chunk is unloaded the step becomes
        // 48 probing 96, then 24 probing 48, then 12 probing 24. At scale 1 the loop halves 12 → 6
        // → 3 → 1.5 → 0.75 and ends, and the result is raised to 1.
        Vec3 dir = this.m_20154_();
        double step = SPEED * getSpeedScale();
        for (int i = 0; i < 6 && step > 1.0; i++) {
            // The probe looks twice the step ahead, but never less than 24 blocks.
            double probe = Math.max(24.0, step * 2.0);
            BlockPos bp = BlockPos.m_274561_(this.m_20185_() + dir.f_82479_ * probe,
                    this.m_20186_() + dir.f_82480_ * probe, this.m_20189_() + dir.f_82481_ * probe);
            if (this.m_9236_() != null && this.m_9236_().m_46749_(bp)) break;
            step *= 0.5;
        }
        return Math.max(1.0, step);
    }

    /** 每 20 tick 在自身位置加一张区块票，保持所在区块加载。 */
    private void keepSelfLoaded() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // A ticket is added only on every 20th tick of the drop's tick counter.
        if (this.f_19797_ % KEEP_LOADED_EVERY != 0) return;
        BlockPos bp = this.m_20183_();
        sl.m_7726_().m_8387_(TicketType.f_9447_, new ChunkPos(bp), 2, bp);
    }

    private void cruise() {
        // With no target and no waypoints the flight is over.
        if (flyTarget == null && route.isEmpty()) { stop(); return; }
        if (flyTarget == null) {
            // The next waypoint is taken from the front, and traveled restarts for it.
            flyTarget = route.remove(0);
            traveled = 0;
        }
        double step = cruiseStep();
        Vec3 dir;
        if (flyTarget != null) {
            Vec3 toTarget = flyTarget.m_82546_(this.m_20182_());
            double dist = toTarget.m_82553_();
            // Arrival: when the target is within one step the drop snaps onto it instead of
            // overshooting. With step 24 and a target 30 away, it moves 24 this tick and the snap
            // covers the last 6 on the next.
            if (dist <= step) {
                Vec3 was = this.m_20182_();
                this.m_6034_(flyTarget.f_82479_, flyTarget.f_82480_, flyTarget.f_82481_);
                traveled += dist;
                lastMoveTick = this.f_19797_;
                // On arrival, blocks are carved along the short final segment and at the target,
                // and entities within 3 blocks of the target are hit.
                breakSegment(was, flyTarget);
                breakAtPoint(flyTarget);
                strikeAt(flyTarget);
                flyTarget = null;
                // With waypoints left, flyTarget stays null and the next tick pulls the following
                // one.
                if (route.isEmpty()) stop();
                return;
            }
            // Unit direction from dividing by the distance already computed; the drop then faces
            // where it flies.
            dir = toTarget.m_82490_(1.0 / dist);
            faceAlong(dir);
        } else {
            // Free flight along the current facing; a zero facing vector means no movement.
            dir = this.m_20154_();
            if (dir.m_82556_() < 1.0E-6) return;
        }
        // Tickets for the current and upcoming chunks are placed before the step, so the
        // destination is more likely to be loaded.
        keepSelfLoaded();
        preloadAhead(dir);
        // The owner is pulled along only when this cruise was started with carry.
        if (cruiseCarry && ownerPlayer() instanceof ServerPlayer pil) carryOwner(pil);
        // Entities are hit over the whole step before the drop moves.
        strikeAlong(dir, step);
        double nx = this.m_20185_() + dir.f_82479_ * step, ny = this.m_20186_() + dir.f_82480_ * step, nz = this.m_20189_() + dir.f_82481_ * step;
        // 下一点所在区块未加载就不前进
        if (!this.m_9236_().m_46749_(BlockPos.m_274561_(nx, ny, nz))) {
            // With a target the drop waits in place, which the 60-tick stuck check eventually
            // ends; free flight stops at once.
            if (flyTarget == null) stop();
            return;
        }
        Vec3 was = this.m_20182_();
        this.m_6034_(nx, ny, nz);
        traveled += step;
        lastMoveTick = this.f_19797_;
        breakSegment(was, new Vec3(nx, ny, nz));
        // The MAX_TRAVEL limit applies only to free flight.
        if (flyTarget == null && traveled >= MAX_TRAVEL) stop();
    }

    /** 本次拆掉的方块位置（BlockPos 压成 long），由 emitWalls 处理后清空。 */
    private final Set<Long> holes = new LinkedHashSet<>();
    /** 待发送的熔融方块位置。 */
    private long[] meltedBuf = new long[256];
    /**
     * Number of valid entries in meltedBuf; reset before each collection and after sending.
     */
    private int meltedCount = 0;
    /** 每次最多发送的熔融方块数。 */
    private static final int MELTED_MAX_PER_TICK = 1024;
    /**
     * Offsets to the six face-adjacent cells, used by touchesSolid.
     */
    private static final int[][] FACE = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};

    // 沿水平飞行方向预加载前方 4 段、每段 24 格的区块
    private static final int PRELOAD_STEPS = 4, PRELOAD_STEP = 24;

    /**
     * BREAK_SAMPLE_STEP is the minimum spacing returned by breakSampleStep; the 0.62 here equals
     * BREAK_RADII[0].
     */
    private static final double BREAK_RADIUS = 0.62, BREAK_SAMPLE_STEP = 1.0;
    /**
     * Budget at the smallest radius; breakBudget scales it up with the radius.
     */
    private static final int BREAK_LIMIT_PER_TICK = 900;
    /**
     * Limit on how many removed blocks per breakSphere call spawn particles; removal itself is
     * limited only by the budget.
     */
    private static final int FX_LIMIT_PER_TICK = 24;

    /**
     * 沿 a→b 按采样间隔逐点挖出球形空洞，总数受 breakBudget 限制。
     */
    private void breakSegment(Vec3 a, Vec3 b) {
        // Carving happens only with break mode on and in a server level.
        if (!isBreakMode()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        double dist = a.m_82554_(b);
        double sample = breakSampleStep();
        // Example: a 12-block segment at sample 1 gives 12 steps and 13 sample points, t = 0,
        // 1/12, …, 1, so both ends are included; a zero-length segment gives no steps and carves
        // nothing.
        int steps = (int) Math.ceil(dist / sample);
        if (steps <= 0) return;
        int budget = breakBudget();
        // The budget is shared across the whole segment, so once a sphere uses it up the remaining
        // samples are skipped.
        for (int s = 0; s <= steps && budget > 0; s++) {
            double t = (double) s / steps;
            double x = a.f_82479_ + (b.f_82479_ - a.f_82479_) * t;
            double y = a.f_82480_ + (b.f_82480_ - a.f_82480_) * t;
            double z = a.f_82481_ + (b.f_82481_ - a.f_82481_) * t;
            budget -= breakSphere(sl, x, y, z, budget);
        }
        // Walls are emitted once, after all carving on the segment, so cells opened by later
        // samples already count as air.
        emitWalls();
    }

    /** 在单个点挖出球形空洞。 */
    private void breakAtPoint(Vec3 p) {
        if (!isBreakMode()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // Uses a fresh full budget, separate from the segment carved just before.
        breakSphere(sl, p.f_82479_, p.f_82480_, p.f_82481_, breakBudget());
        emitWalls();
    }

    /** 把紧贴实心方块的空洞位置发给客户端显示熔融效果。 */
    private void emitWalls() {
        if (holes.isEmpty()) return;
        meltedCount = 0;
        for (long packed : holes) {
            // At most 1024 cells per emission; holes keeps insertion order, so the cells carved
            // first are the ones sent.
            if (meltedCount >= MELTED_MAX_PER_TICK) break;
            // Only holes bordering a remaining non-air block are sent, so cells buried inside the
            // carved tunnel get no glow.
            if (touchesSolid(packed)) pushMelted(packed);
        }
        flushMelted();
        // Cleared even when the cap left some holes unsent.
        holes.clear();
    }

    /** 六个相邻格中是否有非空气方块。 */
    private boolean touchesSolid(long packed) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return false;
        // Unpacks the coordinates packed by holes.add in breakSphere.
        int x = BlockPos.m_121983_(packed), y = BlockPos.m_122008_(packed), z = BlockPos.m_122015_(packed);
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int[] f : FACE) {
            mp.m_122178_(x + f[0], y + f[1], z + f[2]);
            // Any non-air neighbour counts, including liquids and molten blocks.
            if (!sl.m_8055_(mp).m_60795_()) return true;
        }
        return false;
    }

    private void pushMelted(long packed) {
        // Grows by doubling, 256 → 512 → 1024; emitWalls stops at 1024 entries, so it never needs
        // more.
        if (meltedCount == meltedBuf.length) meltedBuf = Arrays.copyOf(meltedBuf, meltedBuf.length * 2);
        meltedBuf[meltedCount++] = packed;
    }

    private void flushMelted() {
        if (meltedCount <= 0) return;
        // Sends the first meltedCount entries to the players tracking the drop; the buffer is
        // reused for the next emission.
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> this),
                new ModNetwork.MoltenGlowPacket(meltedBuf, meltedCount));
        meltedCount = 0;
    }

    private int breakSphere(ServerLevel sl, double cx, double cy, double cz, int budget) {
        // R is the real radius and r its rounded-up integer reach for the loop bounds; the centre
        // is the floored block of the sample point.
        double R = getBreakRadius();
        double R2 = R * R;
        int r = (int) Math.ceil(R);
        int bx = Mth.m_14107_(cx), by = Mth.m_14107_(cy), bz = Mth.m_14107_(cz);
        int removed = 0;
        int fx = 0;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only integer offsets inside the sphere; offsets exactly at R² are
                    // kept.
                    if (dx * dx + dy * dy + dz * dz > R2) continue;
                    // The budget check comes before any block test, so a sphere can stop partway
                    // through.
                    if (removed >= budget) return removed;
                    mp.m_122178_(bx + dx, by + dy, bz + dz);
                    if (!sl.m_46749_(mp)) continue;        // 未加载的区块不碰
                    BlockState st = sl.m_8055_(mp);
                    // 跳过空气、熔融方块和不可破坏的方块
                    if (st.m_60795_() || ModBlocks.isMolten(st) || st.m_60800_(sl, mp) < 0.0F) continue;
                    // 粒子限流
                    if (fx < FX_LIMIT_PER_TICK) {
                        fx++;
                        double px = mp.m_123341_() + 0.5, py = mp.m_123342_() + 0.5, pz = mp.m_123343_() + 0.5;
                        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, st),
                                px, py, pz, 6, 0.28, 0.28, 0.28, 0.05);
                        // Removals whose running count is a multiple of four add a second
                        // particle, still only within the first 24 particle blocks.
                        if ((removed & 3) == 0) { sl.m_8767_(ParticleTypes.f_123756_, px, py, pz, 1, 0.25, 0.25, 0.25, 0.0); }
                    }
                    // The position is recorded before removal so emitWalls can later inspect its
                    // neighbours.
                    holes.add(mp.m_121878_());
                    sl.m_7471_(mp, false);
                    removed++;
                }
        return removed;
    }

    /** 把朝向设为给定单位向量的方向（偏航 + 俯仰）。 */
    private void faceAlong(Vec3 dir) {
        // Yaw comes from m_14136_ on (-x, z) and pitch from the negated arcsine of y, both in
        // degrees; clamping y keeps asin defined for slightly non-unit input, and straight up
        // gives pitch -90.
        float yaw = (float) (Mth.m_14136_(-dir.f_82479_, dir.f_82481_) * (180.0 / Math.PI));
        float pitch = (float) (-Math.asin(Mth.m_14008_(dir.f_82480_, -1.0, 1.0)) * (180.0 / Math.PI));
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        this.m_5616_(yaw);
    }

    /** 沿水平飞行方向给前方 1-4 段（24..96 格）的区块加票。 */
    private void preloadAhead(Vec3 dir) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        double hx = dir.f_82479_, hz = dir.f_82481_;
        // Horizontal length; renormalising means steep climbs still preload the full 24 to 96
        // blocks ahead.
        double hl = Math.sqrt(hx * hx + hz * hz);
        if (hl < 1.0E-6) return;        // 纯竖直方向时跳过
        hx /= hl; hz /= hl;
        for (int k = 1; k <= PRELOAD_STEPS; k++) {
            double d = k * PRELOAD_STEP;
            // Tickets go at the drop's current height, 24, 48, 72 and 96 blocks ahead.
            BlockPos bp = BlockPos.m_274561_(this.m_20185_() + hx * d, this.m_20186_(), this.m_20189_() + hz * d);
            sl.m_7726_().m_8387_(TicketType.f_9447_, new ChunkPos(bp), 2, bp);
        }
    }

    /**
     * 手动驾驶：记下朝向与是否推进；推进会中断猎杀。未在巡航时直接进入巡航并清空航点。
     */
    public void drive(float yaw, float pitch, boolean thrust) {
        // Driving lasts until flyTo, setRoute, startHunt or halt clears it.
        driving = true;
        // Only thrust interrupts a hunt; since hunting outranks driving in the tick, a non-thrust
        // drive during a hunt just records the orientation.
        if (thrust) stopHunt();
        driveYaw = yaw;
        drivePitch = pitch;
        driveThrust = thrust;
        lastMoveTick = this.f_19797_;
        // The engine flag mirrors thrust.
        setEngine(thrust);
        // Switching into cruise here discards any pending target and waypoints.
        if (getPhase() != PHASE_CRUISE) {
            setPhase(PHASE_CRUISE);
            flyTarget = null; route.clear(); traveled = 0;
        }
    }

    private void driveTick() {
        keepSelfLoaded();
        // Orientation is applied every tick, so a drive without thrust still turns the drop.
        this.m_146922_(driveYaw);
        this.m_146926_(drivePitch);
        this.m_5616_(driveYaw);
        if (!driveThrust) return;
        // Moves along the facing just set, using the same chunk-aware step size as cruise.
        Vec3 dir = this.m_20154_();
        double step = cruiseStep();
        if (step <= 0) return;
        Vec3 was = this.m_20182_();
        double nx = was.f_82479_ + dir.f_82479_ * step, ny = was.f_82480_ + dir.f_82480_ * step, nz = was.f_82481_ + dir.f_82481_ * step;
        Vec3 now = new Vec3(nx, ny, nz);
        // Entities along the step are hit and blocks carved before the position changes, then the
        // chunks ahead are ticketed.
        strikeAlong(dir, step);
        breakSegment(was, now);
        preloadAhead(dir);
        this.m_6034_(nx, ny, nz);
        traveled += step;
        lastMoveTick = this.f_19797_;
    }

    // —— 猎杀 ——

    public boolean isHunting() { return this.f_19804_.m_135370_(DATA_HUNT); }
    public int huntTargetId() { return this.f_19804_.m_135370_(DATA_HUNT_TARGET); }
    /**
     * huntKills is a server field; the kill total and last type are synced.
     */
    public int huntKills() { return huntKills; }
    public int killCount() { return this.f_19804_.m_135370_(DATA_KILLS); }
    public String lastKillType() { return this.f_19804_.m_135370_(DATA_LAST_KILL); }

    /** 开始猎杀：ids 非空时只打名单里的目标，否则循环打范围内最近的目标。 */
    public void startHunt(int[] ids, boolean carry) {
        // Clears manual driving and any flight plan so the hunt controls movement.
        driving = false; driveThrust = false; route.clear(); flyTarget = null;
        traveled = 0; boomed = false; stoppedAt = -1;
        huntTarget = null; huntKills = 0; huntAt = this.f_19797_; lastMoveTick = this.f_19797_;
        this.huntCarry = carry;
        huntIds.clear(); huntRetried.clear();
        boolean once = false;
        // A non-null but empty id array behaves like null and starts a looping hunt.
        if (ids != null) { for (int id : ids) huntIds.add(id); once = !huntIds.isEmpty(); }
        hunting = true;
        this.f_19804_.m_135381_(DATA_HUNT, true);
        this.f_19804_.m_135381_(DATA_HUNT_ONCE, once);
        // DATA_HUNT_ONCE is set first because huntRemaining reads it to pick the counting mode.
        this.f_19804_.m_135381_(DATA_HUNT_LEFT, huntRemaining());
        setEngine(true);
        // The phase goes straight to cruise, with no launch delay.
        setPhase(PHASE_CRUISE);
    }

    /**
     * 结束猎杀并熄引擎；仍在巡航时停下。
     */
    public void stopHunt() {
        // Returns only when both the server field and the synced flag are already off.
        if (!hunting && !isHunting()) return;
        hunting = false; huntTarget = null;
        huntIds.clear(); huntRetried.clear();
        this.f_19804_.m_135381_(DATA_HUNT, false);
        this.f_19804_.m_135381_(DATA_HUNT_ONCE, false);
        this.f_19804_.m_135381_(DATA_HUNT_LEFT, 0);
        this.f_19804_.m_135381_(DATA_HUNT_TARGET, 0);
        setEngine(false);
        // A cruising hunt ends in STOP; finishHunt then starts a new flight with flyTo.
        if (getPhase() == PHASE_CRUISE) stop();
    }

    public boolean isHuntOnce() { return this.f_19804_.m_135370_(DATA_HUNT_ONCE); }

    private int cleanLeftCache = 0, cleanLeftAt = -999;   // 范围扫描每 10 tick 一次，其余时间读缓存

    /**
     * 剩余目标数：一次性猎杀=名单剩余 + 当前存活目标；循环猎杀=范围内可杀活物数。
     */
    public int huntRemaining() {
        // One-shot mode counts the queued ids plus one for a living current target, without
        // scanning.
        if (isHuntOnce()) return huntIds.size() + (huntTarget != null && huntTarget.m_6084_() ? 1 : 0);
        if (!(this.m_9236_() instanceof ServerLevel sl)) return cleanLeftCache;
        // Within 10 ticks of the last scan the cached count is returned.
        if (this.f_19797_ - cleanLeftAt < 10) return cleanLeftCache;
        cleanLeftAt = this.f_19797_;
        Player owner = ownerPlayer();
        // Centred on the owner when online in this level, otherwise on the drop.
        Vec3 c = owner != null ? owner.m_20182_() : this.m_20182_();
        double r = getCleanRange();
        double r2 = r * r;
        // The entity query uses a cube with sides of 2r, and the squared-distance test trims it to
        // a sphere.
        AABB box = new AABB(c.f_82479_ - r, c.f_82480_ - r, c.f_82481_ - r, c.f_82479_ + r, c.f_82480_ + r, c.f_82481_ + r);
        int n = 0;
        for (LivingEntity e : sl.m_45976_(LivingEntity.class, box)) {
            if (peaceful(e)) continue;
            if (e.m_20182_().m_82557_(c) > r2) continue;
            n++;
        }
        cleanLeftCache = n;
        return n;
    }

    /** 以主人（不在线时以自身）为中心，范围内最近的可杀活物。 */
    private LivingEntity nearestMob(ServerLevel sl) {
        Player owner = ownerPlayer();
        Vec3 c = owner != null ? owner.m_20182_() : this.m_20182_();
        double r = getCleanRange();
        double r2 = r * r;
        AABB box = new AABB(c.f_82479_ - r, c.f_82480_ - r, c.f_82481_ - r, c.f_82479_ + r, c.f_82480_ + r, c.f_82481_ + r);
        LivingEntity best = null;
        double bd = Double.MAX_VALUE;
        for (LivingEntity e : sl.m_45976_(LivingEntity.class, box)) {
            if (peaceful(e)) continue;
            double d = e.m_20182_().m_82557_(c);
            // Keeps the closest candidate by squared distance from the centre, which is the owner
            // when online rather than the drop.
            if (d <= r2 && d < bd) { bd = d; best = e; }
        }
        return best;
    }

    private void finishHunt() {
        stopHunt();
        // 结束后飞回主人面前
        if (ownerPlayer() instanceof ServerPlayer sp) {
            // A spot STOP_AHEAD in front of the owner, from the controller item's helper.
            Vec3 stop = WaterDropControllerItem.frontSpot(sp, WaterDropControllerItem.STOP_AHEAD);
            flyTo(stop.f_82479_, stop.f_82480_, stop.f_82481_);
        }
    }

    private void huntTick() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        keepSelfLoaded();
        setEngine(true);
        // Updated on every hunt tick; in loop mode the scan behind it refreshes at most every 10
        // ticks.
        this.f_19804_.m_135381_(DATA_HUNT_LEFT, huntRemaining());
        // Hunts longer than HUNT_MAX_TICKS end and fly back to the owner.
        if (this.f_19797_ - huntAt > HUNT_MAX_TICKS) { finishHunt(); return; }
        // A new target is chosen when there is none, when it fails the alive check, or when it is
        // in another level.
        if (huntTarget == null || !huntTarget.m_6084_() || huntTarget.m_9236_() != this.m_9236_()) {
            if (isHuntOnce()) {
                huntTarget = null;
                // Ids are taken from the front until one resolves to a living, non-peaceful
                // entity. An id with no entity is re-queued once at the end, while one that exists
                // but is dead or peaceful is dropped. For example, [5, 7] with 5 not found becomes
                // [7, 5], and 5 is dropped if still missing.
                while (huntTarget == null && !huntIds.isEmpty()) {
                    int id = huntIds.remove(0);
                    Entity e = sl.m_6815_(id);
                    if (e instanceof LivingEntity le && le.m_6084_() && !peaceful(le)) {
                        huntTarget = le;
                        // Continue re-tests the loop condition, which now exits because huntTarget
                        // is set.
                        continue;
                    }
                    // 实体暂时找不到时放回名单末尾重试一次
                    if (e == null && huntRetried.add(id)) huntIds.add(id);
                }
                if (huntTarget == null) { finishHunt(); return; }
            } else {
                huntTarget = nearestMob(sl);
                if (huntTarget == null) { finishHunt(); return; }
            }
        }
        // Aims at half the target's height above its position.
        Vec3 tp = huntTarget.m_20182_().m_82520_(0, huntTarget.m_20206_() * 0.5, 0);
        Vec3 from = this.m_20182_();
        Vec3 to = tp.m_82546_(from);
        double dist = to.m_82553_();
        // When already at the aim point the current facing is kept, avoiding division by a
        // near-zero distance.
        Vec3 dir = dist < 1.0E-4 ? this.m_20154_() : to.m_82490_(1.0 / dist);
        faceAlong(dir);
        // Hunting moves 2 blocks per tick per scale step, so 16 at scale 8, and never past the aim
        // point.
        double step = Math.min(HUNT_SPEED_PER_SCALE * getSpeedScale(), dist);
        Vec3 now = from.m_82549_(dir.m_82490_(step));
        boolean moved = false;
        // The drop moves only when the destination chunk is loaded; otherwise it waits, still
        // facing the target.
        if (step > 0 && this.m_9236_().m_46749_(BlockPos.m_274446_(now))) {
            strikeAlong(dir, step);
            breakSegment(from, now);
            this.m_6034_(now.f_82479_, now.f_82480_, now.f_82481_);
            lastMoveTick = this.f_19797_;
            moved = true;
        }
        preloadAhead(dir);
        // 到达目标：撞击并补一击
        if (moved && dist <= Math.max(step, 1.5)) {
            strikeAt(tp);
            if (huntTarget.m_6084_()) {
                huntTarget.m_6469_(this.m_269291_().m_269425_(), IMPACT_DAMAGE);
                // A kill is counted here only if the direct hit finishes the target; the area
                // blast counts its own kills.
                if (huntTarget.m_21224_()) bumpKills(huntTarget);
            }
            // Counted per arrival, and the target is released so the next tick chooses again.
            huntKills++;
            huntTarget = null;
        }
        if (huntCarry && ownerPlayer() instanceof ServerPlayer sp) carryOwner(sp);
        // 0 tells clients that no target is locked.
        this.f_19804_.m_135381_(DATA_HUNT_TARGET, huntTarget == null ? 0 : huntTarget.m_19879_());
    }

    /** 把自己的 UUID 与位置登记到主人的持久数据（换区块时或每 100 tick 一次）；已登记别的水滴时不动。 */
    private void rememberMe() {
        // Works only while the owner is online in this level.
        if (!(ownerPlayer() instanceof ServerPlayer sp)) return;
        CompoundTag t = sp.getPersistentData();
        UUID cur = t.m_128403_(KEY_DROP) ? t.m_128342_(KEY_DROP) : null;
        // If another drop is already registered for this owner, nothing is written; orphanTick
        // later removes the surplus drop.
        if (cur != null && !cur.equals(this.m_20148_())) return;
        // Chunk key from block coordinates shifted by 4, the 16-block chunk size.
        long cp = ChunkPos.m_45589_(this.m_20183_().m_123341_() >> 4, this.m_20183_().m_123343_() >> 4);
        boolean heartbeat = this.f_19797_ % REMEMBER_EVERY == 0;
        // Writes on a chunk change or on every 100th tick, so between heartbeats the stored
        // position is accurate only to the chunk.
        if (!heartbeat && cp == lastRememberChunk) return;
        lastRememberChunk = cp;
        t.m_128362_(KEY_DROP, this.m_20148_());
        t.m_128356_(KEY_DROP_POS, this.m_20183_().m_121878_());
    }

    /**
     * Chunk of the last write; the minimum value forces the first call to write.
     */
    private long lastRememberChunk = Long.MIN_VALUE;
    /**
     * Key holding the registered drop's UUID in the owner's persistent data.
     */
    public static final String KEY_DROP = "erxiangbo:drop";
    public static final String KEY_DROP_POS = "erxiangbo:dropPos";
    /**
     * Pipe-separated x,y,z village list left by removed surplus drops, for the registered drop to
     * absorb.
     */
    public static final String KEY_ORPHAN_CIVS = "erxiangbo:orphanCivs";
    private static final int REMEMBER_EVERY = 100;
    private static final int ORPHAN_EVERY = 100;
    /**
     * Wall-clock request time in milliseconds, set by requestRecall and consumed by recallTick.
     */
    public static final String KEY_RECALL = "erxiangbo:recall";
    /**
     * A recall request older than 12 seconds is discarded.
     */
    private static final long RECALL_VALID_MS = 12000L;
    private static final int RECALL_EVERY = 2;
    /**
     * Beyond 112 blocks, recallTo first moves the drop 64 blocks in front of the owner.
     */
    public static final double RECALL_TP_DIST = 112.0;
    private static final double RECALL_TP_AHEAD = 64.0;

    /** 合并另一枚水滴的村庄列表及其已清空标记。 */
    public void absorbCivs(WaterDropEntity other) {
        if (other == null || other == this) return;
        boolean changed = false;
        // Indexes differ between the two lists, so done marks are remapped: if the other drop has
        // [A, B] with B done and this one has [B], B is found at 0 and index 0 is marked done
        // here.
        for (int i = 0; i < other.civs.size(); i++) {
            BlockPos p = other.civs.get(i);
            int at = civs.indexOf(p);
            if (at < 0) {
                civs.add(p);
                at = civs.size() - 1;
                changed = true;
            }
            // A done mark is taken over even for a village already known here.
            if (other.civDone.contains(i) && civDone.add(at)) changed = true;
        }
        // One sync after all merging rewrites both the village string and the done string.
        if (changed) syncCivs();
    }

    /**
     * 每 100 tick 检查一次：本水滴是主人登记的那枚时并入寄放的村庄；
     * 主人已登记别的水滴时把自己的村庄寄到主人数据里并移除自身（返回 true）。
     */
    private boolean orphanTick() {
        // Runs on every 100th tick.
        if (this.f_19797_ % ORPHAN_EVERY != 0) return false;
        if (!(ownerPlayer() instanceof ServerPlayer sp)) return false;
        CompoundTag t = sp.getPersistentData();
        // This is the registered drop: it absorbs the villages parked by removed drops and deletes
        // the key so they are merged once.
        if (t.m_128403_(KEY_DROP) && t.m_128342_(KEY_DROP).equals(this.m_20148_())) {
            String held = t.m_128461_(KEY_ORPHAN_CIVS);
            if (held.isEmpty()) return false;
            int before = civs.size();
            // Only positions are merged; done marks do not travel through the parked string.
            absorbPacked(held);
            t.m_128473_(KEY_ORPHAN_CIVS);
            if (civs.size() != before) {
                syncCivs();
                ErXiangBo.LOGGER.info("[二向箔] 并入孤儿寄放的村庄：{} → {} 个", before, civs.size());
            }
            return false;
        }
        // With no registration there is nothing to compare against and the drop stays; rememberMe,
        // earlier in the tick, normally claims the slot first.
        if (!t.m_128403_(KEY_DROP)) return false;
        if (!civs.isEmpty()) {
            // Appends to any text already parked, pipe-separated, in the x,y,z form that parseCivs
            // reads.
            StringBuilder sb = new StringBuilder(t.m_128461_(KEY_ORPHAN_CIVS));
            for (BlockPos p : civs) {
                if (sb.length() > 0) sb.append('|');
                sb.append(p.m_123341_()).append(',').append(p.m_123342_()).append(',').append(p.m_123343_());
            }
            t.m_128359_(KEY_ORPHAN_CIVS, sb.toString());
        }
        ErXiangBo.LOGGER.info("[二向箔] 清掉一枚多余水滴（{} 个村庄记录已寄回主人）", civs.size());
        // The drop removes itself; returning true makes the tick skip all later steps.
        this.m_146870_();
        return true;
    }

    public static void requestRecall(ServerPlayer p) {
        // Only a timestamp is stored; the registered drop checks it every second tick.
        p.getPersistentData().m_128356_(KEY_RECALL, System.currentTimeMillis());
    }

    public static void clearRecall(ServerPlayer p) {
        p.getPersistentData().m_128473_(KEY_RECALL);
    }

    /** 处理主人的召回标记（12 秒内有效）；蓄势或巡航中不响应。 */
    private void recallTick() {
        // Checked on every second tick.
        if (this.f_19797_ % RECALL_EVERY != 0) return;
        if (!(ownerPlayer() instanceof ServerPlayer sp)) return;
        CompoundTag t = sp.getPersistentData();
        if (!t.m_128441_(KEY_RECALL)) return;
        // Only the drop registered for this owner answers, so surplus drops leave the key in
        // place.
        if (!t.m_128403_(KEY_DROP) || !t.m_128342_(KEY_DROP).equals(this.m_20148_())) return;
        long at = t.m_128454_(KEY_RECALL);
        // The key is removed before the age and phase checks, so a stale request, or one arriving
        // mid-flight, is dropped rather than kept.
        t.m_128473_(KEY_RECALL);
        if (System.currentTimeMillis() - at > RECALL_VALID_MS) return;
        if (getPhase() != PHASE_LAUNCH && getPhase() != PHASE_CRUISE) {
            // The logged distance is truncated to whole blocks.
            ErXiangBo.LOGGER.info("[二向箔] 水滴收到召唤标记，从 {} 格处返回", (int) Math.sqrt(this.m_20280_(sp)));
            recallTo(sp);
        }
    }

    /** 飞回主人面前；太远时先传送到主人前方 64 格。 */
    public void recallTo(ServerPlayer sp) {
        // Squared comparison: 112 blocks means 12544.
        if (this.m_20280_(sp) > RECALL_TP_DIST * RECALL_TP_DIST) {
            Vec3 spot = frontOf(sp, RECALL_TP_AHEAD);
            // Moves to the spot keeping the current yaw and pitch, then turns toward the owner's
            // eyes.
            this.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, this.m_146908_(), this.m_146909_());
            faceTowards(sp.m_146892_());
            ErXiangBo.LOGGER.info("[二向箔] 水滴离主人过远，已跃迁至其前方 {} 格", (int) RECALL_TP_AHEAD);
        }
        // Both paths then launch toward the STOP_AHEAD spot, passing through the launch delay.
        Vec3 stop = frontOf(sp, WaterDropControllerItem.STOP_AHEAD);
        flyTo(stop.f_82479_, stop.f_82480_, stop.f_82481_);
    }

    /** 玩家水平朝向前方 dist 格、眼睛高度处。 */
    private static Vec3 frontOf(ServerPlayer p, double dist) {
        // Degrees to radians.
        float yawRad = p.m_146908_() * 0.017453292F;
        // Uses the owner's eye height with a horizontal offset along the yaw.
        return new Vec3(p.m_20185_() - Mth.m_14031_(yawRad) * dist, p.m_20188_(),
                p.m_20189_() + Mth.m_14089_(yawRad) * dist);
    }

    private void absorbPacked(String packed) {
        List<BlockPos> tmp = new ArrayList<>();
        // Parses into a temporary list first, then adds only positions not already known.
        parseCivs(packed, tmp);
        for (BlockPos p : tmp) {
            if (!civs.contains(p)) civs.add(p);
        }
    }

    /** 不攻击的对象：自身、其他水滴、旁观者、已死亡的实体以及主人。 */
    private boolean peaceful(Entity e) {
        // Any other drop is spared as well, not only this one.
        if (e == this || e instanceof WaterDropEntity) return true;
        if (e.m_5833_() || !e.m_6084_()) return true;
        // The owner is matched by UUID string; an ownerless drop spares no one on this ground.
        return !ownerId().isEmpty() && ownerId().equals(e.m_20149_());
    }

    /** 文明巡航：飞到目标上方（实测地表 + 32 格），可携带主人。 */
    public void startCivilCruise(double x, double y, double z, boolean carry) {
        // The hover height comes from scanned ground only in a server level; otherwise the given y
        // is used.
        if (this.m_9236_() instanceof ServerLevel sl) {
            int ground = groundY(sl, Mth.m_14107_(x), Mth.m_14107_(z));
            // Example: ground found at 70 gives a hover height of 102.
            double ny = ground + CIV_AIR_CLEAR;
            ErXiangBo.LOGGER.info("[二向箔] 文明巡航：locate({}, {}, {}) → 实扫地表 y={} → 悬停 y={}",
                    (int) x, (int) y, (int) z, ground, (int) ny);
            y = ny;
        }
        // flyTo clears the civil cruise flag and carry, so both are set after it.
        flyTo(x, y, z);
        this.f_19804_.m_135381_(DATA_CIV_CRUISE, true);
        cruiseCarry = carry;
        // The owner is carried at once, and again on later cruise ticks.
        if (carry && ownerPlayer() instanceof ServerPlayer sp) carryOwner(sp);
    }

    public void flyTo(double x, double y, double z) {
        // Clears manual driving but leaves a running hunt untouched.
        driving = false;
        driveThrust = false;
        this.f_19804_.m_135381_(DATA_CIV_CRUISE, false);
        flyTarget = new Vec3(x, y, z);
        cruiseCarry = false;
        traveled = 0.0;
        boomed = false;
        stoppedAt = -1;
        launchAt = this.f_19797_;
        lastMoveTick = this.f_19797_;
        setEngine(true);
        // The target stays set through the LAUNCH_TICKS wait, and cruise flies to it afterwards.
        setPhase(PHASE_LAUNCH);
    }

    private void stop() {
        // The civil cruise flag is cleared on every call, even when already stopped.
        this.f_19804_.m_135381_(DATA_CIV_CRUISE, false);
        // The engine, stop tick and facing change only on the first move into STOP.
        if (getPhase() != PHASE_STOP) {
            setEngine(false);
            setPhase(PHASE_STOP);
            stoppedAt = this.f_19797_;
            faceOwnerOnce();
        }
    }

    private void playBoom() {
        // Plays two sounds at the drop's position with no player source.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, BOOM_VOLUME, 0.6F);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12090_, SoundSource.WEATHER, 1.75F, 1.4F);
    }

    /** 对本步扫过的区域（外扩 1.5 格）内的实体造成伤害。 */
    private void strikeAlong(Vec3 dir, double step) {
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(dir.m_82490_(step));
        // The box spans from the current position to the end of the step, padded 1.5 on every
        // side. Only living entities inside it are hit.
        AABB sweep = new AABB(from, to).m_82400_(SWEEP_PAD);
        // Only living, non-peaceful entities in the box take damage.
        for (Entity e : this.m_9236_().m_45933_(this, sweep)) {
            if (!(e instanceof LivingEntity) || peaceful(e)) continue;
            e.m_6469_(this.m_269291_().m_269425_(), IMPACT_DAMAGE);
            // A kill is counted when the entity fails the alive check right after the hit.
            if (!e.m_6084_()) bumpKills(e);
        }
    }

    /** 对某点 3 格内的实体造成伤害。 */
    private void strikeAt(Vec3 at) {
        // The box grows 3 blocks each way from the point, giving a 6-block cube rather than a
        // sphere.
        AABB box = new AABB(at, at).m_82400_(3.0);
        for (Entity e : this.m_9236_().m_45933_(this, box)) {
            if (!(e instanceof LivingEntity) || peaceful(e)) continue;
            e.m_6469_(this.m_269291_().m_269425_(), IMPACT_DAMAGE);
            if (!e.m_6084_()) bumpKills(e);
        }
    }

    private void bumpKills(Entity killed) {
        // Read-modify-write of the synced kill counter.
        this.f_19804_.m_135381_(DATA_KILLS, killCount() + 1);
        // Stores the entity type's registry id as text.
        ResourceLocation id = EntityType.m_20613_(killed.m_6095_());
        this.f_19804_.m_135381_(DATA_LAST_KILL, id == null ? "" : id.toString());
    }

    public void setRoute(List<Vec3> points) {
        driving = false;
        driveThrust = false;
        route.clear();
        // Points are copied into the route list; the caller's list itself is not kept.
        route.addAll(points);
        // Cruise pops the first waypoint once the launch wait ends.
        flyTarget = null;
        traveled = 0.0;
        boomed = false;
        stoppedAt = -1;
        launchAt = this.f_19797_;
        lastMoveTick = this.f_19797_;
        setEngine(true);
        setPhase(PHASE_LAUNCH);
    }

    public boolean isStuck() {
        // A looser threshold than the 60 ticks that make cruise stop; this one only reports.
        return getPhase() == PHASE_CRUISE && this.f_19797_ - lastMoveTick > 10;
    }

    public int routeSize() {
        return route.size();
    }

    // —— 村庄 ——

    private final List<BlockPos> civs = new ArrayList<>();
    /** 已清空的村庄下标（对应 civs）。 */
    private final Set<Integer> civDone = new HashSet<>();
    private static final double CIV_DONE_R = 96.0;          // 村庄周围这么大范围内没有村民即视为已清空
    private static final double CIV_CHECK_NEAR = 176.0;     // 只检查这个距离内的村庄
    /**
     * Height above scanned ground used by startCivilCruise.
     */
    private static final double CIV_AIR_CLEAR = 32.0;

    /** 每 20 tick 检查附近已加载的村庄，周围没有村民就标为已清空。 */
    private void civTick() {
        // Skipped when there are no villages or all are done.
        if (civs.isEmpty() || civDone.size() >= civs.size()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (this.f_19797_ % 20 != 0) return;
        boolean changed = false;
        for (int i = 0; i < civs.size(); i++) {
            if (civDone.contains(i)) continue;
            BlockPos c = civs.get(i);
            // Villages in unloaded chunks are not judged.
            if (!sl.m_46749_(c)) continue;
            Vec3 cc = new Vec3(c.m_123341_() + 0.5, c.m_123342_(), c.m_123343_() + 0.5);
            if (cc.m_82557_(this.m_20182_()) > CIV_CHECK_NEAR * CIV_CHECK_NEAR) continue;
            // The villager search uses a cube reaching 96 blocks each way, not a sphere.
            AABB box = new AABB(cc, cc).m_82400_(CIV_DONE_R);
            if (sl.m_45976_(Villager.class, box).isEmpty()) {
                civDone.add(i);
                // Stores index + 1 so that 0 can mean none; if several villages finish in one
                // pass, the last one is kept.
                this.f_19804_.m_135381_(DATA_CIV_DONE_LAST, i + 1);
                changed = true;
            }
        }
        if (changed) syncCivDone();
    }

    private void syncCivDone() {
        // Example: three villages with 0 and 2 done give 1,0,1; the string has one entry per
        // village.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < civs.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(civDone.contains(i) ? '1' : '0');
        }
        this.f_19804_.m_135381_(DATA_CIV_DONE, sb.toString());
    }

    public boolean isCivilCruising() { return this.f_19804_.m_135370_(DATA_CIV_CRUISE); }
    public int civsDoneLast() { return this.f_19804_.m_135370_(DATA_CIV_DONE_LAST); }
    /** 已清空的村庄数。 */
    public int civsDoneCount() {
        String t = this.f_19804_.m_135370_(DATA_CIV_DONE);
        int n = 0;
        // Counts the '1' characters in the synced done string.
        for (int k = 0; k < t.length(); k++) if (t.charAt(k) == '1') n++;
        return n;
    }
    public boolean civDone(int i) {
        String t = this.f_19804_.m_135370_(DATA_CIV_DONE);
        // Negative or out-of-range indices read as not done.
        if (t.isEmpty() || i < 0) return false;
        String[] parts = t.split(",");
        return i < parts.length && "1".equals(parts[i]);
    }

    /**
     * 从当前位置探测村庄；最近的村已记录时改找其他方向的村。找到则记入列表。返回是否成功。
     */
    public boolean probeCivilization() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return false;
        BlockPos from = this.m_20183_();
        // Searches the structure tag within CIV_PROBE_CHUNKS chunks of the drop's block.
        BlockPos found = sl.m_215011_(StructureTags.f_215889_, from, CIV_PROBE_CHUNKS, false);
        // If the nearest hit is already known, the eight-direction search replaces it, which may
        // yield null.
        if (found != null && isKnownCiv(found)) found = probeAnotherCiv(sl, from);
        boolean ok = found != null;
        if (ok) {
            civs.add(found.m_7949_());
            syncCivs();
        }
        // The probe counter rises on every call, whether or not a village was found.
        this.f_19804_.m_135381_(DATA_PROBE, probeTries() + 1);
        return ok;
    }

    /** 向八个方向各偏移 640 格搜索村庄，返回离 from 最近的未记录村庄。 */
    private BlockPos probeAnotherCiv(ServerLevel sl, BlockPos from) {
        BlockPos best = null; double bd = Double.MAX_VALUE;
        for (int[] dir : CIV_DIRS) {
            // Example: direction {1, 1} searches from the point 640 blocks along +x and 640 along
            // +z.
            BlockPos origin = from.m_7918_(dir[0] * CIV_SIDE_STEP, 0, dir[1] * CIV_SIDE_STEP);
            // A smaller 48-chunk radius around each offset origin.
            BlockPos p = sl.m_215011_(StructureTags.f_215889_, origin, 48, false);
            if (p == null || isKnownCiv(p)) continue;
            // Ranks by horizontal squared distance from the drop, not from the offset origin.
            double dx = p.m_123341_() - from.m_123341_(), dz = p.m_123343_() - from.m_123343_(), d = dx * dx + dz * dz;
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    /** 水平 24 格内已有记录的村庄即视为同一个。 */
    private boolean isKnownCiv(BlockPos p) {
        // A square test, with x and z each within 24, so a point 24 and 24 away matches though it
        // is about 34 blocks off.
        for (BlockPos c : civs) if (Math.abs(c.m_123341_() - p.m_123341_()) <= 24 && Math.abs(c.m_123343_() - p.m_123343_()) <= 24) return true;
        return false;
    }

    /** 在 (bx, bz) 周围 3×3 个采样点上取最高的非空气方块高度，不低于海平面。 */
    private static int groundY(ServerLevel sl, int bx, int bz) {
        // Requests the chunk holding the centre column before reading blocks.
        sl.m_6325_(bx >> 4, bz >> 4);
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // Scanning starts two below the height bound returned by m_151558_.
        int maxY = sl.m_151558_() - 2;
        int best = sl.m_141937_();
        // Samples the nine columns at offsets -2, 0 and 2 on each axis.
        for (int dx = -2; dx <= 2; dx += 2) {
            for (int dz = -2; dz <= 2; dz += 2) {
                int yy = maxY;
                // Each column is scanned only down to the current best, so later columns cost less
                // and can only raise the result.
                while (yy > best) {
                    mp.m_122178_(bx + dx, yy, bz + dz);
                    if (sl.m_8055_(mp).m_60795_()) {
                        yy--;
                        continue;
                    }
                    if (yy > best) best = yy;
                    break;
                }
            }
        }
        // The result is raised to the level's sea level, so an all-air column still gives a usable
        // height.
        return Math.max(best, sl.m_5736_());
    }

    public int probeTries() { return this.f_19804_.m_135370_(DATA_PROBE); }
    /** 同步过来的村庄列表（按同步串缓存解析结果）。 */
    public List<BlockPos> civs() {
        String s = this.f_19804_.m_135370_(DATA_CIVS);
        // Reparses only when the synced string has changed; the same list object is cleared and
        // refilled on the next change.
        if (s.equals(civCacheSrc)) return civCache;
        civCacheSrc = s;
        civCache.clear();
        parseCivs(s, civCache);
        return civCache;
    }
    /**
     * Source string of the cache; null forces the first parse.
     */
    private String civCacheSrc = null;
    private final List<BlockPos> civCache = new ArrayList<>();

    private static void parseCivs(String s, List<BlockPos> out) {
        // Null or empty input adds nothing.
        if (s == null || s.isEmpty()) return;
        for (String one : s.split("\\|")) {
            String[] p = one.split(",");
            // Entries without exactly three parts or with bad numbers are skipped, so a partly
            // damaged string keeps its valid villages.
            if (p.length != 3) continue;
            try {
                out.add(new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])));
            } catch (NumberFormatException ignored) {}
        }
    }

    private void syncCivs() {
        StringBuilder sb = new StringBuilder();
        for (BlockPos p : civs) {
            if (sb.length() > 0) sb.append('|');
            sb.append(p.m_123341_()).append(',').append(p.m_123342_()).append(',').append(p.m_123343_());
        }
        this.f_19804_.m_135381_(DATA_CIVS, sb.toString());
        // The done string is rebuilt with it, so both have one entry per village.
        syncCivDone();
    }

    // —— 持久化 ——

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Only settings, distance and villages are restored; phase, route, hunt and driving state
        // start at their defaults, so a reloaded drop hovers.
        traveled = tag.m_128459_("Traveled");
        this.f_19804_.m_135381_(DATA_OWNER, tag.m_128461_("Owner"));
        // BreakBlocks and BreakOn hold the same value; BreakOn, when present, is applied last.
        this.f_19804_.m_135381_(DATA_BREAK, tag.m_128471_("BreakBlocks"));
        float br = tag.m_128457_("BreakRadius");
        // A missing radius reads as 0 and keeps the default.
        if (br > 0.01F) this.f_19804_.m_135381_(DATA_BREAK_RADIUS, br);
        // The raw index is stored; the getters clamp it.
        if (tag.m_128441_("Speed")) this.f_19804_.m_135381_(DATA_SPEED, tag.m_128451_("Speed"));
        if (tag.m_128441_("BreakOn")) this.f_19804_.m_135381_(DATA_BREAK, tag.m_128471_("BreakOn"));
        float cr = tag.m_128457_("CleanRange");
        if (cr > 1.0F) this.f_19804_.m_135381_(DATA_CLEAN_RANGE, cr);
        civs.clear();
        parseCivs(tag.m_128461_("Civs"), civs);
        civDone.clear();
        String cd = tag.m_128461_("CivDone");
        if (!cd.isEmpty()) {
            String[] parts = cd.split(",");
            // Done marks are positional, matching the order of the saved villages.
            for (int i = 0; i < parts.length; i++) {
                if ("1".equals(parts[i])) civDone.add(i);
            }
        }
        // Rebuilds the synced strings from the loaded lists.
        syncCivs();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128347_("Traveled", traveled);
        tag.m_128359_("Owner", ownerId());
        tag.m_128379_("BreakBlocks", isBreakMode());
        tag.m_128350_("BreakRadius", (float) getBreakRadius());
        // Villages are saved from the synced string, in the same format parseCivs reads.
        tag.m_128359_("Civs", this.f_19804_.m_135370_(DATA_CIVS));
        tag.m_128405_("Speed", this.f_19804_.m_135370_(DATA_SPEED));
        tag.m_128379_("BreakOn", isBreakMode());
        tag.m_128359_("CivDone", this.f_19804_.m_135370_(DATA_CIV_DONE));
        tag.m_128350_("CleanRange", (float) getCleanRange());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet so clients can create this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    public boolean m_142389_() {
        return true;
    }
}
