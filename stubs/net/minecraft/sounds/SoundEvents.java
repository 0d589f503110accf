// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, named by their fields.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Each location is the field's own name under minecraft, not the game's sound id.
     */
    public static final SoundEvent f_11736_ = new SoundEvent(new ResourceLocation("f_11736"));
    public static final SoundEvent f_11737_ = new SoundEvent(new ResourceLocation("f_11737"));
    public static final SoundEvent f_11739_ = new SoundEvent(new ResourceLocation("f_11739"));
    public static final SoundEvent f_11767_ = new SoundEvent(new ResourceLocation("f_11767"));
    public static final SoundEvent f_11860_ = new SoundEvent(new ResourceLocation("f_11860"));
    public static final SoundEvent f_11898_ = new SoundEvent(new ResourceLocation("f_11898"));
    public static final SoundEvent f_11913_ = new SoundEvent(new ResourceLocation("f_11913"));
    public static final SoundEvent f_12090_ = new SoundEvent(new ResourceLocation("f_12090"));
    public static final SoundEvent f_12375_ = new SoundEvent(new ResourceLocation("f_12375"));
    public static final SoundEvent f_12376_ = new SoundEvent(new ResourceLocation("f_12376"));
}
