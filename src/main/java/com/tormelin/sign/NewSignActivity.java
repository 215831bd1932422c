/*
 * Builds the points screen in code and leaves loading and task handling to a SignPresenterImpl
 * made in createPresenter. onCreate asks the presenter for the sign info, and the presenter
 * answers through showSignInfo or showSignData, which rebuild the points line and task rows. The
 * tasks list and the adapter's rows are filled together in the same order, so a tapped row
 * position picks the matching task for onTaskClick.
 */
package com.tormelin.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.integral.address.AddressInfo;
import com.tormelin.sign.mvp.SignPresenter;
import com.tormelin.sign.mvp.SignPresenterImpl;
import com.tormelin.sign.mvp.SignView;

import java.util.ArrayList;
import java.util.List;

/**
 * The points centre: sign-in state and points, the task list (a tap runs the task or claims its
 * reward) and the lottery.
 */
public class NewSignActivity extends BaseMvpActivity<SignPresenter> implements SignView {
    public static final String KEY_SHOW_TASK = "show_task";
    public static final String KEY_AUTO_SIGN = "auto_sign";

    private TextView infoView;
    private ListView taskList;
    private ArrayAdapter<String> taskAdapter;
    private final List<ProtocolData.JiFenTaskItem> tasks = new ArrayList<>();

    public static void start(Activity activity, int requestCode) {
        start(activity, requestCode, false, false, 0L);
    }

    /**
     * showTask scrolls to the task list; autoSign signs in at once; trackPosition is the position
     * of the opening click for analytics.
     */
    public static void start(Activity activity, int requestCode, boolean showTask, boolean autoSign,
                             long trackPosition) {
        Intent intent = new Intent(activity, NewSignActivity.class);
        intent.putExtra(KEY_SHOW_TASK, showTask);
        intent.putExtra(KEY_AUTO_SIGN, autoSign);
        // The position extra is left out when it is zero or below.
        if (trackPosition > 0) {
            intent.putExtra("track_position", trackPosition);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected SignPresenter createPresenter() {
        return new SignPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        infoView = new TextView(this);
        root.addView(infoView);
        TextView lottery = new TextView(this);
        lottery.setText(R.string.lottery);
        lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().loadLottery();
            }
        });
        root.addView(lottery);
        taskList = new ListView(this);
        taskAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        taskList.setAdapter(taskAdapter);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes tasks directly, which holds because addTasks adds to tasks and
                // the adapter one-for-one.
                getPresenter().onTaskClick(tasks.get(position));
            }
        });
        // Zero height with weight 1 lets the task list fill the space left below the info line and
        // the lottery entry.
        root.addView(taskList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        getPresenter().loadSignInfo();
    }

    @Override
    public void showSignInfo(ProtocolData.Response_3503 response) {
        showSignData(response);
        // With the show_task extra set and at least one task, the list jumps to its first row.
        if (getIntent().getBooleanExtra(KEY_SHOW_TASK, false) && !tasks.isEmpty()) {
            taskList.setSelection(0);
        }
    }

    @Override
    public void showSignData(ProtocolData.Response_3503 response) {
        // A null response leaves the current points and tasks on screen.
        if (response == null) {
            return;
        }
        // The day's sign-in is made: an opener that shows the sign state (the shelf's sign panel) reloads it.
        setResult(RESULT_OK);
        // With no signInfo the sign part is empty; otherwise it is the signed or unsigned day text
        // with the count of days.
        String signed = response.signInfo == null ? "" : getString(response.signInfo.isSigned
                ? R.string.signed_days : R.string.sign_days, response.signInfo.num);
        infoView.setText(getString(R.string.my_points, response.myJiFen) + "  " + signed);
        // Both lists are cleared before refilling, so each response replaces the rows instead of
        // adding to them.
        tasks.clear();
        taskAdapter.clear();
        // Base tasks come first: with 2 base tasks and 3 others, tapping row 2 gives the first
        // item of taskItems.
        addTasks(response.baseTaskItems);
        addTasks(response.taskItems);
    }

    private void addTasks(List<ProtocolData.JiFenTaskItem> items) {
        if (items == null) {
            return;
        }
        for (ProtocolData.JiFenTaskItem item : items) {
            tasks.add(item);
            // A claimed reward shows a tick; a finished task not yet claimed shows "!"; any other
            // task has no mark.
            taskAdapter.add(getString(R.string.sign_task, item.id) + (item.hasGetReward ? " \u2713" : item.hasFinished ? " !" : ""));
        }
    }

    @Override
    public void showLotteryInfo(ProtocolData.Response_40048 response) {
        // The lottery response goes into a new LotteryDialog each time.
        new LotteryDialog(this, response).show();
    }

    @Override
    public void showShopExchange(ProtocolData.JiFenShopItem shopItem, AddressInfo address) {
        showMessageRes(R.string.sign_shop_exchange);
    }
}
