package com.vallavan.lib.leto.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.widget.WXButton;

import org.json.JSONObject;

/** Screen facts for games. */
public class UIUtil {
    /** Height in pixels of the navigation bar: the display's real height less the height apps get. */
    public static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usable = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return Math.max(0, metrics.heightPixels - usable);
    }

    /**
     * Whether games run inside the separate game-box app (reached by mgc.game.box:// links). This
     * app embeds the SDK itself, so its games never do.
     */
    public static boolean isInGameBox(Context context) {
        return false;
    }

    /**
     * Places the button a game describes over the game, in parent (the screen's content when
     * null); a button there with the same buttonId is updated instead. params: buttonId, text,
     * style {left, top, width, height, fontSize, borderRadius, borderWidth in dp; color,
     * backgroundColor, borderColor}. An image button shows as a text button; one without text
     * gets the word R.string.leto_wx_button.
     */
    public static WXButton createOrUpdateWXButton(Activity activity, AppConfig appConfig, JSONObject params, ViewGroup parent) {
        if (parent == null) {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        Integer buttonId = params.optInt("buttonId");
        WXButton button = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof WXButton && buttonId.equals(child.getTag())) {
                button = (WXButton) child;
            }
        }
        if (button == null) {
            button = new WXButton(activity);
            parent.addView(button);
        }
        JSONObject style = params.optJSONObject("style");
        if (style == null) {
            style = new JSONObject();
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                style.has("width") ? DensityUtil.dip2px(activity, (float) style.optDouble("width")) : ViewGroup.LayoutParams.WRAP_CONTENT,
                style.has("height") ? DensityUtil.dip2px(activity, (float) style.optDouble("height")) : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DensityUtil.dip2px(activity, (float) style.optDouble("left", 0));
        lp.topMargin = DensityUtil.dip2px(activity, (float) style.optDouble("top", 0));
        button.setLayoutParams(lp);
        String text = params.optString("text");
        button.setText(TextUtils.isEmpty(text) ? activity.getString(MResource.getIdByName(activity, "R.string.leto_wx_button")) : text);
        button.setAllCaps(false);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) style.optDouble("fontSize", 14));
        button.setTextColor(ColorUtil.parseColor(style.optString("color", "#ffffff")));
        GradientDrawable background = new GradientDrawable();
        background.setColor(ColorUtil.parseColor(style.optString("backgroundColor", "#1aad19")));
        background.setCornerRadius(DensityUtil.dip2px(activity, (float) style.optDouble("borderRadius", 4)));
        background.setStroke(DensityUtil.dip2px(activity, (float) style.optDouble("borderWidth", 0)),
                ColorUtil.parseColor(style.optString("borderColor", "#ffffff")));
        button.setBackground(background);
        return button;
    }
}
