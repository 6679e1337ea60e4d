package com.cynerex.steinsgate.gameclass;

import java.util.HashMap;

/**
 * Keeps a view and an animation map, but running it changes nothing.
 */
class GameView$animationCallback implements Runnable {
    final GameView gameView;
    HashMap<String,Object> animationInfo;
	
	public GameView$animationCallback(GameView gv, HashMap animationInfo){gameView=gv;
	this.animationInfo = animationInfo;}
	
	@Override
	public void run() {
    }
}
