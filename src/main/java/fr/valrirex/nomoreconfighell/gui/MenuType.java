/*
 * Menu kinds that GuiListener switches on to pick a click handler.
 */
package fr.valrirex.nomoreconfighell.gui;

public enum MenuType {
    MAIN,
    FILES,
    KEYS,
    DETAILS,
    BACKUPS,
    PLUGINS,
    PLUGIN_DETAILS,
    JARS
}
