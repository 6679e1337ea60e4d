package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import app.AppContext;
import config.PathConfig;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;
import purchase.ProductChecker;
import ui.Point;

import unnamed.StringTable;

@SuppressLint("ParserError")
public class GameEngine {

    public static boolean m_bGameDestory = false;
    public static boolean m_bGamePause = false;
    Handler handler;
    public int m_nEFFVolum;
    public ScriptParser m_pScriptParser;
    public int m_nWaitCount;
    public String m_strWebUrl;
    public int m_nTextX;
    public int m_nTextY;
    public Vector<Object> m_arrHisMess;
    public GameView m_pDisplay;
    public int m_messageSpeed;
    public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA();
    public boolean m_fPhoneTrigger;
    public boolean m_fAdjustVolume;
    public boolean m_fTipsInfo;
    public boolean m_fSensorDetect;
    public boolean m_fAutoSaveForScene;
    public boolean m_fAutoSaveForPhoneCall;
    public boolean m_fAutoSaveForNewMail;
    public boolean m_bSuspend = false;
    public int m_nBGMVolum;
    public GameDatabase m_database;
    public int m_nScreenMode;
    public HashMap<String, Object> macrosysLabelTable;
    public Vector<String> macrosysScript;
    public Vector<String> macrosys2Script;
    public MESDATA m_stMess = new MESDATA();
    public boolean m_bInterruptMes = false;
    public boolean m_bTitle;
    public RepeatableVideoView m_movPlayer;
    public WebView m_webView;
    public boolean m_bPhoneAutoDisable;
    public GameEngine m_pSubThreadEngine;
    public int m_nDownloadPhase;
    public String m_strProductID;
    public int m_nVOCVolum;
    public HashMap<String, Object> volumeTable;
    public String m_strName;
    public Timer m_bgmSeekTimer;

    public void mes2v(Vector<Object> param) {
        // The history holds at most 102 entries: one is dropped only once the size passes 101, and
        // then the new message is added.
        if (m_arrHisMess.size() > 101) {
            m_arrHisMess.remove(0);
        }

        String fileName = null;
        if (m_stMess != null) {
            fileName = m_stMess.strVoc;
        }
        // The voice file of the message being replaced is deleted from the voices folder before
        // m_stMess is overwritten, so only the current message keeps its file.
        if (fileName != null) {
            new File(PathConfig.basePath
                    + "voices/"
                    + fileName + StringTable.getString(1769)).delete();
        }

        m_stMess = new MESDATA();
        Object[] param2 = param.toArray();
        String result = "";
        // Parameters from index 3 on are joined, each followed by separator 152, and the last
        // character is cut off. This needs at least four parameters; with exactly three, result is
        // empty and substring(0, -1) throws.
        for (int i = 3; i < param2.length; i++) {
            result += param2[i].toString() + StringTable.getString(152);
        }
        result = result.substring(0, result.length() - 1);

        // The joined text becomes one fourth parameter, so separators inside the message do not
        // split it into further parameters.
        Vector<Object> param1 = new Vector<Object>(Arrays.asList(param2[0], param2[1], param2[2], result));

        m_stMess.strVoc = GlobalMacro.toStringAny(PARAM(param1, 0));
        m_stMess.strName = splitName(GlobalMacro.toStringAny(PARAM(param1, 3)));
        m_stMess.strMes = splitMess(GlobalMacro.toStringAny(PARAM(param1, 3)));

        // For language index 1 the corner quotes 「 and 」 become plain double quotes.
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

        // playVOC may have moved the phase to 1013; then the database is committed and the script
        // stops without displaying the text.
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
                // Without voice, the auto wait is one 100 ms tick per character, e.g. 40
                // characters wait about 4 s.
                nWaitCount = m_stMess.strMes.length();
            } else {
                // With voice, the wait is (variable 2178 + 1) / 0.1 ticks of 100 ms, so roughly
                // (value + 1) seconds. Float rounding may leave one tick less after the int cast.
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

        int nPhase = getGamePhase();
        boolean bLoop = getFlag(2610);

        // With flag 2610 set, the autosave below is never reached.
        if (bLoop)
            return;

        // In phase 8 the state is autosaved to slot 49, which loadResume reads. It is skipped
        // while the sub engine runs or a movie plays, and an exception from isPlaying counts as
        // not playing.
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
        // An empty parameter list leaves result empty, and this substring throws.
        result = result.substring(0, result.length() - 1);
        Object[] param1 = {
                result
        };

        Vector<Object> param3 = new Vector<Object>(Arrays.asList(param1));
        // With no name the whole joined text is the message. Unlike mes2v, there is no quote
        // conversion, no 1013 check and no voice-based wait.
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
        // Labels of both scripts share one table. The prefixes macrosys: and macrosys2: keep equal
        // labels from colliding.
        macrosysLabelTable = new HashMap<String, Object>(1000);

        macrosysScript = GlobalMacro.getResourceText(AppContext.activity,
                StringTable.getString(1908),
                "UTF-8");
        macrosys2Script = GlobalMacro.getResourceText(AppContext.activity,
                StringTable.getString(1909)
                , "UTF-8");

        int index = 0;
        for (String str : macrosysScript) {
            // Only lines starting exactly with "#label " count, and 7 is the length of that
            // prefix. The label is upper-cased and mapped to its 0-based line index. A repeated
            // label overwrites the earlier one.
            if (str.startsWith("#label ")) {
                str = str.substring(7).trim();
                macrosysLabelTable.put(String.format("macrosys:%s", str.toUpperCase()), index);
            }
            index++;
        }

        index = 0;
        for (String str : macrosys2Script) {
            if (str.startsWith("#label ")) {
                str = str.substring(7).trim();
                macrosysLabelTable.put(String.format("macrosys2:%s", str.toUpperCase()), index);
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
        // A missing sensor option defaults to true.
        if (m_database.gameOption.get(StringTable.getString(1898)) == null) {
            m_fSensorDetect = true;
        } else {
            m_fSensorDetect = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1898)));
        }
        m_fAutoSaveForScene = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1899)));
        m_fAutoSaveForPhoneCall = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1900)));
        m_fAutoSaveForNewMail = GlobalMacro.ObjectToBoolean(m_database.gameOption.get(StringTable.getString(1901)));
        m_nScreenMode = GlobalMacro.ObjectToInt(m_database.gameOption.get(StringTable.getString(1902)));
        // A missing screen mode falls back to 1, even though ObjectToInt was already called on the
        // null value.
        if (m_database.gameOption.get(StringTable.getString(1902)) == null)
            m_nScreenMode = 1;

        //전화가 오는 조건비트에 설치한다.
        setFlag(3998, m_fPhoneTrigger);

        //app context에 화면모드를 설정한다
        AppContext.getInstance().screenMode = m_nScreenMode;

        //volume table을 읽는다.
        HashMap<String, Object> HashTable = (HashMap<String, Object>) m_database.gameOption.get(StringTable.getString(1903));
        // A stored volume table is used as it is. Otherwise defaults are built with key 1904 at
        // 100 and all others at 70, and they are not written back here.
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
        // Both engines are stopped before values and view are reset, so no script runs during the
        // reload.
        stopScript();
        if (m_pSubThreadEngine != null)
            m_pSubThreadEngine.stopScript();
        m_bTitle = false;
        m_bSuspend = true;
        initGameValue();
        m_pDisplay.resetGameView();

        boolean bOK = false;
        // Index -1 starts new game data and makes this method return false.
        if (nSaveIndex == -1)
            m_database.initGameData();
        else
            bOK = loadGamePhase(nSaveIndex, bAfterLoadPlay);

        setVarForKey(2250, new String());
        // Parser state is restored only after the game data is loaded. loadSound runs last because
        // it reads sound variables from that data.
        m_pScriptParser.loadParserState();
        runScript();
        loadSound();

        return bOK;
    }



    public void loadResume() {
        stopScript();
        m_pSubThreadEngine.stopScript();
        // This resumes from slot 49, the autosave slot written by mes and mes2v.
        m_database.loadGameData(49, true);
        m_pScriptParser.loadParserState();
        runScript();
        loadSound();
    }

    /*
      * title : phoneMailClear(전화 메일 초기화) description : 전화 메일을 초기화한다
      */
    public void phoneMailClear(Vector<Object> param) {
        // Indices 0 to 645 inclusive, so mailFlag must hold at least 646 entries.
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

    public void loadPhoneWebView(Point pos, int nMode) {
        String strWebSiteUrl = "http://www.google.com";
        m_strWebUrl = strWebSiteUrl;

        // Only the URL is stored here. Message 10 carries the mode in arg1 and the position in obj
        // to the handler.
        Message msg = new Message();
        msg.what = 10;
        msg.arg1 = nMode;
        msg.obj = pos;
        handler.sendMessage(msg);
    }

    public void loadWebView(String strWebSiteUrl) {
        Uri uri = Uri.parse(strWebSiteUrl);
        Intent it = new Intent(StringTable.getString(1653), uri);
        AppContext.activity.startActivity(it);
    }

    public void onPause() {
        m_bGamePause = true;
    }

    public void onResume() {
        m_bGamePause = false;
        // Only the first matching branch runs, and the product ID is cleared afterwards in every
        // case.
        if (getGamePhase() == 1004)
            m_pDisplay.resetStore();
        else if (m_nDownloadPhase == 6780)
            AppContext.activity.onDownloadEnded();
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

    public void loadSound() {
        Vector<Object> _param;

        // Background music needs only a non-null value. Ring, vibration and the three sound-effect
        // slots 501 to 503 must also be non-empty.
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

    public void mwait(Vector<Object> param) {
        // The parameter is in frames at 60 fps. Seconds times 500 give the wait count, e.g. 120
        // frames give 2.0 and 1000. A negative value stops the script, and nothing waits while
        // skipping.
        float fWaitCount = GlobalMacro.ObjectToFloat(evaluate(GlobalMacro.toStringAny(PARAM(param, 0)))) / 60;//60(fps)로부터 나누기
        if (!m_pDisplay.m_pEngine.isSkipping()) {
            if (fWaitCount < 0)
                stopScript();
            else {
                m_nWaitCount = (int) (fWaitCount * 500);
            }
        }
    }

    public void messWindowOpenWait(Vector<Object> param) {
        m_pDisplay.makeTextPanel();

        if (!m_pDisplay.m_pEngine.isSkipping()) {
            // 500 matches one second on mwait's scale, i.e. 60 frames.
            m_nWaitCount = 500;
        }
    }

    public void messWindowCloseWait(Vector<Object> param) {
        m_pDisplay.hideTextPanel();
        m_pDisplay.m_vwTextPanel.initMessageCanvas();
        m_pDisplay.m_vwTextPanel.initOldMessData();
        if (!m_pDisplay.m_pEngine.isSkipping()) {
            m_nWaitCount = 500;
        }
    }

    public void onProcess(Canvas canvas, boolean isThreadRunning) {
        // 쓰레드안에서 수행
        if (m_bInterruptMes)
            return;

        // Video and 3D effect are checked first. The canvas is then cleared to transparent, with
        // save and restore around the clear, before the script step.
        checkVideoPlay(canvas);
        check3DEffect(canvas);
        canvas.save();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();
        runScriptOnProcess();
        if (!isThreadRunning)
            innerThread();

    }

    public void pauseVoc() {
        // Character animation stops whenever a player exists, even if it was not playing. Failures
        // are only logged.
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


}
