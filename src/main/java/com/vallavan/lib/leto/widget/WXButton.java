package com.vallavan.lib.leto.widget;

import android.content.Context;
import android.widget.Button;

/** A native button a game places over itself (feedback, game club, settings, user info); made by UIUtil.createOrUpdateWXButton. */
public class WXButton extends Button {
    public WXButton(Context context) {
        super(context);
    }
}
