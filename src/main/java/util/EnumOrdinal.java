package util;

public final class EnumOrdinal {

    /**
     * The ordinal an int alignment stands for: 0 left, 1 center, 2 right (TextAlignment order).
     */
    public static int ordinal(int value) {
        return value;
    }
}
