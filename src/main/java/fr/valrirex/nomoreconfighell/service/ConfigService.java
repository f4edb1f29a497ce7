/*
 * Finds the YAML config files that server plugins keep under the plugins directory and reads,
 * searches, edits, validates, backs up and rolls back those files. A plugin name is turned into a
 * data folder by resolvePluginFolder, then into ConfigFileRef values by listConfigFiles or
 * resolveConfigFile, and those refs feed every read and write method. Each call reads its settings
 * from the plugin config, so changes to those settings take effect on the next call. Writes go
 * straight to disk; backups are copied into this plugin's own data folder, and each new backup
 * trims the oldest ones for that file.
 */
package fr.valrirex.nomoreconfighell.service;

import fr.valrirex.nomoreconfighell.NoMoreConfigHellPlugin;
import fr.valrirex.nomoreconfighell.model.BackupRef;
import fr.valrirex.nomoreconfighell.model.ConfigEntry;
import fr.valrirex.nomoreconfighell.model.ConfigFileRef;
import fr.valrirex.nomoreconfighell.model.ValidationResult;
import fr.valrirex.nomoreconfighell.util.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public final class ConfigService {
    /**
     * The millisecond field keeps two backups taken in the same second from sharing a name; two
     * taken in the same millisecond share one, and the later copy overwrites the earlier.
     */
    private static final DateTimeFormatter BACKUP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS").withZone(ZoneId.systemDefault());

    private final NoMoreConfigHellPlugin plugin;

    public ConfigService(NoMoreConfigHellPlugin plugin) {
        this.plugin = plugin;
    }

    public File getPluginsDirectory() {
        // The plugins directory is taken to be the parent of this plugin's data folder; if there
        // is no parent, the relative path "plugins" is used instead.
        File parent = plugin.getDataFolder().getParentFile();
        if (parent == null) return new File("plugins");
        return parent;
    }

    public List<String> listPluginNames() {
        // A set drops repeated names before the case-insensitive sort at the end.
        Set<String> names = new HashSet<>();

        for (Plugin loaded : Bukkit.getPluginManager().getPlugins()) {
            // A loaded plugin is listed only if its data folder already exists on disk.
            if (loaded.getDataFolder().exists()) {
                names.add(loaded.getName());
            }
        }

        // Folders of plugins that are not loaded are added only when this setting is on, and only
        // if they hold at least one accepted YAML file.
        if (plugin.getConfig().getBoolean("settings.include-disabled-plugin-folders", false)) {
            File pluginsDir = getPluginsDirectory();
            File[] folders = pluginsDir.listFiles(File::isDirectory);
            if (folders != null) {
                for (File folder : folders) {
                    if (containsAllowedYaml(folder)) {
                        names.add(folder.getName());
                    }
                }
            }
        }

        List<String> result = new ArrayList<>(names);
        result.sort(String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    public Optional<File> resolvePluginFolder(String pluginName) {
        if (pluginName == null || pluginName.isBlank()) return Optional.empty();

        // Names match case-insensitively, and a loaded plugin takes priority over a bare folder
        // with the same name. Its data folder is created when it is missing, so the folder this
        // returns exists.
        for (Plugin loaded : Bukkit.getPluginManager().getPlugins()) {
            if (loaded.getName().equalsIgnoreCase(pluginName)) {
                File folder = loaded.getDataFolder();
                if (!folder.exists()) folder.mkdirs();
                return Optional.of(folder);
            }
        }

        if (!plugin.getConfig().getBoolean("settings.include-disabled-plugin-folders", false)) {
            return Optional.empty();
        }

        File pluginsDir = getPluginsDirectory();
        File[] folders = pluginsDir.listFiles(File::isDirectory);
        if (folders == null) return Optional.empty();

        for (File folder : folders) {
            // A folder of a plugin that is not loaded must still hold an accepted YAML file, which
            // keeps empty or unrelated directories out.
            if (folder.getName().equalsIgnoreCase(pluginName) && containsAllowedYaml(folder)) {
                return Optional.of(folder);
            }
        }

        return Optional.empty();
    }

    public List<ConfigFileRef> listConfigFiles(String pluginName) {
        Optional<File> optionalFolder = resolvePluginFolder(pluginName);
        if (optionalFolder.isEmpty()) return List.of();

        File folder = optionalFolder.get();
        if (!folder.exists() || !folder.isDirectory()) return List.of();

        List<ConfigFileRef> result = new ArrayList<>();
        boolean recursive = plugin.getConfig().getBoolean("settings.recursive-file-search", true);
        // At least one file is always scanned, even if the setting is zero or negative.
        int scanLimit = Math.max(1, plugin.getConfig().getInt("settings.scan-limit-files", 500));

        if (recursive) {
            // The walk applies the type, extension, ignored-directory and size filters first, and
            // only then caps the count, so the limit counts accepted files. If the walk fails
            // partway, the files gathered so far are returned unsorted.
            try (var stream = Files.walk(folder.toPath())) {
                stream
                        .filter(Files::isRegularFile)
                        .filter(this::isAllowedYamlPath)
                        .filter(path -> !isIgnoredPath(folder.toPath(), path))
                        .filter(this::isAllowedSize)
                        .limit(scanLimit)
                        .forEach(path -> toConfigRef(pluginName, folder, path.toFile()).ifPresent(result::add));
            } catch (IOException | UncheckedIOException ignored) {
                return result;
            }
        } else {
            // Without recursion only the folder's top level is read, and the ignored-directory
            // check is not applied.
            File[] files = folder.listFiles(File::isFile);
            if (files != null) {
                for (File file : files) {
                    if (isAllowedYamlPath(file.toPath()) && isAllowedSize(file.toPath())) {
                        toConfigRef(pluginName, folder, file).ifPresent(result::add);
                    }
                }
            }
        }

        result.sort(Comparator.comparing(ConfigFileRef::relativePath, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    public Optional<ConfigFileRef> resolveConfigFile(String pluginName, String relativePath) {
        Optional<File> optionalFolder = resolvePluginFolder(pluginName);
        if (optionalFolder.isEmpty() || relativePath == null || relativePath.isBlank()) return Optional.empty();

        File folder = optionalFolder.get();

        try {
            Path root = folder.toPath().toRealPath().normalize();
            // Backslashes become forward slashes so Windows-style input resolves the same way.
            // After normalizing, input such as "../other/config.yml" ends up outside root and is
            // rejected by the startsWith check below.
            Path target = root.resolve(relativePath.replace('\\', '/')).normalize();

            if (!target.startsWith(root)) return Optional.empty();
            if (!Files.isRegularFile(target)) return Optional.empty();
            if (!isAllowedYamlPath(target)) return Optional.empty();
            if (isIgnoredPath(root, target)) return Optional.empty();
            if (!isAllowedSize(target)) return Optional.empty();

            // toConfigRef resolves the real path again, so a symlink that points outside the
            // folder is also rejected.
            return toConfigRef(pluginName, folder, target.toFile());
        } catch (IOException ignored) {
            return Optional.empty();
        }
    }

    public YamlConfiguration load(ConfigFileRef ref) throws IOException, InvalidConfigurationException {
        YamlConfiguration config = new YamlConfiguration();
        config.load(ref.file());
        return config;
    }

    public List<ConfigEntry> listEntries(ConfigFileRef ref) throws IOException, InvalidConfigurationException {
        YamlConfiguration config = load(ref);
        List<ConfigEntry> entries = new ArrayList<>();

        // getKeys(true) returns section keys as well as leaf keys; sections are skipped so only
        // values are listed, each under its full dotted path.
        for (String path : config.getKeys(true)) {
            Object value = config.get(path);
            if (value instanceof ConfigurationSection) continue;

            entries.add(new ConfigEntry(
                    path,
                    value,
                    typeOf(value),
                    isEditableType(value)
            ));
        }

        entries.sort(Comparator.comparing(ConfigEntry::path, String.CASE_INSENSITIVE_ORDER));
        return entries;
    }

    public List<ConfigEntry> searchEntries(ConfigFileRef ref, String query) throws IOException, InvalidConfigurationException {
        // A null query becomes empty, and an empty string is contained in every path, so every
        // entry matches.
        String normalized = query == null ? "" : query.toLowerCase(Locale.ROOT);
        List<ConfigEntry> result = new ArrayList<>();

        for (ConfigEntry entry : listEntries(ref)) {
            if (entry.path().toLowerCase(Locale.ROOT).contains(normalized)
                    || entry.preview().toLowerCase(Locale.ROOT).contains(normalized)) {
                result.add(entry);
            }
        }

        return result;
    }

    public Optional<Object> getValue(ConfigFileRef ref, String path) throws IOException, InvalidConfigurationException {
        if (!isValidYamlPath(path)) return Optional.empty();

        YamlConfiguration config = load(ref);
        // The contains check turns a missing key into an empty result. A key that is present but
        // whose value is null also gives an empty result.
        if (!config.contains(path)) return Optional.empty();
        return Optional.ofNullable(config.get(path));
    }

    public Object setValue(ConfigFileRef ref, String path, String rawValue) throws IOException, InvalidConfigurationException {
        if (!isValidYamlPath(path)) {
            throw new InvalidConfigurationException(t("Invalid YAML path.", "Chemin YAML invalide."));
        }

        YamlConfiguration config = load(ref);
        Object current = config.get(path);
        // Parsing runs before any backup or write, so bad input throws without touching the disk.
        Object parsed = parseValue(current, rawValue);

        BackupRef backup = null;
        if (plugin.getConfig().getBoolean("settings.create-backup-before-each-edit", true)) {
            backup = backupFile(ref);
        }

        // A null result from parseValue removes the key.
        config.set(path, parsed);
        config.save(ref.file());

        // The saved file is checked by loading it again. If that fails, the backup made above is
        // copied back over it; with backups turned off there is nothing to restore, and the
        // rejected content stays on disk.
        ValidationResult validation = validate(ref);
        if (!validation.valid()) {
            if (backup != null) {
                Files.copy(backup.file().toPath(), ref.file().toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            throw new InvalidConfigurationException(t("Save refused: ", "Sauvegarde refus\u00e9e: ") + validation.error());
        }

        return parsed;
    }

    public void unsetValue(ConfigFileRef ref, String path) throws IOException, InvalidConfigurationException {
        if (!isValidYamlPath(path)) {
            throw new InvalidConfigurationException(t("Invalid YAML path.", "Chemin YAML invalide."));
        }

        YamlConfiguration config = load(ref);

        // The backup is taken after the load succeeds, so a file that cannot be parsed gets no
        // backup and no change.
        if (plugin.getConfig().getBoolean("settings.create-backup-before-each-edit", true)) {
            backupFile(ref);
        }

        config.set(path, null);
        config.save(ref.file());
    }
    public ValidationResult validate(ConfigFileRef ref) {
        try {
            load(ref);
            return new ValidationResult(ref, true, "");
        } catch (IOException | InvalidConfigurationException exception) {
            // Both I/O and parse failures become an invalid result, with the message reduced to a
            // single line.
            return new ValidationResult(ref, false, cleanError(exception.getMessage()));
        }
    }

    public List<ValidationResult> scanAll() {
        List<ValidationResult> results = new ArrayList<>();
        int scanLimit = Math.max(1, plugin.getConfig().getInt("settings.scan-limit-files", 500));

        for (String pluginName : listPluginNames()) {
            for (ConfigFileRef ref : listConfigFiles(pluginName)) {
                // The limit is checked before each add, so at most scanLimit results come back
                // across all plugins, with plugins taken in name order.
                if (results.size() >= scanLimit) return results;
                results.add(validate(ref));
            }
        }

        return results;
    }

    public BackupRef backupFile(ConfigFileRef ref) throws IOException {
        File backupDir = getBackupDirectory(ref);
        Files.createDirectories(backupDir.toPath());

        String stamp = BACKUP_FORMAT.format(Instant.now());
        File backupFile = new File(backupDir, stamp + ".yml");

        // The copy is made before trimming, so the new backup counts toward the limit and, being
        // the newest, survives the trim.
        Files.copy(ref.file().toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        trimBackups(ref);

        // The creation time comes from the copy's modification time, the same value listBackups
        // sorts on.
        return new BackupRef(backupFile, Instant.ofEpochMilli(backupFile.lastModified()));
    }

    public List<BackupRef> listBackups(ConfigFileRef ref) {
        File backupDir = getBackupDirectory(ref);
        File[] files = backupDir.listFiles(file -> file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) return List.of();

        List<BackupRef> backups = new ArrayList<>();
        for (File file : files) {
            backups.add(new BackupRef(file, Instant.ofEpochMilli(file.lastModified())));
        }

        // Newest first, so index 0 is the latest backup; rollback and trimBackups both depend on
        // this order.
        backups.sort(Comparator.comparing(BackupRef::createdAt).reversed());
        return backups;
    }

    public BackupRef rollback(ConfigFileRef ref, String backupName) throws IOException {
        List<BackupRef> backups = listBackups(ref);
        if (backups.isEmpty()) {
            throw new IOException(t("No backup available.", "Aucune sauvegarde disponible."));
        }

        BackupRef selected;
        // A null, blank or "latest" name picks the newest backup; any other name must equal a
        // backup's full file name, including ".yml", ignoring case.
        if (backupName == null || backupName.isBlank() || backupName.equalsIgnoreCase("latest")) {
            selected = backups.getFirst();
        } else {
            selected = backups.stream()
                    .filter(backup -> backup.file().getName().equalsIgnoreCase(backupName))
                    .findFirst()
                    .orElseThrow(() -> new IOException(t("Backup not found.", "Sauvegarde introuvable.")));
        }

        // The selected backup is read first, because the backup below may trim it away.
        byte[] content = Files.readAllBytes(selected.file().toPath());
        if (plugin.getConfig().getBoolean("settings.create-backup-before-rollback", true)) {
            backupFile(ref);
        }

        // The bytes are written back as they are, without parsing, so a rollback does not run the
        // validation step that setValue uses.
        Files.write(ref.file().toPath(), content);
        return selected;
    }

    public String cleanError(String message) {
        if (message == null || message.isBlank()) return MessageUtil.text(plugin.getConfig(), "unknown error", "erreur inconnue");
        // YAML parser messages often span several lines; joining them keeps each error on one chat
        // or console line.
        return message.replace('\n', ' ').replace('\r', ' ');
    }

    public Object parseValue(Object current, String raw) throws InvalidConfigurationException {
        String value = raw == null ? "" : raw.trim();

        // "null" or "~" clears the value whatever type it held before.
        if (value.equalsIgnoreCase("null") || value.equals("~")) {
            return null;
        }

        try {
            // When the key already holds a typed value, the input must parse as that same type.
            // For example, with a current Integer, " 42 " gives 42, while "4.2" raises
            // NumberFormatException, which is reported below as "Invalid number: 4.2".
            if (current instanceof Boolean) {
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    return Boolean.parseBoolean(value);
                }
                throw new InvalidConfigurationException(t("Boolean expected: true or false.", "Boolean attendu: true ou false."));
            }

            if (current instanceof Integer) return Integer.parseInt(value);
            if (current instanceof Long) return Long.parseLong(value);
            if (current instanceof Float) return Float.parseFloat(value);
            if (current instanceof Double) return Double.parseDouble(value);

            if (current instanceof List<?>) {
                return parseList(value);
            }
        } catch (NumberFormatException exception) {
            throw new InvalidConfigurationException(t("Invalid number: ", "Nombre invalide: ") + value);
        }

        // From here the type is inferred from the text, for keys that are new, strings or other
        // types. Examples: "'5'" gives the string "5", "5" gives Integer 5, "3000000000" is
        // outside the int range and gives Long, "1.5" gives Double.
        if (isQuoted(value)) return value.substring(1, value.length() - 1);
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) return Boolean.parseBoolean(value);
        if (looksLikeList(value)) return parseList(value);
        if (value.matches("-?\\d+")) {
            try {
                long number = Long.parseLong(value);
                if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) return (int) number;
                return number;
            } catch (NumberFormatException ignored) {
                return value;
            }
        }
        if (value.matches("-?\\d+\\.\\d+")) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException ignored) {
                return value;
            }
        }

        // Text matching no other form is stored as the untrimmed input, so surrounding spaces are
        // kept.
        return raw == null ? "" : raw;
    }

    /**
     * Passes both wordings to MessageUtil.text together with this plugin's config.
     */
    private String t(String english, String french) {
        return MessageUtil.text(plugin.getConfig(), english, french);
    }

    private List<Object> parseList(String value) {
        String content = value.trim();

        if (looksLikeList(content)) {
            // Brackets are optional: "a, b" and "[a, b]" give the same list, and "[]" gives an
            // empty list.
            content = content.substring(1, content.length() - 1).trim();
        }

        if (content.isEmpty()) {
            return List.of();
        }

        List<Object> values = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean inQuotes = false;
        char quote = '\0';

        for (int index = 0; index < content.length(); index++) {
            char character = content.charAt(index);

            // A quote preceded by a backslash does not open or close a quoted part. Quote
            // characters are kept in the part so that parseScalar can strip them later.
            if ((character == '\'' || character == '"') && (index == 0 || content.charAt(index - 1) != '\\')) {
                if (!inQuotes) {
                    inQuotes = true;
                    quote = character;
                } else if (quote == character) {
                    inQuotes = false;
                }

                part.append(character);
                continue;
            }

            // Commas split items only outside quotes. For example, "[a, 'b,c', 3]" splits into
            // "a", "'b,c'" and "3", which parse to "a", "b,c" and 3.
            if (character == ',' && !inQuotes) {
                values.add(parseScalar(part.toString().trim()));
                part.setLength(0);
                continue;
            }

            part.append(character);
        }

        // The final item is always added, so a trailing comma, as in "a,", gives an extra
        // empty-string item.
        values.add(parseScalar(part.toString().trim()));
        return values;
    }

    /**
     * Applies the same inference order as parseValue, but with no typed value to check against.
     * Any text that fits no other form is returned trimmed.
     */
    private Object parseScalar(String value) {
        if (value.equalsIgnoreCase("null") || value.equals("~")) return null;
        if (isQuoted(value)) return value.substring(1, value.length() - 1);
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) return Boolean.parseBoolean(value);

        if (value.matches("-?\\d+")) {
            try {
                long number = Long.parseLong(value);
                if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) return (int) number;
                return number;
            } catch (NumberFormatException ignored) {
                return value;
            }
        }

        if (value.matches("-?\\d+\\.\\d+")) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException ignored) {
                return value;
            }
        }

        return value;
    }

    private boolean containsAllowedYaml(File folder) {
        if (!folder.exists() || !folder.isDirectory()) return false;

        if (plugin.getConfig().getBoolean("settings.recursive-file-search", true)) {
            try (var stream = Files.walk(folder.toPath())) {
                // anyMatch stops the walk at the first accepted file, so large folders are not
                // read in full just to decide whether to list them.
                return stream.anyMatch(path -> Files.isRegularFile(path) && isAllowedYamlPath(path) && !isIgnoredPath(folder.toPath(), path) && isAllowedSize(path));
            } catch (IOException | UncheckedIOException ignored) {
                return false;
            }
        }

        File[] files = folder.listFiles(File::isFile);
        if (files == null) return false;

        for (File file : files) {
            if (isAllowedYamlPath(file.toPath()) && isAllowedSize(file.toPath())) return true;
        }

        return false;
    }

    private Optional<ConfigFileRef> toConfigRef(String pluginName, File folder, File file) {
        try {
            Path root = folder.toPath().toRealPath().normalize();
            // toRealPath follows symlinks and fails if the file does not exist; either failure
            // gives an empty result.
            Path target = file.toPath().toRealPath().normalize();

            if (!target.startsWith(root)) return Optional.empty();

            // Separators are made forward slashes, so a nested file appears as "lang/en.yml" on
            // any platform.
            String relative = root.relativize(target).toString().replace(File.separatorChar, '/');
            return Optional.of(new ConfigFileRef(pluginName, folder, relative, target.toFile()));
        } catch (IOException ignored) {
            return Optional.empty();
        }
    }

    private boolean isAllowedYamlPath(Path path) {
        String lowerName = path.getFileName().toString().toLowerCase(Locale.ROOT);
        List<String> allowed = plugin.getConfig().getStringList("settings.allowed-extensions");
        // An empty or missing setting falls back to .yml and .yaml. Matching is done on the
        // lowercased name, so "Config.YML" is accepted.
        if (allowed.isEmpty()) {
            allowed = List.of(".yml", ".yaml");
        }

        for (String extension : allowed) {
            if (lowerName.endsWith(extension.toLowerCase(Locale.ROOT))) return true;
        }

        return false;
    }

    private boolean isIgnoredPath(Path root, Path path) {
        List<String> ignored = plugin.getConfig().getStringList("settings.ignored-directories");
        if (ignored.isEmpty()) {
            // These defaults apply only when the setting is empty or missing.
            ignored = List.of("backups", "cache", "logs", "libraries");
        }

        Path normalizedRoot = root.toAbsolutePath().normalize();
        Path normalizedPath = path.toAbsolutePath().normalize();

        // Paths outside the root are treated as ignored.
        if (!normalizedPath.startsWith(normalizedRoot)) return true;

        Path relative = normalizedRoot.relativize(normalizedPath);
        // Every segment of the relative path is checked, including the file name. For example,
        // "backups/old.yml" is ignored because of its first segment.
        for (Path part : relative) {
            String partName = part.toString();
            for (String ignoredName : ignored) {
                if (partName.equalsIgnoreCase(ignoredName)) return true;
            }
        }

        return false;
    }

    private boolean isAllowedSize(Path path) {
        int maxKb = Math.max(1, plugin.getConfig().getInt("settings.max-file-size-kb", 512));
        try {
            // The long multiplier prevents int overflow. The default of 512 KB allows files up to
            // 524288 bytes, and a file whose size cannot be read is rejected.
            return Files.size(path) <= maxKb * 1024L;
        } catch (IOException ignored) {
            return false;
        }
    }

    private boolean isValidYamlPath(String path) {
        // Rejects blank paths, empty segments at either end, and any "..", so ".a", "a." and
        // "a..b" all fail.
        return path != null
                && !path.isBlank()
                && !path.startsWith(".")
                && !path.endsWith(".")
                && !path.contains("..")
                && !path.contains("\0");
    }

    private boolean isEditableType(Object value) {
        if (value == null) return true;
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) return true;
        // A list counts as editable only when every element is null or a scalar; a list containing
        // a map, for example, is not.
        if (value instanceof List<?> list) {
            for (Object object : list) {
                if (object != null
                        && !(object instanceof String)
                        && !(object instanceof Number)
                        && !(object instanceof Boolean)
                        && !(object instanceof Character)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private String typeOf(Object value) {
        if (value == null) return "null";
        // Every List is reported as "list" whatever its class; other values use their lowercased
        // simple class name, so an Integer becomes "integer".
        if (value instanceof List<?>) return "list";
        return value.getClass().getSimpleName().toLowerCase(Locale.ROOT);
    }

    private File getBackupDirectory(ConfigFileRef ref) {
        // Each file gets its own folder, named after its flattened path. For example,
        // "lang/en.yml" of a plugin becomes backups/<plugin>/lang_en.yml/ inside this plugin's
        // data folder.
        String safeFile = sanitize(ref.relativePath().replace('/', '_').replace('\\', '_'));
        return new File(plugin.getDataFolder(), "backups/" + sanitize(ref.pluginName()) + "/" + safeFile);
    }

    private void trimBackups(ConfigFileRef ref) {
        int max = Math.max(1, plugin.getConfig().getInt("settings.max-backups-per-file", 20));
        List<BackupRef> backups = listBackups(ref);

        // Backups past the newest max are deleted; with the default of 20, the 21st and older go.
        // Files that fail to delete are left and tried again on the next trim.
        for (int index = max; index < backups.size(); index++) {
            try {
                Files.deleteIfExists(backups.get(index).file().toPath());
            } catch (IOException ignored) {
            }
        }
    }

    private String sanitize(String value) {
        // Any character outside letters, digits, dot, underscore and hyphen becomes an underscore,
        // so names cannot add path separators.
        return value.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    private boolean looksLikeList(String value) {
        String trimmed = value.trim();
        // The minimum length of two accepts "[]" as an empty list.
        return trimmed.length() >= 2 && trimmed.startsWith("[") && trimmed.endsWith("]");
    }

    private boolean isQuoted(String value) {
        // The minimum length of two keeps a single quote character from counting as both the
        // opening and the closing quote.
        return value.length() >= 2 && ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'")));
    }
}
