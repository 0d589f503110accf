// Stand-in for Minecraft's WalkTarget: where a mob walks, how fast, and how close is enough.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record WalkTarget(Vec3 target, float speed, int closeEnough) {
    /**
     * Copies the position now; Minecraft's target follows the entity.
     */
    public WalkTarget(Entity entity, float speed, int closeEnough) { this(entity.m_20182_(), speed, closeEnough); }
}
