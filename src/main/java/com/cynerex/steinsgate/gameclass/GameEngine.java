/*
 * Runs a command script one line per tick of a 1 ms Timer: runScriptCallback parses the line with
 * ScriptParser and calls, by reflection, the engine method named by the command, either on the
 * timer thread or later in runScriptOnProcess, which the render loop reaches through onProcess.
 * Commands read and write GameDatabase variables and flags, and changes to watched keys reach
 * GameView through scriptVariableChanded and scriptFlagChanged. A stack of phase numbers decides
 * how eventProcess handles UI messages. Music, three effect slots and a voice slot use
 * MediaPlayer, and their parameters are kept in variables 500 to 505 for loadSound. start() must
 * run first.
 */
package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import app.AppHolder;
import billing.BillingManager;
import billing.ProductData;
import billing.PurchaseManager;
import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.interfaceclass.AlbumShow;
import com.cynerex.steinsgate.interfaceclass.AlertView;
import com.cynerex.steinsgate.interfaceclass.CheckView;
import com.cynerex.steinsgate.interfaceclass.PhoneAttachView;
import com.cynerex.steinsgate.util.Font;
import config.PathConfig;
import geometry.Point;
import jp.co.zalrinia.crunchyrollsdk.SegmentTracker;
import org.kd.layers.KDView;
import org.kd.nodes.KDNode;
import purchase.ProductChecker;
import util.TextUtil;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import unnamed.StringTable;

@SuppressLint("ParserError")
public class GameEngine {
	
	public SteinsGateMain m_pGameMain = null;
	
	public boolean m_bIsPlayVoc;
	/**
	 * Set just before a command from the safe list runs through runCommand, and cleared by
	 * runCommand when the call returns; while it is true runScriptCallback returns at once.
	 */
	public boolean m_bCommandRunning;
	/**
	 * Set when a command is left for the render thread, either because it is on neither list or
	 * because a half-safe command returned non-zero; runScriptOnProcess finishes that work,
	 * advances the line and clears it, and until then runScriptCallback does nothing.
	 */
	public boolean m_bCommandRunningOnProcess;
	/**
	 * While true runScriptCallback returns at once; waitUntilMoviePlaying clears it once the movie
	 * player plays or is gone, and initGameValue clears it for a new game.
	 */
	public boolean m_bScriptRunDisable;
	// Phone thread auto disable
	public boolean m_bPhoneAutoDisable;
	public boolean m_bText_fl;
	public boolean m_bStartLine;	
	
	/**
	 * Set by a tap or the menu button in phase 7; initGameValue and start reset it.
	 */
	public boolean m_bQuickRead;	
	/**
	 * Cleared by QuaAllRepeat and stopQua through the display's engine.
	 */
	public boolean m_bAnimating;
	public boolean m_fTipsInfo;
		
	/**
	 * Name shown for the current message, copied from m_stMess.strName by mes and mes2v and
	 * cleared by SetRevMes and initGameValue.
	 */
	public String m_strName;
	public int m_nActor;
	
	/**
	 * eventProcess sets it from m_nProductID, reading 0 as 1; with 1 it deletes every voice pak
	 * from 1 to 11.
	 */
	public int m_nVoicePak;			// Disc serial no. 
	public int m_nAcVoice;				// voice ID of actor
	
	/**
	 * Reset to 0 by every mes and mes2v and by initGameValue; start sets it to -1.
	 */
	public int m_nTextX;
	
	public int m_nTextY;
	
	/**
	 * Loaded from the game option keyed by StringTable entry 1902, defaulting to 1 when absent,
	 * and copied to AppHolder's screenMode.
	 */
	public int m_nScreenMode;
	
	/**
	 * Created in start and handed by reference to every sub engine made by CreateThread, so
	 * variables and flags written by either engine are seen by both.
	 */
	public GameDatabase m_database;

	public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();			// BGM
	/**
	 * Effect slots 0 to 2. The array elements are created in start, so effect calls need start to
	 * have run. Slot 2 also carries the ring started by playRing.
	 */
	public GlobalMacro.SEDATA[] m_sndEFF = new GlobalMacro.SEDATA[3]; // SE(Sound effect)
	public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA();	// VOICE
	
	public int m_nCurrSlot;
	public int m_nPreNewSlot;
	public int m_nMarkAct;
	/**
	 * Ticks still to skip: runScriptCallback counts it down by one per timer tick before it looks
	 * at anything else. wait, mwait and the message-window commands set it to 500 per second of
	 * script time.
	 */
	public int m_nWaitCount;
	public double m_nFadeTime;
	/**
	 * Master volumes in percent; playback volume is master × channel volume / 100 / 100, so a
	 * master of 80 with channel 100 gives 0.8.
	 */
	public int m_nBGMVolum;
	public int m_nEFFVolum;
	public int m_nVOCVolum;
	/**
	 * 1 means auto read (isAuto), 2 or 3 skipping (isSkipping), 0 normal; within this class only
	 * start writes it.
	 */
	public int m_nReadMode;
	public int m_nVocTime;
	/**
	 * changeSoundVol does nothing while this is false.
	 */
	public boolean m_fAdjustVolume;				// Whether to adjust voice volume
	
	public long m_lAchieveFlag;
	
	// Message window
	public GameEngine.MESDATA m_stMess = new GameEngine.MESDATA();
    /**
     * When true, onProcess returns before any drawing or deferred command, and innerThread skips
     * its idle-download timeout.
     */
    public boolean m_bInterruptMes = false;
    
	/**
	 * Message history, oldest first. mes, mes2v and SetRevMes drop the oldest entry when more than
	 * 101 are held before adding one, and initGameValue empties it. Created in start with capacity
	 * 101.
	 */
	public Vector<Object> m_arrHisMess;
	/**
	 * View that draws everything; CreateThread hands the same view to the sub engine.
	 */
	public GameView m_pDisplay;

	/**
	 * Holds the current script, line and call stack; created in start, or in CreateThread for a
	 * sub engine.
	 */
	public ScriptParser m_pScriptParser;
	public AbsoluteLayout m_phoneweblayout;
	public WebView m_webView;
	public String m_strWebUrl;
	/**
	 * Current movie player; checkVideoPlay polls isPlaying each frame, and waitUntilMoviePlaying,
	 * the menu and the autosave in mes also test it.
	 */
	public RepeatableVideoView m_movPlayer;

	/**
	 * Phase stack: the last element is the current phase read by getGamePhase, setGamePhase
	 * pushes, rollbackGamePhase pops and clearGamePhase empties. Created in start.
	 */
	public Vector<Object> m_arrGamePhase;
	
	// InApp product information
	public ProductData[] m_arrProductData = new ProductData[12];
	/**
	 * Product ids in the same order as m_arrProductData: start fills entry 0 from StringTable
	 * entry 875 and entries 1 to 11 with the chapter names, and getIndexProductID maps an id back
	 * to its index.
	 */
	public String[] g_arrProductList = new String[12];
	
	// Game information
	public boolean m_fAutoSaveForPhoneCall;
	/**
	 * AutoSave saves for mode 1 only when m_fAutoSaveForScene is true, for mode 2 with
	 * m_fAutoSaveForPhoneCall and for mode 3 with m_fAutoSaveForNewMail.
	 */
	public boolean m_fAutoSaveForScene;
	public boolean m_fAutoSaveForNewMail;
	/**
	 * loadGameOption copies it into flag 3998.
	 */
	public boolean m_fPhoneTrigger;
	/**
	 * loadGameOption sets it to true when the option is missing.
	 */
	public boolean m_fSensorDetect;
	
	/**
	 * Loaded from the game options; mes and mes2v pass 90 percent of it to messageDisplay, so 50
	 * becomes 45.
	 */
	public int m_messageSpeed;						
	// auto cache number
	public int m_cacheNumber = 0;
	// Save the last-executed Method
	public Method m_currentMethod = null;
	/**
	 * Tokens of the command being run: parseCommand returns the name first, runScriptCallback
	 * removes it, and the rest is the Vector handed to the command method, also kept for a
	 * deferred call.
	 */
	public Vector<String> m_parseResult = null;
	/**
	 * Variables addressed as "$T(n)" in expressions: 100 slots filled with 0 by initGameValue and
	 * CreateThread. Index 7 receives getSystemStatus results and index 47 holds the frame count
	 * read by Thd_WaitTIM and written by WD_DRIFT.
	 */
	public Vector<Object> m_threadVariables;
	/**
	 * Voice volume by the first four characters of a voice file name, with fallback keys "WOMAN"
	 * and "MAN_" read by getVolume; loadGameOption takes it from the saved options or builds a
	 * default table of 100 and 70 values.
	 */
	public HashMap<String, Object> volumeTable;
	/**
	 * Line index of each "#label" in the two system scripts, keyed "scriptName:LABEL" in upper
	 * case; built by loadSystemScript and shared with sub engines.
	 */
	public HashMap<String, Object> macrosysLabelTable;
	/**
	 * Lines of the two system scripts read by loadSystemScript; shared with sub engines.
	 */
	public Vector<String> macrosysScript;
	public Vector<String> macrosys2Script;

	/**
	 * Evaluation stacks: evaluate replaces both with new empty stacks at each call and calculate
	 * reduces them. As fields they are used only while evaluate holds the engine lock.
	 */
	public Stack<Object> operatorStack;
	public Stack<Object> operandStack;	
	// Used for Vibration 
	public Timer vibrationTimer;
	/**
	 * 0 while the views are shown normally, 2 once checkVideoPlay has hidden them behind a playing
	 * movie; it returns to 0 when the player is gone.
	 */
	public int m_isViewBackuped = 0;
	// Used for sharing info
	public String m_shareCurrentScript;
	public boolean m_OpenWebView = false;
	
	//save the sleeping state of the thread
	public double threadSleeepDuration;
	//save the sleep start time of the thread
	public double theadWaitStartTime; 
	
	/**
	 * Set to 2 when the web page is opened from phase 1, and reset to 0 by start.
	 */
	public int m_initCount = 0;
	//this table is used for check if some scripts are safe to quit in a short interval.
	public String m_safeScripts[] = {
			StringTable.getString(1827),StringTable.getString(1828),StringTable.getString(1829),StringTable.getString(1830),StringTable.getString(1831),StringTable.getString(1832),
			StringTable.getString(1833),StringTable.getString(1834),StringTable.getString(1835),StringTable.getString(1836),StringTable.getString(1837),StringTable.getString(1838),
			"WD_DRIFT", "beginAnimation", "call", "checkCG", "end", "flagOffJump", "flagOffJump_MailReply", "flagOffJump_MailView", "flagOnJump", "flagOnJump_MailRecive",
			"flagOnJump_MailReplySend", "flagOnJump_MailView", "flagOnWait", "getSystemStatus", "If", "jump", "label", "mes", "mes2v", "mwait", "phone_load", "phoneMailClear",
			"playSE", "resetFlag_MailRecive", "resetFlag_MailRecive_All", "resetFlag_MailReply", "resetFlag_MailReplySend", "resetFlag_MailTrigger", "resetFlag_MailTrigger_All",
			"resetFlag_MailView", "saveSystem", "setEVFlag", "setFlag_MailRecive", "setFlag_MailReply", "setFlag_MailReplySend", "setFlag_MailTrigger", "setFlag_MailView", "stop",
			"wait"
	};

	/**
	 * Number of entries in m_safeScripts, the upper bound of the binary search in isSafeScript;
	 * set in the constructor.
	 */
	public int m_safeScriptCount = 0;

	/**
	 * Commands run on the timer thread whose int result says whether GameView work must follow on
	 * the render thread; isHalfSafeScript searches this list after the constructor sorts it.
	 */
	public String m_halfSafeScripts[] = {
			StringTable.getString(633),StringTable.getString(1839),StringTable.getString(1840),StringTable.getString(1841),StringTable.getString(1842),StringTable.getString(1843),
			StringTable.getString(1055)
	};
	/**
	 * Upper bound of the binary search in isHalfSafeScript, set in the constructor.
	 */
	public int m_halfSafeScriptCount = 0;
	//this flag is used for force break the script, when any error happened.
	public boolean breakFlag;	
	/**
	 * Row count scanned by splitName, which uses the same number 80 as a literal; each name table
	 * must hold at least that many rows.
	 */
	public static final int NAME_TABLE_LEN = 80;
	
	/**
	 * Same 0 or 2 state as m_isViewBackuped, kept by check3DEffect for GameView's 3D effect view.
	 */
	public int m_isViewBackuped_3D = 0;
	/**
	 * Set by runScriptCallback when the current script is the one named by StringTable entry 1916
	 * and its command begins with CALCMOVE's text; commitAnimation clears it.
	 */
	public boolean m_bIsReadLetterMode = false;

	//Used for voice download
	public boolean m_bVoiceDL;
	/**
	 * Set when the voice prompt of phase 1013 is declined while a game is suspended, just before
	 * the script resumes.
	 */
	public boolean m_bVoiceRequest;
	/**
	 * State read by innerThread: 0 waits for checkResource, 90 follows a finished check, 2001
	 * watches for a 90 second idle download, 2002 starts extraction and 2004 returns to 0;
	 * onResume reacts to 6780.
	 */
	public int m_nDownloadPhase;
	/**
	 * Product number stored by purchase; eventProcess uses it as the voice pak number, reading 0
	 * as 1.
	 */
	public int m_nProductID;
	/**
	 * Product id set by purchase and checked with ProductChecker by onResume in phase 217;
	 * onResume always clears it afterwards.
	 */
	public String m_strProductID;
	
	/**
	 * Same text that runScriptCallback matches with startsWith to set m_bIsReadLetterMode.
	 */
	public static final String CALCMOVE = "#CalcMove SW_BG3POSY_OFS";

	public boolean m_bReqPurchase;
	/**
	 * serverConnect sets it on PurchaseManager's owner before connecting; start clears it.
	 */
	public boolean m_bGetPurchaseData;
	public ResourceDownloader m_resourcedownloader;

	// Used to define messages' ID for handler to receive
	public final static int  MSG_BGM_SEEK =100;

	// Used for Thread for seek
	public Timer m_bgmSeekTimer;
	/**
	 * Non-null exactly while this engine's script is running: runScript creates it only when null,
	 * stopScript cancels and clears it, and isRunning tests it.
	 */
	public Timer m_engineTimer ;
	
	public boolean m_bUpdatePage;
	
	/**
	 * When set, innerThread's phase 0 opens the store view instead of loading the game view, and
	 * clears it.
	 */
	public boolean m_bBackStore;

	// Character name table: script name and displayed name
	public String[][] charNameTableJp = {{"倫太郎","倫太郎"},
		{"倫太郎２","岡部"},

		{"紅莉栖","紅莉栖"},
		{"紅莉栖２","マキセと名乗った女"},

		{"まゆり","まゆり"},
		{"まゆり２","ガイダンス"},

		{"萌郁","萌郁"},
		{"萌郁２","盗撮女"},
		{"萌郁３","堂々と写真を撮る女"},
		{"萌郁４","“機関”のスパイの可能性がある女"},
		{"萌郁５","どうやらスパイじゃないらしい女"},
		{"萌郁６","ノーリアクションの女"},
		{"萌郁７","なんの前触れもなく謝った女"},
		{"萌郁８","写真を削除しようとしない女"},
		{"萌郁９","アキバ観光に来たらしい女"},
		{"萌郁Ａ","変な女"},

		{"るか","るか"},
		{"鈴羽","鈴羽"},
		{"鈴羽２","阿万音"},
		{"鈴羽３","女"},
		{"鈴羽４","鈴羽？"},

		{"フェイリス","フェイリス"},
		{"至","至"},

		{"天王寺","天王寺"},    
		{"中鉢","中鉢"},
		{"綯","綯"},
		{"４℃","４℃"},
		{"４℃２","ガイアにもっと輝けとささやかれているっぽい男"},
		{"４℃３","ガイアにもっと輝けとささやかれているっぽい１０円ハゲの男"},


		{"アナウンサー","女性レポーター"},
		{"インタビューを受けている若い男","インタビューを受けている若い男"},
		{"インタビューを受けている女子高生","インタビューを受けている女子高生"},
		{"インタビューを受けている中年女性","インタビューを受けている中年女性"},

		{"ヴァイラルフリークスＡ","ヴァイラルフリークスＡ"},
		{"ヴァイラルフリークスＢ","ヴァイラルフリークスＢ"},
		{"ヴァイラルフリークスＣ","ヴァイラルフリークスＣ"},
		{"ヴァイラルフリークスＤ","ヴァイラルフリークスＤ"},
		{"ヴァイラルフリークスＥ","ヴァイラルフリークスＥ"},
		{"ヴァイラルフリークスＦ","ヴァイラルフリークスＦ"},

		{"フェイリスパパ","フェイリスパパ"},
		{"フェイリスファンたち","フェイリスファンたち"},
		{"マスター","マスター"},
		{"ラウンダーＡ","襲撃者Ａ"},    
		{"ラウンダーＢ","襲撃者Ｂ"},
		{"ラウンダーＣ","襲撃者Ｃ"}, 
		{"ラウンダーＤ","襲撃者Ｄ"}, 
		{"ラウンダーＤ２","まゆりを刺した男"}, 
		{"ローアングラーＡ","ローアングラーＡ"},
		{"ローアングラーＢ","ローアングラーＢ"},
		{"観客Ａ","観客Ａ"},
		{"観客Ｂ","観客Ｂ"},
		{"観客Ｃ","観客Ｃ"},
		
		
		{"教授","教授"},
		{"警官","警官"},
		{"警官２","警官Ａ"},
		{"構内アナウンス","構内アナウンス"},
		{"司会者","司会者"},
		{"執事","執事"},
		{"漆原父","漆原父"},
		{"実況","実況"},
		{"生徒","生徒"},
		{"男の子","男の子"},
		{"男性スタッフ","男性スタッフ"},
		{"中年女性","西田"},

		{"倫太郎＆紅莉栖","倫太郎＆紅莉栖"},
		{"まゆり＆フェイリス","まゆり＆フェイリス"},
		{"まゆり＆フェイリス２","メイド"},
		{"紅莉栖＆鈴羽","紅莉栖＆鈴羽"},

		{"倫太郎？","？？？"},
		{"紅莉栖？","？？？"},
		{"まゆり？","？？？"},
		{"萌郁？","？？？"},
		{"鈴羽？","？？？"},
		{"天王寺？","？？？"},
		{"綯？","？？？"},
		{"４℃？","？？？"},
		{"フェイリスパパ？","？？？"},
		{"マスター？","？？？"},
		{"ラウンダーＣ？","？？？"},
		{"警官？","？？？"}	};

	//캐릭명 출력용 캐릭명 테이블
		public String charNameTableEn[][] = {
			{StringTable.getString(1771),StringTable.getString(1772)},
			{StringTable.getString(1773),StringTable.getString(1773)},
			{StringTable.getString(1774),StringTable.getString(1774)},
			{StringTable.getString(1775),StringTable.getString(1775)},
			{StringTable.getString(1776),StringTable.getString(1776)},
			{StringTable.getString(1777),StringTable.getString(1777)},
			{StringTable.getString(1778),StringTable.getString(1778)},
			{StringTable.getString(1779),StringTable.getString(1779)},
			{StringTable.getString(1780),StringTable.getString(1780)},
			{StringTable.getString(1781),StringTable.getString(1781)},
			{StringTable.getString(1782),StringTable.getString(1782)},
			{StringTable.getString(1783),StringTable.getString(1783)},
			{StringTable.getString(1784),StringTable.getString(1784)},
			{StringTable.getString(1783),StringTable.getString(1783)},
			{StringTable.getString(1785),StringTable.getString(1785)},
			{StringTable.getString(1786),StringTable.getString(1786)},
			{StringTable.getString(1787),StringTable.getString(1787)},
			{StringTable.getString(1788),StringTable.getString(1788)},
			{StringTable.getString(1789),StringTable.getString(1789)},
			{StringTable.getString(1790),StringTable.getString(1790)},
			{"鈴羽４","鈴羽？"},
			{StringTable.getString(1791),StringTable.getString(1791)},
			{StringTable.getString(1792),StringTable.getString(1792)},
			{StringTable.getString(1793),StringTable.getString(1793)},
			{StringTable.getString(1794),StringTable.getString(1794)},
			{StringTable.getString(1795),StringTable.getString(1795)},
			{"4℃","4℃"},
			{StringTable.getString(1796),StringTable.getString(1796)},
			{StringTable.getString(1797),StringTable.getString(1797)},
			{StringTable.getString(1798),StringTable.getString(1798)},
			{"Middle- aged Man","Middle- aged Man"},
			{StringTable.getString(1799),StringTable.getString(1799)},
			{StringTable.getString(1800),StringTable.getString(1800)},
			{StringTable.getString(1801),StringTable.getString(1801)},
			{StringTable.getString(1802),StringTable.getString(1802)},
			{StringTable.getString(1803),StringTable.getString(1803)},
			{StringTable.getString(1804),StringTable.getString(1804)},
			{StringTable.getString(1805),StringTable.getString(1805)},
			{StringTable.getString(1806),StringTable.getString(1806)},
			{"Faris's Dad","Faris's Dad"},
			{"フェイリスファンたち","フェイリスファンたち"},
			{StringTable.getString(1807),StringTable.getString(1807)},
			{StringTable.getString(1808),StringTable.getString(1808)},
			{StringTable.getString(1809),StringTable.getString(1809)},
			{"ラウンダーＣ","襲撃者Ｃ"},
			{StringTable.getString(1810),StringTable.getString(1810)},
			{"ラウンダーＤ２","まゆりを刺した男"},
			{"Low- Angler A","Low- Angler A"},
			{"Low- Angler B","Low- Angler B"},
			{StringTable.getString(1811),StringTable.getString(1811)},
			{StringTable.getString(1812),StringTable.getString(1812)},
			{StringTable.getString(1813),StringTable.getString(1813)},
			{StringTable.getString(1814),StringTable.getString(1814)},
			{StringTable.getString(1815),StringTable.getString(1815)},
			{StringTable.getString(1816),StringTable.getString(1816)},
			{StringTable.getString(1817),StringTable.getString(1817)},
			{StringTable.getString(1818),StringTable.getString(1818)},
			{StringTable.getString(1819),StringTable.getString(1819)},
			{"Luka's Father","Luka's Father"},
			{StringTable.getString(1820),StringTable.getString(1820)},
			{StringTable.getString(1821),StringTable.getString(1821)},
			{StringTable.getString(1822),StringTable.getString(1822)},
			{"Male Staff- Member","Male Staff- Member"},
			{StringTable.getString(1823),StringTable.getString(1823)},
			{"Rintaro & Kurisu","Rintaro & Kurisu"},
			{"Mayuri&Faris","Mayuri&Faris"},
			{StringTable.getString(1824),StringTable.getString(1824)},
			{"Kurisu & Suzuha","Kurisu & Suzuha"},
			{"倫太郎？","？？？"},
			{"紅莉栖？","？？？"},
			{"???","???"},
			{"萌郁？","？？？"},
			{StringTable.getString(1825),StringTable.getString(1825)},
			{"天王寺？","？？？"},
			{"綯？","？？？"},
			{"４℃？","？？？"},
			{"フェイリスパパ？","？？？"},
			{"マスター？","？？？"},
			{"ラウンダーＣ？","？？？"},
			{StringTable.getString(1826),StringTable.getString(1826)}
	};

	/**
	 * Korean names in the same layout as the other tables: splitName matches column 0 against the
	 * name found in the message and shows column 1, so "린타로２" is displayed as "오카베".
	 */
	public String charNameTableKo[][] = {
			{"린타로","린타로"},
			{"린타로２","오카베"},
			{"크리스","크리스"},
			{"크리스２","마키세라고 자칭한 여자"},
			{"마유리","마유리"},
			{"마유리2","음성안내"},
			{"모에카","모에카"},
			{"모에카２","도촬녀"},
			{"모에카３","당당히 사진을 찍는 여자"},
			{"모에카４","“기관”의 스파이일 가능성이 있는 여자"},
			{"모에카５","아무래도 스파이가 아닌 것 같은 여자"},
			{"모에카６","반응이 없는 여자"},
			{"모에카７","아무런 예고없이 사과한 여자"},
			{"모에카８","사진을 삭제하려고 하지 않는 여자"},
			{"모에카９","아키바 관광을 하려 온 것 같은 여자"},
			{"모에카Ａ","이상한 여자"},
			{"루카","루카"},
			{"스즈하","스즈하"},
			{"스즈하2","아마네"},
			{"스즈하3","여자"},
			{"스즈하4","스즈하?"},
			{"페이리스","페이리스"},
			{"이타루","이타루"},
			{"텐노지","텐노지"},
			{"나카바치","나카바치"},
			{"나에","나에"},
			{"４℃","４℃"},
			{"４℃2","가이아에게서 더 빛나라고 속삭여지고 있는 것 같은 남자"},
			{"４℃3","가이아에게서 더 빛나라고 속삭여지고 있는 것 같은 10엔 땜빵의 남자"},
			{"아나운서","여성 리포터"},
			{"인터뷰를 하고 있는 젊은 남자","인터뷰를 하고 있는 젊은 남자"},
			{"인터뷰를 하고 있는 여고생","인터뷰를 하고 있는 여고생"},
			{"인터뷰를 하고 있는 중년여성","인터뷰를 하고 있는 중년여성"},
			{"바이럴 프릭스A","바이럴 프릭스A"},
			{"바이럴 프릭스B","바이럴 프릭스B"},
			{"바이럴 프릭스C","바이럴 프릭스C"},
			{"바이럴 프릭스D","바이럴 프릭스D"},
			{"바이럴 프릭스E","바이럴 프릭스E"},
			{"바이럴 프릭스F","바이럴 프릭스F"},
			{"페이리스 아빠","페이리스 아빠"},
			{"페이리스 팬들","페이리스 팬들"},
			{"마스터","마스터"},
			{"라운더A","라운더A"},
			{"라운더B","라운더B"},
			{"라운더C","라운더C"},
			{"라운더D","라운더D"},
			{"라운더D2","마유리를 찌른 남자"},
			{"로우 앵글러A","로우 앵글러A"},
			{"로우 앵글러B","로우 앵글러B"},
			{"관객A","관객A"},
			{"관객B","관객B"},
			{"관객C","관객C"},
			{"교수","교수"},
			{"경찰관","경찰관"},
			{"경찰관2","경찰관2"},
			{"구내 아나운서","구내 아나운서"},
			{"사회자","사회자"},
			{"집사","집사"},
			{"루카 아버지","루카 아버지"},
			{"실황","실황"},
			{"학생","학생"},
			{"남자아이","남자아이"},
			{"남성 스탭","남성 스탭"},
			{"니시다","니시다"},
			{"린타로&크리스","린타로&크리스"},
			{"마유리&페이리스","마유리&페이리스"},
			{"마유리&페이리스2","메이드"},
			{"크리스&스즈하","크리스&스즈하"},
			{"린타로?","？？？"},
			{"크리스?","？？？"},
			{"마유리?","？？？"},
			{"모에카?","？？？"},
			{"스즈하?","？？？"},
			{"텐노지？","？？？"},
			{"나에?","？？？"},
			{"４℃?","？？？"},
			{"페이리스 아빠?","？？？"},
			{"마스터？","？？？"},
			{"라운더C?","？？？"},
			{"경찰관?","？？？"}
	};
	
	/**
	 * Chooses where phases 1009 and 1011 go when the game is not suspended: phase 2 when set,
	 * otherwise 1004; loadStart clears it.
	 */
	public boolean m_bTitle;
	
	/**
	 * Set by loadStart while a game is in progress. The voice and store message phases resume the
	 * script when it is true instead of going back to phase 1004, and message 71 in phases 1004
	 * and 1006 returns to the preview.
	 */
	public boolean m_bSuspend = false;
	/**
	 * Static, so shared by all engines; onPause sets it and onResume clears it.
	 */
	public static boolean m_bGamePause;
	public static boolean m_bGameDestory;
	
	/**
	 * Second engine started by CreateThread; it shares the display, database and system scripts
	 * but has its own parser, timer and "$T" variables. loadStart, loadResume and initGameValue
	 * stop it.
	 */
	public GameEngine m_pSubThreadEngine;
	
	// NumberVariables which need to be set after missions complete
	public boolean m_needAssignFlagValue;
	/**
	 * Pending GameView update left by a command that returned 1: type 0 means variable
	 * m_needAssignKey got m_needAssignValue, type 1 means a flag got m_needAssignFlagValue.
	 * runScriptCallback sets the type to -1 before each command and runScriptOnProcess applies the
	 * update.
	 */
	public Object m_needAssignKey;
	public Object m_needAssignValue;
	public int m_needAssignType;
	
	public boolean isRetinaDisplay;
	
	/**
	 * Fonts built in start from the face named by StringTable entry 1919: 21 for messages, 30
	 * large, 25 small.
	 */
	public Font m_fnMesFont;
	public Font m_fnLargeFont;
	public Font m_fnSmallFont;
	/**
	 * Reset to 0 by serverConnect and before phases 1003 and 1012 return to phase 1000.
	 */
	public int m_nConTime;

	/**
	 * Posts work to the main thread through MessageHandler; this class sends what 0 from
	 * playMovie, 1 from endMovie, 3 from removeWebView, 6 and 7 from showPurchaseDialog, 10 from
	 * loadPhoneWebView, 11 from removePhoneWebView and 16 from destroyMoviePlayer.
	 */
	Handler handler;


	/**
	 * Builds an engine with only the handler, the sorted command lists and a ResourceDownloader;
	 * start must still run before scripts can be parsed or sounds played, while CreateThread
	 * copies the shared parts into a sub engine by hand instead.
	 */
	public GameEngine(SteinsGateMain pMain){
		// Engine and view messages are handled by MessageHandler on the main thread's Looper, so
		// an engine can also be built on a thread without a Looper (CreateThread).
		handler = new MessageHandler(this, Looper.getMainLooper());

		this.m_pGameMain = pMain;
		//일단 안전한 스크립트를 체크해서 쓰는 부분이 있음.
		m_safeScriptCount = m_safeScripts.length;
		m_halfSafeScriptCount = m_halfSafeScripts.length;
		// isSafeScript and isHalfSafeScript search these lists by halves.
		Arrays.sort(m_safeScripts);
		Arrays.sort(m_halfSafeScripts);

		// Each engine, sub engines included, builds its own ResourceDownloader.
		m_resourcedownloader = new ResourceDownloader(this);
	}


    /**
     * Clears one address book entry whose index is the first parameter evaluated as an int; an
     * index outside the array throws.
     */
    public void AddressBookReset(Vector<Object> params) {
        int tel = ParamEvaluator.evaluateIntParam(this, params, 0);
        m_database.addressBook[tel] = false;
    }

    /**
     * Parameters are ignored; the 13 entries are the same count that saveGamePhase copies.
     */
    public void AddressBookResetAll(Vector<Object> params) {
        for (int i = 0; i < 13; i++) {
            m_database.addressBook[i] = false;
        }
    }

    public void AddressBookSet(Vector<Object> params) {
        int tel = ParamEvaluator.evaluateIntParam(this, params, 0);
        m_database.addressBook[tel] = true;
    }

    /**
     * Mode 1 saves only when scene autosave is on, 2 when phone-call autosave is on and 3 when
     * new-mail autosave is on; any other mode does nothing.
     */
    public void AutoSave(Vector<Object> params) {
        int mode = ParamEvaluator.evaluateIntParam(this, params, 0);
        boolean result = (mode == 1 && m_fAutoSaveForScene) ||
                (mode == 2 && m_fAutoSaveForPhoneCall) ||
                (mode == 3 && m_fAutoSaveForNewMail);
        if (result) {
            // The parser position is stored and the database committed before slot 48 is written,
            // so the save resumes at the current line with the values set so far.
            m_pScriptParser.setParserState();
            m_database.commitDataBase();
            m_pDisplay.saveIconData();
            saveGamePhase(48, true);
        }
    }

    /**
     * Converts a sample count at 44100 Hz to milliseconds: 88200 gives 2000. The long product
     * keeps 1000 × pcm from overflowing an int for counts above about 2.1 million.
     */
    private int getMilliSecFromWave(int pcm) {
        return (int) ((1000 * ((long) pcm)) / 44100);
    }

    /**
     * Tells an assignment whether the changed key needs GameView work on the render thread. Type 0
     * tests variable keys and type 1 flag keys; most listed keys are the ones
     * scriptVariableChanded and scriptFlagChanged react to. A true result makes the caller store
     * the change and return 1.
     */
    private boolean isRequireKDProcess(int type, Object pFlag) {
        if (type == 0) {
            int flag = GlobalMacro.ObjectToInt(pFlag);
            Vector<Object> changedVarArray = m_pDisplay.m_changedVarArray;
            // While GameView is collecting changed variables, the key is queued there and false is
            // returned, so the command finishes on the timer thread without deferral. Flag keys
            // are never queued this way.
            if (changedVarArray != null) {
                changedVarArray.add(pFlag);
                return false;
            }
            switch (flag) {
                case 430:
                case 1482:
                case 1483:
                case 1484:
                case 2305:
                case 2329:
                case 2330:
                case 2331:
                case 2336:
                case 2337:
                case 2338:
                case 2343:
                case 2344:
                case 2345:
                case 2354:
                case 2408:
                case 2414:
                case 2428:
                case 2434:
                case 2448:
                case 2454:
                case 2468:
                case 2474:
                case 2488:
                case 2494:
                case 2508:
                case 2514:
                case 2528:
                case 2534:
                case 2548:
                case 2554:
                case 2610:
                case 2611:
                case 2612:
                case 2613:
                case 2630:
                case 2631:
                case 2632:
                case 2633:
                case 2650:
                case 2651:
                case 2652:
                case 2653:
                case 2670:
                case 2671:
                case 2672:
                case 2673:
                case 2690:
                case 2691:
                case 2692:
                case 2693:
                case 2710:
                case 2711:
                case 2712:
                case 2713:
                case 2730:
                case 2731:
                case 2732:
                case 2733:
                case 2750:
                case 2751:
                case 2752:
                case 2753:
                case 2883:
                case 2884:
                case 3270:
                case 3271:
                case 3272:
                case 3273:
                case 3274:
                case 3302:
                case 3312:
                case 3313:
                case 3318:
                case 3334:
                case 3335:
                case 3336:
                case 3342:
                case 3351:
                case 3352:
                case 3353:
                case 3355:
                    return true;
                default:
                    break;
            }
        } else if (type == 1) {
            // Flag keys: the BG and character slots 2400 to 2417 and the other flags that
            // scriptFlagChanged handles.
            int value = GlobalMacro.ObjectToInt(pFlag);
            switch (value) {
                case 2400:
                case 2401:
                case 2402:
                case 2403:
                case 2404:
                case 2405:
                case 2406:
                case 2407:
                case 2410:
                case 2411:
                case 2412:
                case 2413:
                case 2414:
                case 2415:
                case 2416:
                case 2417:
                case 2600:
                case 2604:
                case 2605:
                case 2610:
                case 2611:
                case 2612:
                case 2616:
                case 2617:
                case 2620:
                case 2470:
                case 2472:
                case 1205:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * BGFadeSub takes 1 for fade-in and 0 for fade-out, with affectClick and the time in
     * milliseconds from the evaluated parameters.
     */
    public void BgFadeInSub(Vector<Object> params) {
        int affectClick = ParamEvaluator.evaluateIntParam(this, params, 0);
        int timeMs = ParamEvaluator.evaluateIntParam(this, params, 1);
        m_pDisplay.BGFadeSub(1, affectClick, timeMs);
    }

    public void BgFadeOutSub(Vector<Object> params) {
        int affectClick = ParamEvaluator.evaluateIntParam(this, params, 0);
        int timeMs = ParamEvaluator.evaluateIntParam(this, params, 1);
        m_pDisplay.BGFadeSub(0, affectClick, timeMs);
    }

    /**
     * The parameter is used raw, without evaluate, and passed through intToBoolean to showDate.
     */
    public void CAL_DSP(Vector<Object> params) {
        int sw = GlobalMacro.ObjectToInt(PARAM(params, 0));
        m_pDisplay.showDate(GlobalMacro.intToBoolean(sw));
    }

    public void CAL_ERS(Vector<Object> params) {
    }

    public void CHAFadeOutSub(Vector<Object> params) {
        int affectClick = ParamEvaluator.evaluateIntParam(this, params, 0);
        int timeMs = ParamEvaluator.evaluateIntParam(this, params, 1);
        m_pDisplay.CHAFadeSub(0, affectClick, timeMs);
    }

    /**
     * Script positions count from 1, so position 1 is display index 0; the priority goes through
     * unchanged.
     */
    public void CHAPRI(Vector<Object> params) {
        int nPos = GlobalMacro.ObjectToInt(PARAM(params, 0));
        int nPri = GlobalMacro.ObjectToInt(PARAM(params, 1));
        m_pDisplay.setCHAPri(nPos - 1, nPri);
    }

    /**
     * The first token is the command with its leading '#', for example "#mes".
     */
    public String COMMAND(Vector<String> commands) {
        return commands.get(0);
    }

    /**
     * Evaluates 2·vp·t/m − vp·t²/m² with m the divisor: vp 10, time 5, divisor 10 give 10 − 2.5 =
     * 7.5, stored as 7 in the variable named by the first parameter. A divisor of 0 makes both
     * terms infinite; for positive vp and time their difference is NaN, which casts to 0.
     */
    public void CalcAccel(Vector<Object> params) {
        String varName = GlobalMacro.toStringAny(PARAM(params, 0));
        Object varKey = m_database.getMacroValue(varName);
        float vp = (float) ParamEvaluator.evaluateIntParam(this, params, 1);
        float time = (float) ParamEvaluator.evaluateIntParam(this, params, 2);
        float divisor = (float) ParamEvaluator.evaluateIntParam(this, params, 3);
        float divide = (float) (2 * vp * time / divisor - vp * time * time / divisor / divisor);
        Integer result = new Integer((int) divide);
        setVarForKey(varKey, result);
        String sz = "fadetime";
        String m = "CalcAccel m=" + divisor;
        Log.i(sz, m);
    }

    /**
     * Linear share vp·time/divisor: vp 10, time 5, divisor 10 store 5. The int cast truncates
     * toward zero, so 7.9 stores 7.
     */
    public void CalcMove(Vector<Object> params) {
        String varName = GlobalMacro.toStringAny(PARAM(params, 0));
        Object varKey = m_database.getMacroValue(varName);
        float vp = (float) ParamEvaluator.evaluateIntParam(this, params, 1);
        float time = (float) ParamEvaluator.evaluateIntParam(this, params, 2);
        float divisor = (float) ParamEvaluator.evaluateIntParam(this, params, 3);
        float divide = vp * time / divisor;
        Integer result = new Integer((int) divide);
        String m = "calcmove mflm=" + divisor;
        Log.i(StringTable.getString(0x734), m);
        setVarForKey(varKey, result);
    }

    /**
     * The BG slot is 1-based. Screen image 0x23 is written to a PNG whose name comes from
     * StringTable entry 0x735, and that same file is then loaded as the slot's background, so the
     * write must finish first.
     */
    public void CaptureSC(Vector<Object> params) {
        int bgIndex = GlobalMacro.ObjectToInt(PARAM(params, 0));
        bgIndex--;

        Bitmap bmpScreen = m_pDisplay.getScreenImage(0x23).getBitmap();
        String pngFile = StringTable.getString(0x735);
        m_pDisplay.printScreen(pngFile, bmpScreen);

        m_pDisplay.loadBG(bgIndex, pngFile);
    }

    public void ChaFadeInSub(Vector<Object> params) {
        int affectClick = ParamEvaluator.evaluateIntParam(this, params, 0);
        int timeMs = ParamEvaluator.evaluateIntParam(this, params, 1);
        m_pDisplay.CHAFadeSub(1, affectClick, timeMs);
    }

    /**
     * After clearing, SyncBNO rebuilds the character bit masks in variables 400 to 412.
     */
    public void CharaClr(Vector<Object> params) {
        int slot = ParamEvaluator.evaluateIntParam(this, params, 0);
        m_pDisplay.clearChara(slot);
        SyncBNO(params);
    }

    public void CharaDisp(Vector<Object> params) {
        boolean dispFlg = (ParamEvaluator.evaluateIntParam(this, params, 0) != 0);
        m_pDisplay.charaDisp(dispFlg, params);
        SyncBNO(params);
    }

    public void CharaFadeSub(Vector<Object> params) {
        m_pDisplay.charaFadeSub();
    }

    /**
     * Sets flag 604 when some mail has bit 1 (the bit setFlag_MailRecive sets) but not bit 4 (the
     * bit setFlag_MailView sets); the flag is never cleared here, so a value from an earlier call
     * stays. ORing with true always stores true.
     */
    public void Check_UnRead_Mail(Vector<Object> params) {
        for (int mailno = 0; mailno < 646; mailno++) {
            if ((m_database.mailFlag[mailno] & 1) != 0) {
                if ((m_database.mailFlag[mailno] & 4) == 0) {
                    boolean unReadMail = getFlag(604);
                    setFlag(604, unReadMail | true);
                }
            }
        }
    } // end Check_UnRead_Mail

    /**
     * Starts a second script on its own engine and timer. Parameter 2 is either "[script]label",
     * which loads that script at that label ("[abc]L1" gives script "abc", label "L1"), or a plain
     * label, in which case the sub engine shares the caller's command list. A closing ']' must be
     * present, or substring throws. Any running sub engine is stopped first.
     */
    public void CreateThread(Vector<Object> params) {
        String s = GlobalMacro.toStringAny(PARAM(params, 2));

        if (m_pSubThreadEngine != null) {
            m_pSubThreadEngine.stopScript();

        }

        // A sub engine never runs start, so what start creates, such as m_arrGamePhase, the effect
        // slots and m_arrHisMess, stays unset in it unless copied here.
        m_pSubThreadEngine = new GameEngine(m_pGameMain);
        m_pSubThreadEngine.m_pDisplay = m_pDisplay;
        m_pSubThreadEngine.m_database = m_database;
        m_pSubThreadEngine.macrosysScript = macrosysScript;
        m_pSubThreadEngine.macrosys2Script = macrosys2Script;
        m_pSubThreadEngine.macrosysLabelTable = macrosysLabelTable;

        // Fresh 100 "$T" variables, all 0, so the sub script never sees the caller's thread
        // variables.
        m_pSubThreadEngine.m_threadVariables = new Stack<Object>();
        Integer data = new Integer(0);
        for (int i = 0; i < 100; i++) {
            m_pSubThreadEngine.m_threadVariables.add(data);
        }

        m_pSubThreadEngine.m_pScriptParser = new ScriptParser(m_pSubThreadEngine);
        String scriptName;
        if (s.startsWith("[")) {
            int i = s.indexOf("]");
            scriptName = s.substring(1, i);
            s = s.substring(i + 1);
        } else {
            m_pSubThreadEngine.m_pScriptParser.m_arrCommands = m_pScriptParser.m_arrCommands;
            m_pSubThreadEngine.m_pScriptParser.m_strCurrentScriptName = m_pScriptParser.m_strCurrentScriptName;
            scriptName = StringTable.getString(0x736);
        }
        m_pSubThreadEngine.m_pScriptParser.loadScript(scriptName, s, null);
        AppHolder holder = AppHolder.getInstance();
        Objects.requireNonNull(holder);
        // Registers the sub engine in AppHolder before its timer starts.
        AppHolder.threadEngine = m_pSubThreadEngine;
        m_pSubThreadEngine.runScript();
    }

    /**
     * Clears the received bit (bit 1) of mails 0x129 to 0x285, that is 297 to 645 inclusive, then
     * rebuilds the unread list.
     */
    public void DELETE_ALL_RM(Vector<Object> params) {

        for (int i = 0x129; i <= 0x285; i++) {
            boolean b = (m_database.mailFlag[i] & 1) != 0;
            if (b) {
                m_database.mailFlag[i] &= 0xFFFE;
            }
        }
        m_database.setUnreadAllMail(this);
    }

    public boolean FLAG(int flag) {
        boolean ret = getFlag(flag);
        return ret;
    }

    public void FadeInSub(Vector<Object> params) {
        int affectClick = ParamEvaluator.evaluateIntParam(this, params, 0);
        m_pDisplay.FadeInSub(affectClick);
    }

    public void FadeOutSub(Vector<Object> params) {
        int fDouble = ParamEvaluator.evaluateIntParam(this, params, 0);
        int milliSecOfFade = ParamEvaluator.evaluateIntParam(this, params, 1);

        m_pDisplay.FadeOutSub(fDouble, milliSecOfFade);
    }

    /**
     * Leaves the script for an interface screen: the timer stops, parser position and database are
     * saved, and when the parameter equals StringTable entry 0x737 the preview view is loaded.
     */
    public void INTERFACE(Vector<Object> params) {
        stopScript();
        m_pScriptParser.setParserState();
        m_database.commitDataBase();
        m_pDisplay.saveIconData();
        if (GlobalMacro.toStringAny(PARAM(params, 0)).equals(StringTable.getString(0x737))) {
            m_pDisplay.loadPreviewView();
        }
    }

    /**
     * The condition text is evaluated; comparisons yield a Boolean or an Integer 1 or 0, and
     * ObjectToBoolean decides the jump to the label in parameter 1.
     */
    public void If(Vector<Object> params) {
        String strCond = GlobalMacro.toStringAny(PARAM(params, 0));
        String strLabel = GlobalMacro.toStringAny(PARAM(params, 1));
        Object cond = evaluate(strCond);
        boolean jump = GlobalMacro.ObjectToBoolean(cond);
        if (jump) {
            m_pScriptParser.gotoLabel(strLabel);
        }
    }

    /**
     * The label is parameter 2; the jump happens when the view has counted at least one touch, and
     * initGameValue sets that count to -1.
     */
    public void KeyOnJump2(Vector<Object> params) {
        String s = GlobalMacro.toStringAny(PARAM(params, 2));
        if (m_pDisplay.m_iTouchCount > 0)
            m_pScriptParser.gotoLabel(s);
    }

    public void LP_UP(Vector<Object> params) {
        lpUp();
    }

    public void LoadMovie(Vector<Object> params) {
        String szFile = GlobalMacro.toStringAny(PARAM(params, 0));
        m_pDisplay.loadEffectMovie(szFile);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the command has fewer parameters than the index
     * asks for.
     */
    public Object PARAM(Vector<Object> params, int index) {
        return params.get(index);
    }

    /**
     * Undoes the layout set by SET_POST_SCREEN, using the masks kept in variables 50 and 52.
     * Variable 0x35 names a BG slot to reinitialise, and 0xCC7 is zeroed. Bit i of variable 50's
     * low byte clears BG flag 0x960+i, and bit i of its high byte clears character flag 0x96A+i.
     * Per-slot values lie 20 apart: BG slot i at 2408+i·20, character slot i from 0xA28+i·20.
     */
    public void POSTWORK_SCREEN(Vector<Object> params) {
        int i;
        int nBg = SV(0x35);
        int bgflg = 0;
        setValueForVarWithIndex(0xCC7, 0);
        setFlag(0x960 + nBg, false);
        m_pDisplay.initBG(nBg);
        bgflg = SV(50);
        int tempBgId = 1;
        int tmpBgSlotId = 0;

        // When several low bits are set the last one wins, so tmpBgSlotId ends as the highest set
        // slot; with none set it stays slot 0 with image id 1.
        for (i = 0; i <= 7; i++) {
            if ((bgflg & (1 << i)) != 0) {
                setFlag(0x960 + i, false);
                tempBgId = SV(2408 + i * 20);
                tmpBgSlotId = i;
            }
            if ((bgflg & (0x100 << i)) != 0) {
                setFlag(0x96A + i, false);
            }
        }

        int nCharaFlg = SV(52);

        // i becomes the lowest set bit of variable 52's low byte, or 8 when none is set.
        for (i = 0; i < 8; i++) {
            if ((nCharaFlg & (1 << i)) != 0) {
                break;
            }
        }

        // The BG kept in tmpBgSlotId moves to slot i, its image id is written back, and of the two
        // only its flag stays on.
        m_pDisplay.swapBG(tmpBgSlotId, i);

        setOnlyVarValue(2408 + tmpBgSlotId * 20, tempBgId);
        int offset = tmpBgSlotId + 0x960;
        setFlag(offset, true);
        int offset1 = 0x960 + i;
        setFlag(offset1, false);

        // Each character bit i in variable 52's high byte moves character i down to slot i−4, so
        // these bits are expected only for slots 4 to 7. The 21 added by SET_POST_SCREEN is
        // subtracted first.
        for (i = 0; i <= 7; i++) {
            if ((nCharaFlg & (0x100 << i)) != 0) {
                int offset2 = 2610 + i * 20;
                int prevLevelV = SV(offset2);
                setValueForVarWithIndex(offset2, prevLevelV - 21);
                m_pDisplay.swapCHA(i - 4, i);

                // offset3 is the block of slot i−4 and offset1 that of slot i, both based at
                // 0xA28; fields 0, 1, 4, 5 and 6 are copied down and field 10 is swapped. For i =
                // 5, slot 5's block starts at 2700 and slot 1's at 2620.
                int offset3 = i - 4;
                offset3 *= 20;
                offset3 = offset3 + 0xA28;

                offset1 = i * 20 + 0xA28;

                int tmpv = SV(offset1 + 0);
                setOnlyVarValue(offset3 + 0, tmpv);
                tmpv = SV(offset1 + 1);
                setOnlyVarValue(offset3 + 1, tmpv);

                tmpv = SV(offset1 + 5);
                setOnlyVarValue(offset3 + 5, tmpv);
                tmpv = SV(offset1 + 6);
                setOnlyVarValue(offset3 + 6, tmpv);

                tmpv = SV(offset1 + 4);
                setOnlyVarValue(offset3 + 4, tmpv);

                int tmpv0 = SV(offset3 + 10);
                tmpv = SV(offset1 + 10);
                setOnlyVarValue(offset3 + 10, tmpv);
                setOnlyVarValue(offset1 + 10, tmpv0);


                // The vacated slot's fields 11 to 13 are reset, its two values at 0x514 + i·10
                // cleared, and 0xB36 + i set to 0xFFFF.
                setOnlyVarValue(offset1 + 11, 0);
                setOnlyVarValue(offset1 + 12, 1);
                setOnlyVarValue(offset1 + 13, 0);

                int tempVFadeTime = i * 10 + 0x514;
                setOnlyVarValue(tempVFadeTime, 0);
                setOnlyVarValue(tempVFadeTime + 1, 0);


                setOnlyVarValue(0xB36 + i, 0x0000FFFF);
            }
        }
    }

    /**
     * Sets flags 2603 and 2620, the second going on to scriptFlagChanged, and replaces the call
     * address list with each parameter evaluated as an int, dropping 255: parameters "3", "255",
     * "5" give [3, 5].
     */
    public void PhoneCallActive(Vector<Object> params) {
        setFlag(2603, true);
        setFlag(2620, true);
        m_database.callActivedAddress = new ArrayList<Object>();
        for (Object param : params) {
            String expr = GlobalMacro.toStringAny(param);
            Object resObj = evaluate(expr);
            int res = GlobalMacro.ObjectToInt(resObj);
            if (res != 255)
                m_database.callActivedAddress.add(res);
        }
    }

    public void PhoneGetAdrMenuInfo(Vector<Object> params) {
        m_pDisplay.phoneGetAdrMenuInfo();
    }

    /**
     * Passes true when the command had any parameter at all.
     */
    public void PhoneGetMailInfo(Vector<Object> params) {
        int size = params.size();
        m_pDisplay.phoneGetMailInfo(size != 0);
    }

    public void PhoneInit(Vector<Object> params) {
        m_pDisplay.phoneInit();
    }

    /**
     * The timer stops after the number input opens, so the script waits until something calls
     * runScript again.
     */
    public void PhoneNumInput(Vector<Object> params) {
        m_pDisplay.phoneInput();
        stopScript();
    }

    public void PhoneSDreset(Vector<Object> params) {
        m_pDisplay.phoneSDreset();
    }

    public void PhoneSendActive(Vector<Object> params) {
        setFlag(2602, true);
        setFlag(2620, true);
        m_database.sendActivedAddress = new ArrayList<Object>();
        for (Object param : params) {
            String expr = GlobalMacro.toStringAny(param);
            Object resObj = evaluate(expr);
            int res = GlobalMacro.ObjectToInt(resObj);
            if (res != 255)
                m_database.sendActivedAddress.add(res);
        }
    }

    public void PhoneSetMailViewInfo(Vector<Object> params) {
        m_pDisplay.phoneSetMailViewInfo();
    }

    public void PhoneSetMailViewInfo2(Vector<Object> params) {
        m_pDisplay.phoneSetMailViewInfo2();
    }

    /**
     * The evaluated first parameter selects one of the seven names, so it must be 0 to 6. Phase 28
     * is pushed and the layer comes from variable 2882. Every movie but the second sends a
     * SegmentTracker event, and the index decides which BGM is marked as heard.
     */
    public void PlayEndMovie(Vector<Object> params) {
        String movieNames[] = {
                StringTable.getString(0x738),
                StringTable.getString(0x739),
                StringTable.getString(0x73A),
                StringTable.getString(0x73B),
                StringTable.getString(0x73C),
                StringTable.getString(0x73D),
                StringTable.getString(0x73E),
        };
        m_pDisplay.setReadModeMark(0);
        int index = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 0))));
        String FileName = movieNames[index];
        int VarID = GlobalMacro.ObjectToInt(getValueForVariable(2882));
        setGamePhase(28);
        playMovie(FileName, true, VarID, 0);
        // Compares against the same StringTable entry as the second array element.
        if (!movieNames[index].equals(StringTable.getString(0x739))) {
            HashMap<String, Object> properties = SegmentTracker.createBaseProperties();
            String clubsstr = SegmentTracker.getPackageName();
            properties.put(StringTable.getString(0x3FF), clubsstr);
            SegmentTracker.track(StringTable.getString(0x73F), properties);
        }
        switch (index) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
                m_database.setBGMFlag("bgm52st");
                break;
            case 1:
                m_database.setBGMFlag("bgm36nl");
                break;
            case 2:
                m_database.setBGMFlag("bgm51st");
                break;
            default:
                break;
        }
    }

    /**
     * The read mode mark is reset unless the name begins with StringTable entry 0x740; phase 16 is
     * pushed and layer 41 used.
     */
    public void PlayMovie(Vector<Object> params) {
        String fileName = GlobalMacro.toStringAny(PARAM(params, 0));
        if (!fileName.startsWith(StringTable.getString(0x740))) {
            m_pDisplay.setReadModeMark(0);
        }
        setGamePhase(16);
        playMovie(fileName, true, 41, 0);
    }

    public void PlayMovieLoopNoBGM(Vector<Object> params) {
        String fileName = GlobalMacro.toStringAny(PARAM(params, 0));
        setGamePhase(26);
        int VarID = GlobalMacro.ObjectToInt(getValueForVariable(2882));
        playMovie(fileName, true, VarID, 1);
    }

    /**
     * Does nothing unless there are two parameters and the second is 2. The whole parameter list
     * is stored in variable 507 before phase 12 is pushed and the movie plays without fade and
     * with repeat state 1.
     */
    public void PlayMovieMemoryExLoopNoAudio(Vector<Object> params) {
        if (params == null || params.size() < 2) {
            return;
        }
        String fileName = GlobalMacro.toStringAny(PARAM(params, 0));
        if (GlobalMacro.ObjectToInt(PARAM(params, 1)) != 2) {
            return;
        }

        setVarForKey(507, params);

        setGamePhase(12);
        int VarID = GlobalMacro.ObjectToInt(getValueForVariable(2882));
        playMovie(fileName, false, VarID, 1);
    }

    /**
     * Only stops the timer; the script resumes when runScript is called again, as
     * destroyMoviePlayer does for tags 16 and 27.
     */
    public void PlayMovieWait(Vector<Object> params) {
        stopScript();
    }

    public void QUA_WIN(Vector<Object> params) {
        m_pDisplay.quakeTextPanel(true);
    }

    public void QuaALL(Vector<Object> params) {
        m_pDisplay.shakeAll(30.0f);
    }

    /**
     * A shake of Integer.MAX_VALUE does not end by itself; flag 0xC1D records it without notifying
     * GameView, and stopQua stops the quake and clears that flag.
     */
    public void QuaAllRepeat(Vector<Object> params) {
        m_pDisplay.shakeAll((float) Integer.MAX_VALUE);
        setOnlyFlag(0xC1D, true);
        m_pDisplay.m_pEngine.m_bAnimating = false;
    }

    /**
     * The evaluated parameter is 1-based, so 1 shakes BG index 0.
     */
    public void QuaBG(Vector<Object> params) {
        String s = GlobalMacro.toStringAny(PARAM(params, 0));
        Object o = evaluate(s);
        int bgIndex = GlobalMacro.ObjectToInt(o) - 1;
        m_pDisplay.shakeBG(bgIndex);
    }

    public void QuaBgAll(Vector<Object> params) {
        m_pDisplay.shakeBGAll();
    }

    public void QuaCHA(Vector<Object> params) {
        int chaIndex = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 0)))) - 1;
        m_pDisplay.shakeCHA(chaIndex);
    }

    public void QuaChaAll(Vector<Object> params) {
        m_pDisplay.shakeCHAAll();
    }

    /**
     * Packs BG flags 0x960 to 0x967 into bits 0 to 7 and character flags 0x96A to 0x971 into bits
     * 8 to 15 of variable 50, which POSTWORK_SCREEN reads. Flags 0x960 and 0x96B give 1 | 0x200 =
     * 513.
     */
    public void REC_PRESENT_SCREEN(Vector<Object> params) {
        int bgFlg = 0;
        for (int i = 0; i <= 7; i++) {
            if (getFlag(0x960 + i))
                bgFlg = bgFlg | (1 << i);
            if (getFlag(0x96A + i))
                bgFlg = bgFlg | (0x100 << i);
        }
        setValueForVarWithIndex(50, bgFlg);
    }


    /**
     * Turns on bits 1 and 8 of the mail, marks it unread and stores the event id, which
     * RandomMail_End later uses and resets to 999.
     */
    public void RandomMail_Active(Vector<Object> arrParams) {
        int eventID = ParamEvaluator.evaluateIntParam(this, arrParams, 0);
        int mailID = ParamEvaluator.evaluateIntParam(this, arrParams, 1);
        m_database.mailFlag[mailID] |= 1;
        m_database.mailFlag[mailID] |= 8;
        m_database.setUnreadMail(this, mailID);
        m_database.randomMailActive = true;
        m_database.randomMailAccount = eventID;
    }

    /**
     * 999 means no random event. If the mail named by variable 3310 lacks bit 16 (the bit
     * setFlag_MailReplySend sets), variable 3325 + event id is set to 999, so event 4 writes
     * variable 3329. Bit 8 of the mail is then cleared in every case.
     */
    public void RandomMail_End(Vector<Object> arrParams) {
        int eventID = m_database.randomMailAccount;
        int mailIndex = GlobalMacro.ObjectToInt(getValueForVariable(3310));
        if ((m_database.mailFlag[mailIndex] & 16) == 0 && eventID != 999) {
            int varIndex = 3325 + eventID;
            setValueForVarWithIndex(varIndex, 999);
        }
        m_database.mailFlag[mailIndex] &= ~8;
        m_database.randomMailActive = false;
        m_database.randomMailAccount = 999;
    }

    /**
     * Effect slot 0 is dropped only while the display's engine is skipping; otherwise the command
     * does nothing.
     */
    public void SEDelayStop(Vector<Object> arrParams) {
        GameEngine pEngine = m_pDisplay.m_pEngine;
        if (pEngine.isSkipping())
            removeSound(1, 0);
    }

    public void SET_FLAG(int nFlagKey, boolean bFlagValue) {
        setFlagWithKey(nFlagKey, bFlagValue);
    }

    /**
     * Moves the screen into the layout POSTWORK_SCREEN later undoes, driven by the mask in
     * variable 52. The lowest set bit i of the low byte sets variable 2408+i·20 to 21 and flag
     * 2400+i; each set bit j of the high byte adds 21 to variable 2610+j·20 and sets flag 2410+j.
     * For 0x0A02: variable 2428 becomes 21 with flag 2401, and variables 2630 and 2670 grow by 21
     * with flags 2411 and 2413.
     */
    public void SET_POST_SCREEN(Vector<Object> arrParams) {
        int postScreen = SV(52);
        for (int i = 0; i < 8; ++i) {
            int mask = 1 << i;
            if ((postScreen & mask) != 0) {
                int gamePhaseValue = i * 20 + 2408;
                setOnlyVarValue(gamePhaseValue, 21);
                int flagKey = i + 2400;
                setFlag(flagKey, true);
                break;
            }
        }

        for (int j = 0; j < 8; ++j) {
            int mask = 256 << j;
            if ((postScreen & mask) != 0) {
                int flagKey = j * 20 + 2610;
                int currentFlag = SV(flagKey);
                int newFlag = currentFlag + 21;
                setOnlyVarValue(flagKey, newFlag);
                int flagIndex = j + 2410;
                setFlag(flagIndex, true);
            }
        }
    }

    /**
     * The index is b·c + a: a 2600, b 3, c 20 give 2660, the start of slot 3 in the 20-wide
     * character blocks.
     */
    public void SET_VAR_INT_VALUE(int a, int b, int c, int nIntValue) {
        int index = b * c + a;
        setValueForVarWithIndex(index, nIntValue);
    }

    public void SET_VAR_STRING_VALUE(int a, int b, int c, String strValue) {
        int index = b * c + a;
        setStringValueForVarWithIndex(index, strValue);
    }

    public void SEWait(Vector<Object> arrParams) {
        m_pDisplay.m_pEngine.isSkipping();
    }

    public void SEWaitHalf(Vector<Object> arrParams) {
        m_pDisplay.m_pEngine.isSkipping();
    }

    /**
     * The Integer key is unboxed to call getValueForVariable(int), so a null key throws.
     */
    public int SV(Integer key) {
        Object value = getValueForVariable(key);
        return GlobalMacro.ObjectToInt(value);
    }

    public Object SVS(Integer key) {
        return getValueForVariable(key);
    }

    public void SetCharaBodyType(Vector<Object> arrParams) {
        m_pDisplay.setCharaBody();
    }

    /**
     * Maps play modes to read-mode marks: 0→0, 1→2, 2→3, 3→1, 4→2; other values leave the mark as
     * it is.
     */
    public void SetPlayMode(Vector<Object> arrParams) {
        int nPlayMode = ParamEvaluator.evaluateIntParam(this, arrParams, 0);
        switch (nPlayMode) {
            case 0:
                m_pDisplay.setReadModeMark(0);
                break;
            case 1:
                m_pDisplay.setReadModeMark(2);
                break;
            case 2:
                m_pDisplay.setReadModeMark(3);
                break;
            case 3:
                m_pDisplay.setReadModeMark(1);
                break;
            case 4:
                m_pDisplay.setReadModeMark(2);
                break;
        }
    }

    /**
     * Adds a message without voice to the history. The extracted voice file of the previous
     * message is deleted first, and the shown name is cleared.
     */
    public void SetRevMes(Vector<Object> arrParams) {
        if (m_arrHisMess.size() > 101) {
            m_arrHisMess.remove(0);
        }
        if (m_stMess != null && m_stMess.strVoc != null) {
            String filePath = PathConfig.basePath + "voices/" + m_stMess.strVoc + StringTable.get(1769);
            File deleteFile = new File(filePath);
            deleteFile.delete();
        }
        m_stMess = new MESDATA();
        Object messageObj = PARAM(arrParams, 0);
        m_stMess.strMes = GlobalMacro.toStringAny(messageObj);
        m_arrHisMess.add(m_stMess);
        m_strName = null;
    }

    /**
     * Rebuilds per-character bit masks: variables 400 to 412 are cleared, then for each of the 8
     * character slots the text in variable 2618+j·20 is matched against the prefixes below and bit
     * j is set in variable 400 plus the matching index. If slot 2's text starts with the prefix of
     * entry 1859, variable 405 gains bit 2, value 4. Slots whose text equals entry 745 are
     * skipped.
     */
    public void SyncBNO(Vector<Object> arrParams) {
        for (int i = 0; i < 13; ++i) {
            // Writes go through setVarForKey, so each one can reach scriptVariableChanded.
            setValueForVarWithIndex(400 + i, 0);
        }
        for (int j = 0; j < 8; ++j) {
            int index = j * 20 + 2618;
            Object param = getValueForVariable(index);
            String paramStr = GlobalMacro.toStringAny(param);
            if (paramStr.equals(StringTable.get(745))) {
                continue;
            }
            int bitIndex = -1;
            if (paramStr.startsWith(StringTable.get(1857))) {
                bitIndex = 0;
            } else if (paramStr.startsWith(StringTable.get(1858))) {
                bitIndex = 7;
            } else if (paramStr.startsWith(StringTable.get(1859))) {
                bitIndex = 5;
            } else if (paramStr.startsWith(StringTable.get(1860))) {
                bitIndex = 1;
            } else if (paramStr.startsWith(StringTable.get(1861))) {
                bitIndex = 2;
            } else if (paramStr.startsWith(StringTable.get(1707))) {
                bitIndex = 9;
            } else if (paramStr.startsWith(StringTable.get(1862))) {
                bitIndex = 10;
            } else if (paramStr.startsWith(StringTable.get(1863))) {
                bitIndex = 3;
            } else if (paramStr.startsWith(StringTable.get(1864))) {
                bitIndex = 4;
            } else if (paramStr.startsWith(StringTable.get(1865))) {
                bitIndex = 8;
            }
            if (bitIndex != -1) {
                int varIndex = 400 + bitIndex;
                int currentValue = GlobalMacro.ObjectToInt(getValueForVariable(varIndex));
                currentValue |= 1 << j;
                setValueForVarWithIndex(varIndex, currentValue);
            }
        }
    }

    public void SystemMesSetMes(Vector<Object> arrParams) {
        Object messageObj = PARAM(arrParams, 0);
        String message = GlobalMacro.toStringAny(messageObj);
        m_pDisplay.drawSystemMes(message);
    }

    /**
     * Variable 47 holds frames at 60 per second, so 90 gives 1.5 seconds. The start time in
     * milliseconds lets runScriptCallback hold the script until that many seconds have passed, as
     * long as flag 449 stays set.
     */
    public void Thd_WaitTIM(Vector<Object> arrParams) {
        Object waitTime = m_threadVariables.get(47);
        int time = GlobalMacro.ObjectToInt(waitTime);
        threadSleeepDuration = (float) time / 60.0F;
        Calendar calendar = Calendar.getInstance();
        Date curDate = calendar.getTime();
        theadWaitStartTime = curDate.getTime();
    }

    public void TimeLeapInit(Vector<Object> arrParams) {
        int year = ParamEvaluator.evaluateIntParam(this, arrParams, 0);
        int month = ParamEvaluator.evaluateIntParam(this, arrParams, 1);
        int day = ParamEvaluator.evaluateIntParam(this, arrParams, 2);
        int hour = ParamEvaluator.evaluateIntParam(this, arrParams, 3);
        int minute = ParamEvaluator.evaluateIntParam(this, arrParams, 4);
        int second = ParamEvaluator.evaluateIntParam(this, arrParams, 5);

        m_pDisplay.TimeLeapInit(year, month, day, hour, minute, second);
    }

    /**
     * Same b·c + a index as SET_VAR_INT_VALUE, read back; VAR_STRING_VALUE below is identical.
     */
    public Object VAR_INT_VALUE(int keyPrefix, int counter, int totalActions) {
        int key = counter * totalActions + keyPrefix;
        return getValueForVariable(key);
    }

    public Object VAR_STRING_VALUE(int keyPrefix, int counter, int totalActions) {
        int key = counter * totalActions + keyPrefix;
        return getValueForVariable(key);
    }

    /**
     * Selects a movie and a value for thread variable 47 from the evaluated code. Codes 0 to 3, 5
     * to 7, 20 and any unlisted code do nothing; 17 plays a movie without touching variable 47. A
     * movie pushes phase 27 and plays on layer 38 without fade.
     */
    public void WD_DRIFT(Vector<Object> arrParams) {
        int nWDDrfit = ParamEvaluator.evaluateIntParam(this, arrParams, 0);
        String movieFile = null;
        int newScriptStateIndex = 0;
        switch (nWDDrfit) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                break;
            case 4:
                newScriptStateIndex = 870;
                movieFile = StringTable.get(1878);
                break;
            case 8:
                newScriptStateIndex = 872;
                movieFile = StringTable.get(1876);
                break;
            case 9:
                newScriptStateIndex = 873;
                movieFile = StringTable.get(1875);
                break;
            case 10:
                newScriptStateIndex = 874;
                movieFile = StringTable.get(1874);
                break;
            case 11:
                newScriptStateIndex = 875;
                movieFile = StringTable.get(1873);
                break;
            case 12:
                newScriptStateIndex = 876;
                movieFile = StringTable.get(1872);
                break;
            case 13:
                newScriptStateIndex = 877;
                movieFile = StringTable.get(1871);
                break;
            case 14:
                newScriptStateIndex = 878;
                movieFile = StringTable.get(1870);
                break;
            case 15:
                newScriptStateIndex = 879;
                movieFile = StringTable.get(1869);
                break;
            case 16:
                newScriptStateIndex = 880;
                movieFile = StringTable.get(1868);
                break;
            case 17:
                movieFile = "imv034b";
                break;
            case 18:
                newScriptStateIndex = 881;
                movieFile = StringTable.get(1867);
                break;
            case 19:
                newScriptStateIndex = 882;
                movieFile = StringTable.get(1866);
                break;
            case 21:
                newScriptStateIndex = 883;
                movieFile = StringTable.get(1877);
                break;
        }

        if (GlobalMacro.intToBoolean(newScriptStateIndex)) {
            m_threadVariables.set(47, newScriptStateIndex);
        }

        if (movieFile != null) {
            setGamePhase(27);
            playMovie(movieFile, false, 38, 0);
        }
    }

    /**
     * Adds to a variable written "$W(expr)" or "$T(expr)". The key is the text between the
     * three-character prefix and the last ')', so "$W(100)" with value "5" reads variable 100
     * through evaluate and stores old + 5. Other prefixes are ignored. A return of 1 makes
     * runScriptCallback leave the GameView update to the render thread.
     */
    public int add(Vector<Object> arrParams) {
        Object nameParam = PARAM(arrParams, 0);
        String strName = GlobalMacro.toStringAny(nameParam);
        Object valueParam = PARAM(arrParams, 1);
        String strValue = GlobalMacro.toStringAny(valueParam);
        if (strName.startsWith("$")) {

            // Scans back for the last ')'; when it sits at index 3 or less there is no key text
            // and nothing is changed.
            int bracketCount = strName.length() - 1;
            while (bracketCount >= 0 && strName.charAt(bracketCount) != ')') {
                --bracketCount;
            }

            if (bracketCount > 3) {
                String keyStr = strName.substring(3, bracketCount);
                Object key = evaluate(keyStr);
                Object oldValueObj = evaluate(strName);
                Object newValueObj = evaluate(strValue);
                int oldValue = GlobalMacro.ObjectToInt(oldValueObj);
                int newValue = oldValue + GlobalMacro.ObjectToInt(newValueObj);
                Integer valueToAssign = newValue;

                if (strName.startsWith("$W")) {
                    // setValueForVar reports whether the stored value changed; only then can a
                    // GameView update be needed.
                    if (m_database.setValueForVar(key, valueToAssign) && isRequireKDProcess(0, key)) {
                        m_needAssignType = 0;
                        m_needAssignKey = key;
                        m_needAssignValue = valueToAssign;
                        return 1;
                    }
                } else if (strName.startsWith("$T")) {
                    // The key is cast to Integer, so the expression must evaluate to an Integer; a
                    // Long from a "0x" literal throws ClassCastException.
                    this.m_threadVariables.set((Integer) key, valueToAssign);
                }
            }
        }

        return 0;
    }

    /**
     * Like add, but stores the evaluated value itself, and also handles "$F(expr)", where any
     * value other than 0 sets the flag and 0 clears it.
     */
    public int assign(Vector<Object> arrParams) {
        Object nameParam = PARAM(arrParams, 0);
        String strName = GlobalMacro.toStringAny(nameParam);
        Object valueParam = PARAM(arrParams, 1);
        String strValue = GlobalMacro.toStringAny(valueParam);
        if (strName.startsWith("$")) {

            int bracketCount = strName.length() - 1;
            while (bracketCount >= 0 && strName.charAt(bracketCount) != ')') {
                --bracketCount;
            }

            if (bracketCount > 3) {
                String keyStr = strName.substring(3, bracketCount);
                Object key = evaluate(keyStr);
                Object value = evaluate(strValue);

                if (strName.startsWith("$W")) {
                    if (m_database.setValueForVar(key, value) && isRequireKDProcess(0, key)) {
                        m_needAssignType = 0;
                        m_needAssignKey = key;
                        m_needAssignValue = value;
                        return 1;
                    }
                } else if (strName.startsWith("$T")) {
                    this.m_threadVariables.set(GlobalMacro.ObjectToInt(key), value);
                } else if (strName.startsWith("$F")) {
                    boolean bValue = false;
                    if (GlobalMacro.ObjectToInt(value) != 0) {
                        bValue = true;
                    }

                    if (m_database.setFlag(key, bValue) && isRequireKDProcess(1, key)) {
                        m_needAssignType = 1;
                        m_needAssignKey = key;
                        m_needAssignFlagValue = bValue;
                        return 1;
                    }
                }

            }
        }

        return 0;
    }

    /**
     * Like assign, but the value is GlobalMacro.TB_TABLE1[v1][v2] for the evaluated second and
     * third parameters.
     */
    public int assign1(Vector<Object> arrParams) {
        Object nameParam = PARAM(arrParams, 0);
        String strName = GlobalMacro.toStringAny(nameParam);
        Object pv1 = PARAM(arrParams, 1);
        String nv1 = GlobalMacro.toStringAny(pv1);
        Object pv2 = PARAM(arrParams, 2);
        String nv2 = GlobalMacro.toStringAny(pv2);

        if (strName.startsWith("$")) {

            int bracketCount = strName.length() - 1;
            while (bracketCount >= 0 && strName.charAt(bracketCount) != ')') {
                --bracketCount;
            }

            if (bracketCount > 3) {
                String keyStr = strName.substring(3, bracketCount);
                Object key = evaluate(keyStr);
                int v1 = GlobalMacro.ObjectToInt(evaluate(nv1));
                int v2 = GlobalMacro.ObjectToInt(evaluate(nv2));
                Integer value = GlobalMacro.TB_TABLE1[v1][v2];

                if (strName.startsWith("$W")) {
                    if (m_database.setValueForVar(key, value) && isRequireKDProcess(0, key)) {
                        m_needAssignType = 0;
                        m_needAssignKey = key;
                        m_needAssignValue = value;
                        return 1;
                    }
                } else if (strName.startsWith("$T")) {
                    this.m_threadVariables.set(GlobalMacro.ObjectToInt(key), value);
                } else if (strName.startsWith("$F")) {
                    boolean bValue = false;
                    if (GlobalMacro.ObjectToInt(value) != 0) {
                        bValue = true;
                    }

                    if (m_database.setFlag(key, bValue) && isRequireKDProcess(1, key)) {
                        m_needAssignType = 1;
                        m_needAssignKey = key;
                        m_needAssignFlagValue = bValue;
                        return 1;
                    }
                }

            }
        }

        return 0;
    }

    /**
     * Like assign, but the value is GlobalMacro.TB_TimeLeap at the index given by the evaluated
     * third parameter; parameter 1 is not read.
     */
    public int assign2(Vector<Object> arrParams) {
        Object nameParam = PARAM(arrParams, 0);
        String strName = GlobalMacro.toStringAny(nameParam);
        Object keyval = PARAM(arrParams, 2);
        String keyval_ = GlobalMacro.toStringAny(keyval);

        if (strName.startsWith("$")) {

            int bracketCount = strName.length() - 1;
            while (bracketCount >= 0 && strName.charAt(bracketCount) != ')') {
                --bracketCount;
            }

            if (bracketCount > 3) {
                String key = strName.substring(3, bracketCount);
                Object key_ = evaluate(key);
                int key_index = GlobalMacro.ObjectToInt(evaluate(keyval_));
                Integer key_value = GlobalMacro.TB_TimeLeap[key_index];

                if (strName.startsWith("$W")) {
                    if (m_database.setValueForVar(key_, key_value) && isRequireKDProcess(0, key_)) {
                        m_needAssignType = 0;
                        m_needAssignKey = key_;
                        m_needAssignValue = key_value;
                        return 1;
                    }
                } else if (strName.startsWith("$T")) {
                    this.m_threadVariables.set(GlobalMacro.ObjectToInt(key_), key_value);
                } else if (strName.startsWith("$F")) {
                    boolean bValue = false;
                    if (GlobalMacro.ObjectToInt(key_value) != 0) {
                        bValue = true;
                    }

                    if (m_database.setFlag(key_, bValue) && isRequireKDProcess(1, key_)) {
                        m_needAssignType = 1;
                        m_needAssignKey = key_;
                        m_needAssignFlagValue = bValue;
                        return 1;
                    }
                }

            }
        }

        return 0;
    }


    public void attachKeyWait(Vector<Object> arrParams) {
        m_pDisplay.attachKeyWait();
    }

    public void backupGamePhase() {
    }

    public void beginAnimation(Vector<Object> arrParams) {
        m_pDisplay.initAnimateValues();
    }

    public void buyProduct(int nProductIndex) {
    }

    // Reduces the operand and operator stacks recursively until no operator is left
    // or an opening bracket is reached.
    public Object calculate() {
        // Pops the right operand. A null here comes from a null pushed earlier, such as an unknown
        // "$x" lookup, and makes the whole result null. The operand stack must not be empty, or
        // pop throws EmptyStackException.
        Object operand2 = operandStack.pop();
        if (operand2 == null) {
            return null;
        } else {
            String opt = null;

            if (!this.operatorStack.isEmpty()){
                opt = GlobalMacro.toStringAny(this.operatorStack.pop());
            }

            // No operator left: the operand is the result.
            if (opt == null) {
                return operand2;
            } else {
                // A "(" closes the group just reduced, and its value stays on the operand stack
                // for the next operator. "$W(5)" yields variable 5: 5 is popped, "(" popped, "$W"
                // seen below it and popped, and the variable's value pushed.
                if (opt.equals("(")) {
                    String nextOp = null;

                    if (!this.operatorStack.isEmpty()) {
                        Object obj = this.operatorStack.get(this.operatorStack.size() - 1);
                        nextOp = GlobalMacro.toStringAny(obj);
                    }

                    Object value = null;

                    // A "$x" operator before the bracket selects where the bracketed value is looked up.
                    if (nextOp != null && nextOp.startsWith("$")) {
                        if (nextOp.equals("$W")) {
                            value = (Object) m_database.getValueForVar(operand2);
                        } else if (nextOp.equals("$T")) {
                            int index = GlobalMacro.ObjectToInt(operand2);
                            value = (Object) m_threadVariables.get(index);
                        } else if (nextOp.equals("$F")) {
                            value = (Object) m_database.getFlagWithKey(GlobalMacro.ObjectToInt(operand2));
                        } else if (nextOp.equals("$R")) {
                            // "$R(n)" yields 0 to n−1; n of 0 or less is treated as 1 and gives 0.
                            Random rng = new Random();
                            String log = "operand2=" + GlobalMacro.ObjectToInt(operand2);
                            Log.i(StringTable.get(1879), log);
                            Integer range = GlobalMacro.ObjectToInt(operand2);
                            if (range <= 0) {
                                range = 1;
                            }
                            value = rng.nextInt(range);
                        } else if (nextOp.equals("$L")) {
                            value = operand2;
                        } else {
                            value = null;
                        }

                        this.operatorStack.pop();
                    } else {
                        value = operand2;
                    }

                    operandStack.push(value);
                    return value;
                } else if (opt.equals("+")) {

                    // Operators have no precedence and reduce from the right: for "2*3+4" the +
                    // runs first (3+4 = 7) and then 2*7 = 14; "10-3-2" gives 10−(3−2) = 9.
                    Object operand1 = operandStack.pop();
                    Integer result = GlobalMacro.ObjectToInt(operand1) + GlobalMacro.ObjectToInt(operand2);
                    operandStack.push(result);
                    return calculate();
                } else if (opt.equals("-")) {
                    Integer value1 = GlobalMacro.ObjectToInt(operandStack.pop());
                    Integer value2 = GlobalMacro.ObjectToInt(operand2);
                    Integer value = value1 - value2;
                    operandStack.push(value);
                    return calculate();
                } else if (opt.equals("*")) {
                    Integer value1 = GlobalMacro.ObjectToInt(operandStack.pop());
                    Integer value2 = GlobalMacro.ObjectToInt(operand2);
                    Integer value = value1 * value2;

                    operandStack.push(value);
                    return calculate();
                } else if (opt.equals("/")) {

                    // When the divisor's text equals StringTable entry 14 the dividend is pushed
                    // unchanged; otherwise integer division runs, which throws ArithmeticException
                    // for a divisor of 0.
                    Object dividend = operandStack.pop();
                    Object quotient = dividend;
                    if (!operand2.toString().equals(StringTable.get(14)))
                        quotient = GlobalMacro.ObjectToInt(dividend) / GlobalMacro.ObjectToInt(operand2);
                    operandStack.push(quotient);
                    return calculate();
                } else if (opt.equals(">>")) {
                    Integer operand1 = GlobalMacro.ObjectToInt(operandStack.pop());
                    Integer operand2_ = GlobalMacro.ObjectToInt(operand2);
                    Integer result = operand1 >> operand2_;
                    operandStack.push(result);
                    return calculate();
                } else if (opt.equals("<<")) {
                    Integer operand1 = GlobalMacro.ObjectToInt(operandStack.pop());
                    Integer operand2_ = GlobalMacro.ObjectToInt(operand2);
                    Integer result = operand1 << operand2_;
                    operandStack.push(result);
                    return calculate();
                } else {
                    // <=, >=, > and < push a Boolean; == and != compare the text forms from
                    // toStringAny and push Integer 1 or 0. Every branch then continues reducing
                    // with the next operator.
                    Integer compareResult;
                    if (opt.equals("<=")) {

                        compareResult = GlobalMacro.ObjectToInt(operandStack.pop()) > GlobalMacro.ObjectToInt(operand2) ? 0 : 1;
                        operandStack.push(compareResult == 1);
                    } else if (opt.equals(">=")) {

                        compareResult = GlobalMacro.ObjectToInt(operandStack.pop()) < GlobalMacro.ObjectToInt(operand2) ? 0 : 1;
                        operandStack.push(compareResult == 1);
                    } else if (opt.equals("==")) {
                        if (GlobalMacro.toStringAny(operandStack.pop()).equals(GlobalMacro.toStringAny(operand2))) {
                            compareResult = 1;
                        } else {
                            compareResult = 0;
                        }
                        operandStack.push(compareResult);
                    } else if (opt.equals("!=")) {
                        if (GlobalMacro.toStringAny(operandStack.pop()).equals(GlobalMacro.toStringAny(operand2))) {
                            compareResult = 0;
                        } else {
                            compareResult = 1;
                        }
                        operandStack.push(compareResult);
                    } else if (opt.equals(">")) {

                        compareResult = GlobalMacro.ObjectToInt(operandStack.pop()) <= GlobalMacro.ObjectToInt(operand2) ? 0 : 1;
                        operandStack.push(compareResult == 1);
                    } else if (opt.equals("<")) {

                        compareResult = GlobalMacro.ObjectToInt(operandStack.pop()) >= GlobalMacro.ObjectToInt(operand2) ? 0 : 1;
                        operandStack.push(compareResult == 1);
                    } else if (opt.equals("&")) {

                        Integer value1 = GlobalMacro.ObjectToInt(operandStack.pop());
                        Integer value2 = GlobalMacro.ObjectToInt(operand2);
                        Integer value = value1 & value2;
                        operandStack.push(value);
                        return calculate();
                    } else if (opt.equals("|")) {

                        Integer value1 = GlobalMacro.ObjectToInt(operandStack.pop());
                        Integer value2 = GlobalMacro.ObjectToInt(operand2);
                        Integer value = value1 | value2;
                        operandStack.push(value);
                        return calculate();
                    } else if (opt.equals("^")) {

                        Integer value1 = GlobalMacro.ObjectToInt(operandStack.pop());
                        Integer value2 = GlobalMacro.ObjectToInt(operand2);
                        Integer value = value1 ^ value2;
                        operandStack.push(value);
                        return calculate();
                    } else if (opt.equals("%")) {
                        int remainder = GlobalMacro.ObjectToInt(operandStack.pop());
                        remainder %= GlobalMacro.ObjectToInt(operand2);
                        operandStack.push(remainder);
                        return calculate();
                    } else {
                        // An unknown operator yields no value.
                        operandStack.push(null);
                    }

                    return calculate();
                }
            }
        }
    }



    /**
     * The current position goes onto the parser's stack before loading, so end can return to it.
     */
    public void call(Vector<Object> args) {
        String strThis_story_file = GlobalMacro.toStringAny(PARAM(args, 0));
        String strThis_story_label = GlobalMacro.toStringAny(PARAM(args, 1));
        m_pScriptParser.push();
        m_pScriptParser.loadScript(strThis_story_file, strThis_story_label, null);
    }

    public boolean canOpenExtra() {
        return false;
    }

    /**
     * Half volume when bFullMode is false, full when true, applied to BGM and the three effect
     * slots but not the voice; playVOC calls it with false and a tap in phase 8 with true. Nothing
     * happens unless m_fAdjustVolume is set. BGM at 80 with channel 100 in half mode gets
     * 80·0.5·100/100/100 = 0.4.
     */
    public void changeSoundVol(boolean bFullMode) {
        if (!m_fAdjustVolume) {
            return;
        }

        try {
            float fVal = 0.5f;
            if (bFullMode) {
                fVal = 1.0f;
            }

            if (m_sndBGM.pPlayer != null) {
                float bgmVol = (float) (m_nBGMVolum * fVal * m_sndBGM.nChannelVol / 100.0f / 100.0);
                m_sndBGM.pPlayer.setVolume(bgmVol, bgmVol);
            }

            for (int i = 0; i < 3; i++) {
                if (m_sndEFF[i].pPlayer != null) {
                    float effVol = m_nEFFVolum * fVal * m_sndEFF[i].nChannelVol / 100.0f / 100.0f;
                    m_sndEFF[i].pPlayer.setVolume(effVol, effVol);
                }
            }
        } catch (Exception e) {
            Log.i("test", "setvolume exeption=" + e.getMessage());
        }
    }

    /**
     * Runs each frame. When the 3D effect view appears, the views behind it, found by its tag, are
     * hidden once and the overlays that must stay visible are shown again, and the state becomes
     * 2; when the view is gone, showViewOverVideo restores everything and the state returns to 0.
     */
    public void check3DEffect(Canvas canvas) {
        if (m_pDisplay.m_vw3DEffect != null) {
            if (m_isViewBackuped_3D == 0) {
                int tag = (Integer) m_pDisplay.m_vw3DEffect.getTag();

                m_pDisplay.hideViewBehindVideo(tag);

                canvas.save();
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.restore();

                if (m_pDisplay.m_vwTextPanel != null && !m_pDisplay.m_vwTextPanel.getIsHidden()) {
                    m_pDisplay.m_vwTextPanel.setIsHidden(false);

                    if (m_pDisplay.m_vwReadMode != null) {
                        m_pDisplay.m_vwReadMode.setIsHidden(false);
                    }
                }

                KDNode node = m_pDisplay.getChild(265);
                if (node != null) {
                    node.setIsHidden(false);
                }

                m_isViewBackuped_3D = 2;
            }
        } else if (m_isViewBackuped_3D != 0) {
            if (m_pDisplay.m_vw3DEffect == null) {
                m_pDisplay.showViewOverVideo();
                m_isViewBackuped_3D = 0;
            }
        }
    }

    /**
     * Jumps only when exactly 104 EV entries are released.
     */
    public void checkCG(Vector<Object> args) {
        String label1 = GlobalMacro.toStringAny(PARAM(args, 0));

        if (m_database.getEVReleaseCount() == 104) {
            m_pScriptParser.gotoLabel(label1);
        }
    }

    /**
     * True while the slot's player is playing and has not reached its duration; a missing player
     * or any exception gives false.
     */
    public boolean checkEFF(int sound) {
        try {
            if (m_sndEFF[sound].pPlayer != null) {
                if (!m_sndEFF[sound].pPlayer.isPlaying()) {
                    return false;
                }

                if (m_sndEFF[sound].pPlayer.getDuration() > m_sndEFF[sound].pPlayer.getCurrentPosition()) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * True during the first half of the effect: with a duration of 4000 ms, position 1500 gives
     * true and 2500 false.
     */
    public boolean checkEFFHalf(int sound) {
        try {
            if ((m_sndEFF[sound].pPlayer != null)
                    && m_sndEFF[sound].pPlayer.isPlaying()
                    && ((double) m_sndEFF[sound].pPlayer.getDuration() / 2.0 > (double) m_sndEFF[sound].pPlayer.getCurrentPosition())) {
                return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    public boolean checkGCServer() {
        return true;
    }

    public void checkPurchase() {
    }

    public boolean checkVOCPlaying() {
        return false;
    }

    /**
     * Movie counterpart of check3DEffect, run each frame: while the movie plays, the views behind
     * it are hidden once and the text panel, phone views, date view and time-leap layers are made
     * visible again; the state returns to 0 only once m_movPlayer is null.
     */
    public void checkVideoPlay(Canvas canvas) {
        try {
            if ((m_movPlayer != null) && m_movPlayer.isPlaying()) {
                if (m_isViewBackuped == 0) {
                    m_pDisplay.hideViewBehindVideo();

                    canvas.save();
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.restore();

                    if (m_pDisplay.m_vwTextPanel != null) {
                        m_pDisplay.m_vwTextPanel.setIsHidden(false);

                        if (m_pDisplay.m_vwReadMode != null) {
                            m_pDisplay.m_vwReadMode.setIsHidden(false);
                        }
                    }

                    KDNode node = m_pDisplay.getChild(265);
                    if (node != null) {
                        node.setIsHidden(false);
                    }
                    if (m_pDisplay.phoneMovieView != null) {
                        m_pDisplay.phoneMovieView.setIsHidden(false);
                    }
                    if (m_pDisplay.phoneAttachView != null) {
                        m_pDisplay.phoneAttachView.setIsHidden(false);
                    }

                    if (m_pDisplay.m_dateView != null) {
                        m_pDisplay.m_dateView.setIsHidden(false);
                    }


                    if (m_pDisplay.m_specialEffect != null
                            && m_pDisplay.m_specialEffect.timeleapLayer != null) {
                        if (m_pDisplay.m_BGBUF[7] != null) {
                            m_pDisplay.m_BGBUF[7].setIsHidden(false);
                            m_pDisplay.m_specialEffect.timeleapLayer.setIsHidden(false);
                        }
                        if (m_pDisplay.m_MASKBUF[2] != null) {
                            m_pDisplay.m_MASKBUF[2].setIsHidden(false);
                        }
                    }

                    m_isViewBackuped = 2;
                }
            } else if (m_isViewBackuped != 0) {
                if (m_movPlayer == null) {
                    m_pDisplay.showViewOverVideo();
                    m_isViewBackuped = 0;
                }
            }

        } catch (Exception e) {

            if (m_isViewBackuped != 0) {
                m_pDisplay.showViewOverVideo();
                m_isViewBackuped = 0;
            }
        }
    }

    /**
     * A pak is usable when "voiceNN.pak" exists and its length equals GlobalMacro.gResourceData at
     * num+4 for packs 0 and 1 and num+5 otherwise: pack 3 is checked against entry 8.
     */
    public boolean checkVoicePak(int num) {
        File fs = new File(PathConfig.basePath + String.format("voice%02d.pak",  num));
        if (!fs.exists()) {
            return false;
        }
        long s1 = fs.length();
        int num1 = num<2 ? 4 : 5;
        if (s1 == GlobalMacro.gResourceData[num + num1]) {
            return true;
        }
        return false;
    }

    public void clearGamePhase() {
        m_arrGamePhase.removeAllElements();
    }

    /**
     * Redraws with animation unless the display's engine skips, then drops the collected animation
     * values.
     */
    public void commitAnimation(Vector<Object> args) {
        this.m_pDisplay.m_pEngine.isSkipping();

        this.m_pDisplay.redrawGameView(!this.m_pDisplay.m_pEngine.isSkipping());
        this.m_pDisplay.clearAnimateValues();
        m_bIsReadLetterMode = false;
    }




    /**
     * Copies a movie into "movies1" under its name with ".mp4". With no movie player active that
     * folder is emptied or created first. When the preference named by StringTable entries 1673
     * and 1668 holds a suffix and the file exists in the suffixed folder, that folder is read;
     * suffix "x" selects the source folder plus "_x". IOExceptions are only printed.
     */
    void convertMovie(String name) {
        String sname = "";
        try {
            if (m_movPlayer == null) {
                File file55 = new File(PathConfig.basePath + "movies1/");
                if (file55.exists()) {
                    File[] fileList = file55.listFiles();
                    for (int i = 0; i < fileList.length; i++) {
                        fileList[i].delete();
                    }
                } else {
                    file55.mkdirs();
                }
            }

            SharedPreferences prefs = AppHolder.activity.getSharedPreferences(StringTable.get(1673), Context.MODE_PRIVATE);
            sname = prefs.getString(StringTable.get(1668), "");
            if (!sname.equals("")) {
                File f1i5le = new File(PathConfig.basePath + StringTable.getString(1880) + "_" + sname + "/" + name + StringTable.getString(1769));
                if (f1i5le.exists()) {
                    sname = "_" + sname;
                } else {
                    sname = "";
                }
            } else {
                sname = "";
            }

            FileInputStream fis;
            DataInputStream dis = null;
            FileOutputStream fos;
            DataOutputStream dos = null;
            try {
            fis = new FileInputStream(PathConfig.basePath + StringTable.getString(1880) + sname + "/" + name + StringTable.getString(1769));
            dis = new DataInputStream(new BufferedInputStream(fis));
            fos = new FileOutputStream(PathConfig.basePath + "movies1/" + name + ".mp4");
            dos = new DataOutputStream(new BufferedOutputStream(fos));
            byte[] buffer = new byte[1024];
            int cnt;
            int t = 0;
            cnt = dis.read(buffer);
            while (cnt > 0) {
                // only the first 100 bytes of the file are XOR-masked
                if (t == 0) {
                    for (int i = 0; i < 100; i++) {
                        buffer[i] = (byte) (buffer[i] ^ 0x64);
                    }
                    t = 1;
                }
                dos.write(buffer, 0, cnt);
                cnt = dis.read(buffer);
            }
            dos.close();
            fos.close();
            dis.close();
            fis.close();
            } finally {
                try {
                    if (dis != null) dis.close();
                } finally {
                    if (dos != null) dos.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both evaluated slots are 1-based; copyCHA below follows the same rule.
     */
    public void copyBG(Vector<Object> args) {
        int num1 = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(PARAM(args, 0)))) - 1;
        int num2 = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(PARAM(args, 1)))) - 1;

        this.m_pDisplay.copyBG(num1, num2);
    }

    public void copyCHA(Vector<Object> args) {
        int num1 = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(PARAM(args, 0)))) - 1;
        int num2 = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(PARAM(args, 1)))) - 1;

        this.m_pDisplay.copyCHA(num1, num2);
    }

    public void copyCHAPri(Vector<Object> args) {
    }

    /**
     * Closes the movie: the completion listener is removed first, message 16 goes to the main
     * thread, paused sounds resume, and the player's tag decides what follows. Tags 15, 16, 26, 27
     * and 29 pop the phase, 16 and 27 also restart the script, and 29 first restarts the BGM named
     * by StringTable entry 1881. Flag 1823 is then cleared.
     */
    public void destroyMoviePlayer() {
        if (m_movPlayer == null) {
            return;
        }

        m_pDisplay.removeMovieControl();
        m_movPlayer.setOnCompletionListener(null);
        int moviePlayerTag = GlobalMacro.ObjectToInt(m_movPlayer.getTag());

        Message msg = new Message();
        msg.what = 16;

        handler.sendMessage(msg);
        resumeAllSound();

        switch (moviePlayerTag) {
            case 15:
                rollbackGamePhase();
                break;
            case 16:
                rollbackGamePhase();
                runScript();
                break;
            case 26:
                rollbackGamePhase();
                break;
            case 27:
                rollbackGamePhase();
                runScript();
                break;
            case 29:
                playBGM(StringTable.getString(1881), -1);
                rollbackGamePhase();
                break;
        }

        // After the pop, phase 1 replays the preview animation.
        if (getGamePhase() == 1) {
            m_pDisplay.animationPreview();
        }


        setFlag(1823, false);
    }

    public void downloadVoice(int voiceID) {
    }

    /**
     * Returns from a call: the parser pops the saved position, and loading resumes in that script
     * at the saved line with the saved parameters; with nothing saved the script stops.
     */
    public void end(Vector<Object> args) {
        HashMap<String, Object> returnValue = m_pScriptParser.pop();
        if (returnValue == null) {
            stopScript();
        } else {
            String scriptName = GlobalMacro.toStringAny(returnValue.get(StringTable.getString(1882)));
            int lineNum = GlobalMacro.ObjectToInt(returnValue.get(StringTable.getString(1883)));
            Vector<String> prams = (Vector<String>) returnValue.get(StringTable.getString(1884));
            m_pScriptParser.loadScript(scriptName, lineNum, prams);
        }
    }

    public void endMovie(Vector<Object> args) {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Scans the expression left to right, pushing operators ("$x" lookups, brackets and binary
     * operators) and operands (numbers, "0x" hex, quoted text and macro names) onto the two
     * stacks; each ")" and the end of the text call calculate. The engine lock is held for the
     * whole scan because the stacks are fields.
     */
    public Object evaluate(String exp) {
        synchronized (this) {
            operatorStack = new Stack<Object>();//操作符栈
            operandStack = new Stack<Object>();//操作数栈
            int i = 0;
            // flag is true after an operand or ')', so a following '-' is subtraction; after an
            // operator or at the start it is false and '-' begins a negative number: in "3-1" the
            // '-' is an operator, in "-1" it belongs to the literal.
            boolean flag = false;

            for (i = 0; i < exp.length(); i++) {
                String subStr = exp.substring(i);//把表达式的subStr字符开始和到结束的部分支取出来

                //判断表达式首字符是否以"$"开始;是取出"$"及其后一个字符放到操作符栈;否继续判断
                if (subStr.startsWith("$")) {
                    // "$" and the next character form one operator token, such as "$W", and i
                    // skips the second character.
                    operatorStack.push(subStr.substring(0, 2));
                    i++;
                    flag = false;
                }
                //判断表达式首字符是否以"("开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("(")) {
                    operatorStack.push(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以")"开始;是表达式首字符以")"开始,调用calculate() 方法进行运算;否继续判断
                else if (subStr.startsWith(")")) {
                    // A ')' reduces back to the matching "(" and applies any "$x" in front of it.
                    calculate();
                    flag = true;
                    continue;
                }
                //判断表达式首字符是否以"+"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("+")) {
                    operatorStack.push(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"-"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("-")) {
                    if (flag == false) {
                        subStr = subStr.trim();//去掉前后空格
                        // Builds a pattern of the escaped delimiters joined with '|'; the text
                        // before the first delimiter is the operand. '-' is left out here so the
                        // sign stays in the number, as in "-12".
                        char delims[] = new char[]{'(', ')', '+', '*', '/', '<', '>', '$', '&', '!', '|'};

                        String regex = new String(delims);
                        regex = regex.replaceAll("(.)", "\\\\$1|");
                        regex = regex.replaceAll("\\|$", "");
                        String[] temps = subStr.split("(" + regex + ")");

                        // When the rest holds nothing but delimiters, evaluate returns 0 at once.
                        if (temps.length == 0) {
                            return 0;
                        }

                        subStr = temps[0];//获得分割后的第一段

                        // An empty first piece means the text began with a delimiter not handled
                        // above, such as a lone '!'; that character is skipped.
                        if (subStr.length() == 0) {
                            continue;
                        }

                        // Hex literals become Long values: "0x1F" is 31. Arithmetic converts them
                        // with ObjectToInt.
                        if (subStr.startsWith("0x")) {
                            operandStack.add(Long.parseLong(subStr.substring(2).toUpperCase(), 16));
                        } else if (isInteger(subStr)) {
                            operandStack.add(GlobalMacro.ObjectToInt(subStr));
                        } else {
                            operandStack.add(m_database.getMacroValue(subStr));
                        }

                        // Moves i to the last character of the operand; the loop's i++ then steps
                        // past it.
                        i += subStr.length() - 1;
                        flag = true;
                        continue;
                    } else {
                        operatorStack.push(subStr.substring(0, 1));
                        flag = false;
                    }
                }
                //判断表达式首字符是否以"*"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("*")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"/"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("/")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以">>"开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith(">>")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以"<<"开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith("<<")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以"<="开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith("<=")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以">="开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith(">=")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以"=="开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith("==")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以"!="开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith("!=")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以">"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith(">")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"<"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("<")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"&"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("&")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"|"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("|")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"^"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("^")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"%"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("%")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                } else {
                    subStr = subStr.trim();//去掉前后空格
                    // Same split as for negative numbers, with '-' now a delimiter; only these
                    // twelve characters end an operand.
                    char delims[] = new char[]{'(', ')', '+', '-', '*', '/', '<', '>', '$', '&', '!', '|'};

                    String regex = new String(delims);
                    regex = regex.replaceAll("(.)", "\\\\$1|");
                    regex = regex.replaceAll("\\|$", "");
                    String[] temps = subStr.split("(" + regex + ")");

                    if (temps.length == 0) {
                        return 0;
                    }

                    subStr = temps[0];//获得分割后的第一段

                    if (subStr.length() == 0) {
                        continue;
                    }

                    if (subStr.startsWith("0x")) {
                        operandStack.add(Long.parseLong(subStr.substring(2).toUpperCase(), 16));
                    } else if (subStr.startsWith("\"")) {
                        //字符串常量,去掉两端的引号
                        String text = subStr.substring(1);
                        if (text.endsWith("\"")) {
                            text = text.substring(0, text.length() - 1);
                        }
                        operandStack.add(text);
                    } else if (isInteger(subStr)) {
                        operandStack.add(GlobalMacro.ObjectToInt(subStr));
                    } else {
                        // Any other word is looked up as a macro name in the database.
                        operandStack.add(m_database.getMacroValue(subStr));
                    }

                    i += subStr.length() - 1;
                    flag = true;
                    continue;
                }
                flag = false;
                continue;
            }

            // Reduces what is left once the whole text is read, giving the result.
            return calculate();
        }
    }


	/**
	 * Routes a UI message id by the current phase. Many phases compare the id with a view's close
	 * code and remove that view; phases 7 and 8 turn taps and buttons into script resumption or
	 * menu actions, and the phases in the 1000s move between voice and store message views.
	 */
	public void eventProcess(int nMsgId) {
		int nPhase = getGamePhase();

		// 自动或跳过模式中，任何事件都只解除读取模式
		if(isAuto() || isSkipping() == true) {
			m_pDisplay.setReadModeMark(0);
			return;
		}

		// Messages are dropped while GameView animates.
		if(m_pDisplay.isAnimating()) {
			return;
		}

		switch(nPhase) {
		case 1:
			// In phase 1, 28673 opens the title; 30010 opens the web page in a browser only when
			// the network is up, and otherwise pushes phase 8000 and shows message view 17.
			if(nMsgId == 28673) {
				m_pDisplay.loadTitleView();
			} else if (nMsgId == 30010) {
				if(AppHolder.isNetworkAvailable()){
					m_initCount = 2;
					loadWebView("https://games.example/smapho/");
				}else{
					setGamePhase(8000);
					m_pDisplay.loadMessageView(17);
				}
			}
			break;
		case 2:
			m_pDisplay.titleEventProcess(nMsgId);
			break;
		case 3:
			if(nMsgId == 2306){
				m_pDisplay.removeHelpView();
			}
			break;
		case 4:
			if (nMsgId == 2562) {
				m_pDisplay.removeView(2560);
			} else if (nMsgId == 2580) {
				m_pDisplay.reLayoutView();
			}
			break;
		case 5:
		case 23: {
			// Ids from 28673 on are ignored here; others pick element id − 2820, so 2823 selects
			// 3. Phase 23 passes true where phase 5 passes false.
			if(nMsgId >= 28673){
				return;
			}
			if(nMsgId == 2818) {
				m_pDisplay.removeView(2816);
				return;
			}
			boolean bTachibana;
			if(getGamePhase() == 5){
				bTachibana = false;
			}else{
				bTachibana = true;
			}
			// 选择指定分支
			int nElementIndex = nMsgId - 2820;
			m_pDisplay.loadGameView(nElementIndex, bTachibana, false);
			}
			break;
		case 6: {
			if(nMsgId >= 28673){
				return;
			}
			if(nMsgId == 3074) {
				m_pDisplay.removeView(3072);
				return;
			}
			// The save slot is id − 3076: id 3078 saves slot 2, then the view refreshes that slot.
			int nElementIndex = nMsgId - 3076;
		    saveGamePhase(nElementIndex, false);
		    m_pDisplay.refreshSaveView(nElementIndex);
			}
			break;
		case 7:
		case 8: {
			if (nMsgId == 28673) {
				// Flag 2610 blocks every tap and button in these phases.
				if(getFlag(2610)){
					//システム设定中
					return ;
				}
				int nCurPhase = getGamePhase();
				if( nCurPhase == 7){
					m_bQuickRead = true;
				}else if(nCurPhase == 8){
					// In phase 8 a tap first shows a hidden text panel; only the next tap silences
					// the voice, restores full volume, clears the panel unless variable 2305 is 1,
					// and resumes the script.
					if(!m_pDisplay.m_vwTextPanel.getVisible()){
						m_pDisplay.m_vwTextPanel.setVisible(true);
						return;
					}

					removeSound(2, 0);
					changeSoundVol(true);
					int nFlag = GlobalMacro.ObjectToInt(getValueForVariable(2305));
					if ( nFlag != 1) {
						m_pDisplay.clearTextPanel();
					}
					runScript();
				}
			}else if(nMsgId == 28674){
				if(getFlag(2610)){
					//システム设定中
					return ;
				}
				// These buttons set read-mode marks 1, 3 and 2 and resume the script.
				m_pDisplay.setReadModeMark(1);
				runScript();
			}else if(nMsgId == 28676){
				if(getFlag(2610)){
					//システム设定中
					return ;
				}
				m_pDisplay.setReadModeMark(3);
				runScript();
			}else if(nMsgId == 28677){
				if(getFlag(2610)){
					//システム设定中
					return ;
				}
				m_pDisplay.setReadModeMark(2);
				runScript();
			}else if(nMsgId == 28675 || nMsgId == 28682){
				// 菜单
				if(getFlag(2610)){
					//システム设定中
					return ;
				}
				if (nPhase == 7) {
					m_bQuickRead = true;
				} else if (nPhase == 8) {
					// The menu does not open while the sub engine runs (flag 449 is cleared
					// instead) or while a movie plays; otherwise sounds pause and the icon data is
					// saved first.
					if(m_pSubThreadEngine != null && m_pSubThreadEngine.isRunning()){
						setFlag(449, false);
						return;
					}

					try {
						if(m_movPlayer != null && m_movPlayer.isPlaying()){
							return ;
						}
					} catch (Exception e) {
					}

					stopAllSound();
					m_pDisplay.saveIconData();
					m_pDisplay.showGameMenu(true);
				}
			} else if(nMsgId == 28678){
				if(nPhase == 8){
					m_pDisplay.m_vwTextPanel.setVisible(false);
				}
			} else if(nMsgId == 28679){
				if(nPhase == 8){
					m_pDisplay.loadTextLog();
				}
			}
			}
			break;
		case 9:
			// Menu: 2050 saves slot 48, 2051 to 2053 open the save/load view in modes 2, 0 and 1,
			// and 2057 stops any movie and starts a new game.
			switch (nMsgId) {
			case 2050:
				saveGamePhase(48, true);
				break;
			case 2051:
				m_pDisplay.loadSaveLoadView(2);
				break;
			case 2052:
				m_pDisplay.loadSaveLoadView(0);
				break;
			case 2053:
				m_pDisplay.loadSaveLoadView(1);
				break;
			case 2054:
				m_pDisplay.loadConfigView();
				break;
			case 2055:
				m_pDisplay.loadTipsView();
				break;
			case 2056:
				m_pDisplay.loadHelpView();
				break;
			case 2057:
				if(m_movPlayer != null){
					try{
						if(m_movPlayer.isPlaying()){
							m_movPlayer.stopPlayback();
						}
						destroyMoviePlayer();
					}catch(Exception e){
					}
				}
				loadStart(-1,true);
				m_pDisplay.transitionFade(0.5);
				break;
			default:
				break;
			}
			break;
		case 13: {
			String strURL;
			switch (nMsgId) {
			// Info view: 3586 to 3590 open a page in a browser, 3592 closes the view, and other
			// ids do nothing.
			case 3586:
				loadWebView("https://games.example/smapho/");
				return;
			case 3587:
				strURL = "http://download.example/touch/";
				break;
			case 3588:
				strURL = "https://play.google.com/store/apps/developer?id=Example+Studio&hl=jahttps://play.google.com/store/apps/developer?id=Example+Studio&hl=ja";
				break;
			case 3589:
				strURL = "https://market.android.com/developer?pub=Example+Studio";
				break;
			case 3590:
				strURL = "http://www.google.com";
				break;
			case 3592:
				m_pDisplay.removeInfoView();
				return;
			default:
				return;
			}
			loadWebView(strURL);
			}
			break;
		case 14:
			if (nMsgId == 5378) {
				m_pDisplay.removeView(5376);
			}
			break;
		case 15:
		case 29:
			// 28677 skips the movie: the player is stopped when playing and then destroyed.
			if (nMsgId == 770) {
				m_pDisplay.removeView(8448);
			} else if (nMsgId == 28677) {
				//视频跳过
				if(m_movPlayer == null) {
					return;
				}
				if(!m_movPlayer.isPlaying()) {
					destroyMoviePlayer();
				} else {
					m_movPlayer.stopPlayback();
					destroyMoviePlayer();
				}
			}
			break;
		case 16:
			if (nMsgId == 28677) {
				if(m_movPlayer != null){
					m_movPlayer.stopPlayback();
					destroyMoviePlayer();
				}else{
					destroyMoviePlayer();
				}
			}
			break;
		case 17:
			if (nMsgId == 5890) {
				m_pDisplay.removeView(5888);
			}
			break;
		case 18:
			m_pDisplay.removeView(9984);
			break;
		case 19:
			if(nMsgId == 30000){
				AlbumShow pShow = (AlbumShow)m_pDisplay.getDescentChild(5632);
				if( pShow != null){
					pShow.closeShow();
				}
			}
			break;
		case 20:
			if (nMsgId == 9730) {
				m_pDisplay.removeView(9728);
			}
			break;
		case 21:
			if(nMsgId == 30000){
				CheckView pCheck = (CheckView)m_pDisplay.getDescentChild(3328);
				if (pCheck != null) {
					KDView pButton = (KDView) pCheck.getChild(3331);
					if (pButton != null) {
						pCheck.btnAction(pButton);
					}
				}
			}
			break;
		case 24:
			if (nMsgId == 12547) {
				m_pDisplay.removeView(12544);
			}
			break;
		case 25:
			if (nMsgId == 12802) {
				m_pDisplay.removeView(12800);
			}
			break;
		case 30:
			if(nMsgId == 30000){
				AlertView pAlert = (AlertView)m_pDisplay.getDescentChild(13568);
				if (pAlert != null) {
					KDView pButton = (KDView) pAlert.getChild(1003);
					if (pButton != null) {
						pAlert.btnClick(pButton);
					}
				}
			}
			break;
		case 502:
			if (nMsgId == 28673) {
				m_pDisplay.nextAttachView();
			}
			break;
		case 503:
			if (nMsgId == 28673 || nMsgId == 28678) {
				m_pDisplay.phoneAttachView.scrollUP();
			} else if (nMsgId == 28679) {
				m_pDisplay.phoneAttachView.scrollDown();
			}
			break;
		case 1002:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(4);
			}
			break;
		case 1003:
			if(nMsgId == 70){
				m_nConTime = 0;
				m_pDisplay.removeMessageView(1);
				setGamePhase(1000);
			} else if(nMsgId == 71){
				m_pDisplay.removeMessageView(0);
			}
			break;
		case 1004:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(7);
				setGamePhase(1005);
				stopScript();
			} else if(nMsgId == 71){
				if(m_bSuspend){
					returnPreview();
				}else{
					m_pDisplay.removeMessageView(0);
					setGamePhase(1004);
				}
			} else if(nMsgId == 72){
				// Deletes voice paks: product 0 or 1 removes packs 1 to 11, any other number only
				// its own pak, then phase 1008 follows.
				m_nVoicePak = m_nProductID;
				if (m_nVoicePak == 0)
					m_nVoicePak = 1;
				if (m_nVoicePak == 1) {
					// 删除所有语音包
					for (int i = 1; i < 12; i++) {
						File file = new File(PathConfig.basePath + String.format("voice%02d.pak", i));
						file.delete();
					}
				} else {
					File file = new File(PathConfig.basePath + String.format("voice%02d.pak", m_nVoicePak));
					file.delete();
				}
				m_pDisplay.removeMessageView(12);
				setGamePhase(1008);
			} else if(nMsgId == 73){
				m_pDisplay.removeMessageView(0);
				setGamePhase(1004);
			} else if(nMsgId == 82){
				setGamePhase(30);
				m_pDisplay.removeMessageView(82);
			} else if(nMsgId == 83){
				setGamePhase(30);
				m_pDisplay.removeMessageView(0);
			} else if(nMsgId == 50){
				m_pDisplay.removeStoreView();
			}
			break;
		case 1006:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(7);
				setGamePhase(1005);
			} else if(nMsgId == 71){
				if(m_bSuspend){
					returnPreview();
				}else{
					m_pDisplay.removeMessageView(0);
					setGamePhase(1004);
				}
			}
			break;
		case 1007:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(10);
				if(m_bSuspend){
					runScript();
				}else{
					setGamePhase(1004);
				}
			}
			break;
		case 1009:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(12);
				setGamePhase(1008);
			} else if(nMsgId == 71){
				m_pDisplay.removeMessageView(0);
				if(m_bSuspend){
					runScript();
				}else if(m_bTitle){
					//タイトルに戻る
					setGamePhase(2);
				}else{
					setGamePhase(1004);
				}
			}
			break;
		case 1011:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(10);
				if(m_bSuspend){
					runScript();
				}else if(m_bTitle){
					//タイトルに戻る
					setGamePhase(2);
				}else{
					setGamePhase(1004);
				}
			}
			break;
		case 1012:
			if(nMsgId == 70){
				m_nConTime = 0;
				m_pDisplay.removeMessageView(1);
				setGamePhase(1000);
			} else if(nMsgId == 71){
				m_pDisplay.removeMessageView(0);
			}
			break;
		case 1013:
			if (nMsgId == 72) {
				// Chooses the voice pak from the product number, reading 0 as 1, and moves on to
				// phase 1008.
				int nVoiceID = m_nProductID;
				if (nVoiceID == 0)
					nVoiceID = 1;
				m_nVoicePak = nVoiceID;
				m_pDisplay.removeMessageView(12);
				setGamePhase(1008);
			} else if (nMsgId == 73) {
				if (m_bSuspend) {
					m_bVoiceRequest = true;
					m_pDisplay.removeMessageView(0);
					runScript();
				}
				else {
					m_pDisplay.removeMessageView(0);
					if (getGamePhase() != 2) {
						setGamePhase(1004);
					}
				}
			}
			break;
		case 8000:
			if(nMsgId == 80){
				m_pDisplay.removeMessageView(0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * -1 stands for no phase, both before start creates the stack and when the stack is empty.
	 */
	public int getGamePhase() {
		if(m_arrGamePhase == null) return -1;
		if (m_arrGamePhase.size() == 0) return -1;
		return GlobalMacro.ObjectToInt(m_arrGamePhase.lastElement());
	}
	/**
	 * The phase below the current one, or -1 when fewer than two are stacked.
	 */
	public int getBackGamePhase()
	{
		if(m_arrGamePhase.size()<2) 
		{
			return -1;
		}
		return GlobalMacro.ObjectToInt(m_arrGamePhase.get(m_arrGamePhase.size()-2));
	}
	
	/**
	 * Index of the first product whose status is not 2, or 12 when all are; initProductDatas must
	 * have filled the array.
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
	 * Extracts one voice clip from a pak into "voices/" and returns its path, or null when the
	 * pak, its marker or the entry is missing. Variable 324 names the pak. The header holds the
	 * text "filemark" at 0 and the entry count as text at 56; 64-byte records start at 64 with the
	 * name at +0, data offset at +32 and size at +48, all as text. With 10 entries data begins at
	 * 704, so offset 500 is read from 1204.
	 */
	public String extractSound(int i, String s) throws IOException {
		String fileName = TextUtil.concat(s, StringTable.get(1769));
		String voiceSetting = GlobalMacro.toStringAny(getValueForVariable(324));
		int entrySize = 0;
		String pakName;
		if (voiceSetting != null && voiceSetting.startsWith(StringTable.get(1739))) {
			// The two characters after the prefix are the pak number, so a number of 3 opens
			// "voice03.pak".
			int pakNo = GlobalMacro.ObjectToInt(voiceSetting.substring(StringTable.get(1739).length(), StringTable.get(1739).length() + 2));
			if (!checkVoicePak(pakNo)) return null;
			pakName = String.format("voice%02d", Integer.valueOf(pakNo));
		} else {
			// Without the prefix pakName stays null, and string concatenation opens basePath +
			// "null.pak"; when that file is absent null is returned.
			pakName = null;
		}
		String entryName = (s.toUpperCase() + ".ogg").trim();
		byte[] countBuf = new byte[4];
		byte[] markBuf = new byte[8];
		byte[] numBuf = new byte[16];
		byte[] nameBuf = new byte[32];

		RandomAccessFile file;
		try {
			file = new RandomAccessFile(PathConfig.basePath + pakName + ".pak", "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		file.readFully(markBuf, 0, 8);
		// The first eight bytes, trimmed, must read "filemark".
		if (!new String(markBuf).trim().equals("filemark")) {
			file.close();
			return null;
		}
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
			// Records are tried in ring order from the one after the last hit: with 10 entries and
			// m_cacheNumber 3 the order is 4 to 10, then 1 to 3. A hit on record 10 stores 0, so
			// the next search starts at 1.
			int index = (m_cacheNumber + n) % entryCount + 1;
			int pos = index * 64;
			file.seek(pos);
			file.read(nameBuf);
			if (!new String(nameBuf).trim().equals(entryName)) continue;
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
			file.close();
			return null;
		}

		String voiceDir = PathConfig.basePath + "voices/";
		File outFile = new File(voiceDir + fileName);
		// A file of the same size already in "voices/" is reused without copying.
		if (!(outFile.exists() && outFile.length() == entrySize)) {
			FileOutputStream stream;
			try {
				stream = new FileOutputStream(outFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				stream = null;
			}
			OutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
			long dataPos = dataStart + entryOffset;
			try {
				file.seek(dataPos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] buffer;
			// The buffer is never larger than the bytes still to copy: a 1500-byte entry is read
			// as 1024 and then 476 bytes.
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

	/**
	 * An expression that evaluates to null ends the command without a jump; flagOnJump and
	 * flagOnWait behave alike.
	 */
	public void flagOffJump(Vector<Object> vector) {
		Object o = evaluate(GlobalMacro.toStringAny(PARAM(vector, 0)));
		if (o == null) return;
		if (!m_database.getFlagWithKey(GlobalMacro.ObjectToInt(o))) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	/**
	 * Jumps when bit 8 of the mail is clear.
	 */
	public void flagOffJump_MailReply(Vector<Object> vector) {
		int mailIndex = ParamEvaluator.evaluateIntParam(this, vector, 0);
		if ((m_database.mailFlag[mailIndex] & 8) == 0) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	/**
	 * Jumps when bit 4 of the mail is clear; flagOnJump_MailView jumps when it is set.
	 */
	public void flagOffJump_MailView(Vector<Object> vector) {
		int mailIndex = ParamEvaluator.evaluateIntParam(this, vector, 0);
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
		int mailIndex = ParamEvaluator.evaluateIntParam(this, vector, 0);
		if ((m_database.mailFlag[mailIndex] & 1) != 0) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	public void flagOnJump_MailReplySend(Vector<Object> vector) {
		int mailIndex = ParamEvaluator.evaluateIntParam(this, vector, 0);
		if ((m_database.mailFlag[mailIndex] & 0x10) != 0) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	public void flagOnJump_MailView(Vector<Object> vector) {
		int mailIndex = ParamEvaluator.evaluateIntParam(this, vector, 0);
		if ((m_database.mailFlag[mailIndex] & 4) != 0) {
			m_pScriptParser.gotoLabel(GlobalMacro.toStringAny(PARAM(vector, 1)));
		}
	}

	/**
	 * Blocks the calling thread in 10 ms sleeps until the flag is cleared elsewhere. Flag 451
	 * returns at once when there is no sub engine.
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
	}

	public boolean getAchievementInOffline(int i) {
		return true;
	}

	/**
	 * Stores the BGM position in milliseconds in variable 2179; a missing player throws.
	 */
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
	 * Writes 1 or 0 to thread variable 7: kind 1 tests that no voice plays, 2 that no BGM plays, 5
	 * that the display's engine skips; other kinds write 0. Exceptions are swallowed and leave the
	 * variable unchanged.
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

	/**
	 * Stores the voice position in milliseconds in variable 2172; a missing player throws.
	 */
	public void getVoicePos(Vector<Object> vector) {
		setOnlyVarValue(2172, m_sndVOC.pPlayer.getCurrentPosition());
	}

	/**
	 * Volume factor for a voice file: an entry for its first four characters wins; otherwise the
	 * "WOMAN" entry is used when the prefix is one of the six listed and "MAN_" otherwise. Names
	 * shorter than four characters get 1.0.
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
		int index = ParamEvaluator.evaluateIntParam(this, vector, 0);
		m_pDisplay.initBG(index);
	}

	public void initCHA(Vector<Object> vector) {
		int index = ParamEvaluator.evaluateIntParam(this, vector, 0);
		m_pDisplay.initCHA(index);
	}

	/**
	 * Resets per-play state for a new or loaded game: counters and text position, voice and
	 * message, history, every sound, the phase stack, 100 zeroed thread variables and the thread
	 * sleep; a running sub engine is stopped and dropped.
	 */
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
		// m_nAcVoice gets a random number from 0 to 11406.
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
		m_threadVariables = new Vector<>(100);
		Integer zero = 0;
		for (int i = 0; i < 100; i++) {
			m_threadVariables.add(zero);
		}
		if (m_pSubThreadEngine != null) {
			m_pSubThreadEngine.stopScript();
			m_pSubThreadEngine = null;
		}
		theadWaitStartTime = 0.0;
		threadSleeepDuration = 0.0;
	}

	/**
	 * Creates the twelve products, entry 0 starting at status 1, then initialises the
	 * BillingManager singleton.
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

	/**
	 * The raw parameter is the effect slot, used without evaluate.
	 */
	public void initSE(Vector<Object> vector) {
		removeSound(1, GlobalMacro.ObjectToInt(PARAM(vector, 0)));
	}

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
	 * Polled from onProcess when no thread runs: phase 0 waits for checkResource and then opens
	 * the store or loads the system scripts and the game view; 2004 goes back to 0; 2001 reports a
	 * download error after 90 seconds without progress unless messages are interrupted; 2002
	 * starts extraction.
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

	/**
	 * Accepts only text Integer.parseInt accepts, so "0x10", "1.5" and values beyond the int range
	 * give false.
	 */
	public boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True while the engine timer exists, that is from runScript until stopScript.
	 */
	public boolean isRunning() {
		return m_engineTimer != null;
	}

	// binary search; returns the index, or -(insertion point + 1) when absent
	public int isSafeScript(String s) {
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
	 * Skipping needs flag 3100; for type 2 the current line must also have been read before.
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
	 * True whenever a player object exists, and playVOC creates one even when there is no voice to
	 * play.
	 */
	public boolean isVocPlaying() {
		return m_sndVOC.pPlayer != null;
	}

	/**
	 * Always loads the script named by StringTable entry 1846 at the given label.
	 */
	public void jump(Vector<Object> vector) {
		String label = GlobalMacro.toStringAny(PARAM(vector, 0));
		m_pScriptParser.loadScript(StringTable.get(1846), label, null);
	}

	public void label(Vector<Object> vector) {}

	/**
	 * The slot is 1-based; a name starting "$W" is evaluated, so "$W(120)" uses the text held in
	 * variable 120.
	 */
	public void loadBG(Vector<Object> vector) {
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
	 * 0 for limits of 0 or less, else a value from 0 to last−1.
	 */
	public int getRandomInt(int last){
		if (last <=0 ) return 0;
		return new Random().nextInt(last);
	}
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


    /**
     * Shows a voiced message. Parameter 0 is the voice file and 1 the evaluated animation mode.
     * The name before the bracket marker is translated by splitName and the text from the bracket
     * on kept by splitMess. The message joins the history, phase 7 is pushed, the panel built, the
     * voice started and the text displayed; in phase 1013 the script stops after committing.
     */
    public void mes2v(Vector<Object> param) {
        if (m_arrHisMess.size() > 101) {
            m_arrHisMess.remove(0);
        }

        String fileName = null;
        if (m_stMess != null) {
            fileName = m_stMess.strVoc;
        }
        if (fileName != null) {
            new File(PathConfig.basePath
                    + "voices/"
                    + fileName + StringTable.getString(1769)).delete();
        }

        m_stMess = new MESDATA();
        Object[] param2 = param.toArray();
        String result = "";
        // Parameters from index 3 on are joined, each followed by separator 152, and the last
        // separator is cut off. This needs at least four parameters; with exactly three, result is
        // empty and substring(0, -1) throws.
        for (int i = 3; i < param2.length; i++) {
            result += param2[i].toString() + StringTable.getString(152);
        }
        result = result.substring(0, result.length() - StringTable.getString(152).length());

        Vector<Object> param1 = new Vector<Object>(Arrays.asList(param2[0], param2[1], param2[2], result));

        m_stMess.strVoc = GlobalMacro.toStringAny(PARAM(param1, 0));
        m_stMess.strName = splitName(GlobalMacro.toStringAny(PARAM(param1, 3)));
        m_stMess.strMes = splitMess(GlobalMacro.toStringAny(PARAM(param1, 3)));

        // Language 1 uses plain double quotes in place of the corner brackets.
        if (1 == GlobalMacro.getLangIndex()) {
            m_stMess.strMes = m_stMess.strMes.replace("「", "\"");
            m_stMess.strMes = m_stMess.strMes.replace("」", "\"");
        }

        m_stMess.animateChara = ParamEvaluator.evaluateIntParam(this, param1, 1);

        m_strName = m_stMess.strName;
        m_arrHisMess.add(m_stMess);

        m_nTextX = 0;
        m_nTextY = 0;

        setGamePhase(7);
        m_pDisplay.makeTextPanel();

        //음성을 봉독한다.
        playVOC(null);

        if (this.getGamePhase() == 1013)
        {
            m_database.commitDataBase();

            stopScript();
            return;
        }

        //글귀표시
        m_pDisplay.messageDisplay((int) (m_messageSpeed * 0.9));

        m_database.commitDataBase();

        //전화가 오지 않을 때로 설정
        m_bPhoneAutoDisable = getFlag(2623);
        setFlag(2623, false);

        if (isAuto()) {
            int nWaitCount;
            if (!isVocPlaying()) {
                // Auto mode waits in 100 ms steps: one per character without voice, so 25
                // characters wait 2.5 s; with voice (seconds in variable 2178 + 1) / 0.1 steps, so
                // a 3 s clip waits 4 s. Skipping ends the wait early.
                nWaitCount = m_stMess.strMes.length();
            } else {
                nWaitCount = (int) ((GlobalMacro.ObjectToInt(getValueForVariable(2178)) + 1.0f) / 0.1f);
            }

            //잠시 대기한다.
            while ((nWaitCount) > 0) {
                if (isSkipping()) break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                nWaitCount--;
            }
        }

        // Flag 2610 ends the command here. If the phase has moved to 8 and neither the sub engine
        // nor a movie is running, the state is saved to slot 49, the slot loadResume reads.
        int nPhase = getGamePhase();
        boolean bLoop = getFlag(2610);

        if (bLoop)
            return;

        if (nPhase == 8) {
            if (m_pSubThreadEngine != null) {
                if (m_pSubThreadEngine.isRunning())
                    return;
            }
            try {
                if (m_movPlayer != null) {
                    if (m_movPlayer.isPlaying())
                        return;
                }
            } catch (Exception e) {
            }
            m_pDisplay.m_pEngine.saveGamePhase(49, true);
        }

    }

    /**
     * title : mes(メッセージ문글)
     * description : 보통문글을 출력한다.
     *
     */
    public void mes(Vector<Object> param) {
        // Unvoiced message: the name comes from the first parameter only and the text from all
        // parameters joined with separator 152. A text without a name is shown whole. At least one
        // parameter is needed, or the trailing-separator cut gets a negative end and throws.
        if (m_arrHisMess.size() > 101) {
            m_arrHisMess.remove(0);
        }

        String fileName = null;
        if (m_stMess != null) {
            fileName = m_stMess.strVoc;
        }
        if (fileName != null) {
            new File(PathConfig.basePath
                    + "voices/"
                    + fileName + StringTable.getString(1769)).delete();
        }

        m_stMess = new MESDATA();
        // the name is taken from the first parameter alone, the message from all of them joined
        m_stMess.strName = splitName(GlobalMacro.toStringAny(PARAM(param, 0)));
        Object[] param2 = param.toArray();
        String result = "";
        for (int i = 0; i < param2.length; i++) {
            result += param2[i].toString() + StringTable.getString(152);
        }
        result = result.substring(0, result.length() - StringTable.getString(152).length());
        Object[] param1 = {
                result
        };

        Vector<Object> param3 = new Vector<Object>(Arrays.asList(param1));
        if (m_stMess.strName.equals(""))
            m_stMess.strMes = GlobalMacro.toStringAny(PARAM(param3, 0));
        else
            m_stMess.strMes = splitMess(GlobalMacro.toStringAny(PARAM(param3, 0)));

        m_arrHisMess.add(m_stMess);
        m_strName = m_stMess.strName;

        m_nTextX = 0;
        m_nTextY = 0;
        setGamePhase(7);
        m_pDisplay.makeTextPanel();

        //음성을 봉독한다.
        playVOC(null);
        //글귀표시
        m_pDisplay.messageDisplay((int) (m_messageSpeed * 0.9));

        m_database.commitDataBase();

        //전화가 오지 않을 때로 설정
        m_bPhoneAutoDisable = getFlag(2623);
        setFlag(2623, false);

        if (isAuto()) {
            //잠시 대기한다.
            int nWaitCount = m_stMess.strMes.length();
            while ((nWaitCount) > 0) {
                if (isSkipping()) break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                nWaitCount--;
            }
        }

        int nPhase = getGamePhase();
        boolean bLoop = getFlag(2610);

        if (bLoop)
            return;

        if (nPhase == 8) {
            if (m_pSubThreadEngine != null) {
                if (m_pSubThreadEngine.isRunning())
                    return;
            }
            try {
                if (m_movPlayer != null) {
                    if (m_movPlayer.isPlaying())
                        return;
                }
            } catch (Exception e) {
            }
            m_pDisplay.m_pEngine.saveGamePhase(49, true);
        }
    }

    /*
      * title : loadSystemScript(Load System Script) description : load system
      * script to Hash.
      */
    public void loadSystemScript() {
        // Labels of both scripts share one table. The script names (StringTable 2104, 2105) keep equal
        // labels from colliding.
        macrosysLabelTable = new HashMap<String, Object>(1000);

        // Both scripts are read as UTF-8 resource text named by StringTable entries 1908 and 1909.
        macrosysScript = GlobalMacro.getResourceText(AppHolder.activity,
                StringTable.getString(1908),
                "UTF-8");
        macrosys2Script = GlobalMacro.getResourceText(AppHolder.activity,
                StringTable.getString(1909)
                , "UTF-8");

        int index = 0;
        for (String str : macrosysScript) {
            if (str.startsWith("#label ")) {
                str = str.substring(7).trim();
                macrosysLabelTable.put(String.format("%s:%s", StringTable.getString(2104), str.toUpperCase()), index);
            }
            index++;
        }

        index = 0;
        for (String str : macrosys2Script) {
            if (str.startsWith("#label ")) {
                str = str.substring(7).trim();
                macrosysLabelTable.put(String.format("%s:%s", StringTable.getString(2105), str.toUpperCase()), index);
            }
            index++;
        }
    }

    /*
      * title : loadGameOption(Load game option) description : load or generate
      * data for game option
      */
    public boolean loadGameOption() {
        m_nBGMVolum = GlobalMacro.ObjectToInt(m_database.gameOption.get(StringTable.getString(1891)));
        m_nEFFVolum = GlobalMacro.ObjectToInt(m_database.gameOption.get(StringTable.getString(1892)));
        m_nVOCVolum = GlobalMacro.ObjectToInt(m_database.gameOption.get(StringTable.getString(1893)));
        m_messageSpeed = GlobalMacro.ObjectToInt(m_database.gameOption.get(StringTable.getString(1894)));
        m_fPhoneTrigger = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1895)));
        m_fAdjustVolume = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1896)));
        m_fTipsInfo = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1897)));
        if (m_database.gameOption.get(StringTable.getString(1898)) == null) {
            m_fSensorDetect = true;
        } else {
            m_fSensorDetect = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1898)));
        }
        m_fAutoSaveForScene = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1899)));
        m_fAutoSaveForPhoneCall = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1900)));
        m_fAutoSaveForNewMail = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1901)));
        m_nScreenMode = GlobalMacro.ObjectToInt(m_database.gameOption.get(StringTable.getString(1902)));
        if (m_database.gameOption.get(StringTable.getString(1902)) == null)
            m_nScreenMode = 1;

        //전화가 오는 조건비트에 설치한다.
        setFlag(3998, m_fPhoneTrigger);

        //app context에 화면모드를 설정한다
        AppHolder.getInstance().screenMode = m_nScreenMode;

        //volume table을 읽는다.
        HashMap<String, Object> HashTable = (HashMap<String, Object>) m_database.gameOption.get(StringTable.getString(1903));
        if (HashTable != null)
            volumeTable = HashTable;
        else {
            volumeTable = new HashMap<String, Object>();
            volumeTable.put(StringTable.getString(1904), 100);
            volumeTable.put(StringTable.getString(1860), 70);
            volumeTable.put(StringTable.getString(1858), 70);
            volumeTable.put(StringTable.getString(1857), 70);
            volumeTable.put(StringTable.getString(1861), 70);
            volumeTable.put(StringTable.getString(1863), 70);
            volumeTable.put(StringTable.getString(1859), 70);
            volumeTable.put(StringTable.getString(1864), 70);
            volumeTable.put(StringTable.getString(1865), 70);
            volumeTable.put(StringTable.getString(1706), 70);
            volumeTable.put(StringTable.getString(1905), 70);
            volumeTable.put(StringTable.getString(1906), 70);
            volumeTable.put(StringTable.getString(1907), 70);
        }

        return true;
    }

    /*
      * title : loadGamePhase(Load game phase) description : bring a game phase
      * stored in permanent data table.
      */
    public boolean loadGamePhase(int nSaveIndex, boolean bAfterLoadPlay) {
        // The view restores its last state with a duration of 1.0 after the data loads, whatever
        // the result.
        boolean bOk = m_database.loadGameData(nSaveIndex, bAfterLoadPlay);
        m_pDisplay.loadLastGameState(1.0);
        return bOk;
    }

    /**
     * title : loadStart
     * description : 저장된 정보를 읽은후 스크립트를 다시 실행한다.
     *
     */

    public boolean loadStart(int nSaveIndex, boolean bAfterLoadPlay) {
        stopScript();
        if (m_pSubThreadEngine != null)
            m_pSubThreadEngine.stopScript();
        m_bTitle = false;
        m_bSuspend = true;
        initGameValue();
        m_pDisplay.resetGameView();

        boolean bOK = false;
        if (nSaveIndex == -1)
            m_database.initGameData();
        else
            bOK = loadGamePhase(nSaveIndex, bAfterLoadPlay);

        setVarForKey(2250, new String());
        m_pScriptParser.loadParserState();
        runScript();
        loadSound();

        return bOK;
    }



    /**
     * Continues from slot 49, the save written by mes, mes2v and purchase, without resetting game
     * values.
     */
    public void loadResume() {
        stopScript();
        if (m_pSubThreadEngine != null)
            m_pSubThreadEngine.stopScript();
        m_database.loadGameData(49, true);
        m_pScriptParser.loadParserState();
        runScript();
        loadSound();
    }

    /*
      * title : phoneMailClear(전화 메일 초기화) description : 전화 메일을 초기화한다
      */
    public void phoneMailClear(Vector<Object> param) {
        // Clears all 646 mail flags and the unread list.
        for (int i = 0; i <= 645; i++) {
            m_database.mailFlag[i] = 0;
        }
        m_database.m_unReadMail.clear();
    }

    public void myMovieFinishedCallback() {
        destroyMoviePlayer();
    }

    public void phone_load(Vector<Object> vctParam) {

    }

    /**
     * Only posts message 10 with the mode and position; the main thread builds the view.
     */
    public void loadPhoneWebView(Point pos, int nMode) {
        String strWebSiteUrl = "http://www.google.com";
        m_strWebUrl = strWebSiteUrl;

        Message msg = new Message();
        msg.what = 10;
        msg.arg1 = nMode;
        msg.obj = pos;
        handler.sendMessage(msg);
    }

    /**
     * Opens the address in another app through an Intent whose action is StringTable entry 1653.
     */
    public void loadWebView(String strWebSiteUrl) {
        Uri uri = Uri.parse(strWebSiteUrl);
        Intent it = new Intent(StringTable.getString(1653), uri);
        AppHolder.activity.startActivity(it);
    }

    public void onPause() {
        m_bGamePause = true;
    }

    /**
     * Phase 1004 refreshes the store; download phase 6780 reports the end of a download to the
     * activity; in phase 217 a purchased product restarts download phase 0 and otherwise play
     * returns to the preview. The product id is then cleared.
     */
    public void onResume() {
        m_bGamePause = false;
        if (getGamePhase() == 1004)
            m_pDisplay.resetStore();
        else if (m_nDownloadPhase == 6780)
            AppHolder.activity.onDownloadEnded();
        else if (getGamePhase() == 217) {
            boolean isProductAvailable = ProductChecker.check(m_strProductID);
            if (isProductAvailable) {
                m_nDownloadPhase = 0;
            } else {
                returnPreview();
            }
        }

        m_strProductID = "";

    }

    /**
     * Restarts sounds from their saved parameter vectors: variable 500 BGM, 504 ring, 505
     * vibration, 501 to 503 effect slots 0 to 2. A saved empty BGM vector stops the music, while
     * empty vectors for the others are skipped.
     */
    public void loadSound() {
        Vector<Object> _param;

        _param = (Vector<Object>) getValueForVariable(500);
        if (_param != null) {
            playBGM(_param);
        }
        _param = (Vector<Object>) getValueForVariable(504);
        if ((_param != null) && (_param.size() != 0)) {
            playRing(_param);
        }
        _param = (Vector<Object>) getValueForVariable(505);
        if ((_param != null) && (_param.size() != 0)) {
            playVibration(_param);
        }
        _param = (Vector<Object>) getValueForVariable(501);
        if ((_param != null) && (_param.size() != 0)) {
            playSE(_param);
        }
        _param = (Vector<Object>) getValueForVariable(502);
        if ((_param != null) && (_param.size() != 0)) {
            playSE(_param);
        }
        _param = (Vector<Object>) getValueForVariable(503);
        if ((_param != null) && (_param.size() != 0)) {
            playSE(_param);
        }
    }

    public void lpUp() {
    }

    /**
     * Marks the game destroyed, drops the players, closes the constant database and cancels the
     * BGM seek timer.
     */
    public void onDestory() {
        m_bGameDestory = true;
        m_movPlayer = null;
        m_webView = null;
        if (m_database != null) {
            if (m_database.m_constdb != null) {
                m_database.m_constdb.close();
                m_database.m_constdb = null;
            }
        }
        if (m_bgmSeekTimer != null) {
            m_bgmSeekTimer.cancel();
            m_bgmSeekTimer = null;
        }
    }

    /**
     * The frame count becomes seconds and then 500 wait ticks per second: 60 frames wait 500
     * ticks. A negative value stops the script; while skipping nothing waits.
     */
    public void mwait(Vector<Object> param) {
        float fWaitCount = GlobalMacro.ObjectToFloat(evaluate(GlobalMacro.toStringAny(PARAM(param, 0)))) / 60;//60(fps)로부터 나누기
        if (!m_pDisplay.m_pEngine.isSkipping()) {
            if (fWaitCount < 0)
                stopScript();
            else {
                m_nWaitCount = (int) (fWaitCount * 500);
            }
        }
    }

    /**
     * Opens the text panel and waits 500 ticks unless skipping.
     */
    public void messWindowOpenWait(Vector<Object> param) {
        m_pDisplay.makeTextPanel();

        if (!m_pDisplay.m_pEngine.isSkipping()) {
            m_nWaitCount = 500;
        }
    }

    /**
     * Hides and clears the panel, then waits 500 ticks unless skipping.
     */
    public void messWindowCloseWait(Vector<Object> param) {
        m_pDisplay.hideTextPanel();
        m_pDisplay.m_vwTextPanel.initMessageCanvas();
        m_pDisplay.m_vwTextPanel.initOldMessData();
        if (!m_pDisplay.m_pEngine.isSkipping()) {
            m_nWaitCount = 500;
        }
    }

    /**
     * Render-thread step for each frame: overlays are checked, the canvas cleared, a deferred
     * command run, and the download state polled when no thread runs.
     */
    public void onProcess(Canvas canvas, boolean isThreadRunning) {
        // 쓰레드안에서 수행
        if (m_bInterruptMes)
            return;

        checkVideoPlay(canvas);
        check3DEffect(canvas);
        canvas.save();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();
        runScriptOnProcess();
        if (!isThreadRunning)
            innerThread();

    }

    /**
     * Pauses the voice and stops the character animation; errors are logged.
     */
    public void pauseVoc() {
        if (m_sndVOC.pPlayer != null) {
            try {
                if (m_sndVOC.pPlayer.isPlaying()) {
                    m_sndVOC.pPlayer.pause();
                }

                m_pDisplay.stopCHRAnimation();
            } catch (Exception e) {
                String strError = "Mediaplayer pause=" + e.getMessage();
                Log.i(StringTable.getString(1765), strError);
            }
        }
    }


	/**
	 * Starts BGM from script parameters and saves them in variable 500 for loadSound. No
	 * parameters stop the music and save an empty vector. A name starting "$W" is evaluated; an
	 * empty result returns before anything is saved.
	 */
	public void playBGM(Vector<Object> szParam) {
		String strSound;
		if (szParam.size() == 0) {
			playBGM(null, 100);
			szParam = new Vector<Object>();
		} else {
			strSound = GlobalMacro.toStringAny(PARAM(szParam, 0));
			if (strSound.startsWith("$W")) {
				strSound = GlobalMacro.toStringAny(evaluate(strSound));
				if (strSound.length() == 0)return;
			}
			this.playBGM(strSound, 100);
		}
		this.setVarForKey(500, szParam);
	}

	/**
	 * Runs playBGM2 on a new thread and reports true at once, whether or not the file exists.
	 */
	public boolean playBGM(String strSound, int nChannelVol) {
		runBGMCommand thread = new runBGMCommand(strSound, nChannelVol);
		thread.start();
		return true;
	}

	/**
	 * Plays a BGM file by name. Null or empty stops and releases the player. Names are lower-cased
	 * and get the extension from StringTable entry 1910 unless they end in 1910 or 1911; if that
	 * file already plays nothing changes. The file is looked for under "sounds/" with, then
	 * without, the added extension. Variables 2194 and 2195 get the names, 2171 the length in
	 * seconds and 2172 a zero position.
	 */
	public boolean playBGM2(String strSound, int nChannelVol) {
		String strTag = StringTable.get(1765);
		if (strSound == null || strSound.length() == 0) {
			if (m_sndBGM.pPlayer != null) {
				m_sndBGM.isValid = false;
				try {
					m_sndBGM.pPlayer.stop();
				} catch (Exception ex) {
					Log.i(strTag, "Mediaplayer stop=" + ex.getMessage());
				}
				m_sndBGM.pPlayer.release();
				m_sndBGM.pPlayer = null;
			}
			if (m_sndBGM.strSound != null) {
				m_sndBGM.strSound = null;
			}
			return false;
		}
		String strName = strSound.toLowerCase();
		strSound = strName;
		if (!strSound.endsWith(StringTable.get(1910))
				&& !strSound.endsWith(StringTable.get(1911))) {
			strSound = TextUtil.concat(strName,
					StringTable.get(1910));
		}

		if (m_sndBGM.pPlayer != null) {
			if (strSound.equals(m_sndBGM.strSound)) {
				return false;
			} else {
				m_sndBGM.isValid = false;
				try {
					m_sndBGM.pPlayer.stop();
				} catch (Exception ex) {
					Log.i(strTag, "Mediaplayer stop=" + ex.getMessage());
				}
				m_sndBGM.pPlayer.release();
				m_sndBGM.pPlayer = null;
			}
		}
		if (m_sndBGM.strSound != null) {
			m_sndBGM.strSound = null;
		}

		this.setOnlyVarValue(2195, strSound);

		String strPath = new StringBuilder().append(PathConfig.basePath)
				.append("sounds/")
				.append(strSound)
				.append(StringTable.get(1769)).toString();

		File file = new File(strPath);
		if (!file.exists()) {

			strPath = new StringBuilder().append(PathConfig.basePath)
					.append("sounds/")
					.append(strName)
					.append(StringTable.get(1769)).toString();

			File file2 = new File(strPath);
			if (!file2.exists()) {
				return false;
			}
			strSound = strName;
		}

		this.m_sndBGM.pPlayer = new MediaPlayer();
		this.m_sndBGM.pPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_sndBGM.strSound = strSound;

		// -1 means full channel volume 100; other negative values keep the previous channel
		// volume.
		if (nChannelVol == -1) {
			m_sndBGM.nChannelVol = 100;
		} else if (nChannelVol > -1) {
			m_sndBGM.nChannelVol = nChannelVol;
		}

		int fadein = GlobalMacro.ObjectToInt(getValueForVariable(1083));
		// A fade-in time in variable 1083 is used once and cleared; the player starts at volume 0
		// and fadeVolumeCallBack raises it on its own thread.
		if (!this.isSkipping() && fadein != 0) {
			setOnlyVarValue(1083, 0);
			float nBgmVol = (float) ((float) (m_nBGMVolum * m_sndBGM.nChannelVol / 100.0) / (float) 100.0);
			HashMap data = new HashMap();
			data.put(StringTable.get(1766), m_sndBGM.pPlayer);
			data.put(StringTable.get(1768), 0);
			data.put(StringTable.get(689), nBgmVol);
			data.put(StringTable.get(1767), fadein);
			m_sndBGM.pPlayer.setVolume(0, 0);
			fadeVolumeCallBack callback = new fadeVolumeCallBack(data);
			Thread t = new Thread(callback);
			t.start();
		} else {
			float nBgmVol = (float) ((float) (m_nBGMVolum * m_sndBGM.nChannelVol / 100.0) / (float) 100.0);
			m_sndBGM.pPlayer.setVolume(nBgmVol, nBgmVol);
		}

		FileInputStream fis;
		try {
			fis = new FileInputStream(strPath);
			FileDescriptor fd = fis.getFD();
			m_sndBGM.pPlayer.setDataSource(fd);
			fis.close();
			m_sndBGM.pPlayer.prepare();
			m_sndBGM.pPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					float nBgmVol = (float) (m_nBGMVolum * m_sndBGM.nChannelVol / 100.0) / (float) 100.0;
					m_sndBGM.pPlayer.setVolume(nBgmVol, nBgmVol);
					m_sndBGM.pPlayer.start();
				}

			});

			m_sndBGM.pPlayer.start();
			m_sndBGM.isValid = true;
			m_sndBGM.pPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (m_sndBGM.strSound != null) {
						m_sndBGM.strSound = null;
					}
				}
			});
			m_sndBGM.pPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int extra, int arg2) {
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						m_sndBGM.pPlayer = null;
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		setOnlyVarValue(2194, strName);
		// Two names are recorded under other BGM names for the heard-music flags.
		if (strName.equals(StringTable.get(1912))) {
			strName = "bgm54st";
		}
		if (strName.equals(StringTable.get(1913))) {
			strName = "bgm50st";
		}
		this.m_database.setBGMFlag(strName);

		int nDuration = 0;
		nDuration = m_sndBGM.pPlayer.getDuration();

		setOnlyVarValue(2172, 0);
		setOnlyVarValue(2171, nDuration / 1000);
		return true;
	}

	/**
	 * Plays a sound file in effect slot index after stopping whatever it held. Slot 2 also clears
	 * the ring and vibration variables 504 and 505. While skipping only looping sounds start.
	 * Returns false when the name is empty or the file is missing, leaving the slot empty.
	 */
	public boolean playEFF(final String strSound, int nChannelVol, final int index, final boolean bLoop) {
		if (m_sndEFF[index].pPlayer != null) {
			String tag = StringTable.get(1765);

			try {
				m_sndEFF[index].pPlayer.stop();
			} catch (Exception ex) {
				Log.i(tag, "Mediaplayer stop=" + ex.getMessage());
			}
			m_sndEFF[index].pPlayer.release();
			m_sndEFF[index].pPlayer = null;
		}
		if (index == 2) {
			this.setVarForKey(504, new Vector<Object>());
			this.setVarForKey(505, new Vector<Object>());
		}
		if (m_sndEFF[index].strSound != null) {
			m_sndEFF[index].strSound = null;
		}

		if (strSound == null || strSound.length() == 0 || (this.isSkipping() && !bLoop)) {
			return false;
		}

		String path;
		path = new StringBuilder().append(PathConfig.basePath).
				append("sounds/").
				append(strSound).
				append(StringTable.get(1769)).
				toString();

		File f = new File(path);
		if (f.exists() == false) {
			return false;
		}
		m_sndEFF[index].pPlayer = new MediaPlayer();

		FileInputStream fis;
		try {
			fis = new FileInputStream(path);
			FileDescriptor fd = fis.getFD();
			m_sndEFF[index].pPlayer.setDataSource(fd);
			fis.close();
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			e.printStackTrace();
		}

		m_sndEFF[index].strSound = strSound;
		if (nChannelVol == -1) {
			m_sndEFF[index].nChannelVol = 100;
		} else if (nChannelVol > -1) {
			m_sndEFF[index].nChannelVol = nChannelVol;
		}
		m_sndEFF[index].bLoop = bLoop;


		// A fade-in from variable 1084 runs fadeVolumeCallBack on the calling thread, so this call
		// blocks for the fade: 60 frames block about one second.
		int fadein = GlobalMacro.ObjectToInt(getValueForVariable(1084));
		if (!this.isSkipping() && fadein != 0) {
			setOnlyVarValue(1084, 0);
			float nBgmVol = (float) ((float) (m_nEFFVolum * m_sndEFF[index].nChannelVol / 100.0) / (float) 100.0);
			HashMap data = new HashMap();
			data.put(StringTable.get(1766), m_sndEFF[index].pPlayer);
			data.put(StringTable.get(1768), 0);
			data.put(StringTable.get(689), nBgmVol);
			data.put(StringTable.get(1767), fadein);
			m_sndEFF[index].pPlayer.setVolume(0, 0);
			fadeVolumeCallBack callback = new fadeVolumeCallBack(data);
			setOnlyVarValue(1084, 0);
			callback.run();
		} else {
			float nBgmVol = (float) ((float) (m_nEFFVolum * m_sndEFF[index].nChannelVol / 100.0) / (float) 100.0);
			m_sndEFF[index].pPlayer.setVolume(nBgmVol, nBgmVol);
		}

		if (m_sndEFF[index].bLoop) {
			m_sndEFF[index].pPlayer.setLooping(true);
		}

		try {
			m_sndEFF[index].pPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_sndEFF[index].pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying());
		m_sndEFF[index].pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur());
		try {
			m_sndEFF[index].pPlayer.start();
		} catch (Exception ex) {
			String tag = StringTable.get(1765);
			String msg = "Mediaplayer start=" + ex.getMessage();
			Log.i(tag, msg);
		}

		return true;
	}

	/**
	 * The movie is copied by convertMovie on the calling thread first; the main thread then plays
	 * it from message 0, which carries the name, fade, layer and repeat state.
	 */
	public boolean playMovie(String strMovie, boolean bFade, int nLayout, int repeatState) {
		convertMovie(strMovie);
		Message msg = new Message();
		msg.what = 0;
		HashMap data = new HashMap();
		data.put(StringTable.get(1914), strMovie);
		data.put("bFade", bFade);
		data.put("_layer", nLayout);
		data.put("_repeat", repeatState);
		msg.obj = data;
		handler.sendMessage(msg);

		return true;
	}

	/**
	 * One parameter plays the evaluated name looping in slot 2 after pausing BGM; two parameters
	 * play the second once in the slot given by the first. An empty evaluated name returns without
	 * saving. The parameters are kept in variable 504.
	 */
	public void playRing(Vector<Object> szParam) {
		if (szParam.size() == 0) return;
		int nIdx;
		String strFile;
		if (szParam.size() == 1) {
			String strParam = GlobalMacro.toStringAny(PARAM(szParam, 0));
			strFile = GlobalMacro.toStringAny(this.evaluate(strParam));
			if (strFile.length() == 0) return;
			this.stopSound(0, 0);
			this.playEFF(strFile, 100, 2, true);
		} else {
			nIdx = ParamEvaluator.evaluateIntParam(this, szParam, 0);
			String strParam = GlobalMacro.toStringAny(PARAM(szParam, 1));
			strFile = GlobalMacro.toStringAny(this.evaluate(strParam));
			if (strFile.length() == 0) return;
			this.playEFF(strFile, 100, nIdx, false);
		}
		this.setVarForKey(504, szParam);
	}


	/**
	 * Parameters: slot, file, and optionally more files with a loop flag last. With more than two,
	 * one file is picked at random from parameter 1 to len−2: for [0, a, b, c, 1] it is a, b or c,
	 * looping. Variable 501 + slot is cleared first and keeps the parameters only for looping
	 * sounds, so loadSound restarts only those.
	 */
	public void playSE(Vector<Object> szParam) {
		if (szParam.size() == 0) return;

		int nIdx = GlobalMacro.ObjectToInt(PARAM(szParam, 0));
		String strFile = GlobalMacro.toStringAny(PARAM(szParam, 1));
		int len = szParam.size();
		boolean bLoop = false;
		if (szParam.size() > 2) {   //play random SE
			bLoop = GlobalMacro.ObjectToBoolean(GlobalMacro.toStringAny(PARAM(szParam, len - 1)));
			int nCount = len - 2;
			Random rand = new Random();
			int nx = rand.nextInt((nCount <= 0) ? 1 : nCount) + 1;

			strFile = GlobalMacro.toStringAny(PARAM(szParam, nx));
		}

		nIdx += 501;

		this.setVarForKey(nIdx, new Vector<Object>());
		this.playEFF(strFile, 100, nIdx - 501, bLoop);
		if (bLoop) {
			this.setVarForKey(nIdx, szParam);
		}
	}

	/**
	 * Plays the voice of m_stMess. The old player is released first; a new one is created even
	 * when there is no voice or the engine skips, and then nothing else happens. A missing file
	 * records the name in variable 2180 and stops there. After start the thread sleeps 200 ms,
	 * then a Visualizer and Equalizer attach to the audio session and FFT frames go to GameView.
	 * BGM and effects drop to half volume.
	 */
	public void playVOC(Object obj) {
		if (this.m_sndVOC.pPlayer != null) {
			try {
				m_sndVOC.pPlayer.stop();
			} catch (Exception ex) {
				String msg = "Mediaplayer stop=" + ex.getMessage();
				Log.i(StringTable.get(1765), msg);
			}
			m_sndVOC.pPlayer.release();
			m_sndVOC.pPlayer = null;
			m_pDisplay.stopCHRAnimation();
			setOnlyVarValue(2179, 0);
			setOnlyVarValue(2178, 0);
		}

		m_sndVOC.pPlayer = new MediaPlayer();
		String strVoc = this.m_stMess.strVoc;
		if (strVoc == null || strVoc.length() == 0|| this.isSkipping()) {
			return;
		}
		// Variable 2181 records the requested voice before extraction; 2180 records it once
		// handled.
		this.setOnlyVarValue(2181, strVoc);
		String path = null;
		try {
			path = this.extractSound(2, strVoc);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (path == null || new File(path).exists() == false) {
			this.checkPurchase();

			this.setOnlyVarValue(2180, strVoc);
			return;
		}

		FileInputStream fis;
		try {
			fis = new FileInputStream(path);
			FileDescriptor fd = fis.getFD();
			this.m_sndVOC.pPlayer.setDataSource(fd);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		float nVocVolume = getVolume(strVoc) * m_nVOCVolum / 100;
		m_sndVOC.pPlayer.setVolume(nVocVolume, nVocVolume);

		try {
			m_sndVOC.pPlayer.prepare();
			m_sndVOC.pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying());
			m_sndVOC.pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur());
			m_sndVOC.pPlayer.start();

			// FFT capture of the voice output
			Thread.sleep(200);
			if (m_sndVOC.mVisualizer!=null)
			{
				m_sndVOC.mVisualizer.setEnabled(false);
				m_sndVOC.mVisualizer.release();
				m_sndVOC.mVisualizer=null;
			}

			if(m_sndVOC.mEqualizer!=null){
				m_sndVOC.mEqualizer.setEnabled(false);
				m_sndVOC.mEqualizer.release();
				m_sndVOC.mEqualizer=null;
			}

			m_sndVOC.mVisualizer=new Visualizer(m_sndVOC.pPlayer.getAudioSessionId());
			m_sndVOC.mVisualizer.setEnabled(false);
			m_sndVOC.mEqualizer=new Equalizer(0,m_sndVOC.pPlayer.getAudioSessionId());
			m_sndVOC.mEqualizer.setEnabled(true);
			m_sndVOC.mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			m_sndVOC.mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
					m_pDisplay.OnFftChanged(bytes);
				}

				public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {}
			}, Visualizer.getMaxCaptureRate() / 2, false, true);
			m_sndVOC.mVisualizer.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int nDuration = m_sndVOC.pPlayer.getDuration();
		// The length is capped at 10 s before it goes to variable 2178 in whole seconds: 12500 ms
		// stores 10.
		nDuration = (nDuration > 10000) ? 10000 : nDuration;

		this.changeSoundVol(false);

		this.setOnlyVarValue(2180, strVoc);
		this.setOnlyVarValue(2179, 0);
		this.setOnlyVarValue(2178, nDuration / 1000);
		m_pDisplay.startCHRAnimation();
	}

	/**
	 * Cancels any vibration timer, then, unless skipping, starts one that vibrates every 1000, 500
	 * or 300 ms for codes 1, 2 and 3; other codes only cancel.
	 */
	public void playVib(int nTime) {
		if (vibrationTimer != null) {
			vibrationTimer.cancel();
		}
		vibrationTimer = null;
		if (this.isSkipping()) return;

		long crtFl = 0;
		switch (nTime) {
			case 1:
				crtFl = 1000;
				break;
			case 2:
				crtFl = 500;
				break;
			case 3:
				crtFl = 300;
				break;
		}

		if (crtFl != 0) {
			Timer timer = new Timer();
			vibrationTimer = timer;
			timer.schedule(new vibrationCallback(), 0, crtFl);
		}
	}

	public void playVibration(Vector<Object> szParam) {
	}

	/**
	 * Product 1 needs nothing. Otherwise the position is saved to slot 49; without the purchase
	 * named by StringTable entry 875 the script stops in phase 217, and with it but without the
	 * voice pak the same happens with download phase 0. When purchased, a pending download skip is
	 * consumed instead.
	 */
	public void purchase(Vector<Object> szParam) {
		m_nProductID = GlobalMacro.ObjectToInt(PARAM(szParam, 0));

		if (m_nProductID == 1)
			return;

		m_pScriptParser.setParserState();
		m_database.commitDataBase();
		this.saveGamePhase(49, true);
		m_strProductID = StringTable.getString(875);
		if (m_resourcedownloader.checkPurchase(StringTable.getString(875)) == false) {
			stopScript();
			this.setGamePhase(217);
			this.m_pDisplay.setReadModeMark(0);
		} else {
			if (ResourceDownloader.m_bDownLoadSkip) {
				ResourceDownloader.m_bDownLoadSkip = false;
				return;
			}
			if (!m_resourcedownloader.checkVoicePak(m_nProductID)) {
				this.setGamePhase(217);
				m_nDownloadPhase = 0;

				stopScript();
				this.m_pDisplay.setReadModeMark(0);
			}
		}
	}

	public void removeAllSound() {
		//audio
		this.removeSound(0, 0);
		this.removeSound(1, 0);
		this.removeSound(1, 1);
		this.removeSound(1, 2);

		this.removeSound(2, 0);
	}


	public void reloadDatabase() {
		m_database.getDatabaseData();
	}

	public void removePhoneWebView() {
		Message msg = new Message();
		msg.what = 11;
		handler.sendMessage(msg);
	}


	/**
	 * eType 0 is BGM, 1 effect slot nIndex, 2 voice. BGM and effects also reset their channel
	 * volume and clear their saved parameters in variables 500 and 501 + slot, and slot 2 also 504
	 * and 505. An IllegalStateException is logged.
	 */
	public void removeSound(int eType, int nIndex) {
		try {
			if( eType == 0 ) {
				if (m_sndBGM.pPlayer != null) {
					m_sndBGM.isValid = false;
					try {
						m_sndBGM.pPlayer.stop();
					} catch (Exception e) {
						Log.i("test","Mediaplayer stop="+e.getMessage());
					}
					m_sndBGM.pPlayer.release();
					m_sndBGM.pPlayer = null;
				}
				if (m_sndBGM.strSound != null) {
					m_sndBGM.strSound = null;
				}
				m_sndBGM.nChannelVol = 100;
				setVarForKey(500,new Vector<Object>());
			} else if( eType == 1 ) {
				if (m_sndEFF[nIndex].pPlayer != null) {
					m_sndEFF[nIndex].pPlayer.stop();
					m_sndEFF[nIndex].pPlayer.release();
					m_sndEFF[nIndex].pPlayer = null;
				}
				if( m_sndEFF[nIndex].strSound != null ) {
					m_sndEFF[nIndex].strSound = null;
				}
				m_sndEFF[nIndex].nChannelVol = 100;
				m_sndEFF[nIndex].bLoop = false;
				setVarForKey(((Integer)500 + 1) + nIndex, new Vector<Object>());
				if (nIndex == 2) {
					setVarForKey(504, new Vector<Object>());
					setVarForKey(505, new Vector<Object>());
				}

			} else if( eType == 2 ) {
				if (m_sndVOC.pPlayer != null) {
					m_pDisplay.stopCHRAnimation();
					try {
						m_sndVOC.pPlayer.stop();
						m_sndVOC.pPlayer.release();
						m_sndVOC.pPlayer = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch (IllegalStateException e) {
			Log.i("mediaplayer","removeSound="+e.getMessage());
		}
	}
	
	public void removeWebView() {
		Message msg = new Message ();
		msg.what = 3;
		handler.sendMessage(msg);
	}
	
	public void resetEFFLoop(int nIndex) {
		if (m_sndEFF[nIndex].pPlayer != null) {
			m_sndEFF[nIndex].pPlayer.setLooping(false);
		}
	}
	
	/**
	 * A key starting "(" or "$" is evaluated and any other text looked up as a macro; 1 is
	 * returned when the flag changed and GameView must react.
	 */
	public int resetFlag(Vector<Object> argv) {
		Object narg0 = PARAM(argv, 0);
		if(GlobalMacro.toStringAny(narg0).startsWith("(") || GlobalMacro.toStringAny(narg0).startsWith("$") ) {
			narg0 = evaluate(GlobalMacro.toStringAny(narg0));
		} else {
			narg0 = m_database.getMacroValue(GlobalMacro.toStringAny(narg0));
		}
		if( m_database.setFlag(narg0, false) ) {
			if (isRequireKDProcess(1, narg0)) {
				m_needAssignType = 1;
				m_needAssignKey = narg0;
				m_needAssignFlagValue = false;
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Clears bit 1 of one mail and recomputes its unread state.
	 */
	public void resetFlag_MailRecive(Vector<Object> argv) {
		int  nIndex = GlobalMacro.ObjectToInt(PARAM(argv, 0));
		m_database.mailFlag[nIndex] &= ~1;
		m_database.setUnreadMail(this,nIndex);
	}
	
	public void resetFlag_MailRecive_All(Vector<Object> argv) {
		for(int i=0; i<=645; i++) {
			m_database.mailFlag[i] &= ~1;
		}
		m_database.setUnreadAllMail(this);
	}
	
	public void resetFlag_MailReply(Vector<Object> argv){
		int  nIndex = GlobalMacro.ObjectToInt(PARAM(argv, 0));
		m_database.mailFlag[nIndex] &= ~8;
	}
	
	public void resetFlag_MailReplySend(Vector<Object> argv){
		int  nIndex = GlobalMacro.ObjectToInt(PARAM(argv, 0));
		m_database.mailFlag[nIndex] &= ~0x10;
	}
	
	public void resetFlag_MailTrigger(Vector<Object> argv) {
		int  nIndex = GlobalMacro.ObjectToInt(PARAM(argv, 0));
		m_database.mailFlag[nIndex] &= ~2;
	}
	
	public void resetFlag_MailTrigger_All(Vector<Object> argv) {
		for(int i=0; i<=645; i++) {
			m_database.mailFlag[i] &= (~2);
		}
	}
	
	public void resetFlag_MailView(Vector<Object> argv) {
		int  nIndex = GlobalMacro.ObjectToInt(PARAM(argv, 0));
		m_database.mailFlag[nIndex] &= ~4;
		m_database.setUnreadMail(this,nIndex);
	}
	
	public void resumeAllSound() {
		resumeSound(0, 0);
		resumeSound(1, 0);
		resumeSound(1, 1);
		resumeSound(1, 2);
		resumeSound(2, 0);
	}
	
	/**
	 * Restarts a paused sound. A BGM without a player is played again by name; an effect without a
	 * player is rebuilt only when it looped. Returns false only when nothing can be resumed, and
	 * always true for the voice.
	 */
	public boolean resumeSound(int eType, int nIndex) {
		final String TAG=StringTable.lookup(1765);
		
		if( eType == 0 ) {
			if( m_sndBGM.pPlayer != null ) {
				try {
					m_sndBGM.pPlayer.start();
				} catch (Exception e) {
					Log.i(TAG,"Mediaplayer start="+e.getMessage());
				}
				m_sndBGM.isValid = true;
				return true;
			} else {
				if( m_sndBGM.strSound != null ){
					return playBGM(this.m_sndBGM.strSound, (int)this.m_sndBGM.nChannelVol);
				} else {
					return false;
				}
			}
		} else if( eType == 1 ) {
			if( m_sndEFF[nIndex].pPlayer != null ) {
				try {
					m_sndEFF[nIndex].pPlayer.start();
				} catch (IllegalStateException e) {
					Log.i("EFF","resume sound eff="+e.getMessage());
				}	
				return true;
			} else {
				if( (m_sndEFF[nIndex].strSound != null) && (m_sndEFF[nIndex].bLoop) ){
					String wavPath = PathConfig.basePath + "sounds/" + m_sndEFF[nIndex].strSound + StringTable.lookup(1769);
					if( !new File(wavPath).exists() )
						return false;
		
					m_sndEFF[nIndex].pPlayer = new MediaPlayer();
					try {
				        FileInputStream inputStream = new FileInputStream(wavPath);  
				        FileDescriptor fileDescriptor=inputStream.getFD();  
				        m_sndEFF[nIndex].pPlayer.setDataSource(fileDescriptor);
				        inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					float vol = (float)((float)m_nEFFVolum * m_sndEFF[nIndex].nChannelVol / 100.0F / 100.0);
					m_sndEFF[nIndex].pPlayer.setVolume(vol, vol);
					if( m_sndEFF[nIndex].bLoop ) {
						m_sndEFF[nIndex].pPlayer.setLooping(true);
					}
					try {
						m_sndEFF[nIndex].pPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					m_sndEFF[nIndex].pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying());
					m_sndEFF[nIndex].pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur());
					try {
						m_sndEFF[nIndex].pPlayer.start();
					} catch (Exception e) {
						Log.i(TAG,"Mediaplayer start="+e.getMessage());
					}
					return true;
				} else {
					return false;
				}
			}
		} else if( eType == 2 ) {
			if( m_sndVOC.pPlayer != null ) {
				m_pDisplay.startCHRAnimation();
				try {
					m_sndVOC.pPlayer.start();
				} catch (Exception e) {
					Log.i(TAG,"Mediaplayer start="+e.getMessage());
				}
				return true;
			} else {
				return true;
			}
		}
		
		return true;
		
	}
	
	public void resumeVoc() {
		final String TAG = StringTable.lookup(1765);
		if( m_sndVOC.pPlayer != null) {
			try {
				m_sndVOC.pPlayer.start();
			} catch (Exception e) {
				Log.i(TAG,"Mediaplayer start="+e.getMessage());
			}
		}
	}
	
	/**
	 * Stops every sound, starts a fresh game state and leaves the phase stack holding only phase
	 * 1.
	 */
	public void returnPreview() {
		removeAllSound();	// clean all sound
		loadStart(-1, true);
		m_pDisplay.transitionFade(1.0);
		clearGamePhase();
		setGamePhase(1);
	}
	
	public void rollbackGamePhase() {
		if( m_arrGamePhase.size() != 0 )
			m_arrGamePhase.remove(m_arrGamePhase.size()- 1);
		
		if( m_arrGamePhase.size() == 0 ) {
			setGamePhase(-1);
		}
	}
	
	/**
	 * Seeks BGM back to 0 when its reported position passes its duration.
	 */
	public void runBGMSeekCallback() {
		if( m_sndBGM!= null && m_sndBGM.isValid  ) {
			if( m_sndBGM.pPlayer != null ) {
				try {
					Log.i("test",String.format("cur=%d dur=%d",m_sndBGM.pPlayer.getCurrentPosition(),m_sndBGM.pPlayer.getDuration()));
					if (m_sndBGM.pPlayer.getCurrentPosition() > m_sndBGM.pPlayer.getDuration()) {
						m_sndBGM.pPlayer.seekTo(0);
					}
				}catch (Exception e) {
					String info = StringTable.lookup(151)+ e.getMessage();
					Log.i(StringTable.lookup(1915), info);
				}
			}
		}
	}
	
	/**
	 * Starts the 1 ms timer only when none exists, so repeated calls do not stack timers; its task
	 * calls runScriptCallback on the timer's thread.
	 */
	public void runScript() {
		if(m_engineTimer==null){
			m_engineTimer = new Timer();
			m_engineTimer.schedule(new runScriptCallbackTimer(this), 0L, 1L);
		}
	}
	
	/**
	 * One script step. Pending wait ticks, the disable and running flags and the thread sleep are
	 * checked before the line is parsed. A null parse result ends the script, committing the
	 * database first for a sub engine. The command name without '#' is looked up among this
	 * class's own declared methods taking a Vector.
	 */
	public void runScriptCallback()
	{
		Vector<String> tParseResult;
		if( m_nWaitCount > 0 ) {
			m_nWaitCount--;
			return;
		}
		
		if( m_bScriptRunDisable || m_bCommandRunning || m_bCommandRunningOnProcess )
			return;
		
		// The sleep holds only while flag 449 is set; once it clears, the times are reset and the
		// step goes on.
		if (theadWaitStartTime != 0) {
			if (!getFlag(449)) {
				theadWaitStartTime = 0;
				threadSleeepDuration = 0;
			}
			
			Calendar  ca = Calendar.getInstance();
			double diffValue = ca.getTime().getTime() - theadWaitStartTime;
			if (diffValue < threadSleeepDuration*1000) {
				return;
			}
		}
		
		if (m_pScriptParser.m_strCurrentScriptName.equals(StringTable.lookup(1916))) {
			if (m_pScriptParser.m_strCurrentCommand.startsWith("#CalcMove SW_BG3POSY_OFS")) {
				m_bIsReadLetterMode = true;
			}
		}
		
		String strlog = String.format("%s(%d)=%s", m_pScriptParser.m_strCurrentScriptName, m_pScriptParser.m_nCurrentLine, m_pScriptParser.m_strCurrentCommand);
		GlobalMacro.logToFile(strlog);

		m_parseResult = m_pScriptParser.parseCommand(m_pScriptParser.m_strCurrentCommand);
		if( m_parseResult ==null) {
			if( this!=m_pDisplay.m_pEngine) {
				m_database.commitDataBase();
			}
			stopScript();
			return;
		}
		
		// A phone auto-disable request left by the last message sets flag 2612 once, which reaches
		// disablePhoneTrigger in GameView.
		if(m_bPhoneAutoDisable) {
			m_bPhoneAutoDisable = false;
			setFlag(2612, true);
		}
		
		String strFullCmd = COMMAND(m_parseResult);
		String strCmd = strFullCmd.substring(1); //去除掉#字符 
		boolean  bGetMethodSuc = false; 
		m_currentMethod = null;
	
		//使用反射拿到得到method
		try
		{
			 m_currentMethod   = this.getClass().getDeclaredMethod(strCmd, Vector.class); 
			 bGetMethodSuc = true;
		} catch ( Exception e) {
			 // An unknown command only prints its stack trace; the line is still advanced at the
			 // end.
			 e.printStackTrace(); 
		}
		
		if( bGetMethodSuc)
		{
			m_shareCurrentScript = m_pScriptParser.m_strCurrentCommand;
			m_needAssignType = -1;
		
			m_parseResult.remove(0);
			// Half-safe commands run here; a non-zero result leaves the pending GameView update to
			// runScriptOnProcess, which also advances the line. An exception returns without
			// advancing, so the line is tried again next tick.
			if(isHalfSafeScript(strCmd) >= 0)
			{
				tParseResult = m_parseResult;
				
				try {
				Object o_result =  m_currentMethod.invoke(this, tParseResult);
				
					if( GlobalMacro.ObjectToInt(o_result) != 0)
					{
						m_bCommandRunningOnProcess = true;
						return;
					}
					else
					{
						m_pScriptParser.nextLine();
						return;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			} 

			// Commands on neither list run entirely on the render thread in runScriptOnProcess.
			int safeScriptValue = isSafeScript(strCmd);
			if(safeScriptValue<0) 
			{
				m_bCommandRunningOnProcess = true;
				return;
			}
			m_bCommandRunning = true;

			// The parser position is saved only before mes2v, mes, flagOnWait, stopBGM, stopSE and
			// playSE.
			if( !shouldRunOnMainThread(strFullCmd))
			{
				m_pScriptParser.setParserState();
			}
			HashMap map = new HashMap();
			map.put(StringTable.lookup(317), strCmd);
			map.put(StringTable.lookup(1917), m_parseResult);
	    	
	    	// run is called directly, so the command executes on the timer thread before the line
	    	// advances.
	    	Runnable run = new runCommand(this, map);
	    	run.run();
		}
		m_pScriptParser.nextLine();
	}

	/**
	 * Render-thread half of a deferred command: a pending variable or flag change is applied to
	 * GameView, or else the stored method is invoked, and the line then advances.
	 */
	public void runScriptOnProcess() {
		if( m_bCommandRunningOnProcess ) {
			
			if (m_needAssignType != -1) {
				if (m_needAssignType == 0) {
					scriptVariableChanded(m_needAssignKey, m_needAssignValue);
					
				} else {
					scriptFlagChanged(m_needAssignKey, m_needAssignFlagValue);
					
				}
			} else {
				m_pDisplay.m_pCurrentEngine = this;
				try {
					m_currentMethod.invoke(this, m_parseResult);
				} catch (Exception e) {  
					e.printStackTrace();  
				}
			}
			m_pScriptParser.nextLine();
			m_bCommandRunningOnProcess = false;
			
		}
	}

	/**
	 * Restarts the display's main engine, so a sub script can resume it.
	 */
	public void runscript(Vector<Object> argv) {
		GameEngine pNewEngine = m_pDisplay.m_pEngine;
		pNewEngine.runScript();
	}
	
	public void saveGameOption() {
		m_database.gameOption.put(StringTable.lookup(1891), m_nBGMVolum);
		m_database.gameOption.put(StringTable.lookup(1892), m_nEFFVolum);
		m_database.gameOption.put(StringTable.lookup(1893), m_nVOCVolum);
		m_database.gameOption.put(StringTable.lookup(1894), m_messageSpeed);
		m_database.gameOption.put(StringTable.lookup(1895), m_fPhoneTrigger);
		m_database.gameOption.put(StringTable.lookup(1896), m_fAdjustVolume);
		m_database.gameOption.put(StringTable.lookup(1897), m_fTipsInfo);
		m_database.gameOption.put(StringTable.lookup(1898), m_fSensorDetect);
		m_database.gameOption.put(StringTable.lookup(1899), m_fAutoSaveForScene);
		m_database.gameOption.put(StringTable.lookup(1900), m_fAutoSaveForPhoneCall);
		m_database.gameOption.put(StringTable.lookup(1901), m_fAutoSaveForNewMail);
		m_database.gameOption.put(StringTable.lookup(1903), volumeTable);
		m_database.gameOption.put(StringTable.lookup(1902), m_nScreenMode);
	}

	/**
	 * Saves slot nSlot from a rolled-back copy of the database. The live tables are cloned first,
	 * rollBackDataBase may revert to the last commit, the save is written, and after a rollback
	 * the clones are put back, so play goes on with its newest values.
	 */
	public void saveGamePhase( int nSlot,boolean bScriptFlow )
	{	
		byte chReservePhoneStateFlag[] 	= new byte[646];
		boolean chReserveAddressBook[] 	= new boolean[13];
	
		// Hashtable, Stack and ArrayList clones are shallow: the containers are new but the values
		// inside are shared.
		Hashtable tmpSystemVariables 	= (Hashtable)m_database.systemVariables.clone();		
		Hashtable tmpSystemFlags 		= (Hashtable)m_database.systemFlags.clone();		
		Hashtable tmpScriptVariables 	= (Hashtable)m_database.scriptVariables.clone();		
		Hashtable tmpScriptFlags 		= (Hashtable)m_database.scriptFlags.clone();		
		Stack tmpScriptRunStack 		= (Stack)m_database.scriptRunStack.clone();		
		String tmpCurrentScriptName 	= new String(m_database.currentScriptName);		
		int tmpCurrentScriptLine 		= m_database.currentScriptLine;		
		ArrayList tmpCallActivedAddress = (ArrayList)m_database.callActivedAddress.clone();	
		ArrayList tmpSendActivedAddress = (ArrayList)m_database.sendActivedAddress.clone();
		boolean tmpRandomMailActive 	= m_database.randomMailActive;			
		int tmpRandomMailAccount 		= m_database.randomMailAccount; 		
		GlobalMacro.memcpy(chReserveAddressBook,
						   m_database.addressBook, 
						   0, 
						   13);
		GlobalMacro.memcpy(chReservePhoneStateFlag, 
						   m_database.mailFlag, 
						   0, 
						   646);
		m_pScriptParser.saveReadCheckData();

		//let database roll back for save game not in script
		boolean rollBackRet = m_database.rollBackDataBase();
		// merge gameData file
		if (nSlot == 49 && bScriptFlow)
		{
			String szLanguage = GlobalMacro.getLangFolderName();
			String szBasePath = PathConfig.basePath;
			String szPrefix = StringTable.get(1918);
			String szSuffix = StringTable.get(1674);
			String szFileName = String.format(szBasePath + szPrefix + nSlot + szLanguage + szSuffix);		
			File xFile = new  File(szFileName);
			// An existing slot-49 file is copied to the slot-50 name before saveGameData
			// overwrites it.
			if(xFile.exists())
			{
				String szOldFile =szPrefix+nSlot+szLanguage+szSuffix;
				String szNewFile = new StringBuilder(szPrefix).append(nSlot+1).append(szLanguage).append(szSuffix).toString();
				GameDatabase.copyfile(szOldFile,szNewFile,PathConfig.basePath+"Save/");
			}
		}
		m_database.saveGameData(nSlot, bScriptFlow);
		m_database.saveSystemData();
		if (rollBackRet)
		{
			//recover all the databse	
			m_database.systemVariables 			= tmpSystemVariables;	
			m_database.systemFlags 				= tmpSystemFlags;
			m_database.scriptVariables 			= tmpScriptVariables;
			m_database.scriptFlags 				= tmpScriptFlags;
			m_database.scriptRunStack 			= tmpScriptRunStack;
			m_database.currentScriptName 		= tmpCurrentScriptName;
			m_database.currentScriptLine 		= tmpCurrentScriptLine;
			m_database.callActivedAddress 		= tmpCallActivedAddress;
			m_database.sendActivedAddress 		= tmpSendActivedAddress;	
			m_database.randomMailActive 		= tmpRandomMailActive;
			m_database.randomMailAccount	 	= tmpRandomMailAccount;	
			GlobalMacro.memcpy(m_database.addressBook, chReserveAddressBook, 0, 13);
			GlobalMacro.memcpy(m_database.mailFlag, chReservePhoneStateFlag, 0, 
							   646);		
        }
	}

	public void saveSystem( Vector<Object> param )
	{
		saveSystemData();
	}

	public void saveSystemData()
	{		
		saveGameOption();	
		m_database.saveSystemData();
	}

	/**
	 * Applies a changed flag to GameView. BG flags 2400 to 2407 redraw slot key − 2400 and
	 * character flags 2410 to 2417 slot key − 2410; flag 2611 set to true runs the script and
	 * clears itself without notification.
	 */
	public void scriptFlagChanged( Object key, boolean bNewValue) 
	{
		switch ( GlobalMacro.ObjectToInt(key) )
		{
		// commen ui control
		case 1205:
		{
			// hide comma		
			m_pDisplay.hideComma(!bNewValue);
		}
		break;
		case 2470:
		{
			m_pDisplay.run3DEffect(bNewValue,0);
		}
		break;	
		case 2472:
		{
			GameView pDisplay = m_pDisplay;
			if(bNewValue)
			{

				pDisplay.startSpecailEffect();

			}
			else
			{
				pDisplay.stopSpecailEffect();
			}
		}
		break;
		case 2600:
		{
			// open phone
			m_pDisplay.openPhone(bNewValue);
		}
		break;	// kd type
		case 2620:
		{
			// change comma type
			m_pDisplay.changCommaType(bNewValue);
		}
		break;			
		case 2604:
		{
			// stop vibrating
			if (bNewValue == false)
			{
				this.stopVibration();
			}
			m_pDisplay.redrawDateView();
		}
		break;
		case 2605:
		{
			m_pDisplay.redrawDateView();
			// stop vibrating
			if (bNewValue == false)
			{
				this.stopVibration();
			}
		}
		break;
		case 2617:
		{
			m_pDisplay.redrawDateView();
		}
		break;
		case 2616:
		{
			m_pDisplay.showDate(bNewValue);
		}
		break;
		case  2610:
		{
				this.m_pDisplay.changePhoneManualMode(bNewValue);
		}
		break;
		case  2612:
		{
			this.m_pDisplay.disablePhoneTrigger(bNewValue);
		}
		break; 
		case  2611:
			{
				if(bNewValue)
				{
					this.runScript();
					setOnlyFlag(2611, false);
				}
			}
		default:	
			break;
		// background operation
		case 2400:	
		case 2401:	
		case 2402:	
		case 2403:
		case 2404:	
		case 2405:
		case 2406:	
		case 2407:			
		{
			int nSlot = GlobalMacro.ObjectToInt(key) - 2400;
			m_pDisplay.redrawBG(nSlot);
		}
		break;
		
		// character operation
		case 2410:	
		case 2411:	
		case 2412:	
		case 2413:	
		case 2414:	
		case 2415:	
		case 2416:	
		case 2417:	
		{
			int nSlot = GlobalMacro.ObjectToInt(key)-2410;
			m_pDisplay.redrawCHA(nSlot);
		}
		break;
		}	
	}
	public void scriptVariableWillChange( Object key, Object value )
	{

	}
	/**
	 * Applies a changed variable to GameView. With no deferred assignment pending and GameView
	 * collecting changes, the key is only queued. Slot keys repeat every 20: BG 2408 + 20·n, so
	 * 2468 is slot 3; character 2610 + 20·n redraws, 2611 + 20·n loads the pose, 2612 and 2613 +
	 * 20·n the face, 2414 + 20·n the mask.
	 */
	public void scriptVariableChanded( Object key, Object value )
	{	
		int nKey = GlobalMacro.ObjectToInt(key);	
		if( m_needAssignType == -1 )
		{
			if(m_pDisplay.m_changedVarArray != null )
			{
				m_pDisplay.m_changedVarArray.add(key);
				return;	
			}
		}
				
		switch ( nKey )
		{

		case 430:
		{
			this.m_pDisplay.redrawDateView();
			break;
		}
		case 2305:
		{
			m_pDisplay.clearTextPanel();
			break;
		}	
		case 2354: 
		{
			m_pDisplay.drawFeatheringLayer();
		}
		break;
		// background operation
		case 2408: 
		case 2428: 
		case 2448: 
		case 2468: 
		case 2488: 
		case 2508: 
		case 2528: 
		case 2548: 
		{
			int nSlot = (nKey - 2408) / 20;
			m_pDisplay.redrawBG(nSlot);
		}
		break;
		
		// character operation
		case 2610: 
		case 2630: 
		case 2650: 
		case 2670: 
		case 2690: 
		case 2710: 
		case 2730: 
		case 2750: 
		{
			int nSlot = (nKey - 2610) / 20;
			m_pDisplay.redrawCHA(nSlot);
		}
		break;
		
		case 2611: 
		case 2631: 
		case 2651: 
		case 2671: 
		case 2691: 
		case 2711: 
		case 2731: 
		case 2751: 
		{
			int nSlot = (nKey - 2611) / 20;
			m_pDisplay.loadPose(nSlot, GlobalMacro.ObjectToInt(value));
			m_pDisplay.redrawCHA(nSlot);
		}
		break;
		
		case 2612: 
		case 2632: 
		case 2652: 
		case 2672: 
		case 2692: 
		case 2712: 
		case 2732: 
		case 2752: 
		{
			int nSlot = (nKey - 2612) / 20;
			m_pDisplay.loadFace(nSlot, GlobalMacro.ObjectToInt(value));
		}
		break;

		case 2613: 
		case 2633: 
		case 2653: 
		case 2673: 
		case 2693: 
		case 2713: 
		case 2733: 
		case 2753: 
		{
			int nSlot = (nKey - 2613) / 20;
			m_pDisplay.loadFace(nSlot, GlobalMacro.ObjectToInt(value));
		}
		break;
		// mask operation
		case 2414: 
		case 2434: 
		case 2454: 
		case 2474: 
		case 2494: 
		case 2514: 
		case 2534: 
		case 2554: 
		{
			int nSlot = (nKey - 2414) / 20;
			m_pDisplay.loadMask(nSlot, GlobalMacro.ObjectToInt(value));
		}
		break;

		case 2331:
		case 2338:
		case 2345:
		{
			m_pDisplay.setMaskPri(nKey,GlobalMacro.ObjectToInt(value));
		}
		break;
		case 2329:
		case 2336:
		case 2343:
		{
			m_pDisplay.setMaskColor(nKey,GlobalMacro.ObjectToInt(value));
		}
		break;
		case 2330:
		case 2337:
		case 2344:
		{
			m_pDisplay.setMaskAlpha(nKey,GlobalMacro.ObjectToInt(value));
		}
		break;		
		case 2883:
		{
			m_pDisplay.setMoivePri(GlobalMacro.ObjectToInt(value));
		}
		break;	
		case 2884:
		{
			m_pDisplay.setMoiveAlpha(GlobalMacro.ObjectToInt(value));
		}
		break;	
		case  3270:			
		case  3271:
			{
				m_pDisplay.drawCaptureLayer(false);
			}
			break;	
		case 3272:
		{
			m_pDisplay.setSpecailEffectPRI(GlobalMacro.ObjectToInt(value));
		}
		break;		
		case 3273:
		{
			m_pDisplay.setSpecailEffectAlpha(GlobalMacro.ObjectToInt(value));
		}
		break;	
		case 3274:
		{
			m_pDisplay.setSpecailEffectSize(GlobalMacro.ObjectToInt(value));
		}
		break;	
		case 3302:
		{
			m_pDisplay.setPhoneMode(GlobalMacro.ObjectToInt(value),true);
		}
		break;
		case 3312:
		{
			m_pDisplay.setPhoneMode(GlobalMacro.ObjectToInt(this.getValueForVariable(3302)),false);
		}
		break;
		case 3313:
		case 3318:
		{
			// 设置当前显示页面
			m_pDisplay.setMailDispLine(GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3335:
		{
			m_pDisplay.setPhoneAttachPRI(GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3336:
		{
			// 设置附件相关参数
			m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_TEXT, GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3334:
		case 3352:
		{
			m_pDisplay.setPhoneAttachAlpha(GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3342:
		{
			m_pDisplay.setPhonePRI(GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3351:
		{
			m_pDisplay.setPhoneMovieAlpha(GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3353:
		case 3355: 			
		{
			// 设置相关参数
			m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_CG, GlobalMacro.ObjectToInt(value));
		}
		break;
	}
	}
	/**
	 * Resets the connection counter and connects the purchase manager after flagging its owner to
	 * fetch purchase data.
	 */
	public void serverConnect(){
		m_nConTime =0;
		PurchaseManager purchaseManager = PurchaseManager.getInstance();
		purchaseManager.owner.m_bGetPurchaseData = true;
		purchaseManager.connect();
		}
	public boolean set5pbScoreToServer(int type){
			return true;
		}
		/**
		 * Achievement numbers in scripts are 1-based.
		 */
		public void setAchievement( Vector<Object> param )
		{
			submitAchievement(GlobalMacro.ObjectToInt(PARAM(param, 0))-1);
		}
		/**
		 * The new-tips mark shows only while the tip's field named by StringTable entry 1737 is
		 * false; the flag is then set either way.
		 */
		public void setDic( Vector<Object> param )
		{
			int nTipID = GlobalMacro.ObjectToInt(PARAM(param, 0));
			if (!GlobalMacro.ObjectToBoolean(m_database.getTipsData(nTipID, StringTable.get(1737))))
			{
				// show dic button warning
				m_pDisplay.displayNewTipsMark(GlobalMacro.toStringAny(m_database.getTipsData(nTipID, StringTable.get(881))));
			}
			m_database.setTipsFlag(nTipID);
		}
	
		/**
		 * Marks an EV and submits an achievement for the release rate: at least 25, 50, 75 and 100
		 * percent give 19, 20, 21 and 22, so 60 percent submits 20; below 25 nothing is submitted.
		 */
		public void setEVFlag( Vector<Object> param )
		{
			// get nEV id
			int nEVIndex = GlobalMacro.ObjectToInt(PARAM(param, 0));
			m_database.setEvFlag(nEVIndex);
			int nIndex;
			// update the rate of EV
			if( m_database.getEVReleasePercent() >= 100.0f )
			{
				nIndex = 22;
			}
			else if( m_database.getEVReleasePercent() >= 75.0f )
			{
				nIndex = 21;
			}
			else if( m_database.getEVReleasePercent() >= 50.0f )
			{
				nIndex = 20;
			}
			else if( m_database.getEVReleasePercent() >= 25.0f )
			{
				nIndex = 19;
			}
			else
			{
				return ;
			}
			
			submitAchievement(nIndex);
		}
		
		/**
		 * Sets a flag to true; the key is read as in resetFlag.
		 */
		public int setFlag(Vector<Object> param)
		{
			Object objKey;
			String strKey = GlobalMacro.toStringAny(PARAM(param, 0));
			if (!strKey.startsWith("(") && !strKey.startsWith("$"))
				objKey = m_database.getMacroValue(strKey);
			else
				objKey = evaluate(strKey);
			if (m_database.setFlag(objKey, true))
			{
				if (isRequireKDProcess(1, objKey))
				{
					m_needAssignType = 1;
					m_needAssignKey = objKey;
					m_needAssignFlagValue = true;
					return 1;
				}
			}
			return 0;
		}
		/**
		 * Sets bit 1 of the mail and recomputes its unread state.
		 */
		public void setFlag_MailRecive( Vector<Object> param )
		{
			// read account
			int nAccount = ParamEvaluator.evaluateIntParam(this, param, 0);
			// set value
			m_database.mailFlag[nAccount] |= 1;
			m_database.setUnreadMail(this, nAccount);
		}
		public void setFlag_MailReply( Vector<Object> param )
		{
			// read account
			int nAccount = ParamEvaluator.evaluateIntParam(this, param, 0);
			// set value
			m_database.mailFlag[nAccount] |= 8;
		}
		public void setFlag_MailReplySend( Vector<Object> param )
		{
			// read account
			int nAccount = ParamEvaluator.evaluateIntParam(this, param, 0);
			// set value
			m_database.mailFlag[nAccount] |= 16;
		}
		public void setFlag_MailTrigger( Vector<Object> param )
		{
			// read account
			int nAccount = ParamEvaluator.evaluateIntParam(this, param, 0);
			// set value
			m_database.mailFlag[nAccount] |= 2;
		}
		public void setFlag_MailView( Vector<Object> param )
		{
			// read account
			int nAccount = ParamEvaluator.evaluateIntParam(this, param, 0);
			// set value
			m_database.mailFlag[nAccount] |= 4;
			m_database.setUnreadMail(this, nAccount);
		}
		/**
		 * Sets the flag and notifies GameView when it changed.
		 */
		public void setFlag( int nID, boolean bValue)
		{
			setFlagWithKey(nID, bValue);
		}

	/**
	 * GameView is notified only when the database reports a change.
	 */
	public void setFlagWithKey(Object key, boolean bValue) 
	{
		if (m_database.setFlag(key, bValue) == true)
		{
			scriptFlagChanged(key, bValue);
		}
	}

	/**
	 * The same phase is never pushed twice in a row.
	 */
	public void setGamePhase( int newGamePhase )
	{
		if( getGamePhase( ) == newGamePhase )
		{
			return;			
		}
		
		m_arrGamePhase.add(new Integer(newGamePhase));
	}


    /**
     * Voice volume here is m_nVOCVolum / 100 alone, without the per-voice factor playVOC applies.
     */
    public void setGlobalVolum( int nType, int nVolum )
    {
        switch( nType )
        {
            case 0:
                m_nBGMVolum = nVolum;
                if ( m_sndBGM.pPlayer != null )
                {
                    float volumn = (float)(( m_nBGMVolum * m_sndBGM.nChannelVol ) / 100.0f/100.0);
                    m_sndBGM.pPlayer.setVolume(volumn,volumn);
                }
                break;

            case 1:
                m_nEFFVolum = nVolum;
                if ( m_sndEFF[0].pPlayer != null )
                {
                    float volumn = (float)(( (float) m_nEFFVolum * m_sndEFF[0].nChannelVol ) / 100.0f/100.0);
                    m_sndEFF[0].pPlayer.setVolume(volumn,volumn);
                }
                if ( m_sndEFF[1].pPlayer != null )
                {
                    float volumn = (float)(( (float) m_nEFFVolum * m_sndEFF[1].nChannelVol ) / 100.0f/100.0);
                    m_sndEFF[1].pPlayer.setVolume(volumn,volumn);
                }
                if ( m_sndEFF[2].pPlayer != null )
                {
                    float volumn = (float)(( (float) m_nEFFVolum * m_sndEFF[2].nChannelVol ) / 100.0f/100.0);
                    m_sndEFF[2].pPlayer.setVolume(volumn,volumn);
                }
                break;

            case 2:
                m_nVOCVolum = nVolum;
                if ( m_sndVOC.pPlayer != null )
                {
                    m_sndVOC.pPlayer.setVolume(m_nVOCVolum / 100.0f, m_nVOCVolum / 100.0f);
                }
                break;
        }
    }


    /**
     * Writes the flag without notifying GameView.
     */
    public void setOnlyFlag( int nIndex, boolean bValue )
    {
        m_database.setFlag( nIndex, bValue );
    }

    /**
     * Writes without notifying GameView; negative indexes are ignored.
     */
    public void setOnlyVarValue( int nIndex, Object nValue )
    {
        if(nIndex < 0)
        {
            return;
        }
        m_database.setValueForVar( nIndex, nValue );
    }

    public boolean setOwnScoreToServer( int gametype, long score )
    {
        return true;
    }

    public void setStringValueForVarWithIndex(int nIndex, String nValue) {
        if(nIndex < 0)
        {
            return;
        }
        setVarForKey(nIndex, nValue);
    }


    public void setValueForVarWithIndex( int nIndex, int nValue )
    {
        if(nIndex < 0)
        {
            return;
        }
        setVarForKey( nIndex, nValue );
    }

    /**
     * GameView is told only when the database reports a change.
     */
    public void setVarForKey( Object key, Object value )
    {
        scriptVariableWillChange(key, value);

        if (m_database.setValueForVar(key, value)) {
            scriptVariableChanded(key, value);
        }
    }

    public void setVolume(float volume, String soundName) {
        volumeTable.put(soundName, volume);
    }

    /**
     * Returns false for the six listed commands and true for every other name.
     */
    public boolean shouldRunOnMainThread( String functionName ) {
        return ! ( functionName.equals("#mes2v") ||
                functionName.equals("#mes") ||
                functionName.equals("#flagOnWait") ||
                functionName.equals("#stopBGM") ||
                functionName.equals("#stopSE") ||
                functionName.equals("#playSE")
        );
    }

    public void showMessage( int nMessageNo )
    {
    }

    public void showPurchaseDialog( boolean success )
    {
        Message msg = new Message();
        if (success) {
            msg.what = 6;
        }else {
            msg.what = 7;
        }

        handler.sendMessage(msg);
    }

    public void showSystemMes( String str )
    {
    }

    /**
     * Returns the text from the opening bracket on, dropping the '＠' before it: "＠X＠「hi」" gives
     * "「hi」". The three markers are tried in turn, case-insensitively; without any the text is
     * returned whole.
     */
    public String splitMess( String pText )
    {
        String line = pText.toLowerCase();
        int index = line.indexOf("＠「".toLowerCase());
        if (index == -1) {
            index = line.indexOf("＠&cPhC;「".toLowerCase());
        }
        if (index == -1) {
            index = line.indexOf("＠&lc「".toLowerCase());
        }

        if (index != -1) {
            return pText.substring(index + 1);
        }

        return pText;
    }

    /**
     * Returns the name between the first character and the marker: "＠Rin＠「hi」" gives "Rin". The
     * name is then translated through the current language's table; a name not found stays as it
     * is, and no marker gives "".
     */
    public String splitName( String pText )
    {
        String line = pText.toLowerCase();
        int index = line.indexOf("＠「".toLowerCase());
        if (index == -1) {
            index = line.indexOf("＠&cPhC;「".toLowerCase());
        }
        if (index == -1) {
            index = line.indexOf("＠&lc「".toLowerCase());
        }
        String strName;
        if (index != -1) {
            strName = pText.substring(1, index);
        }else {
            strName = "";
        }

        // pick the character name table for the current language
        String[][] charNameTable = charNameTableJp;

        int nLang = GlobalMacro.getLangIndex();
        if( 1 == nLang ) charNameTable = charNameTableEn;
        else if( 2 == nLang ) charNameTable = charNameTableKo;

        int flag = 1;
        int size = 80;
        for (int i = 0; i < size; i++) {
            if (charNameTable[i][flag^1].equals(strName)) {
                strName = charNameTable[i][flag];
                break;
            }
        }
        return strName;
    }
    /**
     * Initialises an engine for play: parser, database, sound slots, history, fonts, a new phase
     * stack, options, product ids and the "voices/" folder. It must run before the engine is used;
     * sub engines never call it.
     */
    public void start() {
        /*初始化变量*/
        m_bSuspend          = false;
        m_initCount         = 0;
        m_OpenWebView       = false;

        /*初始化引擎*/
        m_pScriptParser = new ScriptParser(this);
        m_database       = new GameDatabase();
        m_database.gameStartTime = new Date();
        m_sndBGM.pPlayer    = null;
        m_sndBGM.strSound   = null;
        m_sndBGM.nChannelVol= 100;
        m_arrHisMess         = new Vector<Object>(101);

        for (int idx = 0; idx < 3; idx++) {
            m_sndEFF[idx]           = new GlobalMacro.SEDATA();
            m_sndEFF[idx].pPlayer   = null;
            m_sndEFF[idx].strSound  = null;
            m_sndEFF[idx].nChannelVol = 100;
            m_sndEFF[idx].bLoop     = false;
        }
        m_sndVOC.pPlayer = null;
        m_bIsPlayVoc = false;
        m_movPlayer = null;

        String fontName;
        m_fnSmallFont = new Font(AppHolder.activity, fontName = StringTable.getString(1919), 25);
        m_fnLargeFont = new Font(AppHolder.activity, fontName, 30);
        m_fnMesFont = new Font(AppHolder.activity, fontName, 21);


        m_nFadeTime = 1.0;
        m_bQuickRead = false;
        m_nMarkAct = 0;
        m_nReadMode  = 0;
        m_nCurrSlot = 0;
        m_nPreNewSlot = 0;
        m_nTextX          = -1;
        m_nTextY          = 0;
        m_bText_fl = false;
        m_nActor          = -1;
        m_nAcVoice        = 0;
        m_bReqPurchase    = false;
        m_stMess.strVoc = null;
        m_stMess.strName = null;
        m_stMess.strMes = null;
        m_strName        = null;
        m_bUpdatePage    = false;
        m_bStartLine     = true;
        m_bVoiceRequest  = false;
        m_arrGamePhase    = new Vector<Object>();

        setGamePhase( -1 );

        /*读取设定选项*/
        loadGameOption();

        m_lAchieveFlag = 0;

        String[] strChapterArray = {StringTable.getString(875),
                String.format("steins_chapter_%d", 1),
                String.format("steins_chapter_%d", 2),
                String.format("steins_chapter_%d", 3),
                String.format("steins_chapter_%d", 4),
                String.format("steins_chapter_%d", 5),
                String.format("steins_chapter_%d", 6),
                String.format("steins_chapter_%d", 7),
                String.format("steins_chapter_%d", 8),
                String.format("steins_chapter_%d", 9),
                String.format("steins_chapter_%d", 10),
                String.format("steins_chapter_%d", 11)};

        for (int i = 0; i < 12; i++) {
            g_arrProductList[i] = new String(strChapterArray[i]);
        }

        /*初始化产品数据*/
        initProductDatas();

        m_bGetPurchaseData  = false;

        isRetinaDisplay = false;

        String voicePath = PathConfig.basePath + "voices/";
        File tmp = new File(voicePath);
        if (!tmp.exists()) {
            tmp.mkdir();
        }
    }

    public void startDownLoad() {

    }
    /**
     * Sets breakFlag only.
     */
    public void stop(Vector<Object> param) {
        breakFlag = true;
    }

    public void stopAllSound() {
        stopSound(0, 0);
        stopSound(1, 0);
        stopSound(1, 1);
        stopSound(1, 2);
        stopSound(2, 0);
    }

    /**
     * Fades BGM out unless skipping, then stops it and clears variable 1083. Ten steps each sleep
     * time/60·100 ms on the calling thread: 60 frames take about one second.
     */
    public void stopBGM(Vector<Object> param) {
        if ( !m_pDisplay.m_pEngine.isSkipping() ) {
            if(m_sndBGM.pPlayer != null) {
                float time = GlobalMacro.ObjectToFloat((getValueForVariable(1083)));
                long wait = 0;
                float fromVol = m_nBGMVolum * m_sndBGM.nChannelVol / 100.0f / 100.0f;
                float volsection = fromVol / 10;

                // fade out in ten steps
                if(time != 0) {
                    for(int i = 0; i < 10; ++i) {
                        float endVol = fromVol - volsection;

                        synchronized (this) {
                            m_sndBGM.pPlayer.setVolume(endVol, endVol);
                            wait = (long)((time / 60) * 100);
                        }

                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        fromVol = endVol;
                    }
                }

                m_sndBGM.pPlayer.setVolume(0,0);
            }
        }

        removeSound(0, 0);
        setOnlyVarValue(1083, 0);
    }

    public void stopQua(Vector<Object> param) {
        m_pDisplay.stopQuake();
        setOnlyFlag(3101, false);
        m_pDisplay.m_pEngine.m_bAnimating = false;
    }

    /**
     * Same ten-step fade for the effect slot in parameter 0, timed by variable 1084, followed by
     * removal of the slot.
     */
    public void stopSE(Vector<Object> param) {
        int seType = GlobalMacro.ObjectToInt(PARAM(param, 0));
        if ( !m_pDisplay.m_pEngine.isSkipping() ) {
            if(m_sndEFF[seType].pPlayer != null) {
                float time = GlobalMacro.ObjectToInt(getValueForVariable( 1084 ));
                long wait = 0;
                float fromVol = m_sndEFF[seType].nChannelVol;
                float volsection = fromVol / 10;

                // fade out in ten steps
                if(time != 0) {
                    for(int i = 0; i < 10; ++i) {
                        float endVol = fromVol - volsection;

                        synchronized (this) {
                            m_sndEFF[seType].pPlayer.setVolume(endVol, endVol);
                            wait = (long)((time / 60) * 100);
                        }

                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        fromVol = endVol;
                    }
                }

                m_sndEFF[seType].pPlayer.setVolume(0,0);
            }
        }

        removeSound(1, GlobalMacro.ObjectToInt(PARAM(param, 0)));
        setOnlyVarValue(1084, 0);
    }

    /**
     * Cancelling the timer ends future ticks; a tick already running completes.
     */
    public void stopScript() {
        // cancel the timer
        if (m_engineTimer != null) {
            m_engineTimer.cancel();
            m_engineTimer = null;
        }
    }

    /**
     * Pauses rather than removes: BGM and voice pause and looping effects pause, while one-shot
     * effects are released and their saved variables cleared.
     */
    public void stopSound( int nType, int nIndex )
    {
        switch( nType )
        {
            case 0:
                try {
                    if(m_sndBGM.pPlayer == null) return;
                    m_sndBGM.pPlayer.pause();
                } catch (IllegalStateException e) {
                    Log.i("mediaplayer", "stopSound=" + e.getMessage());
                }
                break;

            case 1:
                try
                {
                    if( m_sndEFF[nIndex].pPlayer == null ) return;
                    if( !m_sndEFF[nIndex].bLoop )
                    {
                        m_sndEFF[nIndex].pPlayer.stop();
                        m_sndEFF[nIndex].pPlayer.release();
                        m_sndEFF[nIndex].pPlayer = null;
                        if( m_sndEFF[nIndex].strSound != null )
                        {
                            m_sndEFF[nIndex].strSound = null;
                        }
                        setVarForKey( nIndex + 501, new Vector<Object>() );
                        if ( nIndex == 2 ) setVarForKey( 504, new Vector<Object>() );
                    }
                    else
                    {
                        m_sndEFF[nIndex].pPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    Log.i("mediaplayer", "stopSound=" + e.getMessage());
                }
                break;

            case 2:
                try {
                    pauseVoc();
                } catch (IllegalStateException e) {
                    Log.i("mediaplayer", "stopSound=" + e.getMessage());
                }
                break;
        }
    }

    public void stopVibration()
    {
    }

    public void stopVoice( Vector<Object> param )
    {
        removeSound(2, 0);
    }

    /**
     * Subtracts like add with the opposite sign: "$W(10)" holding 8 minus "3" stores 5.
     */
    public int sub( Vector<Object> param )
    {
        String strKey = GlobalMacro.toStringAny( PARAM( param, 0 ) );
        String strValue = GlobalMacro.toStringAny( PARAM( param, 1 ) );
        if ( ! strKey.startsWith( "$" ) ) {
            return 0;
        }

        int index = strKey.length() - 1;
        while (index >= 0 && strKey.charAt(index) != ')') {
            --index;
        }
        if (index <= 3) {
            return 0;
        }

        Object key = evaluate( strKey.substring(3, index) );
        Object oldValue = evaluate( strKey );
        Object value = evaluate( strValue );
        Object finalValue = GlobalMacro.ObjectToInt(oldValue) - GlobalMacro.ObjectToInt(value);
        boolean bResult;
        if (strKey.startsWith( "$W" )) {
            bResult = m_database.setValueForVar( key, finalValue );
            if ( bResult && isRequireKDProcess( 0, key ) ) {
                m_needAssignType = 0;
                m_needAssignKey = key;
                m_needAssignValue = finalValue;
                return 1;
            }
        } else if ( strKey.startsWith("$T") ) {
            m_threadVariables.set(GlobalMacro.ObjectToInt(key), finalValue);
        }

        return 0;
    }

    /**
     * The new mark appears only while the achievement's field named by StringTable entry 1737 is
     * false; the flag is then set.
     */
    public void submitAchievement( int difficulty )
    {
        boolean bNew = GlobalMacro.ObjectToBoolean(m_database.getAchievementData( difficulty, StringTable.getString(1737) ));
        if ( !bNew )
        {
            m_pDisplay.displayNewAchievementMark( GlobalMacro.toStringAny( m_database.getAchievementData( difficulty, StringTable.getString(881)) ));
        }
        m_database.setAchievementFlag( difficulty );
    }

    public void swapBG( Vector<Object> param )
    {
        // Both slots are 1-based, unlike swapCHA, which passes its values through unchanged.
        int nFromIndex = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM( param, 0 )))) - 1;
        int nToIndex = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM( param, 1 )))) - 1;
        m_pDisplay.swapBG( nFromIndex, nToIndex );
    }

    public void swapCHA( Vector<Object> param )
    {
        int from = ParamEvaluator.evaluateIntParam(this, param, 0);
        int to   = ParamEvaluator.evaluateIntParam(this, param, 1);
        m_pDisplay.swapCHA( from, to );
    }

    /**
     * Frames become 500 ticks per second: 30 frames wait 250 ticks. A negative time stops the
     * script.
     */
    public void wait( Vector<Object> param )
    {
        String strWait = GlobalMacro.toStringAny( PARAM( param, 0 ) );
        float ret = GlobalMacro.ObjectToFloat(evaluate(strWait));
        float fTime = ret/60;
        if ( fTime < 0 )
        {
            stopScript();
            return;
        }


        m_nWaitCount = (int)(fTime * 500.0f);
    }

    public void writeDownLoad(Object opt) {

    }

	/**
	 * One message: voice file, speaker name, text, and the animation mode from mes2v's second
	 * parameter.
	 */
	public static class MESDATA {
		public String strVoc;
		public String strName;
		public String strMes;
		public int animateChara;
	}

	/**
	 * Calls the named engine method with its parameter Vector on the calling thread, then clears
	 * m_bCommandRunning; failures only print their stack trace. The map keys come from StringTable
	 * entries 317 and 1917.
	 */
	class runCommand implements Runnable {
		GameEngine pEngine;
		HashMap<String,Object> data;

		public runCommand(GameEngine pe,HashMap data)
		{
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

			GameEngine.this.m_bCommandRunning = false;
		}
	}

	/**
	 * Starts background music off the calling thread.
	 */
	class runBGMCommand extends Thread {
		String strSound;
		int nChannelVol;

		runBGMCommand(String strSound, int nChannelVol) {
			this.strSound = strSound;
			this.nChannelVol = nChannelVol;
		}

		@Override
		public void run() {
			playBGM2(strSound, nChannelVol);
		}
	}

	/**
	 * The engine timer's task: one script step per tick.
	 */
	static class runScriptCallbackTimer extends TimerTask {
		GameEngine pEngine;

		runScriptCallbackTimer(GameEngine engine) {
			pEngine = engine;
		}

		@Override
		public void run() {
			pEngine.runScriptCallback();
		}
	}

	/**
	 * Holds the script while a movie has not started playing yet, then lets it run on.
	 */
	static class waitUntilMoviePlaying implements Runnable {
		GameEngine pEngine;

		waitUntilMoviePlaying(GameEngine engine) {
			pEngine = engine;
		}

		@Override
		public void run() {
			// The loop ends when the player plays or has been removed, then the script is allowed
			// to run again.
			while (pEngine.m_movPlayer != null && !pEngine.m_movPlayer.isPlaying()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			pEngine.m_bScriptRunDisable = false;
		}
	}

	/**
	 * Completion listener for effect and voice players: a finished looping effect is reloaded from
	 * its file and restarted, the finished slot's saved parameters are cleared, and a finished
	 * voice is released with its visualizer disabled.
	 */
	class audioPlayerDidFinishPlaying implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
		// looping sound effects are restarted from the beginning
		if( (GameEngine.this.m_sndEFF[0].pPlayer == mp && GameEngine.this.m_sndEFF[0].bLoop == true)
				|| (GameEngine.this.m_sndEFF[1].pPlayer == mp && GameEngine.this.m_sndEFF[1].bLoop == true) 
				|| (GameEngine.this.m_sndEFF[2].pPlayer == mp && GameEngine.this.m_sndEFF[2].bLoop == true)
				) {
			// A looping effect is reloaded from basePath + "sounds/" + strSound + StringTable
			// entry 1769 and restarted.
			try {

				mp.stop();
				mp.reset();
				String strFilePath = "";
				if(GameEngine.this.m_sndEFF[0].pPlayer == mp)
					strFilePath = PathConfig.basePath + "sounds/" + GameEngine.this.m_sndEFF[0].strSound + StringTable.get(1769);
				else if(GameEngine.this.m_sndEFF[1].pPlayer == mp)
					strFilePath = PathConfig.basePath + "sounds/" + GameEngine.this.m_sndEFF[1].strSound + StringTable.get(1769);
				else if(GameEngine.this.m_sndEFF[2].pPlayer == mp)
					strFilePath = PathConfig.basePath + "sounds/" + GameEngine.this.m_sndEFF[2].strSound + StringTable.get(1769);

				FileInputStream file = new FileInputStream(strFilePath);

				FileDescriptor fd = file.getFD();
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setDataSource(fd);
				file.close();
				mp.prepare();
				mp.start();
			} catch(Exception e) {
				String err="onCompletion IOException=";
				err+=e.getMessage();
				Log.i(StringTable.get(1765),err);
				e.printStackTrace();
			}
		}

		Log.i(StringTable.get(1765),StringTable.get(1770));
		if(GameEngine.this.m_sndBGM.pPlayer == mp && GameEngine.this.m_sndBGM.pPlayer != null) {
			// nothing to do when the background music ends
		} else if(GameEngine.this.m_sndEFF[0].pPlayer == mp) {
			GameEngine.this.setVarForKey(501,new Vector<>());
		} else if(GameEngine.this.m_sndEFF[1].pPlayer == mp) {
			GameEngine.this.setVarForKey(502,new Vector<>());
		} else if(GameEngine.this.m_sndEFF[2].pPlayer == mp) {
			GameEngine.this.setVarForKey(503,new Vector<>());
			GameEngine.this.setVarForKey(504,new Vector<>());
		} else if(GameEngine.this.m_sndVOC.pPlayer == mp) {
			GameEngine.this.m_pDisplay.stopCHRAnimation();
			if(GameEngine.this.m_sndVOC != null && GameEngine.this.m_sndVOC.pPlayer != null){
				GameEngine.this.m_sndVOC.pPlayer.release(); 
				GameEngine.this.m_sndVOC.pPlayer = null;
			}
			try
			{				
					if (GameEngine.this.m_sndVOC.mVisualizer != null)
						GameEngine.this.m_sndVOC.mVisualizer.setEnabled(false); 
			}	catch(Exception e) {
				Log.i(StringTable.get(1765), "visualization");
			}
		}
	}
	}

	/**
	 * A player that cannot decode its file is only logged; returning false hands it on to the
	 * completion listener, which clears the slot as at a normal end.
	 */
	class audioPlayerDecodeErrorDidOccur implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.i(StringTable.get(1765), "onError what=" + what + " extra=" + extra);
			return false;
		}
	}

	/**
	 * Fades a player's volume in ten equal steps from the start to the end volume on the calling
	 * thread, then sets the end volume exactly. From 0 to 0.8 each step adds 0.08.
	 */
	class fadeVolumeCallBack implements Runnable {
		HashMap<String,Object> data;

		public fadeVolumeCallBack(HashMap data){
			this.data=data;}

		@Override
		public void run() {
			MediaPlayer player = (MediaPlayer) data.get(StringTable.get(1766));
			float fadeTime = GlobalMacro.ObjectToFloat(data.get(StringTable.get(1767))); 
			float start_volume = GlobalMacro.ObjectToFloat(data.get(StringTable.get(1768)));
			float end_volume = GlobalMacro.ObjectToFloat(data.get(StringTable.get(689)));

			float loop_count = 10;					// the volume is changed in 10 steps
			float delta_volume = (end_volume - start_volume) / loop_count;
			// A fadeTime of 0 skips the steps. Each step sleeps fadeTime / 600 seconds, so 60 gives
			// 100 ms.
			if(fadeTime != 0) {
				for(int i = 0; i < loop_count; i++) {
					start_volume = start_volume + delta_volume;
					long sleepTime;
					synchronized(this)	{
						player.setVolume(start_volume, start_volume); 
						sleepTime = (long) (fadeTime / 60.0f / 10.0f * 1000.0f);
					}
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			player.setVolume(end_volume, end_volume);
		}
	}

	/**
	 * Each run vibrates for 1000 ms through the system service named by StringTable entry 1920.
	 */
	public class vibrationCallback extends TimerTask {
		@Override
		public void run()
		{
			/* Get the Vibrator Service */
			Vibrator mVibrator = (Vibrator) AppHolder.activity.getSystemService(StringTable.get(1920)); 
			/* Start the vibration */
			mVibrator.vibrate( 1000 );
		}
	}
}
