/*
 * Wraps one ItemStack with setters that change its meta through an Item made from that same stack.
 * Each setter returns the factory so calls chain before build, which hands back the stack field
 * itself. builder starts from a new stack of one material, and from wraps an existing stack for
 * chaining. mutate runs the changes on a wrapper and returns nothing, so any effect shows only on
 * the stack passed in. key and the enchantIf condition read the stack directly rather than going
 * through the Item.
 */
package me.dome22.lambda.api.util;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import me.dome22.lambda.api.item.Item;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds and edits one ItemStack in place. Names and lore take the & colour codes of the configs.
 */
public final class FastItemFactory {

    private final ItemStack stack;
    private final Item item;

    private FastItemFactory(ItemStack stack) {
        this.stack = stack;
        this.item = Item.of(stack);
    }

    public static FastItemFactory builder(Material material) {
        return new FastItemFactory(new ItemStack(material));
    }

    /**
     * Applies the changes straight to the given stack.
     */
    public static void mutate(ItemStack stack, Consumer<FastItemFactory> changes) {
        changes.accept(new FastItemFactory(stack));
    }

    public static FastItemFactory from(ItemStack stack) {
        return new FastItemFactory(stack);
    }

    public FastItemFactory name(String name) {
        item.name(StringUtils.format(name));
        return this;
    }

    public FastItemFactory lore(List<String> lore) {
        // Each line is formatted on its own, and Stream.toList gives an unmodifiable list.
        item.lore(lore.stream().map(StringUtils::format).toList());
        return this;
    }

    public FastItemFactory allFlags() {
        // Adds every ItemFlag constant there is, not a chosen subset.
        item.meta(meta -> meta.addItemFlags(ItemFlag.values()));
        return this;
    }

    /**
     * @param hide true hides the whole tooltip
     */
    public FastItemFactory tooltip(boolean hide) {
        item.meta(meta -> meta.setHideTooltip(hide));
        return this;
    }

    public FastItemFactory enchant(Enchantment enchantment, int level) {
        // The true lets the level go past the enchantment's usual maximum.
        item.meta(meta -> meta.addEnchant(enchantment, level, true));
        return this;
    }

    public FastItemFactory enchantIf(Predicate<ItemStack> condition, Enchantment enchantment, int level) {
        // When the condition fails, nothing is added and the same factory is returned, so the
        // chain carries on.
        return condition.test(stack) ? enchant(enchantment, level) : this;
    }

    /**
     * @param texture the base64 skin texture, set as the profile's "textures" property
     */
    public FastItemFactory skullOwner(String texture) {
        item.meta(meta -> {
            // Meta that is not SkullMeta, as on a non-head item, is left as it was.
            if (meta instanceof SkullMeta skull) {
                // A name-based UUID from the texture's UTF-8 bytes, so the same texture always
                // gives the same profile id.
                PlayerProfile profile = Bukkit.createProfile(UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)), null);
                profile.setProperty(new ProfileProperty("textures", texture));
                skull.setPlayerProfile(profile);
            }
        });
        return this;
    }

    public <P, C> FastItemFactory persistentKey(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        item.meta(meta -> meta.getPersistentDataContainer().set(key, type, value));
        return this;
    }

    /**
     * Reads a persistent value, or the default when the stack has no meta or no such value.
     */
    public <P, C> C key(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        // A stack with no meta gives the default instead of failing.
        return stack.getItemMeta() == null ? defaultValue
                : stack.getItemMeta().getPersistentDataContainer().getOrDefault(key, type, defaultValue);
    }

    public ItemStack build() {
        return stack;
    }
}
