/*
 * Joins the remaining arguments into one string with single spaces, so "hello" and "world" become
 * "hello world". An empty list gives an empty string.
 */
package me.dome22.lambda.api.command.fields.impl.java;

import java.util.List;

import me.dome22.lambda.api.command.fields.ExtendingField;
import me.dome22.lambda.api.command.fields.xfield.CommandExtendingArgSerializer;

import org.bukkit.entity.Player;

public class ExtendedStringField extends ExtendingField<String> {
    public ExtendedStringField() {
        super(new ExtendedStringFieldSerializer());
    }

    public static class ExtendedStringFieldSerializer extends CommandExtendingArgSerializer<String> {
        @Override
        public String serialize(Player who, List<String> args) {
            return String.join(" ", args);
        }
    }
}
