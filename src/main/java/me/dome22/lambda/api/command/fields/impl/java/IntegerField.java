/*
 * Parses one argument as an int and offers only a placeholder hint while the player types.
 */
package me.dome22.lambda.api.command.fields.impl.java;

import java.util.List;

import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.CommandArgSerializer;

import org.bukkit.entity.Player;

public class IntegerField extends SingleField<Integer> {
    public IntegerField() {
        super(new IntegerFieldSerializer());
        // The hint is the field name in angle brackets, e.g. "<amount>" for a field named amount.
        withTab((player, context, fieldTabData) -> List.of(
                        "<" + fieldTabData.name() + ">"
        ));
    }

    private static class IntegerFieldSerializer extends CommandArgSerializer<Integer> {
        @Override
        public Integer serialize(Player who, String arg) {
            Integer returnValue = null;
            try {
                // Text that is not a whole number in int range, such as "3.5" or "2147483648",
                // leaves the result null.
                returnValue = Integer.parseInt(arg);
            }catch (Exception ignored) {

            }
            return returnValue;
        }
    }
}
