/*
 * Launches MainActivity and checks that the Browser inside its first fragment kept home_url as its
 * original URL, loaded it and is visible on screen.
 */
package com.telvolio.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.telvolio.klnivrb.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsThePageInTheBrowser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebFragment fragment = (WebFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The Browser is child 0 of the WebFragment's FrameLayout root.
        Browser browser = (Browser) ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
        String url = activity.getString(R.string.home_url);
        assertEquals(url, browser.getmOriginalUrl());
        // The shadow of the inner WebView records the URL passed to loadUrl.
        assertEquals(url, shadowOf((WebView) browser.getView()).getLastLoadedUrl());
        assertTrue(browser.getView().isShown());
        System.out.println("Browser loaded " + url);
    }
}
