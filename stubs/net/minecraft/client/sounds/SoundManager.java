// Stand-in for Minecraft's SoundManager: the client's sounds, which play nothing here.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    /** play: sounds only play */
    public void m_120367_(SimpleSoundInstance sound) {}
}
