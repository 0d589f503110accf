/*
 * Plays the water drop's client side through Game. Each test writes the client preferences file,
 * joins a flat world and spawns a drop owned by the player with WaterDropTest's helpers. It then
 * works the controller panel, the piloting link, the Z console and the HUD as a player would,
 * clicking drawn labels and pressing keys. Assertions read the drawn text, the open screen, the
 * drop state the server applied, the preferences file and BufferBuilder's vertex counter. Client
 * toggles in WaterDropScan, WaterDropThermal, SophonVisual and WaterDropHud are static, so every
 * test joins with a known preferences file.
 */
package com.selvatro.erxiangbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvatro.erxiangbo.client.CivilScreen;
import com.selvatro.erxiangbo.client.SophonVisual;
import com.selvatro.erxiangbo.client.WaterDropClientHooks;
import com.selvatro.erxiangbo.client.WaterDropConsoleScreen;
import com.selvatro.erxiangbo.client.WaterDropHud;
import com.selvatro.erxiangbo.client.WaterDropPanelScreen;
import com.selvatro.erxiangbo.client.WaterDropScan;
import com.selvatro.erxiangbo.client.WaterDropTerrainOutline;
import com.selvatro.erxiangbo.client.WaterDropThermal;
import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.selvatro.erxiangbo.item.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

/** The water drop on the client (J9, J11, J12, J18, J19), played through the stand-in game. */
class WaterDropClientTest {
    private static final Path PREFS = FMLPaths.CONFIGDIR.get().resolve("erxiangbo_client.json");
    /**
     * View 1, scan 0 (off), highlight 0 and the three toggles off; from here one 遮蔽 click gives
     * TRANS and two give XRAY.
     */
    private static final String DEFAULTS = "{\"view\":1,\"scan\":0,\"highlight\":0,\"thermal\":false,\"orb\":false,\"figure\":false}";

    /** Joins a flat world with this client preferences file, the player at the origin. */
    private static Game join(String prefs) throws IOException {
        // The file is written before Game is built because preferences are restored on join; the
        // extra tick lets the join complete.
        Files.createDirectories(PREFS.getParent());
        Files.writeString(PREFS, prefs);
        Game game = new Game(Game.flatWorld(8), 0.5, 65, 0.5);
        game.tick();
        return game;
    }

    private static WaterDropEntity spawnDrop(Game game) {
        // Spawned five blocks above the ground and four blocks in front of the player, owned by
        // the player, with one tick to settle.
        WaterDropEntity d = WaterDropTest.spawnDrop(game, 0.5, 70, 4.5);
        d.setOwner(game.player);
        game.tick();
        return d;
    }

    private static void spawnZombie(Game game) {
        WaterDropTest.zombie(game, 3.5, 9.5);
    }

    private static void useController(Game game) {
        game.useItem(new ItemStack(ModItems.WATER_DROP_CONTROLLER.get()));
    }

    /** Panel 进入控制, then the link's ticks. */
    private static void pilot(Game game) {
        useController(game);
        click(game, "进入控制");
        game.tick(WaterDropClientHooks.LINK_TICKS);
    }

    /** Draws a frame and clicks the last drawn label, as a player clicks what they read. */
    private static void click(Game game, String label) {
        GuiGraphics.Text hit = null;
        for (GuiGraphics.Text t : game.frame(0).texts) {
            // Formatting codes are stripped so coloured labels compare as plain text; a label
            // followed by a space and a value, such as 视角 近, also matches, and the last match
            // drawn wins.
            String s = t.text().replaceAll("§.", "");
            if (s.equals(label) || s.startsWith(label + " ")) hit = t;
        }
        assertNotNull(hit, label);
        game.click(hit.x() + 1, hit.y() + 1, 0);
    }

    private static void pressKey(Game game, int key) {
        game.pressKey(key);
        game.tick();
        game.releaseKey(key);
    }

    /** Z opens the console, the buttons are clicked, Esc closes it. */
    private static void console(Game game, String... labels) {
        pressKey(game, GLFW.GLFW_KEY_Z);
        for (String label : labels) click(game, label);
        pressKey(game, GLFW.GLFW_KEY_ESCAPE);
    }

    private static String shown(Game game) { return game.frame(0).allText().replaceAll("§.", ""); }

    private static long vertices(Game game) {
        long before = BufferBuilder.vertices;
        game.frame(0.5F);
        return BufferBuilder.vertices - before;
    }

    @Test
    void controllerOpensThePanelWhoseButtonsSendTheirMessages() throws IOException {
        Game game = join(DEFAULTS);
        useController(game);
        assertTrue(game.mc.f_91080_ instanceof WaterDropPanelScreen);
        assertEquals(1, game.level.allEntities().size(), "the server opens and spawns nothing");
        assertTrue(shown(game).contains("状态 未绑定"));

        click(game, "召唤水滴");
        // 召唤 closes the panel and the drop exists on the server at once; 40 ticks later it has
        // stopped, and the reopened panel shows the owner, the state and the distance rounded to
        // whole blocks.
        assertNull(game.mc.f_91080_, "召唤 closes the panel");
        WaterDropEntity d = (WaterDropEntity) game.level.allEntities().stream().filter(e -> e instanceof WaterDropEntity).findFirst().orElseThrow();
        game.tick(40);
        useController(game);
        String text = shown(game);
        assertTrue(text.contains("Steve的水滴\n状态 已停住 | 距离 " + Math.round(game.mc.f_91074_.m_20270_(d)) + " 格"), text);
        assertTrue(text.contains("清理范围 96格"), text);
        // 范围 steps the clean range from the default 96 to 160, and 自动清理 turns hunting on.
        click(game, "范围");
        assertEquals("160格", d.getCleanRangeName());
        click(game, "自动清理");
        assertTrue(d.isHunting());
        click(game, "关闭");
        assertNull(game.mc.f_91080_);
    }

    @Test
    void pilotLinksDrivesShowsTheHudAndExits() throws IOException {
        Game game = join(DEFAULTS);
        useController(game);
        click(game, "进入控制");
        // With no drop nearby the link never starts, and an overlay message says why.
        assertTrue(game.mc.f_91065_.overlayMessage().getString().contains("附近没有水滴"));
        assertFalse(WaterDropClientHooks.isLinking());

        WaterDropEntity d = spawnDrop(game);
        useController(game);
        click(game, "进入控制");
        assertEquals("160格", d.getCleanRangeName(), "entering sets the widest clean range");
        // The link takes LINK_TICKS ticks: one tick short, the overlay shows and the camera is
        // still the player; the final tick hands the camera to an entity next to the drop.
        game.tick(WaterDropClientHooks.LINK_TICKS - 1);
        assertTrue(game.frame(0).allText().contains("量子纠缠链路"), "the link overlay");
        assertEquals(game.mc.f_91074_, game.mc.m_91288_());
        game.tick();
        Entity cam = game.mc.m_91288_();
        assertTrue(cam != game.mc.f_91074_ && cam.m_20270_(d) < 8, "the camera follows the drop");

        spawnZombie(game);
        // Turns on continuous scanning and clicks the clean range once, which wraps from the 160
        // set on entry back to 32.
        console(game, "扫描持续", "清理域");
        game.frame(0); // the popup unfolds over 4 ticks
        game.tick(4);
        String hud = shown(game);
        for (String part : List.of("状态", "速度", "坐标", "朝向", "时间", "生物", "最近", "文明", "击杀", "遮蔽", "扫描", "破坏",
                "视角", "水滴轨迹", "生物 1", "生物探测 · 俯视", "生物探测 · 高度", "清理范围 · 32格")) {
            assertTrue(hud.contains(part), part);
        }

        game.look(-90, 0); // along +x
        assertFalse(game.holdAttack(true), "attack only drives");
        game.tick(3);
        assertEquals(-90, d.m_146908_(), 1e-3);
        assertTrue(d.m_20185_() > 40 && d.isEngineOn(), "thrust moves the drop along the look");
        assertTrue(game.player.m_20270_(d) < 30, "the player is carried");
        // A Forge post returns true when the event was cancelled, so the local player's body is
        // not drawn while piloting.
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(game.mc.f_91074_)), "the model is hidden");
        game.frame(0);
        assertTrue(game.handHidden, "the hand is hidden");

        double speed = 0;
        for (int i = 0; i < 20; i++) { // three frames a tick
            double x = d.m_20185_();
            game.tick();
            // The change in x over one tick times 20 gives blocks per second, which the 速度 row
            // must match within 2 percent.
            speed = (d.m_20185_() - x) * 20;
            game.frame(0);
            game.frame(0.5F);
        }
        Matcher row = Pattern.compile("(\\d+) 格/秒").matcher(shown(game));
        assertTrue(row.find());
        assertEquals(speed, Integer.parseInt(row.group(1)), speed * 0.02, "the 速度 row reads the drop's speed");
        game.holdAttack(false);
        pressKey(game, GLFW.GLFW_KEY_X);
        assertEquals(0.5, game.player.m_20185_(), 1e-6, "the player is sent home");
        assertFalse(d.isEngineOn());
        assertEquals(game.mc.f_91074_, game.mc.m_91288_(), "the view is given back");
    }

    @Test
    void consoleButtonsDoTheirJobsAndCloseIt() throws IOException {
        Game game = join(DEFAULTS);
        WaterDropEntity d = spawnDrop(game);
        // A village start 200 blocks out gives the 文明 screen something to list.
        game.level.villageStarts.add(new BlockPos(200, 64, 0));
        pilot(game);
        pressKey(game, GLFW.GLFW_KEY_Z);
        assertTrue(game.mc.f_91080_ instanceof WaterDropConsoleScreen);
        // Each click is checked against the state it changes: speed scale from 2 to 4, view to 远,
        // break mode on with a 3×3 radius, clean range wrapping to 32, highlight stepped twice to
        // XRAY, thermal on, both scan modes, hunting, one probe try, the ball and the human
        // figure.
        click(game, "速度");
        assertEquals(4, d.getSpeedScale());
        click(game, "视角");
        assertEquals("远", WaterDropClientHooks.viewName());
        click(game, "破坏");
        assertTrue(d.isBreakMode());
        click(game, "范围");
        assertEquals("3×3", d.getBreakRadiusName());
        click(game, "清理域");
        assertEquals("32格", d.getCleanRangeName());
        click(game, "遮蔽");
        click(game, "遮蔽");
        assertEquals(WaterDropScan.Highlight.XRAY, WaterDropScan.highlight());
        click(game, "夜视");
        assertTrue(WaterDropThermal.isOn(), "the post chain is loaded");
        click(game, "扫描单次");
        assertEquals(WaterDropScan.Mode.ONCE, WaterDropScan.mode());
        click(game, "扫描持续");
        assertEquals(WaterDropScan.Mode.CONT, WaterDropScan.mode());
        click(game, "清理");
        assertTrue(d.isHunting());
        click(game, "探测");
        assertEquals(1, d.probeTries());
        click(game, "黑球");
        assertTrue(SophonVisual.ballShown());
        click(game, "人形");
        assertTrue(WaterDropHud.humanShown());
        game.tick();
        click(game, "文明");
        assertTrue(game.mc.f_91080_ instanceof CivilScreen);

        pressKey(game, GLFW.GLFW_KEY_ESCAPE);
        // The console must close on Esc, on Z a second time and on a right click; -1 stands for
        // the right click.
        for (int closer : new int[] {GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_Z, -1}) {
            pressKey(game, GLFW.GLFW_KEY_Z);
            assertTrue(game.mc.f_91080_ instanceof WaterDropConsoleScreen);
            if (closer < 0) game.click(1, 1, 1); // right click
            else pressKey(game, closer);
            assertNull(game.mc.f_91080_, "closed by " + closer);
        }
    }

    @Test
    void scanOnceMarksTheNearest24MobsWithin96AndEndsByItself() throws IOException {
        Game game = join(DEFAULTS);
        List<Monster> mobs = new ArrayList<>();
        // Twenty-five zombies in a row at 3-block steps from x 8.5 to 80.5; even the farthest is
        // about 80 from the drop's spawn point, so the 25th is left out by the 24-mark limit and
        // not by the 96 range.
        for (int i = 1; i <= 25; i++) mobs.add(WaterDropTest.zombie(game, 5.5 + 3 * i, 4.5));
        WaterDropEntity d = spawnDrop(game);
        pilot(game);
        console(game, "扫描单次");
        game.frame(0);
        assertTrue(mobs.subList(0, 24).stream().allMatch(Entity::m_146886_), "the 24 nearest glow");
        assertFalse(mobs.get(24).m_146886_());
        game.look(-100, 10); // along +x turned a little left: the mobs are ahead and to the right
        game.tick();
        // Half the window width splits left from right; the marks are found by their digits-then-m
        // labels.
        int half = game.mc.m_91268_().m_85445_() / 2;
        List<GuiGraphics.Text> marks = game.frame(0).texts.stream().filter(t -> t.text().matches("\\d+m")).toList();
        assertEquals(24, marks.size(), "a distance label a mark");
        assertTrue(marks.stream().allMatch(t -> t.x() > half), "the marks are drawn right of centre");
        // One tick past ONCE_TICKS ends the single scan, clears the glow and writes scan 0 back to
        // the preferences file.
        game.tick(WaterDropScan.ONCE_TICKS + 1);
        game.frame(0);
        assertEquals(WaterDropScan.Mode.OFF, WaterDropScan.mode(), "once-mode ends by itself");
        assertTrue(mobs.stream().noneMatch(Entity::m_146886_), "and its marks are cleared");
        assertEquals(0, JsonParser.parseString(Files.readString(PREFS)).getAsJsonObject().get("scan").getAsInt());
        console(game, "清理");
        assertFalse(d.isHuntOnce(), "a later hunt takes every mob, not the closed scan's batch");
    }

    @Test
    void probePopsUpAndTheVillageListSendsTheCruise() throws IOException {
        Game game = join(DEFAULTS);
        game.level.villageStarts.add(new BlockPos(160, 64, 0));
        WaterDropEntity d = spawnDrop(game);
        pilot(game);
        game.frame(0); // the HUD takes its first counts
        console(game, "探测");
        game.frame(0);
        game.tick(4); // the popup unfolds over 4 ticks
        // The popup names the village by its index and shows its Y and its x, z, all taken from
        // the village start at 160, 64, 0.
        assertTrue(shown(game).contains("✦ 探测到文明   村庄 #1  Y 64  160, 0"));
        pressKey(game, GLFW.GLFW_KEY_Z);
        click(game, "文明");
        // Choosing the listed village on the 文明 screen starts the drop's civil cruise.
        click(game, "村庄 #1");
        assertTrue(d.isCivilCruising());
    }

    @Test
    void preferencesAreRestoredOnJoinAndWrittenOnChange() throws IOException {
        // Joins with preferences that differ from the defaults: view 0, continuous scan 2,
        // highlight 2, thermal and figure on, orb off; the console must show each one.
        Game game = join("{\"view\":0,\"scan\":2,\"highlight\":2,\"thermal\":true,\"orb\":false,\"figure\":true}");
        spawnDrop(game);
        pilot(game);
        pressKey(game, GLFW.GLFW_KEY_Z);
        String text = shown(game);
        for (String label : List.of("视角 近", "遮蔽 透视", "夜视 开", "扫描持续 开", "黑球 关", "人形 开")) {
            assertTrue(text.contains(label), label);
        }
        click(game, "视角");
        click(game, "遮蔽");
        click(game, "黑球");
        // Each click writes the file at once: view goes from 0 to 1, highlight wraps from 2 to 0,
        // orb turns on, and the keys left alone keep their values.
        JsonObject o = JsonParser.parseString(Files.readString(PREFS)).getAsJsonObject();
        assertEquals(1, o.get("view").getAsInt());
        assertEquals(0, o.get("highlight").getAsInt());
        assertTrue(o.get("orb").getAsBoolean());
        assertEquals(2, o.get("scan").getAsInt());
        assertTrue(o.get("thermal").getAsBoolean() && o.get("figure").getAsBoolean());
    }

    @Test
    void dropIsDrawnWithItsTrailBallGlowAndCurtain() throws IOException {
        Game game = join(DEFAULTS);
        // The flat world spans 17 by 17 columns, and seen from above every grass top faces the
        // eye, so all 289 tops are outlined.
        WaterDropTerrainOutline.frame(new Matrix4f(), game.clientLevel, new Vec3(0.5, 70.5, 0.5));
        assertEquals(17 * 17, WaterDropTerrainOutline.faces(), "every grass top is outlined, no side turned away");
        WaterDropEntity d = spawnDrop(game);
        // Frames are compared by vertex count: the idle drop alone, then with the engine on, then
        // hovering again.
        long idle = vertices(game);
        assertTrue(idle > 0, "the teardrop mesh");
        pilot(game);
        // Looking straight down drives the drop into the ground; trail and halos are drawn only
        // while attack is held.
        game.look(0, 90); // straight down, through the ground
        game.holdAttack(true);
        game.tick(2);
        long flying = vertices(game);
        game.holdAttack(false);
        game.tick(2);
        long hovering = vertices(game);
        assertTrue(flying > hovering, "trail and halos while the engine is on");

        console(game, "黑球");
        game.frame(0); // the ball's first frame sets its deadline
        game.tick(20);
        assertTrue(vertices(game) > hovering, "the sophon ball");
        // Turns the ball off again and break mode on, so the cells the drop digs through on the
        // way up glow.
        console(game, "黑球", "破坏");

        game.look(0, -90); // back up, digging
        game.holdAttack(true);
        game.tick(2);
        game.holdAttack(false);
        game.tick(2);
        long glowing = vertices(game);
        assertTrue(d.m_20186_() > 64 && glowing > hovering, "the dug cells glow");

        // A one-element array lets the anonymous renderer count its draws.
        int[] mobDraws = {0};
        game.mc.m_91290_().renderers.put(FoilTest.ZOMBIE, new EntityRenderer<Monster>(null) {
            @Override
            public ResourceLocation m_5478_(Monster m) { return null; }

            @Override
            public void m_7392_(Monster m, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) { mobDraws[0]++; }
        });
        spawnZombie(game);
        console(game, "遮蔽");
        mobDraws[0] = 0;
        long curtain = vertices(game);
        // With 遮蔽 on, the zombie is drawn twice in one frame, and the frame grows by more than the
        // idle drop plus the terrain outline's line vertices.
        assertEquals(2, mobDraws[0], "the mob is drawn again over the curtain");
        assertTrue(WaterDropTerrainOutline.lineVertices() > 0 && curtain - glowing > idle + WaterDropTerrainOutline.lineVertices(),
                "the curtain, the redrawn drop and the terrain outline");
        game.mc.m_91290_().renderers.remove(FoilTest.ZOMBIE);
    }

    @Test
    void dropShadingStaysWithTheWorldWhenTheCameraTurns() throws IOException {
        Game game = join(DEFAULTS);
        // Uses the client copy of the drop, looked up by the server entity's id.
        Entity drop = game.clientLevel.m_6815_(spawnDrop(game).m_19879_());
        List<List<Integer>> shades = new ArrayList<>();
        // Renders the same drop under an unturned pose and under one turned by yaw 1.2 and pitch
        // 0.5 radians, capturing the r, g and b of every vertex.
        for (Quaternionf view : List.of(new Quaternionf(), new Quaternionf().rotationYXZ(1.2F, 0.5F, 0))) {
            List<Integer> colours = new ArrayList<>();
            BufferBuilder capture = new BufferBuilder() {
                @Override
                public VertexConsumer m_6122_(int r, int g, int b, int a) {
                    colours.addAll(List.of(r, g, b));
                    return this;
                }
            };
            PoseStack pose = new PoseStack();
            pose.m_252781_(view); // the camera's turn, as the game hands it to renderers
            game.mc.m_91290_().m_114384_(drop, 0, -2, 5, 0, 0, pose, type -> capture, 0xF000F0);
            shades.add(colours);
        }
        // Every captured channel must match between the two views within 2, so the shading stays
        // fixed to the world rather than to the camera.
        for (int i = 0; i < shades.get(0).size(); i++) {
            assertEquals(shades.get(0).get(i), shades.get(1).get(i), 2, "vertex colour " + i);
        }
    }

    @Test
    void consoleDimsPilotOnlyButtonsWhenNotPiloting() throws IOException {
        Game game = join(DEFAULTS);
        WaterDropEntity d = spawnDrop(game);
        // The console is opened directly without piloting, so 速度 is drawn in the dimmed colour.
        game.mc.m_91152_(new WaterDropConsoleScreen());
        GuiGraphics.Text speed = game.frame(0).texts.stream().filter(t -> t.text().equals("速度")).findFirst().orElseThrow();
        assertEquals(0x66707A82, speed.color());
        click(game, "速度");
        assertEquals(2, d.getSpeedScale(), "a dimmed button does nothing");
        click(game, "遮蔽");
        assertEquals(WaterDropScan.Highlight.TRANS, WaterDropScan.highlight(), "the client toggles stay live");
    }

    @Test
    void exitWhileLinkingCancelsBackToThePanel() throws IOException {
        Game game = join(DEFAULTS);
        spawnDrop(game);
        useController(game);
        click(game, "进入控制");
        // Five ticks into the link, before LINK_TICKS have passed, X cancels it and reopens the
        // panel; waiting out the full link time afterwards must not start piloting.
        game.tick(5);
        pressKey(game, GLFW.GLFW_KEY_X);
        assertFalse(WaterDropClientHooks.isLinking() || WaterDropClientHooks.isFollowing());
        assertTrue(game.mc.f_91080_ instanceof WaterDropPanelScreen);
        game.tick(WaterDropClientHooks.LINK_TICKS);
        assertFalse(WaterDropClientHooks.isPiloting());
    }
}
