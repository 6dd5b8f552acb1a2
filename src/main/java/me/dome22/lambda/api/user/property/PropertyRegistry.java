/*
 * Holds one map from namespaced key to property, filled by register and read by get. get gives
 * null for a key that was never registered.
 */
package me.dome22.lambda.api.user.property;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PropertyRegistry {
    private PropertyRegistry() {

    }

    /**
     * Static, so all callers share the same registrations.
     */
    private static final Map<NamespacedKey, Property<?>> properties = new HashMap<>();

    /**
     * Replaces any property already registered under the key.
     */
    public static void register(final NamespacedKey key, final Property<?> property) {
        properties.put(key, property);
    }

    public static Property<?> get(final NamespacedKey key) {
        return properties.get(key);
    }
}
