package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.util.Plist;
import com.cynerex.steinsgate.util.XmlParseException;

import config.PathConfig;
import util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import unnamed.StringTable;

/**
 * Four methods (getFlagWithKey, getValueForVar, setFlag, setValueForVar) synchronize on this
 * instance; the load, save and rollback paths and all other members run unsynchronized.
 */
public class GameDatabase {
	public static final int SHORT_TIME = 0;
	public static final int FULL_TIME = 0;
	public String runDepthLogString;

	/**
	 * Read-only connection to the gameconst SQLite file for the current language; getDatabaseData
	 * closes any previous one before reopening, and the mail and macro queries run against it.
	 */
	public SQLiteDatabase m_constdb;
	public String currentScriptName;
	/**
	 * Together with currentScriptName this is the position the script runner resumes from; both
	 * are saved per slot and restored by rollBackDataBase.
	 */
	public int currentScriptLine;

	/**
	 * Saved per slot; commitDataBase keeps a shallow clone in _scriptRunStack, so the stacks are
	 * separate but their elements are shared.
	 */
	public Stack<Object> scriptRunStack;

	// 游戏系统变量，保存在游戏存档中
	public Hashtable<String, Object> scriptVariables;
	/**
	 * Per-save flags for flag types 1 and 2 (see getFlagType); values are the flagYES or flagNO
	 * strings, and type-2 entries are set back to flagNO when a save is loaded.
	 */
	public Hashtable<String, Object> scriptFlags;

	// 游戏运行的时候来进行修改
	public long gamePlayTime;
	/**
	 * Start of the current timing span; getPlayTime adds the seconds since it to gamePlayTime, so
	 * it must be set before either play-time method is called.
	 */
	public Date gameStartTime;

	// 游戏选项，会存储到存档中
	public Hashtable<String, Object> gameOption;

	// 游戏系统变量，保存在独立的文件中，可以在多个存档共享
	public Hashtable<String, Object> systemVariables;

	/**
	 * Flags of type 0 (800–1199 and 3680–3999), kept in the shared system database and not reset
	 * by loading a save.
	 */
	public Hashtable<String, Object> systemFlags;

	// MailBox临时获得
	public Vector<Object> m_mailBox;

	/**
	 * One byte per mail for 646 mails; setUnreadMail tests bits 0x01 and 0x04, and
	 * getGameDataValue tests bit 0x04 of byte 334 in a saved copy.
	 */
	public byte mailFlag[];

	public ArrayList<Object> addressData; // 地址

	/**
	 * isActiveAddressToCall parses each entry's string form, so entries may be Integers or numeric
	 * Strings.
	 */
	public ArrayList<Object> callActivedAddress;

	public ArrayList<Object> sendActivedAddress;

	public ArrayList<Object> titleList;

	public ArrayList<Object> evData;

	public ArrayList<Object> tipsData;

	public ArrayList<Object> achievementData;

	public ArrayList<Object> phoneRingData; // 电话铃声

	public ArrayList<Object> phoneWallData; // 电话壁纸

	public ArrayList<Object> movieData;

	public ArrayList<Object> bgmData;

	public ArrayList<Object> attachData;

	/**
	 * Slot written when saveGameData gets quick-save index 48; it rises by one per such save until
	 * it reaches 48, and saveSystemData persists it.
	 */
	public int currentQSaveSlot;

	/**
	 * Thirteen entries, one per address-book index; saveGameData stores only the indices that are
	 * true.
	 */
	public boolean addressBook[];

	// 上次读取或者保存的存档编号
	public int lastSaveNo;

	public boolean randomMailActive;

	public int randomMailAccount;

	/**
	 * The underscore fields are the snapshot taken by commitDataBase and restored by
	 * rollBackDataBase.
	 */
	public ArrayList<Object> _callActivedAddress;

	public ArrayList<Object> _sendActivedAddress;

	public boolean _randomMailActive;

	public int _randomMailAccount;

	/**
	 * First value each variable had after the last commitDataBase, or the marker "--NULL--" when
	 * it had none; null until the first commit, and setValueForVar records nothing while it is
	 * null.
	 */
	public Hashtable<String, Object> _backupVariables;

	/**
	 * Same as _backupVariables but for flags of types 0 and 1; created here in the constructor and
	 * again by each commitDataBase.
	 */
	public Hashtable<String, Object> _backupFlags;

	public Stack<Object> _scriptRunStack;

	public String _currentScriptName;

	public int _currentScriptLine;

	public byte _mailFlag[];

	public boolean _addressBook[];

	/**
	 * Parsed game-Constant plist; getDatabaseData copies the lists it needs into fields and then
	 * sets this to null.
	 */
	public Hashtable<String, Object> gameConstants;

	/**
	 * Set only while loading or saving system data: getDatabaseData and saveSystemData both set it
	 * to null when they finish.
	 */
	public Hashtable<String, Object> gameDataBase;

	/**
	 * Stored flag values come from StringTable 1735 and 1736; getFlagWithKey compares against
	 * flagYES, and setFlag writes the same two strings.
	 */
	public String flagYES;

	public String flagNO;

	/**
	 * Raw buffer of 240 × 145 × 6 = 208800 bytes, put by reference into each game save and zeroed
	 * on load or new game.
	 */
	public byte m_arrIconData[];

	/**
	 * One-based mail ids from tblMailData whose metadata row 1 holds '0' or '2'; setUnreadMail
	 * only adds a mail to the unread list when its index + 1 is here.
	 */
	public Vector<Integer> m_receiveTypeMail;

	/**
	 * Zero-based mail indices counted as unread; maintained by setUnreadMail and emptied on new
	 * game and load.
	 */
	public Vector<Integer> m_unReadMail;

	/**
	 * Text from column 1 of the tip row last marked by setTipsFlag.
	 */
	public String lastReleasedTips;

	/**
	 * Row count of tblTipsData, read in getDatabaseData.
	 */
	public int m_TipsCount;

	public GameDatabase() {
		super();

		// StringTable 1716 is the extension used for the SQLite files below and 1717 for the plist
		// files.
		final String szExtDatabase = StringTable.get(1716);
		final String szExtPlist = StringTable.get(1717);

		_backupFlags = new Hashtable<String, Object>();

		_addressBook = new boolean[13];

		_mailFlag = new byte[646];

		mailFlag = new byte[646];

		addressBook = new boolean[13];

		m_arrIconData = new byte[240 * 145 * 6]; // 效果图的空间

		// Both working folders must exist before the asset copies below open output files in them.
		File fileSave = new File(PathConfig.basePath + "Save/"); 
		if (!fileSave.exists()) {
			fileSave.mkdirs();
		}

		File fileConstant = new File(PathConfig.basePath + "constants/");
		if (!fileConstant.exists()) {
			fileConstant.mkdirs();
		}

		try {
			// Each of the three suffixes gets its own constant plist, database plist, constants
			// database and tips database; a file already present is left as is, so tips progress
			// written into Save/ survives restarts.
			String szLangChars[] = { "", "_en", "_ko" };
			for (int i = 0; i < 3; i++) {
				File checkFile = new File(PathConfig.basePath + "constants/" + "game-Constant" + szLangChars[i] + szExtPlist); 
				if (!checkFile.exists()) {
					SteinsGateMain activity = app.AppHolder.activity;
					InputStream varInR = app.AppHolder.activity.getAssets().open("game-Constant" + szLangChars[i] + szExtPlist); //打开资产目录下的文件输入流
					OutputStream varOutS = new FileOutputStream(PathConfig.basePath + "constants/" + "game-Constant" + szLangChars[i] + szExtPlist); 
					copyFile(varInR, varOutS);
				}

				checkFile = new File(PathConfig.basePath + "constants/" + "game-Database" + szLangChars[i] + szExtPlist); 
				if (!checkFile.exists()) {
					SteinsGateMain activity = app.AppHolder.activity;
					InputStream varInR = app.AppHolder.activity.getAssets().open("game-Database" + szLangChars[i] + szExtPlist); //打开资产目录下的文件输入流
					OutputStream varOutS = new FileOutputStream(PathConfig.basePath + "constants/" + "game-Database" + szLangChars[i] + szExtPlist); 
					copyFile(varInR, varOutS);
				}

				checkFile = new File(PathConfig.basePath + "constants/" + "gameconst" + szLangChars[i] + szExtDatabase); 
				if (!checkFile.exists()) {
					SteinsGateMain activity = app.AppHolder.activity;
					InputStream varInR = app.AppHolder.activity.getAssets().open("gameconst" + szLangChars[i] + szExtDatabase); //打开资产目录下的文件输入流
					OutputStream varOutS = new FileOutputStream(PathConfig.basePath + "constants/" + "gameconst" + szLangChars[i] + szExtDatabase); 
					copyFile(varInR, varOutS);
				}

				// The tips database lives in Save/, where setTipsFlag and setTipsViewCheck open it
				// read-write.
				checkFile = new File(PathConfig.basePath + "Save/" + "tipsdata" + szLangChars[i] + szExtDatabase); 
				if (!checkFile.exists()) {
					SteinsGateMain activity = app.AppHolder.activity;
					InputStream varInR = app.AppHolder.activity.getAssets().open("tipsdata" + szLangChars[i] + szExtDatabase); //打开资产目录下的文件输入流
					OutputStream varOutS = new FileOutputStream(PathConfig.basePath + "Save/" + "tipsdata" + szLangChars[i] + szExtDatabase); 
					copyFile(varInR, varOutS);
				}
			}
		} catch (IOException e) {
			// One failed copy ends the loop, so files for the remaining suffixes are not copied on
			// this run; getDatabaseData still runs afterwards.
			e.printStackTrace();
		}

		// Depends on the copies above: it opens the constants database and reads the plists from
		// constants/.
		getDatabaseData();
	}

	/**
	 * Used by setUnreadMail to test masked bits, e.g. 0x05 & 0x04 = 4 gives true.
	 */
	public static boolean convertIntToBoolean(int value) {
		return value != 0;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1 and closes both streams even when a read or
	 * write throws; the exception still reaches the caller.
	 */
	private void copyFile(InputStream varInR, OutputStream varOutS) throws IOException {

		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = varInR.read(buffer)) != -1) {
				varOutS.write(buffer, 0, len);
			}
		} finally {
			varInR.close();
			varOutS.close();
		}
	}

	/**
	 * Both names are resolved against strPrefix, so the copy stays in one folder. A missing source
	 * or unopenable target ends the process through System.exit(0); any other I/O error is ignored
	 * and may leave a partial copy.
	 */
	public static void copyfile(String strInFileName, String strOutFileName, String strPrefix) {
		try {
			// 读文件
			File varInFile = new File(strPrefix, strInFileName); 
			File varOutFile = new File(strPrefix, strOutFileName); 
			InputStream finput = new FileInputStream(varInFile);
			OutputStream foutput = new FileOutputStream(varOutFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = finput.read(buffer)) > 0) {
				foutput.write(buffer, 0, len);
			}
			finput.close();
			foutput.close();
		} catch (FileNotFoundException e) {

			System.exit(0);
		} catch (IOException e) {
		}
	}

	/**
	 * Reads one serialized object and hands it to GlobalMacro.getHashtableFromObject. Any failure,
	 * such as a missing file, a rejected class or a corrupt stream, is printed and turned into
	 * null, which callers treat as no data.
	 */
	public static Hashtable<String, Object> loadDataFromFile(String szFileName) {
		try (FileInputStream fis = new FileInputStream(szFileName)) {
			ObjectInputStream ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// isSaveDataClass decides before the class is resolved; a rejected name throws
					// here and the catch below returns null.
					if (!isSaveDataClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in save data");
					}
					return super.resolveClass(desc);
				}
			};
			Object objLoadedData = ois.readObject();
			return GlobalMacro.getHashtableFromObject(objLoadedData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Array brackets are stripped first: "[[I" becomes "I", a single letter for a primitive
	 * element type, and is accepted; "[Ljava.util.Date;" becomes "java.util.Date" and is accepted
	 * by prefix. A non-array name is judged by its prefix alone.
	 */
	private static boolean isSaveDataClass(String szClassName) {
		String szName = szClassName;
		boolean bArray = false;
		while (szName.startsWith("[")) {
			szName = szName.substring(1);
			bArray = true;
		}
		if (bArray) {
			if (szName.length() == 1) {
				return true;
			}
			if (szName.startsWith("L") && szName.endsWith(";")) {
				szName = szName.substring(1, szName.length() - 1);
			}
		}
		return szName.startsWith("java.lang.") || szName.startsWith("java.util.")
				|| szName.startsWith("com.cynerex.steinsgate.");
	}

	/**
	 * Copies the keys into a new list in the set's iteration order, which for Hashtable keys is
	 * not defined.
	 */
	public ArrayList<Object> SetToArrayList(Set<String> myset) {
		ArrayList<Object> arrTemp = new ArrayList<Object>();
		Object[] objs = myset.toArray();
		for (Object obj : objs) {
			arrTemp.add(obj);
		}
		return arrTemp;
	}

	// ***************************************流程相关的函数实现******************************************

	public void commitDataBase() {
		// Starts a new rollback point: both backup maps are replaced with empty ones, so changes
		// made before this call can no longer be undone.
		_backupVariables = new Hashtable<String, Object>();

		_backupFlags = new Hashtable<String, Object>();

		// Stack.clone copies the element array, so later pushes and pops on scriptRunStack leave
		// the snapshot unchanged.
		_scriptRunStack = (Stack<Object>) ((Stack<Object>) scriptRunStack).clone();

		_currentScriptName = currentScriptName;
		_currentScriptLine = currentScriptLine;

		// The address lists are stored by reference, so edits made inside those list objects also
		// show in the snapshot; assigning new lists to the live fields does not.
		_callActivedAddress = callActivedAddress;
		_sendActivedAddress = sendActivedAddress;
		_randomMailActive = randomMailActive;
		_randomMailAccount = randomMailAccount;

		// Takes a snapshot of all 646 mail-flag bytes and the 13 address-book entries element by
		// element, so the live and backup arrays stay distinct objects.
		GlobalMacro.memcpy(_mailFlag, mailFlag, 0, 646);
		for (int i = 0; i < 13; i++) {
			_addressBook[i] = addressBook[i];
		}
	}

	/**
	 * Counts EV entries whose check value (StringTable 1737) equals StringTable 1510, the value
	 * setEvFlag writes.
	 */
	public int getEVReleaseCount() {
		int nCountTemp = 0;
		ArrayList<Object> arrEVData = evData;
		for (Object varObj : arrEVData) {

			Hashtable<String, Object> varHashItem = GlobalMacro.getHashtableFromObject(varObj);
			if (GlobalMacro.toStringAny(varHashItem.get(StringTable.get(1737))).equals(StringTable.get(1510))) {
				nCountTemp += 1;
			}
		}
		return nCountTemp;
	}

	/**
	 * i is a zero-based index into the attach list from the constants plist; an index out of range
	 * throws.
	 */
	public Hashtable<String, Object> getAttach(int i) {
		ArrayList<Object> arrAttach = attachData;
		Object varObj = arrAttach.get(i);
		Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(varObj);
		return varHash;
	}

	/**
	 * Returns one field of achievement entry id, or null when that entry has no szKey.
	 */
	public Object getAchievementData(int id, String szKey) {
		ArrayList<Object> arrAchievementData = achievementData;
		Object varObj = arrAchievementData.get(id);
		Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(varObj);
		return varHash.get(szKey);
	}

	/**
	 * Same lookup as getAchievementData, over the BGM list loaded from the system database.
	 */
	public Object getBGMData(int id, String szKey) {
		ArrayList<Object> arrBGMData = bgmData;
		Object varObj = arrBGMData.get(id);
		Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(varObj);
		return varHash.get(szKey);
	}

	/**
	 * The first entry whose tag matches decides; the result is true only when its check value
	 * (StringTable 1737) is StringTable 1510, as setBGMFlag writes it.
	 */
	public boolean getBGMFlag(String szTag) {
		ArrayList<Object> arrBGMData = bgmData;
		for (Object varObj : arrBGMData) {
			Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(varObj);
			if (varHash.get(StringTable.get(1718)).toString().equals(szTag)) {
				if (GlobalMacro.toStringAny(varHash.get(StringTable.get(1737))).equals(StringTable.get(1510))) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * id is a zero-based index into the address list from the constants plist.
	 */
	public Hashtable<String, Object> getAddress(int id) {
		ArrayList<Object> arrAddressData = addressData;
		Object varObj = arrAddressData.get(id);
		Hashtable<String, Object> varDic = GlobalMacro.getHashtableFromObject(varObj);
		return varDic;
	}

	/**
	 * Each of these four returns the key names of one table as a new list; the table must already
	 * be loaded or the call throws.
	 */
	public ArrayList<Object> getAllGameFlags() {
		Set<String> keys = scriptFlags.keySet();
		return SetToArrayList(keys);
	}

	public ArrayList<Object> getAllGameVariables() {
		Set<String> keys = scriptVariables.keySet();
		return SetToArrayList(keys);
	}

	public ArrayList<Object> getAllSystemFlags() {
		Set<String> keys = systemFlags.keySet();
		return SetToArrayList(keys);
	}

	public ArrayList<Object> getAllSystemVariables() {
		Set<String> keys = systemVariables.keySet();
		return SetToArrayList(keys);
	}

	/**
	 * Order matters: the constants database must be open before initReceiveTypeMail queries it,
	 * and every system-database key is read before gameDataBase is dropped at the end.
	 */
	public void getDatabaseData() {
		/*
		 * 用于获取数据库和配置信息 并且将当地化文件导入进去
		 */
		String szLangChar = GlobalMacro.getLangFolderName();
		// 游戏tips数据库
		m_TipsCount = getTipsCount();

		// 游戏配置数据库
		File source = new File(PathConfig.basePath + "constants/" + "gameconst" + szLangChar + StringTable.get(1716)); 
		// Closing an earlier connection lets a second call reopen with the current language suffix
		// without leaving the old file open.
		if (m_constdb != null) {
			m_constdb.close();
		}
		m_constdb = SQLiteDatabase.openDatabase(source.getPath() , null, SQLiteDatabase.OPEN_READONLY);
		// Also replaces m_unReadMail with an empty vector.
		initReceiveTypeMail();

		// 游戏配置信息

		gameConstants = initGameData("game-Constant" + szLangChar + StringTable.get(1717)); 
		addressData = (ArrayList<Object>) gameConstants.get(StringTable.get(1719)); 
		titleList = (ArrayList<Object>) gameConstants.get(StringTable.get(1720)); 
		// 附录数据
		attachData = (ArrayList<Object>) gameConstants.get(StringTable.get(1721)); 
		// 增加铃声选择
		phoneRingData = (ArrayList<Object>) gameConstants.get(StringTable.get(1722)); 
		phoneWallData = (ArrayList<Object>) gameConstants.get(StringTable.get(1723)); 

		// 系统全局数据库
		gameDataBase = loadDataFromFile(String.format(PathConfig.basePath + "Save/" + "game-Database"
				+ szLangChar + StringTable.get(1674))); 
		// No saved system database yet, or one that failed to load: start from the default plist
		// in constants/.
		if (gameDataBase == null) {
			gameDataBase = initGameData("game-Database" + szLangChar + StringTable.get(1717)); 
		}

		gameOption = GlobalMacro.getHashtableFromObject(gameDataBase.get(StringTable.get(1724))); 
		systemVariables = GlobalMacro.getHashtableFromObject(gameDataBase.get(StringTable.get(1725))); 
		systemFlags = GlobalMacro.getHashtableFromObject(gameDataBase.get(StringTable.get(1726))); 
		evData = (ArrayList<Object>) gameDataBase.get(StringTable.get(1727)); 
		tipsData = (ArrayList<Object>) gameDataBase.get(StringTable.get(1728)); 
		achievementData = (ArrayList<Object>) gameDataBase.get(StringTable.get(1729)); 
		movieData = (ArrayList<Object>) gameDataBase.get(StringTable.get(1730)); 
		bgmData = (ArrayList<Object>) gameDataBase.get(StringTable.get(1731)); 
		// 查看最后一个存档位置
		currentQSaveSlot = Integer.parseInt(gameDataBase.get(StringTable.get(1732)).toString());
		gamePlayTime = Long.parseLong(gameDataBase.get(StringTable.get(1733)).toString()); 
		lastSaveNo = Integer.parseInt(gameDataBase.get(StringTable.get(1734)).toString());

		flagYES = StringTable.get(1735); 
		flagNO = StringTable.get(1736); 

		// Resets the backup side of mail and address state; the live side is set by initGameData
		// or loadGameData.
		GlobalMacro.memset(_mailFlag, 0, 646);
		_callActivedAddress = new ArrayList<Object>();
		_sendActivedAddress = new ArrayList<Object>();
		_randomMailActive = false;
		_randomMailAccount = 999;
		// Only the extracted fields are kept; m_mailBox is dropped so the next getMailBox rebuilds
		// it from the newly opened database.
		gameDataBase = null;
		gameConstants = null;
		m_mailBox = null;
	}

	/**
	 * Same count as getEVReleaseCount, scaled against 106: 53 marked entries give 53 × 100 / 106 =
	 * 50.0.
	 */
	public float getEVReleasePercent() {
		int nCountTemp = 0;
		ArrayList<Object> arrEVData = evData;
		for (Object varObj : arrEVData) {

			Hashtable<String, Object> varHashItem = GlobalMacro.getHashtableFromObject(varObj);
			if (GlobalMacro.toStringAny(varHashItem.get(StringTable.get(1737))).equals(StringTable.get(1510))) {
				nCountTemp += 1;
			}
		}
		return nCountTemp * 100.0F / 106.0F;
	}

	/**
	 * Same lookup as getAchievementData, over the EV list.
	 */
	public Object getEvData(int i, String szKey) {
		ArrayList<Object> arrEVData = evData;
		Object varObj = arrEVData.get(i);
		Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(varObj);
		return varHash.get(szKey);
	}

	/**
	 * Maps a flag number to its table: 0 for 800–1199 and 3680–3999 (systemFlags), 1 for 400–799
	 * and 2400–3199 (scriptFlags), 2 for every other number (scriptFlags, reset on load and not
	 * recorded for rollback). For example 3999 gives 0 and 100 gives 2.
	 */
	public int getFlagType(int nFlag) {
		if (nFlag >= 800 && nFlag <= 1199) {
			return 0;
		} else if (nFlag >= 400 && nFlag <= 799) {
			return 1;
		} else if (nFlag >= 3680 && nFlag <= 3999) {
			return 0;
		} else if (nFlag >= 2400 && nFlag <= 3199) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Types 1 and 2 both fall through to the scriptFlags read. A flag counts as set only when its
	 * stored string equals flagYES; a null table leaves the value null and gives false.
	 */
	public boolean getFlagWithKey(int nFlag) {
		synchronized (this) {

			String szStringVal = null;
			int nFlagType = getFlagType(nFlag);

			switch (nFlagType) {
			case 0: {
				if (systemFlags != null) {
					szStringVal = GlobalMacro.toStringAny(systemFlags.get(String.valueOf(nFlag)));
				}
				break;
			}
			case 1: {
			}
			case 2: {
				if (scriptFlags != null) {
					szStringVal = GlobalMacro.toStringAny(scriptFlags.get(String.valueOf(nFlag)));
				}
			}
			default: {
				break;
			}
			}

			if (szStringVal != null && szStringVal.equals(flagYES)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Reads a save without applying it: quick save 7 reads "QS07" plus the language suffix plus
	 * StringTable 1674 from PathConfig.savePath. Returns null when the file is missing or
	 * unreadable.
	 */
	public Hashtable<String, Object> getGameData(int nIndex,
			boolean bQSavedata) {
		String szLangChar = GlobalMacro.getLangFolderName();

		// 查找
		String szFileName = StringTable.get(1674); 
		String szFileNameTemp;

		if (bQSavedata) {
			szFileNameTemp = "QS%02d" + szLangChar + szFileName;
			szFileNameTemp = String.format(szFileNameTemp, nIndex);
		} else {
			szFileNameTemp = "GS%02d" + szLangChar + szFileName;
			szFileNameTemp = String.format(szFileNameTemp, nIndex); // 最终要查看的文件名
		}
		return loadDataFromFile(PathConfig.savePath + szFileNameTemp);
	}

	/**
	 * Extracts one display value from a save map such as getGameData returns; a name matching no
	 * branch, or a title value without the expected prefix, gives null.
	 */
	public Object getGameDataValue(Hashtable<String, Object> dicDataBase,
			String szName) {
		// Variable "324" from the saved script variables is read. When it starts with the expected
		// prefix, the two characters after it are parsed as an index; "07" there gives 7.
		// This branch returns that number itself, and the next one looks it up in titleList.
		if (szName.equals(StringTable.get(1738))) { 
			Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(dicDataBase.get(StringTable.get(1740))); 
			String strTemp = GlobalMacro.toStringAny(varHash.get(String.format("%d", 324))); 
			if (strTemp == null)
				return null;
			if (strTemp.startsWith(StringTable.get(1739))) { 
				int nIndex = Integer.parseInt(strTemp.substring(StringTable.get(1739).length(), StringTable.get(1739).length() + 2));
				return nIndex;
			}
		} else if (szName.equals(StringTable.get(1741))) { 
			Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(dicDataBase.get(StringTable.get(1740))); 
			String strTemp = GlobalMacro.toStringAny(varHash.get(String.format("%d", 324))); 
			if (strTemp == null)
				return null;
			if (strTemp.startsWith(StringTable.get(1739))) { 
				int nIndex = Integer.parseInt(strTemp.substring(StringTable.get(1739).length(), StringTable.get(1739).length() + 2)); 
				// Indices 10 and 12 share one prefix entry. The suffix decides, and when neither
				// suffix matches, bit 0x04 of saved mail byte 334 does: 0x05 gives 12 and 0x01
				// gives 10.
				if (nIndex == 10) {
					if (strTemp.endsWith(StringTable.get(1742))) { 
						nIndex = 12;
					} else if (strTemp.endsWith(StringTable.get(1377))) { 
						nIndex = 10;
					} else {
						byte values[] = (byte[]) dicDataBase.get(StringTable.get(1752)); 
						if ((values[334] & 0x04) != 0) { 
							nIndex = 12;
						} else {
							nIndex = 10;
						}
					}
				}
				// titleList comes from the constants plist; an index past its end throws.
				return titleList.get(nIndex); 
			}
		} else if (szName.equals(StringTable.get(1762))) { 
			Date date = (Date) dicDataBase.get(StringTable.get(1762));
			// Formatted in the device's default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String time = dateFormat.format(date);
			return time;
		} else if (szName.equals(StringTable.get(1763))) { 
			// The play-time string saveGameData stored, returned as text.
			String strTemp = dicDataBase.get(StringTable.get(1763)).toString(); 
			return strTemp;
		} else if (szName.equals(StringTable.get(1764))) { 
			Object arrData = dicDataBase.get(StringTable.get(1764)); 
			return arrData;
		}
		return null;
	}

	/**
	 * Looks up a script macro by key with a bound parameter and returns column 1 of the first
	 * matching row as an Integer, or null when no row matches; the loop body returns on its first
	 * pass.
	 */
	public Object getMacroValue(String key) {
		String[] strParams = new String[] { key };
		Cursor cursorMacro = m_constdb.rawQuery("SELECT * FROM tblScriptMacros WHERE key=?;", strParams); 

		if (cursorMacro.getCount() == 0) {
			cursorMacro.close();
			return null;
		}
		
		cursorMacro.moveToFirst();

		while (!cursorMacro.isAfterLast()) {
			int nValue = (int) cursorMacro.getInt(1);
			cursorMacro.close();
			return nValue;
		}
		
		cursorMacro.close();

		return null;
	}

	/**
	 * id is zero-based; the query binds id + 1. Builds the same map as one getMailBox entry:
	 * columns 3–5 fill the three header keys, and the concatenated metadata in column 1 is split
	 * on StringTable 152.
	 */
	public Hashtable<String, Object> getMail(int id) {
		Hashtable<String, Object> mailHash = new Hashtable<String, Object>();

		String strQuary = "SELECT A.mailid, group_concat(A.data) as data, B.* "
				+ "FROM tblMailMetaData A " + "INNER JOIN tblMailData B "
				+ "ON B.id = A.mailid where B.id=?";
		String[] strParams = new String[] { String.valueOf(id + 1) };

		Cursor cursorMailBox = m_constdb.rawQuery(strQuary, strParams);

		// group_concat without GROUP BY gives one row even for an id with no mail, with every
		// column null.
		if (cursorMailBox.getCount() == 0 || (cursorMailBox.moveToFirst() && cursorMailBox.isNull(0))) {
			cursorMailBox.close();
			return null;
		}

		cursorMailBox.moveToFirst();

		while (!cursorMailBox.isAfterLast()) {
			String from = cursorMailBox.getString(3);
			mailHash.put(StringTable.get(1743), from); 
			String date = cursorMailBox.getString(4);
			mailHash.put(StringTable.get(1744), date); 
			String subject = cursorMailBox.getString(5);
			mailHash.put(StringTable.get(1745), subject); 
			String data[] = cursorMailBox.getString(1).split(
					StringTable.get(152)); 
			mailHash.put(StringTable.get(1746), data); 

			cursorMailBox.moveToNext();
		}
		cursorMailBox.close();

		return mailHash;
	}

	/**
	 * Built once and cached in m_mailBox until getDatabaseData clears it; GROUP BY gives one row
	 * per mail id, in ascending id order.
	 */
	public Vector<Object> getMailBox() {
		if (m_mailBox != null) {
			return m_mailBox;
		}

		m_mailBox = new Vector<Object>();

		String strQuary = "SELECT A.mailid, group_concat(A.data) as data, B.* "
				+ "FROM tblMailMetaData A "
				+ "INNER JOIN tblMailData B "
				+ "ON B.id = A.mailid "
				+ "GROUP BY A.mailid "
				+ "ORDER BY A.mailid, A.metaid ";

		Cursor cursorMailBox = m_constdb.rawQuery(strQuary, null); 

		if (cursorMailBox.getCount() == 0) {
			cursorMailBox.close();
			return null;
		}

		cursorMailBox.moveToFirst();

		while (!cursorMailBox.isAfterLast()) {
			int strMailID = cursorMailBox.getInt(0);
			Hashtable<String, Object> mailHash = new Hashtable<String, Object>();

			String from = cursorMailBox.getString(3);
			mailHash.put(StringTable.get(1743), from); 
			String date = cursorMailBox.getString(4);
			mailHash.put(StringTable.get(1744), date); 
			String subject = cursorMailBox.getString(5);
			mailHash.put(StringTable.get(1745), subject); 
			String data[] = cursorMailBox.getString(1).split(
					StringTable.get(152)); 
			mailHash.put(StringTable.get(1746), data); 

			m_mailBox.add(mailHash);
			cursorMailBox.moveToNext();
		}
		cursorMailBox.close();

		return m_mailBox;
	}

	public Object getMovieData(int i, String szKey) {
		ArrayList<Object> arrMovieData = movieData;
		Object varObj = arrMovieData.get(i);
		Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(varObj);
		return varHash.get(szKey);
	}

	/**
	 * Matches on the tag under StringTable 1747, where BGM entries use 1718; the first match
	 * decides, and no match gives false.
	 */
	public boolean getMovieFlag(String szTag) {
		ArrayList<Object> arrMovieData = movieData;
		for (Object varObj : arrMovieData) {
			Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(varObj);
			if (varHash.get(StringTable.get(1747)).toString().equals(szTag)) {
				if (GlobalMacro.toStringAny(varHash.get(StringTable.get(1737))).equals(StringTable.get(1510))) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Whatever is stored is turned into a string and parsed, so setOption's Integers round-trip; a
	 * missing option throws.
	 */
	public int getOptionValueOf(String szOption) {
		Hashtable<String, Object> varHashOption = gameOption;
		return Integer.parseInt(varHashOption.get(szOption).toString());
	}

	/**
	 * Seconds played: 3600 saved seconds plus a span started 90 s ago gives 3690. Milliseconds of
	 * the current span are truncated.
	 */
	public long getPlayTime() {
		Date pCurDate = Calendar.getInstance().getTime();
		long llTime = pCurDate.getTime() - gameStartTime.getTime();
		return (llTime / 1000 + gamePlayTime);
	}

	/**
	 * Splits the same total as getPlayTime: 3725 s gives 1 h, 2 min, 5 s, shown as "    1:02:05"
	 * with the hour padded to five places. Mode 0 picks a format by getLangIndex and returns null
	 * for an index other than 0–2; any other mode uses the colon format.
	 */
	public String getPlayTimeString(int nMode) {
		Date pCurDate = Calendar.getInstance().getTime();
		long llTime = pCurDate.getTime() - gameStartTime.getTime();
		long nSec = llTime / 1000 + gamePlayTime; // 秒
		long nHour = nSec / 3600;
		long nMinute = (nSec - nHour * 3600) / 60;
		nSec = nSec - nHour * 3600 - nMinute * 60;
		String szPlayTime = null;
		if (nMode == 0) {
			int LanguageChar = GlobalMacro.getLangIndex();
			if (0 == LanguageChar) { // 日语
				szPlayTime = String.format("%5d時間 %02d分 %02d秒", nHour, nMinute, nSec);
			} else if (1 == LanguageChar) {
				szPlayTime = String.format("%5d:%02d:%02d", nHour, nMinute, nSec);
			} else if (2 == LanguageChar) {
				// 韩语版本
				szPlayTime = String.format("%5d시간 %02d분 %02d초", nHour, nMinute, nSec);
			}
		} else {
			szPlayTime = String.format("%5d:%02d:%02d", nHour, nMinute, nSec);
		}

		return szPlayTime;
	}

	/**
	 * Opens the tips database for the current language read-only just for this count, then closes
	 * it and releases SQLite memory.
	 */
	public int getTipsCount() {
		String strQuary = "SELECT count(*) " + "FROM tblTipsData;";
		String szLangChar = GlobalMacro.getLangFolderName();

		File source = new File(PathConfig.basePath + "Save/" + "tipsdata" + szLangChar + StringTable.get(1716));
		SQLiteDatabase database = SQLiteDatabase.openDatabase(source.getPath() , null,	SQLiteDatabase.OPEN_READONLY);

		Cursor cursor = database.rawQuery(strQuary, null);

		if (cursor.getCount() == 0) {
			cursor.close();
			database.close();
			return 0;
		}

		cursor.moveToFirst();

		int nTipsCount = cursor.getInt(0);

		cursor.close();
		database.close();
		SQLiteDatabase.releaseMemory();
		return nTipsCount;
	}

	/**
	 * Here the language suffix comes from shared preferences, decoded with TextUtil.decode when
	 * not empty, rather than from GlobalMacro.getLangFolderName. nIndex is zero-based and bound as
	 * nIndex + 1; the key selects one of columns 1–6, and an unknown key or a missing row gives
	 * null.
	 */
	public Object getTipsData(int nIndex, String szKey) {
		SharedPreferences mSprf = app.AppHolder.activity.getSharedPreferences(StringTable.get(1673), Context.MODE_PRIVATE); 
		String szLangChar = mSprf.getString(StringTable.get(1668), ""); 
		if (!szLangChar.equals(""))
			szLangChar = TextUtil.decode(StringTable.get(1), szLangChar);
		File source = new File(PathConfig.basePath + "Save/" + "tipsdata" + szLangChar + StringTable.get(1716));
		SQLiteDatabase database = SQLiteDatabase.openDatabase(source.getPath() , null, SQLiteDatabase.OPEN_READONLY);
		String strTemp = new String();

		String[] strParams = new String[] { String.valueOf(nIndex + 1) };
		Cursor cursorData = database.rawQuery("SELECT * FROM tblTipsData WHERE id=?", strParams); 

		if (cursorData.getCount() == 0) {
			cursorData.close();
			database.close();
			return null;
		}

		cursorData.moveToFirst();
		while (!cursorData.isAfterLast()) {
			if (szKey.equals(StringTable.get(881))) { 
				strTemp = cursorData.getString(1);
			} else if (szKey.equals(StringTable.get(1745))) { 
				strTemp = cursorData.getString(2);
			} else if (szKey.equals(StringTable.get(1748))) { 
				strTemp = cursorData.getString(3);
			} else if (szKey.equals(StringTable.get(1737))) { 
				strTemp = cursorData.getString(4);
			} else if (szKey.equals(StringTable.get(1749))) { 
				strTemp = cursorData.getString(5);
			} else if (szKey.equals(StringTable.get(1750))) { 
				strTemp = cursorData.getString(6);
			} else {
				strTemp = null;
			}
			cursorData.moveToNext();
		}
		cursorData.close();
		database.close();
		SQLiteDatabase.releaseMemory();
		return strTemp;
	}

	/**
	 * Routes by getVariableType of the numeric key, with types 1 and 2 sharing scriptVariables. A
	 * null key gives null, and a null scriptVariables leaves the result null for those types.
	 */
	public Object getValueForVar(Object obj) {
		synchronized (this) {
			Object varValue = null;
			if (obj == null) {
				return null;
			}
			int nVarType = getVariableType(GlobalMacro.ObjectToInt(obj));

			switch (nVarType) {
			case 0:
				varValue = systemVariables.get(GlobalMacro.toStringAny(obj));
				break;
			case 1:
			case 2:
				if (scriptVariables != null) {
					varValue = (Object) scriptVariables.get(GlobalMacro.toStringAny(obj));
				}
			default:
				break;
			}
			if (varValue == null) {
				GlobalMacro.ObjectToInt(obj);
			}
			return varValue;
		}
	}

	/**
	 * 0 for 600–999 (systemVariables, shared across saves), 1 for 300–599 and 2300–3399, 2
	 * otherwise; types 1 and 2 live in scriptVariables, but only type 2 is reset to 0 on load and
	 * left out of rollback records. For example 700 gives 0 and 50 gives 2.
	 */
	public int getVariableType(int nVar) {
		if (nVar >= 600 && nVar <= 999)
			return 0;
		else if (nVar >= 300 && nVar <= 599)
			return 1;
		else if (nVar >= 2300 && nVar <= 3399) {
			return 1;
		} else
			return 2;
	}

	/**
	 * 读取constants目录下的plist文件
	 */
	public Hashtable<String, Object> initGameData(String szFileName) {
		// Plist.load's result is cast to HashMap and copied into a new Hashtable; a parse or I/O
		// error gives null. Hashtable refuses null keys and values, so a map holding one throws
		// here.
		Object obj = null;
		try {
			obj = (Object) Plist.load(PathConfig.basePath
					+ "constants/" + szFileName);
		} catch (XmlParseException e) {
			obj = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		if (obj != null) {
			Hashtable<String, Object> list = new Hashtable<String, Object>();
			list.putAll((HashMap) obj);
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Starts a new game: clears per-save state, keeps system flags and variables, and ends with
	 * commitDataBase so a rollback returns to this fresh state. m_unReadMail must already exist,
	 * which initReceiveTypeMail ensures.
	 */
	public void initGameData() {
		GlobalMacro.memset(mailFlag, 0, 646);
		GlobalMacro.memset(_mailFlag, 0, 646);

		m_unReadMail.clear();
		Arrays.fill(addressBook, false);
		GlobalMacro.memset(m_arrIconData, 0, m_arrIconData.length);

		scriptVariables = new Hashtable<String, Object>();

		scriptFlags = new Hashtable<String, Object>();

		scriptRunStack = new Stack<Object>();

		// Flag 3999 is type 0, so the start line is chosen from the shared systemFlags, which
		// survive across saves.
		if (getFlagWithKey(3999)) {
			currentScriptLine = 141;
		} else {
			currentScriptLine = 109;
		}

		currentScriptName = StringTable.get(1751); 
		callActivedAddress = new ArrayList<Object>();
		sendActivedAddress = new ArrayList<Object>();
		randomMailActive = false;
		randomMailAccount = 999;

		_callActivedAddress = new ArrayList<Object>();
		_sendActivedAddress = new ArrayList<Object>();
		_randomMailActive = false;
		_randomMailAccount = 999;

		commitDataBase();
	}

	/**
	 * Also replaces m_unReadMail, dropping any unread list; m_constdb must be open.
	 */
	public void initReceiveTypeMail() {
		m_unReadMail = new Vector<Integer>();
		m_receiveTypeMail = new Vector<Integer>();
		String strQuary = "SELECT A.id FROM tblMailData A INNER JOIN tblMailMetaData B ON A.id = B.mailid "
				+ "AND B.metaid = 1 AND (B.data='0' OR B.data='2');";

		Cursor cursorMailBox = m_constdb.rawQuery(strQuary, null); 

		if (cursorMailBox.getCount() == 0) {
			cursorMailBox.close();
			return;
		}

		cursorMailBox.moveToFirst();

		while (!cursorMailBox.isAfterLast()) {
			int strMailID = (int) cursorMailBox.getInt(0);
			m_receiveTypeMail.add(strMailID);
			cursorMailBox.moveToNext();
		}
		cursorMailBox.close();
	}

	/**
	 * Linear scan; each entry's string must parse as an int or the call throws.
	 */
	public boolean isActiveAddressToCall(int nID) {
		ArrayList<Object> arrID = callActivedAddress;
		for (Object varObj : arrID) {
			String szObjID = varObj.toString();
			if (Integer.parseInt(szObjID) == nID) {
				return true;
			}
		}
		return false;
	}

	public boolean isActiveAddressToSendMail(int nID) {
		ArrayList<Object> arrID = sendActivedAddress;
		for (Object varObj : arrID) {
			String szObjID = varObj.toString();
			if (Integer.parseInt(szObjID) == nID) {
				return true;
			}
		}
		return false;
	}

	public boolean isRetinaDisplay() {
		return true;
	}

	/**
	 * Fills the live state from a slot and commits it as the rollback point; when the save cannot
	 * be loaded it starts a new game instead and returns false. Type-2 variables and flags are
	 * reset so temporaries do not carry over from a save.
	 */
	public boolean loadGameData(int nIndex, boolean bQSavedata) {
		//读取存档
		GlobalMacro.memset(mailFlag, 0, 646);
		m_unReadMail.clear();

		String szLangChar = GlobalMacro.getLangFolderName();

		// 查找
		String szFileName = StringTable.get(1674); 
		String szFileNameTemp;

		if (bQSavedata) {
			szFileName = "QS%02d" + szLangChar + szFileName;
			szFileNameTemp = String.format(szFileName, nIndex);
		} else {
			szFileName = "GS%02d" + szLangChar + szFileName;
			szFileNameTemp = String.format(szFileName, nIndex); // 最终要查看的文件名
		}

		Hashtable<String, Object> data = loadDataFromFile(String
				.format(PathConfig.basePath + "Save/" + szFileNameTemp));
		// Quick slot 49 falls back to slot 50 when its own file is missing or unreadable.
		if (data == null && nIndex == 49 && bQSavedata) {
			szFileName = "QS%02d" + szLangChar + StringTable.get(1674); 
			szFileNameTemp = String.format(szFileName, nIndex + 1);
			data = loadDataFromFile(String
					.format(PathConfig.basePath + "Save/" + szFileNameTemp));
		}

		if (data != null) {
			scriptVariables = GlobalMacro.getHashtableFromObject(data.get(StringTable.get(1740))); // 当前游戏变量
			scriptFlags = GlobalMacro.getHashtableFromObject(data.get(StringTable.get(1754))); // 当前游戏标记
			// These keys must be present: a missing line, name, random-mail value or account makes
			// toString or parseInt throw.
			scriptRunStack = (Stack<Object>) data.get(StringTable.get(1755));
			currentScriptLine = Integer.parseInt(data.get(StringTable.get(1759))
					.toString());
			currentScriptName = data.get(StringTable.get(1756)).toString();
			// 地址录部分
			callActivedAddress = (ArrayList<Object>) data.get(StringTable.get(1757));
			sendActivedAddress = (ArrayList<Object>) data.get(StringTable.get(1758));
			randomMailActive = GlobalMacro.ObjectToBoolean(data.get(
					StringTable.get(1760)).toString());
			randomMailAccount = Integer.parseInt(data
					.get(StringTable.get(1761)).toString());
			loadPhoneInfo(data);

			// 重新初始化临时变量
			Integer varVal = new Integer(0);
			// Putting a value under an existing key is not a structural change to a Hashtable, so
			// rewriting values while iterating its key set does not throw
			// ConcurrentModificationException.
			Set<String> myset = scriptVariables.keySet();

            for(String szVarName : myset){
                int nVarID = Integer.parseInt(szVarName);
                if(getVariableType(nVarID) == 2) {
                	scriptVariables.put(szVarName, varVal);
                }
            }

			Set<String> myset1 = scriptFlags.keySet();

			for (String szFlagName : myset1) {
				int nFlagID = Integer.parseInt(szFlagName);
				// 临时flag
				if (getFlagType(nFlagID) == 2) {
					scriptFlags.put(szFlagName, flagNO);
				}
			}

			// The icon buffer is cleared rather than taken from the save, and the loaded state
			// then becomes the rollback point.
			GlobalMacro.memset(m_arrIconData, 0, m_arrIconData.length);

			commitDataBase();

			return true;
		}
		// A failed load therefore leaves a fresh game state, not the state held before the call.
		initGameData(); // 整个都是重新来过
		return false;
	}

	/**
	 * Copies the save's mail flags and address book into both the live and backup arrays, so the
	 * loaded state is its own rollback point.
	 */
	public void loadPhoneInfo(Hashtable<String, Object> data) {
		// 加载地址录
		Object objMailFlg = data.get(StringTable.get(1752)); 

		if (objMailFlg != null) {
			// The loaded array becomes the live mail flags, and the backup mail flags get their
			// own copy of it.
			mailFlag = (byte[]) objMailFlg;
			_mailFlag = mailFlag.clone();
		} else {
			GlobalMacro.memset(mailFlag, 0, 646);
			GlobalMacro.memset(_mailFlag, 0, 646);
		}

		// m_unReadMail is emptied here; setUnreadMail and setUnreadAllMail fill it again.
		m_unReadMail.clear();

		ArrayList<Object> arrAddressBook = (ArrayList<Object>) data.get(StringTable.get(1753)); 
		// Entries are addressBook indices 0–12. Entries not listed in the save are cleared.
		Arrays.fill(addressBook, false);
		Arrays.fill(_addressBook, false);
		for (Object varObj : arrAddressBook) {
			addressBook[Integer.parseInt(varObj.toString())] = true;
			_addressBook[Integer.parseInt(varObj.toString())] = true;
		}
	}

	/**
	 * Undoes every change recorded since the last commitDataBase and returns true when anything
	 * was restored or the script position differed. The backup maps are not emptied, so a second
	 * call replays the same records.
	 */
	public boolean rollBackDataBase() {
		boolean ret = false;
		// 回溯
		Set<String> varKeyList = _backupVariables.keySet();
		for (String varKey : varKeyList) {
			Object varValue = (Object) _backupVariables.get(varKey);
			// The marker means the key did not exist at commit time, so it is removed instead of
			// restored. setValueForVar below finds the key already recorded and adds nothing, so
			// _backupVariables is not altered while it is being iterated.
			if (varValue.toString().equals("--NULL--")) {
				int nVarType = getVariableType(Integer.parseInt(varKey));
				switch (nVarType) {
				case 0:
					systemVariables.remove(varKey);
					break;

				case 1:
				case 2:
					scriptVariables.remove(varKey);
					break;

				default:
					break;
				}
			} else {
				setValueForVar(varKey, varValue);
			}
			ret = true;
		}

		varKeyList = _backupFlags.keySet();
		for (String varKey : varKeyList) {
			Object varValue = (Object) _backupFlags.get(varKey);
			if (varValue.toString().equals("--NULL--")) {
				int nFlagType = getFlagType(Integer.parseInt(varKey));
				switch (nFlagType) {
				case 0:
					systemFlags.remove(varKey);
					break;
				case 1:
				case 2:
					scriptFlags.remove(varKey);
					break;
				}
			} else {
				// Stored flag strings become booleans by comparison with flagYES; setFlag then
				// writes the matching string back.
				setFlag(varKey, varValue.equals(flagYES));
			}
			ret = true;
		}

		// UnReadMail也需要全部重新刷

		if (!(scriptRunStack == _scriptRunStack)) {
			// 动态新建对象的对象，通过判断地址不同来确认是否重新定义

			scriptRunStack = _scriptRunStack;
			ret = true;
		}

		// 判断字符串相等
		if(!currentScriptName.equals(_currentScriptName))	{
			currentScriptName = _currentScriptName;
			ret = true;
		}

		// 脚本处理的行
		if (currentScriptLine != _currentScriptLine) {
			currentScriptLine = _currentScriptLine;
			ret = true;
		}

		// Address, random-mail and mail-flag state is restored unconditionally and does not affect
		// the return value.
		callActivedAddress = _callActivedAddress;
		sendActivedAddress = _sendActivedAddress;
		randomMailActive = _randomMailActive;
		randomMailAccount = _randomMailAccount;
	
		GlobalMacro.memcpy(mailFlag, _mailFlag, 0, 646);
		// With a null engine setUnreadAllMail recomputes the unread list for all 646 mails from
		// the restored flags.
		setUnreadAllMail(null);

		for (int i = 0; i < 13; i++) {
			addressBook[i] = _addressBook[i];
		}

		return ret;
	}

	/**
	 * Writes obj as one Java-serialized object, replacing any existing file; errors are printed
	 * and dropped, so callers get no failure signal.
	 */
	public void saveDataToFile(String szFileName, Object obj) {
		try (FileOutputStream out = new FileOutputStream(szFileName)) {
			ObjectOutputStream objout = new ObjectOutputStream(out);
			objout.writeObject(obj);
			objout.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the per-save state into a map whose keys match those loadGameData and
	 * getGameDataValue read, and writes it to PathConfig.savePath.
	 */
	public void saveGameData(int nIndex, boolean bQSavedata) {
		// 需要保存的游戏存档数据
		Hashtable<String, Object> dicSaveData = new Hashtable<String, Object>();
		dicSaveData.put(StringTable.get(1754), scriptFlags);
		dicSaveData.put(StringTable.get(1740), scriptVariables);
		dicSaveData.put(StringTable.get(1755), scriptRunStack);
		dicSaveData.put(StringTable.get(1756), currentScriptName);
		dicSaveData.put(StringTable.get(1757), callActivedAddress);
		dicSaveData.put(StringTable.get(1758), sendActivedAddress);
		dicSaveData.put(StringTable.get(1759), Integer.valueOf(currentScriptLine));
		dicSaveData.put(StringTable.get(1760), Boolean.valueOf(randomMailActive)); 
		dicSaveData.put(StringTable.get(1761), Integer.valueOf(randomMailAccount)); 

		// 增加地址录部分 addressBook
		ArrayList<Object> aAddressBook = new ArrayList<Object>(13);
		for (int i = 0; i < 13; i++) {
			if (addressBook[i]) {

				aAddressBook.add(i);
			}
		}
		dicSaveData.put(StringTable.get(1753), aAddressBook);

		// 已经读过号码放到文件里面去

		byte mailFlgValues[] = new byte[646];
		for (int i = 0; i < 646; i++) {
			mailFlgValues[i] = mailFlag[i];
		}
		dicSaveData.put(StringTable.get(1752), mailFlgValues);

		Date pDate = new Date();
		dicSaveData.put(StringTable.get(1762), pDate);

		String szPlayTime = this.getPlayTimeString(SHORT_TIME);
		dicSaveData.put(StringTable.get(1763), szPlayTime);

		dicSaveData.put(StringTable.get(1764), m_arrIconData); // 保存效果图内存空间

		String szLangChar = GlobalMacro.getLangFolderName();

		// 存储
		String szFileName = StringTable.get(1674); 

		String szFileNameTemp;

		// 保存之前备份globalDatabase文件
		if (bQSavedata) {
			// Index 48 is the rotating quick save. Below 48 it writes slot currentQSaveSlot and
			// advances it; at 48 the oldest file QS00 is deleted, QS01–QS47 are each renamed one
			// lower, and the new save goes to QS47.
			if (nIndex == 48) {
				if (currentQSaveSlot < 48) {
					szFileNameTemp = "QS%02d" + szLangChar + szFileName;
					szFileNameTemp = String.format(szFileNameTemp,
							currentQSaveSlot);
					currentQSaveSlot++;
				} else {
					File fileDelete = new File(PathConfig.basePath + "Save/" + String.format("QS%02d" + szLangChar + szFileName, 0)); 
					fileDelete.delete();
					for (int i = 1; i < 48; i++) {// 依次替换日志
						String szNameBuffer = String.format(
								PathConfig.basePath + "Save/" + "QS%02d" + szLangChar
										+ szFileName, i);
						File fileSave = new File(szNameBuffer);
						String szNameBuffer2 = String.format(
								PathConfig.basePath + "Save/" + "QS%02d" + szLangChar
										+ szFileName, i - 1);
						File fileSaveBack = new File(szNameBuffer2);
						fileSave.renameTo(fileSaveBack);
					}
					szFileNameTemp = "QS%02d" + szLangChar + szFileName;
					szFileNameTemp = String.format(szFileNameTemp, 47);
				}
			} else {
				szFileNameTemp = "QS%02d" + szLangChar + szFileName;
				szFileNameTemp = String.format(szFileNameTemp, nIndex);
			}

			SharedPreferences mSprf = app.AppHolder.activity.getSharedPreferences(StringTable.get(1673), Context.MODE_PRIVATE);

			// Before each quick save, the saved system database, if present, is copied to its
			// _backup name in the same folder.
			File lSrcFile = new File(PathConfig.savePath + "game-Database" + szLangChar + StringTable.get(1674));
			if (lSrcFile.exists()) {
				String pSrcFile =  "game-Database" + szLangChar + StringTable.get(1674); 
				String pDetFile =  "game-Database_backup" + szLangChar + StringTable.get(1674); 
				copyfile(pSrcFile, pDetFile, PathConfig.basePath + "Save/");
			}

		} else {
			szFileNameTemp = "GS%02d" + szLangChar + szFileName;
			szFileNameTemp = String.format(szFileNameTemp, nIndex); // 最终要查看的文件名
		}

		saveDataToFile(PathConfig.savePath + szFileNameTemp, dicSaveData);
	}

	/**
	 * Rebuilds the shared system map and writes it under the language suffix from shared
	 * preferences. Play time is folded in: gamePlayTime takes the total so far and gameStartTime
	 * restarts, so the next getPlayTime does not count the same seconds twice.
	 */
	public void saveSystemData() {
		// 保存游戏系统数据
		if (gameDataBase != null) {
			gameDataBase = null;
		}
		gameDataBase = new Hashtable<String, Object>();

		gameDataBase.put(StringTable.get(1724), gameOption);
		gameDataBase.put(StringTable.get(1727), evData);
		gameDataBase.put(StringTable.get(1729), achievementData);
		gameDataBase.put(StringTable.get(1730), movieData);
		gameDataBase.put(StringTable.get(1731), bgmData);
		gameDataBase.put(StringTable.get(1725), systemVariables);
		gameDataBase.put(StringTable.get(1726), systemFlags);
		gameDataBase.put(StringTable.get(1732), currentQSaveSlot);

		gamePlayTime = getPlayTime();
		gameStartTime = new Date();
		gameDataBase.put(StringTable.get(1733), gamePlayTime);
		gameDataBase.put(StringTable.get(1734), lastSaveNo);

		SharedPreferences mSprf = app.AppHolder.activity.getSharedPreferences(
				StringTable.get(1673), Context.MODE_PRIVATE);
		String szLangChar = mSprf.getString(StringTable.get(1668), ""); 
		if (!szLangChar.equals(""))
			szLangChar = TextUtil.decode(StringTable.get(1), szLangChar);

		saveDataToFile(PathConfig.savePath + "game-Database" + szLangChar + StringTable.get(1674),
				gameDataBase);

		gameDataBase = null;
	}

	/**
	 * Writes StringTable 1510 under check key 1737 of achievement entry i; an index out of range
	 * throws.
	 */
	public void setAchievementFlag(int i) {
		ArrayList<Object> arrData = achievementData;
		Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(arrData.get(i));
		varHash.put(StringTable.get(1737), StringTable.get(1510)); 
		achievementData.set(i, varHash);
	}

	/**
	 * Marks only the first entry whose tag (StringTable 1718) equals szTag; no match changes
	 * nothing.
	 */
	public void setBGMFlag(String szTag) {
		ArrayList<Object> arrData = bgmData;
		int i = 0;
		for (Object varObj : arrData) {
			Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(varObj);
			if (varHash.get(StringTable.get(1718)).toString().equals(szTag)) {
				Hashtable<String, Object> varHashNew = GlobalMacro.getHashtableFromObject(varHash);
				varHashNew.put(StringTable.get(1737), StringTable.get(1510)); 
				bgmData.set(i, varHashNew);
				break;
			}
			i++;
		}
	}

	/**
	 * Marks EV entry i so getEVReleaseCount and getEVReleasePercent count it; an index out of
	 * range throws.
	 */
	public void setEvFlag(int i) {
		ArrayList<Object> arrEvData = evData;
		Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(arrEvData.get(i));
		varHash.put(StringTable.get(1737), StringTable.get(1510)); 
		evData.set(i, varHash);
	}

	/**
	 * Stores flagYES or flagNO in the table chosen by getFlagType. For types 0 and 1 only the
	 * first change after the last commit is recorded: flag 500 absent at commit, set true and then
	 * false, leaves "--NULL--", so rollBackDataBase removes it. obj must be numeric or parseInt
	 * throws.
	 */
	public boolean setFlag(Object obj, boolean bFlag) {
		synchronized (this) {
			// 判断需要设置的flag类型归属

			String szFlagValue;
			if (bFlag) {
				szFlagValue = StringTable.get(1735);
			} else {
				szFlagValue = StringTable.get(1736);
			}
			Object szOldValue = null;
			int nFlagType = getFlagType(Integer.parseInt(obj.toString()));
			String szKey = obj.toString();
			switch (nFlagType) {
			case 0:
				szOldValue = systemFlags.get(szKey);
				systemFlags.put(szKey, szFlagValue);
				break;

			case 1:
			case 2:
				if (scriptFlags != null) {
					szOldValue = scriptFlags.get(szKey);
					scriptFlags.put(szKey, szFlagValue);
				}
			default:
				break;
			}

			// 计算需要被回溯的变量

			if (nFlagType != 2) {
				Object szOldValueNew = _backupFlags.get(szKey);
				if (szOldValueNew == null) {

					if (szOldValue != null) {
						_backupFlags.put(szKey, szOldValue);
					} else {
						_backupFlags.put(szKey, "--NULL--");
					}
				}
			}
			return true;
		}
	}

	/**
	 * Same marking as setBGMFlag, matching on the tag under StringTable 1747.
	 */
	public void setMovieFlag(String szTag) {
		ArrayList<Object> arrData = movieData;
		for (int i = 0; i < arrData.size(); i++) {
			Object varObj = arrData.get(i);
			Hashtable<String, Object> varHash = GlobalMacro.getHashtableFromObject(varObj);
			if (varHash.get(StringTable.get(1747)).toString().equals(szTag)) {
				Hashtable<String, Object> varHashNew = GlobalMacro.getHashtableFromObject(varHash);
				varHashNew.put(StringTable.get(1737), StringTable.get(1510)); 
				movieData.set(i, varHashNew);
				break;
			}
		}
	}

	/**
	 * Stored as an Integer, which getOptionValueOf parses back through toString and saveSystemData
	 * persists.
	 */
	public void setOption(String szOption,int nValue) {
		gameOption.put(szOption, nValue);
	}

	/**
	 * i is zero-based and the row id is i + 1. Column 1 of the row becomes lastReleasedTips and
	 * its checkflag is set to 1; a missing row leaves both unchanged.
	 */
	public void setTipsFlag(int i) {
		String szLangChar = GlobalMacro.getLangFolderName();

		File source = new File(PathConfig.basePath + "Save/" + "tipsdata" + szLangChar + StringTable.get(1716));
		SQLiteDatabase database = SQLiteDatabase.openDatabase(source.getPath() , null, SQLiteDatabase.OPEN_READWRITE);
		String[] strParams = new String[] { String.valueOf(i + 1) };
		String sql = "SELECT * FROM tblTipsData WHERE id=?;";
		Cursor cursorData = database.rawQuery(sql, strParams);

		if (cursorData.getCount() == 0) {
			cursorData.close();
			database.close();
			return;
		}

		String strTemp = null;
		cursorData.moveToFirst();
		while (!cursorData.isAfterLast()) {
			strTemp = cursorData.getString(1);

			cursorData.moveToNext();
		}
		cursorData.close();

		String sql2 = "UPDATE tblTipsData SET checkflag=1 WHERE id='" + String.valueOf(i + 1) + "';";
		database.execSQL(sql2);

		lastReleasedTips = strTemp;

		database.close();
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * Sets checkflag of row id + 1 to nFlag only when that row exists.
	 */
	public void setTipsViewCheck(int id, int nFlag) {
		String szLangChar = GlobalMacro.getLangFolderName();

		File source = new File(PathConfig.basePath + "Save/" + "tipsdata" + szLangChar + StringTable.get(1716));
		SQLiteDatabase database = SQLiteDatabase.openDatabase(source.getPath() , null, SQLiteDatabase.OPEN_READWRITE);
		String[] strParams = new String[] { String.valueOf(id + 1) };
		String sql = "SELECT * FROM tblTipsData WHERE id=?;";	
		Cursor cursorData = database.rawQuery(sql, strParams);
		int nCount = cursorData.getCount();
		cursorData.close();

		if (nCount == 0) {
			database.close();
			return;
		}

		String sql2 = "UPDATE tblTipsData SET checkflag=" + String.valueOf(nFlag)
				+ " WHERE id='" + String.valueOf(id + 1) + "';";
		database.execSQL(sql2);
		database.close();

		SQLiteDatabase.releaseMemory();
	}

		/**
		 * A non-null engine whose date view has no parent skips the update; a null engine
		 * recomputes all 646 entries.
		 */
		public void setUnreadAllMail(GameEngine pEngine){		
		if(pEngine!=null && pEngine.m_pDisplay.m_dateView.getParent()==null){
			return;					
		}		
		int nIndex = 0;					
		while (nIndex<646) {				
			setUnreadMail(pEngine,nIndex);
			nIndex++;		
		}	
	}	

	/**
	 * When bit 0x01 is set and 0x04 is clear, id is added once, and only if id + 1 is in
	 * m_receiveTypeMail; when the bits do not match, id is removed. Example: mailFlag[9] = 0x01
	 * with 10 in m_receiveTypeMail adds 9, and 0x05 removes it.
	 */
	public void setUnreadMail(GameEngine pEngine, int id) {
		if(pEngine==null||pEngine.m_pDisplay.m_dateView.getParent() != null){		
			if (GameDatabase.convertIntToBoolean(mailFlag[id] & 0x01) && !GameDatabase.convertIntToBoolean(mailFlag[id] & 0x04)) //检查收件应用管理器对应邮件
			{		
				if(!m_receiveTypeMail.contains(id+1) || m_unReadMail.contains(id)) {		
				} else {
					m_unReadMail.add((int) id);		
				}	
			} else {
				if(m_unReadMail.contains(id)) {		
					m_unReadMail.remove((Integer) id);		
				}	
			}
		}
	}

	/**
	 * A null key or value stores nothing and returns false. Otherwise the value is stored by
	 * getVariableType and, for types 0 and 1, the first old value after the last commit is
	 * recorded, or "--NULL--" when there was none; before the first commit _backupVariables is
	 * null and nothing is recorded.
	 */
	public boolean setValueForVar(Object key, Object value) {
		synchronized (this) {
			if (key == null) {
				return false;
			} else if (value == null) {
				key.toString();
				return false;
			}
			Object objOldValue = null;
			String szVarName = key.toString();
			int nVarID = Integer.parseInt(key.toString());
			int nVariableType = getVariableType(nVarID);
			switch (nVariableType) {
			case 0:
				if (systemVariables != null) {
					objOldValue = systemVariables.get(szVarName);
					systemVariables.put(szVarName, value);
				}
				break;
			case 1: 
			case 2:
				if (scriptVariables != null) {
					objOldValue = scriptVariables.get(szVarName);
					scriptVariables.put(szVarName, value);
				}
			default:
				break;
			}
			// 计算需要被回溯的变量
			
			if (_backupVariables != null && nVariableType != 2) {
				Object objOldValueNew = _backupVariables.get(szVarName);
				
				if (objOldValueNew == null) {
					if (objOldValue != null) {
						_backupVariables.put(szVarName, objOldValue);
						
					} else {
						_backupVariables.put(szVarName, "--NULL--");
					}
				}
			}
			return true;
		}
	}	
}
