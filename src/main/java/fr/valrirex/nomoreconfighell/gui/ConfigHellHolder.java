/*
 * Tags an inventory as one of this plugin's menus and carries the state it was opened with: menu
 * type, plugin name, file path, YAML path and page number, all fixed at construction.
 */
package fr.valrirex.nomoreconfighell.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class ConfigHellHolder implements InventoryHolder {
    private final MenuType type;
    private final String pluginName;
    private final String filePath;
    private final String yamlPath;
    private final int page;

    public ConfigHellHolder(MenuType type, String pluginName, String filePath, String yamlPath, int page) {
        this.type = type;
        this.pluginName = pluginName;
        this.filePath = filePath;
        this.yamlPath = yamlPath;
        this.page = page;
    }

    public MenuType type() { return type; }
    public String pluginName() { return pluginName; }
    public String filePath() { return filePath; }
    public String yamlPath() { return yamlPath; }
    public int page() { return page; }

    /**
     * Returns null instead of a backing inventory, so the holder only carries menu state.
     */
    @Override public Inventory getInventory() { return null; }
}
