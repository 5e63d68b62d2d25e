/*
 * Binds one withdrawal-history record to a list row: create inflates the row layout, the
 * constructor looks up its four text views once, and onBind fills them each time the row is bound.
 * Every layout, view id and string is resolved by name at run time through MResource, so each name
 * used here must exist in the packaged resources.
 */
package com.vallavan.lib.leto.mgc.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallavan.lib.leto.mgc.bean.WithdrawHistory;
import com.pelnefen.game.base.util.MResource;

public class WithdrawHistoryHolder extends CommonViewHolder<WithdrawHistory> {
    private TextView _timeLabel;
    private TextView _stateLabel;
    private TextView _descLabel;
    private TextView _moneyLabel;

    public static WithdrawHistoryHolder create(Context context)
    {
        // A null parent with attachToRoot false returns the row unattached, and the root element's
        // layout attributes are not applied at inflation.
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_mgc_withdraw_history_item"), null, false);
        return new WithdrawHistoryHolder(view);
    }

    public WithdrawHistoryHolder(View itemView) {
        super(itemView);

        Context context = itemView.getContext();
        // The views are cached in fields here so that onBind does no view lookups on each bind.
        _timeLabel = itemView.findViewById(MResource.getIdByName(context, "R.id.time"));
        _stateLabel = itemView.findViewById(MResource.getIdByName(context, "R.id.state"));
        _descLabel = itemView.findViewById(MResource.getIdByName(context, "R.id.desc"));
        _moneyLabel = itemView.findViewById(MResource.getIdByName(context, "R.id.money"));
    }

    @Override
    public void onBind(WithdrawHistory history, int position) {
        _timeLabel.setText(history.getCreate_time());
        int state = history.getStatus();
        Context context = itemView.getContext();
        // Maps the numeric status to a label. For example, status 5 shows the transfer-ok string
        // and status 6 shows transfer-fail, while status 1 and any unrecognised value fall to the
        // default branch and show the review string.
        switch (state)
        {
            case STATE_PROCESSING:
                _stateLabel.setText(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_processing"));
                break;
            case STATE_OK:
                _stateLabel.setText(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_transfer_ok"));
                break;
            case STATE_REJECTED:
                _stateLabel.setText(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_rejected"));
                break;
            case STATE_TRANSFER_FAIL:
                _stateLabel.setText(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_transfer_fail"));
                break;
            case STATE_FAIL:
                _stateLabel.setText(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_fail"));
                break;
            case STATE_PENDING:
            default:
                _stateLabel.setText(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_review"));
                break;
        }
        _descLabel.setText(history.getContent());
        // %d accepts only an integral value, so getAmount must return an integer type. For
        // example, an amount of 50 becomes "50" followed by the currency string resolved from
        // resources.
        _moneyLabel.setText(String.format("%d%s", history.getAmount(), context.getString(MResource.getIdByName(context, "R.string.leto_mgc_dollar"))));
    }

    /**
     * These are the status codes returned by getStatus, and the switch in onBind matches on these
     * exact values.
     */
    private static final int STATE_PENDING = 1;
    private static final int STATE_PROCESSING = 2;
    private static final int STATE_REJECTED = 3;
    private static final int STATE_FAIL = 4;
    private static final int STATE_OK = 5;
    private static final int STATE_TRANSFER_FAIL = 6;
}
