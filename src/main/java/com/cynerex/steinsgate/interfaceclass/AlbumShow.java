/*
 * Full-screen black overlay that steps through the unlocked images of one album entry, fading each
 * new image in on top of the last. A full-screen button calls btnClick, which advances with
 * nextImage unless a fade is running. When no unlocked image remains, the button is removed and
 * the whole overlay fades out. onfadeRemoveEnd detaches the overlay and rolls back the engine's
 * game phase.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import callbacks.CallFunc;

import geometry.Color2;

import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.Sequence;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class AlbumShow extends UIViewDraw {
	public Button2 pButton;
	public int m_nPage;
	public int m_nThumb;
	public boolean m_bAnimating;
	public GameEngine m_pEngine;
	public int m_nCurrImgNo;
	public AlbumScroll m_vwImgData;
	public AnimatedImageView m_prevView;

	/**
	 * Removes the image that the newest one replaced, if there is one, and accepts taps again.
	 */
	public void animationDidStop(Object target) {
		if (m_prevView != null)
			m_prevView.removeFromParentAndCleanup(true);
		m_bAnimating = false;
	}

	public void btnClick(Object target) {
		if (!m_bAnimating)
			nextImage();
	}

	@Override
	public void cleanup() {
		super.cleanup();

		GlobalMacro.releaseMemory("");
	}

	public void closeShow() {
		if (m_bAnimating)
			return;

		pButton.removeFromParentAndCleanup(true);
		Sequence fadeAction = Sequence.create(FadeAction.create(0.3F, 0),
				CallFunc.create(this, StringTable.get(2139)));
		m_bAnimating = true;
		this.runAction(fadeAction);
	}

	public void initAlbumShow(GameEngine _engine, int _page, int _thumb) {
		m_pEngine = _engine;

		setFrame((float) (int) 0.0f, (float) (int) 0.0f, (int) 800.0f, (int) 480.0f);
		setTag(5632);

		m_nCurrImgNo = 0;
		m_bAnimating = false;
		m_nPage = _page;
		m_nThumb = _thumb;

		// Transparent button covering the whole screen, so any tap advances the images.
		pButton = new Button2();
		pButton.setFrame(0, 0, (int) 800.0f, (int) 480.0f);
		addSubview(pButton);
		pButton.addTarget(this, "btnClick");
		setColor(Color2.BLACK);
		initLayout();
	}

	public void initLayout() {
		m_vwImgData = new AlbumScroll();
		m_vwImgData.initAlbumScroll(this);
		addSubview(m_vwImgData);
		nextImage();
	}

	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back behaves like a tap: it moves to the next unlocked image, or ends the show once
			// none is left.
			btnClick(null);
		}
		return false;
	}

	public void nextImage() {
		// Row page * 12 + thumb of cgDataTable gives the first event index in column 0 and the
		// image count in column 1.
		int endIdx = AlbumThumb.cgDataTable[m_nPage * 12 + m_nThumb][0];
		int allCnt = AlbumThumb.cgDataTable[m_nPage * 12 + m_nThumb][1];

		String unlockedKey = StringTable.get(1737);

		// Skips locked images. With first index 10, count 3 and event 10 locked, the loop stops at
		// m_nCurrImgNo 1 and event 11 is shown.
		while (allCnt > m_nCurrImgNo) {
			if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getEvData(
					endIdx + m_nCurrImgNo, unlockedKey))) {
				break;
			}
			m_nCurrImgNo++;
		}

		String imgName;
		AnimatedImageView nibCell;
		Sequence imgFade;

		// When no unlocked image is left, the button is removed first so that no further taps
		// arrive while the view fades out.
		if (allCnt == m_nCurrImgNo) {
			pButton.removeFromParentAndCleanup(true);
			Sequence fadeAction = Sequence.create(FadeAction.create(0.3f, 0),
					CallFunc.create(this, StringTable.get(2139)));
			m_bAnimating = true;
			runAction(fadeAction);

			return;
		}

		imgName = GlobalMacro.toStringAny(m_pEngine.m_database.getEvData(
				endIdx + m_nCurrImgNo, StringTable.get(881)));
		// Fetched before the new image takes tag 201, so m_prevView holds the previous image,
		// which animationDidStop removes.
		m_prevView = (AnimatedImageView) m_vwImgData.getChild(201);

		nibCell = new AnimatedImageView();
		nibCell.initWithImage(CachedImage.fromName(imgName));
		nibCell.setTag(201);
		nibCell.setPosition(0, 0);
		m_vwImgData.addScrollData(nibCell);
		m_vwImgData.setScrollContentSize(nibCell.getContentSize());

		nibCell.setOpacity(0);
		imgFade = Sequence.create(FadeAction.create(0.3f, 255),
				CallFunc.create(this, StringTable.get(1699)));
		m_bAnimating = true;
		nibCell.runAction(imgFade);
		// Moves past the image just shown, so the next call starts its search at the following
		// entry.
		m_nCurrImgNo++;
	}

	/** フェードアウト終了後 */
	public void onfadeRemoveEnd(Object target) {
		// Clears the flag, detaches this overlay and rolls back the game phase that
		// AlbumPage.showImage set before opening it.
		m_bAnimating = false;
		removeFromParentAndCleanup(true);
		m_pEngine.rollbackGamePhase();
	}
}
