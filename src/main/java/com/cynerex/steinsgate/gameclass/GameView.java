/*
 * Builds and drives the in-game screen: an 800×480 root view holding a clipped game layer at y 35
 * (height 410), plus the phone, date, text panel, read-mode mark, menus, alerts, message and
 * progress views. The game layer holds eight background layers, eight character layers and three
 * mask layers. Their state lives in numbered engine variables and flags, such as slot i's
 * background registers at 2400+20·i and character registers at 2600+20·i, and redraw methods read
 * those registers back into the layers. Children are ordered by tag through insertView and
 * insertLayer. Animations call this view's methods back by name, and the engine's m_bAnimating
 * flag, set while they run, makes touch and key input be ignored.
 */
package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.AppHolder;

import app.login.AuthSession;

import callbacks.CallFunc;
import callbacks.CallFuncVoid;
import callbacks.CallFuncWithObject;

import com.crunchyroll.gv.steinsgate.game.R;
import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.interfaceclass.AchievementView;
import com.cynerex.steinsgate.interfaceclass.AlbumPage;
import com.cynerex.steinsgate.interfaceclass.AlertView;
import com.cynerex.steinsgate.interfaceclass.ClearListView;
import com.cynerex.steinsgate.interfaceclass.ConfigView;
import com.cynerex.steinsgate.interfaceclass.DateView;
import com.cynerex.steinsgate.interfaceclass.DebugView;
import com.cynerex.steinsgate.interfaceclass.GameMenu;
import com.cynerex.steinsgate.interfaceclass.HelpView;
import com.cynerex.steinsgate.interfaceclass.InfoView;
import com.cynerex.steinsgate.interfaceclass.MessageView;
import com.cynerex.steinsgate.interfaceclass.MovieView;
import com.cynerex.steinsgate.interfaceclass.MusicView;
import com.cynerex.steinsgate.interfaceclass.PhoneAttachView;
import com.cynerex.steinsgate.interfaceclass.PhoneDialView;
import com.cynerex.steinsgate.interfaceclass.PhoneMailView;
import com.cynerex.steinsgate.interfaceclass.PhoneView;
import com.cynerex.steinsgate.interfaceclass.PreviewView;
import com.cynerex.steinsgate.interfaceclass.ProgressView;
import com.cynerex.steinsgate.interfaceclass.SaveLoadView;
import com.cynerex.steinsgate.interfaceclass.StoreView;
import com.cynerex.steinsgate.interfaceclass.SystemMes;
import com.cynerex.steinsgate.interfaceclass.TextLog;
import com.cynerex.steinsgate.interfaceclass.TextPanel;
import com.cynerex.steinsgate.interfaceclass.TipsView;
import com.cynerex.steinsgate.interfaceclass.TouchImageView;
import com.cynerex.steinsgate.opengl.DDOpenglView;
import com.cynerex.steinsgate.opengl.MatrixPaletteRenderer;
import com.cynerex.steinsgate.otherclass.CurlImageView;
import com.cynerex.steinsgate.otherclass.MovieEffectLayer;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.KDCurlTo;

import download.DownloadService;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

import jp.co.zalrinia.crunchyrollsdk.CrunchyrollManagerActivity;

import org.kd.actions.interval.DelayAction;
import org.kd.actions.interval.EmptyAction;
import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.MoveAction;
import org.kd.actions.interval.ScaleTo;
import org.kd.actions.interval.Sequence;
import org.kd.actions.interval.ShakeAction;
import org.kd.actions.interval.SpawnAction;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.Label;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import config.PathConfig;

import scheduler.EventScheduler;

import unnamed._u6e8u6e6u6e4;

public class GameView  extends UIViewDraw  implements PhoneDialView.PhoneDialPADDelegate, PhoneAttachView.PhoneAttachViewDelegate{

	/**
	 * Custom key codes sent to kdKeyDown. They are tested before the animating check, so they act
	 * even while an animation runs.
	 */
	public static final int PHONE_OPEN_EVENT = 3000;
	public static final int PHONE_CLOSE_EVENT = 3001;

	/**
	 * Background layer that takes in game-layer nodes whose tag is at or below the capture
	 * priority. Null when no capture slot is active; see insertLayer and drawCaptureLayer.
	 */
	public BGLayer m_captureLayer;
	/**
	 * Blurred screen copy inserted one tag below the feathering priority by drawFeatheringLayer.
	 */
	public ImageViewObserver m_featherLayer;
	
	public Vector<View> m_lstRemoveViews;
	
	/**
	 * Cleared after a message that ends with "%p" while variable 2305 is 1, so the next
	 * messageDisplay keeps the panel's alignment instead of resetting it.
	 */
	private boolean m_bNeedTextPanelClearAlignment = true;
	/**
	 * Holds the duration of a running character fade and goes back to 0 when the scheduled end
	 * callback fires.
	 */
	public double m_transitionFadeChara;
	/**
	 * Variable and flag indices changed since initAnimateValues; null means nothing was tracked,
	 * and checkRedrawGameLayer treats null as empty.
	 */
	public Vector<Object> m_changedVarArray;
	public Vector<Object> m_changedFlagArray;
	/**
	 * Pointer count of the current touch, or -1 when its release must be ignored (animating,
	 * multi-touch, or a long press posted by the handler).
	 */
	public int m_iTouchCount;
	/**
	 * Time in milliseconds when a single-finger touch began; kdTouchesEnded compares it with the
	 * release time to detect a tap.
	 */
	public long  m_nTouchTime;
	/**
	 * Touch start point. kdTouchesEnded ignores a release when this is (0,0), because it resets to
	 * zero after each gesture.
	 */
	public Point m_ptBeginPT = new Point();

	public GameEngine m_pEngine;
	public GameEngine m_pCurrentEngine;
	
	Label m_ulReadMode;
	public AnimatedImageView m_vwReadMode;
	public DebugView m_vwDebug;

	AnimatedImageView m_vwBackGround;
	CurlImageView m_vwBackScreen;
	public MovieEffectLayer m_movieLayer;
	
	public boolean m_game_start;
	
	public DateView m_dateView;
	public PhoneView phoneView;
	public PhoneAttachView phoneAttachView;
	public Button2 m_phoneTrigger;
	public TouchImageView phoneMovieView;
	
	
	public TextPanel m_vwTextPanel;

	public SpecialEffect m_specialEffect;
	public DDOpenglView m_vw3DEffect;
	/**
	 * Black 35-pixel bars above and below the game layer. With the layer at y 35 and height 410
	 * they cover rows 0–35 and 445–480.
	 */
	public KDView blackTopBar, blackBottomBar;
	
	public boolean  m_bDraging;
	/**
	 * Set while an alert scales in or out; separate from the engine's m_bAnimating.
	 */
	public boolean m_bAnimating;
	public RotateAnimation m_rotateani;
	
	public FrameLayout m_waitingLayout;
	public ImageView m_waitingView;
	public boolean m_bKeyState;

	/**
	 * Bit mask of running animations, one bit per index. Script resumption in
	 * runScriptIfAnimationEnded waits until it is 0.
	 */
	public int m_Animate;
	public UIViewDraw m_gameLayer;
	/**
	 * Language code kept by showRestartDialog until setNewLang writes it to preferences.
	 */
	public String m_newLang;
	/**
	 * Fixed-size layer pools: slots 0–7 for backgrounds and characters, 0–2 for masks. Indices
	 * from scripts must stay within these bounds.
	 */
	public BGLayer[] m_BGBUF = new BGLayer[8];
	public CHALayer[] m_CHABUF = new CHALayer[8];
	public MASKLayer[] m_MASKBUF = new MASKLayer[3];
	 
	/**
	 * Tears down and rebuilds the whole in-game hierarchy. The old game layer must still exist
	 * when releaseGameLayer runs, and the new one must exist before initGameLayer and any
	 * insertLayer call, because insertLayer adds into m_gameLayer.
	 */
	public void resetGameView()
	{
		if(phoneMovieView!=null)phoneMovieView.removeFromParentAndCleanup(true);
		if(phoneView!=null) phoneView.removeFromParentAndCleanup(true); 
		if(phoneAttachView!=null) phoneAttachView.removeFromParentAndCleanup(true);
		if(m_dateView!=null) m_dateView.removeFromParentAndCleanup(true);
		if(m_phoneTrigger!=null)m_phoneTrigger.removeFromParentAndCleanup(true);
		// A false first argument makes run3DEffect post the stop message (15) to the engine
		// handler instead of capturing the screen.
		if(m_vw3DEffect!=null) run3DEffect(0, 0);
		if (blackTopBar != null) blackTopBar.removeFromParentAndCleanup(true); 
		if (blackBottomBar != null) blackBottomBar.removeFromParentAndCleanup(true);
		clearAllSubView();
		releaseGameLayer();
		resetSubviews();
		// Same geometry as in initWithGameEngine: a 410-pixel strip starting below the 35-pixel
		// top bar.
		m_gameLayer = new UIViewDraw();
		m_gameLayer.setFrame(0, 35, 800, 410);
		m_gameLayer.setClipsToBound(true);
		m_gameLayer.setColor(Color2.BLACK);
		initGameLayer();
		// Drops any touch in progress so a release arriving after the reset triggers no gesture.
		m_iTouchCount = -1;
		m_nTouchTime = 0;
		m_pEngine.m_bAnimating = false;
		m_Animate = 0;
		m_pCurrentEngine = null;
		initWaittingView();
		addSubview(m_gameLayer);
		phoneMovieView = new TouchImageView();
		phoneMovieView.setFrame(0, 0, 800, 480);
		phoneMovieView.initWithImage( CachedImage.fromName(_u6e8u6e6u6e4._۟ۦۥ(1959)) );
		phoneMovieView.setTag(39);
		phoneMovieView.setOpacity(0);
		String strAlphaKey = _u6e8u6e6u6e4._۟ۦۥ(1940);
		phoneMovieView.setValue(strAlphaKey, _u6e8u6e6u6e4._۟ۦۥ(1960));
		phoneMovieView.setIsTouchEnabled(true);
		insertLayer(phoneMovieView);

		// The phone view is created here but not inserted; openPhone or changePhoneManualMode
		// attaches it in either its layer or its rotated manual form.
		phoneView = new PhoneView();
		phoneView.initWithEngine(m_pEngine, Rect2.make(538, 0, 262, 500));
		phoneView.setFrame(538, 0, 262, 500);
		phoneView.setTag(2);

		phoneAttachView = new PhoneAttachView();
		phoneAttachView.initWithEngine(m_pEngine);
		phoneAttachView.setTag(45);
		phoneAttachView.setOpacity(0);
		phoneAttachView.setValue(strAlphaKey, _u6e8u6e6u6e4._۟ۦۥ(1961));
		phoneAttachView.delegate = this;
		insertLayer(phoneAttachView);

		m_specialEffect = new SpecialEffect();
		m_specialEffect.initWithEngine(m_pEngine);
		
		m_dateView = new DateView();
		m_dateView.initDateView(m_pEngine, 0);
		
		m_phoneTrigger = new Button2();
		m_phoneTrigger.setFrame(645, 0, 173, 39);
		m_phoneTrigger.setImage(CachedImage.fromName(_u6e8u6e6u6e4._۟ۦۥ(1962)), ButtonState.NORMAL);
		m_phoneTrigger.addTarget(this, _u6e8u6e6u6e4._۟ۦۥ(1963));
		// The trigger starts hidden; disablePhoneTrigger shows it based on flag 2612.
		m_phoneTrigger.setVisible(false);
		m_phoneTrigger.setTag(259);
		insertView(m_phoneTrigger);
		
		blackTopBar= new KDView();
		blackTopBar.setFrame(0, 0, 800, 35);
		blackTopBar.setTag(256);
		blackTopBar.setColor(Color2.BLACK);
		insertView(blackTopBar);
		
		blackBottomBar = new KDView();
		blackBottomBar.setFrame(0, 445, 800, 35);
		blackBottomBar.setTag(256);
		blackBottomBar.setColor(Color2.BLACK);
		insertView(blackBottomBar);
		
		
		// Tracking starts off; initAnimateValues turns it on before a batch of register changes.
		m_changedVarArray = null;
		m_changedFlagArray = null;
		
	}
	/**
	 * Detaches and drops the views that are rebuilt lazily, such as the text panel and read-mode
	 * mark, so later code recreates them when it finds them null.
	 */
	private void resetSubviews()
	{
		if(null != m_vwReadMode)  { m_vwReadMode.removeFromParentAndCleanup(true); m_vwReadMode = null; }
		if(null != m_vwTextPanel) { m_vwTextPanel.removeFromParentAndCleanup(true); m_vwTextPanel = null; }
		if(null != m_movieLayer) { m_movieLayer.removeFromParentAndCleanup(true); m_movieLayer = null; }
		if(null != m_featherLayer) { m_featherLayer.removeFromParentAndCleanup(true); m_featherLayer = null; }
		if(null != m_captureLayer) { m_captureLayer.removeFromParentAndCleanup(true); m_captureLayer = null; }
		if(null != m_vwDebug) { m_vwDebug.removeFromParentAndCleanup(true);m_vwDebug = null; }
		
		if(null != m_vwBackGround) { m_vwBackGround.removeFromParentAndCleanup(true); m_vwBackGround = null; }
		if(null != m_vwBackScreen) { m_vwBackScreen.removeFromParentAndCleanup(true); m_vwBackScreen = null; }
	}
	/**
	 * Alert code 18 shows the restart prompt; the stored language is applied later by setNewLang.
	 */
	private void showRestartDialog(String newLang)
	{
		this.m_newLang = newLang;
		sendMessage(18, 0L);
	}
	/**
	 * While skipping, the fade length becomes 0 frames, so the change applies at once.
	 */
	public void BGFadeSub(int nAlpha, int nIndex, int nFrame)
	{
		int nFadeFrame = m_pEngine.isSkipping() ? 0 : nFrame;
		m_BGBUF[nIndex].bgFadeSub(nAlpha, nFadeFrame);
	}
	public void CHAFadeSub(int nAlpha, int nIndex, int nFrame)
	{
		int nFadeFrame = m_pEngine.isSkipping() ? 0 : nFrame;
		m_CHABUF[nIndex].CHAfadeSub(nAlpha, nFadeFrame);
	}
	/**
	 * Sets mask 0's alpha (2330) and offset (1482) to zero and redraws mask 0 over nFrame frames.
	 */
	public void FadeInSub(int nFrame)
	{
		Integer zero = 0;
		m_pEngine.setOnlyVarValue(2330, zero);
		m_pEngine.setOnlyVarValue(1482, zero);
		m_MASKBUF[0].drawMask(nFrame);
	}
	/**
	 * Writes mask 0's registers (priority 2331 = 35, colour 2329, alpha 2330 = 255, offset 1482 =
	 * 0) and then redraws it, so the mask covers layers up to priority 35 in nColor.
	 */
	public void FadeOutSub(int nFrame, int nColor)
	{
		m_pEngine.setOnlyVarValue(2331, 35);
		m_pEngine.setOnlyVarValue(2329, nColor);
		m_pEngine.setOnlyVarValue(2330, 255);
		m_pEngine.setOnlyVarValue(1482, 0);
		m_MASKBUF[0].drawMask(nFrame);
	}
	/**
	 * Packs the time-leap parameters and the chosen background layer into a map and starts special
	 * effect type 0 with it. nBufferIndex must be 0–7.
	 */
	public void TimeLeapInit(int nStartDate, int nStartTime, int nEndDate, int nEndTime, int nSpeed, int nBufferIndex)
	{
		HashMap<String, Object> info = new HashMap<>();
		info.put(_u6e8u6e6u6e4._۟ۦۥ(1921), nStartDate);
		info.put("startTime", nStartTime);
		info.put(_u6e8u6e6u6e4._۟ۦۥ(2097), nEndDate);
		info.put(_u6e8u6e6u6e4._۟ۦۥ(2098), nEndTime);
		info.put(_u6e8u6e6u6e4._۟ۦۥ(2099), nSpeed);
		info.put("buffer_index", nBufferIndex);
		info.put("buffer", m_BGBUF[nBufferIndex]);
		m_specialEffect.initSpecailEffect(0, info);
	}
	/**
	 * Creates fresh layer objects for every slot and binds each to the engine with its slot index.
	 * They are not inserted here; drawing methods place them with insertLayer.
	 */
	public void initGameLayer()
	{
		for (int i = 0; i < 8; i++)
		{
			m_BGBUF[i] = new BGLayer();
			m_BGBUF[i].initWithEngine(m_pEngine, i);

			m_CHABUF[i] = new CHALayer();
			m_CHABUF[i].initWithEngine(m_pEngine, i);
		}
		for (int i = 0; i < 3; i++)
		{
			m_MASKBUF[i] = new MASKLayer();
			m_MASKBUF[i].initWithEngine(m_pEngine, i);
		}
		m_featherLayer = new ImageViewObserver();
		m_featherLayer.setFrame(0, 0, 800, 800);
		m_featherLayer.setValue(_u6e8u6e6u6e4._۟ۦۥ(1940), _u6e8u6e6u6e4._۟ۦۥ(1941));
	}
	public void initWaittingView()
	{
	}
	/**
	 * First-time setup. Geometry here must match what resetGameView rebuilds.
	 */
	public void initWithGameEngine(GameEngine pEngine)
	{
		setFrame(0, 0, 800, 480);
		setClipsToBound(true);
		m_pEngine = pEngine;
		m_transitionFadeChara = 0;
		m_gameLayer = new UIViewDraw();
		m_gameLayer.setFrame(0, 35, 800, 410);
		m_gameLayer.setClipsToBound(true);
		m_gameLayer.setColor(Color2.BLACK);

		initGameLayer();
		setIsTouchEnabled(true);
		setIsKeyEnabled(true);
	}
	public void drawDebug()
	{
	}
	
	/**
	 * Starts gesture tracking. During an engine animation the long-press timer is cancelled and
	 * the count stays -1, so the matching release does nothing.
	 */
	@Override
	public boolean kdTouchesBegan(MotionEvent pTouch)
	{
		m_ptBeginPT.x = (int)(pTouch.getX());
		m_ptBeginPT.y = (int)(pTouch.getY());
		m_iTouchCount = -1;
		if(m_pEngine.m_bAnimating) {handler.removeMessages(0);return true;}
		m_iTouchCount = pTouch.getPointerCount();
		
		// A second finger sends event 28675 (the same event the menu key sends) and leaves no
		// long-press timer behind.
		if (m_iTouchCount > 1)
		{
			m_pEngine.eventProcess(28675);
			handler.removeMessages(0);
			return true;
		}
		else
		{
			m_nTouchTime = System.currentTimeMillis();
		}
		// Message 0 fires after 1.5 s and sets m_iTouchCount to -1, so a press held that long
		// produces no gesture on release.
		handler.removeMessages(0);
		Message ms = new Message();
	    ms.what = 0;
	    handler.sendMessageDelayed(ms, 1500);// long press after 1.5 seconds
		return true;
	}
	
	/**
	 * Left-edge swipe: starting in the left quarter (x < 200 on an 800-pixel display) and moving
	 * more than 60 px right with under 50 px vertical drift sends 28682. It can fire on each move
	 * event while the condition holds.
	 */
	@Override
	public boolean kdTouchesMoved(MotionEvent pTouch)
	{
		Point pt = new Point();
		pt.x = (int)pTouch.getX();
		pt.y = (int)pTouch.getY();
		int w = AppHolder.activity.getWindowManager().getDefaultDisplay().getWidth();
		
		if (m_ptBeginPT.x < w / 4 && pt.x - m_ptBeginPT.x > 60 &&
		Math.abs(pt.y - m_ptBeginPT.y ) < 50)
		{
			m_pEngine.eventProcess(28682);
		}
		

		return true;
	}
	
	/**
	 * Turns a single-finger release into one engine event, testing in order: tap under 200 ms
	 * (28673), swipe up (28678), swipe down (28679), swipe right (28677), swipe left (28676).
	 * Vertical swipes need less than 50 px horizontal drift and more than 50 px travel; horizontal
	 * swipes need more than 60 px travel and less than 50 px vertical drift.
	 */
	@Override
	public boolean kdTouchesEnded(MotionEvent pTouch)
	{
		handler.removeMessages(0);
		if (m_pEngine.m_bAnimating)
		{
			m_ptBeginPT = Point.zero();
			m_iTouchCount = -1;
			return true;
		}

		if (m_iTouchCount != -1 && !Point.equalTo(m_ptBeginPT, Point.zero()))
		{
			if (pTouch.getPointerCount()==1)
			{
				Point pt = new Point();  
				pt.x = (int)pTouch.getX();
				pt.y = (int)pTouch.getY();

				// Compared with System.currentTimeMillis from kdTouchesBegan; both are epoch
				// milliseconds. A 150 ms touch counts as a tap even if the finger moved.
				Date dt = new Date();
				if(dt.getTime() - m_nTouchTime < 200)
				{
					m_pEngine.eventProcess(28673);
				}
				else if (Math.abs(pt.x - m_ptBeginPT.x) < 50 && m_ptBeginPT.y - pt.y > 50)
				{
					m_pEngine.eventProcess(28678);
				}
				else if (Math.abs(pt.x - m_ptBeginPT.x) < 50 && pt.y - m_ptBeginPT.y > 50)
				{
					m_pEngine.eventProcess(28679);
				}
				else if (pt.x - m_ptBeginPT.x > 60 &&
						Math.abs(pt.y - m_ptBeginPT.y) < 50)
				{
					m_pEngine.eventProcess(28677);
				}
				else if (m_ptBeginPT.x - pt.x > 60 &&
						Math.abs(pt.y - m_ptBeginPT.y) < 50)
				{
					Display display = AppHolder.activity.getWindowManager().getDefaultDisplay();
					int w = display.getWidth();
					// A left swipe only counts when it starts left of three quarters of the width
					// (x < 600 on 800 pixels).
					if (m_ptBeginPT.x < w/4*3)
						m_pEngine.eventProcess(28676);
				}
			}

			// Resetting the start point to zero makes a repeated release event fail the guard
			// above.
			m_iTouchCount = -1;

			m_ptBeginPT = Point.zero();
			m_nTouchTime = 0;
			
			AppHolder.getInstance().setTouchTarget(null);
			AppHolder.getInstance().setTouchState(1);
			return true;
		}
		m_ptBeginPT = Point.zero();
		m_iTouchCount = -1;
		return true;
	}
	@Override
	public boolean kdTouchesCancelled(MotionEvent pTouch)
	{
		return true;
	}
	
	/**
	 * Switches the shown phone between the rotated, interactive overlay above the game layer (flag
	 * true) and the upright, non-interactive layer placed by the tag in variable 3342 (flag
	 * false). It does nothing unless phone flag 2600 is set.
	 */
	public void changePhoneManualMode(boolean flag) {
		if (!m_pEngine.FLAG(2600)) return;
		int w, h;
		int tag = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3342, 0, 0));
		if (flag)
		{
			if (phoneView.getParent() == null)
			{
				phoneView.removeFromParentAndCleanup(false);
				Display display = AppHolder.activity.getWindowManager().getDefaultDisplay();
				h = display.getHeight();
				w = display.getWidth();
				
	            phoneView.setScale(w/800*1.5F,h/480*1.56F);
				phoneView.setRotation(-90.0F);
				phoneView.setTag(258);
	            phoneView.setFrame(Rect2.make(368.0F, -128.0F, 335.0F, 640.0F));
				insertView(phoneView);
				FadeAction fads = FadeAction.create(0.5f, 255);
				// Fades the root view in over 0.5 s between start and stop callbacks called by
				// name.
				runAction( Sequence.create( CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1929)),
									fads,
									CallFuncWithObject.create(this, _u6e8u6e6u6e4._۟ۦۥ(1699), null)));
			}
			phoneView.setInteractionEnable(true);

		}
		else
		{
		// Returning to the layer form restores the same frame and tag that openPhone uses for its
		// non-manual case.
		if (phoneView.getParent() != null)
			{
				phoneView.removeFromParentAndCleanup(false);
			    phoneView.setScale(1.0F,1.0F);
				phoneView.setRotation(0.0F);
				phoneView.setTag(tag);
			    phoneView.setFrame(Rect2.make(538.0F, -40.0F, 262.0F, 500.0F));
			    insertLayer(phoneView);
			}
			phoneView.setInteractionEnable(false);
		}
	}
	public void changCommaType(boolean flag) {
		if (m_vwTextPanel != null){
			m_vwTextPanel.changCommaType(flag);
		}
	}
	/**
	 * The argument is not read. Only phone modes 5 and 22 redraw, and only while flag 2600 shows
	 * the phone.
	 */
	public void setMailDispLine(int i) {
		if (m_pEngine.FLAG(2600))
		{
			if (phoneView.mode == 5 || phoneView.mode == 22){
				phoneView.drawPhoneDisplay();
			}
		}
	}
	public void popGameMenu()
	{

	}
	
	public void pushGameMenu()
	{

	}
	
	
	/**
	 * Treats the argument as the number of bytes downloaded for voice pack m_nVoicePak. It divides
	 * that by the pack's total size from the table and caps the fraction at 1. Example: pack 0
	 * with 9,777,042 bytes gives 0.5, shown as 50%. m_nVoicePak must be 0–11.
	 */
	public void  updateMessage(int percent)
	{
	    float fActMes = percent;
	    int chapter = m_pEngine.m_nVoicePak;
	    // total size of each voice pack
	    float fMesLen = (new float[]{1.9554084E07F, 8.312848E07F, 1.3220907E08F, 1.05848296E08F, 1.5298549E08F,
	    		1.0567085E08F, 1.628993E08F, 9.5587304E07F, 9.59068E07F, 7.133811E07F, 7.122505E07F, 7.866322E07F})[chapter];
		
	    float f = fActMes / fMesLen;
	    
	    if (f > 1.0f) { f = 1.0f; }
	    
	    // Tag 13312 is the message view; without one, the computed progress is dropped.
	    MessageView mesView = (MessageView)getChild(13312);
	    
	    if (mesView != null){
	    	String str = String.format("%d章 Voice DownLoadding... %d%%", Integer.valueOf(m_pEngine.m_nVoicePak), Integer.valueOf((int)(f*100)));
	        mesView.resetMessage(str);
	        mesView.updateProgress(f);
	     }  
	}
	
	
	public void enableScrollLog()
	{
		TextLog vwTextLog = (TextLog)getChild(4352);
	}
	
	/**
	 * Swaps two background slots: the layer objects trade places and indices, slot a takes b's
	 * visibility flag, and registers 0–15 of slot b are copied into slot a through the stride-20
	 * register bank. Register 16 holds a string and is exchanged both ways through a temporary.
	 */
	public void swapBG(int a, int b)
	{
		m_BGBUF[a].setBGIndex(b);
		m_BGBUF[b].setBGIndex(a);
		BGLayer temp = m_BGBUF[a];
		m_BGBUF[a] = m_BGBUF[b];
		m_BGBUF[b] = temp;
		m_pEngine.setOnlyFlag(2400 + a, m_pEngine.FLAG(2400 + b));
		for(int i = 0;i < 17;i ++)
		{
			if(i == 16)
			{
				String tempName = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2400+i, 20, a));
				m_pEngine.setOnlyVarValue(2400+a * 20 + i, 
						m_pEngine.VAR_STRING_VALUE(2400+i, 20, b));
				m_pEngine.setOnlyVarValue(2400+b * 20 + i, 
						tempName);
			}
			else
			{
				m_pEngine.setOnlyVarValue(2400+ a * 20 + i, 
						m_pEngine.VAR_INT_VALUE(2400+i, 20, b));
			}
		}
	}
	/**
	 * Character counterpart of swapBG with 20 registers per slot. Register 18 is the string
	 * register exchanged both ways. Slot a takes b's flag and b's flag is cleared. Layer b's tag
	 * is set from a's register 10 (2610+20·a), the priority register that setCHAPri also uses.
	 */
	public void swapCHA(int a, int b)
	{
		m_CHABUF[a].setCHAIndex(b);
		m_CHABUF[b].setCHAIndex(a);
		m_CHABUF[b].setTag(GlobalMacro.
				ObjectToInt(m_pEngine.VAR_INT_VALUE(2600+10, 20, a)));
		CHALayer temp = m_CHABUF[a];
		m_CHABUF[a] = m_CHABUF[b];
		m_CHABUF[b] = temp;
		m_pEngine.setOnlyFlag(2410 + a, m_pEngine.FLAG(2410 + b));
		m_pEngine.setOnlyFlag(2410 + b, false);
		for(int i = 0;i < 20;i ++)
		{

			if(i == 18)
			{
				String tempName = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2600+i, 20, a));
				m_pEngine.setOnlyVarValue(2600+a * 20 + i, 
						m_pEngine.VAR_STRING_VALUE(2600+i, 20, b));
				m_pEngine.setOnlyVarValue(2600+b * 20 + i, 
						tempName);
			}
			else
			{
				m_pEngine.setOnlyVarValue(2600+ a * 20 + i, 
						m_pEngine.VAR_INT_VALUE(2600+i, 20, b));
			}
		}
	}
	
	
	
	
	/**
	 * With isApply true the mode change goes through setMode; otherwise it uses
	 * setModeWithOutSaveState.
	 */
	public void setPhoneMode(int aMode, boolean isApply)
	{
		if (isApply)
		{
			phoneView.setMode(aMode);
		}
		else
		{
		phoneView.setModeWithOutSaveState(aMode);
		}
	}
	
	/**
	 * The tips database holds a per-tip seen flag. The new-tip banner appears only while it is
	 * false, and the flag is then set, so each tip is announced once.
	 */
	@Override
	public void checkOpenTips(int nType)
	{
	    boolean bFlag = (Boolean) m_pEngine.m_database.getTipsData(nType, _u6e8u6e6u6e4._۟ۦۥ(1737));
	    if (!bFlag)
	    {
	        String strTipName = GlobalMacro.toStringAny(m_pEngine.m_database.getTipsData(nType, _u6e8u6e6u6e4._۟ۦۥ(881)));
	        displayNewTipsMark(strTipName);
	    }
	    m_pEngine.m_database.setTipsFlag(nType);
	    
	}
	
	/**
	 * Shows a banner that slides down from y 0 to 11 while fading in over 1 s, then calls back by
	 * name. Tag 265 allows only one at a time, and nothing is shown when the engine's tips-info
	 * setting is off.
	 */
	public void displayNewTipsMark(String strTipsName)
	{
		if (!m_pEngine.m_fTipsInfo) return;
		if (getChild(265) != null) return;

	    
	    KDView vwNewTipsMark = new KDView();
	    vwNewTipsMark.setFrame(15, 0, 609, 22);
	    Color2 bColor = Color2.CLEAR;
	    vwNewTipsMark.setColor(bColor);
	    vwNewTipsMark.setOpacity(0);
	    vwNewTipsMark.setClipsToBound(true);
	    
	    Label ulTipsName = new Label();
	    ulTipsName.setFrame(0, 0, 359, 20);
	    ulTipsName.setColor(bColor);
	    ulTipsName.setTextColor(new Color2(255, 64, 64));
	    ulTipsName.setOpacity(255);
	    ulTipsName.setAlignment(TextAlignment.LEFT);
	    String strFont = _u6e8u6e6u6e4._۟ۦۥ(1919);
	    // The name is cut to fit 359 px; the info label then starts at the name's measured width,
	    // capped at the same 359.
	    ulTipsName.text = UIViewDraw.truncateToSize(strTipsName, Size.of(359, 14), strFont, 21, _u6e8u6e6u6e4._۟ۦۥ(1932));
		
	    ulTipsName.setFont(strFont, 21);
	    
	    vwNewTipsMark.addSubview(ulTipsName);
	    
	    Size sz = UIViewDraw.getStringSize(strTipsName, strFont, 21);
	    if (sz.width > 359) sz.width = 359;
	    
	    Label ulTipsInfo = new Label();
	    ulTipsInfo.setFrame(sz.width, 0, 249, 20);
	    ulTipsInfo.setColor(bColor);
	    ulTipsInfo.setTextColor(Color2.WHITE);
	    // The info text depends on the language code; a code that matches none of the branches
	    // leaves the label without text.
	    String langString = GlobalMacro.getLang();
	    if (langString.equals("")){
	    	ulTipsInfo.text = "をTIPSに登録しました。";
	    }
		else if (langString.equals(_u6e8u6e6u6e4._۟ۦۥ(360))){
			ulTipsInfo.text = _u6e8u6e6u6e4._۟ۦۥ(1936);
		}
		else if (langString.equals(_u6e8u6e6u6e4._۟ۦۥ(1934))){
			ulTipsInfo.text = "→TIPS에 등록되었습니다.";
		}
	    
	    ulTipsInfo.setAlignment(TextAlignment.LEFT);
	    ulTipsInfo.setFont(strFont, 21);
	    vwNewTipsMark.addSubview(ulTipsInfo);
	    
	    vwNewTipsMark.setTag(265);
	    addSubview(vwNewTipsMark);
	    vwNewTipsMark.setIsHidden(false);
	    vwNewTipsMark.runAction(Sequence.create(
	    		SpawnAction.create(FadeAction.create(1, 255), MoveAction.create(1, Point.of(15, 11))),
	    		CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1935))));
	    
	}
	
	/**
	 * Same layout and slide-in as displayNewTipsMark, under tag 272 and without the tips-info
	 * setting check.
	 */
	public void displayNewAchievementMark(String strAchieveName)
	{
		if (getChild(272) != null) return;

	    
	    KDView vwAchievementMark = new KDView();
	    vwAchievementMark.setFrame(15, 0, 609, 22);
	    Color2 bColor = Color2.CLEAR;
	    vwAchievementMark.setColor(bColor);
	    vwAchievementMark.setOpacity(0);
	    vwAchievementMark.setClipsToBound(true);
	    
	    Label ulAchievementName = new Label();
	    ulAchievementName.setFrame(0, 0, 359, 20);
	    ulAchievementName.setColor(bColor);
	    ulAchievementName.setTextColor(new Color2(255, 64, 64));
	    ulAchievementName.setOpacity(255);
	    ulAchievementName.setAlignment(TextAlignment.LEFT);
	    String strFont = _u6e8u6e6u6e4._۟ۦۥ(1919);
	    ulAchievementName.text = UIViewDraw.truncateToSize(strAchieveName, Size.of(359, 14), strFont, 21, _u6e8u6e6u6e4._۟ۦۥ(1932));
		
	    ulAchievementName.setFont(strFont, 21);
	    
	    vwAchievementMark.addSubview(ulAchievementName);
	    
	    Size sz = UIViewDraw.getStringSize(strAchieveName, strFont, 21);
	    if (sz.width > 359) sz.width = 359;
	    
	    Label ulAchievementInfo = new Label();
	    ulAchievementInfo.setFrame(sz.width, 0, 249, 20);
	    ulAchievementInfo.setColor(bColor);
	    ulAchievementInfo.setTextColor(Color2.WHITE);
	    String langString = GlobalMacro.getLang();
	    if (langString.equals("")){
	    	ulAchievementInfo.text = "を解除しました。";
	    }
		else if (langString.equals(_u6e8u6e6u6e4._۟ۦۥ(360))){
			ulAchievementInfo.text = _u6e8u6e6u6e4._۟ۦۥ(1933);
		}
		else if (langString.equals(_u6e8u6e6u6e4._۟ۦۥ(1934))){
			ulAchievementInfo.text = "잠금 해제.";
		}
		ulAchievementInfo.setAlignment(TextAlignment.LEFT);
	    ulAchievementInfo.setFont(strFont, 21);
	    vwAchievementMark.addSubview(ulAchievementInfo);
	    
	    vwAchievementMark.setTag(272);
	    addSubview(vwAchievementMark);
	    vwAchievementMark.setIsHidden(false);
	    vwAchievementMark.runAction(Sequence.create(
	    		SpawnAction.create(FadeAction.create(1, 255), MoveAction.create(1, Point.of(15, 11))),
	    		CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1935))));

	}

	/**
	 * Phone open/close codes run first. After that, no key is handled during an engine animation,
	 * the back key closes an open web view, and children are asked from topmost to bottom; the
	 * first child returning false ends handling with false.
	 */
	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent e)
	{
	    if (keyCode == PHONE_OPEN_EVENT)
	    {
	        // Game phase 9 is the in-game menu (set by showGameMenu), where the phone cannot open.
	        if (m_pEngine.getGamePhase() != 9) triggerPhone(m_phoneTrigger);
			return true;
	    }
	    else if (keyCode == PHONE_CLOSE_EVENT)
	    {
			triggerPhone(null);
			return true;
		}
	    
	    if (m_pEngine.m_bAnimating) return false;
	    
	    if(keyCode == KeyEvent.KEYCODE_BACK && m_pEngine.isExistWebView()){
	    	m_pEngine.removeWebView();
	    	return true;
	    }
		if (children_ != null)
		{
			for (int i = children_.size() - 1; i >= 0; i--) {
			    KDView pLayer = (KDView)(children_.get(i));
			    if (!pLayer.kdKeyDown(keyCode,e)) {
					return false;
			    }
			}
		}
	    // Back maps the game phase to an engine command: 15 and 29 send 770; 1002, 1003, 1004,
	    // 1006, 1009 and 1012 send 71; 1013 sends 73. Any other phase returns false without
	    // sending a command.
	    switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			int nGamePhase = m_pEngine.getGamePhase();
			int nGameCommand ;

			switch (nGamePhase) {
			case 15:
			case 29:
				nGameCommand = 770;
				break;
			case 1002:
			case 1003:
			case 1004:
			case 1006:
			case 1009:
			case 1012:
				nGameCommand = 71;
			    break;
			case 1013:
				nGameCommand = 73;
			    break;
			default:
				return false;
			}
			m_pEngine.eventProcess(nGameCommand);
			return false;
		}
	    case KeyEvent.KEYCODE_MENU:
	    	m_pEngine.eventProcess(28675);
			return false;
	    default:
	    	break;
		}
		return true;
	}
	
	/**
	 * Final step of a mark's life: detach the banner if it is still attached.
	 */
	public void tipsMarkClearAnimationDidStop(Object sender)
	{
		KDNode node = (KDView)sender;
		if(node.getParent() != null)
		{
			node.removeFromParentAndCleanup(false);
		}
	}
	
	/**
	 * Holds the banner for 3 s, fades it out over 0.5 s, then calls the clear callback by name.
	 */
	public void tipsMarkDisplayAnimationDidStop(Object sender)
	{
		KDNode node = (KDView)sender;
		FadeAction fadout = FadeAction.create(0.5F, 0);
		Sequence act = Sequence.create( DelayAction.create(3.0F),
							 fadout,
				CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1974)));
		node.runAction(act);
		
	}
	
	public void beginAnimation(int delay, boolean val)
	{
		
	}
	
	public void commitAnimation()
	{
		
	}
	
	public void aniMessageStart()
	{
		m_pEngine.m_bAnimating = true;
	}
	
	/**
	 * Clears the engine's animating flag, then settles the message view at full opacity and scale
	 * 1 with a 0.05 s step. This follows loadMessageView's growth to 1.2.
	 */
	public void aniMessageStop()
	{
		m_pEngine.m_bAnimating = false;
		KDNode vwMessage = (KDView)getChild(13312);
		if(vwMessage != null)
		{
			SpawnAction spawn = SpawnAction.create(FadeAction.create(0.05F, 255), ScaleTo.create(0.05F, 1.0F, 1.0F));
			vwMessage.runAction(Sequence.create(
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)),
					spawn,
					CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))));
		}
	}

	public void animationDidStart(Object animation)
	{
		m_pEngine.m_bAnimating = true;
	}

	/**
	 * Completion callback for both charaFadeSub and loadGameView. A map carrying the character key
	 * applies the removed and added slot lists; a map with "LoadSaveData" loads that save. A null
	 * result only clears the animating flag.
	 */
	public void animationDidStop(Object  aniID, Object result)
	{
		m_pEngine.m_bAnimating = false;
		if (result == null) return ;
		
		HashMap dictInfo = (HashMap)result;
		if (dictInfo.get(_u6e8u6e6u6e4._۟ۦۥ(1930)) != null){
			
			Vector involkCharacterNums = (Vector)dictInfo.get(_u6e8u6e6u6e4._۟ۦۥ(1931));
			Vector involkCharacterNums2 = (Vector)dictInfo.get(_u6e8u6e6u6e4._۟ۦۥ(1924));
			
			// Same writes as the skipping branch of charaFadeSub: a removed slot gets register 14
			// set to 0, its flag cleared and 2870+i set to 65535, and an added slot gets register
			// 14 set to 256. Both places must change together.
			for (Object value : involkCharacterNums) {
				int nIndex = GlobalMacro.ObjectToInt(value);
				m_pEngine.SET_VAR_INT_VALUE(2614, 20, nIndex, 0);
				m_pEngine.SET_FLAG(2410 + nIndex, false);
				m_pEngine.SET_VAR_INT_VALUE(2870, 1, nIndex, 65535);
			}
			for(Object value : involkCharacterNums2)
			{
				int nIndex = GlobalMacro.ObjectToInt(value);
				m_pEngine.SET_VAR_INT_VALUE(2614, 20, nIndex, 256);
			}
		}
		
		HashMap data = (HashMap)dictInfo.get("LoadSaveData");
		if (data != null)
		{
			int slotIndex = GlobalMacro.ObjectToInt(data.get(_u6e8u6e6u6e4._۟ۦۥ(1943)));
			boolean bContinueGame = GlobalMacro.ObjectToBoolean(data.get(_u6e8u6e6u6e4._۟ۦۥ(1925)));
			GlobalMacro.ObjectToBoolean(data.get(_u6e8u6e6u6e4._۟ۦۥ(1768)));
			
			// Reads the slot index and continue flag that loadGameView stored under these keys.
			boolean bLoaded = m_pEngine.loadStart(slotIndex, bContinueGame);

	        if (m_pEngine.m_database.getEVReleaseCount() == 104 && !m_pEngine.FLAG(2600))
	        {
	            Vector<Object> vv=new Vector<Object>();
	            vv.add(_u6e8u6e6u6e4._۟ۦۥ(1926));
	            m_pEngine.setFlag_MailRecive(vv);
	            if (m_pEngine.m_pScriptParser.m_strCurrentScriptName.startsWith(_u6e8u6e6u6e4._۟ۦۥ(1739)))
	            {
	                m_pEngine.setValueForVarWithIndex(3310, 645);
	                m_pEngine.setFlag(2604, true);
	                m_pEngine.setValueForVarWithIndex(3302, 0);
	                m_pEngine.setFlag(2616, true);
	                m_pEngine.setFlag(2617, true);
	                
	                String strMovieFileName =GlobalMacro.toStringAny(m_pEngine.getValueForVariable(996));
	                
	                if (strMovieFileName.length() > 0)
	                {
	                    m_pEngine.playEFF(strMovieFileName, 100, 2, false);
	                }
	            }
	        }
		
	        // On a successful load, a full-screen curl view is added and, after 0.4 s, runs a
	        // one-second curl between named start and stop callbacks. effectDidStop then removes
	        // it and marks the game started.
	        if (bLoaded)
	        {
	            m_vwBackScreen = new CurlImageView();
	            m_vwBackScreen.initWithEngine(m_pEngine);
	            m_vwBackScreen.setPosition(0, 0);
	            m_vwBackScreen.setValue("debugInfo", _u6e8u6e6u6e4._۟ۦۥ(1927));
	            addSubview(m_vwBackScreen);
	            KDCurlTo aCurlTo = KDCurlTo.action(1);
	            Sequence action= Sequence.create(
	            		DelayAction.create(0.4F),
	            		CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1928)),
	            		CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)),
	            		aCurlTo,
	            		CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923)));
	            m_vwBackScreen.runAction(action);
	        }
	        else
	        {
	        	// A failed load still ends the wait: the waiting view is hidden, the phone trigger
	        	// hidden and the game marked started.
	        	hideWaittingView();
	            m_pEngine.m_pDisplay.disablePhoneTrigger(true);
	            m_game_start = true;
	        }
		}
	}
	
	public void animationPreview()
	{
		PreviewView vwPreviewView = (PreviewView)getChild(512);
		if(vwPreviewView != null)
		{
			vwPreviewView.blinkTouch();
		}
	}
	
	/**
	 * When skipping, the attachment view scrolls itself; otherwise phase 503 waits for input until
	 * didSeePageEnd resumes the script.
	 */
	public void attachKeyWait()
	{
		if(m_pEngine.isSkipping())
		{
			phoneAttachView.autoScroll();
			return;
		}
		m_pEngine.setGamePhase(503);
	}
	
	/**
	 * Entries from index 1 are two-digit pairs naming 1-based slots. For example, 31 means slot 2
	 * becomes visible and slot 0 hidden, both are drawn, and the slots are swapped. Bits 256<<slot
	 * mark used slots, so unless bKeep is set, every unused slot is cleared with initCHA.
	 */
	public void charaDisp(boolean bKeep, Vector<Object> vector)
	{
		int nUsed = 0;
		for(int i = 1;i < vector.size();i ++)
		{
			int nPair = GlobalMacro.ObjectToInt(vector.get(i));
			int nFirst = nPair / 10 - 1;
			int nSecond = nPair % 10 - 1;
			m_pEngine.setOnlyFlag(nFirst + 2410, true);
			m_pEngine.setOnlyFlag(nSecond + 2410, false);
			m_CHABUF[nFirst].drawCHA(0);
			m_CHABUF[nSecond].drawCHA(0);
			swapCHA(nSecond, nFirst);
			nUsed = nUsed | 256 << nFirst | 256 << nSecond;
		}
		if(!bKeep)
		{
			for(int i = 0;i < 8;i ++)
			{
				if((256 << i & nUsed) == 0)
				{
					m_pEngine.setOnlyFlag(i + 2410, false);
					initCHA(i);
				}
			}
		}
		// -1 in variable 322 means no fade length is pending; charaFadeSub and clearChara read it.
		m_pEngine.SET_VAR_INT_VALUE(322, 0, 0, -1);
		drawFeatheringLayer();
	}
	
	public void charaFade(int index, int opacity)
	{
		m_CHABUF[index].setOpacity(opacity);
	}
	
	/**
	 * Applies pending fade-ins and fade-outs to all eight character slots. The duration is
	 * variable 322 in 60 fps frames: a negative value falls back to 16 frames, about 0.27 s. Slot
	 * type (register 15) picks the target opacity, and per-slot state in 100+i selects fade in
	 * (1), fade out (2) or removal only (3).
	 */
	public void charaFadeSub()
	{
		int nFade = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(322, 0, 0));
		if(nFade < 0)
		{
			nFade = 16;
			m_pEngine.SET_VAR_INT_VALUE(322, 0, 0, 16);
		}
		Vector<Object> removeList = new Vector<Object>();
		Vector<Object> addList = new Vector<Object>();
		for(int i = 0;i < 8;i ++)
		{
			int nType = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2615, 20, i));
			int nState = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(100, 1, i));
			int nOpacity;
			switch(nType)
			{
				case 1:
				case 3:
					nOpacity = 256;
					break;
				case 2:
					nOpacity = 400;
					break;
				case 4:
					nOpacity = 271;
					break;
				case 5:
					nOpacity = 255;
					break;
				default:
					nOpacity = 0;
					break;
			}
			switch(nState)
			{
				case 1:
					charaFade(i, nOpacity);
					addList.add(Integer.valueOf(i));
					break;
				case 2:
					charaFade(i, 0);
					removeList.add(Integer.valueOf(i));
					break;
				case 3:
					removeList.add(Integer.valueOf(i));
					break;
				default:
					break;
			}
		}
		// Without skipping, register updates wait until animationDidStop receives the lists after
		// the timed action; when skipping they are written at once.
		if(!m_pEngine.isSkipping())
		{
			m_pEngine.m_bAnimating = true;
			HashMap<String, Object> info = new HashMap<>();
			info.put(_u6e8u6e6u6e4._۟ۦۥ(1930), Boolean.TRUE);
			info.put(_u6e8u6e6u6e4._۟ۦۥ(1931), removeList);
			info.put(_u6e8u6e6u6e4._۟ۦۥ(1924), addList);
			Sequence action = Sequence.create(FadeAction.create(nFade / 60.0F, 255),
					CallFuncWithObject.create(this, _u6e8u6e6u6e4._۟ۦۥ(1699), info));
			m_gameLayer.runAction(action);
		}
		else
		{
			for(Object value : removeList)
			{
				int nIndex = GlobalMacro.ObjectToInt(value);
				m_pEngine.SET_VAR_INT_VALUE(2614, 20, nIndex, 0);
				m_pEngine.SET_FLAG(nIndex + 2410, false);
				m_pEngine.SET_VAR_INT_VALUE(2870, 1, nIndex, 65535);
			}
			for(Object value : addList)
			{
				int nIndex = GlobalMacro.ObjectToInt(value);
				m_pEngine.SET_VAR_INT_VALUE(2614, 20, nIndex, 256);
			}
		}
	}
	
	public void checkThread()
	{
		if(!m_pEngine.FLAG(449))
		{
			quakeTextPanel(false);
		}
	}
	
	@Override
	public void didSeePageEnd(PhoneAttachView view)
	{
		m_pEngine.runScript();
	}
	
	/**
	 * Clears the stored login session and opens the account manager activity with two boolean
	 * extras set.
	 */
	public void doLogOut()
	{
		AuthSession.getInstance().clear(m_pEngine.m_pGameMain.getApplicationContext());
		Intent intent = new Intent(m_pEngine.m_pGameMain, CrunchyrollManagerActivity.class);
		intent.putExtra(_u6e8u6e6u6e4._۟ۦۥ(1937), true);
		intent.putExtra(_u6e8u6e6u6e4._۟ۦۥ(1938), true);
		m_pEngine.m_pGameMain.startActivity(intent);
	}
	
	public void phoneGetAdrMenuInfo() {
		phoneView.phoneGetAdrMenuInfo();
		
	}
	public void phoneGetMailInfo(boolean flag) {
		phoneView.phoneGetMailInfo();
		if (flag) {
			int mode = phoneView.mode;
			if ((mode == 3 || mode == 2) && m_pEngine.FLAG(2600)) {
				phoneView.drawPhoneDisplay();
			}
		}
	}
	public void phoneSetMailViewInfo() {
		phoneView.phoneSetMailViewInfo();
	}
	public void phoneSetMailViewInfo2() {
		phoneView.phoneSetMailViewInfo2();
	}
	public void phoneInit() {
		phoneView.PhoneInit();
	}

	public void phoneSDreset() {
		m_pEngine.SET_FLAG(2617, false);
		
	}
	/**
	 * Opens the dial pad as tag 40, pauses the script in phase 22 and clears the dialled-number
	 * string (2250). phoneDialPadDidInput undoes these steps.
	 */
	public void phoneInput() {
	    PhoneDialView dialView = new PhoneDialView();
	    dialView.initWithEngine(m_pEngine);
	    dialView.setTag(40);
	    insertView(dialView);
	    dialView.delegate = this;
	    m_pEngine.stopScript();
	    hideComma(true);
	    m_pEngine.setGamePhase(22);
	    m_pEngine.SET_VAR_STRING_VALUE(2250, 0, 0, new String());
	    phoneView.drawPhoneDisplay();
	    if (!m_pEngine.isSkipping()) {
	        transitionFade(0.5);
	    }
	}
	/**
	 * Removes the dial pad, returns to the phase that was active before phoneInput, shows the
	 * comma again and resumes the script.
	 */
	@Override
	public void phoneDialPadDidInput(PhoneDialView view) {
	    ((KDView) getChild(40)).removeFromParentAndCleanup(true);
	    if (!m_pEngine.isSkipping()) {
	        transitionFade(0.5);
	    }
	    m_pEngine.rollbackGamePhase();
	    hideComma(false);
	    m_pEngine.runScript();
	}
	@Override
	public void phoneDialPushButton(PhoneDialView view) {
	    phoneView.drawPhoneDisplay();
	}
	
	/**
	 * Only names with the expected prefix load a movie. The first six characters are dropped and
	 * the rest is lower-cased. The full name is kept in variable 506 so loadLastGameState can
	 * restore it. The layer is not inserted here; setMoivePri does that.
	 */
	public void loadEffectMovie(String strFileName)
	{
		String strMovieName;
		if (strFileName != null && strFileName.startsWith(_u6e8u6e6u6e4._۟ۦۥ(1942)))
		{
		    strMovieName = strFileName.substring(6).toLowerCase();
		    m_pEngine.setVarForKey(506, strFileName);
		}
		else
		{
		    strMovieName = null;
		}
		if (strMovieName != null)
		{
        	m_movieLayer = new MovieEffectLayer();
	        m_movieLayer.initWithMovieName(strMovieName, Rect2.make(0, 0, 800, 800));
		}
	}
	
	/**
	 * Null sender closes the phone, which requires open flag 2610. A non-null sender opens it when
	 * it is detached, setting flags 1600, 2600 and 2610 unless flag 2612 or 2600 already blocks
	 * that. When the phone is attached and open, the call falls through to the close path. The
	 * phone view itself is not attached here.
	 */
	public void triggerPhone(Object sender)
	{
		if(isAnimating()) return;
		if(m_phoneTrigger != null && !m_phoneTrigger.isTouchEnabled()) return ;
		
		if(sender == null)// close phone
		{
			if (!m_pEngine.getFlag(2610))
			{
				return;
			}
		}
		else
		{
			if (phoneView.getParent() == null)
			{
				if(m_pEngine.getFlag(2610)) return ;
				if(!m_pEngine.getFlag(2612) && !m_pEngine.getFlag(2600))
				{
					setReadModeMark(0);
					hideComma(true);
					m_pEngine.setFlag(1600, true);
					m_pEngine.setFlag(2600, true);
					m_pEngine.setFlag(2610, true);
					setReadModeMark(0);
					hideComma(true);
				}
				return ;
			}
			else
			{
				if (!m_pEngine.getFlag(2610))
				{
					return;
				}
			}
		}

		m_pEngine.setFlag(2600, false);
		m_pEngine.setFlag(2610, false);
		hideComma(false);
	}
	
	/**
	 * Completion callback for effects. Phases 1000 and 1008 start the message view's process, and
	 * 1008 also starts downloading voice pack 1; phase 1005 buys the selected product. The message
	 * view (tag 13312) must exist in phases 1000 and 1008.
	 */
	public void effectDidStop(Object sender)
	{
		m_pEngine.m_bAnimating = false;
		MessageView vwMessage = (MessageView)getChild(13312);
		if(m_pEngine.getGamePhase() == 1000)
		{
			vwMessage.startProcess();
		}
		else if(m_pEngine.getGamePhase() == 1005)
		{
			m_pEngine.buyProduct(m_pEngine.m_nProductID);
		}
		else if (m_pEngine.getGamePhase() == 1008) {
			m_pEngine.m_nVoicePak = 1;
			vwMessage.startProcess();
			m_pEngine.startDownLoad();
		}
		if (sender instanceof CurlImageView)
		{
			((KDView)sender).removeFromParentAndCleanup(true);
		}
		
		m_game_start = true;
		
	}
	public void effectWillStart()
	{
		m_pEngine.m_bAnimating = true;
	}
	
	public void shakeBG(int index)
	{
		m_BGBUF[index].shakeBG();
	}
	
	/**
	 * Shakes a visible character for 0.6 s around its current position.
	 */
	public void shakeCHA(int index)
	{
		if(m_CHABUF[index].getVisible())
		{
			
			ShakeAction a1 = ShakeAction.create(0.6f, m_CHABUF[index].getPosition(), 5,index % 2 == 0 ? 10 : 10);
			m_CHABUF[index].runAction(a1);
		}
	}
	
	public void stopQuake()
	{
		m_gameLayer.stopAllActions();
		m_gameLayer.setPosition(Point.of(0, 35));
	}
	
	/**
	 * true shakes the panel between start and stop callbacks; false stops its actions. Both leave
	 * flag 451 cleared.
	 */
	public void quakeTextPanel(boolean bIs)
	{
		if(null == m_vwTextPanel) return ;
		if(bIs)
		{
			ShakeAction action1 = ShakeAction.create(0.6f, m_vwTextPanel.getPosition(), 3, 10);
			Sequence sp = Sequence.create(
					CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1929)),
					action1,
					CallFuncWithObject.create(this, _u6e8u6e6u6e4._۟ۦۥ(1699), null));
			m_vwTextPanel.runAction(sp);
		}
		else
		{
			m_vwTextPanel.stopAllActions();
			m_pEngine.SET_FLAG(451, false);
		}
		m_pEngine.SET_FLAG(451, false);
		
	}
	
	
	public void shakeXCHA(int index)
	{
		if(m_CHABUF[index].getVisible())
		{
			ShakeAction a1 = ShakeAction.create(0.6f, m_CHABUF[index].getPosition(), 5, 10);
			m_CHABUF[index].runAction(a1);
		}
		
	}
	
	public void shakeCHAAll()
	{
		for(int i = 0;i < 8;i ++)
		{
			shakeCHA(i);
		}
	}
	
	/**
	 * Each shake lasts 0.03·duration seconds and runs twice, then a named callback runs. For
	 * example, duration 20 gives two 0.6 s shakes with count 20.
	 */
	public void shakeAll(float duration)
	{
		ShakeAction action1 = ShakeAction.create(0.03f * duration, m_gameLayer.getPosition(), 10, (int)duration);
		Sequence sp = Sequence.create(action1, action1, CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1971)));
		m_gameLayer.runAction(sp);
	}
	/**
	 * (0,35) is the game layer's home position below the top bar.
	 */
	public void shakeDidStop(Object obj)
	{
		m_gameLayer.setPosition(Point.of(0, 35));
	}
	
	/**
	 * Maps each changed variable to the layer it belongs to and marks it for redraw. The ranges
	 * are tested in this order: background 2400+20·n (rows 0–16), background backup 1200+10·n
	 * (rows 0–8), character 2600+20·n (rows 0–19), character backup 1300+10·n (rows 0–7), mask
	 * 2329+7·n, mask offset 1482+n. Example: 2445 is background 2, row 5; 2336 fails the first
	 * four ranges and becomes mask 1, row 0.
	 */
	public void checkRedrawGameLayer()
	{
		Integer pTrue = new Integer(_u6e8u6e6u6e4._۟ۦۥ(1510));
		String strRedrawKey = _u6e8u6e6u6e4._۟ۦۥ(1700);
		for(Object pObj : GlobalMacro.emptyIfNull(m_changedVarArray))
		{
			int varIndex = GlobalMacro.ObjectToInt(pObj);
			KDView pLayer = null;
			int num = 0;
			int temp = varIndex - 2400;
			num = temp / 20;
			int row = temp % 20;
			// BG registers
			if(!(num >= 0 && num <= 7 && row >= 0 && row <= 16))
			{
				temp = varIndex - 1200;
				num = temp / 10;
				row = temp % 10;
				// BG backup registers
				if(!(num >= 0 && num <= 7 && row >= 0 && row <= 8))
				{
					temp = varIndex - 2600;
					num = temp / 20;
					row = temp % 20;
					// CHA registers
					if(!(num >= 0 && num <= 7 && row >= 0 && row <= 19))
					{
						temp = varIndex - 1300;
						num = temp / 10;
						row = temp % 10;
						// CHA backup registers
						if(!(num >= 0 && num <= 7 && row >= 0 && row <= 7))
						{
							temp = varIndex - 2329;
							num = temp / 7;
							row = temp % 7;
							// MASK registers
							if(!(num >= 0 && num < 3 && row >= 0 && row <= 6))
							{
								num = varIndex - 1482;
								// MASK offset registers
								if(!(num >= 0 && num < 3))
								{
									continue;
								}
								else
								{
									pLayer = m_MASKBUF[num];
								}
							}
							else
							{
								pLayer = m_MASKBUF[num];
							}
						}
						else
						{
							pLayer = m_CHABUF[num];
						}
					}
					
					else
					{
						pLayer = m_CHABUF[num];
					}
						
				}
				
				else
				{
					pLayer = m_BGBUF[num];
				}
				
			}
			else
			{
				pLayer = m_BGBUF[num];
			}
			
			pLayer.setValue(strRedrawKey, pTrue);
				
		}
		
		// Flags 2400–2407 mark background layers and 2410–2417 mark character layers for redraw.
		for(Object pObj : GlobalMacro.emptyIfNull(m_changedFlagArray))
		{
			int flagIndex = GlobalMacro.ObjectToInt(pObj);
			int col = 0;
			KDView pLayer = null;
			col = flagIndex - 2400;
			KDView pLayer2 = null;
			if(col >= 0 && col <= 7) pLayer = m_BGBUF[col];
			
			col = flagIndex - 2410;
			if(col >= 0 && col <= 7) pLayer2 = m_CHABUF[col];
			
			if(pLayer != null) pLayer.setValue(strRedrawKey, pTrue);
			if(pLayer2 != null) pLayer2.setValue(strRedrawKey, pTrue);
			
		}
	}
	
	/**
	 * Shows a system message, pauses the script in phase 18 and fades the root in over 0.2 s;
	 * remomveViewDidStop's phase-18 case resumes the script.
	 */
	public void drawSystemMes(String strMes)
	{
		SystemMes	vwSystemMes = new SystemMes();
		vwSystemMes.initSystemMes(m_pEngine, strMes);
		addSubview(vwSystemMes);
		m_pEngine.setGamePhase(18);
		m_pEngine.stopScript();
		transitionFade(0.2);

	}
	
	/**
	 * Messages 12 (show, with the text in a bundle) and 13 (hide) go to the engine's handler
	 * rather than this view's.
	 */
	public void showWaittingView(String strWaittingMes)
	{
		Message ms = new Message();
	    ms.what = 12;
	    Bundle b = new Bundle();
	    b.putString(_u6e8u6e6u6e4._۟ۦۥ(1973), strWaittingMes);
	    ms.setData(b);
	    m_pEngine.handler.sendMessage(ms);
	}
	
	public void hideWaittingView()
	{
		Message ms = new Message();
	    ms.what = 13;
	    m_pEngine.handler.sendMessage(ms);
	}
	public void removeTextLog()
	{
		KDNode vwMainTab = (TextLog)getChild(4352);
		if(vwMainTab == null) return ;
		FadeAction fad = FadeAction.create(0.5f, 0);

		vwMainTab.runAction(Sequence.create(
				CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1957)),
				fad,
				CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1958))));
		m_phoneTrigger.setIsTouchEnabled(true);
	}
	/**
	 * Adds the text log at opacity 10, fades it in over 0.2 s, and blocks touches on this view and
	 * the phone trigger. After 500 ms, message 2 calls enableScrollLog.
	 */
	public void loadTextLog()
	{
		TextLog vwMainTab = new TextLog();
		vwMainTab.initTextLog(m_pEngine);
		vwMainTab.setOpacity(10);
		insertView(vwMainTab);
		
		FadeAction fad = FadeAction.create(0.2f, 255);

		vwMainTab.runAction(Sequence.create(
				CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)),
				fad,
				CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))));
		
		setIsTouchEnabled(false);
		m_phoneTrigger.setIsTouchEnabled(false);
		
		Message ms = new Message();
	    ms.what = 2;
	    handler.sendMessageDelayed(ms, 500);
	}
	
	public void clearAnimateValues()
	{
		m_changedVarArray = null;
		m_changedFlagArray = null;
	}
	
	public void initAnimateValues()
	{
		m_changedVarArray =  new Vector<Object>();
		m_changedFlagArray = new Vector<Object>();
	}
	
	/**
	 * Showing the date marks every mail read and inserts the date view at tag 46 only if it is not
	 * already attached.
	 */
	public void showDate(boolean var)
	{
		if (var)
		{
		    m_pEngine.m_database.setUnreadAllMail(null);
		    if (m_dateView.getParent() == null)
		    {
		        m_dateView.setTag(46);
		        insertLayer(m_dateView);
		    }
		}
		else
		{
		    m_dateView.removeFromParentAndCleanup(false);
		}
	}
	public void disablePhoneTrigger(boolean var)
	{
		m_phoneTrigger.setVisible(!var);
	}
	
	
	/**
	 * A truthy obj captures the game layer up to the priority in variable 3170 and posts its
	 * bitmap as message 14 after dt milliseconds; otherwise message 15 is posted at once.
	 */
	public void run3DEffect(Object obj,int dt)
	{
		if(GlobalMacro.ObjectToBoolean(obj))
		{
			CachedImage image = getScreenImage(GlobalMacro.
					ObjectToInt(m_pEngine.VAR_INT_VALUE(3170, 0, 0)));
			Message ms = new Message();
		    ms.what = 14;
		    ms.obj = image.getBitmap();
		    m_pEngine.handler.sendMessageDelayed(ms, dt);
		 }
		else
	     {
			Message ms = new Message();
		    ms.what = 15;
		    m_pEngine.handler.sendMessage(ms);	
	     }
	}
	public void runScriptIfAnimationEnded(GameEngine engine)
	{
		if(m_Animate == 0)
		{
			engine.runScript();
		}
	}
	public void addMovieControl()
	{
		m_pEngine.m_movPlayer.m_bMovieControl = true;
	}
	public void removeMovieControl()
	{
		m_pEngine.m_movPlayer.m_bMovieControl = false;
	}
	
	
	
	
	/**
	 * While the engine's 3D backup flag is nonzero, a node at or above the 3D view's tag is made
	 * visible again.
	 */
	public void checkHidden3D(KDView node)
	{
		if(m_pEngine.m_isViewBackuped_3D != 0)
		{
			if(m_vw3DEffect != null)
			{
				int dept = (Integer) m_vw3DEffect.getTag();
				if(node.getTag() >= dept) node.setIsHidden(false);
			}
		}
	}
	
	/**
	 * Inserts before the first child with a larger tag, so equal tags keep their insertion order.
	 * Example: with child tags 2, 46 and 256, tag 40 goes to index 1 and tag 259 is appended.
	 */
	public void insertView(KDView node)
	{
		List<KDNode> lst = this.getChildren();
		int tag = node.getTag();
		boolean inserted = false;
		node.removeFromParentAndCleanup(false);
		for(int i = 0;i < lst.size();i ++)
		{
			if(((KDView)(lst.get(i))).getTag() > tag)
			{
				insertSubview(node, i);
				inserted = true;
				break;
			}
		}
		
		if(!inserted) addSubview(node);
		
		checkHidden3D(node);
	}
	
	/**
	 * Places a node in the game world. When capture slot (variable 3271 minus 1) is set, its
	 * background flag is on, a capture layer exists and the node's tag is at or below the priority
	 * in variable 3270, the node goes inside the capture layer. Otherwise it goes into the game
	 * layer, ordered by tag like insertView. Example: 3271 = 3 gives slot 2 and checks flag 2402.
	 */
	public void insertLayer(KDView node)
	{
		int cap = GlobalMacro.ObjectToInt((m_pEngine.VAR_INT_VALUE(3271, 0, 0))) - 1;
		if(cap >= 0)
		{
			int pri = GlobalMacro.ObjectToInt((m_pEngine.VAR_INT_VALUE(3270, 0, 0)));
			if(node.getTag() <= pri && m_pEngine.FLAG(2400 + cap) && m_captureLayer != null)
			{
				m_captureLayer.insertSubviewWithTag(node);
			}
			else
			{
				float tag = node.getTag();
				node.removeFromParentAndCleanup(false);
				List<KDNode> lst = m_gameLayer.getChildren();
				int vec_idx = 0;
				boolean inserted = false;
				if(lst != null)
				{
					// Iterates over an array copy because insertSubview changes the live child
					// list.
					for(Object pTemp : lst.toArray())
					{
						KDNode pBit = (KDNode)pTemp;
						if(pBit.getTag() > tag)
						{
							m_gameLayer.insertSubview(node, vec_idx);
							inserted = true;
							break;
						}
						vec_idx ++;
					}
				}
				if(!inserted) m_gameLayer.addSubview(node);
				
				checkHidden3D(node);
			}
		}
		
		else
		{
			float tag = node.getTag();
			node.removeFromParentAndCleanup(false);
			List<KDNode> lst = m_gameLayer.getChildren();
			int vec_idx = 0;
			boolean inserted = false;
			if(lst != null)
			{
				for(Object pTemp : lst.toArray())
				{
					KDNode pBit = (KDNode)pTemp;
					if(pBit.getTag() > tag)
					{
						m_gameLayer.insertSubview(node, vec_idx);
						inserted = true;
						break;
					}
					vec_idx ++;
				}
			}
			if(!inserted) m_gameLayer.addSubview(node);
			
			checkHidden3D(node);
		}
	}
	
	/**
	 * Re-routes every game-world node for the current capture slot. Nulling m_captureLayer first
	 * makes insertLayer send the old capture children back to the game layer. The new capture
	 * background is then set, and each game-layer node is re-inserted so those within the priority
	 * move into it.
	 */
	public void drawCaptureLayer(boolean bDraw)
	{
		int m_idx = GlobalMacro.ObjectToInt((m_pEngine.VAR_INT_VALUE(3271, 0, 0))) - 1;
		
		if(m_pEngine.FLAG(2470))
		{
			int effect_type = GlobalMacro.ObjectToInt((
					m_pEngine.VAR_INT_VALUE(3170, 0, 0)));
			if(m_vw3DEffect != null)
			{
				MatrixPaletteRenderer renderer = (MatrixPaletteRenderer)m_vw3DEffect.getRenderer();
				renderer.setEffectBitmap(getScreenImage(effect_type).getBitmap());
			}
		}
		if(m_captureLayer != null)
		{
			List<KDNode> nodes = m_captureLayer.getChildren();
			m_captureLayer = null;
			
			Object[] objs;
			if(nodes != null)
			{
				objs = nodes.toArray();
				for(Object obj : objs)
				{
					insertLayer((KDView)obj);
				}
			}
		}
		
		if((m_idx) < 0)
		{
			m_captureLayer = null;
		}
		else
		{
			m_captureLayer = m_BGBUF[m_idx];
			m_captureLayer.imageBuffer = null;
			List<KDNode> nodes = m_gameLayer.getChildren();
			Object[] objs;
			if(nodes != null)
			{
				objs = nodes.toArray();
				for(Object obj : objs)
				{
					insertLayer((KDView)obj);
				}
			}
		}
	}
	
	
	/**
	 * Makes the panel fully visible; only a newly attached panel gets the 0.3 s root fade, and the
	 * fade is skipped while skipping.
	 */
	public void drawTextPanel()
	{
	    m_vwTextPanel.setOpacity(255);
	    m_vwTextPanel.setVisible(true);
		if(m_vwTextPanel.getParent() == null)
		{
			insertView(m_vwTextPanel);
			if (m_pEngine.isSkipping() == false)
			{
				transitionFade(0.3);
			}
		}
	}
	public void hideTextPanel()
	{
		if(null == m_vwTextPanel || m_vwTextPanel.getParent() == null) return ;
		if(m_pEngine.isSkipping() == false)
		{
			FadeAction fout = FadeAction.create(0.3f, 0);
			
			Sequence action = Sequence.create(CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1929)),
					fout,
					CallFuncWithObject.create(this, _u6e8u6e6u6e4._۟ۦۥ(1699), null));
			m_vwTextPanel.runAction(action);
		}
		else
		{
			m_vwTextPanel.setOpacity(0);
		}
		
	}
	
	public void hideComma(boolean bHide)
	{
		if(m_vwTextPanel != null)
		{
			m_vwTextPanel.hiddenComma(bHide);
		}
	}
	
	public void clearTextPanel()
	{
		if(m_vwTextPanel != null)
		{
			m_vwTextPanel.initMessageCanvas();
			m_vwTextPanel.initOldMessData();
		}
	}
	
	/**
	 * Replaces the panel with a fresh one that is not inserted; makeTextPanel or drawTextPanel
	 * attaches it.
	 */
	public void createTextPanel()
	{
		if(m_vwTextPanel != null)
		{
			this.m_vwTextPanel.removeFromParentAndCleanup(false);
			this.m_vwTextPanel = null;
		}
		this.m_vwTextPanel = new TextPanel();
		this.m_vwTextPanel.initTextPanel(m_pEngine);
		this.m_vwTextPanel.initMessageCanvas();
	}
	
	public void makeTextPanel()
	{
		if(m_vwTextPanel == null)
		{
			m_vwTextPanel = new TextPanel();
			m_vwTextPanel.initTextPanel(m_pEngine);
		}
		m_vwTextPanel.initMessageCanvas();
		drawTextPanel();
		setReadModeMark(m_pEngine.m_nReadMode);
	}
	
	/**
	 * True while any bit of m_Animate is set; triggerPhone and sendMessage do nothing in that
	 * case.
	 */
	public boolean isAnimating()
	{
		return m_Animate != 0;
	}
	
	public void redrawDateView()
	{
	}
	
	/**
	 * Example: index 3 clears bit value 8, and setAnimateFlagWithIndex(3) sets it.
	 */
	public void resetAnimateFlagWithIndex(int index)
	{
		m_Animate &= ~(1 << index);

	}
	
	public void setAnimateFlagWithIndex(int index)
	{
		m_Animate |= (1 << index);
	}
	
	/**
	 * Renders this view and then every child, in child order, into a new 800×480 ARGB bitmap.
	 */
	public Bitmap getScreenCapture()
	{
		Bitmap image1 = Bitmap.createBitmap(800, 480, 
				Bitmap.Config.ARGB_8888);
		Canvas context = new Canvas(image1);
		
		draw(context);
		if(children_ != null)
		{
			for(int i = 0;i < children_.size();i ++)
			{
				children_.get(i).visit(context);
			}
		}
		return image1;
	}
	
	
	/**
	 * Draws only game-layer children with tag at or below pri that are visible and not fully
	 * transparent, into a bitmap as wide as the game layer and 450 px tall. pri -1 returns a blank
	 * image. isRGB565 selects the smaller pixel format.
	 */
	public CachedImage getScreenImage(int pri, boolean isRGB565)
	{
		Size sz = m_gameLayer.getFrame().size;
		Bitmap image1 = Bitmap.createBitmap( (int)(sz.width), 450, 
				isRGB565?Bitmap.Config.RGB_565:Bitmap.Config.ARGB_8888);
		Canvas context = new Canvas(image1);
		if(pri != -1)
		{
			List<KDNode> lst = m_gameLayer.getChildren();
			for(Object pNode : GlobalMacro.emptyIfNull(lst))
			{
				KDView pLay = (KDView)pNode;
				if(pLay.getTag() <= pri &&
						pLay.getOpacity() != 0 && 
						pLay.getVisible())
				{
					pLay.visit_all(context);
				}
			}
		}
		
		return CachedImage.fromBitmap(image1);
	}
	
	public CachedImage getScreenImage(int pri)
	{
		Size sz = m_gameLayer.getFrame().size;
		Bitmap image1 = Bitmap.createBitmap( (int)(sz.width), 450, 
				Bitmap.Config.ARGB_8888);
		Canvas context = new Canvas(image1);
		if(pri != -1)
		{
			List<KDNode> lst = m_gameLayer.getChildren();
			for(Object pNode : GlobalMacro.emptyIfNull(lst))
			{
				KDView pLay = (KDView)pNode;
				if(pLay.getTag() <= pri &&
						pLay.getOpacity() != 0 && 
						pLay.getVisible())
				{
					pLay.visit_all(context);
				}
			}
		}
		
		return CachedImage.fromBitmap(image1);
	}
	
	
	public void drawPhoneCapture()
	{
		if (m_pEngine.isSkipping()) return;
		phoneView.capturePhoneDisplay();
	}
	
	
	/**
	 * Returns 0 when no progress view (tag 13824) is shown.
	 */
	public int getProgressType()
	{
		ProgressView view = (ProgressView)getChild(13824);
		if(view != null) return view.getType();
		return 0;
	}
	
	/**
	 * Types the current message into the panel one step at a time and blocks the calling thread
	 * until the panel reports completion. The per-step delay is variable 2178 divided by the
	 * message length when msec is -1 (1000 over 50 characters gives 20 ms), otherwise (110 −
	 * msec)·0.5 (msec 50 gives 30 ms).
	 */
	public void messageDisplay(int msec)
	{
		if(m_bNeedTextPanelClearAlignment)
		m_vwTextPanel.clearAlignment();
		
		float fPerTime;
		
		if(msec == -1)
		{
			fPerTime = GlobalMacro.ObjectToInt(
					m_pEngine.VAR_INT_VALUE(2178, 0, 0)
					) / (float)m_pEngine.m_stMess.strMes.length();
		}
		else
		{
			fPerTime = (110.0f - msec) * 0.5f;
		}
		
		
		// The shared text lock guards the panel's text. Taking it per step, not across the loop,
		// lets other holders run between steps.
		Lock drawTextLock = GlobalMacro.m_drawTextLock;
		drawTextLock.lock();
		try
		{
			m_vwTextPanel.setMessageText(this.m_pEngine.m_stMess.strMes);
			m_vwTextPanel.setChrName(this.m_pEngine.m_stMess.strName);
		}
		finally
		{
			drawTextLock.unlock();
		}
		
		// The thread runs at maximum priority while typing and gets its old priority back
		// afterwards.
		int priority = Thread.currentThread().getPriority();
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		while (!m_vwTextPanel.m_bDrawComplete)
		{
			drawTextLock = GlobalMacro.m_drawTextLock;
			drawTextLock.lock();
			try
			{
				m_vwTextPanel.drawMessageText();
			}
			finally
			{
				drawTextLock.unlock();
			}
			
			try {
				Thread.sleep((long)fPerTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		}
		
		Thread.currentThread().setPriority(priority);
		// Phase 7 is undone first, then phase 8 marks the message as fully shown.
		if (m_pEngine.getGamePhase() == 7)
		m_pEngine.rollbackGamePhase();
		m_pEngine.setGamePhase(8);
		m_pEngine.m_bQuickRead = false;
		
		// In manual reading the script pauses and the comma reappears to wait for input; auto and
		// skip modes keep the script running.
		if ((!m_pEngine.isAuto()) && (!m_pEngine.isSkipping()))
		{
			m_pEngine.stopScript();
			hideComma(false);
		}
			
		if ((GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2305, 0, 0)) != 1) || !m_pEngine.m_stMess.strMes.endsWith("%p"))
		{
		    m_bNeedTextPanelClearAlignment = true;
		}
		else
		{
		    m_bNeedTextPanelClearAlignment = false;
		}
	}
	
	/**
	 * Looks up the mail whose index is in variable 3307 and switches the attachment view to manual
	 * mode with that mail's attachment count.
	 */
	public void nextAttachView() {
		
		int nAttachNum;
		
		int mail = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
		
		nAttachNum = PhoneMailView.MailData.getMailAttach(m_pEngine.m_database.getMail(mail));
		setPhoneAttachMode(PhoneAttachView.ATT_MODE_MAMUAL, nAttachNum);
		
	}
	
	/**
	 * Ends an alert: clears the view's animating flag and the interrupt set by sendMessage, then
	 * removes the alert.
	 */
	public void onRemoveAlert(Object obj)
	{
		m_bAnimating = false;
		m_pEngine.m_bInterruptMes = false;
		((KDView)obj).removeFromParentAndCleanup(true);
	}
	
	public void onRemoveViewStop(Object obj)
	{
		KDNode pLayer = (KDView)obj;
		if(pLayer != null) pLayer.removeFromParentAndCleanup(true);
		m_pEngine.m_bAnimating = false;
		m_pEngine.getGamePhase();
	}
	
	public void onScaleEnd()
	{
		m_pEngine.m_pDisplay.m_bAnimating = false;
	}
	
	public void onShowAlert(Object obj)
	{
		m_bAnimating = false;
		AlertView vAlert = (AlertView)obj;
		vAlert.setScale(1.0F);
		vAlert.setOpacity(255);
	}
	
	/**
	 * Opening follows flag 1600: rotated and interactive above the game layer at tag 258, or
	 * upright and non-interactive in the game layer at the tag from variable 3342. Closing
	 * re-enables interaction before close.
	 */
	public void openPhone(boolean bOpen)
	{
		if(bOpen)
		{
			if(phoneView.getParent() != null)
			{
				phoneView.removeFromParentAndCleanup(false);
			}
			if(m_pEngine.FLAG(1600))
			{
				phoneView.setRotation(-90.0F);
				phoneView.setScale(1.5F, 1.56F);
				phoneView.setTag(258);
				phoneView.setFrame(Rect2.make(368.0F, -128.0F, 335.0F, 640.0F));
				insertView(phoneView);
				phoneView.setInteractionEnable(true);
			}
			else
			{
				phoneView.setScale(1.0F, 1.0F);
				phoneView.setRotation(0.0F);
				int tag = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3342, 0, 0));
				phoneView.setTag(tag);
				phoneView.setFrame(Rect2.make(538.0F, -40.0F, 262.0F, 500.0F));
				insertLayer(phoneView);
				phoneView.setInteractionEnable(false);
			}
			phoneView.open();
		}
		else
		{
			phoneView.setInteractionEnable(true);
			phoneView.close();
		}
	}
	
	/**
	 * Reapplies the window size, then scales this view to AppHolder.scale over 0.5 s; the
	 * display's animating flag stays set until the scale-end callback.
	 */
	public void reLayoutView()
	{
		AppHolder.getInstance().setWinSize(AppHolder.getInstance().getWinSize().width, AppHolder.getInstance().getWinSize().height, true);
		float scale = AppHolder.scale;
		runAction(Sequence.create(ScaleTo.create(0.5F, scale, scale), CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1945))));
		m_pEngine.m_pDisplay.m_bAnimating = true;
	}
	
	/**
	 * Shrinks and fades the message view over 0.2 s, then calls the callback chosen by id. Ids 0,
	 * 4 and 10 use the remove-stop callback, several ids re-show the view through
	 * removeMessageStopN, and unknown ids pass an empty name. The phase is rolled back before any
	 * id-specific phase change.
	 */
	public void removeMessageView(int id)
	{
		
		MessageView vwMessageView = (MessageView)(getChild(13312));
		if(vwMessageView != null)
		{
			m_pEngine.rollbackGamePhase();
			vwMessageView.stopProgress();
			vwMessageView.m_nType = id;
			SpawnAction spawn = SpawnAction.create(
			FadeAction.create(0.2f, 0),
			ScaleTo.create(0.2f, 0.1f, 0.1f)
			);
			String strNextCall = _u6e8u6e6u6e4._۟ۦۥ(1948);
			String strRemoveStop = _u6e8u6e6u6e4._۟ۦۥ(1949);
			switch (id)
			{
				case 0:
					strNextCall = strRemoveStop;
					break;
				case 1:
					break;
				case 2:
					strNextCall = _u6e8u6e6u6e4._۟ۦۥ(1956);
					break;
				case 3:
					strNextCall = _u6e8u6e6u6e4._۟ۦۥ(1955);
					break;
				case 4:
					// Phase 1002 makes the remove-stop callback return to the store.
					m_pEngine.setGamePhase(1002);
					strNextCall = strRemoveStop;
					break;
				case 7:
					strNextCall = _u6e8u6e6u6e4._۟ۦۥ(1953);
					break;
				case 8:
					strNextCall = _u6e8u6e6u6e4._۟ۦۥ(1952);
					break;
				case 9:
					strNextCall = _u6e8u6e6u6e4._۟ۦۥ(1951);
					break;
				case 10:
					resetStoreView();
					strNextCall = strRemoveStop;
					break;
				case 12:
					strNextCall = _u6e8u6e6u6e4._۟ۦۥ(1950);
					break;
				case 13:
					m_pEngine.setGamePhase(1009);
					vwMessageView.stopProgress();
					break;
				case 14:
					m_pEngine.setGamePhase(1011);
					vwMessageView.stopProgress();
					break;
				case 82:
					strNextCall = _u6e8u6e6u6e4._۟ۦۥ(1954);
					break;
				default:
					strNextCall = "";
					break;
			}
			
			vwMessageView.runAction(Sequence.create(
					CallFuncVoid.create(this, "removeMessageStart"),
					spawn,
					CallFunc.create(this, strNextCall)
					));
			
		}
		
	}

	public void removeMessageStart()
	{
		m_pEngine.m_bAnimating = true;
	}
	
	/**
	 * Detaches the view; in phase 1002, set by removeMessageView's case 4, it rolls back and
	 * reopens the store.
	 */
	public void removeMessageStop(Object obj)
	{
		KDNode  pLayer = (KDView)obj;
		if(pLayer != null) pLayer.removeFromParentAndCleanup(false);
		m_pEngine.m_bAnimating = false;
		if(m_pEngine.getGamePhase() == 1002)
		{
			m_pEngine.rollbackGamePhase();
			loadStoreView();
		}
	}
	
	/**
	 * Re-shows the same message view instead of removing it: layout reset, scale 0.1 and opacity
	 * 0, then growth to 1.2 over 0.15 s between named callbacks. The other numbered re-show
	 * callbacks repeat this, some first setting a phase.
	 */
	public void removeMessageStop1(Object obj)
	{
		MessageView vwMessageView = (MessageView)obj;
		if(vwMessageView != null)
		{
			vwMessageView.resetLayout();
			vwMessageView.setScale(0.1f, 0.1f);
			vwMessageView.setOpacity(0);
			SpawnAction spawn = SpawnAction.create(FadeAction.create(0.15f, 255), ScaleTo.create(0.15f, 1.2f, 1.2f));
			vwMessageView.runAction(Sequence.create(
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1944)),
					spawn,
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1947))));
		}
	}
	
	public void removeMessageStop12(Object obj)
	{
		MessageView vwMessageView = (MessageView)obj;
		if(vwMessageView != null)
		{
			vwMessageView.resetLayout();
			vwMessageView.setScale(0.1f, 0.1f);
			vwMessageView.setOpacity(0);
			SpawnAction spawn = SpawnAction.create(FadeAction.create(0.15f, 255), ScaleTo.create(0.15f, 1.2f, 1.2f));
			vwMessageView.runAction(Sequence.create(
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1944)),
					spawn,
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1947))));
		}
	}
	
	public void removeMessageStop2(Object obj)
	{
		MessageView vwMessageView = (MessageView)obj;
		if(vwMessageView != null)
		{
			vwMessageView.resetLayout();
			vwMessageView.setScale(0.1f, 0.1f);
			vwMessageView.setOpacity(0);
			SpawnAction spawn = SpawnAction.create(FadeAction.create(0.15f, 255), ScaleTo.create(0.15f, 1.2f, 1.2f));
			vwMessageView.runAction(Sequence.create(
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1944)),
					spawn,
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1947))));
		}
	}
	
	public void removeMessageStop3(Object obj)
	{
		MessageView vwMessageView = (MessageView)obj;
		if(vwMessageView != null)
		{
			vwMessageView.resetLayout();
			vwMessageView.setScale(0.1f, 0.1f);
			vwMessageView.setOpacity(0);
			SpawnAction spawn = SpawnAction.create(FadeAction.create(0.15f, 255), ScaleTo.create(0.15f, 1.2f, 1.2f));
			vwMessageView.runAction(Sequence.create(
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1944)),
					spawn,
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1947))));
		}
	}
	
	public void removeMessageStop7(Object obj)
	{
		MessageView vwMessageView = (MessageView)obj;
		if(vwMessageView != null)
		{
			vwMessageView.resetLayout();
			vwMessageView.setScale(0.1f, 0.1f);
			vwMessageView.setOpacity(0);
			SpawnAction spawn = SpawnAction.create(FadeAction.create(0.15f, 255), ScaleTo.create(0.15f, 1.2f, 1.2f));
			vwMessageView.runAction(Sequence.create(
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1944)),
					spawn,
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1947))));
		}
	}
	
	public void removeMessageStop8(Object obj)
	{
		MessageView vwMessageView = (MessageView)obj;
		if(vwMessageView != null)
		{
			m_pEngine.setGamePhase(1006);
			vwMessageView.resetLayout();
			vwMessageView.setScale(0.1f, 0.1f);
			vwMessageView.setOpacity(0);
			SpawnAction spawn = SpawnAction.create(FadeAction.create(0.15f, 255), ScaleTo.create(0.15f, 1.2f, 1.2f));
			vwMessageView.runAction(Sequence.create(
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1944)),
					spawn,
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1947))));
		}
	}
	
	/**
	 * After the store's delete confirmation in phase 1004, removes voice pack files. Product 0
	 * deletes voice02.pak to voice11.pak. Any other product deletes its own file, for example
	 * product 3 deletes voice03.pak, and product 10 also deletes voice11.pak. Download state is
	 * then reset.
	 */
	public void removeMessageStop82(Object obj)
	{
		KDNode  pLayer = (KDView)obj;
		if(pLayer != null) pLayer.removeFromParentAndCleanup(false);
		m_pEngine.m_bAnimating = false;
		if(m_pEngine.getGamePhase() == 1004)
		{
		    if(m_pEngine.m_nProductID == 0)
		    {
		    	for(int i = 2;i < 12;i ++)
		    	{
		    		new File(PathConfig.basePath + String.format("voice%02d.pak", Integer.valueOf(i))).delete();
		    	}
		    }
		    else
		    {
		    	new File(PathConfig.basePath + String.format("voice%02d.pak", Integer.valueOf(m_pEngine.m_nProductID))).delete();
				if(m_pEngine.m_nProductID == 10)
				{
					new File(PathConfig.basePath + String.format("voice%02d.pak", Integer.valueOf(m_pEngine.m_nProductID + 1))).delete();
				}
		    }
		    
		    m_pEngine.m_resourcedownloader.m_nResDownState = 0;
		    DownloadService.getInstance().reset();
		    m_pEngine.m_nDownloadPhase = 0;
		}
	}
	
	public void removeMessageStop9(Object obj)
	{
		MessageView vwMessageView = (MessageView)obj;
		if(vwMessageView != null)
		{
			m_pEngine.setGamePhase(1007);
			vwMessageView.resetLayout();
			vwMessageView.setScale(0.1f, 0.1f);
			vwMessageView.setOpacity(0);
			SpawnAction spawn = SpawnAction.create(FadeAction.create(0.15f, 255), ScaleTo.create(0.15f, 1.2f, 1.2f));
			vwMessageView.runAction(Sequence.create(
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1944)),
					spawn,
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1947))));
		}
	}
	
	/**
	 * Returns true only when it created a new progress view (tag 13824), which starts with type -1
	 * and fades in over 0.3 s.
	 */
	public boolean showProgress()
	{
		ProgressView progress = (ProgressView)(getChild(13824));
		if(progress == null)
		{
			progress = new ProgressView();
			progress.initProgressView(m_pEngine);
			addSubview(progress);
			
			progress.setType(-1);
			progress.setOpacity(0);
			
			FadeAction fin = FadeAction.create(0.3F, 255);
			CallFunc start = CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1929));
			CallFuncWithObject fun = CallFuncWithObject.create(this, _u6e8u6e6u6e4._۟ۦۥ(1699), null);
			progress.runAction(Sequence.create(
					start,
					fin, fun));
			return true;
		}
		
		return false;
			 
	}
	public void removeProgress()
	{
		ProgressView progress = (ProgressView)(getChild(13824));
		if(progress != null)
		{
			progress.removeFromParentAndCleanup(true);
		}	 
	}
	
	public void setProgress(int nProgress)
	{
		ProgressView progress = (ProgressView)(getChild(13824));
		if(progress != null)
		{
			progress.setProgress(nProgress);
		}
	}
	
	/**
	 * Comments naming either matched file are rewritten to the shown voice10(1).pak or
	 * voice10(2).pak names before display.
	 */
	public void setProgressComment(String strComment)
	{
		if(strComment.indexOf(_u6e8u6e6u6e4._۟ۦۥ(1964)) != -1)
		{
			strComment = strComment.replaceAll(_u6e8u6e6u6e4._۟ۦۥ(1965), "voice10(1).pak");
		}
		else if(strComment.indexOf(_u6e8u6e6u6e4._۟ۦۥ(1966)) != -1)
		{
			strComment = strComment.replaceAll(_u6e8u6e6u6e4._۟ۦۥ(1967), "voice10(2).pak");
		}
		ProgressView progress = (ProgressView)(getChild(13824));
		if(progress != null)
		{
			progress.setProgressComment(strComment);
		}
	}
	
	public void setProgressType(int nType)
	{
		ProgressView progress = (ProgressView)(getChild(13824));
		if(progress != null)
		{
			progress.setType(nType);
		}
	}
	
	public void loadBG(int index, String strFileName)
	{
		m_BGBUF[index].loadBG(strFileName);
	}
	/**
	 * Loads the background named in the source slot's string register (2416+20·src) into the
	 * destination layer.
	 */
	public void copyBG(int src, int dst)
	{
		String bgname = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2416, 20, src));
		m_BGBUF[dst].loadBG(bgname);
	}
	
	/**
	 * Resets a background slot's registers to defaults, clears its flag and detaches its layer.
	 * Register 8 is 1 for slot 0 and 15 for others, register 13 is 255 and register 15 is 16.
	 * Example: index 3 uses registers 2460–2476, backup 1230–1238, flag 2403 and extra 2588–2589.
	 */
	public void initBG(int index)
	{
		int nReg = index * 20 + 2400;
		int nBup = index * 10 + 1200;
		int nFlag = index + 2400;
		Integer zero = 0;
		m_pEngine.SET_FLAG(nFlag, false);
		m_pEngine.setOnlyFlag(nFlag, false);
		m_pEngine.setOnlyVarValue(nReg + 0, zero);
		m_pEngine.setOnlyVarValue(nReg + 1, zero);
		m_pEngine.setOnlyVarValue(nReg + 2, zero);
		m_pEngine.setOnlyVarValue(nReg + 3, zero);
		m_pEngine.setOnlyVarValue(nReg + 4, zero);
		m_pEngine.setOnlyVarValue(nReg + 5, zero);
		m_pEngine.setOnlyVarValue(nReg + 6, zero);
		m_pEngine.setOnlyVarValue(nReg + 8, index == 0 ? Integer.valueOf(1) : Integer.valueOf(15));
		m_pEngine.setOnlyVarValue(nReg + 9, zero);
		m_pEngine.setOnlyVarValue(nReg + 11, zero);
		m_pEngine.setOnlyVarValue(nReg + 16, _u6e8u6e6u6e4._۟ۦۥ(745));
		m_pEngine.setOnlyVarValue(nReg + 10, zero);
		m_pEngine.setOnlyVarValue(nReg + 12, zero);
		m_pEngine.setOnlyVarValue(nReg + 13, 255);
		m_pEngine.setOnlyVarValue(nReg + 14, zero);
		m_pEngine.setOnlyVarValue(nReg + 15, 16);
		m_pEngine.setOnlyVarValue(nBup + 0, zero);
		m_pEngine.setOnlyVarValue(nBup + 1, zero);
		m_pEngine.setOnlyVarValue(nBup + 2, zero);
		m_pEngine.setOnlyVarValue(nBup + 3, zero);
		m_pEngine.setOnlyVarValue(nBup + 4, zero);
		m_pEngine.setOnlyVarValue(nBup + 5, zero);
		m_pEngine.setOnlyVarValue(nBup + 6, zero);
		m_pEngine.setOnlyVarValue(nBup + 7, zero);
		m_pEngine.setOnlyVarValue(nBup + 8, zero);
		int nExt = index * 2;
		m_pEngine.setOnlyVarValue(nExt + 2582, zero);
		m_pEngine.setOnlyVarValue(nExt + 2583, zero);
		m_BGBUF[index].stopAnimating();
		m_BGBUF[index].removeFromParentAndCleanup(false);
		m_BGBUF[index].resetBGLayer();
	}
	
	/**
	 * When this background is the capture layer and is now fully transparent, its children move
	 * into the game layer so they are drawn there.
	 */
	public void redrawBG(int index)
	{
		m_BGBUF[index].drawBG(0);
		if(m_BGBUF[index] == m_captureLayer)
		{
			if(m_BGBUF[index].getOpacity() == 0)
			{
				List<KDNode> nodes = m_BGBUF[index].getChildren();
				
				Object[] objs;
				if(nodes != null)
				{
					objs = nodes.toArray();
					for(Object obj : objs)
					{
						m_gameLayer.insertSubviewWithTag((KDView)obj);
					}
				}
			}
		}
		
	}
	public void shakeBGAll()
	{
		for(int i = 0;i < 8;i ++)
		{
			shakeBG(i);
		}
	}
	/**
	 * Variable 2354 is the blur strength, and 0 removes the layer. The layer is detached before
	 * the capture so it does not blur a copy of itself, then reinserted one tag below the priority
	 * in 2351. Skipping leaves an existing feather layer as it is.
	 */
	public void drawFeatheringLayer()
	{
		int opacity = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2354, 0, 0));
		if (opacity == 0)
		{
			m_featherLayer.setImage(null);
		    m_featherLayer.removeFromParentAndCleanup(false);
		    return;
		}
		
		if (m_pEngine.isSkipping()) return;
		
		int priority = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2351, 0, 0));
		m_featherLayer.setTag(priority - 1);
		m_featherLayer.removeFromParentAndCleanup(false);
		
		CachedImage image = getScreenImage(priority - 1);
		m_featherLayer.setImage( imageWithBlur(image, opacity) );
		if (m_featherLayer.getParent() == null) insertLayer(m_featherLayer);
		
	}
	
	public void loadFace(int index, int face)
	{
		m_CHABUF[index].loadFace(face);
	}
	
	public void loadPose(int index, int pose)
	{
		m_CHABUF[index].loadPose(pose);
	}
	
	public void loadCHA(int index, String strFileName)
	{
		m_CHABUF[index].loadCHA(strFileName);
	}
	
	/**
	 * nMask is not read; only the background layer's mask image is reloaded.
	 */
	public void loadMask(int index, int nMask)
	{
		m_BGBUF[index].loadMaskImage();
	}
	
	public void copyCHA(int src, int dst)
	{
		String chaname = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2618, 20, src));
		m_CHABUF[dst].loadCHA(chaname);
	}
	
	/**
	 * Resets a character slot to defaults and fades its layer out. Registers 8, 9 and 10 are left
	 * unchanged; 10 is the priority read by setCHAPri and swapCHA. Example: index 2 writes
	 * registers 2640–2659 (except those three), backup 1320–1327, and sets 2872 to 65535.
	 */
	public void initCHA(int index)
	{
		int nReg = index * 20 + 2600;
		int nBup = index * 10 + 1300;
		Integer zero = 0;
		m_pEngine.setOnlyFlag(index + 2410, false);
		m_pEngine.setOnlyVarValue(index + 2870, 65535);
		m_pEngine.setOnlyVarValue(nReg + 0, 640.0F);
		m_pEngine.setOnlyVarValue(nReg + 1, 360);
		m_pEngine.setOnlyVarValue(nReg + 2, zero);
		m_pEngine.setOnlyVarValue(nReg + 3, zero);
		m_pEngine.setOnlyVarValue(nReg + 4, zero);
		Integer thousand = 1000;
		m_pEngine.setOnlyVarValue(nReg + 5, thousand);
		m_pEngine.setOnlyVarValue(nReg + 6, thousand);
		Integer full = 255;
		m_pEngine.setOnlyVarValue(nReg + 7, full);
		m_pEngine.setOnlyVarValue(nReg + 11, zero);
		m_pEngine.setOnlyVarValue(nReg + 12, 1);
		m_pEngine.setOnlyVarValue(nReg + 13, zero);
		m_pEngine.setOnlyVarValue(nReg + 14, zero);
		m_pEngine.setOnlyVarValue(nReg + 15, zero);
		m_pEngine.setOnlyVarValue(nReg + 16, zero);
		m_pEngine.setOnlyVarValue(nReg + 17, 16);
		m_pEngine.setOnlyVarValue(nReg + 18, new String(_u6e8u6e6u6e4._۟ۦۥ(745)));
		m_pEngine.setOnlyVarValue(nReg + 19, full);
		m_pEngine.setOnlyVarValue(nBup + 0, zero);
		m_pEngine.setOnlyVarValue(nBup + 1, zero);
		m_pEngine.setOnlyVarValue(nBup + 2, zero);
		m_pEngine.setOnlyVarValue(nBup + 3, zero);
		m_pEngine.setOnlyVarValue(nBup + 4, zero);
		m_pEngine.setOnlyVarValue(nBup + 5, zero);
		m_pEngine.setOnlyVarValue(nBup + 6, zero);
		m_pEngine.setOnlyVarValue(nBup + 7, zero);
		m_CHABUF[index].stopAllActions();
		m_CHABUF[index].m_bAnimating = false;
		m_CHABUF[index].removeFromParentAndCleanupWithFade(false);
		m_CHABUF[index].resetCHALayer();
	}
	
	public void redrawCHA(int index)
	{
		m_CHABUF[index].drawCHA(0);
	}
	/**
	 * var holds one bit per slot at 256<<i. For example, 1280 (256 + 1024) clears slots 0 and 2. A
	 * positive frame count in variable 322 fades them over count/60 s unless skipping, and 322
	 * then returns to -1.
	 */
	public void clearChara(int var)
	{
		int fading = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(322, 0, 0));
		if(fading > 0 && !m_pEngine.isSkipping())
		{
			transitionFadeForChara(fading / 60.0F);
		}
		
		for(int i = 0;i < 8;i ++)
		{
			if((var & (256 << i)) != 0)
			{
				m_pEngine.setOnlyFlag(2410 + i, false);
				m_CHABUF[i].drawCHA(0);
				initCHA(i);
			}
		}
		m_pEngine.SET_VAR_INT_VALUE(322, 0, 0, -1);
	}
	/**
	 * Marks changed layers, then redraws only the marked ones. With fading, the frame count is
	 * variable 2, halved in letter-reading mode (30 becomes 15). That needs m_pCurrentEngine to be
	 * set.
	 */
	public void redrawGameView(boolean fading)
	{
		int fadeFrame = 0;
		
		checkRedrawGameLayer();
		if(fading)
		{
			fadeFrame = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(2));
			Log.i("fadetime=","-------------fadetime="+fadeFrame);
			if (m_pCurrentEngine.m_bIsReadLetterMode)
			{
				fadeFrame/=2;
				Log.i("fadetime=","------lettermode-------fadetime="+fadeFrame);
			}
			
		}
		
		String strRedrawKey = _u6e8u6e6u6e4._۟ۦۥ(1700);
		for(int i = 0;i < 8;i ++)
		{
			if(GlobalMacro.ObjectToBoolean(GlobalMacro.toStringAny(m_BGBUF[i].getValue(strRedrawKey))))
			{
				m_BGBUF[i].drawBG(fadeFrame);
			}
			if(GlobalMacro.ObjectToBoolean(GlobalMacro.toStringAny(m_CHABUF[i].getValue(strRedrawKey))))
			{
				m_CHABUF[i].drawCHA(fadeFrame);
			}
		}
		for(int i = 0;i < 3;i ++)
		{
			if(GlobalMacro.ObjectToBoolean(GlobalMacro.toStringAny(m_MASKBUF[i].getValue(strRedrawKey))))
			{
				m_MASKBUF[i].drawMask(fadeFrame);
			}
		}
		
		if(fading)
		{
			GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(2));
		}
	}
	
	public void refreshSaveView(int nType)
	{
		SaveLoadView vwSaveLoadView = (SaveLoadView)(getChild(3072));
		if(vwSaveLoadView != null)
		{
			vwSaveLoadView.refreshSaveView(nType);
		}
	}
	
	/**
	 * Frees the movie layer, detaches all game-layer children and releases every pooled layer,
	 * leaving the pools null until initGameLayer. Children are removed from the end so the loop
	 * stays correct if the list shrinks.
	 */
	public void releaseGameLayer()
	{
		if(m_movieLayer != null)
		{
			m_movieLayer.stopEffect();
			m_movieLayer.removeFromParentAndCleanup(true);
			m_movieLayer = null;
		}
		List<KDNode> nodes = m_gameLayer.getChildren();
		if(nodes != null)
		{
			for(int i = nodes.size() - 1;i >= 0;i --)
			{
				nodes.get(i).removeFromParentAndCleanup(false);
			}
		}
		for(int i = 0;i < 8;i ++)
		{
			if(m_BGBUF[i] != null)
			{
				m_BGBUF[i].cleanup();
				m_BGBUF[i] = null;
			}
			if(m_CHABUF[i] != null)
			{
				m_CHABUF[i].cleanup();
				m_CHABUF[i] = null;
			}
		}
		for(int i = 0;i < 3;i ++)
		{
			if(m_MASKBUF[i] != null)
			{
				m_MASKBUF[i].cleanup();
				m_MASKBUF[i] = null;
			}
		}
		if(m_featherLayer != null)
		{
			m_featherLayer.removeFromParentAndCleanup(true);
			m_featherLayer = null;
		}
	}
	
	/**
	 * Called after a panel fades out. It removes the panel that belongs to the current phase and
	 * returns to the previous phase, for example help at tag 2304 in phase 3. If tag 3328 is
	 * present in phases 5, 6, 9 or 23, only that view is removed and the phase stays. Returning to
	 * the title (phase 1 or 2) restarts its music.
	 */
	public void remomveViewDidStop()
	{
		m_pEngine.m_bAnimating = false;
		int gamePhase = m_pEngine.getGamePhase();
		KDNode child;
		PreviewView vwPreviewView;
		switch(gamePhase)
		{
			case 3:
				child = (KDView)getChild(2304);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				vwPreviewView = (PreviewView)getChild(512);
				if(vwPreviewView != null)
				{
					vwPreviewView.startEffect();
					vwPreviewView.hideMainMenu(false);
				}
				break;
			case 4:
				child = (KDView)getChild(2560);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				break;
			case 13:
				child = (KDView)getChild(3584);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				vwPreviewView = (PreviewView)getChild(512);
				if(vwPreviewView != null)
				{
					vwPreviewView.startEffect();
					vwPreviewView.hideMainMenu(false);
				}
				break;
			case 5:
			case 23:
				child = (KDView)getChild(3328);
				if(child != null)
				{
					child.removeFromParentAndCleanup(true);
					return;
				}
				child = (KDView)getChild(2816);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				break;
			case 6:
				child = (KDView)getChild(3328);
				if(child != null)
				{
					child.removeFromParentAndCleanup(true);
					return;
				}
				child = (KDView)getChild(3072);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				break;
			case 14:
				child = (KDView)getChild(5376);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				break;
			case 9:
				child = (KDView)getChild(3328);
				if(child != null)
				{
					child.removeFromParentAndCleanup(true);
					return;
				}
				child = (KDView)getChild(2048);
				if(child != null) child.removeFromParentAndCleanup(false);
				// Leaving the in-game menu either restores the comma for a waiting message (back
				// phase 8) or resumes the script, then resets the phase stack to 8.
				if(m_pEngine.getBackGamePhase() == 8)
				{
					m_vwTextPanel.hideCommaForMenu(false);
				}
				else
				{
					m_pEngine.runScript();
				}
				m_pEngine.clearGamePhase();
				m_pEngine.setGamePhase(8);
				break;
			case 15:
				child = (KDView)getChild(8448);
				if(child != null) child.removeFromParentAndCleanup(true);
				vwPreviewView = (PreviewView)getChild(512);
				if(vwPreviewView != null)
				{
					vwPreviewView.startEffect();
				}
				m_pEngine.rollbackGamePhase();
				break;
			case 17:
				child = (KDView)getChild(5888);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				break;
			case 20:
				child = (KDView)getChild(9728);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				break;
			case 2:
			case 1:
				child = (KDView)getChild(512);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				break;
			case 24:
				child = (KDView)getChild(12544);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				break;
			case 25:
				child = (KDView)getChild(12800);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				break;
			case 18:
				child = (KDView)getChild(9984);
				if(child != null) child.removeFromParentAndCleanup(true);
				m_pEngine.rollbackGamePhase();
				m_pEngine.runScript();
				break;
			default:
				break;
		}
		if(m_pEngine.getGamePhase() == 2 || m_pEngine.getGamePhase() == 1)
		{
			m_pEngine.playBGM(_u6e8u6e6u6e4._۟ۦۥ(1881), -1);
		}
	}
	
	/**
	 * Shrinks the alert to 0 while fading it over 0.2 s, then removes it through a named callback.
	 */
	public void removeAlertView()
	{
		KDNode vAlert = (AlertView)getChild(13568);
		if(vAlert != null)
		{
			m_bAnimating = true;
			vAlert.runAction(Sequence.create(
					SpawnAction.create(ScaleTo.create(0.25F, 0.0F), FadeAction.create(0.2F, 0)),
					CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1946))));
		}
	}
	
	public void removeAllAction()
	{
		List<KDNode> nodes = getChildren();
		for(int i = 0;i < nodes.size();i ++)
		{
			((KDView)nodes.get(i)).stopAllActions();
		}
		stopAllActions();
	}
	
	public void removeView(int nTag)
	{
		KDNode view = (KDView)getChild(nTag);
		if(view == null) return;
		FadeAction fadout = FadeAction.create(0.5F, 0);
		view.runAction(Sequence.create(
				CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1957)),
				fadout,
				CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1958))));
	}
	
	public void removeViewWillStart()
	{
		m_pEngine.m_bAnimating = true;
	}
	
	/**
	 * Captures layers up to priority 41 in RGB_565, scales to 145×90, stores the PNG bytes as the
	 * save icon and frees both bitmaps.
	 */
	public void saveIconData()
	{
		CachedImage screenImage = getScreenImage(41, true);
		Bitmap icon = Bitmap.createScaledBitmap(screenImage.getBitmap(), 145, 90, true);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
		m_pEngine.m_database.m_arrIconData = stream.toByteArray();
		CachedImage.releaseIfUnused(screenImage);
		icon.recycle();
	}
	
	public void transitionFade(double duration)
	{
		runAction(Sequence.create(FadeAction.create((float)duration, 255)));
	}
	
	/**
	 * Unscheduling first keeps a single pending end callback even when fades overlap.
	 */
	public void transitionFadeForChara(double duration)
	{
		String strSelector = _u6e8u6e6u6e4._۟ۦۥ(1939);
		EventScheduler.instance().unschedule(strSelector, this);
		EventScheduler.instance().schedule(strSelector, this, (float)duration, false);
		m_transitionFadeChara = duration;
	}
	
	public void endTransitionFadeChara(float dt)
	{
		EventScheduler.instance().unschedule(_u6e8u6e6u6e4._۟ۦۥ(1939), this);
		m_transitionFadeChara = 0;
	}
	
	/**
	 * Replaces any alert (tag 13568) with one for the given code, choosing its string resource by
	 * language index 0–2. It scales to 1.2 while fading in over 0.25 s, then to 1.0, and
	 * onShowAlert settles it. Codes with no case add the alert without calling initAlertView. Code
	 * 17 uses alert type 2 with the internal-memory text.
	 */
	public void sendMessage(int message, long size)
	{
		if(isAnimating()) return ;
		m_pEngine.m_bInterruptMes = true;
		
		GameView vGame = this;
		AlertView vAlert = (AlertView) vGame.getChild(13568);
		if(vAlert != null)
		{
			vAlert.removeFromParentAndCleanup(true);
		}
		vAlert = new AlertView();
		int langIndex = GlobalMacro.getLangIndex();
		switch(message)
		{
		case 0:
			vAlert.initAlertView(0, PathConfig.getString(AppHolder.activity, 
					(new int[]{R.string.msg_chk_sdcard,
					R.string.msg_chk_sdcard_en,
					R.string.msg_chk_sdcard_ko})[langIndex]));
			break;
		case 1:
			vAlert.initAlertView(1, PathConfig.getString(AppHolder.activity, 
					(new int[]{R.string.msg_chk_resource1,
					R.string.msg_chk_resource1_en,
					R.string.msg_chk_resource1_ko})[langIndex]) + 
					PathConfig.formatSize(size) + 
					PathConfig.getString(AppHolder.activity, 
					(new int[]{R.string.msg_chk_resource2,
					R.string.msg_chk_resource2_en,
					R.string.msg_chk_resource2_ko})[langIndex])
					);
			break;
		case 2:
			vAlert.initAlertView(2, PathConfig.getString(AppHolder.activity, 
				(new int[]{R.string.msg_sdcard_memory,
				R.string.msg_sdcard_memory_en,
				R.string.msg_sdcard_memory_ko})[langIndex]));
			break;
		case 3:
			vAlert.initAlertView(3, PathConfig.getString(AppHolder.activity, 
					(new int[]{R.string.msg_network_error,
					R.string.msg_network_error_en,
					R.string.msg_network_error_ko})[langIndex]));
			break;
		case 4:
			vAlert.initAlertView(4, PathConfig.getString(AppHolder.activity, 
					(new int[]{R.string.msg_extract_error,
					R.string.msg_extract_error_en,
					R.string.msg_extract_error_ko})[langIndex]));
			break;
		case 5:
			vAlert.initAlertView(5, PathConfig.getString(AppHolder.activity, 
					(new int[]{R.string.msg_confrim_exit,
					R.string.msg_confrim_exit_en,
					R.string.msg_confrim_exit_ko})[langIndex]));
			break;
		case 6:
			vAlert.initAlertView(6, PathConfig.getString(AppHolder.activity, 
					(new int[]{R.string.msg_network_error1,
					R.string.msg_network_error1_en,
					R.string.msg_network_error1_ko})[langIndex]));
			break;
		case 7:
			vAlert.initAlertView(7, PathConfig.getString(AppHolder.activity, 
					(new int[]{R.string.msg_return_title,
					R.string.msg_return_title_en,
					R.string.msg_return_title_ko})[langIndex]));
			break;
		case 8:
			vAlert.initAlertView(8, PathConfig.getString(AppHolder.activity, 
				(new int[]{R.string.msg_load,
				R.string.msg_load_en,
				R.string.msg_load_ko})[langIndex]));
			break;
		case 9: {
				int index = GlobalMacro.getLangIndex();
				vAlert.initAlertView(9, PathConfig.getString(AppHolder.activity, 
						(new int[]{R.string.msg_save,
						R.string.msg_save_en,
						R.string.msg_save_ko})[index]));
			}
			break;
		case 10: {
				int index = GlobalMacro.getLangIndex();
				vAlert.initAlertView(10, PathConfig.getString(AppHolder.activity, 
						(new int[]{R.string.msg_resave,
						R.string.msg_resave_en,
						R.string.msg_resave_ko})[index]));
			}
			break;
		case 11:
			vAlert.initAlertView(11, "");
			break;
		case 12:
			vAlert.initAlertView(12, PathConfig.getString(AppHolder.activity, 
					(new int[]{R.string.msg_openfeint,
					R.string.msg_openfeint_en,
					R.string.msg_openfeint_ko})[langIndex]));
			break;
		case 13:
			vAlert.initAlertView(13, PathConfig.getString(AppHolder.activity, 
			(new int[]{R.string.msg_download_exit,
					R.string.msg_download_exit_en,
					R.string.msg_download_exit_ko})[langIndex]));
			break;
		case 14:
			vAlert.initAlertView(14, PathConfig.getString(AppHolder.activity, 
			(new int[]{R.string.msg_extract_exit,
					R.string.msg_extract_exit_en,
					R.string.msg_extract_exit_ko})[langIndex]));
			break;
		case 15:
			vAlert.initAlertView(15, PathConfig.getString(AppHolder.activity, 
				(new int[]{R.string.msg_daylimit,
				R.string.msg_daylimit_en,
				R.string.msg_daylimit_ko})[langIndex]));
			break;
		case 16:
			vAlert.initAlertView(16, PathConfig.getString(AppHolder.activity, 
				(new int[]{R.string.msg_fulllimit,
				R.string.msg_fulllimit_en,
				R.string.msg_fulllimit_ko})[langIndex]));
			break;
		case 17:
			vAlert.initAlertView(2, PathConfig.getString(AppHolder.activity, 
				(new int[]{R.string.msg_internal_memory,
				R.string.msg_internal_memory_en,
				R.string.msg_internal_memory_ko})[langIndex]));
			break;
		case 18: {
				int index = GlobalMacro.getLangIndex();
			    if (0 == index) {
			        vAlert.initAlertView(18, "アプリを再起動してください。");
			    }else if (1 == index) {
			        vAlert.initAlertView(18, "Restart the app.");
			    }else if (2 == index) {
			        vAlert.initAlertView(18, "앱 재시작");
			    }
			}
			break;
		case 20:
			vAlert.initAlertView(20, PathConfig.getString(AppHolder.activity, 
			(new int[]{R.string.msg_confrim_init,
					R.string.msg_confrim_init_en,
					R.string.msg_confrim_init_ko})[langIndex]));
			break;
		default:
			break;
		}
		addSubview(vAlert);
		m_bAnimating = true;
		vAlert.setScale(0.0f);
	
		SpawnAction s =  SpawnAction.create(
				ScaleTo.create(0.25f, 1.2f),
				FadeAction.create(0.2f, 255));
		vAlert.runAction(Sequence.create(
			s,
			ScaleTo.create(0.1f, 1.0f),
			CallFunc.create(this, "onShowAlert")));
	}
	
	
	/**
	 * Replaces the message view, starting it at scale 0.1 and opacity 0 and growing it to 1.2 over
	 * 0.15 s; aniMessageStop then settles it at 1.0.
	 */
	public void  loadMessageView(int nType)
	{
		KDNode messageView = (MessageView)getChild(13312);
		if(messageView != null) messageView.removeFromParentAndCleanup(false);
		MessageView vwMessageView = new MessageView();
		vwMessageView.initMessageView(m_pEngine, nType);
		vwMessageView.setScale(0.1f, 0.1f);
		vwMessageView.setOpacity(0);
		insertView(vwMessageView);
		SpawnAction spawn = SpawnAction.create(
				FadeAction.create(0.15f, 255),
				ScaleTo.create(0.15f, 1.2f, 1.2f)
				);
		vwMessageView.runAction(Sequence.create(
			CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1944)),
			spawn,
			CallFuncVoid.create(this, "aniMessageStop")));
	}
	
	/**
	 * Each load*View method follows the same pattern: create, insert, fade in over 0.5 s between
	 * named callbacks, and enter the phase that remomveViewDidStop maps back to the view's tag.
	 * Help also pauses the title preview.
	 */
	public void  loadHelpView()
	{
		HelpView vwHelpView = new HelpView();
		vwHelpView.initHelpView(m_pEngine);
		vwHelpView.setOpacity(1);
		PreviewView vwPreviewView = (PreviewView)(getChild(512));
		if(vwPreviewView != null)
		{
			vwPreviewView.stopEffect();
			vwPreviewView.hideMainMenu(true);
		}
		
		insertView(vwHelpView);
		
		FadeAction fadin = FadeAction.create(0.5f, 255);
		
		vwHelpView.runAction(Sequence.create(
		 CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)),
		 fadin,
		 CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))));
		
		m_pEngine.setGamePhase(3);
		
	}
	
	public void  removeInfoView()
	{
		InfoView vwInfoView = (InfoView)(getChild(3584));
		if(vwInfoView == null) return ;
		fadeRemoveView(vwInfoView, 0.5);
		m_pEngine.rollbackGamePhase();
		PreviewView vwPreviewView = (PreviewView)(getChild(512));
		if(vwPreviewView != null)
		{
			vwPreviewView.startEffect();
			vwPreviewView.hideMainMenu(false);
		}
	}
	
	public void  removeHelpView()
	{
		HelpView vwHelpView = (HelpView)(getChild(2304));
		if(vwHelpView == null) return ;
		fadeRemoveView(vwHelpView, 0.5);
		m_pEngine.rollbackGamePhase();
		PreviewView vwPreviewView = (PreviewView)(getChild(512));
		if(vwPreviewView != null)
		{
			vwPreviewView.startEffect();
			vwPreviewView.hideMainMenu(false);
		}
	}
	public void  loadClearListView()
	{
		ClearListView vwClearListView = new ClearListView();
		vwClearListView.initWithEngine(m_pEngine);
		insertView(vwClearListView);
		vwClearListView.setOpacity(1);
		
		FadeAction fadin = FadeAction.create(0.5f, 255);
		vwClearListView.runAction(Sequence.create(
				CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)), 
					fadin,
				CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))
				)
				);
	    m_pEngine.setGamePhase(25);
	}
	
	public void  loadAchievementView()
	{
		AchievementView vwAchievementView = new AchievementView();
		vwAchievementView.initWithEngine(m_pEngine);
		insertView(vwAchievementView);
		vwAchievementView.setOpacity(1);
		
		FadeAction fadin = FadeAction.create(0.5f, 255);
		vwAchievementView.runAction(Sequence.create(
		 CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)), 
			fadin,
		 CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))
		 )
		 );
	    m_pEngine.setGamePhase(24);
	}
	
	public void  loadTipsView()
	{
		TipsView vwTipsView = new TipsView();
		vwTipsView.initTipsView(m_pEngine);
		insertView(vwTipsView);
		vwTipsView.setOpacity(1);
		
		FadeAction fadin = FadeAction.create(0.5f, 255);
		vwTipsView.runAction(Sequence.create(
				CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)),
				fadin,
				CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))
				));
	    m_pEngine.setGamePhase(20);
	}
	public void  loadCGLibraryView()
	{
		AlbumPage vwAlbumPage = new AlbumPage();
		vwAlbumPage.initAlbumPage(m_pEngine);
		insertView(vwAlbumPage);
		vwAlbumPage.setOpacity(1);
		
		FadeAction fadin = FadeAction.create(0.5f, 255);
		vwAlbumPage.runAction(Sequence.create(
		 CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)),
		 fadin,
		 CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))));
	    m_pEngine.setGamePhase(14);
	}
	
	public void loadConfigView() {
		ConfigView vwConfigView = new ConfigView();
		vwConfigView.initConfigView(m_pEngine);
		insertView(vwConfigView);
		vwConfigView.setOpacity(1);
		
		FadeAction fadin = FadeAction.create(0.5f, 255);
		vwConfigView.runAction(Sequence.create(
		 CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)),
		 fadin,
		 CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))));
	    m_pEngine.setGamePhase(4);
	}
	
	/**
	 * Reuses an existing store view (tag 13056) after resetting its cells. Phase 1004 is the phase
	 * removeMessageStop82 checks before deleting packs.
	 */
	public void  loadStoreView()
	{
	    StoreView vwStoreView2 = (StoreView)(this.getChild(13056));
	    
	    if(vwStoreView2 == null)
	    {
	    	vwStoreView2 = new StoreView();
	    	vwStoreView2.initStoreView(m_pEngine);
	    }
	    else
	    {
	    	vwStoreView2.resetProductCell();
	    }
	    
	    if(vwStoreView2.getParent() == null)
	    {
	    	insertView(vwStoreView2);
	    }
	    
		vwStoreView2.setOpacity(1);
		removeProgress();
		FadeAction fadin = FadeAction.create(0.5f, 255);
		vwStoreView2.runAction(Sequence.create(
				 CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1929)),
				 fadin,
				 CallFuncWithObject.create(this, _u6e8u6e6u6e4._۟ۦۥ(1699), null)));
		
	    m_pEngine.setGamePhase(1004);
		PreviewView vwPreviewView = (PreviewView)(getChild(512));
		if(vwPreviewView != null)
		{
			vwPreviewView.stopEffect();
			vwPreviewView.hideMainMenu(true);
		}
		m_pEngine.m_bTitle = false;
	}
	
	public void resetStore()
	{
		StoreView vwStoreView = (StoreView)(getChild(13056));
	    if(vwStoreView != null)
		{
			vwStoreView.resetProductCell();
		}
	}
	
	public void resetStoreView()
	{
		StoreView vwStoreView = (StoreView)(getChild(13056));
	    if(vwStoreView == null) return ;
		vwStoreView.resetProductCell();
	}
	 
	public void removeStoreView()
	{
		StoreView vwStoreView = (StoreView)(getChild(13056));
		if(vwStoreView == null) return ;
		fadeRemoveView(vwStoreView, 0.5);
		m_pEngine.rollbackGamePhase();
		
		PreviewView vwPreviewView = (PreviewView)(getChild(512));
		if(vwPreviewView != null)
		{
			vwPreviewView.startEffect();
			vwPreviewView.hideMainMenu(false );
		}
	}
	
	public void  loadMovieView()
	{
		m_pEngine.playBGM(_u6e8u6e6u6e4._۟ۦۥ(1881),-1);
		MovieView vwMovieView = new MovieView();
		vwMovieView.initMovieView(m_pEngine);
		insertView(vwMovieView);
		vwMovieView.setOpacity(1);
		
		FadeAction fadin = FadeAction.create(0.5f, 255);
		vwMovieView.runAction(Sequence.create(
		 CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)),
		 fadin,
		 CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))));
	    m_pEngine.setGamePhase(15);
	}
	
	public void  loadMusicView()
	{
		m_pEngine.removeAllSound();
		MusicView vwMusicView = new MusicView();
		vwMusicView.initMusicView(m_pEngine);
		insertView(vwMusicView);
		vwMusicView.setOpacity(1);
		
		FadeAction fadin = FadeAction.create(0.5f, 255);
		vwMusicView.runAction(Sequence.create(
		 CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)),
		 fadin,
		 CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))));
	    m_pEngine.setGamePhase(17);
	}
	

	/**
	 * Type 0 enters phase 6, type 1 phase 5 and type 2 phase 23.
	 */
	public void loadSaveLoadView(int nType)
	{
		SaveLoadView vwSaveLoadView = new SaveLoadView();
		vwSaveLoadView.initSaveLoadView(m_pEngine, nType);
		vwSaveLoadView.setOpacity(1);
		insertView(vwSaveLoadView);
		
		FadeAction fadin = FadeAction.create(0.5f, 255);
		vwSaveLoadView.runAction(Sequence.create(
				 CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1922)),
				 fadin,
				 CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1923))));
		if(nType == 0)
		{
			m_pEngine.setGamePhase(6);
		}
		else if(nType == 1)
		{
			m_pEngine.setGamePhase(5);
		}
		else if(nType == 2)
		{
			m_pEngine.setGamePhase(23);
		}
	}
	
	public void loadTitleView()
	{
		PreviewView vwPreviewView = (PreviewView)(getChild(512));
		if(vwPreviewView != null)
		{
			vwPreviewView.showMainMenu();
			m_pEngine.rollbackGamePhase();
			m_pEngine.setGamePhase(2);
		}
	}
	
	/**
	 * Sets the engine animating for the fade; onRemoveViewStop detaches the view and clears the
	 * flag.
	 */
	public void fadeRemoveView(KDView view, double fDelay)
	{
		m_pEngine.m_bAnimating = true;
		FadeAction fadout = FadeAction.create((float)fDelay, 0);
		view.runAction(Sequence.create(
				CallFunc.create(this, _u6e8u6e6u6e4._۟ۦۥ(1929)),
				fadout,
				CallFunc.create(this, "onRemoveViewStop")));
	}
	
	/**
	 * Rebuilds the screen, then fades the root in over 0.5 s. animationDidStop receives the slot
	 * data under "LoadSaveData" and performs the load after the fade.
	 */
	public void loadGameView(int nSlotIndex, boolean bContinueGame,boolean bStart)
	{
		resetGameView();
		HashMap dictInfo = new HashMap();
		
		dictInfo.put(_u6e8u6e6u6e4._۟ۦۥ(1943), nSlotIndex);
		dictInfo.put(_u6e8u6e6u6e4._۟ۦۥ(1925), bContinueGame);
		dictInfo.put(_u6e8u6e6u6e4._۟ۦۥ(1768), bStart);
		HashMap ret = new HashMap();
		ret.put("LoadSaveData", dictInfo);
		FadeAction fadout = FadeAction.create(0.5f, 255);

		runAction(
				Sequence.create(
				CallFunc.create(this, "animationDidStart"),
				fadout,
				CallFuncWithObject.create(this, "animationDidStop", ret)
				));
		
		showWaittingView(null);
	}
	
	
	public void resetMessageView(int nType)
	{
	}
	
	public void redrawMask(int index)
	{
		m_MASKBUF[index].drawMask(0);
		
	}
	
	public void setAutoMode(Object sender)
	{
		m_pEngine.eventProcess(28674);
	}
	
	public void setCHADisp(int index, boolean bVisible)
	{
		m_CHABUF[index].setVisible(bVisible);
	}
	
	/**
	 * The variable index is a character priority register: (2650 − 2610) / 20 = slot 2. The new
	 * priority becomes the tag and the layer is re-sorted.
	 */
	public void setCHAPri(int nVarIndex, int nPriority)
	{
		int index = (nVarIndex - 2610) / 20;
		m_CHABUF[index].setTag(nPriority);
		insertLayer(m_CHABUF[index]);
	}
	
	/**
	 * Mask alpha registers are 2330+7·n, so 2337 redraws mask 1; colour (2329), priority (2331)
	 * and offset (1482+n) map the same way below.
	 */
	public void setMaskAlpha(int nVarIndex, int nValue)
	{
		redrawMask((nVarIndex - 2330) / 7);
	}
	
	public void setMaskAlpha_OFS(int nVarIndex, int nValue)
	{
		redrawMask(nVarIndex - 1482);
	}
	
	public void setMaskColor(int nVarIndex, int nValue)
	{
		redrawMask((nVarIndex - 2329) / 7);
	}
	
	public void setMaskPri(int nVarIndex, int nValue)
	{
		redrawMask((nVarIndex - 2331) / 7);
	}
	
	public void setMoivePri(int priority)
	{
		KDNode layer = m_movieLayer;
		if(layer != null)
		{
			layer.setTag(GlobalMacro.checkOpacity(priority));
			insertLayer(m_movieLayer);
		}
	}
	/**
	 * Alpha 0 stops and drops the movie and clears variable 506 so it is not restored on load; any
	 * other value restarts the effect.
	 */
	public void setMoiveAlpha(int alpha)
	{
		KDView layer = m_movieLayer;
		if(layer != null)
		{
			layer.setOpacity(GlobalMacro.checkOpacity(alpha));
		}
		if(alpha == 0)
		{
			MovieEffectLayer l = m_movieLayer;
			if(l != null)
			{
				l.stopEffect();
				m_movieLayer.removeFromParentAndCleanup(true);
				m_movieLayer = null;
			}
			m_pEngine.setVarForKey(506,"");
		}
		else if(m_movieLayer != null)
		{
			m_movieLayer.stopEffect();
			m_movieLayer.startEffect();
		}
	}
	
	/**
	 * Stores the language in preferences and restarts the activity by relaunching its own intent
	 * before finishing.
	 */
	public void setNewLang()
	{
		SharedPreferences.Editor editor = AppHolder.activity.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1673), Context.MODE_PRIVATE).edit();
		editor.putString(_u6e8u6e6u6e4._۟ۦۥ(1668), m_newLang);
		editor.commit();
		SteinsGateMain activity = AppHolder.activity;
		activity.startActivity(activity.getIntent());
		activity.finish();
	}
	
	/**
	 * Builds an 800×480 overlay filled black at alpha 255 − alpha, draws the phone image over it
	 * and sets the view's opacity to alpha. Example: alpha 200 gives a mask alpha of 55.
	 */
	public void setPhoneMovieAlpha(int alpha) {
		
		int maskAlpha = GlobalMacro.checkOpacity(255 - alpha);
		Bitmap image1 = Bitmap.createBitmap(800, 480, 
				Bitmap.Config.ARGB_4444);
		Canvas context1 = new Canvas(image1);
		
		Paint paint = new Paint();
		paint.setAlpha(maskAlpha);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(maskAlpha, 0X0, 0x0,0x0));
		context1.drawRect(new RectF(0,0,800,480), paint);
		
		CachedImage image = CachedImage.fromName(_u6e8u6e6u6e4._۟ۦۥ(1959));
		
		drawImage(context1, image, 0,0);
		CachedImage.releaseIfUnused(image);
		phoneMovieView.setImage(CachedImage.fromBitmap(image1));
		phoneMovieView.setOpacity(GlobalMacro.checkOpacity(alpha));
	}
	
	
	
	public void setPhoneAttachAlpha(int alpha)
	{
		phoneAttachView.setOpacity(GlobalMacro.checkOpacity((int)alpha));
	}
	public void setPhoneAttachMode(int mode, int param)
	{
		phoneAttachView.setMode(mode, param);
	}
	
	/**
	 * Only while phone flag 2600 is set; the view is re-sorted under the new tag.
	 */
	public void setPhonePRI(int alpha)
	{
		if(!m_pEngine.FLAG(2600)) return;
		phoneView.setTag(alpha);
		phoneView.removeFromParentAndCleanup(false);
		insertLayer(phoneView);
	}
	public void setPhoneAttachPRI(int alpha)
	{
		phoneAttachView.setTag(alpha);
		phoneAttachView.removeFromParentAndCleanup(false);
		insertLayer(phoneAttachView);
	}
	
	public void setSpecailEffectPRI(int alpha)
	{
		m_specialEffect.setSpecailEffectPRI(alpha);
	}
	public void setSpecailEffectSize(int alpha)
	{
		m_specialEffect.setSpecailEffectSize(alpha);
	}
	public void setSpecailEffectAlpha(int alpha) {
		m_specialEffect.setSpecailEffectAlpha(alpha);
		
	}
	
	public void startSpecailEffect()
	{
		m_specialEffect.startEffect();
	}
	
	public void setCharaBody()
	{
	}

	public void startRedrawTimer()
	{
		
	}
	
	public void stopRedrawTimer()
	{
	}
	
	/**
	 * Starts mouth animation only while a voice player exists, for slots whose bit is set in the
	 * message's mask; 0b101 animates slots 0 and 2.
	 */
	public void startCHRAnimation()
	{
		if(m_pEngine.m_sndVOC.pPlayer == null) return;
		for(int i = 0;i < 8;i ++)
		{
			if((m_pEngine.m_stMess.animateChara & (1 << i)) != 0)
			{
				m_CHABUF[i].startAnimating1();
			}
		}
	}
	
	public void stopCHRAnimation()
	{
		for(int i = 0;i < 8;i ++)
		{
			m_CHABUF[i].stopAnimating1();
		}
	}

	/**
	 * The voice's FFT (real and imaginary byte per band after the first two bytes) gives the voice
	 * level that CHALayer.redrawFace turns into a mouth frame: the largest band magnitude.
	 */
	public void OnFftChanged(byte[] fft)
	{
		// Example: bands (3,4) and (6,8) give magnitudes 5 and 10, so the level is 10.
		int level = 0;
		for(int i = 2;i + 1 < fft.length;i += 2)
		{
			level = Math.max(level, (int)Math.hypot(fft[i], fft[i + 1]));
		}
		m_pEngine.m_sndVOC.voiceStrength = level;
	}
	
	public void stopSpecailEffect()
	{
		m_specialEffect.endEffect();
	}
	
	/**
	 * Modes 2 and 3 fall back to 0 when the engine says they cannot skip. The mark is created
	 * lazily at the right edge (x 800, tag 262). It animates only when newly attached with a
	 * nonzero mode or when the mode changes. Mode 0 or -1 slides it out to x 800, while modes 1–3
	 * slide it in with their own image and width.
	 */
	public void setReadModeMark(int nMode)
	{
	    if ((nMode == 2 || nMode == 3) && !m_pEngine.isSkipable(nMode))
	    {
	        nMode = 0;
	    }
	    
	    boolean bShow = false;
	    if (null == m_vwReadMode)
	    {
	        m_vwReadMode = new AnimatedImageView();
	        m_vwReadMode.setFrame(800, 450, 10, 10);
	        m_vwReadMode.setTag(262);
	    }
	    if (m_vwReadMode.getParent() == null)
	    {
	        insertView(m_vwReadMode);
	        if (nMode != -1 && nMode != 0)
	        {
	            bShow = true;
	        }
	    }
	    
	    if (m_pEngine.m_nReadMode != nMode)
	    {
	        bShow = true;
	    }
	    
	    if (bShow)
	    {
	        String strStop = _u6e8u6e6u6e4._۟ۦۥ(1699);
	        String strStart = _u6e8u6e6u6e4._۟ۦۥ(1929);
	        Sequence action = null;
	        if (nMode == -1 || nMode == 0)
	        {
	        	m_vwReadMode.setOpacity(255);
	        	SpawnAction spwn = SpawnAction.create(FadeAction.create(0.5f, 0), MoveAction.create(0.5f, Point.of(800, 450)));
	        	action = Sequence.create(CallFunc.create(this, strStart), spwn, CallFuncWithObject.create(this, strStop, null));
	        	m_vwReadMode.runAction(action);
	        }
	        else{
	        	m_vwReadMode.setOpacity(0);
	        	FadeAction fadin = FadeAction.create(0.5f, 255);
	        	switch(nMode)
	        	{
	        	case 1:
	            {
	            	MoveAction move = MoveAction.create(0.5f, Point.of(737, 450));
	            	m_vwReadMode.setFrame(m_vwReadMode.getPosition().x, m_vwReadMode.getPosition().y, 70, 27);
	            	SpawnAction spwn = SpawnAction.create(fadin, move);
	            	action = Sequence.create(CallFunc.create(this, strStart), spwn, CallFuncWithObject.create(this, strStop, null));
	            	m_vwReadMode.setImage( CachedImage.fromName(_u6e8u6e6u6e4._۟ۦۥ(1970)));
	                break;
	            }
	        	case 2:
	            {
	            	MoveAction move = MoveAction.create(0.5f, Point.of(731, 450));
	            	m_vwReadMode.setFrame(m_vwReadMode.getPosition().x, m_vwReadMode.getPosition().y, 78, 26);
	            	SpawnAction spwn = SpawnAction.create(fadin, move);
	            	action = Sequence.create(CallFunc.create(this, strStart), spwn, CallFuncWithObject.create(this, strStop, null));
	                m_vwReadMode.setImage( CachedImage.fromName(_u6e8u6e6u6e4._۟ۦۥ(1969)));
	                break;
	            }
	        	case 3:
	            {
	            	MoveAction move = MoveAction.create(0.5f, Point.of(714, 450));
	            	m_vwReadMode.setFrame(m_vwReadMode.getPosition().x, m_vwReadMode.getPosition().y, 100, 26);
	            	SpawnAction spwn = SpawnAction.create(fadin, move);
	            	action = Sequence.create(CallFunc.create(this, strStart), spwn, CallFuncWithObject.create(this, strStop, null));
	                m_vwReadMode.setImage( CachedImage.fromName(_u6e8u6e6u6e4._۟ۦۥ(1968)));
	                break;
	            }
	        	default:
	        		break;
	        	}
	        	m_vwReadMode.runAction(action);
	        }
	        
	    }
	    
	    m_pEngine.m_nReadMode = nMode;
	}
	
	public void showDeleteAccountWebView()
	{
		m_pEngine.loadWebView("https://privacyportal.onetrust.com/webform/YOUR_TENANT_ID/YOUR_FORM_ID");
	}
	
	/**
	 * Notifies the menu observer and clears the engine's animating flag; showGMenuWillStart sets
	 * it and hides the comma when a message was waiting.
	 */
	public void showGMenuDidStop()
	{
		AppHolder.getInstance().gameMenuObserver.onMenuShown();
		m_pEngine.m_bAnimating = false;
	}
	
	public void showGMenuWillStart()
	{
		AppHolder.getInstance().gameMenuObserver.onMenuWillShow();
		m_pEngine.m_bAnimating = true;
		if(m_pEngine.getBackGamePhase() == 8)
		{
			m_vwTextPanel.hideCommaForMenu(true);
		}
	}
	
	/**
	 * Does nothing while the phone is open (flag 2610). Showing pauses the script, enters phase 9
	 * and blocks script runs; hiding fades out while scaling to 2× width and allows script runs
	 * again.
	 */
	public void showGameMenu(boolean bShow)
	{
		if(m_pEngine.FLAG(2610)) return;
		if(bShow)
		{
			m_pEngine.stopScript();
			GameMenu vwGameMenu = (GameMenu)getChild(2048);
			String strDidStop = _u6e8u6e6u6e4._۟ۦۥ(1972);
			Sequence action;
			if(vwGameMenu == null)
			{
				vwGameMenu = new GameMenu();
				vwGameMenu.initGameMenu(m_pEngine);
				vwGameMenu.setFrame(0, 0, 800, 480);
				vwGameMenu.setOpacity(0);
				vwGameMenu.setScale(2.0F, 1.0F);
				insertView(vwGameMenu);
				SpawnAction spawn = SpawnAction.create(FadeAction.create(0.2F, 255), EmptyAction.create());
				showGMenuWillStart();
				action = Sequence.create(spawn, CallFuncVoid.create(this, strDidStop));
			}
			else
			{
				vwGameMenu.setScale(0.5F, 1.0F);
				vwGameMenu.setOpacity(0);
				vwGameMenu.setFrame(0, 0, 800, 480);
				vwGameMenu.setScale(2.0F, 1.0F);
				SpawnAction spawn = SpawnAction.create(FadeAction.create(0.2F, 255), ScaleTo.create(0.2F, 0.5F, 1.0F));
				showGMenuWillStart();
				action = Sequence.create(spawn, CallFuncVoid.create(this, strDidStop));
			}
			vwGameMenu.runAction(action);
			vwGameMenu.getOpacity();
			m_pEngine.setGamePhase(9);
			m_pEngine.m_bScriptRunDisable = true;
			stopRedrawTimer();
			m_vwTextPanel.hideCommaForMenu(true);
		}
		else
		{
			KDNode vwGameMenu = (KDView)getChild(2048);
			vwGameMenu.setFrame(0, 0, 800, 480);
			SpawnAction spawn = SpawnAction.create(FadeAction.create(0.2F, 0), ScaleTo.create(0.2F, 2.0F, 1.0F));
			vwGameMenu.runAction(Sequence.create(
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1957)),
					spawn,
					CallFuncVoid.create(this, _u6e8u6e6u6e4._۟ۦۥ(1958))));
			m_pEngine.m_bScriptRunDisable = false;
		}
		m_phoneTrigger.setTouchDisable(!bShow);
	}
	
	public void showSubscriptionWebView()
	{
		m_pEngine.loadWebView("https://play.google.com/store/account/subscriptions?sku=YOUR_SKU&package=YOUR_PACKAGE");
	}
	
	/**
	 * Event 3586 opens a web portal when online or shows message 17 in phase 8000 when offline.
	 * Events 513–526 are title-menu choices; 513 starts the game by fading out the preview,
	 * running the script and submitting achievement 0.
	 */
	public void titleEventProcess(int nEvent)
	{
		PreviewView vwPreviewView = (PreviewView)getChild(512);
		if(vwPreviewView == null) return;
		if(nEvent == 3586)
		{
			if(!AppHolder.isNetworkAvailable())
			{
				m_pEngine.setGamePhase(8000);
				loadMessageView(17);
			}
			else
			{
				m_pEngine.m_initCount = 2;
				m_pEngine.loadWebView("https://portal.example/smapho/");
			}
			return;
		}
		switch(nEvent)
		{
			case 513:
				m_pEngine.removeAllSound();
				removeView(512);
				m_pEngine.runScript();
				m_pEngine.m_bSuspend = true;
				m_pEngine.submitAchievement(0);
				break;
			case 514:
				loadSaveLoadView(2);
				break;
			case 515:
				loadSaveLoadView(1);
				break;
			case 516:
				loadClearListView();
				break;
			case 517:
				loadCGLibraryView();
				break;
			case 518:
				loadMusicView();
				break;
			case 519:
				vwPreviewView.stopEffect();
				loadMovieView();
				break;
			case 520:
				loadTipsView();
				break;
			case 521:
				loadAchievementView();
				break;
			case 522:
				loadConfigView();
				break;
			case 523:
				loadHelpView();
				break;
			case 524:
				showSubscriptionWebView();
				break;
			case 525:
				showDeleteAccountWebView();
				break;
			case 526:
				doLogOut();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Resets game values and shows the title preview in phase 1 with its music.
	 */
	public void loadPreviewView()
	{
		m_pEngine.initGameValue();
		
		m_pEngine.m_bSuspend = false;
		m_pEngine.m_bTitle = true;
		m_pEngine.playBGM(_u6e8u6e6u6e4._۟ۦۥ(1881), -1);
		PreviewView vwPreviewView = new PreviewView();
		vwPreviewView.initPreviewView(m_pEngine);
		insertView(vwPreviewView);
		m_pEngine.setGamePhase(1);	
		transitionFade(0.5);
		
	}
	
	/**
	 * Bound to the looper of the thread that creates the view. Message 0 cancels a long press,
	 * making its release be ignored; message 2 comes from loadTextLog.
	 */
	Handler handler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 0: // long press
	        	m_iTouchCount = -1;
	        	break;
	        case 2:
	        	enableScrollLog();
	        	break;
	        default:
	        	break;
	        }
	    }
	};	
	
	/**
	 * Rebuilds the screen from restored registers after a load. Capture routing runs before and
	 * after the layers reload, so nodes end up in the right container for the restored priorities.
	 * If the phone was saved open, its open flags and variable 3302 are cleared before openPhone
	 * reads flag 2600.
	 */
	public void loadLastGameState(double duration)
	{
		m_gameLayer.stopAllActions();
		drawCaptureLayer(true);
		for(int i = 0;i < 8;i ++)
		{
			loadBG(i,GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(2416, 20, i)));
			redrawBG(i);
		}
		for(int i = 0;i < 8;i ++)
		{
			loadFace(i, GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2612, 20, i)));
			loadPose(i, GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2611, 20, i)));
			redrawCHA(i);
		}
		for(int i = 0;i < 3;i ++)
		{
			redrawMask(i);
		}
		drawCaptureLayer(true);
		drawFeatheringLayer();
		
		run3DEffect(m_pEngine.FLAG(2470) , 1000);
		if (m_pEngine.FLAG(2610))
		{
			m_pEngine.setOnlyFlag(2610, false);
		    m_pEngine.setOnlyFlag(2600, false);
		    m_pEngine.setOnlyVarValue(3302, 0);
		}
		openPhone(m_pEngine.FLAG(2600));
		showDate(m_pEngine.FLAG(2616));
		createTextPanel();
		disablePhoneTrigger(m_pEngine.FLAG(2612));
		loadEffectMovie(GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(506, 0, 0)));
		setMoivePri(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2883, 0, 0)));
		setMoiveAlpha(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(2884, 0, 0)));
		setPhoneMovieAlpha(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3351, 0, 0)));
		m_pEngine.PlayMovieMemoryExLoopNoAudio((Vector)m_pEngine.getValueForVariable(507));
		if(m_pEngine.FLAG(3101))
		{
		    m_pEngine.QuaAllRepeat(null);
		}
	}

	/**
	 * Keeps an animation map, but running it changes nothing.
	 */
	class animationCallback implements Runnable {
		HashMap<String,Object> animationInfo;

		public animationCallback(HashMap animationInfo){
		this.animationInfo = animationInfo;}

		@Override
		public void run() {
		}
	}
}
