// Stand-in for the Paper server API: a click in an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private final boolean rightClick;
    private final boolean shiftClick;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean rightClick, boolean shiftClick) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
        this.shiftClick = shiftClick;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }

    public Inventory getClickedInventory() {
        Inventory top = view.getTopInventory();
        // Raw slots past the top inventory give null here, while Paper gives the player's own
        // inventory for them.
        return rawSlot >= 0 && rawSlot < top.getSize() ? top : null;
    }

    public int getRawSlot() { return rawSlot; }
    public boolean isRightClick() { return rightClick; }
    public boolean isShiftClick() { return shiftClick; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
