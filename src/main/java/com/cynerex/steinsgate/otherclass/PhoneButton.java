/*
 * A button that forwards its clicks to a delegate along with its tag. initWithFrame sets its
 * frame, colours and a language-dependent title font, and registers btnClick as its target;
 * setButtonTitle also gives the selected state a marked title.
 */
package com.cynerex.steinsgate.otherclass;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

import geometry.Rect2;
import geometry.Color2;

import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.TextAlignment;

import unnamed.StringTable;

public class PhoneButton extends Button2 {
	
	public interface PhoneButtonDelegate {
		void phoneButton(PhoneButton sender, int nButtonTag);
	}
	
	public Object userInfo;
	
	public PhoneButtonDelegate delegate;
	
	
	/**
	 * Receives the clicked button as obj; delegate must be set before the first click, since it is
	 * called without a check.
	 */
	public void btnClick(Object obj) {
		PhoneButton btn = (PhoneButton) obj;
		delegate.phoneButton(btn, btn.getTag());
	}
	
	public void btnClick2(PhoneButton item) {
		
	}	
	
	
	public void initWithFrame(Rect2 rect) {
		
		this.setFrame(rect);
		this.setColor(Color2.BACKGROUND);

		// Language index 1 gets an 11-point title font, every other index 14 points.
		if (1 == GlobalMacro.getLangIndex()) {
			this.titleLabel.setFont(StringTable.getString(1919), 11);
		} else {
			this.titleLabel.setFont(StringTable.getString(1919), 14);
		}				
		this.titleLabel.setAlignment(TextAlignment.CENTER);
		this.titleLabel.setFrame(0, 0, rect.size.width, rect.size.height);
		this.normalColor = Color2.NORMAL;
		this.selectedColor = Color2.SELECTED;
		
		
		this.addTarget(this, "btnClick");
	}	
	
	public void setButtonTitle(String szTitle, ButtonState state) {
		this.setTitle(szTitle, state);		
		// The selected state shows the same title behind a right-pointing triangle, replacing any
		// selected title set just before.
		String szTmp = "\u25B6" + szTitle;
		this.setTitle(szTmp, ButtonState.SELECTED);
	}		
}
