package com.cynerex.steinsgate.gameclass;

import android.media.MediaPlayer;

import java.util.HashMap;

import unnamed.StringTable;

/**
 * Fades a player from start to end volume in 10 equal steps; for example, 1.0 to 0.0 moves in
 * steps of -0.1.
 */
class GameEngine$fadeVolumeCallBack implements Runnable {
	final GameEngine gameEngine;
	HashMap<String,Object> data;
	
	public GameEngine$fadeVolumeCallBack(GameEngine ge,HashMap data){gameEngine=ge;
	this.data=data;}

	@Override
	public void run() {
		MediaPlayer player = (MediaPlayer) data.get(StringTable.get(1766));
		float fadeTime = GlobalMacro.ObjectToFloat(data.get(StringTable.get(1767))); 
		float start_volume = GlobalMacro.ObjectToFloat(data.get(StringTable.get(1768)));
		float end_volume = GlobalMacro.ObjectToFloat(data.get(StringTable.get(689)));
		
		float loop_count = 10;					// the volume is changed in 10 steps
		float delta_volume = (end_volume - start_volume) / loop_count;
		// A fadeTime of 0 skips the steps. Each step sleeps fadeTime / 600 ms, so 6000 gives 10
		// ms.
		if(fadeTime != 0) {
			for(int i = 0; i < loop_count; i++) {
				start_volume = start_volume + delta_volume;
				long sleepTime;
				synchronized(this)	{
					player.setVolume(start_volume, start_volume); 
					sleepTime = (long) (fadeTime / 60.0f / 10.0f);
				}
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// This final set lands exactly on end_volume whatever rounding the steps left.
		player.setVolume(end_volume, end_volume);
		}
	}
