/*
 * Full-screen 800x480 progress overlay holding a background image, a caption label, a frame image
 * and a gradient bar, each looked up later by its child tag (1010 to 1013). initProgressView must
 * run first to store the engine and build these children. setType then switches between
 * connecting, downloading and extracting captions and shows or hides the bar. setProgress appends
 * the percentage to the stored caption and moves the bar.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;

import app.AppHolder;

import geometry.Color2;
import geometry.Point;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.GradientProgressView;
import org.kd.layers.KDView;
import org.kd.layers.Label;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class ProgressView extends KDView {
	private GameEngine m_pEngine;

	/**
	 * Caption and bar share x 225 and width 348; the bar at y 266 sits just below the 30-high
	 * caption that starts at y 231.
	 */
	int COMMENT_POS_X = 225, COMMENT_POS_Y = 231, COMMENT_SIZE_W = 348,
			COMMENT_SIZE_H = 30;
	int PROGRESS_POS_X = 44, PROGRESS_POS_Y = 240, PROGRESS_SIZE_W = 708,
			PROGRESS_SIZE_H = 65;
	int BAR_POS_X = 225, BAR_POS_Y = 266, BAR_SIZE_W = 348, BAR_SIZE_H = 14;

	String strComment;

	/**
	 * -1 means no type set yet, so the first setType call with any other value runs the switch.
	 */
	int nType = -1;

	public int getType() {
		return nType;
	}

	void initLayout() {

		AnimatedImageView pImage = null;
		Label pLabel = null;
		AnimatedImageView pProgressImg = null;
		GradientProgressView pProgress = null;

		pImage = new AnimatedImageView();
		pImage.initWithImage(CachedImage.fromName(StringTable.getString(2344)));
		// centre of the 800x480 screen
		pImage.setCenter(400, 240);
		pImage.setTag(1000 + 10);
		addSubview(pImage);

		pLabel = new Label();
		pLabel.setFrame(COMMENT_POS_X, COMMENT_POS_Y, COMMENT_SIZE_W, COMMENT_SIZE_H);
		pLabel.setFont(AppHolder.engine.m_fnMesFont.m_strFontPath, 20);
		pLabel.setAlignment(TextAlignment.LEFT);

		pLabel.setTextColor(Color2.TEXT);
		pLabel.setShadowColor(Color2.SHADOW);
		pLabel.setShadow(1.0F, Point.of(1.0F, 1.0F));
		pLabel.text = "";
		// setProgress and setProgressComment find this label through tag 1011.
		pLabel.setTag(1000 + 11);

		addSubview(pLabel);

		pProgressImg = new AnimatedImageView();
		pProgressImg.initWithImage(CachedImage.fromName(StringTable.getString(2345)));
		pProgressImg.setFrame(PROGRESS_POS_X, PROGRESS_POS_Y, PROGRESS_SIZE_W, PROGRESS_SIZE_H);
		pProgressImg.setTag(1000 + 12);
		addSubview(pProgressImg);

		pProgress = new GradientProgressView();
		pProgress.setRoundedCorners();
		pProgress.setFrame(BAR_POS_X, BAR_POS_Y, BAR_SIZE_W, BAR_SIZE_H);
		// The bar stays hidden until setType 1 or 2; tag 1013 is its lookup key.
		pProgress.setTag(1000 + 13);
		pProgress.setVisible(false);
		addSubview(pProgress);
	}

	public void initProgressView(GameEngine pEngine) {
		m_pEngine = pEngine;
		setFrame(0.0F, 0.0F, 800, 480);
		setTag(13824);

		initLayout();
	}

    @Override
    public boolean kdKeyDown(int keyCode, KeyEvent keyEvent){
    	// The back key is passed on as message 5 to the display.
    	if (keyCode == KeyEvent.KEYCODE_BACK){	
    		m_pEngine.m_pDisplay.sendMessage(5, 0L);
    		// The back key returns false and every other key returns true.
    		return false;
    	}   
    	return true;
    }

	public void setProgress(int nProgress) {
		Label pLabel = (Label) getChild(1011);
		if (pLabel != null) {
			// Call setProgressComment or setType first so strComment holds the caption; e.g.
			// "Downloading..." with 42 shows "Downloading...   42%".
			pLabel.setText(strComment + String.format("   %d", nProgress) + "%");
		}

		GradientProgressView pProgress = (GradientProgressView) getChild(1013);
		if (pProgress != null)
			pProgress.setPercent(nProgress);
	}

	public void setProgressComment(String strComment) {
		this.strComment = strComment;
		Label pLabel = (Label) getChild(1011);
		if (pLabel != null)
			pLabel.setText(this.strComment);
	}

	public void setType(int nType) {

		// Repeating the current type returns early, so a running bar is not reset to 0.
		if (this.nType == nType)
			return;
		this.nType = nType;
		switch (nType) {
		case 0:
			setProgressComment("Connecting...");
			GradientProgressView pProgress = (GradientProgressView) getChild(1013);
			// When the bar is missing the method returns after the caption is set, and nType
			// already holds the new value.
			if (pProgress == null)
				return;
			pProgress.setVisible(false);
			pProgress.setPercent(0);
			break;
		case 1:
			setProgressComment("Downloading...");
			 pProgress = (GradientProgressView) getChild(1013);
			if (pProgress == null)
				return;
			pProgress.setVisible(true);
			pProgress.setPercent(0);
			break;
		case 2:
			setProgressComment("Extracting...");
			pProgress = (GradientProgressView) getChild(1013);
			if (pProgress == null)
				return;
			pProgress.setVisible(true);
			pProgress.setPercent(0);
			break;
		default:
			break;
		}
	}
}
