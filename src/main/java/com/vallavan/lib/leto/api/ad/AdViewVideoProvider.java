package com.vallavan.lib.leto.api.ad;

import android.content.Context;
import android.widget.VideoView;

import com.pelnefen.game.base.ad.bean.AdConfig;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;

/**
 * The provider of a video ad played by AdDialog: the ad view's click, download and reports, plus
 * the player the dialog hands it, which the game's container pauses and resumes.
 */
public class AdViewVideoProvider extends AdViewProvider {
    private ILetoContainer mLetoContainer;
    private AppConfig mAppConfig;
    private AdConfig mAdConfig;
    private VideoView mPlayer;
    private boolean mPlaying;

    public AdViewVideoProvider(AbsModule module) {
        super(module);
    }

    public void setLetoContainer(ILetoContainer container) {
        mLetoContainer = container;
    }

    public void setAppConfig(AppConfig appConfig) {
        mAppConfig = appConfig;
    }

    /** The config the ad came from; null for the default ad. */
    public void setAdConfig(AdConfig adConfig) {
        mAdConfig = adConfig;
    }

    public AdConfig getAdConfig() {
        return mAdConfig;
    }

    /** The dialog's video; null once the dialog is gone. */
    public void setPlayer(VideoView player) {
        mPlayer = player;
        mPlaying = false;
    }

    public void startPlay() {
        if (mPlayer != null) {
            mPlayer.start();
            mPlaying = true;
        }
    }

    public void pausePlay() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Installs the ad's downloaded app, once the user allowed installs (request 80). */
    public void installApkFile(Context context) {
        installApkFile(context, 0);
    }
}
