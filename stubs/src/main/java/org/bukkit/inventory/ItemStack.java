// Stand-in for the Paper API (org.bukkit.inventory.ItemStack): a material, an amount and a meta,
// handed out as a copy as Bukkit does.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.StandInItemMeta;

public class ItemStack {
    private Material type;
    private int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.amount = 1;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public int getMaxStackSize() {
        return meta != null && meta.getMaxStackSize() != null ? meta.getMaxStackSize() : type.getMaxStackSize();
    }

    /** Null for air, which holds no meta; otherwise a copy. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? new StandInItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : ((StandInItemMeta) itemMeta).clone();
        return true;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null) map.put("meta", meta.toString());
        return map;
    }
}
