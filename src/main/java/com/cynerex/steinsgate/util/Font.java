/*
 * Stores a font path and size. The typeface field starts null, so the constructor always sets it
 * to Typeface.DEFAULT_BOLD and does not load the path.
 */
package com.cynerex.steinsgate.util;

import android.app.Activity;
import android.graphics.Typeface;

public class Font
{
	public Font(Activity activity, String FontPath, int FontSize)
	{
		m_strFontPath = FontPath;
		m_strFontSize = FontSize;
		
		if(m_pTypeFace == null)
		{
			m_pTypeFace = Typeface.DEFAULT_BOLD;
		}
	}

	public String m_strFontPath;
	public int m_strFontSize;
	public Typeface m_pTypeFace;
}
