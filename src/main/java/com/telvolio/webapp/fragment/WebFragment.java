/*
 * onCreateView builds a FrameLayout root; initView(View) puts a Browser in it, and initView() then
 * connects that Browser. The Browser must exist before initView() runs. initView() registers the
 * fragment as the script callback and adds start and ready listeners that show and dismiss the
 * base class's loadingView when isLoading is set. It then loads the URL from the arguments. The
 * three callback methods only store what the page reports.
 */
package com.telvolio.webapp.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;

/**
 * Shows the page of the argument Constants.URL_PARAM in a Browser and keeps what its scripts
 * report.
 */
public class WebFragment extends BaseFragment {

    protected Browser mBrowser;
    protected String description;
    protected String charset;
    protected boolean hasQRCodeCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a plain FrameLayout, so the Browser is child 0; the tests reach it that way.
        mRootView = new FrameLayout(getActivity());
        initView(mRootView);
        return mRootView;
    }

    /**
     * Puts a new Browser in the root view.
     */
    @Override
    protected void initView(View view) {
        // A new Browser is made for each created view.
        mBrowser = new Browser(getActivity());
        ((ViewGroup) view).addView(mBrowser);
        initView();
    }

    /**
     * Joins the Browser to this fragment and loads the page.
     */
    @Override
    protected void initView() {
        mBrowser.setJavaScriptCallback(this);
        mBrowser.pageStartedListeners.add(new Browser.PageListener() {
            @Override
            public void run(Context context, Browser browser, String url, Bitmap favicon) {
                if (isLoading) {
                    loadingView.show();
                }
            }
        });
        mBrowser.pageReadyListeners.add(new Browser.PageListener() {
            @Override
            public void run(Context context, Browser browser, String url, Bitmap favicon) {
                if (isLoading) {
                    loadingView.dismiss();
                }
            }
        });
        // The arguments must hold Constants.URL_PARAM; MainActivity puts home_url there.
        String url = getArguments().getString(Constants.URL_PARAM);
        mBrowser.setmOriginalUrl(url);
        mBrowser.loadBaseUrl(url);
    }

    @Override
    public void getDescription(String description) {
        this.description = description;
    }

    @Override
    public void getCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public void hasQRCodeCallback() {
        // Nothing in this fragment resets the flag, so once it is set it stays true.
        hasQRCodeCallback = true;
    }
}
