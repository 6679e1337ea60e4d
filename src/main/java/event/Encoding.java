/*
 * Wraps an encoding name as a value type. Two instances are equal exactly when their names are
 * equal, and hashCode follows the name's hash. A null name makes equals and hashCode throw.
 */
package event;

import util.PathJoiner;

public final class Encoding {
    private final String name;

    private Encoding(String str) {
        this.name = str;
    }

    public static Encoding of(String str) {
        return new Encoding(str);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) obj).name);
    }

    public final String getName() {
        return this.name;
    }

    public final int hashCode() {
        return this.name.hashCode() ^ 1000003;
    }

    public final String toString() {
        return PathJoiner.join(new StringBuilder("Encoding{name=\""), this.name, "\"}");
    }
}
