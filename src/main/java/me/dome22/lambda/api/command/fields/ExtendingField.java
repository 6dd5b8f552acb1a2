/*
 * Parses a field that spans several command arguments, handing the player and the whole argument
 * array to the serializer fixed at construction.
 */
package me.dome22.lambda.api.command.fields;

import me.dome22.lambda.api.command.fields.xfield.AbstractField;
import me.dome22.lambda.api.command.fields.xfield.CommandExtendingArgSerializer;

import org.bukkit.entity.Player;

public abstract class ExtendingField<T> extends AbstractField<T> {
    protected final CommandExtendingArgSerializer<T> serializer;
    public ExtendingField(CommandExtendingArgSerializer<T> serializer) {
        this.serializer = serializer;
    }

    @Override
    public T parse(Player who, String... args) {
        return this.serializer.serialize(who, args);
    }
}
