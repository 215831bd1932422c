/*
 * Drives a voice-chapter purchase dialog. loadBuyInfo stores the book id, chapter index and book
 * name in the model and fetches protocol 112 to fill the view. showBuyInfo stores the buy info,
 * renders the price and picks the button label. onBuyClick leads to buyChapters, either directly
 * on Wi-Fi or after a confirmation dialog; buyChapters then either hands off to NdActionDispatcher
 * when the price exceeds the balance, or requests protocol 113 and queues downloads for chapter
 * files not yet on disk. refresh and buyChapters read the ids loadBuyInfo stored, and buyChapters
 * needs the buy info that showBuyInfo saved. The view is cast to Context and Activity, so it must
 * be both.
 */
package com.tormelin.mvp.voiceBuy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.ServiceBinder;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadService;
import com.tormelin.download.DownloadServiceCallback;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.ReadStatReporter;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.RealVoiceSettings;
import com.tormelin.realvoice.VoiceUtil;
import com.tormelin.realvoice.VoiceFileHelper;
import com.tormelin.realvoice.receiver.VoiceBuyRefreshReceiver;
import com.tormelin.taghandler.HtmlTagHandler;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceBuyPresenter extends BasePresenter<VoiceBuyContract.View2, VoiceBuyContract.Model> implements VoiceBuyContract.Presenter
{
    public VoiceBuyPresenter(VoiceBuyContract.View2 view)
    {
        super(view);
    }

    @Override
    public void onBuyClick()
    {
        // An already-bought chapter makes the button only close the dialog, with no network check
        // or request.
        if (getModel().isBought())
        {
            if (getView() != null)
            {
                getView().dismiss();
            }
            return;
        }
        if (VoiceUtil.isWifiConnected())
        {

            buyChapters();
        }
        else
        {
            // Without Wi-Fi the purchase waits for the user's confirmation, and cancel or dismiss
            // leaves nothing bought.
            RealVoiceSettings.showDialog(((Context) getView()), R.string.voice_no_wifi_download, R.string.cancel, R.string.continue_listener,

                    new RealVoiceSettings.SettingItem()
                    {
                        @Override
                        public void onConfirm(Dialog dialog)
                        {
                            buyChapters();
                        }

                        @Override
                        public void onCancel(Dialog dialog)
                        {

                        }

                        @Override
                        public void onDismiss(Dialog dialog)
                        {

                        }
                    }
            );
        }
    }


    @Override
    public void showBuyInfo(ProtocolData.Response_112_MulityWMLInfo info)
    {
        // When already bought, only the label changes; info is neither rendered nor stored in the
        // model.
        if (getModel().isBought())
        {
            String buttonText = ResourceUtil.getString(R.string.common_btn_confirm);
            if (getView() != null)
            {
                getView().setButtonText(buttonText);
            }
            return;
        }

        // A null info leaves both the view and the model's stored buy info unchanged.
        if (info != null)
        {
            getModel().setBuyInfo(info);
            Spanned coinsText;
            // Equal prices show the single-price text; otherwise the discount text is formatted
            // with the original price first, e.g. Origin_Coin 100 and Coin 80 fill it as (100,
            // 80).
            if (info.Coin == info.Origin_Coin)
            {
                coinsText = Html.fromHtml(String.format(ResourceUtil.getString(R.string.voice_buy_need_money), info.Coin),
                        null, new HtmlTagHandler());

            }
            else
            {
                coinsText = Html.fromHtml(String.format(ResourceUtil.getString(R.string.voice_buy_discount_money), info.Origin_Coin, info.Coin), null, new HtmlTagHandler());
            }

            if (getView() != null)
            {
                getView().setPriceText(coinsText);
            }
            String buttonText = "";
            // Equality counts as affordable, e.g. Coin 50 with balance 50 gives the confirm label
            // and balance 49 the recharge label; buyChapters uses the same boundary with its >
            // test.
            if (info.Coin <= getModel().getBalance())
            {
                buttonText = ResourceUtil.getString(R.string.common_btn_confirm);
            }
            else
            {
                buttonText = ResourceUtil.getString(R.string.voice_buy_recharge);
            }

            if (getView() != null)
            {
                getView().setButtonText(buttonText);
            }
        }
    }

    /**
     * Binds the download service and, once connected, enqueues every item in list order, then
     * unbinds; an empty list still binds and unbinds.
     */
    public void enqueueDownloads(final List<DownloadData> list)
    {
        DownloadServiceCallback mDownloadServiceCallback = new DownloadServiceCallback()
        {

            @Override
            public void onConnected()
            {
                try
                {
                    DownloadService service = getService();
                    if (service != null)
                    {
                        for (DownloadData data : list)
                        {
                            service.enqueue(data);
                        }
                    }
                    // Passing this unbinds the very callback object that was bound, which the
                    // unbind call needs to match the binding.
                    unbindDownloadTask(this);
                }
                catch (Exception e)
                {
                    LogUtil.logError(e);
                }
            }
        };

        // Binds through the application context, not the view, with BIND_AUTO_CREATE.
        ServiceBinder.getInstance().bindService(ApplicationInit.appContext,
                DownloadManagerService.class, null, mDownloadServiceCallback,
                Context.BIND_AUTO_CREATE, true);
    }

    @Override
    public VoiceBuyContract.Model createModel()
    {
        return new VoiceBuyModel();
    }


    /**
     * A null callback is ignored and nothing is unbound.
     */
    public void unbindDownloadTask(DownloadServiceCallback callback)
    {
        if (callback != null)
        {
            ServiceBinder.getInstance().unbindService(ApplicationInit.appContext, DownloadManagerService.class,
                    callback, false);
        }
    }

    public void showNetError()
    {
        ToastUtil.showToast(R.string.common_message_netConnectFail);
    }


    /**
     * Re-requests protocol 112 with the book id and chapter index already held by the model and
     * updates only the price display; unlike loadBuyInfo, a failure shows a toast without closing
     * the dialog.
     */
    @Override
    public void refresh()
    {
        NetWriter writer = new NetWriter();
        writer.append("BookId", getModel().getBookId());
        writer.append("ChapterIndex", getModel().getChapterIndex());
        final String url = writer.url(112);

        DataRequestManager loader = new DataRequestManager();

        if (getView() != null)
        {
            getView().showWaiting();
        }

        loader.loadAsyncWithCache(RefreshType.ACT, 112, url, ProtocolData.Response_112.class, null, null, new DataListener<ProtocolData.Response_112>()
        {
            @Override
            public void onPulled(int requestContent, ProtocolData.Response_112 responseData, LoadOptions loadingOptions)
            {
                if (responseData.resultState == BaseNdData.RESULT_SUCCSSED)
                {
                    if (getView() != null)
                    {
                        // The model is only updated while a view is attached, so a response
                        // arriving after detachment is discarded.
                        getModel().setResponse(responseData);
                        getView().showChapterInfo(getModel().getCoin(), getModel().getOriginCoin(), getModel().getDiscount());
                        getView().hideWaiting();
                    }
                }
                else
                {
                    showNetError();

                }
            }

            @Override
            public void onError(int requestContent, int errorData, LoadOptions loadingOptions)
            {
                if (getView() != null)
                {
                    getView().hideWaiting();
                    showNetError();
                }
            }

            @Override
            public void onException(int requestContent, int errorData, LoadOptions loadingOptions, Throwable ex)
            {
                // Exceptions go to DataListenerHelper together with this listener so shared
                // handling decides the outcome.
                DataListenerHelper.dispatchException(this, requestContent, errorData, loadingOptions, ex);
            }
        }, true);


    }

    @Override
    public void buyChapters()
    {
        // Without buy info stored by showBuyInfo the method does nothing at all.
        ProtocolData.Response_112_MulityWMLInfo info = getModel().getBuyInfo();
        if (info != null)
        {

            // When the price exceeds the balance, no purchase request is made; control passes to
            // NdActionDispatcher with the view as an Activity and the dialog closes.
            if (info.Coin > getModel().getBalance())
            {
                if (getView() != null)
                {
                    NdActionDispatcher.with(((Activity) getView())).dispatch();
                    ((VoiceBuyContract.View2) getView()).dismiss();
                }
                return;
            }
            NetWriter writer = new NetWriter();
            writer.append("BookId", getModel().getBookId());
            writer.append("ChapterIndex", getModel().getChapterIndex());
            // The buy info's TypeNum is sent as typevalue, tying the request to the option
            // showBuyInfo displayed.
            writer.append("typevalue", info.TypeNum);
            final String url = writer.url(113);

            DataRequestManager loader = new DataRequestManager();
            loader.loadAsyncWithCache(RefreshType.ACT, 113, url, ProtocolData.Response_113.class, null, null, new DataListener<ProtocolData.Response_113>()
            {
                @Override
                public void onPulled(int requestContent, ProtocolData.Response_113 responseData, LoadOptions loadingOptions)
                {
                    if (responseData.resultState == BaseNdData.RESULT_SUCCSSED)
                    {
                        VoiceFileHelper voiceFileHelper = new VoiceFileHelper(ApplicationInit.appContext);
                        ToastUtil.showToast(R.string.download_start);
                        String filePath;
                        String ChapterId;
                        List<DownloadData> list = new ArrayList<DownloadData>();
                        // Walks DownList from last to first, so downloads are queued in the
                        // reverse of the server's order.
                        for (int i = responseData.DownList.size() - 1; i >= 0; i--)
                        {
                            // The value kept in ChapterId is the entry's DownloadUrl, and it
                            // serves both as the download URL and as the key for the local file
                            // path.
                            ChapterId = responseData.DownList.get(i).DownloadUrl;

                            filePath = voiceFileHelper.getFilePath(ChapterId);
                            // Entries whose file already exists are skipped, so a repeat purchase
                            // queues only missing files, possibly none.
                            if (!(new File(voiceFileHelper.getFilePath(ChapterId))).exists())
                            {
                                DownloadData down = new DownloadData();
                                down.setType(19);
                                down.setUrl(ChapterId);
                                down.setAutoDownload(false);
                                down.setName(responseData.DownList.get(i).ChapterName);
                                down.setFilePath(filePath);
                                // A URL gets an empty id; any other value gets its string hash,
                                // e.g. "abc" becomes "96354".
                                down.setId(StringUtil.isUrl(ChapterId) ? "" : String.valueOf(ChapterId.hashCode()));
                                list.add(down);
                            }
                        }

                        // Downloads are queued before the dialog closes, and the binding uses the
                        // application context, so they do not depend on the dialog.
                        enqueueDownloads(list);

                        if (getView() != null)
                        {
                            ((VoiceBuyContract.View2) getView()).dismiss();
                        }

                        // Tells VoiceBuyRefreshReceiver which book was bought, using the view as
                        // the Context.
                        VoiceBuyRefreshReceiver.send(((Context) getView()),
                                getModel().getBookId());

                        // Reports the purchase with the chapter index as text and the full
                        // DownList, including entries skipped above.
                        ReadStatReporter.report(getModel().getBookId(),
                                ReadStatReporter.TYPE_4,
                                ReadStatReporter.STATUS_1,
                                getModel().getSource(), "", getModel().getChapterIndex() + "", responseData.DownList);

                    }
                    else
                    {
                        // A non-success result shows the server's own error message.
                        ToastUtil.showToastMessage(responseData.errMsg);
                    }
                }


                @Override
                public void onError(int requestContent, int errorData, LoadOptions loadingOptions)
                {

                }

                @Override
                public void onException(int requestContent, int errorData, LoadOptions loadingOptions, Throwable ex)
                {
                    DataListenerHelper.dispatchException(this, requestContent, errorData, loadingOptions, ex);
                }
            }, true);
        }
    }

    /**
     * Does nothing, not even the waiting indicator, without a view or with an empty book id; the
     * values are stored before the request so the callbacks and later buyChapters and refresh can
     * read them.
     */
    @Override
    public void loadBuyInfo(final String bookId, final int chapterIndex, final String bookName)
    {
        if (getView() != null && !TextUtils.isEmpty(bookId))
        {

            getView().showWaiting();
            getModel().setBookId(bookId);
            getModel().setChapterIndex(chapterIndex);
            getModel().setBookName(bookName);
            DataRequestManager loader = new DataRequestManager();

            NetWriter writer = new NetWriter();
            writer.append("BookId", bookId);
            writer.append("ChapterIndex", chapterIndex);
            final String url = writer.url(112);

            loader.loadAsyncWithCache(RefreshType.ACT, 112, url, ProtocolData.Response_112.class, null, null, new DataListener<ProtocolData.Response_112>()
            {
                @Override
                public void onPulled(int requestContent, ProtocolData.Response_112 responseData, LoadOptions loadingOptions)
                {
                    if (responseData.resultState == BaseNdData.RESULT_SUCCSSED)
                    {
                        if (getView() != null)
                        {
                            getModel().setResponse(responseData);
                            getView().initView();
                            getView().showBookInfo(getModel().getBookName(),
                                    getModel().getChapterName(), getModel().getBookAuthor());
                            getView().showTips(getModel().getBuyTips());


                            getView().showChapterInfo(getModel().getCoin(), getModel().getOriginCoin(), getModel().getDiscount());
                            // Download status is shown only for a chapter already bought.
                            if (getModel().isBought())
                            {
                                getView().showDownloadState(getModel().getDownloadStatus());
                            }
                            getView().hideWaiting();
                        }
                    }
                    else
                    {
                        // Any failed load shows the network toast, hides the waiting indicator and
                        // closes the dialog, since there is nothing to display.
                        if (getView() != null)
                        {
                            showNetError();
                            getView().hideWaiting();
                            getView().dismiss();
                        }
                    }

                }

                @Override
                public void onError(int requestContent, int errorData, LoadOptions loadingOptions)
                {
                    if (getView() != null)
                    {
                        showNetError();

                        getView().hideWaiting();
                        getView().dismiss();
                    }
                }

                @Override
                public void onException(int requestContent, int errorData, LoadOptions loadingOptions, Throwable ex)
                {
                    DataListenerHelper.dispatchException(this, requestContent, errorData, loadingOptions, ex);
                }
            }, true);
        }

    }

    @Override
    public void resetProgress()
    {
        if (getView() != null)
        {
            // Sets the progress scale to 100 and the value to -1, below the 0 to 100 scale,
            // instead of 0.
            getView().setMax(100L);
            getView().setProgress(-1);

        }
    }
}
