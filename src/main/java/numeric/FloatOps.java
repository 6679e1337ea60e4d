package numeric;

public final class FloatOps {
    /**
     * Scales the span a - b by fraction and adds base. For example, (0.1, 0, 0.5, 0) gives 0.05.
     */
    public static float interpolate(float a, float b, float fraction, float base) {
        return (a - b) * fraction + base;
    }
}
