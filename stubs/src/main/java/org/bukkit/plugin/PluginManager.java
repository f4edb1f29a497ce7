// Stand-in for the Paper server API: loads, enables and disables plug-ins and dispatches events.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class PluginManager {
    private record Registration(Listener listener, Method method, Class<?> eventType, Plugin plugin) {
    }

    private final Server server;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Registration> registrations = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) if (plugin.getName().equals(name)) return plugin;
        return null;
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    public Plugin loadPlugin(File jar) throws InvalidPluginException, InvalidDescriptionException {
        PluginDescriptionFile description;
        try (JarFile jarFile = new JarFile(jar)) {
            JarEntry entry = jarFile.getJarEntry("plugin.yml");
            if (entry == null) throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            description = new PluginDescriptionFile(jarFile.getInputStream(entry));
        } catch (IOException e) {
            throw new InvalidPluginException("Cannot read " + jar.getName() + ": " + e.getMessage(), e);
        }
        for (Plugin loaded : plugins) {
            if (loaded.getName().equalsIgnoreCase(description.getName())) {
                throw new InvalidPluginException("Plugin " + description.getName() + " is already loaded");
            }
        }
        // Entries in depend and softdepend are neither checked nor used for ordering here, unlike
        // Paper.
        JavaPlugin plugin = JavaPluginLoader.load(server, jar, description, new File(server.getPluginsFolder(), description.getName()));
        for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
            Map<String, Object> properties = command.getValue();
            Object aliases = properties.get("aliases");
            List<String> aliasList = new ArrayList<>();
            if (aliases instanceof List<?> list) list.forEach(alias -> aliasList.add(String.valueOf(alias)));
            else if (aliases != null) aliasList.add(aliases.toString());
            // Commands are registered at load time here, while Paper registers a plugin's commands
            // when it is enabled.
            server.registerCommand(new PluginCommand(command.getKey(), plugin, text(properties.get("description")),
                    text(properties.get("usage")), aliasList));
        }
        plugins.add(plugin);
        return plugin;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled() || !(plugin instanceof JavaPlugin javaPlugin)) return;
        javaPlugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), ex);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled() || !(plugin instanceof JavaPlugin javaPlugin)) return;
        try {
            plugin.onDisable();
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        javaPlugin.setEnabled(false);
        registrations.removeIf(registration -> registration.plugin() == plugin);
        server.getScheduler().cancelTasks(plugin);
    }

    public void disablePlugins() {
        for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are found, whereas Paper also finds the
        // listener class's private handlers. A plugin that is not enabled may register here, where
        // Paper throws.
        for (Method method : listener.getClass().getMethods()) {
            if (method.getAnnotation(EventHandler.class) == null || method.getParameterCount() != 1) continue;
            Class<?> type = method.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(type)) continue;
            method.setAccessible(true);
            registrations.add(new Registration(listener, method, type, plugin));
        }
    }

    public void callEvent(Event event) {
        // Handlers run in registration order with no priorities and no ignoreCancelled, as the
        // stub annotation has neither.
        for (Registration registration : List.copyOf(registrations)) {
            if (!registration.eventType().isInstance(event) || !registration.plugin().isEnabled()) continue;
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause();
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.plugin().getDescription().getFullName() + ": " + cause.getMessage(), cause);
            } catch (IllegalAccessException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.plugin().getDescription().getFullName(), ex);
            }
        }
    }
}
