/*
 * Constructors gather profile fields into one NetWriter, and doInBackground turns it into the 602
 * request, sending the photo as a PNG body when one is usable. Each failed step ends the task with
 * null. After a successful upload the task loads the user info under 1001, merges it into the
 * stored session and returns it. onPostExecute passes a non-null result to the activity when that
 * activity implements ProfileUpdateCallback.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import java.io.ByteArrayOutputStream;

/**
 * Uploads a snapshot of the profile fields (602, the photo as the PNG body), then reloads the user
 * info (1001) into the session and tells the activity when it is a {@link ProfileUpdateCallback}.
 * Returns the fresh user info, or null on failure.
 */
public class UserGradeTask extends AsyncTask<Object, Object, Object> {
    /** Told of the user info after an upload. */
    public interface ProfileUpdateCallback {
        void onUserInfoLoaded(ProtocolData.GetUserInfoResponse response);

        void onUserInfoUpdated(ProtocolData.GetUserInfoResponse response);
    }

    private final Activity activity;
    /**
     * Filled only by the constructors; the URL is built from it when the task runs.
     */
    private final NetWriter writer = new NetWriter();
    private Bitmap photo;

    public UserGradeTask(Activity activity, Intent intent, Bitmap photo, String nickname, int gender, String province,
            String city, String birthday, String country, boolean silent) {
        // Delegates with a null introduce, which put leaves out of the request.
        this(activity, intent, photo, nickname, gender, province, city, birthday, country, null, silent);
    }

    public UserGradeTask(Activity activity, Intent intent, Bitmap photo, String nickname, int gender, String province,
            String city, String birthday, String country, String introduce, boolean silent) {
        this.activity = activity;
        this.photo = photo;
        put("NickName", nickname);
        // A negative gender means no "Sex" parameter is sent.
        if (gender >= 0) {
            writer.append("Sex", gender);
        }
        put("Province", province);
        put("City", city);
        put("Birthday", birthday);
        put("Country", country);
        put("Introduce", introduce);
    }

    /** A third-party profile: the platform's avatar url and fields. */
    public UserGradeTask(Activity activity, Intent intent, String avatarUrl, String nickname, String signature,
            String birthday, String gender, String phone, String email, boolean silent) {
        this.activity = activity;
        put("HeadUrl", avatarUrl);
        put("NickName", nickname);
        put("Introduce", signature);
        put("Birthday", birthday);
        // Here the gender arrives as text and is sent as given unless it is null.
        put("Sex", gender);
        put("Phone", phone);
        put("Email", email);
    }

    /**
     * Null values are left out, while empty strings are still sent.
     */
    private void put(String key, String value) {
        if (value != null) {
            writer.append(key, value);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        DataRequestManager manager = new DataRequestManager(Looper.getMainLooper());
        String url = writer.url(602);
        ProtocolData.BaseResponse result;
        // A recycled bitmap cannot be compressed, so it is treated like no photo and the request
        // goes out without a body.
        if (photo != null && !photo.isRecycled()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            result = manager.loadFromBytes(RefreshType.ACT, 602, url, ProtocolData.BaseResponse.class, null, null, null,
                    out.toByteArray());
        } else {
            result = manager.loadFromCache(RefreshType.ACT, 602, url, ProtocolData.BaseResponse.class);
        }
        if (result == null || result.resultState != BaseNdData.RESULT_SUCCSSED) {
            return null;
        }
        // The user info is loaded only after the upload succeeded, so the session takes the
        // server's new state.
        ProtocolData.GetUserInfoResponse info = manager.loadFromCache(RefreshType.ACT, 1001, new NetWriter().url(1001),
                ProtocolData.GetUserInfoResponse.class);
        if (info == null || info.resultState != BaseNdData.RESULT_SUCCSSED) {
            return null;
        }
        UserSession session = SessionManager.getCurrentSession();
        // With no current session the info is still returned, just not stored.
        if (session != null) {
            SessionManager.saveUserSession(session.update(session, info));
        }
        return info;
    }

    @Override
    protected void onPostExecute(Object result) {
        // result is non-null only after both requests succeeded, and an activity that does not
        // implement the callback gets no call.
        if (result != null && activity instanceof ProfileUpdateCallback) {
            ((ProfileUpdateCallback) activity).onUserInfoUpdated((ProtocolData.GetUserInfoResponse) result);
        }
    }
}
