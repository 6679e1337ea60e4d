/*
 * Draws one 930x40 row of the music list and plays its track when the row is selected.
 * initCellMusic must run first: it sets the engine and row index and prepares a highlight bitmap
 * that draw uses and cleanup recycles. draw paints an alternating tinted background, the highlight
 * when selected, and the 1-based row number. It then reads three text fields from the database, or
 * "????" while the track is locked. A transparent full-size button forwards taps to the delegate
 * through btnClick.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;


import org.kd.layers.Button2;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class CellMusic extends UIViewDraw {

    public interface MusicCellProtocol {
        void musicCell(CellMusic cMusic, int nId);
    }

    public static final int CELL_W = 930;
    public static final int CELL_H = 40;
    public static final int POS_Y = 27;
    public MusicView delegate;
    public void btnClick(Object sender) {
    	// Passes this cell's own view tag, not the sender's tag, to the delegate.
    	delegate.musicCell(this, getTag());
    }

    public Button2 m_button;
    private Bitmap bitmap;
    private CachedImage btnSelectImage;
	public GameEngine m_pEngine;
    public int m_nTag;
    public boolean m_bSelected;
    public String m_strName;
    
    @Override
    public void cleanup() {
    	super.cleanup();
    	
    	// Frees the scaled highlight bitmap made in initCellMusic; draw uses it only while
    	// m_bSelected is true.
    	bitmap.recycle();
    	bitmap = null;
    	GlobalMacro.releaseMemory("");
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        setDrawOption(canvas);
        // Alpha 125 with colour by row parity: even rows (index 0, 2, ...) use 18/33/58 and odd
        // rows use 23/43/73.
        canvas.drawARGB(125, m_nTag % 2 == 0 ? 18 : 23, m_nTag % 2 == 0 ? 33 : 43, m_nTag % 2 == 0 ? 58 : 73);
        if (m_bSelected)
        	canvas.drawBitmap(bitmap, 0f, 0f, this.paint_);
        this.paint_.setColor(-1);
        this.paint_.setTextSize(17.0f);
        // The row number is shown 1-based, so index 0 prints "1"; the three database fields start
        // at x 45, 100 and 370.
        canvas.drawText(String.format("%d", m_nTag + 1), 15, POS_Y, this.paint_);
        if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getBGMData(m_nTag, StringTable.get(1737)))) {
        	canvas.drawText(GlobalMacro.toStringAny(m_pEngine.m_database.getBGMData(m_nTag, StringTable.get(2135))), 45, POS_Y, this.paint_);
        	canvas.drawText(GlobalMacro.toStringAny(m_pEngine.m_database.getBGMData(m_nTag, StringTable.get(1741))), 100, POS_Y,
        			this.paint_);
        	canvas.drawText(GlobalMacro.toStringAny(m_pEngine.m_database.getBGMData(m_nTag, StringTable.get(2136))), 370,
        			POS_Y, this.paint_);
        } else {
        	canvas.drawText("????", 100, POS_Y, this.paint_);
        }
        canvas.restore();
    }

    // init Music cell.
    public void initCellMusic(GameEngine pEngine, int nTag) {
    	
    	int posX = (int)(0.0f);
        float posY = (int)(0.0f);
        setFrame(posX, posY, CELL_W, CELL_H);
        m_pEngine = pEngine;
        m_nTag = nTag;
        m_bSelected = false;
        
        btnSelectImage = CachedImage.fromName("btnSelect");
        bitmap = btnSelectImage.getBitmap();
        // Scaling to 930x40 lets the highlight drawn at (0, 0) cover the whole row; the cached
        // source image is released right after.
        bitmap = Bitmap.createScaledBitmap(bitmap, CELL_W, CELL_H, true);
        CachedImage.releaseIfUnused(btnSelectImage);

        initLayout();
    }

    public void initLayout() {
        m_button = new Button2();
        m_button.setFrame((int)(0.0f), (int)(0.0f), CELL_W, CELL_H);
        m_button.addTarget(this, StringTable.get(2127));
        m_button.setTag(m_nTag);
        addSubview(m_button);
        // m_button is null after initLayout, so the button can't be reached through this field
        // afterwards.
        m_button = null;
    }

    public void setSelected(boolean bSelected) {
    	// set BGM
    	if (bSelected) {
    		// if music is opened.
    		if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getBGMData(m_nTag, StringTable.get(1737))))
	    		m_pEngine.playBGM(GlobalMacro.toStringAny(m_pEngine.m_database.getBGMData(m_nTag, StringTable.get(1718))), -1);
    	}
        // The highlight flag is set even for locked tracks; only playback depends on the opened
        // flag.
        m_bSelected = bSelected;
    }
}
