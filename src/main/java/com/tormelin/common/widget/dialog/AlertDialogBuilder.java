/*
 * Records a dialog's title, message, single-choice list and up to two buttons in fields, then
 * builds an AlertDialogWrapper from them in create(). Setters resolve resource ids through the
 * context at once and return the builder for chaining; nothing is built until create() or show()
 * is called.
 */
package com.tormelin.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Builds an {@link AlertDialogWrapper} with a title, a message or a single-choice list, and buttons. */
public class AlertDialogBuilder {

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence[] items;
    /**
     * -1 means no row is preselected; create() checks a row only when the index is 0 or more.
     */
    private int checkedItem = -1;
    private DialogInterface.OnClickListener itemListener;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setTitle(int titleId) {
        title = context.getText(titleId);
        return this;
    }

    public AlertDialogBuilder setMessage(int messageId) {
        message = context.getText(messageId);
        return this;
    }

    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                                   DialogInterface.OnClickListener listener) {
        this.items = items;
        this.checkedItem = checkedItem;
        this.itemListener = listener;
        return this;
    }

    /**
     * Loads the text array from resources and passes it to the array overload; each call replaces
     * the list, the checked index and the listener together.
     */
    public AlertDialogBuilder setSingleChoiceItems(int arrayId, int checkedItem, DialogInterface.OnClickListener listener) {
        return setSingleChoiceItems(context.getResources().getTextArray(arrayId), checkedItem, listener);
    }

    public AlertDialogBuilder setSingleChoiceArray(int arrayId, int checkedItem, DialogInterface.OnClickListener listener) {
        return setSingleChoiceItems(arrayId, checkedItem, listener);
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        positiveText = context.getText(textId);
        positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeText = context.getText(textId);
        negativeListener = listener;
        return this;
    }

    public AlertDialogWrapper create() {
        final AlertDialogWrapper dialog = new AlertDialogWrapper(context);
        dialog.setTitle(title);
        if (message != null) {
            dialog.setMessage(message);
        }
        // The list is a plain ListView set as the dialog's custom view, with a single-choice
        // adapter over the items.
        if (items != null) {
            ListView list = new ListView(context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
            // An index such as 2 checks the third row; a negative index leaves every row
            // unchecked.
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener field is read when a row is tapped, not when the dialog is
                    // built; with no listener a tap only moves the check mark.
                    if (itemListener != null) {
                        itemListener.onClick(dialog, position);
                    }
                }
            });
            dialog.setView(list);
        }
        // A button is added only for a text that was set, so a dialog can have none, one or both
        // buttons.
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        return dialog;
    }

    /**
     * Builds and shows in one step, returning the shown dialog so the caller can dismiss it later.
     */
    public AlertDialogWrapper show() {
        AlertDialogWrapper dialog = create();
        dialog.show();
        return dialog;
    }
}
