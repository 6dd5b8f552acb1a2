/*
 * Groups four values of separate types in one record, with getKey, getValue, getPost and getSight
 * returning first, second, third and forth.
 */
package me.dome22.lambda.api.util.unit;

public record Quad<T, E, P, S>(T first, E second, P third, S forth) {

  public static <T, E, P, S> Quad<T, E, P, S> of(final T key, final E value, final P post, final S sight) {
    return new Quad<>(key, value, post, sight);
  }

  public T getKey() {
    return this.first;
  }

  public E getValue() {
    return this.second;
  }

  public P getPost() {
    return this.third;
  }

  public S getSight() {
    return this.forth;
  }
}
