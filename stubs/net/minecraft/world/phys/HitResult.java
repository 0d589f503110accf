// Stand-in for Minecraft's HitResult: where a ray stopped.
package net.minecraft.world.phys;

public class HitResult {
    private final Vec3 location;
    private final Type type;

    protected HitResult(Vec3 location, Type type) {
        this.location = location;
        this.type = type;
    }

    public Type m_6662_() { return type; }

    public Vec3 m_82450_() { return location; }

    /**
     * Unlike the game's enum, this one has no ENTITY type.
     */
    public enum Type { MISS, BLOCK }
}
