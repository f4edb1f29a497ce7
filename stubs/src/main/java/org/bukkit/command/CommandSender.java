// Stand-in for the Paper server API: anyone who can send commands and receive messages.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
