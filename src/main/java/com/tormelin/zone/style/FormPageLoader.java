/*
 * Loads pages of a portal form on demand, one running request per form index, and appends each new
 * page to the form's view. loadByAction() picks the action string, builds paging parameters and
 * hands the action to the dispatcher, whose callback supplies a request id and URL to loadPage().
 * loadPage() starts a cached async load and records its Future under the form's key. The result
 * callback moves the page counter on the shared FormRequest, updates the FormView and notifies the
 * listener. cancelAll() stops every recorded load.
 */
package com.tormelin.zone.style;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReadBtyeNdAction;
import com.tormelin.zone.ndaction.ReadCommentNdAction;
import com.tormelin.zone.style.view.FormView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class FormPageLoader {
    /**
     * onPageLoaded is called for any non-null response when a request is given, even when the
     * chosen form is null or empty; onFailed covers a null response or an error.
     */
    public interface FormPageListener {
        void onPageLoaded(FormRequest request, ProtocolData.PortalForm form);

        void onFailed(FormRequest request);
    }

    /**
     * Maps a form key to its in-flight load; callbacks remove their entry when they finish.
     */
    private HashMap<String, Future<?>> pendingTasks = new HashMap<>();

    private FormPageLoader() {
    }

    /**
     * 获取加载表单的键值
     */
    private String keyOf(int index) {
        // Example: formIndex 2 gives key "2", so two requests for the same form index share one
        // slot.
        return String.valueOf(index);
    }

    public static FormPageLoader create() {
        return new FormPageLoader();
    }

    private void loadPage(final DataRequestManager dataRequestManager, final ContentValues contentValues, final FormRequest request, final FormPageListener listener,
                          final String key, int requestId, NdActionBase.NdActionUrl ndActionUrl) {
        if (dataRequestManager != null) {
            int pageIndex = null != request ? request.pageIndex : 0;
            String cacheFilePath = null;
            // Before the first page (pageIndex 0 or less) the cached file is deleted, so that page
            // is fetched fresh instead of read from an old cache.
            if (pageIndex <= 0) {
                cacheFilePath = dataRequestManager.getCacheFilePath(RefreshType.ACT, requestId, null, ndActionUrl.toContentValues(), ProtocolData.Response_8001.class);

                if (!TextUtils.isEmpty(cacheFilePath)) {
                    File cacheFile = new File(cacheFilePath);
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        cacheFile.delete();
                    }
                }
            }

            // The page number and page size from contentValues are merged into the action's URL.
            String url = StyleHelper.buildUrl(ndActionUrl.getUrl(), contentValues);

            Future<?> future = dataRequestManager.loadAsyncWithCache(RefreshType.ACT, requestId, url, ProtocolData.Response_8001.class, null, cacheFilePath, new DataListener<ProtocolData.Response_8001>() {
                @Override
                public synchronized void onPulled(int requestId, ProtocolData.Response_8001 response, LoadOptions options) {
                    ProtocolData.PortalForm portalForm = null;

                    if (response != null) {
                        if (response.formList != null && !response.formList.isEmpty()) {
                            // Uses the requested form when its index is within formList; otherwise
                            // falls back to the first form.
                            if (null != request && request.formIndex >= 0 && request.formIndex < response.formList.size()) {
                                portalForm = response.formList.get(request.formIndex);
                            } else {
                                portalForm = response.formList.get(0);
                            }
                        }

                        if (null != request) {
                            if (null == portalForm || portalForm.dataItemList == null || portalForm.dataItemList.isEmpty()) {
                                // An empty page fixes the record count at what was loaded so far;
                                // example: pageIndex 3 and pageSize 20 give recordNum 60.
                                request.recordNum = request.pageIndex * request.pageSize;
                                LogUtil.d("%%  page more dataItemList error!!!");
                            } else {
                                // Advanced only on a non-empty page, so the next call asks for the
                                // following page.
                                request.pageIndex += 1;
                                FormView formView = request.formView;
                                if (null != formView) {
                                    formView.addForm(portalForm, FormView.Position.END);
                                    formView.setLoadMoreEnabled(true);
                                }
                            }

                            if (listener != null) {
                                listener.onPageLoaded(request, portalForm);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(request);
                        }
                    }

                    // Clearing the key lets loadByAction() start another request for this form.
                    if (pendingTasks != null) {
                        pendingTasks.remove(key);
                    }
                }

                @Override
                public synchronized void onError(int statusCode, int errorCode, LoadOptions options) {
                    if (listener != null) {
                        listener.onFailed(request);
                    }

                    if (pendingTasks != null) {
                        pendingTasks.remove(key);
                    }
                }

                @Override
                public void onException(int requestId, int errCode, LoadOptions options, Throwable ex) {
                    DataListenerHelper.dispatchException(this, requestId, errCode, options, ex);
                }
            }, true);
            // Recorded after the call returns, so loadByAction() can see the running request.
            if (pendingTasks != null) {
                pendingTasks.put(key, future);
            }
        }
    }

    /**
     * 取消所有加载任务
     */
    public void cancelAll() {
        // Cancels with interruption, then empties the map, so callbacks that still arrive find no
        // entry to remove.
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            for (Map.Entry<String, Future<?>> entry : pendingTasks.entrySet()) {
                if (entry != null) {
                    Future<?> future = entry.getValue();
                    if (future != null && (!future.isCancelled() || !future.isDone())) {
                        future.cancel(true);
                    }
                }
            }

            pendingTasks.clear();
        }
    }

    /**
     * Loads with the request's own action string.
     */
    public synchronized void load(final DataRequestManager dataRequestManager, final FormRequest request, final FormPageListener listener) {
        loadByAction(dataRequestManager, request, listener, null);
    }

    public synchronized void loadByAction(final DataRequestManager dataRequestManager, final FormRequest request, final FormPageListener listener, String todoNdAction) {
        String key = keyOf(request.formIndex);

        boolean taskRunning = false;
        // While the Future recorded under this key counts as running, the call is ignored rather
        // than queued.
        if (pendingTasks != null && pendingTasks.containsKey(key)) {
            Future<?> task = pendingTasks.get(key);
            if (task != null && (task.isCancelled() || !task.isDone())) {
                taskRunning = true;
            }
        }

        if (!taskRunning) {
            // An empty action argument falls back to the action stored on the request.
            if (TextUtils.isEmpty(todoNdAction)) {
                todoNdAction = request.ndAction;
            }

            // Requests the page after the last one loaded; example: pageIndex 0 and pageSize 20
            // ask for page 1 of 20 items.
            final ContentValues contentValues = StyleHelper.buildPageParams(request.pageIndex + 1, request.pageSize);

            NdActionBase.NdActionUrl ndActionUrl = NdActionBase.NdActionUrl.parse(todoNdAction);
            // Only readbyte and readcomment actions start a load; an action that fails to parse or
            // has any other name does nothing, and the listener is never called.
            if (null != ndActionUrl && "readbyte".equals(ndActionUrl.getActionName())) {
                NdActionDispatcher.dispatchReadByte(todoNdAction, new ReadBtyeNdAction.Callback() {
                    @Override
                    public boolean onRequest(int requestId, NdActionBase.NdActionUrl url) {
                        loadPage(dataRequestManager, contentValues, request, listener, key, requestId, url);
                        return true;
                    }
                });
            } else if (null != ndActionUrl && "readcomment".equals(ndActionUrl.getActionName())) {
                NdActionDispatcher.dispatchReadComment(todoNdAction, new ReadCommentNdAction.Callback() {
                    @Override
                    public boolean onRequest(int requestId, NdActionBase.NdActionUrl url) {
                        loadPage(dataRequestManager, contentValues, request, listener, key, requestId, url);
                        return true;
                    }
                });
            }
        }
    }
}
