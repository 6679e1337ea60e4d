package engineholder;

import com.cynerex.steinsgate.gameclass.GameEngine;

/**
 * Holds the engine built at start until the game has been started with it.
 */
public class GameEngineHolder {

    public static GameEngineHolder instance;

    public GameEngine gameEngine;

    public static void reset() {
        instance = new GameEngineHolder();
    }

    public void release() {
        gameEngine = null;
    }
}
