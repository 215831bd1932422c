/*
 * Loads typed data from a cache file, from the network, or from a POST of caller-supplied bytes.
 * Raw bytes are decoded by the DataParser given at construction, and results are reported on this
 * Handler's looper, which is the main looper by default. Work is submitted to ThreadPoolManager's
 * API or data pool, tagged with a per-instance poolId. The async loaders read the cache file
 * first, judge from its age and the parsed timestamp whether to fetch again, and fall through to
 * loadFromNetwork if so. Results travel as a LoadResult in message 2101, delivered to onPulled, or
 * 2102, delivered to onException.
 */
package com.tormelin.common.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.executor.ExecutorConstants;
import com.tormelin.common.executor.IdGenerator;
import com.tormelin.common.executor.ThreadPoolManager;
import com.tormelin.download.DownloadHolder;
import com.tormelin.download.DownloadRequest;
import com.tormelin.storage.StorageManager2;
import com.tormelin.syncdata.SyncDataUtil;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * 本类处理了反复进行或串行的数据查询机制<br />
 * 如优先获取缓存数据显示立刻显示，并检测网络更新
 */
public class DataLoadHandler extends Handler implements ErrorCodes, ExecutorConstants, DataLoader {
	
	/**
	 * Passed to every DataTask this instance submits and to ThreadPoolManager's removal calls in
	 * destroy. This lets one instance's queued work be dropped without touching another's.
	 */
	private final int poolId;
	
	/**
	 * 是否完成的标识
	 */
	private boolean destroyed;
	/**
	 * Turns raw bytes into the requested class. It also supplies the timestamp that decides both
	 * whether cached data is stale and whether network data is saved.
	 */
	private DataParser parser;
	
	public DataLoadHandler(DataParser parser) {
		// Binding to the main looper means listener callbacks run on the UI thread.
		super(Looper.getMainLooper());
		this.parser = parser;
		poolId = IdGenerator.getInstance().nextId();
		resetState();
	}
	
	public DataLoadHandler(Looper looper, DataParser parser) {
		super(looper);
		this.parser = parser;
		poolId = IdGenerator.getInstance().nextId();
		resetState();
	}
	
	/**
	 * Returns -100 when DownloadHolder reports no network, otherwise 0. The refreshType argument
	 * is not consulted.
	 */
	public static int checkNetworkError(RefreshType refreshType) {
		int errCode = 0;
		if (!DownloadHolder.isNetworkAvailable()) {
			errCode = -100;
		}
		return errCode;
	}
	
	private void resetState() {
		destroyed = false;
	}

	
	
	
	/**
	 * Only ACT and QT refresh types are decoded. Any other type, and any parser exception, yields
	 * null, which callers treat the same as having no cache.
	 */
	private <T> T decodeByType(RefreshType refreshType, Class<T> clazz, byte[] data) {
		T ret = null;
		if (refreshType == null || clazz == null)
			return ret;
		try {
			switch(refreshType) {
			case ACT:
			case QT:
				ret = decode(clazz, data);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		
		return ret;
	}
	
	private <T> T decode(Class<T> clazz, byte[] data) throws Exception {
		// The cast to T is unchecked. A parser that returns another type fails where the caller
		// uses the value, not here.
		return (T) parser.parse(clazz, data);
	}
	
	
	@Override
	public  <T> Future<?> loadAsync(final RefreshType refreshType, final int tag, final Class <T> clazz, 
			final LoadOptions option, final String filePath, final boolean ignoryOverdue, DataListener<T> listener)
	{
		// Cache-only load on the API pool. It posts 2101 with the decoded data or 2102 with none,
		// and never touches the network.
		Future<T> future = ThreadPoolManager.getInstance().getApiPool().submit(new DataTask<T>(poolId, 2, listener) {
			@Override
			public T call() throws Exception {
				T result = loadFromFile(refreshType, clazz, filePath);
				boolean dataOverdue = false;

				if (result == null) {
					obtainMessage(2102, new LoadResult<T>(refreshType, tag, null, option, getListener())).sendToTarget();
				} else {
					// The parsed timestamp is passed as isExpired's maximum age in milliseconds.
					// For example, a timestamp of 600000 makes the file stale once it is more than
					// ten minutes old.
					dataOverdue = isExpired(filePath, parser.getTimestamp(refreshType, result));
					if (option != null) {
						option.isOverdue = dataOverdue;
					}
					
					// 太老的数据超过一定阈值会失效，避免显示出一些比较旧的数据
					if (dataOverdue && !ignoryOverdue) {
						obtainMessage(2102, new LoadResult<T>(refreshType, tag, null, option, getListener())).sendToTarget();
					} else {
						obtainMessage(2101, new LoadResult<T>(refreshType, tag, result, option, getListener())).sendToTarget();
					}
				}
				// The future's value mirrors what was posted: it is null whenever 2102 was sent.
				if (result == null || (dataOverdue && !ignoryOverdue))
					return null;
				
				return result;
			}
		});
		
		return future;
	}
	
	@Override
	public <T> Future<?> loadAsyncFromUrl(final RefreshType refreshType, final int tag, final String url, final Class<T> clazz, 
			final LoadOptions option, final String dataFilePath, DataListener<T> listener, final boolean forceUpgrade, final boolean checkNetwork) 
	{
		LogUtil.logMessage("tag: " + tag + "; url: " + url + "; dataFilePath: "+dataFilePath);
		// Runs on the data pool. When checkNetwork is false the network is assumed to be on here,
		// though loadFromNetwork still runs its own network check.
		Future<T> future = ThreadPoolManager.getInstance().getDataPool().submit(new DataTask<T>(poolId, 1, listener) {
			@Override
			public T call() throws Exception {
				boolean isNetworkOn = true;
				if (checkNetwork && !DownloadHolder.isNetworkAvailable()) {
					isNetworkOn = false;
				}
				
				// 没有cache时直接请求网络
				boolean needUpdate = true;
				// 去本地cache读
				T result = loadFromFile(refreshType, clazz, dataFilePath);
				if (result != null) {
					long timeStamp = parser.getTimestamp(refreshType, result);
					if (isNetworkOn) {
						// 更新过期数据
						needUpdate = forceUpgrade || isExpired(dataFilePath, timeStamp);
					} else {
						// 没网络时cache依旧有效
						needUpdate = false;
					}

					// Deleting here means the bad cache is never posted. With a zero age limit,
					// isExpired reports the file as expired unless its modification time lies in
					// the future, so a network load normally follows.
					if (isNetworkOn && timeStamp == 0) {
						// 老cache时间戳异常，删除异常cache数据，避免老数据影响用户
						File f = new File(dataFilePath);
						f.delete();
					} else if (!needUpdate) {
						obtainMessage(2101, new LoadResult<T>(refreshType, tag, result, option, getListener())).sendToTarget();
					}
				}
				
				if (needUpdate) {
					// Passing this task routes the network result to the same listener.
					result = loadSync(refreshType, tag, url, clazz, option, dataFilePath, this);
				} 
				
				return result;
			}
		});
		return future;
	}
	

	
	
	@Override
	public  <T> T loadSync(RefreshType refreshType, int tag, String url, Class<T> clazz, 
			LoadOptions option, String dataFilePath, DataTask<T> dataTask) 
	{
		return loadFromNetwork(refreshType, tag, url, clazz, option, dataFilePath, dataTask, false);
	}
	
	public void cancel() {
		removeMessages(2100);
		removeMessages(2101);
		removeMessages(2102);
	}
	
	@Override
	public <T> Future<?> loadAsyncWithCache(final RefreshType refreshType, final int tag, final String url, final Class<T> clazz, 
			final LoadOptions option, final String dataFilePath, DataListener<T> listener, final boolean forceUpgrade) 
	{
		// Like loadAsyncFromUrl, but with no network check of its own. It also refetches when the
		// cache file is older than the last language change stored in preferences.
		Future<T> future = ThreadPoolManager.getInstance().getDataPool().submit(new DataTask<T>(poolId, 1, listener) {
			@Override
			public T call() throws Exception {
				T result = loadFromFile(refreshType, clazz, dataFilePath);
				// 没有cache时直接请求网络
				boolean needUpdate = true;
				if (result != null) {
					long timeStamp = parser.getTimestamp(refreshType, result);
						
					needUpdate =  false;

					boolean needUpdateForLanguageGid = false;// 对语言ID变更自动更新数据的判断
					if (!TextUtils.isEmpty(dataFilePath) && !forceUpgrade) {
						// 缓存文件早于最近一次语言变更时需重新下载
						long languageChanageTime = StorageManager2.getPreferences().getLong("LAST_LANGUAGE_CHANGE_TIME", -1L);
						File file = new File(dataFilePath);
						if (file.exists() && file.isFile()) {
							long t = file.lastModified();
							if (t < languageChanageTime)
								needUpdateForLanguageGid = true;
						}
					}
					
					// 强制更新、cache过期或语言变更时重新请求网络
					if (forceUpgrade || isExpired(dataFilePath, timeStamp) || needUpdateForLanguageGid) {
						needUpdate =  true;
					}
					// A zero timestamp has already made isExpired report stale in the normal case.
					// The file is deleted, and the network result replaces it.
					if (timeStamp == 0) {
						// 老cache时间戳异常，删除异常cache数据，避免老数据影响用户
						File f = new File(dataFilePath);
						f.delete();
					} else if (needUpdate == false) {
						// cache有效，直接回调
						obtainMessage(2101, new LoadResult<T>(refreshType, tag, result, option, getListener())).sendToTarget();
					}
				}
				
				if (needUpdate) {
					result = loadSync(refreshType, tag, url, clazz, option, dataFilePath, this);
				}
				
				return result;
			}
		});
		return future;
	}
	
	@Override
	public void destroy() {
		try {
			// handleMessage checks this flag, so messages already posted are dropped instead of
			// reaching listeners. Only the constructors reset it, through resetState.
			destroyed = true;
			
			ThreadPoolManager.getInstance().removeApiByPriority(poolId);
			ThreadPoolManager.getInstance().removeDataByPriority(poolId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	public final <T> T loadFromCache(RefreshType refreshType, int tag, String url, Class<T> clazz) {
		// Blocking network fetch with no cache file, options or task. Results are still posted,
		// but they reach no one because the LoadResult has no listener.
		return loadSync(refreshType, tag, url, clazz, null, null, null);
	}

	@Override
	public <T> T loadFromBytes(RefreshType refreshType, int tag, String url, Class<T> clazz, LoadOptions option, String dataFilePath, DataTask<T> dataTask, byte[] data) {
		// Uses -1 as the mode, the same value loadFromNetwork passes to getInputStream.
		return loadFromBytesWithMode(refreshType, tag, url, clazz, option, dataFilePath, dataTask, data, -1);
	}

	@Override
	public void finish() {
		// Only removes pending 2100–2102 messages. Tasks already running continue and may post new
		// results afterwards.
		cancel();
	}
	
	/**
	 * 同loadFromBytes，可指定请求模式
	 * @param viewMode
	 *
	 */
	public <T> T loadFromBytesWithMode(RefreshType refreshType, int tag, String url, Class<T> clazz, LoadOptions option, String filePath, DataTask<T> dataTask, byte[] data, int viewMode) {
		T result = null;
		int errCode = 0;
		// The -104 code for a missing url or class takes precedence over the network check.
		if (TextUtils.isEmpty(url) || clazz == null) {
			errCode = -104;
		} else {
			errCode = checkNetworkError(refreshType);
		}
		
		if (errCode == 0) {
			byte[] bytes = null;
			// Sends the caller's bytes as the POST body along with the current sync info. The
			// response bytes are decoded like a normal network load.
			DownloadRequest request = (DownloadRequest) DownloadHolder.create(DownloadHolder.DownloadMethod.post);
			request.setPostData(data);
			request.setSyncInfo(SyncDataUtil.getSyncInfo());
			InputStream inputStream = null;
			try {
				inputStream = request.getInputStream(url, viewMode);
				bytes = IoUtil.readBytes(inputStream);
			} catch (Throwable e) {
				e.printStackTrace();
				// A transport failure posts -102 with the throwable and returns at once, skipping
				// the generic error post below.
				LoadResult<T> loadResult = new LoadResult<T>(refreshType, tag, -102, option, dataTask != null ? dataTask.getListener() : null);
				loadResult.throwable = e;
				obtainMessage(2102, loadResult).sendToTarget();
				return result;
			} finally {
				IoUtil.closeQuietly(inputStream);
			}
			
			if (bytes != null && bytes.length > 0) {
				try {
					result = decode(clazz, bytes);
					// 解析成功后，把数据存入硬盘
					if (!TextUtils.isEmpty(filePath) && parser.getTimestamp(refreshType, result) > 0) {
						// Unlike loadFromNetwork, the response is saved only when its timestamp is
						// positive, and always asynchronously.
						CacheFileUtil.writeFileAsync(bytes, filePath);
					}
					LoadResult<T> loadResult = new LoadResult<T>(refreshType, tag, result, option, dataTask != null ? dataTask.getListener() : null);
					obtainMessage(2101, loadResult).sendToTarget();
				} catch (Exception e) {
					LogUtil.logException(e);
					errCode = -108;
				} 
			} else {
				// The -108 code covers both an empty response and a decode failure.
				errCode = -108;
			}
		}
		
		if (errCode != 0) {
			LoadResult<T> loadResult = new LoadResult<T>(refreshType, tag, errCode, option, dataTask != null ? dataTask.getListener() : null);
			obtainMessage(2102, loadResult).sendToTarget();
		}
		
		return result;
	}

	/** {@inheritDoc} */
	public <T> T loadFromNetwork(RefreshType refreshType, int tag, String url, Class<T> clazz, 
			LoadOptions option, String filePath, DataTask<T> dataTask, boolean saveCache) 
	{
		T result = null;
		int errCode = 0;
		if (TextUtils.isEmpty(url) || clazz == null)
			errCode = -104;
		else 
			errCode = checkNetworkError(refreshType);
		
		if (errCode == 0) {
			byte[] bytes = null;
			InputStream inputStream = null;
			try {
				inputStream = DownloadHolder.getDefault().getInputStream(url, -1);
				bytes = IoUtil.readBytes(inputStream);
			} catch (Throwable e) {
				e.printStackTrace();
				LoadResult<T> loadResult = new LoadResult<T>(refreshType, tag, -102, option, dataTask != null ? dataTask.getListener() : null);
				loadResult.throwable = e;
				obtainMessage(2102, loadResult).sendToTarget();
				return result;
			} finally {
				IoUtil.closeQuietly(inputStream);
			}
			
			if (bytes != null && bytes.length > 0) {
				try {
					result = decode(clazz, bytes);
					// 解析成功后，把数据存入硬盘
					if (!TextUtils.isEmpty(filePath) && (parser.getTimestamp(refreshType, result) > 0 || saveCache)) {
						boolean isImmediately =  (option != null && option.flag == LoadOptions.FLAG_SAVE_CACHE_IMMEDIATELY);
						CacheFileUtil.writeFileToPath(bytes, filePath, isImmediately);
					}
					LoadResult<T> loadResult = new LoadResult<T>(refreshType, tag, result, option, dataTask != null ? dataTask.getListener() : null);
					obtainMessage(2101, loadResult).sendToTarget();
				} catch (Exception e) {
					LogUtil.logException(e);
					errCode = -108;
				} 
			} else {
				errCode = -108;
			}
		}
		
		if (errCode != 0) {
			LoadResult<T> loadResult = new LoadResult<T>(refreshType, tag, errCode, option, dataTask != null ? dataTask.getListener() : null);
			obtainMessage(2102, loadResult).sendToTarget();
		}
		
		return result;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void handleMessage(Message msg) {
		// Listener exceptions are caught so that one failing callback does not break this looper's
		// message loop.
		int msgId = msg.what;
		switch (msgId) {
		case 2101:
			Object msgObj = msg.obj;
			if (msgObj != null && msgObj instanceof LoadResult) {
				LoadResult tLoadResult = (LoadResult) msgObj;
				if (tLoadResult.listener != null && destroyed == false) {
					try {
						tLoadResult.listener.onPulled(tLoadResult.tag, tLoadResult.data, tLoadResult.option);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 2102:
			msgObj = msg.obj;
			if (msgObj != null && msgObj instanceof LoadResult) {
				LoadResult tLoadResult = (LoadResult) msgObj;
				if (tLoadResult.listener != null && destroyed == false) {
					try {
						tLoadResult.listener.onException(tLoadResult.tag, tLoadResult.errorCode, tLoadResult.option, tLoadResult.throwable);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}
	

	
	@Override
	public <T> Future<?> loadAsyncFromBytes(final RefreshType refreshType, final int tag, final String url, final Class<T> clazz, 
			final LoadOptions option,final String dataFilePath, DataListener<T> listener, final byte[] data) 
	{
		Future<T> future = ThreadPoolManager.getInstance().getDataPool().submit(new DataTask<T>(poolId, 1, listener) {
			@Override
			public T call() throws Exception {
				// Passing this task lets loadFromBytes post its results to this task's listener.
				return loadFromBytes(refreshType, tag, url, clazz, option, dataFilePath, this, data);
			}
		});
		
		return future;
	}
	
	@Override
	public final <T> T loadFromFile(RefreshType refreshType, Class<T> clazz, String filePath) {
		// An empty or missing path reads as null and returns null, which the async loaders take as
		// no cache.
		if (refreshType == null || clazz == null)
			return null;
		
		byte[] bytes = CacheFileUtil.readFileFromPath(filePath);
		if (bytes != null && bytes.length > 0) {
			return decodeByType(refreshType, clazz, bytes);
		} else {
			return null;
		}
	}
	
	/**
	 * 使用默认的缓存过期时间算法(10分钟)
	 * @param filePath
	 * @return
	 */
	public final boolean isExpiredByDefault(String filePath) {
		// 10*60*1000 = 600000 milliseconds, which is ten minutes.
		return isExpired(filePath, 10*60*1000);
	}
	
	/**
	 * Returns true when filePath is empty, when the file is missing, or when the file is at least
	 * tm milliseconds old. For example, with tm 600000 a file written 700000 ms ago is expired,
	 * while one written 500000 ms ago is not.
	 */
	public boolean isExpired(String filePath, long tm) {
		boolean result = true;
		if (!TextUtils.isEmpty(filePath)) {
			File f = new File(filePath);
			if (f.exists()) { // 文件存在且在缓存期内
				result = System.currentTimeMillis() - f.lastModified() < tm;
				if (result) {
					result = false;
				} else {
					result = true;
				}
			}
		}
		
		return result;
	}

	@Override
	public void release() {
		// Same as finish: it only drops pending messages.
		cancel();
	}

}
