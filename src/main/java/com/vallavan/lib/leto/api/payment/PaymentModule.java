/*
 * Bridges the mini-game "requestMidasPayment" call to the native pay flow. It validates the JSON
 * parameters, builds an order with fixed product and role fields, makes sure a user is logged in,
 * and then starts payment through MgcPayUtil. The outcome is not returned by that call. It arrives
 * later as a PayEvent on the EventBus, which onPayment matches by app id and forwards to the
 * callback saved by the most recent request. The module subscribes to the bus in the constructor
 * and unsubscribes in onDestroy, so it keeps receiving events until it is destroyed.
 */
package com.vallavan.lib.leto.api.payment;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoLauncher;
import com.vallavan.lib.leto.MgcAccountManager;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.api.bean.CustomPayParam;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.model.RoleInfo;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.MgcPayUtil;
import com.vallavan.lib.leto.widget.CustomDialog;
import com.pelnefen.game.base.bean.LoginErrorMsg;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.event.LoginRestartEvent;
import com.pelnefen.game.base.event.PayEvent;
import com.pelnefen.game.base.listener.ILoginListener;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.login.MgcLoginDialog;
import com.pelnefen.game.base.login.MgcLoginListener;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(names = { "requestMidasPayment" })
public class PaymentModule extends AbsModule {

    // Callback and event of the latest request, read later by onPayment; a second request made
    // before the first completes replaces them, so only the newer caller hears the result.
    IApiCallback mCallback;
    String mEvent;
    private AppConfig mAppConfig;
    // Built-in login dialog, kept so that a repeated request can dismiss the one already on screen
    // before opening another.
    Dialog mLoginDialog;

    OnPaymentListener onPaymentListener;

    public PaymentModule(Context context, AppConfig mAppConfig) {
        super(context);
        this.mAppConfig = mAppConfig;

        // The check avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops the reference to the JS callback once the module is gone.
        mCallback = null;
    }

    // Answers early with result code 1 when pay is unsupported, when "mode" or "offerId" is
    // missing, or when param fails to parse. Otherwise the result is delivered only through
    // onPayment.
    public void requestMidasPayment(String event, String param, IApiCallback callback) {
        if (!LetoLauncher.supportPay()) {
            JSONObject errMsg = new JSONObject();
            try {
                errMsg.put("errMsg", "unsupport pay");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onResult(packageResultData(event, 1, errMsg));
            return;
        }
        // Defaults used when keys are absent: price "1" (parsed to 1.0), origin 1, empty type and
        // type_id 0.
        String mode = "";
        String product_price = "1";
        int env = 0;
        int origin = 1;
        String type = "";
        int type_id = 0;
        try {
            JSONObject params = new JSONObject(param);
            if (!params.has("mode")) {
                JSONObject errMsg = new JSONObject();
                try {
                    errMsg.put("errMsg", mContext.getResources().getString(MResource
                            .getIdByName(mContext, "R.string.leto_error_payment_parament_model_null")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(packageResultData(event, 1, errMsg));
                return;
            }
            mode = params.getString("mode");
            if (params.has("env")) {
                env = params.getInt("env");
            }
            // The opt readers fall back to the default both when the key is missing and when the
            // value can't be coerced, e.g. origin "abc" gives 1.
            origin = params.optInt("origin", 1);
            type = params.optString("type", "");
            type_id = params.optInt("type_id", 0);
            if (params.has("offerId")) {
                String offerId = params.getString("offerId");
                if (params.has("currencyType")) {
                    String currencyType = params.getString("currencyType");
                }
                if (params.has("platform")) {
                    String platform = params.getString("platform");
                }
                if (params.has("zoneId")) {
                    String zoneId = params.getString("zoneId");
                }
                if (params.has("buyQuantity")) {
                    // The quantity becomes the price string. optDouble plus "" turns 6 into "6.0",
                    // which initTestParam parses back to 6.0f. A non-numeric value yields NaN,
                    // which goes through as "NaN" and parses to NaN.
                    product_price = params.optDouble("buyQuantity") + "";
                }
            } else {
                JSONObject errMsg = new JSONObject();
                try {
                    errMsg.put("errMsg", mContext.getResources().getString(MResource
                            .getIdByName(mContext, "R.string.leto_error_payment_parament_offerid_null")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(packageResultData(event, 1, errMsg));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON, or a key holding a type that getString or getInt can't read, reports
            // failure with no data object.
            callback.onResult(packageResultData(event, 1, null));
            return;
        }

        CustomPayParam orderParam = new CustomPayParam();
        initTestParam(orderParam, product_price);

        RoleInfo roleInfo = initTestRoleInfo();
        orderParam.setRoleinfo(roleInfo);
        // setExt runs after initTestParam, so the caller's mode replaces the ext text read from
        // resources there.
        orderParam.setExt(mode);
        orderParam.setOrigin(origin);
        orderParam.setType(type);
        orderParam.setType_id(type_id);

        // Stored before any login so that the PayEvent produced later, possibly after a login
        // round trip, still reaches this caller.
        mCallback = callback;
        mEvent = event;
        String token = LoginManager.getUserToken(mContext);
        // An empty token means no user is logged in, so payment waits for a login. The host's own
        // login is used when third-party login is enabled and a login callback is set; otherwise
        // the built-in dialog is shown.
        if (TextUtils.isEmpty(token)) {
            if (MGCSharedModel.thirdLoginEnabled && Leto.getInstance().getLoginCallBack() != null) {
                Leto.getInstance().showCustomLogin(mContext, new ILoginListener() {
                    @Override
                    public void onLoginSuccess(String userId, String userToken, boolean firstLogin) {
                        // The host's user id and token are first synced into the account manager,
                        // and payment starts only when that sync succeeds.
                        MgcAccountManager.syncAccount(mContext, userId, userToken, firstLogin,
                                new SyncUserInfoListener() {
                                    @Override
                                    public void onSuccess(LoginResultBean bean) {
                                        showPay(mAppConfig.getAppId(), orderParam);
                                    }

                                    @Override
                                    public void onFail(String code, String msg) {
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                if (null != mLoginDialog && mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                }

                mLoginDialog = new MgcLoginDialog().showLogin(mContext, new MgcLoginListener() {
                    @Override
                    public void loginSuccess(LoginResultBean bean) {
                        // Suggested action 2 replaces payment with a restart prompt. Confirming it
                        // posts a LoginRestartEvent for this app id, and the pending order is not
                        // paid.
                        if (bean.getSuggest_action() == 2) {
                            new CustomDialog().showRestart(mContext, new CustomDialog.ConfirmDialogListener() {
                                @Override
                                public void setItemClick(int position) {
                                    EventBus.getDefault().post(new LoginRestartEvent(mAppConfig.getAppId()));
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                        } else {
                            showPay(mAppConfig.getAppId(), orderParam);
                        }
                    }

                    @Override
                    public void loginError(LoginErrorMsg msg) {
                        ToastUtil.s(mContext, msg.msg);
                    }
                });
            }
        } else {
            showPay(mAppConfig.getAppId(), orderParam);
        }

    }

    // Events for other app ids are ignored, so several modules can share the default bus. A pay
    // result of 1 becomes code 0 with the orderId; any other value becomes code 1 with errCode and
    // errMsg.
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPayment(PayEvent event) {
        LetoTrace.d("JsApi", "eventbus: onPayment");
        if (mAppConfig.getAppId().equals(event.getAppId())) {
            if (event.getPayResult() == 1) {
                JSONObject result = new JSONObject();
                try {
                    result.put("orderId", event.getOrderId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handlerCallBackResult(mCallback, mEvent, 0, result);
            } else {
                JSONObject result = new JSONObject();
                try {
                    result.put("errCode", event.getPayCode());
                    result.put("errMsg", event.getPayMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handlerCallBackResult(mCallback, mEvent, 1, result);
            }
        }
    }

    // Role data attached to every order. All fields are fixed except the two times, which are the
    // current time in whole seconds as a string; for example, 12345678 ms becomes "12345".
    private RoleInfo initTestRoleInfo() {
        RoleInfo roleInfo = new RoleInfo();
        // 角色创建时间, 角色登录时间
        roleInfo.setRolelevel_ctime(System.currentTimeMillis() / 1000 + "");
        roleInfo.setRolelevel_mtime(System.currentTimeMillis() / 1000 + "");
        // 联盟名称
        roleInfo.setParty_name("");
// 角色余额,默认值为1
        roleInfo.setRole_balence(1.0f);
        // 角色id
        roleInfo.setRole_id("Role_id");
        // 角色等级
        roleInfo.setRole_level(0);
        // 角色昵称
        roleInfo.setRole_name("roleName");
        // 角色的VIP等级,默认值为0
        roleInfo.setRole_vip(0);
        // 区服id
        roleInfo.setServer_id("Server_id");
        // 区服名称
        roleInfo.setServer_name("serverName");

        return roleInfo;
    }

    // Every field except the price is fixed: one unit of product "1" at exchange rate 1, with
    // name, description and ext looked up by resource name through MResource.
    private void initTestParam(CustomPayParam orderParam, String product_price) {
        orderParam.setCp_order_id("20161028111");
        orderParam.setProduct_price(Float.parseFloat(product_price)); // 这是价格
        orderParam.setProduct_count(1);
        orderParam.setProduct_id("1");
        orderParam.setProduct_name(mContext.getResources().getString(MResource.getIdByName(mContext, "R.string.leto_coin")) );
        orderParam.setProduct_desc(mContext.getResources().getString(MResource.getIdByName(mContext, "R.string.leto_pay_product_desc")));
        orderParam.setExchange_rate(1);
        orderParam.setCurrency_name(mContext.getResources().getString(MResource.getIdByName(mContext, "R.string.leto_coin")));
        orderParam.setExt(mContext.getResources().getString(MResource.getIdByName(mContext, "R.string.leto_payment_ext")));
    }

    // Nothing is returned here; the module learns the outcome only through onPayment.
    public void showPay(String appId, CustomPayParam orderParam) {
        MgcPayUtil.startPay(mContext, appId, orderParam);
    }

}
