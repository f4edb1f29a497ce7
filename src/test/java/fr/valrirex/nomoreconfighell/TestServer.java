package fr.valrirex.nomoreconfighell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * NoMoreConfigHell started in the stand-in server over a temporary folder, as the server starts it,
 * with one operator who types commands, clicks menus and chats. Messages are kept without colours.
 */
public final class TestServer {
    /**
     * Written as config.yml into every sample jar, with top-level keys greeting, max, flags
     * (holding debug) and colors (a two-item list); tests complete and edit these keys.
     */
    public static final String SAMPLE_CONFIG = "greeting: hello\nmax: 20\nflags:\n  debug: true\ncolors:\n- red\n- blue\n";

    /**
     * The plugins folder under the test's temporary directory.
     */
    public final File plugins;
    public final Server server;
    public final Player player;
    /**
     * Player and console messages, already stripped of colour codes; type() and click() clear the
     * chat list, but nothing clears the console list.
     */
    public final List<String> chat = new ArrayList<>();
    public final List<String> console = new ArrayList<>();
    /**
     * Null until start() has run.
     */
    public NoMoreConfigHellPlugin plugin;

    public TestServer(Path folder) {
        plugins = folder.resolve("plugins").toFile();
        plugins.mkdirs();
        // Building a Server also sets it as Bukkit's static server, so Bukkit's static calls reach
        // the most recently built TestServer.
        server = new Server(plugins, text -> console.add(ChatColor.stripColor(text)));
        player = new Player("Admin", true, text -> chat.add(ChatColor.stripColor(text)));
    }

    /**
     * Loads and enables NoMoreConfigHell and the given sample plugins. A sample plugin is a name,
     * or a name followed by extra plugin.yml lines after a newline.
     */
    public TestServer start(String... samples) throws Exception {
        // The plugin under test is packed from the plugin.yml and config.yml on the test
        // classpath.
        jar("NoMoreConfigHell.jar", Map.of("plugin.yml", resource("plugin.yml"), "config.yml", resource("config.yml")));
        for (String sample : samples) sampleJar(sample);
        PluginManager manager = server.getPluginManager();
        // Any jar already in the folder is loaded too, so jars meant to stay unloaded must be
        // written after start().
        File[] jars = plugins.listFiles(file -> file.getName().endsWith(".jar"));
        // File.listFiles gives no order, so sorting fixes the load order by file name:
        // NoMoreConfigHell.jar, Other.jar, Sample.jar.
        Arrays.sort(jars);
        // Every jar is loaded before any plugin is enabled, so each plugin, a depend such as
        // Sample included, is already known when the first one enables.
        for (File jar : jars) manager.loadPlugin(jar);
        for (Plugin loaded : manager.getPlugins()) manager.enablePlugin(loaded);
        plugin = (NoMoreConfigHellPlugin) manager.getPlugin("NoMoreConfigHell");
        return this;
    }

    public File sampleJar(String sample) throws IOException {
        // The text before the first newline is the name; the rest, trimmed, is appended as
        // top-level plugin.yml lines. For "Sample\nauthors: [Ann, Bob]" the descriptor gets a
        // command named sample, then "authors: [Ann, Bob]". That command name, the lower-cased
        // plugin name, is the one SamplePlugin looks up.
        String name = sample.split("\n", 2)[0];
        String descriptor = "name: " + name + "\nversion: 1.0\nmain: " + SamplePlugin.class.getName() + "\n"
                + "commands:\n  " + name.toLowerCase(Locale.ROOT) + ":\n    usage: /<command> reload\n" + sample.substring(name.length()).trim();
        return jar(name + ".jar", Map.of("plugin.yml", descriptor, "config.yml", SAMPLE_CONFIG));
    }

    public File jar(String fileName, Map<String, String> entries) throws IOException {
        File jar = new File(plugins, fileName);
        // An existing jar of the same name is overwritten.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                out.putNextEntry(new JarEntry(entry.getKey()));
                out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return jar;
    }

    /**
     * A line as the player types it: "/..." is a command, anything else a chat line. Returns what
     * the player got, after the scheduler's tasks ran.
     */
    public List<String> type(String line) {
        // Cleared first so the returned list holds only replies to this line.
        chat.clear();
        if (line.startsWith("/")) {
            player.performCommand(line.substring(1));
        } else {
            player.chat(line);
        }
        // Replies that the plugin sends from scheduled tasks appear only after this runs.
        server.getScheduler().runPendingTasks();
        // A copy, so a later clear leaves the returned list intact.
        return List.copyOf(chat);
    }

    public List<String> click(int slot) {
        return click(slot, false, false);
    }

    public List<String> click(int slot, boolean right, boolean shift) {
        chat.clear();
        server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), slot, right, shift));
        server.getScheduler().runPendingTasks();
        return List.copyOf(chat);
    }

    public String title() {
        // Null when no inventory is open.
        return player.getOpenInventory() == null ? null : ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    /**
     * The item's name and lore lines joined by " | ", or null for an empty slot.
     */
    public String item(int slot) {
        ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
        if (item == null) return null;
        // The display name comes first, then any lore lines; for example the name "Sample" with
        // lore "Version: 1.0" gives "Sample | Version: 1.0". Colours are stripped after the join.
        List<String> lines = new ArrayList<>(List.of(item.getItemMeta().getDisplayName()));
        if (item.getItemMeta().getLore() != null) lines.addAll(item.getItemMeta().getLore());
        return ChatColor.stripColor(String.join(" | ", lines));
    }

    public File file(String path) {
        return new File(plugins, path);
    }

    public String read(String path) throws IOException {
        return Files.readString(file(path).toPath());
    }

    public void write(String path, String text) throws IOException {
        file(path).getParentFile().mkdirs();
        Files.writeString(file(path).toPath(), text);
    }

    public File[] backups(String pluginName, String fileName) {
        File[] files = file("NoMoreConfigHell/backups/" + pluginName + "/" + fileName).listFiles();
        return files == null ? new File[0] : files;
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = TestServer.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
