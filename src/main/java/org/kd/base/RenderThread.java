/*
 * Runs the drawing loop on its own thread. Each pass waits while drawing is blocked, takes a
 * snapshot of the size and redraw flag, and locks the canvas. It then calls the game loop's init
 * or resize when flagged, runs the primary and secondary engines and drawFrame, and posts the
 * canvas. The view's callbacks write every state flag under this object's lock, and the loop reads
 * them under the same lock. The callbacks that can unblock the wait also call notify.
 */
package org.kd.base;

import android.graphics.Canvas;
import android.os.Looper;

import com.cynerex.steinsgate.gameclass.GameEngine;

import app.AppHolder;
import app.GameLoop;

final class RenderThread extends Thread {

	final KDSurfaceView view;

	private boolean finished = false;

	private int surfaceWidth = 0;
	private int surfaceHeight = 0;

	private boolean paused;
	private boolean windowFocused;
	private boolean surfaceReady;
	private boolean suspended;
	private GameLoop gameLoop;

	RenderThread(KDSurfaceView view, GameLoop gameLoop) {
		this.view = view;
		this.gameLoop = gameLoop;
		setName("KDThread");
	}

	private void renderLoop() throws InterruptedException {
		boolean tellListenerToInit = true;
		boolean tellListenerToResize = true;

		Canvas canvas = null;

		while (!finished) {
			boolean doRendering, pausing;
			int nextWidth, nextHeight;

			synchronized (this) {
				// This is sampled before the wait. A pass that started while paused therefore
				// re-inits the game loop and forces a resize once it is resumed.
				pausing = paused;

				// pausing
				while (shouldWait()) {
					wait();
				}

				if (finished) break;

				doRendering = view.needsRedraw;
				nextWidth = surfaceWidth;
				nextHeight = surfaceHeight;

				view.needsRedraw = false;
			}

			if (pausing) {
				tellListenerToInit = true;
				doRendering = true;
			}
			if (doRendering) tellListenerToResize = true;

			try {
				canvas = view.holder.lockCanvas(null);

				// Frames and listener calls run while holding the holder's monitor, so no other
				// code that locks view.holder can run in the middle of a frame.
				synchronized (view.holder) {
					if (tellListenerToInit) {
						((AppHolder) gameLoop).onSurfaceInit();
						tellListenerToInit = false;
					}

					if (tellListenerToResize) {
						((AppHolder) gameLoop).onSurfaceResize(nextWidth, nextHeight, false);
						tellListenerToResize = false;
					}

					if (nextWidth > 0 && nextHeight > 0) {
						GameEngine primaryEngine = AppHolder.engine;
						if (primaryEngine != null) {
							primaryEngine.onProcess(canvas, false);
						}
						GameEngine secondaryEngine = AppHolder.threadEngine;
						if (secondaryEngine != null) {
							secondaryEngine.onProcess(canvas, true);
						}
						((AppHolder) gameLoop).drawFrame(canvas);
					}
				}
			} finally {
				if (canvas != null) {
					view.holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	private boolean shouldWait() {
		// With the window unfocused, setting suspended lets drawing continue. For example, paused
		// false, focused false, suspended true and surface ready gives false, so the loop does not
		// wait.
		return (paused || (!windowFocused && !suspended) || !surfaceReady) && !finished;
	}

	public final void resumeDrawing() {
		synchronized (this) {
			suspended = false;
		}
	}

	public final void pauseDrawing() {
		synchronized (this) {
			suspended = true;
			notify();
		}
	}

	public final void pauseAnimation() {
		synchronized (this) {
			paused = true;
		}
	}

	public final void resumeAnimation() {
		synchronized (this) {
			paused = false;
			notify();
		}
	}

	public final void setWindowFocus(boolean focus) {
		synchronized (this) {
			windowFocused = focus;
			if (focus) notify();
		}
	}

	public final void setSurfaceSize(int w, int h) {
		synchronized (this) {
			surfaceWidth = w;
			surfaceHeight = h;
			view.needsRedraw = true;
		}
	}

	public final void stopThread() {
		synchronized (this) {
			finished = true;
			notify();
		}

		try {
			join();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	public final void onSurfaceCreated() {
		synchronized (this) {
			surfaceReady = true;
			notify();
		}
	}

	public final void onSurfaceDestroyed() {
		synchronized (this) {
			surfaceReady = false;
			notify();
		}
	}

	@Override
	public final void run() {
		// Gives this thread a Looper, so code called from the loop can create Handlers on it.
		Looper.prepare();
		try {
			renderLoop();
		} catch (InterruptedException ex) {
		}
	}
}
