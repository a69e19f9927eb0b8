package com.telvolio.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.BrowserDownLoadListener;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.modes.DownLoadMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Downloads from a link, from a page script and on the download screen, against a server of the
 * test's own on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManageActivityTest {
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base reads that port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            // A declared length of 5 sends Content-Length 5, which the page-script test expects as
            // contentLength.
            exchange.sendResponseHeaders(200, 5);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("hello".getBytes());
            }
        });
        server.start();
        // The single context "/" answers every path, so any name after /files/ downloads hello.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        app = RuntimeEnvironment.getApplication();
        // Stops MainActivity from opening the guide dialog over the page.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.IS_FIRST_LOAD, false).commit();
        // Clears the static field, so getInstance builds a new database object instead of reusing
        // one left by an earlier test.
        ReflectionHelpers.setStaticField(DownloadModeDb.class, "downloadModeDb", null);
        // Mounted storage gives a download folder; the last test unmounts it to get the
        // empty-folder branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Browser browser(MainActivity activity) {
        // Takes the first fragment (the WebFragment), then child 0 of its FrameLayout, which is
        // the Browser.
        return (Browser) ((ViewGroup) activity.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
    }

    @Test
    public void linkDownloadOpensTheScreenNamedByContentDispositionOrUrl() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView view = (WebView) browser(activity).getView();
        // The arguments are URL, user agent, Content-Disposition, MIME type and length. The quoted
        // filename must win over the URL, and the = inside it must be kept.
        shadowOf(view).getDownloadListener().onDownloadStart(base + "get?id=1", "agent",
                "attachment; filename=\"a=b.pdf\"", "application/pdf", 10);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownLoadManageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(base + "get?id=1", intent.getStringExtra("URL"));
        assertEquals("a=b.pdf", intent.getStringExtra("fileName"));
        assertEquals("application/pdf", intent.getStringExtra("mimetype"));
        assertEquals(10, intent.getLongExtra("contentLength", 0));

        // With no Content-Disposition, the name comes from the last URL segment, and its
        // percent-escaped UTF-8 bytes must be decoded.
        shadowOf(view).getDownloadListener().onDownloadStart(base + "%E6%96%87.txt", "agent", null, "text/plain", 5);
        assertEquals("文.txt", shadowOf(activity).getNextStartedActivity().getStringExtra("fileName"));

        // A % that does not start a valid escape must stay literal, both in a Content-Disposition
        // name and in a URL name.
        shadowOf(view).getDownloadListener().onDownloadStart(base + "get?id=2", "agent",
                "attachment; filename=\"100%.pdf\"", "application/pdf", 10);
        assertEquals("100%.pdf", shadowOf(activity).getNextStartedActivity().getStringExtra("fileName"));
        shadowOf(view).getDownloadListener().onDownloadStart(base + "50%off.txt", "agent", null, "text/plain", 5);
        assertEquals("50%off.txt", shadowOf(activity).getNextStartedActivity().getStringExtra("fileName"));
    }

    @Test
    public void withDownloadFileOffTheUrlGoesToAnOutsideViewer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This Resources returns false for every boolean id, so the listener reads any boolean
        // switch it checks as off.
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return false;
            }
        };
        // The wrapper keeps the activity as base context, so the intent the listener starts is
        // recorded on the activity's shadow.
        new BrowserDownLoadListener(new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return resources;
            }
        }).onDownloadStart(base + "a.pdf", "agent", null, "application/pdf", 10);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // With the switch off, the URL itself goes to ACTION_VIEW rather than to the download
        // screen.
        assertEquals(base + "a.pdf", intent.getDataString());
    }

    @Test
    public void pageScriptDownloadReadsTypeAndLengthFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Browser.JavaScriptObject bridge = (Browser.JavaScriptObject)
                shadowOf((WebView) browser(activity).getView()).getJavascriptInterface("local_telvolio_obj");
        // The bridge method runs on its own thread, as a page call would, and join makes sure the
        // intent has been started before the checks.
        Thread bridgeThread = new Thread(() -> bridge.downLoadFileByJS(base + "notes.txt"));
        bridgeThread.start();
        bridgeThread.join();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownLoadManageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("notes.txt", intent.getStringExtra("fileName"));
        // Type and length come from the server's headers, since the script passes only a URL.
        assertEquals("text/plain", intent.getStringExtra("mimetype"));
        assertEquals(5, intent.getLongExtra("contentLength", 0));
    }

    private DownLoadManageActivity start(String name) throws Exception {
        // The same extras as a link download; fileName is also the last URL segment.
        Intent intent = new Intent(app, DownLoadManageActivity.class).putExtra("URL", base + name)
                .putExtra("fileName", name).putExtra("mimetype", "text/plain").putExtra("contentLength", 5L);
        DownLoadManageActivity activity = Robolectric.buildActivity(DownLoadManageActivity.class, intent).setup().get();
        // DOWNLOADER runs tasks in submission order on one thread, so once this empty task
        // finishes, the run submitted by onCreate has finished too.
        DownLoadManageActivity.DOWNLOADER.submit(() -> { }).get();
        // Runs the refresh that run posted to the UI thread, so the list shows the final state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void screenFetchesListsAndDeletes() throws Exception {
        DownLoadManageActivity activity = start("one.txt");
        File file = new File(Constants.getDownloadDir(app), "one.txt");
        // The server's five bytes must be in the download folder under the intent's file name.
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
        ListView list = activity.getListView();
        assertEquals(1, list.getCount());
        // The row is the file name, two spaces and the label of state 3.
        assertEquals("one.txt  已完成", list.getItemAtPosition(0));

        // A second start with the same URL reuses the stored record, so the list still has one
        // row.
        list = start("one.txt").getListView();
        assertEquals(1, list.getCount());

        // Calls the listener directly at position 0; the view argument is not used.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(0, list.getCount());
        assertFalse(file.exists());
        // The record, the file and the row must all be gone.
        assertNull(DownloadModeDb.getInstance(app, null).findDataByUrl(base + "one.txt"));
    }

    @Test
    public void unmountedStorageFetchesNothingAndAGoneFileListsAsFive() throws Exception {
        // The file is fetched first, then deleted under its record.
        start("two.txt");
        assertTrue(new File(Constants.getDownloadDir(app), "two.txt").delete());
        // An unmounted card gives an empty download folder, so three.txt shows the toast and is
        // never saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ListView list = start("three.txt").getListView();
        assertEquals("存储卡不可用，无法下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        // The assertions require that a record whose file is missing comes back from the database
        // with state 5, labelled from the same array.
        assertEquals("two.txt  文件已删除", list.getItemAtPosition(0));
        DownLoadMode gone = DownloadModeDb.getInstance(app, null).findAll().get(0);
        assertEquals(5, gone.downState);
    }
}
