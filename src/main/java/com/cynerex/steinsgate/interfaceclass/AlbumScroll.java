/*
 * Scroll layer that fills an 800x450 band starting 15 units down and keeps a reference to its
 * AlbumShow.
 */
package com.cynerex.steinsgate.interfaceclass;

import org.kd.layers.ScrollLayer;

public class AlbumScroll extends ScrollLayer {
	public static final int AlbumWidth = 800;
	public static final int AlbumHeight = 450;
	public static final int AlbumPOSY = 15;

	public AlbumShow m_pParent;

	public void initAlbumScroll(AlbumShow _parent) {
		setFrame(0, AlbumPOSY, AlbumWidth, AlbumScroll.AlbumHeight);

		m_pParent = _parent;
	}
}
