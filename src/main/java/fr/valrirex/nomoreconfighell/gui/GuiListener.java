/*
 * Handles clicks in inventories whose top holder is a ConfigHellHolder, cancelling each one and
 * routing it by the holder's menu type to a per-menu handler. Each handler maps fixed slot numbers
 * to navigation through GuiManager, to file actions through ConfigService, or to plugin actions
 * through PluginControlService. Slots below itemsPerPage are list items at index page * perPage +
 * slot. Lists are fetched again on every click, so that index is checked against current data
 * rather than against what was rendered. Value edits and JAR loading move to chat conversations,
 * and rollback, disable, reload and JAR load need a shift-click or a typed command. The public
 * helpers take a CommandSender rather than a Player, so they are not tied to the GUI.
 */
package fr.valrirex.nomoreconfighell.gui;

import fr.valrirex.nomoreconfighell.NoMoreConfigHellPlugin;
import fr.valrirex.nomoreconfighell.conversation.EditValuePrompt;
import fr.valrirex.nomoreconfighell.conversation.LoadJarPrompt;
import fr.valrirex.nomoreconfighell.model.BackupRef;
import fr.valrirex.nomoreconfighell.model.ConfigEntry;
import fr.valrirex.nomoreconfighell.model.ConfigFileRef;
import fr.valrirex.nomoreconfighell.model.PluginActionResult;
import fr.valrirex.nomoreconfighell.model.PluginInfo;
import fr.valrirex.nomoreconfighell.model.PluginJarCandidate;
import fr.valrirex.nomoreconfighell.model.ValidationResult;
import fr.valrirex.nomoreconfighell.pluginmanager.PluginControlService;
import fr.valrirex.nomoreconfighell.service.ConfigService;
import fr.valrirex.nomoreconfighell.util.MessageUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public final class GuiListener implements Listener {

    /**
     * Supplies the config that every message, prefix and language choice is read from.
     */
    private final NoMoreConfigHellPlugin plugin;
    private final ConfigService configService;
    private final PluginControlService pluginControlService;
    private final GuiManager guiManager;

    public GuiListener(NoMoreConfigHellPlugin plugin, ConfigService configService, PluginControlService pluginControlService, GuiManager guiManager) {
        this.plugin = plugin;
        this.configService = configService;
        this.pluginControlService = pluginControlService;
        this.guiManager = guiManager;
    }

    /**
     * Registered for every inventory click on the server, so the holder check below is what limits
     * it to this plugin's menus.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof ConfigHellHolder holder)) {
            return;
        }

        // Cancels before the remaining checks, so items in these menus can never be moved, even by
        // non-player clickers or by clicks in the player's own inventory.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Clicks in the bottom (player) inventory are already cancelled above and are otherwise
        // ignored.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(top)) {
            return;
        }

        // Since the clicked inventory is the top one, the raw slot equals the index in the menu;
        // the range check keeps slot numbers inside it.
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= top.getSize()) {
            return;
        }

        // The click sound plays for any in-range slot, including empty slots and actions that are
        // refused later for lack of permission.
        guiManager.playClick(player);

        // Only the menus that use a click modifier receive it: right-click for keys, shift-click
        // for backups, plugin details and jars.
        switch (holder.type()) {
            case MAIN -> handleMain(player, holder, slot);
            case FILES -> handleFiles(player, holder, slot);
            case KEYS -> handleKeys(player, holder, slot, event.isRightClick());
            case DETAILS -> handleDetails(player, holder, slot);
            case BACKUPS -> handleBackups(player, holder, slot, event.isShiftClick());
            case PLUGINS -> handlePlugins(player, holder, slot);
            case PLUGIN_DETAILS -> handlePluginDetails(player, holder, slot, event.isShiftClick());
            case JARS -> handleJars(player, holder, slot, event.isShiftClick());
        }
    }

    /**
     * Control row: 46 previous page, 52 next page, 48 plugin manager, 49 scan all files, 50
     * command help; other slots are plugin entries that open that plugin's file list.
     */
    private void handleMain(Player player, ConfigHellHolder holder, int slot) {
        List<String> pluginNames = configService.listPluginNames();
        int perPage = guiManager.itemsPerPage();

        // On page 0, slot 46 does not return here and falls through to the later checks.
        if (slot == 46 && holder.page() > 0) {
            guiManager.openMain(player, holder.page() - 1);
            return;
        }
        // Next page only when items remain: with perPage 45 and 45 names, page 0 gives 45 < 45,
        // false, so there is no second page.
        if (slot == 52 && (holder.page() + 1) * perPage < pluginNames.size()) {
            guiManager.openMain(player, holder.page() + 1);
            return;
        }
        if (slot == 48) {
            if (!can(player, "nomoreconfighell.plugins")) {
                MessageUtil.send(player, plugin.getConfig(), "no-permission");
                return;
            }
            guiManager.openPlugins(player, 0);
            return;
        }
        if (slot == 49) {
            if (!can(player, "nomoreconfighell.scan")) {
                MessageUtil.send(player, plugin.getConfig(), "no-permission");
                return;
            }
            sendScan(player);
            return;
        }
        if (slot == 50) {
            player.sendMessage(MessageUtil.color(prefix()
                    + "&7" + t("Commands: ", "Commandes: ")
                    + "&f/confighell help &8| &f/confighell plugins &8| &f/confighell jars"));
            return;
        }

        // Example: perPage 45, page 1, slot 3 gives index 48, the 49th plugin name.
        int index = holder.page() * perPage + slot;
        // slot < perPage stops control-row slots from being read as items; the index bounds cover
        // a list that shrank since the menu was drawn.
        if (slot < perPage && index >= 0 && index < pluginNames.size()) {
            guiManager.openFiles(player, pluginNames.get(index), 0);
        }
    }

    /**
     * Control row: 45 back to main page 0, 46 and 52 paging, 48 backs up the plugin's YAML, 49
     * validates all its files, 50 reloads its config; items open the key list of the chosen file.
     */
    private void handleFiles(Player player, ConfigHellHolder holder, int slot) {
        List<ConfigFileRef> files = configService.listConfigFiles(holder.pluginName());
        int perPage = guiManager.itemsPerPage();

        if (slot == 45) {
            guiManager.openMain(player, 0);
            return;
        }
        if (slot == 46 && holder.page() > 0) {
            guiManager.openFiles(player, holder.pluginName(), holder.page() - 1);
            return;
        }
        if (slot == 52 && (holder.page() + 1) * perPage < files.size()) {
            guiManager.openFiles(player, holder.pluginName(), holder.page() + 1);
            return;
        }
        if (slot == 48) {
            if (!can(player, "nomoreconfighell.backup")) {
                MessageUtil.send(player, plugin.getConfig(), "no-permission");
                return;
            }
            sendResult(player, pluginControlService.backupPluginYaml(holder.pluginName()));
            // The menu is reopened on the same page after the backup so it shows the new state;
            // the reload on slot 50 does not reopen it.
            guiManager.openFiles(player, holder.pluginName(), holder.page());
            return;
        }
        if (slot == 49) {
            if (!can(player, "nomoreconfighell.validate")) {
                MessageUtil.send(player, plugin.getConfig(), "no-permission");
                return;
            }
            validatePlugin(player, holder.pluginName());
            return;
        }
        if (slot == 50) {
            if (!can(player, "nomoreconfighell.plugins")) {
                MessageUtil.send(player, plugin.getConfig(), "no-permission");
                return;
            }
            sendResult(player, pluginControlService.reloadPluginConfig(holder.pluginName()));
            return;
        }

        int index = holder.page() * perPage + slot;
        if (slot < perPage && index >= 0 && index < files.size()) {
            ConfigFileRef ref = files.get(index);
            guiManager.openKeys(player, ref.pluginName(), ref.relativePath(), 0);
        }
    }

    /**
     * The file is resolved again from the holder's plugin name and path; if it no longer resolves,
     * every slot, including back, only shows invalid-file.
     */
    private void handleKeys(Player player, ConfigHellHolder holder, int slot, boolean rightClick) {
        Optional<ConfigFileRef> optionalRef = configService.resolveConfigFile(holder.pluginName(), holder.filePath());
        if (optionalRef.isEmpty()) {
            MessageUtil.send(player, plugin.getConfig(), "invalid-file");
            return;
        }
        ConfigFileRef ref = optionalRef.get();
        int perPage = guiManager.itemsPerPage();

        if (slot == 45) {
            guiManager.openFiles(player, holder.pluginName(), 0);
            return;
        }
        if (slot == 46 && holder.page() > 0) {
            guiManager.openKeys(player, holder.pluginName(), holder.filePath(), holder.page() - 1);
            return;
        }
        // 47 backs up the file, 49 validates it and 51 opens its backups; these work without
        // reading the entries.
        if (slot == 47) {
            createBackup(player, ref);
            return;
        }
        if (slot == 49) {
            validateFile(player, ref);
            return;
        }
        if (slot == 51) {
            guiManager.openBackups(player, holder.pluginName(), holder.filePath(), 0);
            return;
        }

        // Reading the entries can throw, so next-page and item clicks sit inside the try and a
        // read failure is reported in chat instead.
        try {
            List<ConfigEntry> entries = configService.listEntries(ref);
            if (slot == 52 && (holder.page() + 1) * perPage < entries.size()) {
                guiManager.openKeys(player, holder.pluginName(), holder.filePath(), holder.page() + 1);
                return;
            }

            int index = holder.page() * perPage + slot;
            if (slot < perPage && index >= 0 && index < entries.size()) {
                ConfigEntry entry = entries.get(index);
                // Right-click edits in chat, subject to the entry's editable flag; left-click
                // opens details and passes the current page so that details can return to it.
                if (rightClick) {
                    startEdit(player, ref, entry.path(), entry.editable());
                } else {
                    guiManager.openDetails(player, holder.pluginName(), holder.filePath(), entry.path(), holder.page());
                }
            }
        } catch (Exception e) {
            player.sendMessage(MessageUtil.color(prefix()
                    + "&c" + t("Cannot read file: ", "Impossible de lire le fichier: ")
                    + "&f" + configService.cleanError(e.getMessage())));
        }
    }

    /**
     * Slots: 16 prints the value, 28 edits it, 30 deletes it, 32 backs up the file, 34 validates
     * it, 45 returns to the key list at the stored page, 49 closes; other slots do nothing.
     */
    private void handleDetails(Player player, ConfigHellHolder holder, int slot) {
        Optional<ConfigFileRef> optionalRef = configService.resolveConfigFile(holder.pluginName(), holder.filePath());
        if (optionalRef.isEmpty()) {
            MessageUtil.send(player, plugin.getConfig(), "invalid-file");
            return;
        }
        ConfigFileRef ref = optionalRef.get();

        switch (slot) {
            case 16 -> sendGetValue(player, ref, holder.yamlPath());
            // Passes true for editable, so only the edit permission is checked here, not the
            // entry's editable flag.
            case 28 -> startEdit(player, ref, holder.yamlPath(), true);
            case 30 -> unsetValue(player, ref, holder.yamlPath());
            case 32 -> createBackup(player, ref);
            case 34 -> validateFile(player, ref);
            case 45 -> guiManager.openKeys(player, holder.pluginName(), holder.filePath(), holder.page());
            case 49 -> player.closeInventory();
            default -> {
            }
        }
    }

    /**
     * Control row: 45 back to key page 0, 46 and 52 paging, 49 creates a backup and reopens the
     * list to show it; items are backups to roll back to.
     */
    private void handleBackups(Player player, ConfigHellHolder holder, int slot, boolean shiftClick) {
        Optional<ConfigFileRef> optionalRef = configService.resolveConfigFile(holder.pluginName(), holder.filePath());
        if (optionalRef.isEmpty()) {
            MessageUtil.send(player, plugin.getConfig(), "invalid-file");
            return;
        }
        ConfigFileRef ref = optionalRef.get();

        List<BackupRef> backups = configService.listBackups(ref);
        int perPage = guiManager.itemsPerPage();

        if (slot == 45) {
            guiManager.openKeys(player, holder.pluginName(), holder.filePath(), 0);
            return;
        }
        if (slot == 46 && holder.page() > 0) {
            guiManager.openBackups(player, holder.pluginName(), holder.filePath(), holder.page() - 1);
            return;
        }
        if (slot == 49) {
            createBackup(player, ref);
            guiManager.openBackups(player, holder.pluginName(), holder.filePath(), holder.page());
            return;
        }
        if (slot == 52 && (holder.page() + 1) * perPage < backups.size()) {
            guiManager.openBackups(player, holder.pluginName(), holder.filePath(), holder.page() + 1);
            return;
        }

        int index = holder.page() * perPage + slot;
        if (slot < perPage && index >= 0 && index < backups.size()) {
            BackupRef backup = backups.get(index);
            // Shift is checked before the permission, so a plain click only prints the rollback
            // command with plugin, path and backup file name filled in.
            if (!shiftClick) {
                player.sendMessage(MessageUtil.color(prefix()
                        + "&e" + t("To confirm, run this command: ", "Pour confirmer, fais cette commande: ")
                        + "&f/confighell rollback " + ref.pluginName() + " " + ref.relativePath() + " " + backup.fileName()));
                return;
            }
            if (!can(player, "nomoreconfighell.rollback")) {
                MessageUtil.send(player, plugin.getConfig(), "no-permission");
                return;
            }
            // The key list opens on page 0 only when the restore succeeded; on failure the backups
            // menu stays open.
            if (rollback(player, ref, backup.fileName())) {
                guiManager.openKeys(player, holder.pluginName(), holder.filePath(), 0);
            }
        }
    }

    /**
     * Restores the backup, then reports rollback-ok and the auto-reload result, or the failure.
     */
    public boolean rollback(CommandSender sender, ConfigFileRef ref, String backupName) {
        try {
            // The success message names the file of the returned BackupRef, not the backupName
            // argument.
            BackupRef restored = configService.rollback(ref, backupName);
            MessageUtil.send(sender, plugin.getConfig(), "rollback-ok", Map.of("backup", restored.fileName()));
            // The auto-reload runs only after a successful restore, and its outcome does not
            // change the return value.
            sendAutoReload(sender, ref);
            return true;
        } catch (Exception e) {
            sender.sendMessage(MessageUtil.color(prefix()
                    + "&c" + t("Rollback failed: ", "Rollback impossible: ")
                    + "&f" + configService.cleanError(e.getMessage())));
            // Returning false lets the GUI caller keep the backups menu open.
            return false;
        }
    }

    /**
     * The plugins permission is checked before any slot, so without it even the back button and
     * paging do nothing.
     */
    private void handlePlugins(Player player, ConfigHellHolder holder, int slot) {
        if (!can(player, "nomoreconfighell.plugins")) {
            MessageUtil.send(player, plugin.getConfig(), "no-permission");
            return;
        }

        List<PluginInfo> infos = pluginControlService.listPluginInfos();
        int perPage = guiManager.itemsPerPage();

        if (slot == 45) {
            guiManager.openMain(player, 0);
            return;
        }
        if (slot == 46 && holder.page() > 0) {
            guiManager.openPlugins(player, holder.page() - 1);
            return;
        }
        // 48 starts the JAR-name chat prompt, 49 opens the JAR list, 50 reloads every plugin's
        // config, 51 prints command help.
        if (slot == 48) {
            startLoadJarPrompt(player);
            return;
        }
        if (slot == 49) {
            guiManager.openJars(player, 0);
            return;
        }
        if (slot == 50) {
            sendResult(player, pluginControlService.reloadAllJavaPluginConfigs());
            return;
        }
        if (slot == 51) {
            player.sendMessage(MessageUtil.color(prefix()
                    + "&7" + t("Plugin commands: ", "Commandes plugins: ")
                    + "&f/confighell plugin <name>&7, &f/confighell enable <name>&7, &f/confighell disable <name> confirm"));
            return;
        }
        if (slot == 52 && (holder.page() + 1) * perPage < infos.size()) {
            guiManager.openPlugins(player, holder.page() + 1);
            return;
        }

        int index = holder.page() * perPage + slot;
        if (slot < perPage && index >= 0 && index < infos.size()) {
            // Passes the current page so that slot 45 in the details menu returns to the same page
            // of the list.
            guiManager.openPluginDetails(player, infos.get(index).name(), holder.page());
        }
    }

    /**
     * Slots: 10 enable, 12 disable, 14 reload plugin, 16 reload config, 28 files, 30 validate, 32
     * YAML backup, 34 dependency warning, 45 back, 49 close.
     */
    private void handlePluginDetails(Player player, ConfigHellHolder holder, int slot, boolean shiftClick) {
        if (!can(player, "nomoreconfighell.plugins")) {
            MessageUtil.send(player, plugin.getConfig(), "no-permission");
            return;
        }
        String pluginName = holder.pluginName();

        switch (slot) {
            case 10 -> {
                // Enable runs on a plain click, unlike disable and reload, which need a
                // shift-click.
                sendResult(player, pluginControlService.enablePlugin(pluginName));
                // The details menu is reopened after each state change so it reflects the plugin's
                // new state.
                guiManager.openPluginDetails(player, pluginName, holder.page());
            }
            case 12 -> {
                // A plain click only prints the confirm command; shift-click counts as the
                // confirmation and runs the action.
                if (!shiftClick) {
                    player.sendMessage(MessageUtil.color(prefix()
                            + "&e" + t("To confirm, run this command: ", "Pour confirmer, fais cette commande: ")
                            + "&f/confighell disable " + pluginName + " confirm"));
                    return;
                }
                sendResult(player, pluginControlService.disablePlugin(pluginName, true));
                guiManager.openPluginDetails(player, pluginName, holder.page());
            }
            case 14 -> {
                if (!shiftClick) {
                    player.sendMessage(MessageUtil.color(prefix()
                            + "&e" + t("To confirm, run this command: ", "Pour confirmer, fais cette commande: ")
                            + "&f/confighell reloadplugin " + pluginName + " confirm"));
                    return;
                }
                sendResult(player, pluginControlService.reloadPlugin(pluginName, true));
                guiManager.openPluginDetails(player, pluginName, holder.page());
            }
            case 16 -> sendResult(player, pluginControlService.reloadPluginConfig(pluginName));
            case 28 -> guiManager.openFiles(player, pluginName, 0);
            case 30 -> validatePlugin(player, pluginName);
            case 32 -> sendResult(player, pluginControlService.backupPluginYaml(pluginName));
            case 34 -> player.sendMessage(MessageUtil.color(prefix() + "&7" + pluginControlService.dependencyWarning(pluginName)));
            case 45 -> guiManager.openPlugins(player, holder.page());
            case 49 -> player.closeInventory();
            default -> {
            }
        }
    }

    /**
     * Control row: 45 back to plugins page 0, 46 and 52 paging, 48 chat prompt for a JAR name, 49
     * prints the loadjar command; items are JAR candidates.
     */
    private void handleJars(Player player, ConfigHellHolder holder, int slot, boolean shiftClick) {
        if (!can(player, "nomoreconfighell.plugins")) {
            MessageUtil.send(player, plugin.getConfig(), "no-permission");
            return;
        }

        List<PluginJarCandidate> jars = pluginControlService.listJarCandidates();
        int perPage = guiManager.itemsPerPage();

        if (slot == 45) {
            guiManager.openPlugins(player, 0);
            return;
        }
        if (slot == 46 && holder.page() > 0) {
            guiManager.openJars(player, holder.page() - 1);
            return;
        }
        if (slot == 48) {
            startLoadJarPrompt(player);
            return;
        }
        if (slot == 49) {
            player.sendMessage(MessageUtil.color(prefix()
                    + "&7" + t("Command: ", "Commande: ")
                    + "&f/confighell loadjar <file.jar> confirm"));
            return;
        }
        if (slot == 52 && (holder.page() + 1) * perPage < jars.size()) {
            guiManager.openJars(player, holder.page() + 1);
            return;
        }

        int index = holder.page() * perPage + slot;
        if (slot < perPage && index >= 0 && index < jars.size()) {
            PluginJarCandidate jar = jars.get(index);
            // The already-loaded check comes before the shift check, so a loaded JAR never gets a
            // confirm hint.
            if (jar.loaded()) {
                player.sendMessage(MessageUtil.color(prefix()
                        + "&e" + t("This plugin is already loaded.", "Ce plugin est déjà chargé.")));
                return;
            }
            if (!shiftClick) {
                player.sendMessage(MessageUtil.color(prefix()
                        + "&e" + t("To confirm, run this command: ", "Pour confirmer, fais cette commande: ")
                        + "&f/confighell loadjar " + jar.fileName() + " confirm"));
                return;
            }
            sendResult(player, pluginControlService.loadJar(jar.fileName(), true));
            // The list is reopened on the same page so the loaded state of each JAR is refreshed.
            guiManager.openJars(player, holder.page());
        }
    }

    /**
     * Also checks the permission itself, since it is reached from both the plugins and the jars
     * menus.
     */
    private void startLoadJarPrompt(Player player) {
        if (!can(player, "nomoreconfighell.plugins")) {
            MessageUtil.send(player, plugin.getConfig(), "no-permission");
            return;
        }
        // The inventory is closed first so that the player's next chat line goes to the prompt.
        player.closeInventory();
        player.sendMessage(MessageUtil.color(prefix()
                + "&e" + t("Write the JAR file name in chat. Example: MyPlugin.jar", "Écris le nom du fichier JAR dans le chat. Exemple: MyPlugin.jar")));
        // Modal conversation without local echo: typing cancel ends it, and it times out after 60
        // seconds of no input.
        new ConversationFactory(plugin)
                .withModality(true)
                .withLocalEcho(false)
                .withEscapeSequence("cancel")
                .withTimeout(60)
                .withFirstPrompt(new LoadJarPrompt(plugin, pluginControlService))
                .buildConversation(player)
                .begin();
    }

    /**
     * The checks run in order: the editable flag, then the permission, and only then is the menu
     * closed, so a refused edit leaves the menu open.
     */
    private void startEdit(Player player, ConfigFileRef ref, String path, boolean editable) {
        if (!editable) {
            player.sendMessage(MessageUtil.color(prefix()
                    + "&c" + t("This value cannot be edited in GUI.", "Cette valeur n'est pas modifiable par le GUI.")));
            return;
        }
        if (!can(player, "nomoreconfighell.edit")) {
            MessageUtil.send(player, plugin.getConfig(), "no-permission");
            return;
        }
        player.closeInventory();
        // Runs the same conversation settings as the JAR prompt, with an EditValuePrompt bound to
        // this file and YAML path.
        new ConversationFactory(plugin)
                .withModality(true)
                .withLocalEcho(false)
                .withEscapeSequence("cancel")
                .withTimeout(60)
                .withFirstPrompt(new EditValuePrompt(plugin, configService, ref, path))
                .buildConversation(player)
                .begin();
    }

    /**
     * After removal it runs the auto-reload and reopens the key list at page 0, since the entry
     * list has shrunk; on failure the details menu stays open.
     */
    private void unsetValue(Player player, ConfigFileRef ref, String path) {
        if (!can(player, "nomoreconfighell.edit")) {
            MessageUtil.send(player, plugin.getConfig(), "no-permission");
            return;
        }
        try {
            configService.unsetValue(ref, path);
            MessageUtil.send(player, plugin.getConfig(), "value-removed", Map.of("path", path));
            sendAutoReload(player, ref);
            guiManager.openKeys(player, ref.pluginName(), ref.relativePath(), 0);
        } catch (Exception e) {
            player.sendMessage(MessageUtil.color(prefix()
                    + "&c" + t("Delete failed: ", "Suppression impossible: ")
                    + "&f" + configService.cleanError(e.getMessage())));
        }
    }

    /**
     * Does not reopen any menu itself; callers that need to show the new backup reopen their own
     * view.
     */
    private void createBackup(Player player, ConfigFileRef ref) {
        if (!can(player, "nomoreconfighell.backup")) {
            MessageUtil.send(player, plugin.getConfig(), "no-permission");
            return;
        }
        try {
            BackupRef backup = configService.backupFile(ref);
            MessageUtil.send(player, plugin.getConfig(), "backup-created", Map.of("backup", backup.fileName()));
        } catch (Exception e) {
            player.sendMessage(MessageUtil.color(prefix()
                    + "&c" + t("Backup failed: ", "Sauvegarde impossible: ")
                    + "&f" + configService.cleanError(e.getMessage())));
        }
    }

    /**
     * A valid file reports its display name; an invalid one reports the error text from the
     * validation result.
     */
    private void validateFile(Player player, ConfigFileRef ref) {
        if (!can(player, "nomoreconfighell.validate")) {
            MessageUtil.send(player, plugin.getConfig(), "no-permission");
            return;
        }
        ValidationResult result = configService.validate(ref);
        if (result.valid()) {
            MessageUtil.send(player, plugin.getConfig(), "validation-ok", Map.of("file", ref.displayName()));
        } else {
            MessageUtil.send(player, plugin.getConfig(), "invalid-yaml", Map.of("error", result.error()));
        }
    }

    /**
     * Prints one line per invalid file, then a summary of counts; an empty file list gives 0
     * valid, 0 invalid. No permission is checked here.
     */
    public void validatePlugin(CommandSender sender, String pluginName) {
        List<ConfigFileRef> files = configService.listConfigFiles(pluginName);
        int valid = 0;
        int invalid = 0;
        for (ConfigFileRef ref : files) {
            ValidationResult result = configService.validate(ref);
            if (result.valid()) {
                valid++;
            } else {
                invalid++;
                sender.sendMessage(MessageUtil.color(prefix() + "&c" + ref.relativePath() + " &7» &f" + result.error()));
            }
        }
        sender.sendMessage(MessageUtil.color(prefix()
                + "&a" + t("Validation finished for ", "Validation terminée pour ") + "&f" + pluginName + "&a. "
                + t("Valid: ", "Valides: ") + "&f" + valid + "&a, "
                + t("invalid: ", "invalides: ") + "&f" + invalid));
    }

    /**
     * Counts invalid results, then derives valid as size minus invalid, so each result counts
     * exactly once.
     */
    public void sendScan(CommandSender sender) {
        List<ValidationResult> results = configService.scanAll();
        long invalid = results.stream().filter(r -> !r.valid()).count();
        long valid = results.size() - invalid;

        sender.sendMessage(MessageUtil.color(prefix()
                + "&a" + t("Scan finished. Valid YAML: ", "Scan terminé. YAML valides: ") + "&f" + valid
                + "&a, " + t("invalid: ", "invalides: ") + "&f" + invalid));
        // Lists at most 10 errors: with 13 invalid files it prints 10 lines, then "+ 3 other
        // errors not shown".
        results.stream().filter(r -> !r.valid()).limit(10).forEach(result ->
                sender.sendMessage(MessageUtil.color(prefix() + "&c" + result.ref().displayName() + " &7» &f" + result.error()))
        );
        if (invalid > 10) {
            sender.sendMessage(MessageUtil.color(prefix()
                    + "&7+ " + (invalid - 10) + " " + t("other errors not shown.", "autres erreurs non affichées.")));
        }
    }

    /**
     * A missing path yields null, which formatValue still renders; the two header lines use
     * ChatColor directly and carry no prefix.
     */
    public void sendGetValue(CommandSender sender, ConfigFileRef ref, String path) {
        try {
            // Both the lookup and formatting sit in the try, so any read error is reported with
            // the cleaned message.
            Object value = configService.getValue(ref, path).orElse(null);
            sender.sendMessage(ChatColor.AQUA + ref.displayName() + ChatColor.GRAY + " > " + ChatColor.WHITE + path);
            sender.sendMessage(ChatColor.GRAY + t("Value: ", "Valeur: ") + ChatColor.WHITE + MessageUtil.formatValue(value));
        } catch (Exception e) {
            sender.sendMessage(MessageUtil.color(prefix()
                    + "&c" + t("Read failed: ", "Lecture impossible: ")
                    + "&f" + configService.cleanError(e.getMessage())));
        }
    }

    /**
     * Asks the plugin service to react to an edit of this file; success is shown in green,
     * otherwise in yellow as a warning rather than red.
     */
    public void sendAutoReload(CommandSender sender, ConfigFileRef ref) {
        PluginActionResult result = pluginControlService.reloadAfterConfigEdit(ref.pluginName(), ref.relativePath());
        sender.sendMessage(MessageUtil.color(prefix() + (result.success() ? "&a" : "&e")
                + t("Auto-reload: ", "Auto-reload: ") + result.message()));
    }

    /**
     * Shows the result message in green on success and red on failure.
     */
    public void sendResult(CommandSender sender, PluginActionResult result) {
        sender.sendMessage(MessageUtil.color(prefix() + (result.success() ? "&a" : "&c") + result.message()));
    }

    /**
     * The admin node grants every action on its own, in addition to each specific node.
     */
    private boolean can(Player player, String permission) {
        return player.hasPermission(permission) || player.hasPermission("nomoreconfighell.admin");
    }

    /**
     * Read from the plugin config on each call, so a change to the config shows without a restart.
     */
    private String prefix() {
        return MessageUtil.prefix(plugin.getConfig());
    }

    /**
     * Hands both language variants with the plugin config to MessageUtil.text, which picks the one
     * shown.
     */
    private String t(String en, String fr) {
        return MessageUtil.text(plugin.getConfig(), en, fr);
    }
}
