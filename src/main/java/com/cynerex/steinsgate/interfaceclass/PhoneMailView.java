/*
 * Renders one mail message as a single bitmap and lets the user pick highlighted runs in its body.
 * setMailData must run after initWithFrame, because it uses the font, engine and frame that
 * initWithFrame sets. setMailData strips the escape markers from the body, records the highlight
 * ranges, wraps the text into m_textLines, sizes the view and then calls drawRect. drawRect paints
 * a header chosen by m_nMode, then draws the body one character at a time. For each highlighted
 * character it records a touch target in mailAddressRects, which kdTouchesBegan hit-tests to
 * select a highlight and redraw. MailData reads fields out of the mail Hashtable, including a
 * positional String[] parameter array.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import androidx.profileinstaller.EngineValue;

import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import util.TextUtil;

import app.AppHolder;

import java.util.Hashtable;
import java.util.Vector;

import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class PhoneMailView extends UIViewDraw
{
    /**
     * Callback contract for the owner of the view; mailView receives the selected highlight index,
     * or -1 when the selection is cleared.
     */
    public interface PhoneMailViewDelegate
    {
        void mailView(PhoneMailView mailView, int index);
        void mailAttach(PhoneMailView mailView);
    };
    
    /**
     * Must be set before touches or btnClick arrive, because both call it without a null check.
     */
    public PhoneMailViewDelegate delegate;
    // 信件文字內容
    public Vector<Object> m_textLines;
    // 信件文字高亮顯示
    public Vector<Object>  m_textHighLights;
    // 信件模版
    public int m_nMode;

    /**
     * Vertical step between the stacked header images; they are drawn at 0, 20-1 and 40-2, so each
     * image overlaps the one above by one pixel.
     */
    public static final int MAIL_EDIT_BODY_TOP_MARGIN = 20;
    /**
     * Offset of the separator line below the subject block in modes 4 and 5; mode 22 subtracts 19
     * from it because its header has one image fewer.
     */
    public static final int MAIL_BODY_TOP_MARGIN = 20+19;
    /**
     * Row height in pixels, set to 22 in initWithFrame; setMailData sizes the view in multiples of
     * it, and drawRect advances by the same 22 for each body line.
     */
    public int nLineHeight;
  
    public Hashtable<String, Object> mail;
    /**
     * Rebuilt on every drawRect; each entry holds a character's top-left point and the highlight
     * index it belongs to, and kdTouchesBegan hit-tests against these entries.
     */
    public Vector<Hashtable<String, Object>> mailAddressRects;
    /**
     * When false, drawRect draws every body character black and records no touch targets, so no
     * highlight can be selected.
     */
    public boolean addressEnable;
    /**
     * Index into m_textHighLights of the selected run, or -1 for none; the selected run is drawn
     * white on blue.
     */
    public int m_nSelectedHighLight;
    public Font mailContentFont;
    public GameEngine m_pEngine;
    /**
     * Width reserved on the right when wrapping body lines, so text stays inside the frame width
     * minus 25.
     */
    private int SCROLL_MARGIN = 25;
    /**
     * Body text after setMailData has removed every marker; highlight START and END indices refer
     * to positions in this string.
     */
    public String mailContent;
    
    /**
     * Keys for the highlight range tables; both ends are character indices and both are inclusive.
     */
    public static String START = "Start";
    public static String END = "end";
    public static String COLOR = "color";
    public static String RUBY = "ruby";
    
    private CachedImage mail_icon1, mail_icon2, mail_icon3, mail_icon4;
    public CachedImage m_vwContent;
    /**
     * Tag used to find the content image child again, so repeated drawRect calls reuse one child
     * instead of adding a new one each time.
     */
    private int CONTENTVIEW_TAG = 333333;
    
    public static int MAIL_FONT = 16;

    // Public Mehtods

    public void btnClick(Object son)
    {
        // Clears the selection and tells the delegate, but does not redraw; any blue selection box
        // stays until the next drawRect.
        m_nSelectedHighLight = -1;
        delegate.mailView(this, -1);
    };
    
    @Override
    public void cleanup()
    {
        super.cleanup();
        CachedImage.releaseIfUnused(mail_icon1);
        CachedImage.releaseIfUnused(mail_icon2);
        CachedImage.releaseIfUnused(mail_icon3);
        CachedImage.releaseIfUnused(mail_icon4);
        GlobalMacro.releaseMemory("");
    }
    
    public void drawRect()
    {
        // Everything is drawn into one off-screen ARGB bitmap the size of the frame, and that
        // bitmap is then shown through a single image child.
        Bitmap bitmap = Bitmap.createBitmap((int) getFrame().size.width, (int) getFrame().size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Reset here so that only the characters drawn in this pass can be hit by touches.
        mailAddressRects = new Vector<Hashtable<String,Object>>();

        String bgPath = "";
        // A nonzero engine value selects a numbered mail_content image set derived from it; zero
        // falls back to the default prefix from the string table.
        int date = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0));
        if (date != 0) {
        	bgPath = String.format("mail_content%d", EngineValue.times(m_pEngine, 3356, 0, 0, 10));
        }
        else {
        	bgPath = StringTable.getString(2320);
        }

        int y = 0;
        String title = null;
        Size size = Size.zero();

        // Only modes 4, 5 and 22 draw a header; any other mode leaves y at 0, so the body starts
        // at the top of the bitmap.
        switch (m_nMode)
        {
            case 4:
            {
                mail_icon1 = CachedImage.fromName(bgPath + StringTable.getString(2322));
                mail_icon3 = CachedImage.fromName(bgPath + StringTable.getString(2321));
                mail_icon4 = CachedImage.fromName(bgPath + StringTable.getString(2324));
                
                canvas.drawBitmap(mail_icon1.getBitmap(), 0, 0, paint);
                canvas.drawBitmap(mail_icon3.getBitmap(), 0, 0 + MAIL_EDIT_BODY_TOP_MARGIN-1, paint);
                canvas.drawBitmap(mail_icon4.getBitmap(), 0, 0 + MAIL_EDIT_BODY_TOP_MARGIN*2-2, paint);
                
                CachedImage.releaseIfUnused(mail_icon1);
                CachedImage.releaseIfUnused(mail_icon3);
                CachedImage.releaseIfUnused(mail_icon4);

                paint.setTextSize(MAIL_FONT);
                String str = MailData.getMailDateTime(mail);
                canvas.drawText(str, Layout.PHONEMAIL_RECT7.origin.x, Layout.PHONEMAIL_RECT7.origin.y + 16, paint);

                str = MailData.getMailFromTo(mail);
                canvas.drawText(str, Layout.PHONEMAIL_RECT8.origin.x, Layout.PHONEMAIL_RECT8.origin.y + 16, paint);

                y = 0;
                String text = MailData.getMailSubject(mail);
                title = StringTable.getString(2323);
                // Each subject line advances by the measured height of the title string plus 3
                // pixels, and the text baseline sits 16 pixels below each line's top.
                int fontHeight = (int) UIViewDraw.getStringSize(title, StringTable.getString(1919), MAIL_FONT).height;
                fontHeight += 3;

                // The subject wraps to the width of PHONEMAIL_RECT9, and size.height adds up the
                // rows used; for example, 2 lines with a fontHeight of 20 give a height of 40.
                Vector<String> wrapLines = wrapText(text, (int) Layout.PHONEMAIL_RECT9.size.width, StringTable.getString(1919), MAIL_FONT);
                for (int idx = 0; idx < wrapLines.size(); idx++)
                {
                    int lineY = (int) (y + Layout.PHONEMAIL_RECT9.origin.y);
                    canvas.drawText(GlobalMacro.toStringAny(wrapLines.elementAt(idx)), Layout.PHONEMAIL_RECT9.origin.x, lineY + 16, paint);
                    size.height += fontHeight;
                    y += fontHeight;
                }
                // An empty subject produces no rows, so 16 pixels are reserved to keep the
                // separator line below the header.
                if (size.height==0)
                    size.height += MAIL_FONT;

                paint.setColor(Color.GRAY);
                // With a subject height of 40, the separator is drawn at y = 40 + 39 = 79, and the
                // body starts 3 pixels lower, at 82.
                canvas.drawLine(0, size.height +MAIL_BODY_TOP_MARGIN, 256, size.height +MAIL_BODY_TOP_MARGIN, paint);
                y = (int) (size.height + MAIL_BODY_TOP_MARGIN+3);
                break;
            }
            case 5:
            {
                mail_icon1 = CachedImage.fromName(bgPath + StringTable.getString(2322));
                mail_icon2 = CachedImage.fromName(bgPath + StringTable.getString(2325));
                mail_icon3 = CachedImage.fromName(bgPath + StringTable.getString(2324));
                
                canvas.drawBitmap(mail_icon1.getBitmap(), 0, 0, paint);
                canvas.drawBitmap(mail_icon2.getBitmap(), 0, 0 + MAIL_EDIT_BODY_TOP_MARGIN-1, paint);
                canvas.drawBitmap(mail_icon3.getBitmap(), 0, 0 + MAIL_EDIT_BODY_TOP_MARGIN*2-2, paint);
                
                CachedImage.releaseIfUnused(mail_icon1);
                CachedImage.releaseIfUnused(mail_icon2);
                CachedImage.releaseIfUnused(mail_icon3);
                
                paint.setTextSize(MAIL_FONT);
                String str = MailData.getMailDateTime(mail);
                canvas.drawText(str, Layout.PHONEMAIL_RECT7.origin.x, Layout.PHONEMAIL_RECT7.origin.y + 16, paint);

                str = MailData.getMailFromTo(mail);
                canvas.drawText(str, Layout.PHONEMAIL_RECT8.origin.x, Layout.PHONEMAIL_RECT8.origin.y + 16, paint);

                y = 0;
                String text = MailData.getMailSubject(mail);
                title = StringTable.getString(2323);
                int fontHeight = (int) UIViewDraw.getStringSize(title, StringTable.getString(1919), MAIL_FONT).height;
                fontHeight += 3;

                Vector<String> wrapLines = wrapText(text, (int) Layout.PHONEMAIL_RECT9.size.width, StringTable.getString(1919), MAIL_FONT);
                for (int idx = 0; idx < wrapLines.size(); idx++)
                {
                    int lineY = (int) (y + Layout.PHONEMAIL_RECT9.origin.y);
                    canvas.drawText(GlobalMacro.toStringAny(wrapLines.elementAt(idx)), Layout.PHONEMAIL_RECT9.origin.x, lineY + 16, paint);
                    size.height += fontHeight;
                    y += fontHeight;
                }

                if (size.height==0)
                    size.height += MAIL_FONT;
                    
                // Unlike mode 4, the paint colour is not changed to gray here, so the separator
                // uses the paint's current colour.
                canvas.drawLine(0, size.height +MAIL_BODY_TOP_MARGIN, 256, size.height +MAIL_BODY_TOP_MARGIN, paint);
                y = (int) (size.height + MAIL_BODY_TOP_MARGIN+3);
                break;
            }
            case 22:
            {
                // Mode 22 shows no date row; its two header images start at y 0 and 19, and its
                // from/to and subject use rectangles 10 and 11.
                mail_icon3 = CachedImage.fromName(bgPath + StringTable.getString(2321));
                mail_icon4 = CachedImage.fromName(bgPath + StringTable.getString(2324));
                
                canvas.drawBitmap(mail_icon3.getBitmap(), 0, 0+MAIL_EDIT_BODY_TOP_MARGIN*0, paint);
                canvas.drawBitmap(mail_icon4.getBitmap(), 0, 0 + MAIL_EDIT_BODY_TOP_MARGIN-1, paint);
                
                CachedImage.releaseIfUnused(mail_icon3);
                CachedImage.releaseIfUnused(mail_icon4);

                paint.setTextSize(MAIL_FONT);
                String str = MailData.getMailFromTo(mail);
                canvas.drawText(str, Layout.PHONEMAIL_RECT10.origin.x, Layout.PHONEMAIL_RECT10.origin.y + 16, paint);

                y = 0;
                String text = MailData.getMailSubject(mail);
                title = StringTable.getString(2323);
                int fontHeight = (int) UIViewDraw.getStringSize(title, StringTable.getString(1919), MAIL_FONT).height;
                fontHeight += 3;

                Vector<String> wrapLines = wrapText(text, (int) Layout.PHONEMAIL_RECT11.size.width, StringTable.getString(1919), MAIL_FONT);
                for (int idx = 0; idx < wrapLines.size(); idx++)
                {
                    int lineY = (int) (y + Layout.PHONEMAIL_RECT11.origin.y);
                    canvas.drawText(GlobalMacro.toStringAny(wrapLines.elementAt(idx)), Layout.PHONEMAIL_RECT11.origin.x, lineY + 16, paint);
                    size.height += fontHeight;
                    y += fontHeight;
                }
                if (size.height==0)
                    size.height += MAIL_FONT;
                    
                // The header is one 19-pixel row shorter, so the separator and the body start 19
                // pixels higher than in modes 4 and 5.
                canvas.drawLine(0, size.height +MAIL_BODY_TOP_MARGIN-19, 256, size.height +MAIL_BODY_TOP_MARGIN-19, paint);
                y = (int) (size.height + MAIL_BODY_TOP_MARGIN-19+3);
                    
                break;
            }
        }
        // 文字內容
        int lineY = y;
        // 全文字元索引，用於比對高亮範圍
        int charIdx = 0;
        // charIdx counts characters across all lines in order; because setMailData removed every
        // marker, this count matches the indices stored in m_textHighLights.
        for (int idx = 0; idx < m_textLines.size(); idx++)
        {
            String line = GlobalMacro.toStringAny(m_textLines.get(idx));
            for (int i = 0; i < line.length(); i++)
            {
                String word = line.substring(i, i + 1);
                String word_before = line.substring(0, i);
                // Each character's x is the measured width of the text before it on its line, so
                // every character is placed on its own and can be coloured on its own.
                Size words = UIViewDraw.getStringSize(word_before, mailContentFont.m_strFontPath, mailContentFont.m_strFontSize);
                Point xy = Point.of(words.width, lineY);
                paint.setColor(Color.BLACK);
                if (addressEnable)
                {
                    int ret = getHighLightNumOfCharacterAtIndex(charIdx);
                    if (ret != -1)
                    {
                        // The selected run gets a 19x20 blue box behind each character and white
                        // text; runs that are not selected are drawn as blue text only.
                        if (m_nSelectedHighLight == ret)
                        {
                            paint.setColor(Color.BLUE);
                            canvas.drawRect(xy.x, xy.y, xy.x + 19, xy.y + 20, paint);
                            paint.setColor(Color.WHITE);
                        }
                        else
                            paint.setColor(Color.BLUE);
                        // Every highlighted character, selected or not, becomes a touch target
                        // that maps its point to its highlight index.
                        Hashtable<String, Object> table = new Hashtable<String, Object>();
                        table.put(StringTable.getString(2326), xy);
                        table.put(StringTable.getString(2327), ret);
                        mailAddressRects.add(table);
                        // Touches are only enabled once a highlighted character has been drawn.
                        setIsTouchEnabled(true);
                    }
                    else
                    {
                        paint.setColor(Color.BLACK);
                    }
                }
                paint.setTypeface(Typeface.create(mailContentFont.m_strFontPath, Typeface.NORMAL));
                paint.setTextSize(mailContentFont.m_strFontSize);
                // The baseline is 16 pixels below the row top, which matches the offset used for
                // the header text.
                canvas.drawText(word, xy.x, xy.y + 16, paint);
                charIdx++;
            }
            // Rows advance by 22, the same value initWithFrame stores in nLineHeight.
            lineY += 22;
        }
        
        // The finished bitmap is wrapped as a CachedImage and kept in m_vwContent, which is the
        // image handed to the content child.
        m_vwContent = CachedImage.fromBitmap(Bitmap.createBitmap(bitmap, (int)0f, (int)0f, (int)getFrame().size.width, (int)getFrame().size.height));
        
        // The first call creates and tags the child; later redraws only swap its image.
        AnimatedImageView target = (AnimatedImageView) this.getChild(CONTENTVIEW_TAG);
        if (target == null)
        {
            target = new AnimatedImageView();
            target.initWithImage(m_vwContent);
            target.setTag(CONTENTVIEW_TAG);
            target.setFrame(0f, 0f, (int)getFrame().size.width, (int)getFrame().size.height);
            this.addSubview(target);
        }
        else
        {
            target.setImage(m_vwContent);
        }
    }

    public int getHighLightNumOfCharacterAtIndex(int idx)
    {
        // Linear scan in the order the runs were recorded; if ranges overlap, the earliest
        // recorded run wins. For example, with a single run of start 1 and end 2, index 2 returns
        // 0 and index 3 returns -1.
        for (int t = 0; t < m_textHighLights.size(); t++)
        {
            Hashtable dic = (Hashtable) m_textHighLights.get(t);
            int start = GlobalMacro.ObjectToInt(dic.get(START));
            int end = GlobalMacro.ObjectToInt(dic.get(END));
            if (idx >= start && idx <= end)
                return t;
        }
        return -1;
    }

    public int getLineHeigth()
    {
        return nLineHeight;
    }

    public Object initWithFrame(Rect2 frame, int mode, GameEngine eng)
    {
        // Must run before setMailData, which uses the font, the engine and nLineHeight set here;
        // returns this so calls can be chained.
        setFrame(frame);
        SteinsGateMain app = AppHolder.activity;
        mailContentFont = new Font(app, StringTable.getString(1919), MAIL_FONT);
        m_nSelectedHighLight = -1;
        m_nMode = mode;
        m_pEngine = eng;
        nLineHeight = 22;
        return this;
    }

    @Override
    public boolean kdTouchesBegan(MotionEvent touch)
    {
        float x = touch.getX();
        float y = touch.getY();
        // Touches converted to negative local coordinates are consumed but change nothing.
        Point p = convertToNodeSpace(x, y);
        if (p.x < 0 || p.y < 0)
            return true;
        boolean bFound = false;
        for (Hashtable dic : mailAddressRects)
        {
            Point rectPoint = (Point) dic.get(StringTable.getString(2326));
            // The hit box is 24x24 from the character's top-left, which is larger than the 19x20
            // selection box, so touches just beside a character still count.
            Rect2 r = Rect2.make(rectPoint.x, rectPoint.y, 24f, 24f);
            boolean inside = r.size.width > 0 && r.size.height > 0
                    && p.x >= r.origin.x && p.x < r.origin.x + r.size.width
                    && p.y >= r.origin.y && p.y < r.origin.y + r.size.height;
            if (inside)
            {
                bFound = true;
                // The first matching character wins, and the loop stops there.
                m_nSelectedHighLight = GlobalMacro.ObjectToInt(dic.get("ID"));
                delegate.mailView(this, m_nSelectedHighLight);
                // Redraw first and then disable touches, because drawRect turns touches back on
                // whenever a highlighted character is drawn.
                drawRect();
                this.setIsTouchEnabled(false);
                break;
            }
        }
        if (bFound == false)
        {
            // A touch that misses every target clears the selection, notifies the delegate with -1
            // and redraws.
            m_nSelectedHighLight = -1;
            delegate.mailView(this, -1);
            drawRect();
        }
        return true;
    }

    @Override
    public boolean kdTouchesMoved(MotionEvent touch)
    {
        return true;
    }

    @Override
    public boolean kdTouchesEnded(MotionEvent touch)
    {
        return true;
    }

    /**
     * Parses the body markers, wraps the text, sizes the view, adds the attachment buttons and
     * draws; it returns the total row count used for the height.
     */
    public int setMailData(Hashtable<String, Object> Mail)
    {
        mail = Mail;
        m_textHighLights = new Vector<Object>();
        m_textLines = new Vector<Object>();
        int index = -1;
        int lines = 0;
        mailContent = PhoneMailView.MailData.getMailContent(mail);
        // Each branch removes its marker from mailContent and steps i back one, so the character
        // that slides into position i is examined next.
        for (int i = 0; i < (int)mailContent.length(); i++)
        {
            String tempString = mailContent.substring(i);
            // Example: for the body "a\rsbc\re", \rs is removed at index 1 and index becomes 1;
            // the body is now "abc\re", and \re found at index 3 stores START 1 and END 2, which
            // covers "bc".
            if (tempString.startsWith("\\rs"))
            {
                mailContent = UIViewDraw.stringByReplacingCharactersInRange(mailContent, i, 3, "");
                index = i;
                i--;
            }
            else if (tempString.startsWith("\\re"))
            {
                mailContent = UIViewDraw.stringByReplacingCharactersInRange(mailContent, i, 3, "");
                // 計算字元色碼範圍
                Hashtable ht = new Hashtable();
                ht.put(START, index);
                // END is i-1 because position i now holds the character after the removed marker,
                // so the run ends on the character before it.
                ht.put(END, i - 1);
                ht.put(COLOR, Color.BLUE);
                m_textHighLights.add(ht);
                i--;
            }
            else if (tempString.startsWith("\\n"))
            {
                // A line break marker starts a new, empty line and is not counted as a body
                // character.
                mailContent = UIViewDraw.stringByReplacingCharactersInRange(mailContent, i, 2, "");
                i--;
                lines++;
                m_textLines.add("");
            }
            else
            {
                    String word = mailContent.substring(i, i + 1);
                    String nWord = "";
                    // nWord is the next character, or empty at the end of the text; it is used
                    // only by the punctuation check.
                    if (i +1 < mailContent.length())
                        nWord = mailContent.substring(i + 1, i + 1 + 1);
                String oupString = "";
                // Opens the current line on first use, so appending and measuring below always
                // have a slot.
                if (lines >= m_textLines.size())
                    m_textLines.add("");
                    oupString = TextUtil.concat(GlobalMacro.toStringAny(m_textLines.get(lines)), word);
                    Size Outputsize = UIViewDraw.getStringSize(oupString, mailContentFont.m_strFontPath, mailContentFont.m_strFontSize);
                    // A character fits if the line including it stays within the frame width minus
                    // SCROLL_MARGIN; otherwise it starts a new line.
                    if (Outputsize.width <= getFrame().size.width - SCROLL_MARGIN)
                    {
                        if (nWord.equals("\u3002") || nWord.equals("\u3001") || nWord.equals("\u300F") || nWord.equals("\uFF08")
                                || nWord.equals("\uFF09") || nWord.equals("\u300D"))
                        {
                            Size sizeNWord = UIViewDraw.getStringSize(nWord, mailContentFont.m_strFontPath, mailContentFont.m_strFontSize);
                            // If the next character is one of the six listed characters and would
                            // push the line past the full frame width, the current character moves
                            // to a new line so that character can follow it there.
                            if (Outputsize.width + sizeNWord.width > getFrame().size.width)
                            {
                                lines++;
                                m_textLines.add(word);
                            }
                            else
                                m_textLines.set(lines, oupString);
                        }
                        else
                            m_textLines.set(lines, oupString);
                    }
                    else
                    {
                        lines++;
                        m_textLines.add(word);
                    }
                }
        }
        // This local variable holds the wrapped line count and hides the row-height field of the
        // same name.
        int nLineHeight = m_textLines.size();
        int nImgHeight = 0;
        switch (m_nMode)
        {
            case 4:
            case 5:
                nImgHeight = 5;
                break;
            default:
                nImgHeight = 4;
                break;
        }
        int nTextHeight = nImgHeight + nLineHeight;
        // Rows are the header rows (5 for modes 4 and 5, otherwise 4) plus body lines plus a
        // screen of rows; for example, mode 4 with 10 lines and a 480-pixel screen gives 5 + 10 +
        // 480/22 = 36 rows, so the height is 792.
        int totalRows = nTextHeight + (int) (Size.getScreenSize().height / getLineHeigth());
        setHeight(totalRows * getLineHeigth());
        // Height never goes below 267 pixels (480 - 213).
        setHeight(height() < 480 - 213 ? 480 - 213 : height());
        
        // An attach value of 999 means no attachment buttons are added; any other value adds an
        // attachment button and a full-view button, and both use the same event name.
        if (PhoneMailView.MailData.getMailAttach(mail) != 999){
            CachedImage pAttacImage = CachedImage.fromName(StringTable.getString(2328));
            int date = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3356));
            // When the engine variable is nonzero, the attachment image name is built from ten
            // times its value.
            if(date != 0) pAttacImage = CachedImage.fromName(String.format("mail_content%d_05", date * 10));
            
    		Button2 button = new Button2();
            button.setFrame(Layout.PHONEMAIL_RECT1);
            button.setImage(pAttacImage, ButtonState.NORMAL);
            button.setImage(pAttacImage, ButtonState.SELECTED);
            button.setTag(12293);
            String eventNamed = StringTable.getString(2127);
            button.addTarget(this, eventNamed);
            addSubview(button);
            // 覆蓋整個視圖的按鈕
            Button2 mainMailButton = new Button2();
            mainMailButton.setFrame(0, 0, getFrame().size.width, getFrame().size.height);
            mainMailButton.addTarget(this, eventNamed);
            addSubview(mainMailButton);
        }
        // Drawing happens last, after the height is set and the body lines and highlights are
        // built.
        drawRect();
        return totalRows;
    }
    
    public static class MailData
    {
        /**
         * Every getter looks up its field through a string-table key and converts the value with
         * toStringAny or ObjectToInt.
         */
        public static String getMailFromTo(Hashtable<String, Object> Mail)
        {
            String FromTo = GlobalMacro.toStringAny(Mail.get(StringTable.getString(1744)));
            return FromTo;
        }
    
        public static String getMailSubject(Hashtable<String, Object> mail)
        {
            String subject = GlobalMacro.toStringAny(mail.get(StringTable.getString(1743)));
            return subject;
        };
    
        public static String getMailContent(Hashtable<String, Object> mail)
        {
            String content = GlobalMacro.toStringAny(mail.get(StringTable.getString(1745)));
            return content;
        }
    
        public static String getMailDate(Hashtable<String, Object> mail)
        {
            // The parameter array is positional: [0] id, [1] type, [2] date, [3] time, [4] attach,
            // and [5] onwards the replies.
            String[] parameter = (String[]) mail.get(StringTable.getString(1746));
            int date = GlobalMacro.ObjectToInt(parameter[2]);
            // The date is packed as month*100 + day; for example, 1225 gives "12/25".
            int month = date / 100;
            date %= 100;
            String dateStr = String.format("%d/%d", month, date);
            return dateStr;
        };
    
        public static String getMailDateTime(Hashtable<String, Object> mail)
        {
            String[] parameter = (String[]) mail.get(StringTable.getString(1746));
            int date = GlobalMacro.ObjectToInt(parameter[2]);
            int time = GlobalMacro.ObjectToInt(parameter[3]);
            // Date处理
            int month = date / 100;
            date %= 100;
            // Time处理
            int hour = time / 100;
            int minute = time % 100;
            // The time is packed as hour*100 + minute, with minutes padded to two digits; for
            // example, date 1225 and time 905 give "12/25 9:05".
            String dateTime = String.format("%d/%d %d:%02d", month, date, hour, minute);
            return dateTime;
        };
    
        public static int getMailID(Hashtable<String, Object> mail)
        {
            String[] parameter = (String[]) mail.get(StringTable.getString(1746));
            int id = GlobalMacro.ObjectToInt(parameter[0]);
            return id;
        }
    
        public static int getMailType(Hashtable<String, Object> mail)
        {
            String[] parameter = (String[]) mail.get(StringTable.getString(1746));
            int type = GlobalMacro.ObjectToInt(parameter[1]);
            return type;
        }
    
        public static int getMailAttach(Hashtable<String, Object> mail)
        {
            String[] parameter = (String[]) mail.get(StringTable.getString(1746));
            int attach = GlobalMacro.ObjectToInt(parameter[4]);
            return attach;
        }
    
        public static int getMailReply(Hashtable<String, Object> mail, int times)
        {
            String[] parameter = (String[]) mail.get(StringTable.getString(1746));
            // Replies start at index 5; times 0 reads parameter[5].
            int index = times + 5;
            int reply = 999;
            // A reply index past the end of the array returns 999 instead of throwing an
            // exception.
            if (index < parameter.length){
                reply = GlobalMacro.ObjectToInt(parameter[index]);
            }
            return reply;
        }
    };
}
