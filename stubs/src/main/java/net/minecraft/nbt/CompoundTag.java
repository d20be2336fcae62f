// Stand-in for the host (Minecraft): a named-value save tag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putUUID(String key, UUID value) { values.put(key, value); }

    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean b && b; }
    /**
     * Only a value stored by putFloat is read, so a double under the key gives 0, whereas
     * Minecraft converts any numeric tag.
     */
    public float getFloat(String key) { return values.get(key) instanceof Float f ? f : 0F; }
    public double getDouble(String key) { return values.get(key) instanceof Double d ? d : 0D; }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public UUID getUUID(String key) { return (UUID) values.get(key); }

    @Override public String toString() { return values.toString(); }
}
