/*
 * Plays a game's rewarded video through the bridge under each ad policy the local test server can
 * serve: an SDK video, an API video dialog, the TM screen, the integral wall screen, fallback
 * chains and the default ad. The tests check the load, hide, foreground and close events the game
 * gets, the reports the server records, and rewards and downloads. start resets the ad engine,
 * waits for it to initialize under the chosen policy, starts game 101 and creates video 1; show
 * then sends RewardedVideoAd_show and settles. tearDown resets the static state that would
 * otherwise carry into the next test.
 */
package com.vallavan.lib.leto.api.ad;

import com.pelnefen.game.base.util.MResource;
import android.widget.VideoView;
import android.view.View;
import android.widget.TextView;
import com.pelnefen.game.base.config.FileConfig;
import android.database.Cursor;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.app.DownloadManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelnefen.game.ad.juliang.JuliangVideoAD;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.IVideoAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.dialog.TMRewardDialog;
import com.pelnefen.game.base.util.GameUtil;
import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.Screens;
import com.vallavan.lib.leto.ShadowGameWebView;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.api.ad.dialog.AdDialog;
import com.vallavan.lib.leto.main.IntegralDownloadTaskActivity;
import com.vallavan.lib.leto.main.TMRewardedVideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import stubserver.AdHandlers;
import stubserver.StubServer;
import stubserver.VideoAdHandlers;

/**
 * A game's rewarded video, through the container's bridge entry as the game calls it, for each
 * kind of video config the server's policy gives; then the load chain's rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class RewardedVideoTest {
    /**
     * Close events the game gets for video 1 when the video was watched to its end or closed
     * early.
     */
    private static final String ENDED = "event onAppRewardedVideoAdClose {\"isEnded\":true,\"adId\":1}";
    private static final String NOT_ENDED = "event onAppRewardedVideoAdClose {\"isEnded\":false,\"adId\":1}";
    private GamePlayer player;
    /**
     * Accumulates everything the game got across sent() calls, so one check can see events from
     * earlier steps.
     */
    private final List<String> lines = new ArrayList<>();

    /** Starts game 101 under the policy file (null: the SDK video of ad_policy.json) and creates video 1. */
    private void start(String policy) throws Exception {
        // Starts the shared test server before reading the policy file from its data.
        StubServer.start();
        start(policy == null ? null : StubServer.data(policy), true);
    }

    private void start(String policyJson, boolean json) throws Exception {
        // AdHandlers serves this JSON as the ad policy.
        AdHandlers.policy = policyJson;
        // Clearing the singleton makes init build a fresh engine that fetches this policy.
        AdManager.mInstance = null;
        AdManager.init(RuntimeEnvironment.getApplication());
        player = new GamePlayer();
        // Init completes asynchronously; up to 300 pumps give it time, and the assertion after
        // fails the test if it never succeeds.
        for (int i = 0; i < 300 && !AdManager.getInstance().initSuccess; i++) {
            GamePlayer.pump();
        }
        assertTrue(AdManager.getInstance().initSuccess);
        // A null result from startGame fails the test with jumpError as the message.
        assertNotNull(player.jumpError, player.startGame("101"));
        assertEquals("createRewardedVideoAd:ok", player.call("createRewardedVideoAd", "{\"adId\":1}").getString("errMsg"));
    }

    @After
    public void tearDown() {
        AdHandlers.policy = null;
        AdManager.mInstance = null;
        VideoAdHandlers.defaultFails = null;
        LoginControl.setSkipAdNum(0); // kept by a static context across tests
    }

    private void show() throws Exception {
        player.call("RewardedVideoAd_show", "{\"adId\":1}");
        // settle lets the show's load chain and its answers run before the test looks.
        player.settle();
    }

    /** What the game got since the last look, kept in lines. */
    private List<String> sent() throws Exception {
        lines.addAll(player.newLines());
        return lines;
    }

    /**
     * Only a dialog that is still showing counts, so a closed latest dialog reads as none.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The video dialog, once it shows (the load chain may take some server answers). */
    private static Dialog videoDialog() {
        // Up to 500 pumps wait for an AdDialog while the chain tries its configs.
        for (int i = 0; i < 500 && !(dialog() instanceof AdDialog); i++) {
            GamePlayer.pump();
        }
        return dialog() instanceof AdDialog ? dialog() : null;
    }

    /** Plays the dialog's video to its end and closes it. */
    private void watchDialog() throws Exception {
        assertNotNull(videoDialog());
        // Waiting 16 seconds lets the video reach its end, so the close below counts as watched.
        player.waitSeconds(16);
        assertTrue(player.tap("关闭"));
        player.settle();
    }

    @Test
    public void sdkVideoPlaysItselfOutAndRewardsTheSignedInUser() throws Exception {
        start(null);
        ThirdUser user = new ThirdUser();
        // A signed-in user with a guid lets the server credit the reward to "g-sdk".
        user.setGuid("g-sdk");
        GameUtil.setThirdUserInfo(RuntimeEnvironment.getApplication(), user);
        show();
        assertTrue(sent().contains("event onAppRewardedVideoAdLoad {\"adId\":1}"));
        player.waitSeconds(16);
        player.settle();
        assertTrue(sent().contains(ENDED));
        // The server records coins per guid; the credit must equal VIDEO_COIN.
        assertEquals(Integer.valueOf(VideoAdHandlers.VIDEO_COIN), VideoAdHandlers.COINS.get("g-sdk"));
        Toast toast = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(0);
        assertEquals("10 | 看视频奖励", Screens.texts(toast.getView()));
    }

    @Test
    public void apiVideoShowsOnceTheGameIsHiddenAndEndsOnlyWhenWatched() throws Exception {
        start("ad_policy_api.json");
        show();
        // The API video is shown over the game, which first hears onAppHide.
        assertTrue(sent().contains("event onAppHide {}"));
        assertTrue(player.tap("关闭")); // before the end: cancelled
        player.settle();
        assertTrue(sent().contains(NOT_ENDED));
        assertFalse(lines.contains(ENDED));

        show();
        watchDialog();
        assertTrue(sent().contains(ENDED));
        // After the watched video, the game also hears onAppEnterForeground.
        assertTrue(lines.contains("event onAppEnterForeground {}"));
        String dots = VideoAdHandlers.DOTS.toString();
        // The server's report log must hold the expose report for ad api-1 and a show report
        // carrying an mgc value.
        assertTrue(dots, dots.contains("third {ev=expose, ad=api-1}") && dots.contains("show {mgc="));
        // Pulls the mgc value out of the show report; it is base64-encoded JSON whose ad_op must
        // be 1.
        String mgc = dots.replaceAll("(?s).*show \\{mgc=([^}]*)\\}.*", "$1");
        assertEquals(1, new JSONObject(new String(Base64.getDecoder().decode(mgc), StandardCharsets.UTF_8)).getInt("ad_op"));
    }

    @Test
    public void eachAdReportGivesBackItsConnection() throws Exception {
        // Each pass queues a 200 answer, sends one report and waits up to 5 seconds for its
        // success callback.
        MockWebServer server = new MockWebServer();
        server.start();
        for (int i = 0; i < 2; i++) {
            server.enqueue(new MockResponse().setBody("{\"code\":200}"));
            final CountDownLatch answered = new CountDownLatch(1);
            AdDotManager.showDot(server.url("/dot").toString(), new DotManagerListener() {
                @Override
                public void onFail() {
                }

                @Override
                public void onSuccess() {
                    answered.countDown();
                }
            });
            assertTrue(answered.await(5, TimeUnit.SECONDS));
        }
        server.takeRequest();
        // getSequenceNumber counts requests on one connection from zero, so a 1 here means the
        // second request went over the first one's connection.
        assertEquals(1, server.takeRequest().getSequenceNumber()); // the second report reuses the connection
        server.shutdown();
    }

    @Test
    public void aClickOnTheAdOpensItsLandingPageOrDownloadsItsApp() throws Exception {
        start("ad_policy_api.json");
        // Registers a browser that resolves the landing page's view intent, so the click has an
        // activity to start.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(StubServer.url() + "ad/landing.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.example.browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        show();
        // Tapping the ad's title text opens its landing page in that browser.
        assertTrue(player.tap("Color Run\nRun through the colours"));
        assertEquals(view.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        player.settle();
        String dots = VideoAdHandlers.DOTS.toString();
        assertTrue(dots, dots.contains("third {ev=click, ad=api-1}") && dots.contains("click {mgc="));
        assertTrue(player.tap("关闭"));

        // Resets the static state and starts again with the policy edited to use the app-download
        // video.
        tearDown();
        start(StubServer.data("ad_policy_api.json").replace("api-video-1", "api-video-app"), true);
        show();
        assertTrue(player.tap("Tile Town\nInstall it"));
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor downloads = dm.query(new DownloadManager.Query());
        assertTrue(downloads.moveToFirst());
        // The download the click queued points at the app on the test server.
        assertEquals(StubServer.url() + "ad/tiletown.apk", downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_URI)));
        player.settle();
        assertTrue(VideoAdHandlers.DOTS.toString().contains("third {ev=download, ad=api-app-1}"));
    }

    @Test
    public void tmVideoScreenEndsWithItsResult() throws Exception {
        start("ad_policy_tm.json");
        show();
        assertTrue(player.openScreen());
        // The TM policy opens its own video activity instead of a dialog.
        assertTrue(player.screen instanceof TMRewardedVideoActivity);
        player.waitSeconds(16);
        assertTrue(player.tap("关闭"));
        // The ended event reaches the game only after the screen closes and the result settles.
        assertTrue(player.closeScreen());
        player.settle();
        assertTrue(sent().contains(ENDED));
    }

    @Test
    public void tmScreenShowsItsPosterAgainWhenResumed() throws Exception {
        start("ad_policy_tm.json");
        show();
        assertTrue(player.openScreen());
        VideoView video = player.screen.findViewById(MResource.getIdByName(player.screen, "R.id.videoView"));
        // While the video plays, the view has no background poster.
        assertNull(video.getBackground()); // playing
        // Pausing and resuming the screen must bring the poster back; up to 300 pumps give it time
        // to be set.
        player.screenController.pause().resume();
        for (int i = 0; i < 300 && video.getBackground() == null; i++) {
            GamePlayer.pump();
        }
        assertNotNull(video.getBackground());
    }

    @Test
    public void tmRewardDialogClosedDuringItsOkAnimationReportsOnlyTheClose() throws Exception {
        start("ad_policy_tm.json");
        show();
        assertTrue(player.openScreen());
        final List<Integer> answers = new ArrayList<>();
        // The dialog's listener records each button code it reports.
        TMRewardDialog dialog = new TMRewardDialog(player.screen, MResource.getIdByName(player.screen, "R.layout.leto_tm_reward_dialog"),
                (d, which) -> answers.add(which));
        dialog.show();
        // The OK click starts its animation, and the close tap during it must leave only
        // BUTTON_NEGATIVE after 3 seconds.
        dialog.findViewById(MResource.getIdByName(player.screen, "R.id.okBtn")).performClick();
        dialog.findViewById(MResource.getIdByName(player.screen, "R.id.iv_close")).performClick();
        player.waitSeconds(3);
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE), answers);
    }

    @Test
    public void aFailedSdkLoadLeavesNoTimeoutToFailTheNextLoad() {
        // An SDK config whose video position fails to load.
        AdConfig config = new AdConfig();
        config.setPlatform("juliang");
        config.adType = 5;
        config.setVideo_pos_id("fail-video");
        final List<String> failures = new ArrayList<>();
        // A dynamic proxy implements the listener, keeping only the message of each onFailed call
        // and returning null for every method.
        JuliangVideoAD ad = new JuliangVideoAD(RuntimeEnvironment.getApplication(), null, config, 0, (IVideoAdListener) Proxy.newProxyInstance(
                IVideoAdListener.class.getClassLoader(), new Class<?>[]{IVideoAdListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onFailed")) {
                        failures.add((String) args[1]);
                    }
                    return null;
                }));
        ad.load();
        // Runs the first load to its failure.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10)); // the next load starts as the first one's timeout comes due
        ad.load();
        // Eleven more seconds let any timeout left from either load fire; the list must hold
        // exactly the two no-ad failures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("[no ad for position fail-video, no ad for position fail-video]", failures.toString());
    }

    @Test
    public void integralWallTaskScreenPlaysAVideoThroughApiContainer() throws Exception {
        start("ad_policy_wall.json");
        show();
        assertTrue(player.openScreen());
        // The wall policy opens the integral download task screen, whose "看视频" button plays a
        // video through the API container.
        assertTrue(player.screen instanceof IntegralDownloadTaskActivity);
        assertTrue(player.tap("看视频"));
        player.settle();
        watchDialog();
        assertTrue(player.closeScreen());
        player.settle();
        assertTrue(sent().contains(ENDED));
    }

    /** Opens the screen the show started, its ad's app downloading from the given address. */
    private void openScreenDownloadingFrom(String url) throws Exception {
        // The show started the screen with an MgcAdBean extra; the test rewrites its
        // alternateClickUrl so the opened screen downloads from the given server.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ((MgcAdBean) intent.getSerializableExtra("mgc_ad_bean")).alternateClickUrl = url;
        assertTrue(player.openScreen());
    }

    /** The user taps the screen's download (over mobile data: agrees); answers its label once the button works again. */
    private String download() {
        // Waits a second before the click; the "确定" tap answers the mobile data prompt if one
        // shows.
        player.waitSeconds(1);
        View button = player.screen.findViewById(MResource.getIdByName(player.screen, "R.id.donwloadLayout"));
        assertTrue(button.performClick());
        player.tap("确定");
        // Waits, up to 500 pumps, until the button has a click listener again, then reads its
        // label.
        for (int i = 0; i < 500 && !button.hasOnClickListeners(); i++) {
            GamePlayer.pump();
        }
        return label();
    }

    private String label() {
        return ((TextView) player.screen.findViewById(MResource.getIdByName(player.screen, "R.id.btn_download"))).getText().toString();
    }

    @Test
    public void integralTaskInstallsOnlyAWholeDownloadAndHearsOnlyItsOwnApp() throws Exception {
        MockWebServer server = new MockWebServer();
        // Three answers, in order, for three download attempts: a 404, a body cut off midway, and
        // a chunked body without a length.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024])).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.enqueue(new MockResponse().setChunkedBody("apk", 2)); // no content length
        server.start();
        String url = server.url("/app.apk").toString();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        start("ad_policy_wall.json");
        show();
        openScreenDownloadingFrom(url);
        // The path where the screen saves the app for this url; the file must exist only after a
        // complete download.
        File apk = new File(FileConfig.getApkFilePath(player.screen, url));
        // A 404 leaves no file, and the label offers to download again.
        assertEquals("重新下载", download());
        assertFalse(apk.exists());
        assertEquals("重新下载", download()); // broken off midway
        assertFalse(apk.exists());
        // The chunked answer has no length yet still counts as whole, and the label turns to
        // install.
        assertEquals("安装", download());
        assertTrue(apk.exists());

        // An install broadcast for another package leaves the label unchanged; the ad's own
        // package turns it to "打开".
        player.screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        GamePlayer.pump();
        assertEquals("安装", label());
        player.screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tiletown")));
        GamePlayer.pump();
        assertEquals("打开", label());
        server.shutdown();
    }

    @Test
    public void tmScreenInstallsAnAppSentWithoutItsLength() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setChunkedBody("apk", 2));
        server.start();
        start("ad_policy_tm.json");
        show();
        openScreenDownloadingFrom(server.url("/app.apk").toString());
        assertEquals("安装", download());
        assertTrue(new File(FileConfig.getApkFilePath(player.screen, server.url("/app.apk").toString())).exists());
        server.shutdown();
    }

    @Test
    public void aDoneTaskSetsTheSkipCounterAndEachLaterShowSpendsOneWithoutPlaying() throws Exception {
        start("ad_policy_wall.json");
        show();
        assertTrue(player.openScreen());
        // Finishes the wall screen with result code 64 and the extras that mark the task done.
        player.screen.setResult(64, new Intent().putExtra("result", 1).putExtra("type", 2).putExtra("status", 0));
        player.screen.finish();
        assertTrue(player.closeScreen());
        player.settle();
        assertTrue(sent().contains(ENDED));
        assertEquals(2, LoginControl.getSkipAdNum()); // the wall's skip_ad_time

        lines.clear();
        // With the counter above zero, the next show spends one and reports ended without hiding
        // the game or opening a screen.
        show();
        assertEquals(1, LoginControl.getSkipAdNum());
        assertTrue(sent().contains(ENDED));
        assertFalse(lines.contains("event onAppHide {}"));
        assertFalse(player.openScreen());
    }

    @Test
    public void failingConfigsFallThroughToTheDefaultAd() throws Exception {
        start("ad_policy_fallback.json"); // an API position with no ads, then an SDK position that fails
        show();
        // The chain's last resort, the default ad, appears in the video dialog.
        assertTrue(Screens.texts(videoDialog().getWindow().getDecorView()).contains("Star Tap Deluxe"));
    }

    @Test
    public void yikeApiAdHandsOnToItsSdkFallback() throws Exception {
        start("ad_policy_yike.json");
        show();
        assertTrue(sent().contains("event onAppRewardedVideoAdLoad {\"adId\":1}"));
        assertTrue(dialog() == null); // the SDK ad plays, not the API dialog
        player.waitSeconds(16);
        player.settle();
        assertTrue(sent().contains(ENDED));
    }

    @Test
    public void defaultAdIsReusedForThirtyMinutesThenFetchedAgain() throws Exception {
        start("ad_policy_none.json");
        show();
        assertTrue(player.tap("关闭"));
        // From here on, the server fails default ad requests with status 500.
        VideoAdHandlers.defaultFails = 500;
        show(); // the saved one, though the server fails now
        assertTrue(dialog() instanceof AdDialog);
        assertTrue(player.tap("关闭"));

        // Ages the saved default ad by 31 minutes, past the 30 allowed for reuse, so the next show
        // refetches, gets the 500 and reports an error without a dialog.
        MgcAdBean saved = GameUtil.loadDefaultAd(RuntimeEnvironment.getApplication());
        saved.loadTime -= 31 * 60 * 1000L;
        GameUtil.saveJson(RuntimeEnvironment.getApplication(), new Gson().toJson(saved), "AD_VIDEO_DEFAULT");
        show();
        assertTrue(dialog() == null);
        assertTrue(sent().contains("event onAppRewardedVideoAdError {\"errMsg\":\"no default ad\",\"adId\":1}"));
    }

    @Test
    public void apiContainerOverTheGameGetsTheResultOfTheScreenItsVideoOpened() throws Exception {
        start("ad_policy_tm.json");
        final List<String> results = new ArrayList<>();
        // Builds an ApiContainer over the game's own container and ad container, outside any game
        // call.
        ApiContainer apiContainer = new ApiContainer(player.container, player.container.getAppConfig(), player.container.getAdContainer());
        apiContainer.showVideo(new ApiContainer.IApiResultListener() {
            @Override
            public void onApiSuccess(ApiContainer.ApiName apiName, Object data) {
                results.add("success " + apiName);
            }

            @Override
            public void onApiFailed(ApiContainer.ApiName apiName, boolean failed) {
                results.add("failed " + apiName);
            }
        });
        player.settle();
        assertTrue(player.openScreen());
        player.waitSeconds(16);
        assertTrue(player.tap("关闭"));
        assertTrue(player.closeScreen()); // the result reaches the game's container
        player.settle();
        assertEquals("[success SHOW_VIDEO]", results.toString());
        assertFalse(sent().contains(ENDED)); // the game made no video: it hears nothing
    }
}
