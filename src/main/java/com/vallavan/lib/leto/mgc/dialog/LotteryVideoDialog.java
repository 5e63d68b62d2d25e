/*
 * A draw runs in steps. playVideo gets a video ad for AdManager's active config and loads it. The
 * ad's listener shows it once loaded, marks it watched on completion, and on dismissal calls draw
 * only if it was watched. draw records the time, picks a random prize and sends it to the coin
 * server. The draw button is disabled from load until the video or request fails or the video is
 * closed early, and it is hidden after a successful draw, so no further draw starts from this
 * dialog.
 */
package com.vallavan.lib.leto.mgc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.bean.LotteryDailyInfoResultBean;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;

import java.util.Random;

/**
 * The game centre's lottery: shows today's draws left; a draw plays a rewarded video, and once it
 * has been watched to its end draws a prize of coins, which the coin server adds (scene LOTTERY).
 * The draw's time is kept, for the next draw's wait (GameCenterProfileLottteryHolder).
 */
public class LotteryVideoDialog extends Dialog {
    private static final int MIN_PRIZE = 10;
    private static final int MAX_PRIZE = 100;
    private static final Random RANDOM = new Random();

    private final TextView _timesLabel;
    private final TextView _resultLabel;
    private final TextView _drawButton;
    /**
     * The info is kept so that draw can show the draws left after a prize.
     */
    private LotteryDailyInfoResultBean _info;
    private BaseVideoAd _videoAd;
    /**
     * This is set only when the video completes, and is reset before each load, so closing the
     * video early gives no prize.
     */
    private boolean _watched;

    public LotteryVideoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(context, "R.layout.leto_mgc_dialog_lottery_video"));
        _timesLabel = (TextView) findViewById(MResource.getIdByName(context, "R.id.times"));
        _resultLabel = (TextView) findViewById(MResource.getIdByName(context, "R.id.result"));
        _drawButton = (TextView) findViewById(MResource.getIdByName(context, "R.id.draw"));
        _drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        findViewById(MResource.getIdByName(context, "R.id.close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The info must not be null, since it is read at once. Max 5 with 2 done shows 3 left of 5.
     */
    public void setLotteryInfo(LotteryDailyInfoResultBean info) {
        _info = info;
        _timesLabel.setText(getContext().getString(MResource.getIdByName(getContext(), "R.string.leto_mgc_lottery_times_left"),
                info.getMax_times() - info.getDone_times(), info.getMax_times()));
    }

    private void playVideo() {
        final Context ctx = getContext();
        AdConfig config = AdManager.getInstance().getActiveVideoAdConfig();
        // The listener's onAdLoaded uses the _videoAd field, which is assigned here before load()
        // is called.
        _videoAd = config == null ? null : AdManager.getInstance().getVideoAd(ctx, config, null, 1, new IVideoAdListener() {
            @Override
            public void onAdLoaded(String platform, int adNum) {
                _videoAd.show();
            }

            @Override
            public void onVideoComplete(String platform) {
                _watched = true;
            }

            @Override
            public void onDismissed(String platform) {
                if (_watched) {
                    draw();
                } else {
                    _drawButton.setEnabled(true);
                }
            }

            @Override
            public void onFailed(String platform, String msg) {
                ToastUtil.s(ctx, ctx.getString(MResource.getIdByName(ctx, "R.string.leto_mgc_lottery_no_video")));
                _drawButton.setEnabled(true);
            }

            @Override
            public void onVideoStart(String platform) {
            }

            @Override
            public void onVideoPause(String platform) {
            }

            @Override
            public void onPresent(String platform) {
            }

            @Override
            public void onClick(String platform) {
            }

            @Override
            public void onStimulateSuccess(String platform) {
            }
        });
        // Without an active ad config or ad, the user only gets a toast, and the button stays
        // enabled.
        if (_videoAd == null) {
            ToastUtil.s(ctx, ctx.getString(MResource.getIdByName(ctx, "R.string.leto_mgc_lottery_no_video")));
            return;
        }
        _watched = false;
        _drawButton.setEnabled(false);
        _videoAd.load();
    }

    private void draw() {
        final Context ctx = getContext();
        // The time is stored before the coin request, so the next draw's wait counts even if the
        // request fails.
        LoginControl.setLotteryLastTime(System.currentTimeMillis());
        int prize = MIN_PRIZE + RANDOM.nextInt(MAX_PRIZE - MIN_PRIZE + 1);
        // The scene reported to the server depends on whether the user is signed in.
        int scene = CoinDialogScene.getScene(CoinDialogScene.LOTTERY, LoginManager.isSignedIn(ctx));
        // The empty app id ties the coins to no game.
        MGCApiUtil.addCoin(ctx, "", prize, "", scene, new HttpCallbackDecode<AddCoinResultBean>(ctx, null) {
            @Override
            public void onDataSuccess(AddCoinResultBean data) {
                _resultLabel.setText(ctx.getString(MResource.getIdByName(ctx, "R.string.leto_mgc_lottery_prize"), data.getAdd_coins()));
                _resultLabel.setVisibility(View.VISIBLE);
                _drawButton.setVisibility(View.GONE);
                if (_info != null) {
                    // The count shown is one less than the stored info, which itself is not
                    // changed: max 5 with 2 done shows 2 left of 5.
                    _timesLabel.setText(ctx.getString(MResource.getIdByName(ctx, "R.string.leto_mgc_lottery_times_left"),
                            _info.getMax_times() - _info.getDone_times() - 1, _info.getMax_times()));
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // On failure the server's message is shown and the button is enabled again, but a
                // retry must watch a new video because the button leads back to playVideo.
                ToastUtil.s(ctx, msg);
                _drawButton.setEnabled(true);
            }
        });
    }
}
