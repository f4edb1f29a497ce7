// Stand-in for the Paper server API: the server state (plug-ins, commands, scheduler, console).
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.Logs;

public class Server {
    private final File pluginsFolder;
    private final Logger logger = Logs.get("Server");
    private final ConsoleCommandSender console;
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler;
    private final List<PluginCommand> commands = new ArrayList<>();

    public Server(File pluginsFolder, Consumer<String> consoleOut) {
        this.pluginsFolder = pluginsFolder;
        this.console = new ConsoleCommandSender(consoleOut);
        this.scheduler = new BukkitScheduler(logger);
        this.pluginManager = new PluginManager(this);
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public File getPluginsFolder() { return pluginsFolder; }
    public Logger getLogger() { return logger; }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Inventory size must be a multiple of 9 between 9 and 54, got " + size);
        return new Inventory(holder, size, title);
    }

    public void registerCommand(PluginCommand command) { commands.add(command); }
    public List<PluginCommand> getCommands() { return Collections.unmodifiableList(commands); }

    /**
     * Matches only bare names, then aliases; Bukkit's command map also accepts the plugin-prefixed
     * form of a label.
     */
    public PluginCommand getPluginCommand(String name) {
        if (name == null) return null;
        for (PluginCommand command : commands) {
            if (command.getName().equalsIgnoreCase(name)) return command;
        }
        for (PluginCommand command : commands) {
            for (String alias : command.getAliases()) if (alias.equalsIgnoreCase(name)) return command;
        }
        return null;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandLine == null) return false;
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = Arrays.stream(line.split(" ")).filter(part -> !part.isBlank()).toArray(String[]::new);
        if (parts.length == 0) return false;
        String label = parts[0];
        PluginCommand command = getPluginCommand(label);
        if (command == null || !command.getPlugin().isEnabled() || command.getExecutor() == null) return false;
        try {
            // Runs the executor with no permission check, unlike Bukkit's PluginCommand, which
            // tests the sender's permission first.
            boolean handled = command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(parts, 1, parts.length));
            if (!handled && !command.getUsage().isEmpty()) {
                for (String usageLine : command.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(usageLine);
            }
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        if (commandLine == null) return new ArrayList<>();
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        int space = line.indexOf(' ');
        if (space < 0) return new ArrayList<>();
        String label = line.substring(0, space);
        String[] args = line.substring(space + 1).split(" ", -1);
        PluginCommand command = getPluginCommand(label);
        if (command == null || !command.getPlugin().isEnabled()) return new ArrayList<>();
        TabCompleter completer = command.getTabCompleter();
        if (completer == null) return new ArrayList<>();
        try {
            List<String> result = completer.onTabComplete(sender, command, label, args);
            return result == null ? new ArrayList<>() : result;
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Unhandled exception during tab completion for command '/" + line + "'", ex);
            return new ArrayList<>();
        }
    }
}
