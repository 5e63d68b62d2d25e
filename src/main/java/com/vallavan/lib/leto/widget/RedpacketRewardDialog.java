/*
 * Inflates a layout found by name through MResource, in a custom dialog style. It keeps the
 * message and coin labels for the two setters and closes when the OK view is tapped.
 */
package com.vallavan.lib.leto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.util.MResource;

/** Tells the user the coins a reward brought: a message, "+N" and OK, which closes it. */
public class RedpacketRewardDialog extends Dialog {
    private final TextView _messageLabel;
    private final TextView _coinLabel;

    public RedpacketRewardDialog(Context context) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        View view = View.inflate(context, MResource.getIdByName(context, "R.layout.leto_redpacket_reward_dialog"), null);
        _messageLabel = view.findViewById(MResource.getIdByName(context, "R.id.message"));
        _coinLabel = view.findViewById(MResource.getIdByName(context, "R.id.coin"));
        // ClickGuard drops a repeat tap within 500 ms of a handled one, and returning true makes
        // this tap count as handled.
        view.findViewById(MResource.getIdByName(context, "R.id.ok")).setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                dismiss();
                return true;
            }
        });
        setContentView(view);
    }

    public void setCoinNum(int coin) {
        // The number gets a leading plus sign, so 50 shows as "+50".
        _coinLabel.setText("+" + coin);
    }

    public void setMessage(String message) {
        _messageLabel.setText(message);
    }
}
