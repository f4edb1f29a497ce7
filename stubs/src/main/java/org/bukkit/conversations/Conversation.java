// Stand-in for the Paper server API: a run of prompts answered by one conversable in chat.
package org.bukkit.conversations;

import org.bukkit.plugin.Plugin;

public class Conversation {
    private final Conversable forWhom;
    private final ConversationContext context;
    private final boolean modal;
    private final boolean localEcho;
    private final String escapeSequence;
    private final int timeoutSeconds;
    private Prompt current;

    public Conversation(Plugin plugin, Conversable forWhom, Prompt firstPrompt, boolean modal, boolean localEcho,
            String escapeSequence, int timeoutSeconds) {
        this.forWhom = forWhom;
        this.context = new ConversationContext(plugin, forWhom);
        this.current = firstPrompt;
        this.modal = modal;
        this.localEcho = localEcho;
        this.escapeSequence = escapeSequence;
        this.timeoutSeconds = timeoutSeconds;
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

    public boolean isModal() { return modal; }
    public int getTimeoutSeconds() { return timeoutSeconds; }
    public Conversable getForWhom() { return forWhom; }
    public ConversationContext getContext() { return context; }
}
