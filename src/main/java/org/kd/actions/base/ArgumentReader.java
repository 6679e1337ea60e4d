package org.kd.actions.base;

/**
 * An action that can hand out a copy of itself.
 */
public interface ArgumentReader {
    ArgumentReader copyAction();
}
