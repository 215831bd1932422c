/*
 * Loads reading-history records from ReadRecordDatabase into ItemData lists, puts them newest
 * first by their label time, and reopens a chosen record in the matching reader. Each loader walks
 * its cursor from the last row back to the first, merges local and online rows into one list, and
 * sorts it with sortByTime before returning it, or returns null when no row was read.
 * openChapterRecord either hands a reader intent back to the calling screen as its result, or
 * finishes an open viewer, calls openRecord and may finish the current screen. openRecord chooses
 * how to launch from the record's summary and file extension, and showOperationDialog leads
 * through confirm and menu dialogs to the onItemAction, onDeleteOne and onDeleteAll hooks, which
 * are empty in this class.
 */
package com.tormelin.favorite;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.ContentType;
import com.tormelin.R;
import com.tormelin.bookread.text.ReaderIntentFactory;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.compressfile.CompressFileContents;
import com.tormelin.browser.compressfile.CompressFileReader;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.browser.sort.FileNameComparator;
import com.tormelin.changdulib.parser.umd.UmdParser;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.widget.dialog.ActionDialog;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadRecordDatabase;
import com.tormelin.mainutil.CompressFileOpener;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.utils.dialog.ConfirmDialog;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.NovelZoneHelper;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.item.ItemData;
import app.storage.StorageUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteListPresenter extends FavoriteBase {
    // 操作删除
    protected static final int OPERATION_DELETE = 0;
    // 操作删除所有
    protected static final int OPERATION_DELETE_ALL = 1;
    // 操作菜单
    protected static final int OPERATION_MENU = 2;

    public static final String SHOW_NAME_KEY = "showName";

    /**
     * Empty in this class; the OPERATION_MENU handler in showOperationDialog has a branch that
     * calls it with the record the menu was opened for.
     */
    public void onItemAction(ItemData data) {

    }

    /**
     * Does nothing here; showOperationDialog calls it only after the confirm button of the
     * delete-all dialog, passing the record that dialog was opened for.
     */
    public void onDeleteAll(ItemData data) {

    }

    /**
     * Does nothing here; showOperationDialog calls it only after the confirm button of the
     * single-delete dialog, passing that record.
     */
    public void onDeleteOne(ItemData data) {

    }

    /**
     * 打开记录
     *
     * @param data 要打开的记录
     */
    private void openRecord(ItemData data) {
        // A null record opens nothing and shows no message.
        if (data == null) {
            return;
        }

        // The record's key is stored against its path before any launch, and any key stored for
        // that path is cleared when the record carries none.
        String key = data.getKey();
        if (!TextUtils.isEmpty(key)) {
            BookshelfManager.setKey(data.getAuthor(), key);
        } else {
            BookshelfManager.clearKey(data.getAuthor());
        }

        // A non-empty summary sends the record to NdActionDispatcher and returns, without checking
        // that a local file exists.
        String summary = data.getSummary();
        if (!TextUtils.isEmpty(summary)) {
            NdActionDispatcher.forActivity(activity).dispatch(data);
            return;
        }

        // The author field holds the book's absolute path; if no file is there, a toast is shown
        // and nothing opens.
        File f = new File(data.getAuthor());
        if (!f.exists()) {
            ToastUtil.showToast(R.string.common_message_fileNotExist);
            return;
        }
        Bundle bundle = new Bundle();
        Intent intent = null;
        String fileName = data.getAuthor();// 文件绝对路径
        // Takes the text from the last dot and lowercases it, e.g. "/sdcard/Book.TXT" gives
        // ".txt". With no dot, the index is clamped to 0, so the whole path is compared and
        // matches no branch; any extension not handled below also opens nothing.
        int nExtension = Math.max(0, fileName.lastIndexOf('.'));
        String subStr = fileName.substring(nExtension).toLowerCase();
        if (subStr.equals(".txt")) {
            // Reader extras: absolutePath from author, location from lastModified, sectOffset from
            // rank, actualOffset from count; the loaders below fill these from cursor columns 2, 3
            // and 13.
            intent = new ReaderIntentFactory.ReaderLaunchBuilder(activity).build();
            bundle.putString("absolutePath", data.getAuthor());
            bundle.putLong("location", data.getLastModified());
            bundle.putInt("sectOffset", data.getRank());
            bundle.putInt("actualOffset", data.getCount());
            intent.putExtras(bundle);
            NovelZoneHelper.clearCache();
            activity.startActivity(intent);
        } else if (subStr.equals(".zip")) {
            // 该机型不打开zip文件
            if ("SM-N7507".equalsIgnoreCase(Build.MODEL)) {
                return;
            }
            // .zip文件处理
            CompressFileContents cfc = CompressFileReader.open(fileName);
            // The two lists filled below run in parallel: slot i of filePathList and of
            // compressEntryIdList describe the same kept entry.
            ArrayList<IconifiedFileItem> zipFileList = new ArrayList<>();
            ArrayList<String> filePathList = new ArrayList<>();
            ArrayList<String> compressEntryIdList = new ArrayList<>();
            ArrayList<String> fileList = cfc.getFiles();
            ArrayList<String> compressEntryNameList = cfc.getEntryNames();
            // If the archive yields no file list or no entry names, the method returns without
            // opening anything.
            if (null == fileList) {
                return;
            }
            if (null == compressEntryNameList) {
                return;
            }
            // fileList is sorted in place and passed whole as "fileList", separate from the
            // filtered entries below.
            Collections.sort(fileList, new FileNameComparator(activity));
            // Only entries ending in an HTML or text ending from the resource arrays are kept, and
            // each remembers its index i in the unsorted entry-name list, which is the value
            // compared with data.getIndex().
            for (int i = 0; i < compressEntryNameList.size(); i++) {
                String fName = compressEntryNameList.get(i);
                if (AppUtil.endsWithAnyResource(fName, R.array.fileEndingHTML)
                        || AppUtil.endsWithAnyResource(fName,
                        R.array.fileEndingText)) {
                    IconifiedFileItem iconifiedFileItem = new IconifiedFileItem(fName);
                    iconifiedFileItem.setPosition(i);
                    zipFileList.add(iconifiedFileItem);
                }
            }
            // zip文件排序
            Collections.sort(zipFileList, new FileNameComparator(activity));
            // Stays -1 if no kept entry has the record's index. For example, if after sorting the
            // kept entries hold original positions [2, 0] and data.getIndex() is 0, filePosition
            // becomes 1.
            int filePosition = -1;
            for (int i = 0; i < zipFileList.size(); i++) {
                filePathList.add(zipFileList.get(i).getFilePath());
                compressEntryIdList.add(Integer.toString(zipFileList.get(i)
                        .getPosition()));
                if (zipFileList.get(i).getPosition() == data.getIndex()) {
                    filePosition = i;
                }
            }
            // The zip launch adds the chapter name and index, the "RARBrowser" origin, the
            // parallel entry lists, filePosition and the archive path to the usual reader extras.
            intent = new ReaderIntentFactory.ReaderLaunchBuilder(activity).build();

            bundle.putString("chapterName", data.getHint());
            bundle.putString("absolutePath", data.getAuthor());
            bundle.putLong("location", data.getLastModified());
            bundle.putInt("sectOffset", data.getRank());
            bundle.putInt("actualOffset", data.getCount());
            bundle.putInt("chapterIndex", data.getIndex());
            bundle.putString("from", "RARBrowser");
            bundle.putStringArrayList("filePathList", filePathList);
            bundle.putStringArrayList("fileList", fileList);
            bundle.putStringArrayList("compressEntryIdList",
                    compressEntryIdList);
            bundle.putInt("filePosition", filePosition);
            bundle.putString("compressFileAbsolutePath", fileName);

            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (subStr.equals(".rar")) {
            // RAR records are opened by CompressFileOpener; both callbacks are empty, so nothing
            // more happens here on success or failure.
            CompressFileOpener.openChapterFromRecord(activity, data, new CompressFileOpener.OpenCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }
            });
        } else if (subStr.equals(".html") || subStr.equals(".htm")) {
            // HTML records use the same extras as text plus chapterIndex, without clearing the
            // NovelZoneHelper cache.
            intent = new ReaderIntentFactory.ReaderLaunchBuilder(activity).build();
            bundle.putString("absolutePath", data.getAuthor());
            bundle.putLong("location", data.getLastModified());
            bundle.putInt("sectOffset", data.getRank());
            bundle.putInt("actualOffset", data.getCount());
            bundle.putInt("chapterIndex", data.getIndex());
            intent.putExtras(bundle);
            activity.startActivity(intent);

        } else if (subStr.equals(".chm")) {
            // CHM records get the same extras as HTML.
            intent = new ReaderIntentFactory.ReaderLaunchBuilder(activity).build();

            bundle.putString("absolutePath", data.getAuthor());
            bundle.putLong("location", data.getLastModified());
            bundle.putInt("sectOffset", data.getRank());
            bundle.putInt("actualOffset", data.getCount());
            bundle.putInt("chapterIndex", data.getIndex());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (subStr.endsWith(".umd")) {
            // 自动加载上次保存的书签
            UmdParser umd = new UmdParser(data.getAuthor());
            // Only UMD format version 1 launches the reader; any other version opens nothing.
            if (umd.getFormatVersion() == 1) {
                intent = new ReaderIntentFactory.ReaderLaunchBuilder(activity).build();
                bundle.putString("chapterName", data.getHint());
                bundle.putString("absolutePath", data.getAuthor());
                bundle.putLong("location", data.getLastModified());
                bundle.putInt("sectOffset", data.getRank());
                bundle.putInt("actualOffset", data.getCount());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        } else if (subStr.endsWith(".epub")) {
            // 自动加载上次保存的书签
            intent = new ReaderIntentFactory.ReaderLaunchBuilder(activity).build();
            // EPUB records get the same extras as HTML, including chapterIndex.
            bundle.putString("absolutePath", data.getAuthor());
            bundle.putLong("location", data.getLastModified());
            bundle.putInt("sectOffset", data.getRank());
            bundle.putInt("actualOffset", data.getCount());
            bundle.putInt("chapterIndex", data.getIndex());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }

    }

    /**
     * Returns null when both queries give no rows, or when an exception comes before any list is
     * made. Local rows fill columns 0 to 6; online rows also read the key from column 7.
     */
    protected final ArrayList<ItemData> loadAllRecords() {
        ArrayList<ItemData> recordList = null;
        Cursor c = null;
        try {
            ReadRecordDatabase db = DatabaseManager.getReadRecordDb();
            c = db.getLocalRecordGroups();
            if (c != null && c.getCount() > 0) {
                // Rows are read from the last to the first, so they enter the list in reverse
                // cursor order.
                int recordCount = c.getCount();
                // 从最后一条开始倒序读取
                c.moveToLast();
                recordList = new ArrayList<>();
                for (int i = 0; i < recordCount; i++) {
                    ItemData record = new ItemData();
                    record.setAuthor(c.getString(0));
                    record.setPosition(c.getInt(1));
                    record.setTimestamp(c.getLong(2));
                    record.setHint(c.getString(3));
                    record.setSummary(c.getString(4));
                    record.setIconName(c.getString(5));
                    record.setIndex(c.getInt(6));
                    recordList.add(record);
                    c.moveToPrevious();
                }

            }
            // The local cursor is closed here because c is then reused for the online query; the
            // finally block closes only the cursor c holds last.
            if (c != null && !c.isClosed())
                c.close();
            c = db.getOnlineRecordGroups();
            if (c != null && c.getCount() > 0) {
                int recordCount = c.getCount();
                c.moveToLast();
                // The list is made only when rows exist, which keeps the null result when both
                // cursors are empty.
                if (recordList == null)
                    recordList = new ArrayList<>();
                for (int i = 0; i < recordCount; i++) {
                    ItemData record = new ItemData();
                    record.setAuthor(c.getString(0));
                    record.setPosition(c.getInt(1));
                    record.setTimestamp(c.getLong(2));
                    record.setHint(c.getString(3));
                    record.setSummary(c.getString(4));
                    record.setIconName(c.getString(5));
                    record.setIndex(c.getInt(6));
                    record.setKey(c.getString(7));
                    recordList.add(record);
                    c.moveToPrevious();
                }

            }

        } catch (Exception ex) {
            // The exception is logged and not rethrown; records read before it stay in the list
            // and are still sorted and returned.
            LogUtil.error(ex);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
            // Running in finally sorts even a partial list. sortByTime compares labels, and
            // Collections.sort is stable, so records whose labels compare equal or are null keep
            // their reversed cursor order.
            sortByTime(recordList);
        }
        return recordList;
    }

    /**
     * A null record is ignored.
     */
    protected final void openChapterRecord(ItemData data) {
        if (data == null) {
            return;
        }
        // The activity is cast to BaseActivity here, so this method needs a BaseActivity host.
        if (((BaseActivity) activity).getActivityType().equals(ContentType.text_chapter)) {
            String key = data.getKey();
            if (!TextUtils.isEmpty(key)) {
                BookshelfManager.setKey(data.getAuthor(), key);
            } else {
                BookshelfManager.clearKey(data.getAuthor());
            }
            Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(activity).build();
            Bundle bundle = new Bundle();
            bundle.putString("absolutePath", data.getAuthor());
            bundle.putString("chapterName", data.getHint());
            bundle.putLong("location", data.getLastModified());
            bundle.putInt("sectOffset", data.getRank());
            bundle.putInt("actualOffset", data.getCount());
            bundle.putString("from", "FileBrowser");
            intent.putExtras(bundle);
            // In a text_chapter screen no reader is started: the intent goes back to the calling
            // screen with result code 45 and this screen finishes.
            activity.setResult(45, intent);
            activity.finish();
        } else {
            // BookMarkDetailActivity and ROChapterActivity skip the search for an open viewer.
            if (activity instanceof BookMarkDetailActivity || activity instanceof ROChapterActivity) {

            } else {
                ActivityStack stack = ActivityStack.getInstance();
                // The filter matches a non-null activity of type text_view or pdf_viewer.
                BaseActivity viewerActivity = stack.findActivity(new ActivityStack.ActivityFilter() {

                    @Override
                    public boolean matches(BaseActivity activity) {
                        if (activity != null) {
                            ContentType type = activity.getActivityType();
                            if (type == ContentType.text_view || type == ContentType.pdf_viewer)
                                return true;
                        }
                        return false;
                    }
                });
                // A matching viewer is finished before openRecord starts a new launch.
                if (null != viewerActivity) {
                    viewerActivity.finish();
                }
            }
            openRecord(data);
            // The current screen closes after opening unless it is a BookMarkDetailActivity or of
            // type ndbtype1, ro_chapter or ndbtype1_online.
            if (activity != null && !(activity instanceof BookMarkDetailActivity)) {
                ContentType type = ((BaseActivity) activity).getActivityType();
                if (type != ContentType.ndbtype1 && type != ContentType.ro_chapter && type != ContentType.ndbtype1_online) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 进行 删除某一个，删除所有，菜单等操作
     *
     * @param operation 操作类型
     */
    protected final void showOperationDialog(int operation, final ItemData data) {
        // A null record shows no dialog.
        if (data == null) {
            return;
        }

        switch (operation) {
            case OPERATION_DELETE: {
                // The constructor takes the cancel text before the confirm text, so button 1 only
                // closes the dialog and button 2 closes it and then calls onDeleteOne.
                final ConfirmDialog dialog = new ConfirmDialog(activity, 0, R.string.bookMark_message_isDelTheBookMark, R.string.cancel,
                        R.string.common_btn_confirm);
                dialog.show();
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void doButton2() {
                        dialog.dismiss();
                        onDeleteOne(data);
                    }

                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }

                });
                // Tapping outside closes the dialog without calling any hook.
                dialog.setCanceledOnTouchOutside(true);
                break;
            }
            case OPERATION_DELETE_ALL: {
                // Same layout as the single delete, but the confirm button calls onDeleteAll with
                // the same record.
                final ConfirmDialog dialog = new ConfirmDialog(activity, 0, R.string.bookMark_message_isDelAllBookMark, R.string.cancel,
                        R.string.common_btn_confirm);
                dialog.show();
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void doButton2() {
                        dialog.dismiss();
                        onDeleteAll(data);
                    }

                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }

                });
                dialog.setCanceledOnTouchOutside(true);
                break;
            }
            case OPERATION_MENU: {
                // The menu entries come from the R.array.history_operation_2 resource.
                ActionDialog.ActionDialogBuilder builder = new ActionDialog.ActionDialogBuilder(
                            this.activity, R.style.new_dialog, true);

                builder.setItems(R.array.history_operation_2, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // The menu closes before acting. which is shifted by one, so the first
                        // entry (which 0) opens the single-delete confirmation and the second
                        // opens the delete-all one, each through a new call to this method.
                        dialog.dismiss();
                        // 0:main;1:delete;2:delete all

                        switch (which + 1) {
                            case 0:
                                onItemAction(data);
                                break;
                            case 1:
                                showOperationDialog(OPERATION_DELETE, data);
                                break;
                            case 2:
                                showOperationDialog(OPERATION_DELETE_ALL, data);
                                break;
                        }
                        // The click is reported to the analytics helper after it is handled.
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.create().show();
                break;
            }
            default:
                break;
        }
    }

    // 按时间倒序排列，无时间的排在最后
    protected final void sortByTime(
            ArrayList<ItemData> recordList) {
        // A null or empty list is left as it is.
        if (recordList == null || recordList.isEmpty())
            return;
        Collections.sort(recordList, new Comparator<ItemData>() {
            @Override
            public int compare(ItemData record1,
                               ItemData record2) {

                // Records without a label sort after those with one; two missing labels compare
                // equal.
                String date1 = record1.getLabel();
                String date2 = record2.getLabel();
                if (date1 == null && date2 != null)
                    return 1;
                if (date1 != null && date2 == null)
                    return -1;
                if (date1 == null && date2 == null)
                    return 0;

                // Labels must match yyyy-MM-dd HH:mm:ss to parse; the formatter is made anew for
                // each comparison.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Calendar dateTime1 = Calendar.getInstance();
                Calendar dateTime2 = Calendar.getInstance();
                // A parse failure is printed and the comparison still returns a value, so one bad
                // label does not stop the sort.
                try {
                    dateTime1.setTime(sdf.parse(date1));
                    dateTime2.setTime(sdf.parse(date2));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Negating reverses the order so later times come first; Calendar.compareTo
                // returns -1, 0 or 1, so negating it cannot overflow.
                return dateTime1.compareTo(dateTime2) * -1;
            }
        });
    }

    /**
     * Local rows are looked up by file with mKey and online rows by book id with mKey2; both read
     * the same 14-column layout into the fields that openRecord later passes to the reader.
     */
    protected final ArrayList<ItemData> loadRecordsByKeys(String mKey, String mKey2) {
        ArrayList<ItemData> recordList = null;
        Cursor c = null;
        try {
            ReadRecordDatabase db = DatabaseManager.getReadRecordDb();
            c = db.getLocalRecordsByFile(mKey);
            if (c != null && c.getCount() > 0) {
                int recordCount = c.getCount();
                c.moveToLast();
                recordList = new ArrayList<>();
                for (int i = 0; i < recordCount; i++) {
                    ItemData record = new ItemData();
                    // A stored path is replaced by the result of StorageUtils.getExistingPath when
                    // that is not null, otherwise it is kept as read.
                    String path = StorageUtils.getExistingPath(c.getString(0));
                    if (path == null)
                        path = c.getString(0);
                    record.setAuthor(path);
                    record.setKey(c.getString(10));
                    record.setScore(c.getInt(6));
                    record.setTimestamp(c.getLong(4));
                    record.setLastModified(c.getLong(2));
                    // Column 1 becomes the label that sortByTime parses as the record's time.
                    record.setLabel(c.getString(1));
                    record.setRank(c.getInt(3));
                    record.setHint(c.getString(7));
                    record.setIndex(c.getInt(8));
                    record.setSummary(c.getString(12));
                    record.setIconName(c.getString(11));
                    record.setCount(c.getInt(13));
                    // The cursor moves before the record is added here, unlike the online loop;
                    // each record is already fully read, so the list gets the same rows in the
                    // same order.
                    c.moveToPrevious();
                    recordList.add(record);
                }

            }
            if (c != null && !c.isClosed())
                c.close();
            // The local cursor is closed just above before c takes the online result.
            c = db.getOnlineRecordsByBookId(mKey2);
            if (c != null && c.getCount() > 0) {
                int recordCount = c.getCount();
                c.moveToLast();
                if (recordList == null)
                    recordList = new ArrayList<>();
                for (int i = 0; i < recordCount; i++) {
                    ItemData record = new ItemData();
                    String path = StorageUtils.getExistingPath(c.getString(0));
                    if (path == null)
                        path = c.getString(0);
                    record.setAuthor(path);
                    record.setKey(c.getString(10));
                    record.setScore(c.getInt(6));
                    record.setTimestamp(c.getLong(4));
                    record.setLastModified(c.getLong(2));
                    record.setLabel(c.getString(1));
                    record.setRank(c.getInt(3));
                    record.setHint(c.getString(7));
                    record.setIndex(c.getInt(8));
                    record.setSummary(c.getString(12));
                    record.setIconName(c.getString(11));
                    record.setCount(c.getInt(13));
                    recordList.add(record);
                    c.moveToPrevious();
                }

            }

        } catch (Exception ex) {
            // The exception is logged and not rethrown; records read so far are still sorted and
            // returned.
            LogUtil.error(ex);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
            // Sorting by label in finally replaces the cursor order, except for records whose
            // labels compare equal or are null.
            sortByTime(recordList);
        }
        return recordList;
    }

    /**
     * Only key, targetClassName and orderBy go to the database query. The rows read in reverse are
     * sorted again by label, so orderBy decides the final order only among records whose labels
     * compare equal or are null.
     */
    protected final ArrayList<ItemData> queryRecords(String key,
                                                            String targetClassName, String orderBy, int limit, String selection) {
        Cursor c = null;
        ArrayList<ItemData> recordList = null;
        try {
            ReadRecordDatabase db = DatabaseManager.getReadRecordDb();
            c = db.queryRecords(key, targetClassName, orderBy);
            if (c != null && c.getCount() > 0) {
                int recordCount = c.getCount();
                c.moveToLast();
                recordList = new ArrayList<>();
                for (int i = 0; i < recordCount; i++) {
                    ItemData record = new ItemData();
                    // The path is resolved as in loadRecordsByKeys, falling back to the stored
                    // string when getExistingPath returns null.
                    String path = StorageUtils.getExistingPath(c.getString(0));
                    if (path == null)
                        path = c.getString(0);
                    record.setAuthor(path);
                    record.setKey(c.getString(10));
                    record.setScore(c.getInt(6));
                    record.setTimestamp(c.getLong(4));
                    record.setLastModified(c.getLong(2));
                    record.setLabel(c.getString(1));
                    record.setRank(c.getInt(3));
                    record.setHint(c.getString(7));
                    record.setIndex(c.getInt(8));
                    record.setSummary(c.getString(12));
                    record.setIconName(c.getString(11));
                    record.setCount(c.getInt(13));
                    recordList.add(record);
                    c.moveToPrevious();
                }

            }
        } catch (Exception ex) {
            // The exception is logged and not rethrown; null comes back if it happens before the
            // list exists.
            LogUtil.error(ex);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
            sortByTime(recordList);
        }
        return recordList;

    }

}
