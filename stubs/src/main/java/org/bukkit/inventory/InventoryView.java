// Stand-in for the Paper API (org.bukkit.inventory.InventoryView): the inventory a player has open,
// under its title.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    HumanEntity getPlayer();
    Inventory getTopInventory();
    String getTitle();
    void setTitle(String title);
}
