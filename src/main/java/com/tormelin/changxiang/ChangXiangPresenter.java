/*
 * Loads a configuration with request 33002 as soon as the presenter is built, keeps the successful
 * result, and passes it to the view. orderBook sends request 33003 with the kept config id and the
 * chosen book id. On success it reloads the config and gives the view an action that puts the book
 * on the shelf. The stored response is the only shared state, and orderBook does nothing until a
 * 33002 load has succeeded.
 */
package com.tormelin.changxiang;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mvp.BaseModel;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.PushToShelfNdAction;

public class ChangXiangPresenter extends BasePresenter<ChangXiangView, BaseModel> implements ChangXiangPresenterContract {
    /**
     * Holds the last successful 33002 result. It is null until the first load succeeds and is
     * replaced on each later success; orderBook reads its cfgId.
     */
    private ProtocolData.Response_33002 response;

    public ChangXiangPresenter(ChangXiangView view) {
        super(view);
        // The load starts inside the constructor, so the view passed in receives
        // showDefaultWaiting before the constructor returns.
        loadConfig();
    }

    @Override
    public BaseModel createModel() {
        // There is no model, because both requests are issued directly through DataRequestManager.
        return null;
    }

    /**
     * Builds an action string from the book id (as text), name and online read URL, and lets the
     * view run it; nothing happens once the view is gone.
     */
    private void pushToShelf(ProtocolData.Response_33002_Book book){
        String action = PushToShelfNdAction.createNdAction(String.valueOf(book.bookId), book.bookName, book.readOnlineUrl);
        if(getView() != null){
            getView().executeAction(action);
        }
    }

    private void loadConfig() {
        getView().showDefaultWaiting();
        // Waiting is hidden on the onPulled and onError paths, while exceptions are handed to
        // DataListenerHelper.dispatchException together with this listener.
        new DataRequestManager()
                .loadAsyncWithCache(
                        RefreshType.ACT,
                        33002,
                        new NetWriter().url(33002),
                        ProtocolData.Response_33002.class,
                        null,
                        null,
                        new DataListener<ProtocolData.Response_33002>(){
                            @Override
                            public void onPulled(int requestId, ProtocolData.Response_33002 result, LoadOptions options) {
                                getView().hideWaiting();
                                // 10000 marks a successful response
                                if(BaseNdData.RESULT_SUCCSSED == result.resultState){
                                    // The result is stored before showConfig, so an order placed
                                    // from the shown config already finds its cfgId.
                                    response = result;
                                    getView().showConfig(result);
                                }else{
                                    // A failed result leaves the previous response in place, so
                                    // orderBook keeps using the older cfgId.
                                    getView().showMessage(result.errMsg);
                                }
                            }

                            @Override
                            public void onError(int requestId, int code, LoadOptions options) {
                                getView().hideWaiting();
                                getView().showErrorMessage(code);
                            }

                            @Override
                            public void onException(int requestId, int resultCode, LoadOptions pack, Throwable t) {
                                DataListenerHelper.dispatchException(this, requestId, resultCode, pack, t);
                            }
                        }, true);
    }

    @Override
    public void orderBook(ProtocolData.Response_33002_Book book) {
        // Before a 33002 load has succeeded, the call is dropped without telling the view.
        if(response == null){
            return;
        }

        // For example, cfgId 5 and book 42 give a 33003 request carrying CfgId 5 and BookId 42.
        NetWriter writer = new NetWriter();
        writer.append("CfgId", response.cfgId);
        writer.append("BookId", book.bookId);
        new DataRequestManager()
                .loadAsyncWithCache(
                        RefreshType.ACT,
                        33003,
                        writer.url(33003),
                        ProtocolData.BaseResponse.class,
                        null,
                        null,
                        new DataListener<ProtocolData.BaseResponse>(){
                            @Override
                            public void onPulled(int requestId, ProtocolData.BaseResponse response, LoadOptions options) {
                                getView().hideWaiting();
                                // Here response is the 33003 reply parameter, which hides the
                                // field of the same name, so this callback does not touch the
                                // stored config.
                                if(BaseNdData.RESULT_SUCCSSED == response.resultState){
                                    // reload the config, then put the ordered book on the shelf
                                    loadConfig();
                                    // The book captured from the orderBook call is used, not
                                    // anything from the reloaded config.
                                    pushToShelf(book);
                                }else{
                                    getView().showMessage(response.errMsg);
                                }
                            }

                            @Override
                            public void onError(int requestId, int code, LoadOptions options) {
                                // A failed order only shows the error code, and the config is not
                                // reloaded.
                                getView().hideWaiting();
                                getView().showErrorMessage(code);
                            }

                            @Override
                            public void onException(int requestId, int resultCode, LoadOptions pack, Throwable t) {
                                DataListenerHelper.dispatchException(this, requestId, resultCode, pack, t);
                            }
                        }, true);
    }
}
