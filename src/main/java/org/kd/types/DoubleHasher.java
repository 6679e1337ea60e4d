/*
 * Folds doubles into an int hash, starting at 17 and multiplying by 31 for each value.
 */
package org.kd.types;

final class DoubleHasher {
  private int hash = 17;

  public final DoubleHasher add(double val) {
    hash = 31 * hash + Double.hashCode(val);
    return this;
  }

  @Override
  public final int hashCode() {
    return hash;
  }
}
