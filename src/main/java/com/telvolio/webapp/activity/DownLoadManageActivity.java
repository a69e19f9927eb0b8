/*
 * onCreate records the intent's download and queues it in DownloadTaskManager, then submits the
 * activity itself to DOWNLOADER, where run empties the queue off the UI thread. run stores each
 * final state through DownloadModeDb and posts refresh back to the UI thread. refresh rebuilds
 * both records and the list rows from the database, and onItemLongClick depends on the two staying
 * in the same order. downState is 1 when a record is saved, 2 while it is fetched, 3 after a full
 * copy and 4 after an IOException. Each value indexes R.array.download_states.
 */
package com.telvolio.webapp.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.telvolio.klnivrb.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.download.DownloadTaskManager;
import com.telvolio.webapp.modes.DownLoadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download screen: records and queues the download of its intent (extras URL, fileName,
 * mimetype, contentLength), fetches the queue one task at a time into the download folder and
 * lists every record; a long press deletes one with its file.
 */
public class DownLoadManageActivity extends ListActivity implements Runnable, AdapterView.OnItemLongClickListener {

    /**
     * One thread for all screens, so a task is never fetched twice at once.
     */
    static final ExecutorService DOWNLOADER = Executors.newSingleThreadExecutor();

    /**
     * Opened first in onCreate, before addTask or refresh read it; run also writes through it from
     * the DOWNLOADER thread.
     */
    private DownloadModeDb db;
    /**
     * Holds the result of the last refresh in row order, so a long-pressed position picks the
     * record its row shows.
     */
    private List<DownLoadMode> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DownloadModeDb.getInstance(this, null);
        String dir = Constants.getDownloadDir(this);
        // An empty folder means there is nowhere to write, so the intent's download is neither
        // saved nor queued; the earlier records are still listed.
        if (TextUtils.isEmpty(dir)) {
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
        } else {
            addTask(getIntent(), dir);
        }
        getListView().setOnItemLongClickListener(this);
        refresh();
    }

    /**
     * A record already stored for this URL is reused, so opening the screen twice for one link
     * keeps a single row; in both cases the record is queued and a run is submitted.
     */
    private void addTask(Intent intent, String dir) {
        String url = intent.getStringExtra("URL");
        DownLoadMode mode = db.findDataByUrl(url);
        if (mode == null) {
            mode = new DownLoadMode();
            mode.url = url;
            mode.fileName = intent.getStringExtra("fileName");
            mode.mimetype = intent.getStringExtra("mimetype");
            // -1 when the intent carries no length.
            mode.contentLength = intent.getLongExtra("contentLength", -1);
            // For example, folder D and fileName one.txt give D + separator + one.txt; a second
            // file of the same name under another URL gets the same path.
            mode.filePath = dir + File.separator + mode.fileName;
            mode.downState = 1;
            db.saveBindingId(mode);
        }
        DownloadTaskManager.getInstance().addDownloadTask(mode);
        // Every call submits one more run. The single thread runs them in turn, so a later run
        // finds the queue already drained and returns at once.
        DOWNLOADER.execute(this);
    }

    /**
     * Fetches the head of the queue until it is empty.
     */
    @Override
    public void run() {
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        DownLoadMode mode;
        // The loop lasts as long as the manager hands out a task, so a task queued during a fetch
        // is taken by the same run.
        while ((mode = manager.executeDownloadTask()) != null) {
            // This state is only set in memory; the database is written once the fetch ends.
            mode.downState = 2;
            // Both streams close even when the copy fails; opening the output creates or
            // overwrites the file at filePath.
            try (InputStream in = new URL(mode.url).openStream();
                 OutputStream out = new FileOutputStream(mode.filePath)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // This line is reached only after read returns -1, so a record is marked 3 only
                // when the whole body was copied.
                mode.downState = 3;
            } catch (IOException e) {
                e.printStackTrace();
                // A failure to connect, read or write all end here with state 4.
                mode.downState = 4;
            }
            // The final state is saved before the task leaves the queue.
            db.saveOrUpdate(mode);
            manager.removeDownloadTask(mode);
            // List views may only be changed on the UI thread, so refresh is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    private void refresh() {
        records = db.findAll();
        // A null result is treated as no records, which gives an empty list.
        if (records == null) {
            records = new ArrayList<DownLoadMode>();
        }
        // Every downState the code or database sets must have an entry here, or the lookup below
        // throws ArrayIndexOutOfBoundsException.
        String[] states = getResources().getStringArray(R.array.download_states);
        List<String> items = new ArrayList<String>();
        for (DownLoadMode mode : records) {
            // For example, one.txt with state 3 becomes "one.txt", two spaces, then the fourth
            // label of the array.
            items.add(mode.fileName + "  " + states[mode.downState]);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the snapshot from the last refresh, which matches the rows on
        // screen.
        DownLoadMode mode = records.get(position);
        DownloadTaskManager.getInstance().removeDownloadTask(mode);
        db.deleteById(mode.id);
        // The result of delete is not checked, so a file that is already gone still lets the
        // record go.
        new File(mode.filePath).delete();
        // Rebuilds records, so later positions match the shortened list.
        refresh();
        return true;
    }
}
