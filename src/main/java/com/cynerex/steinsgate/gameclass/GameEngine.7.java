package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.webkit.WebView;

import billing.BillingManager;
import billing.ProductData;
import config.AppPaths;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import unnamed.StringTable;
import util.StringUtil;

@SuppressLint("ParserError")

public class GameEngine{
	public GameDatabase m_database;
	public ScriptParser m_pScriptParser;
	public Timer m_engineTimer;

	public MESDATA m_stMess = new MESDATA();
	public boolean m_bInterruptMes = false;
	public Vector<Object> m_arrHisMess;
	public String m_strName;

	public Vector<Object> m_threadVariables;
	
	public int m_nActor;
	public int m_nAcVoice;
	public int m_nMarkAct;
	
	public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();
	public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA();
	
	public int m_nReadMode;
	public boolean m_bUpdatePage;
	public boolean m_bCommandRunning;
	public boolean m_bCommandRunningOnProcess;
	public boolean m_bStartLine;
	public boolean m_bIsPlayVoc;
	public int m_nVocTime;
	public int m_nDownloadPhase;
	public boolean m_bScriptRunDisable;

	public GameView m_pDisplay;

	public WebView m_webView;

	public Vector<Object> m_arrGamePhase;
	public int getGamePhase() {
		if(m_arrGamePhase == null) return -1;
		if (m_arrGamePhase.size() == 0) return -1;
		return GlobalMacro.ObjectToInt(m_arrGamePhase.lastElement());
	}
	/**
	 * Returns the phase one below the top of the stack, or -1 when fewer than two are stored.
	 */
	public int getBackGamePhase()
	{
		if(m_arrGamePhase.size()<2) 
		{
			String basePath = AppPaths.basePath;
			return -1;
		}
		return GlobalMacro.ObjectToInt(m_arrGamePhase.get(m_arrGamePhase.size()-2));
	}
	
	public ResourceDownloader m_resourcedownloader;
	public boolean m_bBackStore;

	public boolean m_bText_fl;	

	public int m_nTextX;

	public int m_nTextY;
	public boolean m_bQuickRead; 
	
	public GameEngine m_pSubThreadEngine;
	public double theadWaitStartTime;
	public double threadSleeepDuration;

	public int m_safeScriptCount;
	public int m_halfSafeScriptCount;
	public String[] m_safeScripts;
	public String[] m_halfSafeScripts;
	
	public HashMap<String, Object> volumeTable;
	
	public ProductData m_arrProductData[] = new ProductData[12];
	
	public String g_arrProductList[] = new String[12];
	
	public int m_cacheNumber = 0;
	
	/**
	 * Returns the first product whose status is not 2, or 12 when every product has status 2.
	 */
	public int getBuyProduct()
	{
		for(int i = 0; i<12; i++)
		{
			if(m_arrProductData[i].status != 2)
				return i;
		}
		return 12;
	}

	/**
	 * Pulls one voice clip out of a pak archive into the voices folder and returns its path, or
	 * null when the pak, its "filemark" tag or the entry is missing.
	 */
	public String extractSound(int i, String s) throws IOException {
		String fileName = StringUtil.concat(s, ".sdt");
		String voiceSetting = GlobalMacro.toStringAny(getValueForVariable(324));
		int entrySize = 0;
		String pakName;
		if (voiceSetting != null && voiceSetting.startsWith(StringTable.get(1739))) {
			// Characters 2 and 3 of the setting are the pak number, so a number of 3 opens
			// "voice03.pak".
			int pakNo = GlobalMacro.ObjectToInt(voiceSetting.substring(2, 4));
			if (!checkVoicePak(pakNo)) return null;
			pakName = String.format("voice%02d", Integer.valueOf(pakNo));
		} else {
			pakName = null;
		}
		String entryName = (s.toUpperCase() + ".ogg").trim();
		byte[] countBuf = new byte[4];
		byte[] markBuf = new byte[8];
		byte[] numBuf = new byte[16];
		byte[] nameBuf = new byte[32];

		RandomAccessFile file;
		try {
			file = new RandomAccessFile(AppPaths.basePath + pakName + ".pak", "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			String basePath = AppPaths.basePath;
			return null;
		}
		file.readFully(markBuf, 0, 8);
		if (!new String(markBuf).trim().equals("filemark")) return null;
		// The entry count is 4 bytes of text at offset 56; each 64-byte record holds a 32-byte
		// name, then offset text at +32 and size text at +48.
		file.seek(56L);
		file.read(countBuf);
		int entryCount = GlobalMacro.ObjectToInt(new String(countBuf).trim());
		// file data starts after the header block and one 64-byte record per entry
		int dataStart = (entryCount + 1) * 64;
		file.seek(64L);
		int entryOffset = dataStart;
		boolean found = false;
		// the search starts at the entry after the last hit
		for (int n = 0; n < entryCount; n++) {
			// Indices run from 1 to entryCount. With 5 entries and m_cacheNumber 3 the order is 4,
			// 5, 1, 2, 3; with 0 entries the loop is skipped and null is returned.
			int index = (m_cacheNumber + n) % entryCount + 1;
			int pos = index * 64;
			file.seek(pos);
			file.read(nameBuf);
			if (!new String(nameBuf).trim().equals(entryName)) continue;
			// A hit on the last entry wraps m_cacheNumber to 0, so the next search starts again at
			// index 1.
			m_cacheNumber = index % entryCount;
			file.seek(pos + 32);
			file.read(numBuf);
			entryOffset = GlobalMacro.ObjectToInt(new String(numBuf).trim());
			file.seek(pos + 48);
			file.read(numBuf);
			entrySize = GlobalMacro.ObjectToInt(new String(numBuf).trim());
			found = true;
			break;
		}
		if (!found) {
			String basePath = AppPaths.basePath;
			return null;
		}

		String voiceDir = AppPaths.basePath + "voices/";
		File outFile = new File(voiceDir + fileName);
		// An extracted file whose length already equals the entry size is reused rather than
		// written again.
		if (!(outFile.exists() && outFile.length() == entrySize)) {
			FileOutputStream stream;
			try {
				stream = new FileOutputStream(outFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				stream = null;
			}
			OutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
			// With 10 entries data starts at 704, so an entry offset of 1000 is read from byte
			// 1704.
			long dataPos = dataStart + entryOffset;
			try {
				file.seek(dataPos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] buffer;
			// Chunks are 1024 bytes, and the buffer shrinks to what remains so the final write
			// ends at the entry size; 2500 bytes are copied as 1024, 1024 and 452.
			if (entrySize < 1024) {
				buffer = new byte[entrySize];
			} else {
				buffer = new byte[1024];
			}
			int remaining = entrySize;
			while (remaining > 0) {
				int read = file.read(buffer);
				if (read == -1) break;
				out.write(buffer);
				remaining -= read;
				if (remaining < 1024) {
					buffer = new byte[remaining];
				}
			}
			out.close();
			stream.close();
		}
		file.close();
		return voiceDir + fileName;
	}

	public void finishDownLoad() {}

	public void flagOffJump(Vector<Object> vector) {
		Object o = evaluate(GlobalMacro.toStringAny(PARAM(vector, 0)));
		if (o == null) return;
		if (!m_database.getFlagWithKey(GlobalMacro.ObjectToInt(o))) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	public void flagOffJump_MailReply(Vector<Object> vector) {
		int mailIndex = ParamUtil.getInt(this, vector, 0);
		// Both mail-view checks test bit 4, so the on and off variants of each flag must keep
		// using the same bit.
		if ((m_database.mailFlag[mailIndex] & 8) == 0) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	public void flagOffJump_MailView(Vector<Object> vector) {
		int mailIndex = ParamUtil.getInt(this, vector, 0);
		if ((m_database.mailFlag[mailIndex] & 4) == 0) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	public void flagOnJump(Vector<Object> vector) {
		Object o = evaluate(GlobalMacro.toStringAny(PARAM(vector, 0)));
		if (o == null) return;
		if (m_database.getFlagWithKey(GlobalMacro.ObjectToInt(o))) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	public void flagOnJump_MailRecive(Vector<Object> vector) {
		int mailIndex = ParamUtil.getInt(this, vector, 0);
		if ((m_database.mailFlag[mailIndex] & 1) != 0) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	public void flagOnJump_MailReplySend(Vector<Object> vector) {
		int mailIndex = ParamUtil.getInt(this, vector, 0);
		if ((m_database.mailFlag[mailIndex] & 0x10) != 0) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	public void flagOnJump_MailView(Vector<Object> vector) {
		int mailIndex = ParamUtil.getInt(this, vector, 0);
		if ((m_database.mailFlag[mailIndex] & 4) != 0) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	/**
	 * Blocks the calling thread, polling every 10 ms until the flag clears. Flag 451 is not waited
	 * on when there is no sub-thread engine.
	 */
	public void flagOnWait(Vector<Object> vector) {
		Object o = evaluate(GlobalMacro.toStringAny(PARAM(vector, 0)));
		if (o == null) return;
		if (GlobalMacro.ObjectToInt(o) == 451 && m_pSubThreadEngine == null) return;
		while (m_database.getFlagWithKey(GlobalMacro.ObjectToInt(o))) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String basePath = AppPaths.basePath;
	}

	public boolean getAchievementInOffline(int i) {
		return true;
	}

	public void getBGMPos(Vector<Object> vector) {
		setOnlyVarValue(2179, m_sndBGM.pPlayer.getCurrentPosition());
	}

	public boolean getFlag(int i) {
		return m_database.getFlagWithKey(i);
	}

	public int getMessageLength(String userid){
		return 0;
	}

	/**
	 * Stores 1 in thread variable 7 when the voice (kind 1) or BGM (kind 2) player is absent or
	 * stopped, or, for kind 5, when skipping. Other kinds store 0, and any exception leaves slot 7
	 * unchanged.
	 */
	public void getSystemStatus(Vector<Object> vector) {
		int status = 0;
		try {
			int kind = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(vector, 0))));
			if (kind == 1) {
				MediaPlayer pPlayer = m_sndVOC.pPlayer;
				status = GlobalMacro.boolToInt(pPlayer == null || !pPlayer.isPlaying());
			} else if (kind == 2) {
				MediaPlayer pPlayer = m_sndBGM.pPlayer;
				status = GlobalMacro.boolToInt(pPlayer == null || !pPlayer.isPlaying());
			} else if (kind == 5) {
				status = GlobalMacro.boolToInt(m_pDisplay.m_pEngine.isSkipping());
			}
			m_threadVariables.set(7, status);
		} catch (Exception e) {}
	}

	public Object getValueForVariable(int i) {
		return m_database.getValueForVar(i);
	}

	public void getVoicePos(Vector<Object> vector) {
		setOnlyVarValue(2172, m_sndVOC.pPlayer.getCurrentPosition());
	}

	/**
	 * Names shorter than 4 characters get full volume. Otherwise the first four characters are
	 * looked up, falling back to the "WOMAN" or "MAN_" entry.
	 */
	public float getVolume(String s) {
		if (s.length() < 4) return 1.0F;
		Vector<String> womanPrefixes = new Vector<>();
		womanPrefixes.add(StringTable.get(1885));
		womanPrefixes.add(StringTable.get(1886));
		womanPrefixes.add(StringTable.get(1887));
		womanPrefixes.add(StringTable.get(1888));
		womanPrefixes.add(StringTable.get(1889));
		womanPrefixes.add(StringTable.get(1890));
		String prefix = s.substring(0, 4);
		Object o = volumeTable.get(prefix);
		Float volume;
		if (o != null) {
			volume = GlobalMacro.ObjectToFloat(o);
		} else {
			boolean isWoman = womanPrefixes.contains(prefix);
			volume = GlobalMacro.ObjectToFloat(volumeTable.get(isWoman ? "WOMAN" : "MAN_"));
		}
		return volume;
	}

	public void initBG(Vector<Object> vector) {
		int index = ParamUtil.getInt(this, vector, 0);
		m_pDisplay.initBG(index);
	}

	public void initCHA(Vector<Object> vector) {
		int index = ParamUtil.getInt(this, vector, 0);
		m_pDisplay.initCHA(index);
	}

	public void initGameValue() {
		m_pDisplay.m_iTouchCount = -1;
		m_pDisplay.m_nTouchTime = 0L;
		m_bQuickRead = false;
		m_nMarkAct = 0;
		m_nVocTime = 0;
		m_bIsPlayVoc = false;
		m_bCommandRunning = false;
		m_bCommandRunningOnProcess = false;
		m_pDisplay.setReadModeMark(0);
		m_nTextX = 0;
		m_nTextY = 0;
		m_bText_fl = false;
		m_nActor = -1;
		m_nAcVoice = getRandomInt(11407);
		m_bUpdatePage = false;
		m_bStartLine = true;
		m_stMess = null;
		m_arrHisMess.removeAllElements();
		if (m_strName != null) {
			m_strName = null;
		}
		m_bScriptRunDisable = false;
		removeAllSound();
		clearGamePhase();
		// Exactly 100 zero slots are created, and getSystemStatus writes slot 7, so the size must
		// stay above 7.
		m_threadVariables = new Vector<>(100);
		Integer zero = 0;
		for (int i = 0; i < 100; i++) {
			m_threadVariables.add(zero);
		}
		// The sub-engine is stopped before the reference is dropped so its script does not keep
		// running.
		if (m_pSubThreadEngine != null) {
			m_pSubThreadEngine.stopScript();
			m_pSubThreadEngine = null;
		}
		theadWaitStartTime = 0.0;
		threadSleeepDuration = 0.0;
	}

	/**
	 * Must run before getBuyProduct, which reads all 12 slots. Only product 0 starts with status
	 * 1.
	 */
	public void initProductDatas() {
		for (int i = 0; i < 12; i++) {
			ProductData product = new ProductData();
			if (i == 0) {
				product.status = 1;
			}
			m_arrProductData[i] = product;
		}
		BillingManager.getInstance().init();
	}

	public void initSE(Vector<Object> vector) {
		removeSound(1, GlobalMacro.ObjectToInt(PARAM(vector, 0)));
	}

	/**
	 * Type 1 is the channel initSE clears (slots 0 to 2), and type 2 is the one initVoice clears.
	 */
	public void initSound(Vector<Object> vector) {
		removeSound(1, 0);
		removeSound(1, 1);
		removeSound(1, 2);
		removeSound(2, 0);
	}

	public void initVoice(Vector<Object> vector) {
		removeSound(2, 0);
	}

	/**
	 * Download state machine. Phase 0 waits for checkResource and then moves to 90. Phase 2004
	 * resets to 0, phase 2001 reports an error after 90 s idle unless a message interrupt is
	 * pending, and phase 2002 starts extraction.
	 */
	void innerThread() {
		int phase = m_nDownloadPhase;
		if (phase == 0) {
			if (m_resourcedownloader.checkResource()) {
				if (m_bBackStore) {
					m_nDownloadPhase = 90;
					m_pDisplay.loadStoreView();
					m_bBackStore = false;
				} else {
					// The system script is loaded before the game view opens.
					loadSystemScript();
					m_nDownloadPhase = 90;
					m_pDisplay.loadGameView(49, true, true);
				}
			}
		} else if (phase == 2004) {
			m_nDownloadPhase = 0;
		} else if (phase == 2001) {
			if (!m_bInterruptMes) {
				long now = System.currentTimeMillis();
				// give up on a download that stays idle too long
				if (now - m_resourcedownloader.m_nIdleTime > 90000L) {
					String basePath = AppPaths.basePath;
					m_resourcedownloader.m_pNetManager.errorDownload(true);
				}
			}
		} else if (phase == 2002) {
			m_resourcedownloader.startExtract();
		}
	}

	public boolean isAuto() {
		return m_nReadMode == 1;
	}

	public boolean isExistWebView() {
		return m_webView != null && m_webView.getParent() != null;
	}

	// binary search; returns the index, or -(insertion point + 1) when absent
	public int isHalfSafeScript(String s) {
		// Entries [0, m_halfSafeScriptCount) must be sorted by String.compareTo. Searching "b" in
		// {"a","c"} returns -2.
		int high = m_halfSafeScriptCount;
		int low = 0;
		while (low < high) {
			int mid = (low + high) / 2;
			if (s.compareTo(m_halfSafeScripts[mid]) < 0) {
				high = mid;
			} else if (s.compareTo(m_halfSafeScripts[mid]) > 0) {
				low = mid + 1;
			} else {
				return mid;
			}
		}
		return -(low + 1);
	}

	public boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isRunning() {
		return m_engineTimer != null;
	}

	// binary search; returns the index, or -(insertion point + 1) when absent
	public int isSafeScript(String s) {
		// Entries [0, m_safeScriptCount) must be sorted by String.compareTo for the search to be
		// valid.
		int high = m_safeScriptCount;
		int low = 0;
		while (low < high) {
			int mid = (low + high) / 2;
			if (s.compareTo(m_safeScripts[mid]) < 0) {
				high = mid;
			} else if (s.compareTo(m_safeScripts[mid]) > 0) {
				low = mid + 1;
			} else {
				return mid;
			}
		}
		return -(low + 1);
	}

	/**
	 * Flag 3100 must be set for any skipping. Read mode 2 also needs the current line to have been
	 * read before.
	 */
	public boolean isSkipable(int i) {
		if (!getFlag(3100)) return false;
		if (i == 2) {
			return m_pScriptParser.isHadReaded();
		}
		return true;
	}

	public boolean isSkipping() {
		return m_nReadMode == 2 || m_nReadMode == 3;
	}

	/**
	 * Reports that a voice player exists, not that it is playing; getSystemStatus checks
	 * isPlaying.
	 */
	public boolean isVocPlaying() {
		return m_sndVOC.pPlayer != null;
	}

	public void jump(Vector<Object> vector) {
		String label = GlobalMacro.toStringAny(PARAM(vector, 0));
		m_pScriptParser.loadScript(StringTable.get(1846), label, null);
	}

	public void label(Vector<Object> vector) {}

	public void loadBG(Vector<Object> vector) {
		// Script slots are 1-based and the display's are 0-based. Names starting with "$W" are
		// evaluated to get the real name.
		int index = GlobalMacro.ObjectToInt(PARAM(vector, 0)) - 1;
		String name = GlobalMacro.toStringAny(PARAM(vector, 1));
		if (name.startsWith("$W")) {
			m_pDisplay.loadBG(index, GlobalMacro.toStringAny(evaluate(name)));
		} else {
			m_pDisplay.loadBG(index, GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	public void loadCHA(Vector<Object> vector) {
		m_pDisplay.loadCHA(GlobalMacro.ObjectToInt(PARAM(vector, 0)) - 1, GlobalMacro.toStringAny(PARAM(vector, 1)));
	}

	/**
	 * Returns a value in [0, last), and 0 for a non-positive bound, which Random.nextInt would
	 * reject.
	 */
	public int getRandomInt(int last){
		if (last <=0 ) return 0;
		return new Random().nextInt(last);
	}
	/**
	 * Returns -1 when no ID matches. Every entry of g_arrProductList must be non-null.
	 */
	public int getIndexProductID(String iapId)
	{
		for(int i = 0; i< 12; i++)
		{
			if(g_arrProductList[i].equals(iapId)) return i;
		}
		return -1;
	}
	public boolean getBuyStatus(int productId)
	{
		return true;
	}
	public int get5pbScoreFromServer(){
		return 0;
	}
	public int getOwnScoreFromServer(){
		return 0;
	}
}
