/*
 * Holds a 2x3 affine matrix whose columns are (a,b), (c,d) and the translation (e,f), mapping x,y
 * to a*x+c*y+e and b*x+d*y+f. rotate, scale and translate each fold the new step onto the input
 * side, so it applies before what is already stored. set, reset, clone and the copy constructor
 * move all six values at once.
 */
package org.kd.types;

import java.util.Objects;

import unnamed.StringTable;

public class CGAffineTransform implements Cloneable {
  public double a;
  public double b;
  public double c;
  public double d;
  public double e;
  public double f;

  public CGAffineTransform() {
    // b, c, e and f default to zero, so this is the identity.
    a = 1.0;
    d = 1.0;
  }

  public CGAffineTransform(double scaleX, double shearY, double shearX, double scaleY, double translateX, double translateY) {
    this.a = scaleX;
    this.b = shearY;
    this.c = shearX;
    this.d = scaleY;
    this.e = translateX;
    this.f = translateY;
  }

  public CGAffineTransform(CGAffineTransform Tx) {
    Objects.requireNonNull(Tx);
    a = Tx.a;
    b = Tx.b;
    c = Tx.c;
    d = Tx.d;
    e = Tx.e;
    f = Tx.f;
  }

  private static native double jniTranslate(double scaleX, double shearY, double shearX, double scaleY, double delta);

  public final void rotate(double t) {
    double sin = Math.sin(t);
    double cos = Math.cos(t);
    // Prevent rounding error for cardinals/quads of circle
    if (Math.abs(cos) < 1E-10) {
      cos = 0.0;
      sin = sin > 0.0 ? 1.0 : -1.0;
    } else if (Math.abs(sin) < 1E-10) {
      sin = 0.0;
      cos = cos > 0.0 ? 1.0 : -1.0;
    }

    // The old values are saved first because each new entry needs both old entries of its row.
    double M0 = a;
    double M1 = c;
    double M2 = b;
    double M3 = d;
    this.a = cos * M0 + sin * M1;
    this.c = -sin * M0 + cos * M1;
    this.b = cos * M2 + sin * M3;
    this.d = -sin * M2 + cos * M3;
  }

  public final void scale(double sx, double sy) {
    a *= sx;
    b *= sx;
    c *= sy;
    d *= sy;
  }

  public final void reset() {
    a = 1.0;
    d = 1.0;
    b = 0.0;
    c = 0.0;
    e = 0.0;
    f = 0.0;
  }

  @Override
  public final Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  public final void set(double m00, double m01, double m02, double m03, double m04, double m05) {
    a = m00;
    b = m01;
    c = m02;
    d = m03;
    e = m04;
    f = m05;
  }

  public final void set(CGAffineTransform matTx) {
    set(matTx.a, matTx.b, matTx.c, matTx.d, matTx.e, matTx.f);
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof CGAffineTransform) {
      CGAffineTransform other = (CGAffineTransform)obj;
      return a == other.a && c == other.c && e == other.e && b == other.b && d == other.d && f == other.f;
    } else {
      return false;
    }
  }

  public final void translate(double tx, double ty) {
    // Example: with a=2, d=3 and the rest zero, translate(1,1) moves e to 2 and f to 3.
    e += a * tx + c * ty;
    f += b * tx + d * ty;
  }

  @Override
  public final int hashCode() {
    // Hashes the six values in row order, a c e then b d f, which are the same fields equals
    // compares.
    DoubleHasher hasher = new DoubleHasher();
    hasher.add(a);
    hasher.add(c);
    hasher.add(e);
    hasher.add(b);
    hasher.add(d);
    hasher.add(f);
    return hasher.hashCode();
  }

  @Override
  public final String toString() {
    String separator = StringTable.get(432);
    return this.getClass().getName() + "[[" + a + separator + c + separator + e + "], [" + b + separator + d + separator + f + "]]";
  }
}
