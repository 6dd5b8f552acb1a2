// Stand-in for the Paper API (org.bukkit.persistence.PersistentDataType).
package org.bukkit.persistence;

/**
 * Paper declares it an interface.
 */
public record PersistentDataType<P, C>(Class<P> primitive, Class<C> complex) {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class, String.class);

    public Class<C> getComplexType() { return complex; }
}
