/*
 * Chat prompt that asks a player for a new value for one YAML path in one config file. It writes
 * the value through ConfigService, then asks the plugin-control service to reload the plugin that
 * owns the file, and reports both outcomes. Every text is chosen in English or French by
 * MessageUtil.text from the plugin config. The conversation ends after a single reply, whether it
 * was cancelled, refused or accepted.
 */
package fr.valrirex.nomoreconfighell.conversation;

import fr.valrirex.nomoreconfighell.NoMoreConfigHellPlugin;
import fr.valrirex.nomoreconfighell.model.ConfigFileRef;
import fr.valrirex.nomoreconfighell.model.PluginActionResult;
import fr.valrirex.nomoreconfighell.service.ConfigService;
import fr.valrirex.nomoreconfighell.util.MessageUtil;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.bukkit.entity.Player;

public final class EditValuePrompt extends StringPrompt {
    private final NoMoreConfigHellPlugin plugin;
    private final ConfigService configService;
    private final ConfigFileRef ref;
    private final String yamlPath;

    public EditValuePrompt(NoMoreConfigHellPlugin plugin, ConfigService configService, ConfigFileRef ref, String yamlPath) {
        this.plugin = plugin;
        this.configService = configService;
        this.ref = ref;
        this.yamlPath = yamlPath;
    }

    @Override
    public String getPromptText(ConversationContext context) {
        return MessageUtil.color("&bNoMoreConfigHell &8» &7" + t("Write the new value for ", "Écris la nouvelle valeur pour ") + "&f" + yamlPath
                + "&7. " + t("Type ", "Tape ") + "&ccancel &7" + t("to cancel. Examples: ", "pour annuler. Exemples: ") + "&ftrue&7, &f42&7, &ftext&7, &f[a,b,c]&7.");
    }

    @Override
    public Prompt acceptInput(ConversationContext context, String input) {
        // "cancel" matches in any letter case, so the literal text cancel can never be stored as a
        // value through this prompt.
        if (input == null || input.equalsIgnoreCase("cancel")) {
            context.getForWhom().sendRawMessage(MessageUtil.color("&bNoMoreConfigHell &8» &c" + t("Edit cancelled.", "Modification annulée.")));
            return Prompt.END_OF_CONVERSATION;
        }
        // Only a Player can finish an edit, because the result messages are sent to a Player; any
        // other conversable gets an error and the conversation ends.
        if (!(context.getForWhom() instanceof Player player)) {
            context.getForWhom().sendRawMessage(MessageUtil.color("&bNoMoreConfigHell &8» &c" + t("Action impossible.", "Action impossible.")));
            return Prompt.END_OF_CONVERSATION;
        }
        // The write and the reload run as a task on the main server thread, so acceptInput returns
        // and ends the conversation before the edit has actually happened.
        Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                // setValue returns the parsed value, which is echoed back formatted. Any exception
                // from the write or the reload is caught below and shown as a cleaned message
                // instead of propagating.
                Object value = configService.setValue(ref, yamlPath, input);
                MessageUtil.send(player, plugin.getConfig(), "value-updated", Map.of("path", yamlPath, "value", MessageUtil.formatValue(value)));
                player.sendMessage(ChatColor.GRAY + t("File: ", "Fichier: ") + ChatColor.WHITE + ref.displayName());
                PluginActionResult result = plugin.getPluginControlService().reloadAfterConfigEdit(ref.pluginName(), ref.relativePath());
                // Green means the reload succeeded and yellow means it did not, because at this
                // point the new value has already been saved even if the reload failed.
                player.sendMessage(MessageUtil.color(MessageUtil.prefix(plugin.getConfig()) + (result.success() ? "&a" : "&e") + t("Auto-reload: ", "Auto-reload: ") + result.message()));
            } catch (Exception e) {
                player.sendMessage(MessageUtil.color(MessageUtil.prefix(plugin.getConfig()) + "&c" + t("Edit failed: ", "Modification impossible: ") + "&f" + configService.cleanError(e.getMessage())));
            }
        });
        return Prompt.END_OF_CONVERSATION;
    }

    private String t(String en, String fr) { return MessageUtil.text(plugin.getConfig(), en, fr); }
}
