/*
 * Renders marked-up text into a bitmap with per-character colours, wrapping it at the frame width.
 * setMessageText strips &rs/&re range markers and &c colour markers ending in a semicolon,
 * recording each as a map of start, end and colour in m_textColors. getColorOfCharacterAtIndex
 * resolves a character's colour from those maps, and drawRect paints with it. getContentSize
 * repeats the wrapping to report the height. initWithFrame creates the colour list before parsing,
 * so it has to come first.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import app.AppHolder;

import java.util.HashMap;
import java.util.Vector;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import org.kd.layers.AnimatedImageView;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class TextAttachView extends UIViewDraw
{
	public String text;
	
	public static final int CELL_W = 900;
	public static final String START = "Start";
	public static final String END = "end";
	public static final String POS = "pos";
	public static final String COLOR = "color";
	
	public Vector<Object> m_textColors;
	
	public void drawRect()
	{
		// The whole text is drawn into an off-screen bitmap of frame size and shown through a new
		// image view, so each call adds one more subview.
		Bitmap tmp_img = Bitmap.createBitmap((int)getFrame().size.width, (int)getFrame().size.height, Bitmap.Config.ARGB_8888);
		
		Canvas ctx = new Canvas(tmp_img);
		
		paint_.setAntiAlias(true);
		
		Font font = new Font(AppHolder.activity, StringTable.getString(1919), 16);
		Point offset = Point.of(CONTENT_X,30);
		
		int len = text.length();
		int index = 0;
		for (index = 0; index < len; ++index)
		{
			Color2 col = getColorOfCharacterAtIndex(index);
			String str = text.substring(index, index + 1);

			Size sizeStr = getStringSize(str,font.m_strFontPath,font.m_strFontSize);
			
			// A line breaks when the next character would reach the frame's right edge or is a
			// newline. Lines are 16 pixels apart, starting at x 10 with the first baseline at 30.
			if (offset.x + sizeStr.width >= getFrame().size.width || str.equals("\n"))
			{
				offset = Point.of(CONTENT_X,offset.y + LINE_H);
			}

			if (str.equals(StringTable.getString(1)))
				str = StringTable.getString(151);
			
			// A newline still moves to the next line but draws nothing.
			if(str.equals("\n"))
				str = "";
			
			paint_.setColor(Color.argb(255, (int)col.red, (int)col.green, (int)col.blue));
			
			paint_.setTypeface(Typeface.create(font.m_strFontPath, Typeface.NORMAL));
			paint_.setTextSize(font.m_strFontSize);
			ctx.drawText(str, offset.x, offset.y, paint_);
			offset.x += sizeStr.width;
		}

		m_vwContent = CachedImage.fromBitmap(Bitmap.createBitmap(tmp_img, 0, 0, (int)getFrame().size.width, (int)getFrame().size.height));
		
		AnimatedImageView tmp_sprite = new AnimatedImageView();
		tmp_sprite.initWithImage(m_vwContent);
		tmp_sprite.setFrame(0, 0, (int)getFrame().size.width, (int)getFrame().size.height);
		addSubview(tmp_sprite);
	}
	
	public Color2 getColorOfCharacterAtIndex(int index)
	{
		// Entries are checked in the order they were parsed. A closed range that contains the
		// index wins at once. An open-ended &c entry, with end -1, that starts at or before the
		// index sets the colour, but the scan goes on, so a later open entry overrides an earlier
		// one. With no match the default colour is returned.
		Color2 col = Color2.DEFAULT_COLOR;

		for(int i = 0; i < m_textColors.size(); ++i)
		{
			HashMap hmpTemp = (HashMap)m_textColors.get(i);
			int nStart = GlobalMacro.ObjectToInt(hmpTemp.get(StringTable.getString(2195)));
			int nEnd = GlobalMacro.ObjectToInt(hmpTemp.get(StringTable.getString(2196)));
			
			if(index>=nStart)
			{
				if(index<=nEnd)
				{
					int tmpC = GlobalMacro.ObjectToInt(hmpTemp.get(StringTable.getString(1433)));
					col = new Color2(GlobalMacro.RED(tmpC), GlobalMacro.GREEN(tmpC), GlobalMacro.BLUE(tmpC));
					break;
				}
	
				if(nEnd==-1)
				{
					int tmpC = GlobalMacro.ObjectToInt(hmpTemp.get(StringTable.getString(1433)));
					col = new Color2(GlobalMacro.RED(tmpC), GlobalMacro.GREEN(tmpC), GlobalMacro.BLUE(tmpC));
					continue;
				}
			}
			
		}
		
		return col;
	}
	
	public static final int LINE_H = 16;
	public static final int CONTENT_X = 10; 

	public CachedImage m_vwContent;
	public int m_nCurrLine;
	public int m_nTextAlignment;
	public float[] m_textLingDrawLength;
	public String charName, voiceName;
	
	@Override
	public Size getContentSize() {
		// Uses the same wrapping as drawRect but starts at y 10 and adds 32. Three lines give 10 +
		// 2×16 + 32 = 74.
		int len = text.length();
		int index = 0;
		Font font = new Font(AppHolder.activity, StringTable.getString(1919), 16);
		Point offset = Point.of(CONTENT_X,10);
		
		for (index = 0; index < len; ++index)
		{
			String str = text.substring(index, index+ 1);
			Size sizeStr = getStringSize(str,font.m_strFontPath,font.m_strFontSize);
			
			if (offset.x + sizeStr.width >= getFrame().size.width || str.equals("\n"))
			{
				offset = Point.of(CONTENT_X,offset.y + LINE_H);
			}
			offset.x += sizeStr.width;
		}

		return Size.of(getFrame().size.width, offset.y + 32);
	}

	public Object initWithFrame(Rect2 frame, String m)
	{
		// The list must exist before setMessageText, which adds colour entries to it.
		m_textColors = new Vector<Object>();
		
		setMessageText(m);
		setFrame(frame);
		
		return this;
	}

	public int setMessageText(String m) {
		this.text = m;
		
		int nStart = -1;
		// i advances only past ordinary characters. After a marker is cut out, the same index is
		// read again.
		for(int i=0;i<this.text.length();)
		{
			String line = text.substring(i);
			
			// For "ab&rsXY&re", &rs is cut at index 2, so nStart is 2. &re is then found at index
			// 4, giving a range of 2 to 3 over "XY" in "abXY".
			if(line.startsWith("&rs"))//&rs,查找替换处理
			{
				this.text = stringByReplacingCharactersInRange(this.text, i, 3, "");
				nStart=i;
				continue;
			}
			
			if(line.startsWith("&re"))//&re,查找替换处理
			{
				HashMap hmpTemp = new HashMap();
				hmpTemp.put(StringTable.getString(2195), nStart);
				hmpTemp.put(StringTable.getString(2196), i-1);
				hmpTemp.put(StringTable.getString(1433), 255);
				m_textColors.add(hmpTemp);
				
				this.text = stringByReplacingCharactersInRange(this.text, i, 3, "");
				continue;
			}
			if(line.startsWith("&c"))//&c,查找替换处理
			{
				
				// The colour number runs from after &c to the first semicolon, and colour 0 takes
				// its table row's second column. The entry starts at the marker's position with no
				// end. The marker is removed up to and including the semicolon.
				int nCol = Integer.parseInt(line.substring(2, line.indexOf(";")));
				int c = GlobalMacro.colorTable[nCol][0];
				if(nCol==0)
					c = GlobalMacro.colorTable[nCol][1];

				HashMap hmpTemp = new HashMap();
				hmpTemp.put(StringTable.getString(2195), i);
				hmpTemp.put(StringTable.getString(2196), -1);
				hmpTemp.put(StringTable.getString(1433), c);
				m_textColors.add(hmpTemp);
				
				this.text = stringByReplacingCharactersInRange(this.text, i, line.indexOf(";")+1, "");
				continue;
			}
			else
			{
				i++;
				continue;
			}
		}
		
		// Returns the length of the text with all markers removed.
		return this.text.length();
	}
}
