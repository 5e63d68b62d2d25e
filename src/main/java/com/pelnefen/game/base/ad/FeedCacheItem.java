package com.pelnefen.game.base.ad;

import android.content.Context;
import android.graphics.Point;

import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * A preloaded feed ad (and, through its subclasses, interstitial or rewarded video ad) of one config and size, kept by AdPreloader until a caller takes it. It is
 * loaded when its ad reports onAdLoaded, failed on onFailed or when no ad could be built.
 */
public class FeedCacheItem implements IAdListener {
    /** A load still pending after this long counts as too long. */
    static final long LOAD_TIMEOUT = 10000;
    protected Context _ctx;
    protected AdConfig _adCfg;
    protected Object _ad;
    private Point _size;
    private boolean _loaded;
    private boolean _failed;
    private long _loadStart;

    public FeedCacheItem(Context context, AdConfig adCfg) {
        _ctx = context;
        _adCfg = adCfg;
    }

    public void load(Point sizeDp) {
        _size = sizeDp;
        start(AdManager.getInstance().getFeedAd(_ctx, _adCfg, null, 1, this));
    }

    void start(Object ad) {
        _loadStart = System.currentTimeMillis();
        _ad = ad;
        if (ad == null) {
            _failed = true;
        } else if (ad instanceof BaseAd) {
            ((BaseAd) ad).load();
        } else {
            ((BaseVideoAd) ad).load();
        }
    }

    public void reuse(BaseAd ad, Point sizeDp) {
        _ad = ad;
        _size = sizeDp;
        _loaded = true;
    }

    public boolean isLoaded() {
        return _loaded;
    }

    public boolean isFailed() {
        return _failed;
    }

    public boolean isLoadTooLong() {
        return !_loaded && !_failed && System.currentTimeMillis() - _loadStart > LOAD_TIMEOUT;
    }

    public boolean adConfigMatched(AdConfig adCfg) {
        return adCfg != null && _adCfg.id == adCfg.id && String.valueOf(_adCfg.getPlatform()).equals(adCfg.getPlatform());
    }

    public boolean sizeMatched(Point sizeDp) {
        return _size == null ? sizeDp == null : _size.equals(sizeDp);
    }

    public void destroy() {
        if (_ad instanceof BaseAd) {
            ((BaseAd) _ad).destroy();
        } else if (_ad instanceof BaseVideoAd) {
            ((BaseVideoAd) _ad).destroy();
        }
    }

    @Override
    public void onAdLoaded(String platform, int adNum) {
        _loaded = true;
    }

    @Override
    public void onFailed(String platform, String msg) {
        _failed = true;
    }

    @Override
    public void onPresent(String platform) {
    }

    @Override
    public void onDismissed(String platform) {
    }

    @Override
    public void onClick(String platform) {
    }

    @Override
    public void onStimulateSuccess(String platform) {
    }
}
