package record;

import android.content.Context;

import com.tormelin.changdulib.constant.AppConstants;
import com.tormelin.download.DownloadData;

/** Remembers where finished downloads were saved, by the path they were downloaded to. */
public class PathRecorder {
    private static final String PREFS = "download_paths";

    public static void saveLocalPath(DownloadData task, String localPath) {
        AppConstants.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(task.getPath(), localPath).apply();
    }
}
