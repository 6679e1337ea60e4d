package org.kd.types;

/**
 * Package-private; CGAffineTransform.hashCode adds its six fields here.
 */
final class DoubleHasher {
  private final DoubleHasher inner = new DoubleHasher();

  public final DoubleHasher add(double val) {
    return inner.add(val);
  }

  @Override
  public final int hashCode() {
    return inner.hashCode();
  }
}
