package com.cynerex.steinsgate.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

// The 3-D effect view laid under the game view; it keeps its renderer so the game can hand it new
// bitmaps.
public class DDOpenglView extends GLSurfaceView {
	private Renderer renderer;

	public DDOpenglView(Context context) {
		super(context);
	}

	@Override
	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
		super.setRenderer(renderer);
	}

	public Renderer getRenderer() {
		return renderer;
	}
}
