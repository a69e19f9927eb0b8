/*
 * Base for the app's fragments: it reads feature switches from boolean resources, optionally loads
 * a navigation menu from an asset file, and manages a loading dialog. onCreate reads the
 * navigation, share and QR code switches and filters the menu. onActivityCreated later stores the
 * context, calls the initTitle and initData hooks, and only then builds the loading dialog if the
 * loading switch is on. Subclasses supply the view through the abstract onCreateView and the two
 * initView overloads.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolio.klnivrb.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, Browser.WebViewJavaScriptCallback{

    /**
     * the root view of the fragment!
     */
    protected View mRootView;
    // 是否显示加载
    protected boolean isLoading;
    // 是否显示导航
    protected boolean isNav;
    // 是否显示导航菜单
    protected boolean isNavMenu;
    // 是否显示分享
    protected boolean isShare;
    // 是否显示二维码
    protected boolean isQRCode;
    // 加载动画
    protected String loadGifName;
    // 导航菜单配置
    protected NavMenuConfig mNavMenuConfig;
    // 上下文
    protected Context context;
    /**
     * Null unless the is_loading resource is true; it is created after initTitle and initData run,
     * so those hooks must not use it.
     */
    protected LoadDialog loadingView;//页面加载图标

    protected TextView title;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored before the hooks so that subclasses can use context inside initTitle and
        // initData.
        context = getActivity();
        initTitle();
        initData();
        isLoading = getResources().getBoolean(R.bool.is_loading);
        if (isLoading) {
            loadGifName = getResources().getString(R.string.load_animation);
            loadingView = new LoadDialog(context);
            //按返回键时关闭加载图标并返回
            loadingView.setOnKeyListener(new DialogInterface.OnKeyListener() {//返回键监听
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Back on the loading dialog is consumed: the activity handles back first,
                    // then the dialog closes. Other keys fall through to the dialog's default
                    // handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((Activity)context).onBackPressed();
                        loadingView.dismiss();
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    protected void initData() {

    }

    protected void initTitle() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNav = getResources().getBoolean(R.bool.is_nav);
        isNavMenu = getResources().getBoolean(R.bool.is_nav_menu);
        isShare = getResources().getBoolean(R.bool.is_share);
        isQRCode = getResources().getBoolean(R.bool.is_qcode);
        // The menu file is read only when both the navigation bar and its menu are switched on.
        if (isNav&&isNavMenu) {
            loadNavMenuDatas();
        }
    }

    /**
     * 读取导航配置文件
     */
    private void loadNavMenuDatas() {
        try {
            // With neither share nor QR code enabled, the file is not read and mNavMenuConfig
            // stays null.
            if(isShare||isQRCode){
                String path = "nav_menu.json";
                String json = Utils.readJsonFileFromAsset(getActivity(), path);
                mNavMenuConfig = GsonUtils.jsonToBean(json, NavMenuConfig.class);
                //按开关筛选菜单数据
                List<NavMenuConfig.NavigationMenu> newData = new ArrayList<NavMenuConfig.NavigationMenu>();
                for (NavMenuConfig.NavigationMenu navigationMenu : mNavMenuConfig.getNavigtionMenu()) {
                    int id = navigationMenu.getId();
                    // Items are kept by id: 100 only with share on, 200 only with QR code on, and
                    // every other id is dropped. For example, with share on and QR code off, a
                    // file with ids 100, 200 and 300 leaves just the 100 entry.
                    if (id == 100 && isShare) {
                        newData.add(navigationMenu);
                    } else if (id == 200 && isQRCode) {
                        newData.add(navigationMenu);
                    }
                }
                // The filtered items replace the parsed entries inside the same list object.
                mNavMenuConfig.getNavigtionMenu().clear();
                mNavMenuConfig.getNavigtionMenu().addAll(newData);
            }
        } catch (Exception e) {
            // A missing or malformed file is only printed, so mNavMenuConfig may then be null or
            // still hold the unfiltered list.
            e.printStackTrace();
        }
    }

    protected abstract void initView();

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化View
     */
    protected abstract void initView(View view);

    @Override
    public void onPause() {
        super.onPause();
        // Any loading dialog that is showing is closed when the fragment pauses.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

}
