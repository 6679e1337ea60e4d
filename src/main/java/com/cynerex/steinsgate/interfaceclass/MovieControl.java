/*
 * Sets up a full-screen 800x480 drawable layer tagged 768 that keeps the engine; initWithEngine
 * returns this same object so the call can be chained.
 */
package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import geometry.Color2;
import geometry.Point;

public class MovieControl extends UIViewDraw {
	
	public Point beginPT;
	public GameEngine m_pEngine;
	
	public Object initWithEngine(GameEngine pEngine){
		setFrame(0, 0, 800, 480);
		setColor(Color2.defaultColor);
		setTag(768);
		m_pEngine = pEngine;
		return this;
	}
}
