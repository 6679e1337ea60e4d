/*
 * Builds and runs the title screen: an 800x480 view with a background image, a movie effect layer,
 * a looping line animation, three language buttons, a corner button and a blinking touch prompt.
 * initPreviewView must run first, because every other method reads the engine, effect and button
 * fields it sets. Touches and button presses become engine event codes. The four main-menu buttons
 * are handled here; they open or close three submenus that slide in and out, are built on first
 * use and are found again by their tags. While a submenu animation runs, m_bAnimation blocks
 * further presses, and cleanup tears everything down at the end.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.MovieEffectLayer;

import callbacks.CallFunc;

import app.AppHolder;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;

import org.kd.actions.interval.BlinkAction;
import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.SpawnAction;
import org.kd.actions.interval.MoveAction;
import org.kd.actions.interval.Repeat;
import org.kd.actions.interval.Sequence;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

/**
 * Direct children are found by tag: 1024 is the main menu, 1280 the load submenu, 1536 the extra
 * submenu, 1792 the system submenu, and VIEW_BLINK the touch prompt. The same numbers must be used
 * wherever a child is created and wherever it is looked up.
 */
public class PreviewView extends KDView{

	/**
	 * Set by initPreviewView and cleared by cleanup; almost every method dereferences it, so other
	 * calls belong between those two points.
	 */
	public GameEngine			m_pEngine;

	/**
	 * Static, so it is shared by every instance and kept across screen rebuilds; animationDidStop
	 * uses its parity to alternate between two movies.
	 */
	static int			count;

	public MovieEffectLayer	effect;

	public AnimatedImageView lineAnimationView;

	public Button2		langEnButton;
	public Button2		langJpButton;
	public Button2		langKoButton;
	public Button2		fivepbButton;
	
	/**
	 * Tags of the four main-menu buttons, which eventProcess handles itself. VIEW_BLINK tags the
	 * touch prompt, a direct child, so it does not clash with button tags 0 to 3, which live
	 * inside the main menu view.
	 */
	public static final int		BTN_START			= 0;
	public static final int		BTN_LOAD			= 1;
	public static final int		BTN_EXTRA			= 2;
	public static final int		BTN_SYSTEM			= 3;
	public static final int		VIEW_BLINK 			= 4;
	
	public static final int	CG_LIBRARY 				= 1;
	public static final int	MUSIC_LIBRARY 			= 2;
	public static final int	MOVIE_LIBRARY 			= 3;
	
	public static final int	LOAD_SUBMENU_TOP 		= 0;
	public static final int	EXTRA_SUBMENU_TOP 		= 6;
	public static final int	SYSTEM_SUBMENU_TOP 		= 8;

	/**
	 * Base tags for submenu buttons; each button adds its row index, e.g. the third extra entry
	 * gets 0x204 + 2 = 0x206, and eventProcess forwards such tags to the engine unchanged.
	 */
	public static final int	EVENT_TITLE_LOAD_TOP 	= 0x202;
	public static final int	EVENT_TITLE_EXTRA_TOP 	= 0x204;
	public static final int	EVENT_TITLE_SYSTEM_TOP 	= 0x20A;
	
	public static final int	SUBMENU_GAP				= 2;
	public static final int	TITLE_BTN_WIDTH 		= 140;
	public static final int	TITLE_BTN_HEIGHT 		= 41;
	
	public static final int	SUBMENU_BTN_WIDTH 		= 140;
	public static final int	SUBMENU_BTN_HEIGHT 		= 37;

	public static final int	MAIN_MENU_X 			= 0;
	public static final int	MAIN_MENU_Y 			= 54;
	public static final int	MAIN_MENU_W 			= 150;
	public static final int	MAIN_MENU_H 			= 240;
	
	public static final int	SUBMENU_W				= 150;
	public static final int	SUBMENU_H				= 77;
	public static final int	SUBMENU_H1				= 380;
	public static final int	SUBMENU_H2				= 200;

	public static final int	SUB_LOAD_MENU_Y 		= 96;
	public static final int	SUB_EXTRA_MENU_Y 		= 80;
	public static final int	SUB_SYSTEM_MENU_Y 		= 160;

	public static final int	TOUCH_BTN_POS_Y			= 270;
	
	public static final int LINE_ANI_W 				= 117;
	public static final int LINE_ANI_H				= 310;
	
	public static final int BUY_IN_X				= -117;
	public static final int BUY_IN_Y				= 360;
	public static final int BUY_IN_W				= 117;
	public static final int BUY_IN_H				= 47;

	public static final int LANG_JA_IN_X			= -117;
	public static final int LANG_JA_IN_Y			= 325;
	public static final int LANG_JA_IN_W			= 117;
	public static final int LANG_JA_IN_H			= 47;
	
	public static final int LANG_EN_IN_X			= -117;
	public static final int LANG_EN_IN_Y			= 325;
	public static final int LANG_EN_IN_W			= 117;
	public static final int LANG_EN_IN_H			= 47;

	public static final int LANG_KO_IN_X			= -117;
	public static final int LANG_KO_IN_Y			= 325;
	public static final int LANG_KO_IN_W			= 117;
	public static final int LANG_KO_IN_H			= 47;
	
	/**
	 * Set when a submenu show or hide starts, and cleared in this class only by animationStop and
	 * initPreviewView; eventProcess ignores every press while it is set.
	 */
	public boolean m_bAnimation;
	
	/**
	 * Reads a game flag from the engine; used to decide which extra-menu entries are enabled.
	 */
	private boolean FLAG(int uiFlag)
	{
		return m_pEngine.getFlag(uiFlag);
	}
		
	/**
	 * Fades the three language buttons in while sliding them from their hidden x of -117 to x 12,
	 * 112 and 212, 100 pixels apart on one row, over 0.1 seconds.
	 */
	private void showLangBtn(){
		
		SpawnAction a=SpawnAction.create(FadeAction.create(0.1f,255), MoveAction.create(0.1f, Point.of(12,LANG_JA_IN_Y)));
		langJpButton.runAction(a);
		
		SpawnAction b=SpawnAction.create(FadeAction.create(0.1f,255), MoveAction.create(0.1f, Point.of(112,LANG_EN_IN_Y)));
		langEnButton.runAction(b);
		
		SpawnAction c=SpawnAction.create(FadeAction.create(0.1f,255), MoveAction.create(0.1f, Point.of(212,LANG_KO_IN_Y)));
		langKoButton.runAction(c);
	}
	
	
	/**
	 * Does nothing while the engine has a web view open. Otherwise it stops sound and the effect
	 * layer, changes the game phase and plays a movie: an even count picks "op" and an odd one
	 * "ar", so calls alternate op, ar, op and so on.
	 */
	public void animationDidStop(Object sender)
	{	
		if(!m_pEngine.m_OpenWebView )
		{
			m_pEngine.removeSound(0, 0);
			effect.stopEffect();
			m_pEngine.setGamePhase(29);
			int tag = count % 2;
			if(tag == 0 )
				m_pEngine.playMovie("op", true, -1, 0);
			else
				m_pEngine.playMovie("ar", true, -1, 0);
			// Incremented after the choice, so the next call takes the other movie.
			count++;
		}
	}
	
	public void animationStop(Object sender)
	{
		m_bAnimation = false;
	}
	
	/**
	 * Blinks the touch prompt 20 times, each blink followed by its reverse, then runs a callback
	 * named through the string table. The corner button stays untouchable until showTMenuDidStop
	 * turns it back on.
	 */
	public void blinkTouch()
	{
		AnimatedImageView ImgView;
		ImgView = (AnimatedImageView)getChild(VIEW_BLINK);
		if( ImgView != null )
		{			
			BlinkAction a = BlinkAction.create();
			Sequence bg = Sequence.create(a,a.reverse());
			Repeat action = Repeat.create( bg, 20);

			ImgView.runAction(Sequence.create(action, CallFunc.create(this, StringTable.get(1699))));
		}
		effect.startEffect();
		
		fivepbButton.setIsTouchEnabled(false);
	}
	
	/**
	 * Afterwards the engine, effect and line animation fields are null, so no other method of this
	 * view may run.
	 */
	@Override
	public void cleanup()
	{
		super.cleanup();
		m_pEngine = null;
		
		// Stops the line animation and drops its frames before the children are removed, while the
		// field still points at the view.
		lineAnimationView.stopAnimating();
		lineAnimationView.removeAnimationImage();
		
		removeAllChildren(true);

		effect = null;
		lineAnimationView = null;
		
		GlobalMacro.releaseMemory("Preview");
	}
	
	/**
	 * Builds the six-entry extra submenu, hidden at opacity 0 and tagged 1536 so showExtraSubMenu
	 * and eventProcess can find it. Row j uses images btnsubmenu_03 to _08 (i = j + 3) and tag
	 * 0x204 + j. Rows are 37 pixels apart, so row 5 starts at y 185.
	 */
	public KDView createExtraSubMenu()
	{
		int i,j;
		KDView submenu;
		Button2 button;
		AnimatedImageView imgView;


		submenu = new KDView();
		submenu.setFrame( 0, 0, (int)MAIN_MENU_W, (int)SUBMENU_H1);
		
		imgView = new AnimatedImageView();
		imgView.setImage(CachedImage.fromName(StringTable.get(2222)));
		// A 12-pixel-wide strip on the right edge, at x = 150 - 12 = 138.
		imgView.setFrame( (int)(MAIN_MENU_W - 12), 23, 12, 193);
		submenu.addSubview(imgView);

		for( j=0; j<6; ++j )
		{
			i=j+3;
			button = new Button2();
			button.setImage(CachedImage.fromName(String.format("btnsubmenu_%02d_x",i)), ButtonState.NORMAL);
			button.setImage(CachedImage.fromName(String.format("btnsubmenu_%02d",i)), ButtonState.SELECTED);
			
			button.setFrame( 0, (int)( j * SUBMENU_BTN_HEIGHT), (int) SUBMENU_BTN_WIDTH, (int)SUBMENU_BTN_HEIGHT);
			// Rows 1, 2 and 3 are enabled only when engine flags 860, 864 and 863 are set; the
			// other rows keep the button's default state.
			if( j==1 )
			{
				if( !FLAG(860) )
					button.setEnabled(false);
				else
					button.setEnabled(true);
			}
			else if(j==2)
			{
				if( !FLAG(864) )
					button.setEnabled(false);
				else
					button.setEnabled(true);
			}
			else if(j==3)
			{
				if( !FLAG(863) )
					button.setEnabled(false);
				else
					button.setEnabled(true);
			}

			button.addTarget(this, StringTable.get(2223));
			button.setTag( EVENT_TITLE_EXTRA_TOP + (j));
			submenu.addSubview(button);
		}
		
		submenu.setOpacity(0);
		submenu.setTag(1536);
		
		return submenu;
	}
	
	/**
	 * Two-entry load submenu: images btnsubmenu_01 and _02, tags 0x202 and 0x203, opacity 0 and
	 * tag 1280 until shown.
	 */
	public KDView createLoadSubMenu()
	{
		int i,j;
		KDView submenu;
		Button2 button;
		AnimatedImageView imgView;


		submenu = new KDView();
		submenu.setFrame(0, 0, (int)MAIN_MENU_W, (int)SUBMENU_H);
		
		imgView = new AnimatedImageView();
		imgView.setImage(CachedImage.fromName(StringTable.get(2224)));
		imgView.setFrame( (int)(MAIN_MENU_W - 12), 18, 12, 69);
		submenu.addSubview(imgView);

		for( j=0; j<2; ++j )
		{
			i=j+1;
			button = new Button2();
			button.setImage(CachedImage.fromName(String.format("btnsubmenu_%02d_x", i)), ButtonState.NORMAL);
			button.setImage(CachedImage.fromName(String.format("btnsubmenu_%02d", i)), ButtonState.SELECTED);
			button.setFrame( 0, (int)( j * SUBMENU_BTN_HEIGHT), (int) SUBMENU_BTN_WIDTH, (int)SUBMENU_BTN_HEIGHT);
			
			button.addTarget(this, StringTable.get(2223));
			button.setTag( EVENT_TITLE_LOAD_TOP + (j));
			submenu.addSubview(button);
		}
		
		submenu.setOpacity(0);
		submenu.setTag(1280);
		
		return submenu;
	}
	
	/**
	 * Four title buttons spaced 60 pixels apart (y 0, 60, 120, 180); the last ends at 221, inside
	 * the 240-pixel view. Their tags 0 to 3 equal BTN_START to BTN_SYSTEM, which is how
	 * eventProcess tells them apart. The container takes no touches itself; only its buttons do.
	 */
	public KDView createMainMenu()
	{
		int i;
		KDView mainMenu;
		Button2 button;


		mainMenu = new KDView();
		mainMenu.setFrame( 0, 0, (int)MAIN_MENU_W, (int)MAIN_MENU_H);
		// Clipping keeps the buttons drawn inside the 150x240 frame.
		mainMenu.setClipsToBound(true);
		mainMenu.setIsTouchEnabled(false);
		for( i=0; i<4; ++i )
		{
			button = new Button2();
			button.setFrame( 0, (int)( i * 60), (int)TITLE_BTN_WIDTH, (int)TITLE_BTN_HEIGHT);
			button.setImage(CachedImage.fromName(String.format("btntitle_%02d_x", i+1)), ButtonState.NORMAL);
			button.setImage(CachedImage.fromName(String.format("btntitle_%02d", i+1)), ButtonState.SELECTED);
			
			button.addTarget(this, StringTable.get(2223));
			button.setTag( BTN_START + (i));
			mainMenu.addSubview(button);
		}
		
		mainMenu.setTag(1024);
		
		return mainMenu;
	}
	
	/**
	 * Five-entry system submenu tagged 1792, with button tags 0x20A to 0x20E.
	 */
	public KDView createSystemSubMenu()
	{
		int i,j;
		KDView submenu;
		Button2 button;
		AnimatedImageView imgView;


		// buff is overwritten with each entry's image name, so the log in the catch block names
		// the entry that was being built.
		String buff = StringTable.get(2226);

		submenu = new KDView();
		submenu.setFrame(0, 0, (int)MAIN_MENU_W, (int)SUBMENU_H2);
		
		imgView = new AnimatedImageView();
		imgView.setImage(CachedImage.fromName(StringTable.get(2225)));
		imgView.setFrame( (int)(MAIN_MENU_W - 12), 21, 12, 156);
		submenu.addSubview(imgView);
		
		try
		{
		for( j=0; j<5; ++j )
		{
			button = new Button2();
			// the first entry uses image 9, the rest 11 and up
			i=(j != 0)?j+10:9;
			// Traced over j = 0..4, the images run 09, 11, 12, 13, 14.
			buff = String.format("btnsubmenu_%02d",i);
			button.setImage(CachedImage.fromName(String.format("btnsubmenu_%02d_x",i)), ButtonState.NORMAL);
			button.setImage(CachedImage.fromName(String.format("btnsubmenu_%02d",i)), ButtonState.SELECTED);
			button.setFrame( 0, (int)( j * SUBMENU_BTN_HEIGHT), (int)SUBMENU_BTN_WIDTH, (int)SUBMENU_BTN_HEIGHT);
			button.addTarget(this, "eventProcess");
			button.setTag(EVENT_TITLE_SYSTEM_TOP + (j));
			submenu.addSubview(button);
		}
		}
		catch(Exception e)
		{
			// On failure the loop stops. Buttons already added stay, and the submenu is returned
			// with fewer entries.
			String buffer=buff;
			Log.e(StringTable.get(1319),"exception in load : "+buffer);
		}

		submenu.setOpacity(0);
		submenu.setTag(1792);
		
		return submenu;
	}
	
	/**
	 * Dispatches a press by the sender's tag. Main-menu tags open or close their submenu. Any
	 * other tag, such as a submenu row or the corner button's 0xE02, goes to the engine as an
	 * event code.
	 */
	public void eventProcess(Object sender)
	{
		KDView subView;
		// Presses that arrive while a submenu is moving are dropped.
		if( m_bAnimation ) return;
		KDView pSender=(KDView)sender;

		switch( pSender.getTag() )
		{
		// Start stops the effect layer before handing event 0x201 to the engine.
		case BTN_START:
			effect.stopEffect();
			m_pEngine.eventProcess(0x201);
			break;
			
		case BTN_LOAD:
			// A submenu that does not exist yet, or is fully faded out, is opened; a visible one
			// is closed. So the first press on Load creates and shows it, and Extra and System
			// follow the same rule.
			subView = (KDView)getChild(1280);
			if(subView!=null&&subView.getOpacity() !=0 )
				showLoadSubMenu(false);
			else
				showLoadSubMenu(true);
			break;
			
		case BTN_EXTRA:	
			subView = (KDView)getChild(1536);
			if(subView!=null&&subView.getOpacity() !=0 )
				showExtraSubMenu(false);
			else
				showExtraSubMenu(true);
			break;
			
		case BTN_SYSTEM:
			subView = (KDView)getChild(1792);
			if(subView!=null&&subView.getOpacity() !=0 )
				showSystemSubMenu(false);
			else
				showSystemSubMenu(true);
			break;
			
		default:
			m_pEngine.eventProcess(pSender.getTag());
			break;
		}
	}
	
	/**
	 * Shows or hides the main menu and any submenus already built at once, without animation;
	 * submenus not built yet are skipped.
	 */
	public void hideMainMenu(boolean bHide)
	{
		KDView mainMenu,subMenu;
		mainMenu = (KDView)getChild(1024);
		if( mainMenu != null ){
			mainMenu.setVisible(!bHide);
		}
	
		subMenu = (KDView)getChild(1280);
		if( subMenu != null ){
			subMenu.setVisible(!bHide);
		}
	
		subMenu = (KDView)getChild(1536);
		if( subMenu != null ){
			subMenu.setVisible(!bHide);
		}
	
		subMenu = (KDView)getChild(1792);
		if( subMenu != null ){
			subMenu.setVisible(!bHide);
		}
	}
	
	public void initLayout()
	{
		// The background is added first, so every later subview sits above it; it takes no
		// touches.
		AnimatedImageView bgView = new AnimatedImageView();
		bgView.initWithImage(CachedImage.fromName(StringTable.get(2227)));

		bgView.setIsTouchEnabled(false);
		addSubview(bgView);
	}
	
	/**
	 * Must be the first call on a new view, and the order matters. The language buttons must exist
	 * before setLanguage, the effect and line animation before startEffect, and both the prompt
	 * image and the corner button before blinkTouch.
	 */
	public void initPreviewView(GameEngine pEngine)
	{
		setFrame( 0, 0, 800, 480);
		m_bAnimation = false;
		
		m_pEngine=pEngine;

		setColor(Color2.VIEW_BACKGROUND);
		
		setTag(512);

		initLayout();
	
		effect = new MovieEffectLayer();
		
		// The effect movie is drawn in a 300x338 area starting 80 pixels from the left.
		Rect2 rect = Rect2.make( 80, 0, 300, 338);
		effect.initWithMovieName(StringTable.get(279), rect);
		
		addSubview(effect);
	
		//line image animation
		lineAnimationView = new AnimatedImageView();
		lineAnimationView.setFrame( 0, 0 , (int)LINE_ANI_W, (int)LINE_ANI_H);
		
		addSubview(lineAnimationView);
	
		// Four frames, lineanimation_0 to _3, cycled over 3 seconds.
		for(int i=0; i<4; ++i)
		{
			lineAnimationView.addAnimationImages(String.format("lineanimation_%d", i), StringTable.get(2199));
		}
		lineAnimationView.setAnimationDuration((float) 3);
		lineAnimationView.setAnimationRepeatCount(-1);
		
		langJpButton = new Button2();
		// Language buttons start off-screen at x -117 with opacity 0; showLangBtn brings them in.
		langJpButton.setFrame( (int)(LANG_JA_IN_X), (int)LANG_JA_IN_Y, (int)(LANG_JA_IN_W), (int)(LANG_JA_IN_H));
		langJpButton.setImage(CachedImage.fromName(StringTable.get(2228)),ButtonState.NORMAL);
		langJpButton.setImage(CachedImage.fromName(StringTable.get(2229)), ButtonState.SELECTED);
		langJpButton.setOpacity(0);
		langJpButton.addTarget(this, StringTable.get(2223));
		
		langEnButton = new Button2();
		langEnButton.setFrame( (int)(LANG_EN_IN_X), (int)LANG_EN_IN_Y, (int)(LANG_EN_IN_W), (int)(LANG_EN_IN_H));
		langEnButton.setImage(CachedImage.fromName(StringTable.get(2230)),ButtonState.NORMAL);
		langEnButton.setImage(CachedImage.fromName(StringTable.get(2231)), ButtonState.SELECTED);
		langEnButton.setImage(CachedImage.fromName(StringTable.get(2231)), ButtonState.SELECTED);
		langEnButton.setOpacity(0);
		langEnButton.addTarget(this, StringTable.get(2223));
		
		langKoButton = new Button2();
		langKoButton.setFrame( (int)(LANG_KO_IN_X), (int)LANG_KO_IN_Y, (int)(LANG_KO_IN_W), (int)(LANG_KO_IN_H));
		langKoButton.setImage(CachedImage.fromName(StringTable.get(2232)),ButtonState.NORMAL);
		langKoButton.setImage(CachedImage.fromName(StringTable.get(2233)), ButtonState.SELECTED);
		langKoButton.setImage(CachedImage.fromName(StringTable.get(2233)), ButtonState.SELECTED);
		langKoButton.setOpacity(0);
		langKoButton.addTarget(this, StringTable.get(2223));
		addSubview(langJpButton);
		addSubview(langEnButton);
		addSubview(langKoButton);
		
		// Marks one language as current and saves it to preferences; it needs all three buttons
		// created above.
		setLanguage("en");
		
		fivepbButton = new Button2();
		// Placed at (10, 10), the same corner that kdTouchesEnded checks.
		fivepbButton.setPosition(10, 10);
		fivepbButton.setColor(Color2.buttonTint);
		fivepbButton.setImage(CachedImage.fromName(StringTable.get(2234)), ButtonState.NORMAL);
		fivepbButton.setImage(CachedImage.fromName(StringTable.get(2235)), ButtonState.SELECTED);
		fivepbButton.addTarget(this, StringTable.get(2223));
		fivepbButton.setTag(0xE02);
		addSubview(fivepbButton);
		
		startEffect();
		
		AnimatedImageView ImgView = new AnimatedImageView();
		ImgView.initWithImage(CachedImage.fromName(StringTable.get(2236)));
		// Centres the prompt horizontally on the 800-wide view: an image 200 wide gets x = 400 -
		// 100 = 300.
		float fX = ((float)400 - (ImgView.getFrame().size.width/2));
		ImgView.setFrame((int)fX, (int)TOUCH_BTN_POS_Y, (int)ImgView.getFrame().size.width, (int)ImgView.getFrame().size.height);
		ImgView.setTag(VIEW_BLINK);
		addSubview(ImgView);
		blinkTouch();
		 
		setIsTouchEnabled(true);
	}

	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event)
	{
		// The back key sends message 5 to the engine display; every key, back included, returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			m_pEngine.m_pDisplay.sendMessage(5, 0L);
		}
			
		return false;
	}

	@Override
	public boolean kdTouchesBegan(MotionEvent event)
	{
		// Began, moved and cancelled return true without doing anything; the action is taken when
		// the touch ends.
		return true;
	}
	
	@Override
	public boolean kdTouchesCancelled(MotionEvent event)
	{
		return true;
	}
	
	@Override
	public boolean kdTouchesEnded(MotionEvent event)
	{  
		// a single touch in the top-left button area
		if( event.getPointerCount() == 1 &&   event.getX() > 10 && event.getY() > 10 && event.getX() < 94 && event.getY() < 57)
        {
             m_pEngine.eventProcess(30010);
             AppHolder.getInstance().setTouchTarget(null);
             AppHolder.getInstance().setTouchState(1);
             return false;
        }

		m_pEngine.eventProcess(28673);
		AppHolder.getInstance().setTouchTarget(null);
		AppHolder.getInstance().setTouchState(1);
		
		return true;
	}
	
	@Override
	public boolean kdTouchesMoved(MotionEvent event)
	{
		return true;
	}
	

	/**
	 * The selected button is also made untouchable, so pressing the current language again does
	 * nothing. An empty string is treated like the first table string. A string matching none of
	 * the three leaves the buttons unchanged but is still saved as given.
	 */
	public void setLanguage(String lang)
	{
		if( lang.equals(StringTable.get(2085)) || lang.equals(""))
		{
			langJpButton.setSelected(true);
			langEnButton.setSelected(false);
			langKoButton.setSelected(false);
			
			langJpButton.setIsTouchEnabled(false);
			langEnButton.setIsTouchEnabled(true);
			langKoButton.setIsTouchEnabled(true);
			// Normalised to empty so both spellings of the first language are stored the same way.
			lang = "";
		}
		else if( lang.equals(StringTable.get(360))  )
		{
			langJpButton.setSelected(false);
			langEnButton.setSelected(true);
			langKoButton.setSelected(false);
			
			langEnButton.setIsTouchEnabled(false);
			langJpButton.setIsTouchEnabled(true);
			langKoButton.setIsTouchEnabled(true);
		}
		else if( lang.equals(StringTable.get(1934))  )
		{
			langJpButton.setSelected(false);
			langEnButton.setSelected(false);
			langKoButton.setSelected(true);
			
			langKoButton.setIsTouchEnabled(false);
			langJpButton.setIsTouchEnabled(true);
			langEnButton.setIsTouchEnabled(true);
		}
		
		SteinsGateMain app = AppHolder.activity;
		// Private preferences; commit writes synchronously, so the value is saved before the
		// method returns.
		SharedPreferences mPrefs = app.getSharedPreferences(StringTable.get(1673), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(StringTable.get(1668), lang);
		editor.commit();
	}
	
	/**
	 * Builds the extra submenu on first use and places it at x 500. Hiding slides it to x 800
	 * while fading to 0. Showing first hides the load and system submenus, then slides it to x 500
	 * and fades it in. Each move takes 0.2 seconds and ends in a string-table callback.
	 */
	public void showExtraSubMenu(boolean bIn)
	{
		KDView pExtraSubMenu;

		pExtraSubMenu = (KDView)getChild(1536);
		if(pExtraSubMenu == null)
		{
			pExtraSubMenu = createExtraSubMenu();
			addSubview(pExtraSubMenu);
			
			pExtraSubMenu.setFrame(500, (int)SUB_EXTRA_MENU_Y, (int)SUBMENU_W, (int)SUBMENU_H1);
		}

		String str = StringTable.get(2237);
		Sequence action;
		if( !bIn )
		{
			MoveAction a1 = MoveAction.create(0.2f, Point.of(800, SUB_EXTRA_MENU_Y));
			FadeAction a2 = FadeAction.create(0.2f, 0);
			action = Sequence.create(SpawnAction.create(a1, a2), (CallFunc.create(this, str )));
		}	
		else
		{
			// Closing the other submenus also builds them if they do not exist yet, so opening any
			// submenu creates all three.
			showLoadSubMenu(false);
			showSystemSubMenu(false);
			
			MoveAction a1 = MoveAction.create(0.2f, Point.of(500, SUB_EXTRA_MENU_Y));
			FadeAction a2 = FadeAction.create(0.2f, 255);
			action = Sequence.create(SpawnAction.create(a1, a2), (CallFunc.create(this, str )));
		}
		// Set before the action starts, so presses during the move are ignored.
		m_bAnimation = true;
		pExtraSubMenu.runAction(action);
	}
	
	/**
	 * Same pattern as showExtraSubMenu for the load submenu, first placed at x 755 and shown at x
	 * 500.
	 */
	public void showLoadSubMenu(boolean bIn)
	{
		KDView pLoadSubMenu;
		pLoadSubMenu = (KDView)getChild(1280);
		if(pLoadSubMenu == null)
		{
			pLoadSubMenu = createLoadSubMenu();
			addSubview(pLoadSubMenu);
			pLoadSubMenu.setFrame(755, (int)SUB_LOAD_MENU_Y, (int)SUBMENU_W, (int)SUBMENU_H);
		}
	
		Sequence action;
		String str = StringTable.get(2237);
		if( !bIn )
		{
			m_bAnimation = true;
			MoveAction a1 = MoveAction.create(0.2f, Point.of(800, SUB_LOAD_MENU_Y));
			FadeAction a2 = FadeAction.create(0.2f, 0);
			action = Sequence.create(SpawnAction.create(a1, a2), (CallFunc.create(this, str )));
		}
		else
		{
			showExtraSubMenu(false);
			showSystemSubMenu(false);
		    m_bAnimation = true;
			MoveAction a1 = MoveAction.create(0.2f, Point.of(500, SUB_LOAD_MENU_Y));
			FadeAction a2 = FadeAction.create(0.2f, 255);
			action = Sequence.create(SpawnAction.create(a1, a2), (CallFunc.create(this, str )));
		}
		pLoadSubMenu.runAction(action);
	}
	
	/**
	 * Hides the blinking prompt and stops its actions, which also drops its pending end callback.
	 * It then slides the main menu in from x 800: 0.2 s to x 630 with a fade-in, then 0.1 s back
	 * to x 650, wrapped in start and end callbacks. It reuses the tag-1024 menu if present,
	 * otherwise builds one, and brings in the language buttons at the same time.
	 */
	public void showMainMenu()
	{
		AnimatedImageView	 pBlink;
		KDView		 mainMenu;
	
		// Tag 4 is VIEW_BLINK, the prompt added in initPreviewView.
		pBlink = (AnimatedImageView)getChild(4);
		pBlink.setOpacity(0);
		pBlink.stopAllActions();
		
		mainMenu = (KDView)getChild(1024);
		if( mainMenu != null )
		{
			// Reset to the start position and opacity 0, so a repeated call replays the same
			// entrance.
			mainMenu.setFrame(800, (int)MAIN_MENU_Y, (int)MAIN_MENU_W, (int)MAIN_MENU_H);
			mainMenu.setOpacity(0);
			
			MoveAction a1 = MoveAction.create(0.2f, Point.of(630, MAIN_MENU_Y));
			FadeAction a2=FadeAction.create(0.2f,255);
				
			MoveAction a3=MoveAction.create(0.1f, Point.of( 650,MAIN_MENU_Y));
			Sequence action=Sequence.create(CallFunc.create(this, StringTable.get(2239)),
								SpawnAction.create(a1,a2),
								a3,
								( CallFunc.create(this,StringTable.get(2238))));
			mainMenu.runAction(action);
		}
		else
		{
			KDView pMainMenu = createMainMenu();
			pMainMenu.setFrame( 800,(int)MAIN_MENU_Y, (int)MAIN_MENU_W, (int)MAIN_MENU_H);
			pMainMenu.setOpacity(0);
			
			MoveAction a1 = MoveAction.create(0.2f, Point.of( 630, MAIN_MENU_Y));
			FadeAction a2=FadeAction.create(0.2f,255);
			
			MoveAction a3=MoveAction.create( 0.1f, Point.of( 650, MAIN_MENU_Y));
			Sequence action=Sequence.create(CallFunc.create(this, StringTable.get(2239)),
								SpawnAction.create(a1,a2),
								a3,
								( CallFunc.create(this, StringTable.get(2238))));
			pMainMenu.runAction(action);
			addSubview(pMainMenu);
		}
	
		showLangBtn();
	}
	
	/**
	 * Same pattern for the system submenu: first placed at x 565, shown at x 500 and hidden at x
	 * 800.
	 */
	public void showSystemSubMenu(boolean bIn)
	{
		KDView pSystemSubmenu;
	
		pSystemSubmenu = (KDView)getChild(1792);
		if(pSystemSubmenu == null)
		{
			pSystemSubmenu = createSystemSubMenu();
			addSubview(pSystemSubmenu);
			pSystemSubmenu.setFrame( 565, (int)SUB_SYSTEM_MENU_Y, (int)SUBMENU_W, (int)SUBMENU_H2);
		}
		m_bAnimation = true;
		Sequence action;
		String str = StringTable.get(2237);
		if( !bIn )
		{
			MoveAction a1 = MoveAction.create(0.2f, Point.of( 800, SUB_SYSTEM_MENU_Y));
			FadeAction a2 = FadeAction.create(0.2f, 0);
			action = Sequence.create(SpawnAction.create(a1, a2), (CallFunc.create( this, str)));
		}
		else
		{
			showLoadSubMenu(false);
			showExtraSubMenu(false);
			
			MoveAction a1 = MoveAction.create(0.2f, Point.of(500, SUB_SYSTEM_MENU_Y));
			FadeAction a2 = FadeAction.create(0.2f, 255);
			action = Sequence.create(SpawnAction.create(a1, a2), CallFunc.create(this, str));
		}
		pSystemSubmenu.runAction(action);
	}
	
	/**
	 * Both DidStop handlers clear the engine's animating flag. This one turns touch back on for
	 * the view, while showTMenuDidStop leaves the view untouchable and re-enables only the corner
	 * button that blinkTouch disabled.
	 */
	public void showTMenu1DidStop(Object sender)
	{
		m_pEngine.m_bAnimating = false;
		setIsTouchEnabled(true);
	}
	
	/**
	 * Both WillStart handlers mark the engine as animating and block touches on this view.
	 */
	public void showTMenu1WillStart(Object sender)
	{
		m_pEngine.m_bAnimating = true;
		setIsTouchEnabled(false);
	}
	
	public void showTMenuDidStop(Object sender)
	{
		 m_pEngine.m_bAnimating = false;
		 setIsTouchEnabled(false);
		 fivepbButton.setIsTouchEnabled(true);
	}
	
	public void showTMenuWillStart(Object sender)
	{
		m_pEngine.m_bAnimating = true;
		setIsTouchEnabled(false);
	}
	
	public void startEffect()
	{
		// Starts the effect layer and the line animation together; stopEffect stops the same pair.
		effect.startEffect();
		lineAnimationView.startAnimating();
	}
	
	public void stopEffect()
	{
		effect.stopEffect();
		lineAnimationView.stopAnimating();
	}

}
