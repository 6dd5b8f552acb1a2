// Stand-in for the Paper API (org.bukkit.enchantments.Enchantment): the one enchantment the menu uses.
package org.bukkit.enchantments;

public record Enchantment(String key) {
    public static final Enchantment BINDING_CURSE = new Enchantment("binding_curse");
}
