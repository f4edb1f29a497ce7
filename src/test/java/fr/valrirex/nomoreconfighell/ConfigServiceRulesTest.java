/*
 * Exercises ConfigService rules directly on a started TestServer: value parsing, the validation
 * that guards saves, which files may be listed or resolved, backup trimming and rollback errors.
 * Each test calls start first, which fills the server, service and Sample config.yml reference
 * fields.
 */
package fr.valrirex.nomoreconfighell;

import static org.junit.jupiter.api.Assertions.*;

import fr.valrirex.nomoreconfighell.model.ConfigFileRef;
import fr.valrirex.nomoreconfighell.service.ConfigService;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.bukkit.configuration.InvalidConfigurationException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigServiceRulesTest {
    private TestServer s;
    private ConfigService cs;
    private ConfigFileRef ref;

    private void start(Path dir) throws Exception {
        s = new TestServer(dir).start("Sample");
        cs = s.plugin.getConfigService();
        ref = cs.resolveConfigFile("Sample", "config.yml").orElseThrow();
    }

    private List<String> listed() {
        return cs.listConfigFiles("Sample").stream().map(ConfigFileRef::relativePath).toList();
    }

    @Test
    void typedValuesAreParsedOrRefusedBeforeAnyWrite(@TempDir Path dir) throws Exception {
        start(dir);
        // A value that does not fit the key's current type is refused before the file is touched:
        // nothing changes on disk and no backup is made.
        assertThrows(InvalidConfigurationException.class, () -> cs.setValue(ref, "flags.debug", "maybe"));
        assertThrows(InvalidConfigurationException.class, () -> cs.setValue(ref, "max", "abc"));
        assertEquals(TestServer.SAMPLE_CONFIG, s.read("Sample/config.yml"));
        assertEquals(0, s.backups("Sample", "config.yml").length);
        // Existing types steer parsing: a comma list for colors, ' 42 ' trimmed to an integer,
        // FALSE to a boolean. Reading the file back shows the list was stored.
        assertEquals(List.of("a", "b"), cs.setValue(ref, "colors", "a, b"));
        assertEquals(42, cs.setValue(ref, "max", " 42 "));
        assertEquals(false, cs.setValue(ref, "flags.debug", "FALSE"));
        assertEquals(List.of("a", "b"), cs.load(ref).get("colors"));
    }

    @Test
    void untypedValuesAndNullRemoval(@TempDir Path dir) throws Exception {
        start(dir);
        // With no type to follow, YAML rules apply: quotes keep 42 a string, 3000000000 is too
        // large for int and becomes a Long, quoted commas stay inside one item, and ~ is null.
        assertEquals("42", cs.parseValue(null, "'42'"));
        assertEquals(3000000000L, cs.parseValue(null, "3000000000"));
        assertEquals(1.5, cs.parseValue(null, "1.5"));
        assertEquals(List.of("a", "b,c", 3), cs.parseValue(null, "[a, 'b,c', 3]"));
        assertNull(cs.parseValue(null, "~"));
        // Setting the text null removes the key from the file.
        assertNull(cs.setValue(ref, "greeting", "null"));
        assertFalse(s.read("Sample/config.yml").contains("greeting"));
    }

    @Test
    void saveLeavingInvalidYamlIsRestoredFromBackup(@TempDir Path dir) throws Exception {
        start(dir);
        // SnakeYAML's loader refuses nesting deeper than 50 levels, so this save fails validation.
        String deep = String.join(".", Collections.nCopies(60, "k"));
        InvalidConfigurationException e = assertThrows(InvalidConfigurationException.class, () -> cs.setValue(ref, deep, "x"));
        assertTrue(e.getMessage().startsWith("Save refused"));
        // The refused save leaves the file exactly as it was before the call.
        assertEquals(TestServer.SAMPLE_CONFIG, s.read("Sample/config.yml"));
    }

    @Test
    void pathEscapesIgnoredFoldersAndSizeLimit(@TempDir Path dir) throws Exception {
        start(dir);
        // A relative path climbing out of the plugin's folder does not resolve.
        assertTrue(cs.resolveConfigFile("Sample", "../NoMoreConfigHell/config.yml").isEmpty());
        Path outside = Files.writeString(dir.resolve("outside.yml"), "a: 1\n");
        Files.createSymbolicLink(s.file("Sample/link.yml").toPath(), outside);
        s.write("Sample/backups/x.yml", "a: 1\n");
        s.write("Sample/cache/y.yml", "a: 1\n");
        s.write("Sample/big.yml", "k: " + "x".repeat(1100) + "\n");
        // The limit is lowered after the files are written; big.yml holds over 1100 bytes against
        // 1 KB.
        s.plugin.getConfig().set("settings.max-file-size-kb", 1);
        // The symlink leading outside, the backups and cache folders and the oversized file are
        // all left out of the listing.
        assertEquals(List.of("config.yml"), listed());
        assertTrue(cs.resolveConfigFile("Sample", "link.yml").isEmpty());
        assertTrue(cs.resolveConfigFile("Sample", "big.yml").isEmpty());
    }

    @Test
    void backupsAreTrimmedToTheNewest(@TempDir Path dir) throws Exception {
        start(dir);
        s.plugin.getConfig().set("settings.max-backups-per-file", 2);
        List<String> made = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            made.add(cs.backupFile(ref).fileName());
            Thread.sleep(10);
        }
        // Three backups with a limit of 2 leave the two newest, newest first.
        assertEquals(List.of(made.get(2), made.get(1)), cs.listBackups(ref).stream().map(b -> b.fileName()).toList());
    }

    @Test
    void rollbackRefusals(@TempDir Path dir) throws Exception {
        start(dir);
        assertEquals("No backup available.", assertThrows(IOException.class, () -> cs.rollback(ref, "latest")).getMessage());
        cs.backupFile(ref);
        s.write("Sample/config.yml", "greeting: changed\n");
        // An unknown backup name is refused, and the changed file stays as written.
        assertEquals("Backup not found.", assertThrows(IOException.class, () -> cs.rollback(ref, "nope.yml")).getMessage());
        assertEquals("greeting: changed\n", s.read("Sample/config.yml"));
    }
}
