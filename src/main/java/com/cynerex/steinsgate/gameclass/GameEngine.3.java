package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import com.cynerex.steinsgate.SteinsGateMain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Stack;
import java.util.Vector;

import app.AppHolder;

import jp.co.zalrinia.crunchyrollsdk.SegmentTracker;

import paths.PathConfig;

import unnamed.StringTable;

@SuppressLint("ParserError")
public class GameEngine {
    public GameDatabase m_database;
    public boolean m_fAutoSaveForNewMail;
    public boolean m_fAutoSaveForPhoneCall;
    public boolean m_fAutoSaveForScene;
    public GameView m_pDisplay;
    public ScriptParser m_pScriptParser;
    public GameEngine m_pSubThreadEngine;
    public Vector<Object> m_threadVariables;
    public Vector<String> macrosys2Script;
    public HashMap<String, Object> macrosysLabelTable;
    public Vector<String> macrosysScript;
    public SteinsGateMain m_pGameMain = null;

    public void AddressBookReset(Vector<Object> params) {
        int tel = ParamEvaluator.evaluateIntParam(this, params, 0);
        // The index comes straight from the script without a range check. An index outside
        // addressBook throws ArrayIndexOutOfBoundsException.
        m_database.addressBook[tel] = false;
    }

    public void AddressBookResetAll(Vector<Object> params) {
        // Clears entries 0..12, so addressBook needs at least 13 entries.
        for (int i = 0; i < 13; i++) {
            m_database.addressBook[i] = false;
        }
    }

    public void AddressBookSet(Vector<Object> params) {
        int tel = ParamEvaluator.evaluateIntParam(this, params, 0);
        m_database.addressBook[tel] = true;
    }

    public void AutoSave(Vector<Object> params) {
        int mode = ParamEvaluator.evaluateIntParam(this, params, 0);
        // Only modes 1, 2 and 3 can save, each gated by its own flag. Any other mode does nothing.
        boolean result = (mode == 1 && m_fAutoSaveForScene) ||
                (mode == 2 && m_fAutoSaveForPhoneCall) ||
                (mode == 3 && m_fAutoSaveForNewMail);
        if (result) {
            // Parser state is captured before the database commit, in the same order INTERFACE
            // uses.
            m_pScriptParser.setParserState();
            m_database.commitDataBase();
            m_pDisplay.saveIconData();
            saveGamePhase(48, true);
        }
    }

    /**
     * Converts a sample count at 44100 Hz to milliseconds, truncated. The long cast keeps 1000 *
     * pcm from overflowing int once pcm passes about 2,147,483 samples. For example, 88200 samples
     * gives 2000 ms.
     */
    private int getMilliSecFromWave(int pcm) {
        return (int) ((1000 * ((long) pcm)) / 44100);
    }

    /**
     * A non-null m_changedVarArray switches this into recording mode. A type-0 flag is appended to
     * it and false is returned without consulting the list below. Types other than 0 and 1 always
     * return false.
     */
    private boolean isRequireKDProcess(int type, Object pFlag) {
        if (type == 0) {
            int flag = GlobalMacro.ObjectToInt(pFlag);
            Vector<Object> changedVarArray = m_pDisplay.m_changedVarArray;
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

    public void CAL_DSP(Vector<Object> params) {
        // Unlike most commands, this parameter is converted directly rather than passed through
        // ParamEvaluator.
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

    public void CHAPRI(Vector<Object> params) {
        int nPos = GlobalMacro.ObjectToInt(PARAM(params, 0));
        int nPri = GlobalMacro.ObjectToInt(PARAM(params, 1));
        // Script positions are 1-based and display slots are 0-based.
        m_pDisplay.setCHAPri(nPos - 1, nPri);
    }

    public String COMMAND(Vector<String> commands) {
        return commands.get(0);
    }

    public void CalcAccel(Vector<Object> params) {
        String varName = GlobalMacro.toStringAny(PARAM(params, 0));
        Object varKey = m_database.getMacroValue(varName);
        float vp = (float) ParamEvaluator.evaluateIntParam(this, params, 1);
        float time = (float) ParamEvaluator.evaluateIntParam(this, params, 2);
        float divisor = (float) ParamEvaluator.evaluateIntParam(this, params, 3);
        // Equals vp * (t/d) * (2 - t/d), an ease-out curve that is 0 at time 0 and vp at time ==
        // divisor. For vp=100, time=5, divisor=10 this is 100 - 25 = 75. A zero divisor yields NaN
        // or infinity, and the int cast turns that into 0 or an int limit.
        float divide = (float) (2 * vp * time / divisor - vp * time * time / divisor / divisor);
        Integer result = new Integer((int) divide);
        setVarForKey(varKey, result);
        String sz = "fadetime";
        String m = "CalcAccel m=" + divisor;
        Log.i(sz, m);
    }

    public void CalcMove(Vector<Object> params) {
        String varName = GlobalMacro.toStringAny(PARAM(params, 0));
        Object varKey = m_database.getMacroValue(varName);
        float vp = (float) ParamEvaluator.evaluateIntParam(this, params, 1);
        float time = (float) ParamEvaluator.evaluateIntParam(this, params, 2);
        float divisor = (float) ParamEvaluator.evaluateIntParam(this, params, 3);
        // Linear counterpart of CalcAccel. For vp=100, time=5, divisor=10 this is 50, and the cast
        // truncates toward zero.
        float divide = vp * time / divisor;
        Integer result = new Integer((int) divide);
        String m = "calcmove mflm=" + divisor;
        Log.i(StringTable.getString(0x734), m);
        setVarForKey(varKey, result);
    }

    public void CaptureSC(Vector<Object> params) {
        int bgIndex = GlobalMacro.ObjectToInt(PARAM(params, 0));
        // Script BG numbers are 1-based.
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

    public void Check_UnRead_Mail(Vector<Object> params) {
        // Scans mail indices 0..645, so mailFlag needs at least 646 entries. Flag 604 is set if
        // any mail has bit 1 set and bit 4 clear. It is only ever set here, never cleared.
        for (int mailno = 0; mailno < 646; mailno++) {
            if ((m_database.mailFlag[mailno] & 1) != 0) {
                if ((m_database.mailFlag[mailno] & 4) == 0) {
                    boolean unReadMail = getFlag(604);
                    setFlag(604, unReadMail | true);
                }
            }
        }
    } // end Check_UnRead_Mail

    public void CreateThread(Vector<Object> params) {
        String s = GlobalMacro.toStringAny(PARAM(params, 2));
        String dir = PathConfig.baseDir;

        // Only one sub engine exists at a time, so the previous one is stopped before it is
        // replaced.
        if (m_pSubThreadEngine != null) {
            m_pSubThreadEngine.stopScript();

        }

        m_pSubThreadEngine = new GameEngine(m_pGameMain);
        // The sub engine shares the display, the database and the macro scripts and labels by
        // reference. Only its thread variables are its own.
        m_pSubThreadEngine.m_pDisplay = m_pDisplay;
        m_pSubThreadEngine.m_database = m_database;
        m_pSubThreadEngine.macrosysScript = macrosysScript;
        m_pSubThreadEngine.macrosys2Script = macrosys2Script;
        m_pSubThreadEngine.macrosysLabelTable = macrosysLabelTable;

        // 100 thread-variable slots start at 0. Sharing one Integer instance is fine because
        // Integer is immutable.
        m_pSubThreadEngine.m_threadVariables = new Stack<Object>();
        Integer data = new Integer(0);
        for (int i = 0; i < 100; i++) {
            m_pSubThreadEngine.m_threadVariables.add(data);
        }

        m_pSubThreadEngine.m_pScriptParser = new ScriptParser(m_pSubThreadEngine);
        String scriptName;
        // A leading "[...]" prefix selects the script to load, and only the text after ']' is
        // passed on. Without the prefix, the sub parser reuses the current parser's command list
        // and script name.
        if (s.startsWith("[")) {
            int i = s.indexOf("]");
            scriptName = s.substring(1, i - 1);
            s = s.substring(i + 1);
        } else {
            m_pSubThreadEngine.m_pScriptParser.m_arrCommands = m_pScriptParser.m_arrCommands;
            m_pSubThreadEngine.m_pScriptParser.m_strCurrentScriptName = m_pScriptParser.m_strCurrentScriptName;
            scriptName = StringTable.getString(0x736);
        }
        m_pSubThreadEngine.m_pScriptParser.loadScript(scriptName, s, null);
        AppHolder holder = AppHolder.getInstance();
        Objects.requireNonNull(holder);
        // The engine is published globally before runScript starts it.
        AppHolder.threadEngine = m_pSubThreadEngine;
        m_pSubThreadEngine.runScript();
    }

    public void DELETE_ALL_RM(Vector<Object> params) {

        // 0x129..0x285 is 297..645 inclusive, which ends at the same last index that
        // Check_UnRead_Mail scans. Only bit 1 is cleared, and the unread state is then recomputed
        // over all mail.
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

    public void INTERFACE(Vector<Object> params) {
        // The script is stopped before state is saved, so the saved parser state does not advance
        // past this command.
        stopScript();
        m_pScriptParser.setParserState();
        m_database.commitDataBase();
        m_pDisplay.saveIconData();
        if (GlobalMacro.toStringAny(PARAM(params, 0)).equals(StringTable.getString(0x737))) {
            m_pDisplay.loadPreviewView();
        }
    }

    public void If(Vector<Object> params) {
        String strCond = GlobalMacro.toStringAny(PARAM(params, 0));
        String strLabel = GlobalMacro.toStringAny(PARAM(params, 1));
        Object cond = evaluate(strCond);
        boolean jump = GlobalMacro.ObjectToBoolean(cond);
        if (jump) {
            m_pScriptParser.gotoLabel(strLabel);
        }
    }

    public void KeyOnJump2(Vector<Object> params) {
        String s = GlobalMacro.toStringAny(PARAM(params, 2));
        // The jump label is the third parameter, and the jump happens only while at least one
        // touch is active.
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

    public Object PARAM(Vector<Object> params, int index) {
        return params.get(index);
    }

    public void POSTWORK_SCREEN(Vector<Object> params) {
        int i;
        // Var 50 holds the mask packed by REC_PRESENT_SCREEN. Bits 0-7 map to flags 0x960+i and
        // bits 8-15 to flags 0x96A+i, so the two methods must keep the same layout.
        int nBg = SV(0x35);
        int bgflg = 0;
        setValueForVarWithIndex(0xCC7, 0);
        setFlag(0x960 + nBg, false);
        m_pDisplay.initBG(nBg);
        bgflg = SV(50);
        int tempBgId = 1;
        int tmpBgSlotId = 0;

        // When several low bits are set, the highest one wins tempBgId and tmpBgSlotId. With none
        // set, slot 0 and id 1 are kept.
        for (i = 0; i <= 7; i++) {
            if ((bgflg & (1 << i)) != 0) {
                setFlag(0x960 + i, false);
                // Per-slot background vars start at 2408 (0x968) with a stride of 20.
                tempBgId = SV(2408 + i * 20);
                tmpBgSlotId = i;
            }
            if ((bgflg & (0x100 << i)) != 0) {
                setFlag(0x96A + i, false);
            }
        }

        int nCharaFlg = SV(52);

        // i ends as the lowest set bit of var 52's low byte, or 8 if none is set. It is used both
        // as the swap target and for the flag cleared below.
        for (i = 0; i < 8; i++) {
            if ((nCharaFlg & (1 << i)) != 0) {
                break;
            }
        }

        m_pDisplay.swapBG(tmpBgSlotId, i);

        setOnlyVarValue(2408 + tmpBgSlotId * 20, tempBgId);
        int offset = tmpBgSlotId + 0x960;
        setFlag(offset, true);
        int offset1 = 0x960 + i;
        setFlag(offset1, false);

        for (i = 0; i <= 7; i++) {
            // Character var blocks start at 0xA28 (2600) with a stride of 20. offset2 is field 10
            // of block i, and it is decremented before field 10 is swapped below, so the swapped
            // value is the decremented one.
            if ((nCharaFlg & (0x100 << i)) != 0) {
                int offset2 = 2610 + i * 20;
                int prevLevelV = SV(offset2);
                setValueForVarWithIndex(offset2, prevLevelV - 21);
                m_pDisplay.swapCHA(i - 4, i);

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

                // Field 10 is exchanged between the two blocks, while fields 0, 1, 4, 5 and 6 are
                // only copied from block i into block i-4.
                int tmpv0 = SV(offset3 + 10);
                tmpv = SV(offset1 + 10);
                setOnlyVarValue(offset3 + 10, tmpv);
                setOnlyVarValue(offset1 + 10, tmpv0);


                setOnlyVarValue(offset1 + 11, 0);
                setOnlyVarValue(offset1 + 12, 1);
                setOnlyVarValue(offset1 + 13, 0);

                // Fade-time vars use their own layout, starting at 0x514 (1300) with a stride of
                // 10.
                int tempVFadeTime = i * 10 + 0x514;
                setOnlyVarValue(tempVFadeTime, 0);
                setOnlyVarValue(tempVFadeTime + 1, 0);


                setOnlyVarValue(0xB36 + i, 0x0000FFFF);
            }
        }
    }

    public void PhoneCallActive(Vector<Object> params) {
        setFlag(2603, true);
        setFlag(2620, true);
        // Each call replaces the list instead of appending to it. An evaluated value of 255 is
        // skipped.
        m_database.callActivedAddress = new ArrayList<Integer>();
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

    public void PhoneGetMailInfo(Vector<Object> params) {
        int size = params.size();
        // Any parameter at all, whatever its value, passes true.
        m_pDisplay.phoneGetMailInfo(size != 0);
    }

    public void PhoneInit(Vector<Object> params) {
        m_pDisplay.phoneInit();
    }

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
        // Same handling as PhoneCallActive: the list is replaced and entries of 255 are dropped.
        m_database.sendActivedAddress = new ArrayList<Integer>();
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
        // The index is not range-checked, and values outside 0..6 throw
        // ArrayIndexOutOfBoundsException.
        int index = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 0))));
        String FileName = movieNames[index];
        int VarID = GlobalMacro.ObjectToInt(getValueForVariable(2882));
        setGamePhase(28);
        playMovie(FileName, true, VarID, 0);
        // Tracking is skipped only for the movie at index 1.
        if (!movieNames[index].equals(StringTable.getString(0x739))) {
            HashMap<String, Object> properties = SegmentTracker.createBaseProperties();
            String clubsstr = SegmentTracker.getPackageName();
            properties.put(StringTable.getString(0x3FF), clubsstr);
            SegmentTracker.track(StringTable.getString(0x73F), properties);
        }
        // Each ending index records a BGM flag. Indices 0 and 3-6 share one track.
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

    public void PlayMovie(Vector<Object> params) {
        String fileName = GlobalMacro.toStringAny(PARAM(params, 0));
        // The read-mode mark is kept only for files starting with the 0x740 string.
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

    public void PlayMovieMemoryExLoopNoAudio(Vector<Object> params) {
        // The command needs at least two parameters and a second value of exactly 2. Otherwise
        // nothing plays and var 507 is left unchanged.
        if (params == null || params.size() < 2) {
            return;
        }
        String fileName = GlobalMacro.toStringAny(PARAM(params, 0));
        if (GlobalMacro.ObjectToInt(PARAM(params, 1)) != 2) {
            return;
        }

        // The whole parameter vector, not a number, is stored under key 507.
        setVarForKey(507, params);

        setGamePhase(12);
        int VarID = GlobalMacro.ObjectToInt(getValueForVariable(2882));
        playMovie(fileName, false, VarID, 1);
    }

    public void PlayMovieWait(Vector<Object> params) {
        stopScript();
    }

    public void QUA_WIN(Vector<Object> params) {
        m_pDisplay.quakeTextPanel(true);
    }

    public void QuaALL(Vector<Object> params) {
        m_pDisplay.shakeAll(30.0f);
    }

    public void QuaAllRepeat(Vector<Object> params) {
        // Integer.MAX_VALUE is passed as the shake amount. Flag 0xC1D is set and animation is
        // cleared right after.
        m_pDisplay.shakeAll((float) Integer.MAX_VALUE);
        setOnlyFlag(0xC1D, true);
        m_pDisplay.m_pEngine.m_bAnimating = false;
    }

    public void QuaBG(Vector<Object> params) {
        String s = GlobalMacro.toStringAny(PARAM(params, 0));
        Object o = evaluate(s);
        // Script BG numbers are 1-based. The expression is evaluated, unlike CaptureSC's raw
        // parameter.
        int bgIndex = GlobalMacro.ObjectToInt(o) - 1;
        m_pDisplay.shakeBG(bgIndex);
    }

    public void QuaBgAll(Vector<Object> params) {
        m_pDisplay.shakeBGAll();
    }

    public void QuaCHA(Vector<Object> params) {
        // Same 1-based conversion as QuaBG, for character slots.
        int chaIndex = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(params, 0)))) - 1;
        m_pDisplay.shakeCHA(chaIndex);
    }

    public void QuaChaAll(Vector<Object> params) {
        m_pDisplay.shakeCHAAll();
    }

    public void REC_PRESENT_SCREEN(Vector<Object> params) {
        int bgFlg = 0;
        // Packs flags 0x960..0x967 into bits 0-7 and 0x96A..0x971 into bits 8-15 of var 50, which
        // POSTWORK_SCREEN later reads back.
        for (int i = 0; i <= 7; i++) {
            if (getFlag(0x960 + i))
                bgFlg = bgFlg | (1 << i);
            if (getFlag(0x96A + i))
                bgFlg = bgFlg | (0x100 << i);
        }
        setValueForVarWithIndex(50, bgFlg);
    }

}
