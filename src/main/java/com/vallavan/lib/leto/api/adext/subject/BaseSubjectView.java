/*
 * A plain vertical view of three text lines, filled from the game's data and from the play and
 * video counters.
 */
package com.vallavan.lib.leto.api.adext.subject;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnefen.game.base.ad.BaseFeedAd;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.vallavan.lib.leto.api.adext.ExtendedAd;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;

import org.json.JSONObject;

/** The subject part of an ExtendedAdView: a title, the video button's title and the play count. */
public class BaseSubjectView extends LinearLayout {
    private final TextView mTitle;
    private final TextView mVideoButton;
    /**
     * Shared by notify and updateMyCoin, so the line shows whichever of the two ran last.
     */
    private final TextView mInfo;

    public BaseSubjectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mVideoButton = new TextView(context);
        mInfo = new TextView(context);
        addView(mTitle);
        addView(mVideoButton);
        addView(mInfo);
    }

    /**
     * Every argument except the context is ignored, and each call builds a new plain view.
     */
    public static BaseSubjectView create(Context context, int adId, int styleId, ExtendedAd.Style style, ILetoContainer container) {
        return new BaseSubjectView(context);
    }

    /** The game's data for the ad: title and videoButtonTitle. */
    public void preShow(JSONObject data) {
        if (data != null) {
            // optString returns an empty string for a missing key, so data without a title clears
            // the shown title; null data leaves both lines as they are.
            updateTitle(data.optString("title"));
            updateVideoButtonTitle(data.optString("videoButtonTitle"));
        }
    }

    /**
     * Does nothing; a loaded feed ad leaves this view unchanged.
     */
    public void onExtraAdLoaded(AdConfig adConfig, BaseFeedAd feedAd) {
    }

    public void updateTitle(String title) {
        mTitle.setText(title);
    }

    public void updateVideoButtonTitle(String title) {
        mVideoButton.setText(title);
    }

    public void notify(int playCount) {
        mInfo.setText(String.valueOf(playCount));
    }

    /** Shows the videos left today. */
    public void updateMyCoin() {
        mInfo.setText(String.valueOf(MGCSharedModel.leftVideoTimes));
    }
}
