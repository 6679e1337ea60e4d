/*
 * A touch-enabled base view with text helpers. getStringSize measures a string in a font family
 * and size with an Android Paint. wrapText calls it character by character to break text into
 * lines that fit a pixel width, also splitting at newlines; the touch handlers check visibility
 * and reset the app-wide touch target and state.
 */
package com.cynerex.steinsgate.otherclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import app.AppHolder;

import java.util.Vector;

import geometry.Size;

import org.kd.layers.KDView;
import org.kd.nodes.CachedImage;

public class SGView extends KDView {

	public SGView() {			
		setIsTouchEnabled(true);
	}
	
	public static Size getStringSize(String str, String szFamilyName, int fnSize) {		
		Size size = Size.zero();
		android.graphics.Paint paint = new Paint();
		Typeface font = Typeface. create(szFamilyName, Typeface.NORMAL);
		paint.setTypeface(font);
		paint.setTextSize(fnSize);
		// Height is the rounded-up ascent plus the rounded-up descent, covering one full line of
		// text.
		int top = (int) Math.ceil(-paint.ascent());  
	    int bottom = (int) Math.ceil(paint.descent());  
	    size.width = (int) Math.ceil(paint.measureText(str));
	    size.height = top + bottom;
	    return size;
	}	

	public CachedImage getImageFromData(Object buffer, int width, int height) {
		byte[] data = (byte[]) buffer;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		CachedImage image = CachedImage.fromBitmap(bitmap);
		return image;
	}
	
	@Override
	public boolean kdTouchesBegan(MotionEvent event)
	{
		// Reports true only when this view is hidden or fully transparent.
		if (getOpacity() == 0 || getVisible() == false) {
			return true;
		}		
		return false;
	}
	
	@Override
	public boolean kdTouchesEnded(MotionEvent event)
	{
		AppHolder.getInstance().setTouchTarget(null);
		AppHolder.getInstance().setTouchState(1);
		return false;
	}
	
	/**
	 * Returns an empty vector for null text and one empty line for "". "ab\ncd" in a wide frame
	 * gives "ab" and "cd".
	 */
	public Vector<String> wrapText(String szOrigText, int frameWidth, String szFontFam, int nFontSize) {
		Vector<String> out = new Vector<String>();
		String originText = szOrigText;
		if (originText == null) {
			return out;
		}

		int strPointer = 0;
		boolean run = true;
		int testPointer = -1;
		String test = "";
		int sentenceSize = 0;

		while (run) {			
			int nextPointer;
			while (true) {
				if (testPointer == originText.length() - 1) {
					run = false;
					nextPointer = testPointer;
					break;
				}
				nextPointer = testPointer + 1;
				if (nextPointer == -1) {
					nextPointer = originText.length() - 1;
				}
				// The measured text stops before nextPointer, so the character at nextPointer is
				// tested for a newline without being counted.
				test = originText.substring(strPointer, nextPointer);
				sentenceSize = (int) getStringSize(test, szFontFam, nFontSize).width;
				if (originText.substring(nextPointer, nextPointer + 1).equalsIgnoreCase("\n")) {
					break;
				} else if (sentenceSize > frameWidth) {
					// On overflow, the last measured character is moved to the next line; a single
					// character wider than the frame still forms its own line.
					if (nextPointer - strPointer > 1) {
						testPointer--;
						nextPointer--;
					}
					break;
				} 
				testPointer = nextPointer;
			}
			testPointer++;
			// Newlines carried at the start of a line are stripped here.
			out.addElement(originText.substring(strPointer, testPointer).replace("\n", ""));
			strPointer = testPointer;
			testPointer = nextPointer;
		}				
		return out;
	}		
}
