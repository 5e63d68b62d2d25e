/*
 * Keeps a process-wide cache of two prefetched feed ads, one sized for portrait and one for
 * landscape, so that a caller can get an ad that has already loaded. The constructor checks once
 * whether a feed config exists and, if so, starts both loads. `acquire` hands out a cached item
 * only when it has loaded, has not failed and matches the requested size exactly; it then starts a
 * new load for that slot. Sizes are worked out in pixels from the screen metrics and stored on the
 * items in dp.
 */
package com.vallavan.lib.leto.api.adext;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vallavan.lib.leto.config.AppConfig;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.util.DensityUtil;

public class FeedPrefetcher {
    private static final Point NATIVE_RENDER_BASE_SIZE = new Point(690, 388);
    private static FeedPrefetcher _inst;

    /**
     * A lazy singleton; the first caller's context is reduced to the application context, and
     * later calls ignore their argument.
     */
    public static FeedPrefetcher getInstance(Context context) {
        if (_inst == null)
            _inst = new FeedPrefetcher(context);
        return _inst;
    }

    private Context _ctx;
    private boolean _feedConfigured;
    private FeedCacheItem _portraitItem;
    private FeedCacheItem _landscapeItem;

    private FeedPrefetcher(Context context) {
        _ctx = context.getApplicationContext();
        // Checked only once, here; if no config exists now, neither slot is ever loaded during the
        // life of this instance.
        _feedConfigured = AdManager.getInstance().getActiveFeedAdConfig(true) != null;
        AdManager.getInstance().resetFeed();
        loadPortrait();
        loadLandscape();
    }

    public Point getDefaultFeedSize() {
        DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
        boolean isLandscape = dm.widthPixels > dm.heightPixels;
        if (isLandscape)
            return getLandscapeDefaultFeedSize();
        else
            return getPortraitDefaultFeedSize();
    }

    public Point getDefaultFeedSizeDp() {
        DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
        Point sz = getDefaultFeedSize();
        return new Point((int) (sz.x / dm.density), (int) (sz.y / dm.density));
    }

    /**
     * With density 3 and a short side of 1080 px, and if `dip2px` gives 96 and 18, the width is
     * 984 and the height is 984*388/690 = 553 (integer division). The method returns 966x535,
     * which is 322x178 dp.
     */
    private Point getPortraitDefaultFeedSize() {
        DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
        int w = Math.min(dm.widthPixels, dm.heightPixels);

        // width is the short screen side minus 32dp, height follows the base aspect ratio,
        // and both are reduced by 6dp
        int px32 = DensityUtil.dip2px(_ctx, 32);
        int px6 = DensityUtil.dip2px(_ctx, 6);
        w = w - px32;
        int h = w * NATIVE_RENDER_BASE_SIZE.y / NATIVE_RENDER_BASE_SIZE.x;

        return new Point(w - px6 , h - px6);
    }

    private Point getPortraitDefaultFeedSizeDp() {
        DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
        Point sz = getPortraitDefaultFeedSize();
        return new Point((int)(sz.x / dm.density), (int)(sz.y / dm.density));
    }

    private Point getLandscapeDefaultFeedSize() {
        DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int px40 = DensityUtil.dip2px(_ctx, 40);
        int px388 = DensityUtil.dip2px(_ctx, 388);
        int px6 = DensityUtil.dip2px(_ctx, 6);
        // Half of the long side minus 40dp, capped at 388dp. With density 3 and 2340 px, and if
        // `dip2px` gives 120 and 1164, this is 1110 px; the height is 624, and the method returns
        // 1092x606.
        w = (w - px40) / 2;
        w = Math.min(w, px388);
        int h = w * NATIVE_RENDER_BASE_SIZE.y / NATIVE_RENDER_BASE_SIZE.x;
        return new Point(w - px6, h - px6);
    }

    private Point getLandscapeDefaultFeedSizeDp() {
        DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
        Point sz = getLandscapeDefaultFeedSize();
        return new Point((int)(sz.x / dm.density), (int)(sz.y / dm.density));
    }

    /**
     * Portrait is tried first. A slot that is still loading, has failed or has a different size
     * yields null, and the caller must then load its own ad. A taken item is removed from its
     * slot, acquired, and then replaced by a fresh load.
     */
    public FeedCacheItem acquire(AppConfig appConfig, Point renderSize) {
        FeedCacheItem item = null;
        if (_portraitItem != null && !_portraitItem.isFailed() && _portraitItem.isLoaded()
                && _portraitItem.sizeMatched(renderSize)) {
            item = _portraitItem;
            _portraitItem = null;
            item.acquire(appConfig);
            Log.d("FeedPrefetcher", "match portrait cache feed ad, use it");
            loadPortrait();
        } else {
            if (_landscapeItem != null && !_landscapeItem.isFailed() && _landscapeItem.isLoaded()
                    && _landscapeItem.sizeMatched(renderSize)) {
                item = _landscapeItem;
                _landscapeItem = null;
                item.acquire(appConfig);
                Log.d("FeedPrefetcher", "match landscape cache feed ad, use it");
                loadLandscape();
            }
        }
        return item;
    }

    public FeedCacheItem acquire(AppConfig appConfig) {
        // Passes the dp size for the current orientation, which is the same unit in which
        // `loadPortrait` and `loadLandscape` store sizes.
        return acquire(appConfig, getDefaultFeedSizeDp());
    }

    private void loadPortrait() {
        // When no feed config exists, the slot stays null and `acquire` never matches it.
        if (_feedConfigured) {
            _portraitItem = new FeedCacheItem(_ctx);
            _portraitItem.load(getPortraitDefaultFeedSizeDp());
        }
    }

    private void loadLandscape() {
        if (_feedConfigured) {
            _landscapeItem = new FeedCacheItem(_ctx);
            _landscapeItem.load(getLandscapeDefaultFeedSizeDp());
        }
    }

    public boolean isFeedConfigured() {
        return _feedConfigured;
    }
}
