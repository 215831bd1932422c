/*
 * Declares the contract between the personal page's presenter, model and view. The presenter
 * loads, pages and deletes comments, edits profile data and uploads an avatar. It keeps the
 * response and user info in the model and pushes results to the view.
 */
package com.tormelin.mvp.personal;

import android.graphics.Bitmap;

import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class PersonalContract {
    public interface PersonalPresenter extends Presenter {
        void startEditProfile(int requestCode);
        void setAvatarBitmap(Bitmap avatarBitmap);
        void deleteComment(final ProtocolData.Comment_Item item);
        void loadMoreComments();
        void updateUserInfo(final String nick, final int sex, final String introduction);
        void loadUserComments(String userId, String source, boolean useCache);
        /**
         * In the shown implementation, isNew only selects the analytics value that is logged, and
         * the bitmap is sent as a JPEG.
         */
        void uploadAvatar(Bitmap b, boolean isNew);
    }

    public interface PersonalModel extends BaseModel2 {
        ProtocolData.UserInfo getUserInfo();

        ProtocolData.Response_121 getResponse();

        /**
         * Advances and returns the page index, so each call moves it forward; call it once per
         * page request.
         */
        int nextPageIndex();

        void setResponse(ProtocolData.Response_121 response);

        void removeComment(final ProtocolData.Comment_Item item);

        void updateUserInfo(final String nick, final int sex, final String introduction);

        void setUserInfo(ProtocolData.UserInfo userInfo);
    }

    public interface PersonalView extends MvpView {
        void showComments(ProtocolData.Response_121 response);
        void appendComments(ArrayList<ProtocolData.BookComment_Book> myComent);
        void hideLoading();
        void showUserInfo(ProtocolData.UserInfo userInfo);
        void setLoading(boolean loading);
    }
}
