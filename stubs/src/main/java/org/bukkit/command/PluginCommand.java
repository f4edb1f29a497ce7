// Stand-in for the Paper server API: a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, Plugin owner) {
        // Gives an empty usage, unlike Bukkit, which defaults it to a slash and the name.
        this(name, owner, "", "", List.of());
    }

    public PluginCommand(String name, Plugin owner, String description, String usage, List<String> aliases) {
        super(name, description, usage, aliases);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
    public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
    public Plugin getPlugin() { return owner; }
}
