/*
 * Shows and hides a set of caller-supplied views in step with the window's
 * FLAG_FORCE_NOT_FULLSCREEN flag. A caller gets an instance from create on the main thread, then
 * registers views with setViews and, optionally, a listener. The show methods add the flag and lay
 * the views out through the ScreenUtils orientation callback, and the hide methods hide them and
 * may clear the flag. Every public entry point first checks isActive, so after release, while the
 * activity is finishing, or off the main thread, calls do nothing.
 */
package com.tormelin.common;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;

import java.util.Objects;

public class StateBarTrusteer {
	/**
	 * This is the message id for the delayed flag clear, and DELAY_MS is that delay in
	 * milliseconds.
	 */
	private static final int MSG_CLEAR_FLAG = 1020;
	private static final int DELAY_MS = 100;
	
	private Activity activity;
	private View[] views;
	private Animation showAnimation,hideAnimation;

	private ViewVisibilityListener listener;
	
	/**
	 * The handler binds to the looper of the constructing thread, which create forces to be the
	 * main thread, so the flag change runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CLEAR_FLAG:
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				break;
			}
		};
	};
	
	/**
	 * This check guards all view and window access, and it is false once release has nulled the
	 * activity.
	 */
	private boolean isActive(){
		return activity!=null&&!activity.isFinishing()
				&&AppUtil.isRunningOnMainThread();
	}
	/**
	 * must run in UI thread, otherwise throw a runtime exception
	 * @param activity
	 */
	public static StateBarTrusteer create(Activity activity) throws Throwable{
		Objects.requireNonNull(activity, "activity is null");
		if(!AppUtil.isRunningOnMainThread()){
			throw new RuntimeException("StateBarTrusteer need to running in main thread!");
		}
		StateBarTrusteer trusteer = new StateBarTrusteer(activity);
		return trusteer;
	}
	
	private StateBarTrusteer(Activity activity){
		this.activity = activity;
		loadAnimations();
	}
	
	private void loadAnimations(){
		showAnimation = AnimationUtils.loadAnimation(activity, R.anim.show_jump_top_anim);
		showAnimation.setStartOffset(50);
		showAnimation.setDuration(200);
		hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.hide_jump_top_anim);
		hideAnimation.setDuration(200);
	}
	
    private void hideAllViews(){
        hideViews(true);
    }

	/**
	 * A view plays the hide animation only if it was not already GONE, smartFlag is set and
	 * AppSettings leaves animations on; the listener hears about every non-null view, hidden
	 * before or not.
	 */
	private void hideViews(boolean smartFlag){
        if(!isActive()){
            return;
        }

		if(views == null)return;
		for(View v : views){
            if(v==null){
                continue;
            }
			if(v.getVisibility() != View.GONE){
				v.setVisibility(View.GONE);
				if(smartFlag&&hideAnimation!=null&&!AppSettings.getInstance().isAnimationDisabled()){
					v.startAnimation(hideAnimation);
				}
			}
			if(listener!=null){
				listener.onViewHidden(v);
			}
		}
	}
	/**
	 * The show animation is not gated on the settings flag, and unless translucency is applied,
	 * the callback's orientation value is written as each view's top margin.
	 */
	private void showViews(int orientation){

	    if(!isActive()){
	        return;
        }

		if(views == null)return;
		for(View v : views){
		    if(v==null){
		        continue;
            }
			if(v.getVisibility() != View.VISIBLE){
				v.setVisibility(View.VISIBLE);
				v.startAnimation(showAnimation);
			}
            if(!SmartBarUtils.isTranslucentApply()){
                setTopMargin(v,orientation);
            }

            if(listener!=null){
                listener.onViewShown(v);
            }
		}
	}

	/**
	 * The cast requires each toggled view to sit in a parent whose layout params support margins.
	 */
	private void setTopMargin(View v,int margin){
		if(v!=null){
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			params.topMargin = margin;
			v.setLayoutParams(params);
		}
	}
	
	public void setViews(View...toggleViews){
		this.views = toggleViews;
	}
	
	/**
	 * The flag is cleared only when isDelay is true, DELAY_MS later via the handler; with false
	 * only the views change.
	 */
	public void hide(boolean isDelay){
	    if(!isActive()){
	        return;
        }

        hideAllViews();

		if(isDelay){
			handler.sendEmptyMessageDelayed(MSG_CLEAR_FLAG, DELAY_MS);
		}
	}
	
	public void hideAndClearFlag(boolean isDelay,boolean ignoreOrientation){
	    hideWithOptions(isDelay,ignoreOrientation,true);
	}

	public void hideWithOptions(boolean isDelay,boolean ignoreOrientation,boolean showAnim){
	    if(!isActive()){
	        return;
        }

		hideViews(showAnim);
		if(ignoreOrientation&&!Build.MANUFACTURER.contains("Meizu")){
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
	
	/**
	 * Removing handler messages stops a pending MSG_CLEAR_FLAG from reaching handleMessage after
	 * activity is null.
	 */
	public void release(){
		activity = null;
		views = null;
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		this.listener = null;
	}

	public void setListener(ViewVisibilityListener listener) {
		this.listener = listener;
	}

	public void showAndSetFlag(){
		if(!isActive()){
			return;
		}
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		ScreenUtils.fetchOrientation(activity, new ScreenUtils.OrientationCallback() {
			@Override
			public void onOrientationChanged(int orientation) {
				showViews(orientation);
			}
		});
	}

	public void showOrHide(boolean show){
		if(!isActive()){
			return;
		}
		if(show){
			// On a manufacturer string containing the checked name, the flag is not added and
			// showViews gets 0, which zeroes the top margin.
			if(!Build.MANUFACTURER.contains("Meizu")){
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
			ScreenUtils.fetchOrientation(activity, new ScreenUtils.OrientationCallback() {
				@Override
				public void onOrientationChanged(int orientation) {
					if(Build.MANUFACTURER.contains("Meizu")){
						showViews(0);
					}else{
						showViews(orientation);
					}
				}
			});
		}else{
			hideAllViews();
		}
	}

	public interface ViewVisibilityListener{
		public void onViewHidden(View view);
		public void onViewShown(View view);
	}
}
