// Stand-in for the host's item meta: one meta for every material, as the server's own meta is
// Damageable for all items; heads read its profile.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Keeps identity equality, so metas with equal contents are not equal, unlike the server's.
 */
public class StandInItemMeta implements Damageable, SkullMeta, Cloneable {
    private String displayName;
    private List<String> lore;
    private Integer maxStackSize;
    private boolean hideTooltip;
    private int damage;
    private PlayerProfile profile;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public Integer getMaxStackSize() { return maxStackSize; }
    @Override public void setMaxStackSize(Integer max) { this.maxStackSize = max; }
    @Override public void addItemFlags(ItemFlag... flags) { this.flags.addAll(List.of(flags)); }
    @Override public void setHideTooltip(boolean hide) { this.hideTooltip = hide; }
    @Override public int getDamage() { return damage; }
    @Override public void setDamage(int damage) { this.damage = damage; }
    @Override public PlayerProfile getPlayerProfile() { return profile; }
    @Override public void setPlayerProfile(PlayerProfile profile) { this.profile = profile; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Takes any level and gives true only for a new enchantment; the server's meta refuses
        // out-of-range levels unless ignoreLevelRestriction is set, and gives true when a level
        // changes too.
        return enchants.put(enchantment, level) == null;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "{name=" + displayName + ", lore=" + lore + ", enchants=" + enchants + ", flags=" + flags + ", hideTooltip=" + hideTooltip + ", data=" + data + "}";
    }
}
