// Stand-in for the Paper server API: base class of plug-ins written in Java.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.Logs;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    public JavaPlugin() {
    }

    void init(Server server, PluginDescriptionFile description, File dataFolder, File file) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
    }

    @Override public String getName() { return description == null ? getClass().getSimpleName() : description.getName(); }
    @Override public PluginDescriptionFile getDescription() { return description; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Server getServer() { return server; }
    @Override public boolean isEnabled() { return enabled; }
    public final void setEnabled(boolean enabled) { this.enabled = enabled; }

    @Override
    public Logger getLogger() {
        if (logger == null) logger = Logs.get(getName());
        return logger;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        File configFile = new File(dataFolder, "config.yml");
        // Unlike Paper, the jar's own config.yml is not set as defaults, so keys missing from the
        // data folder's file read as absent.
        config = configFile.isFile() ? YamlConfiguration.loadConfiguration(configFile) : new YamlConfiguration();
    }

    public void saveDefaultConfig() {
        File target = new File(dataFolder, "config.yml");
        if (target.exists() || file == null) return;
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("config.yml");
            // A jar without config.yml is skipped silently here, where Paper's saveDefaultConfig
            // throws IllegalArgumentException.
            if (entry == null) return;
            Files.createDirectories(dataFolder.toPath());
            try (InputStream in = jar.getInputStream(entry)) {
                Files.copy(in, target.toPath());
            }
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config.yml to " + target, e);
        }
    }

    public PluginCommand getCommand(String name) {
        if (server == null || name == null) return null;
        for (PluginCommand command : server.getCommands()) {
            if (command.getPlugin() == this && command.getName().equalsIgnoreCase(name)) return command;
        }
        for (PluginCommand command : server.getCommands()) {
            if (command.getPlugin() == this && command.getAliases().stream().anyMatch(name::equalsIgnoreCase)) return command;
        }
        return null;
    }

    @Override public void onEnable() { }
    @Override public void onDisable() { }

    @Override
    public String toString() {
        return description == null ? getName() : description.getFullName();
    }
}
