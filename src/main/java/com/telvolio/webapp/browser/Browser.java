/*
 * Configures the WebView in its constructor and exposes three page listener lists plus a script
 * callback. The download listener is built before the bridge object is added, so a page calling
 * downLoadFileByJS always finds it. The bridge object forwards page reports to the
 * WebViewJavaScriptCallback set by its holder, such as WebFragment.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

/**
 * The app's X5 WebView: JavaScript on, images held back until a page finishes, a BrowserClient,
 * downloads handed to a BrowserDownLoadListener and the page bridge object local_telvolio_obj.
 */
public class Browser extends WebView {

    /**
     * Each list calls its listeners in the order they were added; the lists start empty.
     */
    public final PageListeners pageStartedListeners = new PageListeners();
    public final PageListeners pageReadyListeners = new PageListeners();
    public final PageListeners pageErrorListeners = new PageListeners();

    /**
     * Only stored here; WebFragment sets it to the URL it first loads.
     */
    private String mOriginalUrl;
    private WebViewJavaScriptCallback javaScriptCallback;
    private final BrowserDownLoadListener downLoadListener;

    public Browser(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // With automatic image loading off, pages come up without images.
        settings.setLoadsImagesAutomatically(false);
        setWebViewClient(new BrowserClient(this));
        downLoadListener = new BrowserDownLoadListener(context);
        setDownloadListener(downLoadListener);
        // Pages reach the bridge methods under the name local_telvolio_obj.
        addJavascriptInterface(new JavaScriptObject(), "local_telvolio_obj");
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    public void setJavaScriptCallback(WebViewJavaScriptCallback javaScriptCallback) {
        this.javaScriptCallback = javaScriptCallback;
    }

    /**
     * true: the cache is used as usual; false: pages are loaded without it.
     */
    public void cacheControl(boolean cache) {
        // For example, cacheControl(false) sets LOAD_NO_CACHE, so every load goes to the network
        // until cacheControl(true) restores LOAD_DEFAULT.
        getSettings().setCacheMode(cache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    public void loadBaseUrl(String url) {
        loadUrl(url);
    }

    public interface PageListener {
        void run(Context context, Browser browser, String url, Bitmap favicon);
    }

    public static class PageListeners extends ArrayList<PageListener> {

        public void run(Context context, Browser browser, String url) {
            // The favicon is passed as null.
            run(context, browser, url, null);
        }

        public void run(Context context, Browser browser, String url, Bitmap favicon) {
            for (PageListener listener : this) {
                listener.run(context, browser, url, favicon);
            }
        }
    }

    /**
     * What the page scripts of BrowserClient report through local_telvolio_obj.
     */
    public interface WebViewJavaScriptCallback {
        void getDescription(String description);

        void getCharset(String charset);

        void hasQRCodeCallback();
    }

    /**
     * The bridge object the pages call as window.local_telvolio_obj.
     */
    public class JavaScriptObject {

        @JavascriptInterface
        public void getDescription(String description) {
            // setJavaScriptCallback must run before any page calls the first three methods; they
            // have no null check. WebFragment sets the callback before it loads a page.
            javaScriptCallback.getDescription(description);
        }

        @JavascriptInterface
        public void getCharset(String charset) {
            javaScriptCallback.getCharset(charset);
        }

        @JavascriptInterface
        public void hasQRCodeCallback() {
            javaScriptCallback.hasQRCodeCallback();
        }

        @JavascriptInterface
        public void downLoadFileByJS(String url) {
            // Calls the same listener that the constructor gave to setDownloadListener.
            downLoadListener.downLoadFileByJS(url);
        }
    }
}
