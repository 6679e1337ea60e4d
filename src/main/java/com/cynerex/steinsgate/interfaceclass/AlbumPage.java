/*
 * Shows one page of a seven-page image album as twelve thumbnails in a 4x3 grid, with previous and
 * next buttons, a page number label and a back button. resetLayout reuses or creates the
 * thumbnails and the page label by tag for the current m_nPage, so it serves both the first layout
 * and every page change. A page turn snapshots the screen, rebuilds the page underneath and fades
 * the snapshot out. While the engine's m_bAnimating flag is set, btnClick, pageClick and showImage
 * do nothing. Selecting a thumbnail opens an AlbumShow overlay and moves the engine to phase 19.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import callbacks.CallFunc;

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
import org.kd.layers.ScrollLayer;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import unnamed.StringTable;

public class AlbumPage extends UIViewDraw {
	public static final int BTN_BACK = 30;

	public static final int THUMB_COUNT_PER_PAGE = 12;
	public static final int ALBUM_PAGE_COUNT = 7;

	public static final int NEXT_W = 100;
	public static final int NEXT_H = 40;
	public static final int NEXT_X = 284;
	public static final int NEXT_Y = 375;
	public static final int NEXT_HS = 131;

	public static final int PAGENUM_W = 40;
	public static final int PAGENUM_H = 40;
	public static final int PAGENUM_X = 380;
	public static final int PAGENUM_Y = 375;

	public static final int THUMB_BTN_X = 62;
	public static final int THUMB_BTN_Y = 80;
	public static final int THUMB_BTN_HS = 175;
	public static final int THUMB_BTN_VS = 98;
	public GameEngine m_pEngine;
	public boolean m_bAnimating = false;
	public int m_nPage = 1;
	public int m_nPrePage = 0;
	public ScrollLayer m_srThumbList;
	private CachedImage bgImage;

	public void btnClick(Object sender) {
		if (m_pEngine.m_bAnimating) {
			return;
		}
		m_pEngine.eventProcess(((Button2) sender).getTag());
	}

	@Override
	public void cleanup() {
		super.cleanup();

		CachedImage.releaseIfUnused(bgImage);
		GlobalMacro.releaseMemory("");
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bgImage.getBitmap(), 0.0f, 0.0f, paint_);
	}

	void initLayout() {
		Button2 nextBtn;
		// Creates the previous button (tag 40) at x 284 and the next button (tag 41) at x 284 +
		// 131 = 415. pageClick switches on these tags.
		for (int i = 0; i < 2; i++) {
			nextBtn = new Button2();
			nextBtn.setImage(CachedImage.fromName(String.format("btnnext%d_1", (i + 1))),
					ButtonState.NORMAL);
			nextBtn.setImage(CachedImage.fromName(String.format("btnnext%d_2", (i + 1))),
					ButtonState.SELECTED);
			nextBtn.setFrame((int) (NEXT_X + i * NEXT_HS), (int) NEXT_Y, (int) NEXT_W,
					(int) NEXT_H);
			nextBtn.addTarget(this, StringTable.get(2140));
			nextBtn.setTag(30 + 10 + i);
			addSubview(nextBtn);
		}

		Button2 btnBack = new Button2();
		btnBack.setImage(CachedImage.fromName(StringTable.get(2125)), ButtonState.NORMAL);
		btnBack.setImage(CachedImage.fromName(StringTable.get(2126)), ButtonState.SELECTED);
		btnBack.setFrame(642, 440, 158, 33);
		btnBack.addTarget(this, StringTable.get(2127));
		// Tag 0x1502 is also what the back key sends when the children let it through.
		btnBack.setTag(0x1502);
		addSubview(btnBack);

		resetLayout();
	}

	public void initAlbumPage(GameEngine _engine) {
		m_pEngine = _engine;

		setFrame((float) (int) 0.0f, (float) (int) 0.0f, (int) 800.0f, (int) 480.0f);
		setTag(0x1500);
		bgImage = CachedImage.fromName("bgCGLib");
		initLayout();
	}

	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Children get the back key first, newest first, and if any child returns false the
			// page does not send 0x1502. AlbumShow always returns false, so an open overlay
			// handles back on its own.
			if (this.children_ != null) {
				for (int i = children_.size() - 1; i >= 0; i--) {
					if (!((KDView) children_.get(i)).kdKeyDown(keyCode, event)) {
						return false;
					}
				}
			}
			m_pEngine.eventProcess(0x1502);
		}
		return false;
	}

	/** フェードアウト終了後 */
	public void onfadeRemoveEnd(Object target) {
		// Clears the shared engine flag so input resumes, then removes the node it is given.
		m_pEngine.m_bAnimating = false;
		((KDNode) target).removeFromParentAndCleanup(true);
	}

	public void pageClick(Object target) {
		if (m_pEngine.m_bAnimating) {
			return;
		}

		AnimatedImageView fadeView;
		Sequence fadeAction;

		switch (((Button2) target).getTag()) {
		case 30 + 10: {
			// ● 前のページ
			m_nPrePage = m_nPage;

			m_nPage--;
			// Pages wrap around: going back from 1 gives 7, and going forward from 7 (below) gives
			// 1.
			if (m_nPage < 1) {
				m_nPage = ALBUM_PAGE_COUNT;
			}

			fadeView = new AnimatedImageView();
			// The capture is taken before resetLayout, so the snapshot shows the old page. Laid on
			// top and faded out over 0.5 s, it reveals the new page beneath.
			fadeView.initWithImage(CachedImage.fromBitmap(m_pEngine.m_pDisplay.getScreenCapture()));
			fadeView.setCenter((int) 800.0F / 2,
					(int) 480.0F / 2);
			resetLayout();
			addSubview(fadeView);

			fadeAction = Sequence.create(FadeAction.create(0.5f, 0),
					CallFunc.create(this, StringTable.get(2139)));

			break;
		}
		case 30 + 11: {
			// ● 後のページ
			m_nPrePage = m_nPage;
			m_nPage++;
			if (m_nPage > ALBUM_PAGE_COUNT) {
				m_nPage = 1;
			}

			fadeView = new AnimatedImageView();
			fadeView.initWithImage(CachedImage.fromBitmap(m_pEngine.m_pDisplay.getScreenCapture()));
			fadeView.setCenter((int) 800.0F / 2,
					(int) 480.0F / 2);
			resetLayout();
			addSubview(fadeView);

			fadeAction = Sequence.create(FadeAction.create(0.5f, 0),
					CallFunc.create(this, StringTable.get(2139)));

			break;
		}
		default:
			return;
		}

		// Set only after a valid button tag, since any other tag returns before any state changes.
		m_pEngine.m_bAnimating = true;
		fadeView.runAction(fadeAction);
	}

	public void resetLayout() {
		Label nBtn;

		// ページ番号
		nBtn = (Label) getChild((int) 0x2D);
		if (nBtn == null) {
			nBtn = new Label();
			nBtn.setFrame((int) PAGENUM_X, (int) PAGENUM_Y, (float) (int) PAGENUM_W, (float) (int) PAGENUM_H);
			nBtn.setShadow(2, Point.of(2, 2));
			nBtn.setTag(0x2D);
			nBtn.setTextColor(Color2.WHITE);
			nBtn.setFont("", 40);
			addSubview(nBtn);
		}
		nBtn.setText(Integer.toString(m_nPage));

		AlbumThumb nibCell;
		// 画像ボタン
		for (int i = 0; i < THUMB_COUNT_PER_PAGE; i++) {
			// Thumbnails are looked up by tag i. Existing ones are emptied and re-initialised with
			// the new overall index, so page 3 slot 5 gives (3 - 1) * 12 + 5 = 29.
			nibCell = (AlbumThumb) getChild(i);
			if (nibCell == null) {
				nibCell = new AlbumThumb();
				nibCell.initAlbumThumb(m_pEngine, this, (m_nPage - 1) * THUMB_COUNT_PER_PAGE + i);
				addSubview(nibCell);
			} else {
				nibCell.removeAllChildren(true);
				nibCell.initAlbumThumb(m_pEngine, this, (m_nPage - 1) * THUMB_COUNT_PER_PAGE + i);
			}

			// td is the row and tt the column, because i is below 12. For i = 6 that is row 1,
			// column 2, placed at x = 2 * 175 + 62 = 412 and y = 1 * 98 + 80 = 178.
			int td = i % THUMB_COUNT_PER_PAGE / 4;
			int tt = i / THUMB_COUNT_PER_PAGE * 4 + i % THUMB_COUNT_PER_PAGE % 4;

			Rect2 orgFrameRect = nibCell.getFrame();
			orgFrameRect.origin.x = tt * THUMB_BTN_HS + THUMB_BTN_X;
			orgFrameRect.origin.y = td * THUMB_BTN_VS + THUMB_BTN_Y;
			nibCell.setFrame(orgFrameRect);
			nibCell.setTag(i);
		}
	}

	public void showImage(int _n) {
		if (m_pEngine.m_bAnimating) {
			return;
		}

		AlbumShow showView = new AlbumShow();
		// Passes the zero-based page together with the slot number, and AlbumShow combines them as
		// page * 12 + thumb.
		showView.initAlbumShow(m_pEngine, m_nPage - 1, _n);
		addSubview(showView);

		// Phase 19 is entered here, and AlbumShow.onfadeRemoveEnd rolls the phase back.
		m_pEngine.setGamePhase(19);
	}
}
