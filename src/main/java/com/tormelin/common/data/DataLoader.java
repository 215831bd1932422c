/*
 * Contract for loading typed data from cache files, the network, or a POST of caller bytes, either
 * blocking or as a Future. Results go to a DataListener through onPulled or onException. The
 * blocking methods take the DataTask whose listener should receive results. In DataLoadHandler,
 * cancel, finish and release drop pending results, while destroy suppresses later callbacks and
 * removes the instance's pooled tasks.
 */
package com.tormelin.common.data;

import java.util.concurrent.Future;

public interface DataLoader {
	
	public void release();
	
	/**
	 * <p>同步从网络加载数据</p>
	 * on UI Thread, 慎用
	 * @return
	 */
	public <T> T loadFromCache(RefreshType refreshType, int tag, String url, Class <T> clazz);
	
	/**
	 * DataLoadHandler returns null for a missing, empty or undecodable file instead of throwing.
	 */
	public <T> T loadFromFile(RefreshType refreshType, Class<T> clazz, String filePath);
	
	/**
	 * In DataLoadHandler, forceCache saves the response even when the parsed data has no positive
	 * timestamp.
	 */
	public <T> T loadFromNetwork(RefreshType refreshType, int tag, String url, Class <T> clazz, LoadOptions option, String filePath, DataTask<T> dataTask, boolean forceCache);
	
	/**
	 * <p>同步从网络加载数据，并用初始化时注册的DataParser解析</p>
	 * on UI Thread, 慎用
	 * @return
	 */
	public <T> T loadSync(RefreshType refreshType, int tag, String url, Class<T> clazz, LoadOptions option, String filePath, DataTask<T> dataTask);
	
	
	/**
	 * <p>外部传入Bytes，提交到url后解析返回的数据</p>
	 * @return
	 */
	public <T> T loadFromBytes(RefreshType refreshType, int tag, String url, Class<T> clazz, LoadOptions option, String filePath, DataTask<T> dataTask, byte[] data);
	
	/**
	 * 同loadFromBytes，可指定请求模式
	 * @param mode
	 *
	 */
	public <T> T loadFromBytesWithMode(RefreshType refreshType, int tag, String url, Class<T> clazz, LoadOptions option, String filePath, DataTask<T> dataTask, byte[] data, int mode);
	
	/**
	 * <p>异步读Cache并解析，判断是否过期，最终数据成功,
	 * 回调{@link DataListener}的onPulled，通知调用方</p>
	 * <p>失败,回调{@link DataListener}的onException</p>
	 *
	 */
	public <T> Future<?> loadAsync(RefreshType refreshType, int tag, Class <T> clazz, LoadOptions option, String filePath, boolean ignoreOverDue, DataListener<T> dataListener);
	
	
	/**
	 * <p>异步读Cache，过期或需要时再从网络获取数据并解析，最终数据成功,
	 * 回调{@link DataListener}的onPulled，通知调用方</p>
	 * <p>失败,回调{@link DataListener}的onException</p>
	 *
	 */		
	public <T> Future<?> loadAsyncFromUrl(RefreshType refreshType, int tag, String url, Class<T> clazz, LoadOptions option, String dataFilePath, DataListener<T> dataListener, boolean forceUpgrade, boolean checkNetwork);
	
	
	/**
	 * <p>异步读Cache，过期或需要时再从网络获取数据并解析，本角色分析是否过期，决定是否保存到Cache，最终数据成功,
	 * 回调{@link DataListener}的onPulled，通知调用方</p>
	 * <p>失败,回调{@link DataListener}的onException</p>
	 * @return
	 */	
	public <T> Future<?> loadAsyncWithCache(RefreshType refreshType, int tag, String url, Class<T> clazz, LoadOptions option, String filePath, DataListener<T> dataListener, boolean forceUpgrade);
	
	
	/**
	 * <p>异步将外部传入的Bytes提交到url，再解析返回的数据</p>
	 * 
	 * @return
	 */
	public <T> Future<?> loadAsyncFromBytes(RefreshType refreshType, int tag, String url, Class<T> clazz, LoadOptions option, String filePath, DataListener<T> dataListener, byte[] data);
	
	/**
	 * In DataLoadHandler this cannot be undone, and every later callback is suppressed.
	 */
	public void destroy();
	
	public void cancel();
	
	public void finish();
	
}
