package com.vallavan.lib.leto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.StorageUtil;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.UIUtil;

import java.io.File;

/** Opens the game container (LetoActivity) for a game that is ready to run. */
public class LetoLauncher {

    /** A web page (novel or web game) at url; orientation 1 is portrait. */
    public static void startH5(Context context, String srcAppId, String gameId, String title, String url, int type, int orientation,
                               boolean isStandalone, GameModel gameModel, LetoScene scene, String clientKey, int compact) {
        launch(context, srcAppId, gameModel.getAppId(), url, orientation, clientKey, scene.ordinal(), 0, compact);
    }

    /** A partner's web game: the server gives its address as the classify game id. */
    public static void startLiebaoH5Game(Context context, String classifyGameId) {
        launch(context, "", classifyGameId, classifyGameId, 1, "", LetoScene.GAME.ordinal(), 0, 0);
    }

    /** An unpacked web package whose index.html is at url. */
    public static void startH5Game(Context context, String srcAppId, String url, int type, int orientation, GameModel gameModel,
                                   boolean isStandalone, int scene, String clientKey, int packageType, int compact) {
        launch(context, srcAppId, gameModel.getAppId(), url, orientation, clientKey, scene, packageType, compact);
    }

    /** An unpacked mini-game package (path is the downloaded zip); its page is index.html in the game's folder. */
    public static void startGame(Context context, String srcAppId, GameModel gameModel, boolean isStandalone, String path,
                                 LetoScene scene, String clientKey, boolean directStart, int packageType, int compact) {
        File page = new File(StorageUtil.getMiniAppSourceDir(context, String.valueOf(gameModel.getId())), "index.html");
        launch(context, srcAppId, gameModel.getAppId(), FileUtil.toUriString(page.getPath()), 1, clientKey, scene.ordinal(), packageType, compact);
    }

    /** Starts the container; a game started from a game's container remembers that game as its source. */
    private static void launch(Context context, String srcAppId, String appId, String url, int orientation, String clientKey,
                               int scene, int packageType, int compact) {
        Bundle extras = new Bundle();
        extras.putString(AppConfig.APP_ID, appId);
        extras.putString(AppConfig.URL, url);
        extras.putString(AppConfig.SRC_APP_ID, srcAppId);
        if (context instanceof ILetoContainer) {
            extras.putString(AppConfig.SRC_APP_PATH, ((ILetoContainer) context).getAppConfig().getPageManager().getTopPage().getPagePath());
        }
        extras.putBoolean(AppConfig.SRC_IN_GAME_BOX, UIUtil.isInGameBox(context));
        extras.putString(AppConfig.ORIENTATION, orientation == 2 ? "landscape" : "portrait");
        extras.putString(AppConfig.CLIENT_KEY, clientKey);
        extras.putInt(AppConfig.SCENE, scene);
        extras.putInt(AppConfig.PACKAGE_TYPE, packageType);
        extras.putInt(AppConfig.COMPACT, compact);
        Intent intent = new Intent(context, LetoActivity.class).putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Games may ask for payments: the billing service (MgcPayUtil) is part of this SDK. */
    public static boolean supportPay() {
        return true;
    }

    /** Whether the partner's (Liebao) game SDK is in the app: it stays out of this build. */
    public static boolean supportLieBaoGame() {
        return false;
    }

    /** Would hand the partner's game account back to its SDK, which is not in this build. */
    public static void restoreLiebaoAccount(Context context, String account) {
        LetoTrace.w("LetoLauncher", "no partner game SDK to restore account " + account);
    }
}
