/*
 * Restarts the background music each time the player reaches its end, which makes the track loop.
 * It does this by reloading the same MediaPlayer from the track file named in the engine's current
 * BGM entry and starting it again. Any failure is logged, and the player is left without a source.
 */
package com.cynerex.steinsgate.gameclass;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import config.PathConfig;
import unnamed.StringTable;

class BgmCompletionListener implements MediaPlayer.OnCompletionListener {
        final GameEngine gameEngine;
        BgmCompletionListener(GameEngine engine) { gameEngine=engine; }
        @Override
        public void onCompletion(MediaPlayer mp) {
            // restart the background music from the beginning
            try {

                // stop and then reset put the player back in its idle state, which setDataSource
                // needs before it accepts a new source.
                mp.stop();
                mp.reset();
                // The path joins the base path, the sounds folder, the current track name and a
                // suffix from the string table.
                String strFilePath = PathConfig.basePath + "sounds/";
                strFilePath += gameEngine.m_sndBGM.strSound;
                strFilePath += StringTable.get(1769);
                FileInputStream file = new FileInputStream(strFilePath);
                try {
                    FileDescriptor fd = file.getFD();
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.setDataSource(fd);
                } finally {
                    file.close();
                }
                mp.prepare();
                mp.start();
            } catch(Exception e) {
                String err="onCompletion IOException=";
                err+=e.getMessage();
                Log.i(StringTable.get(1765),err);
                e.printStackTrace();
            }
        }
    }
