/*
 * Builds a non-cancelable coin dialog. The constructor resolves the game's container from the
 * context, to build the ApiContainer that plays the video and to read the app id. The caller may
 * then set an order id or a credit, and these must be set before the video finishes because
 * addCoin reads them then. A successful video (onApiSuccess) starts addCoin, and its answers lead
 * to exit. exit tells the listener and dismisses at most once.
 */
package com.vallavan.lib.leto.mgc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.event.GetCoinEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.widget.ClickGuard;

import org.greenrobot.eventbus.EventBus;

/**
 * Coins won, multiplied by a video: shows coin × videoRatio; "watch" plays a rewarded video
 * (ApiContainer.showVideo), then asks the coin server to add the coins for the scene (with the
 * order id of a pass-level gift or upgrade reward, or the credit of a game event). The listener
 * gets onExit(true, coins added) after the video, or onExit(false, 0) when the user gives up.
 */
public class CustomVideoCoinDialog extends Dialog implements ApiContainer.IApiResultListener {
    private final int _coin;
    private final int _videoRatio;
    private final CoinDialogScene _scene;
    private final IMGCCoinDialogListener _listener;
    private final ApiContainer _apiContainer;
    private final String _appId;
    private final View _videoButton;
    /**
     * -1 means no order id; addCoin sends the order id only when it is 0 or above.
     */
    private int _orderId = -1;
    /**
     * The credit is sent only for the SCENE_EVENT scene.
     */
    private int _credit;
    /**
     * This makes exit one-shot, so the listener is told only once even if the close button and a
     * coin answer both reach exit.
     */
    private boolean _exited;

    public CustomVideoCoinDialog(Context context, String title, int coin, int videoRatio, CoinDialogScene scene, IMGCCoinDialogListener listener) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        _coin = coin;
        _videoRatio = videoRatio;
        _scene = scene;
        _listener = listener;

        // The container comes either from the context itself or from a provider context. Without
        // one, ApiContainer is built from the plain context and the app id is the empty string.
        ILetoContainer container = null;
        if (context instanceof ILetoContainer) {
            container = (ILetoContainer) context;
        } else if (context instanceof ILetoContainerProvider) {
            container = ((ILetoContainerProvider) context).getLetoContainer();
        }
        if (container != null) {
            _apiContainer = new ApiContainer(container.getLetoContext(), container.getAppConfig(), container.getAdContainer());
            _appId = container.getAppConfig().getAppId();
        } else {
            _apiContainer = new ApiContainer(context);
            _appId = "";
        }

        View view = View.inflate(context, MResource.getIdByName(context, "R.layout.leto_mgc_dialog_video_coin"), null);
        TextView titleLabel = view.findViewById(MResource.getIdByName(context, "R.id.title"));
        if (!TextUtils.isEmpty(title)) {
            titleLabel.setText(title);
        }
        ((TextView) view.findViewById(MResource.getIdByName(context, "R.id.coin"))).setText("+" + coin);
        _videoButton = view.findViewById(MResource.getIdByName(context, "R.id.video"));
        ((TextView) _videoButton).setText(context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_coin"), coin * videoRatio));
        _videoButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // The button is disabled while the video runs so a second tap cannot start another
                // one; onApiFailed enables it again.
                _videoButton.setEnabled(false);
                _apiContainer.showVideo(CustomVideoCoinDialog.this);
                return true;
            }
        });
        view.findViewById(MResource.getIdByName(context, "R.id.close")).setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                exit(false, 0);
                return true;
            }
        });
        setContentView(view);
        // Back presses and outside touches do not close the dialog, so in this class it ends
        // through the close button or the coin request's exit.
        setCancelable(false);
    }

    /** The pass-level gift's or upgrade reward's id the coins are for. */
    public void setCoinOrderId(int orderId) {
        _orderId = orderId;
    }

    /** The game event's credit the coins are for. */
    public void setCredit(int credit) {
        _credit = credit;
    }

    private void addCoin() {
        final Context context = getContext();
        // The server is asked for the multiplied amount, and getScene is passed true whatever the
        // user's sign-in state.
        int coin = _coin * _videoRatio;
        int scene = CoinDialogScene.getScene(_scene, true);
        HttpCallbackDecode<AddCoinResultBean> callback = new HttpCallbackDecode<AddCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(AddCoinResultBean data) {
                // A null answer counts as 0 coins added, in the toast and for the listener.
                int added = data == null ? 0 : data.getAdd_coins();
                ToastUtil.s(context, context.getString(MResource.getIdByName(context, "R.string.leto_mgc_coin_added"), added));
                exit(true, added);
            }

            @Override
            public void onFailure(String code, String msg) {
                // For the coin-limit error, the limit dialog is shown and this dialog exits only
                // when that dialog's button is clicked. Other errors get the callback's default
                // failure handling and then exit at once. Both exit with success true, because the
                // video was watched.
                if (LetoError.MGC_COIN_LIMIT.equals(code)) {
                    MGCDialogUtil.showCoinLimit(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exit(true, 0);
                        }
                    });
                } else {
                    super.onFailure(code, msg);
                    exit(true, 0);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A GetCoinEvent is posted when the request finishes, so EventBus subscribers can
                // react to the balance change.
                EventBus.getDefault().post(new GetCoinEvent());
            }
        };
        // The event scene always uses the credit request, even if an order id was set. Otherwise
        // an order id of 0 or above picks the order-id overload, and anything else uses the plain
        // one.
        if (_scene == CoinDialogScene.SCENE_EVENT) {
            MGCApiUtil.addCoinByCredit(context, _appId, coin, scene, _credit, callback);
        } else if (_orderId >= 0) {
            MGCApiUtil.addCoin(context, _appId, coin, "", scene, _orderId, callback);
        } else {
            MGCApiUtil.addCoin(context, _appId, coin, "", scene, callback);
        }
    }

    private void exit(boolean success, int coin) {
        if (_exited) {
            return;
        }
        _exited = true;
        if (_listener != null) {
            _listener.onExit(success, coin);
        }
        dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The ApiContainer created in the constructor is destroyed when the dialog leaves its
        // window.
        _apiContainer.destroy();
    }

    @Override
    public void onApiSuccess(ApiContainer.ApiName apiName, Object data) {
        // Only a successful SHOW_VIDEO adds coins; other API results are ignored.
        if (apiName == ApiContainer.ApiName.SHOW_VIDEO) {
            addCoin();
        }
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName apiName, boolean hasAd) {
        if (apiName == ApiContainer.ApiName.SHOW_VIDEO) {
            ToastUtil.s(getContext(), getContext().getString(MResource.getIdByName(getContext(), "R.string.leto_mgc_video_not_ready")));
            // After a failed video the dialog stays open with the button enabled again, so the
            // user may retry or close.
            _videoButton.setEnabled(true);
        }
    }
}
