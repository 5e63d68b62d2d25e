/*
 * Launches a game once its GameModel is in hand. The jumpGame overloads log a click, fetch the
 * model asynchronously, and then hand it to startGame. startGame routes on the model's classify
 * value: 10 and 11 open the package URL as an H5 page, and 13 to 15 open external screens. For 7
 * and 12 it checks the extracted package in the mini-app source directory against a stored version
 * file, then either launches from disk or calls download. download fetches the zip, verifies its
 * MD5, unzips it, records the version and launches. Each outcome reaches the optional
 * IJumpListener and is logged through GameStatisticManager.
 */
package com.vallavan.lib.leto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vallavan.lib.leto.main.LetoDownloadActivity;
import com.vallavan.lib.leto.main.PPAdWebActivity;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.StringUtil;
import com.vallavan.lib.leto.utils.TimeUtil;
import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.interact.GetGameInfoInteract;
import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.LoginStepEvent;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.MD5;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.base.util.ToastUtil;
import com.pelnefen.game.base.util.ZipUtil;

import java.io.File;

/**
 * Holds no state of its own; it only reads the static Leto.isLockSceenShow flag to decide who runs
 * a download.
 */
public class LetoNavigator {

    /**
     * Forwards with isStandalone and directStart false and no listener. gameExtendInfo must not be
     * null, because the target overload reads it directly.
     */
    public static void jumpGame(final Context context, final String srcAppId, final String gameId, LetoScene scene, String clientKey, GameExtendInfo gameExtendInfo) {
        jumpGame(context, srcAppId, gameId, false, scene, clientKey, false, gameExtendInfo, null);
    }

    /**
     * Same as the listener overload below, with a null listener, so failures are only logged.
     */
    public static void jumpGame(final Context context, final String srcAppId, final String gameId, LetoScene scene, String clientKey, int compact, int position) {
        jumpGame(context, srcAppId, gameId, scene, clientKey, compact, position, null);
    }

    public static void jumpGame(final Context context, final String srcAppId, final String gameId,
                                LetoScene scene, String clientKey, int compact, int position, IJumpListener listener) {
        // Fixes isStandalone to false and keeps the caller's directStart.
        jumpGame(context, srcAppId, gameId, false, scene, clientKey, false, compact, position, listener);
    }

    public static void jumpGame(final Context context, final String srcAppId, final String gameId,
                                LetoScene scene, String clientKey, boolean directStart, int compact, int position, IJumpListener listener) {
        // Fixes isStandalone to false before the full fetch-and-start overload.
        jumpGame(context, srcAppId, gameId, false, scene, clientKey, directStart, compact, position, listener);
    }

    /**
     * gameExtendInfo feeds both the click log (compact, position, compact and gc ids) and the
     * later start. Only its compact value reaches startGame.
     */
    public static void jumpGame(final Context context, final String srcAppId, final String gameId, final boolean isStandalone,
                                final LetoScene scene, final String clientKey, final boolean directStart, final GameExtendInfo gameExtendInfo, final IJumpListener listener) {
        GameStatisticManager.statisticClickGameLog(context, gameId, scene, clientKey, "", gameExtendInfo.getCompact(), gameExtendInfo.getPosition(), gameExtendInfo.getCompact_id(), gameExtendInfo.getGc_id(), gameExtendInfo.getGc_source());
        // The result arrives later through the listener, so this method returns before any game
        // starts. Every later step runs inside these callbacks.
        GetGameInfoInteract.getGameInfo(context, gameId, true, true, GetGameInfoInteract.max_try, new GetGameInfoInteract.GetGameInfoListener() {
            @Override
            public void onSuccess(GameModel model) {
                // Logs the fetch as a success (status 0), with the time elapsed since the start
                // recorded under clientKey and the fetched model version.
                GameStatisticManager.statisticGameInfoLog(context, gameId, StatisticEvent.LETO_GAME_GET.ordinal(), scene.ordinal(),
                        clientKey, null, TimeUtil.getStartDurationMs(clientKey), 0, "",
                        0, model.getVersion(), gameExtendInfo.getCompact(), null);
                // position is used only for the click log above; startGame takes compact but no
                // position.
                startGame(context, srcAppId, isStandalone, model, scene, clientKey, directStart, gameExtendInfo.getCompact(), listener);
            }

            @Override
            public void onFail(String code, String msg) {
                LetoTrace.e("Leto JumpGame", "get game info error");
                // Logs status 1 with no version. An empty or null message is recorded as "unknow"
                // so the log field is never blank.
                GameStatisticManager.statisticGameInfoLog(context, gameId, StatisticEvent.LETO_GAME_GET.ordinal(), scene.ordinal(),
                        clientKey, null, TimeUtil.getStartDurationMs(clientKey), 1, TextUtils.isEmpty(msg) ? "unknow" : msg,
                        0, "", gameExtendInfo.getCompact(), null);
                if (listener != null) {
                    // This is the only failure path before startGame; the listener gets
                    // CANNOT_GET_INFO with the raw message, which may be null.
                    listener.onError(JumpError.CANNOT_GET_INFO, msg);
                }
            }
        });
    }

    /**
     * Same flow as the GameExtendInfo overload, but compact and position come in as plain ints,
     * and the click log carries no compact or gc ids.
     */
    public static void jumpGame(final Context context, final String srcAppId, final String gameId, final boolean isStandalone,
                                final LetoScene scene, final String clientKey, final boolean directStart, final int compact, final int position, final IJumpListener listener) {
        GameStatisticManager.statisticClickGameLog(context, gameId, scene, clientKey, "", compact, position);
        GetGameInfoInteract.getGameInfo(context, gameId, true, true, GetGameInfoInteract.max_try, new GetGameInfoInteract.GetGameInfoListener() {
            @Override
            public void onSuccess(GameModel model) {
                GameStatisticManager.statisticGameInfoLog(context, gameId, StatisticEvent.LETO_GAME_GET.ordinal(), scene.ordinal(),
                        clientKey, null, TimeUtil.getStartDurationMs(clientKey), 0, "",
                        0, model.getVersion(), compact, null);
                startGame(context, srcAppId, isStandalone, model, scene, clientKey, directStart, compact, listener);
            }

            @Override
            public void onFail(String code, String msg) {
                LetoTrace.e("Leto JumpGame", "get game info error");
                GameStatisticManager.statisticGameInfoLog(context, gameId, StatisticEvent.LETO_GAME_GET.ordinal(), scene.ordinal(),
                        clientKey, null, TimeUtil.getStartDurationMs(clientKey), 1, TextUtils.isEmpty(msg) ? "unknow" : msg,
                        0, "", compact, null);
                if (listener != null) {
                    listener.onError(JumpError.CANNOT_GET_INFO, msg);
                }
            }
        });
    }


    /**
     * Passes zero for both compact and position.
     */
    public static void jumpGameWithGameInfo(final Context context, final String srcAppId, String gameId, final GameModel gameModel,
                                            final LetoScene scene, String clientKey, final IJumpListener listener) {
        jumpGameWithGameInfo(context, srcAppId, gameId, gameModel, scene, clientKey, 0, 0, listener);
    }

    /**
     * Skips the server fetch and trusts the caller's model. A null model is still handled, because
     * startGame reports CANNOT_GET_INFO for it.
     */
    public static void jumpGameWithGameInfo(final Context context, final String srcAppId, String gameId, final GameModel gameModel,
                                            final LetoScene scene, String clientKey, int compact, int position, final IJumpListener listener) {
        // The click is logged even when the model turns out to be unusable.
        GameStatisticManager.statisticClickGameLog(context, gameId, scene, clientKey, "", compact, position);
        // Always non-standalone and never directStart on this path.
        startGame(context, srcAppId, false, gameModel, scene, clientKey, false, compact, listener);
    }


    /**
     * An H5 package (classify 12) counts as installed when index.html exists in its source
     * directory.
     */
    private static boolean isH5GameExist(Context context, String gameId) {
        boolean result = false;
        // String.valueOf keeps a null id from reaching StorageUtil as null; it becomes the text
        // "null".
        gameId = String.valueOf(gameId);
        File dirFile = StorageUtil.getMiniAppSourceDir(context, gameId);
        File file = new File(dirFile.getPath(), "index.html");
        if (file.exists()) {
            result = true;
        }
        return result;
    }

    /**
     * A classify 7 package counts as installed when game.json exists in its source directory.
     */
    private static boolean isExist(Context context, String gameId) {
        boolean result = false;
        gameId = String.valueOf(gameId);
        File dirFile = StorageUtil.getMiniAppSourceDir(context, gameId);
        File file = new File(dirFile.getPath(), "game.json");
        if (file.exists()) {
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when the model has a version and the local copy is missing or older. No
     * model version means false, so the cached package is launched as is. A present directory
     * without a version file means true.
     */
    private static boolean isNeedUpdate(Context context, String gameId, String packageUrl, String gameVersion) {
        boolean result = false;
        File dirFile = StorageUtil.getMiniAppSourceDir(context, String.valueOf(gameId));
        if (!TextUtils.isEmpty(gameVersion)) {
            File versionFile = new File(dirFile, "version");
            if (versionFile.exists()) {
                String localVersion = FileUtil.readContent(versionFile);
                // A negative result from StringUtil.compareVersion(local, remote) counts as
                // outdated; zero or positive keeps the local copy.
                int versionCompare = StringUtil.compareVersion(localVersion, gameVersion);
                result = versionCompare < 0;
            } else {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Rewrites the "version" file that isNeedUpdate reads. Its content is whatever string the
     * caller passes; download passes the model's version.
     */
    private static boolean createVersionInfo(String rootDir, String versionJsonString) {
        File file = new File(rootDir, "version");
        // Any old file is deleted first, so the write starts from an empty file.
        if (file.exists()) {
            file.delete();
        }
        return FileUtil.write(file, versionJsonString, "utf-8");
    }

    /**
     * Works only from the model: it never fetches info, and the order of checks is null model,
     * then API level, then classify.
     */
    public static void startGame(final Context context, final String srcAppId, final boolean isStandalone, final GameModel gameModel,
                                 final LetoScene scene, String clientKey, final boolean directStart, final int compact, final IJumpListener listener) {
        // Nothing is logged here; only the listener learns of the missing model.
        if (gameModel == null) {
            if (listener != null) {
                listener.onError(JumpError.CANNOT_GET_INFO, "get game info fail!");
            }
            return;
        }
        // Devices below API 23 are refused. The refusal is logged as SYSTEM_VERSION_LOW, shown as
        // a toast and sent to the listener as COMMON, all with the same localized text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            GameStatisticManager.statisticGameLog(context, gameModel.getAppId(), StatisticEvent.LETO_GAME_START.ordinal(), LoginStepEvent.SYSTEM_VERSION_LOW.ordinal(),
                    scene.ordinal(), clientKey, 0L, 1, "系统版本低于23",
                    0, gameModel.getVersion(), compact, 0, null);
            // MResource.getIdByName looks up the string resource id from its name at run time, so
            // the text comes from the host app's resources.
            ToastUtil.s(context, context.getResources().getString(MResource.getIdByName(context, "R.string.leto_toast_the_system_version_low")));
            if (listener != null) {
                listener.onError(JumpError.COMMON, context.getResources().getString(MResource.getIdByName(context, "R.string.leto_toast_the_system_version_low")));
            }
            return;
        }
        // Classify 10 opens the package URL with the novel title string. The numbers 4 and 1 are
        // passed through to LetoLauncher.startH5 as given.
        if (gameModel.getClassify() == 10) {
            LetoLauncher.startH5(context, srcAppId, String.valueOf(gameModel.getId()), context.getResources().getString(MResource.getIdByName(context, "R.string.leto_title_novel")), gameModel.getPackageurl(),
                    4, 1, isStandalone, gameModel, scene, clientKey, compact);
            if (listener != null) {
                listener.onLaunched();
            }
        } else if (gameModel.getClassify() == 11) {
            // Classify 11 does the same with the game title string, passing 1 where classify 10
            // passes 4.
            LetoLauncher.startH5(context, srcAppId, String.valueOf(gameModel.getId()), context.getResources().getString(MResource.getIdByName(context, "R.string.leto_title_game")), gameModel.getPackageurl(),
                    1, 1, isStandalone, gameModel, scene, clientKey, compact);
            if (listener != null) {
                listener.onLaunched();
            }
        } else if (gameModel.getClassify() == 13) {
            // Classify 13 launches with classify_game_id rather than the package URL. onLaunched
            // fires before the start is logged.
            LetoLauncher.startLiebaoH5Game(context, gameModel.getClassify_game_id());
            if (listener != null) {
                listener.onLaunched();
            }
            // Duration is measured from the start time recorded under clientKey, as in the
            // info-fetch logs.
            long startDuration = TimeUtil.getStartDuration(clientKey);
            GameStatisticManager.statisticGameLog(context, gameModel.getAppId(), StatisticEvent.LETO_GAME_START.ordinal(), LoginStepEvent.LIEBAO_START_SUCCESS.ordinal(),
                    scene.ordinal(), clientKey, startDuration, 0, "",
                    0, gameModel.getVersion(), compact, 0, null);
        } else if (gameModel.getClassify() == 14) {
            // Classify 14 opens PPAdWebActivity with no game data. It logs the same
            // LIEBAO_START_SUCCESS step as classify 13.
            PPAdWebActivity.start(context);
            if (listener != null) {
                listener.onLaunched();
            }
            long startDuration = TimeUtil.getStartDuration(clientKey);
            GameStatisticManager.statisticGameLog(context, gameModel.getAppId(), StatisticEvent.LETO_GAME_START.ordinal(), LoginStepEvent.LIEBAO_START_SUCCESS.ordinal(),
                    scene.ordinal(), clientKey, startDuration, 0, "",
                    0, gameModel.getVersion(), compact, 0, null);
        } else if (gameModel.getClassify() == 15) {
            // Classify 15 passes the classify game id and the game name to PPAdWebActivity, and
            // logs the same step as 13 and 14.
            PPAdWebActivity.start(context, gameModel.getClassify_game_id(), gameModel.getName());
            if (listener != null) {
                listener.onLaunched();
            }
            long startDuration = TimeUtil.getStartDuration(clientKey);
            GameStatisticManager.statisticGameLog(context, gameModel.getAppId(), StatisticEvent.LETO_GAME_START.ordinal(), LoginStepEvent.LIEBAO_START_SUCCESS.ordinal(),
                    scene.ordinal(), clientKey, startDuration, 0, "",
                    0, gameModel.getVersion(), compact, 0, null);
        } else if (gameModel.getClassify() == 12) {
            // Classify 12 is an H5 package run from local storage: if it is installed and current
            // it launches from disk, otherwise it is downloaded first.
            if (isH5GameExist(context, String.valueOf(gameModel.getId()))) {
                if (isNeedUpdate(context, String.valueOf(gameModel.getId()), gameModel.getPackageurl(), gameModel.getVersion())) {
                    // 需要更新，直接下载版本号对应的游戏
                    if (!Leto.isLockSceenShow) {
                        // isUpdate true makes download log MINIGAME_UPDATE with package type 3
                        // instead of 2.
                        download(context, srcAppId, isStandalone, gameModel, scene, clientKey, directStart, compact, true, listener);
                    } else {
                        // While the lock-screen flag is set, LetoDownloadActivity takes over the
                        // download. The listener gets no callback from this method on that path.
                        LetoDownloadActivity.start(context, clientKey, compact, scene.ordinal(), true, directStart, gameModel);
                    }
                } else {
                    // 正常启动游戏
                    String url = StorageUtil.getMiniAppSourceDir(context, String.valueOf(gameModel.getId())).getAbsolutePath() + File.separator + "index.html";
                    // The local index.html is opened through a file URI. The 1 sits in the same
                    // slot where download passes package type 2 or 3, marking a start from an
                    // already-installed package.
                    LetoLauncher.startH5Game(context, srcAppId, FileUtil.toUriString(url), 1, 1, gameModel, isStandalone, scene.ordinal(), clientKey,
                            1, compact);
                    if (listener != null) {
                        listener.onLaunched();
                    }
                }
            } else {
                if (!Leto.isLockSceenShow) {
                    // A missing package is downloaded with isUpdate false, so it is logged as
                    // MINIGAME_DOWNLOAD with package type 2.
                    download(context, srcAppId, isStandalone, gameModel, scene, clientKey, directStart, compact, false, listener);
                } else {
                    // 锁屏显示时由下载页面负责下载
                    LetoDownloadActivity.start(context, clientKey, compact, scene.ordinal(), false, directStart, gameModel);
                }
            }
        } else if (gameModel.getClassify() == 7) {
            // Classify 7 packages are detected by game.json. When current, they are launched with
            // the save path derived from the MD5 of the package URL, the same path that download
            // computes.
            if (isExist(context, String.valueOf(gameModel.getId()))) {
                if (isNeedUpdate(context, String.valueOf(gameModel.getId()), gameModel.getPackageurl(), gameModel.getVersion())) {
                    // 需要更新，直接下载版本号对应的游戏
                    if (!Leto.isLockSceenShow) {
                        download(context, srcAppId, isStandalone, gameModel, scene, clientKey, directStart, compact, true, listener);
                    } else {
                        LetoDownloadActivity.start(context, clientKey, compact, scene.ordinal(), true, directStart, gameModel);
                    }
                } else {
                    // 正常启动游戏
                    LetoLauncher.startGame(context, srcAppId, gameModel, isStandalone, FileConfig.getDefaultSaveFilePath(context, MD5.md5(gameModel.getPackageurl())), scene,
                            clientKey, directStart, 1, compact);
                    // onLaunched fires right after the launcher call returns; it does not wait for
                    // the game to finish loading.
                    if (listener != null) {
                        listener.onLaunched();
                    }
                }
            } else {
                // Same split as classify 12: download directly, or defer to the download activity
                // while the lock-screen flag is set.
                if (!Leto.isLockSceenShow) {
                    download(context, srcAppId, isStandalone, gameModel, scene, clientKey, directStart, compact, false, listener);
                } else {
                    // 锁屏显示时由下载页面负责下载
                    LetoDownloadActivity.start(context, clientKey, compact, scene.ordinal(), false, directStart, gameModel);
                }
            }
        } else {
            // Any other classify value is logged as OTHER_GAME_CLASSIFY with status 1, and the
            // listener gets UNSUPPORT_GAME_TYPE.
            GameStatisticManager.statisticGameLog(context, gameModel.getAppId(), StatisticEvent.LETO_GAME_START.ordinal(), LoginStepEvent.OTHER_GAME_CLASSIFY.ordinal(),
                    scene.ordinal(), clientKey, 0L, 1, "系统版本低于23",
                    0, gameModel.getVersion(), compact, 0, null);
            if (listener != null) {
                listener.onError(JumpError.UNSUPPORT_GAME_TYPE, "不支持的游戏类型");
            }
        }
    }

    /**
     * Runs download, MD5 check, unzip and launch in sequence inside the download callback. Each
     * failure stops the chain and reports once to the listener as an error.
     */
    public static void download(final Context context, final String srcAppId, final boolean isStandalone, final GameModel gameBean,
                                final LetoScene scene, String clientKey, final boolean isDirectStart, final int compact, final boolean isUpdate, final IJumpListener listener) {
        // Package type is 3 for an update and 2 for a first download; startGame uses 1 when
        // launching an existing copy. For example, an outdated classify 12 package arrives here
        // with isUpdate true and is logged and launched as type 3.
        int packageType = isUpdate ? 3 : 2;
        int loginStepEvent = isUpdate ? LoginStepEvent.MINIGAME_UPDATE.ordinal() : LoginStepEvent.MINIGAME_DOWNLOAD.ordinal();
        // Status 2 marks the start of a download, before any result is known.
        GameStatisticManager.statisticGameLog(context, gameBean.getAppId(), StatisticEvent.LETO_GAME_START.ordinal(), loginStepEvent,
                scene.ordinal(), clientKey, 0L, 2, "",
                packageType, gameBean.getVersion(), compact, 0, null);
        // Any earlier file at the MD5-derived save path is removed before downloading.
        String savePath = FileConfig.getDefaultSaveFilePath(context, MD5.md5(gameBean.getPackageurl()));
        if ((new File(savePath)).exists()) {
            (new File(savePath)).delete();
        }
        // Captured once so the completion callback can measure the download time alone, separately
        // from the clientKey-based start time.
        long startTime = System.currentTimeMillis();
        LetoDownloader.downloadGame(context, gameBean, new IDownloadListener() {
            // Progress is ignored; callers see only the final outcome.
            @Override
            public void onProgressUpdate(int percent, long downloadBytes) {

            }

            @Override
            public void onComplete(String path) {
                // onDownloaded fires before verification, so a listener can receive onDownloaded
                // and then onError for the same game.
                if (listener != null) {
                    listener.onDownloaded(path);
                }

                long startDuration = TimeUtil.getStartDuration(startTime);

                // The download itself is logged as a success here, even if the MD5 check or unzip
                // below fails.
                GameStatisticManager.statisticGameLog(context, gameBean.getAppId(), StatisticEvent.LETO_GAME_DOWNLOAD.ordinal(), scene.ordinal(),
                        clientKey, "", startDuration, 0, "",
                        packageType, gameBean.getVersion(), compact, 0, null);

                // An empty expected MD5 skips the check, so md5Verify stays true.
                boolean md5Verify = true;
                if (!TextUtils.isEmpty(gameBean.getZip_md5())) {
                    // The string comparison is exact and case-sensitive against the hash of the
                    // downloaded file.
                    String realMd5 = FileUtil.getMD5(new File(path));
                    md5Verify = gameBean.getZip_md5().equals(realMd5);
                }

                // On a mismatch, nothing is unzipped and the version file is left alone. An
                // outdated install therefore still looks outdated on the next start, and the
                // download is tried again.
                if (!md5Verify) {
                    GameStatisticManager.statisticGameLog(context, gameBean.getAppId(), StatisticEvent.LETO_ZIP_MD5_VERIFY_FAIL.ordinal(), scene.ordinal(),
                            clientKey, null, startDuration, 1, "md5 verify error",
                            packageType, gameBean.getVersion(), compact, 0, null);
                    if (listener != null) {
                        listener.onError(JumpError.BAD_ZIP, "unzip  fail: " + gameBean.getId());
                    }
                    return;
                }

                // This is the same directory that isExist, isH5GameExist and isNeedUpdate inspect.
                String targetFolder = StorageUtil.getMiniAppSourceDir(context, String.valueOf(gameBean.getId())).getAbsolutePath();
                boolean unzipResult = false;
                // An empty path skips the first attempt, leaving unzipResult false, so control
                // goes straight to the gbk retry.
                if (!TextUtils.isEmpty(path)) {
                    unzipResult = ZipUtil.unzipFile(path, targetFolder);
                }
                if (!unzipResult) {
                    // 按utf-8解压失败时改用gbk重试
                    GameStatisticManager.statisticGameLog(context, gameBean.getAppId(), StatisticEvent.LETO_UNZIP_FAIL_UTF8.ordinal(), scene.ordinal(),
                            clientKey, null, startDuration, 1, "zip exception",
                            packageType, gameBean.getVersion(), compact, 0, null);
                    // The second attempt reuses the same path and target folder.
                    unzipResult = ZipUtil.unzipFile(path, targetFolder, "gbk");
                }
                if (unzipResult) {
                    // The version is recorded only after a successful unzip, so isNeedUpdate
                    // treats this version as current from then on.
                    createVersionInfo(targetFolder, gameBean.getVersion());
                    // H5 packages start from the extracted index.html. Other types hand the
                    // downloaded zip path to LetoLauncher.startGame.
                    if (gameBean.getClassify() == 12) {
                        String url = targetFolder + File.separator + "index.html";
                        LetoLauncher.startH5Game(context, srcAppId, FileUtil.toUriString(url), 1, 1, gameBean, isStandalone, scene.ordinal(),
                                clientKey, packageType, compact);
                    } else {
                        LetoLauncher.startGame(context, srcAppId, gameBean, isStandalone, path, scene, clientKey, isDirectStart, packageType, compact);
                    }
                    if (listener != null) {
                        listener.onLaunched();
                    }
                } else {
                    // Both unzip attempts failed: this path logs the gbk failure, a warning, the
                    // BAD_ZIP error to the listener and a final LETO_GAME_UNZIP record.
                    GameStatisticManager.statisticGameLog(context, gameBean.getAppId(), StatisticEvent.LETO_UNZIP_FAIL_GBK.ordinal(), scene.ordinal(),
                            clientKey, null, startDuration, 1, "zip exception",
                            packageType, gameBean.getVersion(), compact, 0, null);
                    LetoTrace.w("Leto JumpGame", "unzip fail！ the game id = " + gameBean.getId() + " the packageurl = " + gameBean.getPackageurl());
                    if (listener != null) {
                        listener.onError(JumpError.BAD_ZIP, "unzip  fail: " + gameBean.getId());
                    }
                    GameStatisticManager.statisticGameLog(context, gameBean.getAppId(), StatisticEvent.LETO_GAME_UNZIP.ordinal(), scene.ordinal(),
                            clientKey, null, startDuration, 1, "zip exception",
                            packageType, gameBean.getVersion(), compact, 0, null);
                }
            }

            @Override
            public void onError(JumpError code, String msg) {
                // The downloader's error code is passed through unchanged, and the message is
                // prefixed with the app id.
                if (listener != null) {
                    listener.onError(code, "download game fail: " + gameBean.getAppId() + " error: " + msg);
                }
                // Duration is logged as 0 because the failure point is not timed; an empty message
                // is recorded as "unknow".
                GameStatisticManager.statisticGameLog(context, gameBean.getAppId(), StatisticEvent.LETO_GAME_DOWNLOAD.ordinal(), scene.ordinal(),
                        clientKey, null, 0L, 1, TextUtils.isEmpty(msg) ? "unknow" : msg,
                        packageType, gameBean.getVersion(), compact, 0, null);
            }

            @Override
            public void onCancel() {
                // A cancel reaches the listener as UPDATE_CANCEL, whether the download was an
                // update or a first install.
                if (listener != null) {
                    listener.onError(JumpError.UPDATE_CANCEL, "cacel update: " + gameBean.getAppId());
                }
                GameStatisticManager.statisticGameLog(context, gameBean.getAppId(), StatisticEvent.LETO_GAME_CANCEL.ordinal(), scene.ordinal(),
                        clientKey, null, 0L, 1, "user cancel",
                        packageType, gameBean.getVersion(), compact, 0, null);
            }
        });
    }
}
