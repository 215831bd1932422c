/*
 * Runs download jobs as an Android service. It loads the task list from the database when created,
 * and clients drive it through the binder: add, pause, resume, cancel, delete and a type query. A
 * connectivity receiver resumes wifi-only tasks on Wi-Fi and pauses them on mobile data. Every
 * download goes through one shared engine callback object whose listeners look up tasks by session
 * id in runningTasks, then update state, the database and the client callback. A cancel first sets
 * pendingAction, and onCancel then removes, requeues or pauses the task to match. Freed sessions
 * let the first queued task start, and the service stops once nothing is queued or running.
 */
package com.tormelin.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import app.storage.StorageUtils;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ServiceBinder;
import com.tormelin.common.ToastUtil;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.url.DownloadUrlManager;
import com.tormelin.download.url.UrlMapper;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.zone.ndaction.DownloadNdAction;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import record.PathRecorder;

/**
 * Task state lives in per-instance fields, but runningTasks is static and so is shared by every
 * instance in the process; onDestroy clears both kinds.
 */
public class DownloadManagerService extends Service {
    public static final String CODE_DOWNLOAD_DATA_KEY = "code_download_data";
    public static final String DOWNLOAD_DATA_KEY = "download_data";
    /**
     * The public and local state constants share values: 1 paused, 2 done, 3 waiting or queued, 4
     * started. A state set through one set of names therefore matches checks written with the
     * other; for example, a task set to STATE_WAIT_LOCAL is what startNextWaitingTask finds as
     * STATE_QUEUED.
     */
    public static final int STATE_NEW = -1;
    public static final int STATE_PENDING = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_QUEUED = 3;
    public static final int STATE_DOWNLOADING = 4;
    public static final int STATE_FAILED = 5;
    private static final int STATE_NONE = -1;
    private static final int STATE_PAUSED_LOCAL = 1;
    private static final int STATE_DONE_LOCAL = 2;
    private static final int STATE_WAIT_LOCAL = 3;
    private static final int STATE_ACTIVE_LOCAL = 4;
    /**
     * Maps each engine session id to the task it downloads. Engine listeners ignore session ids
     * that are not present here, so removing an entry silences later callbacks for that session.
     */
    private static SparseArray<DownloadData> runningTasks = new SparseArray<>();
    UrlMapper urlMapper;
    /**
     * Tasks known to the service, in load or add order; findTaskById and findTaskByState return
     * the first match in this order. It is set in onCreate and set to null by onDestroy when
     * non-empty.
     */
    private ArrayList<DownloadData> tasks;
    // Action applied to a session once the engine reports it cancelled
    private int pendingAction = -1;
    /**
     * One callback object is passed to every download and cancel call, so events from all sessions
     * reach the same handlers installed in onCreate.
     */
    private com.nd.net.netengine.NetCallback netEngine = new com.nd.net.netengine.NetCallback();
    /**
     * Holds the session id of the last failure that showed a toast, so the same session does not
     * toast twice in a row.
     */
    private int lastErrorCode = -1;
    /**
     * Client callback set through setCallback and cleared in onUnbind; every method call on it is
     * guarded by a null check.
     */
    private DownloadCallback listener;
    /**
     * Client interface. Each method taking a key finds the task by id alone, and an unknown id
     * changes nothing.
     */
    DownloadService.DownloadBinder binder = new DownloadService.DownloadBinder() {
        // True when any task with this type name is in state 0, 1, 3 or 4, that is, anything
        // except new, completed or failed; for example, a paused task of that type still counts.
        public boolean hasActiveTask(String type) {
            boolean isDownloading = false;

            if (tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).getState() == 0
                            || tasks.get(i).getState() == 4
                            || tasks.get(i).getState() == 1
                            || tasks.get(i).getState() == 3) {
                        if (tasks.get(i).getTypeName().equals(type)) {
                            isDownloading = true;
                            break;
                        }
                    }
                }
            }
            return isDownloading;
        }

        public void addTask(TaskInfo data) {
            // Locks on the list itself, so the list must exist: onCreate has run and onDestroy has
            // not. The other binder methods do not take this lock.
            synchronized (tasks) {
                if (data != null) {
                    DownloadData downloadData = (DownloadData) data;
                    // A task whose id is already listed goes straight to startTask with the passed
                    // object and is not added a second time.
                    if (findTaskById(downloadData.getId(), tasks) != null) {
                        startTask(ApplicationInit.appContext, listener, tasks,
                                netEngine, downloadData, true);
                        return;
                    }

                    // An empty path is filled before the row is written, so the database row and
                    // the later .temp file use the same default path.
                    String path = downloadData.getPath();
                    if (TextUtils.isEmpty(path)) {
                        path = downloadData.getDefaultPath();
                        downloadData.setPath(path);
                    }
                    // Only brand-new tasks are persisted. Any old row for the same type, id and
                    // path is deleted first, then a row is inserted with progress 0, state 3 and
                    // the current time in milliseconds.
                    if (downloadData.getState() == STATE_NEW) {
                        LogUtil.info("addTask where type=" + downloadData.getType()
                                + ",id=" + downloadData.getId());
                        DatabaseManager.getInstance().deleteTask(downloadData.getType(),
                                downloadData.getId(), downloadData.getPath());
                        DatabaseManager.getInstance().insertTask(downloadData.getType(),
                                downloadData.getId(), path,
                                downloadData.getUrl(), "0", "" + STATE_QUEUED,
                                null, "" + System.currentTimeMillis(),
                                downloadData.getName(),
                                downloadData.getTypeName(),
                                downloadData.getCategory(),
                                downloadData.getPriority(), downloadData.getWifiOnly(),
                                downloadData.getSource(), downloadData.getChannel(),
                                downloadData.getStatData());
                    }
                    // The task is started before it is added, so hasPendingPriorityTask inside
                    // startTask only sees earlier tasks. A new type-13 priority-1 task that
                    // arrives while another such task is unfinished is set to state 3 and waits
                    // instead of opening a session.
                    startTask(ApplicationInit.appContext, listener, tasks,
                            netEngine, downloadData, true);
                    tasks.add(downloadData);
                    // For a wifi-only task, this either clears the wizard-shown flag when the
                    // wizard is enabled or shows a toast; the task was already started either way.
                    if (downloadData.getWifiOnly() == 1) {
                        if (AppUtil.isWizardEnabled()) {
                            AppUtil.setWizardShown(false);
                        } else {
                            ToastUtil.showMessage(ResourceUtil
                                    .getString(R.string.already_download_game));
                        }
                    }
                }
            }

        }

        public void setCallback(DownloadCallback callback) {
            listener = callback;
        }

        // The type argument is not used. pendingAction 1 makes onCancel take its removal branch if
        // the session is still registered, while the removal below runs at once regardless.
        public void deleteTask(int type, String key) {
            DownloadData data = findTaskById(key, tasks);
            if (data != null) {
                pendingAction = STATE_PAUSED_LOCAL;
                com.nd.net.netengine.NetEngine.getInstance()
                        .cancel(data.getSessionId(), netEngine);
                tasks.remove(data);
                DatabaseManager.getInstance().deleteTask(data.getType(), data.getId(),
                        data.getPath());
                // Only the partial file at path + .temp is deleted; the plain path itself is not
                // touched.
                new File(data.getPath() + ".temp").delete();
                if (listener != null) {
                    listener.onRemoved(data.getType(), data.getId());
                }
            }

        }

        // As in deleteTask, the type argument is unused and an unknown id does nothing.
        public void cancelTask(int type, String key) {
            DownloadData data = findTaskById(key, tasks);
            if (data != null) {
                // Only a connected task (state 0) is cancelled through the engine and removed in
                // onCancel. A task in any other state is removed here at once, a starting one (4)
                // after its session is dropped and cancelled.
                if (data.getState() == STATE_PENDING) {
                    pendingAction = STATE_PAUSED_LOCAL;
                    com.nd.net.netengine.NetEngine.getInstance().cancel(
                            data.getSessionId(), netEngine);
                } else {
                    if (data.getState() == STATE_ACTIVE_LOCAL) {
                        // Dropping the session from runningTasks before cancelling means onCancel
                        // finds no task for it and does nothing. This call may also start the
                        // first queued task or stop the service.
                        stopServiceIfIdle(data.getSessionId());
                        com.nd.net.netengine.NetEngine.getInstance().cancel(
                                data.getSessionId(), netEngine);
                    }
                    tasks.remove(data);
                    DatabaseManager.getInstance().deleteTask(data.getType(),
                            data.getId(), data.getPath());
                    new File(data.getPath() + ".temp").delete();
                    if (listener != null) {
                        listener.onRemoved(data.getType(),
                                data.getId());
                    }
                }
            }
        }

        // Sets state 1, saves it and reports onPaused at once. pendingAction 3 makes onCancel
        // reach the same paused state if it still finds the session, so the stored state does not
        // depend on when the engine reports the cancel.
        public void pauseTask(int type, String key) {
            DownloadData data = findTaskById(key, tasks);
            if (data != null) {
                pendingAction = STATE_WAIT_LOCAL;
                com.nd.net.netengine.NetEngine.getInstance().cancel(
                        data.getSessionId(), netEngine);
                data.setState(STATE_PAUSED_LOCAL);
                DatabaseManager.getInstance().updateTask(data);
                if (listener != null) {
                    listener.onPaused(data.getType(), data.getId());
                }
                // The session is removed here and again inside stopServiceIfIdle; removing an
                // absent key from a SparseArray has no effect. Freeing it lets the first queued
                // task start.
                runningTasks.remove(data.getSessionId());
                stopServiceIfIdle(data.getSessionId());
            }
        }

        // Only key is used. startTask runs with the priority check turned off, so a known task
        // always gets a new session; an unknown key gives null, which startTask ignores.
        public void resumeTask(int type, String key, String name, String url) {
            DownloadData data = findTaskById(key, tasks);
            startTask(ApplicationInit.appContext, listener, tasks, netEngine,
                    data, false);
        }

        @Override
        public void notifyWaitTask(int type, String key) throws RemoteException {
            LogUtil.debug("notifyWaitTask");
            DownloadData data = findTaskById(key, tasks);
            startTask(ApplicationInit.appContext, listener, tasks, netEngine,
                    data, false);
        }
    };
    /**
     * 设置网络改变监听。
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null
                        && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        for (DownloadData task : tasks) {
                            if (task != null) {
                                // Each task has its own try block, so one failing resume or pause
                                // does not stop the rest of the loop.
                                try {
                                    if (task.getWifiOnly() == 1) {
                                        binder.resumeTask(task.getType(),
                                                task.getId(), task.getName(),
                                                task.getUrl());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        for (DownloadData task : tasks) {
                            if (task != null) {
                                try {
                                    if (task.getWifiOnly() == 1) {
                                        binder.pauseTask(task.getType(),
                                                task.getId());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns the first non-null task whose id equals the given id, or null for a null list or no
     * match; equals is called on the task's id, not on the argument.
     */
    private DownloadData findTaskById(String id,
                                      ArrayList<DownloadData> dataArray) {
        if (dataArray != null) {
            for (DownloadData dd : dataArray) {
                if (dd != null) {
                    if (dd.getId().equals(id)) {
                        return dd;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first task in list order with the given state, so when several match, only the
     * earliest one added is acted on.
     */
    private DownloadData findTaskByState(int state,
                                         ArrayList<DownloadData> dataArray) {
        if (dataArray != null) {
            for (DownloadData dd : dataArray) {
                if (dd != null) {
                    if (dd.getState() == state) {
                        return dd;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when some type-13 priority-1 task is in any state other than 1, 2 or 5, for example
     * connected (0), queued (3) or started (4); a task still at state -1 also counts.
     */
    private boolean hasPendingPriorityTask() {
        if (tasks != null) {
            for (DownloadData task : tasks) {
                if (task != null
                        && task.getType() == 13
                        && task.getPriority() == 1
                        && (task.getState() != STATE_PAUSED_LOCAL
                        && task.getState() != STATE_DONE_LOCAL && task.getState() != STATE_FAILED)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rewrites the URL through urlMapper when one is set and enabled, then starts the engine
     * download. It returns the engine's session id, which callers store on the task and in
     * runningTasks.
     */
    private int startDownloadSession(String rawUrl, String path, boolean append,
                                     HashMap m, com.nd.net.netengine.NetCallback engine, Context context) {
        String effectiveUrl = rawUrl;
        if (urlMapper != null && urlMapper.isEnabled()) {
            effectiveUrl = urlMapper.map(rawUrl);
        }
        return com.nd.net.netengine.NetEngine.getInstance()
                .download(effectiveUrl, path, append, m,
                        engine, context);
    }

    /**
     * Either retries a task on a rewritten host or marks it failed. A null task, such as one for a
     * session no longer in runningTasks, is ignored.
     */
    private void handleDownloadError(DownloadData task, int errorCode,
                                     int sessionId) {
        if (task != null) {
            LogUtil.info("Error download url=" + task.getUrl());
            // For a URL whose host has a mapping, the task is discarded everywhere: list, running
            // map, database row and .temp file. It is then rebuilt as a new task with the
            // rewritten URL, so addTask sees state -1 and inserts a fresh row.
            if (AppUtil.isHostMapped(task.getUrl())) {
                tasks.remove(task);
                runningTasks.remove(sessionId);
                DatabaseManager.getInstance().deleteTask(task.getType(), task.getId(),
                        task.getPath());
                new File(task.getPath() + ".temp").delete();
                task.setUrl(AppUtil.mapUrlHost(task.getUrl()));
                task.setState(STATE_NEW);
                // The replacement object is built from the old task's fields, keeping the same id,
                // name, type and flags but using the rewritten URL.
                final DownloadData data = DownloadNdAction.parseDownloadData(
                        DownloadNdAction.buildDownloadAction(true, task.getUrl(),
                                task.getName(), task.getType(),
                                task.getCategory(), task.getPriority(),
                                task.getWifiOnly(), task.getStatData(),
                                task.getSource(), task.getChannel(), task.getId()));
                // The rebuilt task is added through a binding to this same service, which restores
                // the current listener before addTask runs.
                DownloadServiceCallback callback = new DownloadServiceCallback() {
                    @Override
                    public void onServiceConnected() {
                        try {
                            DownloadService downloadService = getService();
                            downloadService.setCallback(listener);
                            downloadService.addTask(data);
                        } catch (RemoteException e) {
                            LogUtil.debug(e);
                        }
                    }
                };
                ServiceBinder.getInstance().bindService(ApplicationInit.appContext,
                        DownloadManagerService.class, null, callback, 1,
                        true);
                AppUtil.reportUrlReplace("unknown---download", task.getUrl());
            } else {
                // Otherwise the task stays in the list as failed (state 5), is saved and reported,
                // and its session is freed at the end so the next queued task can start.
                task.setState(STATE_FAILED);
                DatabaseManager.getInstance().updateTask(task);
                if (listener != null) {
                    try {
                        listener.onFailed(task.getType(), task.getId());
                    } catch (Exception e) {
                        LogUtil.debug(e);
                    }
                }
                // Code -7 shows one of two storage messages, depending on whether external storage
                // is mounted. Any other code shows the task name with a failure message, if the
                // task allows toasts. onHttpStatus always passes 5, so it never takes the -7
                // branch.
                if (errorCode == -7) {
                    if (lastErrorCode != sessionId) {
                        lastErrorCode = sessionId;
                        if (StorageUtils.isExternalStorageMounted()) {
                            ToastUtil.showToast(R.string.space_insufficient_sdcard);
                        } else {
                            ToastUtil.showToast(R.string.space_insufficient_mem);
                        }
                    }
                } else {
                    if (lastErrorCode != sessionId) {
                        lastErrorCode = sessionId;
                        if (task.isShowToast()) {
                            ToastUtil.showToastText(task.getName()
                                    + ":"
                                    + getText(R.string.toast_msg_download_index_fail));
                        }
                    }
                }
                stopServiceIfIdle(sessionId);
            }
        }
    }

    /**
     * Frees the session, then starts the first state-3 task if there is one. The service stops
     * only when none is queued and runningTasks is empty. This is also how queued tasks get
     * started after a pause, cancel, finish or failure.
     */
    private void stopServiceIfIdle(int sessionId) {
        runningTasks.remove(sessionId);
        if (!startNextWaitingTask(ApplicationInit.appContext, null, tasks, netEngine)) {
            if (runningTasks.size() == 0) {
                LogUtil.trace();
                try {
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The listener parameter is not read; the tasks parameter shadows the field, while
     * hasPendingPriorityTask reads the field.
     */
    private void startTask(Context context, DownloadCallback listener,
                           ArrayList<DownloadData> tasks,
                           com.nd.net.netengine.NetCallback netEngine,
                           DownloadData data, boolean bStartNextWaitTask) {
        if (data != null) {
            LogUtil.info("startTask where type=" + data.getType() + ",id="
                    + data.getId());
            // Priority gate, applied only on calls from addTask. For example, with one type-13
            // priority-1 task already at state 4, a second one is set to state 3 and returns
            // without a session, to be started later by startNextWaitingTask.
            if (bStartNextWaitTask && hasPendingPriorityTask()
                    && data.getType() == 13
                    && data.getPriority() == 1) {
                data.setState(STATE_WAIT_LOCAL);
                return;
            }
            // The first task already connected (state 0) is cancelled with pendingAction 2, which
            // makes onCancel put it back to state 3 and notify onWaiting.
            DownloadData active = findTaskByState(STATE_PENDING, tasks);
            if (active != null) {
                pendingAction = STATE_DONE_LOCAL;
                com.nd.net.netengine.NetEngine.getInstance().cancel(
                        active.getSessionId(), netEngine);
            }
            // State 4 marks the session as opened but not yet connected; onConnect later moves it
            // to 0 or 1. The engine writes to path + .temp with append off.
            data.setState(STATE_ACTIVE_LOCAL);
            if (TextUtils.isEmpty(data.getPath())) {
                data.setPath(data.getDefaultPath());
            }
            com.nd.net.netengine.NetEngine.getInstance()
                    .setSpeedLimit(0);
            HashMap m = new HashMap();
            int sessionId = startDownloadSession(data.getUrl(),
                    data.getPath() + ".temp", false, m,
                    netEngine, context);
            data.setSessionId(sessionId);
            runningTasks.put(data.getSessionId(), data);
            LogUtil.info("startTask path=" + data.getPath() + ".temp");
            LogUtil.info("url=" + data.getUrl());
        }
    }

    /**
     * Starts the first state-3 task using its stored path and returns whether one was found;
     * stopServiceIfIdle uses this result to decide whether the service may stop.
     */
    private boolean startNextWaitingTask(Context context,
                                         DownloadCallback listener,
                                         ArrayList<DownloadData> tasks,
                                         com.nd.net.netengine.NetCallback netEngine) {
        DownloadData data = findTaskByState(STATE_QUEUED, tasks);
        if (data != null) {
            com.nd.net.netengine.NetEngine.getInstance()
                    .setSpeedLimit(0);
            String url = null;
            url = data.getUrl();
            HashMap m = new HashMap();
            int sessionId = startDownloadSession(url,
                    data.getPath() + ".temp", false, m,
                    netEngine, context);
            data.setState(STATE_ACTIVE_LOCAL);
            data.setSessionId(sessionId);
            runningTasks.put(data.getSessionId(), data);
        }
        return data != null;
    }

    /**
     * Nulls the field after unregistering, so a second call does nothing and
     * registerNetworkReceiver will not register again on this instance.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.trace();
        return binder;
    }

    @Override
    public void onCreate() {
        LogUtil.trace();

        com.nd.net.netengine.NetEngine.getInstance()
                .setProgressInterval(1000);
        com.nd.net.netengine.NetEngine.getInstance()
                .setSpeedLimit(0);
        com.nd.net.netengine.NetEngine.getInstance()
                .setRetryEnabled(true);
        // A null query result becomes an empty list, so the later loops and the lock in addTask
        // always have an object.
        tasks = DatabaseManager.getInstance().queryTasks();
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        // Loaded tasks with no path get their default path; this loop only changes the in-memory
        // objects.
        for (int j = 0; j < tasks.size(); j++) {
            String path = null;
            if (TextUtils.isEmpty(tasks.get(j)
                    .getPath())) {
                path = tasks.get(j)
                        .getDefaultPath();
                tasks.get(j)
                        .setPath(path);
            }
        }

        // 注册网络监听器
        registerNetworkReceiver();
        urlMapper = DownloadUrlManager.getUrlMapper();
        // On status 0, the task moves to state 0, the state is saved and onStarted is sent. Any
        // other status sets state 1 and shows a toast, but leaves the session in runningTasks.
        netEngine.setOnConnectListener(new com.nd.net.netengine.NetCallback.OnConnectListener() {
            @Override
            public void onConnect(int sessionId, int connectStatus) {

                LogUtil.info("sessionId=" + sessionId + ",connectStatus="
                        + connectStatus);
                DownloadData task = runningTasks.get(sessionId);
                if (task != null) {
                    if (connectStatus == 0) {
                        task.setState(STATE_PENDING);
                        DatabaseManager.getInstance().updateState(task.getType(),
                                task.getId(), "" + task.getState());
                        if (listener != null) {
                            try {
                                listener.onStarted(task.getType(),
                                        task.getId());
                            } catch (Exception e) {
                                LogUtil.debug(e);
                            }
                        }
                    } else {
                        task.setState(STATE_PAUSED_LOCAL);
                        DatabaseManager.getInstance().updateState(task.getType(),
                                task.getId(), STATE_PAUSED_LOCAL + "");
                        ToastUtil
                                .showToast(R.string.common_message_netConnectFail);
                    }
                }
            }
        });

        netEngine.setOnHttpStatusListener(new com.nd.net.netengine.NetCallback.OnHttpStatusListener() {
            @Override
            public void onHttpStatus(int sessionId, int httpStatus, String msg) {
                LogUtil.debug("sessionId" + sessionId + ", httpStatus="
                        + httpStatus);
                // Only 4xx and 5xx count as failures: 404 / 100 = 4 and 503 / 100 = 5, while 302
                // gives 3 and is ignored. The error code passed on is 5.
                int statusClass = httpStatus / 100;
                if (statusClass == 4 || statusClass == 5) {
                    DownloadData task = runningTasks.get(sessionId);
                    handleDownloadError(task, STATE_FAILED, sessionId);
                }
            }
        });
        netEngine.setOnRedirectListener(new com.nd.net.netengine.NetCallback.OnRedirectListener() {
            @Override
            public void onRedirect(int sessionId, String url) {
                LogUtil.info(url);
                DownloadData task = runningTasks.get(sessionId);
                if (task != null) {
                    // Records the redirect target on the task; nothing else changes here.
                    task.setRealUrl(url);
                }
            }
        });
        netEngine.setOnFinishListener(new com.nd.net.netengine.NetCallback.OnFinishListener() {
            @Override
            public void onFinish(int sessionId, final int errorCode) {
                final DownloadData task = runningTasks.get(sessionId);
                if (task != null) {
                    if (errorCode == 0) {
                        // The file name is read before the background work runs, because
                        // removeSession below discards the session as soon as this listener
                        // returns.
                        final String engineFileName = com.nd.net.netengine.NetEngine
                                .getInstance().getFileName(sessionId);

                        new AsyncTask<String, Integer, Integer>() {
                            @Override
                            protected Integer doInBackground(String... params) {
                                // Runs off the main thread: records the save path, picks the final
                                // name, renames the file, then stores the new path in the database
                                // and on the task.
                                if (task != null) {
                                    String oldPath = task.getPath();
                                    if (!(TextUtils.isEmpty(task.getPath()))) {
                                        String newPath = DownloadManager.buildSavePath(
                                                task.getSaveName(), task.getType());
                                        PathRecorder.saveLocalPath(task, newPath);
                                    }

                                    // Give the finished file a name with the proper extension
                                    String newPath;
                                    if (!task.isKeepName()) {
                                        int index = oldPath.lastIndexOf(".");
                                        int lastIndex = oldPath
                                                .lastIndexOf(File.separator);
                                        String ext = "";
                                        try {
                                            String url = task.getUrl();
                                            int startIndex = task.getUrl().indexOf(
                                                    "?");
                                            if (startIndex > -1) {
                                                url = url.substring(0,
                                                        startIndex);
                                            }
                                            int extIndex = url.lastIndexOf(".");
                                            ext = extIndex > -1 ? url
                                                    .substring(extIndex)
                                                    : ext;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // index <= 0 covers no dot at all, or a dot at position 0.
                                        // lastIndex > index means the last dot is in a directory
                                        // name, as in /d/v1.2/game; both cases use the engine's
                                        // file name instead.
                                        if (index <= 0 || lastIndex > index) {
                                            newPath = DownloadManager.buildPathByName(task,
                                                    engineFileName);
                                        } else {
                                            String lowerOldPath = oldPath
                                                    .toLowerCase();
                                            if (!TextUtils.isEmpty(ext)
                                                    && !lowerOldPath.endsWith(ext
                                                    .toLowerCase())) {
                                                newPath = oldPath + ext;
                                            } else {
                                                newPath = oldPath;
                                            }
                                        }
                                    } else {
                                        newPath = oldPath;
                                    }

                                    // Renames only when the old file exists and the new name is
                                    // free; the new path is stored either way, even if no rename
                                    // happened.
                                    try {
                                        if (!TextUtils.isEmpty(oldPath)
                                                && !TextUtils.isEmpty(newPath)) {
                                            File oldf = new File(oldPath);
                                            File newf = new File(newPath);
                                            if (oldf.exists()
                                                    && !newf.exists()) {
                                                oldf.renameTo(newf);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    DatabaseManager
                                            .getInstance().updatePath(task.getType(),
                                            task.getId(), newPath);
                                    task.setPath(newPath);
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                if (task != null) {
                                    task.setState(STATE_DONE_LOCAL);
                                    DatabaseManager.getInstance().updateTask(task);
                                    if (tasks != null && tasks.contains(task)) {
                                        tasks.remove(task);
                                    }
                                    if (listener != null && task != null) {
                                        try {
                                            listener.onRemoved(task.getType(),
                                                    task.getId());
                                        } catch (Exception e) {
                                            LogUtil.debug(e);
                                        }
                                    }
                                    task.onDownloadComplete();
                                    try {
                                        if (listener != null) {
                                            listener.onCompleted(task.getType(),
                                                    task.getId());
                                        }
                                    } catch (Throwable tr) {
                                        tr.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        handleDownloadError(task, errorCode, sessionId);
                    }
                }

                // The engine session is always discarded here. On success, stopServiceIfIdle frees
                // runningTasks and may start the next queued task; on failure, handleDownloadError
                // has already dealt with runningTasks.
                com.nd.net.netengine.NetEngine.getInstance().removeSession(sessionId);
                if (task != null && errorCode == 0) {
                    stopServiceIfIdle(sessionId);
                }
            }
        });
        netEngine.setOnProgressListener(new com.nd.net.netengine.NetCallback.OnProgressListener() {
            @Override
            public void onProgress(int sessionId, int i) {
                if (listener != null) {
                    DownloadData task = runningTasks.get(sessionId);
                    if (task != null) {
                        try {
                            // Values above 1000 are passed on as 1000, so 1004 becomes 1000; lower
                            // values pass unchanged.
                            if (i > 1000) {
                                i = 1000;
                            }
                            listener.onProgress(task.getType(), task.getId(), i);
                        } catch (Exception e) {
                            LogUtil.debug(e);
                        }
                    }
                }
            }
        });
        netEngine.setOnErrorListener(new com.nd.net.netengine.NetCallback.OnErrorListener() {
            @Override
            public void onError(int sessionId, int errorCode, Exception e) {
                // A session missing from runningTasks gives a null task, which handleDownloadError
                // ignores.
                DownloadData task = runningTasks.get(sessionId);
                handleDownloadError(task, errorCode, sessionId);
                LogUtil.debug(e);
            }
        });
        netEngine.setOnCancelListener(new com.nd.net.netengine.NetCallback.OnCancelListener() {
            @Override
            public void onCancel(int sessionId) {
                DownloadData task = runningTasks.get(sessionId);
                if (task != null) {
                    try {
                        // pendingAction tells what the cancel was for. 1 removes the task and its
                        // .temp file; 2 requeues it as state 3; 3 leaves it paused. Any other
                        // value leaves the task as it is, but the session is still freed below.
                        switch (pendingAction) {
                            case STATE_PAUSED_LOCAL:
                                tasks.remove(task);
                                DatabaseManager.getInstance().deleteTask(task.getType(),
                                        task.getId(), task.getPath());
                                new File(task.getPath() + ".temp").delete();
                                if (listener != null) {
                                    listener.onRemoved(task.getType(),
                                            task.getId());
                                }
                                break;
                            case STATE_DONE_LOCAL:
                                task.setState(STATE_QUEUED);
                                DatabaseManager.getInstance().updateTask(task);
                                if (listener != null) {
                                    listener.onWaiting(task.getType(),
                                            task.getId());
                                }
                                // The state-4 task is found by list order, so it is the
                                // earliest-added started task, which then gets a fresh session
                                // under a new id.
                                DownloadData data = findTaskByState(
                                        STATE_DOWNLOADING, tasks);
                                if (data != null) {

                                    com.nd.net.netengine.NetEngine.getInstance()
                                            .setSpeedLimit(0);
                                    String url = null;
                                    url = data.getUrl();
                                    HashMap m = new HashMap();
                                    int newSessionId = startDownloadSession(
                                            url, data.getPath() + ".temp", false, m,
                                            netEngine, ApplicationInit.appContext);
                                    data.setSessionId(newSessionId);
                                    runningTasks.put(data.getSessionId(), data);
                                }
                                break;
                            case STATE_WAIT_LOCAL:
                                task.setState(STATE_PAUSED_LOCAL);
                                DatabaseManager.getInstance().updateTask(task);
                                if (listener != null) {
                                    listener.onPaused(task.getType(),
                                            task.getId());
                                }
                        }
                    } catch (Exception exception) {
                        LogUtil.debug(exception);
                    }
                    // Frees the cancelled session whatever the action was, which may start the
                    // first state-3 task or stop the service.
                    stopServiceIfIdle(sessionId);
                    pendingAction = -1;
                }
            }
        });
        netEngine.setOnSizeListener(new com.nd.net.netengine.NetCallback.OnSizeListener() {
            @Override
            public void onSizeChanged(int sessionId, long receivedSize,
                                      long expectedFileSize) {
                DownloadData task = runningTasks.get(sessionId);
                if (task != null) {
                    // Sizes are stored on the task as decimal strings and passed to the listener
                    // as longs; for example, 1048576 received of 2097152 expected becomes
                    // "1048576" and "2097152".
                    task.setDownloadedSize(Long.toString(receivedSize));
                    task.setTotalSize(
                            Long.toString(expectedFileSize));
                    if (listener != null) {
                        try {
                            listener.onSizeChanged(task.getType(),
                                    task.getId(), receivedSize,
                                    expectedFileSize);
                        } catch (Exception e) {
                            LogUtil.debug(e);
                        }
                    }
                }
            }

        });
        // After a restart, every loaded task is set to state 1 and saved, so nothing downloads
        // until a client resumes it, or the Wi-Fi receiver does for wifi-only tasks.
        for (DownloadData task : tasks) {
            if (task != null && task.getState() != STATE_PAUSED_LOCAL) {
                task.setState(STATE_PAUSED_LOCAL);
                DatabaseManager.getInstance().updateTask(task);
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.trace();
        unregisterNetworkReceiver();
        for (DownloadData task : tasks) {
            if (task != null
                    && (task.getState() == STATE_PENDING || task.getState() == STATE_ACTIVE_LOCAL)) {
                pendingAction = STATE_WAIT_LOCAL;
                com.nd.net.netengine.NetEngine.getInstance().cancel(
                        task.getSessionId(), netEngine);
                task.setState(STATE_PAUSED_LOCAL);
                DatabaseManager.getInstance().updateTask(task);
            }
            if (task != null && task.getState() == STATE_WAIT_LOCAL) {
                task.setState(STATE_PAUSED_LOCAL);
                DatabaseManager.getInstance().updateState(task.getType(),
                        task.getId(), STATE_PAUSED_LOCAL + "");
                DatabaseManager.getInstance().updateTask(task);
                if (listener != null) {
                    try {
                        listener.onPaused(task.getType(),
                                task.getId());
                    } catch (Exception e) {
                        LogUtil.debug(e);
                    }
                }
            }
        }
        // The engine is released after all cancels. tasks is emptied and nulled only when it had
        // entries, and the static runningTasks map is cleared so a later instance starts empty.
        com.nd.net.netengine.NetEngine.getInstance().release();
        if (tasks != null && tasks.size() > 0) {
            tasks.clear();
            tasks = null;
        }
        runningTasks.clear();
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.trace();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Reports the start to the push tracking helper before the base class handles it.
        PushAutoTrackHelper.onServiceStart(this, intent, startId);
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.trace();
        if (listener != null)
            listener = null;
        return false;
    }

    /**
     * 注册网络监听器
     */
    public void registerNetworkReceiver() {
        if (networkReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
        }
    }
}
