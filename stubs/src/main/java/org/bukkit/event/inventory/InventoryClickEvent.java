// Stand-in for the Paper API (org.bukkit.event.inventory.InventoryClickEvent).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int slot) {
        super(view);
        this.slot = slot;
    }

    public int getSlot() { return slot; }
    /**
     * Reads the top inventory only; Bukkit's may give an item from the player's own inventory.
     */
    public ItemStack getCurrentItem() { return getInventory().getItem(slot); }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
