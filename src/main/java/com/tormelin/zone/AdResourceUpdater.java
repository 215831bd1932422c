/*
 * Refreshes the locally unpacked ad resources from a server reply. A reply whose code is "0" gives
 * a version and an archive URL, and the archive is downloaded to the ad zip path. The old ad
 * directory is then replaced by the archive's contents, and the version and update time are saved.
 * Static fields hold the shared state: the last accepted version, the timer, and the checking
 * flag, which the failure paths set false and the timer task sets true.
 */
package com.tormelin.zone;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.ndb.view.AdView;
import com.tormelin.browser.compressfile.ZipExtractor;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.XmlUtil;
import com.tormelin.download.DownloadManager;
import com.tormelin.download.Downloader;
import com.tormelin.utilfile.file.FileUtil;
import app.storage.StorageUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdResourceUpdater {
	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static long CHECK_INTERVAL_MS = 24 * 3600 * 1000;

	/**
	 * Written before the download starts and read after it finishes, so the saved version is
	 * whatever the latest accepted reply set.
	 */
	private static String version;

	private static Timer timer;

	private static boolean checking;

	public synchronized static void cancelTimer() {
		// A null timer is skipped, so repeated calls do nothing extra.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public synchronized static void stop() {
		cancelTimer();
	}

	private static void onFilesDownloaded(int code) {
		if (code == 0) {
			try {
				String dict = AdView.adDirPath;

				String resolvePath = StorageUtils.resolvePath(dict, 0L).getPath();

				// Falls back to the unresolved ad directory path when the resolved path is null.
				if (null == resolvePath) {
					resolvePath = dict;
				}

				// The old directory is removed first so files missing from the new archive do not
				// remain.
				FileUtil.delete(new File(resolvePath));

				String zipPath = StorageUtils.resolvePath(AdView.adZipPath, 0L).getPath();

				ZipExtractor extractor = new ZipExtractor(zipPath);
				extractor.unzip(resolvePath, true);

				// Version and time are saved only after unzip returns without throwing; the
				// archive is deleted last.
				AdView.AdConfig.saveVersion(ApplicationInit.appContext, version);
				AdView.AdConfig.saveUpdateTime(ApplicationInit.appContext, System.currentTimeMillis());
				new File(zipPath).delete();
			} catch (Exception e) {
				checking = false;
				LogUtil.error(e);
			}
		}
	}

	public synchronized static void markIdle() {
		if (!checking) {
			checking = true;
		}
	}

	private static void parseVersionResponse(Document document) {
		if (document != null) {
			Element root = document.getDocumentElement();
			if ("0".equals(XmlUtil.getText(root, "resultState/code"))) {
				version = XmlUtil.getText(root, "data/version");
				String url = XmlUtil.getText(root, "data/files");
				DownloadManager.create(Downloader.DownloadMethod.get)
						.download(url, AdView.adZipPath, new Downloader.DownloadCallback<Integer>() {
					@Override
					public void onError(int errorCode, Exception e) {
						checking = false;
					}

					@Override
					public void onSuccess(Integer ret, String retMsg) {
						onFilesDownloaded(ret);
					}
				}, -1);
			}
		}
	}

	/**
	 * Any earlier timer is cancelled first, so at most one check is pending; the task runs once
	 * after the delay, not repeatedly.
	 */
	private synchronized static void scheduleCheck() {
		cancelTimer();
		timer = new Timer("ad_manager");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				markIdle();
			}
		}, CHECK_INTERVAL_MS);
	}
}
