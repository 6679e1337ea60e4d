package app.signin;

import java.util.Objects;

public final class ApiKey<L> {
    @Override
    public final boolean equals(Object other) {
        // The identity check comes first, so a key always equals itself.
        if (this == other) {
            return true;
        }
        if (other instanceof ApiKey) {
            // A key has no fields to compare, so another key is never equal.
            Objects.requireNonNull((ApiKey) other);
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this);
    }
}
