/*
 * Wraps ViewPager with a fixed list of page views, a rotating page transformer, a reflective hook
 * for the page-change duration, and a touch check. dispatchTouchEvent notes on ACTION_DOWN whether
 * the pager is on its last page and how far left the finger started. On ACTION_UP it calls the
 * OnLastItemTouch listener when the finger travelled left by more than the touch slop. Every event
 * is still passed on, so normal paging is unaffected.
 */
package com.telvolio.webapp.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A ViewPager of given views that tells when the user swipes on past the last one.
 */
public class BGABanner extends ViewPager {

    public interface OnLastItemTouch {
        void onLastTouch();
    }

    public enum TransitionEffect {
        Rotate
    }

    /**
     * May be null; no callback is made then.
     */
    private OnLastItemTouch mOnLastItemTouch;
    /**
     * The x of the last ACTION_DOWN, compared with the x at ACTION_UP.
     */
    private float mDownX;
    /**
     * This is decided at ACTION_DOWN, so a swipe that only reaches the last page during the
     * gesture does not count.
     */
    private boolean mDownOnLast;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLastItemTouch(OnLastItemTouch onLastItemTouch) {
        mOnLastItemTouch = onLastItemTouch;
    }

    /**
     * Rotate: pages turn about their centre as they slide.
     */
    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Degrees equal 20 times the offset: the centred page (0) stays level, a page half
                // off to the left (-0.5) turns -10 and a page fully off to the right (1) turns 20.
                page.setRotation(position * 20);
            }
        });
    }

    public void setPageTransformer(PageTransformer transformer) {
        // true draws the pages in reverse order, as ViewPager expects when a transformer changes
        // how pages overlap.
        setPageTransformer(true, transformer);
    }

    /**
     * A page change animates over duration milliseconds.
     */
    public void setPageChangeDuration(final int duration) {
        try {
            // mScroller is a private field of ViewPager, so it is swapped by reflection. If the
            // field is missing or blocked, the exception is printed and the default duration
            // stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    // Whatever duration ViewPager asks for is replaced by the fixed one, for
                    // flings as well as setCurrentItem.
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setViews(final List<View> views) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The views themselves serve as page keys, so the match is by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each view is added to the container on instantiation and removed in destroyItem,
                // so a view never has two parents.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * A swipe towards the next page that starts on the last page calls OnLastItemTouch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The x position and the last-page check are captured together here, at the start of each
        // gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownOnLast = getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mDownOnLast && mOnLastItemTouch != null
                && mDownX - ev.getX() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            // For example, with a slop of 16 px, a press at x 300 and a release at x 250 gives 50
            // > 16, so the listener fires. A swipe to the right gives a negative difference and
            // does not.
            mOnLastItemTouch.onLastTouch();
        }
        // The event reaches ViewPager in every case, including when the listener was called.
        return super.dispatchTouchEvent(ev);
    }
}
