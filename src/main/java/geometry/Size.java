package geometry;

/**
 * Mutable width/height pair; the factories always return a new instance.
 */
public class Size {
    public float width;
    public float height;

    public Size() {
    }

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static Size of(float width, float height) {
        return new Size(width, height);
    }

    public static Size zero() {
        return new Size();
    }

    /**
     * The design size every screen is laid out in (800x480).
     */
    public static Size getScreenSize() {
        return new Size(800, 480);
    }
}
