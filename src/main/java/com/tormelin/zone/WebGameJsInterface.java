/*
 * Exposes methods to JavaScript in a game web page. Most calls forward to the activity when it
 * implements GameWebHost, and do nothing otherwise. paygame is the payment path: it moves to the
 * main thread, throttles repeat calls, and sends users without a usable session to login. It then
 * validates the user id, area and amount, and shows one of two confirmation dialogs depending on
 * whether the balance covers the amount. Confirming fills or clears fields on the PayRequest held
 * by PayOrderManager before routing onward.
 */
package com.tormelin.zone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.frameutil.ActionRouter;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.pay.RechargeNavigator;
import com.tormelin.setting.ReadingSettings;
import com.tormelin.utils.dialog.ConfirmDialog;
import com.tormelin.zone.ndaction.RequestPayNdAction;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.xwebview.GameWebHost;
import com.ralmetix.app.PayOrderManager;
import com.ralmetix.app.PayRequest;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class WebGameJsInterface
{

    Activity mActivity;
    /**
     * Key passed to AppUtil.isClickEnabled to throttle paygame.
     */
    private static final int ONE_CLICK_ID = 19088743;
    GameWebHost anInterface;

    /**
     * anInterface stays null when the activity is not a GameWebHost, which turns every forwarding
     * method into a no-op.
     */
    public WebGameJsInterface(Activity activity)
    {
        this.mActivity = activity;
        if (activity instanceof GameWebHost) {
            anInterface = (GameWebHost) activity;
        }
    }

    /**
     * Returns true whatever the host supports.
     */
    @JavascriptInterface
    public boolean isSupportShare()
    {
        return true;
    }

    @JavascriptInterface
    public void createShortCut()
    {
        if (anInterface != null) {
            anInterface.createShortCut();
        }
    }

    @JavascriptInterface
    public void gameshare(String title, String imgurl, String intro, String url, String target)
    {
        LogUtil.debug("title:" + title + ",img:" + imgurl + ",intro:" + intro + ",url:" + url + ",target:"
                + target);
        if (anInterface != null) {
            anInterface.share(title, imgurl, intro, url, target);
        }
    }

    /**
     * 刷新游戏
     */
    @JavascriptInterface
    public void refreshGame()
    {
        if (anInterface != null)
            anInterface.refreshGame();
    }

    /**
     * Needs no host; calls a static ReadingSettings hook directly.
     */
    @JavascriptInterface
    public void readingBackgroundPurchaseComplete()
    {
        ReadingSettings.onBackgroundPurchaseComplete();
    }

    /**
     * 转到游戏中心
     */
    @JavascriptInterface
    public void goGameCenter()
    {
        if (anInterface != null)
            anInterface.goGameCenter();
    }

    /**
     * 关闭游戏
     */
    @JavascriptInterface
    public void closeGame()
    {
        if (anInterface != null)
            anInterface.closeGame();
    }

    @JavascriptInterface
    public void paygame(String gameName, String userId, String pageUrl,
                        String channelid, String area, String callbackUrl, String gameservice,
                        String amount)
    {
        // The page calls in on the bridge's thread; the dialogs are built on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-invokes itself with the same arguments on the UI thread and returns, so the rest
            // of the body runs only on the main thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paygame(gameName, userId, pageUrl, channelid, area, callbackUrl, gameservice, amount);
                }
            });
            return;
        }
        // A click that isClickEnabled rejects for this key, with a 1000 argument, ends the call
        // with no dialog.
        if (!AppUtil.isClickEnabled(ONE_CLICK_ID, 1000)) {
            return;
        }
        if (!SessionManager.isLoggedIn()) {
            // 没有登录，先转登录
            Intent intent = new Intent(mActivity, UserLoginActivity.class);
            // Starts login with request code 10 and stops; this method does not resume the payment
            // afterwards.
            mActivity.startActivityForResult(intent, 10);
        } else {
            final UserSession session = SessionManager.getSession();
            // Being logged in is not enough: a missing session or a non-positive user id also
            // leads to login.
            if (session == null || session.getUserId() <= 0) {
                Intent intent = new Intent(mActivity, UserLoginActivity.class);
                mActivity.startActivityForResult(intent, 10);
                return;
            }
            // A field reference, so the fields set below change the object PayOrderManager holds.
            final PayRequest pay = PayOrderManager.getInstance().payRequest;
            pay.token = session.getToken();

            final int uid;
            try {
                uid = Integer.parseInt(userId);
                // The parsed userId is stored in pay.timestamp; a non-integer shows the uid_err
                // toast and ends the call after the token is already set.
                pay.timestamp = uid;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(mActivity.getString(R.string.uid_err));
                return;
            }

            final int sid;
            try {
                sid = Integer.parseInt(area);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(mActivity.getString(R.string.server_err));
                return;
            }

            // 游戏币储值
            int moneyVal;
            try {
                // channelid carries the amount, truncated from a double: "12.9" gives 12, while
                // "0.5", null or non-numeric input gives 0 and stops at the param error message.
                moneyVal = java.lang.Double.valueOf(channelid).intValue();
            } catch (Throwable t) {
                t.printStackTrace();
                moneyVal = 0;
            }

            if (moneyVal == 0) {
                ToastUtil.showMessage("param error:" + channelid);
                return;
            }
            // 钱够
            if (session.getBalance() / 100 >= moneyVal) {
                final ConfirmDialog dialog = new ConfirmDialog(mActivity,
                        ResourceUtil.getString(R.string.hite_humoral), String.format(ResourceUtil.getString(R.string.game_pay_message),
                        moneyVal * 100), ResourceUtil.getString(R.string.cancel), ResourceUtil.getString(R.string.common_btn_confirm));
                dialog.setButtonListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void doButton2() {
                        // The arguments go by position: pay.phone gets gameName, pay.address gets
                        // pageUrl, pay.lang gets channelid and pay.version gets gameservice.
                        addGameOrderParam(pay, gameName, pageUrl, channelid, gameservice, sid);
                        // Re-parses channelid the same way as moneyVal, so the URL carries the
                        // same amount that passed the check.
                        final String url = RequestPayNdAction.buildRechargeUrl(999, java.lang.Double.valueOf(channelid).intValue(), pageUrl, 0, "", "");
                        ActionRouter.getInstance().execute(mActivity, url);
                        dialog.dismiss();
                    }

                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }
                });
                // Showing is skipped while the activity is finishing.
                if (!(mActivity instanceof Activity) || !mActivity.isFinishing()) {
                    dialog.show();
                }
            } else {
                final ConfirmDialog dialog = new ConfirmDialog(mActivity,
                        ResourceUtil.getString(R.string.hite_humoral), String.format(ResourceUtil.getString(R.string.game_pay_not_enough_message), moneyVal * 100),
                        ResourceUtil.getString(R.string.cancel), ResourceUtil.getString(R.string.go_charge_coin));
                dialog.setButtonListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void doButton2() {
                        // Clears the game order fields before opening recharge, so that screen
                        // sees them empty.
                        clearGameOrderPara(pay);
                        RechargeNavigator.showRechargeWithToast(mActivity, false);
                        dialog.dismiss();
                    }

                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }
                });
                if (!(mActivity instanceof Activity) || !mActivity.isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    private void addGameOrderParam(PayRequest pay, String area,
                                   String callbackUrl, String amount, String channelid, int sid) {
        pay.phone = area;
        pay.address = callbackUrl;
        pay.lang = amount;
        pay.pageNo = sid;
        pay.channelIds = getSupportPayCode(area);
        pay.version = channelid;
    }

    /**
     * Stories builds always return [999]. Otherwise the comma-separated codes from
     * AppUtil.getPayCodes are parsed and non-integers are skipped, so "3,x,14" gives [3, 14], and
     * an empty result falls back to [19, 14, 3]. At the only call site the argument is the game
     * name.
     */
    private ArrayList<Integer> getSupportPayCode(String amount) {
        ArrayList<Integer> channelIds = new ArrayList<Integer>();
        if (ResourceUtil.getBoolean(R.bool.is_stories_product)) {
            channelIds.add(999);
        } else {
            String payCode = AppUtil.getPayCodes(amount);
            if (!TextUtils.isEmpty(payCode)) {
                String[] res = payCode.split(",");
                for (String r : res) {
                    try {
                        channelIds.add(Integer.parseInt(r));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                channelIds.add(19);
                channelIds.add(14);
                channelIds.add(3);
            }
        }
        return channelIds;
    }

    /**
     * Resets the fields set by addGameOrderParam to empty strings, 0 and null.
     */
    public void clearGameOrderPara(PayRequest pay) {
        pay.phone = "";
        pay.address = "";
        pay.lang = "";
        pay.pageNo = 0;
        pay.channelIds = null;
        pay.version = "";
    }

    public void release() {
        mActivity = null;
        anInterface = null;
    }
}
