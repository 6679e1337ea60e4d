package checks;

public final class Preconditions {
    /** Throws IllegalArgumentException with message when condition is false. */
    public static void d(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws NullPointerException when reference is null, and answers it otherwise. */
    public static <T> T g(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
