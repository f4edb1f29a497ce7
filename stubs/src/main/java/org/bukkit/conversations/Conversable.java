// Stand-in for the Paper server API: something that can take part in a conversation.
package org.bukkit.conversations;

public interface Conversable {
    boolean isConversing();

    void acceptConversationInput(String input);

    boolean beginConversation(Conversation conversation);

    void abandonConversation(Conversation conversation);

    void sendRawMessage(String message);
}
