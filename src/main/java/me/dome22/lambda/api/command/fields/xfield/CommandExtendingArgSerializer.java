/*
 * Converts several raw argument strings into one typed value; the varargs form wraps the array as
 * a list and delegates to the list form.
 */
package me.dome22.lambda.api.command.fields.xfield;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

public abstract class CommandExtendingArgSerializer<T> {
    public abstract T serialize(Player who, List<String> args);

    public T serialize(Player who, String... args) {
        return serialize(who, Arrays.stream(args).toList());
    }
}
