// Stand-in for Minecraft's Frustum: the view volume, which culls nothing here.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
