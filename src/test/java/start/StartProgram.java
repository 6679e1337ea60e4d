package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.login.LoginApiServer;

import com.cynerex.steinsgate.SteinsGateMain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import jp.co.zalrinia.crunchyrollsdk.CrunchyrollManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program in its host, Robolectric, and shows where it got: the log on standard output,
 * and a picture of the window in the build folder (start-launcher.png, start-game.png). Not a test
 * (surefire's normal run does not pick it up); run with mvn -q test -Dtest=StartProgram#launcher
 * or #game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /** The launcher, with the login stand-in server: splash, then after 1.5 s billing and sign-in. */
    @Test
    public void launcher() throws Exception {
        ShadowLog.stream = System.out;
        LoginApiServer server = new LoginApiServer();
        System.setProperty("login.api.base", server.baseUrl());
        try {
            run(CrunchyrollManagerActivity.class, "start-launcher.png");
        } finally {
            server.stop();
        }
    }

    /** The game's activity, started directly (in the app a subscription opens it). */
    @Test
    public void game() throws Exception {
        ShadowLog.stream = System.out;
        run(SteinsGateMain.class, "start-game.png");
    }

    private static void run(Class<? extends Activity> activityClass, String picture) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass);
        try {
            controller.setup();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            System.out.println("START: " + activityClass.getSimpleName() + " is running");
            if (controller.get() instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments()) {
                    System.out.println("START: it shows " + fragment.getClass().getName());
                }
            }
        } catch (Throwable e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("START: " + activityClass.getSimpleName() + " stopped at " + appFrame(cause) + ": " + cause);
        }
        View decor = controller.get().getWindow().getDecorView();
        File file = new File(System.getProperty("build.dir", "target"), picture);
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("START: window drawn to " + file.getAbsolutePath());
        } else {
            System.out.println("START: the window was never laid out, nothing to draw");
        }
    }

    /** The first frame of the program's own code in the stack. */
    private static StackTraceElement appFrame(Throwable e) {
        for (StackTraceElement frame : e.getStackTrace()) {
            String c = frame.getClassName();
            if (!c.startsWith("android.") && !c.startsWith("androidx.") && !c.startsWith("java")
                    && !c.startsWith("org.robolectric") && !c.startsWith("jdk.") && !c.startsWith("sun.")) {
                return frame;
            }
        }
        return e.getStackTrace()[0];
    }
}
