/*
 * One-question chat prompt that reads a JAR file name typed by a player and asks
 * PluginControlService to load it. The result is reported in green or red. Messages use the
 * configured prefix and are chosen in English or French through MessageUtil.text. Each branch ends
 * the conversation after that one answer.
 */
package fr.valrirex.nomoreconfighell.conversation;

import fr.valrirex.nomoreconfighell.NoMoreConfigHellPlugin;
import fr.valrirex.nomoreconfighell.model.PluginActionResult;
import fr.valrirex.nomoreconfighell.pluginmanager.PluginControlService;
import fr.valrirex.nomoreconfighell.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.bukkit.entity.Player;

public final class LoadJarPrompt extends StringPrompt {
    private final NoMoreConfigHellPlugin plugin;
    private final PluginControlService pluginControlService;

    public LoadJarPrompt(NoMoreConfigHellPlugin plugin, PluginControlService pluginControlService) {
        this.plugin = plugin;
        this.pluginControlService = pluginControlService;
    }

    @Override
    public String getPromptText(ConversationContext context) {
        return MessageUtil.color(MessageUtil.prefix(plugin.getConfig()) + "&7"
                + t("Write the JAR file name to load from plugins/. Example: ", "Écris le nom du fichier JAR à charger depuis plugins/. Exemple: ")
                + "&fMyPlugin.jar&7. " + t("Type ", "Tape ") + "&ccancel &7" + t("to cancel.", "pour annuler."));
    }

    @Override
    public Prompt acceptInput(ConversationContext context, String input) {
        // Cancel is matched in any letter case and is checked before the sender type or the file
        // name.
        if (input == null || input.equalsIgnoreCase("cancel")) {
            context.getForWhom().sendRawMessage(MessageUtil.color(MessageUtil.prefix(plugin.getConfig()) + "&c" + t("JAR load cancelled.", "Chargement du JAR annulé.")));
            return Prompt.END_OF_CONVERSATION;
        }
        if (!(context.getForWhom() instanceof Player player)) {
            context.getForWhom().sendRawMessage(MessageUtil.color(MessageUtil.prefix(plugin.getConfig()) + "&c" + t("Action impossible.", "Action impossible.")));
            return Prompt.END_OF_CONVERSATION;
        }
        // Trimming means " MyPlugin.jar " and "MyPlugin.jar" name the same file, and input made
        // only of spaces is refused here instead of reaching loadJar.
        String fileName = input.trim();
        if (fileName.isEmpty()) {
            player.sendMessage(MessageUtil.color(MessageUtil.prefix(plugin.getConfig()) + "&c" + t("Empty file name.", "Nom de fichier vide.")));
            return Prompt.END_OF_CONVERSATION;
        }
        // Loading runs as a task on the main server thread, so the conversation has already ended
        // when loadJar is called with the trimmed name and true.
        Bukkit.getScheduler().runTask(plugin, () -> {
            PluginActionResult result = pluginControlService.loadJar(fileName, true);
            // Green marks a successful load and red a failed one, using the message that loadJar
            // returned.
            player.sendMessage(MessageUtil.color(MessageUtil.prefix(plugin.getConfig()) + (result.success() ? "&a" : "&c") + result.message()));
        });
        return Prompt.END_OF_CONVERSATION;
    }

    private String t(String en, String fr) { return MessageUtil.text(plugin.getConfig(), en, fr); }
}
