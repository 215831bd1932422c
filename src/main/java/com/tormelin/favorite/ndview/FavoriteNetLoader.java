/*
 * Loads the favourite list page by page with request 130 and adds or removes one favourite with
 * request 131, reporting results through small callbacks. The page number is the only shared
 * state: refresh resets it to 1 and loadPage(true) advances it before sending, so the caller must
 * order these calls. Both requests are built with NetWriter and sent through a DataRequestManager
 * created with the main looper.
 */
package com.tormelin.favorite.ndview;

import android.os.Looper;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

public class FavoriteNetLoader {

    /**
     * Page number sent with the next list request, starting at 1; it advances even if that request
     * later fails.
     */
    private int page = 1;
    /**
     * Fixed page size sent with every list request.
     */
    private int pageSize = 20;

    public void refresh(final DataCallback callback) {
        // Reloads from page 1.
        loadPage(false, callback);
    }

    public void loadPage(boolean next, final DataCallback callback) {
        // Passing true moves one page on and false goes back to 1: after refresh, two
        // loadPage(true) calls request pages 2 and 3.
        if (next) {
            page++;
        } else {
            page = 1;
        }
        NetWriter netWriter = new NetWriter();
        // Page and size are sent under the keys "pi" and "ps".
        netWriter.append("pi", page);
        netWriter.append("ps", pageSize);

        String url = netWriter.url(130);
        DataRequestManager httpLoader = new DataRequestManager(
                Looper.getMainLooper());
        httpLoader.loadAsyncWithCache(RefreshType.ACT,
                130, url,
                ProtocolData.Response_130.class, null, null,
                new DataListener<ProtocolData.Response_130>() {

                    @Override
                    public void onPulled(int type, ProtocolData.Response_130 response_130, LoadOptions loadOptions) {
                        // A delivered response still goes to onError with its errMsg unless
                        // resultState is success.
                        if (response_130.resultState == BaseNdData.RESULT_SUCCSSED) {
                            if (callback != null) {
                                callback.onLoaded(response_130);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(response_130.errMsg);
                            }
                        }
                    }

                    @Override
                    public void onError(int type, int resultId, LoadOptions loadOptions) {
                        // Transport failures carry no message, so callers receive an empty string.
                        if (callback != null) {
                            callback.onError("");
                        }
                    }

                    @Override
                    public void onException(int type, int resultId, LoadOptions loadOptions, Throwable e) {
                        // Exceptions are handed to DataListenerHelper together with this listener.
                        DataListenerHelper.dispatchException(this, type, resultId, loadOptions, e);
                    }
                }, true);
    }

    /**
     * Sends BookId alone to add, or BookId with value -1 when delete is true; the result comes
     * back through ActionCallback.
     */
    public void updateFavorite(boolean delete, ProtocolData.Response_130_BookItem item, final ActionCallback callback) {
        NetWriter writer = new NetWriter();
        writer.append("BookId", item.bookId);
        if (delete) {
            writer.append("value", -1);
        }

        String url = writer.url(131);
        DataRequestManager dataRequestManager = new DataRequestManager(Looper.getMainLooper());
        dataRequestManager.loadAsyncWithCache(RefreshType.ACT,
                131, url,
                ProtocolData.BaseResponse.class, null, null,
                new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int type, ProtocolData.BaseResponse baseResponse, LoadOptions loadOptions) {
                        // Uses the same success test as the list request; any other state passes
                        // errMsg to the callback.
                        if (baseResponse.resultState == BaseNdData.RESULT_SUCCSSED) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(baseResponse.errMsg);
                            }
                        }
                    }

                    @Override
                    public void onError(int type, int resultId, LoadOptions loadOptions) {
                        if (callback != null) {
                            callback.onError("");
                        }
                    }

                    @Override
                    public void onException(int type, int resultId, LoadOptions loadOptions, Throwable e) {
                        DataListenerHelper.dispatchException(this, type, resultId, loadOptions, e);
                    }
                }, true);
    }

    /**
     * Receives a successful page, or an error message that is empty for transport failures.
     */
    public interface DataCallback {
        void onLoaded(ProtocolData.Response_130 data);

        void onError(String error);
    }

    public interface ActionCallback {
        void onSuccess();

        void onError(String errorMsg);
    }
}
