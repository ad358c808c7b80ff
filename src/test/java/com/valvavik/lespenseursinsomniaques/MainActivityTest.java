/*
 * Robolectric tests that drive MainActivity through its lifecycle and check its WebView setup,
 * cookie persistence and back handling. Cookies set on the shared CookieManager should be copied
 * into the "Cookies" preferences on pause, dropped from there once gone, and restored at the next
 * start.
 */
package com.valvavik.lespenseursinsomniaques;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String URL = "https://nightowl-forum.example/";
    /**
     * getInstance returns the process-wide manager, so cookies set here are the same ones the
     * activity saves and restores.
     */
    private final CookieManager cookieManager = CookieManager.getInstance();

    private static ActivityController<MainActivity> start() {
        // setup runs create, start and resume, so each test begins with a resumed activity.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void opensForum() {
        WebView webView = start().get().findViewById(R.id.webView);
        assertEquals(URL + "?rg=1", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getWebViewClient());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void savesCookiesOnPauseAndRemovesStaleValue() {
        ActivityController<MainActivity> controller = start();
        SharedPreferences prefs = controller.get().getSharedPreferences("Cookies", 0);
        cookieManager.setCookie(URL, "lpid=42");
        controller.pause();
        // The stored value is expected to be the whole cookie string for the URL, here just
        // "lpid=42".
        assertEquals(cookieManager.getCookie(URL), prefs.getString("lpid", null));

        // After the cookies are cleared, a second pause must delete the saved key rather than keep
        // the old value.
        cookieManager.removeAllCookies(null);
        controller.resume().pause();
        assertFalse(prefs.contains("lpid"));
    }

    @Test
    public void restoresEverySavedCookieAtStart() {
        ActivityController<MainActivity> first = start();
        cookieManager.setCookie(URL, "lpid=42");
        cookieManager.setCookie(URL, "theme=dark");
        first.pause().stop().destroy();
        // Clearing cookies after destroy leaves the preferences as the only source for the second
        // start.
        cookieManager.removeAllCookies(null);

        start();
        assertEquals("lpid=42; theme=dark", cookieManager.getCookie(URL));
    }

    @Test
    public void backWalksHistoryThenCloses() {
        MainActivity activity = start().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        // With two history entries, the first back press must call goBack once and keep the
        // activity open, and the second must finish it.
        webView.pushEntryToHistory(URL + "?rg=1");
        webView.pushEntryToHistory(URL + "t/1");

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
