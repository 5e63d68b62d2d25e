package com.pelnefen.game.ad.juliang;

import android.content.Context;
import android.support.annotation.Keep;

import com.pelnefen.game.base.ad.BaseADManager;
import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * The juliang (uniplay SDK) provider's manager. AdManager registers the juliang ads only when this
 * class exists, builds it for a juliang strategy of the policy and hands it resume and pause.
 */
@Keep
public class JuliangADManager extends BaseADManager {
    private static JuliangADManager sInstance;

    public JuliangADManager(Context context, AdConfig adConfig) {
        sInstance = this;
    }

    public static JuliangADManager getInstance() {
        return sInstance;
    }
}
