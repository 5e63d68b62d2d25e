/*
 * Shows a centered reward dialog built from a caller-given layout whose views are looked up by
 * resource name, and reports the outcome through the DialogInterface.OnClickListener passed in.
 * The close button reports BUTTON_NEGATIVE and dismisses at once. The OK button plays the frame
 * animation on the okbg background, then after 2000 ms resets it, reports BUTTON_POSITIVE and
 * dismisses. The text setters fill the labels after construction, and dismiss clears the handler
 * so a pending OK confirm cannot fire after the dialog has closed.
 */
package com.pelnefen.game.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.util.MResource;

@Keep
public class RedPackDialog extends Dialog {
    private TextView _titleLabel;
    private TextView _middleLabel;
    private TextView _messageLabel;
    private TextView _messageTopLabel;
    private TextView _bottomLabel;
    private TextView _messageBottomLabel;
    private DialogInterface.OnClickListener _listener;
    AnimationDrawable _animationDrawable;
    /**
     * Runs the delayed OK confirm on the thread that created the dialog; dismiss empties its
     * queue.
     */
    public Handler _handler = new Handler();
    private ImageView _btnClose;
    private ImageView _okBgView;
    private TextView _okButton;

    /**
     * xmlRes must be a layout that holds the views looked up below; the dialog style is resolved
     * by name through MResource.
     */
    public RedPackDialog(@NonNull Context context, int xmlRes, OnClickListener listener) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(xmlRes, null);
        _listener = listener;
        _titleLabel = view.findViewById(MResource.getIdByName(context, "R.id.title"));
        _okButton = view.findViewById(MResource.getIdByName(context, "R.id.okBtn"));
        _btnClose = view.findViewById(MResource.getIdByName(context, "R.id.iv_close"));
        _bottomLabel = view.findViewById(MResource.getIdByName(context, "R.id.bottomDesc"));
        _messageLabel = view.findViewById(MResource.getIdByName(context, "R.id.message"));
        _messageTopLabel = view.findViewById(MResource.getIdByName(context, "R.id.messageTopTag"));
        _messageBottomLabel = view.findViewById(MResource.getIdByName(context, "R.id.messageBottomTag"));
        _middleLabel = view.findViewById(MResource.getIdByName(context, "R.id.middle_label"));
        // The okbg view is required: its background is cast to AnimationDrawable next, so the
        // layout must give it an animation-list background.
        _okBgView = view.findViewById(MResource.getIdByName(context, "R.id.okbg"));
        /**获取Imageview的后台图像 */
        _animationDrawable = (AnimationDrawable) _okBgView.getBackground();

        // Close reports BUTTON_NEGATIVE before dismissing, so the listener runs while the dialog
        // is still showing.
        _btnClose.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                if (_listener != null) {
                    _listener.onClick(RedPackDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                RedPackDialog.this.dismiss();
                return true;
            }
        });
        _okButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // A tap while the animation is still running is ignored.
                if (_animationDrawable != null && !_animationDrawable.isRunning()) {
                    _animationDrawable.start();
                    _handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (_animationDrawable.isRunning()) {
                                _animationDrawable.stop();
                            }
                            // Resets to the first frame so a later start begins at the start of
                            // the sequence.
                            _animationDrawable.selectDrawable(0);
                            if (_listener != null) {
                                _listener.onClick(RedPackDialog.this, DialogInterface.BUTTON_POSITIVE);
                            }
                            // This runnable is already executing, so the handler cleanup in
                            // dismiss only affects other pending posts.
                            RedPackDialog.this.dismiss();
                        }
                    },2000);
                }
                return true;
            }
        });
        this.setContentView(view);
        // Touches outside are ignored; by default only the buttons or the back key close it.
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void dismiss() {
        // A confirm still pending from OK is dropped once the dialog closes another way.
        _handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so the other views do not shift.
     */
    public void hideClose(){
        _btnClose.setVisibility(View.INVISIBLE);
    }

    /**
     * fontSize is in sp, the unit TextView.setTextSize(float) uses.
     */
    public void setTitleTextSize(float fontSize) {
        if (_titleLabel != null) {
            _titleLabel.setTextSize(fontSize);
        }
    }
    /**
     * Unlike the other setters, this passes msg through unchanged.
     */
    public void setMiddleLabel(String msg) {
        if (_middleLabel != null) {
            _middleLabel.setText(msg);
        }
    }
    /**
     * Null or empty input clears the label, and a view missing from the layout makes this a no-op;
     * the message setters below follow the same rule.
     */
    public void setTitle(String msg) {
        if (_titleLabel != null) {
            if (TextUtils.isEmpty(msg)) {
                _titleLabel.setText("");
            } else {
                _titleLabel.setText(msg);
            }
        }
    }

    public void setMessage(String msg) {
        if (_messageLabel != null) {
            if (TextUtils.isEmpty(msg)) {
                _messageLabel.setText("");
            } else {
                _messageLabel.setText(msg);
            }
        }
    }
    public void setMessageTop(String msg) {
        if (_messageTopLabel != null) {
            if (TextUtils.isEmpty(msg)) {
                _messageTopLabel.setText("");
            } else {
                _messageTopLabel.setText(msg);
            }
        }

    }
    public void setMessageBottom(String msg) {
        if (_messageBottomLabel != null) {
            if (TextUtils.isEmpty(msg)) {
                _messageBottomLabel.setText("");
            } else {
                _messageBottomLabel.setText(msg);
            }
        }

    }


    public void setBottomLabel(String msg) {
        if (_bottomLabel != null) {
            if (TextUtils.isEmpty(msg)) {
                _bottomLabel.setText("");
            } else {
                _bottomLabel.setText(msg);
            }
        }

    }
}
