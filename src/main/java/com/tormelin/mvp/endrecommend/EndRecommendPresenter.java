/*
 * Drives the end-of-book recommendation screen between a view and an EndRecommendModel. loadData
 * reads a saved Response_40026 in the background, stores it in the model, and has the view show
 * the description, the response, the model's getBookId value and one randomly chosen ad.
 * changeRecommend fetches a new book list from the network and swaps it into the model. After
 * either load, loadPreviewIfNeeded starts a chapter-paragraph preview when the response style is
 * 2. shareRecommend hands the model's share strings to the share screen and reports a successful
 * share to analytics.
 */
package com.tormelin.mvp.endrecommend;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.bookread.text.ChapterLoadListener;
import com.tormelin.bookread.text.ChapterTextLoader;
import com.tormelin.changdulib.util.RandomUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.share.ShareListener;
import com.tormelin.share.ShareParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EndRecommendPresenter extends BasePresenter<EndRecommenContract.EndRecommenView, EndRecommenContract.EndRecommenModel>
        implements EndRecommenContract.EndRecommenPresenter {
    /**
     * A new listener replaces this one on each shareRecommend call, before it is registered.
     */
    ShareListener shareListener;


    public EndRecommendPresenter(EndRecommenContract.EndRecommenView view) {
        super(view);
    }

    private void createShareListener() {
        shareListener = new ShareListener() {
            @Override
            public void onCancel(int requestCode) {
            }

            @Override
            public void onError(int requestCode, Throwable t) {
                ToastUtil.showToast(t.getMessage());
            }

            @Override
            public void onSuccess(int requestCode) {
                Log.i("分享成功","成功·······");
                // Reports the share with its request code and the book id. Whatever the report
                // returns, the user sees a success toast, except that a successful report with a
                // non-empty errMsg shows that message instead.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("BookId", getModel().getCacheFilePath());
                AnalyticsManager.report(requestCode, map, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int requestType, ProtocolData.BaseResponse result, LoadOptions loadOptions) {
                        if (result != null && BaseNdData.RESULT_SUCCSSED == result.resultState) {
                            if (!StringUtil.isEmpty(result.errMsg)) {
                                ToastUtil.showToast(result.errMsg);
                            } else {
                                ToastUtil.showToastRes(R.string.share_success);
                            }
                        } else {
                            ToastUtil.showToastRes(R.string.share_success);
                        }
                    }

                    @Override
                    public void onError(int requestType, int resultCode, LoadOptions loadOptions) {
                        ToastUtil.showToastRes(R.string.share_success);
                    }

                    @Override
                    public void onException(int requestType, int resultCode, LoadOptions loadOptions, Throwable throwable) {
                        // Exceptions go through the shared helper instead of showing a toast here.
                        DataListenerHelper.dispatchException(this, requestType, resultCode, loadOptions, throwable);
                    }
                });
            }
        };
    }

    @Override
    public EndRecommenContract.EndRecommenModel createModel() {
        return new EndRecommendModel();
    }

    @Override
    public void shareRecommend() {
        createShareListener();
        // The array is image URL, text, title, URL, in the order getCachedChapters returns them.
        // It also relies on the book id that an earlier loadData stored.
        String[] shareStrs = getModel().getCachedChapters();
        ShareParams sp = new ShareParams();
        sp.setBookId(getModel().getCacheFilePath());
        sp.setType(1);
        ShareDownUpActivity.share(shareStrs[0], shareStrs[1], shareStrs[2], shareStrs[3], 0, sp);
        // The cast requires the view to be an Activity instance; any other view type throws
        // ClassCastException here.
        ShareDownUpActivity.setShareListener((Activity) getView(), shareListener);
    }
    @Override
    public void setStoreMode(boolean showing) {
        getModel().setStoreFlag(showing);
    }

    @Override
    public void executeAction(String action){
        getView().openNdAction(action);
    }

    @Override
    public void goToBookStore() {
        getView().goToBookStore();
    }

    @Override
    public void loadData(String cacheFilePath, final String url) {
        // The book id is stored before the request, so the share and report paths can use it even
        // if the load returns null.
        getModel().setCacheFilePath(cacheFilePath);

        getView().showDefaultWaiting();

        new AsyncTask<Void, Void, ProtocolData.Response_40026>() {
            @Override
            protected ProtocolData.Response_40026 doInBackground(Void[] params) {
                DataRequestManager requestManager = new DataRequestManager();
                // Reads a saved response for the URL from file, off the main thread. A null result
                // leaves the model and view unchanged apart from hiding the waiting indicator.
                ProtocolData.Response_40026 response = requestManager.loadFromFile(RefreshType.ACT, ProtocolData.Response_40026.class, url);
                return response;
            }

            @Override
            protected void onPostExecute(ProtocolData.Response_40026 response) {
                super.onPostExecute(response);
                // The view may be gone by the time the task finishes, and in that case nothing is
                // touched.
                if (getView() != null) {
                    getView().hideWaiting();

                    if (response != null) {
                        // This has to come first, because loadPreviewIfNeeded and getBookId read
                        // the response from the model.
                        getModel().setResponse(response);
                        loadPreviewIfNeeded();
                        getView().showEndingDesc(response.endingDesc);
                        getView().bindResponse(response);
                        getView().showMessage2(getModel().getBookId());
                        if (getModel().getAds() != null) {
                            ArrayList<ProtocolData.Response_40026_AdInfo> list = getModel().getAds();
                            if (list != null && list.size() > 0) {
                                // The index comes from RandomUtil with the list size as its bound,
                                // so repeated loads can show different ads.
                                int itemIndex = RandomUtil.nextInt(list.size());//添加随机数
                                ProtocolData.Response_40026_AdInfo item = list.get(itemIndex);
                                getView().showAd(item);
                            }
                        }
                    }
                }
            }
        }.executeOnExecutor(com.tormelin.libutil.ThreadPools.EXECUTOR);
    }


    /**
     * 异步读取首章段落，成功后交给视图展示
     */
    private void fetchChapterPreview(ProtocolData.Response_40026_BookInfo netBookInfo, String firstChapterPath) {
        // The listener passes on only a non-empty paragraph list, and only while the view still
        // exists. Errors thrown by the view are caught and printed.
        ChapterTextLoader loader = new ChapterTextLoader(netBookInfo, new ChapterLoadListener() {
            @Override
            public void onChaptersLoaded(ArrayList<String> paragraphs) {

                try {
                    if (paragraphs != null && paragraphs.size() > 0) {
                        if (getView() == null) {
                            return;
                        }
                        getView().setParagraphs(paragraphs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadCancelled() {
            }
        });
        // The path is handed to the loader as its single task parameter; callers pass the model's
        // cache file path.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, firstChapterPath);
    }

    @Override
    public void changeRecommend() {
        getView().showDefaultWaiting();
        DataRequestManager requestManager = new DataRequestManager();
        String url;
        NetWriter writer = new NetWriter();
        // The request carries the current book id, and 400261 serves both as the URL's request
        // code and as the request type given to the data manager.
        writer.append("BookId", getModel().getCacheFilePath());
        url = writer.url(400261);
        requestManager.loadAsyncWithCache(RefreshType.ACT,
                400261,
                url,
                ProtocolData.Response_400261.class,
                null,
                null,
                new DataListener<ProtocolData.Response_400261>() {
                    @Override
                    public void onPulled(int requestType, ProtocolData.Response_400261 result, LoadOptions loadOptions) {
                        // If the view is gone the result is dropped, including the model update.
                        if (getView() == null) {
                            return;
                        }
                        getView().hideWaiting();
                        if (result != null) {
                            if (BaseNdData.RESULT_SUCCSSED == result.resultState) {
                                // Replacing the model's books before loadPreviewIfNeeded lets the
                                // preview use the new first book.
                                getModel().setBooks(result.books);
                                getView().showBooks(result.books);
                                loadPreviewIfNeeded();
                            } else {
                                ToastUtil.showErrorMessage(result.errMsg);
                            }
                        }
                    }

                    @Override
                    public void onError(int requestType, int resultCode, LoadOptions loadOptions) {
                        // The error toast is shown even when the view is gone.
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                        ToastUtil.showErrorCode(resultCode);
                    }

                    @Override
                    public void onException(int requestType, int resultCode, LoadOptions loadOptions, Throwable e) {
                        DataListenerHelper.dispatchException(this, requestType, resultCode, loadOptions, e);
                    }
                },
                true);
    }


    @Override
    public void goToBookshelf() {
        getView().goToBookshelf();
    }

    @Override
    public boolean isEmpty() {
        return getModel().isEmpty();
    }

    /**
     * 样式为2时读取首章段落展示
     */
    private void  loadPreviewIfNeeded() {
        ProtocolData.Response_40026 response = getModel().getResponse();
        // The checks run in order: a response exists, its style is 2, and its books list is
        // non-empty. Any failure skips the preview without notice.
        if (response == null || response.style != 2 || response.books == null || response.books.size() <= 0) {
            return;
        }

        ProtocolData.Response_40026_BookInfo netBookInfo = response.books.get(0);
        if (netBookInfo == null || StringUtil.isEmpty(netBookInfo.firstChapterUrl)) {
            return;
        }

        // The loader gets the first book and the model's cache file path.
        fetchChapterPreview(netBookInfo, getModel().getCacheFilePath());
    }



}
