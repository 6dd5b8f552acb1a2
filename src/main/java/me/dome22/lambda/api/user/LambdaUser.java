/*
 * Holds one player's property values in memory, keyed by NamespacedKey, and falls back to the
 * default of the property registered under a key when no value is set. Plugins register properties
 * through pushProperties, whose collector builds keys in the plugin's own namespace. The update
 * methods change a value, store it and then hand this user to its UserDatabase, which sends the
 * save through its save queue.
 */
package me.dome22.lambda.api.user;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import me.dome22.lambda.api.user.property.Property;
import me.dome22.lambda.api.user.property.PropertyRegistry;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.Plugin;

public class LambdaUser {

    private final UUID uuid;
    private final UserDatabase userDatabase;
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public LambdaUser(final UUID uuid, final UserDatabase userDatabase) {
        this.uuid = uuid;
        this.userDatabase = userDatabase;
    }

    /**
     * Runs the consumer once with a new collector bound to the plugin; the keys returned by its
     * add calls are the ones to pass to get, set and update.
     */
    public static void pushProperties(final Plugin plugin, final Consumer<PropertyCollector> consumer) {
        final PropertyCollector collector = new PropertyCollector(plugin);
        consumer.accept(collector);
    }

    /**
     * Suits mutable values: the action changes the object in place, and that same object is stored
     * back and saved. With no stored value and no registered property, the action receives null.
     */
    public synchronized <T> void update(final NamespacedKey key, final Consumer<T> action) {
        final T value = this.get(key);
        action.accept(value);

        this.set(key, value);
        this.save();
    }

    public synchronized <T> T update(final NamespacedKey key, final Function<T, T> transformer) {
        final T value = this.get(key);
        final T newValue = transformer.apply(value);

        this.set(key, newValue);
        this.save();

        return newValue;
    }

    public synchronized <T> void set(final NamespacedKey key, final T value) {
        this.values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(final NamespacedKey key) {
        final Object value = this.values.get(key);
        if (value == null) {
            // With no stored value, the registered property's default is returned, or null when
            // nothing is registered under the key. The cast is not checked, so a wrong T fails
            // only where the caller uses the value.
            final Property<T> property = (Property<T>) PropertyRegistry.get(key);
            return property != null ? property.getDefaultValue() : null;
        }

        return (T) value;
    }

    public Map<NamespacedKey, Object> getAllValues() {
        // This returns the live map, not a copy, and saveUser writes whatever this map holds. It
        // reads the map while holding this user's lock, which get, set and update take too.
        return this.values;
    }

    public void save() {
        this.userDatabase.queueSave(this);
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public static class PropertyCollector {
        private final Plugin plugin;

        public PropertyCollector(final Plugin plugin) {
            this.plugin = plugin;
        }

        public <T> NamespacedKey add(final Property<T> property) {
            final NamespacedKey key = new NamespacedKey(this.plugin, property.getName());
            PropertyRegistry.register(key, property);
            return key;
        }
    }
}
