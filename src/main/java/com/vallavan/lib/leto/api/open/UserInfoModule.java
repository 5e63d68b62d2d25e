/*
 * Manages user-info buttons for script code, keyed by buttonId as in the other button modules, but
 * each tap also carries user data. On a tap with no cached data, onClick asks the API manager for
 * "getUserInfo", stores the parsed reply in _userInfo, and then reports the tap. Later taps reuse
 * that cache. deliverTapEvent builds the "onWXButtonTap" payload from the cache, or from fixed
 * values when nothing is cached, and sends it through notifyServiceSubscribeHandlerInUi.
 */
package com.vallavan.lib.leto.api.open;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiCallback;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.IApiManager;
import com.vallavan.lib.leto.utils.UIUtil;
import com.vallavan.lib.leto.widget.WXButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(names = {"createUserInfoButton", "UserInfoButton_destroy",
        "UserInfoButton_hide", "UserInfoButton_show"})
public class UserInfoModule extends AbsModule implements View.OnClickListener {
    private AppConfig mAppConfig;
    // Button views by buttonId; a repeated create overwrites the entry for that id.
    private Map<Integer, WXButton> mButtons = new HashMap<>();
    // The parsed getUserInfo reply; it is null until the first parse succeeds and is never cleared
    // in this class.
    private JSONObject _userInfo;
    public UserInfoModule(Context context, AppConfig appConfig) {
        super(context);
        mAppConfig = appConfig;
    }

    public void createUserInfoButton(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            // A missing or non-numeric buttonId becomes 0.
            int buttonId = payload.optInt("buttonId");

            // mContext must be an Activity for this cast; a ClassCastException is not caught here.
            WXButton wxButton = UIUtil.createOrUpdateWXButton((Activity) mContext, mAppConfig, payload, null);
            mButtons.put(buttonId, wxButton);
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
            // Unknown ids leave everything unchanged and still get status 0.
            if(mButtons.containsKey(buttonId)) {
                WXButton wxButton = mButtons.get(buttonId);
                ((ViewGroup)wxButton.getParent()).removeView(wxButton);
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
                // INVISIBLE keeps the button's layout space.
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
        // The id comes from the tag set in createUserInfoButton; final so the callback below can
        // use it.
        final int buttonId = (Integer) v.getTag();

        // With no cache, the tap is reported only after the getUserInfo reply arrives and is
        // parsed.
        if(_userInfo == null) {
            IApiManager apiManager = getLetoContainer().getApiManager();
            // If no API manager is available, the tap is dropped and no event is sent.
            if(apiManager!= null) {
                apiManager.invoke("getUserInfo", "", new ApiCallback("getUserInfo", "") {
                    @Override
                    public void onResult(String dataStr) {
                        try {
                            // A reply that is not valid JSON leaves the cache null and drops this
                            // tap, so the next tap tries the fetch again.
                            _userInfo = new JSONObject(dataStr);
                            deliverTapEvent(buttonId);
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        } else {
            deliverTapEvent(buttonId);
        }
    }

    private void deliverTapEvent(int buttonId) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("buttonId", buttonId);
            ret.put("errMsg", "ok");
            ret.put("errCode", 0);
            // When nothing is cached, userInfo is filled with the fixed values below, and rawData,
            // signature, encryptedData and iv are empty strings.
            if(_userInfo == null) {
                JSONObject userInfo = new JSONObject();
                userInfo.put("nickName", "test");
                userInfo.put("avatarUrl", "");
                userInfo.put("gender", 0);
                userInfo.put("country", "test");
                userInfo.put("province", "test");
                userInfo.put("city", "test");
                userInfo.put("language", "en");

                ret.put("userInfo", userInfo);
                ret.put("rawData", "");
                ret.put("signature", "");
                ret.put("encryptedData", "");
                ret.put("iv", "");
            } else {
                // userInfo is copied only if the cached reply has it, while the four strings
                // default to empty, so they are present in every event.
                if(_userInfo.has("userInfo")){
                    ret.put("userInfo", _userInfo.optJSONObject("userInfo"));
                }
                ret.put("rawData", _userInfo.optString("rawData", ""));
                ret.put("signature", _userInfo.optString("signature",""));
                ret.put("encryptedData", _userInfo.optString("encryptedData",""));
                ret.put("iv", _userInfo.optString("iv",""));
            }
            // The event carries errCode 0 and errMsg "ok" along with the id and user fields.
            notifyServiceSubscribeHandlerInUi("onWXButtonTap", ret);
        } catch(JSONException e) {

        }
    }
}
