/*
 * Serves the checkVersion and applyVersionUpdate calls for a mini app's game package. checkVersion
 * installs a progress listener in mListener and then answers through the onAppCheckForUpdate
 * event, which doCheckVersion always fills with hasUpdate false. The private download method
 * fetches <name>.zip from mAppServerPath into mTempDir, feeds mListener as bytes arrive, and
 * records the finished file in mTempFilePath. The listener raises onAppUpdateReady when the count
 * reaches 100 percent. applyVersionUpdate then unzips the recorded file into the app's source
 * directory, so it can only succeed after a download has completed.
 */
package com.vallavan.lib.leto.api.loadpackage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.listener.IProgressListener;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.IOUtil;
import com.pelnefen.game.base.util.OkHttpUtil;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.base.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listed name matches a public method below that takes an event name, a JSON param string and
 * a callback.
 */
@LetoApi(names = { "checkVersion", "applyVersionUpdate"})
public class VersionUpdateModule extends AbsModule {


    // Download target directory, resolved once from the app config; download refuses to run when
    // it is empty.
    private String mTempDir;
    private AppConfig mAppConfig;
    // Base URL for packages; download appends the package name and ".zip", so name demo gives this
    // base followed by demo.zip.
    private String mAppServerPath = "https://download.example/sdkgame/wxgame/";

    // Set only in download's onResponse, once the whole package is written. While it is null,
    // applyVersionUpdate reports failure (1).
    private volatile String mTempFilePath;

    public VersionUpdateModule(Context context, AppConfig appConfig) {
        super(context);
        mAppConfig = appConfig;
        mTempDir = mAppConfig.getMiniAppTempPath(context);
    }

    // Replaces any earlier listener, so progress from a later download is routed to this one. The
    // callback is never invoked on this path; the result goes out only as the onAppCheckForUpdate
    // event.
    public void checkVersion(final String event, final String param, final IApiCallback callback) {

        mListener = new IProgressListener() {
            @Override
            public void onProgressUpdate(long fraction, long read, long count) {
                //下载进度
                if (fraction == 100) {
                    // fraction is the integer percent from download, and it reaches 100 only when
                    // progress has reached count. With count 8192 and 4096-byte reads it is 50 and
                    // then 100, so the event fires once, at the end.
                    notifyServiceSubscribeHandler("onAppUpdateReady", "{}");
                }
            }

            // download calls this when the response or its body is null; it does nothing, so no
            // event is sent in that case.
            @Override
            public void abort() {

            }
        };
        doCheckVersion(event, param, callback);

    }

    // Shared with the download callback, which reads it on every chunk; while it is null the file
    // is still written, but no progress events are sent.
    IProgressListener mListener;

    public void applyVersionUpdate(final String event, final String param, final IApiCallback callback) {
                // Reports 0 only if a download has finished and unzipping into the source
                // directory reports success; every other case gives 1.
                if(mTempFilePath != null) {
                    // 游戏资源解压目录
                    String sourcePath = StorageUtil.getMiniAppSourceDir(mContext, mAppConfig.getAppId()).getAbsolutePath();
                    boolean isUnzip = false;
                    if (!TextUtils.isEmpty(mTempFilePath)) {
                        File packageFile = new File(mTempFilePath);
                        // Extracts into the per-app source directory from StorageUtil; the temp
                        // zip is left in place, so a second call re-extracts the same package.
                        isUnzip = ZipUtil.unzipFile(packageFile.getPath(), sourcePath);
                    }
                    if(isUnzip) {
                        callback.onResult(packageResultData(event, 0, null));
                    } else {
                        callback.onResult(packageResultData(event, 1, null));
                    }
                } else {
                    callback.onResult(packageResultData(event, 1, null));
                }

    }

    // Ignores param and callback and always publishes {"hasUpdate":false}; the catch only logs.
    private void doCheckVersion(final String event, final String param, final IApiCallback callback) {
        // 目前总是报告没有更新
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hasUpdate", false);
        } catch (Exception e) {
            LetoTrace.e("JsApi", "checkVersion parse params exception");
        }
        notifyServiceSubscribeHandler("onAppCheckForUpdate", jsonObject);
    }

    // Reads the package name from the JSON param. Unparseable JSON leaves name empty, which is
    // rejected with status 1, just like an empty temp directory.
    private void download(final String event, final String param, final IApiCallback callback) {
        String name = "";
        try {
            JSONObject jsonObject = new JSONObject(param);
            name = jsonObject.optString("name");
        } catch(Exception e) {
            LetoTrace.w("JsApi", "downloadFile parse params exception: " + e.getMessage());
        }
        if (TextUtils.isEmpty(mTempDir) || TextUtils.isEmpty(name)) {
            callback.onResult(packageResultData(event, 1, null));
            return;
        }
        String fileUri = mAppServerPath + name + ".zip";
        try {
            // Headers come from parseJsonToMap(null). Later failures are reported by event, not
            // through callback; only a throw while building or sending the request yields status
            // 1.
            Headers headers = Headers.of(OkHttpUtil.parseJsonToMap(null));
            Request request = new Request.Builder().headers(headers).url(fileUri).build();
            OkHttpUtil.downLoadFile(request, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    final JSONObject data = new JSONObject();
                    // data gets errMsg only while the context is a live Activity. The same check
                    // is repeated inside the HANDLER post, so a destroyed screen receives no
                    // onAppUpdateFailed.
                    if (mContext != null && !(((Activity) mContext).isDestroyed())) {
                        try {
                            data.put("errMsg", "download fail");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null && !(((Activity) mContext).isDestroyed())) {
                                notifyServiceSubscribeHandler("onAppUpdateFailed", data);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A null response or body aborts the listener and leaves mTempFilePath
                    // unchanged.
                    if (response == null || response.body() == null) {
                        if (mListener != null)
                            mListener.abort();
                        return;
                    }
                    InputStream is = null;
                    byte[] buf = new byte[4096];
                    FileOutputStream fos = null;
                    // Only the extension of the request path is kept; the stored name is the
                    // current millis plus that extension, like <millis>.zip.
                    String originalPath = response.request().url().encodedPath();
                    int numRead;
                    int percent = 0;
                    try {
                        long currentTimeMillis = System.currentTimeMillis();

                        //以下载时间戳命名临时文件
                        File file = new File(mTempDir, currentTimeMillis + FileUtil.getExtension(originalPath));
                        // Each response gets a new timestamp-named file in mTempDir.
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        //总长度与当前进度
                        long count = response.body().contentLength();
                        long progress = 0;
                        while ((numRead = is.read(buf)) >= 0) {
                            fos.write(buf, 0, numRead);
                            progress += numRead;
                            // Integer percent of bytes written over contentLength; for example,
                            // 2048 of 8192 bytes gives 25.
                            percent = (int) (progress * 100 / count);
                            if (mListener != null) {
                                mListener.onProgressUpdate(percent, progress, count);
                            }
                        }
                        fos.flush();
                        // Recorded only after the loop and flush finish, so applyVersionUpdate
                        // never gets the path of a partly written file from this response.
                        mTempFilePath = file.getPath();
                    } catch (Throwable e) {
                        // mTempFilePath keeps its previous value when the copy fails.
                        onFailure(call, new IOException(e));
                    } finally {
                        // Both streams are closed even when the copy throws. Errors inside the
                        // copy are notified as a failed download.
                        IOUtil.closeAll(is, fos);
                    }

                }
            });
        } catch (Exception e) {
            callback.onResult(packageResultData(event, 1, null));
        }
    }

}
