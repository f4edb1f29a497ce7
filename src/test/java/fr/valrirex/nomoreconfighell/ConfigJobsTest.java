/*
 * End-to-end checks on a TestServer in a temporary folder. Each test starts NoMoreConfigHell,
 * usually with the Sample plugin, then types commands or chat lines and clicks menu slots. The
 * assertions cover the returned reply lines, menu titles, item names and files on disk. The slot
 * numbers follow the menu layout, so moving an item means updating these clicks.
 */
package fr.valrirex.nomoreconfighell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config jobs, driven as an admin does: /confighell commands, menu clicks and chat answers.
 */
class ConfigJobsTest {
    @TempDir
    Path dir;

    /**
     * Substring match, so assertions need only part of a line, without its prefix.
     */
    static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Main menu lists NoMoreConfigHell then Sample; Sample's config.yml keys are colors, flags.debug,
     * greeting, max.
     */
    private TestServer openSampleKeys() throws Exception {
        TestServer server = new TestServer(dir).start("Sample");
        server.type("/confighell");
        server.click(1);
        server.click(0);
        return server;
    }

    @Test
    void startWritesConfigAndRegistersCommandAndMenuListener() throws Exception {
        TestServer server = new TestServer(dir).start();

        assertTrue(server.file("NoMoreConfigHell/config.yml").isFile());
        assertNotNull(server.server.getPluginCommand("confighell").getExecutor());
        server.type("/confighell");
        // Slot 49 of the main menu runs the scan; with only NoMoreConfigHell started, its own
        // config.yml is the one valid file.
        assertTrue(has(server.click(49), "Scan finished. Valid YAML: 1, invalid: 0"));
    }

    @Test
    void browsesFromPluginsToFilesKeysAndDetails() throws Exception {
        TestServer server = new TestServer(dir).start("Sample");

        server.type("/confighell");
        assertEquals("NoMoreConfigHell", server.title());
        assertTrue(server.item(1).startsWith("Sample | YAML files: 1"));
        server.click(1);
        assertEquals("Configs: Sample", server.title());
        assertTrue(server.item(0).contains("Status: valid YAML"));
        server.click(0);
        assertEquals("Sample / config.yml", server.title());
        // With keys in the order colors, flags.debug, greeting, max, slot 3 is max and slot 2 is
        // greeting, whose detail menu shows hello at slot 13.
        assertTrue(server.item(3).startsWith("max | Type: integer | Value: 20"));
        server.click(2);
        assertEquals("YAML key", server.title());
        assertTrue(server.item(13).endsWith("hello"));
    }

    @Test
    void editsValueInChatAfterBackupAndReloadsThePlugin() throws Exception {
        TestServer server = openSampleKeys();

        assertTrue(has(server.click(3, true, false), "Write the new value for max"));
        List<String> reply = server.type("55");

        assertTrue(has(reply, "Value updated: max = 55"));
        assertTrue(has(reply, "Auto-reload: Saved and Bukkit config reloaded for Sample."));
        assertTrue(server.read("Sample/config.yml").contains("max: 55"));
        // One backup was written before the edit, and the running Sample plugin already reads 55,
        // showing the reload happened.
        assertEquals(1, server.backups("Sample", "config.yml").length);
        assertEquals(55, ((SamplePlugin) server.server.getPluginManager().getPlugin("Sample")).getConfig().getInt("max"));
    }

    @Test
    void deletesKeyFromDetails() throws Exception {
        TestServer server = openSampleKeys();
        server.click(2);

        // Slot 2 opened greeting's details, where slot 30 deletes the key and returns to the key
        // list.
        assertTrue(has(server.click(30), "Key removed: greeting"));
        assertFalse(server.read("Sample/config.yml").contains("greeting"));
        assertEquals("Sample / config.yml", server.title());
    }

    @Test
    void createsListsAndRestoresBackups() throws Exception {
        TestServer server = openSampleKeys();
        String original = server.read("Sample/config.yml");

        assertTrue(has(server.click(47), "Backup created: "));
        // The pauses keep successive backups from sharing a timestamp.
        Thread.sleep(5);
        server.click(45);
        // Slot 45 returns to a menu whose slot 48 backs up every YAML file of Sample, one here.
        assertTrue(has(server.click(48), "Backups created for 1 YAML file(s) of Sample."));
        server.click(0);
        server.click(51);
        assertTrue(server.title().startsWith("Backups: config.yml"));
        assertTrue(server.item(1).startsWith(server.backups("Sample", "config.yml")[0].getName().substring(0, 9)));

        server.write("Sample/config.yml", "greeting: changed\n");
        // A first click on a backup only shows the matching rollback command; the click with the
        // other flags restores it.
        assertTrue(has(server.click(0), "/confighell rollback Sample config.yml "));
        assertTrue(has(server.click(0, false, true), "Backup restored: "));
        assertEquals(original, server.read("Sample/config.yml"));

        // The restore backed up the changed file first, so it is now the latest backup.
        Thread.sleep(5);
        assertTrue(has(server.type("/confighell rollback Sample config.yml latest"), "Auto-reload: Saved and Bukkit config reloaded"));
        assertEquals("greeting: changed\n", server.read("Sample/config.yml"));

        // The oldest backup by modification time is the one taken before any change, so it holds
        // the original content.
        File oldest = server.backups("Sample", "config.yml")[0];
        for (File backup : server.backups("Sample", "config.yml")) {
            if (backup.lastModified() < oldest.lastModified()) oldest = backup;
        }
        assertTrue(has(server.type("/confighell rollback Sample config.yml " + oldest.getName()), "Backup restored: " + oldest.getName()));
        assertEquals(original, server.read("Sample/config.yml"));

        // With one backup kept, the backup taken before a rollback trims the selected one away.
        server.plugin.getConfig().set("settings.max-backups-per-file", 1);
        Thread.sleep(5);
        server.write("Sample/config.yml", "greeting: other\n");
        assertTrue(has(server.type("/confighell rollback Sample config.yml latest"), "Backup restored: "));
        // The file ends as 'greeting: changed', the content of the backup that was latest before
        // this rollback, even though that backup file is trimmed away.
        assertEquals("greeting: changed\n", server.read("Sample/config.yml"));
    }

    @Test
    void validatesFilePluginAndEveryPlugin() throws Exception {
        TestServer server = new TestServer(dir).start("Sample");
        // An unclosed flow list makes broken.yml unparsable.
        server.write("Sample/broken.yml", "list: [1, 2\n");
        server.type("/confighell");
        server.click(1);
        server.click(0);

        // Slot 49 in the opened file's menu validates that one file, here the broken one.
        assertTrue(has(server.click(49), "Invalid YAML: "));
        List<String> plugin = server.type("/confighell validate Sample");
        assertTrue(has(plugin, "broken.yml » "));
        assertTrue(has(plugin, "Valid: 1, invalid: 1"));
        List<String> scan = server.type("/confighell scan");
        // Server-wide count: NoMoreConfigHell's and Sample's config.yml are valid, and broken.yml
        // is the one invalid file.
        assertTrue(has(scan, "Scan finished. Valid YAML: 2, invalid: 1"));
        assertTrue(has(scan, "Sample/broken.yml » "));
    }

    @Test
    void getsAndSearchesValues() throws Exception {
        TestServer server = new TestServer(dir).start("Sample");

        List<String> get = server.type("/confighell get Sample config.yml flags.debug");
        // get answers with exactly two unprefixed lines: file and key, then the value.
        assertEquals(List.of("Sample/config.yml > flags.debug", "Value: true"), get);
        List<String> search = server.type("/confighell search Sample config.yml RE");
        // RE matches colors by its value red and greeting by its key, but not flags.debug or max,
        // so the search ignores case and covers both keys and values.
        assertTrue(has(search, "2 result(s)"));
        assertTrue(has(search, "colors » [red, blue]"));
        assertTrue(has(search, "greeting » hello"));
        // An unknown file stops at the invalid-file message.
        assertTrue(has(server.type("/confighell get Sample missing.yml max"), "File not found or not allowed."));
    }
}
