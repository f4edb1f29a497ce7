// Stand-in for the Paper server API: the item types the plug-in uses.
package org.bukkit;

public enum Material {
    CHEST, NETHER_STAR, COMPASS, BOOK, PAPER, REDSTONE_BLOCK, EMERALD, LIME_DYE, COMPARATOR, BARRIER, CLOCK, NAME_TAG,
    ANVIL, OAK_DOOR, GRAY_DYE, LEVER, BOOKSHELF, LIGHT_GRAY_DYE, MAP, ARROW, REPEATER
}
