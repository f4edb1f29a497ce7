// Stand-in for the Paper server API: a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    Server getServer();

    Logger getLogger();

    void onEnable();

    void onDisable();
}
