/*
 * Builds and drives an 800×480 settings screen with two pages that share one GameEngine. The
 * general page has four sliders, on/off button pairs, auto-save check buttons and mode buttons.
 * The voice page lists 13 per-character volume sliders in a scroll layer. initConfigView must run
 * first: it stores the engine, fills the parallel voiceList and voiceKeys lists, and shows the
 * page that initLayout builds from pageNum and the engine's current values. btnClick, sliderAction
 * and sliderAction1 switch on the sender's tag, write engine fields, push new levels to any live
 * players, and rebuild or fade in a page when needed, while m_oldView tracks the page on screen.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.SGView;

import callbacks.CallFunc;
import app.AppHolder;
import geometry.Color2;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.Sequence;
import org.kd.layers.KDView;
import org.kd.layers.ButtonState;
import org.kd.layers.Button2;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.ScrollBar;
import org.kd.layers.TextAlignment;
import org.kd.layers.Label;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import unnamed.StringTable;

/**
 * Keeps the engine and the page view now on screen as state shared by every handler;
 * initConfigView tags this view 2560.
 */
public class ConfigView extends SGView {

    public static final int BTN_W = 177;
    public static final int BTN_H = 60;
    /**
     * Top-left of the first general-page slider. Each later slider sits SLD_BTN_VS (41) pixels
     * lower, so the four land at y 251, 292, 333 and 374.
     */
    public static final int SLD_POS_X = 375;
    public static final int SLD_POS_Y = 251;
    public static final int SLD_BTN_VS = 41;
    public static final int SLD_TOTAL_W = 281;
    public static final int SLD_TOTAL_H = 30;
    /**
     * Base for voice-page cell tags. Rows 0..12 get tags 10000..10012, which never equal the
     * slider tags inside the cells, since those are the bare row numbers.
     */
    public static final int CELL_TAG = 10000;
    /**
     * Frame of the reset-to-defaults button, which initLayout adds to both pages.
     */
    public static final int RSET_POS_X = 108;
    public static final int RSET_POS_Y = 420;
    public static final int RSET_BTN_W = 213;
    public static final int RSET_BTN_H = 49;

    public GameEngine m_pEngine;
    /**
     * Page view now on screen. btnClick and onfadeRemoveEnd remove it from its parent, so it must
     * be non-null whenever a reset or a fade-end removal runs.
     */
    public KDView m_oldView;
    /**
     * 0 makes initLayout build the general page and any other value builds the voice page, so it
     * must be set before initLayout is called.
     */
    public int pageNum;
    /**
     * Left and right buttons of an on/off pair built by initLayout; tips and adjustVolume pairs
     * work the same way. Only the side that matches the engine flag gets the check image, and
     * btnClick clears the partner's image through these fields when the other side is pressed.
     */
    public Button2 phoneTrigger;
    public Button2 phoneTrigger1;
    public Button2 tips;
    public Button2 tips1;
    public Button2 adjustVolume;
    public Button2 adjustVolume1;
    /**
     * Display names of the 13 voice rows, filled per language in initConfigView; index i names the
     * same row as voiceKeys index i.
     */
    public ArrayList<String> voiceList;
    /**
     * Keys passed to the engine's getVolume and setVolume, one per row, in the same order as
     * voiceList.
     */
    public ArrayList<String> voiceKeys;
    public Array voiceIconList;
    public ScrollLayer voiceListView;

    // 语音设置Slider Action
    public void sliderAction(Object sender) {
        ScrollBar slider = (ScrollBar) sender;
        // The offset is the new value for whichever setting the tag picks. initLayout tags the
        // four general sliders 2575 to 2578 in the order text speed, voice, BGM, effect, which
        // matches the cases below.
        int dwMessVolume = slider.getOffset();
        int tag = slider.getTag();

        switch (tag) {
            // 文字速度改变
            case 2575: {
                // Only stored; no player is touched for text speed.
                m_pEngine.m_messageSpeed = dwMessVolume;
            }
            break;
            // 语音音量改变
            case 2576: {
                m_pEngine.m_nVOCVolum = dwMessVolume;
                if (m_pEngine.m_sndVOC.pPlayer != null) {
                    // The voice now playing has its own per-voice level, so the master value
                    // scales it as fVocVol * offset / 100, computed in float because fVocVol is a
                    // float.
                    float fVocVol = m_pEngine.getVolume(m_pEngine.m_stMess.strVoc);
                    fVocVol = fVocVol * dwMessVolume / 100;
                    m_pEngine.m_sndVOC.pPlayer.setVolume(fVocVol, fVocVol);
                }
            }
            break;
            // 背景音乐音量改变
            case 2577: {
                m_pEngine.m_nBGMVolum = dwMessVolume;
                if (m_pEngine.m_sndBGM.pPlayer != null) {
                    // The 1.0 forces double arithmetic. In int, offset 50 with channel volume 80
                    // would give 50*80/100/100 = 0, while here it gives 0.4, the slider share
                    // times the channel share.
                    float backgorundVolum = (float) (1.0 * dwMessVolume * m_pEngine.m_sndBGM.nChannelVol / 100 / 100);
                    m_pEngine.m_sndBGM.pPlayer.setVolume(backgorundVolum, backgorundVolum);
                }
            }
            break;
            // 音效音量改变
            case 2578: {
                m_pEngine.m_nEFFVolum = dwMessVolume;
                // Each of the three effect channels is scaled by its own nChannelVol with the same
                // formula; channels without a player are skipped.
                if (m_pEngine.m_sndEFF[0].pPlayer != null) {
                    float effectVolum = (float) (1.0 * dwMessVolume * m_pEngine.m_sndEFF[0].nChannelVol / 100 / 100);
                    m_pEngine.m_sndEFF[0].pPlayer.setVolume(effectVolum, effectVolum);
                }
                if (m_pEngine.m_sndEFF[1].pPlayer != null) {
                    float effectVolum = (float) (1.0 * dwMessVolume * m_pEngine.m_sndEFF[1].nChannelVol / 100 / 100);
                    m_pEngine.m_sndEFF[1].pPlayer.setVolume(effectVolum, effectVolum);
                }
                if (m_pEngine.m_sndEFF[2].pPlayer != null) {
                    float effectVolum = (float) (1.0 * dwMessVolume * m_pEngine.m_sndEFF[2].nChannelVol / 100 / 100);
                    m_pEngine.m_sndEFF[2].pPlayer.setVolume(effectVolum, effectVolum);
                }
            }
            break;
        }
    }

    // 音声调节slider事件
    public void sliderAction1(Object sender) {
        ScrollBar slider = (ScrollBar) sender;
        // The row comes from the slider's tag, set in cellForRowAtIndexPath. It
        // indexes voiceKeys, so it must lie in 0..12.
        int row = slider.getTag();
        String voiceName = voiceKeys.get(row);
        int nSetVolume = slider.getOffset();
        // The previous level is read before setVolume overwrites it, so the check below can tell
        // whether this move crossed zero.
        int nPreVolume = GlobalMacro.ObjectToInt(m_pEngine.getVolume(voiceName));
        m_pEngine.setVolume(nSetVolume, voiceName);
        // Only a move to or from zero changes the icon. For example, 30 to 0 hides it, 0 to 10
        // shows it, and 30 to 40 leaves it alone.
        if ((nSetVolume == 0 && nPreVolume != 0) || (nPreVolume == 0 && nSetVolume != 0)) {
            // The slider is a direct child of its row cell, and cellForRowAtIndexPath tags the
            // volume icon 300 in that same cell, so this lookup finds this row's icon.
            KDNode voiceBar = slider.getParent();
            AnimatedImageView icon = (AnimatedImageView) voiceBar.getChild(300);
            icon.setVisible(nSetVolume != 0);
        }
        // Re-applies the level of the voice now playing, in case the changed key belongs to it:
        // master m_nVOCVolum times that voice's level over 100.
        if (null != m_pEngine.m_sndVOC.pPlayer) {
            // 当前播放的文本的音量
            float fVocVol = m_pEngine.getVolume(m_pEngine.m_stMess.strVoc);

            float setVol = (float) (m_pEngine.m_nVOCVolum * fVocVol / 100.0);
            m_pEngine.m_sndVOC.pPlayer.setVolume(setVol, setVol);
        }
    }

    // 按钮事件
    public void btnClick(Object sender) {
        // Same image key that initLayout uses for the chosen side of a pair and for enabled
        // auto-save buttons.
        final String selName = StringTable.get(2148);
        Button2 btn = (Button2) sender;
        int dwTag = btn.getTag();
        // Dispatches on the tag set in initLayout. Only the close tag and the screen-mode branch
        // fall through to eventProcess at the end; every other branch returns early.
        if (dwTag == 2562) {
            // 关闭按钮
            m_pEngine.saveSystemData();
        } else if (dwTag == 2579) {
            // 窗口显示改变按钮
            m_pEngine.m_nScreenMode = (0 == m_pEngine.m_nScreenMode ? 1 : 0);
            String btn1Img;
            String btn2Img;
            // The two images swap roles with the mode, the same pairing initLayout uses when it
            // builds the button, so the button looks the same after a rebuild.
            if (m_pEngine.m_nScreenMode == 0) {
                btn1Img = StringTable.get(2150);
                btn2Img = StringTable.get(2149);
            } else {
                btn1Img = StringTable.get(2149);
                btn2Img = StringTable.get(2150);
            }
            btn.setImage(CachedImage.fromName(btn1Img), ButtonState.NORMAL);
            btn.setImage(CachedImage.fromName(btn2Img), ButtonState.SELECTED);
            // Mirrors the new mode into the app-wide holder.
            AppHolder.getInstance().screenMode = m_pEngine.m_nScreenMode;
            // The engine receives 2580, not the button's own tag 2579.
            dwTag = 2580;
        } else if (dwTag == 2581) {
            // Sends message 20 to the display layer and skips eventProcess.
            m_pEngine.m_pDisplay.sendMessage(20, 0L);
            return;
        } else if (dwTag == 2582) {
            // Toggles the flag and then picks the normal image from the new state.
            m_pEngine.m_fSensorDetect = !m_pEngine.m_fSensorDetect;
            String imgName = "btnSensorDetect";
            if (m_pEngine.m_fSensorDetect) {
                imgName = "btnSensorDetect2";
            }
            btn.setImage(CachedImage.fromName(imgName), ButtonState.NORMAL);
            return;
        } else if (dwTag == 2564) {
            // pageNum must change before initLayout, which reads it to choose the page.
            pageNum = 1;
            // 切换到语音视图
            KDView view = initLayout();
            // The new page starts fully transparent above the old one and fades to 255 over 0.5 s.
            // The callback run after the fade is named by a string-table entry, and m_oldView
            // stays on screen until something removes it.
            view.setOpacity(0);
            addSubview(view);
            Sequence easeFadeIn = Sequence.create(
                    FadeAction.create(0.5f, 255),
                    CallFunc.create(this, StringTable.get(2139)));
            view.runAction(easeFadeIn);
            return;
        } else if (dwTag == 2565) {
            // Same fade-in as the voice switch, but it builds the general page.
            pageNum = 0;
            // 切换回一般Config视图
            KDView view = initLayout();
            view.setOpacity(0);
            addSubview(view);
            Sequence easeFadeIn = Sequence.create(
                    FadeAction.create(0.5f, 255),
                    CallFunc.create(this, StringTable.get(2139)));
            view.runAction(easeFadeIn);
            return;
        } else if (dwTag == 2563) {
            // pageNum picks which defaults apply. Page 0 resets the engine settings and flags; the
            // voice page resets every voice key.
            if (pageNum == 0) {
                // 默认设定
                m_pEngine.m_messageSpeed = 40;
                m_pEngine.m_nVOCVolum = 50;
                m_pEngine.m_nEFFVolum = 50;
                m_pEngine.m_nBGMVolum = 50;
                // 默认状态都为打开
                m_pEngine.m_fAutoSaveForScene = true;
                m_pEngine.m_fAutoSaveForPhoneCall = true;
                m_pEngine.m_fAutoSaveForNewMail = true;
                m_pEngine.m_fPhoneTrigger = true;
                m_pEngine.m_fTipsInfo = true;
                // Pushes the new BGM level to a live player with the same slider-times-channel
                // formula as sliderAction; for example, 50 with channel volume 100 gives 0.5.
                if (m_pEngine.m_sndBGM.pPlayer != null) {
                    float backgorundVolum = (float) (1.0 * m_pEngine.m_nBGMVolum * m_pEngine.m_sndBGM.nChannelVol / 100 / 100);
                    m_pEngine.m_sndBGM.pPlayer.setVolume(backgorundVolum, backgorundVolum);
                }
                if (m_pEngine.m_sndEFF[0].pPlayer != null) {
                    float effectVolum = (float) (1.0 * m_pEngine.m_nEFFVolum * m_pEngine.m_sndEFF[0].nChannelVol / 100 / 100);
                    m_pEngine.m_sndEFF[0].pPlayer.setVolume(effectVolum, effectVolum);
                }
                if (m_pEngine.m_sndEFF[1].pPlayer != null) {
                    float effectVolum = (float) (1.0 * m_pEngine.m_nEFFVolum * m_pEngine.m_sndEFF[1].nChannelVol / 100 / 100);
                    m_pEngine.m_sndEFF[1].pPlayer.setVolume(effectVolum, effectVolum);
                }
                if (m_pEngine.m_sndEFF[2].pPlayer != null) {
                    float effectVolum = (float) (1.0 * m_pEngine.m_nEFFVolum * m_pEngine.m_sndEFF[2].nChannelVol / 100 / 100);
                    m_pEngine.m_sndEFF[2].pPlayer.setVolume(effectVolum, effectVolum);
                }
            } else {
                // The key equal to string-table entry 1904, which initConfigView puts first in
                // voiceKeys, returns to 100; every other key returns to 70.
                for (String n : voiceKeys) {
                    if(n.equals(StringTable.get(1904))){
                        m_pEngine.setVolume(100, n);
                    } else {
                        // 默认音量0.7
                        m_pEngine.setVolume(70, n);
                    }
                }
            }
            // Rebuilds at once without a fade, because initLayout reads the new values for slider
            // offsets and button images. The old page is removed first and the new one becomes
            // m_oldView.
            m_oldView.removeFromParentAndCleanup(true);
            m_oldView = null;
            KDView view = initLayout();
            addSubview(view);
            m_oldView = view;
            return;
        } else if (dwTag == 2566) {
            // Radio pair: pressing one side sets the flag and engine flag 3998, marks this button,
            // and clears the partner's image through the field kept by initLayout.
            m_pEngine.m_fPhoneTrigger = true;
            m_pEngine.setFlag(3998, true);
            btn.setImage(CachedImage.fromName(selName), ButtonState.NORMAL);
            phoneTrigger1.setImage(null, ButtonState.NORMAL);
            return;
        } else if (dwTag == 2567) {
            m_pEngine.m_fPhoneTrigger = false;
            m_pEngine.setFlag(3998, false);
            btn.setImage(CachedImage.fromName(selName), ButtonState.NORMAL);
            phoneTrigger.setImage(null, ButtonState.NORMAL);
            return;
        } else if (dwTag == 2568) {
            // Same radio pattern for the adjust-volume pair, with no engine flag.
            m_pEngine.m_fAdjustVolume = true;
            btn.setImage(CachedImage.fromName(selName), ButtonState.NORMAL);
            adjustVolume1.setImage(null, ButtonState.NORMAL);
            return;
        } else if (dwTag == 2569) {
            m_pEngine.m_fAdjustVolume = false;
            btn.setImage(CachedImage.fromName(selName), ButtonState.NORMAL);
            adjustVolume.setImage(null, ButtonState.NORMAL);
            return;
        } else if (dwTag == 2570) {
            // Same radio pattern for the tips pair.
            m_pEngine.m_fTipsInfo = true;
            btn.setImage(CachedImage.fromName(selName), ButtonState.NORMAL);
            tips1.setImage(null, ButtonState.NORMAL);
            return;
        } else if (dwTag == 2571) {
            m_pEngine.m_fTipsInfo = false;
            btn.setImage(CachedImage.fromName(selName), ButtonState.NORMAL);
            tips.setImage(null, ButtonState.NORMAL);
            return;
        } else if (dwTag == 2572) {
            // Check-button toggle: the check image follows the new state, and a null image clears
            // it.
            m_pEngine.m_fAutoSaveForScene = !m_pEngine.m_fAutoSaveForScene;
            if (m_pEngine.m_fAutoSaveForScene) {
                btn.setImage(CachedImage.fromName(selName), ButtonState.NORMAL);
            } else {
                btn.setImage(null, ButtonState.NORMAL);
            }
            return;
        } else if (dwTag == 2573) {
            m_pEngine.m_fAutoSaveForPhoneCall = !m_pEngine.m_fAutoSaveForPhoneCall;
            if (m_pEngine.m_fAutoSaveForPhoneCall) {
                btn.setImage(CachedImage.fromName(selName), ButtonState.NORMAL);
            } else {
                btn.setImage(null, ButtonState.NORMAL);
            }
            return;
        } else if (dwTag == 2574) {
            m_pEngine.m_fAutoSaveForNewMail = !m_pEngine.m_fAutoSaveForNewMail;
            if (m_pEngine.m_fAutoSaveForNewMail) {
                btn.setImage(CachedImage.fromName(selName), ButtonState.NORMAL);
            } else {
                btn.setImage(null, ButtonState.NORMAL);
            }
            return;
        } else {
            return;
        }
        // Reached only by close tag 2562 and by the screen-mode branch, which passes 2580.
        m_pEngine.eventProcess(dwTag);
    }

    // fade out 结束后，移除oldView
    public void onfadeRemoveEnd(Object sender) {
        // m_oldView must be non-null here. The sender is cast to KDView and becomes the new
        // m_oldView, so the next removal takes it.
        m_oldView.removeFromParentAndCleanup(true);
        m_oldView = (KDView) sender;
    }

    // init
    public Object initConfigView(GameEngine p) {
        // Fixed 800x480 frame; initLayout sizes every page from it.
        setFrame(0f, 0f, 800, 480);
        m_pEngine = p;
        // -----------------set voice text list----------------------------------------
        voiceList = new ArrayList<String>();
        // Only language indices 0, 1 and 2 fill voiceList, each with 13 names in the same row
        // order. cellForRowAtIndexPath reads voiceList.get(row) for rows 0..12, so the voice page
        // needs one of these three.
        int lang = GlobalMacro.getLangIndex();
        if (lang == 0) {
            voiceList.add("岡部倫太郎");
            voiceList.add("椎名まゆり");
            voiceList.add("橋田至");
            voiceList.add("牧瀬紅莉栖");
            voiceList.add("桐生萌郁");
            voiceList.add("漆原るか");
            voiceList.add("フェイリス");
            voiceList.add("阿万音鈴羽");
            voiceList.add("天王寺裕吾");
            voiceList.add("天王寺綯");
            voiceList.add("4°C");
            voiceList.add("その他男");
            voiceList.add("その他女");
        } else if (1 == lang) {
            voiceList.add(StringTable.get(2157));
            voiceList.add(StringTable.get(2158));
            voiceList.add(StringTable.get(2159));
            voiceList.add(StringTable.get(2160));
            voiceList.add(StringTable.get(2161));
            voiceList.add(StringTable.get(2162));
            voiceList.add(StringTable.get(2163));
            voiceList.add(StringTable.get(2164));
            voiceList.add(StringTable.get(2165));
            voiceList.add(StringTable.get(2166));
            voiceList.add("4°C");
            voiceList.add(StringTable.get(2167));
            voiceList.add(StringTable.get(2168));
        } else if (2 == lang) {
            voiceList.add("오카베 린타로");
            voiceList.add("시이나 마유리");
            voiceList.add("하시다 이타루");
            voiceList.add("마키세 크리스");
            voiceList.add("키류 모에카");
            voiceList.add("우루시바라 루카");
            voiceList.add("페이리스");
            voiceList.add("아마네 스즈하");
            voiceList.add("텐노지 유고");
            voiceList.add("텐노지 나에");
            voiceList.add("4°C");
            voiceList.add("기타 남자");
            voiceList.add("기타 여자");
        }

        // -----------------set voice key list----------------------------------------
        voiceKeys = new ArrayList<String>();
        // Row keys in the same order as voiceList; a voice slider's tag indexes this list in
        // sliderAction1.
        voiceKeys.add(StringTable.get(1904));
        voiceKeys.add(StringTable.get(1860));
        voiceKeys.add(StringTable.get(1858));
        voiceKeys.add(StringTable.get(1857));
        voiceKeys.add(StringTable.get(1861));
        voiceKeys.add(StringTable.get(1863));
        voiceKeys.add(StringTable.get(1859));
        voiceKeys.add(StringTable.get(1864));
        voiceKeys.add(StringTable.get(1865));
        voiceKeys.add(StringTable.get(1706));
        voiceKeys.add(StringTable.get(1905));
        voiceKeys.add(StringTable.get(1906));
        voiceKeys.add(StringTable.get(1907));
        setTag(2560);
        // On a fresh view pageNum is still 0, so the general page is built and recorded as
        // m_oldView before it is shown.
        KDView view = initLayout();
        m_oldView = view;
        addSubview(view);
        return this;
    }

    /**
     * Builds a new page view that covers this view's frame, using pageNum and the current engine
     * values, and leaves the view on screen alone; callers add it and manage m_oldView. Both pages
     * end with the same reset, close and screen-mode buttons.
     */
    public KDView initLayout() {
        // 按钮状态
        ButtonState selState = ButtonState.SELECTED;
        ButtonState unselState = ButtonState.NORMAL;
        // Every button below registers this same target string, so they share one handler that
        // must tell them apart by tag.
        final String btnClickSel = StringTable.get(2127);
        KDView view = new KDView();
        view.setFrame(geometry.Rect2.make(
                0,
                0,
                getFrame().size.width,
                getFrame().size.height));
        if (pageNum == 0) {
            // CONFIG主面板
            AnimatedImageView background = new AnimatedImageView();
            String grp;
            grp = StringTable.get(2169);
            background.initWithImage(CachedImage.fromName(grp));
            background.setFrame(getFrame());
            view.addSubview(background);

            // 电话触发
            phoneTrigger = new Button2();
            phoneTrigger.setFrame(
                    533,
                    60,
                    55,
                    41);
            phoneTrigger1 = new Button2();
            phoneTrigger1.setFrame(
                    625,
                    60,
                    55,
                    41);
            // grp now holds the check image. Only the side matching the flag gets it, and the
            // other side stays without an image.
            grp = StringTable.get(2148);
            if (m_pEngine.m_fPhoneTrigger) {
                phoneTrigger.setImage(CachedImage.fromName(grp), unselState);
            } else {
                phoneTrigger1.setImage(CachedImage.fromName(grp), unselState);
            }
            phoneTrigger.setTag(2566);
            phoneTrigger1.setTag(2567);
            phoneTrigger.addTarget(this, btnClickSel);
            phoneTrigger1.addTarget(this, btnClickSel);
            view.addSubview(phoneTrigger);
            view.addSubview(phoneTrigger1);

            // 音量调整
            adjustVolume = new Button2();
            adjustVolume.setFrame(
                    533,
                    102,
                    55,
                    41);
            adjustVolume1 = new Button2();
            adjustVolume1.setFrame(
                    625,
                    102,
                    55,
                    41);
            (m_pEngine.m_fAdjustVolume ? adjustVolume : adjustVolume1).setImage(CachedImage.fromName(grp), unselState);
            adjustVolume.setTag(2568);
            adjustVolume1.setTag(2569);
            adjustVolume.addTarget(this, btnClickSel);
            adjustVolume1.addTarget(this, btnClickSel);
            view.addSubview(adjustVolume);
            view.addSubview(adjustVolume1);

            // TIPS
            tips = new Button2();
            tips.setFrame(
                    533,
                    145,
                    55,
                    41);
            tips1 = new Button2();
            tips1.setFrame(
                    625,
                    145,
                    55,
                    41);
            (m_pEngine.m_fTipsInfo ? tips : tips1).setImage(CachedImage.fromName(grp), unselState);
            tips.setTag(2570);
            tips1.setTag(2571);
            tips.addTarget(this, btnClickSel);
            tips1.addTarget(this, btnClickSel);
            view.addSubview(tips);
            view.addSubview(tips1);

            // 分歧点前自动存档
            Button2 autoSaveScene = new Button2();
            autoSaveScene.setFrame(
                    316,
                    186,
                    55,
                    41);
            // Auto-save buttons are single check buttons: the image is present only while the flag
            // is on.
            if (m_pEngine.m_fAutoSaveForScene) {
                autoSaveScene.setImage(CachedImage.fromName(grp), unselState);
            }
            autoSaveScene.setTag(2572);
            autoSaveScene.addTarget(this, btnClickSel);
            view.addSubview(autoSaveScene);

            // 电话前自动存档
            Button2 autoSavePhoneCall = new Button2();
            autoSavePhoneCall.setFrame(
                    445,
                    186,
                    55,
                    41);
            if (m_pEngine.m_fAutoSaveForPhoneCall) {
                autoSavePhoneCall.setImage(CachedImage.fromName(grp), unselState);
            }
            autoSavePhoneCall.setTag(2573);
            autoSavePhoneCall.addTarget(this, btnClickSel);
            view.addSubview(autoSavePhoneCall);

            // 邮件接受前自动存档
            Button2 autoSaveNewMail = new Button2();
            autoSaveNewMail.setFrame(
                    593,
                    186,
                    55,
                    41);
            if (m_pEngine.m_fAutoSaveForNewMail) {
                autoSaveNewMail.setImage(CachedImage.fromName(grp), unselState);
            }
            autoSaveNewMail.setTag(2574);
            autoSaveNewMail.addTarget(this, btnClickSel);
            view.addSubview(autoSaveNewMail);

            // Voice Change
            Button2 vChg = new Button2();
            grp = StringTable.get(2170);
            vChg.setFrame(
                    241,
                    312,
                    80,
                    28);
            vChg.setImage(CachedImage.fromName(grp), unselState);
            grp = StringTable.get(2171);
            vChg.setImage(CachedImage.fromName(grp), selState);
            vChg.addTarget(this, btnClickSel);
            vChg.setTag(2564);
            view.addSubview(vChg);

            // -----------------------------------------------------------
            Button2 btn = null;

            btn = new Button2();
            btn.setFrame(geometry.Rect2.make(630, 30, 78, 43));
            btn.setTag(2582);
            grp = StringTable.get(2172);
            // The image key follows the sensor flag.
            if (!m_pEngine.m_fSensorDetect) {
                grp = StringTable.get(2173);
            }
            btn.setImage(CachedImage.fromName(grp), unselState);
            btn.addTarget(this, btnClickSel);
            view.addSubview(btn);

            // -----------------------------------------------------------
            // 向显示层发送消息的button
            btn = new Button2();
            btn.setFrame(340, 20, 158, 20);
            grp = StringTable.get(2174);
            btn.setImage(CachedImage.fromName(grp), unselState);
            grp = StringTable.get(2175);
            btn.setImage(CachedImage.fromName(grp), selState);
            btn.addTarget(this, btnClickSel);
            btn.setTag(2581);
            view.addSubview(btn);

            // -----------------------------------------------------------
            // 文本速度，BGM音量等设置
            int nInitValue;
            // Four sliders, one per setting. Index n gets y = 251 + 41*n and tag 2575 + n, so
            // index 2 sits at y 333 with tag 2577, the BGM case in sliderAction.
            for (int nIndex = 0; nIndex < 4; nIndex++) {
                // 滑动条区域
                geometry.Rect2 rect = geometry.Rect2.make(
                        SLD_POS_X,
                        SLD_POS_Y + SLD_BTN_VS * nIndex,
                        SLD_TOTAL_W,
                        SLD_TOTAL_H);
                ScrollBar slider = new ScrollBar();
                slider.setFrame(rect);

                // 设置滑动条value
                nInitValue = 0;
                switch (nIndex) {
                    case 0: {
                        nInitValue = m_pEngine.m_messageSpeed;
                    } break;
                    case 1: {
                        nInitValue = m_pEngine.m_nVOCVolum;
                    } break;
                    case 2: {
                        nInitValue = m_pEngine.m_nBGMVolum;
                    } break;
                    case 3: {
                        nInitValue = m_pEngine.m_nEFFVolum;
                    } break;
                }

                grp = StringTable.get(2152);
                slider.setFillImage(CachedImage.fromName(grp));
                grp = StringTable.get(2152);
                slider.setTrackImage(CachedImage.fromName(grp));
                grp = StringTable.get(2153);
                slider.setThumbImage(CachedImage.fromName(grp));
                slider.resetMinOffset();
                // The range tops out at 100, the scale the volume formulas divide by.
                slider.setMaxOffset(100);
                slider.setOffset(nInitValue);
                // All four sliders share one target string, so the tag tells the handler which
                // setting moved.
                slider.addTarget(this, StringTable.get(2176));
                slider.setTag(2575 + nIndex);
                view.addSubview(slider);
            }
            // end 文本速度，BGM音量等设置
        } else {
            // 语音Voice主面板
            AnimatedImageView background = new AnimatedImageView();
            String grp;
            grp = StringTable.get(2177);
            background.initWithImage(CachedImage.fromName(grp));
            background.setFrame(getFrame());
            view.addSubview(background);

            // --------------------------------------
            // scroll layer
            ScrollLayer listView = new ScrollLayer();
            listView.setFrame(geometry.Rect2.make(
                    117,
                    80,
                    600,
                    300));
            // 设置scroll
            for (int idx = 0; idx < 13; idx++) {
                KDNode cell = cellForRowAtIndexPath(
                        idx,
                        geometry.Rect2.make(
                                0,
                                70 * idx,
                                564,
                                60));
                // Cell tags start at CELL_TAG so they never equal the 0..12 slider tags inside the
                // cells.
                cell.setTag(CELL_TAG + idx);
                listView.addScrollData(cell);
            }
            listView.setScrollContentSize(geometry.Size.of(564, 910));
            view.addSubview(listView);
            // --------------------------------------
            // 返回一般Config视图按钮
            Button2 resetBtn = new Button2();
            resetBtn.setFrame(geometry.Rect2.make(
                    539,
                    30,
                    141,
                    49));
            // Tag 2565 makes btnClick return to the general page.
            resetBtn.setTag(2565);

            grp = StringTable.get(2178);
            resetBtn.setImage(CachedImage.fromName(grp), unselState);
            grp = StringTable.get(2179);
            resetBtn.setImage(CachedImage.fromName(grp), selState);
            resetBtn.addTarget(this, btnClickSel);
            view.addSubview(resetBtn);
            // end 返回一般Config视图按钮
        }

        // 初期化默认按钮
        Button2 btnDef = new Button2();
        btnDef.setFrame(geometry.Rect2.make(
                RSET_POS_X,
                RSET_POS_Y,
                RSET_BTN_W,
                RSET_BTN_H));
        // Present on both pages; btnClick uses pageNum to decide what it resets.
        btnDef.setTag(2563);
        String grp;
        grp = StringTable.get(2180);
        btnDef.setImage(CachedImage.fromName(grp), unselState);
        grp = StringTable.get(2181);
        btnDef.setImage(CachedImage.fromName(grp), selState);
        btnDef.addTarget(this, btnClickSel);
        view.addSubview(btnDef);
        // end 初期化默认按钮

        // 确定按钮
        btnDef = new Button2();
        btnDef.setFrame(geometry.Rect2.make(
                642, 440,
                158, 33));
        // Same tag that kdKeyDown sends to the engine for the back key.
        btnDef.setTag(2562);
        grp = StringTable.get(2182);
        btnDef.setImage(CachedImage.fromName(grp), unselState);
        grp = StringTable.get(2183);
        btnDef.setImage(CachedImage.fromName(grp), selState);
        btnDef.addTarget(this, btnClickSel);
        view.addSubview(btnDef);
        // end 确定按钮

        // 窗口模式切换
        Button2 wndBtn = new Button2();
        wndBtn.setFrame(geometry.Rect2.make(
                400,
                435,
                174,
                26));
        wndBtn.setTag(2579);
        String grp1;
        String grp2;
        grp1 = StringTable.get(2149);
        grp2 = StringTable.get(2150);
        // Mode 1 shows entry 2149 normally and 2150 when selected, and mode 0 the reverse,
        // matching the swap in btnClick.
        if (1 == m_pEngine.m_nScreenMode) {
            wndBtn.setImage(CachedImage.fromName(grp1), unselState);
            wndBtn.setImage(CachedImage.fromName(grp2), selState);
        } else {
            wndBtn.setImage(CachedImage.fromName(grp2), unselState);
            wndBtn.setImage(CachedImage.fromName(grp1), selState);
        }
        wndBtn.addTarget(this, btnClickSel);
        // Disabled, not left out, when the window is 800 wide or less.
        if (AppHolder.getInstance().getWinSize().width <= 800) {
            wndBtn.setEnabled(false);
        }
        view.addSubview(wndBtn);
        return view;
    }

    // 语音视图中cell生成
    public KDView cellForRowAtIndexPath(int row, geometry.Rect2 cellRect) {
        KDView cell = new KDView();
        cell.setFrame(cellRect);

        // -----------------------------------------
        // slider底图
        AnimatedImageView bottomSlider = new AnimatedImageView();
        bottomSlider.setFrame(geometry.Rect2.make(
                230,
                37,
                360,
                10));
        String grp;
        grp = StringTable.get(2151);
        bottomSlider.setImage(CachedImage.fromName(grp));
        cell.addSubview(bottomSlider);
        // end slider底图

        // -----------------------------------------
        // slider
        ScrollBar slider = new ScrollBar();
        slider.setFrame(geometry.Rect2.make(
                220,
                25,
                295,
                30));
        grp = StringTable.get(2152);
        slider.setFillImage(CachedImage.fromName(grp));
        grp = StringTable.get(2152);
        slider.setTrackImage(CachedImage.fromName(grp));
        grp = StringTable.get(2153);
        slider.setThumbImage(CachedImage.fromName(grp));
        slider.resetMinOffset();
        slider.setMaxOffset(100);

        slider.addTarget(this, StringTable.get(2154));
        // The row number becomes the slider's tag so sliderAction1 can find its voice key. The
        // slider must stay a direct child of cell for the icon lookup by tag 300.
        slider.setTag(row);
        cell.addSubview(slider);
        // end slider

        // ----------------------------------------
        // Icon
        AnimatedImageView leftIcon = new AnimatedImageView();
        leftIcon.setFrame(geometry.Rect2.make(
                20,
                10,
                50,
                50));
        cell.addSubview(leftIcon);
        leftIcon.setTag(200);
        // end Icon

        // ----------------------------------------
        // 音量非零时显示的 icon
        AnimatedImageView banVoice = new AnimatedImageView();
        banVoice.setFrame(geometry.Rect2.make(
                16,
                13,
                70,
                60));
        grp = StringTable.get(2155);
        banVoice.setImage(CachedImage.fromName(grp));
        cell.addSubview(banVoice);
        // sliderAction1 looks up tag 300 in the cell to show or hide this icon.
        banVoice.setTag(300);
        // end 音量非零时显示的 icon

        // ---------------------------------------
        // 文字标签
        String fontName = StringTable.get(1919);
        Label nameLabel = new Label();
        nameLabel.setFrame(geometry.Rect2.make(
                80,
                10,
                250,
                50));
        nameLabel.setFont(fontName, 16);
        nameLabel.setTextColor(Color2.TEXT_COLOR);
        nameLabel.setAlignment(TextAlignment.LEFT);
        cell.addSubview(nameLabel);
        nameLabel.setTag(400);
        // end 文字标签

        // ----------------------------------------
        // min
        int languageID = GlobalMacro.getLangIndex();

        Label min = new Label();
        min.setFrame(geometry.Rect2.make(
                180,
                25,
                55,
                30));
        min.setFont(fontName, 16);
        min.setTextColor(Color2.TEXT_COLOR);
        cell.addSubview(min);
        // Languages 0 and 1 share these labels and language 2 has its own; any other index leaves
        // both labels without text.
        if (1 == languageID || 0 == languageID) {
            min.text = "min";
        } else if (2 == languageID) {
            min.text = "최소";
        }
        // end min

        // ----------------------------------------
        // max
        Label max = new Label();
        max.setFrame(geometry.Rect2.make(
                500,
                25,
                55,
                30));
        max.setFont(fontName, 16);
        max.setTextColor(Color2.TEXT_COLOR);
        cell.addSubview(max);
        if (1 == languageID || 0 == languageID) {
            max.text = StringTable.get(2156);
        } else if (2 == languageID) {
            max.text = "최대";
        }
        // end max

        // ----------------------------------------
        // 语音列表数据填充
        nameLabel.text = voiceList.get(row);
        // The saved level for this row's key becomes the starting offset, truncated to int.
        slider.setOffset(
                (int) m_pEngine.getVolume(voiceKeys.get(row)));
        // Icon files are numbered from 1: row 0 loads voice_icon1 and row 12 loads voice_icon13.
        leftIcon.setImage(
                CachedImage.fromName(
                        String.format("voice_icon%d", row + 1)));
        // Matches sliderAction1: the icon shows only when the volume is not zero.
        if (slider.getOffset() == 0) {
            banVoice.setVisible(false);
        } else {
            banVoice.setVisible(true);
        }
        return cell;
    }

    public void transitionFade(double dt) {
    }

    // 按下返回键事件
    @Override
    public boolean kdKeyDown(int keyCode, KeyEvent pEvent) {
        // The back key acts like the close button: save, then send tag 2562 to the engine.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            m_pEngine.saveSystemData();
            m_pEngine.eventProcess(2562);
        }
        // Returns false for every key, the back key included.
        return false;
    }
};
