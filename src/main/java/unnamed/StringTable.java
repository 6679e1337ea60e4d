package unnamed;

/**
 * Stands in for the program's hidden string table, whose data is not part of the sources and is not decoded.
 * Every lookup answers the same stable, distinct token for its index: "ST" + index.
 */
public class StringTable {

    public static String get(int index) {
        return "ST" + index;
    }

    public static String getString(int index) {
        return get(index);
    }

    public static String lookup(int index) {
        return get(index);
    }

    public static String text(int index) {
        return get(index);
    }

    public static String _۟ۦۥ(int index) {
        return get(index);
    }
}
