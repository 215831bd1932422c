/*
 * Shows a modal privacy consent dialog and keeps it in the static currentDialog so dismiss can
 * close it from elsewhere. The body is HTML from privacy_comment_content rendered with
 * HtmlTagHandler: link index 1 opens the service policy page and index 2 the terms page in
 * SimpleBrowserActivity. Agreeing stores AGREED_COMMENT_KEY as true before dismissing and calling
 * onAgree; disagreeing only dismisses and calls onDisagree. The content height is shrunk so the
 * dialog fits within five sixths of the screen height.
 */
package com.tormelin.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConstants;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.storage.StorageManager2;
import com.tormelin.taghandler.HtmlTagHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PrivacyDialog {

	/**
	 * Holds the most recently shown dialog; showing another replaces the reference.
	 */
	private static Dialog currentDialog;
	public static final String AGREED_COMMENT_KEY = "hasAgreeCommentOnDialog";

	/**
	 * Does nothing when no dialog is tracked.
	 */
	public static void dismiss() {
		Dialog dialog = currentDialog;
		if (null != dialog) {
			dialog.dismiss();
			currentDialog = null;
		}
	}

	public interface PrivacyDialogListener {
		void onAgree();

		void onDisagree();
	}

	public static void show(final Activity activity, final PrivacyDialogListener listener) {
		View mContentDialog = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_alert, null);
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		TextView content = mContentDialog.findViewById(R.id.content);
		TextView button1 = (TextView) mContentDialog.findViewById(R.id.button1);
		TextView button2 = (TextView) mContentDialog.findViewById(R.id.button2);
		OnClickListener clickListener = new OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// A repeat tap on the same view within the 1000 window is ignored but still
				// tracked.
				if (!AppUtil.isNotRepeated(v.hashCode(), 1000)){
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				switch (v.getId()) {
				case R.id.button1:
					dialog.dismiss();
					if (null != listener) {
						listener.onDisagree();
					}
					break;
				case R.id.button2:
					// Agreement is stored before dismiss and the callback, so the listener already
					// sees it saved.
					StorageManager2.getInstance().putBoolean(AGREED_COMMENT_KEY, true);
					dialog.dismiss();
					if (null != listener) {
						listener.onAgree();
					}
					break;
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};

		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The identity check keeps an older dialog's dismissal from clearing a newer
				// reference.
				if (currentDialog == dialog) {
					currentDialog = null;
				}
			}

		});

		button1.setOnClickListener(clickListener);
		button2.setOnClickListener(clickListener);

		content.setText(Html.fromHtml(ApplicationInit.appContext.getResources().getString(R.string.privacy_comment_content), null, new HtmlTagHandler(new HtmlTagHandler.ClickListener() {
			@Override
			public void onClick(View view, int index) {
				if (!AppUtil.isNotRepeated(view.hashCode(), 1000))
					return;

				if(index==1){
					SimpleBrowserActivity.start(view.getContext(), AppConstants.servicePolicyUrl);
				}else if(index== 2){
					// The terms URL gets client_proid and mt=4 appended; with PLATFORM_ID 7 the
					// suffix is ?client_proid=7&mt=4.
					SimpleBrowserActivity.start(view.getContext(), ApplicationInit.appContext.getResources().getString(R.string.url_terms)+String.format("?client_proid=%d&mt=4", AppConstants.PLATFORM_ID));
				}
			}
		})));
		// LinkMovementMethod makes the HTML links tappable, and the transparent highlight hides
		// the tap color.
		content.setFocusable(false);
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
		button2.setText(ApplicationInit.appContext.getResources().getString(R.string.label_agree));
		button1.setText(ApplicationInit.appContext.getResources().getString(R.string.label_disagree));

		//重新计算高度，限制最大高度
		try{
			int[] screenSize = AppUtil.getScreenSize(activity);
			// Measures at the exact screen width with unbounded height to get the natural heights
			// of the whole dialog and of the text.
			mContentDialog.measure(View.MeasureSpec.makeMeasureSpec(screenSize[0], View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int measuredHeight = mContentDialog.getMeasuredHeight();

			int measuredHeight2 = content.getMeasuredHeight();
			//对话框最大高度为屏幕高度的5/6，超出部分从内容高度中减去
			int needSubHeight = measuredHeight - screenSize[1] *5 /6;
			if(needSubHeight>0){
				int finalHeight=measuredHeight2-needSubHeight;
				content.getLayoutParams().height =finalHeight;
			}
			// The content view is attached only after sizing.
			dialog.setContentView(mContentDialog);

		}catch (Exception w){
			w.printStackTrace();
		}

		// Touching outside does not cancel, so the dialog stays until a button or dismiss closes
		// it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		currentDialog = dialog;
	}

}
