// Stand-in for the Paper server API: a section of nested configuration keys with dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(this, "", deep, keys);
        return keys;
    }

    private static void collectKeys(ConfigurationSection section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> entry : section.values.entrySet()) {
            String path = prefix + entry.getKey();
            keys.add(path);
            if (deep && entry.getValue() instanceof ConfigurationSection child) collectKeys(child, path + ".", true, keys);
        }
    }

    public Object get(String path) {
        return get(path, null);
    }

    /**
     * There is no defaults layer here: a missing path gives the caller's def, while Bukkit first
     * falls back to the root's defaults.
     */
    public Object get(String path, Object def) {
        if (path == null) return def;
        if (path.isEmpty()) return this;
        ConfigurationSection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.values.get(parts[i]) instanceof ConfigurationSection child)) return def;
            section = child;
        }
        Object value = section.values.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    public void set(String path, Object value) {
        String[] parts = path.split("\\.", -1);
        ConfigurationSection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (section.values.get(parts[i]) instanceof ConfigurationSection child) {
                section = child;
            } else {
                if (value == null) return;
                ConfigurationSection child = new ConfigurationSection();
                section.values.put(parts[i], child);
                section = child;
            }
        }
        String key = parts[parts.length - 1];
        if (value == null) section.values.remove(key);
        else section.values.put(key, value instanceof Map<?, ?> map ? fromMap(map) : value);
    }

    protected static ConfigurationSection fromMap(Map<?, ?> map) {
        ConfigurationSection section = new ConfigurationSection();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            section.values.put(String.valueOf(entry.getKey()), value instanceof Map<?, ?> child ? fromMap(child) : value);
        }
        return section;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof ConfigurationSection child ? child.toMap() : value);
        }
        return map;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) result.add(item.toString());
            }
        }
        return result;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}
