// The stand-in game (single player: one server, one client, one thread): boots with the mod,
// ticks the server and the client, draws frames and takes what a player does.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public final class Game {
    public static final EntityType<Player> PLAYER =
            EntityType.Builder.<Player>m_20704_(Player::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ClientLevel clientLevel;
    public final ServerPlayer player;
    public final Minecraft mc = Minecraft.m_91087_();
    private final Map<Integer, Entity> clientCopies = new HashMap<>();
    private int ticks;

    /** Boots the game with the mod and a world whose blocks are in the map, with one player at the spot. */
    public Game(Map<BlockPos, BlockState> blocks, double x, double y, double z) {
        ModLoader.load();
        server = new MinecraftServer(blocks);
        level = server.m_129783_();
        clientLevel = new ClientLevel(blocks);
        player = new ServerPlayer(PLAYER, level);
        player.setName("Steve");
        player.m_7678_(x, y, z, 0, 0);
        level.m_7967_(player);
        server.m_6846_().m_11314_().add(player);
        mc.setServer(server);
        mc.f_91073_ = null; // the client ticks once with no world before it joins this one
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        mc.f_91073_ = clientLevel;
        mc.m_91152_(null);
        mc.m_91118_(null);
        sync();
        mc.f_91074_ = (Player) clientCopies.get(player.m_19879_());
    }

    /** A flat world: bedrock at y -64, stone up to y 60, dirt to y 63, grass blocks at y 64. */
    public static Map<BlockPos, BlockState> flatWorld(int radius) {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                blocks.put(new BlockPos(x, -64, z), net.minecraft.world.level.block.Blocks.f_50752_.m_49966_());
                for (int y = 50; y <= 60; y++) blocks.put(new BlockPos(x, y, z), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
                for (int y = 61; y <= 63; y++) blocks.put(new BlockPos(x, y, z), net.minecraft.world.level.block.Blocks.f_50493_.m_49966_());
                blocks.put(new BlockPos(x, 64, z), net.minecraft.world.level.block.Blocks.f_50440_.m_49966_());
            }
        }
        return blocks;
    }

    /** One tick: the server tick, the sync to the client, the client tick. */
    public void tick() {
        ticks++;
        server.tickCount(ticks);
        if (mc.f_91074_ != null) {
            player.m_146922_(mc.f_91074_.m_146908_());
            player.m_146926_(mc.f_91074_.m_146909_());
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        level.tick();
        player.m_36335_().m_41518_();
        server.runDueTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        sync();
        // The client takes the server's game time every tick, where a real server sends it only
        // every 20 ticks.
        clientLevel.setGameTime(level.m_46467_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // The local player's copy is never ticked, while the real client ticks its player every
        // tick.
        for (Entity e : clientLevel.allEntities()) if (e != mc.f_91074_) e.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Each server entity gets a client copy with its id and UUID, position, rotation and data. */
    private void sync() {
        // Every entity is copied every tick, with no tracking range or update interval of the kind
        // the real server uses.
        for (Entity e : level.allEntities()) {
            Entity c = clientCopies.get(e.m_19879_());
            if (c == null) {
                c = e.m_6095_().m_20615_(clientLevel);
                c.m_20234_(e.m_19879_());
                c.m_20084_(e.m_20148_());
                c.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
                clientCopies.put(e.m_19879_(), c);
                clientLevel.m_7967_(c);
            }
            if (c != mc.f_91074_) c.m_6453_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_(), 3, false);
            else c.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
            c.m_20256_(e.m_20184_());
            e.m_20088_().copyTo(c.m_20088_());
            c.m_6593_(e.m_7770_());
            c.m_146915_(e.m_146886_());
        }
        clientCopies.values().removeIf(c -> {
            if (level.m_6815_(c.m_19879_()) != null) return false;
            clientLevel.removeEntity(c);
            return true;
        });
    }

    /** The player uses the item in hand: on the client level, then on the server level. */
    public void useItem(ItemStack stack) {
        // Both players get the same stack object, where the real client and server each hold their
        // own copy.
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, stack);
        if (player.m_36335_().m_41519_(stack.m_41720_())) return;
        // The item is used directly on both sides and the results are dropped; the real game sends
        // a packet and puts the returned stack in the hand.
        stack.m_41720_().m_7203_(clientLevel, mc.f_91074_, InteractionHand.MAIN_HAND);
        stack.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
    }

    /** Sets where the player looks. */
    public void look(float yRot, float xRot) {
        mc.f_91074_.m_146922_(yRot);
        mc.f_91074_.m_146926_(xRot);
        player.m_146922_(yRot);
        player.m_146926_(xRot);
    }

    /** A key press: the key mappings whose context is active, then the open screen. */
    public void pressKey(int key) {
        KeyMapping.set(key, true);
        if (mc.f_91080_ != null) mc.f_91080_.m_7933_(key, 0, 0);
    }

    public void releaseKey(int key) { KeyMapping.set(key, false); }

    /** Holding the attack key: the key is down and its interaction event is posted; true if it may act. */
    public boolean holdAttack(boolean down) {
        mc.f_91066_.f_92096_.m_7249_(down);
        return !down || !MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true));
    }

    /** A click at GUI coordinates on the open screen. */
    public void click(double x, double y, int button) {
        if (mc.f_91080_ != null) mc.f_91080_.m_6375_(x, y, button);
    }

    /** Typing into the focused box of the open screen. */
    public void type(String text) {
        for (char c : text.toCharArray()) mc.f_91080_.m_5534_(c, 0);
    }

    /** One frame; returns the GUI drawing, with the HUD's and the screen's text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public GuiGraphics frame(float partialTick) {
        mc.setPartialTick(partialTick);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        Camera camera = mc.f_91063_.m_109153_();
        camera.setup(mc.m_91288_(), partialTick);
        PoseStack pose = new PoseStack();
        // A fixed 70-degree field of view and an 854 by 480 aspect are used, not the options or
        // the window.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 1024f);
        // Only two stages are posted, AFTER_LEVEL first; Forge posts many stages and posts
        // AFTER_LEVEL after AFTER_WEATHER.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, camera, partialTick));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, projection, camera, partialTick));
        for (Entity e : clientLevel.allEntities()) {
            EntityRenderer r = mc.m_91290_().renderers.get(e.m_6095_());
            if (e instanceof Player p && MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p))) continue;
            if (r == null) continue;
            pose.m_85836_();
            pose.m_85837_(e.m_20185_() - camera.m_90583_().f_82479_, e.m_20186_() - camera.m_90583_().f_82480_, e.m_20189_() - camera.m_90583_().f_82481_);
            r.m_7392_(e, e.m_146908_(), partialTick, pose, mc.m_91269_().m_110104_(), 0xF000F0);
            pose.m_85849_();
        }
        // One event is posted per frame, where Forge posts one for each hand.
        handHidden = MinecraftForge.EVENT_BUS.post(new RenderHandEvent());
        GuiGraphics gg = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(mc.m_91268_(), gg, partialTick));
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(gg, 0, 0, partialTick);
        return gg;
    }

    /** Whether the last frame's RenderHandEvent was canceled. */
    public boolean handHidden;
}
