// Stand-in for Minecraft's EntityDataSerializers: the value types the mod synchs.
package net.minecraft.network.syncher;

/**
 * One shared serializer each for Integer, Float, String and Boolean values.
 */
public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>();
}
