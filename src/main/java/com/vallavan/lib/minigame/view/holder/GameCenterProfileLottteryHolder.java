/*
 * Builds and binds the profile row of a game center list: the user's avatar, coin balance with its
 * cash value, and entry points for daily tasks, a lottery, withdrawal and a red-packet rain.
 * onBind attaches click listeners and shows each benefit entry only when the shared benefit
 * settings enable it for the center. It then draws the cached balance from MGCSharedModel and
 * requests a fresh one. Task and lottery clicks fetch data from the server first and open a dialog
 * only on success, replacing any dialog this holder opened earlier. The lottery also enforces a
 * five-minute gap, using the last lottery time read from LoginControl.
 */
package com.vallavan.lib.minigame.view.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.mgc.WithdrawActivity;
import com.vallavan.lib.leto.mgc.bean.GameTaskResultBean;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.LotteryDailyInfoResultBean;
import com.vallavan.lib.leto.mgc.dialog.GameDailyTaskDialog;
import com.vallavan.lib.leto.mgc.dialog.LotteryVideoDialog;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.GameCenterData;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

import java.util.List;

public class GameCenterProfileLottteryHolder extends CommonViewHolder<GameCenterData> {
    private GameCenterData _model;
    private Context _context;
    private View _spaceBar;
    private FrameLayout _taskView;
    private TextView _titleLabel;
    private ImageView _headerView;
    private TextView _coinView;
    private TextView _moneyView;
    private ImageView _lotteyView;
    private TextView _drawcashView;
    private View _profileView;
    private ImageView _redpacketView;

    /**
     * The dialogs are kept in fields so that a repeated click can dismiss the one already on
     * screen before a new one is created.
     */
    GameDailyTaskDialog _taskDetailDialog;
    LotteryVideoDialog _lotteryDialog;

    /**
     * Inflates the profile-lottery layout, which is looked up by resource name at runtime, without
     * attaching it to parent, since the list attaches item views itself.
     */
    public static GameCenterProfileLottteryHolder create(Context context, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_gamecenter_item_profile_lottery"), parent, false);
        return new GameCenterProfileLottteryHolder(rootView);
    }

    /**
     * Every child view is resolved once by name, and the holder passes no switch listener to the
     * base class. _context comes from the item view and is reused by every later call, including
     * the Activity cast on the red-packet click.
     */
    public GameCenterProfileLottteryHolder(View item) {
        super(item, null);
        Context ctx = item.getContext();
        _spaceBar = item.findViewById(MResource.getIdByName(ctx, "R.id.split_space"));
        _taskView = item.findViewById(MResource.getIdByName(ctx, "R.id.task_view"));
        _headerView = item.findViewById(MResource.getIdByName(ctx, "R.id.header"));
        _coinView = item.findViewById(MResource.getIdByName(ctx, "R.id.coin"));
        _moneyView = item.findViewById(MResource.getIdByName(ctx, "R.id.money"));
        _lotteyView = item.findViewById(MResource.getIdByName(ctx, "R.id.lottery"));
        _drawcashView = item.findViewById(MResource.getIdByName(ctx, "R.id.bubble"));
        _profileView = item.findViewById(MResource.getIdByName(ctx, "R.id.profile"));
        _redpacketView = item.findViewById(MResource.getIdByName(ctx, "R.id.redpacket"));
        _context = ctx;
    }

    @Override
    public void onBind(GameCenterData data, int position) {
        _model = data;
        final Context ctx = itemView.getContext();
        // _gameExtendInfo belongs to the base class and may be null; when it is present it records
        // which compact entry this row belongs to.
        if (_gameExtendInfo != null) {
            _gameExtendInfo.setCompact_id(data.getId());
            _gameExtendInfo.setCompact(data.getCompact());
        }

        // Only the first row in the list hides its top spacer, so no gap appears above the list.
        if (position == 0) {
            _spaceBar.setVisibility(View.GONE);
        } else {
            _spaceBar.setVisibility(View.VISIBLE);
        }

        // The listeners are attached again on every bind. Each one logs a benefit-entry click
        // tagged with its feature name ("task", "openhb" or "hbrain") before it acts.
        _taskView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                GameStatisticManager.statisticBenefitLog(ctx, "", StatisticEvent.LETO_BENEFITS_ENTER_CLICK.ordinal(), 0, 0, 0, 0, "task", 0);
                showTaskDialog();
                return true;
            }
        });

        _lotteyView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                GameStatisticManager.statisticBenefitLog(ctx, "", StatisticEvent.LETO_BENEFITS_ENTER_CLICK.ordinal(), 0, 0, 0, 0, "openhb", 0);
                showLotteryDialog();
                return true;
            }
        });

        _profileView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                WithdrawActivity.start(_context);
                return true;
            }
        });

        // The gift-rain listener is optional; if none is registered, the click is only logged. The
        // cast requires the holder's context to be an Activity.
        _redpacketView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                GameStatisticManager.statisticBenefitLog(ctx, "", StatisticEvent.LETO_BENEFITS_ENTER_CLICK.ordinal(), 0, 0, 0, 0, "hbrain", 0);
                if (Leto.getInstance().getGiftRainListener() != null) {
                    Leto.getInstance().getGiftRainListener().show((Activity) _context, BaseAppUtil.getChannelID(_context));
                }
                return true;
            }
        });

        updateProfile();

        // Each entry below is visible only when the settings are loaded, its section exists,
        // is_open is 1 and is_center_show is 1. Any other case hides it, including settings that
        // have not been fetched yet.
        if (MGCSharedModel.benefitSettings != null &&
                MGCSharedModel.benefitSettings.getOpenhb() != null &&
                MGCSharedModel.benefitSettings.getOpenhb().getIs_open() == 1 &&
                MGCSharedModel.benefitSettings.getOpenhb().is_center_show == 1) {
            _lotteyView.setVisibility(View.VISIBLE);
        } else {
            _lotteyView.setVisibility(View.GONE);
        }

        if (MGCSharedModel.benefitSettings != null &&
                MGCSharedModel.benefitSettings.getTask() != null &&
                MGCSharedModel.benefitSettings.getTask().getIs_open() == 1 &&
                MGCSharedModel.benefitSettings.getTask().is_center_show == 1) {
            _taskView.setVisibility(View.VISIBLE);
        } else {
            _taskView.setVisibility(View.GONE);
        }

        if (MGCSharedModel.benefitSettings != null &&
                MGCSharedModel.benefitSettings.getHbrain() != null &&
                MGCSharedModel.benefitSettings.getHbrain().getIs_open() == 1 &&
                MGCSharedModel.benefitSettings.getHbrain().is_center_show == 1) {
            _redpacketView.setVisibility(View.VISIBLE);
        } else {
            _redpacketView.setVisibility(View.GONE);
        }

        // The cached balance is shown at once, and getUserCoin then refreshes it asynchronously.
        // The money text divides coins by coinRmbRatio as a float, so 1234 coins with a ratio of
        // 100 shows "12.34元".
        if (_coinView != null) {
            _coinView.setText(String.valueOf(MGCSharedModel.myCoin));
        }
        if (_moneyView != null) {
            _moneyView.setText(String.format("%.02f元", (float) MGCSharedModel.myCoin / MGCSharedModel.coinRmbRatio));
        }
        getUserCoin();

    }

    /**
     * Asks the server for the task list and opens the daily task dialog with it. A null or empty
     * list shows a "no tasks for now" toast instead.
     */
    private void showTaskDialog() {
        MGCApiUtil.getGameTaskList(_context, "", 0,
                new HttpCallbackDecode<List<GameTaskResultBean>>(_context, null, new TypeToken<List<GameTaskResultBean>>() {
                }.getType()) {
                    @Override
                    public void onDataSuccess(List<GameTaskResultBean> data) {
                        try {
                            if (data != null && data.size() > 0) {
                                if (_context != null) {
                                    // Any earlier dialog is dismissed and dropped before the new
                                    // one is made, so two task dialogs never stack up.
                                    if (_taskDetailDialog != null) {
                                        if (_taskDetailDialog.isShowing()) {
                                            _taskDetailDialog.dismiss();
                                        }
                                        _taskDetailDialog = null;
                                    }
                                    _taskDetailDialog = new GameDailyTaskDialog(_context, "", "", "");
                                    _taskDetailDialog.setTaskData(data);
                                    _taskDetailDialog.show();
                                }
                            } else {
                                ToastUtil.s(_context, "暂无任务");
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            ToastUtil.s(_context, "获取任务列表失败");
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // Falls back to a generic failure message when the server sends none.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.s(_context, msg);
                        } else {
                            ToastUtil.s(_context, "获取任务列表失败");
                        }
                    }
                });
    }

    /**
     * Opens the lottery video dialog only after two checks pass: the local five-minute cooldown,
     * then the server's count of tries left for today.
     */
    private void showLotteryDialog() {
        if (_context == null) {
            return;
        }
        long lastTime = LoginControl.getLotteryLastTime();
        long interval = System.currentTimeMillis() - lastTime;
        // at most one lottery every 5 minutes
        if (interval < 300*1000) {
            // The remaining wait is shown in whole minutes, or in seconds when under a minute.
            // With 90,000 ms elapsed, 210,000 ms remain and the toast says 3 minutes. With 250,000
            // ms elapsed, 50,000 ms remain, which is 0 minutes, so it says 50 seconds.
            int leftMillis = (int)(300*1000 - interval);
            int leftminutes = leftMillis / (60*1000);
            if (leftminutes > 0) {
                ToastUtil.s(_context, String.format("请%d分钟后再试", leftminutes));
            } else {
                int leftseconds = leftMillis / 1000;
                ToastUtil.s(_context, String.format("请%d秒后再试", leftseconds));
            }
            return;
        }

        MGCApiUtil.getGameLotteryDailyInfo(_context, "",
                new HttpCallbackDecode<LotteryDailyInfoResultBean>(_context, null) {
                    @Override
                    public void onDataSuccess(final LotteryDailyInfoResultBean data) {
                        if (data != null) {
                            // With Max_times 5 and Done_times 5 the difference is 0, so the user
                            // is told today's tries are used up and no dialog opens. A null data
                            // object does nothing at all.
                            if (data.getMax_times() - data.getDone_times() <= 0) {
                                ToastUtil.s(_context, "今天次数已用尽，请明天再试");
                                return;
                            }

                            // Posting to the main looper means the dialog is created and shown on
                            // the UI thread, whichever thread delivers the callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (_lotteryDialog != null) {
                                            if (_lotteryDialog.isShowing()) {
                                                _lotteryDialog.dismiss();
                                            }
                                            _lotteryDialog = null;
                                        }
                                        _lotteryDialog = new LotteryVideoDialog(_context);
                                        _lotteryDialog.setLotteryInfo(data);
                                        _lotteryDialog.show();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // The server message is shown as it is, with no fallback text.
                        ToastUtil.s(_context, msg);
                    }
                });
    }

    /**
     * Requests the user's coin balance and, on success, redraws both the coin and money views.
     * Both texts are read from MGCSharedModel.myCoin, not from the returned bean. A failure leaves
     * the old values on screen.
     */
    private void getUserCoin() {
        MGCApiUtil.getUserCoin(_context,
                new HttpCallbackDecode<GetUserCoinResultBean>(_context, null) {
                    @Override
                    public void onDataSuccess(GetUserCoinResultBean data) {

                        if (_coinView != null) {
                            _coinView.setText(String.valueOf(MGCSharedModel.myCoin));
                        }
                        if (_moneyView != null) {
                            _moneyView.setText(String.format("%.02f元", (float) MGCSharedModel.myCoin / MGCSharedModel.coinRmbRatio));
                        }

                    }

                    @Override
                    public void onFailure(String code, String msg) {

                    }
                });
    }

    /**
     * Sets the avatar from the stored login info. When not signed in it shows the default avatar.
     * When signed in without a portrait URL it shows the "no avatar" image. Otherwise it loads the
     * portrait as a circle. With no login info at all, the image is left unchanged.
     */
    private void updateProfile() {
        LoginResultBean resultBean = LoginManager.getUserLoginInfo(_context);
        if (resultBean != null) {
            if (!LoginManager.isSignedIn(_context)) {
                _headerView.setImageDrawable(_context.getResources().getDrawable(
                        MResource.getIdByName(_context, "R.drawable.leto_mgc_default_avatar")));
            } else if (TextUtils.isEmpty(resultBean.getPortrait())) {
                _headerView.setImageDrawable(_context.getResources().getDrawable(
                        MResource.getIdByName(_context, "R.drawable.leto_mgc_no_avatar")));
            } else {
                GlideUtil.loadCircle(_context, resultBean.getPortrait(), _headerView);
            }
        }
    }

    /**
     * Lets callers of the base holder ask for a fresh balance without binding the row again.
     */
    @Override
    public void refreshCoin() {
        LetoTrace.d("", "refreshCoin");
        getUserCoin();
    }
}
