/*
 * Holds two values; of builds the same record as the constructor.
 */
package me.dome22.lambda.api.util.unit;

/**
 * Two-value record.
 */
public record Pair<T, E>(T first, E second) {

  public static <T, E> Pair<T, E> of(final T first, final E second) {
    return new Pair<>(first, second);
  }
}
