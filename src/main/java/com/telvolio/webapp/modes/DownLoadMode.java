package com.telvolio.webapp.modes;

import java.io.File;

/**
 * One download, as DownloadModeDb stores it; two are equal when their URLs are.
 */
public class DownLoadMode {
    public long id;
    public String url;
    public String fileName;
    public String mimetype;
    public long contentLength;
    public String filePath;
    public int downState;

    public boolean fileExists() {
        // filePath must not be null; new File(null) throws.
        return new File(filePath).exists();
    }

    @Override
    public boolean equals(Object o) {
        // A record with a null URL equals nothing, not even itself, and hashes to 0.
        return o instanceof DownLoadMode && url != null && url.equals(((DownLoadMode) o).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
