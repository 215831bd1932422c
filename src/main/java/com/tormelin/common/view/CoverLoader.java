package com.tormelin.common.view;

import android.widget.ImageView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;

/** Loads book covers into image views, with the default cover until the image arrives. */
public class CoverLoader {

    public static void load(ImageView view, String url) {
        view.setImageResource(R.drawable.default_cover);
        if (url != null && !url.isEmpty()) {
            DrawablePulloverHolder.getPullover().pullForImageView(url, view.getDrawable(), view);
        }
    }

    public static void loadCover(ImageView view, String url) {
        load(view, url);
    }
}
