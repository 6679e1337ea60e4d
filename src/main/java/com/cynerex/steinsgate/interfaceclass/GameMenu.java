/*
 * Runs a full-screen in-game menu made of a background strip on the left, eight image buttons in a
 * column and a return button at the lower right. Button taps arrive at btnClick: tag 2058 closes
 * the menu, tag 2057 opens a CheckView confirmation, and any other tag goes to the engine's
 * eventProcess. The confirmation reports back through checkView, which sends its slot number to
 * eventProcess. The return button, the back key and a tap right of the column each close the menu
 * only at full opacity, and each closing path also resumes all sound.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.SGView;

import app.AppHolder;

import geometry.Color2;
import geometry.Point;

import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.nodes.CachedImage;

import unnamed._u6e8u6e6u6e4;

public class GameMenu extends SGView implements CheckView.CheckViewProtocol {
    private CachedImage bgImage;

	public GameEngine m_pEngine;

    /**
     * These constants lay out the button column, in which each button is 210x31 and the first
     * starts at (22,53).
     */
    public final static int TITLE_BTN_WIDTH = 210;
    public final static int TITLE_BTN_HEIGHT = 31;
    public final static int TITLE_BTN_POS_X = 22;
    public final static int TITLE_BTN_POS_Y = 53;

	@Override
	public void cleanup() {
		super.cleanup();
		m_pEngine = null;

        CachedImage.releaseIfUnused(bgImage);
        GlobalMacro.releaseMemory("");
	}

    public void btnClick(Object obj) {
        Button2 pButton = (Button2)obj;
        if(pButton.getTag() == 2057+1) {
            // Opacity must be exactly 255 for the close to happen; at any lower opacity the tap
            // does nothing.
            if( getOpacity()==255 ) {
                m_pEngine.m_pDisplay.showGameMenu( false );
                m_pEngine.resumeAllSound();
            }
        } else {
            if( pButton.getTag() == 2057 ) {
                // The confirmation is built with type 2 and slot 2057, and it answers through
                // checkView because this menu is its delegate.
                CheckView pCheckView = new CheckView();
                pCheckView.initCheckView( m_pEngine, 2, 2057 );
                pCheckView.delegate = this;
                addSubview( pCheckView );
                pCheckView.show();

            } else {
                m_pEngine.eventProcess(pButton.getTag());
            }
        }
    }
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		this.setDrawOption( canvas );

		// The background is stretched into a 210x480 rect at the left edge, whatever the bitmap's
		// own size.
		Rect rect=new Rect( 0,0, GameMenu.TITLE_BTN_WIDTH,
                480);
		canvas.drawBitmap( this.bgImage.getBitmap(), null ,rect,paint_);
		canvas.restore();
	}
	
	public void initGameMenu(GameEngine engine) {
		m_pEngine = engine;

        this.setFrame( 0, 0, 800, 480 );

		this.setColor( Color2.BLACK );

		this.setTag(2048);
		this.setIsTouchEnabled(true);

        this.bgImage =  CachedImage.fromName("bggmenu");

		this.initLayout();
	}

    public void initLayout() {
    	
        ButtonState THIS_SELECTED = ButtonState.SELECTED;
        ButtonState THIS_NORMAL = ButtonState.NORMAL;

        KDView thislabel = new KDView();
        thislabel.setFrame( 0, 0, 800, 480 );
        this.addSubview(thislabel);
        // For i 1..8 the tags run 2050..2057 and the centers sit at x 127 and y 53+(i-1)*46+15, so
        // button 1 is at 68 and button 8 at 390.
        for( int i=1; i<9; i++ ) {
            Button2 thisButton = new Button2();
            thisButton.setImage( CachedImage.fromName(String.format("btngmenu_%02d_x", i)), THIS_SELECTED );
            // 正常時画像
            thisButton.setImage( CachedImage.fromName(String.format("btngmenu_%02d", i)), THIS_NORMAL );
    	    // position
            thisButton.setCenter( TITLE_BTN_POS_X + TITLE_BTN_WIDTH/2,
                	TITLE_BTN_POS_Y + (i-1)*46 + TITLE_BTN_HEIGHT/2);
            thisButton.setTag(2050 + i - 1);
            // Event
            thisButton.addTarget( this, _u6e8u6e6u6e4._۟ۦۥ(2127) );
                
            this.addSubview( thisButton );
        }
        
        Button2 returnButton = new Button2();
        returnButton.setImage( CachedImage.fromName( _u6e8u6e6u6e4._۟ۦۥ(2125)), THIS_SELECTED );
        returnButton.setImage( CachedImage.fromName( _u6e8u6e6u6e4._۟ۦۥ(2126)), THIS_NORMAL );
        // The center (721,456) places a 158x33 button with its corner at (642,440).
        returnButton.setCenter( 642 + 158/2, 440 + 33/2 );
        returnButton.addTarget( this, _u6e8u6e6u6e4._۟ۦۥ(2127) );
        returnButton.setTag(2058);
        this.addSubview( returnButton );
    }

    @Override
    public boolean kdKeyDown(int keyCode, KeyEvent keyE)
    {
        // Back is offered to the children from the topmost down, and the first child that returns
        // false stops it while the menu stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.children_ != null) {
                for (int i = this.children_.size() - 1; i >= 0; i--) {
                    if( !((KDView)this.children_.get(i)).kdKeyDown( keyCode, keyE) ) {
                        return false;
                    }
                }
            }
            if( getOpacity()==255 ) {
                m_pEngine.m_pDisplay.showGameMenu( false );
                m_pEngine.resumeAllSound();
            }
        }
        // Returns false whether or not the menu closed.
        return false;
    }

    @Override
    public boolean kdTouchesEnded(MotionEvent event) {
        // Releases with more than one finger are consumed and do nothing.
        if( event.getPointerCount() >1 ) {
            return true;
        }
        Point point = new Point();
        point.x = (int)event.getX();
        point.y = (int)event.getY();
        // An x beyond 280 lies right of the button column, which ends at 232, so such a tap closes
        // the menu.
        if( point.x>280.0f && getOpacity()==255) {
                m_pEngine.m_pDisplay.showGameMenu( false );
                m_pEngine.resumeAllSound();
        }
        // The touch target and state are cleared on every single-finger release, even when the menu
        // stays open.
        AppHolder.getInstance().setTouchTarget(null);
        AppHolder.getInstance().setTouchState(1);

        return true;
    }

    @Override
    public void checkView( CheckView checkView, int nQuit ) {
        int nSlotNo = checkView.m_nSlotNo;
        m_pEngine.eventProcess(nSlotNo);
    }
}
