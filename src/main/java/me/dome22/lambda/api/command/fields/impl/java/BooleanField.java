/*
 * Reads on/off style switches as booleans and completes them from a fixed word list.
 */
package me.dome22.lambda.api.command.fields.impl.java;

import java.util.stream.Stream;

import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.CommandArgSerializer;

import org.bukkit.entity.Player;

public class BooleanField extends SingleField<Boolean> {
    public BooleanField() {
        super(new BooleanFieldSerializer());
        withTab((player, context, fieldTabData) -> {
            final String currentArgInput = fieldTabData.currentArg().toLowerCase();
            // Suggestions are the words that start with the typed text, ignoring case, so "o"
            // gives on and off and empty input gives all four.
            return Stream.of("true", "false", "on", "off")
                    .filter(b -> b.startsWith(currentArgInput))
                    .toList();
        });

    }

    private static class BooleanFieldSerializer extends CommandArgSerializer<Boolean> {
        @Override
        public Boolean serialize(Player who, String arg) {
            // "on" and "off" are matched ignoring case, so "ON" is true.
            if(arg.equals("1") || arg.equalsIgnoreCase("on")) return true;
            if(arg.equals("0") || arg.equalsIgnoreCase("off")) return false;
            // Any other text is true only when it equals "true" ignoring case, so "yes" or "2"
            // become false rather than null.
            return Boolean.parseBoolean(arg);
        }
    }
}
