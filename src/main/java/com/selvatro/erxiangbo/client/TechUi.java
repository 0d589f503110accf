/*
 * Static helpers that draw a framed interface from plain filled rectangles: corner brackets,
 * dividers, grid panels, label/value rows and buttons. Every helper draws immediately through the
 * GuiGraphics it is handed and uses the shared ARGB constants below. panel() and button() animate
 * a short sweep bar from the level time counter, which falls back to 0 when no level is loaded.
 * button() reuses corners() for its bracket marks.
 */
package com.selvatro.erxiangbo.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class TechUi {
    private TechUi() {
    }

    public static final int CY = 0xFF4FE3FF;
    public static final int CY_SOFT = 0xB04FE3FF;
    public static final int CY_FAINT = 0x2A4FE3FF;
    public static final int BG = 0xC6051119;
    public static final int BG_ROW = 0x55103046;
    public static final int TXT = 0xFFDCEEF8;
    public static final int TXT_DIM = 0xFF7FA6BC;
    public static final int OK = 0xFF54F0A0;
    public static final int WARN = 0xFFFF6A4A;
    public static final int GOLD = 0xFFFFC24A;

    /**
     * Brackets a square of half-size r around (cx, cy), with 2-pixel-thick arms of length max(4,
     * 0.55 r). For example, r = 4 gives arms of 4 pixels at cx ± 4.
     */
    public static void corners(GuiGraphics gg, double cx, double cy, double r, int col) {
        int x1 = (int) (cx - r), y1 = (int) (cy - r), x2 = (int) (cx + r), y2 = (int) (cy + r);
        int L = (int) Math.max(4, r * 0.55);
        gg.m_280509_(x1, y1, x1 + 2, y1 + L, col);
        gg.m_280509_(x1, y1, x1 + L, y1 + 2, col);
        gg.m_280509_(x2 - 2, y1, x2, y1 + L, col);
        gg.m_280509_(x2 - L, y1, x2, y1 + 2, col);
        gg.m_280509_(x1, y2 - L, x1 + 2, y2, col);
        gg.m_280509_(x1, y2 - 2, x1 + L, y2, col);
        gg.m_280509_(x2 - 2, y2 - L, x2, y2, col);
        gg.m_280509_(x2 - L, y2 - 2, x2, y2, col);
    }

    public static void rectCorners(GuiGraphics gg, double x1, double y1, double x2, double y2, int col) {
        // Sorting the coordinates lets callers pass the two corners in any order.
        int ax = (int) Math.min(x1, x2), ay = (int) Math.min(y1, y2);
        int bx = (int) Math.max(x1, x2), by = (int) Math.max(y1, y2);
        // The arm length is 35% of the shorter side, clamped to the range 4 to 12; a 100 by 20 box
        // gets 7-pixel arms.
        int L = (int) Mth.m_14008_(Math.min(bx - ax, by - ay) * 0.35, 4, 12);
        gg.m_280509_(ax, ay, ax + 2, ay + L, col);
        gg.m_280509_(ax, ay, ax + L, ay + 2, col);
        gg.m_280509_(bx - 2, ay, bx, ay + L, col);
        gg.m_280509_(bx - L, ay, bx, ay + 2, col);
        gg.m_280509_(ax, by - L, ax + 2, by, col);
        gg.m_280509_(ax, by - 2, ax + L, by, col);
        gg.m_280509_(bx - 2, by - L, bx, by, col);
        gg.m_280509_(bx - L, by - 2, bx, by, col);
    }

    public static void divider(GuiGraphics gg, int x1, int y, int x2, int col) {
        gg.m_280509_(x1, y, x2, y + 1, col);
    }

    public static void panel(GuiGraphics gg, Minecraft mc, int x, int y, int w, int h, String title) {
        gg.m_280509_(x, y, x + w, y + h, BG);
        // Faint grid lines every 12 pixels, kept one pixel inside the border.
        for (int gx = x + 12; gx < x + w; gx += 12) {
            gg.m_280509_(gx, y + 1, gx + 1, y + h - 1, CY_FAINT);
        }
        for (int gy = y + 12; gy < y + h; gy += 12) {
            gg.m_280509_(x + 1, gy, x + w - 1, gy + 1, CY_FAINT);
        }
        // The top and left edges use the stronger colour, and the bottom and right edges the faint
        // one.
        gg.m_280509_(x, y, x + w, y + 1, CY_SOFT);
        gg.m_280509_(x, y, x + 1, y + h, CY_SOFT);
        gg.m_280509_(x, y + h - 1, x + w, y + h, CY_FAINT);
        gg.m_280509_(x + w - 1, y, x + w, y + h, CY_FAINT);
        // The title is optional; when present it is underlined at y + 12, so content should start
        // below that.
        if (title != null && !title.isEmpty()) {
            gg.m_280056_(mc.f_91062_, "§b" + title, x + 7, y + 3, CY, false);
            gg.m_280509_(x + 7, y + 12, x + w - 7, y + 13, CY_FAINT);
        }
        long t = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
        // The sweep moves 3 pixels per time unit and wraps over w - 8. The max(1, ...) avoids
        // taking a remainder by zero on panels 8 pixels wide or narrower.
        int sweep = (int) ((t * 3) % Math.max(1, w - 8));
        gg.m_280509_(x + 2 + sweep, y + h - 3, Math.min(x + w - 2, x + 6 + sweep),
                y + h - 2, 0x884FE3FF);
    }

    public static void row(GuiGraphics gg, Minecraft mc, int x, int y, int w,
                           String label, String value, int color) {
        gg.m_280056_(mc.f_91062_, "§8" + label, x + 8, y, TXT_DIM, false);
        // The value is right-aligned to an 8-pixel margin. Its width is measured with the
        // two-character § formatting codes removed, since those codes are not rendered.
        int vw = mc.f_91062_.m_92895_(value.replaceAll("§.", ""));
        gg.m_280056_(mc.f_91062_, value, x + w - 8 - vw, y, color, false);
    }


    public static void button(GuiGraphics gg, Minecraft mc, int x, int y, int w, int h,
                              String label, boolean hover, boolean primary, boolean enabled) {
        int edge = enabled ? (hover ? CY : CY_SOFT) : 0x66334550;
        int fill = primary ? (hover ? 0xCC2A7C9E : 0xAA1E5F7C)
                : (hover ? 0x88245A78 : 0x66123046);
        if (!enabled) {
            fill = 0x55101820;
        }
        gg.m_280509_(x, y, x + w, y + h, fill);
        gg.m_280509_(x, y, x + w, y + 1, edge);
        gg.m_280509_(x, y + h - 1, x + w, y + h, edge);
        gg.m_280509_(x, y, x + 1, y + h, edge);
        gg.m_280509_(x + w - 1, y, x + w, y + h, edge);
        gg.m_280509_(x + 1, y + 1, x + 3, y + h - 1, edge);
        // Two small brackets of radius 4 are tucked into the top-left and bottom-right corners.
        corners(gg, x + 4, y + 4, 4, edge);
        corners(gg, x + w - 4, y + h - 4, 4, edge);
        String shown = (enabled ? "§f" : "§8") + label;
        // The label is centred horizontally, and vertically for an 8-pixel-high line of text.
        gg.m_280137_(mc.f_91062_, shown, x + w / 2, y + (h - 8) / 2, enabled ? TXT : TXT_DIM);
        if (hover && enabled) {
            long t = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
            // The hover bar is at least 10 pixels wide, moves 2 pixels per time unit, and wraps
            // over w - sw - 4 so it stays inside the frame.
            int sw = Math.max(10, w / 3);
            int sx = x + 2 + (int) ((t * 2) % Math.max(1, w - sw - 4));
            gg.m_280509_(sx, y + h - 3, Math.min(x + w - 2, sx + sw), y + h - 2, 0xAA4FE3FF);
        }
    }
}
