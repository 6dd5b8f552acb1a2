// Stand-in for the Paper API (org.bukkit.entity.HumanEntity).
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends Entity {
    void openInventory(Inventory inventory);
    InventoryView getOpenInventory();
}
