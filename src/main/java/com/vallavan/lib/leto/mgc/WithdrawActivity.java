/*
 * Shows the user's coin balance and its money value, lets the user pick one withdraw point from a
 * three-column grid and request it, and lists the user's past requests. onCreate wires both lists
 * to adapters over _points and _history, shows the cached balance at once, then starts three
 * requests: the balance (after which showCoins runs again), the withdraw points with the rules
 * text, and the history. The selection is kept on the WithdrawItem objects themselves. withdraw
 * reads the selection back, and a successful request updates MGCSharedModel.myCoin, the labels and
 * the history.
 */
package com.vallavan.lib.leto.mgc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.WithdrawHistory;
import com.vallavan.lib.leto.mgc.bean.WithdrawItem;
import com.vallavan.lib.leto.mgc.bean.WithdrawListResultBean;
import com.vallavan.lib.leto.mgc.bean.WithdrawResultBean;
import com.vallavan.lib.leto.mgc.holder.WithdrawHistoryHolder;
import com.vallavan.lib.leto.mgc.holder.WithdrawItemHolder;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.widget.ClickGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * The withdraw screen: the user's coins (and what they are worth), the withdraw points of the
 * coin server to pick from, the withdraw button, the rules and the user's withdraw history.
 */
public class WithdrawActivity extends Activity {
    private TextView _coinLabel;
    private TextView _moneyLabel;
    private TextView _explainLabel;
    /**
     * The adapters read these two lists directly, so they are final and are refilled in place with
     * clear and addAll rather than replaced.
     */
    private final List<WithdrawItem> _points = new ArrayList<>();
    private final List<WithdrawHistory> _history = new ArrayList<>();
    /**
     * The adapters are kept as fields so that the request callbacks and select can call
     * notifyDataSetChanged on them.
     */
    private RecyclerView.Adapter<WithdrawItemHolder> _pointAdapter;
    private RecyclerView.Adapter<WithdrawHistoryHolder> _historyAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        // A context that is not an Activity has no task to start the screen in, so Android
        // requires FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = this;
        setContentView(MResource.getIdByName(context, "R.layout.leto_mgc_withdraw_activity"));
        _coinLabel = findViewById(MResource.getIdByName(context, "R.id.coin"));
        _moneyLabel = findViewById(MResource.getIdByName(context, "R.id.money"));
        _explainLabel = findViewById(MResource.getIdByName(context, "R.id.explain"));
        RecyclerView pointList = findViewById(MResource.getIdByName(context, "R.id.points"));
        RecyclerView historyList = findViewById(MResource.getIdByName(context, "R.id.history"));

        _pointAdapter = new RecyclerView.Adapter<WithdrawItemHolder>() {
            @Override
            public WithdrawItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                WithdrawItemHolder holder = WithdrawItemHolder.create(context);
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The point's index is read from the clicked view's tag, cast to int, and
                        // passed to select, which marks that point alone.
                        select((int) v.getTag());
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(WithdrawItemHolder holder, int position) {
                holder.onBind(_points.get(position), position);
            }

            @Override
            public int getItemCount() {
                return _points.size();
            }
        };
        // The withdraw points are laid out three to a row.
        pointList.setLayoutManager(new GridLayoutManager(context, 3));
        pointList.setAdapter(_pointAdapter);

        _historyAdapter = new RecyclerView.Adapter<WithdrawHistoryHolder>() {
            @Override
            public WithdrawHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return WithdrawHistoryHolder.create(context);
            }

            @Override
            public void onBindViewHolder(WithdrawHistoryHolder holder, int position) {
                holder.onBind(_history.get(position), position);
            }

            @Override
            public int getItemCount() {
                return _history.size();
            }
        };
        historyList.setLayoutManager(new LinearLayoutManager(context));
        historyList.setAdapter(_historyAdapter);

        findViewById(MResource.getIdByName(context, "R.id.withdraw")).setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                withdraw();
                return true;
            }
        });

        // The cached MGCSharedModel balance is shown right away, so the labels are filled while
        // getUserCoin runs; its answer calls showCoins again.
        showCoins();
        MGCApiUtil.getUserCoin(context, new HttpCallbackDecode<GetUserCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                showCoins();
            }
        });
        MGCApiUtil.getWithdrawList(context, new HttpCallbackDecode<WithdrawListResultBean>(context, null) {
            @Override
            public void onDataSuccess(WithdrawListResultBean data) {
                // If the answer or its point list is null, the earlier points and rules text stay
                // as they were.
                if (data == null || data.getPoints() == null) {
                    return;
                }
                _points.clear();
                _points.addAll(data.getPoints());
                _explainLabel.setText(data.getExplain());
                // The first point is preselected, so withdraw has a choice even if the user taps
                // nothing; an empty list leaves nothing selected.
                select(0);
            }
        });
        loadHistory();
    }

    /**
     * The money value is coins divided by coinRmbRatio, with two decimals and the currency string
     * appended. For example, 2500 coins at a ratio of 10000 show "≈0.25" plus the currency; the
     * float cast keeps the fraction, which int division would drop to 0. A ratio of 0 or below
     * leaves the money label empty instead of dividing by it.
     */
    private void showCoins() {
        _coinLabel.setText(String.valueOf(MGCSharedModel.myCoin));
        _moneyLabel.setText(MGCSharedModel.coinRmbRatio <= 0 ? "" : String.format("≈%.02f%s",
                (float) MGCSharedModel.myCoin / MGCSharedModel.coinRmbRatio,
                getString(MResource.getIdByName(this, "R.string.leto_mgc_dollar"))));
    }

    /**
     * At most one point ends up selected. An index outside the list clears every selection, and
     * the whole grid is redrawn either way.
     */
    private void select(int index) {
        for (int i = 0; i < _points.size(); i++) {
            _points.get(i).setSelected(i == index);
        }
        _pointAdapter.notifyDataSetChanged();
    }

    private void loadHistory() {
        // The TypeToken gives the callback the full List<WithdrawHistory> type, which a class
        // literal cannot express, so it can decode the list.
        MGCApiUtil.getWithdrawHistory(this, new HttpCallbackDecode<List<WithdrawHistory>>(this, null, new TypeToken<List<WithdrawHistory>>() {
        }.getType()) {
            @Override
            public void onDataSuccess(List<WithdrawHistory> data) {
                // The history is always cleared first, so a null answer leaves an empty list
                // rather than stale rows.
                _history.clear();
                if (data != null) {
                    _history.addAll(data);
                }
                _historyAdapter.notifyDataSetChanged();
            }
        });
    }

    private void withdraw() {
        WithdrawItem selected = null;
        // Every point is scanned. If more than one were selected the last would win, but select
        // keeps at most one.
        for (WithdrawItem item : _points) {
            if (item.isSelected()) {
                selected = item;
            }
        }
        final Context context = this;
        // With nothing selected, no request is sent and a toast tells the user to pick a point.
        if (selected == null) {
            ToastUtil.s(context, getString(MResource.getIdByName(context, "R.string.leto_mgc_no_withdraw_item_selected")));
            return;
        }
        MGCApiUtil.withdraw(context, selected.getPoint_id(), new HttpCallbackDecode<WithdrawResultBean>(context, null) {
            @Override
            public void onDataSuccess(WithdrawResultBean data) {
                if (data != null) {
                    // The coins left from the answer become the shared balance; a null answer
                    // keeps the old balance, but the labels, toast and history refresh still run.
                    MGCSharedModel.myCoin = data.getCoins();
                }
                showCoins();
                ToastUtil.s(context, getString(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_request_submitted")));
                // The history is reloaded so the newly submitted request appears in the list.
                loadHistory();
            }
        });
    }
}
