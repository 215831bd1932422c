package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/** Sends the gender picked on first run as a profile upload; the session gets the new user info. */
public class GenderSubmitTask extends UserGradeTask {

    public GenderSubmitTask(Activity activity, Intent intent, Bitmap photo, String nickname, int gender,
            String province, String city, String birthday, String country, boolean silent) {
        super(activity, intent, photo, nickname, gender, province, city, birthday, country, silent);
    }
}
