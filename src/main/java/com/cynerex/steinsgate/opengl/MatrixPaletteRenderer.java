/*
 * Renders the effect bitmap as a textured quad on an orthographic 800x480 projection. The game
 * thread hands in bitmaps through setEffectBitmap and the GL thread reads them in onDrawFrame.
 * Both go through the renderer's monitor, and bitmapChanged marks that the texture must be
 * refilled. onSurfaceCreated makes the texture and forces a fresh upload, onSurfaceChanged sets
 * the projection, and each frame is cleared to black before drawing.
 */
package com.cynerex.steinsgate.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Draws the effect bitmap as one textured quad in the game's 800x480 coordinates, top left at
// the origin. A bitmap set from the game thread is uploaded on the next frame.
public class MatrixPaletteRenderer implements GLSurfaceView.Renderer {
	/**
	 * Guarded by this object's monitor, like bitmapChanged.
	 */
	private Bitmap effectBitmap;
	private boolean bitmapChanged;
	/**
	 * Name of the single texture made in onSurfaceCreated.
	 */
	private int[] textures = new int[1];

	public MatrixPaletteRenderer(Context context, Bitmap bitmap) {
		setEffectBitmap(bitmap);
	}

	public synchronized void setEffectBitmap(Bitmap bitmap) {
		effectBitmap = bitmap;
		bitmapChanged = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glClearColor(0, 0, 0, 1);
		synchronized (this) {
			// a new surface has a new texture, so the bitmap goes up again
			bitmapChanged = true;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Bottom 480 and top 0 put y=0 at the top of the view, so y grows downward as in the
		// game's coordinates. Whatever the surface size, 800x480 units fill it.
		gl.glOrthof(0, 800, 480, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Bitmap bitmap;
		boolean upload;
		// Copies the bitmap and flag under the lock and clears the flag. The upload below then
		// runs outside the lock, and each new bitmap is uploaded once.
		synchronized (this) {
			bitmap = effectBitmap;
			upload = bitmapChanged;
			bitmapChanged = false;
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// With no bitmap the frame stays cleared to black.
		if (bitmap == null) {
			return;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		if (upload) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}

		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// The vertices are in triangle-strip order: top-left, top-right, bottom-left,
		// bottom-right. The quad has the bitmap's own size, so a 400x240 bitmap covers the
		// top-left quarter of the 800x480 space.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, floats(0, 0, w, 0, 0, h, w, h));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floats(0, 0, 1, 0, 0, 1, 1, 1));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	private static FloatBuffer floats(float... values) {
		// GL vertex pointers need a direct buffer in native byte order, at 4 bytes per float. The
		// position is reset to 0 so GL reads from the start.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
