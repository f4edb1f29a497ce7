// Stand-in for the Paper server API: the server console as a command sender.
package org.bukkit.command;

import java.util.function.Consumer;
import org.bukkit.conversations.Conversable;
import org.bukkit.conversations.Conversation;

public class ConsoleCommandSender implements CommandSender, Conversable {
    private final Consumer<String> out;

    public ConsoleCommandSender(Consumer<String> out) {
        this.out = out;
    }

    @Override public void sendMessage(String message) { out.accept(message); }
    @Override public void sendRawMessage(String message) { out.accept(message); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isConversing() { return false; }
    @Override public void acceptConversationInput(String input) { }
    /**
     * Refuses every conversation, unlike the Bukkit console, which can take part in one.
     */
    @Override public boolean beginConversation(Conversation conversation) { return false; }
    @Override public void abandonConversation(Conversation conversation) { }
}
