/*
 * Launches the manager activity under Robolectric with no stored session and checks its first two
 * screens. The splash fragment sits in the content container at once, and the start fragment with
 * its login button appears once 1.5 seconds of main-looper time have passed. A LoginScreens is
 * made before each test and closed after it, so the login API address and proxy are set and then
 * put back.
 */
package jp.co.zalrinia.crunchyrollsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;

import app.login.SplashFragment;

import com.crunchyroll.gv.steinsgate.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrunchyrollManagerActivityTest {
    private LoginScreens screens;

    @Before
    public void startServer() throws Exception {
        screens = new LoginScreens();
    }

    @After
    public void close() throws Exception {
        screens.close();
    }

    @Test
    public void startShowsSplashThenLoginScreenWithoutSession() {
        CrunchyrollManagerActivity activity = Robolectric.buildActivity(CrunchyrollManagerActivity.class).setup().get();
        assertEquals(SplashFragment.class, shown(activity).getClass());

        // Runs the main-looper tasks due within 1.5 seconds; the start screen is expected only
        // after this.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        assertEquals(StartFragment.class, shown(activity).getClass());
        assertNotNull(activity.findViewById(R.id.login_button));
    }

    private static Fragment shown(CrunchyrollManagerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
