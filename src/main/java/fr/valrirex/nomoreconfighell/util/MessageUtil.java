/*
 * color turns & codes into chat colours, language and text pick English or French from the
 * language setting, and send looks a message key up in config.yml, fills %name% placeholders, adds
 * the prefix and colours the line. Every helper reads the config on each call, so a changed
 * language applies to the next message.
 */
package fr.valrirex.nomoreconfighell.util;

import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Colours, language choice and the config.yml messages shared by every class of the plugin.
 */
public final class MessageUtil {
    private static final String DEFAULT_PREFIX = "&bNoMoreConfigHell &8» ";

    private MessageUtil() {
    }

    public static String color(String text) {
        // A null text becomes an empty string instead of reaching the translator.
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }

    public static String language(FileConfiguration config) {
        // A missing setting means en; ' FR ' becomes fr.
        return config.getString("language", "en").trim().toLowerCase(Locale.ROOT);
    }

    public static String text(FileConfiguration config, String en, String fr) {
        return language(config).equals("fr") ? fr : en;
    }

    /**
     * Still in & codes: callers pass it through color together with the rest of the line.
     */
    public static String prefix(FileConfiguration config) {
        String prefix = message(config, "prefix");
        return prefix == null ? DEFAULT_PREFIX : prefix;
    }

    public static String formatValue(Object value) {
        return value == null ? "null" : String.valueOf(value);
    }

    public static void send(CommandSender sender, FileConfiguration config, String key) {
        send(sender, config, key, Map.of());
    }

    public static void send(CommandSender sender, FileConfiguration config, String key, Map<String, String> placeholders) {
        String message = message(config, key);
        // A missing message falls back to the key itself, so the sender sees 'no-permission'
        // rather than nothing.
        if (message == null) message = key;
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            // Each %key% is replaced: {file=config.yml} turns '%file%' into 'config.yml'.
            message = message.replace("%" + placeholder.getKey() + "%", placeholder.getValue());
        }
        sender.sendMessage(color(prefix(config) + message));
    }

    /**
     * Same lookup order as the GUI titles: "messages.<language>.<key>", then "messages.<key>".
     */
    private static String message(FileConfiguration config, String key) {
        String localized = config.getString("messages." + language(config) + "." + key, null);
        return localized != null ? localized : config.getString("messages." + key, null);
    }
}
