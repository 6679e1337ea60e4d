/*
 * Gets and sets a float mask value on the implementing object.
 */
package app.input;

public interface Maskable {
    float getMaskValue();

    void setMaskValue(float value);
}
