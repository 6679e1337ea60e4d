/*
 * Shows a help screen made of a background image, a scroll layer holding one help image centered
 * horizontally, and a close button. The close button and the back key both send event 2306 to the
 * engine's eventProcess. btnClick forwards the tag of whatever sender it gets, so the tag set on
 * each control decides the event.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.SGView;

import geometry.Color2;
import geometry.Size;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.nodes.CachedImage;

import unnamed._u6e8u6e6u6e4;

public class HelpView extends SGView {
	GameEngine m_pEngine;
    int BTN_CLOSE = 11;

    private ScrollLayer	lstHelpData;

	@Override
    public void cleanup() {
		super.cleanup();

		m_pEngine = null;
		GlobalMacro.releaseMemory("");
	}

    public void btnClick(Object sender) {
        KDView pTouchNode = (KDView)sender;
         m_pEngine.eventProcess(pTouchNode.getTag());
    }

    public void initHelpView(GameEngine engine) {
        m_pEngine = engine;

        this.setFrame( 0, 0, 800, 480 );

        this.setColor( Color2.BLACK );

        this.setTag(2304);

        this.initLayout();
    }

    void initLayout() {

        // 背景
        AnimatedImageView background = new AnimatedImageView();
        background.initWithImage( CachedImage.fromName( _u6e8u6e6u6e4._۟ۦۥ(2205)) );
        background.setTag(100);
        this.addSubview(background);

        lstHelpData = new  ScrollLayer();
        // The scroll area starts below a 56-pixel top band and is 793x340.
        lstHelpData.setFrame(0, 56, (int)( 793 ),( 340 ));
        lstHelpData.setBarOffset(0);
        lstHelpData.setTag(200);

        AnimatedImageView learnIcon = new AnimatedImageView();
        learnIcon.initWithImage(CachedImage.fromName(_u6e8u6e6u6e4._۟ۦۥ(2206)) );
        // ヘルプ画像を中央に配置
        learnIcon.setFrame((lstHelpData.getContentSize().width / 2) - (learnIcon.getContentSize().width / 2),
                0, learnIcon.getContentSize().width, learnIcon.getContentSize().height );
        learnIcon.setTag(150);
        lstHelpData.addScrollData( learnIcon );
        // The scroll content is as tall as the help image, so scrolling covers exactly that image.
        lstHelpData.setScrollContentSize( Size.of(lstHelpData.getContentSize().width, learnIcon.getContentSize().height ) );

        this.addSubview(lstHelpData);
        // The field is cleared here, so after init the layer is reached only as a subview.
        lstHelpData = null;

        // close button
        Button2 helpCloseBtn = new Button2();
        helpCloseBtn.setImage(CachedImage.fromName( _u6e8u6e6u6e4._۟ۦۥ(2125)), ButtonState.SELECTED);
        helpCloseBtn.setImage(CachedImage.fromName( _u6e8u6e6u6e4._۟ۦۥ(2126)), ButtonState.NORMAL);

        // Uses the same spot, size, image lookups and handler lookup as GameMenu's return button.
        helpCloseBtn.setFrame( 642, 440, 158, 33 );
        helpCloseBtn.addTarget(this,_u6e8u6e6u6e4._۟ۦۥ(2127));
        helpCloseBtn.setTag( 2306 );
        this.addSubview(helpCloseBtn);
    }

    @Override
    public boolean kdKeyDown(int keyCode, KeyEvent keyE) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the same event 2306 as the close button and still returns false.
            m_pEngine.eventProcess(2306);
        }
        return false;
    }
}
