package com.cynerex.steinsgate.gameclass;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Vector;

import config.PathConfig;
import unnamed.StringTable;

/**
 * One completion listener serves BGM, the three effect slots and the voice. The source is found by
 * comparing mp with each slot's player.
 */
class GameEngine$audioPlayerDidFinishPlaying implements MediaPlayer.OnCompletionListener {
        final GameEngine gameEngine;
        GameEngine$audioPlayerDidFinishPlaying(GameEngine ge){gameEngine=ge;}
        @Override
        public void onCompletion(MediaPlayer mp) {
		// looping sound effects are restarted from the beginning
		if( (gameEngine.m_sndEFF[0].pPlayer == mp && gameEngine.m_sndEFF[0].bLoop == true)
				|| (gameEngine.m_sndEFF[1].pPlayer == mp && gameEngine.m_sndEFF[1].bLoop == true) 
				|| (gameEngine.m_sndEFF[2].pPlayer == mp && gameEngine.m_sndEFF[2].bLoop == true)
				) {
        	// A looping effect is reloaded from rootPath + "sounds/" + strSound + StringTable
        	// entry 1769 and restarted.
        	try {

        		mp.stop();
        		mp.reset();
        		String strFilePath = "";
        		if(gameEngine.m_sndEFF[0].pPlayer == mp)
            		strFilePath = PathConfig.rootPath + "sounds/" + gameEngine.m_sndEFF[0].strSound + StringTable.get(1769);
				else if(gameEngine.m_sndEFF[1].pPlayer == mp)
    				strFilePath = PathConfig.rootPath + "sounds/" + gameEngine.m_sndEFF[1].strSound + StringTable.get(1769);
				else if(gameEngine.m_sndEFF[2].pPlayer == mp)
					strFilePath = PathConfig.rootPath + "sounds/" + gameEngine.m_sndEFF[2].strSound + StringTable.get(1769);
                
        		FileInputStream file = new FileInputStream(strFilePath);
        		
        		FileDescriptor fd = file.getFD();
        		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        		mp.setDataSource(fd);
        		mp.prepare();
        		mp.start();
        	} catch(Exception e) {
        		String err="onCompletion IOException=";
        		err+=e.getMessage();
        		Log.i(StringTable.get(1765),err);
        		e.printStackTrace();
        	}
		}
		
		// A restarted loop still falls through here, so its slot variable is cleared on every
		// pass. Slot 0 clears 501, slot 1 clears 502, and slot 2 clears 503 and 504.
		Log.i(StringTable.get(1765),StringTable.get(1770));
		if(gameEngine.m_sndBGM.pPlayer == mp && gameEngine.m_sndBGM.pPlayer != null) {
			// nothing to do when the background music ends
		} else if(gameEngine.m_sndEFF[0].pPlayer == mp) {
			gameEngine.setVarForKey(501,new Vector<>());
		} else if(gameEngine.m_sndEFF[1].pPlayer == mp) {
			gameEngine.setVarForKey(502,new Vector<>());
		} else if(gameEngine.m_sndEFF[2].pPlayer == mp) {
			gameEngine.setVarForKey(503,new Vector<>());
			gameEngine.setVarForKey(504,new Vector<>());
		} else if(gameEngine.m_sndVOC.pPlayer == mp) {
			// When the voice ends, the character animation stops and the player is released and
			// nulled, so the next voice needs a new player. Disabling the visualizer may throw;
			// that is only logged.
			gameEngine.m_pDisplay.stopCHRAnimation();
			if(gameEngine.m_sndVOC != null && gameEngine.m_sndVOC.pPlayer != null){
				gameEngine.m_sndVOC.pPlayer.release(); 
				gameEngine.m_sndVOC.pPlayer = null;
    		}
			try
			{				
					if (gameEngine.m_sndVOC.mVisualizer != null)
						gameEngine.m_sndVOC.mVisualizer.setEnabled(false); 
			}	catch(Exception e) {
				Log.i(StringTable.get(1765), "visualization");
			}
		}
	}
    }
