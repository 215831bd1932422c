/*
 * Subclasses supply a layout id and a setup hook. onCreateView inflates the layout and passes it
 * to initViews, while onCreateDialog and onStart apply the stored settings. canceledOutside is
 * read once when the dialog is created, so setting it later has no effect. dimAmount is applied on
 * every onStart. cancelableOnBack is read on each key event.
 */
package com.tormelin.frame.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment whose content is inflated from {@link #getLayoutId()} and set up in
 * {@link #initViews}, on a transparent window with a configurable dim.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private boolean canceledOutside = true;
    private boolean cancelableOnBack = true;
    private float dimAmount = 0.5f;

    public abstract int getLayoutId();

    public abstract void initViews(View contentView);

    public void setCanceledOutside(boolean canceledOutside) {
        this.canceledOutside = canceledOutside;
    }

    public void setCancelableOnBack(boolean cancelableOnBack) {
        this.cancelableOnBack = cancelableOnBack;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOutside);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Consumes back-key events only while back-cancel is off, so the dialog stays
                // open. Returning false for every other key keeps the default handling. The field
                // is read at key time, so changing it after creation still works.
                return keyCode == KeyEvent.KEYCODE_BACK && !cancelableOnBack;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Runs before the view is returned and attached, so initViews can find children and set
        // listeners but cannot rely on measured sizes.
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // A fully transparent colour replaces the window's default background, so only the
            // inflated layout's own background shows around the content.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(dimAmount);
        }
    }
}
