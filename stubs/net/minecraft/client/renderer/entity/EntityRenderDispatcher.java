// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type, registered by
// the mods.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** render: draws the entity at the offset with its type's renderer, if it has one. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack pose, MultiBufferSource buffer, int light) {
        EntityRenderer<? super E> r = m_114382_(entity);
        if (r == null) return;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        // Only the renderer runs; Minecraft also draws the shadow and fire here.
        r.m_7392_(entity, yaw, partialTick, pose, buffer, light);
        pose.m_85849_();
    }
}
