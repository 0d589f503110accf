// Stand-in for Minecraft's ShaderInstance: a loaded shader program; none is loaded here.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private ShaderInstance() {}
}
