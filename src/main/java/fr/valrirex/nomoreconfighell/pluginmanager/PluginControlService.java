/*
 * Manages the plugins of a Bukkit/Paper server: it lists loaded plugins with their descriptor data
 * and reverse dependencies, enables, disables and hard-reloads them, reloads their configs after
 * an edit, backs up their YAML files, and scans and loads JARs from the plugins directory. Every
 * lookup by name goes through resolveLoadedPlugin, which tries an exact match and then a
 * case-insensitive one. Disable and hard reload first pass safetyCheck, which reads the self,
 * protected-list and confirmation settings from this plugin's config; loadJar applies its own
 * toggle and confirmation. Outcomes come back as PluginActionResult values with bilingual text
 * from t, and most server calls are wrapped so that errors become failed results.
 */
package fr.valrirex.nomoreconfighell.pluginmanager;

import fr.valrirex.nomoreconfighell.NoMoreConfigHellPlugin;
import fr.valrirex.nomoreconfighell.model.ConfigFileRef;
import fr.valrirex.nomoreconfighell.model.PluginActionResult;
import fr.valrirex.nomoreconfighell.model.PluginInfo;
import fr.valrirex.nomoreconfighell.model.PluginJarCandidate;
import fr.valrirex.nomoreconfighell.service.ConfigService;
import fr.valrirex.nomoreconfighell.util.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Actions de pilotage des plugins Bukkit.
 *
 * Le hard reload désactive puis réactive le plugin ; les classes du JAR
 * ne sont pas remplacées sans redémarrage du serveur.
 */
public final class PluginControlService {
    /**
     * Owning plugin; it supplies the config that every setting is read from, plus the server,
     * logger and its own name for self checks.
     */
    private final NoMoreConfigHellPlugin plugin;
    /**
     * Supplies the plugins directory, the YAML file listing, backups and the error-message
     * cleaning used in failure texts.
     */
    private final ConfigService configService;

    public PluginControlService(NoMoreConfigHellPlugin plugin, ConfigService configService) {
        this.plugin = plugin;
        this.configService = configService;
    }

    /**
     * Builds one PluginInfo per loaded plugin and sorts them by name, ignoring case. Each toInfo
     * call scans every plugin again to find dependents, so the work grows with the square of the
     * plugin count.
     */
    public List<PluginInfo> listPluginInfos() {
        List<PluginInfo> result = new ArrayList<>();
        for (Plugin loaded : manager().getPlugins()) {
            result.add(toInfo(loaded));
        }
        result.sort(Comparator.comparing(PluginInfo::name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * Returns names in the same case-insensitive order, but still builds full infos, dependent
     * scan included.
     */
    public List<String> listLoadedPluginNames() {
        return listPluginInfos().stream().map(PluginInfo::name).toList();
    }

    /**
     * Tries the manager's exact lookup first, then a linear case-insensitive scan, so "myplugin"
     * still finds a plugin registered as "MyPlugin". Null or blank input gives an empty result
     * without touching the manager.
     */
    public Optional<Plugin> resolveLoadedPlugin(String pluginName) {
        if (pluginName == null || pluginName.isBlank()) return Optional.empty();
        Plugin exact = manager().getPlugin(pluginName);
        if (exact != null) return Optional.of(exact);
        for (Plugin loaded : manager().getPlugins()) {
            if (loaded.getName().equalsIgnoreCase(pluginName)) return Optional.of(loaded);
        }
        return Optional.empty();
    }

    public Optional<PluginInfo> getInfo(String pluginName) {
        return resolveLoadedPlugin(pluginName).map(this::toInfo);
    }

    /**
     * Runs no safetyCheck, so protected plugins and this plugin itself can be enabled without
     * confirmation. A plugin that is already enabled counts as success, not failure.
     */
    public PluginActionResult enablePlugin(String pluginName) {
        Optional<Plugin> found = resolveLoadedPlugin(pluginName);
        if (found.isEmpty()) return PluginActionResult.fail(t("Plugin not found or not loaded yet.", "Plugin introuvable ou pas encore chargé."));
        Plugin target = found.get();
        if (target.isEnabled()) return PluginActionResult.ok(t(target.getName() + " is already enabled.", target.getName() + " est déjà activé."));
        return enableLoadedPlugin(target);
    }

    public PluginActionResult disablePlugin(String pluginName, boolean confirmed) {
        Optional<Plugin> found = resolveLoadedPlugin(pluginName);
        if (found.isEmpty()) return PluginActionResult.fail(t("Plugin not found.", "Plugin introuvable."));
        Plugin target = found.get();

        // The guard runs before the already-disabled test, so a refused or unconfirmed request
        // fails even when the plugin is already off.
        PluginActionResult guard = safetyCheck(target, confirmed, "/confighell disable " + target.getName() + " confirm");
        if (!guard.success()) return guard;
        if (!target.isEnabled()) return PluginActionResult.ok(t(target.getName() + " is already disabled.", target.getName() + " est déjà désactivé."));

        try {
            manager().disablePlugin(target);
            // The manager can fail to disable a plugin without throwing, so the state is read
            // again to tell real success from a silent failure.
            if (target.isEnabled()) return PluginActionResult.fail(t(target.getName() + " could not be disabled.", target.getName() + " n'a pas pu se désactiver."));
            return PluginActionResult.ok(t(target.getName() + " disabled.", target.getName() + " désactivé."));
        } catch (Throwable ex) {
            return PluginActionResult.fail(t("Disable failed: ", "Désactivation impossible: ") + configService.cleanError(ex.getMessage()));
        }
    }

    /**
     * Disables and re-enables the same registered plugin; its classes and class loader are kept,
     * only its enable/disable lifecycle runs again.
     */
    public PluginActionResult reloadPlugin(String pluginName, boolean confirmed) {
        Optional<Plugin> found = resolveLoadedPlugin(pluginName);
        if (found.isEmpty()) return PluginActionResult.fail(t("Plugin not found.", "Plugin introuvable."));
        Plugin target = found.get();

        PluginActionResult guard = safetyCheck(target, confirmed, "/confighell reloadplugin " + target.getName() + " confirm");
        if (!guard.success()) return guard;

        String name = target.getName();
        // Scans every JAR in the plugins directory before anything changes; the result is used
        // only to add a hint when re-enabling fails.
        boolean paper = hasPaperDescriptor(name);

        try {
            // A plugin that is already disabled is only enabled, with no disable step.
            if (target.isEnabled()) manager().disablePlugin(target);
            // Looks the name up again after disabling, in case the manager now returns another
            // instance; it falls back to the original object.
            Plugin current = resolveLoadedPlugin(name).orElse(target);
            PluginActionResult enable = enableLoadedPlugin(current);
            if (enable.success()) {
                return PluginActionResult.ok(t(name + " hard reload finished. JAR classes are not replaced without a restart.",
                        name + " reload dur terminé. Les classes du .jar ne sont pas remplacées sans redémarrage."));
            }
            if (paper) {
                return PluginActionResult.fail(enable.message() + " " +
                        t("This looks like a Paper plugin. Some Paper plugins cannot be hard-reloaded safely; use /confighell reloadconfig " + name + " or restart the server.",
                                "Ce plugin ressemble à un plugin Paper. Certains plugins Paper ne peuvent pas être hard-reload proprement; utilise /confighell reloadconfig " + name + " ou redémarre le serveur."));
            }
            return enable;
        } catch (Throwable ex) {
            return PluginActionResult.fail(t("Reload failed: ", "Reload impossible: ") + configService.cleanError(ex.getMessage()));
        }
    }

    public PluginActionResult reloadPluginConfig(String pluginName) {
        return reloadAfterConfigEdit(pluginName, "config.yml");
    }

    /**
     * Tries options in a fixed order: the auto-reload toggle (default true), configured reload
     * commands, a hard reload if enabled (default false), JavaPlugin.reloadConfig, and finally
     * failure. Turning the toggle off returns success without reloading anything. Every message
     * assumes the caller has already saved the file.
     */
    public PluginActionResult reloadAfterConfigEdit(String pluginName, String fileName) {
        if (!plugin.getConfig().getBoolean("plugin-manager.auto-reload-after-config-save", true)) {
            return PluginActionResult.ok(t("Auto-reload disabled in config.", "Auto-reload désactivé dans la config."));
        }

        Optional<Plugin> found = resolveLoadedPlugin(pluginName);
        if (found.isEmpty()) {
            return PluginActionResult.fail(t("Saved, but the plugin is not loaded so it cannot be reloaded.",
                    "Sauvegardé, mais le plugin n'est pas chargé donc il ne peut pas être reload."));
        }
        Plugin target = found.get();

        // Configured commands take priority over every built-in reload method, including the hard
        // reload.
        List<String> commands = configuredReloadCommands(target.getName(), fileName);
        if (!commands.isEmpty()) {
            int ok = 0;
            for (String command : commands) {
                if (dispatchReloadCommand(command, target.getName(), fileName)) ok++;
            }
            // Success needs every dispatch to return true; with three commands and two successes
            // the result is a failure.
            if (ok == commands.size()) {
                return PluginActionResult.ok(t("Saved and reload command executed for " + target.getName() + ".",
                        "Sauvegardé et commande de reload exécutée pour " + target.getName() + "."));
            }
            return PluginActionResult.fail(t("Saved, but at least one reload command failed. Check the console.",
                    "Sauvegardé, mais au moins une commande de reload a échoué. Regarde la console."));
        }

        if (plugin.getConfig().getBoolean("plugin-manager.hard-reload-after-config-save", false)) {
            // When this plugin is the target it only reloads its own config rather than disabling
            // itself mid-call.
            if (target.getName().equalsIgnoreCase(plugin.getName())) {
                plugin.reloadConfig();
                return PluginActionResult.ok(t("Saved and NoMoreConfigHell config reloaded.", "Sauvegardé et config de NoMoreConfigHell rechargée."));
            }
            // Passing confirmed as true skips the confirmation prompt, but the self and
            // protected-plugin refusals in safetyCheck still apply.
            return reloadPlugin(target.getName(), true);
        }

        if (target instanceof JavaPlugin javaPlugin) {
            try {
                javaPlugin.reloadConfig();
                // When the target shares this plugin's name, the owning plugin's config is
                // reloaded as well, through the plugin field.
                if (target.getName().equalsIgnoreCase(plugin.getName())) plugin.reloadConfig();
                return PluginActionResult.ok(t("Saved and Bukkit config reloaded for " + target.getName() + ".",
                        "Sauvegardé et config Bukkit reload pour " + target.getName() + "."));
            } catch (Throwable ex) {
                return PluginActionResult.fail(t("Saved, but config reload failed: ", "Sauvegardé, mais reload config impossible: ") + configService.cleanError(ex.getMessage()));
            }
        }

        // Reached only by plugins that are not JavaPlugin instances and have no configured
        // command.
        return PluginActionResult.fail(t("Saved, but this plugin does not expose JavaPlugin#reloadConfig(). Add a command in plugin-manager.reload-commands.",
                "Sauvegardé, mais ce plugin n'expose pas JavaPlugin#reloadConfig(). Ajoute une commande dans plugin-manager.reload-commands."));
    }

    /**
     * Reloads the config of every loaded JavaPlugin; other plugin types are skipped and not
     * counted. Exceptions are counted rather than rethrown, so 10 successes and 1 error give a
     * failed result reporting both numbers.
     */
    public PluginActionResult reloadAllJavaPluginConfigs() {
        int ok = 0;
        int failed = 0;
        for (Plugin loaded : manager().getPlugins()) {
            if (!(loaded instanceof JavaPlugin javaPlugin)) continue;
            try {
                javaPlugin.reloadConfig();
                ok++;
            } catch (Throwable ex) {
                failed++;
            }
        }
        if (failed == 0) return PluginActionResult.ok(t("Configs reloaded for " + ok + " plugin(s).", "Configs rechargées pour " + ok + " plugin(s)."));
        return PluginActionResult.fail(t("Configs reloaded: " + ok + ", failures: " + failed + ". Check the console.",
                "Configs rechargées: " + ok + ", échecs: " + failed + ". Regarde la console."));
    }

    /**
     * Does not check that the plugin is loaded; the name goes to configService as given. Only
     * IOException is counted as a failure, so other exceptions from backupFile propagate to the
     * caller.
     */
    public PluginActionResult backupPluginYaml(String pluginName) {
        List<ConfigFileRef> refs = configService.listConfigFiles(pluginName);
        if (refs.isEmpty()) return PluginActionResult.fail(t("No YAML file found for " + pluginName + ".", "Aucun fichier YAML trouvé pour " + pluginName + "."));
        int ok = 0;
        int failed = 0;
        for (ConfigFileRef ref : refs) {
            try {
                configService.backupFile(ref);
                ok++;
            } catch (IOException ex) {
                failed++;
            }
        }
        if (failed == 0) return PluginActionResult.ok(t("Backups created for " + ok + " YAML file(s) of " + pluginName + ".",
                "Backups créées pour " + ok + " fichier(s) YAML de " + pluginName + "."));
        return PluginActionResult.fail(t("Backups created: " + ok + ", failures: " + failed + ".", "Backups créées: " + ok + ", échecs: " + failed + "."));
    }

    /**
     * Keeps regular files whose name ends in .jar in any case, opens and parses each one, and
     * sorts by file name ignoring case. listFiles returns null when the directory is missing or
     * unreadable, which gives an empty list.
     */
    public List<PluginJarCandidate> listJarCandidates() {
        File[] files = configService.getPluginsDirectory().listFiles(file -> file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".jar"));
        if (files == null) return List.of();
        List<PluginJarCandidate> result = new ArrayList<>();
        for (File file : files) result.add(readJarCandidate(file));
        result.sort(Comparator.comparing(PluginJarCandidate::fileName, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * Checks run in order: the config toggle (default true), confirmation, path resolution, then a
     * duplicate-name check, all before the manager is called.
     */
    public PluginActionResult loadJar(String fileName, boolean confirmed) {
        if (!plugin.getConfig().getBoolean("plugin-manager.allow-load-jar-command", true)) {
            return PluginActionResult.fail(t("Dynamic JAR loading is disabled in the config.", "Le chargement dynamique de .jar est désactivé dans la config."));
        }
        if (requiresDangerConfirm() && !confirmed) return confirmation("/confighell loadjar " + fileName + " confirm");

        Optional<File> optionalFile = resolveJarFile(fileName);
        if (optionalFile.isEmpty()) return PluginActionResult.fail(t("JAR file not found in plugins/.", "Fichier .jar introuvable dans le dossier plugins/."));
        File jarFile = optionalFile.get();
        PluginJarCandidate descriptor = readJarCandidate(jarFile);
        // If the descriptor could not be read, its name is null and the duplicate check is
        // skipped, leaving the manager to reject the JAR.
        if (descriptor.pluginName() != null && resolveLoadedPlugin(descriptor.pluginName()).isPresent()) {
            return PluginActionResult.fail(t("Plugin " + descriptor.pluginName() + " is already loaded.", "Le plugin " + descriptor.pluginName() + " est déjà chargé."));
        }

        try {
            // Loading registers the plugin but does not enable it; enableLoadedPlugin does that as
            // a second step.
            Plugin loaded = manager().loadPlugin(jarFile);
            if (loaded == null) return PluginActionResult.fail(t("Paper did not return a loaded plugin. Check the console.", "Paper n'a pas retourné de plugin chargé. Regarde la console."));
            PluginActionResult enable = enableLoadedPlugin(loaded);
            if (enable.success()) return PluginActionResult.ok(t(loaded.getName() + " loaded and enabled from " + jarFile.getName() + ".",
                    loaded.getName() + " chargé et activé depuis " + jarFile.getName() + "."));
            return enable;
        } catch (Throwable ex) {
            // The Paper-specific hint is added only when the descriptor scan found
            // paper-plugin.yml.
            String paper = descriptor.paperDescriptor() ? " " + t("This JAR uses paper-plugin.yml; runtime loading can require a restart on Paper.",
                    "Ce JAR utilise paper-plugin.yml; le chargement à chaud peut demander un redémarrage sur Paper.") : "";
            return PluginActionResult.fail(t("Load failed: ", "Chargement impossible: ") + configService.cleanError(ex.getMessage()) + paper);
        }
    }

    /**
     * Defaults to true, so dangerous actions ask for confirmation unless the config turns it off.
     */
    public boolean requiresDangerConfirm() {
        return plugin.getConfig().getBoolean("plugin-manager.require-confirmation-for-dangerous-actions", true);
    }

    /**
     * A missing or empty list falls back to this plugin plus two fixed names. A non-empty list
     * replaces the defaults entirely; this plugin stays guarded only by the separate self check.
     */
    public List<String> protectedPlugins() {
        List<String> configured = plugin.getConfig().getStringList("plugin-manager.protected-plugins");
        if (configured.isEmpty()) return List.of(plugin.getName(), "LuckPerms", "Vault");
        return configured;
    }

    /**
     * Returns an empty string when the plugin is not loaded or nothing depends on it, so callers
     * can append the result without checking.
     */
    public String dependencyWarning(String pluginName) {
        Optional<PluginInfo> info = getInfo(pluginName);
        if (info.isEmpty() || info.get().dependents().isEmpty()) return "";
        return t("Linked plugins: ", "Plugins liés: ") + String.join(", ", info.get().dependents());
    }

    /**
     * Resolves the plugin by name before and after enabling, falling back to the given object, and
     * judges success by isEnabled, because enablePlugin can fail without throwing.
     */
    private PluginActionResult enableLoadedPlugin(Plugin target) {
        try {
            Plugin before = resolveLoadedPlugin(target.getName()).orElse(target);
            manager().enablePlugin(before);
            Plugin after = resolveLoadedPlugin(target.getName()).orElse(before);
            if (!after.isEnabled()) return PluginActionResult.fail(t(after.getName() + " could not be enabled. Check the console.",
                    after.getName() + " n'a pas pu s'activer. Regarde la console."));
            return PluginActionResult.ok(t(after.getName() + " enabled.", after.getName() + " activé."));
        } catch (Throwable ex) {
            return PluginActionResult.fail(t("Enable failed: ", "Activation impossible: ") + configService.cleanError(ex.getMessage()));
        }
    }

    /**
     * Checks run in order: self-management, protected list, confirmation. A refusal from an
     * earlier check is returned even when the request is confirmed. Callers only read success, so
     * the "ok" text is never shown.
     */
    private PluginActionResult safetyCheck(Plugin target, boolean confirmed, String confirmCommand) {
        if (isSelf(target) && !plugin.getConfig().getBoolean("plugin-manager.allow-manage-self", false)) {
            return PluginActionResult.fail(t("Action refused on NoMoreConfigHell. Set plugin-manager.allow-manage-self to true to allow it.",
                    "Action refusée sur NoMoreConfigHell. Active plugin-manager.allow-manage-self pour l'autoriser."));
        }
        if (isProtected(target) && !plugin.getConfig().getBoolean("plugin-manager.allow-manage-protected-plugins", false)) {
            return PluginActionResult.fail(t(target.getName() + " is protected in the config.", target.getName() + " est protégé dans la config."));
        }
        if (requiresDangerConfirm() && !confirmed) {
            return confirmation(confirmCommand);
        }
        return PluginActionResult.ok("ok");
    }

    /**
     * Returned as a failure so callers stop, with the exact command to rerun with confirm in the
     * message.
     */
    private PluginActionResult confirmation(String command) {
        return PluginActionResult.fail(t("Confirmation required. To confirm, run this command: " + command,
                "Confirmation requise. Pour confirmer, fais cette commande: " + command));
    }

    private boolean isSelf(Plugin target) {
        return target.getName().equalsIgnoreCase(plugin.getName());
    }

    /**
     * Reads the protected list again on every call, so config changes apply without a restart.
     */
    private boolean isProtected(Plugin target) {
        for (String protectedName : protectedPlugins()) {
            if (target.getName().equalsIgnoreCase(protectedName)) return true;
        }
        return false;
    }

    /**
     * A null or blank version becomes a localized "unknown", null text fields become empty
     * strings, and null lists become empty immutable lists.
     */
    private PluginInfo toInfo(Plugin loaded) {
        PluginDescriptionFile descriptor = loaded.getDescription();
        return new PluginInfo(
                loaded.getName(),
                nullToUnknown(descriptor.getVersion()),
                nullToEmpty(descriptor.getDescription()),
                safeList(descriptor.getAuthors()),
                nullToEmpty(descriptor.getWebsite()),
                loaded.isEnabled(),
                loaded.getDataFolder(),
                safeList(descriptor.getDepend()),
                safeList(descriptor.getSoftDepend()),
                safeList(descriptor.getLoadBefore()),
                findDependents(loaded.getName())
        );
    }

    /**
     * Collects other plugins that name this one in depend or softdepend, ignoring case; loadbefore
     * entries are not considered. The plugin itself is skipped, and the names are sorted ignoring
     * case.
     */
    private List<String> findDependents(String pluginName) {
        List<String> dependents = new ArrayList<>();
        for (Plugin loaded : manager().getPlugins()) {
            if (loaded.getName().equalsIgnoreCase(pluginName)) continue;
            PluginDescriptionFile descriptor = loaded.getDescription();
            if (containsIgnoreCase(descriptor.getDepend(), pluginName) || containsIgnoreCase(descriptor.getSoftDepend(), pluginName)) {
                dependents.add(loaded.getName());
            }
        }
        dependents.sort(String.CASE_INSENSITIVE_ORDER);
        return dependents;
    }

    /**
     * Opens the JAR, reads its descriptor as UTF-8 YAML and reports name, version, whether that
     * name is already loaded, and the descriptor type. Any exception, such as a corrupt archive or
     * malformed YAML, gives an INVALID candidate whose note is the cleaned error message.
     */
    private PluginJarCandidate readJarCandidate(File file) {
        try (JarFile jarFile = new JarFile(file)) {
            JarEntry pluginYml = jarFile.getJarEntry("plugin.yml");
            JarEntry paperPluginYml = jarFile.getJarEntry("paper-plugin.yml");
            if (pluginYml == null && paperPluginYml == null) {
                return new PluginJarCandidate(file, null, null, false, "plugin.yml / paper-plugin.yml missing", PluginJarCandidate.DescriptorType.MISSING);
            }
            PluginJarCandidate.DescriptorType type = descriptorType(pluginYml != null, paperPluginYml != null);
            // When both descriptors exist, paper-plugin.yml is the one parsed for name and
            // version.
            JarEntry descriptor = paperPluginYml != null ? paperPluginYml : pluginYml;
            String yaml = new String(jarFile.getInputStream(descriptor).readAllBytes(), StandardCharsets.UTF_8);
            YamlConfiguration config = new YamlConfiguration();
            config.loadFromString(yaml);
            String name = config.getString("name", null);
            String version = config.getString("version", null);
            // A descriptor without a name is reported as not loaded.
            boolean loaded = name != null && resolveLoadedPlugin(name).isPresent();
            return new PluginJarCandidate(file, name, version, loaded, "", type);
        } catch (Throwable ex) {
            return new PluginJarCandidate(file, null, null, false, configService.cleanError(ex.getMessage()), PluginJarCandidate.DescriptorType.INVALID);
        }
    }

    /**
     * Maps the two presence flags to a type; for example, true and true give BOTH, and false and
     * true give PAPER.
     */
    private PluginJarCandidate.DescriptorType descriptorType(boolean hasBukkit, boolean hasPaper) {
        if (hasBukkit && hasPaper) return PluginJarCandidate.DescriptorType.BOTH;
        if (hasPaper) return PluginJarCandidate.DescriptorType.PAPER;
        if (hasBukkit) return PluginJarCandidate.DescriptorType.BUKKIT;
        return PluginJarCandidate.DescriptorType.MISSING;
    }

    /**
     * Parses every JAR in the plugins directory on each call; the first candidate whose name
     * matches, ignoring case, decides the result.
     */
    private boolean hasPaperDescriptor(String pluginName) {
        for (PluginJarCandidate candidate : listJarCandidates()) {
            if (candidate.pluginName() != null && candidate.pluginName().equalsIgnoreCase(pluginName)) return candidate.paperDescriptor();
        }
        return false;
    }

    /**
     * Turns a user-supplied name into a JAR file that must stay inside the plugins directory.
     */
    private Optional<File> resolveJarFile(String fileName) {
        // A NUL character would make the path invalid, so such names are rejected before any path
        // is built.
        if (fileName == null || fileName.isBlank() || fileName.contains("\0")) return Optional.empty();
        // The suffix check is case-sensitive, so "Foo" becomes "Foo.jar" but "Foo.JAR" becomes
        // "Foo.JAR.jar".
        String safeName = fileName.endsWith(".jar") ? fileName : fileName + ".jar";
        try {
            Path root = configService.getPluginsDirectory().toPath().toRealPath().normalize();
            // Backslashes become slashes before normalizing, so "..\\x.jar" and "../x.jar" both
            // resolve outside the root and are rejected by the next check.
            Path target = root.resolve(safeName.replace('\\', '/')).normalize();
            if (!target.startsWith(root) || !Files.isRegularFile(target)) return Optional.empty();
            // Checked again on the final path segment, ignoring case, after normalization.
            if (!target.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar")) return Optional.empty();
            return Optional.of(target.toFile());
        } catch (IOException ex) {
            return Optional.empty();
        }
    }

    /**
     * Reads plugin-manager.reload-commands.<name> first as a list, then as a single string. If
     * both are empty it tries the lowercased name the same way, so "MyPlugin" checks the .MyPlugin
     * key and then the .myplugin key. Blank entries are dropped.
     */
    private List<String> configuredReloadCommands(String pluginName, String fileName) {
        String exactKey = "plugin-manager.reload-commands." + pluginName;
        List<String> result = new ArrayList<>(plugin.getConfig().getStringList(exactKey));
        String single = plugin.getConfig().getString(exactKey, null);
        if (result.isEmpty() && single != null && !single.isBlank()) result.add(single);

        String lowerKey = "plugin-manager.reload-commands." + pluginName.toLowerCase(Locale.ROOT);
        if (result.isEmpty()) {
            result.addAll(plugin.getConfig().getStringList(lowerKey));
            String lowerSingle = plugin.getConfig().getString(lowerKey, null);
            if (result.isEmpty() && lowerSingle != null && !lowerSingle.isBlank()) result.add(lowerSingle);
        }
        return result.stream().filter(cmd -> cmd != null && !cmd.isBlank()).toList();
    }

    /**
     * Replaces %plugin% and %file% (a null file becomes empty), trims the text and strips one
     * leading slash, then runs it as the console. The result is dispatchCommand's own boolean; an
     * exception is logged and counted as false.
     */
    private boolean dispatchReloadCommand(String command, String pluginName, String fileName) {
        String cleaned = command.replace("%plugin%", pluginName).replace("%file%", fileName == null ? "" : fileName).trim();
        if (cleaned.startsWith("/")) cleaned = cleaned.substring(1);
        if (cleaned.isBlank()) return false;
        try {
            ConsoleCommandSender console = plugin.getServer().getConsoleSender();
            return plugin.getServer().dispatchCommand(console, cleaned);
        } catch (Throwable ex) {
            plugin.getLogger().warning("Reload command failed: " + cleaned + " -> " + configService.cleanError(ex.getMessage()));
            return false;
        }
    }

    /**
     * A null list contains nothing; the match ignores case.
     */
    private boolean containsIgnoreCase(List<String> values, String needle) {
        if (values == null) return false;
        for (String value : values) if (value.equalsIgnoreCase(needle)) return true;
        return false;
    }

    /**
     * Returns an immutable list in every case, so callers cannot change descriptor data through a
     * PluginInfo.
     */
    private List<String> safeList(List<String> values) {
        return values == null || values.isEmpty() ? List.of() : List.copyOf(values);
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private String nullToUnknown(String value) {
        return value == null || value.isBlank() ? t("unknown", "inconnue") : value;
    }

    /**
     * Passes both texts to MessageUtil.text with this plugin's current config, which picks the
     * text to show.
     */
    private String t(String en, String fr) {
        return MessageUtil.text(plugin.getConfig(), en, fr);
    }

    /**
     * Fetched from the server on every call instead of being stored in a field.
     */
    private PluginManager manager() {
        return plugin.getServer().getPluginManager();
    }
}
