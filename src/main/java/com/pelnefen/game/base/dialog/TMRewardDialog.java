/*
 * Shows a reward prompt in a layout the caller supplies and reports the user's choice through a
 * DialogInterface click listener. Close sends BUTTON_NEGATIVE and dismisses at once. OK plays the
 * background animation of the OK view for 2 seconds, resets it to its first frame, then sends
 * BUTTON_POSITIVE and dismisses. The delayed confirm is posted on a handler that dismiss clears,
 * so closing by any route cancels a confirm still pending. The setters fill the labels and the
 * icon.
 */
package com.pelnefen.game.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;

@Keep
public class TMRewardDialog extends Dialog {
    private TextView _titleLabel;
    private TextView _okButton;
    private ImageView _btnClose;
    private TextView _bottomLabel;
    private TextView _messageLabel;
    private ImageView _iconView;
    /**
     * Built on the thread that constructs the dialog, so the delayed confirm runs on that thread's
     * looper. dismiss clears all its callbacks.
     */
    public Handler _handler = new Handler();
    private DialogInterface.OnClickListener _listener;
    AnimationDrawable _animationDrawable;
    private ImageView _okBgView;
    private TextView _messageTopLabel;
    private TextView _messageBottomLabel;

    /**
     * The layout needs the icon, close, OK and okbg views, and okbg must have an AnimationDrawable
     * background. The other labels may be absent, because the setters check for null.
     */
    public TMRewardDialog(@NonNull Context context, int layoutId, final DialogInterface.OnClickListener listener) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        this._listener = listener;
        _titleLabel = view.findViewById(MResource.getIdByName(context, "R.id.title"));
        _okButton = view.findViewById(MResource.getIdByName(context, "R.id.okBtn"));
        _btnClose = view.findViewById(MResource.getIdByName(context, "R.id.iv_close"));
        _bottomLabel = view.findViewById(MResource.getIdByName(context, "R.id.bottomDesc"));
        _messageLabel = view.findViewById(MResource.getIdByName(context, "R.id.message"));
        _messageTopLabel = view.findViewById(MResource.getIdByName(context, "R.id.messageTopTag"));
        _messageBottomLabel = view.findViewById(MResource.getIdByName(context, "R.id.messageBottomTag"));
        _iconView = view.findViewById(MResource.getIdByName(context, "R.id.icon"));
        _okBgView = view.findViewById(MResource.getIdByName(context, "R.id.okbg"));
        // The icon stays hidden until setIcon or setIconDrawable gets a usable value.
        _iconView.setVisibility(View.GONE);
        _animationDrawable = (AnimationDrawable) _okBgView.getBackground();
        this._btnClose.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                if(listener != null) {
                    listener.onClick(TMRewardDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
                return true;
            }
        });


        this._okButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // A running animation means a confirm is already scheduled, so repeat taps add
                // nothing.
                if (_animationDrawable != null && !_animationDrawable.isRunning()) {
                    _animationDrawable.start();
                    // play the button animation for 2 seconds before confirming
                    _handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (_animationDrawable.isRunning()) {
                                _animationDrawable.stop();
                            }
                            // Returns to frame 0, so the button looks idle again.
                            _animationDrawable.selectDrawable(0);
                            if(listener != null) {
                                listener.onClick(TMRewardDialog.this, DialogInterface.BUTTON_POSITIVE);
                            }
                            dismiss();
                        }
                    }, 2000);

                }
                return true;
            }
        });

        setContentView(view);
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
     * INVISIBLE rather than GONE keeps the close button's space in the layout.
     */
    public void hideClose() {
        this._btnClose.setVisibility(View.INVISIBLE);
    }
    /**
     * Each text setter ignores a missing view and turns null or empty input into an empty string,
     * which clears earlier text.
     */
    public void setTitle(String title) {
        if(this._titleLabel != null) {
            if(TextUtils.isEmpty(title)) {
                this._titleLabel.setText("");
            } else {
                this._titleLabel.setText(title);
            }
        }
    }
    public void setMessage(String msg) {
        if(this._messageLabel != null) {
            if(TextUtils.isEmpty(msg)) {
                this._messageLabel.setText("");
            } else {
                this._messageLabel.setText(msg);
            }
        }
    }
    public void setMessageTop(String msg) {
        if(this._messageTopLabel != null) {
            if(TextUtils.isEmpty(msg)) {
                this._messageTopLabel.setText("");
            } else {
                this._messageTopLabel.setText(msg);
            }
        }
    }
    public void setMessageBottom(String msg) {
        if(this._messageBottomLabel != null) {
            if(TextUtils.isEmpty(msg)) {
                this._messageBottomLabel.setText("");
            } else {
                this._messageBottomLabel.setText(msg);
            }
        }
    }

    public void setBottomLabel(String label) {
        if(this._bottomLabel != null) {
            if(TextUtils.isEmpty(label)) {
                this._bottomLabel.setText("");
            } else {
                this._bottomLabel.setText(label);
            }
        }
    }

    /**
     * An empty URL leaves the icon hidden or unchanged. Otherwise the image loads with rounded
     * corners of radius 10.
     */
    public void setIcon(String imgUrl) {
        if (_iconView != null && !TextUtils.isEmpty(imgUrl)) {
            _iconView.setVisibility(View.VISIBLE);
            GlideUtil.loadRoundedCorner(getContext(), imgUrl,
                    _iconView,10);
        }
    }
    /**
     * A null drawable is ignored, and a given one is stretched to fill the view.
     */
    public void setIconDrawable(Drawable icon) {
        if (_iconView != null && icon != null) {
            _iconView.setVisibility(View.VISIBLE);
            _iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            _iconView.setImageDrawable(icon);
        }
    }

}
