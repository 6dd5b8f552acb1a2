// Stand-in for the Paper API (org.bukkit.inventory.Inventory): numbered slots of item stacks.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    void clear();
}
