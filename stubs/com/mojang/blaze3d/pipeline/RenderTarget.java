// Stand-in for Minecraft's RenderTarget: a frame buffer, which holds nothing here.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
