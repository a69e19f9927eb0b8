/*
 * Full-screen guide dialog that pages through images named in the guide_images string array, using
 * a rotating transition. The view is inflated in onCreateView and filled in onActivityCreated,
 * when getView is already available. Both the button on the last page and the banner's last-item
 * callback end in myDismiss, which closes the dialog and posts two EventBus events. Back finishes
 * the whole activity instead of closing the dialog.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvolio.klnivrb.R;
import com.telvolio.webapp.banner.BGABanner;
import com.telvolio.webapp.banner.transformer.DefaultPageTransformer;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.utils.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends DialogFragment implements View.OnClickListener,BGABanner.OnLastItemTouch{

    private BGABanner bannerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener goes on the dialog, which already exists when onCreateView runs; returning
        // true for back stops the dialog's own cancel handling from running.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    result = true;
                }
                return result;
            }
        });
        return inflater.inflate(R.layout.activity_guide, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(true);
    }

    public void initView(){
        // Needs the view inflated by onCreateView, which is why it is called from
        // onActivityCreated and not earlier.
        bannerView = getView().findViewById(R.id.banner_splash_pager);
        bannerView.setOnLastItemTouch(this);
         /*设置切换动画*/
        bannerView.setTransitionEffect(BGABanner.TransitionEffect.Rotate);
        bannerView.setPageTransformer(new DefaultPageTransformer());
        // Each page change animates over 1000 ms.
        bannerView.setPageChangeDuration(1000);
        List<View> views = new ArrayList<View>();
        String[] guideImages = getResources().getStringArray(R.array.guide_images);
        // Each name is resolved to a mipmap id. Only the final name gets the layout with the
        // button, so a single-name array yields just that button page, and an empty array yields
        // no pages.
        for(int i=0;i<guideImages.length;i++){
            if(i==guideImages.length-1){
                views.add(getLastPageView(ResourcesUtil.getMipmapId(getActivity(),guideImages[i])));
            }else{
                views.add(getPageView(ResourcesUtil.getMipmapId(getActivity(),guideImages[i])));
            }
        }
        bannerView.setViews(views);
    }

    @Override
    public void onClick(View view) {
       myDismiss();
    }

    private View getPageView(@DrawableRes int resid) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resid);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private View getLastPageView(@DrawableRes int resid) {
        View lastView = getActivity().getLayoutInflater().inflate(R.layout.bannerview_last, null);
        ImageView imageView = lastView.findViewById(R.id.img_last);
        imageView.setImageResource(resid);
        // This button is the way the user leaves the guide; its click reaches onClick and then
        // myDismiss.
        lastView.findViewById(R.id.btn_last_main).setOnClickListener(this);
        return lastView;
    }

    @Override
    public void onLastTouch() {
        myDismiss();
    }
    public void myDismiss(){
        dismiss();
        // The events are posted after dismiss, CheckUpdate(0) first and then the string guideOk1,
        // to whatever subscribers are registered.
        EventBus.getDefault().post(new CheckUpdate(0));
        EventBus.getDefault().post("guideOk1");
    }
}
