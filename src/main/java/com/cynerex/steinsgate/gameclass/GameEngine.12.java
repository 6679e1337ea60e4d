package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import appcontext.AppHolder;
import appdirs.PathConfig;
import com.cynerex.steinsgate.util.Font;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

import unnamed.StringTable;

@SuppressLint("ParserError")
public class GameEngine {

    public GameDatabase m_database;

    Handler handler;

    public boolean isRetinaDisplay;

    public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();
    public GlobalMacro.SEDATA[] m_sndEFF = new GlobalMacro.SEDATA[3];
    public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA();
    public boolean m_bIsPlayVoc;
    public boolean m_bSuspend = false;
    public Timer m_engineTimer;

    /* For FONT */
    public Font m_fnSmallFont, m_fnLargeFont, m_fnMesFont;

    public RepeatableVideoView m_movPlayer;
    public GameView m_pDisplay;
    public ScriptParser m_pScriptParser;
    public int m_nWaitCount;
    public int m_nBGMVolum, m_nEFFVolum, m_nVOCVolum, m_nReadMode, m_nActor, m_nAcVoice, m_nMarkAct, m_nTextX, m_nTextY, m_nPreNewSlot;
    public boolean m_bText_fl, m_bReqPurchase, m_bQuickRead, m_bUpdatePage, m_bStartLine;
    public int m_needAssignType;
    public Object m_needAssignKey, m_needAssignValue;
    public double m_nFadeTime;
    public Vector<Object> m_threadVariables;
    public int m_nCurrSlot;
    public MESDATA m_stMess = new MESDATA();
    public String m_strName;

    public long m_lAchieveFlag;
    public Vector<Object> m_arrHisMess;
    public Vector<Object> m_arrGamePhase;


    public String[] g_arrProductList = new String[12];

    public int m_initCount = 0;

    public boolean m_OpenWebView = false;

    public boolean m_bGetPurchaseData;  /*是否已取得购买信息*/

    public HashMap<String, Object> volumeTable;

    public String[][] charNameTableEn;
    public String[][] charNameTableKo;

    public void setGlobalVolum( int nType, int nVolum )
    {
        switch( nType )
        {
            case 0:
                m_nBGMVolum = nVolum;
                if ( m_sndBGM.pPlayer != null )
                {
                    // The mixed volume is the global percentage times the channel percentage,
                    // scaled to 0..1. For example, 80 * 50 / 100 / 100 gives 0.4. Type 0 is BGM, 1
                    // is the three effect slots and 2 is voice; any other type is ignored.
                    float volumn = (float)(( m_nBGMVolum * m_sndBGM.nChannelVol ) / 100.0f/100.0);
                    m_sndBGM.pPlayer.setVolume(volumn,volumn);
                }
                break;

            case 1:
                m_nEFFVolum = nVolum;
                // The effect slots are null until start() fills them, so this needs start() to
                // have run first.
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
                    // Voice volume uses only the global setting, with no channel factor.
                    m_sndVOC.pPlayer.setVolume(m_nVOCVolum / 100.0f, m_nVOCVolum / 100.0f);
                }
                break;
        }
    }


    public void setOnlyFlag( int nIndex, boolean bValue )
    {
        m_database.setFlag( nIndex, bValue );
    }

    public void setOnlyVarValue( int nIndex, Object nValue )
    {
        // Negative indexes are dropped. Unlike setVarForKey, this skips the change notifications.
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

    public void setVarForKey( Object key, Object value )
    {
        // The will-change notice always fires, but the changed notice fires only when the database
        // reports that it stored the value.
        scriptVariableWillChange(key, value);

        if (m_database.setValueForVar(key, value)) {
            scriptVariableChanded(key, value);
        }
    }

    public void setVolume(float volume, String soundName) {
        volumeTable.put(soundName, volume);
    }

    public boolean shouldRunOnMainThread( String functionName ) {
        // The names listed here run off the main thread. #stopBGM and #stopSE sleep through their
        // fade, so they would block the UI.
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
        // The handler gets code 6 on success and 7 otherwise, and it must be set before this is
        // called.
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

    public String splitMess( String pText )
    {
        // Matching is done on a lowercased copy so the markers match in any case. The index is
        // then applied to the original text, so lowercasing must not change the length.
        String line = pText.toLowerCase();
        int index = line.indexOf("＠「".toLowerCase());
        if (index == -1) {
            index = line.indexOf("＠&cPhC;「".toLowerCase());
        }
        if (index == -1) {
            index = line.indexOf("＠&lc「".toLowerCase());
        }

        if (index != -1) {
            // The result drops only the "＠" and keeps the opening bracket or tag that follows it.
            return pText.substring(index + 1);
        }

        return pText;
    }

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
            // The name runs from the second character up to the marker. Text with no marker gives
            // an empty name.
            strName = pText.substring(1, index);
        }else {
            strName = "";
        }

        // pick the character name table for the current language
        String[][] charNameTable = charNameTableJp;

        int nLang = GlobalMacro.getLangIndex();
        // Language 1 uses the English table and 2 the Korean table; any other language keeps
        // charNameTableJp.
        if( 1 == nLang ) charNameTable = charNameTableEn;
        else if( 2 == nLang ) charNameTable = charNameTableKo;

        int flag = 1;
        int size = 80;
        // Each table needs at least 80 rows of two columns. A match on column 0 is replaced by
        // column 1, and a name with no match is returned unchanged.
        for (int i = 0; i < size; i++) {
            if (charNameTable[i][flag^1].equals(strName)) {
                strName = charNameTable[i][flag];
                break;
            }
        }
        return strName;
    }

    public boolean m_bVoiceRequest;
    public void start() {
        /*初始化变量*/
        m_bSuspend          = false;
        m_initCount         = 0;
        m_OpenWebView       = false;

        /*初始化引擎*/
        m_pScriptParser = new ScriptParser(this);
        // The parser and database are created before setGamePhase and loadGameOption run below.
        m_database       = new GameDatabase();
        m_database.gameStartTime = new Date();
        m_sndBGM.pPlayer    = null;
        m_sndBGM.strSound   = null;
        m_sndBGM.nChannelVol= 100;
        // 101 is only the initial capacity, not a limit.
        m_arrHisMess         = new Vector<Object>(101);

        for (int idx = 0; idx < 3; idx++) {
            // The three effect slots are created here. setGlobalVolum and stopSound dereference
            // them.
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
        // fontName is assigned inside this call and reused for the other two fonts.
        m_fnSmallFont = new Font(AppHolder.context, fontName = StringTable.getString(1919), 25);
        m_fnLargeFont = new Font(AppHolder.context, fontName, 30);
        m_fnMesFont = new Font(AppHolder.context, fontName, 21);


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

        // Entry 0 comes from the string table, and entries 1..11 are
        // "steins_chapter_1".."steins_chapter_11". The list is filled before initProductDatas
        // runs.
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
            // mkdir creates only the final directory, so basePath must already exist. Its result
            // is not checked.
            tmp.mkdir();
        }
    }

    public void startDownLoad() {

    }

    public boolean breakFlag;
    public void stop(Vector<Object> param) {
        breakFlag = true;
    }

    public void stopAllSound() {
        stopSound(0, 0);
        stopSound(1, 0);
        // All three effect slots are stopped, along with BGM and voice.
        stopSound(1, 1);
        stopSound(1, 2);
        stopSound(2, 0);
    }

    public void stopBGM(Vector<Object> param) {
        // The fade is skipped while skipping, but the sound is still removed below.
        if ( !m_pDisplay.m_pEngine.isSkipping() ) {
            if(m_sndBGM.pPlayer != null) {
                float time = GlobalMacro.ObjectToFloat((getValueForVariable(1083)));
                long wait = 0;
                float fromVol = m_sndBGM.nChannelVol;
                float volsection = fromVol / 10;

                // fade out in ten steps
                if(time != 0) {
                    for(int i = 0; i < 10; ++i) {
                        float endVol = fromVol - volsection;

                        synchronized (this) {
                            m_sndBGM.pPlayer.setVolume(endVol, endVol);
                            // Variable 1083 is divided by 60, and each step waits that many tenths
                            // of a second. For example, 60 gives 100 ms per step, so about one
                            // second over ten steps, blocking the calling thread.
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
        // The fade time is reset so the next stop has no fade unless the script sets it again.
        setOnlyVarValue(1083, 0);
    }

    public void stopQua(Vector<Object> param) {
        m_pDisplay.stopQuake();
        setOnlyFlag(3101, false);
        m_pDisplay.m_pEngine.m_bAnimating = false;
    }

    public void stopSE(Vector<Object> param) {
        // seType indexes m_sndEFF directly and must be 0..2.
        int seType = GlobalMacro.ObjectToInt(PARAM(param, 0));
        if ( !m_pDisplay.m_pEngine.isSkipping() ) {
            if(m_sndEFF[seType].pPlayer != null) {
                // Variable 1084 is read as an int, unlike 1083 for BGM, and uses the same timing.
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
        // The fade time is reset in the same way as 1083 for BGM.
        setOnlyVarValue(1084, 0);
    }

    public void stopScript() {
        // cancel the timer
        if (m_engineTimer != null) {
            m_engineTimer.cancel();
            // A cancelled Timer cannot be reused. Nulling it makes repeated calls a no-op.
            m_engineTimer = null;
        }
    }

    public void stopSound( int nType, int nIndex )
    {
        switch( nType )
        {
            case 0:
                try {
                    // The return inside the try exits the whole method, not just the case.
                    if(m_sndBGM.pPlayer == null) return;
                    // BGM is only paused here, not released.
                    m_sndBGM.pPlayer.pause();
                } catch (IllegalStateException e) {
                    Log.i("mediaplayer", "stopSound=" + e.getMessage());
                }
                break;

            case 1:
                try
                {
                    if( m_sndEFF[nIndex].pPlayer == null ) return;
                    // A looping effect is paused and kept. A one-shot effect is stopped, released
                    // and its slot cleared.
                    if( !m_sndEFF[nIndex].bLoop )
                    {
                        m_sndEFF[nIndex].pPlayer.stop();
                        m_sndEFF[nIndex].pPlayer.release();
                        m_sndEFF[nIndex].pPlayer = null;
                        if( m_sndEFF[nIndex].strSound != null )
                        {
                            m_sndEFF[nIndex].strSound = null;
                        }
                        // Slot n clears variable 501 + n (501..503), and slot 2 also clears 504.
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

    public int sub( Vector<Object> param )
    {
        String strKey = GlobalMacro.toStringAny( PARAM( param, 0 ) );
        String strValue = GlobalMacro.toStringAny( PARAM( param, 1 ) );
        // The key is expected to start with "$W" or "$T". Any other key returns 0 without a
        // change.
        if ( ! strKey.startsWith( "$" ) ) {
            return 0;
        }

        int index = strKey.length() - 1;
        while (index >= 0 && strKey.charAt(index) != ')') {
            --index;
        }
        // The key expression is the text from the fourth character up to the last ')'. Anything
        // with no such text is rejected.
        if (index <= 3) {
            return 0;
        }

        Object key = evaluate( strKey.substring(3, index) );
        Object oldValue = evaluate( strKey );
        Object value = evaluate( strValue );
        // Both operands are taken as ints, so the stored value is always an integer.
        Object finalValue = GlobalMacro.ObjectToInt(oldValue) - GlobalMacro.ObjectToInt(value);
        boolean bResult;
        if (strKey.startsWith( "$W" )) {
            bResult = m_database.setValueForVar( key, finalValue );
            // Returning 1 means a $W assignment that needs KD processing, with the pending type,
            // key and value left in the m_needAssign fields. Every other path returns 0.
            if ( bResult && isRequireKDProcess( 0, key ) ) {
                m_needAssignType = 0;
                m_needAssignKey = key;
                m_needAssignValue = finalValue;
                return 1;
            }
        } else if ( strKey.startsWith("$T") ) {
            // Thread variables are written without change notifications. Vector.set throws if the
            // index is not already present.
            m_threadVariables.set(GlobalMacro.ObjectToInt(key), finalValue);
        }

        return 0;
    }

    public void submitAchievement( int difficulty )
    {
        boolean bNew = GlobalMacro.ObjectToBoolean(m_database.getAchievementData( difficulty, StringTable.getString(1737) ));
        // The mark is shown only while the flag is unset, and the flag is set afterwards.
        // Reversing the order would never show it.
        if ( !bNew )
        {
            m_pDisplay.displayNewAchievementMark( GlobalMacro.toStringAny( m_database.getAchievementData( difficulty, StringTable.getString(881)) ));
        }
        m_database.setAchievementFlag( difficulty );
    }

    public void swapBG( Vector<Object> param )
    {
        // Script indexes are 1-based, and the display takes 0-based ones.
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

    public void wait( Vector<Object> param )
    {
        String strWait = GlobalMacro.toStringAny( PARAM( param, 0 ) );
        float ret = GlobalMacro.ObjectToFloat(evaluate(strWait));
        // The value is divided by 60 and then scaled by 500. For example, 120 gives 2.0 and a wait
        // count of 1000.
        float fTime = ret/60;
        if ( fTime < 0 )
        {
            // A negative wait stops the timer and leaves m_nWaitCount unchanged.
            stopScript();
            return;
        }


        m_nWaitCount = (int)(fTime * 500.0f);
    }

    public void writeDownLoad(Object opt) {

    }

}
