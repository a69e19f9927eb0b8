/*
 * Handles navigation, page lifecycle and load errors for a Browser web view. Each navigation first
 * sets the Browser's cache mode by comparing the target URL with the Browser's stored original URL
 * and the view's original URL. It then shows a blocking dialog, lets the web view load the URL, or
 * hands it to an outside activity. Page start, finish and error events go to the Browser's
 * listener collections. On finish, JavaScript is injected that passes the page description,
 * charset and the presence of a QR-code callback to window.local_telvolio_obj.
 */
package com.telvolio.webapp.browser;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.utils.L;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BrowserClient extends WebViewClient {

    /**
     * Supplies the original URL, cache control and the listener collections that every callback
     * below uses.
     */
    private final Browser mBrowser;
    private static final String TARGET_PREFIX = "#target=";
    /**
     * Taken from the browser when the client is built, and used to show the dialog and start
     * outside activities.
     */
    private final Context mContext;
    /**
     * Kept as a field so the click listener can dismiss the same dialog it belongs to; each
     * matching navigation replaces it.
     */
    CustomDialog dialog;


    public BrowserClient(Browser browser) {
        mBrowser = browser;
        mContext = browser.getContext();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts as true, so the dialog branch and the outside-activity branch report the URL as
        // handled and the web view does not load it; only the branch that calls super takes its
        // result.
        boolean isResult = true;
        // 页面页面比对url
        if (url.equals(mBrowser.getmOriginalUrl()) || url.equals(view.getOriginalUrl())) {
            // This is the only branch that enables caching: the target equals the Browser's stored
            // original URL or the view's original URL, for example when returning to the start
            // page.
            mBrowser.cacheControl(true);
            L.d("======= cache");
        } else if (view.getOriginalUrl() != null
                && view.getOriginalUrl().equals(mBrowser.getmOriginalUrl())
                && !url.equals(view.getOriginalUrl())) {
            mBrowser.cacheControl(false); // 从 主url 跳转的 on cache
            L.d("从 主url 跳转的 on cache");
        } else {
            L.d("其他 no cache");
            mBrowser.cacheControl(false); // 其他 no cache
        }

        // This substring test runs before the scheme test, so this URL never reaches default
        // loading even though it starts with http; the dialog appears and the page is not loaded.
        if (url.contains("https://open.weixin.qq.com/connect/oauth2/authorize?")) {
            dialog = new CustomDialog(mContext, "请去掉网页内获取微信相关信息的方法", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("file")) {
            // Empty, http, https and file URLs get the web view's default handling.
            isResult = super.shouldOverrideUrlLoading(view, url);
        } else {
            // Any other scheme, such as tel: or mailto:, is offered to an installed activity. When
            // resolveActivity finds none, the URL is dropped without a message and still reported
            // as handled.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (mContext.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }

        return isResult;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

        return super.shouldInterceptRequest(webView, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {

        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {


    }

    private boolean filter(String url) {

        return url.toLowerCase().contains(".jpg")
                || url.toLowerCase().contains(".jpeg")
                || url.toLowerCase().contains(".png")
                || url.toLowerCase().contains(".css")
                || url.toLowerCase().contains(".js")
                || url.toLowerCase().contains(".woff");

    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The cast requires that this client is attached only to Browser instances; any other view
        // throws ClassCastException here and in the other callbacks.
        mBrowser.pageStartedListeners.run(mContext, (Browser)view, url, favicon);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Automatic image loading is turned back on once the page has finished.
        view.getSettings().setLoadsImagesAutomatically(true);
        mBrowser.pageReadyListeners.run(mContext, (Browser)view, url);
        // The description script runs only for the original URL, while the charset and QR-code
        // scripts run on every finished page.
        if (TextUtils.equals(url, mBrowser.getmOriginalUrl())) {
            // Defines descFunction, which returns the content of the first meta named Description
            // or description, or '' if there is none. It must be loaded before the next line calls
            // it.
            String jsStr = "javascript:function descFunction(){" +
                    "var metas=document.getElementsByTagName('meta');" +
                    "for(i=0;i<metas.length;i++){" +
                    "if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){" +
                    "return metas[i].getAttribute('content');" +
                    "}}return ''}";
            // 执行 Description 脚本
            ((Browser) view).loadBaseUrl(jsStr);
            ((Browser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }


        // Returns the value of whichever comes first in document order: a meta with a charset
        // attribute, or the content of a meta with http-equiv. It returns '' when neither is
        // found.
        String charsetStr = "javascript:function charsetFunction() {" +
                "var metas=document.getElementsByTagName('meta'); " +
                "for(i=0;i<metas.length;i++) { " +
                "if(metas[i].hasAttribute('charset')){" +
                "return metas[i].getAttribute('charset');" +
                "} " +
                "if(metas[i].hasAttribute('http-equiv')){ " +
                "return metas[i].getAttribute('content');" +
                "}}" +
                "return '';}";
        // 执行 charset 脚本
        ((Browser) view).loadBaseUrl(charsetStr);
        ((Browser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getCharset(charsetFunction())");

        // hasQRCodeCallback is called only when the page defines a global qrcodeCallback;
        // otherwise the function does nothing.
        String checkQRcodeExists = "javascript:function checkqrcodeFunction(){" +
                "if(typeof qrcodeCallback != \"undefined\"){" +
                "javascript:window.local_telvolio_obj.hasQRCodeCallback()" +
                "}}";
        ((Browser) view).loadBaseUrl(checkQRcodeExists);
        ((Browser) view).loadBaseUrl("javascript:checkqrcodeFunction()");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("errorCode", "onReceivedError: " + errorCode);

        // The view is cleared and hidden before the error listeners run, so the failed page's
        // content stays out of sight.
        view.clearView();
        view.setVisibility(View.INVISIBLE);
        mBrowser.pageErrorListeners.run(mContext, (Browser) view, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Every certificate error cancels the load; the user is not offered a way to continue.
        sslErrorHandler.cancel();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean reload) {
        super.doUpdateVisitedHistory(view, url, reload);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Sending the continue message lets loading go on past the redirect limit.
        continueMsg.sendToTarget();
    }
}
