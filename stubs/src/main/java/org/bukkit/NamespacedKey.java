// Stand-in for the Paper API (org.bukkit.NamespacedKey): a "namespace:key" pair with value equality.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(), key.toLowerCase());
    }

    /** Parses "namespace:key"; a key without a namespace falls in "minecraft". Null for bad input. */
    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) return null;
        String[] parts = string.split(":", -1);
        if (parts.length > 2 || parts[parts.length - 1].isEmpty()) return null;
        return parts.length == 1 ? new NamespacedKey("minecraft", parts[0]) : new NamespacedKey(parts[0], parts[1]);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
