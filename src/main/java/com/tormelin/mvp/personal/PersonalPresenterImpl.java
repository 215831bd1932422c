/*
 * Loads and pages a user's comments through DataRequestManager, deletes comments, opens profile
 * editing and uploads an avatar. loadUserComments fetches the first page, optionally through a
 * disk cache, stores the response and user info in the model, and remembers userId and source.
 * loadMoreComments reuses userId and source with the model's next page index and appends the
 * results. hasMore and loadingInProgress gate paging: a short page or an error stops further
 * loads, and only one page request runs at a time. The load callbacks check getView() for null
 * before touching the view.
 */
package com.tormelin.mvp.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.bookshelf.usergrade.PersonalEditActivity;
import com.tormelin.analytics.Analytics2;
import com.tormelin.common.ActivityTracker;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.MvpDataListener;
import com.tormelin.common.data.RefreshType;
import com.tormelin.download.DownloadManager;
import com.tormelin.download.DownloadTask;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.StorageManager2;
import com.tormelin.syncdata.SyncDataUtil;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import app.storage.StorageUtils;

import java.io.ByteArrayOutputStream;

public class PersonalPresenterImpl extends BasePresenter<PersonalContract.PersonalView, PersonalContract.PersonalModel> implements PersonalContract.PersonalPresenter {

    /**
     * Cache path for the first-page response, used only when loadUserComments is called with
     * useCache; bgCachePath, a subpath of it, is passed to the avatar upload task.
     */
    public static String responseCachePath = StorageUtils.resolveFullPath("/temp/response121");
    public static String bgCachePath = responseCachePath + "/bg";

    /**
     * Sent as Ps with each request; a page shorter than this means the list is exhausted.
     */
    private int pageSize = 20;

    DataRequestManager requestManager = new DataRequestManager();

    /**
     * Cleared once a page comes back short or a load fails, and never set back to true in this
     * class, so paging stays off after that.
     */
    private boolean hasMore = true;

    /**
     * Keeps loadMoreComments from overlapping requests; cleared in both onPulled and onError.
     */
    private boolean loadingInProgress;

    /**
     * Avatar passed to the profile editor; a null or recycled bitmap is not sent.
     */
    private Bitmap avatarBitmap;

    /**
     * Remembered by loadUserComments so that loadMoreComments asks for the same user and source.
     */
    String userId;

    String source;

    /**
     * Reads the stored gender choice, falling back to 3 when none was stored.
     */
    private int getFirstSelectGender() {
        final StorageManager2 storageManager = StorageManager2.getInstance();
        int type = 3; // default value
        return storageManager.getInt("first_select_gender", type);
    }

    public PersonalPresenterImpl(PersonalContract.PersonalView view) {
        super(view);
    }

    /**
     * Runs after the server confirms a deletion: it updates the model, redraws the whole list from
     * the stored response, and then sends a tracking event carrying the comment id.
     */
    private void removeCommentLocally(final ProtocolData.Comment_Item item) {
        getModel().removeComment(item);
        getView().showComments(getModel().getResponse());
        Bundle bundle = new Bundle();
        bundle.putInt("input_operation", 5);
        bundle.putString("input_vote_comment_id", String.valueOf(item.commentId));
        ActivityTracker.getInstance().sendEvent("input_event", bundle);
    }

    @Override
    public PersonalContract.PersonalModel createModel() {
        return new PersonalInfoModel();
    }

    /**
     * A page shorter than pageSize ends paging. For example, 12 items against 20 sets hasMore to
     * false, while exactly 20 keeps it true; passing 0 always ends it.
     */
    public void updateHasMore(final int size) {
        if(pageSize > size) {
            hasMore = false;
        }
    }

    @Override
    public void startEditProfile(int requestCode) {
        // The view's context must be an Activity, since it is cast to start the editor for a
        // result. A live avatar is encoded as a full-quality PNG and passed as a byte array under
        // img.
        Intent intent = new Intent(getView().getContext(), PersonalEditActivity.class);
        if (!BitmapUtil.isNullOrRecycled(avatarBitmap)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] buffer = bos.toByteArray();
            intent.putExtra("img", buffer);
        }

        UserSession userSession = SessionManager.getSession();
        intent.putExtra("name", userSession.getUserName());
        intent.putExtra("gender", getFirstSelectGender());
        intent.putExtra("account", userSession.getAccount());
        intent.putExtra("money", userSession.getMoney());
        intent.putExtra("giftMoney", userSession.getGiftMoney());
        intent.putExtra("vipscore", userSession.getVipScore());
        intent.putExtra("viplv", userSession.getVipLevel());
        intent.putExtra("infoUrl", userSession.getInfoUrl());

        intent.putExtra("eMail", userSession.getEmail());
        intent.putExtra("facebook", userSession.getFacebook());
        intent.putExtra("isAutoAccount ", userSession.isAutoAccount());

        intent.putExtra("explv", userSession.getExpLevel());
        // Prefers the head image from the loaded user info over the session's stored image.
        if (getModel().getUserInfo() != null) {
            intent.putExtra("userImg", getModel().getUserInfo().headImg);
        } else {
            intent.putExtra("userImg", userSession.getUserImage());
        }
        intent.putExtra("phone", userSession.getPhone());
        intent.putExtra("expImg", userSession.getExpImage());
        intent.putExtra("birthday", userSession.getBirthday());
        intent.putExtra("province", userSession.getProvince());
        intent.putExtra("city", userSession.getCity());
        intent.putExtra("country", userSession.getCountry());
        intent.putExtra("introduce", userSession.getIntroduce());

        ((Activity)getView().getContext()).startActivityForResult(intent, requestCode);
    }

    @Override
    public void setAvatarBitmap(Bitmap avatarBitmap) {
        this.avatarBitmap = avatarBitmap;
    }

    @Override
    public void deleteComment(final ProtocolData.Comment_Item item) {
        // The delete request carries the comment id and its paragraph flag, and the view shows a
        // waiting state while it runs.
        NetWriter netWriter = new NetWriter();
        netWriter.append("CommentId", item.commentId);
        netWriter.append("IsParagraph", item.isParagraph);
        final String url = netWriter.url(30022);
        getView().showDefaultWaiting();
        requestManager.loadAsyncWithCache(RefreshType.ACT, 30022, url, ProtocolData.BaseResponse.class, null, null, new MvpDataListener<ProtocolData.BaseResponse>(getView()) {
            @Override
            public void onSuccess(ProtocolData.BaseResponse response) {
                // A null response is dropped without a toast. Otherwise the server message is
                // shown whether or not the deletion succeeded, and only a success removes the
                // comment locally.
                if (response == null) {
                    return;
                }
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    removeCommentLocally(item);
                }
                ToastUtil.showMessage(response.errMsg);
            }
        }, true);
    }

    @Override
    public void loadMoreComments() {
        // Returns early once paging has ended or while a page request is in flight, so repeated
        // triggers produce a single request.
        if(!hasMore) {
            return;
        }
        if(loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        getView().setLoading(true);
        NetWriter netWriter = new NetWriter();
        if (!TextUtils.isEmpty(userId))
            netWriter.append("UserId", userId);
        if (!TextUtils.isEmpty(source))
            netWriter.append("Source", source);
        netWriter.append("Ps", pageSize);
        // The first call after construction returns 2, since loadUserComments fetched the first
        // page without Pi.
        netWriter.append("Pi", getModel().nextPageIndex());
        String url = netWriter.url(124);
        requestManager.loadAsyncWithCache(RefreshType.ACT, 124, url, ProtocolData.Response_124.class, null, null, new DataListener<ProtocolData.Response_124>() {
            @Override
            public void onPulled(int act, ProtocolData.Response_124 response, LoadOptions loadOptions) {
                // Only a successful response appends items and updates hasMore; the loading state
                // is reset in every case.
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    if (getView() != null)
                        getView().appendComments(response.myComent);
                    updateHasMore(response.myComent.size());
                }
                if(getView() != null) {
                    getView().setLoading(false);
                }
                if(getView() != null) {
                    getView().hideLoading();
                }
                loadingInProgress = false;
            }

            @Override
            public void onError(int act, int code, LoadOptions loadOptions) {
                if (getView() != null)
                    getView().setLoading(false);
                if (getView() != null)
                    getView().hideLoading();
                loadingInProgress = false;
                // An error ends paging for this presenter.
                updateHasMore(0);
            }

            @Override
            public void onException(int act, int code, LoadOptions loadOptions, Throwable throwable) {
                DataListenerHelper.dispatchException(this, act, code, loadOptions, throwable);
            }
        }, true);
    }

    @Override
    public void updateUserInfo(final String nick, final int sex, final String introduction) {
        getModel().updateUserInfo(nick, sex, introduction);
        if (getModel().getUserInfo() != null)
            getView().showUserInfo(getModel().getUserInfo());
    }

    @Override
    public void loadUserComments(String userId, String source, boolean useCache) {
        getView().showDefaultWaiting();
        NetWriter netWriter = new NetWriter();
        this.userId = userId;
        if (!TextUtils.isEmpty(userId))
            netWriter.append("UserId", userId);
        this.source = source;
        if (!TextUtils.isEmpty(source))
            netWriter.append("Source", source);
        netWriter.append("Ps", pageSize);
        String url = netWriter.url(121);
        requestManager.loadAsyncWithCache(RefreshType.ACT, 121, url,
                ProtocolData.Response_121.class, null, useCache ? responseCachePath : null,
                new DataListener<ProtocolData.Response_121>() {
            @Override
            public void onPulled(int act, ProtocolData.Response_121 response, LoadOptions loadOptions) {
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    // On success the response and its user info replace the model's state, which
                    // the local comment removal and startEditProfile later read.
                    getModel().setResponse(response);
                    if (getView() != null) {
                        getView().showComments(response);
                    }
                    updateHasMore(response.myComent.size());
                    getModel().setUserInfo(response.uInfo);
                }
                if (getView() != null)
                    getView().hideWaiting();
                // The response message is shown for success and failure alike.
                ToastUtil.showResponseMessage(response.errMsg);
            }

            @Override
            public void onError(int act, int code, LoadOptions loadOptions) {
                // A failed first load also stops paging.
                updateHasMore(0);
                if (getView() != null)
                    getView().hideWaiting();
            }

            @Override
            public void onException(int act, int code, LoadOptions loadOptions, Throwable throwable) {
                DataListenerHelper.dispatchException(this, act, code, loadOptions, throwable);
            }
        }, true);
    }

    @Override
    public void uploadAvatar(Bitmap b, boolean isNew) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] buffer = bos.toByteArray();
        SyncDataUtil.ContentParam param = new SyncDataUtil.ContentParam("img", buffer);
        DownloadTask task = DownloadManager.createTask();
        // If building the multipart body throws, the task still runs with this empty post body.
        byte[] sign = new byte[0];
        try {
            sign = SyncDataUtil.buildMultipartBody(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.setPostData(sign);
        task.setContentType(SyncDataUtil.getContentType());
        task.execute(new NetWriter().url(129), bgCachePath, true, 5000);
        Analytics2.logEvent("change", isNew ? "0" : "1", "20010201");
    }
}
