package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.common.ViewPictureActivity;

/**
 * A click on the avatar area: the user's page when there is a link, else the avatar picture.
 */
public class AvatarViewClickListener extends HrefClickListener {
    private final String img;

    public AvatarViewClickListener(StyleCommentFormView formView, String userNameHref, String img) {
        super(formView, userNameHref);
        this.img = img;
    }

    @Override
    public void onClick(View v) {
        Activity activity = formView.getActivity();
        if (!TextUtils.isEmpty(href)) {
            super.onClick(v);
        } else if (!TextUtils.isEmpty(img) && activity != null) {
            ViewPictureActivity.start(activity, img, "");
        }
    }
}
