/*
 * Exercises file transfer in two ways: through the bridge calls a game makes, against the stub
 * server and a MockWebServer, and by feeding DownloadQueue and UploadQueue directly with tasks
 * whose callbacks append to a shared list. The bridge test downloads into a wxfile path, reads the
 * file back from disk and through the web view client, uploads it again and aborts a delayed
 * download. The queue test holds every server response on a latch so it can count how many
 * requests run at once, and uses invalid tasks to show that failing tasks free their slots.
 */
package com.vallavan.lib.leto.api.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.pelnefen.game.base.util.IOUtil;
import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.ShadowGameWebView;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.web.LetoWebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import stubserver.StubServer;
import stubserver.TransferHandlers;

/** downloadFile, uploadFile and their aborts, and the slot rules of the queues that run them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class FileTransferModuleTest {

    @Test
    public void downloadsUploadsAndAborts() throws Exception {
        GamePlayer player = new GamePlayer();
        LetoActivity container = player.startGame("101");
        JSONObject got = player.call("downloadFile", "{\"url\":\"" + StubServer.url() + "api/file?name=star.txt\",\"filePath\":\"wxfile://tmp_t.txt\"}");
        assertEquals("downloadFile:ok", got.getString("errMsg"));
        assertEquals(200, got.getInt("statusCode"));
        byte[] star = StubServer.dataBytes("files/star.txt");
        // The wxfile path maps to a real file under the app's config; the downloaded bytes must
        // match the stub's file exactly.
        File file = container.getAppConfig().resolveRealFile(container, "wxfile://tmp_t.txt");
        assertEquals(new String(star, StandardCharsets.UTF_8), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The web view client serves the same wxfile URL from disk, with the MIME type taken from
        // the .txt name.
        WebResourceResponse served = new LetoWebViewClient(container.getAppConfig()).shouldInterceptRequest(new WebView(container), "wxfile://tmp_t.txt");
        assertEquals(star.length, served.getData().available());
        assertEquals("text/plain", served.getMimeType());
        // The served stream is opened by the client, so the test closes it.
        IOUtil.closeAll(served.getData());

        // name sets the multipart field and formData arrives as extra form fields; the stub echoes
        // them back inside its data JSON.
        JSONObject sent = player.call("uploadFile", "{\"url\":\"" + StubServer.url() + "api/file/upload\",\"filePath\":\"wxfile://tmp_t.txt\",\"name\":\"f\",\"formData\":{\"level\":\"3\"}}");
        assertEquals("uploadFile:ok", sent.getString("errMsg"));
        // The uploaded file arrives as t.txt, without the tmp_ prefix of its wxfile name, with the
        // same size as the downloaded file.
        assertEquals("{\"field\":\"f\",\"name\":\"t.txt\",\"size\":" + star.length + ",\"form\":{\"level\":\"3\"}}",
                new JSONObject(sent.getString("data")).getJSONObject("data").toString());
        assertEquals(new String(star, StandardCharsets.UTF_8), new String(TransferHandlers.UPLOADS.get("t.txt"), StandardCharsets.UTF_8));

        // A delay of 1500 keeps the download open long enough to abort it; send returns the call
        // id its answer will carry later.
        String id = player.send("downloadFile", "{\"url\":\"" + StubServer.url() + "api/file?name=star.txt&delay=1500\",\"taskId\":9}");
        assertEquals("DownloadTask_abort:ok", player.call("DownloadTask_abort", "{\"taskId\":9}").getString("errMsg"));
        JSONObject aborted = null;
        // Pumps the main looper for up to 5 s until an answer line for that id appears.
        for (long end = System.currentTimeMillis() + 5000; aborted == null && System.currentTimeMillis() < end; GamePlayer.pump()) {
            for (String line : player.newLines()) {
                // Skips "answer ", the id and the space after it, 8 characters plus the id, to
                // reach the JSON.
                aborted = line.startsWith("answer " + id + " ") ? new JSONObject(line.substring(8 + id.length())) : aborted;
            }
        }
        // The aborted download answers the original call with a fail.
        assertEquals("downloadFile:fail", aborted.getString("errMsg"));
    }

    @Test
    public void aDownloadBrokenOffWithNoLengthFails() throws Exception {
        MockWebServer server = new MockWebServer();
        // 8192 x characters sent in 1024-byte chunks, so the response has no Content-Length, and
        // the socket drops partway through the body.
        server.enqueue(new MockResponse().setChunkedBody(new String(new char[8192]).replace('\0', 'x'), 1024)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.start();
        GamePlayer player = new GamePlayer();
        player.startGame("101");
        // A broken-off body without a known length ends the download with the cancel failure.
        assertEquals("downloadFile:fail 下载任务取消", player.call("downloadFile", "{\"url\":\"" + server.url("/f.txt") + "\"}").getString("errMsg"));
        server.shutdown();
    }

    /**
     * Static and shared by both queues' callbacks; the queue test clears it before use and later
     * reads the upload answers by position.
     */
    private static List<String> answers = new ArrayList<>();

    private static IApiCallback record(final String name) {
        return new IApiCallback() {
            @Override
            public void onResult(JSONObject result) {
                // Records the task's name with only the errMsg of its result, so answers can be
                // compared as plain strings.
                answers.add(name + " " + result.optString("errMsg"));
            }
        };
    }

    private static void waitFor(int count) {
        // Gives up after 5 s instead of failing, so a missing answer shows up in the following
        // assertion.
        for (long end = System.currentTimeMillis() + 5000; answers.size() < count && System.currentTimeMillis() < end; ) {
            GamePlayer.pump();
        }
    }

    @Test
    public void queuesRunThreeAtOnceAndFailuresGiveBackTheirSlots() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Every request blocks here until the latch is released, or 10 s pass, so running
                // tasks keep their slots while the test counts requests.
                release.await(10, TimeUnit.SECONDS);
                return new MockResponse().setBody("done");
            }
        });
        server.start();
        // A real LetoActivity supplies the context and app config the queues need, without going
        // through the bridge.
        LetoActivity container = Robolectric.buildActivity(LetoActivity.class, new Intent().putExtra(AppConfig.APP_ID, "101")).setup().get();
        answers.clear();
        DownloadQueue downloads = new DownloadQueue();
        downloads.setContext(container);
        downloads.setAppConfig(container.getAppConfig());
        downloads.setHandler(new android.os.Handler(android.os.Looper.getMainLooper()));
        for (int i = 1; i <= 7; i++) {
            DownloadTask task = new DownloadTask();
            task.taskId = i;
            // Tasks 1 to 3 have an empty URL and fail; tasks 4 to 7 go to the blocking server.
            task.url = i <= 3 ? "" : server.url("/f" + i).toString();
            task.callback = record("d" + i);
            downloads.addTask(task);
        }
        // The three invalid tasks have answered by the time addTask returns, in order, and their
        // slots are free for later tasks.
        assertEquals("[d1 downloadFile:fail, d2 downloadFile:fail, d3 downloadFile:fail]", answers.toString());
        // Waits until three requests are blocked in the server, which fills every slot.
        for (long end = System.currentTimeMillis() + 5000; server.getRequestCount() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // an aborted waiting task only leaves the queue: d5..d6 run, d7 still waits
        downloads.abortTask(7);
        // After a pause the server has still seen only three requests, so the aborted task 7 never
        // started.
        Thread.sleep(300);
        assertEquals(3, server.getRequestCount());
        release.countDown();
        // Releasing the latch lets d4 to d6 finish; with the three failures that makes six
        // answers, and the aborted d7 adds none.
        waitFor(6);
        assertTrue(answers.toString(), answers.containsAll(java.util.Arrays.asList("d4 downloadFile:ok", "d5 downloadFile:ok", "d6 downloadFile:ok")));

        UploadQueue uploads = new UploadQueue();
        uploads.setContext(container);
        uploads.setAppConfig(container.getAppConfig());
        uploads.setHandler(new android.os.Handler(android.os.Looper.getMainLooper()));
        // Writes a small file for the uploads to send.
        File file = container.getAppConfig().resolveRealFile(container, "wxfile://tmp_up.txt");
        Files.write(file.toPath(), "up".getBytes(StandardCharsets.UTF_8));
        for (int i = 1; i <= 4; i++) {
            UploadTask task = new UploadTask();
            task.taskId = i;
            task.url = server.url("/up").toString();
            task.filePath = "wxfile://tmp_up.txt";
            // An empty field name makes uploads 1 to 3 fail; only upload 4 names its field.
            task.name = i <= 3 ? "" : "file";
            task.callback = record("u" + i);
            uploads.addTask(task);
        }
        // The latch is already released, so upload 4 finishes at once; its answers follow the six
        // download answers, at positions 6 to 9.
        waitFor(10);
        assertEquals("[u1 uploadFile:fail, u2 uploadFile:fail, u3 uploadFile:fail, u4 uploadFile:ok]", answers.subList(6, 10).toString());
        server.shutdown();
    }
}
