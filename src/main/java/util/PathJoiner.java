package util;

/**
 * Appends the parts to the builder and returns the whole text.
 */
public class PathJoiner {

    public static String join(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
