// Stand-in for Forge's PacketDistributor: in single player every target is the one client.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>();

    /**
     * Ignores the entity; Forge sends to the entity's trackers.
     */
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(); }

    public static final class PacketTarget {
    }
}
