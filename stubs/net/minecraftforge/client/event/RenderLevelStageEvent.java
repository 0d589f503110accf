// Stand-in for Forge's RenderLevelStageEvent: a stage of drawing the level, with its camera.
package net.minecraftforge.client.event;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

/**
 * Holds the stage, pose stack, projection, camera and partial tick; this stub has two stages,
 * where Forge defines many more.
 */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Matrix4f projection;
    private final Camera camera;
    private final float partialTick;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Matrix4f projection, Camera camera, float partialTick) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.projection = projection;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }

    public PoseStack getPoseStack() { return poseStack; }

    public Matrix4f getProjectionMatrix() { return projection; }

    public Camera getCamera() { return camera; }

    public float getPartialTick() { return partialTick; }

    public static final class Stage {
        public static final Stage AFTER_LEVEL = new Stage();
        public static final Stage AFTER_WEATHER = new Stage();
    }
}
