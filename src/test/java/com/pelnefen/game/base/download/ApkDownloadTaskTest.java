/*
 * Robolectric tests of DownloadTask against a MockWebServer. Two responses are queued per
 * download: the first for the task's length request, the second for the data. The test then polls
 * up to ten seconds for the file at FileConfig.getApkFilePath. An extra 100 ms sleep after the
 * file appears lets the task finish its last writes and progress report before the assertions run.
 */
package com.pelnefen.game.base.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnefen.game.base.config.FileConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** An APK download on its own thread, from a server on this machine that sends the file slowly. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTaskTest {

    @Test
    public void reportsProgressAndSavesTheFileWhenDone() throws Exception {
        byte[] apk = new byte[256 * 1024];
        // Byte i holds i wrapped to a byte, so a reordered or truncated copy fails
        // assertArrayEquals.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        // Sends 16 KiB every 200 ms, so the 256 KiB body takes about 16 × 200 ms = 3.2 s and the
        // listener hears several reports along the way.
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)).throttleBody(16 * 1024, 200, TimeUnit.MILLISECONDS));
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        String url = server.url("/box.apk").toString();
        // The task's thread adds progress values while the test thread reads them, hence a
        // copy-on-write list.
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        DownloadTask task = new DownloadTask(context, url, 100);
        task.setRefreshProgressListener(new DownloadTask.RefreshProgressListener() {
            @Override
            public void refressProgress(int value) {
                progress.add(value);
            }
        });
        task.startTask();
        File saved = new File(FileConfig.getApkFilePath(context, url));
        for (long end = System.currentTimeMillis() + 10000; !saved.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The temp file must be gone once the download completes.
        assertFalse(new File(FileConfig.getApkFileTempPath(context, url)).exists());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // More than two reports, with the first strictly between 0 and 100, show that progress
        // came during the transfer and not only at the end.
        assertTrue(progress.toString(), progress.size() > 2 && progress.get(0) > 0 && progress.get(0) < 100);
        server.shutdown();
    }

    @Test
    public void savesTheWholeFileWhenItsLengthIsUnknown() throws Exception {
        byte[] apk = new byte[256 * 1024];
        MockWebServer server = new MockWebServer();
        // The empty response gives length 0, yet the task must still write the whole chunked body,
        // sent in 4096-byte chunks.
        server.enqueue(new MockResponse()); // the length request gets an empty answer: length 0
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(apk), 4096).throttleBody(16 * 1024, 200, TimeUnit.MILLISECONDS));
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        String url = server.url("/chunked.apk").toString();
        new DownloadTask(context, url, 100).startTask();
        File saved = new File(FileConfig.getApkFilePath(context, url));
        for (long end = System.currentTimeMillis() + 10000; !saved.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        assertEquals(apk.length, saved.length());
        server.shutdown();
    }
}
