/*
 * Draws a full-screen clear-record page showing total play time, opened tips out of the tip count,
 * album completion percent, and cleared endings out of six. initWithEngine must run before any
 * draw: it stores the engine that initLayout reads and loads the bitmaps that draw uses, and
 * cleanup releases them. The tips and completion labels are filled once at layout. The ending
 * count is recomputed on every draw from engine flags 801 to 806, and refreshPlayTime rewrites the
 * play-time label. The back key sends engine event 12802, the tag of the page's only button.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import timers.PlayTimer;


import geometry.Color2;
import geometry.Rect2;

import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.Label;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class ClearListView extends KDView{
	/**
	 * Icon cells are 328x75; the x and y values match the literals in draw, giving two columns at
	 * x 64 and 407 and three rows 90 apart, which leaves 15 pixels between rows.
	 */
	public static final int IMAGE_WIDTH = 328;
	public static final int IMAGE_HEIGHT = 75;
	
	public static final int IMAGE_X1 = 64;
	public static final int IMAGE_X2 = 407;
	public static final int IMAGE_Y1 = 138;
	public static final int IMAGE_Y2 = 228;
	public static final int IMAGE_Y3 = 318;
	
	public static final int BTN_BACK = 30;
	
	public GameEngine m_pEngine;
	
	public Label		playTime;
	public Label		txt_EvComp;
	public Label		txt_Endings;
	public Label		txt_Tips;
	public PlayTimer	playTimer;
	
	/**
	 * Loaded in initWithEngine and drawn by draw, which dereferences them, so they must exist
	 * before the first draw.
	 */
	private CachedImage	iconImage1 = null;
	private CachedImage	iconImage2 = null;
	private CachedImage	iconImage3 = null;
	private CachedImage	iconImage4 = null;
	private CachedImage	iconImage5 = null;
	private CachedImage	iconImage6 = null;
	private CachedImage	bgImage = null;
	
	public ClearListView() {}
	
	public Object initWithEngine(GameEngine engine) {
		// 가로 세로 너비 셋팅
		float screenWidth = (int)800.f;
		float screenHeight = (int)480.f;
		
		setFrame((int)0.f, (int)0.f, (int)screenWidth, (int)screenHeight);
		
		// Must be stored before initLayout, which reads the tips and album data through it.
		m_pEngine = engine;
		
		setTag(12800);
		
		initLayout();
		
		schedule(StringTable.get(2188), 1.0f);
		
		iconImage1 = CachedImage.fromName("icoCList_1");
		iconImage2 = CachedImage.fromName("icoCList_2");
		iconImage3 = CachedImage.fromName("icoCList_3");
		iconImage4 = CachedImage.fromName("icoCList_4");
		iconImage5 = CachedImage.fromName("icoCList_5");
		iconImage6 = CachedImage.fromName("icoCList_6");
		bgImage = CachedImage.fromName("bgCList");
		
		return this;
	}
	
	@Override
	public void cleanup() {
		// The base cleanup runs before the bitmaps are handed back.
		super.cleanup();
		
		CachedImage.releaseIfUnused(iconImage1);
		CachedImage.releaseIfUnused(iconImage2);
		CachedImage.releaseIfUnused(iconImage3);
		CachedImage.releaseIfUnused(iconImage4);
		CachedImage.releaseIfUnused(iconImage5);
		CachedImage.releaseIfUnused(iconImage6);
		CachedImage.releaseIfUnused(bgImage);
		
		GlobalMacro.releaseMemory("");
	}
	
	public void initLayout() {
		// The normal and pressed images give the back button its selected look.
		CachedImage normalImage = CachedImage.fromName(StringTable.get(2182));
		CachedImage pressImage = CachedImage.fromName(StringTable.get(2183));
		
		Button2 tmpButton1 = new Button2();
		tmpButton1.setFrame(Rect2.make(642, 440, 158, 33));
		tmpButton1.setImage(normalImage, ButtonState.NORMAL);
		tmpButton1.setImage(pressImage,  ButtonState.SELECTED);
		tmpButton1.addTarget(this, StringTable.get(2127));
		tmpButton1.setTag(12802);
		this.addSubview(tmpButton1);
		
		playTime = new Label();
		playTime.setFrame(Rect2.make(130, 70, 250, 20));
		playTime.setAlignment(TextAlignment.LEFT);
		playTime.setTextColor(Color2.WHITE);
		playTime.setFont("Helvetica-Bold", 20.0f);
		addSubview(playTime);
		
		txt_Endings = new Label();
		txt_Endings.setFrame(Rect2.make(130, 98, 250, 20));
		txt_Endings.setAlignment(TextAlignment.LEFT);
		txt_Endings.setTextColor(Color2.WHITE);
		txt_Endings.setFont("Helvetica-Bold", 20.0f);
		addSubview(txt_Endings);
		
		txt_Tips = new Label();
		txt_Tips.setFrame(Rect2.make(530, 70, 200, 20));
		txt_Tips.setAlignment(TextAlignment.LEFT);
		txt_Tips.setTextColor(Color2.WHITE);
		txt_Tips.setFont("Helvetica-Bold", 20.0f);
		addSubview(txt_Tips);
		
		txt_EvComp = new Label();
		txt_EvComp.setFrame(Rect2.make(530, 98, 200, 20));
		txt_EvComp.setAlignment(TextAlignment.LEFT);
		txt_EvComp.setTextColor(Color2.WHITE);
		txt_EvComp.setFont("Helvetica-Bold", 20.0f);
		addSubview(txt_EvComp);
		
		// Counts opened tips over every tip the database reports; with zero tips the label reads
		// "0 / 0".
		int nCount = m_pEngine.m_database.getTipsCount();
		
		int nOpened = 0;
		for (int i = 0; i < nCount; ++i) {
			Object filt = m_pEngine.m_database.getTipsData(i, StringTable.get(1737));
			int state = GlobalMacro.ObjectToInt(filt);
			
			// bit 0x80 marks an opened tip
			boolean isOpen = GlobalMacro.intToBoolean( state & 0x80 );
			// A state of 0x81 masks to 0x80 and counts; 0x01 masks to 0 and does not.
			if(isOpen)
				nOpened++;
		}
		
		// For example, 12 opened out of 40 gives "12 / 40".
		String tmpStr = String.format("%d / %d", nOpened, nCount);
		txt_Tips.text = tmpStr;
		
		float realncount = m_pEngine.m_database.getEVReleasePercent();
		
		// Two decimals and a literal percent sign, so 87.5 becomes "87.50%".
		tmpStr = String.format("%.2f%%", realncount);
		txt_EvComp.text = tmpStr;
	}
	
	
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// Applied after save so the restore at the end undoes it.
		setDrawOption(canvas);
		
		// Stays empty for a language index other than 0, 1 or 2, so the headings draw as blank
		// text.
		String label = "";
		canvas.drawBitmap(bgImage.getBitmap(), 0f, 0f, null);
		
		paint_.setColor(Color.WHITE);
		paint_.setTextSize(20);
		
		int langIndex = GlobalMacro.getLangIndex();
		
		if(langIndex == 0)
			label = "総プレイ時間";
		else if(1 == langIndex)
			label = StringTable.get(2184);
		else if(2 == langIndex)
			label = "총 플레이 시간";
		
		canvas.drawText(label, 75, 88, paint_);
		
		if(langIndex == 0)
			label = "エンディング数";
		else if(1 == langIndex)
			label = StringTable.get(2185);
		else if(2 == langIndex)
			label = "엔딩 수";
		
		canvas.drawText(label, 75, 116, paint_);
		
		if(langIndex == 0)
			label = "TIPS数";
		else if(1 == langIndex)
			label = StringTable.get(2186);
		else if(2 == langIndex)
			label = "TIPS 수";
		
		canvas.drawText(label, 410, 88, paint_);
		
		if(langIndex == 0)
			label = "アルバムコンプリート率";
		else if(1 == langIndex)
			label = StringTable.get(2187);
		else if(2 == langIndex)
			label = "앨범완성도";
		
		canvas.drawText(label, 410, 116, paint_);
		
		
		// Recounted on each draw, so the label follows flag changes without a separate refresh.
		int nCount = 0;
		
		// ending clear flags; each cleared ending shows its icon
		if(m_pEngine.FLAG(806)){
			// Flag 806 fills the top-left cell, and flags 801 to 805 fill the remaining cells,
			// column by column.
			canvas.drawBitmap(iconImage1.getBitmap(), 64f, 138f, paint_);
			nCount = nCount + 1;
		}
		if(m_pEngine.FLAG(801)){
			canvas.drawBitmap(iconImage2.getBitmap(), 64f, 228f, paint_);
			nCount = nCount + 1;
		}
		if(m_pEngine.FLAG(802)){
			canvas.drawBitmap(iconImage3.getBitmap(), 64f, 318f, paint_);
			nCount = nCount + 1;
		}
		if(m_pEngine.FLAG(803)){
			canvas.drawBitmap(iconImage4.getBitmap(), 407f, 138f, paint_);
			nCount = nCount + 1;
		}
		if(m_pEngine.FLAG(804)){	
			canvas.drawBitmap(iconImage5.getBitmap(), 407f, 228f, paint_);
			nCount = nCount + 1;
		}
		if(m_pEngine.FLAG(805)){
			canvas.drawBitmap(iconImage6.getBitmap(), 407f, 318f, paint_);
			nCount = nCount + 1;
		}
		
		// With flags 806 and 803 set, two icons draw and the label reads "2 / 6"; the six checks
		// above fix the total at six.
		String tmpStr = String.format("%d / 6", nCount);
		txt_Endings.text = tmpStr;
		
		canvas.restore();
	}
	
	public void refreshPlayTime(float dt) {
		// Reads the play-time string with argument 0 on each call and replaces the label text with
		// it.
		String timeStr = m_pEngine.m_database.getPlayTimeString(0);
		playTime.text = timeStr;
	}
	
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Sends 12802, the same code set as the back button's tag.
			m_pEngine.eventProcess(12802);
		}
		return false;
	}
	
	public void btnClick(Object sender) {
		// Forwards the sender's tag as the engine event; sender must be a KDView.
		m_pEngine.eventProcess(((KDView)sender).getTag());
	}
	
}
