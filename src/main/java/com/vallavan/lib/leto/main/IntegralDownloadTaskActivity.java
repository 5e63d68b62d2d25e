/*
 * Walks the user through downloading, installing and opening one advertised app, or watching a
 * rewarded video, and returns the outcome to the launching activity with result code 64 and extras
 * result, status and type. onCreate picks the first step (1 download, 2 install, 3 open) from
 * whether the app is installed or its APK already exists, and taskStatus then moves forward. One
 * guarded button listener acts on the current step: downloadApk streams the file and reports
 * through _progressListener, which starts the install at 100%, listenerInstall opens the app on
 * the package broadcast, and onResume grants step 4 after five seconds away.
 */
package com.vallavan.lib.leto.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.leto.widget.ModalDialog;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.bean.IntegralWallInfo;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.listener.IProgressListener;
import com.pelnefen.game.base.statistic.IntegralTaskReportManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.IOUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.NetUtil;
import com.pelnefen.game.base.util.OkHttpUtil;
import com.pelnefen.game.base.util.StatusBarUtil;
import com.pelnefen.game.base.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements IApiResultListener so that the ApiContainer created in onCreate can report back when
 * a rewarded video completes (onApiSuccess) or fails (onApiFailed).
 */
public class IntegralDownloadTaskActivity extends FragmentActivity implements ApiContainer.IApiResultListener {
    public static final String TAG = IntegralDownloadTaskActivity.class.getSimpleName();
    /**
     * Set once in onCreate: 0 when the app is neither installed nor downloaded, 1 when the APK
     * file exists but the app is not installed, 2 when the app is installed. It is sent with every
     * IntegralWallInfo report.
     */
    int _apkStatus = 0;
    /**
     * Watch-video button, shown only for types 5 and 7; any click on the main button greys its
     * background.
     */
    FrameLayout _watchVideo;
    /**
     * Step indicators for download, install, open and reward; setStatus paints the current step
     * and every step before it with the red drawable.
     */
    View _downloadView;
    View _installView;
    View _openView;
    View _getRewardView;

    /**
     * Connector segments between the step indicators; setStatus switches them from gray to the
     * highlight color as steps are completed.
     */
    View _downloadRight;
    View _installLeft;
    View _installRight;
    View _openLeft;
    View _openRight;
    View _getRewardLeft;

    private ImageView _appIconView;
    private TextView _appNameLabel;
    private TextView _appDescLabel;
    private TextView _titleLabel;
    private TextView _awardLabel;
    private TextView _downloadLabel;
    private TextView _taskContentLabel;

    AppConfig _appConfig;
    MgcAdBean _adBean;
    /**
     * Null when no AppConfig is passed; _ckey then falls back to the current time in milliseconds.
     */
    String _gameId;
    String _ckey;
    /**
     * 1 for types 4 and 6, 3 for types 5 and 7, and left at 0 for any other type; passed to every
     * IntegralTaskReportManager report.
     */
    int _integralWallType;

    /**
     * Clickable container of the main button. Its click listener is removed while a download runs
     * and put back on completion or abort, so a second tap cannot start a parallel download.
     */
    FrameLayout _donwloadView;
    ProgressBar _progressBar;
    private RelativeLayout _backView;
    FrameLayout _adContainer;
    View.OnClickListener _downloadListener;
    IProgressListener _progressListener;

    /**
     * Local APK path derived in onCreate from the ad's alternateClickUrl. It is read by the
     * install steps and is also the file that downloadApk writes to.
     */
    String _apkFile;
    /**
     * Step found at creation (1 download, 2 install, 3 open). It never changes afterwards and is
     * returned to the caller as the status extra.
     */
    private int initStatus = 1;
    /**
     * Current step: 1 download, 2 install, 3 open, 4 reward ready. It starts equal to initStatus
     * and is advanced by the progress listener, the install receiver, onResume and onApiSuccess.
     */
    int taskStatus = 1;
    String _award;
    /**
     * Time the app was opened from the open step; onResume compares the elapsed time against five
     * seconds.
     */
    long _openTimeStamp;
    /**
     * Set by the back button and by onDestroy. The download loop checks it after each chunk and
     * then deletes the partial file and stops.
     */
    boolean downloadCancel = false;
    int _type;
    /**
     * Number of ad skips granted by the task; it appears in the task text and in the reward
     * dialog.
     */
    int _skipVideoAdNum = 0;
    int _adPlatformId;
    ApiContainer _apiContainer;

    /**
     * Marks that the user left through the open step, so onResume applies the five-second rule
     * instead of only redrawing.
     */
    boolean isOpenApp = false;
    boolean isDownLoading = false;
    /**
     * Keeps the Tm click report to one per activity instance, however many times the button is
     * tapped.
     */
    boolean hasTMClickReported = false;

    /**
     * Kept in a field so that it is registered only once and can be unregistered either after the
     * matching package arrives or in onDestroy.
     */
    BroadcastReceiver installBroadcastReceiver;
    /**
     * Request code for the unknown-sources settings screen; onActivityResult retries the install
     * when that screen returns RESULT_OK with this code.
     */
    int REQUEST_CODE_APP_INSTALL = 9;

    /**
     * Launches with only the ad bean, so type, skip count and platform id read back as 0 and award
     * and AppConfig as null; type 0 matches none of the type branches in onCreate. The context
     * must be an Activity, since it is cast to start for result with request code 64.
     */
    @Keep
    public static void start(Context context, MgcAdBean adBean) {
        Intent intent = new Intent(context, IntegralDownloadTaskActivity.class);
        intent.putExtra("mgc_ad_bean", adBean);
        ((Activity) context).startActivityForResult(intent, 64);
    }

    /**
     * Full launch with task options. The caller gets the outcome in onActivityResult with request
     * code 64; this activity also uses 64 as the result code, with extras result (1 done, 0 not),
     * status (initStatus) and type (0 back, 1 video, 2 reward).
     */
    @Keep
    public static void start(Context context,
                             int type,
                             String award,
                             int skipVideoAdNum,
                             MgcAdBean adBean,
                             AppConfig appConfig,
                             int adPlatformId) {

        Intent intent = new Intent(context, IntegralDownloadTaskActivity.class);
        intent.putExtra("mgc_ad_bean", adBean);
        intent.putExtra("type", type);
        intent.putExtra("skip_video_ad_num", skipVideoAdNum);
        intent.putExtra("award_coin", award);
        intent.putExtra("app_config", appConfig);
        intent.putExtra("ad_platform_id", adPlatformId);

        ((Activity) context).startActivityForResult(intent, 64);
    }


    /**
     * Binds views, reads the intent extras, builds the main button and download progress handlers,
     * configures the layout by type and chooses the starting step. When the ad bean is missing it
     * finishes at once with result 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LetoTrace.d(TAG, "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(IntegralDownloadTaskActivity.this, ColorUtil.parseColor("#ffffff"));
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout and every view id are looked up by name through MResource rather than through
        // generated R constants.
        setContentView(MResource.getIdByName(this, "R.layout.leto_activity_integral_task_detail"));
        _titleLabel = findViewById(MResource.getIdByName(this, "R.id.tv_title"));
        _appIconView = findViewById(MResource.getIdByName(this, "R.id.app_icon"));
        _appNameLabel = findViewById(MResource.getIdByName(this, "R.id.app_name"));
        _appDescLabel = findViewById(MResource.getIdByName(this, "R.id.app_desc"));
        _awardLabel = findViewById(MResource.getIdByName(this, "R.id.award"));
        _taskContentLabel = findViewById(MResource.getIdByName(this, "R.id.content"));


        _donwloadView = findViewById(MResource.getIdByName(this, "R.id.donwloadLayout"));
        _downloadLabel = findViewById(MResource.getIdByName(this, "R.id.btn_download"));
        _progressBar = findViewById(MResource.getIdByName(this, "R.id.progressBar"));
        _watchVideo = findViewById(MResource.getIdByName(this, "R.id.watch_video"));
        _downloadView = findViewById(MResource.getIdByName(this, "R.id.downloadView"));
        _installView = findViewById(MResource.getIdByName(this, "R.id.installView"));
        _openView = findViewById(MResource.getIdByName(this, "R.id.openView"));
        _getRewardView = findViewById(MResource.getIdByName(this, "R.id.getRewardView"));

        _downloadRight = findViewById(MResource.getIdByName(this, "R.id.download_right"));
        _installLeft = findViewById(MResource.getIdByName(this, "R.id.install_left"));
        _installRight = findViewById(MResource.getIdByName(this, "R.id.install_right"));
        _openLeft = findViewById(MResource.getIdByName(this, "R.id.open_left"));
        _openRight = findViewById(MResource.getIdByName(this, "R.id.open_right"));
        _getRewardLeft = findViewById(MResource.getIdByName(this, "R.id.get_reward_left"));

        _backView = findViewById(MResource.getIdByName(this, "R.id.rl_left"));
        _adContainer = findViewById(MResource.getIdByName(this, "R.id.ad_container"));
        // Back button: sets downloadCancel so a running download stops and deletes its partial
        // file, then returns result 1 only when taskStatus has reached the reward step 4, with
        // type 0.
        _backView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                downloadCancel = true;
                Intent intent = new Intent();
                intent.putExtra("result", taskStatus == 4 ? 1 : 0);
                intent.putExtra("status", initStatus);
                intent.putExtra("type", 0);
                IntegralDownloadTaskActivity.this.setResult(64, intent);
                IntegralDownloadTaskActivity.this.finish();
                return true;
            }
        });
        // Without the ad bean no task can be shown, so the activity returns result 0 before any
        // other field is set; onResume tests _adBean for null for this case.
        Bundle bundle = getIntent().getExtras();
        _adBean = (MgcAdBean) bundle.getSerializable("mgc_ad_bean");
        if (_adBean == null) {
            LetoTrace.d(TAG, "force to finish");
            Intent intent = new Intent();
            intent.putExtra("result", 0);
            intent.putExtra("status", initStatus);
            intent.putExtra("type", 0);
            IntegralDownloadTaskActivity.this.setResult(64, intent);
            IntegralDownloadTaskActivity.this.finish();
            return;
        }
        _type = bundle.getInt("type");
        _skipVideoAdNum = bundle.getInt("skip_video_ad_num");
        _award = bundle.getString("award_coin");
        _appConfig = bundle.getParcelable("app_config");
        _adPlatformId = bundle.getInt("ad_platform_id");
        // With no AppConfig, the current time in milliseconds serves as _ckey and _gameId stays
        // null for all reports.
        if (_appConfig == null) {
            _ckey = String.valueOf(System.currentTimeMillis());
        } else {
            _ckey = _appConfig.mClientKey;
            _gameId = _appConfig.getAppId();
        }

        // The container hosts the rewarded video used by types 5 and 7; its results come back
        // through onApiSuccess and onApiFailed, and onActivityResult forwards to it.
        _apiContainer = new ApiContainer(this, _appConfig, _adContainer);
        _apiContainer.setSkipIntegralDownload(true);
        GlideUtil.loadRoundedCorner(this, _adBean.adIcon, _appIconView, 18);
        _appNameLabel.setText(_adBean.adSubtitle);
        _appDescLabel.setText(_adBean.adTitle);
        _progressBar.setVisibility(View.GONE);

        // Types 4 and 5 also report show, click, download start and success, install and
        // activation through AdManager's Tm calls, on top of the IntegralTaskReportManager reports
        // sent for every type.
        if (_type == 4 || _type == 5) {
            AdManager.getInstance().reportTmVideoAdShow(this);
        }

        // One listener serves every step, chosen by taskStatus: 3 opens the app, 2 installs, 4
        // claims the reward, and any other value, including 1, downloads. Returning true is passed
        // back to the ClickGuard listener.
        _downloadListener = new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {

                if (!hasTMClickReported && (_type == 4 || _type == 5)) {
                    AdManager.getInstance().reportTmVideoAdClick(IntegralDownloadTaskActivity.this);
                    hasTMClickReported = true;
                }
                _watchVideo.setBackgroundResource(MResource.getIdByName(IntegralDownloadTaskActivity.this, "R.drawable.leto_integral_watch_video_bg_gray"));
                // Opens the installed app and records the time and isOpenApp, so that onResume can
                // decide on return whether five seconds have passed.
                if (taskStatus == 3) {//open
                    BaseAppUtil.openAppByPackageName(IntegralDownloadTaskActivity.this, _adBean.dappPkgName);
                    isOpenApp = true;
                    _openTimeStamp = System.currentTimeMillis();
                    if (_type == 4 || _type == 5) {
                        AdManager.getInstance().reportTmAdAppActive(IntegralDownloadTaskActivity.this);
                    }
                    IntegralWallInfo info = new IntegralWallInfo(_adBean.dappName, _adBean.dappPkgName, _apkStatus);
                    IntegralTaskReportManager.sendOpenApp(IntegralDownloadTaskActivity.this, _ckey, _gameId,
                            _integralWallType, info, _adPlatformId);
                } else if (taskStatus == 2) {//install
                    isOpenApp = false;
                    // Installs only if the downloaded file is still on disk; if it has been
                    // removed this click does nothing.
                    File apkFile = new File(_apkFile);
                    if (apkFile.exists()) {
                        setStatus(2);
                        _downloadLabel.setText("安装");
                        // From Android O an install needs the per-app unknown-sources permission;
                        // without it the settings screen is opened and the install resumes in
                        // onActivityResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            boolean isHasInstallPermission = BaseAppUtil.isHasInstallPermissionWithO(IntegralDownloadTaskActivity.this);
                            if (!isHasInstallPermission) {
                                Toast.makeText(IntegralDownloadTaskActivity.this, "请开启安装应用权限", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
                                return true;
                            }
                        }
                        BaseAppUtil.installApk(IntegralDownloadTaskActivity.this, new File(_apkFile));
                        // Starts waiting for the package broadcast; listenerInstall returns early
                        // when a receiver is already registered, so repeated clicks add no second
                        // receiver.
                        listenerInstall(_adBean.dappPkgName);
                    }
                } else if (taskStatus == 4) {
                    isOpenApp = false;
                    // When the app was already installed at launch the reward step closes at once
                    // with result 1 and type 2, without the reward dialog.
                    if (initStatus == 3) {//直接完成任务
                        Intent intent = new Intent();
                        intent.putExtra("result", 1);
                        intent.putExtra("status", initStatus);
                        intent.putExtra("type", 2);
                        IntegralDownloadTaskActivity.this.setResult(64, intent);
                        IntegralDownloadTaskActivity.this.finish();

                    } else {

                        // Example: _skipVideoAdNum 3 and _award "50" produce a message naming 3
                        // skipped ads followed by 50 coins; a null or empty award leaves the coin
                        // part out.
                        String text = String.format("恭喜你获得免%d次广告的奖励", _skipVideoAdNum);

                        if (!TextUtils.isEmpty(_award)) {
                            text += String.format("， 并获得%s金币", _award);
                        }

                        // The result is set in the dismiss listener rather than in the confirm
                        // handler, which is empty, so the activity finishes with result 1 however
                        // the dialog closes.
                        ModalDialog dialog = new ModalDialog(IntegralDownloadTaskActivity.this);
                        dialog.setMessage(text);
                        dialog.setRightButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent();
                                intent.putExtra("result", 1);
                                intent.putExtra("status", initStatus);
                                intent.putExtra("type", 2);
                                IntegralDownloadTaskActivity.this.setResult(64, intent);
                                IntegralDownloadTaskActivity.this.finish();
                            }
                        });
                        dialog.setMessageTextColor("#666666");
                        dialog.setMessageTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        dialog.setLeftButtonTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        dialog.setRightButtonTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        dialog.setLeftButtonTextColor("#999999");
                        dialog.setRightButtonTextColor("#FF9500");
                        dialog.setCountDown(3, 1);
                        dialog.show();
                    }
                } else {//down load
                    // A download starts only when a network is connected. On Wi-Fi it starts at
                    // once; on any other network type a dialog asks before using mobile data.
                    isOpenApp = false;
                    if (NetUtil.isNetWorkConneted(IntegralDownloadTaskActivity.this)) {
                        String type = NetUtil.getNetworkType(IntegralDownloadTaskActivity.this);
                        if (type.equalsIgnoreCase("wifi")) {
                            _progressBar.setVisibility(View.VISIBLE);
                            // Removing the listener keeps a second tap from starting another
                            // download; the progress listener restores it at 100% or on abort.
                            _donwloadView.setOnClickListener(null);
                            downloadApk(IntegralDownloadTaskActivity.this,
                                    _adBean.alternateClickUrl,
                                    _apkFile,
                                    _progressListener);

                            if (_type == 4 || _type == 5) {
                                AdManager.getInstance().reportTmAdAppDownloadStart(IntegralDownloadTaskActivity.this);
                            }
                            IntegralWallInfo info = new IntegralWallInfo(_adBean.dappName, _adBean.dappPkgName, _apkStatus);
                            IntegralTaskReportManager.sendDownloadStart(IntegralDownloadTaskActivity.this, _ckey, _gameId,
                                    _integralWallType, info, _adPlatformId);
                        } else {
                            ModalDialog dialog = new ModalDialog(IntegralDownloadTaskActivity.this);
                            dialog.setMessage("您现在处于非WIFI环境下，下载将消耗一定流量，是否继续？");
                            // Cancel has no handler, so closing the dialog leaves the button
                            // listener in place for another try.
                            dialog.setLeftButton("取消", null);
                            dialog.setRightButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    _progressBar.setVisibility(View.VISIBLE);
                                    _donwloadView.setOnClickListener(null);
                                    downloadApk(IntegralDownloadTaskActivity.this,
                                            _adBean.alternateClickUrl,
                                            _apkFile,
                                            _progressListener);

                                    if (_type == 4 || _type == 5) {
                                        AdManager.getInstance().reportTmAdAppDownloadStart(IntegralDownloadTaskActivity.this);
                                    }
                                    IntegralWallInfo info = new IntegralWallInfo(_adBean.dappName, _adBean.dappPkgName, _apkStatus);
                                    IntegralTaskReportManager.sendDownloadStart(IntegralDownloadTaskActivity.this, _ckey, _gameId,
                                            _integralWallType, info, _adPlatformId);
                                }
                            });
                            dialog.setMessageTextColor("#666666");
                            dialog.setMessageTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            dialog.setLeftButtonTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            dialog.setRightButtonTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            dialog.setLeftButtonTextColor("#999999");
                            dialog.setRightButtonTextColor("#FF9500");
                            dialog.show();
                        }
                    } else {
                        ToastUtil.s(IntegralDownloadTaskActivity.this, "网络不通，请检查网络后重试.");
                    }
                }
                return true;
            }
        };


        // Called from the download callback thread. Each update is posted to the main looper
        // because it touches views and may start activities.
        _progressListener = new IProgressListener() {
            @Override
            public void onProgressUpdate(final long progress, long downloadPos, long allDownloadSize) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LetoTrace.d(TAG, "progress: " + progress);
                        try {

                            // progress is a percentage from 0 to 100, used for both the bar and
                            // the button label.
                            _progressBar.setProgress((int) progress);
                            _downloadLabel.setText(progress + "%");
                            // At 100 the download is reported as finished, the button is
                            // re-enabled and the install begins, following the same permission
                            // check as the install branch.
                            if (progress == 100) {

                                if (_type == 4 || _type == 5) {
                                    AdManager.getInstance().reportTmAdAppDownloadSucceed(IntegralDownloadTaskActivity.this, _apkFile);
                                }
                                IntegralWallInfo info = new IntegralWallInfo(_adBean.dappName, _adBean.dappPkgName, _apkStatus);
                                IntegralTaskReportManager.sendDownloadSucceed(IntegralDownloadTaskActivity.this, _ckey, _gameId,
                                        _integralWallType, info, _adPlatformId);
                                _donwloadView.setOnClickListener(_downloadListener);
                                File apkFile = new File(_apkFile);
                                if (apkFile.exists()) {
                                    taskStatus = 2;
                                    setStatus(taskStatus);
                                    _downloadLabel.setText("安装");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        boolean isHasInstallPermission = BaseAppUtil.isHasInstallPermissionWithO(IntegralDownloadTaskActivity.this);
                                        if (!isHasInstallPermission) {
                                            Toast.makeText(IntegralDownloadTaskActivity.this, "请开启安装应用权限", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                            startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
                                            return;
                                        }
                                    }
                                    BaseAppUtil.installApk(IntegralDownloadTaskActivity.this, new File(_apkFile));
                                    listenerInstall(_adBean.dappPkgName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            // Resets the bar and relabels the button for a retry; restoring the click listener
            // undoes the removal made when the download started.
            @Override
            public void abort() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LetoTrace.d(TAG, "download abort....");
                        try {
                            _progressBar.setProgress(0);
                            _progressBar.setVisibility(View.GONE);
                            _downloadLabel.setText("重新下载");
                            _donwloadView.setOnClickListener(_downloadListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };


        _donwloadView.setOnClickListener(_downloadListener);
        // Type 4 or 6: plain download task, with the award text and video button hidden.
        if (_type == 4 || _type == 6) {
            _integralWallType = 1;
            _awardLabel.setVisibility(View.GONE);
            _watchVideo.setVisibility(View.GONE);
        } else if (_type == 2) {
            _awardLabel.setVisibility(View.VISIBLE);
            _watchVideo.setVisibility(View.GONE);
            _awardLabel.setText(_award);

        } else if (_type == 5 || _type == 7) {//视频广告
            _integralWallType = 3;
            _awardLabel.setVisibility(View.GONE);
            _watchVideo.setVisibility(View.VISIBLE);
            // Reports the video click, then plays the video; a completed video finishes the task
            // in onApiSuccess.
            _watchVideo.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    IntegralTaskReportManager.sendVideoClick(IntegralDownloadTaskActivity.this, _ckey, _gameId, 2);
                    if (_apiContainer != null) {
                        _apiContainer.showVideo(IntegralDownloadTaskActivity.this);
                    }
                    return true;
                }
            });
        }


        // If a file already exists at this path when the activity opens, the task starts at the
        // install step instead of downloading again.
        _apkFile = FileConfig.getApkFilePath(this, _adBean.alternateClickUrl);
        // An installed app takes precedence over an existing file: start at step 3 with _apkStatus
        // 2. The task text for types 5 and 7 differs only by an extra line about the video option.
        if (BaseAppUtil.isInstallApp(this, _adBean.dappPkgName)) {
            initStatus = 3;
            _apkStatus = 2;
            if (_type == 5 || _type == 7) {
                _taskContentLabel.setText(String.format("打开APP使用5秒，返回当前页面即可领取奖励\n注意：\n1、不要删除辛辛苦苦安装的APP，后续有更多奖励\n2、选择观看激励视频也可免费获取道具"));
            } else {
                _taskContentLabel.setText(String.format("打开APP使用5秒，返回当前页面即可领取奖励\n注意：\n1、不要删除辛辛苦苦安装的APP，后续有更多奖励"));
            }

        } else if (new File(_apkFile) != null && new File(_apkFile).exists() && !BaseAppUtil.isInstallApp(this, _adBean.dappPkgName)) {
            initStatus = 2;
            _apkStatus = 1;
            if (_type == 5 || _type == 7) {
                _taskContentLabel.setText(String.format("1、下载、安装APP；\n2、打开APP使用5秒，返回当前页面即可获取领取奖励，同时可以免%d次视频广告\n注意：\n1、完成APP下载、安装、打开，即可返回领取奖励\n2、不要删除辛辛苦苦安装的APP，后续有更多奖励\n3、选择观看激励视频也可免费获取道具", _skipVideoAdNum));
            } else {
                _taskContentLabel.setText(String.format("1、下载、安装APP；\n2、打开APP使用5秒，返回当前页面即可获取领取奖励，同时可以免%d次视频广告\n注意：\n1、完成APP下载、安装、打开，即可返回领取奖励\n2、不要删除辛辛苦苦安装的APP，后续有更多奖励", _skipVideoAdNum));
            }
        } else {
            // Neither installed nor downloaded: start at step 1 with _apkStatus 0.
            initStatus = 1;
            _apkStatus = 0;
            if (_type == 5 || _type == 7) {
                _taskContentLabel.setText(String.format("1、下载、安装APP；\n2、打开APP使用5秒，返回当前页面即可获取领取奖励，同时可以免%d次视频广告\n注意：\n1、完成APP下载、安装、打开，即可返回领取奖励\n2、不要删除辛辛苦苦安装的APP，后续有更多奖励\n3、选择观看激励视频也可免费获取道具", _skipVideoAdNum));
            } else {
                _taskContentLabel.setText(String.format("1、下载、安装APP；\n2、打开APP使用5秒，返回当前页面即可获取领取奖励，同时可以免%d次视频广告\n注意：\n1、完成APP下载、安装、打开，即可返回领取奖励\n2、不要删除辛辛苦苦安装的APP，后续有更多奖励", _skipVideoAdNum));
            }
        }

        // Both start equal; taskStatus then moves forward while initStatus stays fixed as the
        // value returned to the caller.
        taskStatus = initStatus;
        setStatus(initStatus);
    }

    /**
     * Runs whenever the user comes back, including from the opened app or the installer. After the
     * open step a return within 5 seconds keeps step 3: opened at 10,000 ms and back at 13,000 ms
     * is 3,000 ms, still step 3, while back at 16,000 ms moves to step 4.
     */
    @Override
    public void onResume() {
        super.onResume();
        LetoTrace.d(TAG, "onResume");

        if (_adBean == null) {
            return;
        }

        if (isOpenApp) {
            if (taskStatus == 3) {
                if (System.currentTimeMillis() - _openTimeStamp < 5 * 1000) {
                    taskStatus = 3;
                } else {
                    taskStatus = 4;
                }
                setStatus(taskStatus);
            }
        } else if (BaseAppUtil.isInstallApp(this, _adBean.dappPkgName)) {
            setStatus(taskStatus);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LetoTrace.d(TAG, "onStart");
    }

    /**
     * Stops a running download through downloadCancel, clears _adBean, unregisters a
     * still-registered install receiver and destroys the video container. Unregister errors are
     * caught and printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LetoTrace.d(TAG, "onDestroy");
        downloadCancel = true;
        _adBean = null;
        if (installBroadcastReceiver != null) {
            try {
                unregisterReceiver(installBroadcastReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (_apiContainer != null) {
            _apiContainer.destroy();
            _apiContainer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LetoTrace.d(TAG, "onConfigurationChanged " + newConfig);
    }

    /**
     * Repaints the four-step progress bar. Every indicator is reset to the plain hint and every
     * connector to gray, then the case for the given step highlights that step, every step before
     * it and the connectors between them, and sets the button text. A value outside 1 to 4 leaves
     * all steps plain and the button text unchanged.
     */
    public void setStatus(int status) {
        _downloadView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint"));
        _installView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint"));
        _openView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint"));
        _getRewardView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint"));

        _downloadRight.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_gray"));
        _installLeft.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_gray"));
        _installRight.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_gray"));
        _openLeft.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_gray"));
        _openRight.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_gray"));
        _getRewardLeft.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_gray"));

        switch (status) {
            case 1:
                _downloadView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint_red"));
                _downloadLabel.setText("立即下载领取奖励");
                break;
            case 2:
                _downloadView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint_red"));
                _installView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint_red"));

                _downloadLabel.setText("安装");
                _downloadRight.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                _installLeft.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                break;
            case 3:
                _downloadView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint_red"));
                _installView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint_red"));
                _openView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint_red"));

                _downloadLabel.setText("打开");
                _downloadRight.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                _installLeft.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                _installRight.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                _openLeft.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                break;
            case 4:
                _downloadView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint_red"));
                _installView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint_red"));
                _openView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint_red"));
                _getRewardView.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_integral_task_progress_hint_red"));

                _downloadLabel.setText("领取奖励");
                _downloadRight.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                _installLeft.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                _installRight.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                _openLeft.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                _openRight.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                _getRewardLeft.setBackgroundResource(MResource.getIdByName(this, "R.color.leto_interal_task_hight_light"));
                break;
            default:
                break;
        }
    }


    /**
     * Starts an asynchronous request through OkHttpUtil and streams the body to _apkFile on the
     * callback thread in 4 KB chunks. Failures call listener.abort(); success is signalled only by
     * a progress update of 100. isDownLoading is set here and cleared in onFailure, after
     * streaming and in the outer catch.
     */
    public void downloadApk(final Context context, String url, final String filePath, final IProgressListener listener) {
        isDownLoading = true;
        try {
            Headers headers = Headers.of(OkHttpUtil.parseJsonToMap(null));
            Request request = new Request.Builder()
                    .headers(headers)
                    .url(url)
                    .build();
            OkHttpUtil.downLoadFile(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.abort();
                    }
                    isDownLoading = false;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-success status or a missing body is reported as an abort without
                    // writing any file.
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        InputStream is = null;
                        byte[] buf = new byte[4096];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            // Writes to _apkFile, the same path that onCreate checks and the
                            // install steps read.
                            File file = new File(_apkFile);
                            is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            long currentLength = 0;
                            // contentLength is -1 when the server sends no length; progress then
                            // stays 0 for every chunk until the final update below.
                            long totalLength = response.body().contentLength();

                            int progress = 0;
                            while ((len = is.read(buf)) >= 0) {
                                fos.write(buf, 0, len);
                                currentLength += len;
                                // Example: 2,048,000 of 4,096,000 bytes gives 0.5 × 100 = 50; a
                                // total of 0 or less gives 0 so there is no division by zero.
                                progress = totalLength > 0 ? (int) (currentLength * 1.0f / totalLength * 100.0f) : 0;
                                // On cancel the partial file is deleted and the loop stops; the
                                // listener gets no further updates and no 100.
                                if (downloadCancel) {
                                    try {
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    } catch (Exception e) {
                                    }
                                    LetoTrace.d("version update cancel");
                                    break;
                                }
                                if (listener != null) {
                                    listener.onProgressUpdate(progress, currentLength, totalLength);
                                }
                            }
                            fos.flush();
                            // without a content length the end of the stream is the 100%
                            if (totalLength <= 0 && !downloadCancel && listener != null) {
                                listener.onProgressUpdate(100, currentLength, currentLength);
                            }
                        } catch (IOException e) {
                            new File(_apkFile).delete();
                            if (listener != null) {
                                listener.abort();
                            }
                        } finally {
                            isDownLoading = false;
                            IOUtil.closeAll(is, fos);
                        }
                    } else {
                        if (listener != null) {
                            listener.abort();
                        }
                    }
                }
            });
        } catch (
                Exception e) {
            isDownLoading = false;
            e.printStackTrace();
            if (listener != null) {
                listener.abort();
            }
        }
    }


    /**
     * Registers a receiver for package added and replaced broadcasts and, on a match, reports the
     * install, opens the app, reports the open and moves to step 3. A second call while a receiver
     * is registered does nothing.
     */
    public void listenerInstall(final String packageName) {
        if (installBroadcastReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        installBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LetoTrace.d(TAG, "recv: install");
                // Package broadcasts carry a package: URI whose scheme-specific part is the
                // package name, so installs of other apps are ignored.
                if (intent.getData() == null || !packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                try {
                    // Unregisters from within onReceive and clears the field, so onDestroy does
                    // not unregister it again and a later install can register a new one.
                    unregisterReceiver(installBroadcastReceiver);
                    installBroadcastReceiver = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {

                    if (_type == 4 || _type == 5) {
                        AdManager.getInstance().reportTmAdAppInstallSucceed(IntegralDownloadTaskActivity.this);
                    }

                    IntegralWallInfo info = new IntegralWallInfo(_adBean.dappName, _adBean.dappPkgName, _apkStatus);
                    IntegralTaskReportManager.sendInstallSucceed(IntegralDownloadTaskActivity.this, _ckey, _gameId,
                            _integralWallType, info, _adPlatformId);

                    // The app is opened right after installation and the open is reported
                    // immediately, then the step moves to 3.
                    BaseAppUtil.openAppByPackageName(IntegralDownloadTaskActivity.this, packageName);
                    IntegralTaskReportManager.sendOpenApp(IntegralDownloadTaskActivity.this, _ckey, _gameId,
                            _integralWallType, info, _adPlatformId);

                    taskStatus = 3;
                    setStatus(taskStatus);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            registerReceiver(installBroadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A completed rewarded video counts as finishing the task: result 1, type 1, and the activity
     * closes without the download steps.
     */
    @Override
    public void onApiSuccess(ApiContainer.ApiName apiName, Object data) {
        LetoTrace.d(TAG, "video end ......");

        taskStatus = 4;
        Intent intent = new Intent();
        intent.putExtra("result", 1);
        intent.putExtra("status", initStatus);
        intent.putExtra("type", 1);
        IntegralDownloadTaskActivity.this.setResult(64, intent);
        IntegralDownloadTaskActivity.this.finish();
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName apiName, boolean closeLoading) {
        LetoTrace.d(TAG, "video fail.");
        if (closeLoading) {
            DialogUtil.dismissDialog();
        }
    }

    /**
     * Forwards every result to the video container first, then handles the return from the
     * unknown-sources screen by retrying the install if the APK is still present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (_apiContainer != null) {
            _apiContainer.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_APP_INSTALL) {
            if (!TextUtils.isEmpty(_apkFile)) {
                File file = new File(_apkFile);
                if (file != null && file.exists()) {
                    BaseAppUtil.installApk(this, file);
                    listenerInstall(_adBean.dappPkgName);
                }
            }
        }
    }
}
