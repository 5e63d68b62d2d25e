/*
 * Runs a watch-a-video reward flow in a dialog: the user opens a red pack by watching a rewarded
 * video, a coin grant is requested, and the result is shown for claiming. The constructor computes
 * the expected grant as coin times videoRatio and picks an ApiContainer whose callbacks land in
 * onApiSuccess and onApiFailed. After the video, postVideoClose starts the open animation, issues
 * one grant request through the server or a third-party mintage, and schedules _checkAddRunnable,
 * which polls the success and failure flags those requests set. Claim, abort and the poll's
 * failure paths each call notifyClose, which posts an onAppRedPackClose JSON message to the
 * container, and then exit, which tells the request's listener and dismisses.
 */
package com.pelnefen.game.base.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.api.ad.MainHandler;
import com.vallavan.lib.leto.api.mgc.RedPackRequest;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;
import com.vallavan.lib.leto.mgc.thirdparty.MintageRequest;
import com.vallavan.lib.leto.mgc.thirdparty.MintageResult;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.ad.AdPreloader;
import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.event.GetCoinEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPackDialogWorkflow1 extends Dialog implements ApiContainer.IApiResultListener {
    private RedPackRequest _req;
    private int _addCoinRatio;
    /**
     * Coins granted; it starts as coin * videoRatio (e.g. 50 * 3 = 150) and is replaced by the
     * amount a successful grant reports, which is what the result view and claim use.
     */
    private int _addCoin;

    /**
     * _addCoinInvoked limits the dialog to one grant request; _addCoinOK and _addCoinFailed both
     * stay false until a request answers, and then exactly one of them is true.
     */
    private boolean _addCoinInvoked = false;
    private boolean _addCoinOK = false;
    private boolean _addCoinFailed = false;
    private String _failedMsg = null;

    private View _contentView;

    private ImageView _handView;
    private TextView _titleLabel;
    private TextView _msgLabel;
    private TextView _btnOpen;
    private TextView _bottomMsgLabel;

    private TextView _resultHintLabel;
    private TextView _resultMoneyLabel;
    private TextView _resultCoinLabel;
    private View _resultContainer;

    private FrameLayout _buttonContainer;
    private ImageView _openAnimView;
    private TextView _btnAbort;
    private ImageView _btnClaim;

    private ILetoContainer _letoContainer;
    private AppConfig _appConfig;
    private ApiContainer _apiContainer;

    private AnimationDrawable _animationDrawable;

    private String _leto_mgc_video_add_coin_failed;
    private String _loading;
    private boolean _videoViewed = false;

    /**
     * Extra polls after the first; with 2, the grant is checked at 2, 4 and 6 s after the video
     * closes before timing out.
     */
    private int _retryLeft = 2;
    /**
     * Decides the post-video outcome from the grant flags: success stops the animation and shows
     * the result, failure toasts any non-empty message and closes, and no answer yet re-posts
     * itself until _retryLeft reaches zero.
     */
    private Runnable _checkAddRunnable = new Runnable() {
        @Override
        public void run() {
            if (_addCoinOK) {
                stopOpenAnimation();
                showResultUI();
            } else if (_addCoinFailed) {
                // An empty message, as set when the coin-limit dialog's button is tapped, closes
                // without a toast.
                if (!TextUtils.isEmpty(_failedMsg)) {
                    ToastUtil.s(getContext(), _failedMsg);
                }

                notifyClose(false, false, 0);
                exit();
            } else {
                if (_retryLeft > 0) {
                    _retryLeft--;
                    MainHandler.getInstance().postDelayed(_checkAddRunnable, 2000);
                } else {
                    ToastUtil.s(getContext(), _leto_mgc_video_add_coin_failed);
                    notifyClose(false, false, 0);
                    exit();
                }
            }
        }
    };

    public RedPackDialogWorkflow1(Context context, RedPackRequest req) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));

        _req = req;

        _addCoin = _req.coin * _req.videoRatio;

        // The container is the context itself, else a provider's container; if neither yields one,
        // a standalone ApiContainer built from the context serves as the container too, so
        // _letoContainer is non-null after this block.
        if (context instanceof ILetoContainer) {
            _letoContainer = (ILetoContainer) context;
        } else if (context instanceof ILetoContainerProvider) {
            ILetoContainerProvider provider = (ILetoContainerProvider) context;
            _letoContainer = provider.getLetoContainer();
        }
        if (_letoContainer != null) {
            _appConfig = _letoContainer.getAppConfig();
            _apiContainer = new ApiContainer(_letoContainer.getLetoContext(), _appConfig, _letoContainer.getAdContainer());
        } else {
            // The fallback config uses the channel id and the logged-in user id read from the
            // context.
            String channelId = BaseAppUtil.getChannelID(context);
            _appConfig = new AppConfig(channelId, LoginManager.getUserId(context));
            _apiContainer = new ApiContainer(context);
            _letoContainer = _apiContainer;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int xmlRes = MResource.getIdByName(context, "R.layout.leto_red_pack_dialog_workflow_1");
        _contentView = layoutInflater.inflate(xmlRes, null);

        _titleLabel = _contentView.findViewById(MResource.getIdByName(context, "R.id.title"));
        _msgLabel = _contentView.findViewById(MResource.getIdByName(context, "R.id.msg"));
        _btnOpen = _contentView.findViewById(MResource.getIdByName(context, "R.id.open"));
        _bottomMsgLabel = _contentView.findViewById(MResource.getIdByName(context, "R.id.bottom_msg"));

        _resultHintLabel = _contentView.findViewById(MResource.getIdByName(context, "R.id.result_hint"));
        _resultMoneyLabel = _contentView.findViewById(MResource.getIdByName(context, "R.id.result_money"));
        _resultCoinLabel = _contentView.findViewById(MResource.getIdByName(context, "R.id.result_coin"));

        _resultContainer = _contentView.findViewById(MResource.getIdByName(context, "R.id.result_container"));
        _buttonContainer = _contentView.findViewById(MResource.getIdByName(context, "R.id.button_container"));
        // _openAnimView's background is cast to AnimationDrawable below, so the layout must
        // provide one.
        _openAnimView = _contentView.findViewById(MResource.getIdByName(context, "R.id.open_anim"));
        _btnAbort = _contentView.findViewById(MResource.getIdByName(context, "R.id.abort"));
        _btnClaim = _contentView.findViewById(MResource.getIdByName(context, "R.id.claim"));
        _handView = _contentView.findViewById(MResource.getIdByName(context, "R.id.hand"));
        /**获取Imageview的后台图像 */
        _animationDrawable = (AnimationDrawable) _openAnimView.getBackground();

        _loading = context.getString(MResource.getIdByName(context, "R.string.loading"));
        _leto_mgc_video_add_coin_failed = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_add_coin_failed"));

        // Claim and the result block stay hidden until showResultUI reveals them after a
        // successful grant.
        _btnClaim.setVisibility(View.INVISIBLE);
        _resultContainer.setVisibility(View.INVISIBLE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Orientation is fixed here at construction and used for every preload check made by the
        // open button.
        final boolean landscape = dm.widthPixels > dm.heightPixels;
        /**继续看视频 按钮点击 */
        _btnOpen.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Without a preloaded video the user gets a toast and a preload is requested, so a
                // later tap can succeed; with one, the button is disabled until onApiFailed
                // re-enables it.
                if (AdPreloader.isVideoPreloaded(landscape)) {
                    _btnOpen.setEnabled(false);
                    _apiContainer.showVideo(RedPackDialogWorkflow1.this);
                } else {
                    ToastUtil.s(context, "广告还未准备好");
                    AdPreloader.preloadVideoIfNeeded();
                }
                return true;
            }
        });
        /**领取按钮点击 */
        _btnClaim.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Claim reports success with the final _addCoin; the button is only visible after
                // showResultUI.
                notifyClose(true, false, _addCoin);
                exit();
                return true;
            }
        });
        /**放弃按钮点击 */
        _btnAbort.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // With an interstitial ready, the content is hidden while it shows and
                // onApiSuccess or onApiFailed then closes as an abort; without one, the dialog
                // closes as an abort at once.
                if (AdPreloader.isInterstitialPreloaded()) {
                    _apiContainer.presentInterstitialAd(RedPackDialogWorkflow1.this, true);
                    _contentView.setVisibility(View.INVISIBLE);
                } else {
                    notifyClose(false, true, 0);
                    exit();
                }
                return true;
            }
        });

        // The hand moves 20 px up and back every 300 ms, repeating forever.
        ObjectAnimator translation = ObjectAnimator.ofFloat(
                _handView, "translationY",
                0f, -20f);
        translation.setDuration(300);
        translation.setRepeatCount(ObjectAnimator.INFINITE);
        translation.setRepeatMode(ObjectAnimator.REVERSE);
        translation.start();

        setContentView(_contentView);
        // Touches outside do not close it; the buttons and callbacks drive closing.
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When shown, the coin balance is requested again with an empty success handler, and an
        // enter event is logged for this scene's benefit type.
        final Context context = getContext();
        /**刷新一下金币 */
        MGCApiUtil.getUserCoin(getContext(), new HttpCallbackDecode<GetUserCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {

            }
        });
        /**弹出框，来自统计 */
        GameStatisticManager.statisticBenefitLog(context, _appConfig.getAppId(), StatisticEvent.LETO_BENEFITS_ENTER_CLICK.ordinal(),
                0, 0, 0, 0, CoinDialogScene.getBenefitTypeByScene(_req.scene), 0);
    }

    /**
     * isGet500x marks a successful claim, isAbort a user abort, and coin is the amount reported;
     * aborts are also logged with an ad unit id taken from the pass gift in PASS_REMOTE mode, the
     * level reward in UPGRADE_REMOTE mode, and 0 otherwise.
     */
    private void notifyClose(boolean isGet500x, boolean isAbort, int coin) {
        if (isAbort) {
            /**弹出框，来自统计 */
            int adUnitId = 0;
            switch (_req.mode){
                case PASS_REMOTE:
                    adUnitId = _req.passGift.getPass_id();
                    break;
                case UPGRADE_REMOTE:
                    adUnitId = _req.levelReward.level_list_id;
                    break;
            }
            GameStatisticManager.statisticBenefitLog(getContext(),_appConfig.getAppId(),StatisticEvent.LETO_BENEFITS_ABORT.ordinal()
                    ,_req.coin,0,_req.videoRatio, CoinDialogScene.getScene(_req.scene, true),
                    CoinDialogScene.getBenefitTypeByScene(_req.scene),adUnitId
            );
        }
        // A negative redPackId skips the message; otherwise the container gets onAppRedPackClose
        // with JSON keys success, abort, add_coin and redPackId, e.g. success true, abort false,
        // add_coin 150 after a claim.
        if (_letoContainer != null && _req.redPackId >= 0) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("success", isGet500x);
                jo.put("abort", isAbort);
                jo.put("add_coin", coin);
                jo.put("redPackId", _req.redPackId);
                _letoContainer.notifyServiceSubscribeHandler("onAppRedPackClose", jo.toString(), 0);
            } catch (JSONException ignored) {

            }
        }
    }

    /**
     * Stops the animation if running and resets it to the first frame; called once the grant has
     * succeeded.
     */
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
     * Skips the open button: the video starts right away, and its result arrives in onApiSuccess
     * or onApiFailed just as it does after a tap on open.
     */
    public void directlyPlayVideo() {
        // Content stays hidden while the video plays; postVideoClose or onApiFailed makes it
        // visible again.
        _contentView.setVisibility(View.INVISIBLE);
        _btnOpen.setEnabled(false);
        _apiContainer.showVideo(this);
    }

    /**
     * Runs once the video reports success: marks it viewed, hides the hand, the abort button and
     * the bottom text so the user can no longer abort, starts the open animation and requests the
     * grant.
     */
    private void postVideoClose() {
        _videoViewed = true;

        _contentView.setVisibility(View.VISIBLE);

        _handView.setVisibility(View.INVISIBLE);
        _btnAbort.setVisibility(View.INVISIBLE);
        _bottomMsgLabel.setVisibility(View.INVISIBLE);
        startOpenAnimation();
        doAddCoin(_addCoin, "");
        // The first poll comes 2000 ms after the grant request is sent, whatever the request's
        // state.
        MainHandler.getInstance().postDelayed(_checkAddRunnable, 2000);

        /**弹出框，来自统计 */
        int adUnitId = 0;
        // Same ad unit id choice as in notifyClose.
        switch (_req.mode){
            case PASS_REMOTE:
                adUnitId = _req.passGift.getPass_id();
                break;
            case UPGRADE_REMOTE:
                adUnitId = _req.levelReward.level_list_id;
                break;
        }
        GameStatisticManager.statisticBenefitLog(getContext(),_appConfig.getAppId(),StatisticEvent.LETO_BENEFITS_VIEW_VIDEO_DRAWCASH_COIN.ordinal()
                ,_req.coin,0,_req.videoRatio, CoinDialogScene.getScene(_req.scene, true),CoinDialogScene.getBenefitTypeByScene(_req.scene)
                ,adUnitId
        );
    }

    /**
     * The listener learns whether the video was watched and how many coins were granted (0 unless
     * a grant succeeded) before the dialog is dismissed.
     */
    private void exit() {
        if (_req.listener != null) {
            _req.listener.onExit(_videoViewed, _addCoinOK ? _addCoin : 0);
        }
        dismiss();
    }

    private void showResultUI() {
        _btnClaim.setVisibility(View.VISIBLE);

        _msgLabel.setVisibility(View.INVISIBLE);
        _resultContainer.setVisibility(View.VISIBLE);

        _titleLabel.setText("恭喜获得");
        _resultCoinLabel.setText(String.valueOf(_addCoin));
        // Money is coins divided by MGCSharedModel.coinRmbRatio to two decimals, e.g. 500 coins at
        // a ratio of 10000 shows 0.05.
        _resultMoneyLabel.setText(String.format("%.02f元", (float) (_addCoin) / MGCSharedModel.coinRmbRatio));
        // The shortfall to the withdrawal minimum counts this grant on top of myCoin, e.g. 30000 -
        // 10000 - 500 = 19500, shown as 1.95 at ratio 10000; zero or less switches to the
        // ready-to-withdraw text.
        int needCoin = MGCSharedModel.minWithdrawCoin - MGCSharedModel.myCoin - _addCoin;
        if (needCoin > 0) {
            _resultHintLabel.setText(String.format("距离提现还差%.02f", (float) needCoin / MGCSharedModel.coinRmbRatio));
        } else {
            _resultHintLabel.setText("恭喜您可以提现了!");
        }
    }

    private void doAddCoin(int coin, String testTag) {
        // Only the first call sends a request; later calls leave the flags as they are.
        if (_addCoinInvoked) {
            return;
        }

        _addCoinInvoked = true;

        IMintage mintage = Leto.getInstance().getThirdpartyMintage();
        // The third-party mintage is used only when the shared model enables it and one is
        // registered; otherwise the server grant is requested.
        if (MGCSharedModel.thirdpartyCoin && mintage != null) {
            addThirdpartyCoin(coin);
        } else {
            addCoin(testTag, coin);
        }
    }

    private void addCoin(String testTag, int coin) {

        final Context ctx = getContext();
        // Shared callback for every server grant below; it only sets the flags the poll reads.
        HttpCallbackDecode<AddCoinResultBean> addCoinResultBeanHttpCallbackDecode = new HttpCallbackDecode<AddCoinResultBean>(ctx, null) {
            @Override
            public void onDataSuccess(AddCoinResultBean data) {
                if (data != null) {
                    // The server's granted amount replaces the expected one.
                    _addCoin = data.getAdd_coins();
                    onCoinAdded(_addCoin);
                } else {
                    onCoinAddFailed(_leto_mgc_video_add_coin_failed);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // On the coin-limit error the loading dialog is closed and a limit dialog is
                // shown; the failure, with an empty message, is recorded only when that dialog's
                // button is tapped.
                if (!TextUtils.isEmpty(code) && code.equalsIgnoreCase(LetoError.MGC_COIN_LIMIT)) {
                    DialogUtil.dismissDialog();
                    MGCDialogUtil.showCoinLimit(ctx, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCoinAddFailed("");
                        }
                    });
                } else {
                    onCoinAddFailed(_leto_mgc_video_add_coin_failed);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Posted after every answer, success or failure.
                EventBus.getDefault().post(new GetCoinEvent());
            }
        };
        // Only these four scenes send a request; for any other scene the flags stay unset and the
        // poll ends in the timeout failure after its last check.
        switch (_req.scene) {
            case SCENE_LOCAL_LIMIT:
                MGCApiUtil.addCoin(ctx, _appConfig.getAppId(), coin, testTag,
                        CoinDialogScene.getScene(_req.scene, true), addCoinResultBeanHttpCallbackDecode
                );

                break;
            /**通关模式 */
            case PASS_LEVEL:
                MGCApiUtil.addCoin(ctx, _appConfig.getAppId(), coin, testTag,
                        CoinDialogScene.getScene(_req.scene, true), _req.passGift.getPass_id(),
                        addCoinResultBeanHttpCallbackDecode
                );
                break;
            /**游戏升级模式 */
            case GAME_UPGRADE:
                MGCApiUtil.addCoin(ctx, _appConfig.getAppId(), coin, testTag,
                        CoinDialogScene.getScene(_req.scene, true), _req.levelReward.level_list_id,
                        addCoinResultBeanHttpCallbackDecode
                );
                break;
            case SCENE_EVENT:
                // The event scene grants by the request's credit instead of a level or pass id.
                MGCApiUtil.addCoinByCredit(ctx, _appConfig.getAppId(), coin,
                        CoinDialogScene.getScene(_req.scene, true), _req.credit,
                        addCoinResultBeanHttpCallbackDecode
                );
                break;
        }
    }

    private void addThirdpartyCoin(int coin) {
        final Context context = getContext();
        // A loading dialog covers the wait and is dismissed on every path below.
        DialogUtil.showDialog(context, _loading);

        IMintage mintage = Leto.getInstance().getThirdpartyMintage();
        // A missing mintage or a non-positive coin count fails at once without a request.
        if (mintage != null && coin > 0) {
            mintage.requestMintage(context, new MintageRequest(context, _appConfig.getAppId(), coin) {
                @Override
                public void notifyMintageResult(MintageResult mintageResult) {
                    DialogUtil.dismissDialog();
                    // Error code 0 means success, and the mintage's own coin count replaces the
                    // expected grant.
                    if (mintageResult.getErrCode() == 0) {
                        onCoinAdded(mintageResult.getCoin());
                    } else {
                        onCoinAddFailed(_leto_mgc_video_add_coin_failed);
                    }
                }
            });
        } else {
            DialogUtil.dismissDialog();
            onCoinAddFailed(_leto_mgc_video_add_coin_failed);
        }
    }

    private void onCoinAdded(int coin) {
        _addCoinFailed = false;
        _addCoinOK = true;
        _addCoin = coin;
    }

    private void onCoinAddFailed(String failedMsg) {
        _addCoinFailed = true;
        _addCoinOK = false;
        _failedMsg = failedMsg;
    }

    @Override
    public void onApiSuccess(ApiContainer.ApiName apiName, Object data) {
        // A successful video leads to the grant; either result of the interstitial closes the
        // dialog as an abort.
        if (apiName == ApiContainer.ApiName.SHOW_VIDEO) {
            postVideoClose();
        } else if (apiName == ApiContainer.ApiName.PRESENT_INTERSTITIAL_AD) {
            notifyClose(false, true, 0);
            exit();
        }
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName apiName, boolean failed) {
        if (apiName == ApiContainer.ApiName.SHOW_VIDEO) {
            ToastUtil.s(getContext(), "广告还没准备好");
            // Shown and re-enabled so the user can try the video again.
            _contentView.setVisibility(View.VISIBLE);
            _btnOpen.setEnabled(true);
        } else if (apiName == ApiContainer.ApiName.PRESENT_INTERSTITIAL_AD) {
            notifyClose(false, true, 0);
            exit();
        }
    }
}
