// Stand-in for the Paper server API: a YAML configuration read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import standin.Logs;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        values.clear();
        if (contents == null || contents.isBlank()) return;
        Object root;
        try {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (root == null) return;
        if (!(root instanceof Map<?, ?> map)) throw new InvalidConfigurationException("Top level is not a Map.");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            values.put(String.valueOf(entry.getKey()), value instanceof Map<?, ?> child ? fromMap(child) : value);
        }
    }

    @Override
    public String saveToString() {
        if (values.isEmpty()) return "";
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        options.setAllowUnicode(true);
        return new Yaml(options).dump(toMap());
    }

    /**
     * Logs every failure, a missing file too, at WARNING without a stack trace; Bukkit ignores a
     * missing file and logs other failures as SEVERE.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (Exception e) {
            (Bukkit.getServer() != null ? Bukkit.getServer().getLogger() : Logs.get("Server"))
                    .log(Level.WARNING, "Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
