package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import billing.ProductData;

import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.util.Font;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

@SuppressLint("ParserError")
public class GameEngine {
	
	/**
	 * Null until assigned, so anything reaching the main activity through this field must wait
	 * until it is set.
	 */
	public SteinsGateMain m_pGameMain = null;
	
	public boolean m_bIsPlayVoc;
	public boolean m_bCommandRunning;
	public boolean m_bCommandRunningOnProcess;
	public boolean m_bScriptRunDisable;
	// Phone thread auto disable
	public boolean m_bPhoneAutoDisable;
	public boolean m_bText_fl;
	public boolean m_bStartLine;	
	
	public boolean m_bQuickRead;	
	public boolean m_bAnimating;
	public boolean m_fTipsInfo;
		
	public String m_strName;
	public int m_nActor;
	
	public int m_nVoicePak;			// Disc serial no. 
	public int m_nAcVoice;				// voice ID of actor
	
	public int m_nTextX;
	
	public int m_nTextY;
	
	public int m_nScreenMode;
	
	public GameDatabase m_database;

	public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();			// BGM
	/**
	 * There are three slots, but each element is null until a SEDATA is stored in it. m_sndBGM and
	 * m_sndVOC, by contrast, exist from construction.
	 */
	public GlobalMacro.SEDATA[] m_sndEFF = new GlobalMacro.SEDATA[3]; // SE(Sound effect)
	public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA();	// VOICE
	
	public int m_nCurrSlot;
	public int m_nPreNewSlot;
	public int m_nMarkAct;
	public int m_nWaitCount;
	/**
	 * Held as a double despite the n prefix, so fractional fade times are kept rather than
	 * truncated.
	 */
	public double m_nFadeTime;
	public int m_nBGMVolum;
	public int m_nEFFVolum;
	public int m_nVOCVolum;
	public int m_nReadMode;
	public int m_nVocTime;
	public boolean m_fAdjustVolume;				// Whether to adjust voice volume
	
	public long m_lAchieveFlag;
	
	// Message window
	public GameEngine.MESDATA m_stMess = new GameEngine.MESDATA();
    public boolean m_bInterruptMes = false;
    
	public Vector<Object> m_arrHisMess;
	public GameView m_pDisplay;

	public ScriptParser m_pScriptParser;
	public AbsoluteLayout m_phoneweblayout;
	public WebView m_webView;
	public String m_strWebUrl;
	public RepeatableVideoView m_movPlayer;

	public Vector<Object> m_arrGamePhase;
	
	// InApp product information
	public ProductData[] m_arrProductData = new ProductData[12];
	/**
	 * Same length as m_arrProductData (12); both arrays start with every element null.
	 */
	public String[] g_arrProductList = new String[12];
	
	// Game information
	public boolean m_fAutoSaveForPhoneCall;
	public boolean m_fAutoSaveForScene;
	public boolean m_fAutoSaveForNewMail;
	public boolean m_fPhoneTrigger;
	public boolean m_fSensorDetect;
	
	public int m_messageSpeed;						
	// auto cache number
	public int m_cacheNumber = 0;
	// Save the last-executed Method
	public Method m_currentMethod = null;
	public Vector<String> m_parseResult = null;
	public Vector<Object> m_threadVariables;
	public HashMap<String, Object> volumeTable;
	public HashMap<String, Object> macrosysLabelTable;
	public Vector<String> macrosysScript;
	public Vector<String> macrosys2Script;

	public Stack<Object> operatorStack;
	public Stack<Object> operandStack;	
	// Used for Vibration 
	public Timer vibrationTimer;
	public int m_isViewBackuped = 0;
	// Used for sharing info
	public String m_shareCurrentScript;
	public boolean m_OpenWebView = false;
	
	//save the sleeping state of the thread
	public double threadSleeepDuration;
	//save the sleep start time of the thread
	public double theadWaitStartTime; 
	
	public int m_initCount = 0;
	//this table is used for check if some scripts are safe to quit in a short interval.
	public String[] m_safeScripts;
	public int m_safeScriptCount;
	public String[] m_halfSafeScripts;
	public int m_halfSafeScriptCount;
	//this flag is used for force break the script, when any error happened.
	public boolean breakFlag;	
	/**
	 * Equals the 80 rows of charNameTableJp, so adding or removing a row in that table needs this
	 * changed to match.
	 */
	public static final int NAME_TABLE_LEN = 80;
	
	public int m_isViewBackuped_3D = 0;
	public boolean m_bIsReadLetterMode = false;

	//Used for voice download
	public boolean m_bVoiceDL;
	public boolean m_bVoiceRequest;
	public int m_nDownloadPhase;
	public int m_nProductID;
	public String m_strProductID;
	
	public static final String CALCMOVE = "#CalcMove SW_BG3POSY_OFS";

	public boolean m_bReqPurchase;
	public boolean m_bGetPurchaseData;
	public ResourceDownloader m_resourcedownloader;

	// Used to define messages' ID for handler to receive
	public final static int  MSG_BGM_SEEK =100;

	// Used for Thread for seek
	public Timer m_bgmSeekTimer;
	public Timer m_engineTimer ;
	
	public boolean m_bUpdatePage;
	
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
		
	/**
	 * With no initializer, the English and Korean tables stay null until assigned, while the
	 * Japanese table is filled at construction.
	 */
	public String[][] charNameTableEn;
	public String[][] charNameTableKo;
	
	public boolean m_bTitle;
	
	public boolean m_bSuspend = false;
	/**
	 * These two flags are static, so one value is shared by every GameEngine instance,
	 * m_pSubThreadEngine included. Setting either flag on one engine is seen by all of them.
	 */
	public static boolean m_bGamePause;
	public static boolean m_bGameDestory;
	
	/**
	 * This is a second GameEngine, so its instance fields are separate from this one. It still
	 * shares the static pause and destroy flags.
	 */
	public GameEngine m_pSubThreadEngine;
	
	// NumberVariables which need to be set after missions complete
	public boolean m_needAssignFlagValue;
	public Object m_needAssignKey;
	public Object m_needAssignValue;
	public int m_needAssignType;
	
	public boolean isRetinaDisplay;
	
	public Font m_fnMesFont;
	public Font m_fnLargeFont;
	public Font m_fnSmallFont;
	public int m_nConTime;

	Handler handler;
		
}
