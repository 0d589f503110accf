// Stand-in for Minecraft's Component: literal or translatable text; translations come from
// assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.network.chat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Component implements FormattedText {
    private static final Map<String, JsonObject> LANG = new HashMap<>();

    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component m_237113_(String text) { return new Component(text, null, new Object[0]); }

    public static Component m_237115_(String key) { return new Component(null, key, new Object[0]); }

    public static Component m_237110_(String key, Object... args) { return new Component(null, key, args); }

    public static Component m_237119_() { return m_237113_(""); }

    @Override
    public String getString() {
        if (key == null) return text;
        // The key names its mod's namespace in one of its segments.
        JsonElement v = null;
        // Segments are tried in order until one's file holds the key; the game searches one table
        // merged from all language files.
        for (String ns : key.split("\\.")) {
            if (v == null) v = LANG.computeIfAbsent(ns, Component::load).get(key);
        }
        if (v == null) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        // Java format syntax applies here; the game parses only %s, %n$s and %%.
        return String.format(v.getAsString(), shown);
    }

    private static JsonObject load(String ns) {
        try (InputStream in = Component.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
            if (in == null) return new JsonObject();
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public String toString() { return getString(); }
}
