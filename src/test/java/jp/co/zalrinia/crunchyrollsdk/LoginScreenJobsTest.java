/*
 * Walks a user through the login screens end to end against the local login server: sign-in
 * through the redirect code, a plan the server grants, the menu's log-out and delete-account
 * items, an unpaid subscribe, and a recorded purchase that is verified, acknowledged and then
 * opens the game. Every test starts the activity in setup through LoginScreens, so each one begins
 * past the splash screen and signed out.
 */
package jp.co.zalrinia.crunchyrollsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.login.AuthSession;
import app.login.LoginFragmentFree;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.auth0.android.jwt.JWT;
import com.crunchyroll.gv.steinsgate.game.R;
import com.cynerex.steinsgate.SteinsGateMain;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.StringTable;

/** The jobs of the login screens, each as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenJobsTest {
    private LoginScreens screens;
    private CrunchyrollManagerActivity activity;

    @Before
    public void launch() throws Exception {
        screens = new LoginScreens();
        activity = screens.start();
    }

    @After
    public void close() throws Exception {
        screens.close();
    }

    @Test
    public void logInWithTheRedirectedCodeLandsOnTheFreePlanScreen() {
        // Registers the code that the redirect will carry, and the account it signs in, before the
        // sign-in page opens.
        screens.server.addAccount("CODE-1", "U1", "u1@example.com");
        screens.awaitScreen(StartFragment.class);
        screens.click(R.id.login_button);
        // The sign-in address is built from the client id, a redirect URI with the custom scheme,
        // code as the response type and an empty scope.
        assertEquals("https://sso.crunchyroll.com/authorize?client_id=your-client-id&redirect_uri=crcyour-client-id://auth"
                + "&response_type=code&mode=bento&scope=", shadowOf(activity.webView).getLastLoadedUrl());

        // Delivers the redirect as a new VIEW intent to the running activity.
        screens.redirect("CODE-1");
        screens.awaitScreen(LoginFragmentFree.class);

        // The session from the token's claims is kept for the next start.
        assertEquals("U1", screens.prefs().getString(StringTable.get(2744), null));
        assertEquals("u1@example.com", screens.prefs().getString(StringTable.get(2745), null));
        // The stored token is parsed again so that its anonymous_id claim can be compared with the
        // value stored apart from it.
        JWT token = new JWT(screens.prefs().getString(StringTable.get(2743), null));
        assertEquals(token.getClaim("anonymous_id").asString(), screens.prefs().getString(StringTable.get(2517), null));
        // The free plan screen offers premium at the store's price.
        String price = ((TextView) activity.findViewById(R.id.price_textview)).getText().toString();
        // The price must be filled in and must not contain the text of entry 2781.
        assertFalse(price.isEmpty() || price.contains(StringTable.get(2781)));
    }

    @Test
    public void aPlanTheServerGivesOpensTheGameAtTheNextStart() {
        screens.logInAsFreeMember();
        // The plan is set only after sign-in, so the current session never saw it; it takes effect
        // on the restart.
        screens.server.setPlan("U1", "cr_fan_pack", "google-play");

        activity = screens.restart();
        // The game is started from a server reply that arrives on another thread, so this polls
        // the looper until an intent is recorded.
        LoginScreens.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SteinsGateMain.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logOutFromTheMenuSignsOutToTheStartScreen() {
        screens.logInAsFreeMember();
        screens.click(R.id.top_button_wheel);
        screens.click(R.id.menu_button_logout);

        screens.awaitScreen(StartFragment.class);
        assertNull(AuthSession.getInstance().accessToken);
        // Log-out clears the in-memory token as well as the saved token and user id.
        assertNull(screens.prefs().getString(StringTable.get(2743), null));
        assertNull(screens.prefs().getString(StringTable.get(2744), null));
    }

    @Test
    public void deleteAccountFromTheMenuOpensThePrivacyForm() {
        screens.logInAsFreeMember();
        screens.click(R.id.top_button_wheel);
        screens.click(R.id.menu_button_delete_account);

        assertEquals("https://privacyportal.onetrust.com/webform/your-tenant-id/your-form-id",
                shadowOf(activity.webView).getLastLoadedUrl());
        // The form is shown full screen, with its WebView placed directly in the content
        // container.
        assertSame(activity.findViewById(android.R.id.content), activity.webView.getParent());
    }

    @Test
    public void subscribingUnpaidEndsCancelledWithNothingVerified() {
        screens.logInAsFreeMember();
        ShadowLog.clear();
        screens.click(R.id.go_premium_button);

        // Without payment the billing flow logs "cancel" under entry 2750. Nothing is marked
        // complete or sent for verification, and the free plan screen stays.
        assertTrue(ShadowLog.getLogsForTag(StringTable.get(2750)).stream().anyMatch(log -> log.msg.equals("cancel")));
        assertFalse(activity.purchaseCompleted);
        assertTrue(screens.server.verifiedPurchases().isEmpty());
        assertTrue(screens.screen() instanceof LoginFragmentFree);
    }

    @Test
    public void aRecordedPurchaseIsVerifiedByTheServerAndAcknowledged() {
        screens.logInAsFreeMember();
        // Puts an owned subscription into the billing client's static record as if it had been
        // bought earlier; close() empties that record after the test.
        Purchase purchase = BillingClient.recordPurchase(BillingClient.ProductType.SUBS, "cr_premium");

        // Owned purchases are checked at start; the process, and with it the signed-in session, lives on.
        activity = screens.restart();
        LoginScreens.await(() -> activity.purchaseCompleted);
        assertTrue(purchase.isAcknowledged());
        List<Map<String, String>> verified = screens.server.verifiedPurchases();
        assertEquals(1, verified.size());
        // The server received the signed-in user id, a body holding the purchase token, and the
        // value of entry 922 under entry 2772.
        assertEquals("U1", verified.get(0).get("userId"));
        assertTrue(verified.get(0).get(StringTable.get(2771)).contains(purchase.getPurchaseToken()));
        assertEquals(StringTable.get(922), verified.get(0).get(StringTable.get(2772)));

        // The acknowledged purchase opens the game at the next start, without a second verification.
        LoginScreens.await(() -> activity.isFinishing() || screens.screen() instanceof LoginFragmentFree);
        // Drains every intent started in this run, so the check after the restart sees only the
        // new one.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        activity = screens.restart();
        LoginScreens.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SteinsGateMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Still one verification: the acknowledged purchase is not sent again.
        assertEquals(1, screens.server.verifiedPurchases().size());
    }
}
