package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.interfaceclass.PhoneMailView.PhoneMailViewDelegate;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.PhoneButton.PhoneButtonDelegate;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import java.util.Hashtable;
import java.util.Vector;

import geometry.Rect;

import org.kd.actions.interval.FadeAction;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.ButtonState;
import org.kd.layers.Label;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class PhoneView extends UIViewDraw implements PhoneButtonDelegate, PhoneMailViewDelegate {
	public GameEngine m_pEngine = null;
	public int mode = 0;
	public AnimatedImageView m_vwAnimation = null;
	public PhoneButton cancelButton = null;
	public AnimatedImageView displayView = null;

	public Vector<Object> sendMailBox = null;
	public Vector<Object> receiveMailBox = null;
	public Vector<Object> addressBook = null;
	public Vector<Object> ringTable = null;
	public Vector<Object> wallpaperTable = null;

	public Vector<Object> stateStack = null;

	public float musicClockStartTime = 0;
	public Label musicClock = null;

	public Object initWithEngine(GameEngine m_pEngine, Rect frame) {
		setFrame(frame);
		m_vwAnimation = new AnimatedImageView();
		m_vwAnimation.setFrame(0.0F, 0.0F, getFrame().size.width, getFrame().size.height);
		// Added first, so the display and cancel button draw above it.
		addSubview(m_vwAnimation);
		displayView = new AnimatedImageView();
		displayView.setFrame(Rect.make(32.0F, 67.0F, 200.0F, 250.0F));
		addSubview(displayView);
		displayView.setVisible(false);
		cancelButton = new PhoneButton();
		cancelButton.initWithFrame(Rect.make(32.0F, 88.0F, 50.0F, 25.0F));
		cancelButton.setImage(CachedImage.imageNamed("cancel"), ButtonState.NORMAL);
		addSubview(cancelButton);
		cancelButton.setTag(12308);
		cancelButton.delegate = this;
		cancelButton.setVisible(true);
		stateStack = new Vector<>();
		sendMailBox = new Vector<>();
		receiveMailBox = new Vector<>();
		addressBook = new Vector<>();
		ringTable = new Vector<>();
		wallpaperTable = new Vector<>();
		this.m_pEngine = m_pEngine;
		setInteractionEnable(true);
		return this;
	}

	/**
	 * Modes 15 and 16 both list the ring table, and 17 and 18 always show four rows. Any other
	 * mode shows none.
	 */
	public int numberOfRowsInSection() {
		switch (mode) {
		case 3:
			return receiveMailBox.size();
		case 2:
			return sendMailBox.size();
		case 6:
			return addressBook.size();
		case 14:
			return wallpaperTable.size();
		case 15:
			return ringTable.size();
		case 16:
			return ringTable.size();
		case 17:
			return 4;
		case 18:
			return 4;
		default:
			return 0;
		}
	}

	@Override
	public void mailAttach(PhoneMailView view) {
		// Attaching is handled as a press of button 12307 with no sender.
		phoneButton(null, 12307);
	}

	@Override
	public void mailView(PhoneMailView view, int attachIndex) {
		if (!m_pEngine.FLAG(2610))
			return;
		if (mode == 9)
			return;
		switch (mode) {
		case 5: {
			int attachTmpIndex = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
			Hashtable<String, Object> tmpMail = m_pEngine.m_database.getMail(attachTmpIndex);
			// a reply is offered while flag 0x08 is set and flag 0x10 is not
			if (GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[attachTmpIndex] & 8)
					&& !GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[attachTmpIndex] & 0x10)
					&& attachIndex != -1) {
				int msgIndex = PhoneMailView.MailData.getMailReply(tmpMail, attachIndex);
				m_pEngine.SET_VAR_INT_VALUE(3317, 0, 0, msgIndex);
				phoneSetMailViewInfo2();
				setMode(19);
				return;
			}
			// 999 is stored when no reply applies, and getMailAttach returning 999 means no
			// attachment, so the mode stays unchanged.
			m_pEngine.SET_VAR_INT_VALUE(3317, 0, 0, 999);
			if (PhoneMailView.MailData.getMailAttach(tmpMail) != 999) {
				setMode(19);
				return;
			}

			return;
		}
		case 22: {
			if (m_pEngine.getFlag(449)
					&& m_pEngine.getFlag(451)) {
				// Clearing 2610 before the script runs makes any later mailView call return at the
				// first check.
				m_pEngine.setFlag(2610, false);
				m_pEngine.setFlag(2615, true);
				m_pEngine.runScript();
			} else {
				setModeWithOutSaveState(9);
			}
			// The achievement is submitted on both branches.
			m_pEngine.submitAchievement(25);
			return;
		}
		default:
			break;
		}
	}

	// shows the elapsed time as hh:mm:ss
	public void musicTimerProc(float dt) {
		musicClockStartTime += dt;
		// Worked example: 3725 seconds gives 01:02:05. Hours never wrap, so 100 hours or more
		// print three digits. Fractions of a second keep adding up in the float but are cut off
		// for display.
		musicClock.text = String.format("%02d:%02d:%02d",
				((int) musicClockStartTime) / 3600,
				(((int) musicClockStartTime) % 3600) / 60,
				((int) musicClockStartTime) % 60);
	}

	public void open() {
		cancelButton.setIsTouchEnabled(true);
		if (m_pEngine.FLAG(1600)) {
			m_pEngine.SET_FLAG(1600, false);
		}
		displayView.setVisible(false);
		cancelButton.setVisible(false);
		PhoneInit();
		// Each opening starts with empty navigation history.
		stateStack = new Vector<>();
		int openType = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0));
		// An openType above 4 skips both branches, but 2250 is still cleared and the timer still
		// scheduled.
		if (openType != 0) {
			if (openType == 1 || openType == 2 || openType == 3 || openType == 4) {
				displayView.setFrame(Rect.make(33.0F, 67.0F, 200.0F, 250.0F));
				cancelButton.setFrame(Rect.make(33.0F, 86.0F, 50.0F, 25.0F));
				// For example, openType 2 loads "phone20", which then fades in from transparent
				// over 0.2 seconds.
				m_vwAnimation.initWithImage(CachedImage.imageNamed(String.format("phone%d", openType * 10)));
				m_vwAnimation.setOpacity(0);
				FadeAction fade = FadeAction.actionWithDuration(0.2F, 255);
				m_vwAnimation.runAction(fade);
				m_pEngine.m_bScriptRunDisable = true;
			}
		} else {
			m_vwAnimation.stopAnimating();
			m_vwAnimation.removeAnimationImage();
			m_vwAnimation.setOpacity(255);
			displayView.setFrame(Rect.make(32.0F, 67.0F, 200.0F, 250.0F));
			cancelButton.setFrame(Rect.make(32.0F, 88.0F, 50.0F, 25.0F));
			for (int ix = 1; ix <= 4; ix++) {
				// Frames "phone01" to "phone04" play once over 0.2 seconds.
				m_vwAnimation.addAnimationImages(String.format("phone%02d", ix), StringTable.get(2199));
			}
			m_vwAnimation.setImage(CachedImage.imageNamed(StringTable.get(2318)));
			m_vwAnimation.setAnimationRepeatCount(1);
			m_vwAnimation.setAnimationDuration(0.2F);
			m_vwAnimation.startAnimating();
		}
		m_pEngine.SET_VAR_STRING_VALUE(2250, 0, 0, "");
		// The delay matches the 0.2-second open animation and fade.
		schedule(StringTable.get(2319), 0.2F);
	}

	public void performSelector(float dt) {
		// Unscheduling first makes each of these callbacks fire only once per schedule.
		unschedule("performSelector");
		drawDisplay(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3302, 0, 0)));
	}

	public void performSelector1(float dt) {
		unschedule("performSelector1");
		phoneCloseDelay();
	}

	public void performSelector2(float dt) {
		unschedule("performSelector2");
		drawDisplay(24);
	}
}
