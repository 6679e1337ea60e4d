package jp.co.zalrinia.crunchyrollsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.login.AuthSession;
import app.login.LoginApiServer;
import app.login.LoginFragmentFree;

import com.android.billingclient.api.BillingClient;
import com.crunchyroll.gv.steinsgate.game.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.StringTable;

/** Drives CrunchyrollManagerActivity as a user does, against the login API stand-in on 127.0.0.1. */
final class LoginScreens {
    final LoginApiServer server = new LoginApiServer();
    private final ProxySelector systemProxies = ProxySelector.getDefault();
    ActivityController<CrunchyrollManagerActivity> controller;
    CrunchyrollManagerActivity activity;

    LoginScreens() throws IOException {
        System.setProperty("login.api.base", server.baseUrl());
        // Analytics posts to its library's own hosts; here those connections go to a closed local port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getHost().equals("127.0.0.1") ? Collections.singletonList(Proxy.NO_PROXY)
                        : Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The session is a process-wide singleton: each test starts signed out.
        AuthSession.getInstance().clear(RuntimeEnvironment.getApplication());
    }

    /** Launches the app and lets the splash screen run out. */
    CrunchyrollManagerActivity start() {
        controller = Robolectric.buildActivity(CrunchyrollManagerActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity;
    }

    /** Closes the app and launches it again in the same process. */
    CrunchyrollManagerActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    void awaitScreen(Class<? extends Fragment> type) {
        await(() -> type.isInstance(screen()) && screen().isResumed());
    }

    /** Runs the main looper until done holds (replies arrive on the request threads). */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The sign-in page's redirect coming back to the activity. */
    void redirect(String code) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("crcyour-client-id://auth?" + StringTable.get(2718) + "=" + code)));
    }

    /** Signs in U1, who has no plan unless the test gave one, and waits for the free plan screen. */
    void logInAsFreeMember() {
        server.addAccount("CODE-U1", "U1", "u1@example.com");
        awaitScreen(StartFragment.class);
        click(R.id.login_button);
        redirect("CODE-U1");
        awaitScreen(LoginFragmentFree.class);
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences(StringTable.get(2742), 0);
    }

    void close() throws ReflectiveOperationException {
        server.stop();
        System.clearProperty("login.api.base");
        ProxySelector.setDefault(systemProxies);
        // Purchases recorded by a test stay with the billing stand-in for the process: drop them.
        Field purchases = BillingClient.class.getDeclaredField("purchases");
        purchases.setAccessible(true);
        ((List<?>) purchases.get(null)).clear();
    }
}
