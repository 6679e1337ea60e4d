/*
 * An animated image view whose touch-move and touch-end handlers do nothing but return true,
 * reporting those events as handled.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.MotionEvent;

import org.kd.layers.AnimatedImageView;

public class TouchImageView extends AnimatedImageView {

    @Override
    public boolean kdTouchesEnded(MotionEvent touch) {

        return true;
    }

    @Override
    public boolean kdTouchesMoved(MotionEvent touch) {

        return true;
    }


}
