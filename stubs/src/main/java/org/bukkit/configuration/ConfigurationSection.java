// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values under dotted paths ("enchantment_limits.DENSITY") in nested maps. A section is a live view of
 * its parent's map, so what is set through it is saved with the parent.
 */
public class ConfigurationSection {

    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null;
    }

    /**
     * A null value is kept as a null entry; Bukkit removes the path instead.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> at = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(at.get(keys[i]) instanceof Map)) {
                at.put(keys[i], new LinkedHashMap<String, Object>());
            }
            at = (Map<String, Object>) at.get(keys[i]);
        }
        at.put(keys[keys.length - 1], value);
    }

    private Object get(String path) {
        Object at = map;
        for (String key : path.split("\\.")) {
            at = at instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return at;
    }
}
