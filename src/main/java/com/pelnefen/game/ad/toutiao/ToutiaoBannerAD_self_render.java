/*
 * Renders a banner from one native ad fetched through the openadsdk native loader, building its
 * own view instead of using a view rendered by the library. onInit sizes the banner to the screen
 * width and to a height scaled from the configured width and height, then builds the ad slot and a
 * download listener. load or show then requests an ad; a successful load reports onAdLoaded and at
 * once inflates a layout into the container and binds title, description, images, icon and a
 * creative button. The loaded ad is kept in mBannerAd so that show redisplays it without
 * reloading, while dismissing or destroying clears it. onInit must run before any load, since the
 * loader and the slot are created there.
 */
package com.pelnefen.game.ad.toutiao;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.ad.toutiao.utils.TToast;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ToutiaoBannerAD_self_render extends BaseAd {
    private static final String TAG = "ToutiaoBannerAD_self_render";
    private TTAdNative mTTAdNative;
    AdSlot mAdSlot;
    View mBannerView;
    private long startTime = 0;
    /**
     * 50dp in pixels: the banner height when no size is configured, and the threshold above which
     * showBannerAd picks the taller layout.
     */
    private int _defaultHeight;
    private int _finalBannerWidth;
    private int _finalBannerHeight;

    private Button mCreativeButton;

    /**
     * Set once so the active-download message is logged only on the first progress callback;
     * nothing shown here resets it.
     */
    private boolean mHasShowDownloadActive = false;
    TTAppDownloadListener mDownloadListener;
    /**
     * Last loaded ad; while non-null, show() redisplays it instead of requesting another.
     */
    TTNativeAd mBannerAd;

    public ToutiaoBannerAD_self_render(Context context, ViewGroup adContainer, AdConfig adConfig, int loadStrategy, IAdListener listener) {
        super(context, adContainer, adConfig, loadStrategy, listener);
    }

    @Override
    protected void onInit() {
        Log.d(TAG, "onInit....");
        try {
            // If anything here throws, the catch below leaves mTTAdNative and mAdSlot null, and
            // the next load then fails inside loadBannerAd's try.
            mTTAdNative = ToutiaoADManager.getTTAdManager().createAdNative(mContext);
            final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            _defaultHeight = DensityUtil.dip2px(mContext, 50.0F);
            //按屏幕宽度等比计算广告高度
            _finalBannerWidth = dm.widthPixels;
            this._finalBannerHeight = _defaultHeight;
            // Height keeps the configured aspect ratio at full screen width; e.g. a 1080x1920
            // screen with a 600x150 config gives rate 1.8 and height 270. If either configured
            // dimension is zero or less, the height stays at 50dp.
            if (mAdCfg.getMgcWidth() > 0 && mAdCfg.getMgcHeight() > 0)  {
                final float rate = (float) dm.widthPixels / (float)mAdCfg.getMgcWidth();
                // The int cast truncates, and the next line caps the result at the screen height.
                this._finalBannerHeight = (int)(rate * mAdCfg.getMgcHeight());
                this._finalBannerHeight = Math.min(this._finalBannerHeight, dm.heightPixels);
            }
            // The image size passed here is fixed, while the express size uses the computed banner
            // size.
            mAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setNativeAdType(1)
                    .setImageAcceptedSize(640, 100)
                    .setExpressViewAcceptedSize(_finalBannerWidth, this._finalBannerHeight)
                    .build();

            //download listener
            mDownloadListener = new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    LetoTrace.e("ExpressView", "点击开始下载");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!mHasShowDownloadActive) {
                        mHasShowDownloadActive = true;
                        LetoTrace.e("ExpressView", "下载中，点击暂停");
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    LetoTrace.e("ExpressView", "下载暂停，点击继续");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    LetoTrace.e("ExpressView", "下载失败，点击重新下载");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    LetoTrace.e("ExpressView", "安装完成，点击图片打开");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LetoTrace.e("ExpressView", "点击安装");
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "onInit end!");
    }

    public void loadBannerAd() {
        // NoSuchMethodError is an Error, not an Exception, so it needs its own catch. Other
        // exceptions, such as a loader that failed to initialise, report a failed load.
        try {
            mTTAdNative.loadNativeAd(mAdSlot, new TTAdNative.NativeAdListener() {

                @Override
                public void onError(int code, String message) {
                    Log.i(TAG, "bannerAd load error： code=" + code + "--------- message= " + message);
                    // A load error also clears the container, so a previously shown banner
                    // disappears.
                    mFailed = true;
                    mContainer.removeAllViews();
                    if (mAdListener != null) {
                        mAdListener.onFailed(mPlatform, message);
                    }
                }

                @Override
                public void onNativeAdLoad(List<TTNativeAd> ads) {
                    // An empty result is reported as a failed load.
                    if (ads == null || ads.size() == 0) {
                        Log.i(TAG, "bannerAd load ad = 0");
                        // Unlike onError, this path leaves the container's current views in place.
                        mFailed = true;
                        if (mAdListener != null) {
                            mAdListener.onFailed(mPlatform, "bannerAd load ad = 0");
                        }
                        return;
                    }
                    String msg = "bannerAd load ad size = " + ads.size();
                    Log.i(TAG, msg);

                    if (mAdListener != null) {
                        // The count reported is always 1, since only the first ad is used.
                        mAdListener.onAdLoaded(mPlatform, 1);
                    }

                    // Any further ads in the list are ignored.
                    mBannerAd = ads.get(0);
                    showBannerAd(mBannerAd);
                }
            });
        } catch (NoSuchMethodError e) {
            // This path only prints the error: mFailed stays unchanged and the listener is not
            // told.
            e.printStackTrace();
        } catch (Exception e1) {
            mFailed = true;
            if (mAdListener != null) {
                mAdListener.onFailed(mPlatform, e1.getMessage());
            }
        }
    }

    public void showBannerAd(TTNativeAd ad) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Layouts are looked up by name at runtime; e.g. a computed height of 270px against a
        // 150px default selects native_ad_higher.
        int layoutId = MResource.getIdByName(mContext, "R.layout.native_ad");
        if (_finalBannerHeight > _defaultHeight) {
            layoutId = MResource.getIdByName(mContext, "R.layout.native_ad_higher");
        }
        View adHolder = inflater.inflate(layoutId, mContainer, false);
        // When this returns early, the container keeps whatever it showed before.
        if (adHolder == null) {
            return;
        }


        if (mCreativeButton != null) {
            mCreativeButton = null;
        }
        // Clearing first means the container holds a single banner, so repeated show calls replace
        // it rather than stack.
        mContainer.removeAllViews();
        // Width fills the container and height is the computed banner height.
        adHolder.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                _finalBannerHeight));
        mContainer.addView(adHolder);
        setAdData(adHolder, ad);
    }

    @Override
    public void show() {
        try {
            // A null mBannerAd covers the first show as well as a show after dismiss or destroy.
            if (mBannerAd == null) {
                // the ad is shown once loading completes
                loadBannerAd();
            } else {
                showBannerAd(mBannerAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        try {
            loadBannerAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            if (mContainer != null) {
                mContainer.removeAllViews();
            }
            if (mCreativeButton != null) {
                mCreativeButton = null;
            }
            // With the stored ad gone, the next show requests a new one.
            mBannerAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdData(View adHolder, TTNativeAd ad) {

        // Only bg is null-checked below; the title, description, dislike, logo and creative button
        // views are dereferenced directly, so both layouts must contain them.
        TextView tv_native_ad_title = (TextView) adHolder.findViewById(MResource.getIdByName(mContext, "R.id.tv_native_ad_title"));
        TextView tv_native_ad_desc = (TextView) adHolder.findViewById(MResource.getIdByName(mContext, "R.id.tv_native_ad_desc"));

        ImageView img_native_dislike = (ImageView) adHolder.findViewById(MResource.getIdByName(mContext, "R.id.img_native_dislike"));
        ImageView iv_ad_logo = (ImageView) adHolder.findViewById(MResource.getIdByName(mContext, "R.id.iv_ad_logo"));
        ImageView bg_img = (ImageView) adHolder.findViewById(MResource.getIdByName(mContext, "R.id.bg"));

        tv_native_ad_title.setText(ad.getTitle());
        tv_native_ad_desc.setText(ad.getDescription());

        if (ad.getAdLogo() != null) {
            iv_ad_logo.setImageBitmap(ad.getAdLogo());
        }
        //bg
        if (bg_img != null && ad.getImageList() != null) {
            // Uses the first image whose width and height are both positive, then stops; images
            // with missing sizes are skipped.
            for (TTImage image : ad.getImageList()) {
                if (image.getWidth() > 0 && image.getHeight() > 0) {
                    //image aspect ratio relative to banner aspect ratio
                    double imgRate = (float) image.getHeight() / image.getWidth();
                    double screenRate = (float) this._finalBannerHeight / this._finalBannerWidth;
                    // E.g. a 640x160 image on a 1080x270 banner gives 0.25 / 0.25 = 1, so FIT_XY;
                    // a 690x388 image gives about 0.56 / 0.25, roughly 2.25, so CENTER_CROP.
                    final double compareResult = imgRate / screenRate;
                    if (compareResult > 0.6 && compareResult < 1.4) {
                        //ratios close, stretch to fill
                        bg_img.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        //not match
                        bg_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    GlideUtil.load(mContext, image.getImageUrl(), bg_img);
                    break;
                }
            }
        }

        //icon
        TTImage icon = ad.getIcon();
        if (icon != null && icon.isValid()) {
            ImageView iv_native_icon = adHolder.findViewById(MResource.getIdByName(mContext, "R.id.iv_native_icon"));
            GlideUtil.load(mContext, icon.getImageUrl(), iv_native_icon);
        }

        //creative button, visibility and text depend on the interaction type
        mCreativeButton = adHolder.findViewById(MResource.getIdByName(mContext, "R.id.btn_native_creative"));
        ad.getAdLogo();
        // Button background: grey, 4dp corners, 72x36dp intrinsic size, converted to pixels for
        // the current density.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dip2px(mContext, 4));
        drawable.setColor(Color.parseColor("#FFD1D1D1"));
        drawable.setSize(DensityUtil.dip2px(mContext, 72), DensityUtil.dip2px(mContext, 36));
        mCreativeButton.setBackground(drawable);
        // The download case sets no text here, so the button keeps the text from the layout.
        switch (ad.getInteractionType()) {
            case 4:
                //download
                mCreativeButton.setVisibility(View.VISIBLE);
                ad.setDownloadListener(mDownloadListener);
                break;
            case 3:
            case 2:
                //landing page, browser
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("查看详情");
                break;
            case 5:
                //dial
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("立即拨打");
                break;
            // Any other type hides the button and shows a toast, but the ad is still registered
            // below.
            default:
                mCreativeButton.setVisibility(View.GONE);
                TToast.show(mContext, "交互类型异常");
        }

        //views for exposure and for creative clicks
        List<View> listViews = new ArrayList<>();
        listViews.add(adHolder);
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(mCreativeButton);

        // Dismissing removes the banner, drops the stored ad so the next show loads a fresh one,
        // and reports onDismissed.
        img_native_dislike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
                mBannerAd = null;
                if (mAdListener != null) {
                    mAdListener.onDismissed(mPlatform);
                }
            }
        });

        ad.registerViewForInteraction((ViewGroup) adHolder, listViews, clickViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (mAdListener != null) {
                    mAdListener.onClick(mPlatform);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (mAdListener != null) {
                    mAdListener.onClick(mPlatform);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // The library's exposure callback is what reports onPresent to the host, not the
                // moment the view is added.
                if (mAdListener != null) {
                    mAdListener.onPresent(mPlatform);
                }
            }
        });
    }
}
