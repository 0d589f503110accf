/*
 * Builds an in-game settings screen for the foil. Init places eight edit boxes, seeded from the
 * live config, plus a checkbox and Save and Cancel buttons. Each frame, render redraws the labels,
 * a status or hint line, and a size estimate taken from the unsaved box text. Save checks every
 * box in order and stops at the first bad value, showing a status message. Only when all values
 * pass does it call the config apply method and return to the parent screen. Cancel and Escape
 * return to the parent without saving.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.ErXiangBoConfig;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * In-game settings screen for the foil: eight numeric {@link ErXiangBoConfig}
 * options plus the all-blocks toggle, with a live size estimate.
 */
@OnlyIn(Dist.CLIENT)
public final class FoilConfigScreen extends Screen {
    /**
     * The index into this array is shared by boxes, RANGES, current() and the argument order in
     * save(). drawSizeWarning also reads indices 2 and 6 directly, so any reordering must update
     * all of these together.
     */
    private static final String[] LABEL_KEYS = {
            "erxiangbo.config.opt.wave_speed",
            "erxiangbo.config.opt.wave_accel",
            "erxiangbo.config.opt.max_radius",
            "erxiangbo.config.opt.collapse_speed",
            "erxiangbo.config.opt.countdown",
            "erxiangbo.config.opt.fall_percent",
            "erxiangbo.config.opt.max_layers",
            "erxiangbo.config.opt.linger",
    };
    /** Accepted range for each option, in the order of {@link #LABEL_KEYS}. */
    private static final double[][] RANGES = {
            {0.05, 200.0}, {1.0, 4.0}, {8.0, 2048.0}, {0.1, 40.0},
            {1.0, 120.0}, {0.0, 100.0}, {1.0, 32.0}, {1.0, 120.0},
    };

    private static final int TOP = 24;
    /**
     * Row advance adapts to the window height so the eight rows plus the
     * toggle and buttons fit on any GUI scale.
     */
    private static final int ROW_MIN = 14;
    private static final int ROW_MAX = 22;
    /**
     * Space kept below the rows for the checkbox, the buttons, the status line and the size line,
     * which sit at boxY, boxY+28, boxY+58 and boxY+70.
     */
    private static final int BOTTOM_BLOCK = 100;

    private int rowH = 22;
    private int boxY;

    private final Screen parent;
    private final EditBox[] boxes = new EditBox[LABEL_KEYS.length];
    private Checkbox allBox;
    private Component status;

    public FoilConfigScreen(Screen parent) {
        super(Component.m_237115_("erxiangbo.config.title"));
        this.parent = parent;
    }

    private void layout() {
        int avail = this.f_96544_ - TOP - BOTTOM_BLOCK;
        // For a height of 240, avail is 240-24-100=116, and 116/8=14 gives 14. For a height of
        // 400, 276/8=34 is clamped to 22. A negative avail also yields 14, so very short windows
        // can overflow.
        rowH = Mth.m_14045_(avail / LABEL_KEYS.length, ROW_MIN, ROW_MAX);
        // The checkbox starts 6 px below the last row. With rowH 22, that is 24+176+6=206.
        boxY = TOP + rowH * LABEL_KEYS.length + 6;
    }

    @Override
    protected void m_7856_() {
        layout();
        int boxW = 90;
        int x = this.f_96543_ / 2 - 110;
        int y = TOP;
        for (int i = 0; i < LABEL_KEYS.length; i++) {
            EditBox box = new EditBox(this.f_96547_, x + 200, y, boxW,
                    Math.min(18, rowH - 2), Component.m_237119_());
            box.m_94199_(12);
            box.m_94144_(fmt(current(i)));
            boxes[i] = box;
            m_142416_(box);
            y += rowH;
        }

        allBox = new Checkbox(x, boxY, 440, 20,
                Component.m_237115_("erxiangbo.config.opt.all_blocks"),
                ErXiangBoConfig.planeAllBlocks());
        m_142416_(allBox);

        final int by = boxY + 28;
        m_142416_(Button.m_253074_(
                        Component.m_237115_("erxiangbo.config.button.save"),
                        b -> save())
                .m_252987_(this.f_96543_ / 2 - 105, by, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(
                        Component.m_237115_("erxiangbo.config.button.cancel"),
                        b -> close())
                .m_252987_(this.f_96543_ / 2 + 5, by, 100, 20).m_253136_());
    }

    private static double current(int i) {
        return switch (i) {
            case 0 -> ErXiangBoConfig.waveSpeed();
            case 1 -> ErXiangBoConfig.waveAccel();
            case 2 -> ErXiangBoConfig.maxRadius();
            case 3 -> ErXiangBoConfig.collapseSpeed();
            case 4 -> ErXiangBoConfig.countdownSeconds();
            case 5 -> ErXiangBoConfig.fallPercent();
            case 6 -> ErXiangBoConfig.planeMaxLayers();
            default -> ErXiangBoConfig.lingerSeconds();
        };
    }

    private static String fmt(double v) {
        // Whole numbers print without decimals, so 64.0 becomes "64". Anything else gets two
        // decimals, so 2.5 becomes "2.50".
        if (v == Math.rint(v) && Math.abs(v) < 1e7) return Integer.toString((int) v);
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private void save() {
        double[] v = new double[LABEL_KEYS.length];
        for (int i = 0; i < LABEL_KEYS.length; i++) {
            // Turning commas into dots lets "1,5" parse as 1.5.
            String raw = boxes[i].m_94155_().trim().replace(',', '.');
            try {
                v[i] = Double.parseDouble(raw);
            } catch (NumberFormatException e) {
                // i + 1 gives the one-based row number shown to the user.
                status = Component.m_237110_("erxiangbo.config.err.not_number", i + 1, raw);
                return;
            }
            double lo = RANGES[i][0], hi = RANGES[i][1];
            // The negated form also rejects NaN, because every comparison with NaN is false.
            // Infinity fails the upper bound.
            if (!(v[i] >= lo && v[i] <= hi)) {
                status = Component.m_237110_("erxiangbo.config.err.out_of_range",
                        i + 1, fmt(lo), fmt(hi));
                return;
            }
        }
        boolean all = allBox.m_93840_();
        // The int casts truncate, so a countdown of 2.9 becomes 2. The single checkbox value is
        // passed for both trailing flags.
        boolean ok = ErXiangBoConfig.apply(v[0], v[1], v[2], v[3],
                (int) v[4], (int) v[5], (int) v[6], (int) v[7], all, all);
        if (!ok) {
            status = Component.m_237115_("erxiangbo.config.err.save_failed");
            return;
        }
        close();
    }

    private void close() {
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);

        // The layout is recomputed here so the labels line up with the rows that init used for the
        // boxes.
        layout();
        int x = this.f_96543_ / 2 - 110;
        int y = TOP;
        for (int i = 0; i < LABEL_KEYS.length; i++) {
            g.m_280430_(this.f_96547_, Component.m_237115_(LABEL_KEYS[i]),
                    x, y + 5, 0xE0E0E0);
            y += rowH;
        }

        // The status line sits 58 px below the checkbox, below the 20 px tall buttons at boxY+28.
        int sy = boxY + 58;
        if (status != null) {
            g.m_280653_(this.f_96547_, status, this.f_96543_ / 2, sy, 0xFF8080);
        } else {
            g.m_280653_(this.f_96547_,
                    Component.m_237115_("erxiangbo.config.hint"),
                    this.f_96543_ / 2, sy, 0x9AA7B0);
        }
        drawSizeWarning(g, sy + 12);
    }

    private void drawSizeWarning(GuiGraphics g, int y) {
        // allBox is still null before init has run, and then the estimate assumes false.
        boolean all = allBox != null && allBox.m_93840_();
        // The estimate uses the typed but unsaved radius and layer values. If the text does not
        // parse, the saved config value is used instead.
        double radius = num(2, ErXiangBoConfig.maxRadius());
        int layers = (int) Math.round(num(6, ErXiangBoConfig.planeMaxLayers()));
        long cells = CollapseVisual.projectedCells(radius, layers, all);
        int budget = CollapseVisual.recommendedCellBudget(all);
        boolean over = cells > budget;
        Component txt = over
                ? Component.m_237110_("erxiangbo.config.size.over",
                        cells, cells * 6 / 10000, budget)
                : Component.m_237110_("erxiangbo.config.size", cells, budget);
        g.m_280653_(this.f_96547_, txt, this.f_96543_ / 2, y,
                over ? 0xFF8080 : 0x9AA7B0);
    }

    private double num(int i, double fallback) {
        // Covers calls made before init has filled the boxes, as well as out-of-range indices.
        if (i < 0 || i >= boxes.length || boxes[i] == null) return fallback;
        try {
            return Double.parseDouble(boxes[i].m_94155_().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void m_7379_() {
        close();
    }
}
