package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import AppContext.AppHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kd.layers.KDView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TextAlignment;
import org.kd.layers.Label;
import org.kd.nodes.CachedImage;

import types.Color2;
import types.Point;
import types.Rect2;
import types.Size;

import unnamed.StringTable;

/**
 * This is the phone screen. One drawPhoneDisplay call per mode rebuilds displayView's children,
 * and this class receives the button and mail view callbacks.
 */
public class PhoneView extends UIViewDraw
  implements PhoneButton.PhoneButtonDelegate, PhoneMailView.PhoneMailViewDelegate
{
  /**
   * This is set when the web view mode is shown. It is static, so it holds across instances.
   */
  public static boolean m_bWebViewShow;

  public GameEngine m_pEngine;
  public AnimatedImageView displayView;
  /**
   * Entries are HashMaps read by sound key. In modes 107 and 109 the list is indexed by 3344, and
   * mode 115 adds entries without duplicates.
   */
  public Vector<Object> ringTable;
  public PhoneButton cancelButton;
  /**
   * Entries are Hashtables. The list is shown 10 rows per page and is used by modes 3, 5 and 12.
   */
  public Vector<Object> receiveMailBox;
  /**
   * Entries are Hashtables, used by mode 2 paging and the mode 4 first/last checks.
   */
  public Vector<Object> sendMailBox;
  /**
   * This selects the screen built by drawPhoneDisplay and is stored in 3302 afterwards.
   */
  public int mode;
  /**
   * This is an index into the current attachment's list in mode 115.
   */
  public int nCurrentAttach;
  public Label musicClock;
  /**
   * This is reset to 0 whenever a ringtone starts playing.
   */
  public float musicClockStartTime;

  /**
   * Builds the phone display for the current mode.
   * Returns false only when the call/mail menu has nothing to offer.
   */
  public boolean drawPhoneDisplay()
  {
    int strVersion = GlobalMacro.getLangIndex();
    String fontName =StringTable.get(1919);
    // Any language index other than 0, 1 or 2 leaves strTitle at its last value, empty at first.
    String strTitle="";

    String strImg=StringTable.get(2243);
    String strAnime=StringTable.get(2199);
    String strCall=StringTable.get(1745);
    String strMail=StringTable.get(1743);
    switch (this.mode)
    {
      case 0:
      {
        Button2 tapIcon = new Button2();
        tapIcon.setFrame(Rect2.of(0.0F, 0.0F, 200.0F, 250.0F));
        tapIcon.setImage(getBackgroundImage(), ButtonState.NORMAL);
        // The target method name comes from the string table.
        tapIcon.addTarget(this, StringTable.get(2252));
        this.displayView.removeAllChildren(true);
        this.displayView.addSubview(tapIcon);
        this.displayView.setVisible(true);

        AnimatedImageView loadingImages = null;
        if (this.m_pEngine.FLAG(2604))
        {
          loadingImages = new AnimatedImageView();
          loadingImages.setFrame(Layout.PHONE_RECT7);
          loadingImages.addAnimationImages(StringTable.get(2253), strAnime);
          loadingImages.addAnimationImages(StringTable.get(2254), strAnime);

          // A non-zero 3356 switches to image names carrying a suffix from f_2.b; zero keeps the
          // default frames.
          if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          {
            loadingImages.addAnimationImages(String.format("receive_mail1%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)), strAnime);
            loadingImages.addAnimationImages(String.format("receive_mail2%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)), strAnime);
          }

          loadingImages.setAnimationDuration(1.0F);
          this.displayView.addSubview(loadingImages);
          loadingImages.startAnimating();
        }

        // Under 2605 the 2604 animation, if built, is stopped and removed, so only this one
        // remains on the display.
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
      case 1:
      {
        this.displayView.initWithImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        // 0 highlights the received box and 1 the sent box. Any other value leaves both unselected
        // and the info label empty.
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
        // The highlight colour applies only when selection 0 is active and 2610 is clear. The same
        // condition is used for both buttons.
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
            // This leaves the switch case without setting the label text. The mode is still
            // recorded below.
            break;
          }
          mailDisplay.text = strTitle;
        }
        break;
      }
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
          // Opening a box clears 2604, which is the flag under which mode 0 shows the
          // incoming-mail animation.
          this.m_pEngine.SET_FLAG(2604, false);
          this.m_pEngine.SET_FLAG(2617, false);
          // The saved position is page × 10 + row, with 10 rows per page: page 2, row 3 gives 23.
          // An index at or past the end of the box skips the scroll and leaves the list at the
          // top.
          int index = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10
                  + GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3306, 0, 0));
          if (index < this.receiveMailBox.size())
          {
            // This clamp keeps the last page full. With 25 mails, index 23 becomes 15, so rows 15
            // to 24 are shown instead of a short page. With fewer than 10 mails the clamp goes
            // below zero.
            if (index >= this.receiveMailBox.size() - 10)
              index = this.receiveMailBox.size() - 10;
            // Scroll rows are looked up by tag, and the row tags start at 10001 (the content view
            // itself is 10000). A null result leaves the offset unchanged.
            index += 10001;
            KDView scrollData = (KDView) contentView.getScrollData(index);
            if (scrollData != null)
              contentView.setScrollContentOffset(Point.of(scrollData.getPosition().x, scrollData.getPosition().y));
          }
        }
        if (this.mode == 2)
        {
          this.m_pEngine.SET_FLAG(2604, false);
          this.m_pEngine.SET_FLAG(2617, false);
          int index = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10
                  + GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3306, 0, 0));
          // This is the same page × 10 + row rule as the received box, but measured against
          // sendMailBox.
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
        // The mail view's height is stored in 3314 for later scrolling.
        this.m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, nHeight);
        contentView.delegate = this;

        itemScroll.addScrollData(contentView);
        itemScroll.setScrollContentSize(Size.of(contentView.getFrame().size.width, contentView.getFrame().size.height));
        this.displayView.addSubview(itemScroll);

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

        // The back button is disabled on the first entry of the sent box and the forward button on
        // the last. A mail counts as the same when both the strMail and strCall values are equal.
        // get(0) and lastElement() throw on an empty box, so this mode needs at least one sent
        // mail. Each entry also needs both keys, or equals() is called on null.
        Hashtable firstRcMail = (Hashtable) this.sendMailBox.get(0);
        if ((firstRcMail.get(strMail).equals(mail.get(strMail))) && (firstRcMail.get(strCall).equals(mail.get(strCall))))
          dirButton.setEnabled(false);
        Hashtable lastRcMail = (Hashtable) this.sendMailBox.lastElement();
        if ((lastRcMail.get(strMail).equals(mail.get(strMail))) && (lastRcMail.get(strCall).equals(mail.get(strCall))))
          upMailButton.setEnabled(false);
        break;
      }
      case 5:
      {
        Hashtable<String, Object> mailCur = this.m_pEngine.m_database.getMail(GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0)));
        int mailID = PhoneMailView.MailData.getMailID(mailCur);
        // Bit 4 marks the mail as read. Mode 12 shows the unread icon for any received mail
        // without it.
        this.m_pEngine.m_database.mailFlag[mailID] |= 4;
        // The read bit is set before setUnreadMail is called with the same ID.
        this.m_pEngine.m_database.setUnreadMail(this.m_pEngine, mailID);
        if (GlobalMacro.intToBoolean(this.m_pEngine.m_database.mailFlag[mailID] & 0x2))
        {
          this.m_pEngine.SET_FLAG(2606, true);
          // Bit 0x2 clears 2610 before the achievement check further down, so opening such a mail
          // never submits those achievements here.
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

        // Bit 0x8 is the same bit that mode 19 uses to offer a reply.
        if (GlobalMacro.intToBoolean(this.m_pEngine.m_database.mailFlag[mailID] & 0x8))
        {
          contentView.addressEnable = true;
        }
        int nHeight = contentView.setMailData(mailCur);
        // The mail view's height is stored in 3314 for later scrolling.
        this.m_pEngine.SET_VAR_INT_VALUE(3314, 0, 0, nHeight);
        contentView.delegate = this;
        itemScroll.addScrollData(contentView);
        itemScroll.setScrollContentSize(Size.of(contentView.getFrame().size.width, contentView.getFrame().size.height));
        this.displayView.addSubview(itemScroll);

        int bScroll = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3313, 0, 0));

        itemScroll.setScrollContentOffset(Point.of(0.0F, contentView.getLineHeigth() * bScroll));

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

        // This is the same first/last rule as mode 4, checked against the received box. It needs a
        // non-empty receiveMailBox whose entries carry both keys.
        Hashtable firstRcMail = (Hashtable) this.receiveMailBox.get(0);
        if ((firstRcMail.get(strMail).equals(mailCur.get(strMail))) && (firstRcMail.get(strCall).equals(mailCur.get(strCall))))
          dirBtn.setEnabled(false);
        Hashtable lastRcMail = (Hashtable) this.receiveMailBox.lastElement();
        if ((lastRcMail.get(strMail).equals(mailCur.get(strMail))) && (lastRcMail.get(strCall).equals(mailCur.get(strCall)))) {
          upBtn.setEnabled(false);
        }
        // Achievement 24 goes with any mail opened while 2610 is set. The IDs listed below add one
        // more each. Other IDs add nothing.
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
      case 9:
      {
        AnimatedImageView receivePhone = new AnimatedImageView();
        receivePhone.setFrame(Rect2.of(0.0F, 0.0F, 200.0F, 250.0F));
        // The overlay bitmap matches the 200 × 250 display frame; the message image is drawn 85
        // units down.
        Bitmap bigbmp = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        Canvas canvas7 = new Canvas(bigbmp);
        this.paint_.setColor(Color.RED);
        CachedImage mailImage = null;
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          mailImage = CachedImage.fromName(String.format("message%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)));
        else
          mailImage = CachedImage.fromName(StringTable.get(1094));
        canvas7.drawBitmap(mailImage.getBitmap(), 0.0F, 85.0F, this.paint_);
        // 3356 values 1 and 4 switch text to white. paint_ is shared and keeps the colour set here
        // afterwards.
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
        // drawText places the string's baseline at the rectangle's origin.
        canvas7.drawText(strTitle,Layout.PHONE_RECT16.origin.x,Layout.PHONE_RECT16.origin.y, this.paint_);
        receivePhone.initWithImage(CachedImage.fromBitmap(bigbmp));

        AnimatedImageView mailAnimation = new AnimatedImageView();
        mailAnimation.setFrame(Layout.PHONE_RECT17);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
        {
          mailAnimation.addAnimationImages(String.format("receive_mail1%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)), strAnime);
          mailAnimation.addAnimationImages(String.format("receive_mail2%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)), strAnime);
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

        if (this.m_pEngine.FLAG(2610))
        {
          // The follow-up call, named in the string table, runs after 1.5 seconds and only while
          // 2610 is set.
          schedule(StringTable.get(2277), 1.5F);
        }

        byte[] flags = this.m_pEngine.m_database.mailFlag;
        int mailID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));
        // 65535 means no current mail. It is checked before mailFlag is indexed. Bit 0x2 sets
        // 2606, as when the mail is opened in mode 5.
        if ((mailID != 65535) && (GlobalMacro.intToBoolean(flags[mailID] & 0x2)))
        {
          this.m_pEngine.SET_FLAG(2606, true);
        }

        if (this.m_pEngine.m_database.randomMailActive)
        {
          int nMin = this.m_pEngine.m_database.randomMailAccount;
          int rndMail = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3325 + nMin, 0, 0));

          // The rewrite applies only when the sent mail is the current random mail of the active
          // account and neither value is 999. The account's 3325 + account slot then moves on to
          // the first reply of the mail named by 3317.
          if ((mailID == rndMail) && (nMin != 999) && (rndMail != 999))
          {
            int attach = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3317, 0, 0));
            int rndMailId = PhoneMailView.MailData.getMailReply(this.m_pEngine.m_database.getMail(attach), 0);
            this.m_pEngine.SET_VAR_INT_VALUE(3325 + nMin, 0, 0, rndMailId);
          }
        }
        break;
      }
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
        this.displayView.initWithImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        this.cancelButton.setVisible(false);
        break;
      case 12:
      {
        // Status bar, with the unread-mail icon when any received mail is unread
        this.displayView.removeAllChildren(true);
        Bitmap bmp = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        CachedImage pImage = CachedImage.fromName(StringTable.get(2273));
        pImage = 0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) ?
                CachedImage.fromName(String.format("status_bar1%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10))) : pImage;
        canvas.drawBitmap(pImage.getBitmap(), 0.0F, 0.0F, this.paint_);
        // The loop stops at the first unread mail, so the icon is drawn once, at 145, 2.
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
        // The display is captured after the status overlay and background are in place.
        capturePhoneDisplay();
        break;
      }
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
        // Values 0 to 4 each show one line. Any other value adds no label.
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
        // Cases 3 and 4 use one text for every language index.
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
      case 20:
      {
        this.displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);

        int bDrawMove = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3312, 0, 0));

        PhoneButton dirButton1 = new PhoneButton();
        dirButton1.initWithFrame(Layout.PHONE_RECT28);
        CachedImage imageDir = CachedImage.fromName(StringTable.get(2257));
        CachedImage dirImage1 = CachedImage.fromName(StringTable.get(2258));
        // 3312 values 0 to 3 select exactly one of the four buttons. Other values select none.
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
      case 19:
      {
        int nAttach = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3316, 0, 0));
        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.of(0.0F, -20.0F, 200.0F, 250.0F));

        Bitmap mailAttachmentImage = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        Canvas mailAttachmentCanvas = new Canvas(mailAttachmentImage);

        CachedImage attachImage = 0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) ?
                CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)))
                : CachedImage.fromName(strImg);

        mailAttachmentCanvas.drawBitmap(attachImage.getBitmap(), 15.0F, 100.0F, this.paint_);
        int nMailID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3307, 0, 0));
        int nCurRndMail = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3317, 0, 0));

        Hashtable<String, Object> currentMail = this.m_pEngine.m_database.getMail(nMailID);
        int attachment = PhoneMailView.MailData.getMailAttach(currentMail);
        int previousMail = 999;
        // A reply target is read only for mails with bit 0x8. Otherwise previousMail stays 999,
        // the "none" value, and the reply button is not built.
        if (GlobalMacro.intToBoolean(this.m_pEngine.m_database.mailFlag[nMailID] & 0x8))
        {
          previousMail = PhoneMailView.MailData.getMailReply(currentMail, 0);
        }

        PhoneButton replyButton = null;
        // Both the reply target and 3317 must differ from 999 for the reply button to appear.
        if ((previousMail != 999) && (nCurRndMail != 999))
        {
          replyButton = new PhoneButton();
          replyButton.initWithFrame(Rect2.of(30.0F, 120.0F, 100.0F, 30.0F));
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
          if (this.m_pEngine.FLAG(2610))
            replyButton.setSelected(false);
          else if (nAttach == 0) {
            replyButton.setSelected(true);
          }

          menuView.addSubview(replyButton);
          replyButton.setTag(12310);
          replyButton.delegate = this;
        }

        if (attachment != 999)
        {
          PhoneButton attachButton = new PhoneButton();
          // The attach button takes the first slot (RECT26) when there is no reply button, and the
          // second (RECT25) below it otherwise.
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
        Button2 button2 = new Button2();
        button2.setFrame(Rect2.of(0.0F, 45.0F, 200.0F, 250.0F));
        button2.addTarget(this, StringTable.get(2252));
        this.displayView.removeAllChildren(true);
        this.displayView.addSubview(button2);

        this.displayView.setImage(getBackgroundImage());

        ScrollLayer itemScroll = new ScrollLayer();
        itemScroll.setFrame(Layout.PHONE_DISPLAY_CLIENT_FRAME);
        int nCurRndMail = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3317, 0, 0));
        Hashtable<String, Object> mailContent = this.m_pEngine.m_database.getMail(nCurRndMail);
        byte[] flags = this.m_pEngine.m_database.mailFlag;
        // 65535 skips the read bit, but setUnreadMail is still called with that ID.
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
        // A negative 3318 is treated as 0, so the mail opens at its first line.
        itemScroll.setScrollContentOffset(Point.of(0.0F, mailContentView.getLineHeigth() * (nMailID >= 0 ? nMailID : 0)));
        this.displayView.addSubview(itemScroll);
        // This is submitted every time the random mail is shown.
        this.m_pEngine.submitAchievement(25);
        break;
      }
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
      case 24:
      {
        // The effect is played only while 2610 is set.
        if (this.m_pEngine.FLAG(2610))
        {
          this.m_pEngine.playEFF(StringTable.get(2278), 100 , 2, false);
        }

        AnimatedImageView phoneStatusView = new AnimatedImageView();
        phoneStatusView.setFrame(Rect2.of(0.0F, 0.0F, 200.0F, 250.0F));
        Bitmap statusImageBitMap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        Canvas statusMessageCanvas = new Canvas(statusImageBitMap);

        CachedImage currentStatus = null;
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          currentStatus = CachedImage.fromName(String.format("message%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)));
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

        // 65535 means no current mail. It is checked before the value is used as an index into
        // mailFlag.
        if ((curmail != 65535) && (GlobalMacro.intToBoolean(flag[curmail] & 0x8)))
        {
          // Bit 0x10 is set and bit 0x8 is cleared (-9 is ~8), in that order. Flags 0x0C become
          // 0x1C, then 0x14.
          flag[curmail] |= 16;
          flag[curmail] &= -9;

          int nSendCur = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3317, 0, 0));

          // The mail named by 3317 gets bit 0x1. It is indexed without the 65535 check applied to
          // curmail.
          flag[nSendCur] |= 1;
        }
        // Unread state for all mails is recomputed after the flag bits above change.
        this.m_pEngine.m_database.setUnreadAllMail(this.m_pEngine);
        this.m_pEngine.setFlag(2602, false);
        this.m_pEngine.setFlag(2620, false);
        this.m_pEngine.setFlag(2615, true);
        // The send completes by clearing 2602 and 2620, setting 2615, and re-initialising the
        // phone.
        PhoneInit();
        break;
      }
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
        AnimatedImageView sendMenu = new AnimatedImageView();
        Bitmap menuBitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        new Canvas(menuBitmap).drawBitmap((0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) ?
                CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)))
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
        AnimatedImageView callMenu = new AnimatedImageView();
        callMenu.setFrame(Rect2.of(0.0F, 0.0F, 200.0F, 250.0F));
        Bitmap menuBitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        new Canvas(menuBitmap).drawBitmap((0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) ?
                CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)))
                : CachedImage.fromName(strImg)).getBitmap(), 15.0F, 100.0F, this.paint_);
        callMenu.setImage(CachedImage.fromBitmap(menuBitmap));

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
          // Without the call button, the mail button moves up to slot 0.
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

      case 100:
      {
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0))) {
          previewImage = CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)));
        }

        AnimatedImageView menuView = new AnimatedImageView();
        // The menu frame takes the chosen image's own size at 15, 90.
        menuView.setFrame(Rect2.of(15.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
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
      case 101:
      {
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)));

        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.of(15.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        menuView.setImage(previewImage);
        menuView.setTag(1000);

        PhoneButton settingButton;
        // With 3344 at 0 there is no listen button, and the setting button takes its slot
        // (RECT41).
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
          // This block serves modes 101 and 102. Mode 101 gets 12319 and 12320, and mode 102 gets
          // 12321 and 12322.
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
      case 102:
      {
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)));

        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.of(15.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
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
          // This is the same tag rule as mode 101, so mode 102 gets 12321 and 12322 here.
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
      case 103:
      {
        CachedImage previewImage = CachedImage.fromName(strImg);

        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d",
                  androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)));

        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.of(15.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        menuView.setImage(previewImage);
        menuView.setTag(1000);

        PhoneButton settingButton;
        // With 3344 at 0 there is no check button, and setting uses RECT43 instead of RECT45.
        if (0 == GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0))) {
          settingButton = new PhoneButton();
          settingButton.initWithFrame(Layout.PHONE_RECT43);
        }
        else
        {
          PhoneButton checkButton = new PhoneButton();
          checkButton.initWithFrame(Layout.PHONE_RECT44);
          // This title has one text for every language index.
          checkButton.setButtonTitle("バイブ確認", ButtonState.NORMAL);

          if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) ||
              (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4))
          {
            checkButton.setTitleColor(Color2.WHITE, ButtonState.NORMAL);
          }
          // Mode 103 gets 12323 and 12324, and mode 104 gets 12325 and 12326.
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
      case 104:
      {
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d",
                  androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)));

        AnimatedImageView menuView = new AnimatedImageView();
        menuView.setFrame(Rect2.of(15.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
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
          // This is the same tag rule as mode 103, so mode 104 gets 12325 and 12326.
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
      case 105:
      {
        this.displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);

        PhoneButton pBtn1008=new PhoneButton();
        // This button has a zero-size frame, so it takes no touches.
        pBtn1008.initWithFrame(Rect2.of(0F, 0F, 0F, 0F));
        displayView.addSubview(pBtn1008);
        break;
      }
      case 106:
      case 108:
      case 110:
      case 112:
      case 114:
      {
        this.displayView.setTag(1000);
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d", androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)));

        AnimatedImageView menuView = new AnimatedImageView();

        // Notices sit one unit further right than the setting menus, at 16.
        menuView.setFrame(Rect2.of(16.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        menuView.setImage(previewImage);

        Label notice = new Label();
        notice.setFrame(Layout.PHONE_RECT49);
        notice.setTextColor(Color2.BLACK);
        notice.setAlignment(TextAlignment.CENTER);
        notice.enableMultiline();
        notice.setFont(fontName, 16.0F);
        if ((GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1) || (GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4))
          notice.setTextColor(Color2.WHITE);
        // Mode 106 has no text of its own beyond the wallpaper notice. Modes 112 and 114 use one
        // text for every language index.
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
      case 107:
      case 109:
      {
        this.displayView.setImage(getBackgroundImage());
        this.displayView.removeAllChildren(true);
        // The clock start is reset so the shown time counts from this ringtone.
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
        // 3344 indexes ringTable directly, so it must be below ringTable.size(). Mode 109 plays
        // the second sound key of the entry and mode 107 plays the first.
        HashMap ringItem = (HashMap) this.ringTable.get(ringID);
        String soundName = GlobalMacro.toStringAny(ringItem.get(this.mode == 109 ? StringTable.get(2283) : StringTable.get(2282)));
        this.m_pEngine.playBGM(soundName , 100);
        // Unscheduling first keeps a single clock timer running when this mode is entered again.
        unschedule(StringTable.get(2240));
        schedule(StringTable.get(2240), 1.0F);
        break;
      }
      case 111:
      case 113:
      {
        displayView.setTag(1000);
        displayView.removeFromParentAndCleanup(true);
        CachedImage previewImage = CachedImage.fromName(strImg);
        if (0 != GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3356, 0, 0)))
          previewImage = CachedImage.fromName(String.format("phone_submenu%d",
                  androidx.profileinstaller.f_2.b(this.m_pEngine, 3356, 0, 0, 10)));
        AnimatedImageView loadingImages = new AnimatedImageView();
        loadingImages.setFrame(Rect2.of(16.0F, 90.0F, previewImage.getSize().width, previewImage.getSize().height));
        loadingImages.setImage(previewImage);

        Label vibraTestDescribe = new Label();
        vibraTestDescribe.setFrame(Layout.PHONE_RECT50);
        vibraTestDescribe.setTextColor(Color2.BLACK);

        vibraTestDescribe.setFont(fontName, 20.0F);

        vibraTestDescribe.text = "バイブテスト";

        loadingImages.addSubview(vibraTestDescribe);
        displayView.addSubview(loadingImages);

        // 3344 is passed to playVib as the vibration pattern.
        int iSourceVibraID = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(3344, 0, 0));

        this.m_pEngine.playVib(iSourceVibraID);

        break;
      }
      case 115:
      {
        Button2 button2 = new Button2();
        button2.setFrame(Rect2.of(0.0F, 0.0F, 200.0F, 250.0F));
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

        // The ring ID is found in steps. The mail from 3307 gives its attachment, the attachment's
        // list gives the entry at nCurrentAttach, and that entry indexes phoneRingData.
        // nCurrentAttach must be within that list.
        int nRingID = GlobalMacro.ObjectToInt(((ArrayList) this.m_pEngine.m_database.getAttach(ringID).get(StringTable.get(2215))).get(this.nCurrentAttach));

        HashMap phoneRingDate = (HashMap)this.m_pEngine.m_database.phoneRingData.get(nRingID);
        int iSourceRingFlag = GlobalMacro.ObjectToInt(phoneRingDate.get(StringTable.get(2216)));
        // Setting the ring's own flag is what records it as obtained, before it is added to
        // ringTable and played.
        this.m_pEngine.SET_FLAG(iSourceRingFlag, true);
        String sSourceRingName = GlobalMacro.toStringAny(phoneRingDate.get(StringTable.get(2282)));
        // contains() compares by HashMap equality, so a ring already listed is not added twice.
        // Re-opening the same attachment leaves the count unchanged.
        if (!this.ringTable.contains(phoneRingDate))
        {
          this.ringTable.add(phoneRingDate);
        }
        // This fires whenever this mode runs with exactly 12 rings listed, not only when the
        // twelfth one is added.
        if (this.ringTable.size() == 12)
        {
          this.m_pEngine.submitAchievement(32);
        }

        this.m_pEngine.playBGM(sSourceRingName ,100);
        // Unscheduling first keeps a single clock timer running when this mode is entered again.
        unschedule(StringTable.get(2240));
        schedule(StringTable.get(2240), 1.0F);
        break;
      }
      case 116:
      {
        // The web view is anchored 2 units right of the display's right edge and 50 units above
        // its origin, converted to world coordinates.
        Point pointConShow = convertToWorldSpace(this.displayView.getPosition().x + this.displayView.getContentSize().width + 2.0F, this.displayView.getPosition().y + 50.0F);

        int height = AppHolder.activity.getWindowManager().getDefaultDisplay().getHeight();

        this.displayView.removeAllChildren(true);
        this.displayView.setImage(getBackgroundImage());
        // The web view height scales the display width by screen height over 480, then by 1.56.
        // For width 200 on an 800-pixel-high screen: 200 × 800 / 480 × 1.56 = 520.
        int phoneZoomHeight = (int) (this.displayView.getContentSize().width * height / 480.0F * 1.56F);
        this.m_pEngine.loadPhoneWebView(pointConShow, phoneZoomHeight);

        // This is static, so the shown state is shared by every PhoneView.
        m_bWebViewShow = true;

        break;
      }
      default:
        break;
    }

    // Every mode that reaches this line stores itself in 3302. The early false return in mode 39
    // skips it, so 3302 keeps the previous mode there.
    this.m_pEngine.setOnlyVarValue(3302, this.mode);
    return true;
  }
}
