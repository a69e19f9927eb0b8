/*
 * Drives WebFragment's Browser inside a MainActivity built by Robolectric, calling the
 * WebViewClient that the Browser installed directly instead of loading real pages. setUp clears
 * the first-load flag, builds the activity, and keeps the fragment, its Browser, the inner
 * WebView, that client and the home URL for every test. A shadow records each URL passed to
 * loadUrl, so tests can check which pages and javascript: scripts were loaded. Each test covers
 * one group of behaviour: cache mode and URL routing, the blocked WeChat OAuth URL, finished-page
 * scripts and the JavaScript bridge, error handling, the loading dialog and the navigation menu.
 */
package com.telvolio.webapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.klnivrb.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.tencent.smtt.sdk.WebSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Browsing through the Browser as WebFragment builds it; the callbacks go through the inner system
 * WebView's client, as X5 hands them on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebFragmentTest.ShadowRecordingWebView.class)
public class WebFragmentTest {
    private MainActivity activity;
    private WebFragment fragment;
    private Browser browser;
    private WebView view;
    private WebViewClient client;
    private String home;

    @Before
    public void setUp() {
        // Written before the activity is built, so any read of the first-load flag during setup
        // sees false; commit writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constants.IS_FIRST_LOAD, false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Assumes the WebFragment is the first fragment the support fragment manager holds.
        fragment = (WebFragment) activity.getSupportFragmentManager().getFragments().get(0);
        browser = fragment.mBrowser;
        view = (WebView) browser.getView();
        // The client the Browser set on the inner WebView, taken from the Robolectric shadow so
        // its callbacks can be called by hand.
        client = shadowOf(view).getWebViewClient();
        home = activity.getString(R.string.home_url);
    }

    /** Keeps every URL the WebView is asked to load. */
    @Implements(WebView.class)
    public static class ShadowRecordingWebView extends ShadowWebView {
        /**
         * One list per shadowed WebView; it gets page URLs and javascript: URLs alike.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling super keeps the stock shadow's own record of loaded URLs in step.
            super.loadUrl(url);
        }
    }

    private List<String> loaded() {
        return ((ShadowRecordingWebView) Shadow.extract(view)).loaded;
    }

    @Test
    public void navigationPicksCacheModeAndWhereTheUrlGoes() {
        // Starts from LOAD_NO_CACHE so the switch to LOAD_DEFAULT for the home URL is visible.
        browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        assertFalse(client.shouldOverrideUrlLoading(view, home));
        assertEquals(WebSettings.LOAD_DEFAULT, browser.getSettings().getCacheMode());
        assertFalse(client.shouldOverrideUrlLoading(view, home + "news.html"));
        assertEquals(WebSettings.LOAD_NO_CACHE, browser.getSettings().getCacheMode());
        // Loading other.html first makes it the view's current URL; navigating to that same URL
        // then gives LOAD_DEFAULT, while news.html still gives LOAD_NO_CACHE.
        view.loadUrl(home + "other.html");
        assertFalse(client.shouldOverrideUrlLoading(view, home + "other.html"));
        assertEquals(WebSettings.LOAD_DEFAULT, browser.getSettings().getCacheMode());
        assertFalse(client.shouldOverrideUrlLoading(view, home + "news.html"));
        assertEquals(WebSettings.LOAD_NO_CACHE, browser.getSettings().getCacheMode());

        // Registers an activity that resolves ACTION_VIEW for the tel scheme, so the tel: URL has
        // somewhere to go.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("tel.app", "Dial"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("tel.app", "Dial"), filter);
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals(Uri.parse("tel:10086"), shadowOf(activity).getNextStartedActivity().getData());
        // A scheme nothing handles is still consumed (true), but no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(view, "nothing://here"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wechatOAuthIsBlockedWithADialog() {
        // The URL is consumed; the dialog must be a CustomDialog with its cancel button gone, OK
        // must close it, and the URL must never reach loadUrl.
        assertTrue(client.shouldOverrideUrlLoading(view,
                "https://open.weixin.qq.com/connect/oauth2/authorize?appid=1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(loaded().contains("https://open.weixin.qq.com/connect/oauth2/authorize?appid=1"));
    }

    @Test
    public void finishedPagesRunTheScriptsWhoseBridgeReachesTheFragment() {
        // Images stay off until a page finishes.
        assertFalse(browser.getSettings().getLoadsImagesAutomatically());
        client.onPageFinished(view, home);
        assertTrue(browser.getSettings().getLoadsImagesAutomatically());
        List<String> scripts = loaded();
        assertTrue(scripts.contains("javascript:window.local_telvolio_obj.getDescription(descFunction())"));
        assertTrue(scripts.contains("javascript:window.local_telvolio_obj.getCharset(charsetFunction())"));
        // The QR-code check must be the last script run for the home page.
        assertEquals("javascript:checkqrcodeFunction()", scripts.get(scripts.size() - 1));

        loaded().clear();
        // For news.html the description script is skipped, but the charset script still runs.
        client.onPageFinished(view, home + "news.html");
        assertFalse(loaded().contains("javascript:window.local_telvolio_obj.getDescription(descFunction())"));
        assertTrue(loaded().contains("javascript:window.local_telvolio_obj.getCharset(charsetFunction())"));

        // The bridge object is fetched by the name the scripts use; each call sets the fragment's
        // field before the asserts, with no looper idling.
        Browser.JavaScriptObject bridge = (Browser.JavaScriptObject) shadowOf(view).getJavascriptInterface("local_telvolio_obj");
        bridge.getDescription("A page");
        bridge.getCharset("utf-8");
        bridge.hasQRCodeCallback();
        assertEquals("A page", fragment.description);
        assertEquals("utf-8", fragment.charset);
        assertTrue(fragment.hasQRCodeCallback);
    }

    @Test
    public void errorsHideThePageSslCancelsRedirectsGoOn() {
        final List<String> failed = new ArrayList<>();
        // Each entry is the URL followed by the Browser's visibility at the moment the listener
        // runs, so for the home page the string is the home URL followed by 4, the value of
        // View.INVISIBLE, which shows the Browser is hidden before listeners are told.
        browser.pageErrorListeners.add((context, b, url, favicon) -> failed.add(url + b.getVisibility()));
        client.onReceivedError(view, -2, "host lookup", home);
        assertTrue(shadowOf(view).wasClearViewCalled());
        assertEquals("[" + home + View.INVISIBLE + "]", failed.toString());

        final boolean[] cancelled = {false};
        // proceed throws, so the test fails if the handler proceeds; cancel must set the flag.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public void proceed() {
                throw new AssertionError("proceeded");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, home));
        assertTrue(cancelled[0]);

        final List<Integer> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> sent.add(msg.what));
        // The first message is the cancel message (what 1) and the second the continue message
        // (what 2); after idling, only 2 may have been sent.
        client.onTooManyRedirects(view, Message.obtain(handler, 1), Message.obtain(handler, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2]", sent.toString());
    }

    @Test
    public void loadingDialogFollowsThePage() {
        client.onPageStarted(view, home, null);
        assertTrue(fragment.loadingView.isShowing());
        client.onPageFinished(view, home);
        assertFalse(fragment.loadingView.isShowing());

        client.onPageStarted(view, home, null);
        // Back on the loading dialog both closes it and finishes the activity.
        fragment.loadingView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(fragment.loadingView.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navMenuHoldsShareAndQrCode() {
        // Exactly two entries, with ids 100 and 200 in that order.
        assertEquals(2, fragment.mNavMenuConfig.getNavigtionMenu().size());
        assertEquals(100, fragment.mNavMenuConfig.getNavigtionMenu().get(0).getId());
        assertEquals(200, fragment.mNavMenuConfig.getNavigtionMenu().get(1).getId());
    }
}
