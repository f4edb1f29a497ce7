// Stand-in for the Paper server API: creates a plug-in's main class from its jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import org.bukkit.Server;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

public final class JavaPluginLoader {
    private JavaPluginLoader() {
    }

    public static JavaPlugin load(Server server, File jar, PluginDescriptionFile description, File dataFolder) throws InvalidPluginException {
        URLClassLoader loader;
        try {
            // Each jar gets its own loader whose parent holds the API, so one plugin cannot see
            // another's classes, unlike Paper, where a dependency's classes are visible.
            loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, PluginManager.class.getClassLoader());
        } catch (MalformedURLException e) {
            throw new InvalidPluginException("Bad jar path " + jar, e);
        }
        String main = description.getMain();
        try {
            Class<?> mainClass = Class.forName(main, true, loader);
            if (!JavaPlugin.class.isAssignableFrom(mainClass)) {
                throw new InvalidPluginException("main class '" + main + "' does not extend JavaPlugin");
            }
            JavaPlugin plugin = (JavaPlugin) mainClass.getDeclaredConstructor().newInstance();
            plugin.init(server, description, dataFolder, jar);
            return plugin;
        } catch (InvalidPluginException e) {
            close(loader);
            throw e;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            close(loader);
            throw new InvalidPluginException("Cannot find main class '" + main + "'", e);
        } catch (NoSuchMethodException e) {
            close(loader);
            throw new InvalidPluginException("main class '" + main + "' has no public no-argument constructor", e);
        } catch (InvocationTargetException e) {
            close(loader);
            throw new InvalidPluginException("Could not create main class '" + main + "': " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            close(loader);
            throw new InvalidPluginException("Could not load main class '" + main + "': " + e, e);
        }
    }

    private static void close(URLClassLoader loader) {
        try {
            loader.close();
        } catch (IOException ignored) {
        }
    }
}
