// Stand-in for Minecraft's SimpleSoundInstance: a sound with its pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/**
 * Holds only sound and pitch, not the game's volume, position or attenuation.
 */
public record SimpleSoundInstance(SoundEvent sound, float pitch) {
    /** forUI */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound, pitch); }
}
