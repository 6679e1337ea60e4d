package app;

import android.content.Context;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.gameclass.GameEngine;

import dispatcher.KeyDispatcher;
import engine.ActionManager;
import geometry.Size;
import scheduler.EventScheduler;

import org.kd.base.KDSurfaceView;
import org.kd.layers.KDView;

/**
 * App-wide state: the activity, the engines, the root view, the window size and scale, and the
 * touch state (1 idle, 2 a Button2 pressed, 3 a ScrollBar dragged). It is the render thread's
 * GameLoop: each frame ticks the scheduler and the actions and draws the root view.
 */
public class AppHolder implements GameLoop {
    private static final long FRAME_MS = 1000 / 60;

    public static SteinsGateMain activity;
    public static GameEngine engine;
    public static GameEngine previousEngine;
    public static GameEngine threadEngine;
    public static KDView kdView;
    public static View splashView;
    /** How much the 800x480 design is scaled to fit the surface. */
    public static float scale = 1;

    private static AppHolder instance;

    public int sessionState;
    /** 1 fits the design to the surface, 0 shows it unscaled. */
    public int screenMode;
    public KDView uiView;
    public KDView rootView;
    public GameMenuObserver gameMenuObserver;

    private KDSurfaceView view;
    private final Size winSize = Size.zero();
    private int touchState;
    private KDView touchedView;
    private long lastFrameTime;

    public interface GameMenuObserver {
        void onMenuShown();

        void onMenuWillShow();
    }

    public static synchronized AppHolder getInstance() {
        if (instance == null) {
            instance = new AppHolder();
        }
        return instance;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void prepare() {
        touchState = 1;
        touchedView = null;
        gameMenuObserver = new GameMenuObserver() {
            /** The game menu opens over the view that holds the touch: the capture is released. */
            @Override
            public void onMenuWillShow() {
                setTouchState(1);
                setTouchTarget(null);
            }

            @Override
            public void onMenuShown() {
            }
        };
    }

    public void start() {
        lastFrameTime = SystemClock.uptimeMillis();
    }

    /**
     * Keeps the surface view and starts its render thread with this holder as the game loop.
     */
    public void setView(KDSurfaceView view) {
        this.view = view;
        view.startRenderThread(this);
    }

    /**
     * The game view becomes the root that is drawn and hit-tested.
     */
    public void setGameView(KDView gameView) {
        kdView = gameView;
        rootView = gameView;
        uiView = gameView;
    }

    public void dispatchKey(KeyEvent event) {
        KeyDispatcher.getInstance().dispatchKey(event);
    }

    public void onPauseApp() {
        view.pauseAnimation();
        engine.onPause();
    }

    public void onResumeApp() {
        view.resumeAnimation();
        engine.onResume();
    }

    public int getTouchState() {
        return touchState;
    }

    public void setTouchState(int state) {
        touchState = state;
    }

    public KDView getTouchedView() {
        return touchedView;
    }

    public void setTouchTarget(KDView view) {
        touchedView = view;
    }

    public Size getWinSize() {
        return winSize;
    }

    /**
     * Centres the root view in a w x h surface and works out the scale. With animated the caller
     * animates the root view to the new scale itself.
     */
    public void setWinSize(float w, float h, boolean animated) {
        winSize.width = w;
        winSize.height = h;
        scale = screenMode == 0 ? 1 : Math.min(w / 800f, h / 480f);
        if (rootView != null) {
            rootView.setPosition((w - 800) / 2, (h - 480) / 2);
            if (!animated) {
                rootView.setScale(scale);
            }
        }
    }

    @Override
    public void onSurfaceInit() {
        lastFrameTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onSurfaceResize(int width, int height, boolean animated) {
        setWinSize(width, height, animated);
    }

    /**
     * Ticks the scheduler and the actions by the time since the last frame, draws the root view,
     * wakes a UI thread waiting on this holder, then waits out the rest of a 1/60 s frame.
     */
    @Override
    public synchronized void drawFrame(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float dt = (now - lastFrameTime) / 1000f;
        lastFrameTime = now;

        EventScheduler.instance().update(dt);
        ActionManager.instance().update(dt);
        if (kdView != null) {
            kdView.visit(canvas);
        }
        notifyAll();

        long rest = FRAME_MS - (SystemClock.uptimeMillis() - now);
        if (rest > 0) {
            try {
                wait(rest);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
