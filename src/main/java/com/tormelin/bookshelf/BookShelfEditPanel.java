/*
 * Runs the bookshelf's edit overlay in three modes: editing one book (cover picker, inline rename,
 * push toggles, shortcut button), browsing a folder's children, and picking a target folder to
 * move into. showEditPanel stores the tapped item in currentItem and branches on isBook. Cover
 * taps, rename commits, the shortcut button and hideEditPanel all read that shared field, and
 * hideEditPanel applies any pending cover choice before clearing it. Lasting changes go to the
 * activity's presenter, while the two inner adapters lay items out in rows of
 * gridConfig.columnCount cells.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.bookread.offline.BookItem;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.browser.filebrowser.FileImageBrowser;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.common.BookTextBinder;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.utils.dialog.ConfirmDialog2;
import com.tormelin.zone.push.PushManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves ShelfEditController through EditPanelHost, mapping its visibility, current-item,
 * panel-view and close requests onto methods here. Views other than editPanel, editMainView and
 * the cover containers are looked up on the activity by id at each use, so the activity's layout
 * must contain every id referenced below.
 */
public class BookShelfEditPanel implements ShelfEditController.EditPanelHost {
    /**
     * Row of cover slots inside coverScrollView, shared by showCoverEditPanel, refreshCoverList,
     * coverClickListener and autoClickCover. Slot 0 takes no entry from the cover-name array,
     * slots 1 onward are labelled coverNames[i - 1], the second-to-last slot holds the custom
     * cover and the last slot opens the image browser.
     */
    private ViewGroup coverContainer = null;
    /**
     * 封面选中提示点
     */
    private ViewGroup hintLayout;
    /**
     * Receives currentItem when the shortcut button is tapped.
     */
    private ShortcutCreator shortcutCreator;
    private BookShelfActivity activity;

    private View editPanel;
    /**
     * Item being edited. It is set at the start of showEditPanel and nulled in hideEditPanel, and
     * most handlers dereference it directly, so they may only run while the panel is open.
     */
    private BookShelfItem currentItem;
    /**
     * Title captured when the panel opened: the file name without its extension, or the group
     * title. commitTitleEdit sends a rename only when the typed text differs from it, replaces it
     * on success and restores the label to it on failure.
     */
    private String bookName;

    private ViewGroup editMainView;

    private BookShelfActivity.ShelfLayoutMetrics gridConfig;

    private View.OnLongClickListener longClickListener;

    /**
     * Cover slot currently highlighted, in the same numbering as the tags set by refreshCoverList;
     * -1 until showCoverEditPanel sets it.
     */
    private int selectedIndex = -1;
    /**
     * Slot matching the item's cover when the picker opened. applyCoverSelection does nothing
     * while selectedIndex still equals it, so opening and closing the panel without a tap sends no
     * cover change.
     */
    private int defaultIndex = -1;
    /**
     * Built lazily by showFolderFiles or refreshFolderList and dropped by hideEditPanel, so each
     * folder opening starts with a fresh adapter.
     */
    private FolderFileAdapter folderAdapter;
    private HorizontalScrollView coverScrollView;
    /**
     * Read once from the activity in the constructor and never refreshed.
     */
    BookShelfContract.BookShelfPresenter presenter;

    /**
     * Must run after the activity's layout is set and its presenter exists, because it reads
     * getPresenter and looks up editMainView and editPanel immediately.
     */
    public BookShelfEditPanel(BookShelfActivity activity, ShortcutCreator shortcutCreator, BookShelfActivity.ShelfLayoutMetrics gridConfig, View.OnLongClickListener longClickListener) {
        this.activity = activity;
        this.presenter = activity.getPresenter();
        this.editMainView = activity.findViewById(R.id.shelf_edit_main_view);
        this.shortcutCreator = shortcutCreator;
        this.gridConfig = gridConfig;
        this.longClickListener = longClickListener;
        editPanel = activity.findViewById(R.id.edit_panel);
    }

    /**
     * Reports the main edit view's visibility rather than editPanel's.
     */
    @Override
    public boolean isEditPanelShowing() {
        return isEditMainVisible();
    }

    @Override
    public BookShelfItem getCurrentItem() {
        return currentItem;
    }

    @Override
    public View getEditPanelView() {
        return editPanel;
    }

    @Override
    public void closeEditPanel() {
        hideEditPanel(true);
    }

    /**
     * Opens the panel for one shelf item. currentItem and bookName are set first because
     * initEditTitle and the cover and push setup read them, and coverScrollView is looked up
     * before showCoverEditPanel uses it. A folder gets its child grid from showFolderFiles
     * instead. Afterwards the overlay views fade in, editPanel slides in from the bottom, and the
     * title bar, blank area and shortcut button get their click handlers.
     */
    public void showEditPanel(BookShelfItem bookShelfItem) {
        currentItem = bookShelfItem;
        bookName = getBookTitle(bookShelfItem);
        initEditTitle();
        if (currentItem.isBook()) {
            coverScrollView = editMainView.findViewById(R.id.container_view_edit_cover);
            showCoverEditPanel();
            setupPushPanel();
        } else {
            showFolderFiles();
        }

        // Hides the empty-folder placeholder that showFolderList may have left visible.
        activity.findViewById(R.id.no_book).setVisibility(View.GONE);
        final Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeIn.setDuration(600);
        activity.findViewById(R.id.shelf_edit_main_view).startAnimation(fadeIn);
        activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.edit_book_top).startAnimation(fadeIn);
        activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);
        // The add-folder, up-level and home buttons are shown only by showFolderList, so they are
        // hidden for item editing.
        activity.findViewById(R.id.add_foder).setVisibility(View.GONE);
        activity.findViewById(R.id.up_level).setVisibility(View.GONE);
        activity.findViewById(R.id.to_home).setVisibility(View.GONE);
        activity.findViewById(R.id.title_bg_center).setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom);
        animation.setDuration(300);
        editPanel.startAnimation(animation);
        editPanel.setVisibility(View.VISIBLE);

        final Animation fadeIn2 = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeIn2.setDuration(600);
        activity.findViewById(R.id.edit_book_top).startAnimation(fadeIn2);
        activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);
        // showFolderList makes the same three bindings, so either mode leaves the title bar, blank
        // area and shortcut button wired to the same listeners.
        activity.findViewById(R.id.edit_book_top).setOnClickListener(editTitleClickListener);
        EditText editView = (EditText) activity.findViewById(R.id.edit_view);
        // Overwrites the locale-converted text that initEditTitle put in the editor with the raw
        // bookName.
        editView.setText(bookName);
        // The blank-area listener only records the click, but having a listener makes the view
        // consume taps, so they do not reach the shelf underneath.
        activity.findViewById(R.id.shelf_edit_main_view).setOnClickListener(blankAreaClickListener);
        activity.findViewById(R.id.btn_create_book_shortcut).setOnClickListener(shortcutClickListener);

        activity.findViewById(R.id.edit_view).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.book_edit_name).setVisibility(View.VISIBLE);
    }

    /**
     * Resets the title area to display mode: label and editor both receive the locale-converted
     * bookName, and the editor container ends up INVISIBLE. Offline .ndl items show the label in
     * gray, and tapping it shows a toast instead of opening the editor. Both listeners are
     * replaced on every call and read currentItem through the field, so they act on whatever item
     * is current when tapped.
     */
    private void initEditTitle() {
        activity.findViewById(R.id.edit_with_clean).setVisibility(View.GONE);
        final EditText editView = (EditText) activity.findViewById(R.id.edit_view);
        final TextView bookEditName = (TextView) activity.findViewById(R.id.book_edit_name);
        bookEditName.setText(LocaleManager.convertIfNeeded(bookName));
        bookEditName.setVisibility(View.VISIBLE);
        editView.setText(LocaleManager.convertIfNeeded(bookName));
        activity.findViewById(R.id.edit_with_clean).setVisibility(View.INVISIBLE);
        BookTextBinder.bind(activity.findViewById(R.id.edit_with_clean));
        if (!AppUtil.isNdlFile(currentItem.getFile())) {
            bookEditName.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            bookEditName.setTextColor(activity.getResources().getColor(R.color.common_gray));
        }
        // Opens the editor only for a non-null, non-.ndl item; everything else falls to the toast
        // branch.
        bookEditName.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (AppUtil.isClickAllowed(v.hashCode(), 500)) {
                    if (currentItem != null && !AppUtil.isNdlFile(currentItem.getFile())) {
                        showTitleEditor();
                    } else {
                        ToastUtil.showToast(R.string.hint_rename_bookonline);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action id reported for the enter key, so both enter and the
                // keyboard's done button commit. Returning true consumes every editor action,
                // including ones that commit nothing.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtil.hideKeyboard(v);
                    commitTitleEdit();
                }
                return true;
            }

        });
    }

    /**
     * Lower-cases currentItem.path before testing the suffix, so "Book.NDL" also counts as an .ndl
     * file.
     */
    private boolean isNotNdlFile() {
        return !currentItem.path.toLowerCase().endsWith(".ndl");
    }

    /**
     * Sets the push label text size to 13 only when Build.MODEL matches one device model; all
     * others keep the layout's size.
     */
    private void adjustLabelTextSize() {
        if ("meizu_m9".equals(Build.MODEL)) {
            ((TextView) editMainView.findViewById(R.id.label_push_shelf)).setTextSize(13);
        }
    }

    /**
     * Bound to the add-folder button in move-target mode; logs a click event, then opens a new
     * dialog from createFolderDialog each time.
     */
    View.OnClickListener addFolderClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ClickStatistics.onEvent(v.getContext(), "SJ-WJJ-001", "\u4e66\u67b6-\u751f\u6210\u6587\u4ef6\u5939");
            createFolderDialog().show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };

    /**
     * Offers to move the current item to the root category, asking for confirmation through
     * moveToFolder.
     */
    View.OnClickListener toHomeClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            moveToFolder(AppConstants.rootBookClass);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };

    /**
     * Leaves navigation to the parent folder entirely to the presenter.
     */
    View.OnClickListener upLevelClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            presenter.goUpLevel();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };

    /**
     * Title bar tap: with the editor container visible it commits the rename, otherwise it closes
     * the whole panel with animation. A tap refused by AppUtil.isClickAllowed is only tracked.
     */
    private View.OnClickListener editTitleClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (activity.findViewById(R.id.edit_with_clean).getVisibility() == View.VISIBLE) {
                commitTitleEdit();
            } else {
                hideEditPanel(true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener blankAreaClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Passes the item being edited to the ShortcutCreator given to the constructor; the button is
     * visible only in book mode.
     */
    private View.OnClickListener shortcutClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            shortcutCreator.createShortcut(currentItem);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Builds the cover picker for a book. When the item's cover file exists, the original-cover
     * slot is shown and the default slot is 0 if the item has a user cover, else the preset index
     * plus one. Without a cover file the first slot is hidden and the preset index plus one is
     * used, never below 1. The chosen slot becomes both defaultIndex and selectedIndex, then
     * refreshCoverList marks and wires the slots and scrollCoverToSelected brings the selection
     * into view.
     */
    private void showCoverEditPanel() {
        coverScrollView.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.title_text).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.title_text_bg).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.folder_file_list).setVisibility(View.GONE);
        activity.findViewById(R.id.btn_create_book_shortcut).setVisibility(View.VISIBLE);
        // Inflates the cover layout only on the first opening and reuses the scroll view's
        // existing child afterwards, so slots are never duplicated.
        if (coverScrollView.getChildCount() == 0) {
            coverContainer = (ViewGroup) View.inflate(activity, R.layout.shelf_edit_cover_panel_layout, null);
            coverScrollView.addView(coverContainer);
        } else {
            coverContainer = (ViewGroup) coverScrollView.getChildAt(0);
        }
        hintLayout = activity.findViewById(R.id.cover_edit_hint_layout);
        coverScrollView.setVisibility(View.VISIBLE);
        editMainView.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.VISIBLE);
        BookShelfImageView imgView = coverContainer
                .findViewById(R.id.shelf_book_originl_cover);
        ImageView hint_select_drfault = hintLayout
                .findViewById(R.id.hint_select_drfault);
        // Requires a non-null coverPath that exists on disk.
        if (currentItem.coverPath != null && new File(currentItem.coverPath).exists()) {
            View coverBg = (View)imgView.getParent();
            coverBg.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);
            DrawablePulloverHolder.getPullover().pullForImageView(currentItem.coverPath, imgView);
            // Sizes the cover view to the intrinsic width and height of the default cover
            // drawable.
            ViewGroup.LayoutParams params = imgView.getLayoutParams();
            Drawable defaultCover = ContextCompat.getDrawable(ApplicationInit.appContext, R.drawable.shelf_default_cover);
            params.width = defaultCover.getIntrinsicWidth();
            params.height = defaultCover.getIntrinsicHeight();
            hint_select_drfault.setVisibility(View.VISIBLE);
            // 如果有自定义封面，默认索引为0，否则为封面索引 + 1
            if (BookCoverManager.getInstance().hasUserCover(currentItem)) {
                defaultIndex = 0;
            } else {
                defaultIndex = BookCoverManager.getInstance().getCoverIndex(currentItem) + 1;
            }
        } else {
            // Without a cover file the first slot and its default hint are hidden, so only the
            // preset covers are selectable.
            imgView.setVisibility(View.GONE);
            ((View)imgView.getParent()).setVisibility(View.GONE);
            hint_select_drfault.setVisibility(View.GONE);
            defaultIndex = BookCoverManager.getInstance().getCoverIndex(currentItem) + 1;
            // getCoverIndex returning -1 gives 0, which would select the slot just hidden, so it
            // moves to 1; an index of 2 gives slot 3.
            if (defaultIndex == 0) {
                defaultIndex = 1;
            }
        }
        // Starting selectedIndex at defaultIndex means applyCoverSelection sends nothing until a
        // different slot is tapped.
        selectedIndex = defaultIndex;
        refreshCoverList();
        scrollCoverToSelected();
    }

    /**
     * Swaps the label for the editor, copying the label text into it. Only when the editor is not
     * already visible does it run a 200 ms horizontal scale from 1% width about the centre; the
     * container becomes visible when the animation starts, and when it ends the editor takes focus
     * with the cursor at the end.
     */
    private void showTitleEditor() {
        final View editWithClean = activity.findViewById(R.id.edit_with_clean);
        TextView bookEditName = (TextView) activity
                .findViewById(R.id.book_edit_name);
        bookEditName.setVisibility(View.GONE);
        EditText editView = (EditText) editWithClean
                .findViewById(R.id.edit_view);
        editView.setText(bookEditName.getText());
        if (editWithClean.getVisibility() != View.VISIBLE) {
            ScaleAnimation animation = new ScaleAnimation(0.01f, 1, 1, 1, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setFillAfter(false);
            animation.setInterpolator(activity, android.R.anim.decelerate_interpolator);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    editWithClean.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    EditText editView = (EditText) editWithClean
                            .findViewById(R.id.edit_view);
                    editView.requestFocus();
                    editView.setSelection(editView.getText()
                            .length()); // 设置光标位置为最后
                    AppUtil.recycleView(editView);
                }
            });
            editWithClean.startAnimation(animation);
        }
    }

    /**
     * Puts non-empty editor text into the label and shows the label again. Only when the editor
     * was visible does it hide the keyboard, shrink the editor over 200 ms and set it GONE at the
     * end. It calls presenter.rename only for non-empty text that differs from bookName. Example:
     * with bookName "A", typing "B" renames to "B"; an empty field keeps "A" and sends nothing.
     */
    private void commitTitleEdit() {
        final View editWithClean = activity.findViewById(R.id.edit_with_clean);
        TextView bookEditName = (TextView) activity
                .findViewById(R.id.book_edit_name);
        EditText editView = (EditText) editWithClean
                .findViewById(R.id.edit_view);
        final String newText = editView.getText().toString();
        if (!TextUtils.isEmpty(newText)) {
            bookEditName.setText(newText);
        }
        bookEditName.setVisibility(View.VISIBLE);
        if (editWithClean.getVisibility() == View.VISIBLE) {
            AppUtil.hideKeyboard(editWithClean.findViewById(R.id.edit_view));
            ScaleAnimation animation = new ScaleAnimation(1, 0.01f, 1, 1, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setFillAfter(false);
            animation.setInterpolator(activity, android.R.anim.accelerate_interpolator);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editWithClean.setVisibility(View.GONE);
                }
            });
            editWithClean.startAnimation(animation);
            if (!TextUtils.isEmpty(newText)
                    && !newText.equals(bookName)) {
                // TextView.getText returns a CharSequence; when it is not a String the cast throws
                // ClassCastException, which the catch below prints, and no rename is sent.
                final String text = (String) bookEditName.getText();
                try {
                    presenter.rename(currentItem, text,
                            new BookShelfContract.BookShelfPresenter.PresenterCallback() {

                                @Override
                                public void onSuccess() {
                                    // Adopts the new name so a later commit compares against it.
                                    bookName = text;
                                }

                                @Override
                                public void onFail() {
                                    // Puts the pre-edit name back on the label.
                                    bookEditName.setText(bookName);
                                }
                            });
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the new-folder dialog and requests the keyboard for its name field. On confirm the
     * name is checked in order: blank after trimming, containing '/', '"' or '*' or starting with
     * a space, then longer than 50 characters; the first failing check shows its toast and stops.
     * A name that passes goes to presenter.createFolder, whose success closes the panel; failure
     * does nothing.
     */
    private Dialog createFolderDialog() {
        final LinearLayout view = (LinearLayout) View.inflate(activity, R.layout.createfolderview, null);
        final EditText folderNameView = (EditText) view.findViewById(R.id.newfoldername);
        AppUtil.showKeyboard(activity, folderNameView, true);
        ConfirmDialog2 login_warn = new ConfirmDialog2(activity, R.string.new_group, view, R.string.cancel, R.string.common_btn_confirm);
        login_warn.setListener(new ConfirmDialog2.CommonDialogListener() {

            @Override
            public void onCancel(int dialogId) {
                AppUtil.hideKeyboard(folderNameView);
            }

            @Override
            public void onConfirm(int dialogId) {
                AppUtil.hideKeyboard(folderNameView);
                String filename = folderNameView.getText().toString();
                // Example: "  " is rejected as empty, " Notes" as starting with a space, a
                // 51-character name as too long, and "Notes" reaches createFolder.
                if (filename.trim().equals("")) {
                    ToastUtil.showMessage(activity.getString(R.string.Filenameempty));
                    return;
                }
                if (filename.contains("/") || filename.contains("\"") || filename.contains("*")
                        || filename.startsWith(" ")) {
                    ToastUtil.showMessage(activity.getString(R.string.filename_contain_special_word));
                    return;
                }
                if (filename.length() > 50) {
                    ToastUtil.showMessage(activity.getString(R.string.filename_over_length));
                    return;
                }
                presenter.createFolder(
                        filename,
                        new BookShelfContract.BookShelfPresenter.PresenterCallback() {
                            @Override
                            public void onSuccess() {
                                hideEditPanel(true);
                            }

                            @Override
                            public void onFail() {

                            }
                        });

            }
        });
        return login_warn;

    }

    /**
     * Divides the screen width, less a 10 dp margin on each side, into three columns, subtracts 6
     * dp and caps the result at 110 dp. Assuming 3 px per dp: a 1080 px screen gives (1080 - 60) /
     * 3 - 18 = 322 px, under the 330 px cap; a 1440 px screen gives 442 px, capped to 330.
     */
    private int computeCoverWidth() {
        int w = (activity.getResources()
                .getDisplayMetrics().widthPixels - AppUtil.dpToPxRounded(10) * 2) / 3
                - AppUtil.dpToPxRounded(6);
        return w > AppUtil.dpToPx(110) ? (int) AppUtil.dpToPx(110) : w;
    }

    /**
     * Returns "" for null and the stored title for a group. For a book it drops the text after the
     * last dot of the file name, but only when that dot is not the first character. Example:
     * "novel.v2.txt" gives "novel.v2", while ".hidden" stays whole.
     */
    public static String getBookTitle(BookShelfItem item) {
        if (item == null) {
            return "";
        }
        if (item.isGroup()) {
            return item.title;
        }
        String fileName = item.getFile().getName();
        int pos = fileName.lastIndexOf('.');
        if (pos > 0) {
            fileName = fileName.substring(0, pos);
        }
        return fileName;
    }

    /**
     * Handles taps on cover slots; the tag is the slot index set by refreshCoverList. Any slot
     * except the last becomes the selection, the visible slots are re-marked, and currentItem's
     * coverType and coverIndex are updated before applyCoverSelection sends the change and the
     * shelf grid refreshes. The last slot opens FileImageBrowser with the item, whose result comes
     * back through onFolderActivityResult.
     */
    private View.OnClickListener coverClickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            Intent intent;
            BookShelfImageView checkedView = (BookShelfImageView) v;
            // Unboxes the Integer tag, so only views tagged by refreshCoverList may use this
            // listener.
            int tappedIndex = (Integer) checkedView.getTag();
            // selectedIndex changes only for a cover slot, so tapping the last slot leaves the
            // previous selection in place.
            if (tappedIndex < coverContainer.getChildCount() - 1) {
                selectedIndex = tappedIndex;
                int count = coverContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = hintLayout.getChildAt(i);
                    BookShelfImageView tempImgView = (BookShelfImageView) ((ViewGroup) coverContainer
                            .getChildAt(i)).getChildAt(0);
                    view.setBackgroundResource(R.drawable.hint_normal);
                    view.setVisibility(View.GONE);
                    if (tempImgView.getVisibility() != View.GONE) { // 对于自定义图片，隐藏掉就是gone
                        // 表明选中该项图片，切换图标
                        if (selectedIndex == i) {
                            hintLayout.getChildAt(i).setBackgroundResource(
                                    R.drawable.hint_selected);
                            tempImgView.setSelected(true);
                            // Slot 0 sets coverType 0 with coverIndex -1; slot n sets coverType 2
                            // with coverIndex n - 1, so slot 3 gives coverIndex 2.
                            if (selectedIndex == 0) {
                                currentItem.coverType = 0;
                                currentItem.coverIndex = -1;
                            } else {
                                currentItem.coverType = 2;
                                currentItem.coverIndex = selectedIndex - 1;
                            }
                        } else {
                            tempImgView.setSelected(false);
                        }
                        tempImgView.invalidate();
                    }
                }
                hintLayout.invalidate();
                // Sends the cover change right away instead of waiting for the panel to close;
                // defaultIndex keeps its value.
                applyCoverSelection();
                activity.adapter.notifyDataSetChanged();
            } else {
                // Last slot: the browser receives the whole item under "curBookShelfItem" and is
                // started for REQUEST_CODE_SHELF.
                intent = new Intent(activity, FileImageBrowser.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("curBookShelfItem", currentItem);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, BookShelfActivity.REQUEST_CODE_SHELF);

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };

    /**
     * Skips when no item is set, the item is not a book, or the selection still equals the
     * default. Both branches map slot n to presenter.changeCover(n - 1), so slot 0 sends -1 and
     * slot 4 sends 3.
     */
    private void applyCoverSelection() {
        if (null == currentItem || !currentItem.isBook() || (selectedIndex == defaultIndex))
            return;
        if (BookCoverManager.getInstance().hasCoverFile(currentItem)) {
            if (selectedIndex == 0) {
                presenter.changeCover(-1);
            } else {
                presenter.changeCover(selectedIndex - 1);
            }
        } else {
            presenter.changeCover(selectedIndex - 1);
        }
    }

    /**
     * Resets every hint to normal and hidden, then walks the visible slots: marks the selected
     * one, labels slot i (from 1) with coverNames[i - 1], tags it with i and attaches
     * coverClickListener. Slots whose image view is GONE get no tag or listener. The cover-name
     * array needs at least count - 1 entries. The second-to-last slot is shown, with its image
     * loaded from customCoverPath, only when that path is non-empty.
     */
    private void refreshCoverList() {
        String[] coverNames = ApplicationInit.appContext.getResources().getStringArray(R.array.book_cover_name_list);
        int count = coverContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            BookShelfImageView imgView = (BookShelfImageView) ((ViewGroup) coverContainer
                    .getChildAt(i)).getChildAt(0);
            hintLayout.getChildAt(i).setBackgroundResource(R.drawable.hint_normal);
            hintLayout.getChildAt(i).setVisibility(View.GONE);
            if (imgView.getVisibility() != View.GONE) { // 对于自定义图片，隐藏掉就是gone
                if (selectedIndex == i) {
                    hintLayout.getChildAt(i).setBackgroundResource(R.drawable.hint_selected);
                    imgView.setSelected(true);
                } else {
                    imgView.setSelected(false);
                }
                if (i != 0) {
                    imgView.setText(coverNames[i - 1]);
                }
                imgView.setTag(i);
                imgView.setOnClickListener(coverClickListener);
                imgView.invalidate();
            }
            // 倒数第二项为自定义封面，没有自定义图片时隐藏
            if (i == count - 2) {
                if (!TextUtils.isEmpty(currentItem.customCoverPath)) {
                    coverContainer.getChildAt(i).setVisibility(View.VISIBLE);
                    // 加载自定义封面的小圆图片
                    Drawable drawable = BookCoverManager.getInstance().loadCoverDrawable(currentItem.customCoverPath);
                    imgView.setImageDrawable(drawable);
                } else {
                    coverContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns without scrolling when selectedIndex is outside the slots. The scroll is posted so
     * child positions are read after the current layout work, and the offset is measured from the
     * first child's left edge.
     */
    private void scrollCoverToSelected() {
        int count = coverContainer.getChildCount();
        if (selectedIndex < 0 || selectedIndex >= count)
            return;
        coverScrollView.post(new Runnable() {

            @Override
            public void run() {
                coverScrollView.scrollTo(coverContainer.getChildAt(selectedIndex)
                        .getLeft() - coverContainer.getChildAt(0).getLeft(), 0);
            }
        });
    }

    /**
     * Closes the panel. For a group item the activity's pending state is reset, unless the
     * activity is intercepting touch, and interception is switched off in both cases.
     * applyCoverSelection runs before currentItem is cleared because it needs the item. The panel
     * slide-out and title-bar fade play only when animated is true, while the main view's fade is
     * always started.
     */
    public void hideEditPanel(boolean animated) {
        if (null != currentItem && currentItem.isGroup() && !activity.isInterceptingTouch()) {
            activity.resetPendingState();
        }

        activity.setInterceptTouch(false);
        applyCoverSelection();
        currentItem = null;
        folderAdapter = null;
        final Animation editpanelOut = AnimationUtils.loadAnimation(activity,
                R.anim.out_to_bottom);
        editpanelOut.setDuration(300);
        editPanel.clearAnimation();
        if (animated) {
            editPanel.startAnimation(editpanelOut);
        }
        editPanel.setVisibility(View.GONE);
        Animation alphaOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        alphaOut.setDuration(600);
        activity.findViewById(R.id.edit_book_top).clearAnimation();
        if (animated) {
            activity.findViewById(R.id.edit_book_top)
                    .startAnimation(alphaOut);
        }
        activity.findViewById(R.id.edit_book_top).setVisibility(View.GONE);
        activity.findViewById(R.id.shelf_edit_main_view).clearAnimation();
        activity.findViewById(R.id.shelf_edit_main_view)
                .startAnimation(alphaOut);
        activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.GONE);

    }

    /**
     * Fills one shelf cell: the name text is fitted to computeCoverWidth, the cover frame takes
     * gridConfig's cover size, and the description shows only when non-empty. The cover view's
     * ShelfBookRef tag is updated in place or created with the cell's index. Groups hide the title
     * overlay; a book with a user cover bitmap shows it without text, and otherwise gets the cover
     * drawable from BookCoverManager.
     */
    public void bindBookItem(View bookView, BookShelfItem bookItem, int index) {
        BookPathUtil.setBookName(bookItem,  (TextView) bookView
                .findViewById(R.id.book_name), computeCoverWidth());
        BookShelfImageView imgView = (BookShelfImageView) bookView.findViewById(R.id.shelf_cover);
        View bookCoverBg = bookView.findViewById(R.id.book_cover_bg);
        if (bookCoverBg != null) {
            bookCoverBg.getLayoutParams().width = gridConfig.baseCoverWidth;
            bookCoverBg.getLayoutParams().height = gridConfig.coverHeight;
        }
        imgView.setCurrentBookShelfItem(bookItem);
        imgView.setText(getBookTitle(bookItem));
        TextView textView = (TextView) bookView
                .findViewById(R.id.supportDes);
        if (!TextUtils.isEmpty(bookItem.supportDes)) {
            textView.setText(bookItem.supportDes);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView
                    .setVisibility(View.GONE);
        }
        Object tag = imgView.getTag();
        if (tag instanceof ShelfBookRef) {
            ((ShelfBookRef) tag).setSortIndex(index);
            ((ShelfBookRef) tag).setItem(bookItem);
        } else {
            imgView.setTag(new ShelfBookRef(index, bookItem, ""));
        }
        if (bookItem.isGroup()) {
            imgView.setTextShow(false);
        } else {
            imgView.setTextShow(true);
            // 1、如果含有用户自定义封面，用用户自定义封面
            if (BookCoverManager.getInstance().hasUserCover(bookItem)) {
                Bitmap bitmap = BookCoverManager.getInstance()
                        .getUserCoverBitmap(bookItem, true);
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                    imgView.setTextShow(false);
                } else {
                    imgView.setImageDrawable(BookCoverManager.getInstance()
                            .getCoverDrawable(bookItem));
                }
            } else {
                imgView.setImageDrawable(BookCoverManager.getInstance()
                        .getCoverDrawable(bookItem));
                // For books without a user cover, a ShelfCoverHolder bound to the cover view is
                // given the item and loaded.
                ShelfCoverHolder h =new ShelfCoverHolder(imgView, null);
                h.setItem(bookItem);
                h.load(true);
            }

        }
    }

    /**
     * Folder mode: hides the book-only parts (cover picker, push rows, hints, title texts,
     * shortcut button) and lists currentItem's children in folderAdapter. The list is two grid
     * rows tall, so an itemHeight of 300 px gives 600 px. A null children list leaves the
     * adapter's previous items in place.
     */
    public void showFolderFiles() {
        if (coverScrollView != null) {
            coverScrollView.setVisibility(View.GONE);
        }
        if (editMainView != null) {
            editMainView.findViewById(R.id.panel_push_book_shelf).setVisibility(View.GONE);
            editMainView.findViewById(R.id.panel_push_chapter).setVisibility(View.GONE);
        }
        activity.findViewById(R.id.cover_edit_hint_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.title_text).setVisibility(View.GONE);
        activity.findViewById(R.id.title_text_bg).setVisibility(View.GONE);
        activity.findViewById(R.id.btn_create_book_shortcut).setVisibility(View.GONE);
        if (folderAdapter == null) {
            folderAdapter = new FolderFileAdapter();
        }
        ArrayList<BookShelfItem> books = currentItem.getChildren();
        folderAdapter.setItems(books);
        ListView fileListView = (ListView) activity.findViewById(R.id.folder_file_list);
        fileListView.setAdapter(folderAdapter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fileListView.getLayoutParams();
        params.height = gridConfig.itemHeight * 2;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fileListView.setLayoutParams(params);
        activity.findViewById(R.id.folder_file_list).setVisibility(View.VISIBLE);
    }

    /**
     * Push rows appear only for .ndl books whose BookItem has bookType 5 and push not disabled for
     * its bookId. Non-.ndl items hide both rows; an .ndl item failing the other checks leaves
     * their visibility unchanged. The shelf toggle is selected when no push record exists or the
     * record has pushToShelf, the chapter toggle only when a record has pushNewChapter. A product
     * flag hides the chapter row regardless.
     */
    private void setupPushPanel() {
        if (currentItem == null || editMainView == null) {
            return;
        }
        final View panelPushBookShelf = editMainView.findViewById(R.id.panel_push_book_shelf);
        final View panelPushChapter = editMainView.findViewById(R.id.panel_push_chapter);
        final boolean isOfflineBook = BookSaver.isNdlFile(currentItem.path);
        if (!isOfflineBook) {
            panelPushBookShelf.setVisibility(View.GONE);
            panelPushChapter.setVisibility(View.GONE);
        } else {
            BookItem bookItem = BookSaver.toBookItem(currentItem.path);
            if (bookItem != null && bookItem.bookType == 5
                    && !PushManager.isPushDisabled(bookItem.bookId)) {
                panelPushBookShelf.setVisibility(View.VISIBLE);
                panelPushChapter.setVisibility(View.VISIBLE);
                String bookId = bookItem.bookId;
                BookItem bookItemS = PushManager.getPushItem(bookId);
                // With no push record, pushType is set to 0 on the BookItem that the shelf
                // listener later saves.
                if (bookItemS == null) {
                    bookItem.pushType = 0;
                }
                boolean pushBookShelfSelected = bookItemS == null || bookItemS.pushToShelf;
                boolean pushChapterSelected = bookItemS != null && bookItemS.pushNewChapter;

                final View btnPushToggle = editMainView.findViewById(R.id.btn_push_shelf);
                btnPushToggle.setSelected(pushBookShelfSelected);
                View.OnClickListener shelfClickListener = new View.OnClickListener() {
                    // Starts at -1 so the first tap always saves. Each tap asks for the opposite
                    // of the button's selection and saves only when that differs from the last
                    // saved state: a selected button gives 0 and saves false.
                    private int lastState = -1;

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (btnPushToggle != null) {
                            int state = !btnPushToggle.isSelected() ? 1 : 0;
                            if (lastState != state) {
                                PushManager.setShelfPush(bookItem, state != 0 ? true : false);
                                if (btnPushToggle != null) {
                                    btnPushToggle.setSelected(state != 0);
                                }
                                lastState = state;
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                };
                // The row and its button share one listener, so they also share lastState.
                editMainView.findViewById(R.id.panel_push_book_shelf).setOnClickListener(shelfClickListener);
                btnPushToggle.setOnClickListener(shelfClickListener);

                final View btnPushChapter = editMainView.findViewById(R.id.btn_push_chapter);
                btnPushChapter.setSelected(pushChapterSelected);
                // The chapter toggle goes through a server request in PushChapterClickListener and
                // changes only when the server confirms.
                PushChapterClickListener pushChapterClickListener = new PushChapterClickListener(this, btnPushChapter, bookItem);

                editMainView.findViewById(R.id.panel_push_chapter).setOnClickListener(pushChapterClickListener);
                btnPushChapter.setOnClickListener(pushChapterClickListener);
            }
        }

        // Boolean resource read at run time; when true the chapter row stays hidden.
        if (ResourceUtil.getBoolean(R.bool.is_ereader_spain_product)) {
            panelPushChapter.setVisibility(View.GONE);
        }
        if (ResourceUtil.getBoolean(R.bool.is_ereader_spain_product)) {
            panelPushChapter.setVisibility(View.GONE);
        }

        adjustLabelTextSize();
    }

    /**
     * True only in book mode, because showFolderFiles and showFolderList both hide the shortcut
     * button.
     */
    public boolean isShortcutPanelVisible() {
        return isEditMainVisible()
                && activity.findViewById(R.id.btn_create_book_shortcut).getVisibility() == View.VISIBLE;
    }

    public boolean isEditMainVisible() {
        return activity.findViewById(R.id.shelf_edit_main_view)
                .getVisibility() == View.VISIBLE;
    }

    /**
     * Called with the activity's result. Only RESULT_OK for REQUEST_CODE_SHELF is handled, and
     * then data must carry a "newItem" extra, whose customCoverPath goes to
     * presenter.setCustomCover.
     */
    public void onFolderActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == BookShelfActivity.REQUEST_CODE_SHELF) {
            BookShelfItem newItem = (BookShelfItem) data.getExtras().getSerializable("newItem");
            presenter.setCustomCover(newItem.customCoverPath);
        }
    }

    /**
     * Does nothing unless a folder item is being edited; otherwise it reloads the adapter with
     * that item's current children.
     */
    public void refreshFolderList() {
        if (currentItem == null || !currentItem.isFolder()) {
            return;
        }
        ArrayList<BookShelfItem> books = currentItem.getChildren();
        if (folderAdapter == null) {
            folderAdapter = new FolderFileAdapter();
        }
        folderAdapter.setItems(books);
        folderAdapter.notifyDataSetChanged();
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Move-target mode: lists items as tappable targets. isHome hides the up-level and home
     * buttons and sets the right title tab to wrap its content; elsewhere both buttons show and
     * the tab fills the remaining width with weight 1. An empty list hides the list and shows the
     * no_book placeholder with the same two-row layout parameters. The title label and editor are
     * hidden.
     */
    public void showFolderList(List<BookShelfItem> items, boolean isHome) {
        if (coverScrollView != null) {
            coverScrollView.setVisibility(View.GONE);
        }
        if (editMainView != null) {
            editMainView.findViewById(R.id.panel_push_book_shelf).setVisibility(View.GONE);
            editMainView.findViewById(R.id.panel_push_chapter).setVisibility(View.GONE);
        }
        activity.findViewById(R.id.cover_edit_hint_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.title_text).setVisibility(View.GONE);
        activity.findViewById(R.id.title_text_bg).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.title_bg_center).setVisibility(View.GONE);
        activity.findViewById(R.id.add_foder).setVisibility(View.VISIBLE);
        View tabRight = activity.findViewById(R.id.tab_right);
        if (!isHome) {
            activity.findViewById(R.id.up_level).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.up_level)
                    .setOnClickListener(upLevelClickListener);
            activity.findViewById(R.id.to_home).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.to_home)
                    .setOnClickListener(toHomeClickListener);

            // 对齐右侧标题
            if (tabRight != null) {
                android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) tabRight.getLayoutParams();
                lp.weight = 1;
                lp.width = 0;
            }
        } else {
            activity.findViewById(R.id.up_level).setVisibility(View.GONE);
            activity.findViewById(R.id.to_home).setVisibility(View.GONE);

            // 右侧标题区域取消weight，减少宽度
            if (tabRight != null) {
                android.widget.LinearLayout.LayoutParams lp =
                        (android.widget.LinearLayout.LayoutParams) tabRight.getLayoutParams();
                lp.weight = 0;
                lp.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        }
        activity.findViewById(R.id.add_foder).setOnClickListener(addFolderClickListener);
        activity.findViewById(R.id.btn_create_book_shortcut).setVisibility(View.GONE);
        BookGridAdapter adapter = new BookGridAdapter();
        adapter.setItems(items);
        ListView fileListView = (ListView) activity.findViewById(R.id.folder_file_list);
        fileListView.setAdapter(adapter);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fileListView.getLayoutParams();
        params.height = gridConfig.itemHeight * 2;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fileListView.setLayoutParams(params);
        activity.findViewById(R.id.folder_file_list).setVisibility(View.VISIBLE);
        Animation alphaIn2 = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        alphaIn2.setDuration(600);
        activity.findViewById(R.id.shelf_edit_main_view)
                .startAnimation(alphaIn2);
        activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.edit_book_top)
                .startAnimation(alphaIn2);
        activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom);
        animation.setDuration(300);
        editPanel.startAnimation(animation);
        editPanel.setVisibility(View.VISIBLE);

        final Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeIn.setDuration(600);
        activity.findViewById(R.id.edit_book_top).startAnimation(fadeIn);
        activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);
        // No target folders: the placeholder takes the list's height so the panel keeps its size.
        if (items.size() == 0) {
            activity.findViewById(R.id.no_book).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.no_book).setLayoutParams(params);
            fileListView.setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.no_book).setVisibility(View.GONE);
            fileListView.setVisibility(View.VISIBLE);
        }
        activity.findViewById(R.id.edit_book_top).setOnClickListener(editTitleClickListener);
        activity.findViewById(R.id.edit_view).setVisibility(View.GONE);
        activity.findViewById(R.id.book_edit_name).setVisibility(View.GONE);
        activity.findViewById(R.id.shelf_edit_main_view).setOnClickListener(blankAreaClickListener);
        activity.findViewById(R.id.btn_create_book_shortcut).setOnClickListener(shortcutClickListener);
    }

    /**
     * Runs only while the main edit view is visible, with coverContainer and currentItem set. It
     * shows the second-to-last slot with the item's cover drawable and performs a click on it,
     * running coverClickListener only if refreshCoverList already attached it; with no custom path
     * the slot is hidden.
     */
    public void autoClickCover() {
        // 显示自定义封面并自动选中
        if (activity.findViewById(R.id.shelf_edit_main_view).getVisibility() == View.VISIBLE) {
            int count = coverContainer.getChildCount();
            BookShelfImageView imgView = (BookShelfImageView) ((ViewGroup) coverContainer.getChildAt(count - 2)).getChildAt(0);
            if (!TextUtils.isEmpty(currentItem.customCoverPath)) {
                coverContainer.getChildAt(count - 2).setVisibility(View.VISIBLE);
                // 加载自定义封面的小圆图片
                Drawable drawable = BookCoverManager.getInstance().getCoverDrawable(currentItem);
                imgView.setImageDrawable(drawable);
                imgView.performClick();
            } else {
                coverContainer.getChildAt(count - 2).setVisibility(View.GONE);
            }
        }
    }

    public FolderFileAdapter getFolderAdapter() {
        return folderAdapter;
    }

    /**
     * Shows a confirmation dialog; confirming calls presenter.moveTo with folderName and closes
     * the panel on success, and failure leaves it open. Cancel dismisses the dialog.
     */
    public void moveToFolder(final String folderName) {
        LinearLayout contentView = new LinearLayout(this.activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this.activity);
        textView.setTextColor(this.activity.getResources().getColor(R.color.common_black));
        textView.setTextSize(20);
        textView.setPadding(20, 10, 10, 10);
        textView.setText(R.string.move_hite);
        LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParms.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        textParms.leftMargin = AppUtil.dpToPxFrame(15);
        textParms.rightMargin = AppUtil.dpToPxFrame(15);
        contentView.addView(textView, textParms);
        final ConfirmDialog2 dialog = new ConfirmDialog2(this.activity, R.string.download_title, contentView,
                R.string.cancel, R.string.common_btn_confirm);
        dialog.setListener(new ConfirmDialog2.CommonDialogListener() {

            @Override
            public void onConfirm(int which) {
                final BookShelfContract.BookShelfPresenter presenter = BookShelfEditPanel.this.presenter;
                if (presenter != null) {
                    presenter.moveTo(folderName, new BookShelfContract.BookShelfPresenter.PresenterCallback() {

                        @Override
                        public void onSuccess() {
                            BookShelfEditPanel.this.hideEditPanel(true);
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                }
            }

            @Override
            public void onCancel(int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists a folder's children in the same row layout as the shelf. Each ListView row is a
     * horizontal LinearLayout of gridConfig.columnCount cells, inflated fresh on every getView,
     * with convertView not reused. Cells past the end of the list stay INVISIBLE so the last row
     * keeps equal column widths.
     */
    public class FolderFileAdapter extends BaseAdapter {

        private List<BookShelfItem> items = new ArrayList<BookShelfItem>();
        private LinearLayout.LayoutParams itemLayoutParams = null;

        /**
         * Flipped by checkListener, which swaps checkBox between the selected and unselected
         * drawables.
         */
        private boolean checked = true;
        private TextView checkBox = null;
        private View.OnClickListener checkListener = new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (checked) {
                    checkBox.setBackgroundResource(R.drawable.checkbox_2_unsel);
                    checked = false;
                } else {
                    checkBox.setBackgroundResource(R.drawable.checkbox_2_sel);
                    checked = true;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        /**
         * One weighted instance is shared by every cell, so each row is divided equally among its
         * columns.
         */
        private LinearLayout.LayoutParams getItemLayoutParams() {
            if (itemLayoutParams == null) {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                itemLayoutParams.weight = 1;
            }
            return itemLayoutParams;
        }

        public String getStringById(int id) {
            return activity.getString(id);
        }

        public FolderFileAdapter() {

        }

        public void setItems(List<BookShelfItem> items) {
            // Ignores null, keeping the previous list, so items is never null.
            this.items = items == null ? this.items : items;
        }

        @Override
        public int getCount() {
            // Row count rounds up: 7 items in 3 columns give 2 full rows plus 1, so 3 rows.
            int count = items.size() / gridConfig.columnCount;
            return items.size() % gridConfig.columnCount != 0 ? count + 1 : count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the row position, not a BookShelfItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout bookRow = new LinearLayout(activity);
            bookRow.setOrientation(LinearLayout.HORIZONTAL);
            bookRow.setBackgroundColor(activity.getResources().getColor(R.color.common_background));
            // Row position p covers item indexes p * columnCount up to, but not including, (p + 1)
            // * columnCount.
            for (int i = gridConfig.columnCount * position; i < (position + 1)
                    * gridConfig.columnCount; i++) {
                View bookView = View.inflate(activity,
                        R.layout.shelf_book_layout, null);
                if (i < items.size()) {
                    BookShelfItem image = items.get(i);
                    bookView.setVisibility(View.VISIBLE);
                    bookView.setLayoutParams(getItemLayoutParams());
                    bindBookItem(bookView, image, i);
                    // The cell root carries its item, or null for a placeholder; every cell gets
                    // the long-click listener.
                    bookView.setTag(image);
                } else {
                    bookView.setLayoutParams(getItemLayoutParams());
                    bookView.setVisibility(View.INVISIBLE);
                    bookView.setTag(null);
                }
                bookView.setOnLongClickListener(longClickListener);
                bookRow.addView(bookView);
            }
            return bookRow;
        }

    }

    /**
     * Grid of move targets with the same row layout as FolderFileAdapter. Tapping a cover opens
     * moveToFolder for the tapped item's category. setItems stores the list as given, so a
     * non-null list must be set before the ListView asks for the count.
     */
    public class BookGridAdapter extends BaseAdapter {
        private List<BookShelfItem> items;
        private LinearLayout.LayoutParams itemLayoutParams = null;

        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof ShelfBookRef) {
                    // The destination is the tapped item's category, taken from the ShelfBookRef
                    // tag set in bindItem.
                    moveToFolder(((ShelfBookRef) tag).getItem().getCategory());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        private void bindItem(View bookView, BookShelfItem image, int index) {
            TextView textView = (TextView) bookView
                    .findViewById(R.id.supportDes);
            if (!TextUtils.isEmpty(image.supportDes)) {
                textView.setText(image.supportDes);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView
                        .setVisibility(View.GONE);
            }
            BookPathUtil.setBookName(image,  (TextView) bookView
                    .findViewById(R.id.book_name), computeCoverWidth());
            BookShelfImageView imgView = (BookShelfImageView) bookView
                    .findViewById(R.id.shelf_cover);
            imgView.setCurrentBookShelfItem(image);
            imgView.setText(getBookTitle(image));
            imgView.setOnClickListener(itemClickListener);
            Object tag = imgView.getTag();
            if (tag instanceof ShelfBookRef) {
                ((ShelfBookRef) tag).setSortIndex(index);
                ((ShelfBookRef) tag).setItem(image);
            } else {
                // 如果第一次被刷新，用一个空的标签替代
                imgView.setTag(new ShelfBookRef(index, image, ""));
            }
        }

        public LinearLayout.LayoutParams getItemLayoutParams() {
            if (itemLayoutParams == null) {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                itemLayoutParams.weight = 1;
            }
            return itemLayoutParams;
        }

        public String getStringById(int id) {
            return activity.getString(id);
        }

        public BookGridAdapter() {

        }

        public void setItems(List<BookShelfItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            int count = items.size() / gridConfig.columnCount;
            return items.size() % gridConfig.columnCount != 0 ? count + 1 : count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout bookRow = new LinearLayout(activity);
            bookRow.setOrientation(LinearLayout.HORIZONTAL);
            bookRow.setBackgroundColor(activity.getResources().getColor(R.color.common_background));
            for (int i = gridConfig.columnCount * position; i < (position + 1)
                    * gridConfig.columnCount; i++) {
                View bookView = View.inflate(activity,
                        R.layout.shelf_book_layout, null);
                if (i < items.size()) {
                    bookView.setVisibility(View.VISIBLE);
                    bookView.setLayoutParams(getItemLayoutParams());
                    bindItem(bookView, items.get(i), i);
                } else {
                    bookView.setLayoutParams(getItemLayoutParams());
                    bookView.setVisibility(View.INVISIBLE);
                }
                bookRow.addView(bookView);
            }
            return bookRow;
        }
    }

    /**
     * Called with the item being edited when the shortcut button is tapped.
     */
    interface ShortcutCreator {

        void createShortcut(BookShelfItem currentItem);

    }
}
