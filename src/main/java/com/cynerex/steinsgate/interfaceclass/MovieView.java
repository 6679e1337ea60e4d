/*
 * Shows a grid of movie thumbnails over a full-screen background and plays the chosen movie
 * through the game engine. initMovieView stores the engine, loads the background and calls
 * initLayout, which adds one button per movie entry whose flag field reads true, tagged with its
 * database index, plus a close button tagged 770. A thumbnail tap goes to cellClick, which looks
 * up that row's file name and starts playback. The close button and the back key both set game
 * phase 15 and then send 770 to the engine.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import geometry.Color2;

import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class MovieView extends KDView {
	
	public MovieView(){
		BTN_CLOSE = 30;
		
		MOVIELST_X = 146;
		MOVIELST_Y = 248;
		MOVIELST_W = 619;
		MOVIELST_H = 146;
		
		CELL_X = 51;
		CELL_Y = 77;
		CELL_W = 169;
		CELL_H = 87;
		CELL_HS = 176;
		CELL_VS = 108;
		
	}

	public int		BTN_CLOSE;
	public int		MOVIELST_X;
	public int		MOVIELST_Y;	
	public int		MOVIELST_W;
	public int		MOVIELST_H; 
	public int		CELL_X; 
	public int		CELL_Y; 
	public int		CELL_W; 
	public int		CELL_H; 
	public int		CELL_HS; 
	public int		CELL_VS;
	
	public GameEngine m_pEngine;
	
	private CachedImage bgImage;
	/**
	 * Set on the first thumbnail tap and not reset anywhere in this class, so after one movie
	 * starts every later cellClick returns at once.
	 */
	public boolean isMoviePlaying = false;
	
	public void btnClick(Object sender){
		KDView v = (KDView)sender;
		m_pEngine.setGamePhase(15);
		m_pEngine.eventProcess(v.getTag());
	}
	
	public void cellClick(Object sender){
		if(this.isMoviePlaying){
			return;
		}
		this.isMoviePlaying = true;
		m_pEngine.setGamePhase(15);
		KDView v = (KDView)sender;
		// The cell's tag is its index in movieData, so the file name is read from that same row.
		String filename = (String) m_pEngine.m_database.getMovieData(v.getTag(), StringTable.getString(1747));
		m_pEngine.playMovie(filename, true, -1, 0);
	}

	@Override
	public void cleanup(){
		super.cleanup();
		
		// The background is released only if nothing else still uses the cached image.
		CachedImage.releaseIfUnused(bgImage);
		
		m_pEngine = null;
		
		GlobalMacro.releaseMemory("");
		
	}
	
	@Override
	public void draw(Canvas canvas){
		canvas.save();
		setDrawOption(canvas);
		Rect rect = new Rect( 0, 
				   0, 
				   800, 
				   480);
		// A null source rect draws the whole bitmap, scaled into the 800x480 destination.
		canvas.drawBitmap(bgImage.getBitmap(), null, rect, this.paint_);
		canvas.restore();
	}
	
	void initLayout(){
		Button2 btn;
		for( int i = 0; i < m_pEngine.m_database.movieData.size(); i ++ ){
			if( !GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getMovieData(i , StringTable.getString(1737)))){
				continue;
			}
			// Placement uses the database index, not a count of shown cells, so a skipped entry
			// leaves a gap; index 5 gives row 1, col 1, at x = 51+176 = 227, y = 77+108 = 185.
			int row = i / 4;
			int col = i % 4;
			btn = new Button2();
			btn.setFrame(  CELL_X + CELL_HS * col, 
						   CELL_Y + CELL_VS * row, 
						   CELL_W, 
						   CELL_H);
			btn.addTarget(this, StringTable.getString(2221));
			// Image names are one-based and two digits wide: index 0 loads iconmovie_01, with
			// iconmovie_01_x for the selected state.
			btn.setImage(CachedImage.fromName(String.format("iconmovie_%02d", i + 1)), ButtonState.NORMAL);
			btn.setImage(CachedImage.fromName(String.format("iconmovie_%02d_x",i + 1)), ButtonState.SELECTED);
			btn.setTag(i);
			addSubview(btn);
			
		}
		
		//close button
		btn = new Button2();
		btn.setFrame(642, 440, 158, 33);
		btn.setImage(CachedImage.fromName(StringTable.getString(2125)), ButtonState.NORMAL);
		btn.setImage(CachedImage.fromName(StringTable.getString(2126)), ButtonState.SELECTED);
		btn.addTarget(this, StringTable.getString(2127));
		// 770 is the code btnClick and the back key send after setting phase 15.
		btn.setTag(770);
		addSubview(btn);
		
	}
	public void initMovieView(GameEngine pEngine){
		setFrame(0, 0, 800, 480);
		m_pEngine = pEngine;
		setColor(Color2.defaultColor);
		setTag(8448);
		
		bgImage = CachedImage.fromName("bgmovie");
		
		initLayout();
	}
	
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event){
		
		// Back returns false; every other key returns true.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			m_pEngine.setGamePhase(15);
			m_pEngine.eventProcess(770);
			return false;
		}else{
		
			return true;
		}
		
	}
	

}
