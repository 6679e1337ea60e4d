package com.cynerex.steinsgate.gameclass;

import android.os.Vibrator;

import java.util.TimerTask;

import appcontext.AppHolder;
import unnamed.StringTable;

/**
 * Timer task that vibrates the device for 1000 ms each run; the service name comes from
 * StringTable entry 1920.
 */
public class GameEngine$vibrationCallback extends TimerTask {
        final GameEngine gameEngine;
        public GameEngine$vibrationCallback(GameEngine ge) {
            gameEngine = ge;
        }
        @Override
        public void run()
        {
            /* Get the Vibrator Service */
            Vibrator mVibrator = (Vibrator) AppHolder.activity.getSystemService(StringTable.get(1920)); 
            /* Start the vibration */
            mVibrator.vibrate( 1000 );
        }
    }
