/*
 * Binds a list of note records (held as DownloadTaskInfo items) into rows that show a title, the
 * note text, a time, a percentage and an optional check mark, and lets the user edit a note in a
 * dialog. The owner calls setNotes and then refreshes the list, and getView reads that list on
 * every bind. Each bind installs click listeners that capture the row position. Check toggles are
 * written straight into the list items, so they survive view recycling. A confirmed edit is stored
 * through the reading database and then reported through NoteChangeListener so the owner can
 * reload.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookPathUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ResourceHelper;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.widget.dialog.ActionDialog;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;
import app.item.DownloadProgress;
import app.item.DownloadTaskInfo;
import app.sql.SqlUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class BookNoteAdapter extends BaseAdapter
{
	/**
	 * Held by reference from setNotes, so the owner must refresh the adapter after changing it;
	 * null counts as an empty list.
	 */
	private ArrayList<DownloadTaskInfo> notes = null;
	private Context context = null;
	/**
	 * When true every bound row shows its check area; a change takes effect on the next bind.
	 */
	private boolean checkMode = false;
	private NoteChangeListener listener;

	public BookNoteAdapter(Context context)
	{
		this.context = context;
	}
	
	public void setNotes(ArrayList<DownloadTaskInfo> notes)
	{
		this.notes = notes;
	}

	@Override
	public int getCount() 
	{
		return notes != null ? notes.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself rather than the record; the record is reachable from the row
		// view's tag.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	public void setCheckMode(boolean checkMode)
	{
		this.checkMode = checkMode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		if (view == null) 
		{
			// Rows are reused when possible, and every field below is reset on each bind so a
			// recycled view keeps nothing from its earlier row.
			view = View.inflate(context, R.layout.item_booknote, null);
		}
		DownloadTaskInfo task = notes.get(position);
		String bookTitle = task.getDisplayName();
		
		// For .txt or .gif paths with a display name, the display name is used, with its first
		// space trimmed when the download status is 0; otherwise the title is the last path
		// segment, e.g. "/sdcard/notes/abc.epub" gives "abc.epub".
		if(bookTitle != null && (task.getLocalPath().endsWith(".txt") || task.getLocalPath().endsWith(".gif")))
		{
			if(task.getDownloadStatus() == 0)
			    bookTitle = AppUtil.trimFirstSpace(bookTitle);
		}
		else
		{
			String path = task.getLocalPath();
			bookTitle = path.substring(path.lastIndexOf("/") + 1);
		}
		bookTitle=BookPathUtil.formatName(bookTitle);
		TextView textView = null;
		textView = (TextView) view.findViewById(R.id.name);
		textView.setText(bookTitle);

		((ImageView) view.findViewById(R.id.image)).setOnClickListener(new EditNoteClickListener(position));//点击事件
        
        textView = (TextView) view.findViewById(R.id.content);
        // The mime-type field carries the note text shown in the row; the edit dialog reads the
        // same field.
        textView.setText(task.getMimeType());
        
        textView = (TextView) view.findViewById(R.id.time);
        // The time line comes from the value returned by getMd5, formatted by prettyDate.
        textView.setText(AppUtil.prettyDate(task.getMd5()));
        
        textView = (TextView) view.findViewById(R.id.percent);
        // The percent label is built from the task id, e.g. 42 gives "[42%]".
        textView.setText("[" + task.getTaskId() + "%]");
        
        View layout_check =  view.findViewById(R.id.layout_check);
        layout_check.setOnClickListener(new CheckClickListener(position));
        View v = layout_check.findViewById(R.id.check);
        // The mark is restored from the model, which CheckClickListener keeps in step with the
        // view.
        v.setSelected(task.isSelected());
        
        if (checkMode)
        	view.findViewById(R.id.layout_check).setVisibility(View.VISIBLE);    
        else
        	view.findViewById(R.id.layout_check).setVisibility(View.GONE);
        
        if (context instanceof ContentActivity)
        {
        	boolean night = AppSettings.getInstance().isNightMode();
			// Themed colours apply only inside a ContentActivity that is neither fixed-style nor
			// in night mode; since night is false inside this block, getThemeResource always
			// receives false here.
			if (!(((ContentActivity) context).fixedStyle || night))
			{
				Resources resource = context.getResources();

				int id = ResourceHelper.getThemeResource("drawable", "list_selector", R.drawable.list_selector, night);
				view.setBackgroundResource(id);
				textView = (TextView) view.findViewById(R.id.name);
				textView.setTextColor(resource.getColor(R.color.dn_night_content_title_color_unsel));
				textView = (TextView) view.findViewById(R.id.content);
				textView.setTextColor(resource.getColor(R.color.dn_night_content_list_item_color_second));
				textView = (TextView) view.findViewById(R.id.time);
				textView.setTextColor(resource.getColor(R.color.dn_night_content_list_item_color_second));
				textView = (TextView) view.findViewById(R.id.percent);
				textView.setTextColor(resource.getColor(R.color.dn_night_content_list_item_color_second));
				id = ResourceHelper.getThemeResource("drawable", "booknote_detail", R.drawable.booknote_detail, night);
				ImageView iv = (ImageView) view.findViewById(R.id.image);
				iv.setImageResource(id);
			}
        }
        // The record is tagged on the row so handlers outside the adapter can find it, since
        // getItem returns only the position.
        view.setTag(task);
		
		return view;
	}
	
	/**
	 * Toggles the check mark for one row; it is registered on layout_check, so findViewById
	 * searches that layout and its children for the check view.
	 */
	private class CheckClickListener implements View.OnClickListener 
	{
		private int position;
		public CheckClickListener(int position) 
		{
			this.position = position;
		}

		@SensorsDataInstrumented
		public void onClick(View v)
		{
			View view = v.findViewById(R.id.check);
			
			if(view != null)
			{
				boolean bSelected = !view.isSelected();
				
				view.setSelected(bSelected);
				// Writing the state into the record keeps it across recycling, because getView
				// restores the mark from isSelected.
				notes.get(position).setSelected(bSelected);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}

	/**
	 * Opens a dialog to edit one row's note text and saves it when the user confirms.
	 */
	private class EditNoteClickListener implements View.OnClickListener 
	{
		
		private int position;
		public EditNoteClickListener(int position) 
		{
			this.position = position;
		}

		@SensorsDataInstrumented
		public void onClick(final View v)
		{
		     LinearLayout layout = new LinearLayout(context);
		      layout.setOrientation(LinearLayout.VERTICAL);
		      layout.setGravity(Gravity.CENTER);
		      layout.setPadding(AppUtil.dpToPxRounded(5), AppUtil.dpToPxRounded(10), AppUtil.dpToPxRounded(5), AppUtil.dpToPxRounded(10));
		      final EditText editText = new EditText(context);
		      editText.setBackgroundResource(R.drawable.search_word);
		      editText.setLines(3);
		      editText.setGravity(Gravity.TOP);
		      // The edit box starts with the trimmed note text from the mime-type field.
		      editText.setText(notes.get(this.position).getMimeType().trim());
		      editText.setTextColor(context.getResources().getColor(R.color.common_red));
		      editText.setTextSize(18);
		      
		      layout.addView(editText);
			new ActionDialog.ActionDialogBuilder(context)
				.setTitle(R.string.book_note)
				.setView(layout)
				.setPositiveButton(context.getResources().getString(R.string.common_btn_confirm),new DialogInterface.OnClickListener() 
				{
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						try
						{
							ReadingDatabase db = DatabaseManager.getReadingDatabase();
							DownloadProgress download = new DownloadProgress();
							// The row's chunk count goes into the status slot and the edited text
							// into the file-name slot of the DownloadProgress passed to
							// updateNoteContent.
							download.setStatus(notes.get(EditNoteClickListener.this.position).getChunkCount());
							download.setFileName(editText.getText().toString());
							db.updateNoteContent(download);
						} 
						catch (Exception ex)
						{
							// A failed save is only logged; the listener below is still notified.
							LogUtil.error(ex);
						}
						// The owner is notified after every confirm, whether or not the save
						// succeeded, so it can reload the list.
						if (listener != null)
							listener.onNoteChanged();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() 
				{
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						dialog.dismiss();
					}
				})
				.create().show();
				
				 // Places the cursor at the end of the prefilled text after the dialog is shown.
				 Selection.setSelection(editText.getText(), editText.getText().length());
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}
	
	public void setListener(NoteChangeListener listener) 
	{
		this.listener = listener;
	}


	/**
	 * Implemented by the owner to refresh after a note edit is confirmed.
	 */
	public interface NoteChangeListener
	{
		void onNoteChanged();
	}

}
