/*
 * Exposes named calls to game script code for app and user info, device brand checks, coin balance
 * and grants, withdraw screens, the floating shake icon and red-pack reward dialogs. Each public
 * handler gets the call's event name in data and its JSON arguments in jsContent. It answers
 * through the IApiCallback, passing packageResultData a status of 0 on success or 1 on failure.
 * onCreate starts background fetches of benefit, pass-level and withdraw settings. The pass-level
 * list it keeps in _passLevelGifts is what showRedPack reads for the PASS_REMOTE mode, and
 * red-pack outcomes go back to script through notifyRedPackClose.
 */
package com.vallavan.lib.leto.api.mgc;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.mgc.ExchangeActivity;
import com.vallavan.lib.leto.mgc.GameLevelTaskManager;
import com.vallavan.lib.leto.mgc.WithdrawActivity;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.bean.GameLevelResultBean;
import com.vallavan.lib.leto.mgc.bean.GetBenefitsSettingResultBean;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.PassLevelGift;
import com.vallavan.lib.leto.mgc.bean.PreAddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.WithdrawListResultBean;
import com.vallavan.lib.leto.mgc.dialog.IMGCCoinDialogListener;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IWithdraw;
import com.vallavan.lib.leto.mgc.thirdparty.WithdrawRequest;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.notchtools.helper.DeviceBrandTools;
import com.vallavan.lib.leto.utils.notchtools.helper.SystemProperties;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.event.FloatIconRelocateEvent;
import com.pelnefen.game.base.event.FloatIconVisibilityEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each name here matches a public handler below with the same (String, String, IApiCallback)
 * shape.
 */
@LetoApi(names = {
        "getAppInfo",
        "getThirdUserInfo",
        "postMessage",
        "setSDKSettings",
        "getSystemProperty",
        "isHuawei",
        "isXiaomi",
        "isOppo",
        "isVivo",
        "isSamsung",
        "isMeizu",
        "showWithdraw",
        "addCoin",
        "getUserCoin",
        "notifyShakeAwardResult",
        "notifyBubbleAwardResult",
        "setShakeIconPosition",
        "getShakeIconSize",
        "setShakeIconVisible",
        "showRedPack",
})
public class MGCModule extends AbsModule {

    // Supplies the app id passed to the pass-level, coin, statistic and level-task calls, and the
    // user id reported by getAppInfo.
    private AppConfig _appConfig;
    // Set while a withdraw screen was requested within the last second; cleared by the delayed
    // runnable posted in showWithdraw.
    private boolean _withdrawStarted;
    // Stays null until the pass-level request from onCreate succeeds; showRedPack treats null as
    // having no pass-level config.
    private List<PassLevelGift> _passLevelGifts;
    public static final String LETO_MSG_GAME_INFO = "__leto_game_info__";

    // Reports the flag script last set through setSDKSettings.
    public static boolean isDisableLandingPage() {
        return _disableLandingPage;
    }

    // Static, so the last value set by setSDKSettings is shared by every module instance; it
    // starts as false.
    private static boolean _disableLandingPage = false;

    public MGCModule(Context context, AppConfig appConfig) {
        super(context);
        _appConfig = appConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Benefit settings are requested only while the shared model says they are not yet inited,
        // so a second module creation skips this request.
        if (!MGCSharedModel.isBenefitSettingsInited()) {
            MGCApiUtil.getBenefitSettings(mContext, new HttpCallbackDecode<GetBenefitsSettingResultBean>(mContext, null) {
                @Override
                public void onDataSuccess(GetBenefitsSettingResultBean data) {
                }
            });
        }
        // The TypeToken carries the generic List<PassLevelGift> type to the decoder, which a plain
        // class literal cannot do because of erasure.
        MGCApiUtil.getPassLevelSettings(mContext, _appConfig.getAppId(), new HttpCallbackDecode<List<PassLevelGift>>(mContext, null, new TypeToken<List<PassLevelGift>>() {
        }.getType()) {
            @Override
            public void onDataSuccess(List<PassLevelGift> data) {
                // Replaced as a whole on each success; until then PASS_REMOTE red packs fail with
                // a no-config message.
                _passLevelGifts = data;
            }
        });
        MGCApiUtil.getWithdrawList(mContext, new HttpCallbackDecode<WithdrawListResultBean>(mContext, null) {
            @Override
            public void onDataSuccess(WithdrawListResultBean data) {
            }
        });

    }

    // Builds a flat object of app and user identifiers; if a put throws, the partly filled object
    // is still returned, but with status 1.
    public void getAppInfo(String data, String jsContent, IApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", _appConfig.getAppId());
            jsonObject.put("channelId", BaseAppUtil.getChannelID(mContext));
            jsonObject.put("userId", _appConfig.getUserId());
            jsonObject.put("packageName", mContext.getPackageName());
            jsonObject.put("appVersion" , BaseAppUtil.getAppVersionName(mContext));
        } catch (JSONException e) {
            callback.onResult(packageResultData(data, 1, jsonObject));
            return;
        }
        callback.onResult(packageResultData(data, 0, jsonObject));
    }

    // Merges two optional sources: the host's third-party user (userId, userToken) and the
    // platform login (leto_mem_id, gender, nickName, avatarUrl). A missing source just leaves its
    // keys out, so with neither present the reply is an empty object with status 0.
    public void getThirdUserInfo(String data, String jsContent, IApiCallback callback) {
        ThirdUser thirdUser = GameUtil.getThirdUserInfo(mContext);
        LoginResultBean letoUser = LoginManager.getUserLoginInfo(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            if (thirdUser != null) {
                jsonObject.put("userId", thirdUser.getGuid());
                jsonObject.put("userToken", thirdUser.getToken());
            }
            if (letoUser != null) {
                jsonObject.put("leto_mem_id", letoUser.getMem_id());
                jsonObject.put("gender", letoUser.getGender());
                jsonObject.put("nickName", letoUser.getNickname());
                jsonObject.put("avatarUrl", letoUser.getPortrait());
            }
        } catch (JSONException e) {
            callback.onResult(packageResultData(data, 1, null));
            e.printStackTrace();
            return;
        }
        callback.onResult(packageResultData(data, 0, jsonObject));
    }

    // Forwards a script message to the Leto instance and never calls the callback; an empty msg or
    // unparsable jsContent ends the call with nothing dispatched.
    public void postMessage(String data, String jsContent, IApiCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(jsContent);
            final String msg = jsonObject.optString("msg");
            // data may be any JSON value or null when absent, and is passed on as it is.
            final Object dataObject = jsonObject.opt("data");
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            // Posting to HANDLER means dispatch runs on the handler's thread after this call has
            // returned.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Leto.getInstance().dispatchMGCMessage(msg, dataObject);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Malformed jsContent leaves the flag unchanged and still reports success.
    public void setSDKSettings(String data, String jsContent, IApiCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(jsContent);
            // A valid object without the key resets the flag to false.
            _disableLandingPage = jsonObject.optBoolean("disableLandingPage" , false);
        } catch (JSONException e) {}
        callback.onResult(packageResultData(data, 0, null));
    }

    // Looks up one system property named by key; an empty or null value is sent as an empty
    // string.
    public void getSystemProperty(String data, String jsContent, IApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject params = new JSONObject(jsContent);
            String key = params.optString("key", "");
            String value = SystemProperties.getInstance().get(key);
            jsonObject.put("value", TextUtils.isEmpty(value) ? "" : value);
        } catch (JSONException e) {
        }

        // On a JSON error the reply is an empty object, still with status 0.
        callback.onResult(packageResultData(data, 0, jsonObject));
    }

    // The six brand checks share one shape: ask DeviceBrandTools, wrap the boolean as result, and
    // report status 0 even if the check throws, in which case result is left out.
    public void isHuawei(String data, String jsContent, IApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", DeviceBrandTools.getInstance().isHuaWei());
        } catch (Throwable thr) {
        }
        callback.onResult(packageResultData(data, 0, jsonObject));
    }

    public void isXiaomi(String data, String jsContent, IApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The Xiaomi answer comes from the MIUI check rather than a separate brand test.
            jsonObject.put("result", DeviceBrandTools.getInstance().isMiui());
        } catch (Throwable thr) {
        }
        callback.onResult(packageResultData(data, 0, jsonObject));
    }

    public void isOppo(String data, String jsContent, IApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", DeviceBrandTools.getInstance().isOppo());
        } catch (Throwable thr) {

        }
        callback.onResult(packageResultData(data, 0, jsonObject));
    }

    public void isVivo(String data, String jsContent, IApiCallback callback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", DeviceBrandTools.getInstance().isVivo());
        } catch (Throwable thr) {
        }
        callback.onResult(packageResultData(data, 0, jsonObject));
    }

    public void isSamsung(String data, String jsContent, IApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", DeviceBrandTools.getInstance().isSamsung());
        } catch (Throwable thr) {
        }
        callback.onResult(packageResultData(data, 0, jsonObject));
    }

    public void isMeizu(String data, String jsContent, IApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", DeviceBrandTools.getInstance().isMeizu());
        } catch (Throwable thr) {
        }
        callback.onResult(packageResultData(data, 0, jsonObject));
    }

    public void showWithdraw(String data, String jsContent, IApiCallback callback) {
        // ignore repeated calls within one second
        if (_withdrawStarted) {
            return;
        }
        // The flag is set before any screen opens, so a second call in the same second returns
        // early without a callback; the delayed reset reopens the gate after 1000 ms.
        _withdrawStarted = true;
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                _withdrawStarted = false;
            }
        }, 1000);

        Context context = mLetoContainer.getLetoContext();
        // Exchange type 2 opens the exchange screen. Any other value goes to the host-supplied
        // withdraw handler when that is enabled and registered, and otherwise to the built-in
        // withdraw screen.
        if (MGCSharedModel.coinExchageType == 2) {
            ExchangeActivity.start(context);
        } else {
            IWithdraw thirdpartyWithdraw = Leto.getInstance().getThirdpartyWithdraw();
            if (MGCSharedModel.thirdpartyWithdraw && thirdpartyWithdraw != null) {
                thirdpartyWithdraw.requestWithdraw(context, new WithdrawRequest(context));
            } else {
                WithdrawActivity.start(getContext());
            }
        }
        // Success is reported once a screen is requested, not when the user finishes.
        callback.onResult(packageResultData(data, 0, null));
    }

    // Grants coins through the server. On failure, the first packageResultData argument is the
    // error message instead of the event name.
    public void addCoin(String data, String jsContent, IApiCallback callback) {
        final JSONObject jsonObject = new JSONObject();
        try {
            JSONObject params = new JSONObject(jsContent);
            int addCoins = params.optInt("coin", 0);
            // A zero, negative or missing coin is refused before any request is sent; for example,
            // an absent coin reads as 0 and fails.
            if (addCoins <= 0) {
                callback.onResult(packageResultData("要添加的金币数为0", 1, jsonObject));
                return;
            }
            Context context = mLetoContainer.getLetoContext();
            // The shared jsonObject is filled only in the success handler, so failure replies
            // carry an empty object.
            MGCApiUtil.addCoin(context, _appConfig.getAppId(), addCoins, "", 18, new HttpCallbackDecode<AddCoinResultBean>(context, null) {
                @Override
                public void onDataSuccess(AddCoinResultBean resultBean) {
                    try {
                        // coin is the amount the server added, and today_received_coin is filled
                        // from its total_coins.
                        jsonObject.put("coin", resultBean.getAdd_coins());
                        jsonObject.put("today_received_coin", resultBean.getTotal_coins());
                        callback.onResult(packageResultData(data, 0, jsonObject));
                    } catch (JSONException e) {
                        callback.onResult(packageResultData(e.getLocalizedMessage(), 1, jsonObject));
                    }
                }

                @Override
                public void onFailure(String s, String msg) {
                    // super.onFailure runs first so the base decoder's own failure handling
                    // happens before script is told.
                    super.onFailure(s, msg);
                    callback.onResult(packageResultData(msg, 1, jsonObject));
                }

            });
        } catch (Throwable e) {
            // Catches Throwable, so bad jsContent or a failing request setup still gets a status 1
            // reply.
            callback.onResult(packageResultData(e.getLocalizedMessage(), 1, jsonObject));
        }

    }

    // Unlike addCoin, a failure here echoes the event name, with status 1 and null data.
    public void getUserCoin(String data, String jsContent, IApiCallback callback) {
        Context context = mLetoContainer.getLetoContext();
        MGCApiUtil.getUserCoin(context, new HttpCallbackDecode<GetUserCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean resultBean) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("coin", resultBean.getCoins());
                    jsonObject.put("today_received_coin", resultBean.getToday_coins());
                    // coin_rmb_ratio comes from the shared model, not from this response.
                    jsonObject.put("coin_rmb_ratio", MGCSharedModel.coinRmbRatio);
                    jsonObject.put("today_receivable_coin", resultBean.getToday_receivable_coin());
                } catch (Throwable e) {
                }
                // Put failures are swallowed, so a partly filled object still goes back with
                // status 0.
                callback.onResult(packageResultData(data, 0, jsonObject));
            }

            @Override
            public void onFailure(String s, String msg) {
                super.onFailure(s, msg);
                callback.onResult(packageResultData(data, 1, null));
            }
        });
    }

    // Both award notifications only log a benefit statistic with the amount and a source tag.
    // amount defaults to 0, and when jsContent cannot be parsed no result is sent.
    public void notifyShakeAwardResult(String data, String jsContent, IApiCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(jsContent);
            int amount = jsonObject.optInt("amount", 0);
            // ordinal() sends the enum position, so reordering StatisticEvent would change the
            // logged event id.
            GameStatisticManager.statisticBenefitLog(mContext, _appConfig.getAppId(), StatisticEvent.LETO_BENEFITS_TAKE_GAME_COIN.ordinal(), amount, 0, 0, 0, "shake", 0);
            callback.onResult(packageResultData(data, 0, null));
        }catch (JSONException e) {}
    }

    public void notifyBubbleAwardResult(String data, String jsContent, IApiCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(jsContent);
            int amount = jsonObject.optInt("amount", 0);
            GameStatisticManager.statisticBenefitLog(mContext, _appConfig.getAppId(), StatisticEvent.LETO_BENEFITS_TAKE_GAME_COIN.ordinal(), amount, 0, 0, 0, "bubble", 0);
            callback.onResult(packageResultData(data, 0, null));
        }catch (JSONException e) {}
    }

    // Missing left or top defaults to 0 and pinned to false; the icon moves through an EventBus
    // event, and no callback result is sent.
    public void setShakeIconPosition(String data, String jsContent, IApiCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(jsContent);
            int left = jsonObject.optInt("left", 0);
            int top = jsonObject.optInt("top", 0);
            boolean pinned = jsonObject.optBoolean("pinned", false);

            FloatIconRelocateEvent event = new FloatIconRelocateEvent();
            event.viewId = 0;
            event.x = left;
            event.y = top;
            event.pinned = pinned;

            EventBus.getDefault().post(event);
        }catch (JSONException e) {}
    }

    // Returns a fixed size, the same on every device and after any relocation, wrapped as result
    // with w and h.
    public void getShakeIconSize(String data, String jsContent, IApiCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject result = new JSONObject();
            result.put("w", 152);
            result.put("h", 153);
            jsonObject.put("result", result);
            callback.onResult(packageResultData(data, 0, jsonObject));
        }catch (JSONException e) {}
    }

    // visible defaults to false, so a call without the key hides the icon; no callback result is
    // sent.
    public void setShakeIconVisible(String data, String jsContent, IApiCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(jsContent);
            boolean visible = jsonObject.optBoolean("visible", false);

            FloatIconVisibilityEvent event = new FloatIconVisibilityEvent();
            event.viewId = 0;
            event.visible = visible;

            EventBus.getDefault().post(event);
        }catch (JSONException e) {}
    }

    // Posts the red-pack outcome to script as onAppRedPackClose, and does nothing when no
    // container is attached. Every call site in this class passes abort as false.
    private void notifyRedPackClose(int redPackId, boolean success, boolean abort, int coin) {
        if (mLetoContainer != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", success);
                jsonObject.put("abort", abort);
                jsonObject.put("add_coin", coin);
                jsonObject.put("redPackId", redPackId);
                mLetoContainer.notifyServiceSubscribeHandler("onAppRedPackClose", jsonObject.toString(), 0);
            } catch (JSONException e) {

            }
        }
    }

    // local limits supplied by the first request are reused by later ones
    private List<RedPackRequest.LocalLimit> _localLimitsCache = new ArrayList<>();
    // Works in three stages: parse jsContent into a RedPackRequest and set coin and videoRatio for
    // the mode, attach an exit listener, then show the dialog for the chosen workflow. Every early
    // return answers with status 1 and an error message as the first argument.
    public void showRedPack(String data, String jsContent, IApiCallback callback) {
        RedPackRequest req = new RedPackRequest();
        try {
            JSONObject jsonObject = new JSONObject(jsContent);
            req.redPackId = jsonObject.optInt("redPackId", 0);
            // workflow defaults to 1; any other value selects the second dialog flow and makes the
            // exit listener report back through notifyRedPackClose.
            req.workflow = jsonObject.optInt("workflow", 1);
            try {
                // valueOf needs the exact constant name, so a differently cased mode is rejected.
                req.mode = RedPackRequest.Mode.valueOf(jsonObject.optString("mode", ""));
            } catch (IllegalArgumentException e) {
                // a missing or unknown mode leaves it null: answered just below
            }
            if (req.mode == null) {
                callback.onResult(packageResultData("获取红包参数失败", 1, null));
                return;
            }
            switch (req.mode) {
                case SCENE_LOCAL_LIMIT:
                    req.scene = CoinDialogScene.SCENE_LOCAL_LIMIT;
                    JSONArray array = jsonObject.optJSONArray("local_limits");
                    // Once the cache holds limits, arrays sent by later calls are ignored. If the
                    // first array yields no usable items, the cache stays empty and the next call
                    // parses again.
                    if (!_localLimitsCache.isEmpty()) {
                        req.localLimits.clear();
                        req.localLimits.addAll(_localLimitsCache);
                    } else {
                        if (array == null) {
                            callback.onResult(packageResultData("获取红包参数失败", 1, null));
                            return;
                        }
                        for (int i = 0, ii = array.length(); i < ii; i++) {
                            JSONObject item = array.optJSONObject(i);
                            // Entries that are not objects are skipped, and absent fields default
                            // to 0.
                            if (item == null) {
                                continue;
                            }
                            RedPackRequest.LocalLimit local = new RedPackRequest.LocalLimit();
                            local.limit = item.optInt("limit", 0);
                            local.maxAward = item.optInt("max_award", 0);
                            local.minAward = item.optInt("min_award", 0);
                            local.videoRatio = item.optInt("video_ratio", 0);
                            req.localLimits.add(local);
                        }

                        _localLimitsCache.clear();
                        _localLimitsCache.addAll(req.localLimits);
                    }
                    if (req.localLimits.isEmpty()) {
                        callback.onResult(packageResultData("获取红包参数失败", 1, null));
                        return;
                    }
                    // pick the first limit the current coin count fits under, else the last one
                    boolean found = false;
                    // Array order matters: with limits 100 then 500 and myCoin 120, the 100 entry
                    // fails and the 500 entry is used; a count above every limit falls back to the
                    // last entry.
                    for (RedPackRequest.LocalLimit local : req.localLimits) {
                        if (MGCSharedModel.myCoin <= local.limit) {
                            // coin is drawn from [minAward, maxAward): min 10, max 50 and a random
                            // 0.5 give 10 + (int)(40 * 0.5) = 30. maxAward itself is reached only
                            // when min equals max.
                            req.coin = local.minAward + (int)((local.maxAward - local.minAward) * Math.random());
                            req.videoRatio = local.videoRatio;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        RedPackRequest.LocalLimit last = req.localLimits.get(req.localLimits.size() - 1);
                        req.coin = last.minAward + (int)((last.maxAward - last.minAward) * Math.random());
                        req.videoRatio = last.videoRatio;
                    }
                    break;
                case PASS_REMOTE:
                    req.scene = CoinDialogScene.PASS_LEVEL;
                    req.level = jsonObject.optInt("level", 0);
                    // Null means the onCreate fetch has not succeeded yet.
                    if (_passLevelGifts == null) {
                        callback.onResult(packageResultData("没有过关奖励配置", 1, null));
                        return;
                    }
                    PassLevelGift passLevelGift = null;
                    for (PassLevelGift item : _passLevelGifts) {
                        // Matching is on the exact level, and the first gift with that pass_value
                        // wins.
                        if (item.getPass_value() == req.level) {
                            passLevelGift = item;
                            break;
                        }
                    }
                    if (passLevelGift == null) {
                        callback.onResult(packageResultData("通过本关没有奖励", 1, null));
                        return;
                    }
                    req.passGift = passLevelGift;
                    req.coin = req.passGift.getCoins();
                    req.videoRatio = req.passGift.getCoins_multiple();
                    break;
                case SCENE_REMOTE:
                    req.scene = CoinDialogScene.SCENE_EVENT;
                    // Only credit is read here; coin and videoRatio come from the server in the
                    // display stage.
                    req.credit = jsonObject.optInt("credit", 0);
                    break;
                case UPGRADE_REMOTE:
                    req.scene = CoinDialogScene.GAME_UPGRADE;
                    req.levelId = jsonObject.optString("id", "");
                    req.level = jsonObject.optInt("level", 0);
                    if (TextUtils.isEmpty(req.levelId)) {
                        callback.onResult(packageResultData("获取红包参数失败", 1, null));
                        return;
                    }
                    // Both the benefit settings and this app's level task data must be loaded,
                    // because the reward lookup and the levelhb multiplier come from them.
                    if (!MGCSharedModel.isBenefitSettingsInited() || !GameLevelTaskManager.isInited(_appConfig.getAppId())) {
                        callback.onResult(packageResultData("未能获取到升级奖励配置", 1, null));
                        return;
                    }
                    // The single id-to-level pair is the query, and only the first returned level
                    // is used.
                    req.gameLevels.put(req.levelId, req.level);
                    List<GameLevelResultBean> levels = GameLevelTaskManager.getGameRewardLevel(_appConfig.getAppId(), req.gameLevels);
                    if (levels == null || levels.size() == 0) {
                        callback.onResult(packageResultData("本次升级没有奖励", 1, null));
                        return;
                    }
                    req.levelReward = GameLevelTaskManager.getRewardLevel(levels.get(0), req.gameLevels.get(levels.get(0).level_id));
                    if (req.levelReward == null) {
                        callback.onResult(packageResultData("本次升级没有奖励", 1, null));
                        return;
                    }
                    req.upgrade = MGCSharedModel.benefitSettings.getLevelhb();
                    req.coin = req.levelReward.getCoins();
                    req.videoRatio = req.upgrade.getCoins_multiple();
                    break;
            }
        } catch (JSONException e) {
            callback.onResult(packageResultData("获取红包参数失败", 1, null));
            return;
        }

        // For the first three modes a listener is attached only in workflow 2. UPGRADE_REMOTE
        // always gets one, because it must record the reward even in workflow 1.
        switch (req.mode) {
            case PASS_REMOTE:
            case SCENE_REMOTE:
            case SCENE_LOCAL_LIMIT:
                if (req.workflow != 1) {
                    req.listener = new IMGCCoinDialogListener() {
                        @Override
                        public void onExit(boolean success, int coin) {
                            // success is derived from coin > 0, not from the success argument.
                            notifyRedPackClose(req.redPackId, coin > 0 ? true : false, false, coin);
                        }
                    };
                }
                break;
            case UPGRADE_REMOTE:
                req.listener = new IMGCCoinDialogListener() {
                    @Override
                    public void onExit(boolean success, int coin) {
                        // A positive coin marks this level reward as taken, then refetches upgrade
                        // settings and adds the returned list to the task manager.
                        if (coin > 0) {
                            List<GameLevelResultBean> levels = GameLevelTaskManager.getGameRewardLevel(_appConfig.getAppId(), req.gameLevels);
                            // If no reward level is found on exit, the listener returns before
                            // notifying script, even in workflow 2.
                            if (levels == null || levels.size() == 0) {
                                return;
                            }
                            GameLevelTaskManager.setGameLevelRewarded(_appConfig.getAppId(), levels.get(0), req.levelReward.level_list_id);
                            MGCApiUtil.getGameUpgradeSettings(mContext, _appConfig.getAppId(), new HttpCallbackDecode<List<GameLevelResultBean>>(mContext, null, new TypeToken<List<GameLevelResultBean>>() {
                            }.getType()) {
                                @Override
                                public void onDataSuccess(List<GameLevelResultBean> list) {
                                    try {
                                        if (list != null) {
                                            GameLevelTaskManager.addGameTask(_appConfig.getAppId(), list);
                                        } else {
                                            LetoTrace.w("JsApi", "获取升级奖励配置失败");
                                        }
                                    }catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        if (req.workflow != 1) {
                            notifyRedPackClose(req.redPackId, coin > 0 ? true : false, false, coin);
                        }
                    }
                };
                break;
        }

        // Three modes already have coin set, so they show at once and report success as soon as
        // the dialog is requested.
        switch (req.mode) {
            case PASS_REMOTE:
            case UPGRADE_REMOTE:
            case SCENE_LOCAL_LIMIT:
                if (req.workflow != 1) {
                    MGCDialogUtil.showRedPackDialogForWorkflow2(mContext, req);
                } else {
                    MGCDialogUtil.showRedPackDialogForWorkflow1(mContext, req);
                }
                callback.onResult(packageResultData(data, 0, null));
                break;
            case SCENE_REMOTE:
                // A loading dialog covers the preAddCoin request and is dismissed on both success
                // and failure.
                DialogUtil.showDialog(mContext, mContext.getString(MResource.getIdByName(mContext, "R.string.loading")));
                // The event name is copied because the success handler's parameter named data
                // hides the outer data.
                final String event = data;
                MGCApiUtil.preAddCoin(mContext, _appConfig.getAppId(), req.credit, 36, new HttpCallbackDecode<PreAddCoinResultBean>(mContext, null) {
                    @Override
                    public void onDataSuccess(PreAddCoinResultBean data) {
                        DialogUtil.dismissDialog();
                        if (data != null) {
                            int addCoins = data.getAdd_coins();
                            int videoRatio = data.getCoins_multiple();
                            // add_coins is divided by the multiple to get the base coin: 300 with
                            // multiple 3 gives coin 100 and videoRatio 3. Integer division drops
                            // any remainder, so 301 also gives 100.
                            req.coin = addCoins / videoRatio;
                            req.videoRatio = videoRatio;
                            if (req.workflow != 1) {
                                MGCDialogUtil.showRedPackDialogForWorkflow2(mContext, req);
                            } else {
                                MGCDialogUtil.showRedPackDialogForWorkflow1(mContext, req);
                            }
                            callback.onResult(packageResultData(event, 0, null));
                        } else {
                            callback.onResult(packageResultData("获取奖励配置失败", 1, null));
                        }
                    }

                    @Override
                    public void onFailure(String s, String msg) {
                        super.onFailure(s, msg);
                        DialogUtil.dismissDialog();
                        callback.onResult(packageResultData("获取奖励配置失败", 1, null));
                    }

                });
        }
    }
}
