package androidx.activity;

public final class b_2 {
    /**
     * Starts a StringBuilder with the given text, for the caller to append to.
     */
    public static StringBuilder a(String start) {
        return new StringBuilder(start);
    }
}
