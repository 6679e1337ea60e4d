/*
 * Builds a full-screen history view of past messages taken from the engine's message history list:
 * a scrolling column of text cells, with a voice replay button beside each message that has a
 * voice file. initTextLog must run first, because it stores the engine that initLayout then reads
 * the history from. Voice buttons and the close button share one target, and btnAction tells them
 * apart by tag. The close button and the back key both stop playback, re-enable touch on the
 * engine's display and fade this view out before running a callback. onfadeRemoveEnd removes the
 * view and closes every cell, finding each one by its tag.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GameEngine.MESDATA;

import callbacks.CallFunc;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.Sequence;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class TextLog extends KDView
{
    
    public static final int BTN_CLOSE = 11;
    /**
     * Voice button tags are this base plus the history index, so btnAction recovers index 3 from
     * tag 10004.
     */
    public static final int TEXT_LOGCELL_TAG = 10001;
    public static final int TEXT_WIDTH = 950;
    
    public GameEngine  m_pEngine;
            
    /**
     * Set by initLayout; onfadeRemoveEnd later looks the cells up in it by tag.
     */
    public ScrollLayer ulHistory;
    
    
    /**
     * Null whenever no voice is loaded; stopVoice and a failed playVOC both reset it.
     */
    public MediaPlayer voicePlayer;
    public String     voiceFileName;
    
    public void btnAction(Object sender)
    {
        Button2 btn = (Button2)sender;
        // 4354 is the tag initLayout gives the close button; every other tag at or above
        // TEXT_LOGCELL_TAG is a voice button.
        if (4354 == btn.getTag())
        {
            stopVoice();
            this.m_pEngine.m_pDisplay.setIsTouchEnabled(true);
            this.m_pEngine.m_pDisplay.m_phoneTrigger.setIsTouchEnabled(true);

            // Fades to zero over half a second, then runs the callback on this view that a
            // string-table entry names.
            FadeAction action = FadeAction.create(0.5f,0);
            CallFunc cc = CallFunc.create(this, StringTable.get(2139));
            Sequence seq = Sequence.create(action,cc);
            this.runAction(seq);
        }
        else if (btn.getTag() >= TEXT_LOGCELL_TAG)
        {
            int nIndex = btn.getTag() - TEXT_LOGCELL_TAG;
            MESDATA mesData = (MESDATA) m_pEngine.m_arrHisMess.get(nIndex);
            // The engine drops what it holds under argument 2 before playVOC extracts the new
            // voice with the same argument.
            m_pEngine.removeSound(2, 0);

            playVOC(mesData.strVoc);
        }
    }
    
    @SuppressLint("ParserError")
    public void playVOC(String filename)
    {
        // A message with no voice name plays nothing and leaves any current playback running.
        if (filename == null || filename.length() == 0) return;

        // Stop Voice
        this.stopVoice();

        try
        {
            // The engine turns the voice name into a file path; a null path aborts after the
            // previous voice was already stopped.
            this.voiceFileName  = this.m_pEngine.extractSound(2, filename);
            if (null == this.voiceFileName) return;

            if (null == voicePlayer)
            {
                voicePlayer = new MediaPlayer();
            }

            // MediaPlayer does not need the caller's descriptor after setDataSource returns, so
            // the stream is closed before prepare.
            FileInputStream fis = new FileInputStream(voiceFileName);
            try
            {
                FileDescriptor fd = fis.getFD();
                voicePlayer.reset();
                voicePlayer.setDataSource(fd);
            }
            finally
            {
                fis.close();
            }
            voicePlayer.prepare();
            voicePlayer.start();
        }
        catch(Exception e)
        {
            // On any failure the player is released and nulled, so the next call builds a fresh
            // one.
            if (null != voicePlayer)
            {
                voicePlayer.release();
                voicePlayer = null;
            }
        }
    }

    public void stopVoice()
    {
        // The null check makes repeated calls harmless, since the player is nulled after release.
        if (null != voicePlayer)
        {
            voicePlayer.stop();
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    public void initLayout()
    {
        ButtonState normal = ButtonState.NORMAL;
        stopVoice();
        voicePlayer = null;
        
        // Top y of the scroll area; the area is 350 high, so it ends at 415.
        int nVert = 65;
        
        //Background
        AnimatedImageView bg = new AnimatedImageView();
        bg.initWithImage(CachedImage.fromName(StringTable.get(2359)));
        Rect2 bgFrame = Rect2.make(0, 0, 800,480.0f);
        bg.setFrame(bgFrame);
        bg.setTag(1000);
        this.addSubview(bg);
        
        ScrollLayer ulHis = new ScrollLayer();
        ulHistory = ulHis;
        ulHis.setFrame(3,nVert,780,350);
        ulHis.setTag(2000);
        
        // Running y inside the scroll content; each voice button and its cell share the same y.
        int nBtnVert = 5;
        for (int i = 0; i < m_pEngine.m_arrHisMess.size(); i++)
        {
            TextLogCell cell = new TextLogCell();

            // Cells are tagged 100 plus the history index, which onfadeRemoveEnd relies on.
            cell.initTextLogCell(this.m_pEngine,100+i);

            MESDATA mesData = (MESDATA) m_pEngine.m_arrHisMess.get(i);
            String volStr = mesData.strVoc;
            // Only messages with a non-empty voice name get a replay button.
            if (volStr == null || volStr.equals("")) {} else
            {
                Button2 btn = new Button2();
                btn.setImage(CachedImage.fromName(StringTable.get(2360)), normal);
                
                btn.setFrame(Rect2.make(0,nBtnVert,42, 40));
                ulHis.addScrollData(btn);

                // use index to pass to the event that need be processed
                btn.setTag(TEXT_LOGCELL_TAG + i);
                btn.addTarget(this,StringTable.get(2133));
            }
            
            int cellLineCount = cell.setMessageText(mesData);
            
            // Each wrapped line takes 23 pixels plus 38 of padding, e.g. 3 lines give 107, and the
            // next row starts 112 lower.
            int height = 23*cellLineCount + 38;
            cell.setFrame(10,(int)nBtnVert,720,(int)(height));
            nBtnVert += height+5;

            cell.draw_cell();
            ulHis.addScrollData(cell);
        }

        ulHis.setBarOffset(0);
        ulHis.setScrollContentSize(Size.of(ulHis.getContentSize().width, nBtnVert));
        // Content taller than the 350-high frame is offset by the overflow, e.g. content height
        // 500 gives offset 150.
        int scollableDistance = nBtnVert - (int)ulHis.getFrame().size.height;
        if (scollableDistance > 0) {
            ulHis.setScrollContentOffset(Point.of(0,scollableDistance));
        }
        this.addSubview(ulHis);
        ulHis.setIsTouchEnabled(false);

        // Close Button
        Button2 btnClose = new Button2();
        btnClose.setFrame(Rect2.make(642,440,158, 33));

        btnClose.setImage(CachedImage.fromName(StringTable.get(2182)), normal);
        btnClose.setImage(CachedImage.fromName(StringTable.get(2183)), ButtonState.SELECTED);

        // Routes the close button to the first branch of btnAction.
        btnClose.setTag(4354);
        btnClose.addTarget(this,StringTable.get(2133));
        this.addSubview(btnClose);
    }
    
    public Object initTextLog(GameEngine pEngine)
    {
        this.setFrame(0.0f, 0.0f, 800, 480);

        // Must be set before initLayout, which reads the engine's history list.
        this.m_pEngine = pEngine;
        this.setTag(4352);

        initLayout();
        return this;
    }
    
    public void onfadeRemoveEnd(Object sender)
    {
        // Cells are still reachable through ulHistory after removal, so they are closed
        // afterwards.
        this.removeFromParentAndCleanup(true);

        for (int i = 0; i < m_pEngine.m_arrHisMess.size(); i++)
        {
            // Assumes the history list has the same size as when initLayout built the cells.
            TextLogCell tmp = (TextLogCell)ulHistory.getScrollData(100+i);
            tmp.didClose();
        }
    }
    
    @Override
    public boolean kdKeyDown(int keyCode, KeyEvent keyEvent)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.stopVoice();
            this.m_pEngine.m_pDisplay.setIsTouchEnabled(true);
            this.m_pEngine.m_pDisplay.m_phoneTrigger.setIsTouchEnabled(true);

            FadeAction action = FadeAction.create(0.5f,0);
            CallFunc cc = CallFunc.create(this,StringTable.get(2139));
            Sequence seq = Sequence.create(action,cc);
            this.runAction(seq);
        }
        // Returns false for every key, the back key included.
        return false;
    }
    
}
