/*
 * Holds RGB colours as public int fields and names the colours the UI uses as shared constants.
 * Each constant is one shared mutable instance, so assigning a component through it changes that
 * colour for every user.
 */
package geometry;

/**
 * RGB colour with int components 0..255; a component of -1 means "no colour" (nothing is painted).
 */
public class Color2 {
    public int red;
    public int green;
    public int blue;

    /**
     * Components are stored as given, with no range check.
     */
    public Color2(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static final Color2 WHITE = new Color2(255, 255, 255);
    public static final Color2 BLACK = new Color2(0, 0, 0);
    /**
     * All three components are -1, the "no colour" value.
     */
    public static final Color2 CLEAR = new Color2(-1, -1, -1);
    public static final Color2 GRAY = new Color2(128, 128, 128);

    // text
    public static final Color2 DEFAULT_TEXT = new Color2(255, 255, 255);
    /**
     * All the text colours are white except DATE and PRONUNCIATION_TEXT (200 grey), CATEGORY_TEXT,
     * HIGHLIGHT, and PHONE_TEXT and NORMAL, which are black.
     */
    public static final Color2 TEXT = new Color2(255, 255, 255);
    public static final Color2 TITLE = new Color2(255, 255, 255);
    public static final Color2 DATE = new Color2(200, 200, 200);
    public static final Color2 CONTENT = new Color2(255, 255, 255);
    public static final Color2 TEXT_COLOR = new Color2(255, 255, 255);
    public static final Color2 CATEGORY_TEXT = new Color2(255, 200, 100);
    public static final Color2 PRONUNCIATION_TEXT = new Color2(200, 200, 200);
    public static final Color2 DEFAULT_COLOR = new Color2(255, 255, 255);
    public static final Color2 MESSAGE_TEXT = new Color2(255, 255, 255);
    public static final Color2 PHONE_TEXT = new Color2(0, 0, 0);
    public static final Color2 HIGHLIGHT = new Color2(255, 64, 64);
    /**
     * NORMAL and SELECTED differ as black against white.
     */
    public static final Color2 NORMAL = new Color2(0, 0, 0);
    public static final Color2 SELECTED = new Color2(255, 255, 255);
    public static final Color2 BUTTON_TEXT = new Color2(255, 255, 255);

    // shadows
    public static final Color2 SHADOW = new Color2(0, 0, 0);
    /**
     * Every shadow colour is black.
     */
    public static final Color2 SHADOW_ALT = new Color2(0, 0, 0);
    public static final Color2 textShadow = new Color2(0, 0, 0);

    // backgrounds
    public static final Color2 BACKGROUND = new Color2(-1, -1, -1);
    /**
     * Opaque black from here through defaultColor. BACKGROUND above and the canvas and button
     * colours below hold the "no colour" value.
     */
    public static final Color2 DARK = new Color2(0, 0, 0);
    public static final Color2 VIEW_BACKGROUND = new Color2(0, 0, 0);
    public static final Color2 alternateColor = new Color2(0, 0, 0);
    public static final Color2 defaultColor = new Color2(0, 0, 0);
    public static final Color2 CANVAS_INITIAL = new Color2(-1, -1, -1);
    public static final Color2 CANVAS_BACKGROUND = new Color2(-1, -1, -1);
    public static final Color2 buttonDefault = new Color2(-1, -1, -1);
    public static final Color2 buttonTint = new Color2(-1, -1, -1);
}
