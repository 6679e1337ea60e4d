/*
 * Builds an 800x480 info screen whose only added controls are a background image and a close
 * button, and forwards input to the game engine as event codes. initInfoView must run first: it
 * stores the engine, sets the frame and tag, then calls initLayout. Tapping the close button
 * reaches btnClick, which passes the button's tag (3592) to eventProcess. The back key sends the
 * same 3592 code directly, so both routes hand the engine the same event.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.otherclass.SGView;

import geometry.Color2;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class InfoView extends SGView {
	
	/**
	 * Layout values are plain per-instance ints set here, and initLayout reads the GC_BTN_* ones
	 * when it builds the frame, so changing them only matters before initInfoView runs.
	 */
	public InfoView(){
		SITE_POS_X = 57;
		SITE_POS_Y = 118;
		SITE_BTN_W = 97;
		SITE_BTN_H = 41;
		SITE_BTN_HS = 130;
		SITE_BTN_VS = 115;
		
		BTN_CLOSE = 11;
		
		GC_BTN_X = 691;
		GC_BTN_Y = 53;
		GC_BTN_W = 80;
		GC_BTN_H = 80;
		GC_BTN_VS = 59;
	}
	
	
	public GameEngine	m_pEngine;						///游戏的主引擎
	
	
	public int			SITE_POS_X;
	public int			SITE_POS_Y;
	public int			SITE_BTN_W;
	public int			SITE_BTN_H;
	public int			SITE_BTN_HS;
	public int			SITE_BTN_VS;
	
	public int 			BTN_CLOSE;
	public int			GC_BTN_X;
	public int			GC_BTN_Y;
	public int			GC_BTN_W;
	public int			GC_BTN_H;
	public int			GC_BTN_VS;
	
	/**
	 * Receives taps from buttons registered with addTarget; the sender's tag becomes the engine
	 * event code, e.g. 3592 from the close button.
	 */
	public void btnClick(Object sender) {
		KDView v = (KDView) sender;
		m_pEngine.eventProcess(v.getTag());
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		// After this the engine reference is gone, so initInfoView has to run again before
		// btnClick or the back key can reach the engine.
		m_pEngine = null;
		removeAllChildren(true);
	}

	void initLayout() {
		//init bg
		AnimatedImageView bg = new AnimatedImageView();
		bg.initWithImage(CachedImage.fromName(StringTable.getString(2202)));
		bg.setTag(100);
		addSubview(bg);
		
		//GC button, set up but not added to the view
		Button2 btn = new Button2();
		btn.setImage(CachedImage.fromName(StringTable.getString(2203)), ButtonState.NORMAL);
		btn.setColor(Color2.defaultColor);
		btn.setImage(CachedImage.fromName(StringTable.getString(2204)), ButtonState.SELECTED);
		btn.setFrame((int)GC_BTN_X, (int)GC_BTN_Y, (int)GC_BTN_W, (int)GC_BTN_H);
		btn.setTag(3591);
		btn.addTarget(this, StringTable.getString(2127));
		
		//close button
		btn = new Button2();
		btn.setFrame(642, 440, 158, 33);
		btn.setImage(CachedImage.fromName(StringTable.getString(2125)), ButtonState.NORMAL);
		btn.setImage(CachedImage.fromName(StringTable.getString(2126)), ButtonState.SELECTED);
		btn.addTarget(this, StringTable.getString(2127));
		// 3592 is the code that both btnClick and kdKeyDown send to the engine.
		btn.setTag(3592);
		addSubview(btn);
		
	}
	public void  initInfoView(GameEngine pEngine) {
		setFrame(0,
				0, 
				800, 
				480);
		m_pEngine =pEngine;
		setColor(Color2.defaultColor);
		setTag(3584);
		initLayout();
	}
	
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event){
		
		// Back skips the button and sends the close code directly; the method returns false for
		// every key, back included.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			m_pEngine.eventProcess(3592);
		}
		return false;
		
	}
	

}
