package androidx.profileinstaller;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

// The phone's image-name helper: an engine variable read as an int, times a factor
// (e.g. variable 3356 = 2 gives 20 for "mail_content20").
public class EngineValue {
	public static int times(GameEngine engine, int key, int index1, int index2, int factor) {
		return GlobalMacro.ObjectToInt(engine.VAR_INT_VALUE(key, index1, index2)) * factor;
	}
}
