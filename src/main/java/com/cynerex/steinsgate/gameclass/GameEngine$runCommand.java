package com.cynerex.steinsgate.gameclass;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Vector;

import unnamed.StringTable;

/**
 * Runs one engine command by reflection. The name must match a method declared on pEngine's own
 * class that takes a single Vector, because getDeclaredMethod ignores inherited methods.
 */
class GameEngine$runCommand implements Runnable {
        final GameEngine gameEngine;
        GameEngine pEngine;
        HashMap<String,Object> data;

        public GameEngine$runCommand(GameEngine ge,GameEngine pe,HashMap data)
        {
            gameEngine=ge;
            this.pEngine = pe;
            this.data=data;
        }

        @Override
        public void run() {
            String strComd = GlobalMacro.toStringAny(data.get(StringTable.get(317)));
            Vector<Object> listParam = (Vector<Object>)data.get(StringTable.get(1917));
            // the command name is the name of an engine method taking a Vector
            try {
                pEngine.getClass().getDeclaredMethod(strComd,
                        new Class[] {Vector.class}).invoke(pEngine, listParam);
            } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }

            // Errors, including those thrown inside the command, are only printed, and the running
            // flag is cleared afterwards either way.
            gameEngine.m_bCommandRunning = false;
        }
    }
