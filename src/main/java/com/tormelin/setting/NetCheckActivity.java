/*
 * Shows one padded text view that first reports the check is running. It reads the active network
 * on the main thread, then requests the configured API address on a background executor. When that
 * finishes, the view is replaced with the network line and the server result, either an HTTP
 * status or an exception's class and message.
 */
package com.tormelin.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.libutil.ThreadPools;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network check, opened from a page that failed to load: shows the active network and whether the
 * content server answers.
 */
public class NetCheckActivity extends BaseActivity {
    /**
     * Applies separately to connecting and to reading, so each can wait up to 8 seconds.
     */
    private static final int TIMEOUT_MS = 8000;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        // 16 dp in pixels; a density of 2.0 gives 32 px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        resultView.setPadding(pad, pad, pad, pad);
        resultView.setText(R.string.app_net_check_running);
        setContentView(resultView);
        check();
    }

    private void check() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, or no active network, the line reports the
        // app_net_check_none text.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        final String network = getString(R.string.app_net_check_network,
                info != null && info.isConnected() ? info.getTypeName() : getString(R.string.app_net_check_none));
        final String host = AppConfig.apiUrlHead;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(host).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // Any status counts as an answer, so a 404 is shown as "HTTP 404", not as a
                    // failure.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    return "HTTP " + code;
                } catch (Exception e) {
                    return e.getClass().getSimpleName() + ": " + e.getMessage();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread, so it can update the view; the network line was
                // captured before the request started.
                resultView.setText(network + "\n" + getString(R.string.app_net_check_server, host, result));
            }
        }.executeOnExecutor(ThreadPools.executor);
    }
}
