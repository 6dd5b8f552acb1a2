/*
 * Parses a constant of a given enum type by name, ignoring case, and completes with the names of
 * that enum's constants.
 */
package me.dome22.lambda.api.command.fields.impl.java;

import java.util.Arrays;

import lombok.Getter;
import me.dome22.lambda.api.command.fields.SingleField;
import me.dome22.lambda.api.command.fields.xfield.CommandArgSerializer;

import org.bukkit.entity.Player;

@Getter
public class EnumField<T extends Enum<T>> extends SingleField<T> {

    /**
     * Exposed through the generated getter. The registry compares it to tell enum fields apart and
     * to look one up by enum type.
     */
    private final Class<T> enumClass;

    /**
     *
     * @param enumClass any enum class
     */
    public EnumField(Class<T> enumClass) {
        super(new EnumFieldSerializer<>(enumClass));
        this.enumClass = enumClass;
        withTab((player, context, data) -> {
            final String currentArg = data.currentArg().toLowerCase();
            // Suggestions are the lowercase constant names that begin with the lowercased typed
            // text.
            return Arrays.stream(enumClass.getEnumConstants())
                    .map(e -> e.name().toLowerCase())
                    .filter(e -> e.startsWith(currentArg))
                    .toList();
        });
    }

    private static class EnumFieldSerializer<T extends Enum<T>> extends CommandArgSerializer<T> {
        private final Class<T> enumClass;

        public EnumFieldSerializer(Class<T> enumClass) {
            this.enumClass = enumClass;
        }

        @Override
        public T serialize(Player who, String arg) {
            try {
                // Uppercasing maps "stone" to Material STONE. An unknown name or a null argument
                // throws, and the catch turns that into null.
                return Enum.valueOf(enumClass, arg.toUpperCase());
            }catch (Exception e) {
                return null;
            }
        }
    }
}
