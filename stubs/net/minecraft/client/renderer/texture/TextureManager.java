// Stand-in for Minecraft's TextureManager: loads no textures.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
