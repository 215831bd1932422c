/*
 * A dialog-style activity that asks the user to confirm a download. It reads a DownloadData
 * parcelable from the launching intent and shows a message built from its file name and URL, or an
 * error text and toast if the data is absent. The cancel and confirm buttons go to listener
 * objects that hold this activity. Entering and leaving use no transition, and each start posts a
 * delayed message to the handler.
 */
package com.tormelin.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileManager;

public class DownloadDialogActivity extends BaseActivity {

    /**
     * 取消按钮
     */
    Button    cancelButton;
    private Button    confirmButton;

    DownloadData downloadData;

    FileManager fileManager;


    private TextView      messageView;


    BaseActivity baseActivity;

    /**
     * The handler is created with this activity. It receives message code 1000 from onStart.
     */
    private Handler handler = new DownloadDialogHandler(this);

    @Override
    protected void enterAnimation() {
        overridePendingTransition(0, 0);
    }

    @Override
    protected void exitAnimation() {
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_dialog_layout);
        baseActivity = this;

        Intent intent = getIntent();

        // If the extra is missing under this key, the result is null, and the else branch below
        // handles that.
        downloadData = (DownloadData) intent.getParcelableExtra("code_download_data");

        fileManager = FileManager.getInstance(baseActivity);


        messageView = (TextView) findViewById(R.id.message);

        // The buttons are wired below in both branches, so downloadData can be null when a
        // listener runs.
        if(downloadData != null) {
            messageView.setText(
                    DownloadHelper.formatMessage(downloadData.getFileName(),downloadData.getDownloadUrl())
            );
        }else{
            messageView.setText(R.string.download_data_error);
            Toast.makeText(this,R.string.download_data_error,Toast.LENGTH_SHORT).show();
        }



        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(cancelClickListener);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(confirmClickListener);

    }


    protected void onStart() {
        super.onStart();
        // Code 1000 is sent after 200 ms. This happens on every onStart, including each return to
        // the foreground, not only the first launch.
        handler.sendEmptyMessageDelayed(1000, 200);

    }



    /**
     * Field initializers run before onCreate. Both listeners are therefore built with this
     * activity before its views or downloadData exist.
     */
    private View.OnClickListener cancelClickListener = new DownloadCancelClickListener(this);


    private View.OnClickListener confirmClickListener = new DownloadConfirmClickListener(this);



}
