// Stand-in for the Paper server: a console host that loads plug-ins and plays one player from stdin.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public final class ServerMain {
    private static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";

    private ServerMain() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("Usage: java standin.ServerMain <serverDir>");
            System.exit(2);
        }
        File pluginsFolder = new File(args[0], "plugins");
        pluginsFolder.mkdirs();
        Server server = new Server(pluginsFolder, text -> System.out.println("[Console] " + ChatColor.stripColor(text)));
        Player player = new Player("Admin", true, text -> System.out.println("[Admin] " + ChatColor.stripColor(text)));
        PluginManager manager = server.getPluginManager();

        File[] jars = pluginsFolder.listFiles(file -> file.isFile() && file.getName().endsWith(".jar"));
        if (jars == null) jars = new File[0];
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                manager.loadPlugin(jar);
            } catch (Exception e) {
                System.out.println("Could not load plugins/" + jar.getName() + ": " + e.getMessage());
            }
        }
        enableInOrder(manager);
        System.out.println("Done. Type /<command>, console <command>, click <slot> [shift|right], tab <command line>, stop.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String raw;
        while ((raw = in.readLine()) != null) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("stop")) break;
            Inventory before = topOf(player);
            handle(server, player, line, raw.stripLeading());
            // Scheduled tasks run once after each input line rather than on a timer, unlike Paper,
            // which runs due tasks every tick, twenty times a second.
            server.getScheduler().runPendingTasks();
            Inventory after = topOf(player);
            if (after != null && after != before) printMenu(after);
            else if (after == null && before != null) System.out.println("(menu closed)");
        }
        manager.disablePlugins();
        System.out.println("Server stopped.");
    }

    private static void enableInOrder(PluginManager manager) {
        List<Plugin> pending = new ArrayList<>(Arrays.asList(manager.getPlugins()));
        Set<String> done = new HashSet<>();
        boolean progress = true;
        while (progress) {
            progress = false;
            for (Plugin plugin : List.copyOf(pending)) {
                List<String> needs = new ArrayList<>(plugin.getDescription().getDepend());
                needs.addAll(plugin.getDescription().getSoftDepend());
                // A listed plugin that is not loaded counts as met here, so its dependant is still
                // enabled, unlike Paper, which refuses to load a plugin whose hard dependency is
                // absent.
                if (needs.stream().allMatch(name -> manager.getPlugin(name) == null || done.contains(name))) {
                    manager.enablePlugin(plugin);
                    done.add(plugin.getName());
                    pending.remove(plugin);
                    progress = true;
                }
            }
        }
        pending.forEach(manager::enablePlugin);
    }

    private static void handle(Server server, Player player, String line, String untrimmed) {
        if (line.startsWith("/")) {
            if (!player.performCommand(line.substring(1))) player.sendMessage(UNKNOWN);
        } else if (line.startsWith("console ")) {
            if (!server.dispatchCommand(server.getConsoleSender(), line.substring(8).trim())) server.getConsoleSender().sendMessage(UNKNOWN);
        } else if (line.equals("click") || line.startsWith("click ")) {
            String[] parts = line.split("\\s+");
            InventoryView view = player.getOpenInventory();
            int slot;
            try {
                slot = Integer.parseInt(parts.length > 1 ? parts[1] : "");
            } catch (NumberFormatException e) {
                System.out.println("Usage: click <slot> [shift|right]");
                return;
            }
            if (view == null) {
                System.out.println("No menu is open.");
                return;
            }
            boolean right = parts.length > 2 && parts[2].equalsIgnoreCase("right");
            boolean shift = parts.length > 2 && parts[2].equalsIgnoreCase("shift");
            // The event is only fired: nothing moves items afterwards, whether or not a listener
            // cancels it, unlike Paper, where an uncancelled click acts on the inventory.
            server.getPluginManager().callEvent(new InventoryClickEvent(view, slot, right, shift));
        } else if (line.startsWith("tab ")) {
            List<String> completions = server.tabComplete(player, untrimmed.substring(4));
            System.out.println("Completions: " + (completions.isEmpty() ? "(none)" : String.join(", ", completions)));
        } else {
            player.chat(line);
        }
    }

    private static Inventory topOf(Player player) {
        InventoryView view = player.getOpenInventory();
        return view == null ? null : view.getTopInventory();
    }

    private static void printMenu(Inventory inventory) {
        System.out.println("=== " + ChatColor.stripColor(inventory.getViewTitle()) + " ===");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            StringBuilder line = new StringBuilder("[" + slot + "] " + item.getType() + " x" + item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) line.append(' ').append(ChatColor.stripColor(meta.getDisplayName()));
            if (meta.hasLore()) {
                for (String lore : meta.getLore()) line.append(" | ").append(ChatColor.stripColor(lore));
            }
            System.out.println(line);
        }
    }
}
