// Stand-in for the Bukkit API, not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                if (new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> map) {
                    // Nested maps stay raw maps here, while Bukkit turns them into configuration
                    // sections.
                    map.forEach((key, value) -> config.root.put(String.valueOf(key), value));
                }
            } catch (IOException | YAMLException e) {
                Logger.getLogger("Bukkit").severe("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }
}
