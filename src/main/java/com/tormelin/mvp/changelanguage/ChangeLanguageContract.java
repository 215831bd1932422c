/*
 * Groups the model, view and presenter interfaces for the language picker: the presenter loads
 * languages and hands the 1301 response to showLanguages.
 */
package com.tormelin.mvp.changelanguage;

import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public class ChangeLanguageContract {
    public interface ChangeLanguageModel extends BaseModel2{
    }

    public interface ChangeLanguageView extends MvpView {

        void showLanguages(ProtocolData.Response_1301 info);
    }

    public interface ChangeLanguagePresenter extends Presenter {
        void loadLanguages();
    }
}
