/*
 * Maps a download's index, name and path to a Uri.
 */
package app.callback;

import android.net.Uri;

public interface UriResolver {
    Uri buildDownloadUri(int idx, String name, String path);
}
