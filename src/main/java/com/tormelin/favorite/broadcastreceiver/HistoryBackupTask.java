/*
 * doInBackground reports its outcome only through marker files and the flag it returns. mark and
 * read are package helpers that ChapterRestoreTask uses for the same marker scheme.
 */
package com.tormelin.favorite.broadcastreceiver;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the reading history to the backup folder as XML. While it runs the "query.p" marker
 * exists; it ends as "query.s" or, with nothing to write or an error, "query.f".
 */
public class HistoryBackupTask extends AsyncTask<Integer, Void, Boolean> {
    private final HistoryBackupReceiver receiver;

    public HistoryBackupTask(HistoryBackupReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        mark(HistoryBackupReceiver.pendingQueryPath);
        boolean ok = false;
        try {
            String xml = HistoryBackupReceiver.buildHistoryXml(receiver);
            // Null means there is nothing to write. ok stays false, so the failure marker is made
            // and any earlier backup file is left as it is.
            if (xml != null) {
                FileOutputStream out = new FileOutputStream(HistoryBackupReceiver.historyXmlPath);
                try {
                    out.write(xml.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                ok = true;
            }
        } catch (Exception e) {
            ok = false;
        }
        // The pending marker is removed before the result marker is created. Result markers from
        // earlier runs are not removed here.
        new File(HistoryBackupReceiver.pendingQueryPath).delete();
        mark(ok ? HistoryBackupReceiver.successQueryPath : HistoryBackupReceiver.failureQueryPath);
        return ok;
    }

    /** Creates an empty marker file. */
    static void mark(String path) {
        File file = new File(path);
        // getParentFile is null for a bare file name, so path must include a folder.
        file.getParentFile().mkdirs();
        try {
            // createNewFile leaves an existing file alone and returns false, so marking an
            // existing path changes nothing.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The whole file as UTF-8 text. */
    static String read(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        java.io.FileInputStream in = new java.io.FileInputStream(file);
        try {
            int off = 0;
            // Loops because one read may return fewer bytes than asked for. It stops at the
            // buffer's end or at the end of the stream.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }
}
