/*
 * Handles downloads that start from the web view or from page script. When the boolean resource
 * "download_file" exists and is true, it works out a file name and opens DownLoadManageActivity
 * with the URL, name, MIME type and length as extras. Otherwise onDownloadStart passes the URL to
 * whatever activity views it. downLoadFileByJS reads the content type and length itself over HTTP
 * before doing the same. Both paths strip directory parts from the name with baseName.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.tencent.smtt.sdk.DownloadListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class BrowserDownLoadListener implements DownloadListener {

    private Context context;

    public BrowserDownLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // An id of zero or below counts as a missing resource, and the download then goes to the
        // outside viewer.
        int downloadFile = ResourcesUtil.getBooleanId(context, "download_file");
        if (downloadFile > 0 && context.getResources().getBoolean(downloadFile)) {
            Intent intent = new Intent(context, DownLoadManageActivity.class);
            intent.putExtra("URL", url);
            // The raw header is the default name, so it stays in use when the header holds no '='.
            String fileName = contentDisposition;
            if (!TextUtils.isEmpty(contentDisposition)) {
                try {
                    // If decoding throws, contentDisposition keeps its undecoded value.
                    contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (TextUtils.indexOf(contentDisposition, "=") >= 0) {
                    // Takes the text after the first '='; e.g. attachment; filename="a=b.pdf"
                    // gives a=b.pdf.
                    fileName = contentDisposition.split("=", 2)[1].replaceAll("\"", "");
                }
            } else {
                String downloadUrl = null;
                try {
                    // Without a header, the name is the decoded URL's last path segment, so
                    // ".../files/report%20v2.pdf" gives "report v2.pdf". A URL with no '/' is used
                    // whole, because lastIndexOf returns -1.
                    downloadUrl = URLDecoder.decode(url, "UTF-8");
                    fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    // A '%' not followed by two hex digits: the name is taken from the raw URL.
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                }
            }
            intent.putExtra("fileName", baseName(fileName));
            intent.putExtra("mimetype", mimetype);
            intent.putExtra("contentLength", contentLength);
            context.startActivity(intent);
        } else {
            Uri uri = Uri.parse(url);
            Intent nativeBrowser = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(nativeBrowser);
        }
    }

    /**
     * An empty URL, or the flag being off, does nothing. The connection opens on whichever thread
     * calls this.
     */
    public void downLoadFileByJS(String url) {
        if (!TextUtils.isEmpty(url)) {
            int downloadFile = ResourcesUtil.getBooleanId(context, "download_file");
            if (downloadFile > 0 && context.getResources().getBoolean(downloadFile)) {
                try {
                    URL fileUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                    String mimetype = conn.getContentType();
                    // getContentLength returns -1 when the server sends no length, and that -1 is
                    // passed on as is.
                    long contentLength = conn.getContentLength();
                    conn.disconnect();
                    Intent intent = new Intent(context, DownLoadManageActivity.class);
                    intent.putExtra("URL", url);
                    // Any exception in this block skips starting the activity; it only prints a
                    // stack trace.
                    String downloadUrl = URLDecoder.decode(url, "UTF-8");
                    String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                    intent.putExtra("fileName", baseName(fileName));
                    intent.putExtra("mimetype", mimetype);
                    intent.putExtra("contentLength", contentLength);
                    context.startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps the text after the last '/' or '\', so "../dir\a.pdf" gives "a.pdf". "." and ".."
     * become an empty string, and null is returned unchanged.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(idx + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }
}
