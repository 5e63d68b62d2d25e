/*
 * Adds nothing to BaseAd; the constructor there reads the position id for the config's adType
 * (feed_pos_id for 12) and calls onInit().
 */
package com.pelnefen.game.base.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * A feed (native) ad drawn into its container.
 */
public abstract class BaseFeedAd extends BaseAd {
    /**
     * onInit() runs inside the super call, before this subclass's and its own subclasses' field
     * initializers, so an onInit() override must not rely on fields declared in those classes.
     */
    public BaseFeedAd(Context context, ViewGroup container, AdConfig adCfg, int loadStrategy, IAdListener adListener) {
        super(context, container, adCfg, loadStrategy, adListener);
    }
}
