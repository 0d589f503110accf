// Stand-in for Minecraft's EntityType: a factory, a size and a registry name for a kind of entity.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Marker> f_147036_ =
            Builder.<Marker>m_20704_(Marker::new, MobCategory.MISC).m_20699_(0.0F, 0.0F).m_20712_("marker");

    private final EntityFactory<T> factory;
    private final float width, height;
    private final String id;

    private EntityType(EntityFactory<T> factory, float width, float height, String id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.m_7981_(type);
        // Falls back to the builder id when the registry lacks the type; Minecraft asks the
        // registry only.
        return key != null ? key : new ResourceLocation(type.id);
    }

    public String m_20675_() {
        ResourceLocation key = m_20613_(this);
        return "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    public float width() { return width; }

    public float height() { return height; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            // The category is dropped; Minecraft's builder keeps it on the type.
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** client tracking range: nothing to track in one JVM */
        public Builder<T> m_20702_(int range) { return this; }

        /** update interval: every tick is synched here */
        public Builder<T> m_20717_(int interval) { return this; }

        /** fire immune: there is no fire damage here */
        public Builder<T> m_20719_() { return this; }

        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, width, height, id); }
    }
}
