package fr.valrirex.nomoreconfighell;

import java.util.Locale;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The other plugins of the test servers: a config.yml, and a command that reloads it.
 */
public class SamplePlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        saveDefaultConfig();
        PluginCommand command = getCommand(getName().toLowerCase(Locale.ROOT));
        if (command != null) {
            command.setExecutor((sender, cmd, label, args) -> {
                reloadConfig();
                sender.sendMessage(getName() + " reloaded " + String.join(" ", args));
                return true;
            });
        }
    }
}
