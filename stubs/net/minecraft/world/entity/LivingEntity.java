// Stand-in for Minecraft's LivingEntity: health, hurt and death, hands and a brain.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;
    private final float maxHealth;
    private ItemStack mainHand = ItemStack.f_41583_;
    private final Brain brain = new Brain();
    public boolean f_20911_;
    private DamageSource lastDamage;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level, float maxHealth) {
        super(type, level);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) { health = tag.m_128457_("Health"); }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }

    public float m_21223_() { return health; }

    public float m_21233_() { return maxHealth; }

    public boolean m_21224_() { return health <= 0; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Takes the whole amount at once, with no armour, effects or hurt cooldown. At zero health
        // the entity is discarded at once, with no death animation as in Minecraft.
        if (m_20147_() || m_21224_()) return false;
        lastDamage = source;
        health = Math.max(0, health - amount);
        if (health <= 0) die(source);
        return true;
    }

    /** What killed this entity last, or null. */
    public DamageSource lastDamageSource() { return lastDamage; }

    protected void die(DamageSource source) { m_146870_(); }

    /**
     * The off hand is always empty, and setting it is ignored.
     */
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : ItemStack.f_41583_; }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) { f_20911_ = true; }

    public Brain m_6274_() { return brain; }

    public boolean m_5803_() { return false; }
}
