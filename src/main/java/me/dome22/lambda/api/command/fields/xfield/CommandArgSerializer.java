/*
 * Converts one raw argument string, read for the given player, into a typed value.
 */
package me.dome22.lambda.api.command.fields.xfield;

import org.bukkit.entity.Player;

public abstract class CommandArgSerializer<T> {
    public abstract T serialize(Player who, String arg);
}
