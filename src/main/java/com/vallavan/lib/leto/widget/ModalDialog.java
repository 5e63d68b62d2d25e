/*
 * Builds a dialog in code: a vertical white layout with a centred message above a row of two
 * equal-width text buttons, both hidden until a setter gives them text. Setting a button shows it
 * and wraps its listener so the dialog dismisses once the listener has run. The style setters
 * change the colour and size of the three text views, and setCountDown can dismiss the dialog on a
 * timer.
 */
package com.vallavan.lib.leto.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;

/**
 * A message with one or two buttons ("cancel" left, "OK" right). A button closes the dialog after
 * running its listener; a count-down closes it by itself.
 */
public class ModalDialog extends Dialog {
    private final TextView mMessage;
    private final TextView mLeft;
    private final TextView mRight;

    /**
     * Sizes are in dp, turned into pixels for the screen's density: 16 dp padding, twice that
     * above and below the message, and a width of at least 270 dp.
     */
    public ModalDialog(Context context) {
        super(context);
        int pad = DensityUtil.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth(DensityUtil.dip2px(context, 270));
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.DKGRAY);
        mMessage.setPadding(pad, pad * 2, pad, pad * 2);
        mMessage.setGravity(Gravity.CENTER);
        root.addView(mMessage);
        LinearLayout buttons = new LinearLayout(context);
        mLeft = button(context, buttons);
        mRight = button(context, buttons);
        root.addView(buttons);
        setContentView(root);
        // Clearing the window's own background leaves only the white layout visible.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private TextView button(Context context, LinearLayout parent) {
        TextView b = new TextView(context);
        b.setGravity(Gravity.CENTER);
        b.setTextColor(Color.BLACK);
        int pad = DensityUtil.dip2px(context, 12);
        b.setPadding(pad, pad, pad, pad);
        b.setVisibility(View.GONE);
        // A width of 0 with weight 1 splits the row evenly between visible buttons, and a GONE
        // button takes no space, so a single shown button fills the whole row.
        parent.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    private void setButton(TextView b, String text, final View.OnClickListener listener) {
        b.setText(text);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // dismiss runs after the caller's listener, and also when that listener is null,
                // so a button without a listener still closes the dialog.
                dismiss();
            }
        });
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        setButton(mLeft, text, listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        setButton(mRight, text, listener);
    }

    public void setMessageTextColor(String color) {
        mMessage.setTextColor(ColorUtil.parseColor(color));
    }

    public void setMessageTextSize(int unit, int size) {
        mMessage.setTextSize(unit, size);
    }

    public void setLeftButtonTextSize(int unit, int size) {
        mLeft.setTextSize(unit, size);
    }

    public void setRightButtonTextSize(int unit, int size) {
        mRight.setTextSize(unit, size);
    }

    public void setLeftButtonTextColor(String color) {
        mLeft.setTextColor(ColorUtil.parseColor(color));
    }

    public void setRightButtonTextColor(String color) {
        mRight.setTextColor(ColorUtil.parseColor(color));
    }

    /** Closes the dialog after the given seconds. */
    public void setCountDown(int seconds, int interval) {
        // Only onFinish acts, so the interval only sets the tick rate; it is raised to at least
        // one second, and the seconds become milliseconds in long arithmetic. For example, 5 and 0
        // give a 5000 ms timer that ticks every 1000 ms.
        new CountDownTimer(seconds * 1000L, Math.max(1, interval) * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The timer isn't cancelled when a button closes the dialog, so this check keeps
                // it from dismissing a dialog that is already gone.
                if (isShowing()) {
                    dismiss();
                }
            }
        }.start();
    }
}
