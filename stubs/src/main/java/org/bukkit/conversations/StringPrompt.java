// Stand-in for the Paper server API: a prompt that takes free text.
package org.bukkit.conversations;

public abstract class StringPrompt implements Prompt {
}
