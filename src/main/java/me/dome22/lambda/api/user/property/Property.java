package me.dome22.lambda.api.user.property;

import java.lang.reflect.Type;
import java.util.function.Supplier;

/**
 * A named user value. The type is what Gson reads stored values as.
 */
public class Property<T> {

    private final String name;
    private final Type type;
    private final Supplier<T> defaultSupplier;

    public Property(final String name, final Type type, final Supplier<T> defaultSupplier) {
        this.name = name;
        this.type = type;
        this.defaultSupplier = defaultSupplier;
    }

    public String getName() {
        return this.name;
    }

    public Type getType() {
        return this.type;
    }

    /**
     * Calls the supplier each time, so mutable defaults are never shared.
     */
    public T getDefaultValue() {
        return this.defaultSupplier.get();
    }
}
