/*
 * Checks the rules behind the login screens by calling the activity's static handlers directly
 * with crafted replies. It covers how a benefits list sets user type and status, how a reply
 * without the list becomes an error, which screen a plan leads to, and that a token missing a
 * required claim saves nothing. Each test gets a fresh LoginScreens, which points the app at a
 * local login server and clears the shared session.
 */
package jp.co.zalrinia.crunchyrollsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.login.AuthSession;
import app.login.LoginFragmentFan;
import app.login.LoginFragmentFanGotoApp;

import com.crunchyroll.gv.steinsgate.game.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StringTable;

/** The rules the login screens rest on: the subscription check, the plan routing, the token's claims. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private LoginScreens screens;
    /**
     * AuthSession is a process-wide singleton, so this is the same object the activity writes to,
     * and it holds whatever the last handler call left.
     */
    private final AuthSession session = AuthSession.getInstance();

    @Before
    public void serve() throws Exception {
        screens = new LoginScreens();
    }

    @After
    public void close() throws Exception {
        screens.close();
    }

    @Test
    public void aStoredSessionWhoseTokenTheServerRefusesIsClearedToTheStartScreen() {
        // Seeds the preference file the app reads at start with a token the server refuses and a
        // user id, before any activity exists.
        RuntimeEnvironment.getApplication().getSharedPreferences(StringTable.get(2742), 0).edit()
                .putString(StringTable.get(2743), "expired-token").putString(StringTable.get(2744), "U1").commit();
        screens.start();

        screens.awaitScreen(StartFragment.class);
        // Both stored entries are removed, not just ignored, once the token is refused.
        assertNull(screens.prefs().getString(StringTable.get(2743), null));
        assertNull(screens.prefs().getString(StringTable.get(2744), null));
    }

    @Test
    public void aPlanOnlyRisesAndTheLastItemsSourceWins() {
        CrunchyrollManagerActivity activity = screens.start();
        // The arguments are (productId, source) pairs. The expected userType of 5 follows the
        // highest plan in the list even though "free" comes last, while status follows the source
        // of the last item.
        CrunchyrollManagerActivity.handleSubscriptionResponse(activity, 200, benefits(
                "cr_premium_plus", "itunes", "cr_premium", "google-play", "free", "vrv"));
        assertEquals(5, session.userType);
        assertEquals(5, session.status);
    }

    @Test
    public void noSubscriptionIsTheFreePlanButAReplyWithoutTheListIsAnError() {
        CrunchyrollManagerActivity activity = screens.start();
        // An empty list counts as the free plan, userType 2, and a 404 with no body leaves that
        // value and sets no error message.
        CrunchyrollManagerActivity.handleSubscriptionResponse(activity, 200, benefits());
        assertEquals(2, session.userType);
        CrunchyrollManagerActivity.handleSubscriptionResponse(activity, 404, null);
        assertEquals(2, session.userType);
        assertNull(activity.viewModel.errorMessage);

        // A 200 reply without the list key drops userType to 1 and puts the key's name into the
        // error message.
        CrunchyrollManagerActivity.handleSubscriptionResponse(activity, 200, "{}");
        assertEquals(1, session.userType);
        assertTrue(activity.viewModel.errorMessage.contains(StringTable.get(2753)));
    }

    @Test
    public void aPremiumMemberSeesTheFanScreenAndItsGoToAppFormWhenSubscribedThroughGooglePlay() {
        CrunchyrollManagerActivity activity = screens.start();
        // Same premium product with only the source changed: "itunes" routes to the fan screen,
        // and "google-play" routes to its go-to-app form.
        CrunchyrollManagerActivity.handleSubscriptionResponse(activity, 200, benefits("cr_premium", "itunes"));
        CrunchyrollManagerActivity.navigateByPlan(activity);
        screens.awaitScreen(LoginFragmentFan.class);

        CrunchyrollManagerActivity.handleSubscriptionResponse(activity, 200, benefits("cr_premium", "google-play"));
        CrunchyrollManagerActivity.navigateByPlan(activity);
        screens.awaitScreen(LoginFragmentFanGotoApp.class);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aTokenWithoutTheUsersScopeOrAnExpiryIsAnErrorAndNothingIsSaved() {
        CrunchyrollManagerActivity activity = screens.start();
        // One hour ahead, in seconds since the epoch as the exp claim uses.
        long exp = System.currentTimeMillis() / 1000 + 3600;
        // The first payload has an expiry but no scopes; the second has scopes with a user id and
        // an e-mail but no exp.
        String[] claims = {
            "{\"anonymous_id\":\"a1\",\"exp\":" + exp + "}",
            "{\"anonymous_id\":\"a1\",\"scopes\":{\"cr\":\"{\\\"ext_id\\\":\\\"U1\\\",\\\"acc_id\\\":\\\"u1@example.com\\\"}\"}}",
        };
        for (String payload : claims) {
            activity.viewModel.errorMessage = null;
            // Wraps the token in a one-field login reply under the key of StringTable entry 2780.
            new LoginResponseCallback(activity).onResponse(200, "{\"" + StringTable.get(2780) + "\":\"" + jwt(payload) + "\"}");
            assertNotNull(activity.viewModel.errorMessage);
            assertNull(screens.prefs().getString(StringTable.get(2744), null));
            // The subscription check that follows is refused (the server never issued this token).
            LoginScreens.await(() -> session.accessToken == null);
        }
        screens.awaitScreen(StartFragment.class);
    }

    @Test
    public void aFailedRequestWithoutAMessageGoesBackToTheStartScreen() {
        CrunchyrollManagerActivity activity = screens.start();
        // An IOException with no message leaves its class name as the error text.
        new LoginResponseCallback(activity).onError(new java.io.IOException());
        assertEquals("java.io.IOException", activity.viewModel.errorMessage);
        screens.awaitScreen(StartFragment.class);
    }

    @Test
    public void backClosesTheSignInPageFirstThenLeavesTheApp() {
        CrunchyrollManagerActivity activity = screens.start();
        screens.awaitScreen(StartFragment.class);
        screens.click(R.id.login_button);
        WebView page = activity.webView;

        // The first back detaches the sign-in page and keeps the activity; the second back
        // finishes it once the looper has run.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(page.getParent());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A benefits reply listing (productId, source) pairs. */
    private static String benefits(String... items) {
        // Builds the list from consecutive argument pairs, with the product id under entry 2752
        // and the source under "source", wrapped in an object under entry 2753. ("cr_premium",
        // "itunes") gives one object, and no arguments give an empty list.
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < items.length; i += 2) {
            list.append(i == 0 ? "" : ",").append("{\"").append(StringTable.get(2752)).append("\":\"").append(items[i])
                    .append("\",\"source\":\"").append(items[i + 1]).append("\"}");
        }
        return "{\"" + StringTable.get(2753) + "\":[" + list + "]}";
    }

    private static String jwt(String payload) {
        // Joins a header with alg "none" and the given claims, each base64url without padding,
        // with a fixed third segment, so parsing sees the claims with no real signature behind
        // them.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }
}
