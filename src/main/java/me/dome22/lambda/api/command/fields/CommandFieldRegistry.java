package me.dome22.lambda.api.command.fields;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import me.dome22.lambda.api.command.fields.impl.DurationField;
import me.dome22.lambda.api.command.fields.impl.java.BooleanField;
import me.dome22.lambda.api.command.fields.impl.java.EnumField;
import me.dome22.lambda.api.command.fields.impl.java.ExtendedStringField;
import me.dome22.lambda.api.command.fields.impl.java.IntegerField;
import me.dome22.lambda.api.command.fields.impl.java.NumberField;
import me.dome22.lambda.api.command.fields.impl.java.StringField;
import me.dome22.lambda.api.command.fields.impl.minecraft.OfflinePlayerField;
import me.dome22.lambda.api.command.fields.impl.minecraft.PlayerField;
import me.dome22.lambda.api.command.fields.impl.minecraft.WorldField;
import me.dome22.lambda.api.command.fields.xfield.AbstractField;

import org.bukkit.Material;

/**
 * Static holder for the built-in command fields. Each field class may be registered only once, and
 * lookups go by exact class.
 */
public final class CommandFieldRegistry {
    private CommandFieldRegistry() {

    }

    /**
     * Must stay declared above the constants below. Static initializers run in textual order, so
     * reg() would otherwise see a null list.
     */
    private static final List<AbstractField<?>> registry = new ArrayList<>();

    /**
     * Every constant is created and registered while the class initializes. Adding one with an
     * already registered class makes initialization fail with IllegalArgumentException.
     */
    public static SingleField<?> DURATION = reg(new DurationField());
    public static SingleField<?> INTEGER = reg(new IntegerField());
    public static SingleField<?> NUMBER = reg(new NumberField());
    public static SingleField<?> STRING = reg(new StringField());
    public static SingleField<?> BOOLEAN = reg(new BooleanField());
    public static SingleField<?> MATERIAL = reg(new EnumField<>(Material.class));
    public static SingleField<?> PLAYER = reg(new PlayerField());
    public static SingleField<?> OFFLINE_PLAYER = reg(new OfflinePlayerField());
    public static SingleField<?> WORLD = reg(new WorldField());
    public static ExtendingField<?> EXTENDED_STRING = reg(new ExtendedStringField());
    /**
     * Registers the field and returns it unchanged, so a constant can be declared and registered
     * in one expression.
     */
    private static <T extends AbstractField<?>> T reg(T field) {
        register(field);
        return field;
    }


    /**
     * Registers and stores an {@link AbstractField} instance
     *
     * @param field the field instance
     * @param <T>   the field class type
     */
    public static <T extends AbstractField<?>> void register(T field) {
        Class<?> clazz = field.getClass();
        // For EnumField entries the two enum classes are compared, and for all others the runtime
        // class.
        if(registry.stream().anyMatch(wrapper -> wrapper instanceof EnumField<?> enumField ? field instanceof EnumField<?> other && enumField.getEnumClass().equals(other.getEnumClass()) : wrapper.getClass().equals(clazz))) {
            throw new IllegalArgumentException("CommandField of class " + clazz.getName() + " is already registered");
        }
        registry.add(field);
    }

    /**
     * Returns the correct field based on its class
     *
     * @param clazz target class
     * @param <E>   Field of the target type
     * @return field instance or exception
     */
    public static <E extends AbstractField<?>> E get(Class<? extends E> clazz) {
        // Matches the exact runtime class, so a subclass of a registered field is not found.
        // Unknown classes throw rather than return null.
        return (E) registry.stream()
                .filter(wrapper -> wrapper.getClass().equals(clazz))
                .findFirst()
                .orElseThrow(() -> new NoSuchElementException("ALERT: CommandField of class '" + clazz.getName() + "' not found"));
    }

    /**
     * Gets a registered {@link EnumField} instance
     * <p>
     * The "{@code T}" type and the "{@code enumTarget}" parameter
     * should have the same target enum class
     * <p>
     * For example:
     * {@code EnumField<Material> = getEnum(Material.class)}
     *
     * @param enumTarget enum target class instance
     * @param <T>        generic target - the enum type instance
     * @return the field instance or an exception
     */
    public static <T extends Enum<T>> EnumField<T> getEnum(Class<T> enumTarget) {
        // Selects by enum class rather than field class, because every enum field shares the
        // EnumField runtime class.
        return registry.stream()
                .filter(f -> f instanceof EnumField<?>)
                .map(f -> (EnumField<T>) f)
                .filter(f -> f.getEnumClass().equals(enumTarget))
                .findFirst()
                .orElseThrow(() -> new NoSuchElementException("ALERT: EnumField of target class '" + enumTarget.getName() + "' not found"));
    }

    /**
     * Returns a copy, so callers cannot add to or remove from the registry through it.
     */
    public static List<AbstractField<?>> all() {
        return new ArrayList<>(registry);
    }


}
