package org.kd.layers;

/**
 * Label switches on the ordinal: LEFT, CENTER, RIGHT must stay 0, 1, 2.
 */
public enum TextAlignment {
    LEFT,
    CENTER,
    RIGHT
}
