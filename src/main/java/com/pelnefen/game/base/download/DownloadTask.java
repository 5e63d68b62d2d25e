/*
 * Downloads one URL on a background thread into a temporary file and renames it to the final path
 * when done, reporting progress scaled to maxProgress through an optional listener. The
 * constructor derives both paths from the URL and builds the thread, which empties any old temp
 * file; startTask launches it. The thread first asks only for the content length, then streams the
 * body into the temp file. It shares filedLength, finishedLength and isPause with the task so
 * callers can read progress or stop the download.
 */
package com.pelnefen.game.base.download;

import android.content.Context;

import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.db.impl.DownloadDao;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.IOUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

    private String url;
    private String filePath;
    private DownloadThread thread;
    /**
     * Value reported at completion; progress in between is scaled into the range 0..maxProgress.
     */
    private int maxProgress;
    private RefreshProgressListener listener;
    DownloadDao _dao;
    /**
     * Total size taken from the first request: -1 when the server sends no length, 0 if that
     * request throws; either disables periodic progress.
     */
    public int filedLength;
    /**
     * Bytes written so far; it starts at zero because every task begins with an emptied temp file.
     */
    public int finishedLength;
    /**
     * Checked after each chunk; when true the stream is closed and the thread ends, leaving the
     * temp file partial and not renamed.
     */
    public boolean isPause;

    public DownloadTask(Context context, String url, int maxProgress) {
        super();
        this.url = url;
        filePath = FileConfig.getApkFilePath(context, url);
        String fileTempPath = FileConfig.getApkFileTempPath(context, url);
        this.maxProgress = maxProgress;
        thread = new DownloadThread(url, filePath, fileTempPath, maxProgress);
    }

    /**
     * Works once only, since Thread.start throws IllegalThreadStateException on a second call.
     */
    public void startTask() {
        thread.start();
    }


    /**
     * The listener is read on the download thread for each report, so one set after start receives
     * only later updates.
     */
    public void setRefreshProgressListener(RefreshProgressListener listener) {
        this.listener = listener;
    }

    public interface RefreshProgressListener {
        void refressProgress(int progress);
    }

    private String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1,
                url.length());
    }

    class DownloadThread extends Thread {

        private String url;
        private File file;
        private String _filePath;
        private String _tmpFilePath;
        private RandomAccessFile raFile;
        private int maxProgress;
        private HttpURLConnection conn;
        private InputStream is;

        public DownloadThread(String url, String filePath, String tmpFilePath, int maxProgress) {
            this.url = url;
            this.maxProgress = maxProgress;
            this._filePath = filePath;
            this._tmpFilePath = tmpFilePath;
            // Removing a leftover temp file means the download always restarts from byte 0 instead
            // of resuming.
            file = new File(_tmpFilePath);
            if (file != null && file.exists()) {
                file.delete();
            }
            try {
                // Mode "rw" creates the file if it does not exist.
                raFile = new RandomAccessFile(file, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // First request only reads the total content length
            try {
                URL httpUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setReadTimeout(3000);
                filedLength = connection.getContentLength();
                connection.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                // Second request fetches the body itself.
                URL httpUrl = new URL(url);
                conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(5000);
                conn.connect();
                is = conn.getInputStream();
                DataInputStream dis = new DataInputStream(is);
                try {
                    Thread.sleep(1800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Only 200 or 206 answers are written; any other code skips the body, with no
                // progress report and no rename.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
                        || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    byte[] buffer = new byte[1024 * 4];
                    int len = -1;
                    // Reports are throttled to at most one per 100 ms between reads.
                    long lastTime = System.currentTimeMillis();
                    while ((len = dis.read(buffer)) != -1) {
                        raFile.write(buffer, 0, len);
                        finishedLength += len;
                        // With no length known (a failed first request, or a chunked answer)
                        // there is no progress to report until the end.
                        if (filedLength > 0 && System.currentTimeMillis() - lastTime >= 100) {
                            lastTime = System.currentTimeMillis();
                            if (listener != null) {
                                // The cast to long avoids int overflow: 50,000,000 bytes done ×
                                // 100 = 5,000,000,000, which fits in a long; divided by a
                                // 200,000,000-byte total it reports 25.
                                listener.refressProgress((int) ((long) finishedLength * maxProgress / filedLength));
                            }
                            LetoTrace.d("leto_download", "progress: " + (int) ((long) finishedLength * maxProgress / filedLength));
                        }
                        // Once all advertised bytes are in, the full maxProgress is reported and
                        // the temp file is moved to the final path.
                        if (filedLength > 0 && finishedLength >= filedLength) {
                            if (listener != null) {
                                listener.refressProgress(maxProgress);
                            }
                            LetoTrace.d("leto_download", "download finish");
                            FileUtil.renameFile(_tmpFilePath,
                                    _filePath);
                        }
                        if (isPause) {
                            is.close();
                            conn.disconnect();
                            return;
                        }
                    }
                    // With no known length the end of the stream is the only sign of completion,
                    // so the final report and rename happen here.
                    if (filedLength <= 0) {
                        if (listener != null) {
                            listener.refressProgress(maxProgress);
                        }
                        FileUtil.renameFile(_tmpFilePath,
                                _filePath);
                    }
                    is.close();
                    conn.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
                if (conn != null) {
                    conn.disconnect();
                }
            } finally {
                // Runs on every exit, including pause and errors, closing the stream and the temp
                // file.
                IOUtil.closeAll(is, raFile);
            }

        }
    }
}
