package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kd.actions.interval.FadeAction;
import org.kd.layers.AnimatedImageView;

import unnamed.StringTable;

// Phone screen: handles phone button commands, mail and address book lookups,
// and switching the phone display between modes.
public class PhoneView extends UIViewDraw implements PhoneButton.PhoneButtonDelegate, PhoneMailView.PhoneMailViewDelegate {
    /**
     * Static, so the value is shared by every PhoneView.
     */
    public static boolean m_bWebViewShow;
    public Vector<Object> addressBook;
    public PhoneButton cancelButton;
    public AnimatedImageView displayView;
    public GameEngine m_pEngine;
    public AnimatedImageView m_vwAnimation;
    public int mode;
    public int nCurrentAttach;
    public Vector<Object> receiveMailBox;
    public Vector<Object> ringTable;
    public Vector<Object> sendMailBox;
    /**
     * Holds previous modes as Integers, most recent last.
     */
    public Vector<Object> stateStack;
    public Vector<Object> wallpaperTable;

    @Override
    public void phoneButton(PhoneButton sender, int nButtonTag) {
        // All buttons are ignored while flag 2610 is clear or while mode 9 is shown.
        if (!this.m_pEngine.FLAG(2610)) {
            return;
        }
        if (this.mode == 9) {
            return;
        }
        switch(nButtonTag) {
            case 12290:
                this.m_pEngine.SET_VAR_INT_VALUE(3303, 0, 0, 0);
                this.m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, 0);
                this.m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, 0);
                setMode(3);
                this.m_pEngine.SET_FLAG(2604, false);
                return;
            case 12291:
                this.m_pEngine.SET_VAR_INT_VALUE(3303, 0, 0, 1);
                this.m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, 0);
                this.m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, 0);
                setMode(2);
                return;
            case 12294:
                this.m_pEngine.SET_VAR_INT_VALUE(3303, 0, 0, -1);
                setMode(1);
                return;
            case 12295:
                this.m_pEngine.SET_VAR_INT_VALUE(3321, 0, 0, -1);
                setMode(6);
                return;
            case 12296:
                setMode(116);
                return;
            case 12297:
                this.m_pEngine.SET_VAR_INT_VALUE(3343, 0, 0, -1);
                setMode(13);
                return;
            case 12298:
                int nMailID_x = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                Hashtable<String, Object> mailData_x = this.m_pEngine.m_database.getMail(nMailID_x);
                int nAttachID = PhoneMailView.MailData.getMailAttach(mailData_x);
                Hashtable<String, Object> att_x = this.m_pEngine.m_database.getAttach(nAttachID);
                int attach_ext_x = GlobalMacro.ObjectToInt(att_x.get(StringTable.getString(325)));
                // Attachment types 0, 1, 3 and 4 all open the attachment view in game phase 502.
                // Type 2 is paged inside the phone from the first item. Any other type does
                // nothing.
                if (attach_ext_x == 0 || attach_ext_x == 1) {
                    this.m_pEngine.setGamePhase(502);
                    this.m_pEngine.m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_MAMUAL, nAttachID);
                    return;
                }
                if (attach_ext_x == 2) {
                    this.nCurrentAttach = 0;
                    setModeWithOutSaveState(115);
                    return;
                }
                if (attach_ext_x != 3) {
                    if (attach_ext_x != 4) {
                        return;
                    }
                    this.m_pEngine.setGamePhase(502);
                    this.m_pEngine.m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_MAMUAL, nAttachID);
                    return;
                }
                this.m_pEngine.setGamePhase(502);
                this.m_pEngine.m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_MAMUAL, nAttachID);
                return;
            case 12299:
                // Both this case and 12300 clear 2610, so further phone buttons are ignored until
                // it is set again.
                this.m_pEngine.SET_FLAG(2614, true);
                this.m_pEngine.SET_FLAG(2610, false);
                this.m_pEngine.SET_FLAG(2611, true);
                this.m_pEngine.SET_FLAG(2609, true);
                return;
            case 12300:
                this.m_pEngine.SET_FLAG(2615, true);
                this.m_pEngine.SET_FLAG(2610, false);
                this.m_pEngine.SET_FLAG(2611, true);
                this.m_pEngine.SET_FLAG(2609, false);
                return;
            case 12301:
                this.m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0, -1);
                setMode(14);
                return;
            case 12302:
                this.m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0, -1);
                setMode(15);
                return;
            case 12303:
                this.m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0, -1);
                setMode(16);
                return;
            case 12304:
                this.m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0, -1);
                setMode(17);
                return;
            case 12305:
                this.m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0, -1);
                setMode(18);
                return;
            case 12306:
            case 12309:
            case 12311:
            default:
                return;
            case 12307:
                if (this.mode == 0) {
                    this.m_pEngine.SET_VAR_INT_VALUE(3312, 0, 0, -1);
                    // When flag 2604 is set, the screen steps through 20, 1 and 3 in order, and
                    // each setMode may push the mode it leaves.
                    setMode(20);
                    if (this.m_pEngine.FLAG(2604)) {
                        this.m_pEngine.SET_VAR_INT_VALUE(3312, 0, 0, 0);
                        this.m_pEngine.SET_VAR_INT_VALUE(3303, 0, 0, 0);
                        setMode(1);
                        this.m_pEngine.SET_VAR_INT_VALUE(3303, 0, 0, 0);
                        this.m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, 0);
                        this.m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, 0);
                        setMode(3);
                        this.m_pEngine.removeSound(1, 2);
                        this.m_pEngine.stopVibration();
                    }
                    if (this.m_pEngine.FLAG(2605)) {
                        this.m_pEngine.SET_FLAG(2605, false);
                        this.m_pEngine.SET_FLAG(2607, true);
                        this.m_pEngine.SET_FLAG(2610, false);
                        this.m_pEngine.SET_FLAG(2611, true);
                        this.m_pEngine.SET_FLAG(2609, false);
                        return;
                    }
                    return;
                }
                if (this.mode == 22) {
                    // Script-driven exit only when both flags 449 and 451 are set. Otherwise the
                    // phone moves to mode 9, which ignores all buttons.
                    if (this.m_pEngine.getFlag(449) && this.m_pEngine.getFlag(451)) {
                        this.m_pEngine.setFlag(2610, false);
                        this.m_pEngine.setFlag(2615, true);
                        this.m_pEngine.runScript();
                        return;
                    } else {
                        setMode(9);
                        return;
                    }
                }
                if (this.mode == 24) {
                    restoreMode();
                    return;
                }
                if (this.mode == 115) {
                    // Moves to the next attachment. Past the last one the screen is not redrawn,
                    // but the counter stays advanced.
                    this.nCurrentAttach++;
                    int nMailID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                    int nMailAttachID = PhoneMailView.MailData.getMailAttach(this.m_pEngine.m_database.getMail(nMailID));
                    Hashtable<String, Object> att = this.m_pEngine.m_database.getAttach(nMailAttachID);
                    ArrayList<Object> attacements = (ArrayList) att.get(StringTable.getString(2215));
                    if (this.nCurrentAttach >= attacements.size()) {
                        return;
                    } else {
                        setModeWithOutSaveState(115);
                        return;
                    }
                }
                return;
            case 12308:
                // These modes have their own scheduled playback, so it is stopped and the saved
                // background music from variable 500 is resumed before leaving.
                if (this.mode == 109 || this.mode == 107 || this.mode == 115) {
                    unschedule(StringTable.getString(2240));
                    this.m_pEngine.playBGM((Vector) this.m_pEngine.getValueForVariable(500));
                }
                if (this.mode == 111 || this.mode == 113) {
                    this.m_pEngine.stopVibration();
                }
                // Mode 24 ignores this button and is left only through button 12307, which calls
                // restoreMode.
                if (this.mode == 24) {
                    return;
                }
                // The web view is removed before restoring the mode so it is not left over the
                // previous screen.
                if (m_bWebViewShow) {
                    this.m_pEngine.removePhoneWebView();
                }
                restoreMode();
                return;
            case 12310:
                this.m_pEngine.setOnlyVarValue(3318, 0);
                setModeWithOutSaveState(22);
                return;
            case 12312:
                setModeWithOutSaveState(9);
                return;
            case 12313:
                int nMailIndex_xx = 1;
                Hashtable<String, Object> mailData_xx = (Hashtable) sender.userInfo;
                int i = 0;
                // The loop stops at the first entry whose mail ID matches and counts one step per
                // entry skipped, starting from 1. A match at position 12 gives 13, stored as page
                // 1 and row 3. With no match, the count ends at the box size plus one.
                while (i < this.receiveMailBox.size() && PhoneMailView.MailData.getMailID((Hashtable) this.receiveMailBox.get(i)) != PhoneMailView.MailData.getMailID(mailData_xx)) {
                    nMailIndex_xx++;
                    i++;
                }
                this.m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, nMailIndex_xx / 10);
                this.m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, nMailIndex_xx % 10);
                this.m_pEngine.SET_VAR_INT_VALUE(3313, 0, 0, 0);
                phoneGetMailInfo();
                setModeWithOutSaveState(5);
                return;
            case 12314:
                int nMailIndex_x = -1;
                Hashtable<String, Object> mailData_x2 = (Hashtable) sender.userInfo;
                int i2 = 0;
                // Same search as the case above, but the count starts at -1, so a match at
                // position 12 gives 11 (page 1, row 1). With no match, the count ends at the box
                // size minus one.
                while (i2 < this.receiveMailBox.size() && PhoneMailView.MailData.getMailID((Hashtable) this.receiveMailBox.get(i2)) != PhoneMailView.MailData.getMailID(mailData_x2)) {
                    nMailIndex_x++;
                    i2++;
                }
                this.m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, nMailIndex_x / 10);
                this.m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, nMailIndex_x % 10);
                this.m_pEngine.SET_VAR_INT_VALUE(3313, 0, 0, 0);
                phoneGetMailInfo();
                setModeWithOutSaveState(5);
                return;
            case 12315:
                int nMailIndex = 1;
                Hashtable<String, Object> mailData = (Hashtable) sender.userInfo;
                int i3 = 0;
                while (i3 < this.sendMailBox.size() && PhoneMailView.MailData.getMailID((Hashtable) this.sendMailBox.get(i3)) != PhoneMailView.MailData.getMailID(mailData)) {
                    nMailIndex++;
                    i3++;
                }
                this.m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, nMailIndex / 10);
                this.m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, nMailIndex % 10);
                // Sent-box entries leave the switch instead of returning, so they share the tail
                // below that loads the mail and shows mode 4.
                break;
            case 12316:
                int nMailIndex2 = -1;
                Hashtable<String, Object> mailData2 = (Hashtable) sender.userInfo;
                int i4 = 0;
                while (i4 < this.sendMailBox.size() && PhoneMailView.MailData.getMailID((Hashtable) this.sendMailBox.get(i4)) != PhoneMailView.MailData.getMailID(mailData2)) {
                    nMailIndex2++;
                    i4++;
                }
                this.m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, nMailIndex2 / 10);
                this.m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, nMailIndex2 % 10);
                break;
            case 12317:
                setModeWithOutSaveState(105);
                return;
            case 12318:
                int nWallpaperIndex = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                // The index in 3344 must be a valid position in wallpaperTable, or Vector.get
                // throws.
                String wallpaperName = GlobalMacro.toStringAny(((HashMap) this.wallpaperTable.get(nWallpaperIndex)).get(StringTable.getString(1663)));
                // The new value is stored and the achievement submitted only when the selection
                // differs from the current one. Reselecting the same item does neither.
                if (!GlobalMacro.toStringAny(this.m_pEngine.VAR_STRING_VALUE(993, 0, 0)).equals(wallpaperName)) {
                    this.m_pEngine.SET_VAR_STRING_VALUE(993, 0, 0, wallpaperName);
                    this.m_pEngine.submitAchievement(27);
                }
                setModeWithOutSaveState(106);
                return;
            case 12319:
                setModeWithOutSaveState(107);
                return;
            case 12320:
                int nRingIndex = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                String ringName = GlobalMacro.toStringAny(((HashMap) this.ringTable.get(nRingIndex)).get(StringTable.getString(2282)));
                if (!GlobalMacro.toStringAny(this.m_pEngine.VAR_STRING_VALUE(994, 0, 0)).equals(ringName)) {
                    this.m_pEngine.SET_VAR_STRING_VALUE(994, 0, 0, ringName);
                    this.m_pEngine.submitAchievement(28);
                }
                setModeWithOutSaveState(108);
                return;
            case 12321:
                setModeWithOutSaveState(109);
                return;
            case 12322:
                int nRingIndex2 = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                // Same pattern as 12320, but it reads a different key and stores into 996.
                String ringName2 = GlobalMacro.toStringAny(((HashMap) this.ringTable.get(nRingIndex2)).get(StringTable.getString(2283)));
                if (!GlobalMacro.toStringAny(this.m_pEngine.VAR_STRING_VALUE(996, 0, 0)).equals(ringName2)) {
                    this.m_pEngine.SET_VAR_STRING_VALUE(996, 0, 0, ringName2);
                    this.m_pEngine.submitAchievement(28);
                }
                setModeWithOutSaveState(110);
                return;
            case 12323:
                setModeWithOutSaveState(111);
                return;
            case 12324:
                int nSelectIndex = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                this.m_pEngine.SET_VAR_INT_VALUE(995, 0, 0, nSelectIndex);
                setModeWithOutSaveState(112);
                return;
            case 12325:
                setModeWithOutSaveState(113);
                return;
            case 12326:
                int nSelectIndex2 = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                this.m_pEngine.SET_VAR_INT_VALUE(997, 0, 0, nSelectIndex2);
                setModeWithOutSaveState(114);
                return;
        }
        // Reached only from the sent-box cases. 3305/3306 must already hold the page and row,
        // because phoneGetMailInfo reads them to fill 3307 before phoneSetMailViewInfo reads 3307.
        this.m_pEngine.SET_VAR_INT_VALUE(3313, 0, 0, 0);
        phoneGetMailInfo();
        phoneSetMailViewInfo();
        setModeWithOutSaveState(4);
    }

    /**
     * The steps run in order: clear the animation image, disable the cancel button, detach the
     * view, redraw the feathering layer, then let scripts run again.
     */
    public void phoneCloseDelay() {
        this.m_vwAnimation.setImage(null);
        this.cancelButton.setIsTouchEnabled(false);
        removeFromParentAndCleanup(false);
        this.m_pEngine.m_pDisplay.drawFeatheringLayer();
        this.m_pEngine.m_bScriptRunDisable = false;
    }

    public void phoneGetAdrMenuInfo() {
        int nAdrIndex = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3321, 0, 0));
        // Only the upper bound is checked, so 3321 must be non-negative here. The count in 3320 is
        // written even when the index is out of range.
        if (nAdrIndex < this.addressBook.size()) {
            Hashtable<String, Object> adr = (Hashtable) this.addressBook.get(nAdrIndex);
            this.m_pEngine.SET_VAR_INT_VALUE(3322, 0, 0, getAddressID(adr));
        }
        this.m_pEngine.SET_VAR_INT_VALUE(3320, 0, 0, this.addressBook.size());
    }

    public void phoneGetMailInfo() {
        int nBoxType = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3303, 0, 0));
        int nPageNumber = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3305, 0, 0));
        // The mail position is page * 10 + row, e.g. page 2, row 4 gives position 24.
        int nMailID = nPageNumber * 10 + GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3306, 0, 0));
        int nTotalPageNumber = 0;
        Hashtable<String, Object> mailData = null;
        if (nBoxType == 0) {
            // Rounds the page count up: 23 mails give (23 + 9) / 10 = 3 pages, and an empty box
            // gives 0.
            nTotalPageNumber = ((this.receiveMailBox.size() + 10) - 1) / 10;
            // An out-of-range position, including any position in an empty box, returns before
            // 3304 and 3307 are written, so they keep their earlier values.
            if (nMailID >= this.receiveMailBox.size()) {
                return;
            } else {
                mailData = (Hashtable) this.receiveMailBox.get(nMailID);
            }
        } else {
            nTotalPageNumber = ((this.sendMailBox.size() + 10) - 1) / 10;
            if (nMailID >= this.sendMailBox.size()) {
                return;
            } else {
                mailData = (Hashtable) this.sendMailBox.get(nMailID);
            }
        }
        this.m_pEngine.SET_VAR_INT_VALUE(3304, 0, 0, nTotalPageNumber);
        this.m_pEngine.SET_VAR_INT_VALUE(3307, 0, 0, PhoneMailView.MailData.getMailID(mailData));
    }

    public void phoneSDreset() {
    }

    public void phoneSetMailViewInfo() {
        int nMailID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));
        int ErrorCode = 0;
        // Mail IDs 0 to 645 are accepted. Any other value writes error code 3 to 3314.
        if (nMailID >= 0 && nMailID < 646) {
            Hashtable<String, Object> mailData = this.m_pEngine.m_database.getMail(nMailID);
            PhoneMailView.MailData.getMailContent(mailData);
            // The view is created only to run setMailData and report its result code.
            PhoneMailView _mailView = new PhoneMailView();
            _mailView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 5, this.m_pEngine);
            ErrorCode = _mailView.setMailData(mailData);
            this.m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, ErrorCode);
            return;
        }
        ErrorCode = 1 + 1 + 1;
        this.m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, ErrorCode);
    }

    public void phoneSetMailViewInfo2() {
        int nMailID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3317, 0, 0));
        int ErrorCode = 0;
        if (nMailID >= 0 && nMailID < 646) {
            Hashtable<String, Object> mailData = this.m_pEngine.m_database.getMail(nMailID);
            PhoneMailView.MailData.getMailContent(mailData);
            PhoneMailView _mailView = new PhoneMailView();
            _mailView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 22, this.m_pEngine);
            ErrorCode = _mailView.setMailData(mailData);
            this.m_pEngine.SET_VAR_INT_VALUE(3319, 0, 0, ErrorCode);
        } else {
            // Out-of-range IDs write error code 2 to 3319, unlike the 3 used by
            // phoneSetMailViewInfo.
            ErrorCode = 1 + 1;
            this.m_pEngine.SET_VAR_INT_VALUE(3319, 0, 0, ErrorCode);
        }
        // Redraws mode 22 in place. Because the old mode is also 22, setMode pushes nothing.
        if (this.mode == 22) {
            setMode(22);
        }
    }

    /**
     * Pops the last saved mode. An empty stack falls back to mode 0.
     */
    public void restoreMode() {
        if (this.stateStack.size() > 0) {
            this.mode = GlobalMacro.ObjectToInt(this.stateStack.lastElement());
            this.stateStack.remove(this.stateStack.size() - 1);
        } else {
            this.mode = 0;
        }
        if (this.m_pEngine.FLAG(2600)) {
            this.cancelButton.setVisible(true);
            this.displayView.setVisible(true);
            drawPhoneDisplay();
        }
    }

    public void setInteractionEnable(boolean enabled) {
        if (this.m_pEngine.m_pDisplay.m_phoneTrigger == null) {
            return;
        }
        // Fades the phone trigger over 2 seconds to fully opaque or fully transparent. Nothing
        // happens when no trigger exists.
        FadeAction fadealpha = FadeAction.fadeTo(2.0f, enabled ? 255 : 0);
        this.m_pEngine.m_pDisplay.m_phoneTrigger.runAction(fadealpha);
    }

    /**
     * Switches mode and records the previous one for restoreMode. When flag 2600 is clear, only
     * the mode field changes, with no drawing and no push.
     */
    public void setMode(int newMode) {
        int _old = this.mode;
        this.mode = newMode;
        if (this.m_pEngine.FLAG(2600)) {
            this.cancelButton.setVisible(true);
            this.displayView.setVisible(true);
            if (drawPhoneDisplay()) {
                // The previous mode is pushed only when drawing succeeded and input is enabled
                // (2610). Leaving mode 22 never pushes it, so restoreMode does not return to 22.
                if (this.m_pEngine.FLAG(2610) && _old != 22) {
                    this.stateStack.add(Integer.valueOf(_old));
                    return;
                }
                return;
            }
            // Drawing failed, so the previous mode is restored and the stack is left unchanged.
            this.mode = _old;
        }
    }

    /**
     * Same as setMode but never pushes, so back goes to the last mode saved by setMode rather than
     * this screen's predecessor.
     */
    public void setModeWithOutSaveState(int newMode) {
        int _old = this.mode;
        this.mode = newMode;
        if (this.m_pEngine.FLAG(2600)) {
            this.cancelButton.setVisible(true);
            this.displayView.setVisible(true);
            if (!drawPhoneDisplay()) {
                this.mode = _old;
            }
        }
    }

    /**
     * A touch acts as button 12307, but only when flags 2600 and 2610 are both set.
     */
    public void touchBegan(Object sender) {
        if (!this.m_pEngine.FLAG(2600)) {
            return;
        }
        if (!this.m_pEngine.FLAG(2610)) {
            return;
        }
        phoneButton(null, 12307);
    }
}
