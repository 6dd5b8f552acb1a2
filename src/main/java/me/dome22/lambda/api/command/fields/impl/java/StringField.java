/*
 * Passes a single argument through unchanged. Since no tab function is set, completion gives an
 * empty list.
 */
package me.dome22.lambda.api.command.fields.impl.java;

import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.CommandArgSerializer;

import org.bukkit.entity.Player;

public class StringField extends SingleField<String> {
    public StringField() {
        super(new StringFieldSerializer());
    }

    private static class StringFieldSerializer extends CommandArgSerializer<String> {
        @Override
        public String serialize(Player who, String arg) {
            return arg;
        }
    }
}
