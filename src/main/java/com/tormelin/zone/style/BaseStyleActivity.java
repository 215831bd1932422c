/*
 * Base activity for style pages that decides on each onResume whether to refresh and whether the
 * sign-in state has flipped. It caches a device-id shortcut at creation. A change in that key, or
 * a pending refresh flag, triggers applyStyleRefresh, which signals loading and clears the flags.
 * Flags are set by subclasses through setPendingFlags, or by a return on request code 59768 while
 * logged in. Most callback methods here are empty hooks for subclasses to fill in.
 */
package com.tormelin.zone.style;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormelin.BaseActivity;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.search.SearchCallback;
import com.tormelin.zone.sessionmanage.SessionManager;

public class BaseStyleActivity  extends BaseActivity implements SearchCallback{
	// Track whether data reload is required on next onResume()
	private boolean needsRefresh = false;
	// Track whether view rebuild is required on next onResume()
	private boolean needsRebind = false;
	private String cachedKey = null;
	// Track SignIn state: previous vs. current
	private boolean signInRequired = false;

    /**
     * Treats null as a value when comparing: null against null counts as unchanged, and null
     * against a real key counts as changed. The cache updates only on a change, so a second call
     * in a row reports no key change. A pending refresh still returns true.
     */
    protected final boolean checkStateChanged() {
        String key = AppUtil.getDeviceIdShortcut();
        boolean state = ((key!=null) ? !key.equals(cachedKey) : (null!=cachedKey));
        if (state) cachedKey = key;//update the cache
        return state || hasPendingRefresh();
    }
    
	private final boolean hasPendingRefresh(){
		return needsRefresh;//totally depend on the flag
	}
	
	private void initData(){
        cachedKey = AppUtil.getDeviceIdShortcut();
        signInRequired =NdDataHelper.needSignIn();
	}
	
	private void initView(){
		;
	}
	
    @Override
    public View findViewById(int id) {
        View layout = super.findViewById(id);
        //can override here for adding logic
        return layout;
    }
    
    /**
     * hook for refresh data related process...
     */
    protected final void applyStyleRefresh(){
    	//显示进度
    	setLoadingState(true,needsRebind);
    	//update the flags
    	setPendingFlags(false, false);        
        // setLoadingState has already read needsRebind before the flags are cleared, and clearing
        // them first would always pass false. Re-reading the key keeps the cache in sync even when
        // only the pending flag caused the refresh.
        cachedKey = AppUtil.getDeviceIdShortcut();
	}
    public final void setPendingFlags(boolean needRefresh, boolean needRebind) {
        needsRefresh = needRefresh;
        needsRebind = needRebind;
    }   
    /**
     * 请求码59768返回时，若已登录则标记待刷新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    switch (requestCode) {
		case 59768:
			// A return while logged in schedules both a data reload and a view rebuild. Other
			// results on this code are ignored and are not passed to super.
			if(SessionManager.isLoggedIn()){
				setPendingFlags(true, true);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // initData fills the cache before the first onResume. Without it, a null cache would
        // differ from a non-null key and force a refresh.
        initData();
        initView();        
	}
    
	public void onPageEnter() {	}
	
	public void onPageLeave(){}	
	
	public void onDataRefresh() {}

	public void onDataClear() {}
	
	public void doReward(View v) {	}	
    
	public void onViewReady() {	}	

	public void onRetryRequested() {}	
    
	public void setLoadingState(boolean isLoading, boolean refreshView) {}
	
	public void onUpvoteClick(View v) {}

	public void onScrollEnd() {}	
	
	public void onLoginStateChanged() {}

    public void onNetworkChanged() {
    }
	public void onChildItemClick(ProtocolData.PortalItem_Style19_Child p) {}
	public void onStyleSelected(String styleId,String styleName ){}
	
	//override this method to return the actual view
	public View getRootView() { return null; }
	
	/**
	 * 用于不根据自己的onResume来刷新内容页，而是根据SignIn或SignOut来刷新页面
	 */
    public void onSignInStateChanged() {}

	public void onStyleRefresh(boolean animation, boolean readerAnimation) {}

	public void onStyleUpdate() {}
	
	@Override
	protected void onResume() {
		super.onResume();
        if (checkStateChanged()) applyStyleRefresh();
        //处理sign in/out 刷新
     	if (signInRequired^NdDataHelper.needSignIn()) {
     		signInRequired = NdDataHelper.needSignIn();			
			onSignInStateChanged();
     	}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
