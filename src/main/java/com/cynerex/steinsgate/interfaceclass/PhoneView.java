package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.interfaceclass.PhoneMailView.PhoneMailViewDelegate;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.PhoneButton.PhoneButtonDelegate;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import AppContext.AppHolder;
import geometry.Rect2;
import geometry.Size;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.kd.actions.interval.FadeAction;
import org.kd.layers.Button2;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.Label;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

// Phone screen: its mail, address, ringtone and wallpaper lists, and the display and
// animation used when the phone opens and closes.
public class PhoneView extends UIViewDraw implements PhoneButtonDelegate, PhoneMailViewDelegate {
	public static final int SCROLL_TAG = 10000;
	// tag of the first row in the scroll view; row n has SCROLL_ITEM_TAG + n
	public static final int SCROLL_ITEM_TAG = 10001;
	
	public static boolean m_bWebViewShow = false;
	
	public GameEngine					m_pEngine;
	
	public AnimatedImageView			m_vwAnimation;
	public Vector<Object>						stateStack;
	public int							nCurrentAttach;
	
	public PhoneButton                  cancelButton;
	
	public Vector<Object>						sendMailBox;
	public Vector<Object>						receiveMailBox;
	public Vector<Object>						addressBook;
	public Vector<Object>						ringTable;
	public Vector<Object>						wallpaperTable;
	
	public int							mode;
	public Label						musicClock;
	public float						musicClockStartTime;
	
	public AnimatedImageView 	 		topView;
	public AnimatedImageView			displayView;
	
	public AnimatedImageView			subDisplay;
	
	public Button2						selectedCell;
	
	public Button2						pickOutPhone;
	
	/**
	 * Rebuilds the mail and address lists from the database flags and the ring and wallpaper lists
	 * from engine flags. Each list is replaced, never appended to, so calling it again does not
	 * duplicate entries.
	 */
	public void PhoneInit() {
		sendMailBox = new Vector<Object>();
		receiveMailBox = new Vector<Object>();
		addressBook = new Vector<Object>();
		
		// InitFlag_Mail
		{
			byte[] mailFlag = m_pEngine.m_database.mailFlag;
			Vector<Object> mailBox = m_pEngine.m_database.getMailBox();
			
			for (int i = 0; i < mailBox.size(); ++i) {
				// Bit 0 of a mail's flag byte decides whether it is listed. mailFlag is indexed by
				// mailbox position, so it must be at least as long as the mailbox.
				if (GlobalMacro.intToBoolean(mailFlag[i] & 0x01)) {
					Hashtable<String, Object> mail = (Hashtable<String, Object>) mailBox.get(i);
					int mailType = PhoneMailView.MailData.getMailType(mail);
					
					// mail types 0 and 2 go to the inbox, all others to the sent box
					if (mailType != 0 && mailType != 2) {
						sendMailBox.add(mail);
					}
					else {
						receiveMailBox.add(mail);
					}
				}
			}
		}
		
		Collections.sort(receiveMailBox, new mailBoxSort());
		Collections.sort(sendMailBox, new mailBoxSort());
		
		// InitFlag_Address
		{
			// Only the first 13 address slots are checked.
			for (int i = 0; i < 13; ++i) {
				if (m_pEngine.m_database.addressBook[i]) {
					Hashtable<String, Object> address = m_pEngine.m_database.getAddress(i);
					addressBook.add(address);
				}
			}
			
			Collections.sort(addressBook, new addressBookSort());
		}
		
		// The counts are stored only after all three lists are built, so they match what the rows
		// will show.
		m_pEngine.SET_VAR_INT_VALUE(3308, 0, 0, sendMailBox.size());
		m_pEngine.SET_VAR_INT_VALUE(3309, 0, 0, receiveMailBox.size());
		m_pEngine.SET_VAR_INT_VALUE(3320, 0, 0, addressBook.size());

		{
			ringTable = new Vector<Object>();
			List ringVector = m_pEngine.m_database.phoneRingData;
			String keyString = StringTable.getString(2216);
			
			for (int i = 0; i < ringVector.size(); ++i) {
				HashMap ringMap = (HashMap) ringVector.get(i);
				int flag = GlobalMacro.ObjectToInt(ringMap.get(keyString));
				
				// A flag value of 0 means the entry is always listed. Any other value lists it
				// only while that engine flag is set.
				if (flag != 0) {
					if (m_pEngine.FLAG(flag) == false) {
						continue;
					}					
				}
				
				ringTable.add(ringMap);
			}
		}
		
		{
			wallpaperTable = new Vector<Object>();
			List wallpaperVector = m_pEngine.m_database.phoneWallData;
			String keyString = StringTable.getString(2216);
			
			for (int i = 0; i < wallpaperVector.size(); ++i) {
				HashMap ringMap = (HashMap) wallpaperVector.get(i);
				int flag = GlobalMacro.ObjectToInt(ringMap.get(keyString));
				
				if (flag != 0) {
					if (m_pEngine.FLAG(flag) == false) {
						continue;
					}					
				}
				
				wallpaperTable.add(ringMap);
			}
		}
	}
	
	public void DrawCanvas(Bitmap canvas) {
		;
	}
	
	@Override
	public Bitmap capture() {
		SteinsGateMain main = AppHolder.main;
		float screenWidthf = 800.0f;
		float screenHeightf = 480.0f;
		
		// The capture is always 800x480, whatever the real screen size.
		final Bitmap bitmap = Bitmap.createBitmap((int) screenWidthf, (int) screenHeightf, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		this.draw(canvas);
		
		return bitmap;
	}
	
	public void capturePhoneDisplay() {
		if (m_pEngine.FLAG(2600) == false) {
			return;
		}
		
		if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3302, 0, 0)) != 12) {
			return;
		}
		
		CachedImage backgroundImage = m_pEngine.m_pDisplay.getScreenImage((Integer) m_pEngine.VAR_INT_VALUE(3300, 0, 0));
		// Crops a 200x250 region at (70,40). The screen image must be at least 270x290, or
		// createBitmap throws.
		Bitmap displayImage = Bitmap.createBitmap(backgroundImage.getBitmap(), 70, 40, 200, 250);
		
		displayView.setImage(CachedImage.fromBitmap(displayImage));
	}
	
	public void completeCall() {
		;
	}
	
	public void close() {
		// With no animation image the phone is treated as already closed, and nothing is stopped
		// or reset.
		if (m_vwAnimation.getImage() == null) {
			return;
		}
		
		if (mode == 109 ||
				mode == 107 ||
				mode == 115) {
			
			unschedule(StringTable.getString(2240));
			m_pEngine.playBGM((Vector) m_pEngine.getValueForVariable(500));
		}
		
		if (mode == 111 || mode == 113) {
			m_pEngine.stopVibration();
		}
		
		if (m_bWebViewShow) {
			m_pEngine.removePhoneWebView();
		}
		
		int animationType = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0));
		if (animationType == 0) {
			m_vwAnimation.stopAnimating();
			m_vwAnimation.removeAnimationImage();
			
			// Plays the frames phone04, phone03, phone02, phone01 in that order, once, over 0.2
			// seconds.
			for (int i = 4; i > 0; --i) {
				m_vwAnimation.addAnimationImages(String.format("phone%02d", i), StringTable.getString(2199));
			}
			m_vwAnimation.setAnimationRepeatCount(1);
			m_vwAnimation.setAnimationDuration(0.2f);
			m_vwAnimation.startAnimating();
		}
		else if (animationType == 1 ||
				animationType == 2 ||
				animationType == 3 ||
				animationType == 4) {
			m_vwAnimation.setOpacity(255);
			FadeAction fadeAction = FadeAction.create(0.2f, 0);
			m_vwAnimation.runAction(fadeAction);
		}
		
		displayView.setVisible(false);
		cancelButton.setVisible(false);
		
		// In mode 22, variable 3302 keeps its value.
		if (mode != 22) {
			m_pEngine.SET_VAR_INT_VALUE(3302, 0, 0, 0);
		}
		
		// When the view isn't running, the close finishes at once. Otherwise it waits 0.2 seconds,
		// the same length as the animation or fade.
		if (isRunning() == false) {
			phoneCloseDelay();
		} 
		else {
			// Scripts stay held until the phone display is set again, where drawDisplay clears
			// this flag.
			m_pEngine.m_bScriptRunDisable = true;
			schedule(StringTable.getString(2241), 0.2f);
		}
	}
	
	public void drawDisplayView(ScrollLayer subView) {
		if (subView == null) {
			return;
		}
		
		subView.removeScrollData();
		
		Button2 cell;
		float yAxis = 0;
		int hightMask = 20;
		int numberOfRow = numberOfRowsInSection();
		
		if (mode == 14) {
			hightMask = 35;
		}
		
		for (int i = 0; i < numberOfRow; ++i) {
			cell = this.drawTableCell(i, (int) subView.getFrame().size.width, hightMask);
			{
				// Row n sits at n times the row height. For example, in mode 14 rows are 35 tall,
				// so row 3 starts at y = 105. Ten 20-pixel rows give a content height of 200.
				yAxis = (hightMask) * i + 0;
				cell.setFrame(Rect2.create(0.0f, yAxis, (int) subView.getFrame().size.width, hightMask));
			}
			
			cell.setTag(SCROLL_ITEM_TAG + i);
			cell.addTarget(this, StringTable.getString(2242));
			subView.addScrollData(cell);
		}
		
		subView.setScrollContentSize(Size.create(subView.getFrame().size.width, numberOfRow*hightMask));
	}
	
	public void didSelectRowAtIndexPath(Object button) {
		int tag;
		ScrollLayer subView;
		
		if (m_pEngine.FLAG(2610) == false) {
			return;
		}
		
		subView = (ScrollLayer) displayView.getChild(SCROLL_TAG);
		
		// Clears every row's selection by walking tags from SCROLL_ITEM_TAG upward until one is
		// missing. This relies on drawDisplayView giving rows consecutive tags.
		for (int i = 0; subView != null; ++i) {
			tag = i + SCROLL_ITEM_TAG;
			Button2 cell = (Button2) subView.getScrollData(tag);
			
			if (cell == null) {
				break;
			}
			
			cell.setSelected(false);
		}
		
		tag = ((Button2) button).getTag();
		// This is the row index, because row n was tagged SCROLL_ITEM_TAG + n.
		int action = tag - SCROLL_ITEM_TAG;
		int nextMode = 0;
		
		switch (mode) {
		case 6: {
			int tmailID = 0;
			Hashtable<String, Object> address;

			address = (Hashtable<String, Object>) addressBook.get(action);
			tmailID = getAddressID(address);

			m_pEngine.SET_VAR_INT_VALUE(3321, 0, 0, action);
			phoneGetAdrMenuInfo();
			drawDisplayView(subView);

			// The list is already redrawn, but the mode stays unchanged when the address allows
			// neither a call nor mail.
			if ((m_pEngine.m_database.isActiveAddressToCall(tmailID) == false) && (m_pEngine.m_database.isActiveAddressToSendMail(tmailID) == false)) {
				return;
			}

			nextMode = 39;
		}
			break;

		case 3:
			// The row index is split into tens and units. For example, row 23 stores 2 and 3.
			m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, action / 10);
			m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, action % 10);
			m_pEngine.SET_VAR_INT_VALUE(3313, 0, 0, 0);

			phoneGetMailInfo();
			nextMode = 5;
			break;

		case 2: {
			m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, action / 10);
			m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, action % 10);
			m_pEngine.SET_VAR_INT_VALUE(3313, 0, 0, 0);

			phoneGetMailInfo();

			phoneSetMailViewInfo();
			nextMode = 4;
		}
		break;

		case 14:
			m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0, action);

			drawDisplayView(subView);

			nextMode = 100;
			break;

		case 15:
			m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0, action);

			drawDisplayView(subView);
			nextMode = 101;
			break;

		case 16:
			m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0, action);

			drawDisplayView(subView);
			nextMode = 102;
			break;

		case 17:
			m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0, action);

			drawDisplayView(subView);
			nextMode = 103;
			break;

		case 18: {
			m_pEngine.SET_VAR_INT_VALUE(3344, 0, 0, action);

			drawDisplayView(subView);
			nextMode = 104;
		}
		break;

		// Taps in any other mode change nothing beyond clearing the selection.
		default:
			return;
		}	// switch (mode)

		setMode(nextMode);
	}
	
	public void drawDisplay(int mode) {
		this.setModeWithOutSaveState(mode);
		m_pEngine.m_bScriptRunDisable = false;
	}
}
