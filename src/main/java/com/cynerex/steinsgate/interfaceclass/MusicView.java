/*
 * Lists the database's background-music tracks in a scrolling column under a text header, with a
 * close button, and keeps track of one selected row. initMusicView stores the engine, loads the
 * background and calls initLayout, which creates one CellMusic per bgmData entry, stacks them
 * CELL_H apart and makes this view each cell's delegate. The musicCell callback deselects the
 * previous cell before selecting the new one. Closing by button (tag 5890) or back key removes all
 * children and all engine sounds before sending 5890 to the engine.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import geometry.Color2;
import geometry.Size;

import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class MusicView extends KDView implements CellMusic.MusicCellProtocol {
	
	
	public MusicView(){
	
	}

	
	public static final int BTN_CLOSE = 100;
	
	//music list
	public static final int MUSICLST_X = 37;
	public static final int MUSICLST_Y = 72;
	public static final int MUSICLST_W = 725;
	public static final int MUSICLST_H = 338;
	public static final int CELL_W = 725;
	public static final int CELL_H = 42;
	
	int					m_nUpdateTime;
	GameEngine 			m_pEngine;
	CellMusic			m_selectedCell;
	
	private CachedImage bgImage;
	
	public void btnClick(Object sender){
		
		Button2 btn = (Button2) sender;
		// Only the close button's tag acts; any other sender is ignored, and the children and
		// sounds are cleared before the engine gets the event.
		if (btn.getTag() == 5890){
			removeAllChildren(true);
			m_pEngine.removeAllSound();
			
			m_pEngine.eventProcess(btn.getTag());
		}
	}
	
	@Override
	public void cleanup(){
		super.cleanup();
		
		CachedImage.releaseIfUnused(bgImage);
		GlobalMacro.releaseMemory("");
		
	}
	
	@Override
	public void draw(Canvas canvas){
		canvas.save();
		// The value returned here is reused below as the alpha of the white header text.
		int old_a = setDrawOption(canvas);
		
		canvas.drawBitmap(bgImage.getBitmap(), 0, 0, paint_);
		
		paint_.setColor(Color.argb(old_a, 255, 255, 255));
		// Header text uses the engine's message font path and size.
		paint_.setTypeface(Typeface.create(m_pEngine.m_fnMesFont.m_strFontPath, Typeface.NORMAL));
		paint_.setTextSize((float)m_pEngine.m_fnMesFont.m_strFontSize);
		
		// Four labels share the baseline y = 66, with left edges at x = 54, 79, 139 and 409.
		canvas.drawText(StringTable.getString(2219), 54, 66, paint_);
		canvas.drawText(StringTable.getString(2095), 79, 66, paint_);
		canvas.drawText(StringTable.getString(279), 	  139,66, paint_);
		canvas.drawText(StringTable.getString(2220),409,66, paint_);
		canvas.restore();
	}
	
	public void initLayout(){
		Button2 btn;
		
		ScrollLayer msclst = new ScrollLayer();
		msclst.setFrame(MUSICLST_X, MUSICLST_Y, MUSICLST_W, MUSICLST_H);
		msclst.setClipsToBound(true);
		
		CellMusic cellMusic;
		for( int i =0; i < m_pEngine.m_database.bgmData.size(); i ++ ){
			cellMusic = new CellMusic();
			cellMusic.initCellMusic(m_pEngine, i);
			// Each cell sits at y = i*42 inside the scroll layer; the third track (i = 2) starts
			// at y = 84.
			cellMusic.setFrame(0, i*CELL_H, CELL_W, CELL_H);
			cellMusic.delegate = this;
			msclst.addScrollData(cellMusic);
		}
		// Content height is track count times 42, so 10 tracks give 420, taller than the 338-pixel
		// frame.
		msclst.setScrollContentSize(Size.of(msclst.getFrame().size.width, 
												m_pEngine.m_database.bgmData.size()*CELL_H));
		addSubview(msclst);
		
		btn = new Button2();
		btn.setFrame(642, 440, 158, 33);
		btn.setImage(CachedImage.fromName(StringTable.getString(2182)), ButtonState.NORMAL);
		btn.setImage(CachedImage.fromName(StringTable.getString(2183)), ButtonState.SELECTED);
		btn.addTarget(this, StringTable.getString(2127));
		btn.setTag(5890);
		addSubview(btn);
		
	}
	public void initMusicView(GameEngine pEngine){
		setFrame(0, 0, 800, 480);
		m_pEngine = pEngine;
		setColor(Color2.alternateColor);
		setTag(5888);
		
		m_nUpdateTime = 0;
		// Starting from null means the first musicCell call has no earlier cell to deselect.
		m_selectedCell = null;
		
		bgImage = CachedImage.fromName("bgMusic");
		initLayout();
	}
	
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event){
		
		// Back does the same teardown as the close button; it returns false, and every other key
		// returns true.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			removeAllChildren(true);
			m_pEngine.removeAllSound();
			m_pEngine.eventProcess(5890);
			return false;
		}else{
			return true;
		}
		
	}
	
	///代理方法，选中该单元


	@Override
	public void musicCell(CellMusic cMusic, int nId) {
		// Tapping the current cell again does nothing; otherwise the old cell is cleared first, so
		// this method leaves at most one cell selected.
		if( m_selectedCell == cMusic)	return;
		if( m_selectedCell !=null)
			m_selectedCell.setSelected(false);
		m_selectedCell = cMusic;
		m_selectedCell.setSelected(true);
		
	}
}
