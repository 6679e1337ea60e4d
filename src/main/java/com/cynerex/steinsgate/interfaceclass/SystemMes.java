/*
 * Draws a centred message box over a translucent black full-screen layer, with a background image
 * sized to the text and the message drawn one character at a time. The text may hold &c colour
 * markers, five characters long with a two-digit colour index, and &n line breaks. draw makes two
 * passes: the first measures the height needed and the second draws. initSystemMes must run before
 * drawing, since it sets the engine, background image and message. A touch anywhere sends the
 * view's tag to the engine.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import geometry.Color2;
import geometry.Point;
import geometry.Size;

import org.kd.nodes.CachedImage;

public class SystemMes extends UIViewDraw
{
	private static final int MAX_WIDTH = 500;
	public static final Size OFFSET = Size.of(20.0f, 10.0f);
	
	GameEngine m_pEngine;
	String m_strMes;

	private CachedImage bgImage;
	
	/**
	 * Runs the base cleanup, then frees the background image once nothing else uses it.
	 */
	@Override
	public void cleanup() {
		super.cleanup();
		
		CachedImage.releaseIfUnused(bgImage);
		GlobalMacro.releaseMemory("");
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		super.draw(canvas);
		setDrawOption(canvas);
		

		paint_.setTypeface(Typeface.create(m_pEngine.m_fnMesFont.m_strFontPath, Typeface.NORMAL));
		paint_.setTextSize(m_pEngine.m_fnMesFont.m_strFontSize);
		
		// The size of one reference character sets the line height, and each line advances by 1.5
		// times that height.
		Size singeWordSize=getStringSize("\u3042",m_pEngine.m_fnMesFont.m_strFontPath,m_pEngine.m_fnMesFont.m_strFontSize);
	
		Point offset = Point.of(0, 0);
		String str = m_strMes;
		float strMaxWidth = singeWordSize.width;
		float strMaxHeight = singeWordSize.height;
		float strCurrWidth=0;
		// Markers are cut from the local copy and i is stepped back, so the character that slid
		// into position i is read next. A wrap happens before the character that follows a line
		// whose width has passed 500.
		for(int i=0;i<str.length();++i)
		{
			String word = str.substring(i);
			if(word.startsWith("&c"))//&c,颜色处理,加5个字符长度
			{
				str = stringByReplacingCharactersInRange(str, i, 5, "");
				i--;
				continue;
			}
			else if(word.startsWith("&n"))//&n,回车换行,本轮不算入计算
			{
				strCurrWidth=0;
				offset.y+=singeWordSize.height*1.5;
				str = stringByReplacingCharactersInRange(str, i, 2, "");
				strMaxHeight = offset.y + singeWordSize.height*1.5f;
				i--;
				continue;
			}

			if(strCurrWidth > MAX_WIDTH)
			{
				strCurrWidth = 0;
				offset.y+=singeWordSize.height*1.5;
				strMaxHeight = offset.y + singeWordSize.height*1.5f;
			}
			word = word.substring(0, 1);
			Font fnDraw = m_pEngine.m_fnMesFont;
			Size tempSize=getStringSize(word,fnDraw.m_strFontPath,fnDraw.m_strFontSize);
			strCurrWidth += tempSize.width;
			if(strCurrWidth > strMaxWidth)
			{
				strMaxWidth = strCurrWidth;
			}
		}
		
		// With no line break, strMaxHeight is still one glyph tall and becomes 1.5 glyphs,
		// matching the multi-line formula. For a 20-pixel glyph, one line gives 30 and two lines
		// give 60.
		if(strMaxHeight==singeWordSize.height)
		{
			strMaxHeight=singeWordSize.height*1.5f;
		}
		// The box width is always MAX_WIDTH, and strMaxWidth is not used for it.
		Size textSize=Size.of(MAX_WIDTH, strMaxHeight);
		
		// OFFSET is added on each side. With a text height of 30 this gives left 130, top 215,
		// right 670 and bottom 265, a box of 540 by 50.
		Rect rect_text = new Rect((int)((800.0f - textSize.width) / 2 - OFFSET.width), (int)((480.0f - textSize.height) / 2 - OFFSET.height), (int)(2*OFFSET.width + ((800.0f - textSize.width) / 2 - OFFSET.width + textSize.width)), (int)(2*OFFSET.height + ((480.0f - textSize.height) / 2 - OFFSET.height + textSize.height)));
		canvas.drawBitmap(bgImage.getBitmap(), null, rect_text, paint_);
		
		// Text starts 150 from the left and one glyph height below the text area's top, because
		// drawText takes a baseline.
		Point drawPosition = Point.of((800.0f - textSize.width) / 2, (480.0f - textSize.height) / 2+singeWordSize.height);

		if(m_pEngine.m_bAnimating)
			paint_.setColor(Color.argb(getOpacity(), 255, 255, 255));
		else
			paint_.setColor(Color.argb(255, 255, 255, 255));
		
		// The first pass changed the local copy, so the raw message is read again to find the
		// colour markers.
		str = m_strMes;
		strCurrWidth = 0;
		for(int i=0;i<str.length();++i)
		{
			String word = str.substring(i);
			
			if(word.startsWith("&c"))//&c,颜色处理
			{
				// The digits at offsets 2 and 3 select the colour table row, and the alpha follows
				// the view's opacity while animating.
				int d=Integer.parseInt(word.substring(2, 4));
				int data = GlobalMacro.colorTable[d][0];
				if(m_pEngine.m_bAnimating)
					paint_.setColor(Color.argb(getOpacity(), (int)GlobalMacro.RED(data), (int)GlobalMacro.GREEN(data), (int)GlobalMacro.BLUE(data)));
				else
					paint_.setColor(Color.argb(255, (int)GlobalMacro.RED(data), (int)GlobalMacro.GREEN(data), (int)GlobalMacro.BLUE(data)));
					
				
				str = stringByReplacingCharactersInRange(str, i, 5, "");
				i--;
				
				continue;
			}
			else if(word.startsWith("&n"))//&n,回车换行,本轮不算入计算
			{
				strCurrWidth=0;
				drawPosition.y+=singeWordSize.height*1.5;
				str = stringByReplacingCharactersInRange(str, i, 2, "");
				i--;
				continue;
			}
			
			if(strCurrWidth > MAX_WIDTH)
			{
				strCurrWidth = 0;
				drawPosition.y+=singeWordSize.height*1.5;
			}

			word = word.substring(0, 1);

			
			Font fnDraw = m_pEngine.m_fnMesFont;
			Size tempSize=getStringSize(word,fnDraw.m_strFontPath,fnDraw.m_strFontSize);
			
			Point imgDrawPoint = Point.of(drawPosition.x + strCurrWidth, drawPosition.y);
			canvas.drawText(word, imgDrawPoint.x, imgDrawPoint.y, paint_);
			
			strCurrWidth += tempSize.width;
		}
		
		canvas.restore();
	}


	public void initSystemMes(GameEngine pEngine, String mes)
	{
		setFrame(0.0f, 0.0f, 800.0f, 480.0f);
		
		m_pEngine = pEngine;
	
		setColor(new Color2(0, 0, 0));
		setOpacity(128);
		setTag(9984);
		
		bgImage = CachedImage.fromName("bgSysMes");
		
		m_strMes = mes;
	}

	@Override
	public boolean kdTouchesBegan(MotionEvent event) 
	{
		m_pEngine.eventProcess(getTag());
		
		return true;
	}
}
