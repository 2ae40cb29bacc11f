// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings held as nested maps and reached by dotted paths: "war.enable" is the key "enable" in
 * the section "war". A missing value reads as 0, false, null or an empty list.
 */
public abstract class FileConfiguration {

    protected final Map<String, Object> root = new LinkedHashMap<>();

    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        // A null value still makes any missing sections along the path here, so they are saved as
        // empty maps; Bukkit returns without creating them.
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = castSection(child);
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean && (Boolean) value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof Map ? null : value.toString();
    }

    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            // Every item becomes a string here, nested lists and maps included; Bukkit keeps only
            // strings and primitive wrappers.
            for (Object item : (List<?>) value) {
                strings.add(String.valueOf(item));
            }
        }
        return strings;
    }

    public abstract void save(File file) throws IOException;

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castSection(Object section) {
        return (Map<String, Object>) section;
    }
}
