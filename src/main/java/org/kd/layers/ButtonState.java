package org.kd.layers;

/**
 * Button2 keeps an image, title and title colours for each of these states.
 */
public enum ButtonState {
    NORMAL,
    SELECTED,
    DISABLED
}
