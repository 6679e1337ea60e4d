/*
 * A Button2 whose initWithFrame only sets the frame and the background colour field.
 */
package com.cynerex.steinsgate.otherclass;

import geometry.Rect2;
import geometry.Color2;

import org.kd.layers.Button2;

public class UICustomButton extends Button2 {

	public void initWithFrame(Rect2 rect) {
		setFrame(rect);
		color_ = Color2.BACKGROUND;
	}
}
