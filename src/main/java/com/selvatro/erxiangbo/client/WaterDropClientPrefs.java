/*
 * Persists six console settings as a pretty-printed JSON object in the loader's config directory.
 * apply() reads the file and hands each present key to its owner's setter. save() always rewrites
 * the whole object from the owners' current values. The applying flag spans apply(), so any save()
 * reached from a setter during loading returns at once instead of writing a half-restored state.
 * Enum settings are stored as ordinals, so reordering their constants changes what saved files
 * mean.
 */
package com.selvatro.erxiangbo.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvatro.erxiangbo.ErXiangBo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class WaterDropClientPrefs {
    private static final String FILE_NAME = "erxiangbo_client.json";

    private WaterDropClientPrefs() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    /**
     * True only while apply() runs; the finally block clears it, even after a failure.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    // Suppresses saving while preferences are being loaded.
    private static boolean applying = false;

    public static void apply() {
        Path p = file();
        // A missing file leaves every setting at its current value.
        if (!Files.isRegularFile(p)) {
            return;
        }
        applying = true;
        try {
            // A key absent from the object keeps its current value. Malformed JSON or a wrongly
            // typed value throws, which stops processing, and keys handled before the failure stay
            // applied.
            JsonObject o = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
            if (o.has("view")) {
                WaterDropClientHooks.setViewIdx(o.get("view").getAsInt());
            }
            if (o.has("scan")) {
                WaterDropScan.setMode(ordinal(WaterDropScan.Mode.values(), o.get("scan").getAsInt()));
            }
            if (o.has("highlight")) {
                WaterDropScan.setHighlight(ordinal(WaterDropScan.Highlight.values(), o.get("highlight").getAsInt()));
            }
            if (o.has("thermal")) {
                WaterDropThermal.setOn(o.get("thermal").getAsBoolean());
            }
            if (o.has("orb")) {
                SophonVisual.setBallShown(o.get("orb").getAsBoolean());
            }
            if (o.has("figure")) {
                WaterDropHud.setHumanShown(o.get("figure").getAsBoolean());
            }
            ErXiangBo.LOGGER.info("[\u4e8c\u5411\u7b94] \u63a7\u5236\u53f0\u504f\u597d\u5df2\u6062\u590d\uff08\u89c6\u89d2/\u626b\u63cf/\u906e\u853d/\u591c\u89c6/\u9ed1\u7403/\u4eba\u5f62\uff09");
        } catch (Exception e) {
            ErXiangBo.LOGGER.warn("[\u4e8c\u5411\u7b94] \u63a7\u5236\u53f0\u504f\u597d\u8bfb\u53d6\u5931\u8d25\uff0c\u6539\u7528\u9ed8\u8ba4\u503c\uff1a{}",
                    e.toString());
        } finally {
            applying = false;
        }
    }

    /**
     * The owners' getters are read at call time, so this must run after the change it is meant to
     * record.
     */
    public static void save() {
        if (applying) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("view", WaterDropClientHooks.viewIdx());
        o.addProperty("scan", WaterDropScan.mode().ordinal());
        o.addProperty("highlight", WaterDropScan.highlight().ordinal());
        o.addProperty("thermal", WaterDropThermal.rawOn());
        o.addProperty("orb", SophonVisual.ballShown());
        o.addProperty("figure", WaterDropHud.humanShown());
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(o), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ErXiangBo.LOGGER.warn("[\u4e8c\u5411\u7b94] \u63a7\u5236\u53f0\u504f\u597d\u5199\u5165\u5931\u8d25\uff1a{}",
                    e.toString());
        }
    }

    // Out-of-range indices fall back to the first value.
    private static <E> E ordinal(E[] vals, int i) {
        // For example, a stored 5 with only three constants resolves to the first constant.
        return vals[i >= 0 && i < vals.length ? i : 0];
    }
}
