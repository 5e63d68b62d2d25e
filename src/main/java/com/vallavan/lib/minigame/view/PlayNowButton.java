package com.vallavan.lib.minigame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The "play now" button of a game-centre row. */
public class PlayNowButton extends TextView {
    public PlayNowButton(Context context) {
        super(context);
    }

    public PlayNowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
