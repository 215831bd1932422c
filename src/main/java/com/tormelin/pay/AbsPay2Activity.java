/*
 * Adds a PayManager and payment event handling on top of AbsPayActivity. onCreate builds and
 * attaches the manager, then registers payEventListener with PaymentEventTracker; onDestroy undoes
 * both. Success and failure events both run onPayCheck, while a close event finishes the activity.
 * bindChargeTips shows a linked tips text. Its tag 1 installs orderFixListener, which reloads the
 * manager, shows a toast and schedules a delayed check. bindChargeTips reads payManager, so it
 * must run after onCreate.
 */
package com.tormelin.pay;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.mvp.Presenter;
import com.tormelin.taghandler.HtmlTagHandler;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.ralmetix.app.OrderFixService;
import com.ralmetix.business.PayManager;
import com.ralmetix.event.PaymentEventListener;
import com.ralmetix.event.PaymentEventTracker;

public abstract class AbsPay2Activity<P extends Presenter> extends AbsPayActivity<P> {

    private PayManager payManager;

    PaymentEventListener payEventListener = new PaymentEventListener() {
        @Override
        public void onClose() {
            finish();
        }

        @Override
        public void onPaySuccess() {
            // Both result callbacks only trigger a re-check; any Throwable from a subclass's
            // onPayCheck is printed instead of escaping into the tracker's dispatch.
            try {
                onPayCheck();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPayFailed() {
            try {
                onPayCheck();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    OrderFixService.OrderFixListener orderFixListener = new OrderFixService.OrderFixListener() {
        @Override
        public void onComplete() {
            // payManager is null until onCreate runs, so in that case the reload is skipped while
            // the toast and the scheduled check still happen.
            if (payManager != null) {
                payManager.reload();
            }

            ToastUtil.showToast(getString(R.string.title_refresh_complete));

            schedulePayCheck();
        }
    };

    private void subscribeOrderFix() {
        payManager.setOrderFixListener(orderFixListener);
    }

    protected void bindChargeTips(TextView chargeTips) {
        // When the manager disables tips, the view is hidden and nothing else is bound.
        boolean show = payManager.isChargeTipsEnabled();

        chargeTips.setVisibility(show ? View.VISIBLE : View.GONE);

        if (!show) {
            return;
        }

        // Needed so taps on the clickable spans produced through HtmlTagHandler reach the click
        // listener.
        chargeTips.setMovementMethod(LinkMovementMethod.getInstance());
        String charge_tips_new = getResources().getString(R.string.charge_tips_new);
        // An empty charge_tips_new falls back to charge_tips, used as-is; otherwise the service
        // email string fills the format placeholder of charge_tips_new.
        if (TextUtils.isEmpty(charge_tips_new)) {
            charge_tips_new = getResources().getString(R.string.charge_tips);
        } else {
            charge_tips_new = String.format(charge_tips_new, getString(R.string.service_email));
        }

        chargeTips.setText(Html.fromHtml(charge_tips_new, null, new HtmlTagHandler(new HtmlTagHandler.ClickListener() {
            @Override
            public void onTagClick(View widget, int tag) {
                // Tags other than 1 and 2 are ignored.
                switch (tag) {
                    case 1: {
                        subscribeOrderFix();
                        break;
                    }
                    case 2: {
                        NdActionDispatcher.from(AbsPay2Activity.this).openRecharge();
                        break;
                    }
                }
            }
        })));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payManager = new PayManager();
        payManager.attach(this);

        PaymentEventTracker.register(payEventListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no payment event, which could call finish or onPayCheck, reaches
        // this activity after its manager is released.
        PaymentEventTracker.unregister(payEventListener);
        payManager.release();
        super.onDestroy();
    }
}
