/*
 * Shows the screen that follows a successful recharge. It tracks the screen being shown, then asks
 * protocol 3014 for a promotional image keyed by the paid amount and the device identifier. When
 * the image arrives, the view's height is resized to keep the image's proportions. The response's
 * link is stored as the image view's tag, and tapping the image runs that link as an ndaction. The
 * back and continue buttons both close the screen, but each one sends its own tracking event.
 */
package com.tormelin.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.ralmetix.event.PaymentEventTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RechargeSuccessActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Title bar; its up-left button closes the screen through closeActivity.
     */
    private NavigationBar navigationBar;

    /**
     * Holds the promotional image. Its tag carries the 3014 response href that onClick runs.
     */
    private ImageView imageView;

    private TextView backButton;
    private TextView continueButton;

    /**
     * Image loader taken from DrawablePulloverHolder in onCreate. loadRechargeImage uses it after
     * the 3014 response arrives.
     */
    private IDrawablePullover imagePuller;

    /**
     * Created in onCreate before loadRechargeImage runs, because that method calls it directly.
     */
    private DataRequestManager dataRequester;


    /**
     * Shared by the navigation up button and the back text button, so both leave through the same
     * tracking event.
     */
    private void closeActivity()
    {
        finish();
        PaymentEventTracker.trackRechargeSuccessBack();
    }

    /**
     * Requests the promotional image only when an amount is known. With AppConfig.defaultFlag set,
     * the amount is forced to "30" and the "num" extra is ignored. With the flag off and no "num"
     * extra, nothing is requested and the image view stays empty.
     */
    private void loadRechargeImage()
    {
        Intent intent = getIntent();
        String money = intent.getStringExtra("num");
        if (AppConfig.defaultFlag)
        {
            money = "30";
        }
        if (!TextUtils.isEmpty(money))
        {

            NetWriter netWriter = new NetWriter();
            netWriter.append("PayMoney", money);
            // The same request code, 3014, both builds the URL and tags the request in
            // loadAsyncWithCache.
            netWriter.append("ChargeChannel", ApplicationInit.deviceIdentifier);

            String url = netWriter.url(3014);
            dataRequester.loadAsyncWithCache(RefreshType.ACT, 3014, url, ProtocolData.Response_3014.class, null,
                    null, new DataListener<ProtocolData.Response_3014>()
                    {
                        @Override
                        public void onPulled(int requestCode, ProtocolData.Response_3014 response, LoadOptions options)
                        {
                            // A null response or a missing image URL leaves the view unchanged.
                            // The href tag is still set whenever the view exists, even if no image
                            // loads.
                            if (response != null)
                            {
                                if (imageView != null)
                                {
                                    // onClick reads this tag back and runs it as an ndaction only
                                    // if it is a non-null String.
                                    imageView.setTag(response.href);
                                    if (!StringUtil.isEmpty(response.img))
                                    {
                                        imagePuller.pullDrawable(RechargeSuccessActivity.this, response.img, 0, 0, 0,
                                                new IDrawablePullover.DisplayCallbackAdapter()
                                                {

                                                    @Override
                                                    public void onBitmapLoaded(int index, Bitmap bitmap, String url)
                                                    {
                                                        // Any failure while resizing is only printed, so the
                                                        // image load can never crash the screen.
                                                        try
                                                        {
                                                            // Guards against the view or bitmap being
                                                            // unavailable when the asynchronous image load
                                                            // completes.
                                                            if (imageView != null && bitmap != null)
                                                            {
                                                                int biW = bitmap.getWidth();
                                                                int biH = bitmap.getHeight();
                                                                int vW = imageView.getWidth();
                                                                imageView.getHeight();
                                                                // Example: with a view width of 1080 and a 540 by
                                                                // 300 bitmap, the height becomes 1080 / 540 * 300 =
                                                                // 600. If the view has not been laid out yet, vW is
                                                                // 0, so the height becomes 0.
                                                                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                                                // scale the view height to keep the bitmap's aspect ratio
                                                                layoutParams.height = (int) (1.0F * vW / biW * biH);
                                                                imageView.setImageBitmap(bitmap);
                                                                imageView.setLayoutParams(layoutParams);
                                                            }
                                                        }
                                                        catch (Throwable e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int requestCode, int resultCode, LoadOptions loadOptions)
                        {

                        }

                        @Override
                        public void onException(int requestCode, int resultCode, LoadOptions loadOptions, Throwable exception)
                        {
                            // Exceptions go to the shared helper. onError above has no body, so
                            // error results leave the image unset.
                            DataListenerHelper.dispatchException(this, requestCode, resultCode, loadOptions, exception);
                        }
                    }, true);
        }
    }

    /**
     * Must run before loadRechargeImage. The image callback and the click handler both depend on
     * imageView and the listeners wired here.
     */
    private void initView()
    {

        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.recharge_success));
        navigationBar.setUpLeftListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                closeActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        imageView = (ImageView) findViewById(R.id.img);
        imageView.setOnClickListener(this);

        backButton = (TextView) findViewById(R.id.tv_back);
        continueButton = (TextView) findViewById(R.id.tv_continue);

        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Continue only finishes the screen and tracks the continue event, without the back
            // event that closeActivity sends.
            case R.id.tv_continue:
                PaymentEventTracker.trackContinueRecharge();
                finish();
                break;
            case R.id.img:
                if (v.getTag() != null && v.getTag() instanceof String)
                {
                    executeNdAction((String) v.getTag());
                }
                break;
            case R.id.tv_back:
                closeActivity();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Order matters: the loader and the requester are created, and the views are bound, before
     * loadRechargeImage uses all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_success_layout);

        imagePuller = DrawablePulloverHolder.getPullover();
        dataRequester = new DataRequestManager();

        PaymentEventTracker.trackRechargeSuccessShown();

        initView();
        loadRechargeImage();
    }

}
