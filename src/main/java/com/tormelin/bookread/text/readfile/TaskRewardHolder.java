/*
 * Holds the views of a reward card: a background image and several text views, looked up by id.
 * bindViews must run before any field is read, and calling it again rebinds every field to the new
 * view.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;

public class TaskRewardHolder {
	public View itemView;
	public ImageView bgImage;
	public TextView rightTopText;
	public TextView buyText;
	public TextView coinsText;
	public TextView getDailyText;
	public TextView getOnceText;


	public void bindViews(View view) {
		this.itemView = view;

		view.getContext();
		bgImage = (ImageView) view.findViewById(R.id.bg);
		rightTopText = (TextView) view.findViewById(R.id.right_top_text);
		buyText = (TextView) view.findViewById(R.id.buy);
		coinsText = (TextView) view.findViewById(R.id.coins);
		getDailyText = (TextView) view.findViewById(R.id.get_daily);
		getOnceText = (TextView) view.findViewById(R.id.get_once);
	}
}
