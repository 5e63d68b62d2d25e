/*
 * Shows a red-pack prompt that leads either into a coin reward dialog or out through an abort
 * path. The constructor resolves a container for the app config and API calls, fills the header
 * from that config, and wires two guarded buttons. Open disables abort, plays the open animation
 * and, after a short random delay, hands the request to a coin dialog and dismisses. Abort shows a
 * preloaded interstitial if there is one, with this dialog as its result listener, and otherwise
 * closes at once. Each abort route calls notifyClose before exitByAbort, so the statistics and the
 * close event come before the listener's exit callback.
 */
package com.pelnefen.game.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.api.ad.MainHandler;
import com.vallavan.lib.leto.api.mgc.RedPackRequest;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.dialog.CustomVideoCoinDialog;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.ad.AdPreloader;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPackDialogWorkflow2 extends Dialog implements ApiContainer.IApiResultListener {
    /**
     * Request shared by every path: its scene, mode, coin, video ratio, red-pack id and listener
     * decide what is logged, sent and opened.
     */
    private RedPackRequest _req;
    private View _contentView;
    private FrameLayout _buttonContainer;
    private TextView _btnAbort;
    private TextView _btnOpen;
    private ImageView _openAnimView;
    private TextView _bottomMsgLabel;
    private TextView _msgLabel;
    private ImageView _iconView;
    private TextView _titleLabel;
    private AnimationDrawable _animationDrawable;
    private String _loading;
    private String _leto_mgc_video_add_coin_failed;
    private AppConfig _appConfig;
    private ApiContainer _apiContainer;
    /**
     * Not null once the constructor finishes: when the context neither is nor provides a
     * container, the fallback ApiContainer is stored here.
     */
    private ILetoContainer _letoContainer;
    private View _titleContainer;

    public RedPackDialogWorkflow2(Context context, RedPackRequest req) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        this._req = req;

        // The context itself is checked first, then a provider. The first match supplies the
        // config, the context and the ad container for the API container.
        if (context instanceof ILetoContainer) {
            _letoContainer = (ILetoContainer) context;
        } else if (context instanceof ILetoContainerProvider) {
            _letoContainer = ((ILetoContainerProvider) context).getLetoContainer();
        }

        if (_letoContainer != null) {
            _appConfig = _letoContainer.getAppConfig();
            _apiContainer = new ApiContainer(_letoContainer.getLetoContext(), _appConfig, _letoContainer.getAdContainer());
        } else {
            // With no host container, the config is built from the channel and user id read from
            // the context.
            _appConfig = new AppConfig(BaseAppUtil.getChannelID(context), LoginManager.getUserId(context));
            _apiContainer = new ApiContainer(context);
            _letoContainer = _apiContainer;
        }

        _contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_red_pack_dialog_workflow_2"), null);

        _titleContainer = _contentView.findViewById(MResource.getIdByName(context, "R.id.title_container"));
        _titleLabel = _contentView.findViewById(MResource.getIdByName(context, "R.id.title"));
        _iconView = _contentView.findViewById(MResource.getIdByName(context, "R.id.icon"));

        _msgLabel = _contentView.findViewById(MResource.getIdByName(context, "R.id.msg"));
        _btnOpen = _contentView.findViewById(MResource.getIdByName(context, "R.id.open"));

        _bottomMsgLabel = _contentView.findViewById(MResource.getIdByName(context, "R.id.bottom_msg"));

        _buttonContainer = _contentView.findViewById(MResource.getIdByName(context, "R.id.button_container"));

        _openAnimView = _contentView.findViewById(MResource.getIdByName(context, "R.id.open_anim"));
        _btnAbort = _contentView.findViewById(MResource.getIdByName(context, "R.id.abort"));
        // The open animation plays from the background of the animation view, so that background
        // must be an AnimationDrawable or this cast throws.
        _animationDrawable = (AnimationDrawable) _openAnimView.getBackground();

        _loading = context.getString(MResource.getIdByName(context, "R.string.loading"));
        _leto_mgc_video_add_coin_failed = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_add_coin_failed"));

        // A non-empty icon URL switches to the game-branded header. Otherwise the icon is removed
        // and the larger fallback title and message are shown, with top margins of 33 dp and 45 dp
        // converted to pixels for this screen.
        if (_appConfig != null && !TextUtils.isEmpty(_appConfig.getIconUrl())) {
            setIcon(_appConfig.getIconUrl());
            _titleLabel.setText(_appConfig.getGameName());
        } else {
            _iconView.setVisibility(View.GONE);
            _titleLabel.setText("恭喜您!");
            _titleLabel.setTextSize(30);
            _msgLabel.setText("获得一个幸运现金红包");
            ((ViewGroup.MarginLayoutParams) _titleContainer.getLayoutParams()).topMargin = DensityUtil.dip2px(context, 33);
            ((ViewGroup.MarginLayoutParams) _msgLabel.getLayoutParams()).topMargin = DensityUtil.dip2px(context, 45);
        }

        _btnOpen.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Once opened, the coin dialog is the outcome, so abort is no longer offered.
                _btnAbort.setEnabled(false);
                startOpenAnimation();
                // open the coin dialog after a random 500-1000 ms delay
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The coin dialog is shown before this one is dismissed, and it takes over
                        // the request's listener.
                        openCoinDialog();
                        dismiss();
                    }
                }, (int) (Math.random() * 500 + 500));
                return true;
            }
        });

        _btnAbort.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // A preloaded interstitial is shown first, and the content is hidden behind it.
                // The close and the exit then wait for onApiSuccess or onApiFailed.
                if (AdPreloader.isInterstitialPreloaded()) {
                    _apiContainer.presentInterstitialAd(RedPackDialogWorkflow2.this, true);
                    _contentView.setVisibility(View.INVISIBLE);
                } else {
                    // With no ad ready, the abort is reported and the dialog exits straight away.
                    notifyClose(false, true, 0);
                    exitByAbort();
                }
                return true;
            }
        });

        setContentView(_contentView);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Each time the dialog attaches, logs the benefits-entry statistic with the benefit type for
     * the request's scene.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (_letoContainer == null) {
            notifyClose(false, false, 0);
            exitByAbort();
        }

        GameStatisticManager.statisticBenefitLog(getContext(), _appConfig.getAppId(),
                StatisticEvent.LETO_BENEFITS_ENTER_CLICK.ordinal(),
                0, 0, 0,
                0, CoinDialogScene.getBenefitTypeByScene(_req.scene), 0);
    }

    /**
     * Tells the request listener that the user left without a reward, as onExit(false, 0), then
     * closes. It is reached from the abort button, the interstitial callbacks and the attach
     * check.
     */
    private void exitByAbort() {
        if (_req.listener != null) {
            _req.listener.onExit(false, 0);
        }
        dismiss();
    }

    /**
     * Builds the coin dialog on the container's context from the request's coin, video ratio,
     * scene and listener, then attaches the id that matches the scene before showing it.
     */
    private void openCoinDialog() {
        CustomVideoCoinDialog dialog = new CustomVideoCoinDialog(_letoContainer.getLetoContext(), null, _req.coin, _req.videoRatio, _req.scene, _req.listener);

        // Pass and upgrade scenes carry an order id from the pass gift or the level reward, and
        // the event scene carries credit instead. Any other scene gets neither.
        switch (_req.scene) {
            case PASS_LEVEL:
                dialog.setCoinOrderId(_req.passGift.getPass_id());
                break;
            case GAME_UPGRADE:
                dialog.setCoinOrderId(_req.levelReward.level_list_id);
                break;
            case SCENE_EVENT:
                dialog.setCredit(_req.credit);
                break;
        }
        dialog.show();
    }

    /**
     * Reports how the red pack closed. An abort also logs a statistic, and any close with a
     * non-negative red-pack id is sent to the container as the onAppRedPackClose event.
     */
    private void notifyClose(boolean success, boolean abort, int addCoin) {
        if (abort) {
            int pass_id;
            // The logged pass id follows the request mode, not the scene: remote pass and remote
            // upgrade use their own ids, and every other mode logs 0.
            switch (_req.mode) {
                case PASS_REMOTE:
                    pass_id = _req.passGift.getPass_id();
                    break;
                case UPGRADE_REMOTE:
                    pass_id = _req.levelReward.level_list_id;
                    break;
                default:
                    pass_id = 0;
                    break;
            }

            GameStatisticManager.statisticBenefitLog(getContext(), _appConfig.getAppId(),
                    StatisticEvent.LETO_BENEFITS_ABORT.ordinal(),
                    _req.coin, 0, _req.videoRatio,
                    CoinDialogScene.getScene(_req.scene, true),
                    CoinDialogScene.getBenefitTypeByScene(_req.scene), pass_id);
        }

        // For an abort on red pack 3 the payload is
        // {"success":false,"abort":true,"add_coin":0,"redPackId":3}. If building it throws,
        // nothing is sent.
        if (_letoContainer != null && _req.redPackId >= 0) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("success", success);
                extra.put("abort", abort);
                extra.put("add_coin", addCoin);
                extra.put("redPackId", _req.redPackId);
                _letoContainer.notifyServiceSubscribeHandler("onAppRedPackClose", extra.toString(), 0);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Shows the icon and loads the URL with rounded corners. An empty URL leaves the icon as it
     * is.
     */
    public void setIcon(String imgUrl) {
        if (_iconView != null && !TextUtils.isEmpty(imgUrl)) {
            _iconView.setVisibility(View.VISIBLE);
            GlideUtil.loadRoundedCorner(getContext(), imgUrl, _iconView, 10);
        }
    }

    private void stopOpenAnimation() {
        if (_animationDrawable.isRunning()) {
            _animationDrawable.stop();
        }
        _animationDrawable.selectDrawable(0);
    }

    private void startOpenAnimation() {
        if (_animationDrawable != null && !_animationDrawable.isRunning()) {
            _animationDrawable.start();
        }
    }

    /**
     * A shown interstitial ends the abort the same way as the no-ad path. Results of other APIs
     * are ignored.
     */
    @Override
    public void onApiSuccess(ApiContainer.ApiName apiName, Object result) {
        if (apiName == ApiContainer.ApiName.PRESENT_INTERSTITIAL_AD) {
            notifyClose(false, true, 0);
            exitByAbort();
        }
    }

    /**
     * A failed interstitial still finishes the abort, so the hidden dialog is closed rather than
     * left on screen.
     */
    @Override
    public void onApiFailed(ApiContainer.ApiName apiName, boolean failed) {
        if (apiName == ApiContainer.ApiName.PRESENT_INTERSTITIAL_AD) {
            notifyClose(false, true, 0);
            exitByAbort();
        }
    }
}
