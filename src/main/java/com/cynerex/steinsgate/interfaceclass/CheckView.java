/*
 * Shows a modal yes/no confirmation over a fixed 800x480 frame for loading, saving, returning to
 * the title or overwriting, with a message window, a confirm button (tag 3330) and a cancel button
 * (tag 3331) beside it. initCheckView must run first: it stores the engine, mode and slot, then
 * builds the layout hidden. show() marks the engine as animating, pops the view in and sets game
 * phase 21; btnAction shrinks and fades the view out and passes the pressed button on as callback
 * data. remomveViewDidStop detaches the view, rolls the phase back, clears the engine's
 * m_bAnimating flag and may call the delegate. That flag belongs to GameEngine and gates touches
 * and button presses here.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.util.Font;

import callbacks.CallFunc;
import callbacks.CallFuncWithObject;

import app.AppHolder;

import geometry.Color2;
import geometry.Rect2;

import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.ScaleTo;
import org.kd.actions.interval.Sequence;
import org.kd.actions.interval.SpawnAction;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLabel;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import unnamed.StringTable;

public class CheckView extends KDView{
	/**
	 * Callback for a confirmed choice; nCheck receives the confirm button's tag, 3330.
	 */
	public interface CheckViewProtocol {
		void checkView(CheckView checkView, int nCheck);
	}
	
	/**
	 * Mode values index the text arrays; 3 selects the overwrite texts, and 2 picks the
	 * back-to-title texts although no constant names it.
	 */
	public static final int CHECKMODE_LOAD = 0;
	public static final int CHECKMODE_SAVE = 1;
	public static final int CHECKMODE_OVER = 3;
		
	public static final int BTN_POS_X = 220;
	public static final int BTN_POS_Y = 230;
	public static final int BTN_BTN_W = 180;
	public static final int BTN_BTN_H = 40;
	/**
	 * Equal to the button width, so the cancel button starts where confirm ends: confirm spans x
	 * 220 to 400 and cancel spans 400 to 580, both inside the message window that runs from x 172
	 * to 628.
	 */
	public static final int BTN_BTN_VS = (int)(BTN_BTN_W);
	
	private Button2 cancelBtn;
	GameEngine m_pEngine;
	int m_nType;
	int m_nSlotNo;
	
	/**
	 * Must be set before a confirm press reaches remomveViewDidStop, which calls it directly.
	 */
	CheckViewProtocol delegate;
	
	public CheckView() {}
	/**
	 * Returns this so construction can be chained; m_nType must be stored before initLayout, which
	 * indexes the text arrays with it.
	 */
	public Object initCheckView(GameEngine pEngine, int nType, int nSlotNo) {
		float screenWidth = (int)800.f;
		float screenHeight = (int)480.f;
		
		setFrame((int)0.f, (int)0.f, (int)screenWidth, (int)screenHeight);
		
		m_pEngine = pEngine;
		m_nType = nType;
		m_nSlotNo = nSlotNo;
		
		this.setColor(Color2.BACKGROUND);
		this.setTag(3328);
		// Stays hidden until show(); the full-screen, touch-enabled frame then covers everything
		// beneath it.
		this.setVisible(false);
		this.setIsTouchEnabled(true);
		
		initLayout();
		
		return this;
	}
	
	public void initLayout() {
		String lastEntry = StringTable.get(2129);
		
		// Each message array holds five entries but each button array holds four, so only m_nType
		// 0 to 3 yields both a message and button titles.
		String[] strArrayCheck = {
				"이 데이터를 불러오시겠습니까?",
				"이 데이터를 저장하시겠습니까?",
				"타이틀 화면으로 돌아가시겠습니까?",
				"저장 데이터를 덮어쓰시겠습니까?",
				lastEntry,
		};
		
		String[] strArrayCheckEn = {		
				"Load this data?",
				"Save this data?",
				"Back to title screen?",
				"Overwrite this data?",
				lastEntry,
		};
		
		String[] strArrayCheckJp = {
				"このデータをロードしますか？",
				"このデータをセーブしますか？",
				"タイトル画面に戻りますか？",
				"セーブデータを上書きしますか？",
				lastEntry,
		};
		
		String[] strArrayBtnText = {
				"불러온다",
				"저장한다",
				"예",
				"예",
		};
		
		String btnTextEn = StringTable.get(2130);
		String[] strArrayBtnTextEn = {
				btnTextEn,
				btnTextEn,
				btnTextEn,
				btnTextEn,
		};
		
		String[] strArrayBtnTextJp = {
				"ロードする",
				"セーブする",
				"はい",
				"はい",
		};
		
		String[] strArrayCBtnText= {
				"불러오지 않다",
				"저장하지 않다",
				"아니오",
				"아니오",
		};
		
		String cancelTextEn = StringTable.get(2131);
		String[] strArrayCBtnTextEn = {
				cancelTextEn,
				cancelTextEn,
				cancelTextEn,
				cancelTextEn,
		};
		
		String[] strArrayCBtnTextJp = {
				"ロードしない",
				"セーブしない",
				"いいえ",
				"いいえ",
		};
		
		String fontPath = StringTable.get(1919);
		Font font = new Font(AppHolder.activity, fontPath, 21);

		AnimatedImageView windBG = new AnimatedImageView();
		windBG.initWithImage(CachedImage.fromName(StringTable.get(2132)));
		windBG.setFrame(172, 172, 456, 105);
		addSubview(windBG);
		
		ScrollLabel text = new ScrollLabel();
		// These coordinates are relative to windBG, since the label is added to windBG below
		// rather than to this view.
		text.setFrame(20, 10, 456, 95);
		text.setTextColor(Color2.WHITE);
		text.setFont(fontPath, 21);
		text.setAlignment(TextAlignment.CENTER);
		
		// 0: Japanese, 1: English, 2: Korean; any other index leaves the texts empty
		int langIndex = GlobalMacro.getLangIndex();
		
		String[] strText = new String[5];
		switch ( langIndex ) {
			case 0:
				strText = strArrayCheckJp;
				break;
			case 1:
				strText = strArrayCheckEn;
				break;
			case 2:
				strText = strArrayCheck;
				break;
			default:
				break;
		}
		text.setText(strText[m_nType]);
		windBG.addSubview(text);
		
		Rect2 rect = Rect2.make((float)BTN_POS_X, (float)BTN_POS_Y, (float)BTN_BTN_W, (float)BTN_BTN_H);
		Button2 btnBtn = new Button2();
		btnBtn.setFrame(rect);
		
		strText = new String[4];
		switch ( langIndex ) {
			case 0:
				strText = strArrayBtnTextJp;
				break;
			case 1:
				strText = strArrayBtnTextEn;
				break;
			case 2:
				strText = strArrayBtnText;
				break;
			default:
				break;
		}
		
		btnBtn.setTitle(strText[m_nType], ButtonState.NORMAL);
		
		// The Font object serves only to carry the path and size fields read here.
		btnBtn.titleLabel.setFont(font.m_strFontPath, font.m_strFontSize);
		btnBtn.titleLabel.setOpacity(180);
		btnBtn.titleLabel.setFrame(Rect2.make(0.f, 0.f, (float)BTN_BTN_W, (float)BTN_BTN_H));
		btnBtn.addTarget(this, StringTable.get(2133));
		btnBtn.setTag(3330);
		addSubview(btnBtn);
		
		//Cancel 버튼 처리
		rect = Rect2.make((float)BTN_POS_X + (float)BTN_BTN_VS, (float)BTN_POS_Y, (float)BTN_BTN_W, (float)BTN_BTN_H);
		cancelBtn = new Button2();
		cancelBtn.setFrame(rect);
		
		strText = new String[4];
		switch ( langIndex ) {
		case 0:
			strText = strArrayCBtnTextJp;
			break;
		case 1:
			strText = strArrayCBtnTextEn;
			break;
		case 2:
			strText = strArrayCBtnText;
			break;
		default:
			break;
		}
		
		cancelBtn.setTitle(strText[m_nType], ButtonState.NORMAL);
		
		cancelBtn.titleLabel.setOpacity(180);
		cancelBtn.titleLabel.setFont(font.m_strFontPath, font.m_strFontSize);
		cancelBtn.titleLabel.setFrame(Rect2.make(0.f, 0.f, (float)BTN_BTN_W, (float)BTN_BTN_H));
		cancelBtn.addTarget(this, StringTable.get(2133));
		cancelBtn.setTag(3331);
		addSubview(cancelBtn);
	}
	
	public void show() {
		// Set before the pop-in starts so btnAction and the touch handlers ignore input while it
		// runs.
		m_pEngine.m_bAnimating = true;
		setVisible(true); 
		// Starts transparent so the fade runs from 0 up to 180 while the view scales to 110% over
		// 0.05 seconds.
		setOpacity(0);
		this.runAction(
				Sequence.create(
						SpawnAction.create(
								ScaleTo.create(0.05f, 1.1f, 1.1f),
								FadeAction.create(0.05f, 180)),
						CallFunc.create(this, StringTable.get(2134))
					)
			);
		
		//현재 상태 저장
		m_pEngine.setGamePhase(21);
	}
	
	public void animationCheckStart(Object obj) {
		
	}
	
	/**
	 * Settles the scale back to 100%; the fade target is still 180, so only the size changes.
	 */
	public void animationCheckStop(Object obj) {
		this.runAction(
					Sequence.create(
						SpawnAction.create(
								ScaleTo.create(0.05f, 1.f, 1.f),
								FadeAction.create(0.05f, 180)),
						CallFunc.create(this, StringTable.get(1923))
					)
				);
	}
	
	public void remomveViewDidStop(Object sender, Object data) {
		// The view is detached before the phase rollback and the delegate call; the rollback pairs
		// with the setGamePhase(21) in show().
		this.removeFromParentAndCleanup(false);
		m_pEngine.rollbackGamePhase();
		m_pEngine.m_bAnimating = false;
		
		// data must be the pressed Button2; any other object throws ClassCastException here.
		KDNode pObj = (Button2)data;
		
		// Only the confirm button notifies the delegate
		if(pObj.getTag() == 3330) {
			delegate.checkView(this, pObj.getTag());
		}
	}
	
	/**
	 * Clears only the busy flag and leaves visibility and game phase as they are.
	 */
	public void effectDidStop(Object sender) {
		m_pEngine.m_bAnimating = false;
	}
	
	public void btnAction(Object sender) {
		// Drops presses while any animation runs, including a second tap during this fade-out.
		if(m_pEngine.m_bAnimating) return;
		m_pEngine.m_bAnimating = true;
		this.setColor(Color2.DARK);
		
		// Shrinks to 10% and fades to 0 over 0.3 seconds, then fires a callback that passes sender
		// along as its object.
		this.runAction(
					Sequence.create(
							SpawnAction.create(
									ScaleTo.create(0.3f, 0.1f, 0.1f),
									FadeAction.create(0.3f, 0)),
							CallFuncWithObject.create(this, StringTable.get(1958), sender)
					)
				);
	}	
	
	@Override
	public boolean kdTouchesBegan(MotionEvent me) {
		// Returns true while animating; otherwise true only when the view is fully transparent or
		// hidden.
		if(m_pEngine.m_bAnimating) return true;
		
		return ( getOpacity() == 0 || getVisible() == false );
	}
	
	@Override
	public boolean kdTouchesEnded(MotionEvent me) {
		// Resets the shared touch state: unselects a touched Button2, clears the touch target and
		// sets state 1.
		if(m_pEngine.m_bAnimating) return true;
		
		// 상태 초기화
		if ( AppHolder.getInstance().getTouchedView() instanceof Button2 ) {
			((Button2)AppHolder.getInstance().getTouchedView()).setSelected(false);
		}
		AppHolder.getInstance().setTouchTarget(null);
		AppHolder.getInstance().setTouchState(1);
		
		return false;
	}
	
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key acts as a press of the cancel button, subject to the same animating
			// check in btnAction.
			btnAction(cancelBtn);
		}
		return false;
	}
	
}
