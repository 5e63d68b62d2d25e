/*
 * Builds a sign-in dialog in code and runs a sign-in each time the button is tapped. showLogin
 * lays out a title, a phone-number field, a hidden error line and two buttons, then shows the
 * dialog and returns it. A sign-in tap checks the number with RegExpUtil and, if it passes, signIn
 * posts it to SdkApi.getSignIn. On success the answered login is saved through LoginManager, the
 * dialog closes and the listener hears it; on failure the message appears in the error line and
 * the listener gets the code and message. mDialog and mError are set by showLogin, which must run
 * before any button or answer uses them.
 */
package com.pelnefen.game.base.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginErrorMsg;
import com.pelnefen.game.base.bean.LoginRequestBean;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.RegExpUtil;

/**
 * The SDK's sign-in dialog: the user enters a mobile number and signs in with the platform's
 * server (SdkApi.getSignIn); the login it answers is kept (LoginManager) and handed to the
 * listener. A failure shows its message in the dialog and goes to the listener.
 */
public class MgcLoginDialog {
    /**
     * Dismissed by the cancel button and by a successful sign-in.
     */
    private Dialog mDialog;
    /**
     * Hidden until showError first runs; each later error overwrites its text.
     */
    private TextView mError;

    public Dialog showLogin(final Context context, final MgcLoginListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtil.dip2px(context, 16);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText(string(context, "leto_login_title"));
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        layout.addView(title);

        final EditText mobile = new EditText(context);
        mobile.setHint(string(context, "leto_login_mobile_hint"));
        // A phone keypad only shapes input; the trimmed text is still checked by RegExpUtil before
        // any request.
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(mobile);

        mError = new TextView(context);
        mError.setTextColor(Color.RED);
        mError.setVisibility(View.GONE);
        layout.addView(mError);

        Button signIn = new Button(context);
        signIn.setText(string(context, "leto_login_sign_in"));
        layout.addView(signIn);
        Button cancel = new Button(context);
        cancel.setText(string(context, "leto_login_cancel"));
        layout.addView(cancel);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mobile.getText().toString().trim();
                // A failed format check stops here: no request is sent and the listener hears
                // nothing.
                if (!RegExpUtil.isMobileNumber(number)) {
                    showError(string(context, "leto_error_phone_format"));
                    return;
                }
                signIn(context, number, listener);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the listener is not called.
                mDialog.dismiss();
            }
        });

        mDialog = new Dialog(context);
        mDialog.setContentView(layout);
        // A touch outside does not close it, but a back press still can, since cancelable is left
        // as it is.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // The caller gets the shown dialog and can dismiss it itself.
        return mDialog;
    }

    private void signIn(final Context context, String mobile, final MgcLoginListener listener) {
        LoginRequestBean bean = new LoginRequestBean();
        bean.setMobile(mobile);
        // The request bean is sent as JSON through HttpParamsBuild, and the callback is built with
        // that same builder's authkey.
        HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(bean));
        HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode<LoginResultBean>(context, params.getAuthkey()) {
            @Override
            public void onDataSuccess(LoginResultBean data) {
                // An empty answer is turned into a failure with code "-1", so the listener still
                // hears exactly one outcome.
                if (data == null) {
                    onFailure("-1", "no login in the answer");
                    return;
                }
                // Saving comes before the listener, so when loginSuccess runs LoginManager already
                // returns this login (and reports signed in if it has a token).
                LoginManager.saveLoginInfo(context, data);
                mDialog.dismiss();
                listener.loginSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                showError(msg);
                listener.loginError(new LoginErrorMsg(code, msg));
            }
        };
        // No toast for the result; a loading message shows while the request runs, and failures
        // show in the dialog instead.
        callback.setShowTs(false);
        callback.setShowLoading(true);
        callback.setLoadMsg(string(context, "loading"));
        // Tagged with the context and never cached, so each tap sends a fresh POST.
        new RxVolley.Builder().url(SdkApi.getSignIn()).params(params.getHttpParams())
                .httpMethod(RxVolley.Method.POST).callback(callback).setTag(context).shouldCache(false).doTask();
    }

    /**
     * Shows the message in red under the number field; needs showLogin to have created mError.
     */
    private void showError(String msg) {
        mError.setText(msg);
        mError.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves a string resource by name through MResource, e.g. "leto_login_title" is looked up
     * as "R.string.leto_login_title".
     */
    private static String string(Context context, String name) {
        return context.getString(MResource.getIdByName(context, "R.string." + name));
    }
}
