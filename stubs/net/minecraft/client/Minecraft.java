// Stand-in for Minecraft's client: the level, player, screen, options, window and the parts the mod
// reaches through it. The stand-in game fills it in.
package net.minecraft.client;

import javax.annotation.Nullable;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public static final boolean f_91002_ = false;

    @Nullable public ClientLevel f_91073_;
    @Nullable public Player f_91074_;
    @Nullable public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final Gui f_91065_ = new Gui();
    public final GameRenderer f_91063_ = new GameRenderer();
    private final Window window = new Window();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final BlockColors blockColors = new BlockColors();
    private final RenderTarget mainTarget = new RenderTarget();
    @Nullable private Entity cameraEntity;
    @Nullable private MinecraftServer server;
    private float partialTick;

    public static Minecraft m_91087_() { return INSTANCE; }

    public Window m_91268_() { return window; }

    @Nullable
    public MinecraftServer m_91092_() { return server; }

    public void setServer(@Nullable MinecraftServer server) { this.server = server; }

    /** setScreen: the old screen is removed, the new one is initialised with the window's GUI size. */
    public void m_91152_(@Nullable Screen screen) {
        // A null screen stays null here, while Minecraft opens the title screen when no level is
        // loaded.
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public float m_91296_() { return partialTick; }

    public float m_91297_() { return 1.0F; }

    public void setPartialTick(float partialTick) { this.partialTick = partialTick; }

    /**
     * Falls back to the player while no camera entity is set; Minecraft returns the camera field
     * alone.
     */
    @Nullable
    public Entity m_91288_() { return cameraEntity != null ? cameraEntity : f_91074_; }

    public void m_91118_(@Nullable Entity entity) { cameraEntity = entity; }

    /**
     * A new listener on every call while a level is set; Minecraft keeps one per connection.
     */
    @Nullable
    public ClientPacketListener m_91403_() { return f_91073_ == null ? null : new ClientPacketListener(); }

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public BlockRenderDispatcher m_91289_() { return blockRenderer; }

    public SoundManager m_91106_() { return soundManager; }

    public TextureManager m_91097_() { return textureManager; }

    public ResourceManager m_91098_() { return resourceManager; }

    public BlockColors m_91298_() { return blockColors; }

    public RenderTarget m_91385_() { return mainTarget; }
}
