/*
 * Builds the 54-slot chest menus that let a player browse plugins and their YAML config files,
 * keys, backups and the jar files in plugins/. Each open method creates a ConfigHellHolder that
 * records the menu type, plugin, file, key and page, and passes it as the inventory's holder so
 * that context travels with the inventory. List views place one page of items in slots 0 to 44
 * using itemsPerPage and the same start/end arithmetic, then call fillControls for the previous,
 * next and info buttons, then set fixed action buttons in the bottom row. Data comes from
 * ConfigService and PluginControlService. Visible text goes through t, title, trim and wrap so
 * language and length limits are applied in one place.
 */
package fr.valrirex.nomoreconfighell.gui;

import fr.valrirex.nomoreconfighell.NoMoreConfigHellPlugin;
import fr.valrirex.nomoreconfighell.model.BackupRef;
import fr.valrirex.nomoreconfighell.model.ConfigEntry;
import fr.valrirex.nomoreconfighell.model.ConfigFileRef;
import fr.valrirex.nomoreconfighell.model.PluginInfo;
import fr.valrirex.nomoreconfighell.model.PluginJarCandidate;
import fr.valrirex.nomoreconfighell.model.ValidationResult;
import fr.valrirex.nomoreconfighell.pluginmanager.PluginControlService;
import fr.valrirex.nomoreconfighell.service.ConfigService;
import fr.valrirex.nomoreconfighell.util.ItemBuilder;
import fr.valrirex.nomoreconfighell.util.MessageUtil;

import java.io.IOException;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stateless apart from its three injected services; every open method rebuilds its inventory from
 * fresh service data and opens it at once, so nothing is cached between views.
 */
public final class GuiManager {
    /**
     * Six rows of nine slots: a full double-chest inventory.
     */
    private static final int GUI_SIZE = 54;
    /**
     * Slot 45 is the start of the bottom row, which holds the navigation and action buttons, so
     * list items may only use slots 0 to 44.
     */
    private static final int FIRST_CONTROL_SLOT = 45;
    /**
     * A full page is 45 items, exactly the five rows above the controls; the same value is also
     * the upper bound in itemsPerPage, so a configured size can never spill into the control row.
     */
    private static final int DEFAULT_ITEMS_PER_PAGE = FIRST_CONTROL_SLOT;

    /**
     * The zone is attached so the formatter can render instant-based timestamps, shown in the
     * server's local time.
     */
    private static final DateTimeFormatter BACKUP_DATE_FORMAT = DateTimeFormatter
            .ofPattern("dd/MM/yyyy HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private final NoMoreConfigHellPlugin plugin;
    private final ConfigService configService;
    private final PluginControlService pluginControlService;

    public GuiManager(NoMoreConfigHellPlugin plugin, ConfigService configService, PluginControlService pluginControlService) {
        this.plugin = plugin;
        this.configService = configService;
        this.pluginControlService = pluginControlService;
    }

    /**
     * Lists every plugin name with a YAML count per item. The page is clamped to zero or more for
     * the holder and the slice. Example with 45 per page and 50 plugins: page 1 gives start 45 and
     * end 50, so plugins 45 to 49 land in slots 0 to 4; a page past the end leaves the list area
     * empty.
     */
    public void openMain(Player player, int page) {
        int safePage = Math.max(0, page);
        ConfigHellHolder holder = new ConfigHellHolder(MenuType.MAIN, null, null, null, safePage);
        Inventory inventory = Bukkit.createInventory(holder, GUI_SIZE, colorTitle(title("title-main", "NoMoreConfigHell", "NoMoreConfigHell")));

        List<String> plugins = configService.listPluginNames();
        int perPage = itemsPerPage();
        int start = safePage * perPage;
        int end = Math.min(plugins.size(), start + perPage);

        for (int index = start; index < end; index++) {
            String pluginName = plugins.get(index);
            // Each listed plugin triggers its own file listing, so building a page costs one
            // directory scan per item shown.
            int configCount = configService.listConfigFiles(pluginName).size();

            // Index minus start maps the global list position to a slot from 0 upward. The stack
            // amount mirrors the file count but is clamped to 1..64: zero files still shows one
            // item, and 100 files shows 64.
            inventory.setItem(index - start, new ItemBuilder(Material.CHEST)
                    .name("&b" + pluginName)
                    .amount(Math.max(1, Math.min(64, configCount)))
                    .lore("&7" + t("YAML files: ", "Fichiers YAML: ") + "&f" + configCount,
                            "", "&e" + t("Click to open configs", "Clique pour ouvrir les configs"))
                    .build());
        }

        // fillControls only writes slots 46, 52 and 53, so the fixed buttons at 48 to 50 set
        // afterwards never collide with it.
        fillControls(inventory, page, plugins.size(), "configs");

        inventory.setItem(48, new ItemBuilder(Material.NETHER_STAR)
                .name("&d" + t("Plugin manager", "Gestionnaire de plugins"))
                .lore("&7" + t("Enable, disable, reload", "Activer, désactiver, reload"),
                        "&7" + t("and load plugins without restart.", "et charger des plugins sans redémarrer."),
                        "", "&e" + t("Click to open", "Clique pour ouvrir"))
                .build());

        inventory.setItem(49, new ItemBuilder(Material.COMPASS)
                .name("&a" + t("Scan all configs", "Scanner toutes les configs"))
                .lore("&7" + t("Command: ", "Commande: ") + "&f/confighell scan",
                        "", "&e" + t("Click to run the scan", "Clique pour lancer le scan"))
                .build());

        inventory.setItem(50, new ItemBuilder(Material.BOOK)
                .name("&e" + t("Command help", "Aide commandes"))
                .lore("&7" + t("Command: ", "Commande: ") + "&f/confighell help",
                        "&7" + t("Plugin menu also available", "Le menu plugins est aussi disponible"),
                        "&7" + t("with ", "avec ") + "&f/confighell plugins")
                .build());

        player.openInventory(inventory);
    }

    /**
     * Validates each file on the current page while building it, so a broken file shows up as a
     * red item with its parse error before the player opens it.
     */
    public void openFiles(Player player, String pluginName, int page) {
        int safePage = Math.max(0, page);
        ConfigHellHolder holder = new ConfigHellHolder(MenuType.FILES, pluginName, null, null, safePage);
        // The configured or default title is looked up first, then the placeholder is replaced;
        // colorTitle later cuts the result to 32 characters.
        String title = title("title-files", "Configs: %plugin%", "Configs: %plugin%").replace("%plugin%", pluginName);
        Inventory inventory = Bukkit.createInventory(holder, GUI_SIZE, colorTitle(title));

        List<ConfigFileRef> files = configService.listConfigFiles(pluginName);
        int perPage = itemsPerPage();
        int start = safePage * perPage;
        int end = Math.min(files.size(), start + perPage);

        for (int index = start; index < end; index++) {
            ConfigFileRef file = files.get(index);
            ValidationResult validation = configService.validate(file);
            Material material = validation.valid() ? Material.PAPER : Material.REDSTONE_BLOCK;

            List<String> lore = new ArrayList<>();
            lore.add("&7" + t("File: ", "Fichier: ") + "&f" + file.relativePath());

            if (validation.valid()) {
                lore.add("&7" + t("Status: ", "Statut: ") + "&a" + t("valid YAML", "YAML valide"));
            } else {
                lore.add("&7" + t("Status: ", "Statut: ") + "&c" + t("invalid YAML", "YAML invalide"));
                // The error text is cut to 42 characters so long parser messages do not produce an
                // oversized lore line.
                lore.add("&c" + trim(validation.error(), 42));
            }

            lore.add("");
            lore.add("&e" + t("Click to view keys", "Clique pour voir les clés"));

            inventory.setItem(index - start, new ItemBuilder(material)
                    .name((validation.valid() ? "&b" : "&c") + file.relativePath())
                    .lore(lore)
                    .build());
        }

        fillControls(inventory, page, files.size(), "files");
        // Written after fillControls; the back button is the only thing that occupies slot 45 in
        // this view.
        inventory.setItem(45, backItem(t("Main menu", "Menu principal")));
        inventory.setItem(48, new ItemBuilder(Material.EMERALD)
                .name("&a" + t("Backup all YAML", "Backup de tous les YAML"))
                .lore("&7" + t("Create a backup for every", "Crée une sauvegarde pour"),
                        "&7" + t("YAML file of this plugin.", "tous les fichiers YAML de ce plugin."))
                .build());
        inventory.setItem(49, new ItemBuilder(Material.LIME_DYE)
                .name("&a" + t("Validate this plugin", "Valider ce plugin"))
                .lore("&7" + t("Command: ", "Commande: ") + "&f/confighell validate " + pluginName,
                        "", "&e" + t("Click to validate", "Clique pour valider"))
                .build());
        inventory.setItem(50, new ItemBuilder(Material.COMPARATOR)
                .name("&b" + t("Reload plugin config", "Reload config du plugin"))
                .lore("&7" + t("Command: ", "Commande: ") + "&f/confighell reloadconfig " + pluginName,
                        "&7" + t("Uses custom reload command", "Utilise la commande custom"),
                        "&7" + t("or JavaPlugin#reloadConfig().", "ou JavaPlugin#reloadConfig()."))
                .build());

        player.openInventory(inventory);
    }

    /**
     * Shows the keys of one file. The file is resolved by plugin and file name; when it cannot be
     * found the menu holds only a notice in the centre slot and a back button, and returns before
     * any listing or action buttons are added.
     */
    public void openKeys(Player player, String pluginName, String fileName, int page) {
        int safePage = Math.max(0, page);
        ConfigHellHolder holder = new ConfigHellHolder(MenuType.KEYS, pluginName, fileName, null, safePage);
        String title = title("title-keys", "%plugin% / %file%", "%plugin% / %file%")
                .replace("%plugin%", pluginName)
                .replace("%file%", fileName);
        // The title is cut to 32 characters here and again inside colorTitle, so a long
        // plugin/file pair ends in an ellipsis.
        Inventory inventory = Bukkit.createInventory(holder, GUI_SIZE, colorTitle(trim(title, 32)));

        ConfigFileRef file = configService.resolveConfigFile(pluginName, fileName).orElse(null);
        if (file == null) {
            inventory.setItem(22, new ItemBuilder(Material.BARRIER)
                    .name("&c" + t("File not found", "Fichier introuvable"))
                    .lore("&7" + t("Go back to the previous menu.", "Retourne au menu précédent.")).build());
            inventory.setItem(45, backItem(t("Files", "Fichiers")));
            player.openInventory(inventory);
            return;
        }

        // Reading entries parses the file; if parsing fails midway, the catch shows the cleaned
        // error and no page controls are added, because fillControls sits inside the try.
        try {
            List<ConfigEntry> entries = configService.listEntries(file);
            int perPage = itemsPerPage();
            int start = safePage * perPage;
            int end = Math.min(entries.size(), start + perPage);

            for (int index = start; index < end; index++) {
                ConfigEntry entry = entries.get(index);
                // Icon depends on both editability and type, see materialFor.
                Material material = materialFor(entry);

                List<String> lore = new ArrayList<>();
                lore.add("&7" + t("Type: ", "Type: ") + "&f" + entry.type());
                lore.add("&7" + t("Value: ", "Valeur: ") + "&f" + trim(entry.preview(), 45));
                lore.add("");
                lore.add("&e" + t("Left click: details", "Clic gauche: détails"));
                // Only editable entries advertise the right-click edit action; the others say they
                // cannot be changed from the menu.
                if (entry.editable()) {
                    lore.add("&a" + t("Right click: edit in chat", "Clic droit: modifier dans le chat"));
                } else {
                    lore.add("&c" + t("Not editable in GUI", "Non modifiable par GUI"));
                }

                inventory.setItem(index - start, new ItemBuilder(material)
                        .name((entry.editable() ? "&b" : "&7") + trim(entry.path(), 46))
                        .lore(lore)
                        .build());
            }

            fillControls(inventory, page, entries.size(), "keys");
        } catch (IOException | InvalidConfigurationException exception) {
            inventory.setItem(22, new ItemBuilder(Material.BARRIER)
                    .name("&c" + t("Invalid YAML", "YAML invalide"))
                    .lore("&7" + trim(configService.cleanError(exception.getMessage()), 45),
                            "", "&7" + t("Fix the file or restore a backup.", "Corrige le fichier ou restaure une backup."))
                    .build());
        }

        // These buttons sit outside the try so backup, validation and the backups list stay
        // reachable even when the file does not parse, which is how a broken file can be restored.
        inventory.setItem(45, backItem(t("Files", "Fichiers")));
        inventory.setItem(47, new ItemBuilder(Material.EMERALD)
                .name("&a" + t("Create backup", "Créer une sauvegarde"))
                .lore("&7" + t("Backup this file now.", "Sauvegarde ce fichier maintenant."))
                .build());
        inventory.setItem(49, new ItemBuilder(Material.LIME_DYE)
                .name("&a" + t("Validate YAML", "Valider YAML"))
                .lore("&7" + t("Check if this file is valid.", "Vérifie que ce fichier est valide."))
                .build());
        inventory.setItem(51, new ItemBuilder(Material.CLOCK)
                .name("&e" + t("Backups", "Backups"))
                .lore("&7" + t("View available backups.", "Voir les sauvegardes disponibles."))
                .build());

        player.openInventory(inventory);
    }

    /**
     * Shows one key with its value and actions in a fixed layout, not a list. The page is not
     * clamped here; it is only stored in the holder and never used for layout.
     */
    public void openDetails(Player player, String pluginName, String fileName, String keyPath, int page) {
        ConfigHellHolder holder = new ConfigHellHolder(MenuType.DETAILS, pluginName, fileName, keyPath, page);
        Inventory inventory = Bukkit.createInventory(holder, GUI_SIZE, colorTitle(title("title-key-details", "YAML key", "Clé YAML")));

        ConfigFileRef file = configService.resolveConfigFile(pluginName, fileName).orElse(null);
        if (file == null) {
            inventory.setItem(22, new ItemBuilder(Material.BARRIER)
                    .name("&c" + t("File not found", "Fichier introuvable")).build());
            inventory.setItem(45, backItem(t("Keys", "Clés")));
            player.openInventory(inventory);
            return;
        }

        try {
            // A missing key becomes null, which formatValue renders and materialForValue shows as
            // a light grey dye.
            Object value = configService.getValue(file, keyPath).orElse(null);
            String preview = MessageUtil.formatValue(value);

            // The name shows a trimmed path, while the lore wraps the full path at 42 characters
            // so nothing is lost.
            inventory.setItem(10, new ItemBuilder(Material.NAME_TAG)
                    .name("&b" + trim(keyPath, 40))
                    .lore(wrap("&7" + t("Path: ", "Chemin: ") + "&f" + keyPath, 42))
                    .build());

            inventory.setItem(13, new ItemBuilder(materialForValue(value))
                    .name("&f" + t("Current value", "Valeur actuelle"))
                    .lore(wrap("&7" + preview, 42))
                    .build());

            inventory.setItem(16, new ItemBuilder(Material.BOOK)
                    .name("&e" + t("Get command", "Commande get"))
                    .lore("&f/confighell get " + pluginName + " " + fileName + " " + keyPath)
                    .build());

            inventory.setItem(28, new ItemBuilder(Material.ANVIL)
                    .name("&a" + t("Edit", "Modifier"))
                    .lore("&7" + t("Write the new value in chat.", "Tu écris la nouvelle valeur dans le chat."),
                            "&7" + t("Examples: ", "Exemples: ") + "&ftrue&7, &f42&7, &ftext&7, &f[a,b,c]")
                    .build());

            inventory.setItem(30, new ItemBuilder(Material.BARRIER)
                    .name("&c" + t("Delete key", "Supprimer la clé"))
                    .lore("&7" + t("Creates a backup before deletion.", "Fait une sauvegarde avant suppression."))
                    .build());

            inventory.setItem(32, new ItemBuilder(Material.EMERALD)
                    .name("&a" + t("Backup file", "Sauvegarder le fichier"))
                    .lore("&7" + t("Create a manual backup.", "Crée une backup manuelle."))
                    .build());

            inventory.setItem(34, new ItemBuilder(Material.LIME_DYE)
                    .name("&a" + t("Validate YAML", "Valider YAML"))
                    .lore("&7" + t("Check the file can be loaded.", "Vérifie que le fichier se charge correctement."))
                    .build());
        } catch (IOException | InvalidConfigurationException exception) {
            inventory.setItem(22, new ItemBuilder(Material.BARRIER)
                    .name("&c" + t("Cannot read key", "Impossible de lire la clé"))
                    .lore("&7" + trim(configService.cleanError(exception.getMessage()), 45))
                    .build());
        }

        // Back and close are placed after the try/catch so they are present whether or not the key
        // could be read.
        inventory.setItem(45, backItem(t("Keys", "Clés")));
        inventory.setItem(49, new ItemBuilder(Material.OAK_DOOR)
                .name("&c" + t("Close", "Fermer")).build());

        player.openInventory(inventory);
    }

    /**
     * Lists the backups of one file in the order listBackups returns them. The title prefix is
     * fixed English text and the file name is cut to 20 characters to stay within the 32-character
     * title limit.
     */
    public void openBackups(Player player, String pluginName, String fileName, int page) {
        int safePage = Math.max(0, page);
        ConfigHellHolder holder = new ConfigHellHolder(MenuType.BACKUPS, pluginName, fileName, null, safePage);
        Inventory inventory = Bukkit.createInventory(holder, GUI_SIZE, colorTitle("Backups: " + trim(fileName, 20)));

        ConfigFileRef file = configService.resolveConfigFile(pluginName, fileName).orElse(null);
        if (file == null) {
            inventory.setItem(22, new ItemBuilder(Material.BARRIER)
                    .name("&c" + t("File not found", "Fichier introuvable")).build());
            // With no file to show, the back button points to the keys view, matching the layout
            // of the normal path.
            inventory.setItem(45, backItem(t("Keys", "Clés")));
            player.openInventory(inventory);
            return;
        }

        List<BackupRef> backups = configService.listBackups(file);
        int perPage = itemsPerPage();
        int start = safePage * perPage;
        int end = Math.min(backups.size(), start + perPage);

        for (int index = start; index < end; index++) {
            BackupRef backup = backups.get(index);
            // Each backup shows its file name and its creation time, formatted in the server's
            // local zone.
            inventory.setItem(index - start, new ItemBuilder(Material.CLOCK)
                    .name("&e" + backup.fileName())
                    .lore("&7" + t("Date: ", "Date: ") + "&f"
                                    + BACKUP_DATE_FORMAT.format(backup.createdAt()),
                            "", "&e" + t("Click to restore this backup", "Clique pour restaurer cette backup"))
                    .build());
        }

        fillControls(inventory, page, backups.size(), "backups");
        inventory.setItem(45, backItem(t("Keys", "Clés")));
        inventory.setItem(49, new ItemBuilder(Material.EMERALD)
                .name("&a" + t("Create backup", "Créer une backup"))
                .lore("&7" + t("Backup current file.", "Sauvegarde actuelle du fichier."))
                .build());

        player.openInventory(inventory);
    }

    /**
     * Lists every plugin reported by PluginControlService with version, authors, status, YAML
     * count and dependents; enabled plugins show as lime dye and disabled ones as redstone blocks.
     */
    public void openPlugins(Player player, int page) {
        int safePage = Math.max(0, page);
        ConfigHellHolder holder = new ConfigHellHolder(MenuType.PLUGINS, null, null, null, safePage);
        Inventory inventory = Bukkit.createInventory(holder, GUI_SIZE, colorTitle(title("title-plugins", "Plugin manager", "Gestion plugins")));

        List<PluginInfo> plugins = pluginControlService.listPluginInfos();
        int perPage = itemsPerPage();
        int start = safePage * perPage;
        int end = Math.min(plugins.size(), start + perPage);

        for (int index = start; index < end; index++) {
            PluginInfo info = plugins.get(index);
            List<String> lore = new ArrayList<>();
            lore.add("&7" + t("Version: ", "Version: ") + "&f" + trim(info.version(), 35));
            lore.add("&7" + t("Author(s): ", "Auteur(s): ") + "&f" + trim(info.authorsText(), 35));
            if (info.enabled()) {
                lore.add("&7" + t("Status: ", "Statut: ") + "&a" + t("enabled", "activé"));
            } else {
                lore.add("&7" + t("Status: ", "Statut: ") + "&c" + t("disabled", "désactivé"));
            }
            // The YAML count uses the plugin's name to query ConfigService, one directory scan per
            // listed plugin.
            lore.add("&7" + t("YAML configs: ", "Configs YAML: ") + "&f" + configService.listConfigFiles(info.name()).size());
            // The dependents line is only added when there is at least one, keeping the lore short
            // for standalone plugins.
            if (!info.dependents().isEmpty()) {
                lore.add("&6" + t("Linked to: ", "Lié à: ") + "&f" + trim(String.join(", ", info.dependents()), 35));
            }
            lore.add("");
            lore.add("&e" + t("Click to manage", "Clique pour gérer"));

            inventory.setItem(index - start, new ItemBuilder(info.enabled() ? Material.LIME_DYE : Material.REDSTONE_BLOCK)
                    .name((info.enabled() ? "&a" : "&c") + info.name())
                    .lore(lore)
                    .build());
        }

        fillControls(inventory, page, plugins.size(), "plugins");
        inventory.setItem(45, backItem(t("Main menu", "Menu principal")));
        inventory.setItem(48, new ItemBuilder(Material.ANVIL)
                .name("&a" + t("Add a plugin", "Ajouter un plugin"))
                .lore("&7" + t("Put the .jar in plugins/ first.", "Mets d'abord le .jar dans plugins/."),
                        "&7" + t("Then click and write the JAR name.", "Puis clique et écris le nom du JAR."),
                        "",
                        "&e" + t("Click to type the JAR name", "Clique pour donner le nom du JAR"))
                .build());
        inventory.setItem(49, new ItemBuilder(Material.NETHER_STAR)
                .name("&d" + t("JARs in plugins/", "JARs dans plugins/"))
                .lore("&7" + t("View .jar files", "Voir les fichiers .jar"),
                        "&7" + t("loadable without restart.", "chargeables sans redémarrage."))
                .build());
        inventory.setItem(50, new ItemBuilder(Material.COMPARATOR)
                .name("&b" + t("Global config reload", "Reload configs global"))
                .lore("&7" + t("Reloads JavaPlugin#reloadConfig()", "Recharge JavaPlugin#reloadConfig()"),
                        "&7" + t("on all compatible plugins.", "sur tous les plugins compatibles."))
                .build());
        inventory.setItem(51, new ItemBuilder(Material.BOOK)
                .name("&e" + t("Security", "Sécurité"))
                .lore("&7" + t("Dangerous actions require", "Les actions dangereuses demandent"),
                        "&fconfirm &7" + t("in commands", "en commande"),
                        "&7" + t("or shift-click in GUI.", "ou shift-clic dans le GUI."))
                .build());

        player.openInventory(inventory);
    }

    /**
     * Shows one plugin in a fixed layout with a header item and action buttons. If the plugin is
     * not known to PluginControlService, only a notice and a back button are shown.
     */
    public void openPluginDetails(Player player, String pluginName, int page) {
        ConfigHellHolder holder = new ConfigHellHolder(MenuType.PLUGIN_DETAILS, pluginName, null, null, Math.max(0, page));
        Inventory inventory = Bukkit.createInventory(holder, GUI_SIZE, colorTitle("Plugin: " + trim(pluginName, 22)));

        PluginInfo info = pluginControlService.getInfo(pluginName).orElse(null);
        if (info == null) {
            inventory.setItem(22, new ItemBuilder(Material.BARRIER)
                    .name("&c" + t("Plugin not found", "Plugin introuvable"))
                    .lore("&7" + t("It may not be loaded anymore.", "Il n'est peut-être plus chargé."))
                    .build());
            inventory.setItem(45, backItem(t("Plugins", "Plugins")));
            player.openInventory(inventory);
            return;
        }

        List<String> header = new ArrayList<>();
        header.add("&7" + t("Version: ", "Version: ") + "&f" + trim(info.version(), 42));
        header.add("&7" + t("Author(s): ", "Auteur(s): ") + "&f" + trim(info.authorsText(), 42));
        if (info.enabled()) {
            header.add("&7" + t("Status: ", "Statut: ") + "&a" + t("enabled", "activé"));
        } else {
            header.add("&7" + t("Status: ", "Statut: ") + "&c" + t("disabled", "désactivé"));
        }
        // Only the last path segment of the data folder is shown, not its full path.
        header.add("&7" + t("Folder: ", "Dossier: ") + "&f" + trim(info.dataFolder().getName(), 42));
        // A blank description is skipped; a non-blank one is wrapped at 42 characters and may take
        // several lore lines.
        if (!info.description().isBlank()) {
            header.addAll(wrap("&7" + t("Description: ", "Description: ") + "&f" + info.description(), 42));
        }
        if (!info.dependents().isEmpty()) {
            header.add("&6" + t("Linked plugins: ", "Plugins liés: ") + "&f" + trim(String.join(", ", info.dependents()), 42));
        }

        // Slot 4 is the middle of the top row, above the action buttons in rows two and four.
        inventory.setItem(4, new ItemBuilder(Material.NETHER_STAR)
                .name("&b" + info.name())
                .lore(header)
                .build());

        inventory.setItem(10, new ItemBuilder(Material.LIME_DYE)
                .name("&a" + t("Enable", "Activer"))
                .lore("&7" + t("Command: ", "Commande: ") + "&f/confighell enable " + info.name())
                .build());

        // The lore names the confirm suffix needed on the command and says a shift-click also
        // confirms.
        inventory.setItem(12, new ItemBuilder(Material.REDSTONE_BLOCK)
                .name("&c" + t("Disable", "Désactiver"))
                .lore("&7" + t("To confirm, run:", "Pour confirmer, fais:"),
                        "&f/confighell disable " + info.name() + " confirm",
                        "",
                        "&c" + t("Shift-click also confirms", "Shift-clic confirme aussi"))
                .build());

        inventory.setItem(14, new ItemBuilder(Material.REPEATER)
                .name("&e" + t("Hard reload plugin", "Reload dur plugin"))
                .lore("&7" + t("Disables then enables the plugin.", "Désactive puis réactive le plugin."),
                        "&7" + t("To confirm, run:", "Pour confirmer, fais:"),
                        "&f/confighell reloadplugin " + info.name() + " confirm",
                        "",
                        "&e" + t("Prefer reload config for Paper plugins.", "Préférer reload config pour les plugins Paper."))
                .build());

        inventory.setItem(16, new ItemBuilder(Material.COMPARATOR)
                .name("&b" + t("Reload config", "Reload config"))
                .lore("&7" + t("Reloads custom command or", "Recharge commande custom ou"),
                        "&7" + "JavaPlugin#reloadConfig().",
                        "&7" + t("Command: ", "Commande: ") + "&f/confighell reloadconfig " + info.name())
                .build());

        inventory.setItem(28, new ItemBuilder(Material.CHEST)
                .name("&b" + t("Open configs", "Ouvrir les configs"))
                .lore("&7" + t("YAML files found: ", "Fichiers YAML trouvés: ") + "&f" + configService.listConfigFiles(info.name()).size())
                .build());

        inventory.setItem(30, new ItemBuilder(Material.LIME_DYE)
                .name("&a" + t("Validate YAML", "Valider YAML"))
                .lore("&7" + t("Validate all YAML of this plugin.", "Valide tous les YAML de ce plugin."))
                .build());

        inventory.setItem(32, new ItemBuilder(Material.EMERALD)
                .name("&a" + t("Backup YAML", "Backup YAML"))
                .lore("&7" + t("Create backups for all", "Crée une backup pour tous"),
                        "&7" + t("YAML files of this plugin.", "les YAML de ce plugin."))
                .build());

        // The dependency item lists depend, softdepend, loadbefore and dependents, each on one
        // trimmed line.
        inventory.setItem(34, new ItemBuilder(Material.MAP)
                .name("&7" + t("Dependencies", "Dépendances"))
                .lore(dependencyLore(info))
                .build());

        inventory.setItem(45, backItem(t("Plugins", "Plugins")));
        inventory.setItem(49, new ItemBuilder(Material.OAK_DOOR)
                .name("&c" + t("Close", "Fermer")).build());

        player.openInventory(inventory);
    }

    /**
     * Lists jar files in plugins/ as reported by listJarCandidates. Jars already loaded are greyed
     * out; the others show a shift-click hint to load them.
     */
    public void openJars(Player player, int page) {
        int safePage = Math.max(0, page);
        ConfigHellHolder holder = new ConfigHellHolder(MenuType.JARS, null, null, null, safePage);
        Inventory inventory = Bukkit.createInventory(holder, GUI_SIZE, colorTitle(title("title-jars", "Plugin JARs", "JARs plugins")));

        List<PluginJarCandidate> candidates = pluginControlService.listJarCandidates();
        int perPage = itemsPerPage();
        int start = safePage * perPage;
        int end = Math.min(candidates.size(), start + perPage);

        for (int index = start; index < end; index++) {
            PluginJarCandidate candidate = candidates.get(index);

            List<String> lore = new ArrayList<>();
            lore.add("&7" + t("File: ", "Fichier: ") + "&f" + trim(candidate.fileName(), 42));
            lore.add("&7Plugin: &f" + trim(candidate.displayPluginName(), 42));
            lore.add("&7" + t("Version: ", "Version: ") + "&f" + trim(candidate.displayVersion(), 42));
            lore.add("&7" + t("Descriptor: ", "Descripteur: ") + "&f" + candidate.descriptorText());
            // The status line and the action line below both follow loaded(), so a loaded jar
            // shows "Already loaded" twice and no load hint.
            lore.add(candidate.loaded() ? "&7" + t("Status: ", "Statut: ") + "&a" + t("Already loaded", "Déjà chargé") : "&7" + t("Status: ", "Statut: ") + "&e" + t("Not loaded", "Non chargé"));

            // An error line is added only when the candidate carries a non-null, non-blank error.
            if (candidate.error() != null && !candidate.error().isBlank()) {
                lore.add("&c" + trim(candidate.error(), 42));
            }

            lore.add("");
            if (candidate.loaded()) {
                lore.add("&7" + t("Already loaded", "Déjà chargé"));
            } else {
                lore.add("&e" + t("Shift-click to load", "Shift-clic pour charger"));
            }

            inventory.setItem(index - start, new ItemBuilder(candidate.loaded() ? Material.GRAY_DYE : Material.NETHER_STAR)
                    .name((candidate.loaded() ? "&7" : "&d") + candidate.fileName())
                    .lore(lore)
                    .build());
        }

        fillControls(inventory, page, candidates.size(), "jars");
        inventory.setItem(45, backItem(t("Plugins", "Plugins")));
        inventory.setItem(48, new ItemBuilder(Material.ANVIL)
                .name("&a" + t("Add a plugin", "Ajouter un plugin"))
                .lore("&7" + t("Click and write the JAR name in chat.", "Clique et écris le nom du JAR dans le chat."),
                        "&7" + t("Example: MyPlugin.jar", "Exemple: MyPlugin.jar"))
                .build());
        inventory.setItem(49, new ItemBuilder(Material.BOOK)
                .name("&e" + t("Command", "Commande"))
                .lore("&f/confighell loadjar <file.jar> confirm",
                        "&7" + t("Loads a jar from plugins/.", "Charge un jar depuis le dossier plugins/."))
                .build());

        player.openInventory(inventory);
    }

    /**
     * Any exception from playing the sound is swallowed, so a failed click sound never interrupts
     * the menu action that called it.
     */
    public void playClick(Player player) {
        try {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5F, 1.2F);
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds the paging buttons for list views. Previous goes in slot 46 only when page is above
     * zero; next goes in slot 52 only while items remain past this page. Example with 45 per page
     * and 90 items: page 0 checks 45 < 90 and shows next, page 1 checks 90 < 90 and does not.
     * Button lore uses 1-based numbers, so on page index 1 previous reads "Page 1" and next reads
     * "Page 3".
     */
    private void fillControls(Inventory inventory, int page, int total, String view) {
        int perPage = itemsPerPage();

        if (page > 0) {
            inventory.setItem(46, new ItemBuilder(Material.ARROW)
                    .name("&e" + t("Previous page", "Page précédente"))
                    .lore("&7" + t("Page ", "Page ") + page)
                    .build());
        }

        if ((page + 1) * perPage < total) {
            inventory.setItem(52, new ItemBuilder(Material.ARROW)
                    .name("&e" + t("Next page", "Page suivante"))
                    .lore("&7" + t("Page ", "Page ") + (page + 2))
                    .build());
        }

        // Slot 53 always shows the view name, the 1-based page number and the total item count,
        // even when the list is empty.
        inventory.setItem(53, new ItemBuilder(Material.MAP)
                .name("&7" + t("Info", "Infos"))
                .lore("&7" + t("View: ", "Vue: ") + "&f" + view,
                        "&7" + t("Page: ", "Page: ") + "&f" + (page + 1),
                        "&7" + "Total: &f" + total)
                .build());
    }

    /**
     * Reads the setting on every call, so a changed config takes effect on the next menu opened.
     * The value is clamped to 9..45: 100 becomes 45, 3 becomes 9, 27 stays 27, and a missing key
     * gives 45.
     */
    public int itemsPerPage() {
        int configured = plugin.getConfig().getInt("gui.items-per-page", DEFAULT_ITEMS_PER_PAGE);
        return Math.max(9, Math.min(DEFAULT_ITEMS_PER_PAGE, configured));
    }

    /**
     * Builds four lore lines, one per dependency list; each is joined with commas, cut to 42
     * characters, and shows the localized "none" when empty.
     */
    private List<String> dependencyLore(PluginInfo info) {
        List<String> lore = new ArrayList<>();
        lore.add("&7Depend: &f" + trim(listText(info.depend()), 42));
        lore.add("&7SoftDepend: &f" + trim(listText(info.softDepend()), 42));
        lore.add("&7LoadBefore: &f" + trim(listText(info.loadBefore()), 42));
        lore.add("&7" + t("Linked plugins: ", "Plugins liés: ") + "&f" + trim(listText(info.dependents()), 42));
        return lore;
    }

    /**
     * Both a null list and an empty one yield the localized "none", so callers need no null
     * checks.
     */
    private String listText(List<String> values) {
        if (values == null || values.isEmpty()) {
            return t("none", "aucun");
        }
        return String.join(", ", values);
    }

    /**
     * Looks up three sources in order: the language-specific key, the generic key, then the
     * built-in English/French text. For language L and key title-jars it tries gui.L.title-jars,
     * then gui.title-jars, then t. A configured value is used as is, even if empty.
     */
    private String title(String key, String english, String french) {
        String language = MessageUtil.language(plugin.getConfig());
        String localized = plugin.getConfig().getString("gui." + language + "." + key, null);
        if (localized != null) {
            return localized;
        }

        String generic = plugin.getConfig().getString("gui." + key, null);
        if (generic != null) {
            return generic;
        }

        return t(english, french);
    }

    /**
     * The text is cut to 32 characters before the dark grey prefix is added and colour codes are
     * translated, so any codes inside it count toward the 32; null falls back to the plugin name.
     */
    private String colorTitle(String text) {
        return MessageUtil.color("&8" + trim(text == null ? "NoMoreConfigHell" : text, 32));
    }

    /**
     * Null becomes an empty string. Longer text keeps maxLength minus 3 characters plus an
     * ellipsis, so the result is exactly maxLength: 50 characters with a limit of 42 keep the
     * first 39. Below a limit of 3, only the ellipsis remains.
     */
    private String trim(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /**
     * Cuts at fixed character widths, not at spaces, and starts each continuation with the grey
     * code so the colour carries over. Example: 100 characters at width 42 give a 42-character
     * line, then 2 plus 58 = 60 characters cut again to 42, then a last line of 20, three lines in
     * total.
     */
    private List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        String remaining = text;
        while (remaining.length() > width) {
            lines.add(remaining.substring(0, width));
            remaining = "&7" + remaining.substring(width);
        }
        lines.add(remaining);
        return lines;
    }

    /**
     * Read-only entries always get grey dye whatever their type. Otherwise the type string is
     * matched exactly, with all numeric names sharing one icon; any unlisted type, including plain
     * strings, falls back to paper.
     */
    private Material materialFor(ConfigEntry entry) {
        if (!entry.editable()) {
            return Material.GRAY_DYE;
        }

        return switch (entry.type()) {
            case "boolean" -> Material.LEVER;
            case "integer", "long", "double", "float", "short", "byte" -> Material.COMPARATOR;
            case "list" -> Material.BOOKSHELF;
            case "null" -> Material.LIGHT_GRAY_DYE;
            default -> Material.PAPER;
        };
    }

    /**
     * Same icon scheme as materialFor but chosen from the runtime value: any boxed number counts
     * as numeric, any List as a list, and maps or strings get paper. Null is checked after the
     * instanceof tests, which are false for null anyway.
     */
    private Material materialForValue(Object value) {
        if (value instanceof Boolean) {
            return Material.LEVER;
        }
        if (value instanceof Number) {
            return Material.COMPARATOR;
        }
        if (value instanceof List<?>) {
            return Material.BOOKSHELF;
        }
        if (value == null) {
            return Material.LIGHT_GRAY_DYE;
        }
        return Material.PAPER;
    }

    /**
     * Builds the shared back arrow; the target text only changes the lore, the slot is chosen by
     * each caller.
     */
    private ItemStack backItem(String target) {
        return new ItemBuilder(Material.ARROW)
                .name("&e" + t("Back", "Retour"))
                .lore("&7" + t("Back: ", "Retour: ") + "&f" + target)
                .build();
    }

    /**
     * Reads the config on every call, so a changed language setting applies to the next menu
     * built.
     */
    private String t(String english, String french) {
        return MessageUtil.text(plugin.getConfig(), english, french);
    }
}
