// Stand-in for the Paper server API: a run of prompts answered by one conversable in chat.
package org.bukkit.conversations;

import org.bukkit.plugin.Plugin;

/**
 * Each next prompt's text is sent and input is awaited. In Bukkit, a prompt whose blocksForInput
 * returns false is advanced without waiting for input.
 */
public class Conversation {
    private final Conversable forWhom;
    private final ConversationContext context;
    private final boolean localEcho;
    private final String escapeSequence;
    private Prompt current;

    public Conversation(Plugin plugin, Conversable forWhom, Prompt firstPrompt, boolean localEcho, String escapeSequence) {
        this.forWhom = forWhom;
        this.context = new ConversationContext(plugin, forWhom);
        this.current = firstPrompt;
        this.localEcho = localEcho;
        this.escapeSequence = escapeSequence;
    }

    public void begin() {
        if (current == null) return;
        if (forWhom.beginConversation(this)) forWhom.sendRawMessage(current.getPromptText(context));
    }

    public void acceptInput(String input) {
        if (current == null) return;
        if (localEcho) forWhom.sendRawMessage(input);
        if (escapeSequence != null && escapeSequence.equals(input)) {
            abandon();
            return;
        }
        Prompt next = current.acceptInput(context, input);
        if (next == Prompt.END_OF_CONVERSATION) {
            abandon();
        } else {
            current = next;
            forWhom.sendRawMessage(current.getPromptText(context));
        }
    }

    public void abandon() {
        current = null;
        forWhom.abandonConversation(this);
    }

    public Conversable getForWhom() { return forWhom; }
}
