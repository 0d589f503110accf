/*
 * Drives FoilConfigScreen the way a player would. Each test shows a mods-list screen, opens the
 * config through the registered factory with that list as the parent, edits boxes by widget index,
 * clicks buttons and reads the drawn text. A save is checked against both erxiangbo-common.toml
 * and ErXiangBoConfig's getters. Every test puts the defaults back afterwards, so the next test
 * starts from the same values.
 */
package com.selvatro.erxiangbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.selvatro.erxiangbo.client.FoilConfigScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Game;
import standin.ModLoader;

/** J8: the common config and its screen, opened by the mods list's Config button over its own screen. */
class ConfigTest {
    /**
     * Widget indices in the order the screen adds them; the tests also use 2 as the radius box and
     * 4 as the countdown box.
     */
    private static final int ALL_BLOCKS = 8, SAVE = 9, CANCEL = 10;
    private final Game game = new Game(Game.flatWorld(1), 0.5, 65, 0.5);
    private final Screen modsList = new Screen(Component.m_237113_("Mods")) {};
    private final Path file = FMLPaths.CONFIGDIR.get().resolve("erxiangbo-common.toml");

    private void openConfig() {
        game.mc.m_91152_(modsList);
        game.mc.m_91152_(ModLoader.configScreenFactory().screenFunction().apply(game.mc, modsList));
    }

    private AbstractWidget widget(int i) { return game.mc.f_91080_.widgets().get(i); }

    /**
     * Clicks two pixels right of and below the widget's position, so the hit falls inside it
     * whatever its size.
     */
    private void click(int i) { game.click(widget(i).m_252754_() + 2, widget(i).m_252907_() + 2, 0); }

    /** Clicks the option's box, deletes its text and types the new one. */
    private void retype(int option, String text) {
        click(option);
        // The press count is the box's length before any deletion, and one press per character
        // empties the box, so the typed text replaces the old value instead of being appended to
        // it.
        for (int n = ((EditBox) widget(option)).m_94155_().length(); n > 0; n--) game.pressKey(259);
        game.releaseKey(259);
        game.type(text);
    }

    /** The size estimate, the last line the screen draws. */
    private GuiGraphics.Text sizeLine() {
        // The estimate is found only by its position, so it must stay the last text the screen
        // draws.
        GuiGraphics g = game.frame(0);
        return g.texts.get(g.texts.size() - 1);
    }

    /** Puts the config back to its defaults. */
    static void applyDefaults() {
        ErXiangBoConfig.apply(2.0, 1.0, 64.0, 8.0, 10, 100, 24, 16, false, false);
    }

    @AfterEach
    void restoreDefaults() {
        applyDefaults();
    }

    @Test
    void editedValuesAreSavedToTheFileAndReturnToTheParent() throws Exception {
        openConfig();
        assertTrue(game.mc.f_91080_ instanceof FoilConfigScreen);
        assertEquals("64", ((EditBox) widget(2)).m_94155_(), "the box shows the current radius");
        // A comma is accepted as the decimal point; the file must then hold 32.5.
        retype(2, "32,5");
        retype(4, "15");
        click(ALL_BLOCKS);
        click(SAVE);
        assertSame(modsList, game.mc.f_91080_);
        String toml = Files.readString(file);
        assertTrue(toml.contains("maxRadius = 32.5") && toml.contains("countdownSeconds = 15")
                && toml.contains("planeAllBlocks = true"), toml);
        assertEquals(32.5, ErXiangBoConfig.maxRadius());
        assertEquals(15, ErXiangBoConfig.countdownSeconds());
        assertTrue(ErXiangBoConfig.planeAllBlocks());
    }

    @Test
    void badFieldShowsItsErrorAndSavesNothing() throws Exception {
        String before = Files.readString(file);
        openConfig();
        retype(0, "abc");
        click(SAVE);
        // Messages number the options from 1, so box 0 is reported as 第 1 项.
        assertTrue(game.frame(0).allText().contains("第 1 项不是数字：abc\n"));
        retype(0, "3");
        retype(2, "4096");
        click(SAVE);
        // Box 2 is reported as 第 3 项, and 4096 lies above its 8 to 2048 range.
        assertTrue(game.frame(0).allText().contains("第 3 项超出范围（8 ~ 2048）\n"));
        assertTrue(game.mc.f_91080_ instanceof FoilConfigScreen, "the screen stays open");
        // Both failed saves leave the file exactly as it was and waveSpeed at its default of 2.0.
        assertEquals(before, Files.readString(file));
        assertEquals(2.0, ErXiangBoConfig.waveSpeed());
    }

    @Test
    void cancelAndEscReturnWithoutSaving() throws Exception {
        String before = Files.readString(file);
        openConfig();
        retype(4, "30");
        click(CANCEL);
        assertSame(modsList, game.mc.f_91080_);
        openConfig();
        // Reopening shows 10 again, so Cancel dropped the typed 30 rather than keeping it unsaved.
        assertEquals("10", ((EditBox) widget(4)).m_94155_());
        retype(4, "30");
        game.pressKey(256);
        game.releaseKey(256);
        assertSame(modsList, game.mc.f_91080_);
        assertEquals(before, Files.readString(file));
        assertEquals(10, ErXiangBoConfig.countdownSeconds());
    }

    @Test
    void sizeEstimateFollowsTheRadiusAndTurnsRedOverBudget() {
        openConfig();
        GuiGraphics.Text size = sizeLine();
        // At the default radius of 64 the estimate is 2145 cells, under the 8000 budget, drawn in
        // the muted colour; at 128 it is 8579, over budget, and is drawn in red.
        assertEquals("预计平面格子数 2145（建议不超过 8000）", size.text());
        assertEquals(0x9AA7B0, size.color());
        retype(2, "128");
        size = sizeLine();
        assertTrue(size.text().startsWith("预计平面格子数 8579（约 5 万张面片）"), size.text());
        assertEquals(0xFF8080, size.color());
    }
}
