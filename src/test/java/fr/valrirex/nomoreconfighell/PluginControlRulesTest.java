/*
 * Checks PluginControlService and the chat prompts on a TestServer. It covers the order of safety
 * checks before a disable, how configured reload commands report failure, loadJar refusals, the
 * edit prompt's cancel word, the blank JAR name prompt, permission nodes and French replies. Each
 * test starts its own server in a fresh temporary folder.
 */
package fr.valrirex.nomoreconfighell;

import static org.junit.jupiter.api.Assertions.*;

import fr.valrirex.nomoreconfighell.pluginmanager.PluginControlService;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginControlRulesTest {
    private static void assertHas(List<String> lines, String text) {
        // The failure message shows every line, so a wrong wording reveals what was actually sent.
        assertTrue(lines.stream().anyMatch(l -> l.contains(text)), () -> "no '" + text + "' in " + lines);
    }

    private static void assertHas(String message, String text) {
        assertHas(List.of(message), text);
    }

    @Test
    void safetyCheckRefusesSelfThenProtectedThenAsksConfirmation(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir).start("Sample", "Vault");
        PluginControlService pc = s.plugin.getPluginControlService();
        // Self-management is refused first, confirmed or not, and the message names the
        // allow-manage-self setting.
        assertHas(pc.disablePlugin("NoMoreConfigHell", false).message(), "allow-manage-self");
        assertHas(pc.disablePlugin("NoMoreConfigHell", true).message(), "allow-manage-self");
        // The default protected list holds Vault, so it is refused before any confirmation is
        // asked.
        assertEquals("Vault is protected in the config.", pc.disablePlugin("Vault", false).message());
        s.plugin.getConfig().set("plugin-manager.allow-manage-self", true);
        // With self-management allowed, the plugin is still refused as protected, so the default
        // list holds it too. Only after the list is narrowed to Vault does the confirmation step
        // answer.
        assertEquals("NoMoreConfigHell is protected in the config.", pc.disablePlugin("NoMoreConfigHell", true).message());
        s.plugin.getConfig().set("plugin-manager.protected-plugins", List.of("Vault"));
        assertHas(pc.disablePlugin("NoMoreConfigHell", false).message(), "Confirmation required");
        // None of the refusals disabled anything.
        assertTrue(s.plugin.isEnabled() && s.server.getPluginManager().isPluginEnabled("Vault"));
    }

    @Test
    void reloadCommandsAreAllOrNothing(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir).start("Sample");
        PluginControlService pc = s.plugin.getPluginControlService();
        s.plugin.getConfig().set("plugin-manager.reload-commands.Sample", List.of("sample reload %file%", "nosuchcommand"));
        var result = pc.reloadAfterConfigEdit("Sample", "config.yml");
        // One failing command makes the whole result a failure, yet the first command still ran
        // with %file% replaced by config.yml.
        assertFalse(result.success());
        assertHas(result.message(), "at least one reload command failed");
        assertHas(s.console, "Sample reloaded reload config.yml");
        s.plugin.getConfig().set("plugin-manager.reload-commands.Sample", null);
        // The lower-case key still matches Sample, so reload-command keys are matched ignoring
        // case.
        s.plugin.getConfig().set("plugin-manager.reload-commands.sample", List.of("sample reload"));
        assertHas(pc.reloadAfterConfigEdit("Sample", "config.yml").message(), "reload command executed");
    }

    @Test
    void loadJarRefusals(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir).start("Sample");
        PluginControlService pc = s.plugin.getPluginControlService();
        // A JAR holding only a text file and no plugin descriptor.
        s.jar("Empty.jar", Map.of("a.txt", "x"));
        assertHas(pc.loadJar("Missing.jar", true).message(), "JAR file not found");
        assertEquals("Plugin Sample is already loaded.", pc.loadJar("Sample.jar", true).message());
        // Empty without .jar still finds Empty.jar and fails while loading, not as missing.
        var empty = pc.loadJar("Empty", true);
        assertFalse(empty.success());
        assertHas(empty.message(), "Load failed: ");
        s.plugin.getConfig().set("plugin-manager.allow-load-jar-command", false);
        // With the setting off, the request is refused whatever the file.
        assertHas(pc.loadJar("Empty.jar", false).message(), "Dynamic JAR loading is disabled");
    }

    @Test
    void editPromptEscapeIsExactAndCancelWordIsAnswered(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir).start("Sample");
        s.type("/confighell");
        s.click(1);
        s.click(0);
        assertHas(s.click(2, true, false), "greeting");
        // Exactly 'cancel' ends the prompt with no reply. 'CANCEL' is not that exact match, so it
        // reaches the prompt, which answers 'Edit cancelled.' and also ends it.
        assertEquals(List.of(), s.type("cancel"));
        assertFalse(s.player.isConversing());
        s.player.closeInventory();
        s.type("/confighell");
        s.click(1);
        s.click(0);
        s.click(2, true, false);
        assertHas(s.type("CANCEL"), "Edit cancelled.");
        assertFalse(s.player.isConversing());
        // Neither way out wrote the file or took a backup.
        assertEquals(TestServer.SAMPLE_CONFIG, s.read("Sample/config.yml"));
        assertEquals(0, s.backups("Sample", "config.yml").length);
    }

    @Test
    void loadJarPromptRefusesBlankName(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir).start("Sample");
        s.type("/confighell plugins");
        assertHas(s.click(48), "Write the JAR file name");
        // Whitespace alone counts as an empty name and ends the prompt.
        assertHas(s.type("   "), "Empty file name.");
        assertFalse(s.player.isConversing());
    }

    @Test
    void permissionNodesGateActionsAndAdminGrantsEvery(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir).start("Sample");
        s.player.setOp(false);
        // Without op or any node, even the main menu is refused.
        assertHas(s.type("/confighell"), "You do not have permission to do that.");
        s.player.addPermission("nomoreconfighell.use");
        s.type("/confighell");
        // use opens the menu but does not cover the scan button.
        assertHas(s.click(49), "You do not have permission to do that.");
        s.player.addPermission("nomoreconfighell.admin");
        assertHas(s.click(49), "Scan finished.");
        // The admin node grants both the scan and plugin actions.
        assertHas(s.type("/confighell disable Sample confirm"), "Sample disabled.");
    }

    @Test
    void frenchLanguageAnswersInFrench(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir).start("Sample");
        s.plugin.getConfig().set("language", "fr");
        assertHas(s.type("/confighell get Sample missing.yml max"), "Fichier introuvable ou non autorisé.");
        // Without confirm, the disable stops at the French confirmation request.
        assertHas(s.type("/confighell disable Sample"), "Confirmation requise.");
    }
}
