package com.vallavan.lib.leto.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnefen.game.base.util.DensityUtil;

/** Tells the user the coins a task earned: the message, "+coins", and OK. */
public class RedpacketRewardDialog extends Dialog {
    private final TextView mMessage;
    private final TextView mCoin;

    public RedpacketRewardDialog(Context context) {
        super(context);
        int pad = DensityUtil.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(0xFFE8483B);
        root.setPadding(pad * 2, pad, pad * 2, pad);
        mMessage = text(context, root, 16);
        mCoin = text(context, root, 28);
        TextView ok = text(context, root, 16);
        ok.setText("确定");
        ok.setBackgroundColor(0xFFFFD54F);
        ok.setTextColor(Color.BLACK);
        ok.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
    }

    private static TextView text(Context context, LinearLayout root, int sp) {
        TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        t.setTextSize(sp);
        t.setGravity(Gravity.CENTER);
        root.addView(t);
        return t;
    }

    public void setCoinNum(int coin) {
        mCoin.setText("+" + coin);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }
}
