/*
 * Supplies a TTScrollView with its page count and, for each index, that page's view and size.
 */
package com.cynerex.steinsgate.otherclass;

import geometry.Size;

import org.kd.layers.KDView;

public interface TTScrollViewDataSource {

	public int numberOfPagesInScrollView(TTScrollView scrollView);
	public KDView scrollViewPageAtIndex(TTScrollView scrollView, int index);
	public Size scrollViewSizeOfPageAtIndex(TTScrollView scrollView, int index);	
}
