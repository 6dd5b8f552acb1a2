/*
 * Base for fields read from one command argument. Parse hands the player and that argument to the
 * serializer given at construction. Tab completion comes from an optional function set afterwards
 * with withTab.
 */
package me.dome22.lambda.api.command.fields;

import java.util.ArrayList;
import java.util.List;

import me.dome22.lambda.api.command.fields.xfield.AbstractField;
import me.dome22.lambda.api.command.fields.xfield.CommandArgSerializer;
import me.dome22.lambda.api.command.xcommand.CommandContext;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public abstract class SingleField<T> extends AbstractField<T> {
    protected final CommandArgSerializer<T> serializer;
    private SingleField.FieldTabFunction tabFunction;
    public SingleField(CommandArgSerializer<T> serializer) {
        this.serializer = serializer;
    }

    /**
     * Each call replaces any function set earlier.
     */
    public void withTab(SingleField.FieldTabFunction tabFunction) {
        this.tabFunction = tabFunction;
    }

    public List<String> getTab(@NotNull Player player, @NotNull CommandContext context, @NotNull FieldTabData data) {
        // If no function was set, a new empty list is returned, so an unset field gives no
        // suggestions rather than null.
        if (this.tabFunction == null) return new ArrayList<>();
        return this.tabFunction.apply(player, context, data);
    }

    @Override
    public T parse(Player who, String arg) {
        return this.serializer.serialize(who, arg);
    }

    public interface FieldTabFunction {
        List<String> apply(Player player, CommandContext context, FieldTabData data);
    }

    /**
     * Carries the field's name and the partial text typed so far for the argument being completed.
     */
    public record FieldTabData(String name, String currentArg) {
    }
}
