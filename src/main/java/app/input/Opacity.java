/*
 * Reads and writes an integer opacity on the implementing object.
 */
package app.input;

public interface Opacity {
    int getOpacity();

    void setOpacity(int i);
}
