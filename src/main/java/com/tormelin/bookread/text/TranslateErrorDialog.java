/*
 * Window where a reader reports an error in a page's text. It shows the original text, a list of
 * error types to pick from and a comment box. The constructor fills the views the holder bound and
 * wires the cancel and submit buttons. Submit needs a selected type; it shows a waiting indicator,
 * puts book, chapter, error type and page offset into a NetWriter url, sends the text and comment
 * as an encoded payload under protocol code 8101, and dismisses only on a success response. The
 * keyboard is hidden on cancel, on a successful submit and in onDismiss.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookread.text.readfile.BookPage;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.frame.window.BaseWindow;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.AppSettings;
import com.tormelin.syncdata.SyncDataUtil;
import com.tormelin.widgets.DrawableFactory;

import java.net.URLEncoder;
import java.util.List;

public class TranslateErrorDialog extends BaseWindow<TranslateErrorDialog.TranslateErrorViewHolder> {

    /**
     * Issues the report request; each dialog has its own.
     */
    DataRequestManager requester;

    public TranslateErrorDialog(BaseActivity activity, BookPage page, List<ProtocolData.ErrorType> errorTypeList, String originText) {
        super(activity);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        requester = new DataRequestManager();

        getViewHolder().errorTypeAdapter.setDataArray(errorTypeList);
        // When originText is empty, the whole page buffer is shown and reported instead.
        if (StringUtil.isEmpty(originText)) {
            originText = page.getBuffer().toString();
        }
        getViewHolder().contentText.setText(originText);

        // 取消按钮的事件
        getViewHolder().cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dismiss();
            }
        });
        // Final copy for the listener, taken after the fallback so the report carries exactly the
        // text on screen.
        final String reportText = originText;
        // 提交按钮的事件
        getViewHolder().submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String comment = getViewHolder().commentInput.getText().toString().trim();
                List<ProtocolData.ErrorType> selectList = getViewHolder().errorTypeAdapter.getSelectItems();
                // Only the first selected type is sent. With none selected the click does nothing,
                // since the button is only dimmed and not disabled.
                final ProtocolData.ErrorType curErrorType = selectList.size() > 0 ? selectList.get(0) : null;

                //收集提交需要的参数
                int errorTypeId = 0;
                if (curErrorType == null) {
                    return;
                } else {
                    errorTypeId = curErrorType.id;
                }

                // Hidden again in onPulled and onError.
                activity.showWaiting(0);

                //获取提交的网络路径
                NetWriter nw = new NetWriter();
                nw.append("BookId", page.getCallback().bookId);
                nw.append("ChapterId", page.getCallback().getChapterId());
                // Adds one to chapterIndex, so a chapterIndex of 0 is sent as 1.
                nw.append("ChapterIndex", page.getCallback().chapterIndex + 1);
                nw.append("ErrorTypeId", errorTypeId);
                nw.append("ParagraphIndex", page.offset);

                byte[] bytes = null;

                try {
                    // The single-argument URLEncoder.encode uses the platform default charset. If
                    // building the payload throws, bytes stays null and the request is still
                    // posted.
                    bytes = SyncDataUtil.buildPayload(new SyncDataUtil.ContentParam("OriginText", URLEncoder.encode(reportText)), new SyncDataUtil.ContentParam("FeedBack", URLEncoder.encode(comment)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String url = nw.url(8101);

                requester.postData(RefreshType.ACT, 8101, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int protocolCode, ProtocolData.BaseResponse data, LoadOptions loadOptions) {
                        activity.hideWaiting();

                        // A null response only hides the waiting indicator. The dialog stays open
                        // and shows no message.
                        if (data == null) {
                            return;
                        }
                        // On success the dialog shows the server's message, or a default string
                        // when errMsg is empty, and then closes. Any other state shows errMsg and
                        // keeps the dialog open so the user can submit again.
                        if (BaseNdData.RESULT_SUCCSSED == data.resultState) {
                            hideKeyboard();
                            if (StringUtil.isEmpty(data.errMsg)) {
                                ToastUtil.show(ResourceUtil.getString(R.string.book_report_1));
                            } else {
                                ToastUtil.show(data.errMsg);
                            }
                            dismiss();
                        } else {
                            ToastUtil.show(data.errMsg);
                        }
                    }

                    @Override
                    public void onError(int protocolCode, int errorCode, LoadOptions loadOptions) {
                        activity.hideWaiting();
                        ToastUtil.show("errorCode:" + errorCode);
                    }

                    @Override
                    public void onException(int protocolCode, int errorCode, LoadOptions loadOptions, Throwable e) {
                        // Handed to the shared helper; hideWaiting is not called in this method.
                        DataListenerHelper.dispatchException(this, protocolCode, errorCode, loadOptions, e);
                    }
                }, bytes);
            }
        });
    }

    /**
     * Catches Throwable so a failure to hide the keyboard never blocks the dismiss that follows
     * it.
     */
    private void hideKeyboard() {
        try {
            AppUtil.hideKeyboard(getViewHolder().commentInput);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.translate_error_report, null);
    }

    @Override
    protected TranslateErrorViewHolder createViewHolder() {
        return new TranslateErrorViewHolder();
    }

    @Override
    protected void onDismiss() {
        // Hides the keyboard before the base dismissal runs, covering dismissals that don't come
        // from the buttons.
        hideKeyboard();
        super.onDismiss();
    }

    /**
     * Finds and styles the layout's views, picking colors from the AppSettings night-mode flag.
     * The enclosing dialog reads these fields directly.
     */
    public static class TranslateErrorViewHolder implements BaseWindow.ViewHolderBinder {
        private View background;
        private TextView contentText;
        private EditText commentInput;
        private TextView cancelButton;
        private View submitButton;
        public RecyclerView errorTypeList;
        public TranslateErrorTypeAdapter errorTypeAdapter;

        @Override
        public void bind(View contentView) {
            Context context = contentView.getContext();
            background = contentView.findViewById(R.id.bg);
            float radius = AppUtil.dpToPxFrame(21);
            // True selects the light palette, such as a white background and dark text, and false
            // selects the dark one.
            boolean nightMode = AppSettings.getInstance().isNightMode();
            // Of the eight radius values, the first four get 21 dp and the last four get zero.
            ViewCompat.setBackground(background,
                    DrawableFactory.createShape(context, Color.parseColor(nightMode ? "#ffffff" : "#1a1a1a"),
                            0, 0, new float[]{radius, radius, radius, radius, 0, 0, 0, 0})
            );
            //原文内容
            contentText = contentView.findViewById(R.id.text);
            ViewCompat.setBackground(contentText, DrawableFactory.createRoundRect(context, Color.parseColor(nightMode ? "#f5f5f5" : "#242424"), AppUtil.dpToPxFrame(11)));
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
            contentText.setTextColor(Color.parseColor(nightMode ? "#66333333":"#cc999999"));
            TextView errorTitle = contentView.findViewById(R.id.error_title);
            errorTitle.setTextColor(Color.parseColor(nightMode?"#99333333" : "#595959"));
            errorTitle.setBackgroundColor(Color.parseColor(nightMode ? "#f5f5f5" : "#242424"));
            //其他说明
            commentInput = contentView.findViewById(R.id.comment);
            // 屏蔽长按菜单
            commentInput.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press, so the selection and paste menu does not
                // open on the comment box.
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            ViewCompat.setBackground(commentInput, DrawableFactory.createRoundRect(context, Color.parseColor(nightMode ? "#f5f5f5" : "#99242424"), AppUtil.dpToPxFrame(11)));
            commentInput.setTextColor(Color.parseColor(nightMode ? "#333333" : "#999999"));
            commentInput.setHintTextColor(Color.parseColor(nightMode ? "#aa333333" : "#aa999999"));
            //线条
            View line1 = contentView.findViewById(R.id.line1);
            View line2 = contentView.findViewById(R.id.line2);

            if (nightMode) {
                line1.setBackgroundColor(Color.parseColor("#e6e6e6"));
                line2.setBackgroundColor(Color.parseColor("#e6e6e6"));
            } else {
                line1.setBackgroundColor(Color.parseColor("#242424"));
                line2.setBackgroundColor(Color.parseColor("#242424"));
            }

            // 取消按钮
            cancelButton = contentView.findViewById(R.id.cancel);
            // Restyled only outside night mode; in night mode the button keeps the look set in the
            // layout.
            if (!nightMode) {
                ViewCompat.setBackground(cancelButton,
                        DrawableFactory.createRoundRect(context,
                                Color.parseColor("#5c5c5c"),
                                AppUtil.dpToPxFrame(7)
                        )
                );
                cancelButton.setTextColor(Color.parseColor("#64ffffff"));
            }
            // 提交按钮
            submitButton = contentView.findViewById(R.id.submit);
            ViewCompat.setBackground(submitButton,
                    DrawableFactory.createRoundRect(context,
                            Color.parseColor("#3399ff"),
                            AppUtil.dpToPxFrame(7)
                    )
            );
            // Half transparent until an error type is picked. This is only visual, since the
            // submit handler checks the selection itself.
            submitButton.setAlpha(0.5f);

            //错误分类列表
            errorTypeList = contentView.findViewById(R.id.error_types);
            errorTypeAdapter = new TranslateErrorTypeAdapter(context);
            errorTypeList.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
                }
            });
            errorTypeList.setAdapter(errorTypeAdapter);
            errorTypeAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked row's ErrorType is read from the view tag stored under
                    // style_click_wrap_data.
                    ProtocolData.ErrorType data = (ProtocolData.ErrorType) v.getTag(R.id.style_click_wrap_data);
                    errorTypeAdapter.setSelectItem(data);
                    // Redraws every row so the new selection shows.
                    errorTypeAdapter.notifyDataSetChanged();
                    // Full opacity marks that a type was chosen; nothing here sets it back to 0.5.
                    submitButton.setAlpha(1f);
                }
            });
        }
    }
}
