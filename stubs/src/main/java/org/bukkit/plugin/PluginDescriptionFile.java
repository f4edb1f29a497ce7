// Stand-in for the Paper server API: the contents of a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads only name, main, version, description, website, the authors, the three dependency lists
 * and commands. Paper's description also reads keys such as permissions and api-version.
 */
public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final String description;
    private final String website;
    private final List<String> authors;
    private final List<String> depend;
    private final List<String> softDepend;
    private final List<String> loadBefore;
    private final Map<String, Map<String, Object>> commands;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.loadFromString(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        } catch (InvalidConfigurationException | IOException e) {
            throw new InvalidDescriptionException(e.getMessage(), e);
        }
        name = yaml.getString("name");
        if (name == null) throw new InvalidDescriptionException("name is not defined");
        if (!name.matches("[A-Za-z0-9_.-]+")) throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        main = yaml.getString("main");
        // Unlike Bukkit, a main class inside the org.bukkit package is not rejected here.
        if (main == null) throw new InvalidDescriptionException("main is not defined");
        version = yaml.getString("version");
        if (version == null) throw new InvalidDescriptionException("version is not defined");
        description = yaml.getString("description");
        website = yaml.getString("website");
        List<String> allAuthors = new ArrayList<>();
        if (yaml.getString("author") != null) allAuthors.add(yaml.getString("author"));
        allAuthors.addAll(list(yaml, "authors"));
        authors = List.copyOf(allAuthors);
        depend = list(yaml, "depend");
        softDepend = list(yaml, "softdepend");
        loadBefore = list(yaml, "loadbefore");
        Map<String, Map<String, Object>> found = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection("commands");
        if (section != null) {
            for (String command : section.getKeys(false)) {
                ConfigurationSection properties = section.getConfigurationSection(command);
                found.put(command, properties == null ? Map.of() : Collections.unmodifiableMap(properties.toMap()));
            }
        }
        commands = Collections.unmodifiableMap(found);
    }

    private static List<String> list(YamlConfiguration yaml, String key) {
        if (yaml.get(key) instanceof String single) return List.of(single);
        return List.copyOf(yaml.getStringList(key));
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getDescription() { return description; }
    public List<String> getAuthors() { return authors; }
    public String getWebsite() { return website; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public List<String> getLoadBefore() { return loadBefore; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public String getFullName() { return name + " v" + version; }
}
