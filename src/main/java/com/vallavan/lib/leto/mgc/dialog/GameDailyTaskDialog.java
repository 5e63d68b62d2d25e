/*
 * A plain dialog. The constructor sets the title, an optional description and the close button.
 * setTaskData later fills the task list with one row per task, replacing any rows from an earlier
 * call.
 */
package com.vallavan.lib.leto.mgc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.mgc.bean.GameTaskResultBean;

import java.util.List;

/**
 * The daily tasks of a game (an empty game id: of the game centre): each task's name, how far
 * the user has come today and the coins it awards.
 */
public class GameDailyTaskDialog extends Dialog {
    private final String _gameId;
    private final LinearLayout _taskList;

    public GameDailyTaskDialog(Context context, String gameId, String title, String desc) {
        super(context);
        _gameId = gameId;
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(context, "R.layout.leto_mgc_dialog_daily_task"));
        TextView titleLabel = (TextView) findViewById(MResource.getIdByName(context, "R.id.title"));
        // An empty title keeps the text the layout gives the label.
        if (!TextUtils.isEmpty(title)) {
            titleLabel.setText(title);
        }
        TextView descLabel = (TextView) findViewById(MResource.getIdByName(context, "R.id.desc"));
        descLabel.setText(desc);
        // An empty description is hidden so it leaves no blank gap.
        descLabel.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        _taskList = (LinearLayout) findViewById(MResource.getIdByName(context, "R.id.task_list"));
        findViewById(MResource.getIdByName(context, "R.id.close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTaskData(List<GameTaskResultBean> tasks) {
        Context ctx = getContext();
        // Old rows are removed first, so setTaskData can be called again with fresh data; a null
        // list would throw at the loop.
        _taskList.removeAllViews();
        for (GameTaskResultBean task : tasks) {
            // The row is inflated against the list without attaching, so the list's layout params
            // apply and addView attaches it. Its progress is capped at need_num, so finish 5 of
            // need 3 shows "3/3".
            View row = LayoutInflater.from(ctx).inflate(MResource.getIdByName(ctx, "R.layout.leto_mgc_daily_task_item"), _taskList, false);
            ((TextView) row.findViewById(MResource.getIdByName(ctx, "R.id.name"))).setText(task.getTask_name());
            ((TextView) row.findViewById(MResource.getIdByName(ctx, "R.id.progress"))).setText(
                    Math.min(task.getFinish_num(), task.getNeed_num()) + "/" + task.getNeed_num());
            ((TextView) row.findViewById(MResource.getIdByName(ctx, "R.id.coin"))).setText("+" + task.getAward_coins());
            _taskList.addView(row);
        }
    }
}
