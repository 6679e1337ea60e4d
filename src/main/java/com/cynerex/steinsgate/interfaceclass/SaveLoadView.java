/*
 * Runs a full-screen 800x480 save, load or quick-load screen with six slots per page over pages 0
 * to 7, wrapping at both ends. initSaveLoadView records the type and tags the view, then
 * initLayout adds the header image, the page buttons and an event button, picks the start page
 * from the last used slot, and calls resetLayout to build the page label and six SaveCells.
 * Selecting a cell opens a CheckView, and checkView turns its answer into an engine event for that
 * slot. Page turns fade a screen capture over the rebuilt page, and m_bAnimating blocks input
 * until onfadeRemoveEnd clears it.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.otherclass.SGView;

import callbacks.CallFunc;

import java.util.Hashtable;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;

import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.Sequence;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.Label;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import unnamed.StringTable;

public class SaveLoadView extends SGView implements CheckView.CheckViewProtocol, SaveCell.SaveCellProtocol {

	int m_nType;
	
	public static final int SL_TYPE_SAVE	= 0;
	public static final int SL_TYPE_LOAD	= 1;
	public static final int SL_TYPE_QLOAD	= 2;

	int BTN_CLOSE	= 100;
	
	/**
	 * Cell grid: two columns 360 apart and three rows 115 apart, starting at (33,58).
	 */
	int CELL_X = 33;
	int CELL_Y = 58;	
	int CELL_VS = 115;
	int CELL_HS = 360;
		
	/**
	 * The two page buttons sit at x 284 and 415 (284 + 131).
	 */
	int NEXT_X = 284;
	int NEXT_Y = 7;
	int NEXT_W = 100;
	int NEXT_H = 40;
	int NEXT_HS = 131;
		
	int PAGE_X = 384;
	int PAGE_Y = 6;
	int PAGE_W = 31;
	int PAGE_H = 40;
	
	/**
	 * m_nPage is the page shown; m_nPrePage is the page the existing cells were built for, and
	 * resetLayout uses it to find them.
	 */
	int m_nPage;
	int m_nPrePage;

	GameEngine m_pEngine;

	public void btnClick(Object btn) {
		if ( m_pEngine.m_bAnimating ) return;
		AnimatedImageView imgStart;
		FadeAction fd;
		CallFunc ca;
		Sequence se;
		int nTag = ((Button2) btn).getTag();
		switch (nTag) {
		// Previous page; going back from page 0 wraps to 7.
		case 101:
			m_nPrePage = m_nPage;
			--m_nPage;
			if ( m_nPage < 0) {
				m_nPage = 7;
			}
			imgStart	= new AnimatedImageView();
			// The capture is taken before resetLayout, so it shows the old page. It is added above
			// the rebuilt cells, faded to 0 over 0.5 s, and then removed by the callback.
			// m_bAnimating is set first so that cells and this handler ignore presses during the
			// fade.
			imgStart.initWithImage(CachedImage.fromBitmap(m_pEngine.m_pDisplay.getScreenCapture()));
			imgStart.setCenter(800 / 2, 480 / 2);
			resetLayout();
			addSubview(imgStart);
			fd	= FadeAction.create(0.5f, 0);
			ca	= CallFunc.create(this, StringTable.get(2139));
			se	= Sequence.create(fd, ca);
			m_pEngine.m_bAnimating	= true;
			imgStart.runAction(se);
			break;
			
		case 102:

			m_nPrePage = m_nPage;
			++m_nPage;
			if ( m_nPage > 7 ) {
				m_nPage = 0;
			}
			imgStart	= new AnimatedImageView();
			imgStart.initWithImage(CachedImage.fromBitmap(m_pEngine.m_pDisplay.getScreenCapture()));
			imgStart.setCenter(800 / 2, 480 / 2);
			
			resetLayout();
			addSubview(imgStart);
			fd	= FadeAction.create(0.5f, 0);
			ca	= CallFunc.create(this, StringTable.get(2139));
			se	= Sequence.create(fd, ca);
			m_pEngine.m_bAnimating	= true;
			imgStart.runAction(se);
			break;
			
		// These tags are engine event codes and are passed on unchanged.
		case 2818:
		case 3074:
			m_pEngine.eventProcess(nTag);
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * Runs at the end of the fade sequence; sender is the faded capture image.
	 */
	public void onfadeRemoveEnd(Object sender) {
		m_pEngine.m_bAnimating	= false;
		((KDNode)sender).removeFromParentAndCleanup(true);
	}

	@Override
	public void checkView(CheckView sender, int nCheck) {
		
		int nSlotNo	= sender.m_nSlotNo;
		
		if ( m_nType == SL_TYPE_SAVE ) {
			// Recording the save slot lets the next opening start on its page and badge its cell.
			m_pEngine.m_database.lastSaveNo	= nSlotNo;
		}
		
		// The event code is a base plus the slot, so saving to slot 7 sends 3076 + 7 = 3083, and
		// loading slot 7 sends 2827.
		m_pEngine.eventProcess(nSlotNo + ((m_nType != SL_TYPE_SAVE) ? 2820 : 3076));
	}
	
	@Override
	public void saveCellDidSelected(SaveCell cell) {
		int				nChecktype	= 0;
		Hashtable<String, Object>		data		= m_pEngine.m_database.getGameData(cell.getTag(), m_nType == SaveLoadView.SL_TYPE_QLOAD);
		
		// Loading an empty slot does nothing.
		if ( m_nType != SaveLoadView.SL_TYPE_SAVE && data == null) {
			return;
		}
		
		// Saving to an empty slot uses check type 1, overwriting a filled slot uses 3, and loading
		// a filled slot uses 0.
		nChecktype	= (m_nType == SaveLoadView.SL_TYPE_SAVE) ? 1 : 0;
		if ( nChecktype == 1 && data != null ) {
			nChecktype	= 3;
		}
		
		CheckView	checkview	= new CheckView();
		checkview.initCheckView(m_pEngine, nChecktype, cell.getTag());
		checkview.delegate	= this;
		addSubview(checkview);
		checkview.show();
	}

	void initLayout() {
				
		AnimatedImageView imgView	= new AnimatedImageView();
		StringBuilder	sb	= new StringBuilder();
		String			s;
		
		switch ( m_nType ) {
		case SL_TYPE_SAVE:
			s	= StringTable.get(2333);
			break;
		case SL_TYPE_LOAD:
			s	= StringTable.get(2334);
			break;
		default:
			s	= StringTable.get(2335);
			break;
		}
		imgView.initWithImage(CachedImage.fromName(s));
		imgView.setTag(BTN_CLOSE);
		addSubview(imgView);

		Button2	btn;
		
		// Previous and next page buttons
		for( int i = 0 ; i < 2 ; i ++ ) {
			btn	= new Button2();
			sb.setLength(0);
			// Builds the names btnnext1_1/btnnext1_2 and btnnext2_1/btnnext2_2; the tags become
			// 101 (previous) and 102 (next).
			sb.append(String.format("btnnext%d_1", i + 1));
			btn.setImage(CachedImage.fromName(sb.toString()), ButtonState.NORMAL);
			sb.setLength(0);
			sb.append(String.format("btnnext%d_2", i + 1));
			btn.setImage(CachedImage.fromName(sb.toString()), ButtonState.SELECTED);
			btn.setFrame((int)(NEXT_X + i * NEXT_HS), (int)NEXT_Y, (int)NEXT_W, (int)NEXT_H);
			btn.addTarget(this, StringTable.get(2127));
			btn.setTag(101 + i);
			addSubview(btn);
		}
		
		btn	= new Button2();
		sb.setLength(0);
		btn.setImage(CachedImage.fromName(StringTable.get(2182)), ButtonState.NORMAL);
		sb.setLength(0);
		btn.setImage(CachedImage.fromName(StringTable.get(2183)), ButtonState.SELECTED);
		btn.setFrame(Rect2.make(642.0f, 440.0f, 158.0f, 33.0f));
		btn.addTarget(this, StringTable.get(2127));
		// The tag is the event code for this screen type, so btnClick forwards it to the engine.
		btn.setTag((m_nType == SL_TYPE_SAVE) ? 3074 : 2818);
		addSubview(btn);
		
		if ( m_nType == SL_TYPE_QLOAD ) {
			if ( (m_pEngine.m_database.currentQSaveSlot) > 0 ) {
				// currentQSaveSlot is one-based, so 13 means index 12, which is on page 2.
				// Otherwise lastSaveNo 7 gives page 1, and -1 leaves page 0.
				m_nPage = (int)((m_pEngine.m_database.currentQSaveSlot - 1) / 6);
			}
		}
		else {
			if ( (m_pEngine.m_database.lastSaveNo) != -1 ) {
				m_nPage = (int)((m_pEngine.m_database.lastSaveNo) / 6);
			}
		}
		resetLayout();
	}
	
	public KDView getCell(int orderNumber) {
		return (KDView) this.getChild(orderNumber);
	}
	
	public void resetLayout() {

		int			i;

		Label label;
		// The page label is looked up by tag 55 and created only the first time.
		label	= (Label) this.getChild(55);
		if ( label == null ) {
			label	= new Label();
			label.setFrame((int)PAGE_X, (int)PAGE_Y, (int)PAGE_W, (int)PAGE_H);
			label.setFont(m_pEngine.m_fnMesFont.m_strFontPath, 30);
			label.setAlignment(TextAlignment.CENTER);
			label.setTextColor(Color2.CONTENT);
			label.setShadowColor(Color2.SHADOW);
			label.setShadow(2, Point.of(2, 2));
			label.setTag(55);
			addSubview(label);
		}
		label.setText(Integer.toString(m_nPage + 1));
		
		for( i = 0 ; i < 6 ; i ++ ) {
			// Positions 0-2 fill the left column and 3-5 the right. For example, i = 4 lands at
			// (393,173) and shows slot m_nPage*6 + 4.
			SaveCell cell	= (SaveCell) this.getChild(m_nPrePage * 6 + i);
			if ( cell == null ) {
				cell	= new SaveCell();
				cell.initSaveCell(m_pEngine, Point.of(CELL_X + (i < 3 ? 0 : CELL_HS), CELL_Y + CELL_VS * (i < 3 ? i : i - 3)), m_nPage * 6 + i, m_nType);
				cell.delegate	= this;
				cell.m_nType	= m_nType;
				cell.setTag(m_nPage * 6 + i);
				this.addSubview(cell);
			}
			else {
				// Clearing comes first because initLayout only adds subviews on top of whatever
				// the cell already holds.
				cell.removeAllChildren(true);
				cell.initSaveCell(m_pEngine, Point.of(CELL_X + (i < 3 ? 0 : CELL_HS), CELL_Y + CELL_VS * (i < 3 ? i : i - 3)), m_nPage * 6 + i, m_nType);
				cell.setTag(m_nPage * 6 + i);
			}
		}
	}
	
	public void refreshSaveView(int nStartNo) {
		if ( m_nType != SaveLoadView.SL_TYPE_SAVE ) return;
		// Setting m_nPrePage to the current page makes resetLayout find the current cells and
		// rebuild them with fresh data.
		m_nPrePage	= m_nPage;
		resetLayout();
	}
	
	public void initSaveLoadView(GameEngine pEngine, int inType) {
		
		m_pEngine	= pEngine;		
		setFrame(0, 0, 800, 480);
		// Load and quick-load screens get tag 2816, and the save screen gets 3072.
		setTag((inType == SL_TYPE_LOAD || inType == SL_TYPE_QLOAD) ? 2816 : 3072);
		m_nType	= inType;
		m_nPage	= 0;
		m_nPrePage	= 0;
		
		initLayout();
	}
	
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {

			if ( children_ != null ) {
				// The back key goes to children from the last added first, and handling stops at
				// the first that returns false.
				for (int i = children_.size() - 1; i >= 0; i--) {
					if (!((KDView) children_.get(i)).kdKeyDown(keyCode, event))
						return false;
				}
			}

			// If no child stops it, phase 6 sends 3074 and phases 5 and 23 send 2818 to the
			// engine.
			switch ( m_pEngine.getGamePhase() ) {
				case 6:
					m_pEngine.eventProcess(3074);
					break;
				case 5:
				case 23:
					m_pEngine.eventProcess(2818);
					break;
					
				default:
					return false;
			}
		}

		return false;
	}
}
