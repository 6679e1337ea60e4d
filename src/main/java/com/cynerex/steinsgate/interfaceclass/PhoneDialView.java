/*
 * A dial pad of 12 invisible keys over a keypad image that collects what the player types. Each
 * press plays a sound, appends a character, stores the input in string variable 2250 and tells the
 * delegate. On the fourth character it sets variable 3333 from the code entered, sets flag 2609
 * and reports the finished input. initWithEngine sets the frame, the engine and the layout, and it
 * must run before any key press.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cynerex.steinsgate.gameclass.GameEngine;

import geometry.Rect2;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.nodes.BitmapCache;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class PhoneDialView extends KDView {

	public interface PhoneDialPADDelegate {
		void phoneDialPadDidInput(PhoneDialView view);
		void phoneDialPushButton(PhoneDialView view);
	}

	public PhoneDialPADDelegate delegate;
	public static final Rect2 RECT1 = Rect2.make(220, 80, 335, 246);
	public static final int KEY_BUTTON_WIDTH = 80,KEY_BUTTON_HEIGHT = 48;

	public String inputedString;

	public void dialClick(Object sender)
	{
		Button2 btn = (Button2)sender;
		int btnTag = btn.getTag();
		
		m_pEngine.playEFF(StringTable.getString(2329),100,2,false);
		
		// Tags 0 to 8 add digits 1 to 9; tag 9 adds *, tag 10 adds a string-table entry and tag 11
		// adds #.
		if(btnTag<9)
		{
			inputedString+=String.format("%d",btnTag+1);
		}else
		{
			if(btnTag==10){
				inputedString+=StringTable.getString(14);
			}
			else if(btnTag==9){
				
				inputedString+="*";
			}
			else if(btnTag==11){
				inputedString+="#";
			}
		}
		
		
		m_pEngine.SET_VAR_STRING_VALUE(2250, 0, 0, inputedString);
		delegate.phoneDialPushButton(this);
		
		// "#120" stores 0, "120#" stores 1, and any other four characters store 2.
		if(inputedString.length()==4)
		{
			if(inputedString.equals("#120"))
			{
				m_pEngine.SET_VAR_INT_VALUE(3333, 0, 0, 0);
			}
			else if(inputedString.equals("120#"))
			{
				m_pEngine.SET_VAR_INT_VALUE(3333, 0, 0, 1);
			}
			else 
			{
				m_pEngine.SET_VAR_INT_VALUE(3333, 0, 0, 2);
				}
			m_pEngine.SET_FLAG(2609, true);
			delegate.phoneDialPadDidInput(this);
		}
	}
	
	public void initLayout()
	{
		//back
		AnimatedImageView imgV = new AnimatedImageView();
		imgV.initWithImage(CachedImage.fromName(StringTable.getString(2330)));
		imgV.setFrame(0f, 0f, 335f, 246f);
		addSubview(imgV);
		//add key button
		for(int i=0;i<12;i++)
		{
			int col,row;
			// Three keys per row: key 4 is column 1, row 1, placed at 133,92.
			col = i%3;
			row = i/3;
			float x,y;
			x = 53+col*KEY_BUTTON_WIDTH;
			y = 44+row*KEY_BUTTON_HEIGHT;
			Button2 btn = new Button2();
			btn.setFrame(Rect2.make(x,y,KEY_BUTTON_WIDTH,KEY_BUTTON_HEIGHT));
			String btnN = String.format("btnPhoneDial_%02d",i+1);
			// Transparent image for the normal state
			Bitmap b = Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(0);
			btn.setImage(BitmapCache.getInstance().obtain(b,Integer.toString(0)), ButtonState.NORMAL);
			btn.setImage(CachedImage.fromName(btnN), ButtonState.SELECTED);
			btn.setTag(i);
			btn.addTarget(this, StringTable.getString(2331));
			
			addSubview(btn);
			
			// Clears the input; since this sits inside the loop, it repeats the same reset for
			// every key.
			inputedString = "";
		}
		
	}

	public GameEngine m_pEngine;
	
	public Object initWithEngine(GameEngine pEngine)
	{
		setFrame(RECT1);
		m_pEngine = pEngine;
		
		//init layout here
		initLayout();
		
		return this;
	}
}
