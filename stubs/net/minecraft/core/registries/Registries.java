// Stand-in for Minecraft's Registries: the registry keys the mod names.
package net.minecraft.core.registries;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.CreativeModeTab;

public final class Registries {
    private Registries() {}

    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ =
            ResourceKey.createRegistryKey(new ResourceLocation("creative_mode_tab"));
    public static final ResourceKey<Registry<DamageType>> f_268580_ =
            ResourceKey.createRegistryKey(new ResourceLocation("damage_type"));

    static {
        // Damage types are data: data/<ns>/damage_type/<path>.json on the classpath.
        Registry.data(f_268580_, id -> {
            String file = "data/" + id.m_135827_() + "/damage_type/" + id.m_135815_() + ".json";
            try (InputStream in = Registries.class.getClassLoader().getResourceAsStream(file)) {
                if (in == null) return null;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // Only message_id and exhaustion are read; the game's damage type also reads
                // scaling, effects and death message type.
                return new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }
}
