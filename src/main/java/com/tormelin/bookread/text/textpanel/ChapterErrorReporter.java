/*
 * Sends chapter error reports to the server as protocol request 70032. It can also run a network
 * diagnosis at most once per chapter index and send the resulting text as the report's network
 * field. reportError sends right away with an empty network field. collectNetworkInfo starts a
 * NetworkDiagnosisTask: its doInBackground builds a text from local IP, active network, DNS,
 * connect timing, name resolution and trace route, and its onPostExecute passes that text to
 * sendErrorReport. The reportedChapters list is per-instance state keyed only by chapter index, so
 * a recorded index is skipped whatever book it belongs to.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.utilfile.net.FileNetUtil;
import com.tormelin.utilfile.net.NetResolver;

import java.util.ArrayList;
import java.util.List;

public class ChapterErrorReporter {
	
	/**
	 * Chapter indices whose diagnosis has already been started; only collectNetworkInfo reads and
	 * appends to it, and nothing here removes entries.
	 */
	private List<Integer> reportedChapters=new ArrayList<>();
	public void reportError(String bookId, int chapterIndex,String errorType, String message,DataListener<ProtocolData.BaseResponse> listener) {
		// An empty network-type string means no diagnosis text goes with this report.
		sendErrorReport(bookId, chapterIndex,errorType,message,"",listener);
	}

	public void sendErrorReport(String bookId, int chapterIndex,String errorType, String message,String netWorkType,DataListener<ProtocolData.BaseResponse> listener) {
        if (AppConfig.defaultFlag)
            LogUtil.log("chapter error report:"+bookId+",chapterIndex:"+chapterIndex);
        // The keys appended here become the request's parameter names, and netWorkType carries the
        // whole diagnosis text when called from the task.
        NetWriter netWriter = new NetWriter();
        netWriter.append("bookID", bookId);
        netWriter.append("ChapterIndex", chapterIndex);
        netWriter.append("ErrorType",errorType);
        netWriter.append("Message",message);
        netWriter.append("netWorkType",netWorkType);
        // The same protocol number must be passed to both url and requestData so the built query
        // and the request type agree.
        String url = netWriter.url(70032);
        new DataRequestManager().requestData(RefreshType.ACT, 70032, url, ProtocolData.BaseResponse.class, null, null, listener, true);
	}
	
	
	/**
	 * 采集网络状况信息
	 * 
	 * @param chapterInfo
	 */
	public void collectNetworkInfo(BookChapterInfo chapterInfo) {
		String bookId = chapterInfo.bookId;
		String chapterUrl = chapterInfo.chapterUrl;
		int chapterIndex = chapterInfo.chapterIndex;
		// Returning here records nothing, so a later call for the same index with a non-empty book
		// id can still run the diagnosis.
		if (StringUtil.isEmpty(bookId))
			return;
		// The int is boxed, so List.indexOf(Object) compares by value rather than treating it as a
		// position.
		if(reportedChapters.indexOf(chapterIndex)>-1)//已经采集过了
			return ;
		if (AppConfig.defaultFlag)
			LogUtil.log("collect netWorkfInfo =====bookId:"+bookId+",chapterIndex:"+chapterIndex+",chapterUrl:"+chapterUrl);
		String errorText = ResourceUtil.getString(R.string.chapter_cannot_reader);
		NetworkDiagnosisTask task=new NetworkDiagnosisTask(bookId, chapterIndex, chapterUrl, errorText, null);
		// Running on the thread-pool executor lets several diagnoses proceed in parallel instead
		// of queuing behind other serial AsyncTasks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The index is recorded as soon as the task starts, whatever its outcome, so a failed
		// diagnosis is not retried for that index.
		reportedChapters.add(chapterIndex);
	}

	/**
	 * A non-static inner class, so onPostExecute can call the enclosing sendErrorReport; the only
	 * construction shown passes a null callback.
	 */
	private class NetworkDiagnosisTask extends AsyncTask<Void, Void, String> {

		private final String bookId;
		private final int chapterIndex;
		private String chapterUrl;
		private final String errorText;
		private final DataListener<ProtocolData.BaseResponse> callback;
		Context context = ApplicationInit.appContext;

		public NetworkDiagnosisTask(String bookId, int chapterIndex, String chapterUrl, String errorText, DataListener<ProtocolData.BaseResponse> callback) {
			this.bookId = bookId;
			this.chapterIndex = chapterIndex;
			this.chapterUrl = chapterUrl;
			this.errorText = errorText;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {

			StringBuilder errorMessageBuilder = new StringBuilder();
			String[] localIpAddress = FileNetUtil.getLocalIpAndAddress();
			String localIP1 = localIpAddress[0];
			String localIP2 = localIpAddress[1];
			errorMessageBuilder.append("IP:").append(localIP1).append("\n").append(context.getString(R.string.address_string))
					.append(localIP2).append("\n");
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			// Wi-Fi or no active network adds nothing; other network types append the network's
			// extra info after a comma.
			String extra = (net == null || net.getType() == ConnectivityManager.TYPE_WIFI) ? ""
					: "," + net.getExtraInfo();
			errorMessageBuilder.append(context.getString(R.string.network_string)).append((net == null) ? ("无") : (net.getTypeName() + "["
					+ net.getSubtypeName() + "]" + extra)).append("\n");
			String dns = FileNetUtil.getDns();
			errorMessageBuilder.append("DNS:").append(dns).append("\n");
			errorMessageBuilder.append("URL:").append(chapterUrl).append("\n");
			// The first entry is written under the back label, and the second under the delay
			// label with an "ms" suffix.
			int connTime[] = FileNetUtil.getConnectInfo(chapterUrl);
			errorMessageBuilder.append(context.getString(R.string.back_string)).append(connTime[0]).append("\n");
			errorMessageBuilder.append(context.getString(R.string.delayed_string)).append(connTime[1] + "ms").append("\n");

			// Resolution failures are caught so the trace-route section is still built; any lines
			// appended before the failure stay in the text.
			try {
				String[] resolve = new NetResolver().resolve(chapterUrl);
				errorMessageBuilder.append(context.getString(R.string.url_resolve)).append(
						resolve[0]).append("\n");
				errorMessageBuilder.append(resolve[1]).append("\n");
				// The packet-loss line ends without a newline, so the route-track label follows on
				// the same line.
				if (!StringUtil.isEmpty(resolve[2]))
					errorMessageBuilder.append(context.getString(R.string.packet_loss)).append(resolve[2]);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				String trace = FileNetUtil.traceRoute(chapterUrl);
				// An empty trace result is replaced by the failed text; an exception instead
				// writes the failed text followed by the exception message.
				trace = StringUtil.isEmpty(trace) ? context.getString(R.string.failed_string) : trace;
				errorMessageBuilder.append(context.getString(R.string.route_track)).append(trace);
			} catch (Throwable e) {
				e.printStackTrace();
				errorMessageBuilder.append(context.getString(R.string.route_track)).append(
						context.getString(R.string.failed_string) + e.getMessage());
			}
			if (AppConfig.defaultFlag)
				LogUtil.log(errorMessageBuilder.toString());
			return errorMessageBuilder.toString();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Runs on the main thread: the chapter-cannot-read text becomes the error type, the
			// message is empty and the diagnosis text fills the network-type field.
			sendErrorReport(bookId, chapterIndex,errorText,"",s,callback);
		}

	}	
}
