/*
 * Wraps a single Bukkit ItemStack and exposes fluent getters and setters that change that same
 * stack in place and return this for chaining. Every metadata setter goes through meta(Consumer),
 * which reads the stack's ItemMeta, applies the edit and writes it back. It throws if the stack
 * has no meta. Amount changes all end in amount(int), which clamps to 0..64, and get() returns the
 * wrapped stack itself rather than a copy.
 */
package me.dome22.lambda.api.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class Item {

    private final ItemStack stack;

    public static Item of(Material mat) {
        return new Item(new ItemStack(mat));
    }

    public Item name(final String newName) {
        return meta(meta -> meta.setDisplayName(newName));
    }

    public Item lore(Collection<String> lore) {
        // The caller's collection is copied into a new ArrayList before it is handed to setLore.
        return meta(itemMeta -> itemMeta.setLore(new ArrayList<>(lore)));
    }

    /**
     * Bukkit's getItemMeta returns a copy, so the edit only reaches the stack because of the
     * setItemMeta write-back below.
     */
    public Item meta(Consumer<? super ItemMeta> action) {
        final ItemMeta meta = stack.getItemMeta();

        // Bukkit gives no meta for air, so the failure happens before the action runs; a null
        // action is allowed and just writes the meta back unchanged.
        if(meta == null) {
            throw new NullPointerException();
        }

        if(action != null) {
            action.accept(meta);
        }

        stack.setItemMeta(meta);

        return this;
    }

    /**
     * With shouldThrow false this returns null when the stack has no meta, instead of throwing.
     */
    public ItemMeta meta(boolean shouldThrow) {
        final ItemMeta meta = stack.getItemMeta();

        if(shouldThrow) {
            if(meta == null) {
                throw new NullPointerException();
            }
        }

        return meta;
    }

    /**
     * True for any type except the air variants.
     */
    public boolean isValid() {
        return !type().isAir();
    }

    public Material type() {
        return stack.getType();
    }

    public Item type(Material material) {
        stack.setType(material);

        return this;
    }

    public Material material() {
        return this.type();
    }

    public Item material(Material material) {
        return this.type(material);
    }

    public int maxStack() {
        return stack.getMaxStackSize();
    }

    public Item maxStack(final int maxStack) {
        // Written through the meta, while maxStack() reads the stack's effective maximum.
        return meta(meta -> meta.setMaxStackSize(maxStack));
    }

    public int amount() {
        return stack.getAmount();
    }

    public Item amount(int amount) {
        // Out-of-range values are pinned rather than rejected: 70 becomes 64 and -3 becomes 0.
        this.stack.setAmount(Math.clamp(amount, 0, 64));

        return this;
    }

    public Item increment() {
        return increase();
    }

    public Item increment(int count) {
        return increase(count);
    }

    public Item increase() {
        return increase(1);
    }

    public Item increase(int count) {

        // Relies on the clamp in amount(int), so 60 plus 10 yields 64; the sum is plain int
        // arithmetic and is only clamped afterwards.
        return amount(amount()+count);
    }

    public Item decrement() {
        return decrease();
    }

    public Item decrement(int count) {
        return decrease(count);
    }

    public Item decrease() {
        return decrease(1);
    }

    public Item decrease(int count) {
        // Going below zero stops at 0, so decrease(5) on an amount of 3 leaves 0.
        return amount(amount()-count);
    }

    public Item damage(final double percent) {
        // The percent is the durability left, not the damage taken. With a max durability of 250
        // and 0.25, damage is 250 * 0.75 = 187.5, cast to 187; 1.0 gives 0 and 1.5 is first
        // clamped to 1.0.
        var finalPercent = Math.clamp(percent, 0d, 1d);

        return meta(meta -> {
            if(meta instanceof Damageable damageable) {
                final double max = stack.getType().getMaxDurability();
                final double damage = max*(1-finalPercent);

                damageable.setDamage((int) Math.max(0, damage));
            }
        });
    }

    /**
     * Returns 0 both when the meta is missing (the exception from meta(true) is swallowed) and
     * when the meta is not Damageable, so 0 alone does not show which case happened.
     */
    public Integer damage() {
        try {
            var meta = meta(true);
            if (meta instanceof Damageable damageable) {
                return damageable.getDamage();
            }
        } catch (Exception ignored) {}

        return 0;
    }

    /**
     * Sets the raw damage value with no clamping against the type's durability; non-Damageable
     * meta is left untouched.
     */
    public Item damage(final int damage) {
        return meta(meta -> {
            if(meta instanceof Damageable damageable) {
                damageable.setDamage(damage);
            }
        });
    }

    public ItemStack get() {
        return stack;
    }

    /**
     * The stack is stored as given, so an Item made by of(ItemStack) changes the caller's own
     * stack.
     */
    private Item(ItemStack stack) {
        this.stack = stack;
    }

    public static Item of(ItemStack stack) {
        return new Item(stack);
    }
}
