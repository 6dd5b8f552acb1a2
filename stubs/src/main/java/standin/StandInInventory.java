// Stand-in for a host inventory and the view of it that a player has open.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final ItemStack[] slots;
    final String title;

    public StandInInventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    @Override public int getSize() { return slots.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : null; }
    /**
     * Keeps the caller's stack itself, where server inventories store a copy, so later edits to it
     * show in the slot.
     */
    @Override public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    @Override public void clear() { java.util.Arrays.fill(slots, null); }

    static final class View implements InventoryView {
        private final HumanEntity player;
        private final Inventory top;
        private String title;

        View(HumanEntity player, Inventory top, String title) {
            this.player = player;
            this.top = top;
            this.title = title;
        }

        @Override public HumanEntity getPlayer() { return player; }
        @Override public Inventory getTopInventory() { return top; }
        @Override public String getTitle() { return title; }
        @Override public void setTitle(String title) { this.title = title; }
    }
}
