package com.cynerex.steinsgate.gameclass;

import org.kd.layers.AnimatedImageView;
import org.kd.nodes.CachedImage;

/**
 * Pairs a background image view with its mask; both stay null until assigned.
 */
public class GlobalMacro$BG_INFO {
	public CachedImage mask;
	public AnimatedImageView vwBGImage;
}
