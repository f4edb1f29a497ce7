// Stand-in for the Paper server API: a human-like entity that can hold an inventory view.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}
