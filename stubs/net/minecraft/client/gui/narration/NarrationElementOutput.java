// Stand-in for Minecraft's NarrationElementOutput: narration is not spoken here.
package net.minecraft.client.gui.narration;

/**
 * Has none of the real interface's methods.
 */
public interface NarrationElementOutput {
}
