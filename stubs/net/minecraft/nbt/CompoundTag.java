// Stand-in for Minecraft's CompoundTag: named values, copied on save and load.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean m_128441_(String key) { return values.containsKey(key); }

    public void m_128473_(String key) { values.remove(key); }

    public void m_128405_(String key, int v) { values.put(key, v); }

    public void m_128356_(String key, long v) { values.put(key, v); }

    public void m_128350_(String key, float v) { values.put(key, v); }

    public void m_128347_(String key, double v) { values.put(key, v); }

    /**
     * Stored as a Boolean, so the number getters read it as 0; the game stores booleans as bytes,
     * read back as 1 or 0.
     */
    public void m_128379_(String key, boolean v) { values.put(key, v); }

    public void m_128359_(String key, String v) { values.put(key, v); }

    public void m_128362_(String key, UUID v) { values.put(key, v); }

    public void m_128365_(String key, CompoundTag v) { values.put(key, v); }

    private Number num(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public int m_128451_(String key) { return num(key).intValue(); }

    public long m_128454_(String key) { return num(key).longValue(); }

    public float m_128457_(String key) { return num(key).floatValue(); }

    public double m_128459_(String key) { return num(key).doubleValue(); }

    public boolean m_128471_(String key) { return values.get(key) instanceof Boolean b && b; }

    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }

    public boolean m_128403_(String key) { return values.get(key) instanceof UUID; }

    public UUID m_128342_(String key) { return (UUID) values.get(key); }

    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }
}
