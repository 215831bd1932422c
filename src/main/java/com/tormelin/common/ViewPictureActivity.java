/*
 * Displays one picture full-screen, fades it in once loaded, and fades it out when the picture or
 * background is tapped. start packs the picture URL and book name into the intent, and initView
 * reads both back, loads the image through the shared IDrawablePullover and wires the click
 * handlers. Saving copies the pullover's cached file for that URL into a save directory and then
 * broadcasts a media scan for the copy.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.utilfile.file.FileUtil;
import com.nineoldandroids.animation.ValueAnimator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.Calendar;

public class ViewPictureActivity extends BaseActivity {
    public static final String EXTRA_PICTURE_URL = "pictureUrl";
    public static final String EXTRA_BOOK_NAME = "bookName";
    private View downloadButton;
    private ImageView pictureView;
    private View rootView;

    private IDrawablePullover drawablePullover;

    /**
     * The scan-file broadcast carries the file URI so the media scanner indexes the saved image
     * and it can show up in media listings.
     */
    private void scanMediaFile(File imageFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * The extras written here are exactly the keys initView reads; either value may be null.
     */
    public final static void start(Activity activity, String pictureUrl, String bookName) {
        Intent intent = new Intent(activity, ViewPictureActivity.class);
        intent.putExtra(EXTRA_PICTURE_URL, pictureUrl);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        activity.startActivity(intent);
    }

    private void initView() {
        final String pictureUrl = getIntent().getStringExtra(EXTRA_PICTURE_URL);
        final String bookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
        downloadButton = findViewById(R.id.download);
        pictureView = (ImageView) findViewById(R.id.picture);
        rootView = findViewById(R.id.root);
        drawablePullover = DrawablePulloverHolder.getPullover();
        drawablePullover.pullForImageView(pictureUrl, pictureView,
                new IDrawablePullover.DisplayCallbackAdapter() {
                    @Override
                    public void onBitmapLoaded(int position, Bitmap bitmap,
                                               String imageUrl) {
                        // 渐变显示图片
                        ValueAnimator showPictureAnimator = ValueAnimator.ofInt(0, 255);
                        // The range 0 to 255 matches the integer alpha scale of
                        // ImageView.setAlpha(int), taking the picture from invisible to opaque
                        // over 600 ms.
                        showPictureAnimator.setDuration(600L);
                        showPictureAnimator
                                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        Integer alpha = (Integer) animation
                                                .getAnimatedValue();
                                        if (pictureView != null) {
                                            pictureView.setAlpha(alpha);
                                        }
                                    }
                                });
                        showPictureAnimator.start();
                    }
                });
        View.OnClickListener backListener = new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 渐变隐藏图片
                ValueAnimator hidePictureAnimator = ValueAnimator.ofInt(255, 0);
                // This runs the same alpha path in reverse, from opaque to invisible, in half the
                // fade-in time.
                hidePictureAnimator.setDuration(300L);
                hidePictureAnimator
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer alpha = (Integer) animation
                                        .getAnimatedValue();
                                if (pictureView != null) {
                                    pictureView.setAlpha(alpha);
                                }
                            }
                        });
                hidePictureAnimator.start();
                // finish() is called straight after start(), without waiting for the 300 ms fade
                // to end.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        pictureView.setOnClickListener(backListener);
        rootView.setOnClickListener(backListener);

        // When pictureUrl names an existing local file there is nothing to save, so the button is
        // hidden; for any other URL it stays visible.
        File imageFile = new File(pictureUrl);
        downloadButton.setVisibility(imageFile.exists() ? View.GONE : View.VISIBLE);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // An empty URL ends here, and the analytics call is repeated so every exit path of
                // this click is tracked.
                if (StringUtil.isEmpty(pictureUrl)) {
                    com.tormelin.common.ToastUtil
                            .showToast(getString(R.string.picture_not_found));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Saving uses the pullover's cached copy for this URL rather than fetching it
                // again, and if nothing is cached the not-found toast is shown instead.
                File imageCacheFile = drawablePullover.getFile(pictureUrl);
                if (imageCacheFile != null && imageCacheFile.exists()) {
                    try {
                        File saveDirectory = new File(
                                app.storage.StorageUtils.resolveFullPath("temp/savedImage"));
                        int lastIndex = pictureUrl.lastIndexOf("/");
                        int markIndex = pictureUrl.lastIndexOf("?");
                        String picName = lastIndex == -1 ? String.valueOf(Calendar.getInstance().getTimeInMillis())
                                : (markIndex > 0 && markIndex > lastIndex ? pictureUrl.substring(lastIndex + 1, markIndex) : pictureUrl.substring(lastIndex + 1));
                        // A null book name becomes the text "null" in front of the picture name,
                        // since Java string concatenation renders null that way.
                        File saveFile = new File(saveDirectory, bookName + picName);
                        FileUtil.copyFile(
                                imageCacheFile.getPath(),
                                saveFile.getPath());
                        com.tormelin.common.ToastUtil.showToast(
                                getString(R.string.picture_save_to) + saveFile.getPath());
                        scanMediaFile(saveFile);
                    } catch (Throwable e) {
                        // Any failure while resolving the directory or copying lands here and
                        // shows the save-failed toast instead of the saved path.
                        e.printStackTrace();
                        com.tormelin.common.ToastUtil
                                .showToast(getString(R.string.picture_save_failed));
                    }
                } else {
                    com.tormelin.common.ToastUtil
                            .showToast(getString(R.string.picture_not_found));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_picture);

        initView();
    }
}
