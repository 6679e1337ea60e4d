/*
 * Builds one 728x63 store row for a product: a background, a title label and either a buy or a
 * download button, and turns taps on that button into engine state changes. initProductCell has to
 * run first, because it stores the engine and tags the cell with its index; index 0 gets the buy
 * button and every other index gets the download button. resetLayout then sets that button's
 * images and enabled flag from the product data, and btnAction reads the button's tag and the
 * cell's tag to decide what a tap does.
 */
package com.cynerex.steinsgate.interfaceclass;

import billing.ProductData;

import com.cynerex.steinsgate.gameclass.GameEngine;

import geometry.Color2;
import geometry.Point;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.Label;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class ProductCell extends KDView {
	/**
	 * Pixel layout of the row; the buy and download buttons have separate x positions, but each
	 * cell creates only one of them.
	 */
	public static final int CELL_W = 728, CELL_H = 63;
	public static final int TITLE_X = 16, TITLE_Y = 6, TITLE_W = 580,
			TITLE_H = 51;
	public static final int BUY_BTN_X = 587, BUY_BTN_Y = 12, BUY_BTN_W = 80,
			BUY_BTN_H = 51;
	public static final int DWN_BTN_X = 655, DWN_BTN_Y = 12, DWN_BTN_W = 80,
			DWN_BTN_H = 51; 

	GameEngine m_pEngine;

	AnimatedImageView m_imgScene;
	Label m_ulTitle;
	Button2 m_btnBuy, m_btnDown;

	// data
	ProductData m_selfData;

/**
 * Shared handler for the cell's button; the cell's own tag is its index and serves as the product
 * number.
 */
public void btnAction(Object sender) {
		 
		// Taps while the engine is animating are dropped, so no engine state changes
		// mid-transition.
		if (m_pEngine.m_bAnimating)
			return;		
		
		
		KDView pView = (KDView) sender;
		if ( pView.getTag() == 80){  // 80: buy button
			// Cell 0 takes its product ID from the string table; any other cell builds it from its
			// index, e.g. tag 3 gives steins_chapter_3.
			m_pEngine.m_strProductID = getTag() == 0 ? 
					StringTable.getString(875) : String.format("steins_chapter_%d", getTag());
			m_pEngine.m_resourcedownloader.checkPurchase(m_pEngine.m_strProductID);
			return;
		}
		else if(pView.getTag() == 81) { // 81: download button
			  m_pEngine.m_resourcedownloader.m_bCheckResource = false;
			   // Download state 2 opens message view 20. Any other state sets the product number
			   // and resets m_nDownloadPhase to 0 without showing a message.
			   if(m_selfData.downloadState == 2){ 
				 m_pEngine.m_bBackStore = true; 
		 		 m_pEngine.m_nProductID = getTag()	;			  
				 m_pEngine.m_pDisplay.loadMessageView(20); 
			   }
			   else {
					m_pEngine.m_nProductID = getTag()	;
			   		m_pEngine.m_bBackStore = true;
			   		m_pEngine.m_nDownloadPhase = 0;
			   }
			  return;
		}  
	   else
		m_pEngine.eventProcess(getTag());
}

	/**
	 * Adds the background (tag 100), the title (tag 79) and one button. Both buttons use the same
	 * selector from string 2133, so btnAction tells them apart only by tags 80 and 81.
	 */
	public void initLayout(ProductData pData, boolean bBuy) {
		AnimatedImageView pBack = new AnimatedImageView();
		pBack.setImage(CachedImage.fromName(StringTable.getString(2346)));
		pBack.setFrame(0.0F, 0.0F, CELL_W, CELL_H);
		addSubview(pBack);
		pBack.setTag(100);

		m_ulTitle = new Label();
		m_ulTitle.setFrame(TITLE_X, TITLE_Y, TITLE_W, TITLE_H);
		m_ulTitle.setAlignment(TextAlignment.LEFT);
		m_ulTitle.setTextColor(Color2.TEXT);
		m_ulTitle.setFont("Helvetica-Bold", 28.0F);
		m_ulTitle.setTag(79);
		m_ulTitle.text = String.format("%s %s", pData.name,  pData.title);
		addSubview(m_ulTitle);

		String btn_buy_sel = StringTable.getString(2133);
		KDView pBtn = null;
		if (bBuy) {
			m_btnBuy = new Button2();
			m_btnBuy.setFrame(BUY_BTN_X, BUY_BTN_Y, BUY_BTN_W, BUY_BTN_H);
			m_btnBuy.addTarget(this, btn_buy_sel);
			m_btnBuy.setTag(80);
			pBtn = m_btnBuy;
		} else {
			m_btnDown = new Button2();
			m_btnDown.setFrame(DWN_BTN_X, DWN_BTN_Y, DWN_BTN_W, DWN_BTN_H);
			m_btnDown.addTarget(this, btn_buy_sel);
			m_btnDown.setTag(81);
			pBtn = m_btnDown;
		}

		addSubview(pBtn);
 
		 // resetLayout reads m_pEngine, so the engine must already be stored before this call.
		 resetLayout(pData);
	}

	/**
	 * Sets the frame, engine and tag before initLayout, since resetLayout needs the engine and
	 * btnAction uses the tag as the product index.
	 */
	public void initProductCell(GameEngine pEngine, Point pt, int nCellIdx, ProductData pData) {
		setFrame((int)pt.x, (int)pt.y, CELL_W, CELL_H);

		m_pEngine = pEngine;
		this.setTag(nCellIdx);
		initLayout(pData, nCellIdx == 0);
	}

 /**
  * Can be called again with fresh data to refresh the button; it keeps pData so btnAction can
  * check downloadState.
  */
 public void resetLayout(ProductData pData) {
		ButtonState state_1 = ButtonState.NORMAL;
		ButtonState state_2 = ButtonState.SELECTED;
		String strImgUrl = "", strHighImgUrl = "";
		m_selfData = pData;
		// A product whose ID matches the first entry of the engine's product list uses the buy
		// button and purchaseState; every other product uses the download button and
		// downloadState.
		if (pData.productId.equals(m_pEngine.g_arrProductList[0])) {
			int nStatus = pData.purchaseState;
			strImgUrl = StringTable.getString(2347);
			strHighImgUrl = StringTable.getString(2348);
			// Purchase states 0 and 2 leave the button disabled and 1 enables it; any other value
			// changes neither images nor the enabled flag.
			if (nStatus == 0) {
				m_btnBuy.setImage(CachedImage.fromName(strHighImgUrl), state_1);
				m_btnBuy.setImage(CachedImage.fromName(strImgUrl), state_2);
				m_btnBuy.setEnabled(false);
			} else if (nStatus == 1) {
				m_btnBuy.setImage(CachedImage.fromName(strHighImgUrl), state_1);
				m_btnBuy.setImage(CachedImage.fromName(strImgUrl), state_2);
				m_btnBuy.setEnabled(true);
			}
			else if( nStatus == 2 ){
				m_btnBuy.setImage(CachedImage.fromName(strHighImgUrl), state_1);
				// State 2 sets an image for the disabled state instead of the selected one.
				m_btnBuy.setImage(CachedImage.fromName(StringTable.getString(2349)),ButtonState.DISABLED ); 
				m_btnBuy.setEnabled(false);
			}
		} else {	//download
			int nStatus = pData.downloadState;
			strImgUrl = StringTable.getString(2350);
			strHighImgUrl = StringTable.getString(2351);
			// Download state 0 disables the button, 1 enables it, and 2 enables it with a
			// different normal image; other values change nothing.
			if (nStatus == 0) {
				m_btnDown.setImage(CachedImage.fromName(strHighImgUrl), state_1);
				m_btnDown.setImage(CachedImage.fromName(strImgUrl), state_2);
				m_btnDown.setEnabled(false);
			}
			if (m_selfData.downloadState == 1) {

				m_btnDown.setImage(CachedImage.fromName(strHighImgUrl), state_1);
				m_btnDown.setImage(CachedImage.fromName(strImgUrl), state_2);
				m_btnDown.setEnabled(true);
			}
			if (m_selfData.downloadState == 2) {

				m_btnDown.setImage(CachedImage.fromName(StringTable.getString(2352)), state_1);
				m_btnDown.setImage(CachedImage.fromName(strHighImgUrl), state_2);
				m_btnDown.setEnabled(true);
			}
		}
	}
}
