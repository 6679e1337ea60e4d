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
            Objects.requireNonNull((ApiKey) other);
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        System.identityHashCode(null);
        throw null;
    }
}
