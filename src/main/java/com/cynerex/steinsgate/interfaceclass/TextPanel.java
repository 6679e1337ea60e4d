/*
 * Full-screen message panel: it draws the message-box background, a centered speaker name flanked
 * by two decoration images, and hosts a MessageCanvas child that renders the text. initTextPanel
 * must run first, since it stores the engine and calls initLayout, which creates the subviews that
 * most methods dereference without a null check. The mode in m_nSCRMode, read from engine variable
 * 2305, chooses the background drawn in draw and whether setChrName may show a name.
 * drawMessageText drives the canvas and records completion in m_bDrawComplete.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.Vector;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.Label;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class TextPanel extends UIViewDraw {
    public GameEngine m_pEngine;
    public Label m_ulChrName;
    public MessageCanvas messageCanvas;
    public int m_nSCRMode;
    /**
     * Set true by drawMessageText once every character is drawn; initTextPanel and
     * initMessageCanvas reset it to false.
     */
    public boolean m_bDrawComplete;

    public AnimatedImageView nameLeft;
    public AnimatedImageView nameRight;
    private CachedImage bgMes;
    private CachedImage phoneMesBG;

    @Override
    public void cleanup() {
        super.cleanup();
        CachedImage.releaseIfUnused(bgMes);
        CachedImage.releaseIfUnused(phoneMesBG);
    }


    public void changCommaType(boolean _type) {
        if (null != messageCanvas) {
            messageCanvas.changCommaType(_type);
        }
    }

    public void clearAlignment() {
        for (int i = 0; i < 15; i++) {
            messageCanvas.arr_TextAlignment[i] = TextAlignment.LEFT;
        }
    }

    public Object initLayout() {

        m_ulChrName = new Label();
        m_ulChrName.setFrame(Rect2.make(300, 460, 200, 18));
        m_ulChrName.setColor(Color2.BACKGROUND);
        m_ulChrName.setAlignment(TextAlignment.CENTER);
        m_ulChrName.setTextColor(Color2.TEXT);
        m_ulChrName.setShadowColor(Color2.SHADOW);
        m_ulChrName.setShadow(1, Point.of(1, 1));
        m_ulChrName.setFont(StringTable._۟ۦۥ(1919), 18);
        m_ulChrName.text = "";
        addSubview(m_ulChrName);

        nameLeft = new AnimatedImageView();
        nameLeft.initWithImage(CachedImage.fromName(StringTable._۟ۦۥ(2354)));

        nameRight = new AnimatedImageView();
        nameRight.initWithImage(CachedImage.fromName(StringTable._۟ۦۥ(2355)));

        // Both images are centered at y = 478 minus the left image's height, e.g. height 20 gives
        // y 458; their x is only a start, as setChrName repositions them.
        float h = nameLeft.getFrame().size.height;
        nameLeft.setCenter(0, 478 - h);
        nameRight.setCenter(500, 478 - h);
        nameLeft.setVisible(false);
        nameRight.setVisible(false);

        addSubview(nameLeft);
        addSubview(nameRight);

        messageCanvas = new MessageCanvas();
        messageCanvas.initWithEngine(m_pEngine);
        addSubview(messageCanvas);

        phoneMesBG = CachedImage.fromName(StringTable._۟ۦۥ(2356));
        bgMes = CachedImage.fromName(StringTable._۟ۦۥ(2357));

        return this;
    }

    public void initMessageCanvas() {
        int _tmpSCRMode = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2305, 0, 0));
        hiddenComma(true);

        if (_tmpSCRMode != m_nSCRMode) {
            m_nSCRMode = _tmpSCRMode;
        }
        messageCanvas.initMessageCanvas();
        m_ulChrName.text = "";
        m_bDrawComplete = false;

    }

    public Object initTextPanel(GameEngine engine) {
        setFrame(Rect2.make(0, 0, 800, 480));
        setColor(Color2.BACKGROUND);
        m_pEngine = engine;
        setTag(257);
        setTouchDisable(true);
        m_nSCRMode = 0;
        m_bDrawComplete = false;
        initLayout();
        return this;
    }

    public void setChrName(String chaName) {
        // A name is shown only in mode 0 with a non-empty string; otherwise the name text is
        // cleared and both decorations are hidden.
        if ((m_nSCRMode == 0) && (chaName.length() > 0) && (m_ulChrName != null)) {
            m_ulChrName.text = chaName;

            Size viewSize = getStringSize(chaName, StringTable._۟ۦۥ(1919), 18);
            // The label is 30 px wider than the text and centered on x 400: a 70 px name gives
            // halfWidth 50, a label from 350 to 450, the left image ending at 350 and the right
            // one starting at 450.
            float halfWidth = (viewSize.width + 30) / 2;
            float nameX = 400 - halfWidth;
            m_ulChrName.setFrame(Rect2.make(nameX, m_ulChrName.getFrame().origin.y, (float) (viewSize.width + 30), (float) (m_ulChrName.getFrame().size.height)));

            nameLeft.setPosition(nameX - nameLeft.getFrame().size.width, nameLeft.getPosition().y);
            nameRight.setPosition(halfWidth + 400, nameRight.getPosition().y);
            nameLeft.setVisible(true);
            nameRight.setVisible(true);
        } else {
            m_ulChrName.text = "";
            nameLeft.setVisible(false);
            nameRight.setVisible(false);
        }

    }

    public int setMessageText(String mes) {
        return messageCanvas.setMessageText(mes);
    }


    public void drawMessageText() {
        messageCanvas.drawMessageText();

        int mesLen = messageCanvas.message.length();
        // Completion needs both the character index past the end and the canvas's m_bRunDrawRect
        // flag.
        if ((messageCanvas.m_nCurrentChaIndex >= mesLen) && (messageCanvas.m_bRunDrawRect)) {
            m_bDrawComplete = true;

            // In mode 1 a message ending in the two-character marker %p is kept, minus the marker,
            // as oldMess together with the reached index, e.g. "Hello%p" stores "Hello"; any other
            // finished message clears that carried-over state.
            boolean _overWrite = (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2305, 0, 0)) == 1);
            if ((_overWrite) && (messageCanvas.message.endsWith("%p"))) {

                messageCanvas.oldMess = messageCanvas.message.substring(0, mesLen - 2);
                messageCanvas.m_nOldChaIndex = messageCanvas.m_nCurrentChaIndex;
            } else {
                messageCanvas.m_nOldChaIndex = 0;
                messageCanvas.oldMess = null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        setDrawOption(canvas);

        // Mode 0 draws the message box at y 315, mode 1 dims the whole 800x480 area with black at
        // alpha 125, and any other mode draws the message box plus the phone background at
        // (183,175).
        if (m_nSCRMode == 0) {
            canvas.drawBitmap(bgMes.getBitmap(), 0, 315, paint_);
        } else {
            if (m_nSCRMode == 1) {
                paint_.setColor(0xFF000000);
                paint_.setAlpha(125);
                canvas.drawRect(0, 0, 800, 480, paint_);
                // Alpha goes back to opaque so later bitmap draws with the same paint are not
                // translucent.
                paint_.setAlpha(255);

            } else {
                canvas.drawBitmap(bgMes.getBitmap(), 0, 315, paint_);
                canvas.drawBitmap(phoneMesBG.getBitmap(), 183, 175, paint_);
            }

            // Outside mode 0 the name label text is cleared on every draw, so a name set earlier
            // does not remain.
            m_ulChrName.text = "";
        }

        canvas.restore();
    }

    public void hiddenComma(boolean bDraw) {
        if (null != messageCanvas) {
            messageCanvas.hiddenComma(bDraw);
        }
    }

    /**
     * Drops any carried-over message, gives the canvas new empty ruby, color and font-size
     * vectors, and resets the first 15 alignments to LEFT.
     */
    public void initOldMessData() {
        messageCanvas.oldMess = null;
        messageCanvas.m_nOldChaIndex = 0;

        messageCanvas.m_rubyTexts = new Vector<>();
        messageCanvas.m_textColors = new Vector<>();
        messageCanvas.m_textFontSizes = new Vector<>();
        clearAlignment();
    }

    public void hideCommaForMenu(boolean isHiding) {
        if (null != messageCanvas) {
            messageCanvas.hideCommaForMenu(isHiding);
        }
    }
}
