/*
 * Shows one web site in a WebView and keeps its cookies between launches. On pause it copies the
 * site's cookie string from CookieManager into private SharedPreferences, and before the first
 * page load it splits that string back into single cookies.
 */
package com.valvavik.lespenseursinsomniaques;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Used both as the page to load and as the key for reading and writing cookies.
     */
    private static final String URL = "https://nightowl-forum.example/";
    private static final String PREFS_NAME = "Cookies";
    private static final String COOKIE_KEY = "lpid";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // Restaurer les cookies depuis SharedPreferences
        restoreCookies();

        // restoreCookies is called before this load.
        webView.loadUrl(URL + "?rg=1");

        // Retour arrière dans l'historique de la WebView, sinon fermeture
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sauvegarder les cookies dans SharedPreferences
        saveCookies();
    }

    private void saveCookies() {
        // Récupérer les cookies actuels
        String cookies = CookieManager.getInstance().getCookie(URL);

        // Sauvegarder les cookies dans SharedPreferences
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        // getCookie may return null when the site has no cookies, and putString with null removes
        // the key, so restoreCookies then finds nothing.
        editor.putString(COOKIE_KEY, cookies);
        editor.apply();
    }

    private void restoreCookies() {
        // Récupérer les cookies à partir de SharedPreferences
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String cookies = prefs.getString(COOKIE_KEY, null);

        if (cookies != null) {
            // Restaurer les cookies dans la WebView
            for (String cookie : cookies.split("; ")) {
                CookieManager.getInstance().setCookie(URL, cookie);
            }
        }
    }
}
