/*
 * Full-screen avatar viewer. start() passes the avatar URL as an extra, and initView loads the
 * "_big.jpg" variant into a ZoomImageView through the shared image pullover. If that load fails,
 * it loads the original URL instead, with default_big_avatar as the placeholder. Touches that
 * reach the activity close it, and onDestroy releases the pullover.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.tutil.AppUtil;

public class UserHeadActivity extends BaseActivity {

    public static final String EXTRA_HEAD_URL = "head_url";
    private ZoomImageView imageView;
    private IDrawablePullover pullover;

    /**
     * Helper for callers: it puts the URL under EXTRA_HEAD_URL, which initView reads back.
     */
    public static final void start(Activity activity, String headUrl){
        Intent intent = new Intent(activity, UserHeadActivity.class);
        intent.putExtra(EXTRA_HEAD_URL, headUrl);
        activity.startActivity(intent);
    }

    private void initView()  {
        final String headUrl = getIntent().getStringExtra(EXTRA_HEAD_URL);
        imageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
        pullover = DrawablePulloverHolder.getPullover();
        // A missing or empty URL closes the viewer at once; the pullover has already been fetched,
        // so onDestroy still releases it.
        if(TextUtils.isEmpty(headUrl)){
            finish();
            return;
        }

        // Example: ".../a.jpg" becomes ".../a_big.jpg". Every ".jpg" is replaced, and a URL
        // without one is requested unchanged.
        String headUrl_big = headUrl.replace(".jpg", "_big.jpg");
        pullover.loadImage(headUrl_big, new IDrawablePullover.DisplayCallback() {
            @Override
            public void onDrawableLoaded(String url, Drawable drawable) {}

            @Override
            public void onBitmapLoaded(int pullFlag, Bitmap bitmap, String url) {
                // A null bitmap is ignored, leaving whatever the view already shows.
                if(imageView!=null && bitmap!=null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(String url, int pullFlag, String error) {
                // The fallback runs only while the pullover is still held; after onDestroy sets it
                // to null, late errors are dropped.
                if(pullover!=null) {
                    pullover.pullDrawable(UserHeadActivity.this, headUrl, R.drawable.default_big_avatar, 0, 0, AppUtil.dpToPxRounded(9), new IDrawablePullover.DisplayCallbackAdapter() {
                        @Override
                        public void onBitmapLoaded(int pullFlag, Bitmap bitmap, String url) {
                            if(imageView!=null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }

                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_head_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The pullover is released and set to null here, which stops the fallback in onError from
        // starting after the screen is gone.
        if(pullover!=null){
            pullover.releaseHolderCache();
            pullover.releaseResource();
            pullover.destroy();
            pullover = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that no view consumes closes the viewer and is reported as handled.
        finish();
        return true;
    }



}
