/*
 * Drives the bookshelf screen. The shelf list, checked items, current folder and edit flag live in
 * a BookShelfModel, and refreshView pushes them to the view after each change. Loading runs in
 * AsyncTasks on ThreadPools.executor: reloadBookShelf lists the current category, prepends
 * download records in the default category, queues a one-time scan of the storage directory, then
 * repairs covers and file paths and requests recommendation data. A bound DownloadService reports
 * events through downloadCallback, which is attached once the connection arrives and in onResume,
 * and detached in onPause. Deletes, moves, renames and drag gestures write group changes to
 * BookShelfDatabase before the list is rebuilt.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import lifecycle.AppLifecycleHelper;
import app.storage.StorageUtils;

import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.analytics.Analytics2;
import com.tormelin.bookshelf.BookShelfContract.BookShelfPresenter.PresenterCallback;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.bookshelf.synopsis.SynopsisHelper;
import com.tormelin.browser.filebrowser.FileBrowserManager;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ServiceConnector;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.database.BookShelfDatabase;
import com.tormelin.database.CursorDatabase;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadRecordDatabase;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.download.DownloadCallback;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadService;
import com.tormelin.download.DownloadServiceCallback;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.realvoice.VoiceUtil;
import com.tormelin.realvoice.receiver.RequestPlayStateReceiver;
import com.tormelin.storage.StorageManager2;
import com.tormelin.zone.ResTypeParser;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookShelfPresenter extends BasePresenter<BookShelfContract.BookShelfView, BookShelfContract.ShelfDataSource> implements BookShelfContract.Presenter {
    /**
     * paused and pauseTime are set in onPause and read in onResume to decide whether the shelf is
     * reloaded.
     */
    boolean paused = false;
    long pauseTime;

    /**
     * Guards scanLocalBooks so the storage scan is queued once. refreshOnShow clears it to allow
     * another scan, and while it is set a reload started by a scan cannot start a second scan.
     */
    private boolean started = false;

    /**
     * Binds DownloadManagerService in onCreate and is unbound in onDestroy.
     */
    ServiceConnector serviceConnector;

    private BookShelfDatabase database;
    /**
     * Stays null until the binding connects and is set back to null in onDestroy. Callers such as
     * updateDownload, startDownloads and pauseDownloads check it for null first.
     */
    private DownloadService downloadService = null;
    private com.tormelin.browser.filebrowser.FileBrowserManager fileBrowser;

    /**
     * Both are built in onCreate. filter is passed to the directory scan, and dragListener is
     * handed to the view on every refreshView.
     */
    BookFileFilter filter;
    DragListener dragListener;



    public BookShelfPresenter(BookShelfContract.BookShelfView view) {
        super(view);
    }

    @Override
    public void refreshCount() {
        // Reads every row of the cursor table in the background into a map keyed by the string in
        // column 1, with the int in column 8 as the value; a later row with the same key
        // overwrites an earlier one. An exception in the loop is logged, and the rows read so far
        // are still returned. On the main thread the map replaces the model's progress map and the
        // view is redrawn.
        new AsyncTask<Void, Void, HashMap<String, Integer>>() {
            @Override
            protected HashMap<String, Integer> doInBackground(Void... voids) {
                HashMap<String, Integer> result = new HashMap<String, Integer>();
                Cursor cursor = null;
                CursorDatabase cursorDatabase = null;
                try {
                    cursorDatabase = DatabaseManager.getCursorDatabase();
                    cursor = cursorDatabase.queryAll();
                    result.clear();
                    if (cursor != null) {
                        int count = cursor.getCount();
                        if (count > 0) {
                            cursor.moveToFirst();
                            for (int index = 0; index < count; index++) {
                                result.put(cursor.getString(1),
                                        cursor.getInt(8));
                                cursor.moveToNext();
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }finally {
                    if(cursorDatabase != null){
                        // closeCursor runs whenever the database was obtained, even if queryAll or
                        // a read threw.
                        cursorDatabase.closeCursor(cursor);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(HashMap<String, Integer> result) {
                getModel().setProgressMap(result);
                refreshView();
            }
        }.executeOnExecutor(ThreadPools.executor);
    }

    @Override
    public void showDeleteConfirm() {
        // With nothing checked only a hint is shown; otherwise the dialog receives the model's
        // live checked list.
        List<BookShelfItem> checkedItems = getModel().getCheckedItems();
        int count = checkedItems.size();
        if (count == 0) {
            getView().showMessageRes(R.string.no_book_select_hite);
        } else {
            getView().showDeleteDialog(checkedItems);
        }
    }

    @Override
    public void confirmDelete(final boolean backup) {
        // This is a copy of the model's checked list, read now and worked on in the background.
        // The model's list is cleared once the items are gone.
        final List<BookShelfItem> selected = new ArrayList<BookShelfItem>(getModel().getCheckedItems());
        // Each selected item is matched by name against the download records, which are reloaded
        // for every item. A match is removed from the download service. Any other item has its
        // real-voice playback stopped and its reading history saved through
        // BookPathUtil.saveItemHistory. Its last argument is true when backup is true and
        // otherwise follows the path's suffix, so a.ndl is passed true even without backup.
        new AsyncTask<Integer, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer... flags) {
                BookShelfItem item;
                DownloadData downloadData;
                for (int i = 0; i < selected.size(); i++) {
                    item = selected.get(i);
                    List<DownloadData> downloads = loadDownloadData();
                    downloadData = findDownloadByName(item.name, downloads);
                    if (downloadData != null) {
                        try {
                            // A failure removing one download is logged, and the loop goes on with
                            // the next item.
                            downloadService.deleteDownload(downloadData.getType(), downloadData.getId());
                        } catch (Exception e) {
                            LogUtil.logError(e);
                        }
                    } else {
                        // 停止正在播放的真人语音
                        RequestPlayStateReceiver.requestStop(getView().getContext(),item.bookId);
                        VoiceUtil.stopPlayback(item.bookId,false);
                        ReadingDatabase db = DatabaseManager.getReadingDatabase();
                        ReadRecordDatabase readDB = DatabaseManager.getReadRecordDatabase();
                        if(backup)
                            BookPathUtil.saveItemHistory(item, readDB, db, backup);
                        else
                            BookPathUtil.saveItemHistory(item, readDB, db, isNdlFile(item.path));
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // removeAll works by equality, so entries equal to a selected item leave the
                // visible list. Outside the default category, popFolders then deletes folders left
                // empty; if it deleted any, the shelf is reloaded instead of only redrawn.
                List<BookShelfItem> items = getModel().getItems();
                items.removeAll(selected);
                getModel().getCheckedItems().clear();
                boolean dirty = false;
                if (!getModel().isCategoryDefault()) {
                    dirty = popFolders();
                }
                getView().hideWaiting();
                if (dirty) {
                    reloadBookShelf();
                } else {
                    refreshView();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getView().showDefaultWaiting();
            }
        }.executeOnExecutor(ThreadPools.executor);
    }

    @Override
    public void moveTo(final String folder, final PresenterCallback callback) {
        // A snapshot of the checked items, so later changes to the model's checked list do not
        // alter what is moved.
        final List<BookShelfItem> checkedItems = new ArrayList<BookShelfItem>(getModel().getCheckedItems());
        new AsyncTask<Void, BookShelfItem, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Each moved item publishes progress and leaves the current list on the main
                // thread, so the view redraws as items move.
                for (int i = 0; i < checkedItems.size(); i++) {
                    BookShelfItem checkedItem = checkedItems.get(i);
                    // The group change is written through BookPathUtil.updateGroup on the
                    // background thread, one item at a time.
                    setItemGroup(checkedItem, folder);
                    publishProgress(checkedItem);
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean dirty) {
                // The checked list is cleared and, outside the default category, empty folders are
                // popped before the shelf is reloaded. The callback hears of success only after
                // the reload has been queued.
                super.onPostExecute(dirty);
                List<BookShelfItem> items = getModel().getItems();
                getModel().getCheckedItems().clear();
                getModel().setItems(items);
                if (!getModel().isCategoryDefault()) {
                    popFolders();
                }
                getView().hideWaiting();
                reloadBookShelf();
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            protected void onProgressUpdate(BookShelfItem... values) {
                super.onProgressUpdate(values);
                getModel().getItems().remove(values[0]);
                refreshView();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getView().showDefaultWaiting();
            }
        }.executeOnExecutor(ThreadPools.executor);
    }

    //是否是多点的自定义类型值
    boolean isSpecialItem(BookShelfItem item) {
        // Delegates entirely to ResTypeParser.isKnownId on the item's resType. onItemClick uses it
        // to send items to their actionUrl instead of the file browser.
        return ResTypeParser.isKnownId(item.resType);
    }

    @Override
    public void changeCover(int bookType) {
        // Acts only when exactly one item is checked; any other count logs a warning and returns.
        // The new bookType is stored together with the item's current bookState, and the view is
        // not redrawn here.
        List<BookShelfItem> checkedItems = getModel().getCheckedItems();
        if (checkedItems.size() != 1) {
            LogUtil.logWarning();
            return;
        }
        BookShelfItem item = checkedItems.get(0);
        item.bookType = bookType;
        if (database != null) {
            database.updateStatus(item.path, bookType, item.bookState);
        }
    }

    @Override
    public void setCustomCover(String name) {
        List<BookShelfItem> checkedItems = getModel().getCheckedItems();
        if (checkedItems.size() != 1) {
            LogUtil.logWarning();
            return;
        }
        // Same single-selection rule as changeCover. The cover path is kept on the item, and type
        // 6 with state 2 is set both in memory and in the database. The view is then redrawn and
        // told to open the item.
        BookShelfItem item = checkedItems.get(0);
        item.customCoverPath = name;
        item.bookType = 6;
        item.bookState = 2;
        if (database != null) {
            database.updateStatus(item.path, 6, 2);
        }
        refreshView();

        getView().onFolderOpened(item);
    }

    @Override
    public void openSingle() {
        List<BookShelfItem> checkedItems = getModel().getCheckedItems();
        BookShelfItem item;
        // A selection of zero items, or of more than one, does nothing.
        if (checkedItems.size() == 1) {
            item = checkedItems.get(0);
        } else {
            item = null;
        }
        if (item == null) {
            return;
        }
        // An item with resType 4399 gets a message instead of being opened.
        if (item.resType == 4399) {
            getView().showMessageRes(R.string.book_shelf_game_folder);
            return;
        }
        getView().onFolderOpened(item);
    }

    @Override
    public void rename(final BookShelfItem item, final String newName, final PresenterCallback callback) {
        // An empty or whitespace-only name fails at once, with the same-name message and the
        // callback's onFail, and no background work is started.
        if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(newName.trim())) {
            getView().showMessageRes(R.string.pad_edit_name_failed_for_same_name);
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void[] params) {
                String oldName = item.getFile().getName();
                String oldPath = item.path;

                // The new path keeps the old directory and swaps the last name, and a file also
                // keeps its extension. Example: the path /books/a.txt renamed to b gives
                // /books/b.txt, while a folder /books/old renamed to new gives /books/new.
                String newPath = oldPath.substring(0, oldPath.length() - oldName.length()) + newName;
                if (!item.isFolder()) {
                    int index = oldName.lastIndexOf('.');
                    newPath += (index >= 0) ? oldName.substring(index) : "";
                }

                File file = new File(newPath);
                // A regular file already at the new path, or a shelf name already used in the same
                // category, stops the rename. The message returned here is what onPostExecute
                // shows.
                if ((file.exists() && file.isFile())
                        || database.nameExists(item.category, newName)) {
                    return ResourceUtil.getString(R.string.pad_edit_name_failed_for_same_name);
                }

                // A pending download has its file moved and its path, name and time updated. A
                // folder updates its name and time; if the folder does not exist on disk, its path
                // is rebuilt as /category/newName. BookPathUtil.renameFolder then receives the
                // category read before the change.
                if (item.isPendingDownload()) {
                    item.path = newPath;
                    item.name = newName;
                    item.lastModified = System.currentTimeMillis();
                    BookPathUtil.renameBookFile(item, oldPath, newPath);
                } else if (item.isFolder()) {
                    String category = item.getCategory();
                    if (!item.getFile().exists()) {
                        item.path = "/" + item.category + "/" + newName;
                    }
                    item.name = newName;
                    item.lastModified = System.currentTimeMillis();
                    BookPathUtil.renameFolder(item, category, oldPath);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String msg) {
                // An empty message means success. When no callback was given, nothing is shown in
                // either case.
                boolean success = StringUtil.isEmpty(msg);
                if (callback != null) {
                    if (success) {
                        callback.onSuccess();
                        refreshView();
                    } else {
                        getView().showMessage(msg);
                        callback.onFail();
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.executor);
    }

    public void setItemGroup(BookShelfItem item, String path) {
        BookPathUtil.updateGroup(item, path, database);
    }

    @Override
    public void showMoveDialog() {
        // Needs at least one checked item. The view receives the checked list and the current
        // category through onShelfBooksLoaded.
        List<BookShelfItem> checked = getModel().getCheckedItems();
        if (checked.size() == 0) {
            getView().showMessageRes(R.string.no_book_select_hite);
            return;
        }
        getView().onShelfBooksLoaded(checked, getModel().getCategory());
    }

    /**
     * 刷新数据
     */
    @Override
    public void reloadBookShelf() {
        new AsyncTask<Void, Void, List<BookShelfItem>>() {
            @Override
            protected List<BookShelfItem> doInBackground(Void... voids) {
                // Download entries are added only in the default category, and a failure while
                // adding them still lets the listed items load.
                List<BookShelfItem> items = BookshelfManager.listItems(getModel().getCategory(), true);
                try{
                    appendDownloads(items);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returns at once after its first run until refreshOnShow clears started. This
                // keeps a scan that finds new books, and therefore calls reloadBookShelf, from
                // scanning again.
                scanLocalBooks();
                return items;
            }

            @Override
            protected void onPostExecute(List<BookShelfItem> items) {
                super.onPostExecute(items);
                try{
                    getView().hideWaiting();
                    // The model takes the new list before repairFilePaths copies it.
                    // setDownloadMode(false) then leaves edit mode on every reload, restarting
                    // downloads that were paused for it. Each reload also requests recommendation
                    // data.
                    getModel().setItems(items);
                    repairFilePaths(items);
                }catch (Exception e){
                    e.printStackTrace();
                }
                setDownloadMode(false);
                refreshView();
                refreshData();
            }
        }.executeOnExecutor(ThreadPools.executor);
    }

    @Override
    public void refreshData() {
        fetchNetworkBooks();
    }

    /**
     * 获取并刷新推荐书籍数据
     */
    private void fetchNetworkBooks() {
        // Without a logged-in session the request is put off. A background task sleeps one second
        // and then calls this method again on the main thread, repeating until SessionManager
        // reports a login.
        if (!SessionManager.isLoggedIn())
        {
            new AsyncTask()
            {
                @Override
                protected Object doInBackground(Object[] params)
                {
                    try
                    {
                        // An interrupt cuts the wait short, but the retry in onPostExecute still
                        // follows.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();

                        // Restore the interrupted status
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o)
                {
                    try{
                        fetchNetworkBooks();
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(ThreadPools.executor);
            return;
        }

        DataRequestManager manager = new DataRequestManager();
        // Request 3525 is built with NetWriter and loaded with the cache allowed. Only a
        // successful resultState reaches the view; any other state logs errMsg.
        String url = new NetWriter().url(3525);

        manager.loadAsyncWithCache(RefreshType.QT, 3525, url, ProtocolData.Response_3525.class, null, null, new DataListener<ProtocolData.Response_3525>() {
            @Override
            public void onPulled(int targetNdAction, ProtocolData.Response_3525 data, LoadOptions options) {
                if (data.resultState == BaseNdData.RESULT_SUCCSSED) {
                    //绑定数据
                    getView().onRecommendLoaded(data);
                } else {
                    LogUtil.logError(data.errMsg);
                }
            }

            @Override
            public void onError(int targetNdAction, int errorCode, LoadOptions options) {
                LogUtil.logError("errorCode:" + errorCode);
            }

            @Override
            public void onException(int targetNdAction, int errorCode, LoadOptions options, Throwable t) {
                DataListenerHelper.dispatchException(this, targetNdAction, errorCode, options, t);
            }
        }, true);
    }

    /**
     * Receives events from DownloadService once passed to setCallback. Handlers that act on an
     * item find shelf entries by case-insensitive id plus equal download type and change only
     * those. The size and byte events are ignored.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {

        @Override
        public void onDownloadSize(int type, String id, long size) throws RemoteException {

        }

        @Override
        public void onDownloadBytes(int type, String id, long current, long total) throws RemoteException {
        }

        @Override
        public void onDownloadStopped(int type, String id) throws RemoteException {
            // Stopped, started, failed and waiting events set statuses 1, 0, 5 and 3.
            // startDownloads, pauseDownloads and updateDownload read these same values.
            updateItemStatus(type, id, 1);
        }

        @Override
        public void onDownloadStarted(int type, String id) throws RemoteException {
            updateItemStatus(type, id, 0);
        }

        @Override
        public void onDownloadRemoved(int type, String id) throws RemoteException {
            // Matching entries are gathered first and removed afterwards, so the list is not
            // changed while it is being walked.
            List<BookShelfItem> items = getModel().getItems();
            List<BookShelfItem> deletes = new ArrayList<BookShelfItem>();

            for (int i = 0; i < items.size(); i++) {
                BookShelfItem item = items.get(i);
                if (id.equalsIgnoreCase(item.id) && type == item.downloadType) {
                    deletes.add(item);
                }
            }
            if (deletes.size() > 0) {
                items.removeAll(deletes);
                refreshView();
            }
        }

        @Override
        public void onDownloadProgress(int type, String id, int progress) throws RemoteException {

            List<BookShelfItem> items = getModel().getItems();
            boolean elementRemoved = false;
            for (int i = 0; i < items.size(); i++) {
                BookShelfItem item = items.get(i);
                if (id.equalsIgnoreCase(item.id) && type == item.downloadType) {
                    elementRemoved = true;
                    // Integer division by ten, so a progress of 735 becomes 73. The flag only
                    // records that some entry matched.
                    item.progress = progress / 10;
                }
            }

            if (elementRemoved) {
                refreshView();
            }
        }

        @Override
        public void onDownloadFailed(int type, String id) throws RemoteException {
            updateItemStatus(type, id, 5);
        }

        @Override
        public void onDownloadCompleted(int type, String id) throws RemoteException {
            List<BookShelfItem> items = getModel().getItems();
            BookShelfItem downloaded = null;
            // Only the first match is taken. It leaves the shelf list, and a toast joins its id
            // with the download_end text.
            for (int i = 0; i < items.size(); i++) {
                BookShelfItem item = items.get(i);
                if (id.equalsIgnoreCase(item.id) && type == item.downloadType) {
                    downloaded = item;
                    break;
                }
            }
            if (downloaded != null) {
                ToastUtil.showToast(downloaded.id + ResourceUtil.getString(R.string.download_end));
                getModel().getItems().remove(downloaded);
                refreshView();
            }
        }

        @Override
        public void onDownloadWaiting(int type, String id) throws RemoteException {
            updateItemStatus(type, id, 3);
        }

        @Override
        public void onDataChanged() throws RemoteException {
            reloadBookShelf();
        }

        // Sets the status on every matching entry, and redraws only if at least one matched.
        private void updateItemStatus(int type, String id, int status) {
            List<BookShelfItem> items = getModel().getItems();
            boolean elementRemoved = false;
            for (int i = 0; i < items.size(); i++) {
                BookShelfItem item = items.get(i);
                if (id.equalsIgnoreCase(item.id) && type == item.downloadType) {
                    elementRemoved = true;
                    item.status = status;
                }
            }

            if (elementRemoved) {
                refreshView();
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    public void removeRecommendedBooks(ProtocolData.Response_3009 data) {
        // Takes the first recommendation group not shown before; if none is left, nothing happens.
        ProtocolData.Response_3009_Item itemData = pickUnpushedItem(data);

        if (itemData != null) {
            DrawablePulloverHolder.getPullover();
            //删除已添加的图书

            List<BookShelfItem> shelfItems = getModel().getItems();
            // the answer may come before the shelf's first load: then there is nothing to drop
            int bookShelfItemCount = shelfItems == null ? 0 : shelfItems.size();
            if (bookShelfItemCount > 0) {
                // Books already on the shelf are dropped from the group before it is shown, by
                // comparing each shelf bookId with the decimal string of the book's id. Example: a
                // shelf item whose bookId is "42" removes a recommended book whose bookId is the
                // number 42. With an empty shelf, the whole group is shown.
                List<ProtocolData.Response_8002_Book> removedBooks = new ArrayList<ProtocolData.Response_8002_Book>();
                for (int i = 0; i < bookShelfItemCount; i++) {
                    for (int j = 0; j < itemData.books.size(); j++) {
                        if (!TextUtils.isEmpty(shelfItems.get(i).bookId)
                                && shelfItems.get(i).bookId.equals(String.valueOf(itemData.books.get(j).bookId))) {
                            removedBooks.add(itemData.books.get(j));
                        }
                    }
                }
                itemData.books.removeAll(removedBooks);
            }

            getView().showAdPanel(itemData);
        }
    }

    /**
     * 选择未推送过的推荐图书
     */
    public ProtocolData.Response_3009_Item pickUnpushedItem(final ProtocolData.Response_3009 data) {
        // Group ids already shown are kept in one preference string of the form /id1/id2. Adding a
        // trailing slash and searching for /id/ avoids partial matches. With /12/34 stored, id 3
        // is not found in /12/34/, so it is picked and stored as /12/34/3, while id 34 is skipped.
        // Each call records at most one id, as soon as that group is chosen.
        SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences("ad_push_id", Context.MODE_PRIVATE);
        String idsStr = pref.getString("push_id", "");

        if (data != null && data.items != null) {
            for (int i = 0; i < data.items.size(); i++) {
                if ((idsStr + "/").indexOf("/" + data.items.get(i).id + "/") == -1) {
                    pref.edit().putString("push_id", idsStr + "/" + data.items.get(i).id).apply();
                    return data.items.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public void requestPushBooks() {
        // Results come back through the main looper. loadAsyncWithCache is given the cache file
        // path computed for the same request number and response class. Each response first shows
        // the shelf ad and then runs the recommendation filter.
        DataRequestManager manager = new DataRequestManager(Looper.getMainLooper());
        String url = new NetWriter().url(3009);

        manager.loadAsyncWithCache(RefreshType.QT, 3009, url, ProtocolData.Response_3009.class, null,
                manager.getCacheFilePath(RefreshType.QT, 3009, null, null, ProtocolData.Response_3009.class),
                new DataListener<ProtocolData.Response_3009>() {
                    @Override
                    public void onPulled(int targetNdAction, ProtocolData.Response_3009 data, LoadOptions options) {
                        getView().showShelfAd(data.shelfAdInfo);
                        removeRecommendedBooks(data);
                    }

                    @Override
                    public void onError(int targetNdAction, int errorCode, LoadOptions options) {
                        LogUtil.logError("onError:" + errorCode);
                    }

                    @Override
                    public void onException(int targetNdAction, int errorCode, LoadOptions options, Throwable t) {
                        DataListenerHelper.dispatchException(this, targetNdAction, errorCode, options, t);
                    }
                }, true);
    }

    @Override
    public BookShelfContract.ShelfDataSource createModel() {
        return new BookShelfModel();
    }

    private String loadBookShelfPath() {
        // The saved last_BookShelfPath is used only when it starts with rootBookClass; a missing
        // path or one outside it falls back to the root.
        String root = AppConstants.rootBookClass;
        String path = StorageManager2.getPreferences().getString("last_BookShelfPath", null);
        return path != null && path.startsWith(AppConstants.rootBookClass) ? path : root;
    }

    public static boolean isNdlFile(String path) {
        // Case-insensitive suffix check, so Book.NDL matches; path must not be null.
        return path.toLowerCase().endsWith(".ndl");
    }

    private String parentPath(String currentFolder) {
        // Cuts at the last slash: a/b/c gives a/b, and a name with no slash gives an empty string,
        // which onBackPressed turns into rootBookClass.
        int index = currentFolder.lastIndexOf("/");
        return (index == -1) ? "" : currentFolder.substring(0, index);
    }

    private void setDownloadMode(boolean editMode) {
        // true runs startDownloads, which pauses running and waiting downloads and records them.
        // false runs pauseDownloads, which restarts those records whose status has become 1.
        getModel().setEditing(editMode);
        if (editMode) {
            startDownloads();
        } else {
            pauseDownloads();
        }
    }

    private void startDownloads() {
        List<BookShelfItem> items = getModel().getItems();
        List<BookShelfItem> displayItems = new ArrayList<BookShelfItem>();

        for (BookShelfItem item : items) {
            // Only download entries with status 0 or 3 are paused. Each is kept in displayItems
            // even when no service is bound, so pauseDownloads can find it later; a
            // RemoteException leaves it out. The local status is not changed here.
            if (StringUtil.isEmpty(item.id) || (item.status != 0 && item.status != 3)) {
                continue;
            }
            try {
                if (downloadService != null) {
                    downloadService.pauseDownload(item.downloadType, item.id);
                }
                displayItems.add(item);
            } catch (RemoteException e) {
                LogUtil.logError(e);
            }
        }
        getModel().setDisplayItems(displayItems);
    }

    private void pauseDownloads() {
        List<BookShelfItem> items = getModel().getDisplayItems();
        if (items.size() == 0) {
            return;
        }
        for (BookShelfItem item : items) {
            // Only entries whose status is 1 are restarted, and each is marked 0 locally. Status 1
            // comes from onDownloadStopped, updateDownload or the reload in collectDownloads. The
            // same list is then cleared and stored back, so the next call finds it empty.
            if (StringUtil.isEmpty(item.id) || item.status != 1) {
                continue;
            }
            try {
                if (downloadService != null) {
                    downloadService.startDownload(item.downloadType, item.id, item.name, item.downloadUrl);
                }
                item.status = 0;
            } catch (RemoteException e) {
                LogUtil.logError(e);
            }
        }
        items.clear();
        getModel().setDisplayItems(items);
    }

    /**
     * Walks up from the current folder, deleting empty folders, and shows the first non-empty one.
     */
    private boolean popFolders() {
        BookShelfItem item = getModel().getCurrentItem();
        boolean popped = false;
        while (true) {
            List<BookShelfItem> children;
            if (item == null) {
                children = null;
            } else {
                children = item.getChildren();
            }
            // The walk stops at null, at the default category, or at a folder with children. That
            // folder becomes current, with its children as the list; a null item resets the
            // category to rootBookClass with a null list. Example: in A/B whose last book was
            // removed, B is deleted and A is shown if it still holds items, and true is returned.
            if (item == null || getModel().isDefaultCategory(item.getCategory()) || children != null && children.size() > 0) {
                getModel().setCategory(item == null ? AppConstants.rootBookClass : item.getCategory());
                getModel().setCurrentItem(item);
                getModel().setItems(children);
                return popped;
            }
            BookShelfItem parent = item.getParent();
            // Each empty folder is deleted, and the walk goes on with the parent that was read
            // before the deletion, marking that the list changed.
            BookshelfManager.deleteFolder(item.path, true);
            item = parent;
            popped = true;
        }
    }

    private void refreshView() {
        try {
            // Sends the live model lists, category and edit flag to the view and re-attaches the
            // drag listener. Any exception from the view is printed and swallowed, so callers
            // never see it.
            getView().onShelfDataUpdated(getModel().getItems(), getModel().getCheckedItems(), getModel().getCategory(), getModel().isEditing());
            getView().setDragListener(dragListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void repairFilePaths(List<BookShelfItem> items) {
        // Covers and paths are fixed on a copy of the list, so the model's list can change on the
        // main thread while this task runs.
        final List<BookShelfItem> copy = new ArrayList<BookShelfItem>(items.size());
        copy.addAll(items);
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                boolean result = false;
                try {
                    for (BookShelfItem item : copy) {
                        if (item.isFolder()) {
                            result |= BookCoverManager.getInstance().refreshCover(getView().getContext(), item);
                        } else {
                            result |= BookCoverManager.getInstance().fetchCover(item);
                        }
                        // When the stored localPath differs from the normalized path, the file is
                        // copied to the normalized place only if that place is free and the
                        // current file exists. The database path and item.localPath change only
                        // once the copy exists.
                        final String localPath = BookPathUtil.normalizePath(item.path);
                        if (StringUtil.isEmpty(item.localPath) || localPath.equalsIgnoreCase(item.localPath)) {
                            continue;
                        }
                        File standFile = new File(localPath);
                        File currentFile = new File(item.localPath);
                        if (!standFile.exists() && currentFile.exists()) {
                            IoUtil.copyFile(currentFile, standFile);
                            if (standFile.exists()) {
                                database.updatePath(item.path, localPath);
                                item.localPath = localPath;
                                result |= true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // true if any cover changed or any file was copied. An exception ends the loop but
                // keeps what was found up to that point.
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                try {
                    // The Object result is read through its string form, so only a true result
                    // triggers refreshAdapter.
                    if (o != null && Boolean.valueOf(o.toString())) {
                        getView().refreshAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(ThreadPools.executor);
    }

    private void appendDownloads(List<BookShelfItem> items) {
        // Download entries appear only on the top-level shelf.
        if (getModel().isCategoryDefault()) {
            collectDownloads(items);
        }
    }

    private void collectDownloads(List<BookShelfItem> items) {
        List<DownloadData> downloadDataList = loadDownloadData();
        if (downloadDataList != null) {
            for (int j = 0; j < downloadDataList.size(); j++) {
                DownloadData downloadData = downloadDataList.get(j);
                // A record with status 5 is set to 1 and saved before its item is built, so it
                // carries the same status that onDownloadStopped gives.
                if(downloadData != null && downloadData.getStatus() == 5){
                    downloadData.setStatus(1);
                    DatabaseManager.getDownloadManager().updateDownloadData(downloadData);
                }
                if (downloadData != null) {
                    // The record name is used as a file path. Its absolute form becomes the item
                    // path, and its file name, passed through nameFromFile, becomes the display
                    // name.
                    File newDownload = new File(downloadData.getName());
                    BookShelfItem item = new BookShelfItem(newDownload.getAbsolutePath());
                    item.category = AppConstants.rootBookClass;
                    item.type = 2;
                    item.name = BookPathUtil.nameFromFile(newDownload.getName());
                    item.id = downloadData.getId();
                    item.status = downloadData.getStatus();
                    item.downloadUrl = downloadData.getDownloadUrl();
                    item.downloadType = downloadData.getType();
                    item.progress = downloadData.getProgress() / 10;

                    // Each entry is inserted at index 0, so downloads end up in reverse record
                    // order ahead of all listed books: records d1, d2 give d2, d1, then the books.
                    items.add(0, item);
                }
            }
        }
    }

    private List<DownloadData> loadDownloadData() {
        List<DownloadData> downloads = new ArrayList<DownloadData>();
        // Returns a fresh list of every download record except those of type 19.
        for (DownloadData data : DatabaseManager.getDownloadManager().getAllDownloads()) {
            if (data.getType() != 19) {
                downloads.add(data);
            }
        }
        return downloads;
    }

    /**
     * 检测路径和路径下的文件，如果有新增的文件，将其加入到数据库中
     */
    private void scanLocalBooks() {
        // Later calls return at once until refreshOnShow resets started. The flag is set right
        // after the task is queued, before the scan ends, so a reload started by this scan finds
        // it set.
        if (started) {
            return;
        }
        new AsyncTask<File, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(File... params) {
                File libRoot = new File(StorageUtils.ensureStorageDir());
                // The shelf is reloaded only when the scan reports a change.
                return BookPathUtil.scanDirectory(libRoot, filter);
            }

            @Override
            protected void onPostExecute(Boolean dirty) {
                if (dirty) {
                    reloadBookShelf();
                }
            }
        }.executeOnExecutor(ThreadPools.executor, new File[]{});
        started = true;
    }

    @Override
    public void onItemClick(final BookShelfItem item) {
        // Branches are tried in order. Edit mode only toggles the check, the last-added entry
        // shows a guide, and a game book opens the game center. An item with a download id pauses,
        // starts or cancels that download.
        if (getModel().isEditing()) {
            getModel().toggleChecked(item);
        } else if(getModel().isLastAddBook(item)){
            getView().showBookGuideDialog();
        }else  if(BookShelfActions.isGameBook(item)){
            getView().openGameCenter();
        }else if(!StringUtil.isEmpty(item.id)){
            updateDownload(item);
            refreshView();
        }else{
            try {
                // A numeric bookId below zero opens the new-user gift from actionUrl and unlocks
                // the record. A bookId that is not a number throws, is printed, and the click goes
                // on to the checks below.
                if(!TextUtils.isEmpty(item.bookId) && Long.parseLong(item.bookId) < 0){
                    getView().openNewUserGift(item.actionUrl);
                    DatabaseManager.getBookShelfDatabase().updateLocked(item.path,item.bookId,false);
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if(isSpecialItem(item)){

                // For ID_FIRST and 250252, the cursor record is deleted under the bookId with the
                // RealVoiceActivity prefix removed. Then 250250, 250251 and 250252 show
                // no_feature, and any other known type runs its actionUrl.
                if(item.resType == ResTypeParser.ID_FIRST || item.resType == 250252){
                    DatabaseManager.getCursorDatabase().deleteRecord(item.bookId.replace(RealVoiceActivity.ID_PREFIX,""));
                }
                if (item.resType == 250250 || item.resType == 250251 || item.resType == 250252)
                    ToastUtil.showToast(R.string.no_feature);
                else {
                    getView().executeAction(item.actionUrl);
                }
            }else if (item.isPendingDownload() && !item.isLoaded()) {
                // A pending download that has not been loaded offers to clear the entry instead of
                // opening it.
                getView().showClearBadBookPrompt(item);
            } else if (item.isFolder()) {
                //更改文件夹的导入标签
                if (item.importType == BookshelfManager.BookshelfImportType.NEW) {
                    BookshelfManager.clearNewFlag(item.path);
                }
                openFolder(item);
            } else {
                // Opening a book clears its tag in memory and in the database and records
                // statistics. It then opens the file, resets readFlag and drops the book's entry
                // from the progress map.
                if(!TextUtils.isEmpty(item.tag)){
                    BookShelfDatabase db = DatabaseManager.getBookShelfDatabase();
                    db.updateTag(item.bookId,null);
                    item.tag = null;
                    refreshView();
                }

                if (SynopsisHelper.isSynopsisFile(item.getFile())) {
                    ClickStatistics.recordClick(getView().getContext(), "SJ-ZJ-001", "书架-装机推书籍打开");
                }

                AppLifecycleHelper.recordLaunch();

                Analytics2.report("Click", item.bookId, "20050000");

                fileBrowser.open(item.getFile(), true);
                item.readFlag = 0;
                getModel().removeProgress(item.bookId);
                refreshView();
            }
        }
    }

    /**
     * Acts on the status stored in the download database, not on the item's copy. Status 0 pauses
     * the download and marks 1; 1 or 5 starts it again and marks 3; 3 cancels it and marks 0; any
     * other value does nothing. Without a bound service or a matching record, nothing changes.
     */
    private void updateDownload(BookShelfItem item) {
        if (downloadService == null) {
            return;
        }
        DownloadData downloadData = findDownloadById(item.id);
        if (downloadData == null) {
            return;
        }
        try {
            switch (downloadData.getStatus()) {
                case 0:
                    downloadService.pauseDownload(downloadData.getType(), downloadData.getId());
                    item.status = 1;
                    break;
                case 1:
                case 5:
                    downloadService.startDownload(downloadData.getType(), downloadData.getId(),
                            downloadData.getName(), downloadData.getDownloadUrl());
                    item.status = 3;
                    break;
                case 3:
                    downloadService.cancelDownload(downloadData.getType(), downloadData.getId());
                    item.status = 0;
                default:
                    break;
            }
        } catch (RemoteException e) {
            LogUtil.logError(e);
        }
    }

    private DownloadData findDownloadById(String id) {
        // Case-insensitive id match over the records of every type but 19; the first hit wins.
        List<DownloadData> downloads = loadDownloadData();
        for (DownloadData downloadData : downloads) {
            if (downloadData.getId().equalsIgnoreCase(id)) {
                return downloadData;
            }
        }
        return null;
    }

    private DownloadData findDownloadByName(String name, List<DownloadData> downloads) {
        // Matches the record name against the given name, ignoring case. Null records are skipped,
        // and the first hit wins.
        if (downloads != null && downloads.size() > 0) {
            for (int i = 0; i < downloads.size(); i++) {
                DownloadData data = downloads.get(i);
                if ((data != null) && (data.getName().equalsIgnoreCase(name))) {
                    return data;
                }
            }
        }
        return null;
    }

    private void openFolder(BookShelfItem item) {
        // A null or non-folder item is only logged. Otherwise the folder's category and the item
        // become current before the reload, which then lists that category.
        if (item == null || !item.isFolder()) {
            LogUtil.logError("错误的调用， item 不是文件夹类型数据");
            return;
        }

        getModel().setCategory(item.getCategory());
        getModel().setCurrentItem(item);
        reloadBookShelf();
    }

    @Override
    public void resetSelection() {
        getModel().toggleSelectAll();
        refreshView();
    }

    @Override
    public void createFolder(String name, PresenterCallback callback) {
        // groupExists is checked with category/name, while the group is created under
        // /category/name; the checked items are then moved into category/name. When the group
        // exists or createGroup returns null, the callback is not called; an exception reports
        // onFail.
        String category = getModel().getCategory();
        String path = category + "/" + name;
        try {
            if (DatabaseManager.getBookShelfDatabase().groupExists(path)) {
                getView().showMessage(getView().getContext().getString(R.string.group_exist));
            } else {
                String cate = "/" + category + "/" + name;
                BookShelfItem newGroup = DatabaseManager.getBookShelfDatabase().createGroup(cate, name, category);
                if (newGroup == null) {
                    getView().showMessageRes(R.string.operate_fail);
                } else {
                    // After the group is created, the checked items move into it and
                    // moveTo reports to the callback.
                    moveTo(path, callback);
                }
            }
        } catch (Exception error) {
            LogUtil.logError(error);
            callback.onFail();
        }
    }

    @Override
    public void goUpLevel() {
        // Only the title shows the parent path; the model's category is not changed here.
        String parent = parentPath(getModel().getCategory());
        getView().updateTitleLabel(parent);
    }

    @Override
    public void setSelectMode(boolean editing, BookShelfItem item) {
        // Checks are cleared first, so a passed item ends up as the only one checked. The download
        // mode follows the editing flag before the redraw.
        getModel().clearChecked();
        if (item != null) {
            getModel().toggleChecked(item);
        }
        getModel().setEditing(editing);
        setDownloadMode(editing);
        refreshView();
    }

    @Override
    public void removeInvalidBooks() {
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Goes over every database item and saves history, with backup true, for pending
                // downloads that were never loaded. An exception stops the loop at that item. The
                // wait indicator is shown before and hidden after, followed by a full reload.
                ArrayList<BookShelfItem> items = database.getAllItems();
                ReadRecordDatabase readDB = DatabaseManager.getReadRecordDatabase();
                ReadingDatabase db = DatabaseManager.getReadingDatabase();
                if (items != null) {
                    int i = 0;
                    try {
                        for (; i < items.size(); i++) {
                            BookShelfItem item = items.get(i);
                            if (item.isPendingDownload() && !item.isLoaded()) {
                                BookPathUtil.saveItemHistory(item, readDB, db, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                getView().hideWaiting();
                reloadBookShelf();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getView().showDefaultWaiting();
            }
        }.executeOnExecutor(ThreadPools.executor);
    }

    @Override
    public boolean onBackPressed() {
        // Edit mode ends first, since setDownloadMode(false) also clears the editing flag.
        // Otherwise a subfolder steps to its parent. true means the press was consumed; only the
        // default category returns false.
        if (getModel().isEditing()) {
            setDownloadMode(false);
            refreshView();
            return true;
        } else if (!getModel().isCategoryDefault()) {
            // Example: category Books/A/B goes to Books/A, and a category with no slash goes to
            // rootBookClass.
            String parent = parentPath(getModel().getCategory());
            parent = TextUtils.isEmpty(parent) ? AppConstants.rootBookClass : parent;
            getModel().setCategory(parent);
            reloadBookShelf();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The service field is cleared before unbinding. Any exception is printed, and
            // super.onDestroy still runs.
            downloadService = null;
            serviceConnector.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The field is read into a local once. Detaching the callback stops download events while
        // paused, and the pause time feeds the reload check in onResume.
        DownloadService service = downloadService;
        if (service != null) {
            try {
                service.setCallback(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        paused = true;
        pauseTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        // The callback is attached again first. Example: returning after 5000 ms outside edit mode
        // reloads, while returning after 2000 ms does not; paused is reset either way.
        DownloadService service = downloadService;
        if (service != null) {
            try {
                service.setCallback(downloadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // reload when returning after more than three seconds outside edit mode
        if (paused && System.currentTimeMillis() - pauseTime > 3000L && !getModel().isEditing()) {
            reloadBookShelf();
        }
        paused = false;
    }

    @Override
    public void onFolderItemClick(BookShelfItem item) {
        BookPathUtil.openItemMenu(getView().getContext(), item);
    }

    @Override
    public void refreshOnShow(){
        // Clearing started lets scanLocalBooks queue a new storage scan.
        started = false;
        scanLocalBooks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the last category, then binds the download service. The callback is attached
        // only after the connection reports in.
        String category = loadBookShelfPath();
        getModel().setCategory(category);

        serviceConnector = new ServiceConnector(activity, DownloadManagerService.class);
        database = DatabaseManager.getBookShelfDatabase();
        DownloadServiceCallback serviceCallback = new DownloadServiceCallback() {
            @Override
            public void onConnected() {
                super.onConnected();
                try {
                    // downloadService is assigned before setCallback, so a RemoteException there
                    // leaves the service set but without a callback until onResume.
                    downloadService = getService();
                    downloadService.setCallback(downloadCallback);
                } catch (RemoteException e) {
                    LogUtil.logError(e);
                }
            }
        };
        try {
            serviceConnector.bind(serviceCallback);
        } catch (Throwable e) {
            LogUtil.logError(e);
        }
        // The view's context must be an Activity for this cast to succeed.
        fileBrowser = FileBrowserManager.getInstance((Activity) getView().getContext());

        String[] bookShelfFilters = getView().getContext().getResources().getStringArray(R.array.bookShelfFilter);
        String[] accept = getView().getContext().getResources().getStringArray(R.array.bookShelfIncludeFolder);
        String[] pullover = getView().getContext().getResources().getStringArray(R.array.list_file);

        // The three string arrays, bookShelfFilter, bookShelfIncludeFolder and list_file, build
        // the filter used by the storage scan.
        filter = new BookFileFilter(bookShelfFilters, accept, pullover);
        dragListener = new DragListener() {
            @Override
            public void onDragStart(int since, int to) {
            }

            @Override
            public void onDrop(int since, int to) {
                // An index outside the list ends the drop. Both items must be movable. Dropping
                // onto a book creates a new group holding both items; dropping onto a folder moves
                // the dragged item into that folder.
                List<BookShelfItem> items = getModel().getItems();
                int count = items.size();
                String category = getModel().getCategory();
                if (count <= since || count <= to)
                    return;
                final BookShelfItem fromItem = items.get(since);
                BookShelfItem toItem = items.get(to);
                if (fromItem.isMovable() && toItem.isMovable()) {
                    List<BookShelfItem> checkedItems = getModel().getCheckedItems();
                    if (!toItem.isFolder()) {
                        String base = getModel().getCategory() + "/" + activity.getString(R.string.pad_create_folder);
                        int index = 0;
                        while (true) {
                            // The name is the category, a slash, the pad_create_folder text and,
                            // from the second try on, a number: base, base1, base2 and so on until
                            // groupExists is false.
                            String newDir = base + (index > 0 ? String.valueOf(index) : "");
                            if (!database.groupExists(newDir)) {
                                if (newDir != null) {
                                    // 创建并修改分组目录
                                    BookPathUtil.moveItemToFolder(items, since, newDir, database);
                                    BookPathUtil.moveItemToFolder(items, to, newDir, database);
                                    // 清楚出临时选中项目
                                    checkedItems.remove(fromItem);
                                    checkedItems.remove(toItem);
                                    items.remove(fromItem);
                                    items.remove(toItem);
                                    // 将项目添加到新建的目录中
                                    int tag = since > to ? to : since;
                                    // Example: category Books with newDir Books/X2 gives the name
                                    // X2.
                                    String name = newDir.substring(category.length() + 1);  // 文件夹的显示名只是文件夹完整名去除屏显的category
                                    toItem = database.createGroup("/" + category + "/" + name, name, category);
                                    // The new group takes the lower of the two original indexes,
                                    // so dragging index 5 onto 2 places it at 2. Items before that
                                    // index were not removed, so the slot still sits where the
                                    // earlier item was.
                                    items.add(tag, toItem);
                                }
                                break;
                            } else {
                                index++;
                            }
                        }
                    } else {
                        // 将文件移入文件夹时，若文件夹里有相同名字的文件名，则不能移入
                        if (database.nameExists(toItem.getCategory(), fromItem.name)) {
                            getView().showMessageRes(R.string.pad_move_file_failed_for_same_name);
                            return;
                        }
                        BookPathUtil.moveItemToFolder(items, since, toItem.getCategory(), database);
                        items.remove(fromItem);
                        checkedItems.remove(fromItem);
                    }
                    final BookShelfItem movedItem = toItem;
                    // The cover of the new group, or of the target folder, is rebuilt in the
                    // background, and the view is redrawn again only if it changed. The
                    // refreshView right after shows the move at once.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void[] params) {
                            return BookCoverManager.getInstance().refreshCover(activity, movedItem);
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            if (aBoolean) {
                                refreshView();
                            }
                        }
                    }.executeOnExecutor(ThreadPools.executor);
                    refreshView();
                }
            }

            @Override
            public void onReorder(int since, int to) {
                List<BookShelfItem> items = getModel().getItems();
                // Removing before inserting means the target index is read against the shortened
                // list: moving 0 to 3 in [a,b,c,d] gives [b,c,d,a].
                BookShelfItem itemSince = items.remove(since);
                items.add(to, itemSince);
            }

            @Override
            public boolean canDrop(int since, int to) {
                // The same index, an index out of range or an unmovable item refuses the drop. A
                // folder target that already holds the dragged name refuses it with a message.
                if (since == to) {
                    return false;
                }
                List<BookShelfItem> items = getModel().getItems();
                int count = items.size();
                if (count > since && count > to) {
                    BookShelfItem fromItem = items.get(since);
                    BookShelfItem toItem = items.get(to);
                    if (fromItem.isMovable() && toItem.isMovable()) {
                        if (toItem.isFolder() && database.nameExists(toItem.getCategory(), fromItem.name)) {    // 将文件移入文件夹时，若文件夹里有相同名字的文件名，则不能移入
                            getView().showMessageRes(R.string.pad_move_file_failed_for_same_name);
                            return false;
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public int onDragOut(BookShelfItem dragBookShelfItem, int to) {
                if (dragBookShelfItem == null)
                    return 0;
                List<BookShelfItem> items = getModel().getItems();
                // The name check runs against the item's parent path. On success the item is
                // regrouped there, its old group is removed from the database and the list if no
                // children are left, and the item is inserted at to. The target index is returned
                // whether or not the move happened; a null item returns 0.
                if (database.nameExists(dragBookShelfItem.getParentPath(), dragBookShelfItem.name)) {  // 文件从文件夹中拖出时，如果书架有相同名字的文件名，则不能拖出
                    getView().showMessageRes(R.string.pad_move_out_file_failed_for_same_name);
                } else {
                    BookShelfItem dragGroup = dragBookShelfItem.getParent();

                    BookPathUtil.updateGroup(dragBookShelfItem, dragBookShelfItem.getParentPath(), database);

                    List<BookShelfItem> groupChildren = dragGroup == null ? null : dragGroup.getChildren();
                    if (dragGroup != null && (groupChildren == null || groupChildren.size() == 0)) {
                        getModel().getCheckedItems().remove(dragGroup);
                        database.deleteItem(dragGroup.path);
                        items.remove(dragGroup);
                    }
                    items.add(to, dragBookShelfItem);
                }
                return to;
            }
        };
    }
}
