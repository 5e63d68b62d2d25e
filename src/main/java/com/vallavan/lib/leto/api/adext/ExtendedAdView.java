/*
 * A full-frame overlay for an extended ad that hosts two regions: a subject view and an extra
 * view. init must run after the layout holding the subject_container and extra_container children
 * has been inflated. It binds those containers, widens them in landscape, and creates the two
 * child views. Later calls such as preShow, onExtraAdLoaded and the update methods forward to
 * those children. Attaching and detaching the view pauses and resumes the host container when the
 * style's pauseGame flag is set.
 */
package com.vallavan.lib.leto.api.adext;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallavan.lib.leto.api.adext.subject.BaseSubjectView;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.pelnefen.game.base.ad.AdPreloader;
import com.pelnefen.game.base.ad.BaseFeedAd;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;

import org.json.JSONObject;

public class ExtendedAdView extends FrameLayout {
    private ILetoContainer _letoContainer;
    private int _adId;
    private int _styleId;
    private ExtendedAd.Style _style;
    private BaseSubjectView _subjectView;
    private ExtraView _extraView;
    private FrameLayout _subjectContainer;
    private FrameLayout _extraContainer;

    public ExtendedAdView(@NonNull Context context) {
        super(context);
    }

    public ExtendedAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast assumes the parent is a ViewGroup, which holds for any parent that can add views.
     */
    public void removeFromSuperview() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(ExtendedAdView.this);
        }
    }

    /**
     * preShow and onExtraAdLoaded use the child views without null checks, so they must come after
     * this call. The update methods and notify simply do nothing before init.
     */
    public void init(int adId, int styleId, ExtendedAd.Style style, ILetoContainer container) {
        _adId = adId;
        _styleId = styleId;
        _style = style;

        _letoContainer = container;

        // Prevent transfer click event
        this.setOnTouchListener(new OnTouchListener() {
            // Children see touches first, so buttons inside the ad still work. Only touches no
            // child consumes end here, and they stop at this view.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Context context = this.getContext();
        // The ids are resolved by resource name at runtime. If the inflated layout lacks either
        // container, findViewById returns null and the code below fails.
        _subjectContainer = findViewById(MResource.getIdByName(context, "R.id.subject_container"));
        _extraContainer = findViewById(MResource.getIdByName(context, "R.id.extra_container"));

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Orientation comes from the screen metrics. A square screen counts as portrait and keeps
        // the widths set in the layout.
        boolean isLandscape = metrics.widthPixels > metrics.heightPixels;

        if (isLandscape) {
            Point defaultFeedSize = AdPreloader.getInstance(context).getDefaultFeedSize();
            // In landscape both containers become the default feed-ad width plus 6dp. For example,
            // a 600px feed width at density 2 gives 600 + 12 = 612px.
            int margin = DensityUtil.dip2px(context, 6);

            // Subject container
            {
                // This relies on the container already having layout params from inflation.
                ViewGroup.LayoutParams layoutParams = _subjectContainer.getLayoutParams();
                layoutParams.width = defaultFeedSize.x + margin;
                _subjectContainer.setLayoutParams(layoutParams);
            }

            // Extra container
            {
                ViewGroup.LayoutParams layoutParams = _extraContainer.getLayoutParams();
                layoutParams.width = defaultFeedSize.x + margin;
                _extraContainer.setLayoutParams(layoutParams);
            }
        }

        _subjectView = BaseSubjectView.create(context, _adId, _styleId, _style, _letoContainer);
        // Each child fills its container's width and wraps its own height.
        _subjectContainer.addView(_subjectView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        _extraView = ExtraView.create(context, _adId, _styleId, _style);
        _extraContainer.addView(_extraView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // _style is set together with the container in init, so it is non-null whenever this
        // branch runs. The pause here is paired with the resume in onDetachedFromWindow.
        if (null != _letoContainer && _style.pauseGame) {
            _letoContainer.pauseContainer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != _letoContainer && _style.pauseGame) {
            _letoContainer.resumeContainer();
        }
    }

    public void preShow(JSONObject data) {
        _subjectView.preShow(data);
        _extraView.preShow();
    }

    public int getAdId() {
        return _adId;
    }

    public ExtraView getExtraView() {
        return _extraView;
    }

    public void onExtraAdLoaded(AdConfig adConfig, BaseFeedAd feedAd) {
        _subjectView.onExtraAdLoaded(adConfig, feedAd);
        _extraView.onExtraAdLoaded(adConfig, feedAd);
    }

    public void onExtraAdLoadFailed() {
        // Only the extra region collapses; the subject view stays visible.
        _extraContainer.setVisibility(GONE);
    }

    public void updateTitle(String title) {
        if (_subjectView != null)
            _subjectView.updateTitle(title);
    }

    public void updateVideoButtonTitle(String title) {
        if (_subjectView != null)
            _subjectView.updateVideoButtonTitle(title);
    }

    public void notify(int playCount) {
        if (_subjectView != null)
            _subjectView.notify(playCount);
    }

    public void updateMyCoin() {
        if (_subjectView != null)
            _subjectView.updateMyCoin();
    }
}
