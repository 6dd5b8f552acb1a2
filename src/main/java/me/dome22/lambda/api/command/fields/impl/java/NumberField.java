/*
 * Parses one argument into whichever Number type fits its text and shows the field name as a
 * placeholder hint.
 */
package me.dome22.lambda.api.command.fields.impl.java;

import java.util.List;

import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.CommandArgSerializer;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.entity.Player;

public class NumberField extends SingleField<Number> {

    public NumberField() {
        super(new NumberFieldSerializer());
        withTab((player, context, fieldTabData) -> List.of("<" + fieldTabData.name() + ">"));
    }

    public static class NumberFieldSerializer extends CommandArgSerializer<Number> {

        @Override
        public Number serialize(Player who, String arg) {
            Number returnValue = null;
            try {
                // The library picks the type from the text, so "5" gives an Integer. Text it
                // cannot read is caught and yields null instead of an exception.
                returnValue = NumberUtils.createNumber(arg);
            } catch (Exception ignored) {
            }
            return returnValue;
        }


    }
}
