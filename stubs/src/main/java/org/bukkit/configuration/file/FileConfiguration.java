// Stand-in for the Bukkit API, not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {
    protected final Map<String, Object> root = new LinkedHashMap<>();

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return node;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    @SuppressWarnings("unchecked")
    public ItemStack getItemStack(String path) {
        Object value = get(path);
        return value instanceof Map<?, ?> map && map.containsKey("type") ? ItemStack.deserialize((Map<String, Object>) map) : null;
    }

    /**
     * deep is ignored and only top-level keys come back, whereas in Bukkit true also lists nested
     * paths.
     */
    public Set<String> getKeys(boolean deep) {
        return root.keySet();
    }

    /**
     * A dotted path is stored here as one flat key, whereas Bukkit creates nested sections.
     */
    public void set(String path, Object value) {
        if (value == null) {
            root.remove(path);
        } else {
            root.put(path, value instanceof ItemStack item ? item.serialize() : value);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
