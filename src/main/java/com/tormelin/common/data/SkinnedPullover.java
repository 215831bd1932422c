/*
 * Decorates another IDrawablePullover: most calls go straight to the delegate, while the
 * image-view and sized drawable loads first add a "skinid" query parameter taken from the
 * SkinInfo, so a skinned image is requested under a URL that differs from the plain one.
 * appendSkinId reads skin.id, so those paths need a non-null skin; the pure forwarding methods do
 * not touch it. clearCache, pause and resume do nothing, and the remaining methods pass their URL
 * through unchanged, so the skin id reaches the delegate only through the methods that call
 * appendSkinId.
 */
package com.tormelin.common.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.common.bitmaps.BitmapConfig;
import com.tormelin.skin.SkinInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.Future;

public class SkinnedPullover implements IDrawablePullover {

    /**
     * Receives every forwarded call; it is never checked for null.
     */
    private IDrawablePullover delegate;

    /**
     * Read only by appendSkinId, on the loads that add the skin id.
     */
    private SkinInfo skin;

    public SkinnedPullover(IDrawablePullover delegate, SkinInfo skin) {
        this.delegate = delegate;

        this.skin = skin;
    }

    private String appendSkinId(String url) {
        // Appends with "?", or "&" if the url already has a query. With skin id 7, "a.png" becomes
        // "a.png?skinid=7". A null url becomes "null?skinid=7". skin must be non-null here.
        url += (url != null && url.indexOf('?') >= 0 ? "&" : "?") + "skinid=" + skin.id;
        return url;
    }

    @Override
    public void cancelDisplayTask(ImageView imageView) {
        delegate.cancelDisplayTask(imageView);
    }

    /**
     * Does not forward to the delegate, so the delegate's cache is left as it is.
     */
    @Override
    public void clearCache(Context context) {

    }

    @Override
    public void clearMemoryCache() {
        delegate.clearMemoryCache();

    }

    @Override
    public void deleteCacheFile(String fullUrl) {
        delegate.deleteCacheFile(fullUrl);

    }

    @Override
    public void destroy() {
        delegate.destroy();

    }

    @Override
    public void displayGif(String imgUrl, int failImg, ImageView imageView, final IDrawablePullover.DisplayCallback callback) {
        delegate.displayGif(imgUrl, failImg, imageView, callback);

    }

    @Override
    public void displayGif(String imgUrl, int gifDefault, ImageView fvImg) {
        delegate.displayGif(imgUrl, gifDefault, fvImg);

    }

    @Override
    public void displayGif(String imgUrl, ImageView fvImg) {
        delegate.displayGif(imgUrl, fvImg);

    }

    @Override
    public void displayGif(String imgUrl, ImageView fvImg, DisplayCallback callback) {
        delegate.displayGif(imgUrl, fvImg, callback);

    }

    @Override
    public void finish() {
        delegate.finish();

    }

    @Override
    public File getFile(String url) {
        // Looks up the URL exactly as given; the skin id is added only on the pull and image-view
        // paths that call appendSkinId.
        return delegate.getFile(url);
    }

    @Override
    public Bitmap getFromMemory(String url) {
        return delegate.getFromMemory(url);
    }

    @Override
    public void handleMessage(Message msg) {
        delegate.handleMessage(msg);

    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url, int defaultId, BitmapConfig bitmapConfig,
            BitmapConfig bitmapConfig2, DrawableCallback callback) {

        // This BitmapConfig overload forwards the URL without a skin id.
        return delegate.pullDrawable(context, url, defaultId, bitmapConfig, bitmapConfig2, callback);
    }

    @Override
    public void loadFile(String url, FileLoadCallback callback) {
        delegate.loadFile(url, callback);
    }

    @Override
    public void loadImage(String url, DisplayCallback callback) {
        delegate.loadImage(url, callback);

    }

    @Override
    public void pauseOnscroll(AbsListView view, AbsListView.OnScrollListener pauseOnScrollListener) {
        delegate.pauseOnscroll(view, pauseOnScrollListener);

    }

    /**
     * Not forwarded, so the delegate is never paused through this wrapper.
     */
    @Override
    public void pause() {

    }

    @Override
    public Bitmap pullDrawabeSync(Context context, String url) {
        return delegate.pullDrawabeSync(context, url);
    }

    @Override
    public Bitmap pullDrawabeSync(Context context, String url, int width, int height) {
        return delegate.pullDrawabeSync(context, url, width, height);
    }

    @Override
    public void pullForImageView(String url, int dw, int dh, int cw, int ch, ImageView iv) {
        // A URL that already has a query gets "&": with skin id 7, "a.png?x=1" becomes
        // "a.png?x=1&skinid=7".
        delegate.pullForImageView(appendSkinId(url), dw, dh, cw, ch, iv);

    }

    @Override
    public void pullForImageView(String url, int dw, int dh, int cw, int ch, int defaultId, ImageView iv) {
        delegate.pullForImageView(appendSkinId(url), dw, dh, cw, ch, defaultId, iv);

    }

    @Override
    public void pullForImageView(String url, int defaultId, ImageView iv) {
        delegate.pullForImageView(appendSkinId(url), defaultId, iv);
    }

    @Override
    public void pullForImageView(String url, ImageView iv) {
        delegate.pullForImageView(appendSkinId(url), iv);

    }

    @Override
    public void pullForImageView(String url, ImageView iv, DisplayCallback callback) {
        // The callback variant forwards the URL unchanged, with no skin id.
        delegate.pullForImageView(url, iv, callback);
    }

    @Override
    public void pullForViewBg(String url, int dw, int dh, int cw, int ch, View view) {
        // View backgrounds are loaded with the URL unchanged.
        delegate.pullForViewBg(url, dw, dh, cw, ch, view);
    }

    @Override
    public void releaseHolderCache() {
        delegate.releaseHolderCache();

    }

    @Override
    public void releaseResource() {
        delegate.releaseResource();

    }

    /**
     * Not forwarded, matching pause.
     */
    @Override
    public void resume() {

    }

    @Override
    public void setImageCache(SparseArray<SoftReference<Drawable>> imageCache) {
        delegate.setImageCache(imageCache);

    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url, int cw, int ch, int errId, int defaultId,
            DrawableCallback callback) {
        // The skin id is added once here; the delegate receives only the altered URL.
        return delegate.pullDrawable(context, appendSkinId(url), cw, ch, errId, defaultId, callback);
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url, int cw, int ch, int defaultId,
            DrawableCallback callback) {
        return delegate.pullDrawable(context, appendSkinId(url), cw, ch, defaultId, callback);
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url, DrawableCallback callback) {
        // Calls this class's own five-argument pullDrawable with zero sizes and default id, so the
        // skin id is added there exactly once rather than here.
        return pullDrawable(context, url, 0, 0, 0, callback);
    }

    @Override
    public void pullForImageView(String url, Drawable errDrawable, ImageView targetView) {
        // Passes this wrapper, not the delegate, so any call the helper makes on it goes through
        // these overrides.
        PulloverImageHelper.pullDrawableInto(this, url, errDrawable, targetView);
    }

    @Override
    public void pullForImageView(String url, Drawable errDrawable, ImageView targetView, DisplayCallback callback) {
        // Unlike the overload above, this one adds the skin id itself and goes straight to the
        // delegate.
        delegate.pullForImageView(appendSkinId(url), errDrawable, targetView, callback);
    }
}
