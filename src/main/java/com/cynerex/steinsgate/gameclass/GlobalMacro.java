package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

import com.cynerex.steinsgate.util.LogFormatter;

import org.kd.layers.AnimatedImageView;
import org.kd.nodes.CachedImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

import app.AppHolder;
import config.PathConfig;
import unnamed.StringTable;

/**
 * Values and helpers shared by the game classes: conversions of script values, the language,
 * script texts, sound slots and the game's data tables.
 */
public class GlobalMacro {

	public static class BGMDATA {
		public MediaPlayer pPlayer;
		public String strSound;
		public float nChannelVol;
		public boolean isValid;
	}

	public static class SEDATA {
		public MediaPlayer pPlayer;
		public String strSound;
		public float nChannelVol;
		public boolean bLoop;
	}

	public static class VOCDATA {
		public MediaPlayer pPlayer;
		public Visualizer mVisualizer;
		public Equalizer mEqualizer;
		// the voice level OnFftChanged measures; the mouth follows it
		public int voiceStrength;
	}

	/**
	 * Pairs a background image view with its mask; both stay null until assigned.
	 */
	public static class BG_INFO {
		public CachedImage mask;
		public AnimatedImageView vwBGImage;
	}

	/**
	 * Holds one character image view; the package-private constructor limits creation to this package.
	 */
	public static class CHR_INFO {
		public AnimatedImageView vwChrImage;

		CHR_INFO() {
		}
	}

	// Pack names by download state: folder packs 0-3 and 6, voice packs voiceNN (the names
	// checkVoicePak looks for) 4, 5 and 7-16, and 17 the folder voice packs are extracted to.
	public static String[] gResourceType = {
			"movies", "scripts", "scripts_en", "scripts_ko", "voice00", "voice01", "Voice",
			"voice02", "voice03", "voice04", "voice05", "voice06", "voice07", "voice08", "voice09",
			"voice10", "voice11", "voices"
	};
	// Byte size of each pack, same order.
	public static int[] gResourceData = new int[18];
	// Least number of files a complete folder pack holds, same order.
	public static int[] gResourceCount = {
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
	};

	// Text colours of "&cNN;" (two digits): column 0, and column 1 for code 0 in attached texts.
	public static int[][] colorTable = new int[100][2];
	static {
		for (int[] row : colorTable) {
			Arrays.fill(row, 0xFFFFFF);
		}
	}

	// Values #assign1 picks by two indices and #assign2 by one.
	public static int[][] TB_TABLE1 = new int[100][100];
	public static int[] TB_TimeLeap = new int[100];

	public static Lock m_drawTextLock = new ReentrantLock();

	// Folder suffix of the language files, by language index.
	static final String[] LANG_FOLDER = { "", "_en", "_ko" };

	static Logger logger;

	public static int ObjectToInt(Object obj) {
		if (obj == null) return 0;
		if (obj instanceof Number) return ((Number) obj).intValue();
		if (obj instanceof Boolean) return boolToInt((Boolean) obj);
		return Integer.parseInt(obj.toString().trim());
	}

	public static float ObjectToFloat(Object obj) {
		if (obj == null) return 0;
		if (obj instanceof Number) return ((Number) obj).floatValue();
		if (obj instanceof Boolean) return boolToInt((Boolean) obj);
		return Float.parseFloat(obj.toString().trim());
	}

	public static boolean ObjectToBoolean(Object obj) {
		if (obj == null) return false;
		if (obj instanceof Boolean) return (Boolean) obj;
		String s = obj.toString().trim();
		if (s.equalsIgnoreCase("true")) return true;
		if (s.equalsIgnoreCase("false")) return false;
		// The unlock mark GameDatabase writes (setEvFlag, setBGMFlag, setMovieFlag, setAchievementFlag).
		if (s.equals(StringTable.get(1510))) return true;
		return ObjectToInt(obj) != 0;
	}

	public static String toStringAny(Object obj) {
		return obj == null ? null : obj.toString();
	}

	public static int toInt(String s) {
		return Integer.parseInt(s);
	}

	public static boolean intToBoolean(int value) {
		return value != 0;
	}

	public static int boolToInt(boolean value) {
		return value ? 1 : 0;
	}

	public static Hashtable<String, Object> getHashtableFromObject(Object obj) {
		if (obj == null || obj instanceof Hashtable) return (Hashtable<String, Object>) obj;
		return new Hashtable<String, Object>((Map<String, Object>) obj);
	}

	public static boolean CompareString(String s1, String s2) {
		return s1 != null && s1.equals(s2);
	}

	public static <T> List<T> emptyIfNull(List<T> list) {
		return list == null ? Collections.<T>emptyList() : list;
	}

	public static void memset(byte[] dst, int value, int len) {
		Arrays.fill(dst, 0, len, (byte) value);
	}

	public static void memcpy(byte[] dst, byte[] src, int offset, int len) {
		System.arraycopy(src, offset, dst, offset, len);
	}

	public static void memcpy(boolean[] dst, boolean[] src, int offset, int len) {
		System.arraycopy(src, offset, dst, offset, len);
	}

	/**
	 * The language chosen on the title screen as stored: "" (the first language), StringTable 360
	 * or StringTable 1934.
	 */
	public static String getLang() {
		return AppHolder.activity.getSharedPreferences(StringTable.get(1673), Context.MODE_PRIVATE)
				.getString(StringTable.get(1668), "");
	}

	public static int getLangIndex() {
		return getLangIndex(getLang());
	}

	static int getLangIndex(String lang) {
		if (lang.equals(StringTable.get(360))) return 1;
		if (lang.equals(StringTable.get(1934))) return 2;
		return 0;
	}

	public static String getLangFolderName() {
		return LANG_FOLDER[getLangIndex()];
	}

	public static String getLangFolderName(String lang) {
		return LANG_FOLDER[getLangIndex(lang)];
	}

	private static File scriptFile(String name) {
		return new File(PathConfig.basePath + "scripts" + getLangFolderName() + "/" + name);
	}

	public static boolean checkResourceText(Context context, String name) {
		return scriptFile(name + StringTable.getString(2078)).exists();
	}

	/**
	 * The lines of a script text of the current language, or null when it cannot be read.
	 */
	public static Vector<String> getResourceText(Context context, String name, String encoding) {
		Vector<String> lines = new Vector<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(scriptFile(name)), encoding));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
		} catch (IOException e) {
			return null;
		}
		return lines;
	}

	public static void setLogger() {
		logger = Logger.getLogger(GlobalMacro.class.getName());
		Handler handler = new ConsoleHandler();
		handler.setFormatter(new LogFormatter());
		logger.addHandler(handler);
	}

	// One record per script line; published only when the logger's level is set to FINE.
	public static void logToFile(String text) {
		if (logger != null) {
			logger.fine(text);
		}
	}

	public static String getMemoryUse() {
		Runtime runtime = Runtime.getRuntime();
		return PathConfig.formatSize(runtime.totalMemory() - runtime.freeMemory());
	}

	public static void releaseMemory(String where) {
		Runtime.getRuntime().gc();
	}

	public static int checkOpacity(int opacity) {
		return Math.max(0, Math.min(255, opacity));
	}

	public static float checkMaskValue(int value) {
		return Math.max(0, value);
	}

	// A fade given in frames (60 a second) in seconds.
	public static float floatFadeTime(int frames) {
		return frames / 60.0f;
	}

	public static int RED(int color) {
		return (color >> 16) & 0xFF;
	}

	public static int GREEN(int color) {
		return (color >> 8) & 0xFF;
	}

	public static int BLUE(int color) {
		return color & 0xFF;
	}
}
