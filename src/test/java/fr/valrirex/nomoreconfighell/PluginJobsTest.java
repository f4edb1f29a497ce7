/*
 * Drives NoMoreConfigHell end to end through TestServer. Each test starts a fresh server, acts as
 * the admin by typing commands or chat lines and clicking menu slots, then checks the returned
 * chat lines, the open menu's title and item text, the console output and whether plugins are
 * enabled. Menu checks name fixed slot numbers, so moving an item in a menu layout breaks them.
 * Every sample plugin is a SamplePlugin jar, so enabling one writes its config.yml and registers a
 * command that reloads that config and echoes its arguments.
 */
package fr.valrirex.nomoreconfighell;

import static fr.valrirex.nomoreconfighell.ConfigJobsTest.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin-manager jobs, help and tab completion, driven as an admin does.
 */
class PluginJobsTest {
    /**
     * JUnit gives each test a new empty folder, so no jar, config or backup carries over from one
     * test to the next.
     */
    @TempDir
    Path dir;

    /**
     * Looks a plugin up by its descriptor name in the live plugin manager, so tests can check its
     * enabled state after a command.
     */
    private Plugin sample(TestServer server, String name) {
        return server.server.getPluginManager().getPlugin(name);
    }

    @Test
    void listsPluginsAndShowsDetails() throws Exception {
        // Sample gets extra descriptor lines, and Other declares a hard depend on Sample, which
        // the menus report as a link from Sample to Other; Vault is only named as a soft depend
        // and is not loaded in this test.
        TestServer server = new TestServer(dir).start("Sample\nauthors: [Ann, Bob]\nsoftdepend: [Vault]", "Other\ndepend: [Sample]");

        server.type("/confighell plugins");
        assertEquals("Plugin manager", server.title());
        assertTrue(server.item(2).contains("Linked to: Other"));
        server.type("/confighell plugin Sample");
        assertEquals("Plugin: Sample", server.title());
        String header = server.item(4);
        assertTrue(header.contains("Version: 1.0 | Author(s): Ann, Bob | Status: enabled"), header);
        assertTrue(header.endsWith("Linked plugins: Other"), header);
        // Vault is listed although no Vault plugin is loaded, so the soft depends shown come from
        // the descriptor alone.
        assertTrue(server.item(34).contains("SoftDepend: Vault"));
    }

    @Test
    void disablesAfterConfirmationAndEnablesAndRefusesSelfAndProtected() throws Exception {
        TestServer server = new TestServer(dir).start("Sample", "Vault");

        // Without the confirm word nothing is done, which the next check proves by finding Sample
        // still enabled.
        assertTrue(has(server.type("/confighell disable Sample"), "Confirmation required. To confirm, run this command: /confighell disable Sample confirm"));
        assertTrue(sample(server, "Sample").isEnabled());
        assertTrue(has(server.type("/confighell disable Sample confirm"), "Sample disabled."));
        assertFalse(sample(server, "Sample").isEnabled());
        assertTrue(has(server.type("/confighell enable Sample"), "Sample enabled."));
        assertTrue(sample(server, "Sample").isEnabled());

        // Even with confirm, the plugin refuses to act on itself and on Vault, which its config
        // marks as protected; the last check shows Vault stayed enabled.
        assertTrue(has(server.type("/confighell disable NoMoreConfigHell confirm"), "Action refused on NoMoreConfigHell."));
        assertTrue(has(server.type("/confighell disable Vault confirm"), "Vault is protected in the config."));
        assertTrue(sample(server, "Vault").isEnabled());
    }

    @Test
    void hardReloadRunsTheEnableAgain() throws Exception {
        TestServer server = new TestServer(dir).start("Sample");
        // Deleting config.yml makes the hard reload visible: only a fresh onEnable, through
        // SamplePlugin's saveDefaultConfig, writes the file back.
        server.file("Sample/config.yml").delete();

        assertTrue(has(server.type("/confighell reloadplugin Sample confirm"), "Sample hard reload finished."));
        assertTrue(sample(server, "Sample").isEnabled());
        assertTrue(server.file("Sample/config.yml").isFile());
    }

    @Test
    void reloadsConfigsByCommandByReloadConfigAndAll() throws Exception {
        TestServer server = new TestServer(dir).start("Sample", "Other");
        // Only Sample gets a reload command, so Sample takes the command path and Other the plain
        // Bukkit reloadConfig path; the setting goes into the live config, not the file on disk.
        server.plugin.getConfig().set("plugin-manager.reload-commands.Sample", List.of("/sample reload %file%"));

        assertTrue(has(server.type("/confighell reloadconfig Sample"), "Saved and reload command executed for Sample."));
        // The %file% placeholder became config.yml, and the reply landed in the console list, so
        // the command ran as the console: SamplePlugin echoes its args "reload config.yml" after
        // "Sample reloaded".
        assertTrue(has(server.console, "Sample reloaded reload config.yml"));
        // Written after Other was enabled, so "bonjour" can only reach its in-memory config
        // through the reload.
        server.write("Other/config.yml", "greeting: bonjour\n");
        assertTrue(has(server.type("/confighell reloadconfig Other"), "Saved and Bukkit config reloaded for Other."));
        assertEquals("bonjour", ((SamplePlugin) sample(server, "Other")).getConfig().getString("greeting"));

        server.type("/confighell plugins");
        // Slot 50 of the plugin manager reloads the configs of every loaded plugin:
        // NoMoreConfigHell, Sample and Other make 3.
        assertTrue(has(server.click(50), "Configs reloaded for 3 plugin(s)."));
    }

    @Test
    void listsAndLoadsJarsByCommandClickAndChat() throws Exception {
        // No samples are loaded at start; the three jars below are written afterwards, so they sit
        // in plugins/ unloaded.
        TestServer server = new TestServer(dir).start();
        server.sampleJar("Extra");
        server.sampleJar("Late");
        server.sampleJar("Typed");

        server.type("/confighell jars");
        assertEquals("Plugin JARs", server.title());
        assertTrue(server.item(0).contains("Plugin: Extra | Version: 1.0 | Descriptor: plugin.yml | Status: Not loaded"));
        // Loading a jar asks for the confirm word, as disabling does.
        assertTrue(has(server.type("/confighell loadjar Extra.jar"), "Confirmation required."));
        assertTrue(has(server.type("/confighell loadjar Extra.jar confirm"), "Extra loaded and enabled from Extra.jar."));
        assertTrue(sample(server, "Extra").isEnabled());

        server.type("/confighell jars");
        // A shift left click on the jar in slot 1, Late, loads it with no confirm step, and the
        // menu shown afterwards marks that jar as already loaded.
        assertTrue(has(server.click(1, false, true), "Late loaded and enabled from Late.jar."));
        assertTrue(server.item(1).contains("Status: Already loaded"));

        server.type("/confighell plugins");
        // Slot 48 asks for a file name in chat. The next line has no slash, so TestServer sends it
        // as chat, and the plugin takes that as the answer.
        assertTrue(has(server.click(48), "Write the JAR file name"));
        assertTrue(has(server.type("Typed.jar"), "Typed loaded and enabled from Typed.jar."));
        assertTrue(sample(server, "Typed").isEnabled());
    }

    @Test
    void helpUsageConsoleAndTabCompletion() throws Exception {
        TestServer server = new TestServer(dir).start("Sample");

        assertTrue(has(server.type("/confighell help"), "/confighell get <plugin> <file> <key> - Read a value"));
        // An unknown subcommand answers with the full help text.
        assertTrue(has(server.type("/confighell nothing"), "/confighell loadjar <file.jar> [confirm] - Load a JAR from plugins/"));
        // A known subcommand with too few arguments gets exactly one usage line, with the plugin's
        // prefix.
        assertEquals(List.of("NoMoreConfigHell » Usage: /confighell get <plugin> <file> <key>"), server.type("/confighell get Sample config.yml"));
        // Sent as the console, whose replies land in server.console, not in the player's chat.
        server.server.dispatchCommand(server.server.getConsoleSender(), "confighell plugins");
        assertTrue(has(server.console, "This command opens a menu: run it as a player."));

        assertEquals(List.of("reloadconfig", "reloadplugin"), server.server.tabComplete(server.player, "confighell re"));
        // The trailing space leaves an empty last argument, which matches every plugin name, the
        // plugin's own included.
        assertEquals(List.of("NoMoreConfigHell", "Sample"), server.server.tabComplete(server.player, "confighell enable "));
        // Key completion reads the file's keys: of greeting, max, flags and colors, only greeting
        // starts with g.
        assertEquals(List.of("greeting"), server.server.tabComplete(server.player, "confighell get Sample config.yml g"));
        assertEquals(List.of("latest"), server.server.tabComplete(server.player, "confighell rollback Sample config.yml "));
        // After a plugin name, disable's third argument completes to the confirm word.
        assertEquals(List.of("confirm"), server.server.tabComplete(server.player, "confighell disable Sample c"));
    }
}
