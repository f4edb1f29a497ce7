/*
 * Wraps one ItemStack and its ItemMeta. name and lore change only the meta, which build copies
 * back onto the stack, so build must run last and hands back that same stack.
 */
package fr.valrirex.nomoreconfighell.util;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds menu items; name and lore are given in & colour codes.
 */
public final class ItemBuilder {
    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        meta.setDisplayName(MessageUtil.color(name));
        return this;
    }

    public ItemBuilder amount(int amount) {
        item.setAmount(amount);
        return this;
    }

    public ItemBuilder lore(String... lines) {
        return lore(Arrays.asList(lines));
    }

    /**
     * Each call replaces the whole lore, colour-translating every line.
     */
    public ItemBuilder lore(List<String> lines) {
        meta.setLore(lines.stream().map(MessageUtil::color).toList());
        return this;
    }

    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }
}
