// Stand-in for the Paper server API: builds conversations with shared settings.
package org.bukkit.conversations;

import org.bukkit.plugin.Plugin;

public class ConversationFactory {
    private final Plugin plugin;
    private boolean localEcho = true;
    private String escapeSequence;
    private Prompt firstPrompt;

    public ConversationFactory(Plugin plugin) {
        this.plugin = plugin;
    }

    // Modality and the timeout are not enforced by the stand-in.
    public ConversationFactory withModality(boolean modal) { return this; }
    public ConversationFactory withLocalEcho(boolean localEcho) { this.localEcho = localEcho; return this; }
    public ConversationFactory withEscapeSequence(String escapeSequence) { this.escapeSequence = escapeSequence; return this; }
    public ConversationFactory withTimeout(int seconds) { return this; }
    public ConversationFactory withFirstPrompt(Prompt firstPrompt) { this.firstPrompt = firstPrompt; return this; }

    public Conversation buildConversation(Conversable forWhom) {
        return new Conversation(plugin, forWhom, firstPrompt, localEcho, escapeSequence);
    }
}
