// Stand-in for the Paper API (org.bukkit.inventory.meta.ItemMeta).
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Declares only part of Paper's ItemMeta methods.
 */
public interface ItemMeta {
    String getDisplayName();
    void setDisplayName(String name);
    List<String> getLore();
    void setLore(List<String> lore);
    void setMaxStackSize(Integer max);
    void addItemFlags(ItemFlag... flags);
    void setHideTooltip(boolean hide);
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
    PersistentDataContainer getPersistentDataContainer();
}
