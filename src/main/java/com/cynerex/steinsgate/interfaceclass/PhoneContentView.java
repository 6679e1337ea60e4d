/*
 * Scroll layer with a fixed 256 by 267 frame and touch turned off, which keeps the mode it was
 * created with.
 */
package com.cynerex.steinsgate.interfaceclass;

import geometry.Rect2;

import org.kd.layers.ScrollLayer;

public class PhoneContentView extends ScrollLayer{
	
	public int m_nMode;
	
	public Object initWithMode(int mode)
	{
		setFrame(Rect2.make(0, 0,256, 267));
		setIsTouchEnabled(false);
		
		m_nMode = mode;
		
		return this;
	}
	

}
