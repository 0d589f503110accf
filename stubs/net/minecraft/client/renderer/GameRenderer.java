// Stand-in for Minecraft's GameRenderer: the main camera and the built-in shaders, none of them loaded.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() { return mainCamera; }

    @Nullable
    public static ShaderInstance m_172811_() { return null; }

    @Nullable
    public static ShaderInstance m_172679_() { return null; }

    @Nullable
    public static ShaderInstance m_172757_() { return null; }
}
