/*
 * Creates on-screen buttons for script code, keyed by the caller's integer buttonId, and reports
 * taps back as "onWXButtonTap" events. createGameClubButton builds the view through UIUtil, stores
 * it in mButtons and sets the id as the view's tag; onClick reads that tag to name the tapped
 * button. destroy, hide and show look the id up in the map and reply status 0 whether or not it is
 * found. A button must be created before it can be shown, hidden, destroyed or tapped.
 */
package com.vallavan.lib.leto.api.open;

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

@LetoApi(names = {"createGameClubButton", "GameClubButton_destroy",
        "GameClubButton_hide", "GameClubButton_show"})
public class GameClubModule extends AbsModule implements View.OnClickListener {
    private AppConfig mAppConfig;
    // Button views by buttonId; a second create with the same id overwrites the map entry.
    private Map<Integer, WXButton> mButtons = new HashMap<>();
    public GameClubModule(Context context, AppConfig appConfig) {
        super(context);
        mAppConfig = appConfig;
    }

    public void createGameClubButton(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            // A missing or non-numeric buttonId yields 0, so all such buttons share the id 0.
            int buttonId = payload.optInt("buttonId");

            // mContext must be an Activity here, or the cast throws ClassCastException, which is
            // not a JSONException.
            WXButton wxButton = UIUtil.createOrUpdateWXButton((Activity) mContext, mAppConfig, payload, null);
            mButtons.put(buttonId, wxButton);
            // The tag is read back in onClick, so each view reports the id it was created with.
            wxButton.setTag(buttonId);
            wxButton.setOnClickListener(this);
            callback.onResult(packageResultData(event, 0, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }
    }
    public void destroy(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            int buttonId = payload.optInt("buttonId");
            // Unknown ids change nothing and are still answered with status 0.
            if(mButtons.containsKey(buttonId)) {
                WXButton wxButton = mButtons.get(buttonId);
                ((ViewGroup)wxButton.getParent()).removeView(wxButton);
                // After the entry is removed, later hide, show or destroy calls with this id do
                // nothing.
                mButtons.remove(buttonId);
            }
            callback.onResult(packageResultData(event, 0, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }
    }
    public void hide(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            int buttonId = payload.optInt("buttonId");
            if(mButtons.containsKey(buttonId)) {
                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                mButtons.get(buttonId).setVisibility(View.INVISIBLE);
            }
            callback.onResult(packageResultData(event, 0, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }
    }
    public void show(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            int buttonId = payload.optInt("buttonId");
            if(mButtons.containsKey(buttonId)) {
                mButtons.get(buttonId).setVisibility(View.VISIBLE);
            }
            callback.onResult(packageResultData(event, 0, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag is the boxed buttonId set at create time; unboxing throws if a view without
            // it reaches here.
            int buttonId = (Integer) v.getTag();
            JSONObject ret = new JSONObject();
            ret.put("buttonId", buttonId);
            ret.put("errMsg", "ok");
            ret.put("errCode", 0);
            // The tap event carries the id with errCode 0 and errMsg "ok".
            notifyServiceSubscribeHandler("onWXButtonTap", ret);
        } catch(JSONException e) {

        }
    }
}
