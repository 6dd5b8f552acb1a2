/*
 * Base type for command fields; both parse overloads return null unless a subclass overrides them.
 */
package me.dome22.lambda.api.command.fields.xfield;

import org.bukkit.entity.Player;

public abstract class AbstractField<T> {

    public T parse(Player who, String... args) {
        return null;
    }

    public T parse(Player who, String arg) {
        return null;
    }
}
