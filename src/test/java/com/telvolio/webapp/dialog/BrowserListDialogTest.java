/*
 * Checks BrowserListDialog against fake browser packages that Robolectric's package manager
 * reports. Each package has only an activity that handles VIEW on http with BROWSABLE and DEFAULT.
 * The helpers show the dialog for a fixed URL and idle the main looper so the commit and the list
 * layout have run. The tests cover cancel, an OK press with no choice, launching the chosen
 * browser, and a highlight that follows the position when rows are recycled.
 */
package com.telvolio.webapp.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telvolio.klnivrb.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.commons.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserListDialogTest {
    /**
     * Only passed as the intent data; nothing connects to it.
     */
    private static final String URL = "http://127.0.0.1:8080/page";

    private BrowserListDialog show(MainActivity activity) {
        BrowserListDialog dialog = new BrowserListDialog();
        dialog.setUrl(URL);
        // show commits asynchronously, so the looper is idled before the dialog is used.
        dialog.show(activity.getSupportFragmentManager(), "browsers");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private MainActivity startWithBrowsers(int count) {
        // Keeps the guide dialog from opening on launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constants.IS_FIRST_LOAD, false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        for (int i = 0; i < count; i++) {
            PackageInfo browser = new PackageInfo();
            // The index makes each package name unique, while every label stays Example Browser.
            browser.packageName = "org.example.browser" + i;
            browser.applicationInfo = new ApplicationInfo();
            browser.applicationInfo.packageName = browser.packageName;
            browser.applicationInfo.nonLocalizedLabel = "Example Browser";
            packages.installPackage(browser);
            // Only a browsable activity: the package has no launcher entry.
            ComponentName component = new ComponentName(browser.packageName, "org.example.browser.Main");
            packages.addActivityIfNotPresent(component);
            IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
            view.addCategory(Intent.CATEGORY_BROWSABLE);
            view.addCategory(Intent.CATEGORY_DEFAULT);
            view.addDataScheme("http");
            packages.addIntentFilterForActivity(component, view);
        }
        return activity;
    }

    @Test
    public void choosesAnInstalledBrowserForTheUrl() {
        MainActivity activity = startWithBrowsers(1);
        BrowserListDialog dialog = show(activity);
        // Cancel must dismiss the dialog and remove its fragment.
        dialog.getDialog().findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());

        dialog = show(activity);
        RecyclerView list = dialog.getDialog().findViewById(R.id.rvBrowerList);
        // One package installed gives one row.
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        assertEquals("Example Browser", ((TextView) item.findViewById(R.id.tvAppName)).getText().toString());

        dialog.getDialog().findViewById(R.id.btnOk).performClick();
        // OK with no row chosen shows this toast and leaves the dialog open.
        assertEquals("请选择浏览器", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        item.performClick();
        assertTrue(item.isSelected());
        dialog.getDialog().findViewById(R.id.btnOk).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(URL, started.getDataString());
        // The started intent names the chosen package's activity, so it opens in that browser and
        // not in a chooser.
        assertEquals(new ComponentName("org.example.browser0", "org.example.browser.Main"), started.getComponent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void choosingAnotherBrowserAfterScrollingMovesTheHighlight() {
        // With 30 rows the list cannot show them all at once, so its row views are recycled as it
        // scrolls.
        BrowserListDialog dialog = show(startWithBrowsers(30));
        RecyclerView list = dialog.getDialog().findViewById(R.id.rvBrowerList);
        list.getChildAt(0).performClick();
        list.scrollToPosition(29);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 has left the layout, so its view may be reused for another position.
        assertNull(list.getLayoutManager().findViewByPosition(0));
        View last = list.getLayoutManager().findViewByPosition(29);
        last.performClick();
        assertTrue(last.isSelected());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After the choice moved to row 29, the view bound again to row 0 must not keep the old
        // highlight.
        assertFalse(list.getLayoutManager().findViewByPosition(0).isSelected());
    }
}
