/*
 * Builds the full-screen store screen: a background image, a clipped scroll layer of product cells
 * and a close button. Button taps and the back key are forwarded to the game engine as tag
 * numbers, and are dropped while the engine reports an animation. initStoreView must run first,
 * because it stores the engine whose product list and data initLayout reads. resetProductCell
 * rebuilds everything from the current engine data.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;

import purchase.ProductChecker;

import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.ButtonState;
import org.kd.layers.Button2;
import org.kd.layers.KDView;
import org.kd.layers.ScrollLayer;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class StoreView extends KDView
{
	/**
	 * Passes the tag of the sending view to the engine as its event number, unless an animation is
	 * running.
	 */
	public void btnAction(Object btn)
	{
		KDView tmp_btn = (KDView)btn;
		int tag = tmp_btn.getTag();
		
		if(m_pEngine.m_bAnimating == false)
			m_pEngine.eventProcess(tag);	
	}
	
	public static final int SAVELST_X = 36;
	public static final int SAVELST_W = 760;
	public static final int SAVELST_H = 400;
	public static final int SAVELST_Y = 30;
	public static final int SAVELST_Y_CENTER = 220;
	
	public static final int BTN_CLOSE = 50;
	
	public static final int CELL_W = 728;
	public static final int CELL_H = 63;
	public static final int CELL_VS = 80;
	
	GameEngine m_pEngine;
	
	public int scrollYOffset = SAVELST_Y;
	
	public void initLayout()
	{		
		// bg
		AnimatedImageView bg = new AnimatedImageView();
		bg.setImage(CachedImage.fromName(StringTable.getString(2332)));
		bg.setFrame(0, 0, 800, 480);
		addSubview(bg);
		bg.setTag(100);
		//商品列表
		ScrollLayer layer = new ScrollLayer();
		// The list sits at y 30 when the check on the first product passes, and at y 220
		// otherwise, where only one cell is shown.
		scrollYOffset = (ProductChecker.check(m_pEngine.g_arrProductList[0]))?SAVELST_Y:SAVELST_Y_CENTER;
		layer.setFrame(SAVELST_X, scrollYOffset, SAVELST_W, SAVELST_H);
		layer.setClipsToBound(true);
			
		int validProductItemIndex = 0;
		int saleOffIndex = -1;
		// Index 1 never gets a cell. It is either skipped or, when the first product's check
		// fails, it ends the loop so that only cell 0 exists. Cells are spaced CELL_VS apart, so
		// product 0 sits at y 0, product 2 at y 80 and product 3 at y 160.
		for(int i=0;i<11;++i)
		{
			if(i==1)
			{
				if(ProductChecker.check(m_pEngine.g_arrProductList[0])==false)
					break;
			}
			else
			{
				ProductCell item = new ProductCell();
				item.initProductCell(m_pEngine, Point.of(0, validProductItemIndex * CELL_VS), i,m_pEngine.m_arrProductData[i]);
				layer.addScrollData(item);
				validProductItemIndex++;
				
				// from the first later product of type 1 on, hide the download button
				if((m_pEngine.m_arrProductData[i].priceType==1)&&(saleOffIndex==-1)&&(i!=0))
					saleOffIndex = i;
				// The product that set saleOffIndex keeps its button and only later ones lose it.
				// For example, if product 4 is the first type-1 product after 0, products 5 to 10
				// hide theirs.
				if((i>saleOffIndex)&&(saleOffIndex!=-1))
					item.m_btnDown.setVisible(false);
			}
		}

		// An 80-high content area fits the single cell, and 800 fits the full list.
		if(ProductChecker.check(m_pEngine.g_arrProductList[0])==false)
			layer.setScrollContentSize(Size.of(layer.getFrame().size.width, 80.0f));
		else
			layer.setScrollContentSize(Size.of(layer.getFrame().size.width, 800.0f));
		
		layer.setTag(200);
		layer.setBarOffset(0);
		addSubview(layer);
		
		//关闭按钮
		CachedImage cbtn = CachedImage.fromName(StringTable.getString(2182));
		CachedImage cbtnpressd = CachedImage.fromName(StringTable.getString(2183));
		Rect2 rectcAnchor = Rect2.make((int)642.0f, (int)(480.0f-40.0f), (int)158.0f, (int)33.0f);

		Button2 btnClose = new Button2();
		btnClose.setFrame(rectcAnchor);
		btnClose.setImage(cbtn, ButtonState.NORMAL);
		btnClose.setImage(cbtnpressd, ButtonState.SELECTED);
		btnClose.addTarget(this, StringTable.getString(2133));
		btnClose.setTag(StoreView.BTN_CLOSE);		
		addSubview(btnClose);
	}
	
	public void initStoreView(GameEngine pEngine) 
	{
		setFrame(0, 0, 800, 480);
		m_pEngine = pEngine;
		setTag(13056);
		initLayout();
	}
	
	/**
	 * Removing the old children first stops the rebuild from stacking a second background, list
	 * and close button on top of the first.
	 */
	public void resetProductCell() 
	{
		removeAllChildren(true);
		initLayout();
	}

	@Override
	public boolean kdKeyDown(int key, KeyEvent event) {
		// The back key acts like the close button under the same animation check, and the method
		// returns false either way.
		if(key == KeyEvent.KEYCODE_BACK)
		{
			if(m_pEngine.m_bAnimating == false)
				m_pEngine.eventProcess(StoreView.BTN_CLOSE);
		}
		return false;
	}
}
