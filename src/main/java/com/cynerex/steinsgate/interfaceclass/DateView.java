/*
 * Draws a small status strip that shows one of three things each frame, chosen from engine flags
 * 2605, 2617 and 2604: the in-game month and day with a weekday, an incoming-call notice with the
 * caller's name, or a mail-received notice. initDateView must run first, because it loads the
 * images, cuts the icon bitmaps and stores the engine that draw reads. The new-mail notice blinks
 * through two static fields that every instance shares, and they toggle at most once per second as
 * frames are drawn. After cleanup releases the images, draw can no longer run.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.Date;
import java.util.Hashtable;
import java.util.TimerTask;

import geometry.Color2;
import geometry.Size;

import org.kd.layers.KDView;
import org.kd.nodes.CachedImage;

import unnamed._u6e8u6e6u6e4;

public class DateView extends KDView {
    public String[] weekdays={"(MON)","(TUE)","(WED)","(THU)","(FRI)","(SAT)","(SUN)"};
    public static final String m_MailReceivedString = "メールを受信しました";
    public GameEngine m_pEngine;
    public int        m_nType;
    private CachedImage image1;
    private CachedImage image2;
    private  CachedImage image3;
    private Bitmap m_bitmap3_1,m_bitmap3_2,m_bitmap3_3;

    /**
     * When true, the next frames show the new-mail text instead of the date; being static, it
     * shares the blink phase across all instances together with m_LastDrawTime.
     */
    public static boolean m_MailReciveNewFlag=true;
    public static long    m_LastDrawTime=0;

    /**
     * Its run only calls setNeedsDisplay, which does nothing in this view.
     */
    TimerTask setNeedsDisplay_Task=new SetNeedsDisplayTask(this);

    public DateView(){
        super();
    }
    @Override
    public void cleanup(){
        // Each cached image is released only if unused; the cut icon bitmaps are then dropped, so
        // draw cannot be called again until initDateView runs.
        super.cleanup();
        CachedImage.releaseIfUnused(image1);
        image1=null;
        CachedImage.releaseIfUnused(image2);
        image2=null;
        CachedImage.releaseIfUnused(image3);
        image3=null;

        m_bitmap3_1=null;
        m_bitmap3_2=null;
        m_bitmap3_3=null;



    }



    // The render thread draws every frame, so a redraw request has nothing more to do.
    public void setNeedsDisplay() {
    }

    /**
     * Clears flag 2617, which ends the mail-received display, and then unschedules the entry named
     * "setNeedsDisplay_Task".
     */
    public void changeReceiveState(float  dt){
        if (m_pEngine.FLAG(2617)) {
            m_pEngine.SET_FLAG(2617, false);
        }
        unschedule("setNeedsDisplay_Task");

    }
    /* 重載draw, 以在Layer上畫出東西 */
    @Override
    public void draw(Canvas canvas) {
        CachedImage image=null;
        long currentTime = new Date().getTime();
        canvas.save();
        this.setDrawOption(canvas);
        // The first frame seeds the blink clock, so the first toggle waits a full second.
        if (m_LastDrawTime == 0) {
            m_LastDrawTime = currentTime;
        }
        // Either notice flag picks image1 and calls schedule again on every frame with a 2.0
        // interval; with neither flag set, the plain image2 background is used.
        if (m_pEngine.FLAG(2617) || m_pEngine.FLAG(2605)) {
            image = image1;
            schedule(_u6e8u6e6u6e4._۟ۦۥ(2141),2.0f);
        } else {
            image = image2;
        }
        canvas.drawBitmap(
                image.getBitmap(), 0, 0, this.paint_ );
        // The unread-mail icon appears only while the database holds unread mail; the second icon
        // is always drawn.
        if(!m_pEngine.m_database.m_unReadMail.isEmpty()) {
            canvas.drawBitmap(
                    m_bitmap3_1, 90 , 10 , this.paint_);
        }
        canvas.drawBitmap(
                m_bitmap3_2, 108 , 10 , this.paint_);
        int nLang =GlobalMacro.getLangIndex();

        if (m_pEngine.FLAG(2605)) {
            this.paint_.setColor(Color.rgb(255, 255, 255));
            this.paint_.setTextSize(18);
            // Language index 0, 1 or 2 picks the caption; any other index draws no caption, but
            // the caller's name is still drawn.
            if( nLang==0)
                canvas.drawText("着信中. . . ", 15, 36,
                        this.paint_);
            else if(1==nLang)
                canvas.drawText(_u6e8u6e6u6e4._۟ۦۥ(2142), 15, 36,
                        this.paint_);
            else if(2==nLang)
                canvas.drawText("착신중. . .", 15, 36,
                        this.paint_);
            // Variable 3311 holds the caller's address-book ID, and the name is right-aligned to
            // end at x 145, so a name 60 wide starts at 160-15-60 = 85.
            int mobileID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3311, 0, 0));
            Hashtable<String, Object> htAddress = m_pEngine.m_database.getAddress(mobileID);
            this.paint_.setTextSize(16);
            Size size;
            String address_name_str=_u6e8u6e6u6e4._۟ۦۥ(881);
            size = UIViewDraw.getStringSize((String) htAddress.get(address_name_str)
                    , _u6e8u6e6u6e4._۟ۦۥ(1919), 16);
            canvas.drawText((String) htAddress.get(address_name_str),
                    160 - 15 - size.width, 50, this.paint_);
        } else if (m_pEngine.FLAG(2617)) {
            this.paint_.setColor(Color.rgb(255, 255, 255));
            this.paint_.setTextSize(14);
            if( nLang==0)
                canvas.drawText(m_MailReceivedString, 7, 50,
                        this.paint_);
            else if(1==nLang)
                canvas.drawText(_u6e8u6e6u6e4._۟ۦۥ(2143), 7, 50,
                        this.paint_);
            else if(2==nLang)
                canvas.drawText("메일을 받았습니다", 7, 50,
                        this.paint_);
            canvas.drawBitmap(
                    m_bitmap3_3, 90 , 10 , this.paint_);

        } else {

            // With flag 2604 set and the blink on, only the new-mail text is drawn before
            // returning; with the blink off, the date below is shown, so the two alternate.
            if (m_pEngine.FLAG(2604)) {

                this.paint_.setColor(Color.rgb(255, 255, 255));
                if (m_MailReciveNewFlag) {
                    this.paint_.setTextSize(18);
                    if( nLang==0)
                        canvas.drawText("新着メールあり", 15, 50,
                                this.paint_);
                    else if(1==nLang)
                        canvas.drawText(_u6e8u6e6u6e4._۟ۦۥ(2144), 10,50,this.paint_);
                    else if(2==nLang)
                        canvas.drawText( "새 메일이 있음", 15, 50,
                                this.paint_);

                    // The phase toggles once more than 1000 ms have passed since the last toggle;
                    // with a last toggle at 5000 and now at 6001, it flips.
                    if (m_LastDrawTime + 1000 < currentTime) {
                        m_MailReciveNewFlag = !m_MailReciveNewFlag;
                        m_LastDrawTime = currentTime;
                    }
                    // This early return must restore the canvas to balance the save made at the
                    // start of draw.
                    canvas.restore();
                    return;
                }

                if (m_LastDrawTime + 1000 < currentTime) {
                    m_LastDrawTime = currentTime;
                    m_MailReciveNewFlag = !m_MailReciveNewFlag;
                }
            }
            // Variable 430 packs the date as month*100+day, so 805 splits into 8 and 5 and is
            // drawn as "8/5".
            int nDate = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE(382+48, 0, 0));
            int nMonth = nDate / 100;
            int nDay=nDate%100;
            this.paint_.setColor(Color.rgb(255, 255, 255));
            String sItem = String.format("%d/%d",nMonth, nDay);

            this.paint_.setTextSize(32);
            canvas.drawText(sItem, 20, 45, this.paint_);
            this.paint_.setTextSize(20);
            sItem=getWeekday(nDate);
            canvas.drawText(sItem, 90, 50, this.paint_);
        }
        canvas.restore();
    }
    /**
     * Maps a packed month*100+day to a weekday label, using one offset for 728..731, another for
     * 801..831 and a third for every other value; for 805, (805+3)%7 = 3 gives "(THU)", and for
     * 730, (730+2)%7 = 4 gives "(FRI)".
     */
    public String getWeekday(int month_day) {
        if(month_day>=728&&month_day<=731){
            return weekdays[(month_day+2)%7];
        }
        if(month_day>=801&&month_day<=831){
            return weekdays[(month_day+3)%7];
        }

        return weekdays[(month_day+4)%7];

    }

    // 初始化view
    public Object initDateView(GameEngine engine, int nType)
    {
        int nWidth = 200;
        int nHeight = 84;

        // The view is 200x84, placed at (10,10).
        this.setFrame( 10, 10, nWidth, nHeight );

        image1= CachedImage.fromName(_u6e8u6e6u6e4._۟ۦۥ(2145));
        image2= CachedImage.fromName(_u6e8u6e6u6e4._۟ۦۥ(2146));

        image3=CachedImage.fromName(_u6e8u6e6u6e4._۟ۦۥ(2147));

        // m_bitmap3_1 and m_bitmap3_3 cut the same 17x16 region at the left edge of image3, and
        // m_bitmap3_2 is 39x16 starting at x 18.
        m_bitmap3_1= Bitmap.createBitmap( image3.getBitmap(),0,0,17,16);
        m_bitmap3_2= Bitmap.createBitmap( image3.getBitmap(),18,0,39,16);
        m_bitmap3_3= Bitmap.createBitmap( image3.getBitmap(),0,0,17,16);

        this.setColor( Color2.CLEAR );

        m_pEngine = engine;
        m_nType = nType;

        this.setTag( 46 );
        initLayout();
        // debug tool
        this.setValue("debugInfo", "DateView");

        return this;
    }
    public void initLayout(){

    }

}
