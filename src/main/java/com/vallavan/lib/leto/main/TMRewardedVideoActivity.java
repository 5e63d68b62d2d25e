/*
 * Plays a rewarded video ad full screen and, when the ad's action type is 2, walks the user
 * through downloading, installing and opening the advertised app, reporting each step to the ad
 * and task reporting helpers. start launches the activity for request code 112 with the ad bean
 * and configs as extras; onCreate reads them, and initView binds the views, builds the download
 * and progress listeners, derives the starting status from install state and the apk file, then
 * hands off to initWebView to start playback. A CountDownTimer and a one-second Timer post
 * messages to the main-thread handler, which updates the time view until it turns into a close
 * button; clicking it fills result extras and finishes. The fields taskStatus, isEnd, isPause and
 * currentTickTime are shared across listeners, lifecycle callbacks and the handler, so their order
 * of updates matters.
 */
package com.vallavan.lib.leto.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.vallavan.lib.leto.api.ad.AdDotManager;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.leto.widget.ModalDialog;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.bean.IntegralWallInfo;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.dialog.TMRewardDialog;
import com.pelnefen.game.base.listener.IGlideLoadListener;
import com.pelnefen.game.base.listener.IProgressListener;
import com.pelnefen.game.base.statistic.IntegralTaskReportManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.FileUtil;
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
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Full-screen host for one ad: video playback plus either a landing-page WebView or a
 * download/install/open panel.
 */
public class TMRewardedVideoActivity extends AppCompatActivity {
	public final static String TAG = TMRewardedVideoActivity.class.getSimpleName();
	MgcAdBean _adBean;
	AdConfig _adConfig;
	AppConfig _appConfig;
	int _adPlatformId;
	VideoView _videoView;
	private TextView _timeView;
	private CheckBox _voiceView;
	/**
	 * Copied into every IntegralWallInfo report, so it reflects the state found when the view was
	 * set up, not later progress.
	 */
	int _apkStatus = 0; // 0: null  1: apk exist  2: installed
	WebView _webView;
	String _apkFile;
	String _apkTempFile;
	String _ckey;
	String _gameId;
	IProgressListener _progressListener;
	View.OnClickListener _downloadListener;
	ProgressBar _progressBar;
	private ImageView _appIconView;
	private TextView _appNameLabel, _appDescLabel, _downloadLabel;
	FrameLayout _donwloadView;
	View _downloadView, _installView, _openView, _getRewardView;
	View _downloadRight, _installLeft, _installRight, _openLeft, _openRight, _getRewardLeft;
	LinearLayout tmDownloadView;
	int _integralWallType;
	/**
	 * Starting status, set once per initView: 1 nothing present, 2 apk file present, 3 app
	 * installed; it is sent back as the "status" result extra.
	 */
	private int initStatus = 1;//初始状态
	/**
	 * Evaluated at construction, so it starts as 1; initView then copies initStatus into it, and
	 * the download, install and resume paths move it to 2, 3 or 4.
	 */
	int taskStatus = initStatus;
	boolean isOpenApp = false;
	boolean isDownLoading = false;
	CountDownTimer mCountDownTimer;
	/**
	 * Remaining play time in milliseconds; the countdown, the tap-to-pause handler and the
	 * seek-resume path all read and write it to keep the countdown aligned with the video
	 * position.
	 */
	long currentTickTime;
	/**
	 * Keeps the ad click report from the download button to one per activity instance, since that
	 * listener can fire many times.
	 */
	boolean hasTMClickReported = false;
	/**
	 * Request code for the unknown-sources settings screen; onActivityResult retries the install
	 * only when this code comes back.
	 */
	int REQUEST_CODE_APP_INSTALL = 9;
	int playType = 1;
	long playTime = 0;
	long duration;
	boolean isStart = false;
	boolean isPause = false;
	boolean isEnd = false;
	boolean isPrepared = false;
	private Timer timer = null;
	private boolean isShowed = false;
	/**
	 * Time the advertised app was opened; onResume compares against it with a 5000 ms threshold.
	 */
	long _openTimeStamp;
	/**
	 * Set on any click of the download area; decides whether closing returns type 3 with mCoinNum
	 * or type 1 with no reward.
	 */
	private boolean hasRedPackReward;
	/**
	 * Reward amount rolled by getRewardCoin in initView; it is still 0 if onCreate finishes early.
	 */
	private int mCoinNum;

	/**
	 * Does nothing for a non-positive time, which is how an exhausted countdown stays stopped; any
	 * running timer is cancelled first so at most one countdown is active.
	 */
	public void startCountDownTime(long time) {
		if (time <= 0) {
			return;
		}

		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}

		mCountDownTimer = new CountDownTimer(time, 1000) {
			@Override
			public void onTick(long currentTime) {
				// Kept current so a pause can later restart the countdown from the remaining time
				// rather than the full duration.
				currentTickTime = currentTime;
				// Integer division truncates, so 14999 ms left shows as 14 seconds.
				int remainTime = (int) (currentTime / 1000);
				LetoTrace.d("count down", "======remainTime=====" + remainTime);
				// The UI text is updated through the handler so all time-view changes go through
				// one switch.
				Message msg = new Message();
				msg.what = VIDEO_TICK_MSG;
				msg.obj = remainTime;
				handler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				currentTickTime = 0;
				// Clearing the remaining time lets VIDEO_PLAY_MSG treat a later resume as a
				// restart from the beginning.
				handler.sendEmptyMessageDelayed(VIDEO_END_MSG, 0);
			}
		};
		mCountDownTimer.start();  //开启
	}

	@Keep
	public static void start(Context context, AdConfig adConfig, MgcAdBean adBean, AppConfig appConfig, int adPlatformId) {
		Intent intent = new Intent(context, TMRewardedVideoActivity.class);
		intent.putExtra("mgc_ad_bean", adBean);
		intent.putExtra("ad_config", adConfig);
		intent.putExtra("app_config", appConfig);
		intent.putExtra("ad_platform_id", adPlatformId);
		((Activity) context).startActivityForResult(intent, 112);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		outState.putSerializable("mgc_ad_bean", _adBean);
		outState.putParcelable("ad_config", _adConfig);
		outState.putParcelable("app_config", _appConfig);
		outState.putInt("ad_platform_id", _adPlatformId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(MResource.getIdByName(this, "R.layout.leto_activity_tm_rewarded_video"));
		initView();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LetoTrace.d(TAG, "onCreate");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#ffffff"));
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


		Bundle bundle = getIntent().getExtras();
		_adBean = (MgcAdBean) bundle.getSerializable("mgc_ad_bean");
		// Without an ad bean nothing can be shown, so the activity returns result 0 and type 0 at
		// once; the reward extra is still the default 0 here.
		if (_adBean == null) {
			LetoTrace.d(TAG, "force to finish");
			Intent intent = new Intent();
			intent.putExtra("result", 0);
			intent.putExtra("status", initStatus);
			intent.putExtra("type", 0);
			intent.putExtra("reward", mCoinNum);
			setResult(112, intent);
			finish();
			return;
		}
		_adConfig = bundle.getParcelable("ad_config");
		_appConfig = bundle.getParcelable("app_config");
		_adPlatformId = bundle.getInt("ad_platform_id");

		// Any orientation value other than "portrait" gives landscape; _appConfig must be present
		// at this point.
		if (_appConfig.getRequestedOrientation().equals("portrait"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(MResource.getIdByName(this, "R.layout.leto_activity_tm_rewarded_video"));
		initView();
	}

	/**
	 * Only reached for ads whose action type is not 2, where the landing page is loaded into the
	 * WebView instead of showing the download panel.
	 */
	private void webviewInit() {
		_webView.getSettings().setLoadsImagesAutomatically(true);
		_webView.getSettings().setDefaultTextEncodingName("UTF-8");
		_webView.getSettings().setAllowFileAccess(true);
		_webView.getSettings().setAllowFileAccessFromFileURLs(true);
		_webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		_webView.getSettings().setBuiltInZoomControls(true);
		_webView.getSettings().setDisplayZoomControls(false);
		_webView.getSettings().setSupportMultipleWindows(false);

		_webView.getSettings().setAppCacheEnabled(true);
		_webView.getSettings().setDomStorageEnabled(true);  //开启 DOM storage API 功能 
		_webView.getSettings().setDatabaseEnabled(true); // 开启 database storage API 功能
		_webView.getSettings().setJavaScriptEnabled(true);   //设置 WebView 是否支持 JavaScript。

		_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_webView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
		_webView.getSettings().setGeolocationEnabled(true);  //启用地理定位
		_webView.getSettings().setUseWideViewPort(true);   //让html自适应屏幕
		_webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		_webView.getSettings().setBlockNetworkImage(false);
		_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
		_webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND); //support Plugin
		_webView.setVerticalScrollBarEnabled(false);//垂直不显示
		_webView.setHorizontalScrollBarEnabled(false);//水平不显示
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			_webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Installing a WebViewClient whose overrides defer to the base class keeps link navigation
		// inside this WebView instead of handing it to a browser.
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	public void initView() {
		// Without an app config a timestamp stands in as the client key and _gameId stays null in
		// every report.
		if (_appConfig == null) {
			_ckey = String.valueOf(System.currentTimeMillis());
		} else {
			_ckey = _appConfig.mClientKey;
			_gameId = _appConfig.getAppId();
		}
		mCoinNum = getRewardCoin();
		_webView = (WebView) findViewById(MResource.getIdByName(this, "R.id.webview"));
		tmDownloadView = (LinearLayout) findViewById(MResource.getIdByName(this, "R.id.tmDownloadView"));
		_videoView = (VideoView) findViewById(MResource.getIdByName(this, "R.id.videoView"));
		_timeView = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_time"));
		_voiceView = (CheckBox) findViewById(MResource.getIdByName(this, "R.id.cb_voice"));
		_appIconView = (ImageView) findViewById(MResource.getIdByName(this, "R.id.app_icon"));
		_appNameLabel = (TextView) findViewById(MResource.getIdByName(this, "R.id.app_name"));
		_appDescLabel = (TextView) findViewById(MResource.getIdByName(this, "R.id.app_desc"));
		_donwloadView = (FrameLayout) findViewById(MResource.getIdByName(this, "R.id.donwloadLayout"));
		_downloadLabel = (TextView) findViewById(MResource.getIdByName(this, "R.id.btn_download"));
		_progressBar = (ProgressBar) findViewById(MResource.getIdByName(this, "R.id.progressBar"));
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
		// The time view doubles as the close button; clicks do nothing until isEnd is set by
		// playback completion or the countdown's end message.
		_timeView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
			@Override
			public boolean onClicked() {
				if (isEnd) {
					// Download-type ads decide here whether to leave directly or first offer the
					// reward dialog.
					if (_adBean.adActionType == 2) {
						// While a download runs the user may leave at once, with the reward only
						// if the download area was clicked.
						if (isDownLoading) {
							Intent intent = new Intent();
							intent.putExtra("result", 1);
							intent.putExtra("status", initStatus);
							intent.putExtra("type", hasRedPackReward ? 3 : 1);
							intent.putExtra("reward", hasRedPackReward ? mCoinNum : 0);
							intent.putExtra("rewardStatus", taskStatus);
							setResult(112, intent);
							finish();
							return true;
						}
						// The reward dialog is offered only once; the next close leaves with
						// whatever reward state exists.
						if (isShowed) {
							Intent intent = new Intent();
							intent.putExtra("result", 1);
							intent.putExtra("status", initStatus);
							intent.putExtra("type", hasRedPackReward ? 3 : 1);
							intent.putExtra("reward", hasRedPackReward ? mCoinNum : 0);
							intent.putExtra("rewardStatus", taskStatus);
							setResult(112, intent);
							finish();
							return true;
						}
						// App was already installed when the screen opened.
						if (initStatus == 3) {//已安装
							if (hasRedPackReward) {
								Intent intent = new Intent();
								intent.putExtra("result", 1);
								intent.putExtra("status", initStatus);
								intent.putExtra("type", hasRedPackReward ? 3 : 1);
								intent.putExtra("reward", hasRedPackReward ? mCoinNum : 0);
								intent.putExtra("rewardStatus", taskStatus);
								setResult(112, intent);
								finish();
							} else {
								// The dialog's positive button simulates a click on the download
								// area, which sets hasRedPackReward and opens, installs or
								// downloads; the negative button leaves without reward.
								if (isShowRewardDialog()) {
									TMRewardDialog dialog = new TMRewardDialog(TMRewardedVideoActivity.this, MResource.getIdByName(TMRewardedVideoActivity.this, "R.layout.leto_tm_reward_dialog"), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_NEGATIVE) {
												Intent intent = new Intent();
												intent.putExtra("result", 1);
												intent.putExtra("status", initStatus);
												intent.putExtra("type", 1);
												intent.putExtra("reward", 0);
												intent.putExtra("rewardStatus", taskStatus);
												setResult(112, intent);
												finish();
											} else if (which == DialogInterface.BUTTON_POSITIVE) {
												_donwloadView.callOnClick();
											}
										}
									});
									dialog.show();
									isShowed = true;
								} else {
									Intent intent = new Intent();
									intent.putExtra("result", 1);
									intent.putExtra("status", initStatus);
									intent.putExtra("type", 1);
									intent.putExtra("reward", 0);
									intent.putExtra("rewardStatus", taskStatus);
									setResult(112, intent);
									finish();
								}
							}
						} else {
							// Same dialog flow as the installed case, used when the app was not
							// installed at start.
							if (isShowRewardDialog()) {
								TMRewardDialog dialog = new TMRewardDialog(TMRewardedVideoActivity.this, MResource.getIdByName(TMRewardedVideoActivity.this, "R.layout.leto_tm_reward_dialog"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_NEGATIVE) {
											Intent intent = new Intent();
											intent.putExtra("result", 1);
											intent.putExtra("status", initStatus);
											intent.putExtra("type", 1);
											intent.putExtra("reward", 0);
											intent.putExtra("rewardStatus", taskStatus);
											setResult(112, intent);
											finish();
										} else if (which == DialogInterface.BUTTON_POSITIVE) {
											_donwloadView.callOnClick();
										}
									}
								});
								dialog.show();
								isShowed = true;
							} else {
								Intent intent = new Intent();
								intent.putExtra("result", 1);
								intent.putExtra("status", initStatus);
								intent.putExtra("type", 1);
								intent.putExtra("reward", 0);
								intent.putExtra("rewardStatus", taskStatus);
								setResult(112, intent);
								finish();
							}

						}
					} else {
						// Ads that are not download-type always close with type 1 and no reward.
						Intent intent = new Intent();
						intent.putExtra("result", 1);
						intent.putExtra("status", initStatus);
						intent.putExtra("type", 1);
						intent.putExtra("reward", 0);
						intent.putExtra("rewardStatus", taskStatus);
						setResult(112, intent);
						finish();
					}
				}
				return true;
			}
		});
		// Icon drawn with a corner radius of 18.
		GlideUtil.loadRoundedCorner(this, _adBean.adIcon, _appIconView, 18);
		_appNameLabel.setText(_adBean.adSubtitle);
		_appDescLabel.setText(_adBean.adTitle);
		_progressBar.setVisibility(View.GONE);

		// One listener drives the whole task by taskStatus: 3 opens the app, 2 installs the saved
		// apk, any other value, including 4, starts a download.
		_downloadListener = new ClickGuard.GuardedOnClickListener() {
			@Override
			public boolean onClicked() {
				hasRedPackReward = true;
				if (!hasTMClickReported) {
					AdManager.getInstance().reportTmVideoAdClick(TMRewardedVideoActivity.this);
					hasTMClickReported = true;
				}

				if (taskStatus == 3) {// 立即打开
					BaseAppUtil.openAppByPackageName(TMRewardedVideoActivity.this, _adBean.dappPkgName);
					isOpenApp = true;
					// The timestamp lets onResume tell a quick return (under 5 s) from a longer
					// stay in the opened app.
					_openTimeStamp = System.currentTimeMillis();
					AdManager.getInstance().reportTmAdAppActive(TMRewardedVideoActivity.this);

					IntegralWallInfo info = new IntegralWallInfo(_adBean.dappName, _adBean.dappPkgName, _apkStatus);
					IntegralTaskReportManager.sendOpenApp(TMRewardedVideoActivity.this, _ckey, _gameId, _integralWallType, info, _adPlatformId);
				} else if (taskStatus == 2) {
					isOpenApp = false;
					File file = new File(_apkFile);
					if (file.exists()) {
						setStatus(2);
						_downloadLabel.setText("安装");
						// On Android 8.0 and later, installing needs the unknown-sources
						// permission; the settings screen is opened and the install resumes in
						// onActivityResult.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
								!BaseAppUtil.isHasInstallPermissionWithO(TMRewardedVideoActivity.this)) {
							Toast.makeText(TMRewardedVideoActivity.this, "请开启安装应用权限", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
							startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
							return true;
						}
						BaseAppUtil.installApk(TMRewardedVideoActivity.this, new File(_apkFile));
						listenerInstall(_adBean.dappPkgName);
					}

				} else {
					isOpenApp = false;
					if (NetUtil.isNetWorkConneted(TMRewardedVideoActivity.this)) {
						// Off Wi-Fi, the download waits for confirmation in a dialog; the left
						// button only closes it.
						if (!NetUtil.getNetworkType(TMRewardedVideoActivity.this).equalsIgnoreCase("wifi")) {
							ModalDialog dialog = new ModalDialog(TMRewardedVideoActivity.this);
							dialog.setMessage("您现在处于非WIFI环境下，下载将消耗一定流量，是否继续？");
							dialog.setLeftButton("取消", null);
							dialog.setRightButton("确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									_progressBar.setVisibility(View.VISIBLE);
									// Clearing the click listener blocks a second download; the
									// progress listener puts it back on completion or abort.
									_donwloadView.setOnClickListener(null);
									downloadApk(TMRewardedVideoActivity.this, _adBean.alternateClickUrl, _progressListener);
									AdManager.getInstance().reportTmAdAppDownloadStart(TMRewardedVideoActivity.this);
									IntegralWallInfo info = new IntegralWallInfo(_adBean.dappName, _adBean.dappPkgName, _apkStatus);
									IntegralTaskReportManager.sendDownloadStart(TMRewardedVideoActivity.this, _ckey, _gameId, _integralWallType, info, _adPlatformId);
								}

							});
							dialog.setMessageTextColor("#666666");
							dialog.setMessageTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
							dialog.setLeftButtonTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
							dialog.setRightButtonTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
							dialog.setLeftButtonTextColor("#999999");
							dialog.setRightButtonTextColor("#FF9500");
							dialog.show();
						} else {
							_progressBar.setVisibility(View.VISIBLE);
							_donwloadView.setOnClickListener(null);
							downloadApk(TMRewardedVideoActivity.this, _adBean.alternateClickUrl, _progressListener);
							AdManager.getInstance().reportTmAdAppDownloadStart(TMRewardedVideoActivity.this);
							IntegralWallInfo info = new IntegralWallInfo(_adBean.dappName, _adBean.dappPkgName, _apkStatus);
							IntegralTaskReportManager.sendDownloadStart(TMRewardedVideoActivity.this, _ckey, _gameId, _integralWallType, info, _adPlatformId);
						}
					} else {
						ToastUtil.s(TMRewardedVideoActivity.this, "网络不通，请检查网络后重试.");
					}
				}
				return true;
			}
		};
		// Download callbacks come from the HTTP client's thread, so each update is posted to the
		// main looper before touching views.
		_progressListener = new IProgressListener() {
			@Override
			public void onProgressUpdate(final long progress, final long downloaded, final long total) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						LetoTrace.d(TAG, "progress: " + progress);
						try {
							_progressBar.setProgress((int) progress);
							_downloadLabel.setText(progress + "%");
							// With a known content length 100 arrives after the last chunk;
							// without one, downloadApk sends a final 100 itself. Only then is the
							// temp file renamed to the final apk path and the install started.
							if (progress == 100) {
								FileUtil.renameFile(_apkTempFile, _apkFile);
								AdManager.getInstance().reportTmAdAppDownloadSucceed(TMRewardedVideoActivity.this, _apkFile);

								IntegralWallInfo info = new IntegralWallInfo(_adBean.dappName, _adBean.dappPkgName, _apkStatus);
								IntegralTaskReportManager.sendDownloadSucceed(TMRewardedVideoActivity.this, _ckey, _gameId, _integralWallType, info, _adPlatformId);
								_donwloadView.setOnClickListener(_downloadListener);
								if (new File(_apkFile).exists()) {
									// Moves the task to the install step before the permission
									// check, so a return from settings finds status 2.
									taskStatus = 2;
									setStatus(taskStatus);
									_downloadLabel.setText("安装");
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
											!BaseAppUtil.isHasInstallPermissionWithO(TMRewardedVideoActivity.this)) {
										Toast.makeText(TMRewardedVideoActivity.this, "请开启安装应用权限", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
										startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
										return;
									}
									BaseAppUtil.installApk(TMRewardedVideoActivity.this, new File(_apkFile));
									listenerInstall(_adBean.dappPkgName);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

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

		// Both paths are derived from the download URL, so the same ad finds a previously finished
		// apk on a later visit.
		_apkFile = FileConfig.getApkFilePath(this, _adBean.alternateClickUrl);
		_apkTempFile = FileConfig.getApkFileTempPath(this, _adBean.alternateClickUrl);

		// Starting state: installed gives 3 with apk status 2, an existing apk file gives 2 with
		// apk status 1, otherwise 1 with apk status 0.
		if (BaseAppUtil.isInstallApp(this, _adBean.dappPkgName)) {
			initStatus = 3;
			_apkStatus = 2;
		} else if (new File(_apkFile).exists() && !BaseAppUtil.isInstallApp(this, _adBean.dappPkgName)) {
			initStatus = 2;
			_apkStatus = 1;
		} else {
			initStatus = 1;
			_apkStatus = 0;
		}
		// taskStatus advances during the flow while initStatus keeps the starting state for the
		// result extras.
		taskStatus = initStatus;
		setStatus(taskStatus);

		// Show and click reports are sent each time the views are set up, before any user action.
		AdManager.getInstance().reportTmVideoAdShow(this);
		AdManager.getInstance().reportTmVideoAdClick(this);
		AdDotManager.showDot(_adBean.mgcClickReportUrl, null);

		initWebView();

	}

	/**
	 * Chooses between the download panel and the landing page, wires the mute toggle and all video
	 * listeners, then starts playback.
	 */
	public void initWebView() {
		LetoTrace.d(TAG, "adBean = " + new Gson().toJson(_adBean));
		if (_adBean.adActionType == 2) {
			_webView.setVisibility(View.GONE);
			tmDownloadView.setVisibility(View.VISIBLE);
		} else {
			webviewInit();
			_webView.setVisibility(View.VISIBLE);
			tmDownloadView.setVisibility(View.GONE);
			_webView.loadUrl(_adBean.alternateClickUrl);
		}
		_voiceView.setButtonDrawable(MResource.getIdByName(this, "R.drawable.leto_voice_open"));
		_voiceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means muted: volume 0 and the closed-voice icon; unchecked restores
				// volume 1.
				if (isChecked) {
					setVolume(0, _videoView);
					_voiceView.setButtonDrawable(MResource.getIdByName(TMRewardedVideoActivity.this, "R.drawable.leto_voice_close"));
				} else {
					setVolume(1, _videoView);
					_voiceView.setButtonDrawable(MResource.getIdByName(TMRewardedVideoActivity.this, "R.drawable.leto_voice_open"));
				}
			}
		});
		_videoView.setVideoPath(_adBean.video.videourl);
		// Bean duration is in seconds, so 30 becomes 30000 ms; onPrepared replaces it with the
		// player's real duration unless playback was paused first.
		duration = _adBean.video.duration * 1000L;
		// The preview image covers the video until playback starts; the end image is only
		// preloaded here so startPlay can show it without waiting.
		if (_adBean.video.ext != null && !isDestroyed()) {
			if (!TextUtils.isEmpty(_adBean.video.ext.preimgurl)) {
				GlideUtil.loadImageResource(this, _adBean.video.ext.preimgurl, new IGlideLoadListener() {
					@Override
					public void onResourceReady(android.graphics.drawable.Drawable resource) {
						_videoView.setBackground(resource);
					}
				});
			}
			if (!TextUtils.isEmpty(_adBean.video.ext.endimgurl)) {
				GlideUtil.load(this, _adBean.video.ext.endimgurl);
			}
		}

		_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				LetoTrace.d("videoView", "onPrepared ############### duration =" + mp.getDuration());
				isPrepared = true;
				// On a fresh start the countdown and the one-second Timer begin here; when paused,
				// the seek-complete listener starts them instead after resuming.
				if (!isPause) {
					duration = mp.getDuration();

					currentTickTime = duration;
					_videoView.setBackground(null);
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(VIDEO_MSG);
						}
					}, 0, 1000);
					startCountDownTime(currentTickTime);
				}


				// Completes the resume path begun by startPlay: VIDEO_PLAY_MSG seeks, and here
				// playback restarts with a countdown of what is left, for example 30000 ms
				// duration at position 12000 gives 18000.
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						if (isPause) {
							int currentPosition = mp.getCurrentPosition();
							LetoTrace.d("videoView", "getCurrentPosition = " + currentPosition);
							_videoView.start();
							isStart = true;
							isPause = false;

							currentTickTime = duration - currentPosition;
							startCountDownTime(currentTickTime);

							_videoView.setBackground(null);
							// A cancelled Timer cannot be rescheduled, so a new one is created on
							// every resume.
							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									handler.sendEmptyMessage(VIDEO_MSG);
								}
							}, 0, 1000);
						}
					}
				});

				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// onDestroy clears _adBean, so a completion arriving after destroy is
						// ignored.
						if (_adBean == null || _adBean.video == null) {
							return;
						}
						playTime += 1;
						playType = 3;
						isStart = false;
						isPause = false;
						// Completion only sets flags; the close label appears on the next
						// VIDEO_MSG or on the countdown's end message.
						isEnd = true;
					}

				});
				mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
					}
				});
			}
		});
		_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					ToastUtil.s(TMRewardedVideoActivity.this, "网络服务错误");
				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
					if (extra == MediaPlayer.MEDIA_ERROR_IO) {
						ToastUtil.s(TMRewardedVideoActivity.this, "网络文件错误");
					} else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
						ToastUtil.s(TMRewardedVideoActivity.this, "网络超时");
					}
				}
				// Returning false leaves the error to VideoView's own default handling after the
				// toast.
				return false;
			}
		});
		// Tapping the video toggles pause; the remaining time is saved so a later tap restarts the
		// countdown from it, e.g. 30000 ms duration at 12000 ms played leaves 18000.
		_videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_videoView.isPlaying()) {
					LetoTrace.i("VideoView", "getCurrentPosition:" + _videoView.getCurrentPosition());
					currentTickTime = duration - _videoView.getCurrentPosition();
					if (mCountDownTimer != null) {
						mCountDownTimer.cancel();
					}
					isPause = true;
					_videoView.pause();
				} else {
					_videoView.setBackground(null);
					if (mCountDownTimer != null) {
						mCountDownTimer.cancel();
					}
					// startCountDownTime ignores a non-positive time, so once the countdown has
					// run out a tap resumes the video without restarting it.
					startCountDownTime(currentTickTime);
					_videoView.start();
					isPause = false;
				}
			}
		});
		//视频缓冲开始与结束时回调
		_videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					LetoTrace.d("videoView", "onInfo  = start ");
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					LetoTrace.d("videoView", "onInfo  = end ");
				}

				return false;
			}
		});
		// Resets play counters and primes the remaining time with the bean duration until the
		// player reports the real one.
		playTime = 0;
		playType = 1;
		currentTickTime = duration;//视频总长
		isStart = true;
		_videoView.start();

	}

	/**
	 * VideoView has no volume API, so its private mMediaPlayer field is read by reflection; any
	 * failure, such as a missing field or a player not yet created, is swallowed and the volume
	 * stays unchanged.
	 */
	public void setVolume(float volume, Object obj) {
		try {
			Class classRef = Class.forName("android.widget.VideoView");
			Field mediaPlayerField = classRef.getDeclaredField("mMediaPlayer");
			mediaPlayerField.setAccessible(true);
			MediaPlayer mediaPlayer = (MediaPlayer) mediaPlayerField.get(obj);
			mediaPlayer.setVolume(volume, volume);
		} catch (Exception e) {
		}
	}

	/**
	 * VIDEO_PLAY_MSG comes from startPlay, VIDEO_MSG from the one-second Timer, and VIDEO_TICK_MSG
	 * and VIDEO_END_MSG from the countdown.
	 */
	private final static int VIDEO_MSG = 10081;
	private final static int VIDEO_PLAY_MSG = 10082;
	private final static int VIDEO_END_MSG = 10083;
	private final static int VIDEO_TICK_MSG = 10084;

	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main looper; the Timer thread and the countdown both post here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case VIDEO_PLAY_MSG:
					if (_videoView != null) {
						LetoTrace.d("videoView", "seekTo " + currentTickTime + "###############");
						// A remaining time of 0 means the countdown finished or never ran, so
						// playback restarts from the beginning; otherwise the elapsed position is
						// sought and the seek-complete listener resumes.
						if (currentTickTime == 0) {
							_videoView.seekTo(0);
							_videoView.start();
							isStart = true;
						} else {
							_videoView.setBackground(null);
							// Elapsed position is duration minus remaining, e.g. 30000 - 18000 =
							// 12000 ms; it is clamped at 0 when the remaining time exceeds the
							// duration.
							int currentPosition = (int) duration - (int) currentTickTime;
							if (currentPosition < 0) {
								currentPosition = 0;
							}
							_videoView.seekTo(currentPosition);
						}
					}
					break;
				case VIDEO_MSG:
					if (_videoView != null) {
						LetoTrace.d("videoView", "VIDEO_MSG   duration：" + _videoView.getCurrentPosition());
						// The per-second message only acts once playback has ended: it shows the
						// close label and stops the Timer.
						if (isEnd == true) {
							if (_timeView != null) {
								_timeView.setVisibility(View.VISIBLE);
								_timeView.setText("关闭");
							}

							if (timer != null) {
								timer.cancel();
							}
						}
					}
					break;
				case VIDEO_TICK_MSG:
					int remainTime = (int) msg.obj;
					if (_timeView != null) {
						_timeView.setVisibility(View.VISIBLE);
						_timeView.setText(remainTime + "s");
					}
					break;

				case VIDEO_END_MSG:
					if (_timeView != null) {
						_timeView.setVisibility(View.VISIBLE);
						_timeView.setText("关闭");
						// isEnd is set only when the time view exists, so the close click handler
						// depends on the view being bound.
						isEnd = true;
					}

					if (timer != null) {
						timer.cancel();
					}
					break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// When onCreate finished early there is no ad and nothing to pause.
		if (_adBean == null) {
			return;
		}
		if (isPlaying()) {
			pausePlay();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LetoTrace.d(TAG, "onResume");
		if (_adBean != null) {
			if (isOpenApp) {
				// After opening the advertised app, returning within 5000 ms keeps status 3, later
				// moves it to 4; e.g. opened at T and resumed at T+8000 gives 4.
				if (taskStatus == 3) {
					long intervalTime = System.currentTimeMillis() - _openTimeStamp;
					if (intervalTime < 5000) {
						taskStatus = 3;
					} else {
						taskStatus = 4;
					}
					// setStatus has no case for 4, so the label stays as it was.
					setStatus(taskStatus);
				}
			} else {
				// Only refreshes the label for the current status; the move to 3 after an install
				// is done by the install receiver.
				if (BaseAppUtil.isInstallApp(this, _adBean.dappPkgName)) {
					setStatus(taskStatus);
				}
			}
		}
		// Resuming is skipped until the player has prepared at least once, since the seek path
		// needs a prepared player.
		if (isPrepared) {
			startPlay();
		}
	}

	public void startPlay() {
		if (_videoView != null) {
			if (!_videoView.isPlaying()) {
				// While stopped, the end image covers the video until the seek completes and the
				// seek-complete listener clears the background.
				if (_adBean.video.ext != null && !isDestroyed()) {
					GlideUtil.loadImageResource(this, _adBean.video.ext.endimgurl, new IGlideLoadListener() {
						@Override
						public void onResourceReady(android.graphics.drawable.Drawable resource) {
							_videoView.setBackground(resource);
						}
					});
				}
				// Setting isPause after posting the seek is what makes the seek-complete listener
				// treat it as a resume; the 10 ms delay lets this method finish first.
				handler.sendEmptyMessageDelayed(VIDEO_PLAY_MSG, 10);
				isPause = true;
				// Reapplies the mute state from the checkbox when resuming.
				if (_voiceView != null) {
					if (_voiceView.isChecked()) {
						setVolume(0, _videoView);
						_voiceView.setButtonDrawable(MResource.getIdByName(TMRewardedVideoActivity.this, "R.drawable.leto_voice_close"));
					} else {
						setVolume(1, _videoView);
						_voiceView.setButtonDrawable(MResource.getIdByName(TMRewardedVideoActivity.this, "R.drawable.leto_voice_open"));
					}
				}
			} else {//广告播放中
				if (_adBean != null && _adBean.video != null && _adBean.video.ext != null && !TextUtils.isEmpty(_adBean.video.ext.endimgurl) && !isDestroyed()) {
					GlideUtil.loadImageResource(this, _adBean.video.ext.preimgurl, new IGlideLoadListener() {
						@Override
						public void onResourceReady(android.graphics.drawable.Drawable resource) {
							if (_videoView != null) {
								_videoView.setBackground(resource);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Stops the video, the countdown and the one-second Timer together so no tick arrives while
	 * paused; the resume path creates a new Timer.
	 */
	public void pausePlay() {
		try {
			if (_videoView != null && _videoView.isPlaying()) {
				_videoView.pause();
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
				}
				isPause = true;
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
			}
		} catch (Exception e) {
		}
	}

	public boolean isPlaying() {
		if (_videoView != null)
			return _videoView.isPlaying();
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		LetoTrace.d(TAG, "onStart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LetoTrace.d(TAG, "onDestroy");
		_progressListener = null;
		_adBean = null;
		if (installBroadcastReceiver != null) {
			try {
				unregisterReceiver(installBroadcastReceiver);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only statuses 1, 2 and 3 have labels; any other value leaves the current text.
	 */
	public void setStatus(int status) {
		switch (status) {
			case 1:
				_downloadLabel.setText("立即下载");
				break;
			case 2:
				_downloadLabel.setText("安装");
				break;
			case 3:
				_downloadLabel.setText("打开");
				break;
		}
	}

	/**
	 * Streams the apk into the temp path, deleting any earlier temp file first, and reports
	 * progress through the listener; the rename to the final path happens in the listener at 100%.
	 */
	public void downloadApk(Context ctx, final String downloadUrl, final IProgressListener listener) {
		isDownLoading = true;
		if (new File(_apkTempFile).exists()) {
			new File(_apkTempFile).delete();
		}
		try {
			Map<String, String> maps = OkHttpUtil.parseJsonToMap(null);
			Headers headers = Headers.of(maps);
			Request request = new Request.Builder().headers(headers).url(downloadUrl).build();
			OkHttpUtil.downLoadFile(request, new okhttp3.Callback() {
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
					// A failed response or one without a body aborts without writing anything.
					if (null != response && response.isSuccessful() && response.body() != null) {
						InputStream is = null;
						byte[] buf = new byte[4096];
						int len = 0;
						FileOutputStream fos = null;
						File file;
						try {
							file = new File(_apkTempFile);
							is = response.body().byteStream();
							fos = new FileOutputStream(file);
							long total = response.body().contentLength();
							long sum = 0;
							while ((len = is.read(buf)) >= 0) {
								fos.write(buf, 0, len);
								sum += len;
								// Percentage of bytes written, e.g. 50000 of 200000 gives 25;
								// without a content length every chunk reports 0.
								int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
								if (listener != null) {
									listener.onProgressUpdate(progress, sum, total);
								}
							}
							fos.flush();
							// without a content length the end of the stream is the 100%
							if (total <= 0 && listener != null) {
								listener.onProgressUpdate(100, sum, sum);
							}

						} catch (IOException e) {
							if (listener != null) {
								listener.abort();
							}
						} finally {
							// Clears the downloading flag and closes both streams whether the copy
							// finished or failed.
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
		} catch (Exception e) {
			isDownLoading = false;
			e.printStackTrace();
			if (listener != null) {
				listener.abort();
			}
		}
	}

	/**
	 * Non-null while an install listener is registered; it is cleared once the expected package
	 * arrives.
	 */
	BroadcastReceiver installBroadcastReceiver;

	public void listenerInstall(final String packageName) {
		// Only one install listener at a time; repeated install attempts reuse the registered one.
		if (installBroadcastReceiver != null) {
			return;
		}
		// 广播接收者，安装结束后，接收消息，进行界面跳转
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");

		installBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				LetoTrace.d(TAG, "recv: install");
				// Package broadcasts carry a URI such as package:com.example.app, whose
				// scheme-specific part is the package name; broadcasts for other packages are
				// ignored.
				if (intent.getData() == null || !packageName.equals(intent.getData().getSchemeSpecificPart())) {
					return;
				}
				try {
					// Unregisters on the first match so the open and reports happen once per
					// install.
					unregisterReceiver(installBroadcastReceiver);
					installBroadcastReceiver = null;
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				try {
					// Reports the install, opens the app and moves the task to status 3; errors
					// here, including a bean cleared by onDestroy, are caught and logged.
					AdManager.getInstance().reportTmAdAppInstallSucceed(TMRewardedVideoActivity.this);

					IntegralWallInfo info = new IntegralWallInfo(_adBean.dappName, _adBean.dappPkgName, _apkStatus);
					IntegralTaskReportManager.sendInstallSucceed(TMRewardedVideoActivity.this, _ckey, _gameId, _integralWallType, info, _adPlatformId);
					BaseAppUtil.openAppByPackageName(TMRewardedVideoActivity.this, packageName);
					IntegralTaskReportManager.sendOpenApp(TMRewardedVideoActivity.this, _ckey, _gameId, _integralWallType, info, _adPlatformId);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the unknown-sources settings with RESULT_OK retries the install if the
		// apk file is still there.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_APP_INSTALL) {
			if (!TextUtils.isEmpty(_apkFile)) {
				File apkFile = new File(_apkFile);
				if (apkFile != null && apkFile.exists()) {
					BaseAppUtil.installApk(this, apkFile);
					listenerInstall(_adBean.dappPkgName);
				}
			}

		}

	}

	@Override
	public void onBackPressed() {
		LetoTrace.d(TAG, "onBackPressed ");
	}

	//取决定获取哪个奖励的随机数
	private int getRewardCoin() {
		// Picks a reward between the configured bounds inclusive. Equal bounds return that value
		// directly, so 0 and 0 yields 0; a max of 0 becomes 100; a max below min falls back to 0
		// to 100. For min 10 and max 50, nextInt(41) + 10 gives 10 to 50.
		int max = _adConfig.getHb_max_coins();
		int min = _adConfig.getHb_min_coins();
		if (max == min) {
			return max;
		} else if (max == 0) {
			max = 100;
		}
		if (max < min) {
			max = 100;
			min = 0;
		}
		Random random = new Random();
		int coin = random.nextInt(max - min + 1) + min;
		// A random 0 is raised to 1 so an unequal range never yields a zero reward.
		return coin == 0 ? 1 : coin;
	}

	/**
	 * 判读是否需要弹窗
	 */
	private boolean isShowRewardDialog() {
		// A value of 2 turns the dialog off regardless of the rate.
		int open = _adConfig.getIs_open_hb();
		if (open == 2) {
			return false;
		}

		//弹出比率
		double rate = _adConfig.getHb_rate();


		if (rate == 0) {
			return false;
		}

		// A rate of exactly 0 never shows and exactly 1 always shows; any rate outside 0 to 1
		// leaves needShow true, so the dialog shows.
		if (rate == 1) {
			return true;
		}
		boolean needShow = true;
		//按比率随机弹出
		if (rate < 1 && rate > 0) {
			Random random = new Random();
			int rand = random.nextInt(100);
			// rand is 0 to 99 and the dialog is hidden when rand is at most (1 - rate) * 100; for
			// rate 0.3 values 0 to 70 hide it, so it shows for 29 of 100 draws.
			if (rand <= (1 - rate) * 100) {
				needShow = false;
			} else {
				needShow = true;
			}
		}
		return needShow;

	}
}
