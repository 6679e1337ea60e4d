package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.cynerex.steinsgate.SteinsGateMain;

import unnamed.StringTable;

/**
 * Every name table and script list is filled by field initializers, which run before the
 * constructor body. StringTable must therefore answer getString before any GameEngine is built,
 * and m_pGameMain is still null while the tables fill.
 */
@SuppressLint("ParserError")
public class GameEngine {
	public SteinsGateMain m_pGameMain = null;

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
	 * Each row holds two strings, and the second can differ from the first, as in the rows whose
	 * second entry is "？？？". Rows mix full-width and half-width characters (２ and 2, ？ and ?). An
	 * exact string match must use the same width as the row.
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

	public String m_shareCurrentScript = "";

	// 안전스크립트 체크용
	public String m_safeScripts[] = {
			StringTable.getString(1827),StringTable.getString(1828),StringTable.getString(1829),StringTable.getString(1830),StringTable.getString(1831),StringTable.getString(1832),
			StringTable.getString(1833),StringTable.getString(1834),StringTable.getString(1835),StringTable.getString(1836),StringTable.getString(1837),StringTable.getString(1838),
			"WD_DRIFT", "beginAnimation", "call", "checkCG", "end", "flagOffJump", "flagOffJump_MailReply", "flagOffJump_MailView", "flagOnJump", "flagOnJump_MailRecive",
			"flagOnJump_MailReplySend", "flagOnJump_MailView", "flagOnWait", "getSystemStatus", "if", "jump", "label", "mes", "mes2v", "mwait", "phone_load", "phoneMailClear",
			"playSE", "resetFlag_MailRecive", "resetFlag_MailRecive_All", "resetFlag_MailReply", "resetFlag_MailReplySend", "resetFlag_MailTrigger", "resetFlag_MailTrigger_All",
			"resetFlag_MailView", "saveSystem", "setEVFlag", "setFlag_MailRecive", "setFlag_MailReply", "setFlag_MailReplySend", "setFlag_MailTrigger", "setFlag_MailView", "stop",
			"wait"
	};

	/**
	 * This list is kept and counted apart from m_safeScripts. A name listed here is not in that
	 * list unless it appears there too.
	 */
	public String m_halfSafeScripts[] = {
			StringTable.getString(633),StringTable.getString(1839),StringTable.getString(1840),StringTable.getString(1841),StringTable.getString(1842),StringTable.getString(1843),
			StringTable.getString(1055)
	};

	/**
	 * Set once from m_safeScripts.length in the constructor. If the public array is replaced
	 * later, this count goes stale.
	 */
	public int m_safeScriptCount = 0;
	/**
	 * Like m_safeScriptCount, this is read from the array length only at construction.
	 */
	public int m_halfSafeScriptCount = 0;

	public boolean breakFlag = false;

	Handler handler;

	public ResourceDownloader m_resourcedownloader;

	public GameEngine(SteinsGateMain pMain){
		// The handler is made with no Looper argument, so it binds to the Looper of the
		// constructing thread. Constructing GameEngine on a thread without a Looper makes Handler
		// throw.
		handler = new GameEngineHandler(this);

		// Set before the downloader is handed this, so it is already non-null when the downloader
		// receives the engine.
		this.m_pGameMain = pMain;
		//일단 안전한 스크립트를 체크해서 쓰는 부분이 있음.
		m_safeScriptCount = m_safeScripts.length;
		// Both counts are taken here, after the field initializers have filled the arrays.
		m_halfSafeScriptCount = m_halfSafeScripts.length;

		// Created last, so the engine it receives already has m_pGameMain, the handler and both
		// counts in place.
		m_resourcedownloader = new ResourceDownloader(this);
	}

}

/**
 * Keeps a reference to the engine that created it, so message handling can reach that engine.
 */
class GameEngineHandler extends Handler{
	GameEngine pEngine=null;

	public GameEngineHandler(GameEngine engine) {
		// The no-argument Handler constructor ties this handler to the current thread's Looper.
		super();

		pEngine = engine;
	}

	@Override
	public void handleMessage(Message msg) {
	}

}
