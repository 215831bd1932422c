/*
 * Fetches plug-in listings from a remote interface, caches them in static fields, and keeps
 * sign-in timestamps in persistent storage. getInterfaceUrl builds a signed query, getPlugInData
 * downloads it through readBytes and keeps only a successful NdPlugInData, and getPlugInCenter
 * splits the center result by item type into the pdf and listen caches that getPlugInDataOnly
 * reuses. The static caches and lastUpdateTime are shared by every caller without synchronization,
 * and clearPlugInTmp resets them so the next center request downloads again. The sign methods
 * compare calendar days formatted as yyyy/MM/dd in the default time zone.
 */
package com.tormelin.netprotocol;

import com.tormelin.bookread.text.AppraisedInfo;
import com.tormelin.changdulib.util.encrypter.Encrypter;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.database.AppraisedDbHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadHolder;
import com.tormelin.download.DownloadManager;
import com.tormelin.AppConstants;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.StorageEditor;
import com.tormelin.storage.StorageManager2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NdDataHelper {
	
	/**
	 * In-memory copy of the sign time. It is -1 until setLastSignTime runs, and it is the default
	 * when storage has no value, so both getters return -1 when nothing was saved.
	 */
	public static long lastSignTime = -1;
	private static final String SESSIONSIGNCONFUSION = "!!)@)^@$";
	/**
	 * Fourteen days: 3600000 * 24 * 14 = 1,209,600,000 ms, which still fits in int before it is
	 * widened to long.
	 */
	public static final long OUT_DATE_MILLIS = 3600000 * 24 * 14; 
	private static final String LAST_SIGN_TIME = "lastSignTime";
	private static final String LAST_SIGN_TIP_TIME = "lastSignTimeTip";
	
	/**
	 * Time the center data was last requested; 0 makes the age check in getPlugInCenter exceed
	 * OUT_DATE_MILLIS.
	 */
	private static long lastUpdateTime;
	private static NdPlugInData ndCenterData;
	private static NdPlugInData ndListenData;
	private static NdPlugInData ndPdfData;

	/**
	 * Zeroing the timestamp and nulling the caches makes the next getPlugInCenter and
	 * getPlugInDataOnly calls download again.
	 */
	public static void clearPlugInTmp(){
		lastUpdateTime = 0;
		ndCenterData = null;
		ndListenData = null;
		ndPdfData = null;
	}

	/**
	 * Returns the stored appraisal for the file, or null when none exists, when it is older than
	 * OUT_DATE_MILLIS, or when the query throws (the exception is logged).
	 */
	public static AppraisedInfo getAppraisedInfo(String path) {
		AppraisedDbHelper appraisedDbHelper = DatabaseManager.getAppraisedDbHelper();
		AppraisedInfo aifs = null;
		try {
			// The current file length is part of the lookup, so a file whose size changed does not
			// match an appraisal saved at its old size.
			aifs = appraisedDbHelper.queryAppraisal(path, (new File(path)).length());
			// 如果评论项为空，则直接退出
			if (null == aifs)
				return aifs;
			// Age in ms since the appraisal was saved; one saved 15 days ago gives 1,296,000,000,
			// above the 14-day limit, so null is returned.
			long enableTime = System.currentTimeMillis() - aifs.time;
			if (enableTime > OUT_DATE_MILLIS) {
				aifs = null;
			}
		} catch (Exception e) {
			LogUtil.logError(e);
		}
		return aifs;

	}
	
	/**
	 * Builds the query string for the plug-in interface: fixed mt=4, ts, sessionid from the short
	 * device id, an encrypted sign, page index and size, and piti only for a nonzero typeItemKey;
	 * the whole string then goes through UrlUtil.encode.
	 */
	@SuppressWarnings("deprecation")
	public static String getInterfaceUrl(int type, int typeItemKey, int pageIndex, int pageSize){
		StringBuffer sb = new StringBuffer("");
		sb.append("&mt="); 
		sb.append(4);
		sb.append("&ts=");
		int iEctime = AppUtil.getExternalPath();
		sb.append(iEctime);
		sb.append("&sessionid="); 
		sb.append(AppUtil.getDeviceIdShortcut());
		sb.append("&sign=");
		// The sign is the plain concatenation of mt, ts, device id, the constant mixing string and
		// the SIGNATURE_HASHES entry at index ts, so the ts value must be a valid index into that
		// array.
		String sign = Integer.toString(4) + iEctime + AppUtil.getDeviceIdShortcut() + SESSIONSIGNCONFUSION + AppConstants.SIGNATURE_HASHES[iEctime];
		Encrypter encrypter = new Encrypter();
		String encryptedSign = encrypter.encrypt(sign);
		sb.append(encryptedSign);
		sb.append("&pi=");
		sb.append(pageIndex);
		sb.append("&ps=");
		sb.append(pageSize);
		if(typeItemKey != 0){
			sb.append("&piti=" + typeItemKey);
		}
		return UrlUtil.encode(sb.toString());
	}
	
	
	
	/**
	 * Returns null when no stream opens, on IOException (logged as a warning), or when the parsed
	 * result state is not RESULT_SUCCSSED, so callers see either successful data or null; the
	 * stream is closed in finally either way.
	 */
	private static NdPlugInData getPlugInData(int formality, int typeItemKey, int pageIndex, int pageSize){

		InputStream is = null;
		NdPlugInData data = null;
		try {
			is = DownloadManager.getDownloader(DownloadHolder.DownloadMethod.get).open(getInterfaceUrl(formality, typeItemKey, pageIndex, pageSize), -1);
			if (is != null) {
				byte[] bytes = readBytes(is);
				data = new NdPlugInData(bytes);
				if (data.getResultState() != BaseNdData.RESULT_SUCCSSED) {
					data = null;
				}
			}
		} catch (IOException e) {
			LogUtil.logWarning(e);
		} finally {
			IoUtil.closeQuietly(is);
		}
		return data;
	}
	
	/**
	 * 获取数据中心数据
	 */
	public static NdPlugInData getPlugInCenter() {
		// Refreshes when there is no usable cached center data or the last request is older than
		// 14 days. The timestamp is set before the download, but a failed download leaves
		// hasCenterDataTmp false, so the next call retries.
		if(hasCenterDataTmp() == false || System.currentTimeMillis() - lastUpdateTime > OUT_DATE_MILLIS){
			lastUpdateTime = System.currentTimeMillis();
			ndCenterData = getPlugInData(0, 0, 1, 10);
			if(hasCenterDataTmp()){
				// Existing pdf and listen holders are reused and created only when null.
				ndPdfData = ndPdfData == null ? new NdPlugInData() : ndPdfData;
				ndListenData = ndListenData == null ? new NdPlugInData() : ndListenData;
				// Type 1 items go to the pdf cache and type 3 items to the listen cache, each as a
				// one-element list; if several items share a type, the last one replaces the
				// earlier ones. Other types are skipped.
				for (int i = 0; i < ndCenterData.getDataList().size(); i++) {
					switch (ndCenterData.getDataList().get(i).getType()) {
					case 1:

						ndPdfData.setResultState(ndCenterData.getResultState());
						ArrayList<NdPlugInData.PlugInData> dataList = new ArrayList<NdPlugInData.PlugInData>();
						dataList.add(ndCenterData.getDataList().get(i));
						ndPdfData.setDataList(dataList);
						break;

					case 3:

						ndListenData.setResultState(ndCenterData.getResultState());
						ArrayList<NdPlugInData.PlugInData> mp3List = new ArrayList<NdPlugInData.PlugInData>();
						mp3List.add(ndCenterData.getDataList().get(i));
						ndListenData.setDataList(mp3List);
						break;

					default:
						break;
					}
				}
			}
		}
		return ndCenterData;
	}
	
	/**
	 * 获取pdf与有声数据
	 */
	public static NdPlugInData getPlugInDataOnly(int formality){
		NdPlugInData data = null;
		// Only formality 1 and 3 are served; any other value returns null. A cache already filled
		// by getPlugInCenter is returned without a request; otherwise the interface is queried
		// with the formality as typeItemKey.
		switch (formality) {
		case 1:
			if(hasSingleData(formality) == false){
				ndPdfData = getPlugInData(0, formality, 1, 10);
			}
			data = ndPdfData;
			break;
			
		case 3:
			if(hasSingleData(formality) == false){
				ndListenData = getPlugInData(0, formality, 1, 10);
			}
			data = ndListenData;
			break;
		default:
			break;
		}
		return data;
	}
	
	
    /**
     * Requests interface 50011 with the sequence as Id and parses the body as a
     * PushMessageResponse; any exception is logged and yields null.
     */
    public static ProtocolData.PushMessageResponse getPushData(int seq){
        InputStream is = null;
        ProtocolData.PushMessageResponse response = null;
        try {
            NetWriter writer = new NetWriter();
            writer.append("Id",seq);
            String url = writer.url(50011);
            is = DownloadManager.getDefault().open(url, -1);
            if (is != null) {
                byte[] bytes = readBytes(is);
                response = ProtocolData.getInstance().new PushMessageResponse(bytes);
            }
        } catch (Exception e) {
            LogUtil.logError(e);
        } finally {
            IoUtil.closeQuietly(is);
        }
        return response;
    }

    /**
     * Requests interface 4002 with no extra parameters; only IOException is caught, and a missing
     * stream or a failure gives null.
     */
    public static ProtocolData.BaseResponse getSignData(){
        NetWriter writer = new NetWriter ();
        InputStream is = null;
        ProtocolData.BaseResponse response = null;
        try {
            is = DownloadManager.getDefault().open(writer.url(4002), -1);
            if (is != null) {
                byte[] bytes = readBytes(is);
                response = ProtocolData.getInstance().new BaseResponse(bytes);
            }
        } catch (IOException e) {
            LogUtil.logWarning(e);
        } finally {
            IoUtil.closeQuietly(is);
        }
        return response;
    }


    /**
     * Fetches one page of the list with formality 2; nothing is cached, so each call makes a
     * request.
     */
    public static NdPlugInData getTypefaceList(int pageIndex,int pageSize){
        NdPlugInData ndPlugInData = null;
        ndPlugInData = getPlugInData(2, 0, pageIndex, pageSize);
        return ndPlugInData;
    }

	public static NdPurchaseData getPurchaseData(String url){
        NdPurchaseData data = null;
		return data;
	}
	
	/**
	 * True only for a non-null, successful result with a non-empty data list.
	 */
	public static boolean hasCenterDataTmp(){
		return ndCenterData != null && ndCenterData.getResultState() == BaseNdData.RESULT_SUCCSSED && ndCenterData.getDataList() != null && ndCenterData.getDataList().size() > 0;
	}
	
	/**
	 * Same check as hasCenterDataTmp, applied to the pdf cache (1) or the listen cache (3); other
	 * types give false.
	 */
	public static boolean hasSingleData(int type){
		boolean hasData = false;
		switch (type) {
		case 1:
			if(ndPdfData != null && ndPdfData.getResultState() == BaseNdData.RESULT_SUCCSSED && ndPdfData.getDataList() != null && ndPdfData.getDataList().size() > 0){
				hasData = true;
			}
			break;
			
		case 3:
			if(ndListenData != null && ndListenData.getResultState() == BaseNdData.RESULT_SUCCSSED && ndListenData.getDataList() != null && ndListenData.getDataList().size() > 0){
				hasData = true;
			}
			break;
		default:
			break;
		}
		return hasData;
	}

	/**
	 * Reads to the end of the stream in 1 KB chunks and returns all the bytes; an empty stream
	 * gives an empty array. It does not close the stream, which callers do in their finally
	 * blocks.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {

		ByteArrayOutputStream outSteam = new ByteArrayOutputStream ();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inputStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		byte[] bytes = outSteam.toByteArray();
		return bytes;
	}

	/**
	 * 最后一次签到的时间
	 * 
	 * @param time
	 */
	public static void setLastSignTime(long time) {
		// Updates the in-memory value as well as storage, which also changes the default used by
		// getLastSignTime and getLastSignTipTime.
		lastSignTime = time;
		StorageManager2.getStorage().putLong(LAST_SIGN_TIME, time);
	}

	public static long getLastSignTime() {
		return StorageManager2.getStorage().getLong(LAST_SIGN_TIME, lastSignTime);
	}
	
	/**
	 * 设置最后一次签到提示的时间
	 */
	public static void setLastSignTimeTip(long time){
		StorageManager2.getStorage().putLong(LAST_SIGN_TIP_TIME, time);
	}

	public static long getLastSignTipTime() {
		// Falls back to lastSignTime rather than a separate default; isNeedSignTip relies on this
		// to detect that no tip time was saved.
		return StorageManager2.getStorage().getLong(LAST_SIGN_TIP_TIME, lastSignTime);
	}
	
	public static boolean isNeedSignTip(){
		StorageEditor storage = StorageManager2.getStorage();
		// Once "isfirst" has been stored as false, this method returns false on every later call.
		boolean isFirst = storage.getBoolean("isfirst", true);
		if (!isFirst) {
			return false;
		}
		
		long tipTime = getLastSignTipTime();
		// A value equal to the fallback means no tip time was stored, or it matches the sign time.
		// The current time is saved so the next call compares against today.
		if (tipTime == lastSignTime) {
			setLastSignTimeTip(System.currentTimeMillis());
			return true;
		}
		Date nowDate = new Date(System.currentTimeMillis());
		Date tipDate = new Date(tipTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		// A tip last shown on an earlier day returns true once and stores "isfirst" as false; a
		// tip from the same day returns false.
		if (!format.format(nowDate).equals(format.format(tipDate))) {
			boolean flag = storage.getBoolean("isfirst", true);
			if (flag) {
				storage.putBoolean(
						"isfirst", false);
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 判断签到
	 */
	public static boolean needSignIn(){
		// A sign time of -1 (never stored) formats to a 1970 or 1969 date, which differs from
		// today, so sign-in is reported as needed.
		Date nowDate = new Date(System.currentTimeMillis());
		Date last = new Date(getLastSignTime());
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		if(format.format(nowDate).equals(format.format(last))){
			return false;
		}else{
			return true;
		}
	}
}
