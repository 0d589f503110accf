// Stand-in for Minecraft's Entity: position, motion, rotation, synched data, save and load.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public int f_19797_;
    public float f_19789_;
    public int f_19802_;
    public boolean f_19794_;
    public boolean f_19811_;
    public boolean f_19812_;
    public boolean f_19862_, f_19863_;
    private boolean onGround;
    private boolean noGravity;
    private boolean glowingTag;
    private boolean removed;
    @Nullable private Component customName;
    @Nullable private Entity vehicle;
    private CompoundTag persistentData = new CompoundTag();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    public int m_19879_() { return id; }

    public void m_20234_(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }

    public String m_20149_() { return uuid.toString(); }

    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public SynchedEntityData m_20088_() { return f_19804_; }

    public CompoundTag getPersistentData() { return persistentData; }

    // ---- position and rotation ----

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public float m_20192_() { return type.height() * 0.85F; }

    public double m_20188_() { return y + m_20192_(); }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** moveTo: position and rotation, with the previous position set to match. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    /** setYHeadRot: the head's turn only draws */
    public void m_5616_(float rot) {}

    public float m_5675_(float partialTick) { return partialTick == 1.0F ? yRot : yRot * partialTick + f_19859_ * (1 - partialTick); }

    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }

    /** lerpTo: the client copy takes the server entity's position and rotation. */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    // ---- motion ----

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 v) { this.deltaMovement = v; }

    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    /** push: adds to the motion */
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    public boolean m_20096_() { return onGround; }

    /** move: moves by the vector, stopped by solid blocks unless noPhysics. */
    public void m_6478_(MoverType type, Vec3 v) {
        // Only the single block at each new feet point is tested against air. Minecraft's move
        // tests the whole bounding box against collision shapes and steps up low ledges, so
        // entities here may pass corners or stop where Minecraft's would not.
        if (f_19794_) {
            m_6034_(x + v.f_82479_, y + v.f_82480_, z + v.f_82481_);
            return;
        }
        double nx = x + v.f_82479_, ny = y + v.f_82480_, nz = z + v.f_82481_;
        f_19862_ = blocked(nx, y, z) || blocked(x, y, nz);
        if (f_19862_) {
            nx = blocked(nx, y, z) ? x : nx;
            nz = blocked(nx, y, nz) ? z : nz;
        }
        f_19863_ = blocked(nx, ny, nz);
        onGround = f_19863_ && v.f_82480_ < 0;
        if (f_19863_) ny = v.f_82480_ < 0 ? Math.floor(ny) + 1 : y;
        m_6034_(nx, ny, nz);
    }

    private boolean blocked(double px, double py, double pz) {
        return !level.m_8055_(BlockPos.m_274561_(px, py, pz)).m_60795_();
    }

    public AABB m_20191_() {
        float w = type.width() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    public AABB m_6921_() { return m_20191_(); }

    public float m_20205_() { return type.width(); }

    public float m_20206_() { return type.height(); }

    // ---- distances ----

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }

    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    /**
     * A fixed 128-block cutoff; Minecraft scales this distance with the bounding box size and the
     * view scale.
     */
    public boolean m_6783_(double distSqr) { return distSqr < 64 * 64 * 4; }

    // ---- ticking and life ----

    public void m_8119_() { m_6075_(); }

    /** baseTick: remembers the previous position and rotation, counts the tick. */
    public void m_6075_() {
        // No fire, fluid, portal or fall handling, unlike Minecraft's baseTick.
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    public boolean m_6084_() { return !removed; }

    public boolean m_213877_() { return removed; }

    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public DamageSources m_269291_() { return DamageSources.INSTANCE; }

    /**
     * Always false here; Minecraft returns the entity's Invulnerable flag.
     */
    public boolean m_20147_() { return false; }

    public boolean m_5833_() { return false; }

    /**
     * True for every entity in this stub; Minecraft's base Entity returns false for both pickable
     * and pushable.
     */
    public boolean m_6087_() { return true; }

    public boolean m_6094_() { return true; }

    public boolean m_5829_() { return false; }

    public boolean m_6128_() { return false; }

    public void m_6043_() {}

    public boolean m_146886_() { return glowingTag; }

    public void m_146915_(boolean glowing) { this.glowingTag = glowing; }

    // ---- names and riding ----

    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type.m_20675_()); }

    @Nullable
    public Component m_7770_() { return customName; }

    public void m_6593_(@Nullable Component name) { this.customName = name; }

    @Nullable
    public Entity m_20202_() { return vehicle; }

    public void m_8127_() { vehicle = null; }

    // ---- network and save ----

    public Packet<ClientGamePacketListener> m_5654_() { return new Packet<>(); }

    /** saveWithoutId: position, motion, rotation, UUID and the entity's own data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Position, motion and rotation go under separate keys, and the custom name is a plain
        // string. Minecraft writes Pos, Motion and Rotation lists and a JSON name, so tags from
        // Minecraft won't load here.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("MX", deltaMovement.f_82479_);
        tag.m_128347_("MY", deltaMovement.f_82480_);
        tag.m_128347_("MZ", deltaMovement.f_82481_);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("NoGravity", noGravity);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128365_("ForgeData", persistentData);
        m_7380_(tag);
        return tag;
    }

    /** load: the inverse of m_20240_. */
    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        m_20334_(tag.m_128459_("MX"), tag.m_128459_("MY"), tag.m_128459_("MZ"));
        uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        m_7378_(tag);
    }
}
