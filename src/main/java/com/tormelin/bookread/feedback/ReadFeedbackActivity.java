/*
 * Feedback screen that loads a style page from the "code_visit_url" intent extra into a
 * StyleLayout, with a back button, a send button and a title taken from "param_key_title". Send
 * locates the edit form inside the first style view, checks the text length against bounds taken
 * from the form's item, and launches that item's href action with the message. Back asks for
 * confirmation while text is typed. Inside an activity group the layout is inflated without
 * setContentView, and findViewById is redirected to it. onDestroy releases the layout, builder,
 * drawable loader and observer before calling super.
 */
package com.tormelin.bookread.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.DrawablePullover;
import com.tormelin.common.widget.dialog.AlertDialogBuilder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DensityUtil;
import com.tormelin.util.skin.SkinManager;
import com.tormelin.zone.ndaction.ActionLauncher;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.StyleViewBuilder;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.OnStyleClickListener;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.StyleListView;
import com.tormelin.zone.style.view.StyleListener;
import com.tormelin.zone.style.view.StyleView;
import com.tormelin.zone.style.view.form.WinEditFormView;

public class ReadFeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	private ViewGroup rootView;
	StyleViewBuilder styleViewBuilder;
	private DataPullover dataPullover;
	private DrawablePullover drawablePullover;
	private StyleDrawableObserver styleDrawableObserver;
	private StyleLayout styleLayout;
	private StyleListener styleListener = new HeadAdClickListener(this);
	private OnStyleClickListener styleClickListener = new HeroAvatarClickListener(this);

	private ImageButton backButton;
	private TextView titleView;
	private Button sendButton;

	private String visitUrl;
	/**
	 * Defaults used when the form item gives a non-positive bound. A positive item value
	 * overwrites them and is kept for later sends.
	 */
	private int minLength = 5;
	private int maxLength = 100;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// In a group the inflated root is not set as content, so only this activity's findViewById
		// override can reach its views.
		if (isInChangduActivityGroup()) {
			rootView = (ViewGroup) View.inflate(this, R.layout.style_module, null);
		} else {
			setContentView(R.layout.style_module);
			rootView = (ViewGroup) findViewById(R.id.root_layout);
		}

		styleViewBuilder = new StyleViewBuilder();
		dataPullover = new DataPullover();
		drawablePullover = new DrawablePullover();
		styleDrawableObserver = StyleDrawableObserver.getInstance();
		StyleViewBuilder.bindDataPullover(dataPullover, false, null);

		visitUrl = getIntent().getStringExtra(
				"code_visit_url");
		title = getIntent().getStringExtra(
				"param_key_title");
		// All view wiring depends on a root being found; without one, no listeners or style
		// loading are set up.
		if (rootView != null) {
			backButton = (ImageButton) rootView.findViewById(R.id.back_img);
			backButton.setOnClickListener(this);
			sendButton = (Button) rootView.findViewById(R.id.send_btn);
			sendButton.setOnClickListener(this);
			// Send starts disabled, so the send branch of onClick runs only after the button has
			// been enabled.
			sendButton.setEnabled(false);
			titleView = (TextView) rootView.findViewById(R.id.title_name_text);
			updateTitle();
			styleLayout = (StyleLayout) rootView.findViewById(R.id.style_layout);
			styleLayout.setMode(0);
			styleLayout.addStyleListener(styleListener);
			styleLayout.setDrawablePullover(drawablePullover);
			styleLayout.setStyleViewBuilder(styleViewBuilder);
			styleLayout.setDataPullover(dataPullover);
			styleLayout.setStyleDrawableObserver(styleDrawableObserver);
			// Adds 14 dp of top padding, converted to pixels, above the first style view.
			styleLayout.setFristStyleViewTopPandding(DensityUtil.dipToPx(14.0F));
			styleLayout.setOnStyleClickListener(styleClickListener);
			styleLayout.load(visitUrl, false);
			SkinManager.getInstance().applySkin(styleLayout);
		}
	}

	@Override
	public View findViewById(int id) {
		// In a group, lookups must go to rootView because the activity has no content view.
		// rootView must be set before any lookup in that mode.
		return isInChangduActivityGroup() ? rootView.findViewById(id)
				: super.findViewById(id);
	}

	@Override
	public void onSkinChanged(boolean flag) {
		SkinManager.getInstance().applyImageButtonSkin(findViewById(R.id.back_img), false);
		SkinManager.getInstance().applyTitleSkin(findViewById(R.id.title_name_text), false);
		SkinManager.getInstance().applyButtonSkin(findViewById(R.id.send_btn), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Each resource is released only if it was created, and the fields are nulled so that they
		// are not released twice; super.onDestroy runs last.
		if (styleLayout != null) {
			styleLayout.destroy();
		}
		if (styleViewBuilder != null) {
			styleViewBuilder.destroy();
			styleViewBuilder = null;
		}
		if (drawablePullover != null) {
			drawablePullover.cancelAll();
			drawablePullover.clearCache();
			drawablePullover.release();
			drawablePullover = null;
		}
		if (styleDrawableObserver != null) {
			styleDrawableObserver.release();
			styleDrawableObserver = null;
		}
		super.onDestroy();
	}
	
	// Returns the last edit form of the first style view, or null
	private WinEditFormView findEditForm(){
		if(styleLayout != null){
			StyleListView listView =  styleLayout.getStyleListView();
			if(listView != null && listView.getChildCount() > 0){
				View childView = listView.getChildAt(0);
				if (childView != null && childView instanceof StyleView) {
					int count = ((StyleView)childView).getFormViewCount();
					WinEditFormView formView = null;
					// The loop keeps overwriting formView, so the last WinEditFormView wins: with
					// forms [edit, other, edit] it returns the one at index 2.
					for(int i =0; i < count; i++){
						FormView v = ((StyleView)childView).getFormView(i);
						if(v != null && v instanceof WinEditFormView){
							formView = (WinEditFormView)v;
						}
					}
					return formView;
				}
			}
		}
		return null;
	}

	public View getRootView() {
		return rootView;
	}

	public StyleLayout getStyleLayout() {
		return styleLayout;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_img:
			// If no edit form is found, back closes the screen. Typed text
			// asks for confirmation; empty text hides the keyboard and closes.
			WinEditFormView toast = findEditForm();
			// Without an edit form or its EditText, back simply finishes.
			if(toast != null && toast.getEditText() != null){
				String text = toast.getEditText().getText().toString();
				// Typed text opens a confirm dialog, and its buttons' listeners decide whether to
				// leave. Empty text hides the soft keyboard first, so it does not stay open after
				// finishing.
				if(!TextUtils.isEmpty(text)){
					AlertDialogBuilder dialog = new AlertDialogBuilder(
							this);
					dialog.setTitle(R.string.hint);
					dialog.setMessage(R.string.advice_is_not_saved);
					dialog.setPositiveButton(R.string.OK,
							new HeroLoginClickListener(this, toast));
					dialog.setNegativeButton(R.string.no, new HeroPagerChangeListener(this));
					dialog.show();
				}
				else{
					if(toast.getEditText()!=null)
						DensityUtil.hideSoftInput(toast.getEditText());
					finish();
				}
			}
			else{
				finish();
			}
			break;
		case R.id.send_btn:
			// Without a network only a toast is shown, and nothing is validated or sent.
			if(com.tormelin.download.NetworkUtil.isNetworkAvailable()){
				WinEditFormView formView = findEditForm();
				if (formView != null) {
					EditText messageText = formView.getEditText();
					ProtocolData.PortalItem_Style14 portalItem = formView.getEditItem();
					if (messageText != null && portalItem != null) {
						String message = "";
						if (messageText.getText() != null && messageText.getText().toString() != null) {
							message = messageText.getText().toString();
							// Example: an item with minLength 10 and maxLength 0 gives bounds 10
							// and 100, or 10 and whatever an earlier item set.
							if (portalItem.minLength > 0) {
								minLength = portalItem.minLength;
							}
							if (portalItem.maxLength > 0) {
								maxLength = portalItem.maxLength;
							}
							// The minimum is checked on the trimmed text but the maximum on the
							// raw text. "  abc  " counts as 3 and fails a minimum of 5, while
							// surrounding spaces count toward the maximum.
							if (message.trim().length() < minLength) {
								ToastHelper.show(getString(
										R.string.advice_error_less, 
										minLength), 17, 0);
								return;
							}
							if (message.length() > maxLength) {
								ToastHelper.show(getString(
												R.string.advice_error_more, 
												maxLength), 17, 0);
								return;
							}
						}
						// Focus is cleared before the action is launched with the message.
						messageText.clearFocus();
						// With no href the message is validated but nothing is sent, and no
						// feedback is shown.
						if (!TextUtils.isEmpty(portalItem.href)) {
							ActionLauncher.launch(this, 
									portalItem.href, message,
									null,
									new HeroPagerAdapter(this, messageText));
						}	
					}
				}
			}
			else{
				ToastHelper.showRes(R.string.nonetwork, 17, 0);
			}
			break;
		}
	}
	
	/**
	 * Shows the title from the intent; the check keeps this safe when the root view was not found.
	 */
	final void updateTitle(){
		if(titleView != null)
			titleView.setText(title);
	}	
}
