/*
 * Reports permission-scope settings and manages open-setting buttons for script code. getSetting
 * answers with an authSetting object in which every scope is true, except scope.record on API 23
 * and above, which follows the runtime RECORD_AUDIO grant. openSetting replies status 0 at once.
 * The button calls keep views in mButtons keyed by buttonId and tag each view with that id, so
 * onClick can report "onWXButtonTap" for the tapped button. show, hide and destroy ignore unknown
 * ids and still reply status 0.
 */
package com.vallavan.lib.leto.api.open;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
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

@LetoApi(names = {"getSetting", "openSetting", "createOpenSettingButton",
        "OpenSettingButton_show","OpenSettingButton_hide","OpenSettingButton_destroy"})
public class SettingModule extends AbsModule implements View.OnClickListener {
    private AppConfig mAppConfig;
    // Button views by buttonId; creating with an existing id overwrites the entry.
    private Map<Integer, WXButton> mButtons = new HashMap<>();

    public SettingModule(Context context, AppConfig appConfig) {
        super(context);
        mAppConfig = appConfig;
    }

    public void getSetting(String event, String data, IApiCallback callback) {
        JSONObject ret = new JSONObject();
        try {
            JSONObject authSetting = new JSONObject();
            // Runtime permissions begin at API 23 (M); below it, permissions are granted at
            // install, so every scope, record included, is reported true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                authSetting.put("scope.userInfo", true);
                authSetting.put("scope.userLocation", true);
                authSetting.put("scope.address", true);
                authSetting.put("scope.invoiceTitle", true);
                authSetting.put("scope.werun", true);
                // Only scope.record reflects a real check: if the user denied the microphone,
                // scope.record is false while the other seven scopes stay true.
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                {
                    authSetting.put("scope.record", true);
                } else {
                    authSetting.put("scope.record", false);
                }
                authSetting.put("scope.writePhotosAlbum", true);
                authSetting.put("scope.camera", true);
            } else {
                authSetting.put("scope.userInfo", true);
                authSetting.put("scope.userLocation", true);
                authSetting.put("scope.address", true);
                authSetting.put("scope.invoiceTitle", true);
                authSetting.put("scope.werun", true);
                authSetting.put("scope.record", true);
                authSetting.put("scope.writePhotosAlbum", true);
                authSetting.put("scope.camera", true);
            }

            // The reply has the shape {"authSetting":{...}} with eight boolean scopes and status
            // 0.
            ret.put("authSetting", authSetting);
            callback.onResult(packageResultData(event, 0, ret));
        } catch (JSONException e1) {
            // Only a failure while building the JSON reaches here; it is reported as status 1 with
            // no data.
            callback.onResult(packageResultData(event, 1, null));
            e1.printStackTrace();
        }
    }

    public void openSetting(String event, String data, IApiCallback callback) {
        // data is not read, and the reply is always status 0 with no data.
        callback.onResult(packageResultData(event, 0, null));
    }

    public void createOpenSettingButton(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            // A missing or non-numeric buttonId becomes 0, so such buttons share one map slot.
            int buttonId = payload.optInt("buttonId");

            // The cast needs mContext to be an Activity; otherwise ClassCastException escapes,
            // since only JSONException is caught.
            WXButton wxButton = UIUtil.createOrUpdateWXButton((Activity) mContext, mAppConfig, payload, null);
            mButtons.put(buttonId, wxButton);
            // The tag lets onClick recover the id without searching mButtons.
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
            // An id that was never created, or was already destroyed, leaves everything unchanged
            // and still gets status 0.
            if(mButtons.containsKey(buttonId)) {
                WXButton wxButton = mButtons.get(buttonId);
                ((ViewGroup)wxButton.getParent()).removeView(wxButton);
                // Removing the entry turns later show, hide or destroy calls for this id into
                // no-ops.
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
                // INVISIBLE hides the view but keeps its space in the layout.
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
            // The tag holds the boxed buttonId set at creation; a view without it would throw
            // while unboxing.
            int buttonId = (Integer) v.getTag();
            JSONObject ret = new JSONObject();
            ret.put("buttonId", buttonId);
            ret.put("errMsg", "ok");
            ret.put("errCode", 0);
            // The event carries the id together with errCode 0 and errMsg "ok".
            notifyServiceSubscribeHandler("onWXButtonTap", ret);
        } catch(JSONException e) {

        }
    }
}
