// Stand-in for the Paper server API: sounds a player can hear.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK
}
