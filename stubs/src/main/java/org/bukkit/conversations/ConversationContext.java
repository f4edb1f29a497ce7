// Stand-in for the Paper server API: what a prompt knows about its conversation.
package org.bukkit.conversations;

import org.bukkit.plugin.Plugin;

public class ConversationContext {
    private final Plugin plugin;
    private final Conversable forWhom;

    public ConversationContext(Plugin plugin, Conversable forWhom) {
        this.plugin = plugin;
        this.forWhom = forWhom;
    }

    public Conversable getForWhom() { return forWhom; }
    public Plugin getPlugin() { return plugin; }
}
