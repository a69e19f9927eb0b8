/*
 * Checks the guide that MainActivity shows on a fresh start: a dialog fragment tagged "guide"
 * whose dialog holds a BGABanner of pages. Each test registers on the default EventBus before the
 * activity is built, so events posted while the guide runs land in the events list in order.
 * Ending the guide, either with the last page's button or by swiping on from the last page, must
 * remove the fragment and post a CheckUpdate followed by the string "guideOk1". Pressing back in
 * the guide finishes the activity instead.
 */
package com.telvolio.webapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.telvolio.klnivrb.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.banner.BGABanner;
import com.telvolio.webapp.modes.CheckUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {
    private final List<Object> events = new ArrayList<>();
    private MainActivity activity;
    private GuideFragment guide;
    private BGABanner banner;

    @Before
    public void setUp() {
        // Registered before the activity is built so nothing posted during setup is missed;
        // tearDown unregisters because the default bus outlives each test.
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        guide = (GuideFragment) activity.getFragmentManager().findFragmentByTag("guide");
        banner = guide.getDialog().findViewById(R.id.banner_splash_pager);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus 2 finds subscriber methods by the name onEvent and calls the one whose parameter
     * type matches the posted object, so only CheckUpdate and String events are recorded.
     */
    public void onEvent(CheckUpdate event) {
        events.add(event);
    }

    public void onEvent(String event) {
        events.add(event);
    }

    private void assertDismissedWithEvents() {
        // Runs queued main-looper work, such as the dismissal, before the fragment and the events
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isAdded());
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof CheckUpdate);
        assertEquals("guideOk1", events.get(1));
    }

    @Test
    public void firstLaunchShowsOnePagePerImageAndTheButtonEndsIt() {
        assertTrue(guide.getDialog().isShowing());
        int pages = activity.getResources().getStringArray(R.array.guide_images).length;
        assertEquals(pages, banner.getAdapter().getCount());
        // instantiateItem builds the last page's view straight from the adapter, so its button can
        // be clicked without scrolling the banner.
        View last = (View) banner.getAdapter().instantiateItem(banner, pages - 1);
        last.findViewById(R.id.btn_last_main).performClick();
        assertDismissedWithEvents();

        // A second activity built afterwards must not get the guide again once it has been ended.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(second.getFragmentManager().findFragmentByTag("guide"));
    }

    @Test
    public void swipingOnPastTheLastPageEndsIt() {
        long now = SystemClock.uptimeMillis();
        // A leftward swipe, down at x 300 and up at x 50 on the same row 100 ms later; on the
        // first page it must post nothing.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        assertTrue(events.isEmpty());

        banner.setCurrentItem(banner.getAdapter().getCount() - 1);
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        assertDismissedWithEvents();
    }

    @Test
    public void backInTheGuideFinishesTheActivity() {
        guide.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
