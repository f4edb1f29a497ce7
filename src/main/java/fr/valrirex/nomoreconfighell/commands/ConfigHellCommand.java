/*
 * Handles /confighell. onCommand looks the first argument up in SUBCOMMANDS and prints help for
 * help or for any unknown word. It then checks the argument count that the row's usage text
 * demands, then the permission node. After that it either opens a menu through GuiManager for a
 * player, or runs the action and sends the reply through the GuiListener helper or the plugin
 * control service. The same table drives help lines and tab completion, so a new row gets help,
 * argument checks and suggestions, but without its own case it falls to the default branch and
 * ends in loadJar. Every reply picks English or French from the plugin config through MessageUtil.
 */
package fr.valrirex.nomoreconfighell.commands;

import fr.valrirex.nomoreconfighell.NoMoreConfigHellPlugin;
import fr.valrirex.nomoreconfighell.gui.GuiListener;
import fr.valrirex.nomoreconfighell.gui.GuiManager;
import fr.valrirex.nomoreconfighell.model.ConfigEntry;
import fr.valrirex.nomoreconfighell.model.ConfigFileRef;
import fr.valrirex.nomoreconfighell.model.PluginActionResult;
import fr.valrirex.nomoreconfighell.model.PluginJarCandidate;
import fr.valrirex.nomoreconfighell.pluginmanager.PluginControlService;
import fr.valrirex.nomoreconfighell.service.ConfigService;
import fr.valrirex.nomoreconfighell.util.MessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /confighell: opens the menus, and runs from chat or the console the same actions as the menus,
 * behind the same permission nodes and with the same replies.
 */
public final class ConfigHellCommand implements CommandExecutor, TabCompleter {
    /**
     * Subcommand, its arguments, then the English and French help text. Each "<...>" argument is
     * required.
     */
    private static final String[][] SUBCOMMANDS = {
            {"", "", "Open the main menu", "Ouvre le menu principal"},
            {"help", "", "Show this help", "Affiche cette aide"},
            {"plugins", "", "Open the plugin manager", "Ouvre le gestionnaire de plugins"},
            {"plugin", "<plugin>", "Open a plugin's details", "Ouvre les détails d'un plugin"},
            {"jars", "", "Open the JARs of plugins/", "Ouvre les JARs de plugins/"},
            {"scan", "", "Validate every YAML file", "Valide tous les fichiers YAML"},
            {"validate", "<plugin>", "Validate a plugin's YAML files", "Valide les fichiers YAML d'un plugin"},
            {"get", "<plugin> <file> <key>", "Read a value", "Lit une valeur"},
            {"search", "<plugin> <file> <text>", "Search keys and values", "Cherche dans les clés et valeurs"},
            {"rollback", "<plugin> <file> [backup|latest]", "Restore a backup", "Restaure une sauvegarde"},
            {"reloadconfig", "<plugin>", "Reload a plugin's config", "Recharge la config d'un plugin"},
            {"enable", "<plugin>", "Enable a plugin", "Active un plugin"},
            {"disable", "<plugin> [confirm]", "Disable a plugin", "Désactive un plugin"},
            {"reloadplugin", "<plugin> [confirm]", "Disable then enable a plugin", "Désactive puis réactive un plugin"},
            {"loadjar", "<file.jar> [confirm]", "Load a JAR from plugins/", "Charge un JAR depuis plugins/"}
    };
    /**
     * Subcommands whose <plugin> argument is completed from ConfigService's plugin names; every
     * other <plugin> argument is completed from the loaded plugins.
     */
    private static final List<String> CONFIG_SUBCOMMANDS = List.of("validate", "get", "search", "rollback");
    /**
     * Guards the main menu and reading values; PLUGINS guards the plugin manager menus and every
     * plugin action.
     */
    private static final String USE = "nomoreconfighell.use";
    private static final String PLUGINS = "nomoreconfighell.plugins";

    private final NoMoreConfigHellPlugin plugin;
    private final ConfigService configService;
    private final PluginControlService pluginControlService;
    private final GuiManager guiManager;
    /**
     * Gives the command the same scan, validation, value and result replies as the menus.
     */
    private final GuiListener replies;

    public ConfigHellCommand(NoMoreConfigHellPlugin plugin, ConfigService configService, PluginControlService pluginControlService, GuiManager guiManager) {
        this.plugin = plugin;
        this.configService = configService;
        this.pluginControlService = pluginControlService;
        this.guiManager = guiManager;
        this.replies = new GuiListener(plugin, configService, pluginControlService, guiManager);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No argument maps to the empty row, so bare /confighell opens the main menu; lowercasing
        // makes GET and get the same subcommand.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        String[] usage = find(sub);
        // help has a row only so it appears in help and completion; it and unknown words both end
        // here.
        if (usage == null || sub.equals("help")) {
            sendHelp(sender);
            return true;
        }
        if (args.length < requiredArgs(usage)) {
            sender.sendMessage(MessageUtil.color(prefix() + "&c" + t("Usage: ", "Utilisation: ") + "&f/confighell " + sub + " " + usage[1]));
            return true;
        }
        // confirm only counts as a trailing word after the name: 'disable Sample confirm' (3
        // words) is confirmed, while 'disable confirm' (2 words) takes confirm as the plugin name,
        // unconfirmed.
        boolean confirmed = args.length > 2 && args[args.length - 1].equalsIgnoreCase("confirm");

        switch (sub) {
            case "" -> {
                // menuViewer has already sent its refusal, so a null here just means there is
                // nothing more to do.
                Player player = menuViewer(sender, USE);
                if (player != null) guiManager.openMain(player, 0);
            }
            case "plugins" -> {
                Player player = menuViewer(sender, PLUGINS);
                if (player != null) guiManager.openPlugins(player, 0);
            }
            case "plugin" -> {
                Player player = menuViewer(sender, PLUGINS);
                if (player != null) guiManager.openPluginDetails(player, args[1], 0);
            }
            case "jars" -> {
                Player player = menuViewer(sender, PLUGINS);
                if (player != null) guiManager.openJars(player, 0);
            }
            case "scan" -> {
                if (allowed(sender, "nomoreconfighell.scan")) replies.sendScan(sender);
            }
            case "validate" -> {
                if (allowed(sender, "nomoreconfighell.validate")) replies.validatePlugin(sender, args[1]);
            }
            case "get" -> {
                // configFile has already told the sender when the file does not resolve, so an
                // empty Optional needs no branch; args[3] is the key.
                if (allowed(sender, USE)) configFile(sender, args).ifPresent(ref -> replies.sendGetValue(sender, ref, args[3]));
            }
            case "search" -> {
                // Every word after the file is rejoined with single spaces, so the search text can
                // hold spaces; '/confighell search Sample config.yml RE' searches for 'RE'.
                if (allowed(sender, USE)) configFile(sender, args).ifPresent(ref -> search(sender, ref, String.join(" ", Arrays.copyOfRange(args, 3, args.length))));
            }
            case "rollback" -> {
                // Without a fourth word the newest backup is restored, the same as an explicit
                // 'latest'.
                if (allowed(sender, "nomoreconfighell.rollback")) configFile(sender, args).ifPresent(ref -> replies.rollback(sender, ref, args.length > 3 ? args[3] : "latest"));
            }
            default -> {
                // Only reloadconfig, enable, disable, reloadplugin and loadjar reach here, since
                // every other row has its own case or was answered as help.
                if (allowed(sender, PLUGINS)) replies.sendResult(sender, pluginAction(sub, args[1], confirmed));
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            for (String[] subcommand : SUBCOMMANDS) {
                if (!subcommand[0].isEmpty()) options.add(subcommand[0]);
            }
        } else {
            String sub = args[0].toLowerCase(Locale.ROOT);
            String[] usage = find(sub);
            String[] parameters = usage == null || usage[1].isEmpty() ? new String[0] : usage[1].split(" ");
            if (args.length - 2 < parameters.length) options.addAll(suggestions(sub, parameters[args.length - 2], args));
        }
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        // Keeps only options that start with the word being typed, ignoring case.
        return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(typed)).toList();
    }

    private List<String> suggestions(String sub, String parameter, String[] args) {
        return switch (parameter) {
            // The placeholder text selects the source, so '<plugin>' draws on ConfigService or the
            // loaded plugins depending on the subcommand; '<text>' hits the default and offers
            // nothing.
            case "<plugin>" -> CONFIG_SUBCOMMANDS.contains(sub) ? configService.listPluginNames() : pluginControlService.listLoadedPluginNames();
            case "<file>" -> configService.listConfigFiles(args[1]).stream().map(ConfigFileRef::relativePath).toList();
            // Keys come from the plugin and file already typed; a file that does not resolve
            // offers nothing.
            case "<key>" -> configService.resolveConfigFile(args[1], args[2]).map(this::keys).orElse(List.of());
            case "[backup|latest]" -> {
                // 'latest' is always offered first, then the names of the file's backups when the
                // file resolves.
                List<String> backups = new ArrayList<>(List.of("latest"));
                configService.resolveConfigFile(args[1], args[2])
                        .ifPresent(ref -> configService.listBackups(ref).forEach(backup -> backups.add(backup.fileName())));
                yield backups;
            }
            case "<file.jar>" -> pluginControlService.listJarCandidates().stream().map(PluginJarCandidate::fileName).toList();
            case "[confirm]" -> List.of("confirm");
            default -> List.of();
        };
    }

    /**
     * Any read error yields no suggestions, so tab completion never fails on an unreadable file.
     */
    private List<String> keys(ConfigFileRef ref) {
        try {
            return configService.listEntries(ref).stream().map(ConfigEntry::path).toList();
        } catch (Exception e) {
            return List.of();
        }
    }

    /**
     * loadjar is the one subcommand that reaches the default branch; disable, reloadplugin and
     * loadjar receive the confirm flag, while reloadconfig and enable run without it.
     */
    private PluginActionResult pluginAction(String sub, String name, boolean confirmed) {
        return switch (sub) {
            case "reloadconfig" -> pluginControlService.reloadPluginConfig(name);
            case "enable" -> pluginControlService.enablePlugin(name);
            case "disable" -> pluginControlService.disablePlugin(name, confirmed);
            case "reloadplugin" -> pluginControlService.reloadPlugin(name, confirmed);
            default -> pluginControlService.loadJar(name, confirmed);
        };
    }

    private void search(CommandSender sender, ConfigFileRef ref, String query) {
        try {
            List<ConfigEntry> entries = configService.searchEntries(ref, query);
            // A header with the hit count comes first, then one line per entry with its path and
            // preview; zero hits sends only the header.
            sender.sendMessage(MessageUtil.color(prefix() + "&7" + t("Search in ", "Recherche dans ") + "&f" + ref.displayName()
                    + "&7: &f" + entries.size() + " &7" + t("result(s)", "résultat(s)")));
            for (ConfigEntry entry : entries) {
                sender.sendMessage(MessageUtil.color("&b" + entry.path() + " &7» &f" + entry.preview()));
            }
        } catch (Exception e) {
            // Any read or search error becomes one line carrying the message as cleanError returns
            // it.
            sender.sendMessage(MessageUtil.color(prefix() + "&c" + t("Read failed: ", "Lecture impossible: ") + "&f" + configService.cleanError(e.getMessage())));
        }
    }

    private Optional<ConfigFileRef> configFile(CommandSender sender, String[] args) {
        Optional<ConfigFileRef> ref = configService.resolveConfigFile(args[1], args[2]);
        // The invalid-file message is sent here, so callers only act on a present reference.
        if (ref.isEmpty()) MessageUtil.send(sender, plugin.getConfig(), "invalid-file");
        return ref;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(MessageUtil.color(prefix() + "&e" + t("Commands:", "Commandes:")));
        for (String[] subcommand : SUBCOMMANDS) {
            // trim drops the trailing space of rows without arguments, so the empty row prints
            // plain '/confighell'.
            String line = ("/confighell " + subcommand[0] + " " + subcommand[1]).trim();
            sender.sendMessage(MessageUtil.color("&f" + line + " &7- " + t(subcommand[2], subcommand[3])));
        }
    }

    /**
     * The player who will see the menu, or null after telling the sender why not.
     */
    private Player menuViewer(CommandSender sender, String permission) {
        // Permission is checked first, so a console without the node is told it lacks permission,
        // not that the menu is player-only.
        if (!allowed(sender, permission)) return null;
        if (sender instanceof Player player) return player;
        MessageUtil.send(sender, plugin.getConfig(), "player-only");
        return null;
    }

    private boolean allowed(CommandSender sender, String permission) {
        // The admin node grants every action, as in the menus.
        if (sender.hasPermission(permission) || sender.hasPermission("nomoreconfighell.admin")) return true;
        // The refusal is sent here, so callers only test the result.
        MessageUtil.send(sender, plugin.getConfig(), "no-permission");
        return false;
    }

    private static String[] find(String sub) {
        for (String[] subcommand : SUBCOMMANDS) {
            if (subcommand[0].equals(sub)) return subcommand;
        }
        return null;
    }

    private static int requiredArgs(String[] usage) {
        return (usage[0].isEmpty() ? 0 : 1) + (int) Arrays.stream(usage[1].split(" ")).filter(part -> part.startsWith("<")).count();
    }

    private String prefix() {
        return MessageUtil.prefix(plugin.getConfig());
    }

    /**
     * Any language setting other than fr gives the English text.
     */
    private String t(String en, String fr) {
        return MessageUtil.text(plugin.getConfig(), en, fr);
    }
}
