/*
 * Connects an Android surface view to one render thread: surface creation, resizing and
 * destruction, window focus and detaching are all passed to that thread, and key and touch events
 * go to the shared dispatchers. The thread is kept in a static field, so every instance of this
 * view uses the same one. startRenderThread must run before any of the forwarding methods or
 * surface callbacks are reached. After each input event it dispatches, the UI thread waits briefly
 * on the application holder's monitor.
 */
package org.kd.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.AppHolder;
import app.GameLoop;


import dispatcher.KeyDispatcher;
import dispatcher.TouchDispatcher;

public class KDSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder holder;
	/**
	 * The render thread sets this in setSurfaceSize and its loop reads and clears it, both under
	 * the thread's lock. Starting as true makes the first frame count as a redraw.
	 */
	boolean needsRedraw = true;

	private TouchDispatcher touchDispatcher;
	private KeyDispatcher keyDispatcher;
	private static RenderThread renderThread;

	public KDSurfaceView(Context context) {
		super(context);
		init();
	}

	public KDSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final void init() {
		holder = getHolder();
		holder.addCallback(this);

		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

		touchDispatcher = TouchDispatcher.getInstance();
		keyDispatcher = KeyDispatcher.getInstance();
	}

	public final void resumeDrawing() {
		renderThread.resumeDrawing();
	}

	public final void pauseDrawing() {
		renderThread.pauseDrawing();
	}

	public final void pauseAnimation() {
		renderThread.pauseAnimation();
	}

	public final void resumeAnimation() {
		renderThread.resumeAnimation();
	}

	/**
	 * Starts the render thread if it is not running yet.
	 */
	public final void startRenderThread(GameLoop listener) {

		// Only a call made while no thread is running creates and starts one; other calls keep the
		// existing thread and ignore their listener.
		if (renderThread == null || !renderThread.isAlive()) {
			renderThread = new RenderThread(this, listener);
			renderThread.start();
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This blocks until the render loop has exited, because stopThread joins the thread.
		renderThread.stopThread();
	}

	@Override
	public final boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		keyDispatcher.dispatchKey(event);

		// Holds the UI thread for up to 20 ms, or less if something notifies the AppHolder
		// instance. An interrupt just ends the wait early.
		synchronized (AppHolder.getInstance()) {
			try {
				AppHolder.getInstance().wait(20);
			} catch (InterruptedException e) {
			}
		}

		return true; // processed!
	}

	@Override
	protected final void onLayout(boolean for_a_purpose, int l, int t, int r, int b) {
		super.onLayout(for_a_purpose, l, t, r, b);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		touchDispatcher.dispatchTouch(e);

		synchronized (AppHolder.getInstance()) {
			try {
				AppHolder.getInstance().wait(20);
			} catch (InterruptedException ex) {
			}
		}

		return true; // processed!
	}

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		renderThread.setWindowFocus(hasWindowFocus);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		renderThread.setSurfaceSize(w, h);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		renderThread.onSurfaceCreated();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.onSurfaceDestroyed();
	}
}
