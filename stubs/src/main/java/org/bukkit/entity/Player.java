// Stand-in for the Paper server API: an online player.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.conversations.Conversable;
import org.bukkit.conversations.Conversation;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity, Conversable {
    private final String name;
    private final Consumer<String> out;
    private final Set<String> permissions = new HashSet<>();
    private boolean op;
    private InventoryView openView;
    private Conversation conversation;

    public Player(String name, boolean op, Consumer<String> out) {
        this.name = name;
        this.op = op;
        this.out = out;
    }

    @Override public String getName() { return name; }
    @Override public void sendMessage(String message) { out.accept(message); }
    @Override public void sendRawMessage(String message) { out.accept(message); }
    @Override public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    public void setOp(boolean op) { this.op = op; }
    public void addPermission(String permission) { permissions.add(permission); }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory, this);
        return openView;
    }

    public InventoryView getOpenInventory() { return openView; }
    public void closeInventory() { openView = null; }
    /**
     * This stub always gives (0, 64, 0), unlike Paper, which gives the player's current position.
     */
    public Location getLocation() { return new Location(0, 64, 0); }
    /**
     * Plays nothing in this stub.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    /**
     * A non-conversation line is echoed only to this player's own output, and a leading slash runs
     * no command, unlike Paper's chat.
     */
    public void chat(String message) {
        if (isConversing()) acceptConversationInput(message);
        else out.accept("<" + name + "> " + message);
    }

    public boolean performCommand(String commandLine) {
        return Bukkit.getServer().dispatchCommand(this, commandLine);
    }

    @Override public boolean isConversing() { return conversation != null; }

    @Override
    public void acceptConversationInput(String input) {
        if (conversation != null) conversation.acceptInput(input);
    }

    @Override
    public boolean beginConversation(Conversation newConversation) {
        if (conversation != null) return false;
        conversation = newConversation;
        return true;
    }

    @Override
    public void abandonConversation(Conversation ended) {
        if (conversation == ended) conversation = null;
    }

    @Override
    public String toString() {
        return "Player(" + name + ")";
    }
}
