/*
 * Manages on-screen feedback buttons that page code addresses by a numeric buttonId. Creating one
 * builds or updates a WXButton through UIUtil, records it in a map keyed by buttonId, and stores
 * the id as the view tag. Later destroy, hide and show calls look the button up by that id. A tap
 * reads the tag back and sends an "onWXButtonTap" event carrying the id. Each call reports status
 * 0, or 1 when param is not valid JSON.
 */
package com.vallavan.lib.leto.api.feedback;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.utils.UIUtil;
import com.vallavan.lib.leto.widget.WXButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(
        names = {
                "createFeedbackButton",
                "FeedbackButton_destroy",
                "FeedbackButton_hide",
                "FeedbackButton_show"
        }
)
public class FeedbackModule extends AbsModule implements View.OnClickListener {

    // Maps buttonId to its live button and is the only registry the other methods consult; destroy
    // is the only method that removes entries.
    private Map<Integer, WXButton> mButtons = new HashMap<>();
    private AppConfig mAppConfig;

    public FeedbackModule(Context context, AppConfig appConfig) {
        super(context);
        this.mAppConfig = appConfig;
    }

    public void createFeedbackButton(String command, String param, IApiCallback callback) {
        try {
            JSONObject params = new JSONObject(param);
            // optInt returns 0 when buttonId is missing or not numeric, so such calls all share id
            // 0.
            int buttonId = params.optInt("buttonId");
            WXButton wxButton = UIUtil.createOrUpdateWXButton((Activity) mContext, this.mAppConfig, params, null);
            // Creating again with an existing id replaces the map entry, so later calls reach only
            // the newest button.
            mButtons.put(buttonId, wxButton);
            // The tag is stored as a boxed Integer, which onClick relies on when it casts it back.
            wxButton.setTag(buttonId);
            wxButton.setOnClickListener(this);
            callback.onResult(packageResultData(command, 0, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(command, 1, null));
            e.printStackTrace();
        }
    }

    public void destroy(String command, String param, IApiCallback callback) {
        try {
            JSONObject params = new JSONObject(param);
            int buttonId = params.optInt("buttonId");
            // An unknown id is a no-op but still reports success.
            if (mButtons.containsKey(buttonId)) {
                WXButton btn = mButtons.get(buttonId);
                // Assumes the button is still attached to a ViewGroup; its view is removed before
                // its map entry.
                ViewGroup parent = (ViewGroup) btn.getParent();
                parent.removeView(btn);
                mButtons.remove(buttonId);
            }
            callback.onResult(packageResultData(command, 0, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(command, 1, null));
            e.printStackTrace();
        }
    }

    public void hide(String command, String param, IApiCallback callback) {
        try {
            JSONObject params = new JSONObject(param);
            int buttonId = params.optInt("buttonId");
            if (mButtons.containsKey(buttonId)) {
                WXButton wxButton = mButtons.get(buttonId);
                // INVISIBLE keeps the button's layout space, unlike GONE; show restores it with
                // VISIBLE.
                wxButton.setVisibility(View.INVISIBLE);
            }
            callback.onResult(packageResultData(command, 0, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(command, 1, null));
            e.printStackTrace();
        }
    }

    public void show(String command, String param, IApiCallback callback) {
        try {
            JSONObject params = new JSONObject(param);
            int buttonId = params.optInt("buttonId");
            if (mButtons.containsKey(buttonId)) {
                WXButton wxButton = mButtons.get(buttonId);
                wxButton.setVisibility(View.VISIBLE);
            }
            callback.onResult(packageResultData(command, 0, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(command, 1, null));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The unboxing cast only works for views whose tag was set to an Integer in
            // createFeedbackButton.
            int buttonId = (int) (v.getTag());
            JSONObject res = new JSONObject();
            res.put("buttonId", buttonId);
            res.put("errMsg", "ok");
            res.put("errCode", 0);
            // The payload carries the tapped id with errCode 0 and errMsg "ok".
            this.notifyServiceSubscribeHandler("onWXButtonTap", res);
        } catch (JSONException e) {
        }
    }
}
