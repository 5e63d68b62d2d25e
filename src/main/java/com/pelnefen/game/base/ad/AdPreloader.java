/*
 * Keeps ads loaded ahead of use so a request can be served at once. The single instance picks
 * feed, interstitial and rewarded-video configs and immediately starts loading portrait feeds up
 * to a cap, one landscape feed, one interstitial and one portrait video. Each find method first
 * drops slots that failed or took too long, then hands over and clears the first matching loaded
 * item, then starts loads to refill. Ads returned after display through the recycle methods go
 * into fallback slots, which are consulted only when the primary slots have no match.
 */
package com.pelnefen.game.base.ad;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vallavan.lib.leto.config.AppConfig;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AdPreloader {
	
	public static final String TAG = "AdPreloader";
	/**
	 * Cap on the portrait feed list; the constructor lowers it to 1 below Android N, and because
	 * the field is static the change applies to the whole class.
	 */
	private static int FEED_CACHE_SIZE_P = 3;
	/**
	 * Only the ratio matters here: feed height is width times 388/690.
	 */
	private static final Point NATIVE_RENDER_FEED_SIZE = new Point(690, 388);
	
	private Context _ctx;
	private static AdPreloader _inst;
	
	private AdConfig _feedAdCfg;
	private AdConfig _interstitialAdCfg;
	private AdConfig _videoAdCfg;
	
	private List<FeedCacheItem> _feedItemPList = new ArrayList<FeedCacheItem>();
	private FeedCacheItem _feedItemL;
	private List<FeedCacheItem> _fallbackFeedItems = new ArrayList<FeedCacheItem>();
	private InterstitialCacheItem _interstitialItem;
	private RewardedVideoCacheItem _videoItemP;
	private RewardedVideoCacheItem _videoItemL;
	private InterstitialCacheItem _fallbackInterstitialItem;
	
	private AdPreloader(Context context) {
		_ctx = context.getApplicationContext();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			FEED_CACHE_SIZE_P = 1;
		}
		// Configs are looked up by provider key and type number; a null result leaves that ad kind
		// unloaded, since every load method checks for it.
		_feedAdCfg = AdManager.getInstance().findPreloadableAdConfig("toutiao", 12);
		_interstitialAdCfg = AdManager.getInstance().findPreloadableAdConfig("toutiao", 1);
		_videoAdCfg = AdManager.getInstance().findPreloadableAdConfig("toutiao", 5);
		
		loadPortraitFeed();
		loadLandscapeFeed();
		loadInterstitial();
		loadPortraitVideo();
	}
	
	public static AdPreloader getInstance(Context context) {
		if (_inst == null) {
			_inst = new AdPreloader(context);
		}
		return _inst;
	}
	
	@Keep
	public static void recycleInterstitialAd(AdConfig adCfg, BaseAd ad) {
		if (_inst != null) {
			_inst.doRecycleInterstitialAd(adCfg, ad);
		}
	}
	
	/**
	 * Only one fallback interstitial is kept: the previous one is destroyed before the returned ad
	 * is wrapped for reuse.
	 */
	private void doRecycleInterstitialAd(AdConfig adCfg, BaseAd ad) {
		if (_fallbackInterstitialItem != null) {
			_fallbackInterstitialItem.destroy();
			_fallbackInterstitialItem = null;
		}
		InterstitialCacheItem item = new InterstitialCacheItem(_ctx, adCfg);
		item.reuse(ad);
		_fallbackInterstitialItem = item;
	}
	
	@Keep
	public static void recycleFeedAd(AdConfig adCfg, BaseFeedAd ad, Point p) {
		if (_inst != null) {
			_inst.doRecycleFeedAd(adCfg, ad, p);
		}
	}
	
	/**
	 * Scans from the end for the newest fallback with the same config and size, destroys and
	 * removes it, then appends the returned ad, so repeat recycles of one config and size replace
	 * the earlier entry instead of adding to the list.
	 */
	private void doRecycleFeedAd(AdConfig adCfg, BaseFeedAd ad, Point p) {
		int sameFeedIdx = -1;
		for (int i = _fallbackFeedItems.size() - 1; i >= 0; --i) {
			FeedCacheItem fci = _fallbackFeedItems.get(i);
			if (fci.adConfigMatched(adCfg) && fci.sizeMatched(p)) {
				sameFeedIdx = i;
				break;
			}
		}
		if (sameFeedIdx != -1) {
			_fallbackFeedItems.get(sameFeedIdx).destroy();
			_fallbackFeedItems.remove(sameFeedIdx);
		}
		
		FeedCacheItem item = new FeedCacheItem(_ctx, adCfg);
		item.reuse(ad, p);
		_fallbackFeedItems.add(item);
	}
	
	@Keep
	public static boolean isInterstitialPreloaded() {
		if (_inst != null) {
			// Either the preloaded or the fallback interstitial counts, as long as its load has
			// finished.
			return (_inst._interstitialItem != null && _inst._interstitialItem.isLoaded()) ||
					(_inst._fallbackInterstitialItem != null && _inst._fallbackInterstitialItem.isLoaded());
		}
		return false;
	}
	
	@Keep
	public static boolean isVideoPreloaded(boolean landscape) {
		if (_inst != null) {
			// Parsed as landscape || (item present && loaded): landscape always reports true,
			// while portrait needs the preloaded portrait video.
			return landscape || _inst._videoItemP != null && _inst._videoItemP.isLoaded();
		}
		return false;
	}
	
	@Keep
	public static void preloadVideoIfNeeded() {
		if (_inst != null) {
			// After dropping a failed or stale portrait video, a new load starts only when the
			// slot is empty, so a load still in progress is left alone.
			_inst.cleanFailedVideoCacheItem();
			
			if (_inst._videoItemP == null) {
				_inst.loadPortraitVideo();
			}
		}
	}
	
	@Keep
	public static void preloadInterstitialIfNeeded() {
		if (_inst != null) {
			_inst.cleanFailedInterstitialCacheItem();
			
			if (_inst._interstitialItem == null) {
				_inst.loadInterstitial();
			}
		}
	}

	public Point getDefaultFeedSize() {
		DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
		boolean isLandscape = dm.widthPixels > dm.heightPixels;
		if (isLandscape) {
			return getLandscapeDefaultFeedSize();
		} else {
			return getPortraitDefaultFeedSize();
		}
	}
	
	public Point getDefaultFeedSizeDp() {
		DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
		Point p = getDefaultFeedSize();
		// Converts pixels to dp by dividing by density and truncating; 966x535 px at density 3
		// gives 322x178.
		return new Point((int)(p.x / dm.density), (int)(p.y / dm.density));
	}
	
	private Point getPortraitDefaultFeedSize() {
		DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
		// Width is the screen's short side minus 32dp, height keeps the 690:388 ratio, and 6dp
		// comes off both. At 1080x1920 px, if 32dp is 96 px and 6dp is 18 px: w = 984, h =
		// 388*984/690 = 553, result 966x535.
		int w = Math.min(dm.widthPixels, dm.heightPixels) - DensityUtil.dip2px(_ctx, 32);
		int h = NATIVE_RENDER_FEED_SIZE.y * w / NATIVE_RENDER_FEED_SIZE.x;
		int gap = DensityUtil.dip2px(_ctx, 6);
		return new Point(w - gap, h - gap);
	}
	
	private Point getPortraitDefaultFeedSizeDp() {
		DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
		Point p = getPortraitDefaultFeedSize();
		return new Point((int)(p.x / dm.density), (int)(p.y / dm.density));
	}
	
	private Point getLandscapeDefaultFeedSize() {
		DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
		// Two feeds fit side by side on the long side after 40dp is taken off, each capped at
		// 388dp. At a 1920 px long side, with 40dp at 120 px and 388dp at 1164 px, w = 900, h =
		// 388*900/690 = 506, result 882x488 after the 18 px gap.
		int size = Math.max(dm.widthPixels, dm.heightPixels);
		int maxWidthPx = (size - DensityUtil.dip2px(_ctx, 40)) / 2;
		int w = Math.min(maxWidthPx, DensityUtil.dip2px(_ctx, 388));
		int h = NATIVE_RENDER_FEED_SIZE.y * w / NATIVE_RENDER_FEED_SIZE.x;
		int gap = DensityUtil.dip2px(_ctx, 6);
		return new Point(w - gap, h - gap);
	}
	
	private Point getLandscapeDefaultFeedSizeDp() {
		DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
		Point p = getLandscapeDefaultFeedSize();
		return new Point((int)(p.x / dm.density), (int)(p.y / dm.density));
	}
	
	private void cleanFailedInterstitialCacheItem() {
		// A slot is dropped only while it is unloaded and either failed or loading too long; a
		// loaded item is kept here.
		if (_interstitialItem != null && !_interstitialItem.isLoaded() && (_interstitialItem.isFailed() || _interstitialItem.isLoadTooLong())) {
			_interstitialItem = null;
		}
		// The fallback slot is cleared on failure only; how long it has been loading is not
		// checked.
		if (_fallbackInterstitialItem != null && !_fallbackInterstitialItem.isLoaded() && _fallbackInterstitialItem.isFailed()) {
			_fallbackInterstitialItem = null;
		}
	}
	
	private void cleanFailedVideoCacheItem() {
		if (_videoItemP != null && !_videoItemP.isLoaded() && (_videoItemP.isFailed() || _videoItemP.isLoadTooLong())) {
			_videoItemP = null;
		}
		if (_videoItemL != null && !_videoItemL.isLoaded() && (_videoItemL.isFailed() || _videoItemL.isLoadTooLong())) {
			_videoItemL = null;					
		}
	}
	
	private void cleanFailedFeedCacheItem() {
		// Iterating from the end keeps the indices still to visit valid after each remove.
		for (int i = _feedItemPList.size() - 1; i >= 0; --i) {
			FeedCacheItem item = _feedItemPList.get(i);
			if (item != null && !item.isLoaded() && (item.isFailed() || item.isLoadTooLong())) {
				_feedItemPList.remove(i);
			}
		}
		if (_feedItemL != null && !_feedItemL.isLoaded() && (_feedItemL.isFailed() || _feedItemL.isLoadTooLong())) {
			_feedItemL = null;
		}
	}
	
	public InterstitialCacheItem findCachedInterstitial(AdConfig adCfg) {
		InterstitialCacheItem ici = null;
		cleanFailedInterstitialCacheItem();
		
		// The primary slot is preferred over the fallback, and a handed-out item is cleared from
		// its slot so it belongs to the caller alone.
		if (_interstitialItem != null && !_interstitialItem.isFailed() && _interstitialItem.isLoaded() && _interstitialItem.adConfigMatched(adCfg)) {
			ici = _interstitialItem;
			_interstitialItem = null;
			Log.d(TAG, "match cache interstitial ad, use it");
		}
		if (ici == null && _fallbackInterstitialItem != null && !_fallbackInterstitialItem.isFailed() && _fallbackInterstitialItem.isLoaded() && _fallbackInterstitialItem.adConfigMatched(adCfg)) {
			ici = _fallbackInterstitialItem;
			_fallbackInterstitialItem = null;
			Log.d(TAG, "match fallback interstitial ad, use it");
		}
		// A refill starts only when the primary slot is empty, so a primary that did not match
		// this config stays in place.
		if (_interstitialItem == null) {
			loadInterstitial();
		}
		return ici;
	}
	
	public RewardedVideoCacheItem findCachedVideo(AdConfig adCfg, AppConfig appCfg) {
		RewardedVideoCacheItem rvci = null;
		cleanFailedVideoCacheItem();
		// Only a portrait request, compared case-insensitively, can take the cached portrait
		// video.
		if (_videoItemP != null && !_videoItemP.isFailed() && _videoItemP.isLoaded() && _videoItemP.adConfigMatched(adCfg) && appCfg.getRequestedOrientation().equalsIgnoreCase("portrait")) {
			rvci = _videoItemP;
			_videoItemP = null;
			Log.d(TAG, "match cache video ad, use it");
		}
		if (_videoItemP == null) {
			loadPortraitVideo();
		}
		return rvci;
	}
	
	public FeedCacheItem findCachedFeed(AdConfig adCfg, Point p) {
		FeedCacheItem fci = null;
		cleanFailedFeedCacheItem();
		// Search order is the portrait list, then the landscape slot, then the fallbacks; within a
		// list the most recently added match wins.
		for (int i = _feedItemPList.size() - 1; i >= 0; --i) {
			FeedCacheItem item = _feedItemPList.get(i);
			if (!item.isFailed() && item.isLoaded() && item.adConfigMatched(adCfg) && item.sizeMatched(p)) {
				fci = item;
				_feedItemPList.remove(i);
				Log.d(TAG, "match portrait cache feed ad, use it");
				break;
			}
		}
		if (fci == null && _feedItemL != null && !_feedItemL.isFailed() && _feedItemL.isLoaded() && _feedItemL.adConfigMatched(adCfg) && _feedItemL.sizeMatched(p)) {
			fci = _feedItemL;
			_feedItemL = null;
			Log.d(TAG, "match landscape cache feed ad, use it");
		}
		if (fci == null) {
			for (int i = _fallbackFeedItems.size() - 1; i >= 0; --i) {
				FeedCacheItem item = _fallbackFeedItems.get(i);
				if (!item.isFailed() && item.isLoaded() && item.adConfigMatched(adCfg) && item.sizeMatched(p)) {
					fci = item;
					_fallbackFeedItems.remove(i);
					Log.d(TAG, "match fallback cache feed ad, use it");
					break;
				}
			}
		}
		
		// The portrait refill runs on every call and tops the list back up to its cap; the
		// landscape slot is reloaded only once it is empty.
		loadPortraitFeed();
		if (_feedItemL == null) {
			loadLandscapeFeed();
		}
		return fci;
	}
	
	public FeedCacheItem findCachedFeed(AdConfig adCfg) {
		// Uses the dp size for the current orientation, the same unit the preloads were requested
		// in.
		return findCachedFeed(adCfg, getDefaultFeedSizeDp());
	}
	
	private void loadPortraitFeed() {
		if (_feedAdCfg != null) {
			// Adds items until the list reaches the cap, so with a cap of 3 and one item left, two
			// loads start.
			while (_feedItemPList.size() < FEED_CACHE_SIZE_P) {
				FeedCacheItem item = new FeedCacheItem(_ctx, _feedAdCfg);
				item.load(getPortraitDefaultFeedSizeDp());
				_feedItemPList.add(item);
			}
		}
	}
	
	private void loadLandscapeFeed() {
		if (_feedAdCfg != null) {
			_feedItemL = new FeedCacheItem(_ctx, _feedAdCfg);
			// Loads at the landscape dp size so it matches requests made while the screen is
			// landscape.
			_feedItemL.load(getLandscapeDefaultFeedSizeDp());
		}
	}
	
	public boolean isFeedConfigured() {
		return _feedAdCfg != null;
	}
	
	private void loadInterstitial() {
		if (_interstitialAdCfg != null) {
			_interstitialItem = new InterstitialCacheItem(_ctx, _interstitialAdCfg);
			_interstitialItem.load();
		}
	}
	
	private void loadPortraitVideo() {
		if (_videoAdCfg != null) {
			_videoItemP = new RewardedVideoCacheItem(_ctx, _videoAdCfg);
			_videoItemP.load(false);
		}
	}
	
	private void loadLandscapeVideo() {
		if (_videoAdCfg != null) {
			_videoItemL = new RewardedVideoCacheItem(_ctx, _videoAdCfg);
			_videoItemL.load(true);
		}
	}

}
