package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.interfaceclass.PhoneMailView.PhoneMailViewDelegate;
import com.cynerex.steinsgate.otherclass.PhoneButton.PhoneButtonDelegate;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import app.AppHolder;
import geometry.Color2;
import geometry.Point;
import geometry.Rect2;
import geometry.Size;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.kd.actions.interval.FadeAction;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.Label;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

// Phone screen: its mail, address, ringtone and wallpaper lists, and the display and
// animation used when the phone opens and closes.
public class PhoneView extends UIViewDraw implements PhoneButtonDelegate, PhoneMailViewDelegate {
	/**
	 * Tag given to the list's scroll layer. drawPhoneDisplay sets the same value as a literal
	 * 10000 on its PhoneContentView, and didSelectRowAtIndexPath looks the layer up in displayView
	 * by this tag.
	 */
	public static final int SCROLL_TAG = 10000;
	// tag of the first row in the scroll view; row n has SCROLL_ITEM_TAG + n
	public static final int SCROLL_ITEM_TAG = 10001;
	
	/**
	 * Static, so it is shared by every instance. Mode 116 sets it after loading the web view, and
	 * close and the cancel tag 12308 read it to decide whether removePhoneWebView is needed.
	 */
	public static boolean m_bWebViewShow = false;
	
	public GameEngine					m_pEngine;
	
	/**
	 * Full-frame view holding the phone body image and the open/close animation. Its image doubles
	 * as an open marker: phoneCloseDelay sets it to null, and close returns at once while it is
	 * null.
	 */
	public AnimatedImageView			m_vwAnimation;
	/**
	 * Modes to return to, stored as Integer values. setMode pushes the mode being left and
	 * restoreMode pops the last one, falling back to mode 0 when the stack is empty. open replaces
	 * it with a fresh vector, so each opening starts with no history.
	 */
	public Vector<Object>						stateStack;
	/**
	 * Position in the attachment's ring list played in mode 115. Tag 12298 resets it to 0, and tag
	 * 12307 advances it while mode 115 is showing.
	 */
	public int							nCurrentAttach;
	
	/**
	 * Tagged 12308; phoneButton handles it by stopping previews and calling restoreMode. Modes 0,
	 * 10, 11, 12, 23, 25, 26 and 99 hide it again after setMode has made it visible.
	 */
	public PhoneButton                  cancelButton;
	
	/**
	 * Mail lists filled and sorted by PhoneInit from the database. List rows and the page/row
	 * variables 3305/3306 index into them by position, not by mail ID.
	 */
	public Vector<Object>						sendMailBox;
	public Vector<Object>						receiveMailBox;
	/**
	 * Addresses whose slot is enabled among the database's first 13 addressBook flags, sorted by
	 * AddressBookSort. The row index in mode 6 and variable 3321 point into this list.
	 */
	public Vector<Object>						addressBook;
	/**
	 * Entries from phoneRingData whose unlock flag, stored under string-table key 2216, is zero or
	 * currently set. Mode 115 can append more entries while the phone is open.
	 */
	public Vector<Object>						ringTable;
	/**
	 * Entries from phoneWallData filtered by the same unlock-flag rule as ringTable. Variable 3344
	 * indexes it in modes 14, 100 and 105 and in tag 12318.
	 */
	public Vector<Object>						wallpaperTable;
	
	/**
	 * Current screen number. numberOfRowsInSection, drawTableCell, getBackgroundImage and
	 * drawPhoneDisplay all branch on it, so it has to be set before any of them runs.
	 */
	public int							mode;
	/**
	 * Elapsed-time label created in modes 107, 109 and 115. Those modes reset musicClockStartTime
	 * to 0, and musicTimerProc adds each tick's delta to it and rewrites the label.
	 */
	public Label						musicClock;
	public float						musicClockStartTime;
	
	public AnimatedImageView 	 		topView;
	/**
	 * Container placed at (32, 67) with size 200x250 by initWithEngine; open moves it to x 33 for
	 * styles 1 to 4. Each mode's content is added here, and most modes first remove the previous
	 * children.
	 */
	public AnimatedImageView			displayView;
	
	public AnimatedImageView			subDisplay;
	
	public Button2						selectedCell;
	
	public Button2						pickOutPhone;
	
	/**
	 * Rebuilds every list from the database. It runs on open and again in mode 24 after a mail is
	 * sent; the fresh vectors make a repeated call replace the lists rather than append to them.
	 */
	public void PhoneInit() {
		sendMailBox = new Vector<Object>();
		receiveMailBox = new Vector<Object>();
		addressBook = new Vector<Object>();
		
		// InitFlag_Mail
		{
			// mailFlag is indexed by the same position as getMailBox, so mailBox.get(i) and
			// mailFlag[i] describe one mail. Only mails with bit 0x01 set are listed.
			byte[] mailFlag = m_pEngine.m_database.mailFlag;
			Vector<Object> mailBox = m_pEngine.m_database.getMailBox();
			
			for (int i = 0; i < mailBox.size(); ++i) {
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
		
		// Both boxes are sorted before page and row numbers are taken from list positions, so the
		// values stored in 3305/3306 refer to the sorted order.
		Collections.sort(receiveMailBox, new MailBoxSort(this));
		Collections.sort(sendMailBox, new MailBoxSort(this));
		
		// InitFlag_Address
		{
			// Only the first 13 address slots are checked; each slot whose boolean flag is set
			// contributes its record.
			for (int i = 0; i < 13; ++i) {
				if (m_pEngine.m_database.addressBook[i]) {
					Hashtable<String, Object> address = m_pEngine.m_database.getAddress(i);
					addressBook.add(address);
				}
			}
			
			Collections.sort(addressBook, new AddressBookSort(this));
		}
		
		// Publishes the three list sizes to engine integer variables 3308 (sent), 3309 (received)
		// and 3320 (addresses). phoneGetAdrMenuInfo later refreshes 3320 as well.
		m_pEngine.SET_VAR_INT_VALUE(3308, 0, 0, sendMailBox.size());
		m_pEngine.SET_VAR_INT_VALUE(3309, 0, 0, receiveMailBox.size());
		m_pEngine.SET_VAR_INT_VALUE(3320, 0, 0, addressBook.size());

		{
			ringTable = new Vector<Object>();
			List ringVector = m_pEngine.m_database.phoneRingData;
			// The value under string-table key 2216 is a flag number. A value of 0 keeps the entry
			// unconditionally; any other value keeps it only while the engine flag of that number
			// is set. Mode 115 sets that flag for a ring, so the ring passes this test on the next
			// rebuild.
			String keyString = StringTable.getString(2216);
			
			for (int i = 0; i < ringVector.size(); ++i) {
				HashMap ringMap = (HashMap) ringVector.get(i);
				int flag = GlobalMacro.ObjectToInt(ringMap.get(keyString));
				
				if (flag != 0) {
					if (m_pEngine.FLAG(flag) == false) {
						continue;
					}					
				}
				
				ringTable.add(ringMap);
			}
		}
		
		{
			// Wallpapers use the same key and the same unlock rule as rings above.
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
	
	/**
	 * Renders the whole view into a fixed 800x480 ARGB bitmap regardless of the view's own frame;
	 * anything outside that area is clipped by the canvas.
	 */
	@Override
	public Bitmap capture() {
		float screenWidthf = 800.0f;
		float screenHeightf = 480.0f;
		
		final Bitmap bitmap = Bitmap.createBitmap((int) screenWidthf, (int) screenHeightf, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		this.draw(canvas);
		
		return bitmap;
	}
	
	/**
	 * Replaces displayView's image with a 200x250 crop taken at (70, 40) from the engine's screen
	 * image chosen by variable 3300. It acts only while flag 2600 is set and variable 3302 equals
	 * 12. Mode 12 calls it before the end of drawPhoneDisplay records the new mode, so the value
	 * seen is the one recorded by the previous draw or set before opening. Bitmap.createBitmap
	 * throws if the source is smaller than 270x290.
	 */
	public void capturePhoneDisplay() {
		if (m_pEngine.FLAG(2600) == false) {
			return;
		}
		
		if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3302, 0, 0)) != 12) {
			return;
		}
		
		CachedImage backgroundImage = m_pEngine.m_pDisplay.getScreenImage((Integer) m_pEngine.VAR_INT_VALUE(3300, 0, 0));
		Bitmap displayImage = Bitmap.createBitmap(backgroundImage.getBitmap(), 70, 40, 200, 250);
		
		displayView.setImage(CachedImage.fromBitmap(displayImage));
	}
	
	public void completeCall() {
		;
	}
	
	/**
	 * Starts closing the phone. It stops ring previews, vibration and the web view, then plays the
	 * closing animation and resets the saved mode. After the 0.2 s animation it detaches through
	 * phoneCloseDelay.
	 */
	public void close() {
		// phoneCloseDelay clears this image, so a second close before the next open does nothing.
		if (m_vwAnimation.getImage() == null) {
			return;
		}
		
		// Modes 107, 109 and 115 play a ring as background music and run a 1 s timer on
		// string-table selector 2240. Here that timer is stopped and the music held in engine
		// variable 500 is played again.
		if (mode == 109 ||
				mode == 107 ||
				mode == 115) {
			
			unschedule(StringTable.getString(2240));
			m_pEngine.playBGM((Vector) m_pEngine.getValueForVariable(500));
		}
		
		// Modes 111 and 113 run a vibration test through playVib.
		if (mode == 111 || mode == 113) {
			m_pEngine.stopVibration();
		}
		
		if (m_bWebViewShow) {
			m_pEngine.removePhoneWebView();
		}
		
		// Variable 3356 selects the phone style. A value of 0 plays frames phone04 down to phone01
		// once in 0.2 s, the reverse of the sequence open plays. Values 1 to 4 fade the single
		// phone image from opacity 255 to 0 in 0.2 s. Other values leave the view as it is.
		int animationType = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0));
		if (animationType == 0) {
			m_vwAnimation.stopAnimating();
			m_vwAnimation.removeAnimationImage();
			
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
		
		// Mode 22 keeps its number in variable 3302; every other mode resets it to 0.
		// performSelector draws the mode read from 3302 after the next open, so in that case the
		// phone reopens on the idle screen of mode 0.
		if (mode != 22) {
			m_pEngine.SET_VAR_INT_VALUE(3302, 0, 0, 0);
		}
		
		// When the view is not running, phoneCloseDelay is called at once. Otherwise scripts are
		// paused and selector 2241 fires after the 0.2 s animation; performSelector1 unschedules
		// that key and calls phoneCloseDelay, which lets scripts run again.
		if (isRunning() == false) {
			phoneCloseDelay();
		} 
		else {
			m_pEngine.m_bScriptRunDisable = true;
			schedule(StringTable.getString(2241), 0.2f);
		}
	}
	
	/**
	 * Refills a scroll layer with one cell per row of the current mode, stacked top to bottom, and
	 * sets the content height to rows times row height. Each cell gets tag SCROLL_ITEM_TAG plus
	 * its row and calls selector 2242 on this view when tapped; didSelectRowAtIndexPath recovers
	 * the row from that tag. It is called again after a row is chosen, so that the selection
	 * drawTableCell reads from engine variables is redrawn.
	 */
	public void drawDisplayView(ScrollLayer subView) {
		if (subView == null) {
			return;
		}
		
		subView.removeScrollData();
		
		Button2 cell;
		float yAxis = 0;
		// Rows are 20 px high. Mode 14 uses 35 px because its cells show a wallpaper thumbnail
		// scaled to a square of the row height.
		int hightMask = 20;
		int numberOfRow = numberOfRowsInSection();
		
		if (mode == 14) {
			hightMask = 35;
		}
		
		// drawTableCell returns null only when there are no rows, and then this loop does not run.
		// Example: 5 rows of 20 px put cells at y 0, 20, 40, 60 and 80 with a content height of
		// 100.
		for (int i = 0; i < numberOfRow; ++i) {
			cell = this.drawTableCell(i, (int) subView.getFrame().size.width, hightMask);
			{
				yAxis = (hightMask) * i + 0;
				cell.setFrame(Rect2.make(0.0f, yAxis, (int) subView.getFrame().size.width, hightMask));
			}
			
			cell.setTag(SCROLL_ITEM_TAG + i);
			cell.addTarget(this, StringTable.getString(2242));
			subView.addScrollData(cell);
		}
		
		subView.setScrollContentSize(Size.of(subView.getFrame().size.width, numberOfRow*hightMask));
	}
	
	/**
	 * Handles a tap on a list row. It clears the highlight of every cell and turns the tapped
	 * cell's tag back into a row index. Depending on the list, it then stores the row in engine
	 * variables and moves to a submenu or detail mode through setMode, which pushes the list mode
	 * for the cancel button.
	 */
	public void didSelectRowAtIndexPath(Object button) {
		int tag;
		ScrollLayer subView;
		
		// Taps are ignored unless flag 2610 is set, the same gate phoneButton uses.
		if (m_pEngine.FLAG(2610) == false) {
			return;
		}
		
		subView = (ScrollLayer) displayView.getChild(SCROLL_TAG);
		
		// Walks tags 10001, 10002, ... until getScrollData finds no cell, which covers the rows
		// drawDisplayView created. The loop is skipped when the scroll layer is missing.
		for (int i = 0; subView != null; ++i) {
			tag = i + SCROLL_ITEM_TAG;
			Button2 cell = (Button2) subView.getScrollData(tag);
			
			if (cell == null) {
				break;
			}
			
			cell.setSelected(false);
		}
		
		tag = ((Button2) button).getTag();
		// Row index; e.g. tag 10004 gives row 3.
		int action = tag - SCROLL_ITEM_TAG;
		int nextMode = 0;
		
		switch (mode) {
		// Address book. The row is stored in 3321, phoneGetAdrMenuInfo copies that address's ID to
		// 3322, and the list is redrawn so the row shows as selected. The call/mail submenu opens
		// only if the database allows calling or mailing this address; otherwise the list stays
		// with the new selection.
		case 6: {
			int tmailID = 0;
			Hashtable<String, Object> address;

			address = (Hashtable<String, Object>) addressBook.get(action);
			tmailID = getAddressID(address);

			m_pEngine.SET_VAR_INT_VALUE(3321, 0, 0, action);
			phoneGetAdrMenuInfo();
			drawDisplayView(subView);

			if ((m_pEngine.m_database.isActiveAddressToCall(tmailID) == false) && (m_pEngine.m_database.isActiveAddressToSendMail(tmailID) == false)) {
				return;
			}

			nextMode = 39;
		}
			break;

		case 3:
			m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, action / 10);
			m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, action % 10);
			m_pEngine.SET_VAR_INT_VALUE(3313, 0, 0, 0);

			phoneGetMailInfo();
			nextMode = 5;
			break;

		// Sent box. Uses the same page and row split, with 3303 = 1 set by tag 12291.
		// phoneSetMailViewInfo stores the layout height in 3314 before mode 4 is drawn.
		case 2: {
			m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, action / 10);
			m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, action % 10);
			m_pEngine.SET_VAR_INT_VALUE(3313, 0, 0, 0);

			phoneGetMailInfo();

			phoneSetMailViewInfo();
			nextMode = 4;
		}
		break;

		// Wallpaper, ring and vibration lists store the row in 3344 and redraw to highlight it,
		// then open the matching submenu. List modes 14 to 18 lead to modes 100 to 104, each 86
		// higher.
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

		// Other modes have no row action and keep the current screen.
		default:
			return;
		}	// switch (mode)

		setMode(nextMode);
	}
	
	/**
	 * Draws the given mode without pushing history and lets scripts run again. open's fade styles
	 * pause scripts until this runs from performSelector.
	 */
	public void drawDisplay(int mode) {
		this.setModeWithOutSaveState(mode);
		m_pEngine.m_bScriptRunDisable = false;
	}

  /**
   * Builds the phone display for the current mode.
   * Returns false only when the call/mail menu has nothing to offer.
   */
  public boolean drawPhoneDisplay()
  {
    // Language index. Values 0 and 2 use the inline Japanese and Korean strings, and 1 reads the
    // string table; any other value leaves the titles as the empty string.
    int strVersion = GlobalMacro.getLangIndex();
    String fontName =StringTable.get(1919);
    String strTitle="";

    // strCall and strMail are used below as hashtable keys. Two mails count as the same when both
    // keys hold equal values, which drives the first/last button checks of modes 4 and 5.
    String strImg=StringTable.get(2243);
    String strAnime=StringTable.get(2199);
    String strCall=StringTable.get(1745);
    String strMail=StringTable.get(1743);
    switch (this.mode)
    {
      // Idle screen. The whole display is one button painted with the background, and its target
      // selector 2252 handles a tap. The animations below are added only when flags 2604 or 2605
      // are set.
      case 0:
      {
        Button2 tapIcon = new Button2();
        tapIcon.setFrame(Rect2.make(0.0F, 0.0F, 200.0F, 250.0F));
        tapIcon.setImage(getBackgroundImage(), ButtonState.NORMAL);
        tapIcon.addTarget(this, StringTable.get(2252));
        this.displayView.removeAllChildren(true);
        this.displayView.addSubview(tapIcon);
        this.displayView.setVisible(true);

        AnimatedImageView loadingImages = null;
        // Flag 2604 adds an animation built from string-table images 2253 and 2254. Two
        // style-specific images are added as well when 3356 is non-zero.
        if (this.m_pEngine.FLAG(2604))
        {
          loadingImages = new AnimatedImageView();
          loadingImages.setFrame(Layout.PHONE_RECT7);
          loadingImages.addAnimationImages(StringTable.get(2253), strAnime);
          loadingImages.addAnimationImages(StringTable.get(2254), strAnime);

          // A non-zero 3356 switches to image names carrying a suffix from EngineValue.times; zero keeps the
          // default frames.
          if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          {
            loadingImages.addAnimationImages(String.format("receive_mail1%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)), strAnime);
            loadingImages.addAnimationImages(String.format("receive_mail2%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)), strAnime);
          }

          loadingImages.setAnimationDuration(1.0F);
          this.displayView.addSubview(loadingImages);
          loadingImages.startAnimating();
        }

        // Flag 2605 replaces that animation with a different one at PHONE_RECT8. The earlier view
        // is stopped and removed first, so with both flags set only this one shows.
        if (this.m_pEngine.FLAG(2605))
        {
          if (loadingImages != null)
          {
            loadingImages.stopAnimating();
            loadingImages.removeFromParentAndCleanup(true);
          }
          loadingImages = new AnimatedImageView();
          loadingImages.setFrame(Layout.PHONE_RECT8);
          loadingImages.addAnimationImages(StringTable.get(2255), strAnime);
          loadingImages.addAnimationImages(StringTable.get(2256), strAnime);
          loadingImages.setAnimationDuration(1.0F);
          this.displayView.addSubview(loadingImages);
          loadingImages.startAnimating();
        }
        this.cancelButton.setVisible(false);
        break;
      }
      // Mail menu with an inbox button (tag 12290), a sent-box button (tag 12291) and a
      // description label tagged 12292.
      case 1:
      {
        this.displayView.initWithImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        int bWallChange = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3303, 0, 0));

        PhoneButton wallBtn = new PhoneButton();
        wallBtn.initWithFrame(Layout.PHONE_RECT11);
        if (strVersion == 0)
          strTitle = "受信メールＢＯＸ";
        else if (1 == strVersion)
          strTitle = StringTable.get(2248);
        else if (2 == strVersion)
          strTitle = "받은 메일함";
        wallBtn.setButtonTitle(strTitle, ButtonState.NORMAL);
        // Both titles take the highlight colour under the same test: variable 3303 is 0 and flag
        // 2610 is clear.
        wallBtn.setTitleColor((bWallChange == 0)&&(!this.m_pEngine.FLAG(2610)) ? Color2.HIGHLIGHT : Color2.BLACK, ButtonState.NORMAL);
        wallBtn.setTag(12290);
        wallBtn.delegate = this;
        this.displayView.addSubview(wallBtn);

        PhoneButton mailButton1 = new PhoneButton();
        mailButton1.initWithFrame(Layout.PHONE_RECT12);
        if (strVersion == 0)
          strTitle = "送信メールＢＯＸ";
        else if (1 == strVersion)
          strTitle = StringTable.get(2249);
        else if (2 == strVersion)
          strTitle = "보낸 메일함";
        mailButton1.setButtonTitle(strTitle, ButtonState.NORMAL);
        mailButton1.setTitleColor((bWallChange == 0)&&(!this.m_pEngine.FLAG(2610)) ? Color2.HIGHLIGHT : Color2.BLACK, ButtonState.NORMAL);
        mailButton1.setTag(12291);
        mailButton1.delegate = this;
        this.displayView.addSubview(mailButton1);

        Label mailDisplay = new Label();
        mailDisplay.setFrame(Layout.PHONE_RECT13);
        mailDisplay.setFont(fontName, 8.0F);
        mailDisplay.setTextColor(Color2.WHITE);
        mailDisplay.setColor(Color2.CLEAR);
        mailDisplay.setTag(12292);
        this.displayView.addSubview(mailDisplay);

        // With flag 2610 clear, variable 3303 picks the preselected button and its description: 0
        // selects the inbox, 1 the sent box. Any other value, such as the -1 that tag 12294
        // stores, breaks out of the switch with no selection and an empty label; the method still
        // records the mode and returns true.
        if (!this.m_pEngine.FLAG(2610))
        {
          if (bWallChange == 0)
          {
            wallBtn.setSelected(true);

            if (strVersion == 0)
              strTitle = "受信メールＢＯＸを開きます";
            else if (1 == strVersion)
              strTitle = StringTable.get(2250);
            else if (2 == strVersion)
              strTitle = "받은 메일함을 엽니다.";
          }
          else if (bWallChange == 1)
          {
            mailButton1.setSelected(true);

            if (strVersion == 0)
              strTitle = "送信メールＢＯＸを開きます";
            else if (1 == strVersion)
              strTitle = StringTable.get(2251);
            else if (2 == strVersion)
              strTitle = "보낸 메일함을 엽니다.";
          }
          else
          {
            break;
          }
          mailDisplay.text = strTitle;
        }
        break;
      }
      // List screens. All of them share one PhoneContentView tagged 10000 (SCROLL_TAG) in the
      // client frame, filled by drawDisplayView from the current mode's data.
      case 2:
      case 3:
      case 6:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      {
        this.displayView.initWithImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        PhoneContentView contentView = new PhoneContentView();
        contentView.initWithMode(this.mode);
        contentView.setTag(10000);
        contentView.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);
        drawDisplayView(contentView);
        contentView.setBarOffset(0);
        this.displayView.addSubview(contentView);

        // Scroll the mail list to the remembered page and row
        if (this.mode == 3)
        {
          // Opening a mail list clears flags 2604 and 2617, the same pair cleared when a mail is
          // opened in mode 5.
          this.m_pEngine.SET_FLAG(2604, false);
          this.m_pEngine.SET_FLAG(2617, false);
          // Example: page 3305 = 1 and row 3306 = 4 give index 14. With 20 mails, 14 is not below
          // 20 - 10 = 10, so the index is pulled back to 10 and the list scrolls to tag 10011,
          // leaving the last ten rows in view. With fewer than ten mails the clamp gives a
          // negative index and a tag below 10001 that no row carries.
          int index = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10
                  + GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3306, 0, 0));
          if (index < this.receiveMailBox.size())
          {
            if (index >= this.receiveMailBox.size() - 10)
              index = this.receiveMailBox.size() - 10;
            index += 10001;
            KDView scrollData = (KDView) contentView.getScrollData(index);
            if (scrollData != null)
              contentView.setScrollContentOffset(Point.of(scrollData.getPosition().x, scrollData.getPosition().y));
          }
        }
        // Same scrolling for the sent box.
        if (this.mode == 2)
        {
          this.m_pEngine.SET_FLAG(2604, false);
          this.m_pEngine.SET_FLAG(2617, false);
          int index = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10
                  + GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3306, 0, 0));
          if (index < this.sendMailBox.size())
          {
            if (index >= this.sendMailBox.size() - 10)
              index = this.sendMailBox.size() - 10;
            index += 10001;
            KDView scrollData = (KDView) contentView.getScrollData(index);
            if (scrollData != null)
              contentView.setScrollContentOffset(Point.of(scrollData.getPosition().x, scrollData.getPosition().y));
          }
        }
        break;
      }
      // Sent-mail detail. The mail chosen by 3307 is laid out by PhoneMailView inside a scroll
      // layer, and its layout height goes to 3314.
      case 4:
      {
        this.displayView.initWithImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        ScrollLayer itemScroll = new ScrollLayer();
        itemScroll.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);

        Hashtable<String, Object> mail = this.m_pEngine.m_database.getMail(GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0)));
        PhoneMailView contentView = new PhoneMailView();
        contentView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 4, this.m_pEngine);

        int nHeight = contentView.setMailData(mail);
        this.m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, nHeight);
        contentView.delegate = this;

        itemScroll.addScrollData(contentView);
        itemScroll.setScrollContentSize(Size.of(contentView.getFrame().size.width, contentView.getFrame().size.height));
        this.displayView.addSubview(itemScroll);

        // Tag 12316 steps to the previous mail and tag 12315 to the next one. Each button carries
        // the shown mail in userInfo so phoneButton can find its position in sendMailBox.
        PhoneButton dirButton = new PhoneButton();
        dirButton.initWithFrame(Layout.PHONE_RECT60);
        dirButton.setImage(CachedImage.fromName(StringTable.get(2244)), ButtonState.NORMAL);
        dirButton.setImage(CachedImage.fromName(StringTable.get(2245)), ButtonState.DISABLED);
        dirButton.setTag(12316);
        dirButton.delegate = this;
        dirButton.userInfo = mail;
        this.displayView.addSubview(dirButton);

        PhoneButton upMailButton = new PhoneButton();
        upMailButton.initWithFrame(Layout.PHONE_RECT61);
        upMailButton.setImage(CachedImage.fromName(StringTable.get(2246)), ButtonState.NORMAL);
        upMailButton.setImage(CachedImage.fromName(StringTable.get(2247)), ButtonState.DISABLED);
        upMailButton.setTag(12315);
        upMailButton.delegate = this;
        upMailButton.userInfo = mail;
        this.displayView.addSubview(upMailButton);

        dirButton.setEnabled(true);
        upMailButton.setEnabled(true);

        // The previous button is disabled on the first mail of the box and the next button on the
        // last, where either would step outside sendMailBox.
        Hashtable firstRcMail = (Hashtable) this.sendMailBox.get(0);
        if ((firstRcMail.get(strMail).equals(mail.get(strMail))) && (firstRcMail.get(strCall).equals(mail.get(strCall))))
          dirButton.setEnabled(false);
        Hashtable lastRcMail = (Hashtable) this.sendMailBox.lastElement();
        if ((lastRcMail.get(strMail).equals(mail.get(strMail))) && (lastRcMail.get(strCall).equals(mail.get(strCall))))
          upMailButton.setEnabled(false);
        break;
      }
      // Received-mail detail. Opening it sets bit 0x04 in the mail's flags, the bit the unread
      // icon checks, and lets the database recount unread mail.
      case 5:
      {
        Hashtable<String, Object> mailCur = this.m_pEngine.m_database.getMail(GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0)));
        int mailID = PhoneMailView.MailData.getMailID(mailCur);
        this.m_pEngine.m_database.mailFlag[mailID] |= 4;
        this.m_pEngine.m_database.setUnreadMail(this.m_pEngine, mailID);
        // Bit 0x02 sets flag 2606 and clears 2610. With 2610 then clear, the achievements at the
        // end of this case are skipped for such a mail, and phone taps are ignored until 2610 is
        // set again.
        if (GlobalMacro.intToBoolean(this.m_pEngine.m_database.mailFlag[mailID] & 0x2))
        {
          this.m_pEngine.SET_FLAG(2606, true);
          this.m_pEngine.SET_FLAG(2610, false);
        }

        this.m_pEngine.SET_FLAG(2604, false);
        this.m_pEngine.SET_FLAG(2617, false);
        this.displayView.initWithImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        ScrollLayer itemScroll = new ScrollLayer();
        itemScroll.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);

        PhoneMailView contentView = new PhoneMailView();
        contentView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 5, this.m_pEngine);

        // Bit 0x08 enables the address part of the mail view. mailView also requires this bit
        // before a reply can be picked.
        if (GlobalMacro.intToBoolean(this.m_pEngine.m_database.mailFlag[mailID] & 0x8))
        {
          contentView.addressEnable = true;
        }
        int nHeight = contentView.setMailData(mailCur);
        this.m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, nHeight);
        contentView.delegate = this;
        itemScroll.addScrollData(contentView);
        itemScroll.setScrollContentSize(Size.of(contentView.getFrame().size.width, contentView.getFrame().size.height));
        this.displayView.addSubview(itemScroll);

        // Variable 3313 is the first visible line, and the offset is that many line heights; e.g.
        // 3 lines of 18 px start 54 px down.
        int bScroll = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3313, 0, 0));

        itemScroll.setScrollContentOffset(Point.of(0.0F, contentView.getLineHeigth() * bScroll));

        // Tag 12314 steps to the previous mail and tag 12313 to the next, each with the mail in
        // userInfo; phoneButton searches receiveMailBox for it.
        PhoneButton dirBtn = new PhoneButton();
        dirBtn.initWithFrame(Layout.PHONE_RECT60);
        dirBtn.setImage(CachedImage.fromName(StringTable.get(2244)), ButtonState.NORMAL);
        dirBtn.setImage(CachedImage.fromName(StringTable.get(2245)), ButtonState.DISABLED);
        dirBtn.setTag(12314);
        dirBtn.delegate = this;
        dirBtn.userInfo = mailCur;
        this.displayView.addSubview(dirBtn);

        PhoneButton upBtn = new PhoneButton();
        upBtn.initWithFrame(Layout.PHONE_RECT61);
        upBtn.setImage(CachedImage.fromName(StringTable.get(2246)), ButtonState.NORMAL);
        upBtn.setImage(CachedImage.fromName(StringTable.get(2247)), ButtonState.DISABLED);
        upBtn.setTag(12313);
        upBtn.delegate = this;
        upBtn.userInfo = mailCur;
        this.displayView.addSubview(upBtn);

        dirBtn.setEnabled(true);
        upBtn.setEnabled(true);

        // At either end of receiveMailBox the matching button is disabled, as in mode 4.
        Hashtable firstRcMail = (Hashtable) this.receiveMailBox.get(0);
        if ((firstRcMail.get(strMail).equals(mailCur.get(strMail))) && (firstRcMail.get(strCall).equals(mailCur.get(strCall))))
          dirBtn.setEnabled(false);
        Hashtable lastRcMail = (Hashtable) this.receiveMailBox.lastElement();
        if ((lastRcMail.get(strMail).equals(mailCur.get(strMail))) && (lastRcMail.get(strCall).equals(mailCur.get(strCall)))) {
          upBtn.setEnabled(false);
        }
        // With flag 2610 set, viewing a received mail submits achievement 24, and six particular
        // mail IDs each submit one extra achievement.
        if (this.m_pEngine.FLAG(2610))
        {
          this.m_pEngine.submitAchievement(24);

          switch (mailID)
          {
          case 321:
            this.m_pEngine.submitAchievement(35);
            break;
          case 334:
            this.m_pEngine.submitAchievement(12);
            break;
          case 447:
            this.m_pEngine.submitAchievement(36);
            break;
          case 498:
            this.m_pEngine.submitAchievement(38);
            break;
          case 556:
            this.m_pEngine.submitAchievement(37);
            break;
          case 624:
            this.m_pEngine.submitAchievement(39);
            break;
          }
        }
        break;
      }
      // Sending animation. A 200x250 bitmap holds the message panel at y 85 and the title at
      // PHONE_RECT16's origin, and a two-image animation plays on top of it.
      case 9:
      {
        AnimatedImageView receivePhone = new AnimatedImageView();
        receivePhone.setFrame(Rect2.make(0.0F, 0.0F, 200.0F, 250.0F));
        Bitmap bigbmp = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        Canvas canvas7 = new Canvas(bigbmp);
        // Text is red, or white when 3356 is 1 or 4. The paint is the shared paint_ field, so
        // later drawing starts from whatever colour is left here.
        this.paint_.setColor(Color.RED);
        CachedImage mailImage = null;
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          mailImage = CachedImage.fromName(String.format("message%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)));
        else
          mailImage = CachedImage.fromName(StringTable.get(1094));
        canvas7.drawBitmap(mailImage.getBitmap(), 0.0F, 85.0F, this.paint_);
        if (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1 || GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)
          this.paint_.setColor(Color.WHITE);
        if (strVersion == 0)
        {
          strTitle = "メールを送信中";
        }
        else if (strVersion == 1) {
          strTitle = StringTable.get(2276);
        }
        else if (strVersion == 2) {
          strTitle = "메일을 보내는 중";
        }
        canvas7.drawText(strTitle,Layout.PHONE_RECT16.origin.x,Layout.PHONE_RECT16.origin.y, this.paint_);
        receivePhone.initWithImage(CachedImage.fromBitmap(bigbmp));

        AnimatedImageView mailAnimation = new AnimatedImageView();
        mailAnimation.setFrame(Layout.PHONE_RECT17);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
        {
          mailAnimation.addAnimationImages(String.format("receive_mail1%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)), strAnime);
          mailAnimation.addAnimationImages(String.format("receive_mail2%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)), strAnime);
        }
        else
        {
          mailAnimation.addAnimationImages(StringTable.get(2253), strAnime);
          mailAnimation.addAnimationImages(StringTable.get(2254), strAnime);
        }
        receivePhone.addSubview(mailAnimation);
        mailAnimation.setAnimationDuration(1.0F);
        mailAnimation.startAnimating();
        this.displayView.addSubview(receivePhone);

        // With flag 2610 set, selector 2277 fires after 1.5 s; performSelector2 unschedules it and
        // draws mode 24.
        if (this.m_pEngine.FLAG(2610))
        {
          schedule(StringTable.get(2277), 1.5F);
        }

        byte[] flags = this.m_pEngine.m_database.mailFlag;
        int mailID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));
        // The value 65535 is excluded before mailFlag is indexed. Bit 0x02 of the current mail
        // sets flag 2606.
        if ((mailID != 65535) && (GlobalMacro.intToBoolean(flags[mailID] & 0x2)))
        {
          this.m_pEngine.SET_FLAG(2606, true);
        }

        // For the random-mail account n, variable 3325 + n holds a mail ID. When it matches the
        // mail being sent and neither value is 999, it is replaced by reply 0 of the mail in 3317.
        // The checks in this class treat 999 as none for mail IDs, replies and attachments.
        if (this.m_pEngine.m_database.randomMailActive)
        {
          int nMin = this.m_pEngine.m_database.randomMailAccount;
          int rndMail = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3325 + nMin, 0, 0));

          if ((mailID == rndMail) && (nMin != 999) && (rndMail != 999))
          {
            int attach = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3317, 0, 0));
            int rndMailId = PhoneMailView.MailData.getMailReply(this.m_pEngine.m_database.getMail(attach), 0);
            this.m_pEngine.SET_VAR_INT_VALUE(3325 + nMin, 0, 0, rndMailId);
          }
        }
        break;
      }
      // Outgoing call screen. Seven animation images, named by string-table key 2275 followed by 1
      // to 7, cycle every 0.5 s. The callee's name and number come from getBackgroundImage.
      case 10:
      {
        this.displayView.initWithImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        AnimatedImageView receivePhone = new AnimatedImageView();
        receivePhone.setFrame(Layout.PHONE_RECT18);
        for (int i = 1; i <= 7; i++)
        {
          receivePhone.addAnimationImages(StringTable.get(2275) + i, strAnime);
        }

        receivePhone.setAnimationDuration(0.5F);
        this.displayView.addSubview(receivePhone);
        receivePhone.startAnimating();
        this.cancelButton.setVisible(false);
        break;
      }
      case 11:
        // Background only; for modes 11 and 23, getBackgroundImage draws string-table text 2313 on
        // it.
        this.displayView.initWithImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        this.cancelButton.setVisible(false);
        break;
      case 12:
      {
        // Status bar, with the unread-mail icon when any received mail is unread
        this.displayView.removeAllChildren(true);
        // The bar is painted into its own transparent bitmap and shown as a child view.
        // displayView's own image is the background, which capturePhoneDisplay may replace with a
        // crop of the screen.
        Bitmap bmp = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        CachedImage pImage = CachedImage.fromName(StringTable.get(2273));
        pImage = 0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) ?
                CachedImage.fromName(String.format("status_bar1%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10))) : pImage;
        canvas.drawBitmap(pImage.getBitmap(), 0.0F, 0.0F, this.paint_);
        for (int i=0;i<receiveMailBox.size();i++) {
          Hashtable mailObj=(Hashtable)this.receiveMailBox.get(i);
          int id=PhoneMailView.MailData.getMailID(mailObj);
          if (!GlobalMacro.intToBoolean(this.m_pEngine.m_database.mailFlag[id] & 4)) {
            pImage = CachedImage.fromName(StringTable.get(2274));
            canvas.drawBitmap(pImage.getBitmap(), 145.0F, 2.0F, this.paint_);
            break;
          }
        }

        AnimatedImageView statusView = new AnimatedImageView();
        statusView.initWithImage(CachedImage.fromBitmap(bmp));
        displayView.addSubview(statusView);

        displayView.setImage(getBackgroundImage());
        this.cancelButton.setVisible(false);
        capturePhoneDisplay();
        break;
      }
      // Settings menu. Three buttons (tags 12301 to 12303) lead to the wallpaper, call-ring and
      // mail-ring lists, and a label tagged 12306 describes the entry chosen by 3343.
      case 13:
      {
        this.displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);

        int bSoundChange = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3343, 0, 0));

        PhoneButton wallPaperButton = new PhoneButton();
        wallPaperButton.initWithFrame(Layout.PHONE_RECT19);
        if (strVersion == 0)
          strTitle = "壁紙変更";
        else if (1 == strVersion)
          strTitle = StringTable.get(2267);
        else if (2 == strVersion)
          strTitle = "벽지를 변경";
        wallPaperButton.setButtonTitle(strTitle, ButtonState.NORMAL);
        wallPaperButton.setTag(12301);
        wallPaperButton.delegate = this;
        this.displayView.addSubview(wallPaperButton);

        PhoneButton callSoundButton = new PhoneButton();
        callSoundButton.initWithFrame(Layout.PHONE_RECT20);
        if (strVersion == 0)
          strTitle = "音声着信音設定";
        else if (1 == strVersion)
          strTitle = StringTable.get(2268);
        else if (2 == strVersion)
          strTitle = "음성 착신음을 설정";
        callSoundButton.setButtonTitle(strTitle, ButtonState.NORMAL);
        callSoundButton.setTag(12302);
        callSoundButton.delegate = this;
        this.displayView.addSubview(callSoundButton);

        PhoneButton mailSoundButton = new PhoneButton();
        mailSoundButton.initWithFrame(Layout.PHONE_RECT21);
        if (strVersion == 0)
          strTitle = "メール着信音設定";
        else if (1 == strVersion)
          strTitle = StringTable.get(2269);
        else if (2 == strVersion)
          strTitle = "메일 착신음을 설정";
        mailSoundButton.setButtonTitle(strTitle, ButtonState.NORMAL);
        mailSoundButton.setTag(12303);
        mailSoundButton.delegate = this;
        this.displayView.addSubview(mailSoundButton);

        Label labelInfo = new Label();
        labelInfo.setColor(Color2.CLEAR);
        labelInfo.setFrame(Layout.PHONE_RECT24);
        labelInfo.setFont(fontName, 16.0F);
        labelInfo.setTextColor(Color2.WHITE);
        labelInfo.setTag(12306);
        // Values 0 to 4 select a description, with 3 and 4 in Japanese only. Other values, such as
        // the -1 that tag 12297 stores, add no label.
        switch (bSoundChange)
        {
        case 0:
          if (strVersion == 0)
            strTitle = "壁紙を変更します";
          else if (1 == strVersion)
            strTitle = StringTable.get(2272);
          else if (2 == strVersion)
            strTitle = "벽지를 변경합니다.";
          labelInfo.text = strTitle;
          this.displayView.addSubview(labelInfo);
          break;
        case 1:
          if (strVersion == 0)
            strTitle = "音声着信音を設定します";
          else if (1 == strVersion)
            strTitle = StringTable.get(2271);
          else if (2 == strVersion)
            strTitle = "음성 착신음을 설정합니다.";
          labelInfo.text = strTitle;
          this.displayView.addSubview(labelInfo);
          break;
        case 2:
          if (strVersion == 0)
            strTitle = "メール着信音を設定します";
          else if (1 == strVersion)
            strTitle = StringTable.get(2270);
          else if (2 == strVersion)
            strTitle = "메일 착신음을 설정합니다.";
          labelInfo.text = strTitle;
          this.displayView.addSubview(labelInfo);
          break;
        case 3:
          strTitle = "音声着信時のバイブパターンを設定します";
          labelInfo.text = strTitle;
          this.displayView.addSubview(labelInfo);
          break;
        case 4:
          strTitle = "メール着信時のバイブパターンを設定します";
          labelInfo.text = strTitle;
          this.displayView.addSubview(labelInfo);
          break;
        }
        break;
      }
      // Top menu of four image buttons, tags 12294 to 12297. Each shows its SELECTED image when
      // variable 3312 equals its position 0 to 3. Tag 12307 sets 3312 to -1 before entering, so
      // nothing is preselected.
      case 20:
      {
        this.displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);

        int bDrawMove = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3312, 0, 0));

        PhoneButton dirButton1 = new PhoneButton();
        dirButton1.initWithFrame(Layout.PHONE_RECT28);
        CachedImage imageDir = CachedImage.fromName(StringTable.get(2257));
        CachedImage dirImage1 = CachedImage.fromName(StringTable.get(2258));
        if (bDrawMove == 0)
          dirButton1.setSelected(true);
        else {
          dirButton1.setSelected(false);
        }

        dirButton1.setImage(dirImage1, ButtonState.NORMAL);
        dirButton1.setImage(imageDir, ButtonState.SELECTED);
        dirButton1.setTag(12294);
        dirButton1.delegate = this;
        this.displayView.addSubview(dirButton1);

        PhoneButton dirButton2 = new PhoneButton();
        dirButton2.initWithFrame(Layout.PHONE_RECT29);
        imageDir = CachedImage.fromName(StringTable.get(2259));
        dirImage1 = CachedImage.fromName(StringTable.get(2260));
        if (bDrawMove == 1)
          dirButton2.setSelected(true);
        else {
          dirButton2.setSelected(false);
        }

        dirButton2.setImage(dirImage1, ButtonState.NORMAL);
        dirButton2.setImage(imageDir, ButtonState.SELECTED);
        dirButton2.setTag(12295);
        dirButton2.delegate = this;
        this.displayView.addSubview(dirButton2);

        PhoneButton dirButton3 = new PhoneButton();
        dirButton3.initWithFrame(Layout.PHONE_RECT30);
        imageDir = CachedImage.fromName(StringTable.get(2261));
        dirImage1 = CachedImage.fromName(StringTable.get(2262));
        if (bDrawMove == 2)
          dirButton3.setSelected(true);
        else {
          dirButton3.setSelected(false);
        }

        dirButton3.setImage(dirImage1, ButtonState.NORMAL);
        dirButton3.setImage(imageDir, ButtonState.SELECTED);
        dirButton3.setTag(12296);
        dirButton3.delegate = this;
        this.displayView.addSubview(dirButton3);

        PhoneButton dirButton4 = new PhoneButton();
        dirButton4.initWithFrame(Layout.PHONE_RECT31);
        imageDir = CachedImage.fromName(StringTable.get(2263));
        dirImage1 = CachedImage.fromName(StringTable.get(2264));
        if (bDrawMove == 3)
          dirButton4.setSelected(true);
        else {
          dirButton4.setSelected(false);
        }

        dirButton4.setImage(dirImage1, ButtonState.NORMAL);
        dirButton4.setImage(imageDir, ButtonState.SELECTED);
        dirButton4.setTag(12297);
        dirButton4.delegate = this;
        this.displayView.addSubview(dirButton4);
        break;
      }
      // Reply/attachment submenu for the mail in 3307. The submenu image is drawn at (15, 100) in
      // a bitmap whose view is shifted 20 px up.
      case 19:
      {
        int nAttach = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3316, 0, 0));
        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.make(0.0F, -20.0F, 200.0F, 250.0F));

        Bitmap mailAttachmentImage = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        Canvas mailAttachmentCanvas = new Canvas(mailAttachmentImage);

        CachedImage attachImage = 0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) ?
                CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)))
                : CachedImage.fromName(strImg);

        mailAttachmentCanvas.drawBitmap(attachImage.getBitmap(), 15.0F, 100.0F, this.paint_);
        int nMailID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));
        int nCurRndMail = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3317, 0, 0));

        Hashtable<String, Object> currentMail = this.m_pEngine.m_database.getMail(nMailID);
        int attachment = PhoneMailView.MailData.getMailAttach(currentMail);
        int previousMail = 999;
        // A reply is offered only when the mail has bit 0x08, its reply 0 is not 999, and variable
        // 3317 is not 999. mailView sets 3317 to 999 when no reply was picked.
        if (GlobalMacro.intToBoolean(this.m_pEngine.m_database.mailFlag[nMailID] & 0x8))
        {
          previousMail = PhoneMailView.MailData.getMailReply(currentMail, 0);
        }

        PhoneButton replyButton = null;
        if ((previousMail != 999) && (nCurRndMail != 999))
        {
          replyButton = new PhoneButton();
          replyButton.initWithFrame(Rect2.make(30.0F, 120.0F, 100.0F, 30.0F));
          if (strVersion == 0)
            strTitle = "返信する";
          else if (1 == strVersion)
            strTitle = StringTable.get(2265);
          else if (2 == strVersion)
            strTitle = "답장하기";
          replyButton.setButtonTitle(strTitle, ButtonState.NORMAL);
          if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
            replyButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
          }
          // With flag 2610 set nothing is preselected; otherwise 3316 = 0 selects this reply
          // button.
          if (this.m_pEngine.FLAG(2610))
            replyButton.setSelected(false);
          else if (nAttach == 0) {
            replyButton.setSelected(true);
          }

          menuView.addSubview(replyButton);
          replyButton.setTag(12310);
          replyButton.delegate = this;
        }

        // The attachment button sits at PHONE_RECT25 below a reply button, or at PHONE_RECT26 when
        // it is alone.
        if (attachment != 999)
        {
          PhoneButton attachButton = new PhoneButton();
          attachButton.initWithFrame(replyButton != null ? Layout.PHONE_RECT25 : Layout.PHONE_RECT26);
          if (strVersion == 0)
            strTitle = "添付を開く";
          else if (1 == strVersion)
            strTitle = StringTable.get(2266);
          else if (2 == strVersion)
            strTitle = "첨부파일열기";
          attachButton.setButtonTitle(strTitle, ButtonState.NORMAL);
          if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
            attachButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
          }
          // Preselected when 2610 is clear and 3316 points at it: 0 when it is the only button, 1
          // when a reply button comes first.
          if (this.m_pEngine.FLAG(2610))
            attachButton.setSelected(false);
          else if (((nAttach == 0) && (previousMail == 999)) || ((nAttach == 1) && (previousMail != 999))) {
            attachButton.setSelected(true);
          }
          attachButton.delegate = this;
          menuView.addSubview(attachButton);
          attachButton.setTag(12298);
        }
        menuView.setImage(CachedImage.fromBitmap(mailAttachmentImage));
        this.displayView.addSubview(menuView);
        break;
      }
      case 22:
      {
        // Button covering the display from y 45 down, whose target selector 2252 handles a tap.
        Button2 button2 = new Button2();
        button2.setFrame(Rect2.make(0.0F, 45.0F, 200.0F, 250.0F));
        button2.addTarget(this, StringTable.get(2252));
        this.displayView.removeAllChildren(true);
        this.displayView.addSubview(button2);

        this.displayView.setImage(getBackgroundImage());

        ScrollLayer itemScroll = new ScrollLayer();
        itemScroll.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);
        int nCurRndMail = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3317, 0, 0));
        Hashtable<String, Object> mailContent = this.m_pEngine.m_database.getMail(nCurRndMail);
        byte[] flags = this.m_pEngine.m_database.mailFlag;
        if (nCurRndMail != 65535)
          flags[nCurRndMail] |= 4;
        this.m_pEngine.m_database.setUnreadMail(this.m_pEngine, nCurRndMail);
        PhoneMailView mailContentView = new PhoneMailView();
        mailContentView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 22, this.m_pEngine);
        mailContentView.setMailData(mailContent);
        int nMailID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3318, 0, 0));

        mailContentView.delegate = this;
        itemScroll.addScrollData(mailContentView);
        itemScroll.setScrollContentSize(Size.of(mailContentView.getFrame().size.width, mailContentView.getFrame().size.height));
        itemScroll.setScrollContentOffset(Point.of(0.0F, mailContentView.getLineHeigth() * (nMailID >= 0 ? nMailID : 0)));
        this.displayView.addSubview(itemScroll);
        this.m_pEngine.submitAchievement(25);
        break;
      }
      // Shows engine string variable 2250, right-aligned at 36 pt. open clears that variable to
      // empty.
      case 23:
      {
        this.displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        Label ieLabel = new Label();
        ieLabel.setFrame(Layout.PHONE_RECT32);
        ieLabel.text = GlobalMacro.toStringAny(this.m_pEngine.VAR_STRING_VALUE(2250, 0, 0));
        ieLabel.setTextColor(Color2.WHITE);
        ieLabel.setFont(fontName, 36.0F);
        ieLabel.setAlignment(TextAlignment.RIGHT);
        displayView.addSubview(ieLabel);
        this.cancelButton.setVisible(false);
        break;
      }
      // Mail-sent screen, reached from mode 9 through performSelector2. Besides drawing, it
      // updates the mail flags and rebuilds the lists.
      case 24:
      {
        if (this.m_pEngine.FLAG(2610))
        {
          this.m_pEngine.playEFF(StringTable.get(2278), 100 , 2, false);
        }

        AnimatedImageView phoneStatusView = new AnimatedImageView();
        phoneStatusView.setFrame(Rect2.make(0.0F, 0.0F, 200.0F, 250.0F));
        Bitmap statusImageBitMap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        Canvas statusMessageCanvas = new Canvas(statusImageBitMap);

        CachedImage currentStatus = null;
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          currentStatus = CachedImage.fromName(String.format("message%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)));
        else {
          currentStatus = CachedImage.fromName(StringTable.get(1094));
        }
        statusMessageCanvas.drawBitmap(currentStatus.getBitmap(), 0.0F, 85.0F, this.paint_);
        this.paint_.setColor(Color.RED);

        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4))
          this.paint_.setColor(Color.WHITE);
        if (strVersion == 0)
          strTitle = "メールを送信しました";
        else if (strVersion == 1)
          strTitle = StringTable.get(2279);
        else if (strVersion == 2)
          strTitle = "메일을 보냈습니다.";
        statusMessageCanvas.drawText(strTitle, Layout.PHONE_RECT33.origin.x, Layout.PHONE_RECT33.origin.y, this.paint_);
        phoneStatusView.setImage(CachedImage.fromBitmap(statusImageBitMap));
        this.displayView.addSubview(phoneStatusView);

        byte[] flag = this.m_pEngine.m_database.mailFlag;
        int curmail = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));

        // For a mail with bit 0x08, bit 0x10 is set and 0x08 cleared (-9 has every bit but 0x08),
        // so mailView offers no further reply and the list shows the 0x10 icon. The sent reply in
        // 3317 gets bit 0x01, so PhoneInit below lists it in a box.
        if ((curmail != 65535) && (GlobalMacro.intToBoolean(flag[curmail] & 0x8)))
        {
          flag[curmail] |= 16;
          flag[curmail] &= -9;

          int nSendCur = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3317, 0, 0));

          flag[nSendCur] |= 1;
        }
        // Flags 2602 and 2620 are cleared and 2615 is set before PhoneInit rebuilds the boxes with
        // the new mail.
        this.m_pEngine.m_database.setUnreadAllMail(this.m_pEngine);
        this.m_pEngine.setFlag(2602, false);
        this.m_pEngine.setFlag(2620, false);
        this.m_pEngine.setFlag(2615, true);
        PhoneInit();
        break;
      }
      // Incoming-mail animation, using the same seven images as mode 10, placed at PHONE_RECT34.
      case 25:
      {
        this.displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        AnimatedImageView receivePhone = new AnimatedImageView();
        receivePhone.setFrame(Layout.PHONE_RECT34);
        for (int i = 1; i <= 7; i++) {
          receivePhone.addAnimationImages(StringTable.get(2275) + i, strAnime);
        }
        receivePhone.setAnimationDuration(0.5F);
        this.displayView.addSubview(receivePhone);
        receivePhone.startAnimating();
        this.cancelButton.setVisible(false);
        break;
      }
      case 26:
        this.displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        this.cancelButton.setVisible(false);
        break;
      case 34:
      {
        // Send / save submenu
        int nSelect = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3347, 0, 0));
        // Variable 3347 preselects send (0, tag 12312) or save (1, tag 12311) when 2610 is clear.
        // Tag 12312 makes phoneButton draw mode 9.
        AnimatedImageView sendMenu = new AnimatedImageView();
        Bitmap menuBitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        new Canvas(menuBitmap).drawBitmap((0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) ?
                CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)))
                : CachedImage.fromName(strImg)).getBitmap(), 15.0F, 100.0F, this.paint_);
        sendMenu.initWithImage(CachedImage.fromBitmap(menuBitmap));

        PhoneButton sendButton = new PhoneButton();
        sendButton.initWithFrame(Layout.PHONE_RECT35);
        if (strVersion == 0)
          strTitle = "送信する";
        else if (1 == strVersion)
          strTitle = StringTable.get(2289);
        else if (2 == strVersion)
          strTitle = "보내기";
        sendButton.setButtonTitle(strTitle, ButtonState.NORMAL);
        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
          sendButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
        }
        if (this.m_pEngine.FLAG(2610))
          sendButton.setSelected(false);
        else if (nSelect == 0) {
          sendButton.setSelected(true);
        }
        sendMenu.addSubview(sendButton);
        sendButton.setTag(12312);
        sendButton.delegate = this;

        PhoneButton saveButton = new PhoneButton();
        saveButton.initWithFrame(Layout.PHONE_RECT36);
        if (strVersion == 0)
          strTitle = "保存する";
        else if (1 == strVersion)
          strTitle = StringTable.get(2290);
        else if (2 == strVersion)
          strTitle = "저장하기";
        saveButton.setButtonTitle(strTitle, ButtonState.NORMAL);
        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
          saveButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
        }
        if (this.m_pEngine.FLAG(2610))
          saveButton.setSelected(false);
        else if (nSelect == 1) {
          saveButton.setSelected(true);
        }
        sendMenu.addSubview(saveButton);
        saveButton.setTag(12311);
        saveButton.delegate = this;

        this.displayView.addSubview(sendMenu);
        break;
      }
      case 39:
      {
        // Call / mail submenu
        if (!this.m_pEngine.FLAG(2603) && !this.m_pEngine.FLAG(2602))
          return false;
        // Execution gets here only with flag 2603 or 2602 set. When neither is set, the false
        // return makes setMode put the old mode back before any view has been touched, so the
        // previous screen stays.
        AnimatedImageView callMenu = new AnimatedImageView();
        callMenu.setFrame(Rect2.make(0.0F, 0.0F, 200.0F, 250.0F));
        Bitmap menuBitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        new Canvas(menuBitmap).drawBitmap((0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) ?
                CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)))
                : CachedImage.fromName(strImg)).getBitmap(), 15.0F, 100.0F, this.paint_);
        callMenu.setImage(CachedImage.fromBitmap(menuBitmap));

        // Counts the buttons placed so far. PHONE_RECT38 takes it, so the mail button moves up
        // into the first slot when calling is not offered.
        int buttonIndex;
        if (this.m_pEngine.FLAG(2603))
        {
          PhoneButton callButton = new PhoneButton();
          callButton.initWithFrame(Layout.PHONE_RECT37);
          if (strVersion == 0)
            strTitle = "電話発信";
          else if (1 == strVersion)
            strTitle = StringTable.get(2287);
          else if (2 == strVersion)
            strTitle = "전화하기";
          callButton.setButtonTitle(strTitle, ButtonState.NORMAL);
          if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
            callButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
          }
          if (this.m_pEngine.FLAG(2610))
            callButton.setSelected(false);
          else
            callButton.setSelected(true);
          callButton.setTag(12299);
          callButton.delegate = this;
          callMenu.addSubview(callButton);
          buttonIndex = 1;
        }
        else
        {
          buttonIndex = 0;
        }
        if (this.m_pEngine.FLAG(2602))
        {
          PhoneButton mailButton = new PhoneButton();
          mailButton.initWithFrame(Layout.PHONE_RECT38(buttonIndex));
          if (strVersion == 0)
            strTitle = "メール発信";
          else if (1 == strVersion)
            strTitle = StringTable.get(2288);
          else if (2 == strVersion)
            strTitle = "메일 보내기";
          mailButton.setButtonTitle(strTitle, ButtonState.NORMAL);
          if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
            mailButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
          }
          if (this.m_pEngine.FLAG(2610))
            mailButton.setSelected(false);
          else
            mailButton.setSelected(true);
          mailButton.setTag(12300);
          mailButton.delegate = this;
          callMenu.addSubview(mailButton);
        }
        this.displayView.addSubview(callMenu);
        break;
      }
      case 99:
        this.cancelButton.setVisible(false);
        this.displayView.removeAllChildren(true);
        break;

      // Wallpaper submenu for row 3344. It holds preview (tag 12317, leading to mode 105) and set
      // (tag 12318) buttons inside a view tagged 1000, sized to the submenu image at (15, 90).
      case 100:
      {
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0))) {
          previewImage = CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)));
        }

        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.make(15.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        menuView.setImage(previewImage);

        menuView.setTag(1000);

        PhoneButton previewButton = new PhoneButton();
        previewButton.initWithFrame(Layout.PHONE_RECT39);

        if (strVersion == 0)
          strTitle = "プレビュー";
        else if (1 == strVersion)
          strTitle = StringTable.get(2286);
        else if (2 == strVersion)
          strTitle = "미리보기";
        previewButton.setButtonTitle(strTitle, ButtonState.NORMAL);

        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
          previewButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
        }
        previewButton.setTag(12317);
        previewButton.delegate = this;
        menuView.addSubview(previewButton);

        PhoneButton clearButton = new PhoneButton();
        clearButton.initWithFrame(Layout.PHONE_RECT40);

        if (strVersion == 0)
          strTitle = "設定";
        else if (1 == strVersion)
          strTitle = StringTable.get(2284);
        else if (2 == strVersion)
          strTitle = "설정";
        clearButton.setButtonTitle(strTitle, ButtonState.NORMAL);

        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
          clearButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
        }
        clearButton.setTag(12318);
        clearButton.delegate = this;
        menuView.addSubview(clearButton);

        displayView.addSubview(menuView);
        break;
      }
      // Call-ring submenu. Row 0 of the list gets only a set button at PHONE_RECT41; other rows
      // get a listen button there and the set button at PHONE_RECT42.
      case 101:
      {
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)));

        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.make(15.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        menuView.setImage(previewImage);
        menuView.setTag(1000);

        PhoneButton settingButton;
        if (0 == GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0))) {
          settingButton = new PhoneButton();
          settingButton.initWithFrame(Layout.PHONE_RECT41);
        }
        else
        {
          PhoneButton listenButton = new PhoneButton();
          listenButton.initWithFrame(Layout.PHONE_RECT41);

          if (strVersion == 0)
            strTitle = "試聴";
          else if (1 == strVersion)
            strTitle = StringTable.get(2285);
          else if (2 == strVersion)
            strTitle = "미리듣기";
          listenButton.setButtonTitle(strTitle, ButtonState.NORMAL);

          if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
            listenButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
          }
          // Mode 101 uses tags 12319 (listen) and 12320 (set); any other mode running this code
          // gets 12321 and 12322.
          listenButton.setTag(this.mode == 101 ? 12319 : 12321);
          listenButton.delegate = this;
          menuView.addSubview(listenButton);
          settingButton = new PhoneButton();
          settingButton.initWithFrame(Layout.PHONE_RECT42);
        }

        if (strVersion == 0)
          strTitle = "設定";
        else if (1 == strVersion)
          strTitle = StringTable.get(2284);
        else if (2 == strVersion)
          strTitle = "설정";
        settingButton.setButtonTitle(strTitle, ButtonState.NORMAL);

        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
          settingButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
        }
        settingButton.setTag(this.mode == 101 ? 12320 : 12322);
        settingButton.delegate = this;

        menuView.addSubview(settingButton);

        displayView.addSubview(menuView);
        break;
      }
      // Mail-ring submenu. The layout matches mode 101, but the tag tests give 12321 (listen, mode
      // 109) and 12322 (set, which saves into string variable 996).
      case 102:
      {
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)));

        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.make(15.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        menuView.setImage(previewImage);
        menuView.setTag(1000);

        PhoneButton settingButton;
        if (0 == GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0))) {
          settingButton = new PhoneButton();
          settingButton.initWithFrame(Layout.PHONE_RECT41);
        }
        else
        {
          PhoneButton listenButton = new PhoneButton();
          listenButton.initWithFrame(Layout.PHONE_RECT41);

          if (strVersion == 0)
            strTitle = "試聴";
          else if (1 == strVersion)
            strTitle = StringTable.get(2285);
          else if (2 == strVersion)
            strTitle = "미리듣기";
          listenButton.setButtonTitle(strTitle, ButtonState.NORMAL);

          if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
            listenButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
          }
          listenButton.setTag(this.mode == 101 ? 12319 : 12321);
          listenButton.delegate = this;
          menuView.addSubview(listenButton);
          settingButton = new PhoneButton();
          settingButton.initWithFrame(Layout.PHONE_RECT42);
        }

        if (strVersion == 0)
          strTitle = "設定";
        else if (1 == strVersion)
          strTitle = StringTable.get(2284);
        else if (2 == strVersion)
          strTitle = "설정";
        settingButton.setButtonTitle(strTitle, ButtonState.NORMAL);

        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
          settingButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
        }
        settingButton.setTag(this.mode == 101 ? 12320 : 12322);
        settingButton.delegate = this;

        menuView.addSubview(settingButton);

        displayView.addSubview(menuView);
        break;
      }
      // Call-vibration submenu. Row 0 gets only a set button at PHONE_RECT43; other rows get a
      // vibration test button at PHONE_RECT44 and the set button at PHONE_RECT45. Mode 103 uses
      // tags 12323/12324, any other mode 12325/12326.
      case 103:
      {
        CachedImage previewImage = CachedImage.fromName(strImg);

        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d",
                  androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)));

        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.make(15.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        menuView.setImage(previewImage);
        menuView.setTag(1000);

        PhoneButton settingButton;
        if (0 == GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0))) {
          settingButton = new PhoneButton();
          settingButton.initWithFrame(Layout.PHONE_RECT43);
        }
        else
        {
          PhoneButton checkButton = new PhoneButton();
          checkButton.initWithFrame(Layout.PHONE_RECT44);
          checkButton.setButtonTitle("バイブ確認", ButtonState.NORMAL);

          if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) ||
              (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4))
          {
            checkButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
          }
          checkButton.setTag(this.mode == 103 ? 12323 : 12325);
          checkButton.delegate = this;
          menuView.addSubview(checkButton);

          settingButton = new PhoneButton();
          settingButton.initWithFrame(Layout.PHONE_RECT45);
        }

        if (strVersion == 0)
          strTitle = "設定";
        else if (1 == strVersion)
          strTitle = StringTable.get(2284);
        else if (2 == strVersion)
          strTitle = "설정";
        settingButton.setButtonTitle(strTitle, ButtonState.NORMAL);

        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
          settingButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
        }
        settingButton.setTag(this.mode == 103 ? 12324 : 12326);
        settingButton.delegate = this;

        menuView.addSubview(settingButton);

        displayView.addSubview(menuView);
        break;
      }
      // Mail-vibration submenu, with the same layout as 103 and tags 12325 (test, mode 113) and
      // 12326 (set, which saves into variable 997).
      case 104:
      {
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d",
                  androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)));

        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.make(15.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        menuView.setImage(previewImage);
        menuView.setTag(1000);

        PhoneButton settingButton;
        if (0 == GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0))) {
          settingButton = new PhoneButton();
          settingButton.initWithFrame(Layout.PHONE_RECT43);
        }
        else
        {
          PhoneButton checkButton = new PhoneButton();
          checkButton.initWithFrame(Layout.PHONE_RECT44);
          checkButton.setButtonTitle("バイブ確認", ButtonState.NORMAL);

          if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) ||
              (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4))
          {
            checkButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
          }
          checkButton.setTag(this.mode == 103 ? 12323 : 12325);
          checkButton.delegate = this;
          menuView.addSubview(checkButton);

          settingButton = new PhoneButton();
          settingButton.initWithFrame(Layout.PHONE_RECT45);
        }

        if (strVersion == 0)
          strTitle = "設定";
        else if (1 == strVersion)
          strTitle = StringTable.get(2284);
        else if (2 == strVersion)
          strTitle = "설정";
        settingButton.setButtonTitle(strTitle, ButtonState.NORMAL);

        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4)) {
          settingButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
        }
        settingButton.setTag(this.mode == 103 ? 12324 : 12326);
        settingButton.delegate = this;
        menuView.addSubview(settingButton);

        displayView.addSubview(menuView);
        break;
      }
      // Wallpaper preview. For this mode getBackgroundImage paints the wallpaper of row 3344.
      case 105:
      {
        this.displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);

        PhoneButton pBtn1008=new PhoneButton();
        pBtn1008.initWithFrame(Rect2.make(0F, 0F, 0F, 0F));
        displayView.addSubview(pBtn1008);
        break;
      }
      // Confirmation shown after a setting is saved; the notice text depends on which of these
      // modes is showing. The submenu view is added over the current children, which are not
      // removed here.
      case 106:
      case 108:
      case 110:
      case 112:
      case 114:
      {
        this.displayView.setTag(1000);
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)));

        AnimatedImageView menuView = new AnimatedImageView();

        menuView.setFrame(Rect2.make(16.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        menuView.setImage(previewImage);

        Label notice = new Label();
        notice.setFrame(Layout.PHONE_RECT49);
        notice.setTextColor(Color2.BLACK);
        notice.setAlignment(TextAlignment.CENTER);
        notice.enableMultiline();
        notice.setFont(fontName, 16.0F);
        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4))
          notice.setTextColor(Color2.WHITE);
        if (this.mode == 108)
        {
          if (strVersion == 0)
            strTitle = "音声着信音の設定\nを変更しました";
          else if (1 == strVersion)
            strTitle = "You changed the setting\nof the ringtone for call.";
          else if (2 == strVersion)
            strTitle = "음성 착신음의 설정을\n변경했습니다.";
          notice.text = strTitle;
        }
        else if (this.mode == 110)
        {
          if (strVersion == 0)
            strTitle = "メール着信音の設定\nを変更しました";
          else if (1 == strVersion)
            strTitle = "You changed the setting\nof the ringtone for mail.";
          else if (2 == strVersion)
            strTitle = "메일 착신음의 설정을\n변경했습니다.";
          notice.text = strTitle;
        }
        else if (this.mode == 106)
        {
          if (strVersion == 0)
            strTitle = "壁紙の設定を変更し\nました";
          else if (1 == strVersion)
            strTitle = "The wallpaper setting\nwas changed.";
          else if (2 == strVersion)
            strTitle = "벽지의 설정을\n변경했습니다.";
          notice.text = strTitle;
        }
        else if (this.mode == 112) {
          strTitle = "音声着信時のバイブ\nパターンの設定を変更\nしました";
          notice.text = strTitle;
        }
        else if (this.mode == 114) {
          strTitle = "メール着信時のバイブ\nパターンの設定を変更\nしました";
          notice.text = strTitle;
        }
        menuView.addSubview(notice);

        displayView.addSubview(menuView);
        break;
      }
      // Ring preview. It restarts the clock at 0, plays the ring of row 3344 from ringTable as
      // background music with a second argument of 100, and drives a 1 s timer on selector 2240.
      // Mode 109 reads the ring name under key 2283 and mode 107 under key 2282, the same keys
      // tags 12322 and 12320 save.
      case 107:
      case 109:
      {
        this.displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        this.musicClockStartTime=0.0F;

        AnimatedImageView loadingImages = new AnimatedImageView();
        loadingImages.setFrame(Layout.PHONE_RECT46);
        for (int i = 1; i <= 7; i++) {
          loadingImages.addAnimationImages(StringTable.get(2280) + i, strAnime);
        }

        loadingImages.setAnimationDuration(0.5F);

        this.displayView.addSubview(loadingImages);
        loadingImages.startAnimating();

        this.musicClock = new Label();
        this.musicClock.setFrame(Layout.PHONE_RECT48);
        this.musicClock.setTextColor(Color2.WHITE);
        this.musicClock.setAlignment(TextAlignment.CENTER);
        this.musicClock.setFont(fontName, 32.0F);
        this.musicClock.text = "00:00:00";
        this.displayView.addSubview(this.musicClock);

        int ringID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));
        HashMap ringItem = (HashMap) this.ringTable.get(ringID);
        String soundName = GlobalMacro.toStringAny(ringItem.get(this.mode == 109 ? StringTable.get(2283) : StringTable.get(2282)));
        this.m_pEngine.playBGM(soundName , 100);
        // The key is unscheduled before it is scheduled again; close and tag 12308 use the same
        // key to stop it.
        unschedule(StringTable.get(2240));
        schedule(StringTable.get(2240), 1.0F);
        break;
      }
      // Vibration test that plays pattern 3344 with playVib. close and tag 12308 stop it with
      // stopVibration.
      case 111:
      case 113:
      {
        displayView.setTag(1000);
        displayView.removeAllChildren(true);
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d",
                  androidx.profileinstaller.EngineValue.times(this.m_pEngine, 3356, 0, 0, 10)));
        AnimatedImageView loadingImages = new AnimatedImageView();
        loadingImages.setFrame(Rect2.make(16.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        loadingImages.setImage(previewImage);

        Label vibraTestDescribe = new Label();
        vibraTestDescribe.setFrame(Layout.PHONE_RECT50);
        vibraTestDescribe.setTextColor(Color2.BLACK);

        vibraTestDescribe.setFont(fontName, 20.0F);

        vibraTestDescribe.text = "バイブテスト";

        loadingImages.addSubview(vibraTestDescribe);
        displayView.addSubview(loadingImages);

        int iSourceVibraID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));

        this.m_pEngine.playVib(iSourceVibraID);

        break;
      }
      // Attachment ring playback. Mail 3307 yields an attachment ID; that attachment's list under
      // key 2215 holds ring indices into phoneRingData, and nCurrentAttach picks one of them.
      case 115:
      {
        Button2 button2 = new Button2();
        button2.setFrame(Rect2.make(0.0F, 0.0F, 200.0F, 250.0F));
        button2.setImage(getBackgroundImage(), ButtonState.NORMAL);
        button2.addTarget(this, StringTable.get(2252));
        displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        this.displayView.addSubview(button2);

        this.musicClockStartTime = 0.0F;

        AnimatedImageView loadingImages = new AnimatedImageView();
        loadingImages.setFrame(Layout.PHONE_RECT46);
        for (int i=1; i <= 7; i++) {
          loadingImages.addAnimationImages(StringTable.get(2280) + i, strAnime);
        }
        loadingImages.setAnimationDuration(0.5F);
        this.displayView.addSubview(loadingImages);
        loadingImages.startAnimating();
        this.musicClock = new Label();
        this.musicClock.setFrame(Layout.PHONE_RECT48);
        this.musicClock.setAlignment(TextAlignment.CENTER);
        this.musicClock.setTextColor(Color2.WHITE);
        this.musicClock.setFont(StringTable.get(2281), 32.0F);
        this.musicClock.text = "00:00:00";
        this.displayView.addSubview(this.musicClock);

        int attachment = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));
        int ringID = PhoneMailView.MailData.getMailAttach(this.m_pEngine.m_database.getMail(attachment));

        int nRingID = GlobalMacro.ObjectToInt(((ArrayList) this.m_pEngine.m_database.getAttach(ringID).get(StringTable.get(2215))).get(this.nCurrentAttach));

        HashMap phoneRingDate = (HashMap)this.m_pEngine.m_database.phoneRingData.get(nRingID);
        // Setting the ring's unlock flag (key 2216) makes PhoneInit keep it on later rebuilds. The
        // ring is also added to ringTable now if absent, and achievement 32 is submitted when the
        // table reaches exactly 12 entries.
        int iSourceRingFlag = GlobalMacro.ObjectToInt(phoneRingDate.get(StringTable.get(2216)));
        this.m_pEngine.SET_FLAG(iSourceRingFlag, true);
        String sSourceRingName = GlobalMacro.toStringAny(phoneRingDate.get(StringTable.get(2282)));
        if (!this.ringTable.contains(phoneRingDate))
        {
          this.ringTable.add(phoneRingDate);
        }
        if (this.ringTable.size() == 12)
        {
          this.m_pEngine.submitAchievement(32);
        }

        this.m_pEngine.playBGM(sSourceRingName ,100);
        unschedule(StringTable.get(2240));
        schedule(StringTable.get(2240), 1.0F);
        break;
      }
      // The web view is placed to the right of the display, 2 px past its right edge and 50 px
      // down, converted to world space.
      case 116:
      {
        Point pointConShow = convertToWorldSpace(this.displayView.getPosition().x + this.displayView.getContentSize().width + 2.0F, this.displayView.getPosition().y + 50.0F);

        int height = AppHolder.activity.getWindowManager().getDefaultDisplay().getHeight();

        this.displayView.removeAllChildren(true);
        this.displayView.setImage(getBackgroundImage());
        // The height scales the display width by the device display height over 480, times 1.56.
        // For a width of 200 and a 720 px display: 200 * 720 / 480 * 1.56 = 468.
        int phoneZoomHeight = (int) (this.displayView.getContentSize().width * height / 480.0F * 1.56F);
        this.m_pEngine.loadPhoneWebView(pointConShow, phoneZoomHeight);

        m_bWebViewShow = true;

        break;
      }
      default:
        break;
    }

    // Records the drawn mode in variable 3302. performSelector reads it after the next open, and
    // capturePhoneDisplay and close use it too.
    this.m_pEngine.setOnlyVarValue(3302, this.mode);
    return true;
  }

	// 表格视图控件代理方法
	public Button2 drawTableCell(int row, int width, int height) {
		// Builds one list row for the current mode as a Button2 with two images of the given size.
		// cellImage stays transparent and is used for NORMAL; cellImage_s is filled with orange
		// rgb(251, 183, 111) and used for SELECTED. Rows matching engine variables get
		// setSelected(true), so a redraw moves the highlight.
		if (numberOfRowsInSection() < 1)
			return null; 
		Button2 cell = new Button2();
		Bitmap cellImage = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(cellImage);

		Bitmap cellImage_s = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(cellImage_s);
		
		Hashtable table;
		HashMap map;
		String string = "";
		String title = "";
		CachedImage img = null;
		Bitmap bitmap;
		
		switch (mode) {
		
			// Sent-box row showing date and address, with ₪ between them when the mail has an
			// attachment (getMailAttach not 999). Text starts 5 px right of the icon at baseline
			// 15. The icon is centred vertically; e.g. a 16 px icon in a 20 px row is drawn at y
			// 2.
			case 2:
				table = (Hashtable)sendMailBox.get(row);
				
				// 发送箱
				if (PhoneMailView.MailData.getMailAttach(table) == 999)
					string = String.format("%s  %s",PhoneMailView.MailData.getMailDate(table), PhoneMailView.MailData.getMailFromTo(table));
				else
					string = String.format("%s ₪ %s", PhoneMailView.MailData.getMailDate(table), PhoneMailView.MailData.getMailFromTo(table));
				
	            canvas2.drawColor(Color.rgb(251, 183, 111));
				canvas1.drawColor(0);

				// The highlighted row is page 3305 times 10 plus row 3306, the same index
				// didSelectRowAtIndexPath stores.
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306, 0, 0)) + GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10)
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}

				img = CachedImage.fromName(StringTable.getString(2295));
				bitmap = img.getBitmap();
				
				paint_.setColor(0xff000000);
				paint_.setTextSize(15);
				canvas2.drawBitmap(bitmap, (float)0, (float)((height - bitmap.getHeight()) / 2), paint_);
				canvas2.drawText(string, bitmap.getWidth() + 5, 15, paint_);
				canvas1.drawBitmap(bitmap, (float)0, (float)((height - bitmap.getHeight()) / 2), paint_);
				canvas1.drawText(string, bitmap.getWidth() + 5, 15, paint_);

				// Drawing a sent-box row while 2610 is set submits achievement 23.
				if (m_pEngine.FLAG(2610)) {
					m_pEngine.submitAchievement(23);
				}
				
				break;

			case 3:
				table = (Hashtable)receiveMailBox.get(row);
				
				if (PhoneMailView.MailData.getMailAttach(table) == 999)
					string = String.format("%s  %s",PhoneMailView.MailData.getMailDate(table), PhoneMailView.MailData.getMailFromTo(table));
				else
					string = String.format("%s ₪ %s", PhoneMailView.MailData.getMailDate(table), PhoneMailView.MailData.getMailFromTo(table));

				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306, 0, 0)) + GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10)
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}
		        canvas2.drawColor(Color.rgb(251, 183, 111));
				canvas1.drawColor(0);
				
				// The icon is chosen by flag bits. Bit 0x10, which mode 24 sets after a reply is
				// sent, takes precedence. Otherwise a mail without bit 0x04 uses icon 2295, the
				// one sent rows also use, and a mail with it uses icon 2294.
				byte[] mailFlag = m_pEngine.m_database.mailFlag;
				int mailID = PhoneMailView.MailData.getMailID(table);
				// the icon depends on the mail's flag bits
				if (GlobalMacro.intToBoolean(mailFlag[mailID] & 0x10)) {
					img = CachedImage.fromName(StringTable.getString(2293));
				}
				else if (!GlobalMacro.intToBoolean(mailFlag[mailID] & 4)) {
					img = CachedImage.fromName(StringTable.getString(2295));
				}
				else {
					img = CachedImage.fromName(StringTable.getString(2294));
				} 
				bitmap = img.getBitmap();
				
				canvas2.drawBitmap(bitmap, (float)0, (float)((height - bitmap.getHeight()) / 2), paint_);
				canvas1.drawBitmap(bitmap, (float)0, (float)((height - bitmap.getHeight()) / 2), paint_);
				
				paint_.setTextSize(15);
				paint_.setColor(0xff000000);
				canvas2.drawText(string, bitmap.getWidth() + 5, 15, paint_);
				canvas1.drawText(string, bitmap.getWidth() + 5, 15, paint_);
				
				break;

			// Address rows show only the name, at x 0; row 3321 is highlighted.
			case 6:
			case 39:
				String address = getAddressName((Hashtable)addressBook.get(row));
				
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3321, 0, 0))) 
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}
				
		        canvas2.drawColor(Color.rgb(251, 183, 111));
				canvas1.drawColor(0);
				paint_.setTextSize(15);
				paint_.setColor(0xff000000);
				canvas2.drawText(address, 0, 15, paint_);
				canvas1.drawText(address, 0, 15, paint_);
				
				break;
				
			// Mail-vibration rows. Row 0 is titled from string 2291 and rows 1 to 3 read タイプ1 to
			// タイプ3. Only the row equal to saved variable 997 draws an icon, icon 2292 when that
			// row is 0. Every row's text is still indented by the icon width, so the titles line
			// up.
			case 18:
			case 104:
				title = StringTable.getString(2291);
				
				int mailSound = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(997, 0, 0));
				if (row != 0)
					title = String.format("タイプ%d", row);
				
	            canvas2.drawColor(Color.rgb(251, 183, 111));
	            canvas1.drawColor(0);
	            img = CachedImage.fromName("iconRing_01");
	            
	            if (mailSound == row)
	            {
	            	if (row == 0)
	            		img = CachedImage.fromName(StringTable.getString(2292));
	            	canvas2.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            	canvas1.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            }
				
				paint_.setTextSize(15);
				paint_.setColor(0xff000000);
				canvas2.drawText(title, img.getSize().width + 5, 15, paint_);
				canvas1.drawText(title, img.getSize().width + 5, 15, paint_);

				CachedImage.releaseIfUnused(img);
				
				break;

			// Call-vibration rows work as above against saved variable 995, with row 3344
			// highlighted.
			case 17:
			case 103:
				title = StringTable.getString(2291);
				
				int notifySound = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(995, 0, 0));
				if (row != 0)
					title = String.format("タイプ%d", row);
				
	            canvas2.drawColor(Color.rgb(251, 183, 111));
	            canvas1.drawColor(0);
	            img = CachedImage.fromName("iconRing_01");
	            
	            if (notifySound == row)
	            {
	            	if (row == 0)
	            		img = CachedImage.fromName(StringTable.getString(2292));
	            	canvas2.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            	canvas1.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            }

				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0))) 
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}

				paint_.setTextSize(15);
				paint_.setColor(0xff000000);
				canvas2.drawText(title, img.getSize().width + 5, 15, paint_);
				canvas1.drawText(title, img.getSize().width + 5, 15, paint_);
				
				CachedImage.releaseIfUnused(img);
				
				break;

			// Call-ring rows. The marker goes on the row whose ring name under key 2282 equals
			// string variable 994, which tag 12320 saves. The label is the entry's text under key
			// 299.
			case 15:
			case 101:
				title = StringTable.getString(2291);

				map = (HashMap)ringTable.get(row);
				// compare string
				string = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(994, 0, 0));
	            canvas2.drawColor(Color.rgb(251, 183, 111));
	            canvas1.drawColor(0);
	            img = CachedImage.fromName("iconRing_01");
	            if (string.equals(map.get(StringTable.getString(2282))))
	            {
	            	if (row == 0)
	            		img = CachedImage.fromName(StringTable.getString(2292));
	            	canvas2.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            	canvas1.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            }
		
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0))) 
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}
				
				paint_.setTextSize(15);				
				paint_.setColor(0xff000000);
				canvas2.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), img.getSize().width + 5, 15, paint_);
				canvas1.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), img.getSize().width + 5, 15, paint_);
				
				CachedImage.releaseIfUnused(img);
				
				break;

			// Mail-ring rows work as above, with key 2283 and string variable 996, which tag 12322
			// saves.
			case 16:
			case 102:
				title = StringTable.getString(2291);

				map = (HashMap)ringTable.get(row);
				// compare string
				string = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(996, 0, 0));
	            canvas2.drawColor(Color.rgb(251, 183, 111));
	            canvas1.drawColor(0);
	            img = CachedImage.fromName("iconRing_01");
	            if (string.equals(map.get(StringTable.getString(2283))))
	            {
	            	if (row == 0)
	            		img = CachedImage.fromName(StringTable.getString(2292));
	            	canvas2.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            	canvas1.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            }
		
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0))) 
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}
				paint_.setTextSize(15);
				paint_.setColor(0xff000000);
				canvas2.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), img.getSize().width + 5, 15, paint_);
				canvas1.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), img.getSize().width + 5, 15, paint_);

				CachedImage.releaseIfUnused(img);
				
				break;

			case 14:
			case 100:
				// 背景墙
				map = (HashMap)wallpaperTable.get(row);
				
				// Wallpaper rows. The image named under key 1663 is scaled to a height-by-height
				// square, 35 px in mode 14, and the name is drawn 7 px right of it at baseline 26.
				// Row 3344 is highlighted.
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0))) 
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}

		        canvas2.drawColor(Color.rgb(251, 183, 111));
				canvas1.drawColor(0);
				
				paint_.setColor(0xff000000);
				int spacing = 7;

				bitmap = CachedImage.fromName(GlobalMacro.toStringAny(map.get(StringTable.getString(1663)))).getBitmap();
				bitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);	

				canvas2.drawBitmap(bitmap, (float)0, (float)0, paint_);
				canvas2.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), bitmap.getWidth() + spacing, 26, paint_);
				
				paint_.setTextSize(16);
				
				canvas1.drawBitmap(bitmap, (float)0, (float)0, paint_);
				canvas1.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), bitmap.getWidth() + spacing, 26, paint_);
				
				bitmap.recycle();
				
				break;

			default:
				// other modes get an empty cell
				break;
		}

		// Both images are attached whatever the mode, so modes without a case get two blank
		// bitmaps.
		cell.setImage(CachedImage.fromBitmap(cellImage), ButtonState.NORMAL);
		cell.setImage(CachedImage.fromBitmap(cellImage_s), ButtonState.SELECTED);
		return cell;
	}

	/**
	 * Address records are hashtables with Name, PhoneNumber and ID entries; each of these three
	 * helpers reads one entry and converts it through GlobalMacro.
	 */
	public String getAddressName(Hashtable<String, Object> addressFile) {
		return GlobalMacro.toStringAny(addressFile.get("Name")); 
	}
	
	public String getAddressPhoneNumber(Hashtable<String, Object> addressFile) {
		return GlobalMacro.toStringAny(addressFile.get("PhoneNumber"));
	}

	public int getAddressID(Hashtable<String, Object> addressFile) {
		return GlobalMacro.ObjectToInt(addressFile.get("ID")); 
	}

	/**
	 * Paints a 200x250 backdrop for the current mode. Most list and menu modes fill white, draw a
	 * header image at y 20 and a title at PHONE_RECT4, while call and notice modes draw text at
	 * fixed positions. Mode 99 returns null; every other mode then gets the status bar, its style
	 * variant when 3356 is non-zero, and the unread icon. The shared paint_ keeps whatever colour
	 * and size the last step left.
	 */
	public CachedImage getBackgroundImage() {
		Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		String string = "";
		int langIndex = GlobalMacro.getLangIndex();
		switch (mode) {
		case 4:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2297)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "送信メール";
			} else if (1 == langIndex) {
				string = StringTable.text(2301);
			} else if (2 == langIndex) {
				string = "보낸 메일";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 5:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2297)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "受信メール";
			} else if (1 == langIndex) {
				string = StringTable.text(2300);
			} else if (2 == langIndex) {
				string = "받은 메일";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 6:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2298)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "アドレス帳";
			} else if (1 == langIndex) {
				string = StringTable.text(2299);
			} else if (2 == langIndex) {
				string = "주소록";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		// Outgoing call: the calling text, then the name and number of the address in variable
		// 3311.
		case 10: {
			int person = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3311, 0, 0));
			Hashtable<String, Object> addr = m_pEngine.m_database.getAddress(person);

			paint_.setColor(Color.WHITE);
			paint_.setTextSize(21);
			if (langIndex == 0) {
				string = "呼出中";
			} else if (1 == langIndex) {
				string = StringTable.text(2306);
			} else if (2 == langIndex) {
				string = "호출 중";
			}
			canvas.drawText(string, 68f, 120f, paint_);
			paint_.setTextSize(20);
			canvas.drawText(getAddressName(addr), 40, 180, paint_);
			paint_.setTextSize(24);
			canvas.drawText(getAddressPhoneNumber(addr), 30, 210, paint_);
			break;
		}
		case 11:
		case 23:
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(30);
			canvas.drawText(StringTable.text(2313), 30, 120, paint_);
			break;
		// Mode 12 only sets the colour; its backdrop is the status bar added after the switch.
		case 12:
			paint_.setColor(Color.BLACK);
			break;
		case 13:
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2307)).getBitmap(), 0, 20, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "セッティング";
			} else if (1 == langIndex) {
				string = StringTable.text(2284);
			} else if (2 == langIndex) {
				string = "설정";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 14:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "壁紙変更";
			} else if (1 == langIndex) {
				string = StringTable.text(2267);
			} else if (2 == langIndex) {
				string = "벽지 변경";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 15:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "音声着信音設定";
			} else if (1 == langIndex) {
				string = StringTable.text(2268);
			} else if (2 == langIndex) {
				string = "음성 착신음 설정";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 16:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "メール着信音設定";
			} else if (1 == langIndex) {
				string = StringTable.text(2269);
			} else if (2 == langIndex) {
				string = "메일 착신음 설정";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 17:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			canvas.drawText("音声着信バイブ設定", Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 18:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			canvas.drawText("メール着信バイブ設定", Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 116:
			paint_.setColor(Color.GRAY);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2308)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			paint_.setColor(Color.WHITE);
			if (langIndex == 0) {
				string = "ネットワーク";
			} else if (1 == langIndex) {
				string = StringTable.text(2309);
			} else if (2 == langIndex) {
				string = "네트워크";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 115: {
			paint_.setTextSize(23);
			canvas.drawText(StringTable.text(2310), 34, 110, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2311)).getBitmap(), 40, 200, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);

			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "添付ファイル";
			} else if (1 == langIndex) {
				string = StringTable.text(2312);
			} else if (2 == langIndex) {
				string = "첨부파일";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		}
		// The braces close before the case ends. The wallpaper of row 3344 is drawn first, and the
		// statements after the braces, overlay 2296 and the preview title, still belong to mode
		// 105.
		case 105: {
			int index = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
			canvas.drawBitmap(CachedImage.fromName(
					GlobalMacro.toStringAny(((HashMap) wallpaperTable.get(index)).get(StringTable.text(1663))))
					.getBitmap(), 0, 20, paint_);
		}
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "プレビュー";
			} else if (1 == langIndex) {
				string = StringTable.text(2286);
			} else if (2 == langIndex) {
				string = "미리보기";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 107:
		case 109:
			paint_.setTextSize(23);
			paint_.setColor(Color.WHITE);
			canvas.drawText(StringTable.text(2310), 34, 110, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2311)).getBitmap(), 40, 200, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "試聴";
			} else if (1 == langIndex) {
				string = StringTable.text(2285);
			} else if (2 == langIndex) {
				string = "미리듣기";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 2:
		case 3:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2297)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			if (mode == 2) {
				if (langIndex == 0) {
					string = "送信メールＢＯＸ";
				} else if (1 == langIndex) {
					string = StringTable.text(2249);
				} else if (2 == langIndex) {
					string = "보낸 메일함";
				}
			} else {
				if (langIndex == 0) {
					string = "受信メールＢＯＸ";
				} else if (1 == langIndex) {
					string = StringTable.text(2248);
				} else if (2 == langIndex) {
					string = "받은 메일함";
				}
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			// An empty box adds the submenu panel at (20, 85) and a no-mail message 20 px below
			// PHONE_RECT5's origin.
			if ((mode == 3 ? receiveMailBox : sendMailBox).size() <= 0) {
				canvas.drawBitmap(
						CachedImage
								.fromName(
										GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0 ? String
												.format("phone_submenu%d", androidx.profileinstaller.EngineValue.times(m_pEngine,
														3356, 0, 0, 10)) : StringTable.text(2243)).getBitmap(),
						20, 85, paint_);
				if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
						|| GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
					paint_.setColor(Color.WHITE);
				} else {
					paint_.setColor(Color.BLACK);
				}
				paint_.setTextSize(16);
				if (langIndex == 0) {
					string = "メールがありません";
				} else if (1 == langIndex) {
					string = StringTable.text(2302);
				} else if (2 == langIndex) {
					string = "메일이 없습니다.";
				}
				canvas.drawText(string, Layout.PHONE_RECT5.origin.x, Layout.PHONE_RECT5.origin.y + 20, paint_);
			}

			break;
		// Language 1 moves the text left to x 53.
		case 25:
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(21);
			float textX = 68f;
			if (langIndex == 0) {
				string = "受信中";
			} else if (1 == langIndex) {
				string = StringTable.text(2314);
				textX = 53f;
			} else if (2 == langIndex) {
				string = "수신 중";
			}
			canvas.drawText(string, textX, 120f, paint_);
			break;
		case 20:
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2315)).getBitmap(), 0, 41, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2316)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "メニュー";
			} else if (1 == langIndex) {
				string = StringTable.text(2317);
			} else if (2 == langIndex) {
				string = "메뉴";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 99:
			return null;
		// Idle screen with the wallpaper named by string variable 993, which tag 12318 sets. Flag
		// 2604 adds the new-mail panel and text. Flag 2605 redraws the wallpaper and adds the
		// incoming-call panel with the caller taken from variable 3311.
		case 0:
			String tTEXT = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(993, 0, 0));
			canvas.drawBitmap(CachedImage.fromName(tTEXT).getBitmap(), 0, 0, paint_);

			if (m_pEngine.FLAG(2604)) {
				String mailBG;
				if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
					mailBG = String.format("message%d", androidx.profileinstaller.EngineValue.times(m_pEngine, 3356, 0, 0, 10));
				} else {
					mailBG = StringTable.text(1094);
				}
				canvas.drawBitmap(CachedImage.fromName(mailBG).getBitmap(), 0, 85, paint_);
				paint_.setColor(Color.RED);
				if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
						|| GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
					paint_.setColor(Color.WHITE);
				}
				paint_.setTextSize(15);
				if (langIndex == 0) {
					string = "新着メールを受信しました";
				} else if (1 == langIndex) {
					string = StringTable.text(2305);
				} else if (2 == langIndex) {
					string = "새 메일을 받았습니다.";
				}
				canvas.drawText(string, 13, 150, paint_);
			}
			if (m_pEngine.FLAG(2605)) {

				canvas.drawBitmap(CachedImage.fromName(tTEXT).getBitmap(), 0, 0, paint_);

				paint_.setColor(Color.RED);

				if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {

					String mailBG = String.format("message%d",
							androidx.profileinstaller.EngineValue.times(m_pEngine, 3356, 0, 0, 10));
					canvas.drawBitmap(CachedImage.fromName(mailBG).getBitmap(), 0f, 0f, paint_);
				} else
					canvas.drawBitmap(CachedImage.fromName(StringTable.text(1094)).getBitmap(), 0f, 85f, paint_);

				int person = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3311, 0, 0));
				Hashtable<String, Object> addr = m_pEngine.m_database.getAddress(person);

				paint_.setTextSize(21);
				if (langIndex == 0) {
					string = "着信中";
				} else if (1 == langIndex) {
					string = StringTable.text(2306);
				} else if (2 == langIndex) {
					string = "착신 중";
				}
				canvas.drawText(string, Layout.PHONE_RECT1.origin.x, Layout.PHONE_RECT1.origin.y, paint_);

				if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
						|| GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
					paint_.setColor(Color.WHITE);
				} else {
					paint_.setColor(Color.BLACK);
				}

				paint_.setTextSize(16);
				canvas.drawText(getAddressName(addr), Layout.PHONE_RECT2.origin.x, Layout.PHONE_RECT2.origin.y, paint_);
				paint_.setTextSize(14);
				canvas.drawText(getAddressPhoneNumber(addr), Layout.PHONE_RECT3.origin.x, Layout.PHONE_RECT3.origin.y,
						paint_);
			}
			break;
		case 22:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2297)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "メール送信";
			} else if (1 == langIndex) {
				string = StringTable.text(2288);
			} else if (2 == langIndex) {
				string = "메일 보내기";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 1:
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2303)).getBitmap(), 0, 20, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2297)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "メール";
			} else if (1 == langIndex) {
				string = StringTable.text(2304);
			} else if (2 == langIndex) {
				string = "메일";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		default:
			break;
		}
		// The status bar is drawn on top of every mode's drawing that reaches this point.
		canvas.drawBitmap(CachedImage.fromName(StringTable.text(2273)).getBitmap(), 0, 0, paint_);
		if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
			canvas.drawBitmap(
					CachedImage.fromName(
							String.format("status_bar1%d", androidx.profileinstaller.EngineValue.times(m_pEngine, 3356, 0, 0, 10)))
							.getBitmap(),
					0, 0, paint_);
		}
		// unread-mail indicator: shown once any received mail lacks the read bit
		for (int i = 0; i < receiveMailBox.size(); i++) {
			int mailID = PhoneMailView.MailData.getMailID((Hashtable<String, Object>) receiveMailBox.get(i));
			if (!GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailID] & (1 << 2))) {
				canvas.drawBitmap(CachedImage.fromName(StringTable.text(2274)).getBitmap(), 145, 2, paint_);
				break;
			}
		}
		int x = (int) (0);
		int y = (int) (0);
		// Returns a CachedImage wrapping a bitmap cut from the full 200x250 area at (0, 0).
		Bitmap b = Bitmap.createBitmap(bitmap, x, y, 200, 250);
		return CachedImage.fromBitmap(b);
	}

	/**
	 * Creates the child views at fixed positions: the animation view filling the frame,
	 * displayView at (32, 67), hidden until a mode is drawn, and the cancel button at (32, 88)
	 * tagged 12308. Returns this so the call can be chained.
	 */
	public Object initWithEngine(GameEngine m_pEngine, Rect2 frame) {
		setFrame(frame);
		m_vwAnimation = new AnimatedImageView();
		m_vwAnimation.setFrame(0.0F, 0.0F, getFrame().size.width, getFrame().size.height);
		addSubview(m_vwAnimation);
		displayView = new AnimatedImageView();
		displayView.setFrame(Rect2.make(32.0F, 67.0F, 200.0F, 250.0F));
		addSubview(displayView);
		displayView.setVisible(false);
		cancelButton = new PhoneButton();
		cancelButton.initWithFrame(Rect2.make(32.0F, 88.0F, 50.0F, 25.0F));
		cancelButton.setImage(CachedImage.fromName("cancel"), ButtonState.NORMAL);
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
		// The parameter shadows the field. setInteractionEnable reads this.m_pEngine, so this
		// assignment has to stay before that call.
		this.m_pEngine = m_pEngine;
		setInteractionEnable(true);
		return this;
	}

	/**
	 * Row counts for drawDisplayView. Modes 2, 3, 6, 14, 15 and 16 return their list sizes, the
	 * vibration lists 17 and 18 a fixed 4, and all other modes 0, for which drawTableCell returns
	 * null.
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

	/**
	 * Forwards the mail view's attachment tap as a tap with tag 12307 and no sender; that branch
	 * of phoneButton does not read sender.
	 */
	@Override
	public void mailAttach(PhoneMailView view) {
		phoneButton(null, 12307);
	}

	/**
	 * Handles a reply choice from PhoneMailView, where attachIndex -1 means none. Ignored unless
	 * flag 2610 is set, and during the mode 9 sending animation.
	 */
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
				// Stores the chosen reply in 3317, computes its layout result into 3319, and opens
				// mode 19 with mode 5 pushed on the stack.
				int msgIndex = PhoneMailView.MailData.getMailReply(tmpMail, attachIndex);
				m_pEngine.SET_VAR_INT_VALUE(3317, 0, 0, msgIndex);
				phoneSetMailViewInfo2();
				setMode(19);
				return;
			}
			// No reply picked: 3317 = 999 hides the reply button in mode 19, and mode 19 opens
			// only if the mail has an attachment.
			m_pEngine.SET_VAR_INT_VALUE(3317, 0, 0, 999);
			if (PhoneMailView.MailData.getMailAttach(tmpMail) != 999) {
				setMode(19);
				return;
			}

			return;
		}
		// Sending from the compose view. When engine flags 449 and 451 are both set, the script
		// takes over with 2610 off and 2615 on. Otherwise the mode 9 sending animation runs
		// without pushing 22.
		case 22: {
			if (m_pEngine.getFlag(449)
					&& m_pEngine.getFlag(451)) {
				m_pEngine.setFlag(2610, false);
				m_pEngine.setFlag(2615, true);
				m_pEngine.runScript();
			} else {
				setModeWithOutSaveState(9);
			}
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
		// Whole seconds are split into hours, minutes and seconds; e.g. 3725.4 s gives 1, 2 and 5,
		// shown as 01:02:05.
		musicClock.text = String.format("%02d:%02d:%02d",
				((int) musicClockStartTime) / 3600,
				(((int) musicClockStartTime) % 3600) / 60,
				((int) musicClockStartTime) % 60);
	}

	/**
	 * Prepares and shows the phone. It rebuilds the lists, clears history and plays the opening
	 * for style 3356, then schedules selector 2319 after 0.2 s; performSelector unschedules that
	 * key before drawing the saved mode.
	 */
	public void open() {
		cancelButton.setIsTouchEnabled(true);
		// Flag 1600 is cleared on each open.
		if (m_pEngine.FLAG(1600)) {
			m_pEngine.SET_FLAG(1600, false);
		}
		displayView.setVisible(false);
		cancelButton.setVisible(false);
		PhoneInit();
		stateStack = new Vector<>();
		int openType = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0));
		// Styles 1 to 4 use one image, e.g. style 2 loads phone20, faded in over 0.2 s, with the
		// display and cancel button at x 33 and cancel at y 86; scripts pause until drawDisplay.
		// Style 0 plays phone01 to phone04 once in 0.2 s, ending on string-table image 2318. Other
		// non-zero values change neither the frames nor the animation.
		if (openType != 0) {
			if (openType == 1 || openType == 2 || openType == 3 || openType == 4) {
				displayView.setFrame(Rect2.make(33.0F, 67.0F, 200.0F, 250.0F));
				cancelButton.setFrame(Rect2.make(33.0F, 86.0F, 50.0F, 25.0F));
				m_vwAnimation.initWithImage(CachedImage.fromName(String.format("phone%d", openType * 10)));
				m_vwAnimation.setOpacity(0);
				FadeAction fade = FadeAction.create(0.2F, 255);
				m_vwAnimation.runAction(fade);
				m_pEngine.m_bScriptRunDisable = true;
			}
		} else {
			m_vwAnimation.stopAnimating();
			m_vwAnimation.removeAnimationImage();
			m_vwAnimation.setOpacity(255);
			displayView.setFrame(Rect2.make(32.0F, 67.0F, 200.0F, 250.0F));
			cancelButton.setFrame(Rect2.make(32.0F, 88.0F, 50.0F, 25.0F));
			for (int ix = 1; ix <= 4; ix++) {
				m_vwAnimation.addAnimationImages(String.format("phone%02d", ix), StringTable.get(2199));
			}
			m_vwAnimation.setImage(CachedImage.fromName(StringTable.get(2318)));
			m_vwAnimation.setAnimationRepeatCount(1);
			m_vwAnimation.setAnimationDuration(0.2F);
			m_vwAnimation.startAnimating();
		}
		// Clears the text that mode 23 shows.
		m_pEngine.SET_VAR_STRING_VALUE(2250, 0, 0, "");
		schedule(StringTable.get(2319), 0.2F);
	}

	/**
	 * One-shot callback that unschedules its own key and draws the mode held in 3302 without
	 * pushing history.
	 */
	public void performSelector(float dt) {
		unschedule(StringTable.get(2319));
		drawDisplay(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3302, 0, 0)));
	}

	/**
	 * End of the closing delay that close schedules.
	 */
	public void performSelector1(float dt) {
		unschedule(StringTable.get(2241));
		phoneCloseDelay();
	}

	/**
	 * End of mode 9's 1.5 s sending animation; shows mode 24.
	 */
	public void performSelector2(float dt) {
		unschedule(StringTable.get(2277));
		drawDisplay(24);
	}

    /**
     * Dispatches PhoneButton taps by tag. Most tags store selections in engine variables and move
     * to a mode. Tags 12315 and 12316 leave the switch with break and share the tail that opens
     * the sent mail in mode 4. Ignored unless flag 2610 is set, and during the mode 9 animation.
     */
    @Override
    public void phoneButton(PhoneButton sender, int nButtonTag) {
        if (!this.m_pEngine.FLAG(2610)) {
            return;
        }
        if (this.mode == 9) {
            return;
        }
        switch(nButtonTag) {
            // Inbox: box 3303 = 0 and page and row reset to 0; flag 2604 is also cleared after the
            // list is drawn.
            case 12290:
                this.m_pEngine.SET_VAR_INT_VALUE(3303, 0, 0, 0);
                this.m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, 0);
                this.m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, 0);
                setMode(3);
                this.m_pEngine.SET_FLAG(2604, false);
                return;
            // Sent box: 3303 = 1, which makes phoneGetMailInfo search sendMailBox.
            case 12291:
                this.m_pEngine.SET_VAR_INT_VALUE(3303, 0, 0, 1);
                this.m_pEngine.SET_VAR_INT_VALUE(3306, 0, 0, 0);
                this.m_pEngine.SET_VAR_INT_VALUE(3305, 0, 0, 0);
                setMode(2);
                return;
            // 3303 = -1 makes mode 1 draw with no preselected box and an empty description.
            case 12294:
                this.m_pEngine.SET_VAR_INT_VALUE(3303, 0, 0, -1);
                setMode(1);
                return;
            // 3321 = -1 means no address row is highlighted in mode 6.
            case 12295:
                this.m_pEngine.SET_VAR_INT_VALUE(3321, 0, 0, -1);
                setMode(6);
                return;
            case 12296:
                setMode(116);
                return;
            // 3343 = -1 leaves mode 13 without a description label.
            case 12297:
                this.m_pEngine.SET_VAR_INT_VALUE(3343, 0, 0, -1);
                setMode(13);
                return;
            // Opens the attachment of the mail in 3307 according to its type under key 325. Types
            // 0, 1, 3 and 4 switch the game phase to 502 and hand the attachment ID to the
            // display's attachment view. Type 2 plays its rings in mode 115, starting from the
            // first. Other types do nothing.
            case 12298:
                int nMailID_x = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));
                Hashtable<String, Object> mailData_x = this.m_pEngine.m_database.getMail(nMailID_x);
                int nAttachID = PhoneMailView.MailData.getMailAttach(mailData_x);
                Hashtable<String, Object> att_x = this.m_pEngine.m_database.getAttach(nAttachID);
                int attach_ext_x = GlobalMacro.ObjectToInt(att_x.get(StringTable.getString(325)));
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
            // Call: sets 2614, 2611 and 2609 and clears 2610, which stops further phone taps while
            // the engine acts.
            case 12299:
                this.m_pEngine.SET_FLAG(2614, true);
                this.m_pEngine.SET_FLAG(2610, false);
                this.m_pEngine.SET_FLAG(2611, true);
                this.m_pEngine.SET_FLAG(2609, true);
                return;
            // Mail: like the call tag, but with 2615 set and 2609 cleared.
            case 12300:
                this.m_pEngine.SET_FLAG(2615, true);
                this.m_pEngine.SET_FLAG(2610, false);
                this.m_pEngine.SET_FLAG(2611, true);
                this.m_pEngine.SET_FLAG(2609, false);
                return;
            // Tags 12301 to 12305 reset 3344 to -1 so no row is preselected, then open the lists
            // of modes 14 to 18.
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
            // Tap on the display. In mode 0 it opens the menu. With flag 2604 it continues through
            // mode 1 to the inbox, each setMode pushing, so cancel steps back through 3, 1, 20 and
            // 0; it also stops sound and vibration. With flag 2605 it clears that flag and hands
            // over to the engine.
            case 12307:
                if (this.mode == 0) {
                    this.m_pEngine.SET_VAR_INT_VALUE(3312, 0, 0, -1);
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
                // Compose view: the same choice mailView makes for mode 22. setMode does not push
                // an old mode 22, so this matches the non-saving call there.
                if (this.mode == 22) {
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
                // In mode 24 this tap returns to the previous screen; cancel is ignored in this
                // mode.
                if (this.mode == 24) {
                    restoreMode();
                    return;
                }
                // In mode 115 this tap steps to the next ring. With three rings, taps move the
                // index to 1 and 2 and redraw; a third tap sets it to 3 and draws nothing.
                if (this.mode == 115) {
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
                // Cancel: stops the ring preview and restores the music in variable 500, and stops
                // a vibration test. It leaves mode 24 as it is; otherwise it removes a shown web
                // view and steps back with restoreMode.
                if (this.mode == 109 || this.mode == 107 || this.mode == 115) {
                    unschedule(StringTable.getString(2240));
                    this.m_pEngine.playBGM((Vector) this.m_pEngine.getValueForVariable(500));
                }
                if (this.mode == 111 || this.mode == 113) {
                    this.m_pEngine.stopVibration();
                }
                if (this.mode == 24) {
                    return;
                }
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
            // Next received mail. The counter starts at 1, so the loop ends at the shown mail's
            // position plus one; e.g. position 9 gives 10, which is page 1 and row 0. A mail not
            // in the box gives size + 1, for which phoneGetMailInfo returns early in the received
            // box.
            case 12313:
                int nMailIndex_xx = 1;
                Hashtable<String, Object> mailData_xx = (Hashtable) sender.userInfo;
                int i = 0;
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
            // Previous received mail: the position minus one. Mode 5 disables this button on the
            // first mail.
            case 12314:
                int nMailIndex_x = -1;
                Hashtable<String, Object> mailData_x2 = (Hashtable) sender.userInfo;
                int i2 = 0;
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
            // Next sent mail, computed the same way against sendMailBox; it breaks to the shared
            // tail below.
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
                break;
            // Previous sent mail, also breaking to the shared tail; mode 4 disables this button on
            // the first mail.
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
            // Saves the wallpaper of row 3344 into string variable 993, which mode 0's backdrop
            // draws. Achievement 27 is submitted only when the name changes.
            case 12318:
                int nWallpaperIndex = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                String wallpaperName = GlobalMacro.toStringAny(((HashMap) this.wallpaperTable.get(nWallpaperIndex)).get(StringTable.getString(1663)));
                if (!GlobalMacro.toStringAny(this.m_pEngine.VAR_STRING_VALUE(993, 0, 0)).equals(wallpaperName)) {
                    this.m_pEngine.SET_VAR_STRING_VALUE(993, 0, 0, wallpaperName);
                    this.m_pEngine.submitAchievement(27);
                }
                setModeWithOutSaveState(106);
                return;
            case 12319:
                setModeWithOutSaveState(107);
                return;
            // Saves the call ring name (key 2282) into string variable 994. Achievement 28 is
            // submitted only on a change.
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
            // Saves the mail ring name (key 2283) into string variable 996, again with achievement
            // 28 only on a change.
            case 12322:
                int nRingIndex2 = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));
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
            // Saves row 3344 as the call vibration pattern in variable 995, the value mode 17's
            // list marks.
            case 12324:
                int nSelectIndex = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                this.m_pEngine.SET_VAR_INT_VALUE(995, 0, 0, nSelectIndex);
                setModeWithOutSaveState(112);
                return;
            case 12325:
                setModeWithOutSaveState(113);
                return;
            // Saves row 3344 as the mail vibration pattern in variable 997, the value mode 18's
            // list marks.
            case 12326:
                int nSelectIndex2 = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                this.m_pEngine.SET_VAR_INT_VALUE(997, 0, 0, nSelectIndex2);
                setModeWithOutSaveState(114);
                return;
        }
        // Shared tail for tags 12315/12316. It resets the scroll line, resolves the mail ID into
        // 3307 and the layout height into 3314, then draws mode 4 without pushing, so cancel
        // returns to the list rather than to the previous mail.
        this.m_pEngine.SET_VAR_INT_VALUE(3313, 0, 0, 0);
        phoneGetMailInfo();
        phoneSetMailViewInfo();
        setModeWithOutSaveState(4);
    }

    /**
     * Finishes closing. The null image marks the phone closed for close, and the next open sets a
     * new one. Cancel touches stay off until open enables them, the view leaves its parent, the
     * display redraws its feathering layer, and scripts resume.
     */
    public void phoneCloseDelay() {
        this.m_vwAnimation.setImage(null);
        this.cancelButton.setIsTouchEnabled(false);
        removeFromParentAndCleanup(false);
        this.m_pEngine.m_pDisplay.drawFeatheringLayer();
        this.m_pEngine.m_bScriptRunDisable = false;
    }

    /**
     * Copies the ID of address row 3321 into 3322 when the row is in range, and republishes the
     * address count in 3320.
     */
    public void phoneGetAdrMenuInfo() {
        int nAdrIndex = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3321, 0, 0));
        if (nAdrIndex < this.addressBook.size()) {
            Hashtable<String, Object> adr = (Hashtable) this.addressBook.get(nAdrIndex);
            this.m_pEngine.SET_VAR_INT_VALUE(3322, 0, 0, getAddressID(adr));
        }
        this.m_pEngine.SET_VAR_INT_VALUE(3320, 0, 0, this.addressBook.size());
    }

    /**
     * Resolves page 3305 and row 3306 of the box chosen by 3303 (0 for received, any other value
     * for sent) to a mail ID in 3307 and a page count in 3304. Pages hold ten mails, so 23 mails
     * give (23 + 9) / 10 = 3 pages and an empty box gives 0. An index past the end returns before
     * either variable is written.
     */
    public void phoneGetMailInfo() {
        int nBoxType = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3303, 0, 0));
        int nPageNumber = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3305, 0, 0));
        int nMailID = nPageNumber * 10 + GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3306, 0, 0));
        int nTotalPageNumber = 0;
        Hashtable<String, Object> mailData = null;
        if (nBoxType == 0) {
            nTotalPageNumber = ((this.receiveMailBox.size() + 10) - 1) / 10;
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

    /**
     * Lays out the mail in 3307 in a temporary mode-5 PhoneMailView only to store setMailData's
     * result in 3314. IDs outside 0 to 645 store 3 instead.
     */
    public void phoneSetMailViewInfo() {
        int nMailID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));
        int ErrorCode = 0;
        if (nMailID >= 0 && nMailID < 646) {
            Hashtable<String, Object> mailData = this.m_pEngine.m_database.getMail(nMailID);
            PhoneMailView.MailData.getMailContent(mailData);
            PhoneMailView _mailView = new PhoneMailView();
            _mailView.initWithFrame(Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 5, this.m_pEngine);
            ErrorCode = _mailView.setMailData(mailData);
            this.m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, ErrorCode);
            return;
        }
        ErrorCode = 1 + 1 + 1;
        this.m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, ErrorCode);
    }

    /**
     * Does the same for the reply in 3317 with a mode-22 view, storing the result in 3319, or 2
     * when the ID is out of range. When mode 22 is showing it is redrawn, and setMode pushes
     * nothing for an old mode 22.
     */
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
            ErrorCode = 1 + 1;
            this.m_pEngine.SET_VAR_INT_VALUE(3319, 0, 0, ErrorCode);
        }
        if (this.mode == 22) {
            setMode(22);
        }
    }

    /**
     * Pops the last saved mode, or falls back to 0 when the stack is empty. It redraws only while
     * flag 2600 is set, and unlike setMode it keeps the popped mode even if drawing returns false.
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

    /**
     * Fades the display's phone trigger to opacity 255 or 0 over 2 s; does nothing when there is
     * no trigger.
     */
    public void setInteractionEnable(boolean enabled) {
        if (this.m_pEngine.m_pDisplay.m_phoneTrigger == null) {
            return;
        }
        FadeAction fadealpha = FadeAction.create(2.0f, enabled ? 255 : 0);
        this.m_pEngine.m_pDisplay.m_phoneTrigger.runAction(fadealpha);
    }

    /**
     * Sets the mode before drawing because drawPhoneDisplay reads the field. With flag 2600 clear,
     * the mode only changes and is drawn later. After a successful draw the old mode is pushed
     * when 2610 is set and the old mode is not 22. A false return, which only mode 39 gives,
     * restores the old mode.
     */
    public void setMode(int newMode) {
        int _old = this.mode;
        this.mode = newMode;
        if (this.m_pEngine.FLAG(2600)) {
            this.cancelButton.setVisible(true);
            this.displayView.setVisible(true);
            if (drawPhoneDisplay()) {
                if (this.m_pEngine.FLAG(2610) && _old != 22) {
                    this.stateStack.add(Integer.valueOf(_old));
                    return;
                }
                return;
            }
            this.mode = _old;
        }
    }

    /**
     * Like setMode, but it never pushes, so cancel returns past the screens it draws.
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
     * Touch on the phone: with flags 2600 and 2610 set, it acts as a tap with tag 12307.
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
