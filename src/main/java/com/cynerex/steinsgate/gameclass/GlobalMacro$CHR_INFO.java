package com.cynerex.steinsgate.gameclass;

import org.kd.layers.AnimatedImageView;

/**
 * Holds one character image view; the package-private constructor limits creation to this package.
 */
public class GlobalMacro$CHR_INFO {
	public AnimatedImageView vwChrImage;
	
	GlobalMacro$CHR_INFO() {
	}
}
