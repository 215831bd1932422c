/*
 * Shows the signed-in user's avatar and nickname, a list of entry rows built from a 1204 response,
 * and one banner view that the presenter advances on a timer. onCreate wires the views and asks
 * the presenter for the entries, and the presenter answers through showNavigation and showBanner.
 * A runnable on the main-thread handler reschedules itself to ask for the next banner every five
 * seconds. onResume starts it and onPause stops it, so it runs only while the page is in the
 * foreground.
 */
package com.tormelin.mvp.personal2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.personal.PersonActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

/**
 * The personal tab of the home screen: the signed-in user, the server's entries (1204) and its
 * banners, which rotate every few seconds while the page is shown.
 */
public class Personal2Activity extends BaseMvpActivity<PersonalContract.PersonalPresenterApi>
        implements PersonalContract.PersonalView {
    private static final long BANNER_INTERVAL_MS = 5000;

    private ViewGroup navigationList;
    private View bannerView;
    private UserHeadView avatarView;
    private TextView nameView;
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself after each run, so the single post made in onResume becomes a repeating
     * chain. removeCallbacks in onPause drops the pending post and ends the chain.
     */
    private final Runnable bannerRotation = new Runnable() {
        @Override
        public void run() {
            getPresenter().showNextBanner();
            bannerHandler.postDelayed(this, BANNER_INTERVAL_MS);
        }
    };

    @Override
    protected PersonalContract.PersonalPresenterApi createPresenter() {
        return new PersonalPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_personal2);
        navigationList = findViewById(R.id.navigation_list);
        bannerView = findViewById(R.id.banner);
        avatarView = findViewById(R.id.avatar);
        nameView = findViewById(R.id.name);
        findViewById(R.id.user_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(Personal2Activity.this);
            }
        });
        getPresenter().loadNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a name or avatar changed on another screen shows when the user
        // comes back. With no session the header keeps whatever it showed before.
        UserSession session = SessionManager.getSession();
        if (session != null) {
            avatarView.setHeadUrl(session.getHeadUrl());
            nameView.setText(session.getNickName());
        }
        bannerHandler.postDelayed(bannerRotation, BANNER_INTERVAL_MS);
    }

    @Override
    protected void onPause() {
        bannerHandler.removeCallbacks(bannerRotation);
        super.onPause();
    }

    @Override
    public void showNavigation(ProtocolData.Response_1204 response) {
        // Clearing first makes a repeated response replace the rows rather than add to them. A
        // response without entries leaves the list empty and returns before the banner is touched.
        navigationList.removeAllViews();
        if (response.navigations == null) {
            return;
        }
        for (int i = 0; i < response.navigations.size(); i++) {
            View row = View.inflate(this, R.layout.app_personal_navigation_item, null);
            final ProtocolData.Response_1204_Navigation navigation = response.navigations.get(i);
            new NavigationViewHolder(row).bind(navigation, i);
            // Each listener holds its own final navigation, so a tap runs that row's ndAction and
            // not the last one bound.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(navigation.ndAction);
                }
            });
            navigationList.addView(row);
        }
        // Hides the banner, then asks the presenter for the next one to show.
        showBanner(null);
        getPresenter().showNextBanner();
    }

    @Override
    public void showBanner(ProtocolData.Response_1204_Banners banner) {
        bannerView.setVisibility(banner == null ? View.GONE : View.VISIBLE);
        bannerView.setTag(banner);
    }
}
