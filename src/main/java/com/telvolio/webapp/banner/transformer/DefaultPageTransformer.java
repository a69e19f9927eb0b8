package com.telvolio.webapp.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A plain slide: pages stay upright and move with the pager.
 */
public class DefaultPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Clears any rotation a rotating transformer left on a reused page.
        page.setRotation(0);
    }
}
