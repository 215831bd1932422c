/*
 * Shows up to eight level icons in fixed ImageView slots that are looked up after inflation.
 * setExpImgString splits a string of <img src='...'/> tags into URLs. It then hides every slot and
 * loads each non-empty URL, by index, into the matching slot through the shared IDrawablePullover,
 * making that slot visible. setIconSize resizes all slots. setExpImgString needs onFinishInflate
 * to have filled levelImages, while setIconSize simply returns without it.
 */
package com.tormelin.bookshelf.usergrade;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.tutil.AppUtil;

public class ExpLevelView extends LinearLayout {
    private ImageView crown1, crown2;
    private ImageView sun1, sun2;
    private ImageView month1, month2;
    private ImageView star1, star2;

    /**
     * The array order crown1, crown2, sun1, sun2, month1, month2, star1, star2 is the same index
     * order that setExpImgString uses for URLs.
     */
    private ImageView[] levelImages;

    public ExpLevelView(Context context) {
        super(context);

        init(null, 0);
    }

    public ExpLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    private String[] splitExpImages(String imgs) {
        String img[] = null;
        if (!TextUtils.isEmpty(imgs)) {
            // For example, "<img src='a'/><img src='b'/>" splits into ["", "a'/>", "b'/>"], and
            // the loop below strips "'/>" to give ["", "a", "b"].
            img = imgs.split("<img src='");
            int length = img.length;
            // Only the first eight elements are cleaned, one per slot; any later elements are
            // returned unchanged and never displayed.
            for (int i = 0; i < length && i < 8; i++) {
                if (!TextUtils.isEmpty(img[i])) {
                    img[i] = img[i].replace("<img src='", "");
                    img[i] = img[i].replace("'/>", "");
                }
            }
        }
        // Null when the input is null or empty.
        return img;
    }

    private void loadImage(final ImageView img, String imgStr) {
        // Tag text is stripped again here, so a raw tag also works; an empty URL or a null view
        // leaves the slot hidden.
        if (!TextUtils.isEmpty(imgStr))
            imgStr = imgStr.replace("<img src='", "").replace("'/>", "");
        else
            imgStr = "";
        if (img == null || TextUtils.isEmpty(imgStr)) return;
        IDrawablePullover drawablePuller = DrawablePulloverHolder.getDrawablePullover();
        // The bitmap arrives later through the callback, while the slot is made visible right away
        // below.
        drawablePuller.pullDrawable(getContext(), imgStr, 0, 0, 0, new IDrawablePullover.DisplayCallbackAdapter() {
            @Override
            public void onBitmapLoaded(int token, Bitmap bitmap, String url) {
                img.setImageBitmap(bitmap);
            }
        });
        img.setVisibility(VISIBLE);
    }

    public void setIconSize(int size) {
        if (levelImages == null) return;

        // The argument is in dp. The left margin is one sixth of the pixel size, so 36 px gives a
        // 6 px margin.
        size = AppUtil.dipToPx(getContext(), size);
        int margin = size / 6;
        for (ImageView icon : levelImages) {
            LayoutParams layoutParams = (LayoutParams) icon.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            layoutParams.leftMargin = margin;
            icon.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        crown1 = (ImageView) findViewById(R.id.vip_crown1);
        crown2 = (ImageView) findViewById(R.id.vip_crown2);
        sun1 = (ImageView) findViewById(R.id.vip_sun1);
        sun2 = (ImageView) findViewById(R.id.vip_sun2);
        month1 = (ImageView) findViewById(R.id.vip_month1);
        month2 = (ImageView) findViewById(R.id.vip_month2);
        star1 = (ImageView) findViewById(R.id.vip_star1);
        star2 = (ImageView) findViewById(R.id.vip_star2);
        levelImages = new ImageView[]{
                crown1, crown2,
                sun1, sun2,
                month1, month2,
                star1, star2
        };
    }

    public void setExpImgString(String s) {
        String[] img = splitExpImages(s);

        // Hiding every slot first keeps icons from an earlier string from staying visible when the
        // new string has fewer URLs.
        for (int i = 0; i < levelImages.length; i++) {
            levelImages[i].setVisibility(GONE);
        }
        if (img != null && img.length > 0) {
            int length = img.length;
            for (int i = 0; i < length && i < 8; i++) {
                String imgStr = img[i];
                if (!TextUtils.isEmpty(img[i])) {
                    switch (i) {
                        case 0:
                            loadImage(crown1, imgStr);
                            break;
                        case 1:
                            loadImage(crown2, imgStr);
                            break;
                        case 2:
                            loadImage(sun1, imgStr);
                            break;
                        case 3:
                            loadImage(sun2, imgStr);
                            break;
                        case 4:
                            loadImage(month1, imgStr);
                            break;
                        case 5:
                            loadImage(month2, imgStr);
                            break;
                        case 6:
                            loadImage(star1, imgStr);
                            break;
                        case 7:
                            loadImage(star2, imgStr);
                            break;
                    }
                }
            }
        }
    }
}
