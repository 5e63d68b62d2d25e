/*
 * A modal dialog with a title, a message, a description and up to two buttons, built from a layout
 * whose ids are looked up by name; pressing either button runs its listener and then dismisses. It
 * binds to a host container found through the Context, pauses that container while the dialog is
 * attached to a window and resumes it on detach. It owns an ApiContainer that loads a feed ad into
 * the extra area, and that ApiContainer is destroyed on detach. An optional countdown, which needs
 * setCountDown before show, uses a Handler to relabel one button every second and then dismisses.
 */
package com.vallavan.lib.leto.mgc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.api.adext.FeedAd;
import com.vallavan.lib.leto.api.adext.FeedAdView;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;

public class MgcSimpleDialog extends Dialog implements ApiContainer.IApiResultListener {

    private static final String TAG = "MgcSimpleDialog";
    /**
     * Created in initDialog; onDetachedFromWindow destroys it and sets it to null.
     */
    private ApiContainer _apiContainer;

    private FeedAd _extAd;
    private AppConfig _appConfig;
    private ILetoContainer _letoContainer;
    /**
     * Gates the resume call in onDetachedFromWindow. It starts true and nothing in this class
     * changes it.
     */
    private boolean _shouldResumeContainer = true;

    private TextView mTitle;
    private TextView mMessage;
    private TextView mDescript;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private View mButtonView;
    private View mTitleView;


    private FrameLayout mExtraContainer;

    ViewGroup _adContainer;

    private View.OnClickListener mLeftBtnClickListener;
    private View.OnClickListener mRightBtnClickListener;

    /**
     * Read by show to start the timer and by each tick to go on; dismiss clears it so a tick that
     * is already queued does nothing.
     */
    boolean isCountDown = false;
    int mCountDown = 5;

    String mLeftBtnText;
    String mRightBtnText;

    /**
     * The seconds still to show; each tick appends it to the label and then decrements it.
     */
    int mCurrentCount;
    Handler mHandler;

    public MgcSimpleDialog(Context context) {
        this(context, MResource.getIdByName(context,"R.style.LetoModalDialog"));
    }

    public MgcSimpleDialog(Context context, int theme) {
        super(context, theme);
        initDialog(context);
    }

    protected MgcSimpleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this(context, MResource.getIdByName(context,"R.style.LetoModalDialog"));
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * Looks up the container in this order: the Context itself, then a provider's container, then
     * a fallback. The fallback builds an AppConfig from the channel id and user id and uses a
     * standalone ApiContainer.
     */
    private void initDialog(Context context) {
        if (context instanceof ILetoContainer) {
            _letoContainer = (ILetoContainer) context;
        } else if (context instanceof ILetoContainerProvider) {
            _letoContainer = ((ILetoContainerProvider) context).getLetoContainer();
        }
        if (_letoContainer != null) {
            _appConfig = _letoContainer.getAppConfig();
            _apiContainer = new ApiContainer(_letoContainer.getLetoContext(), _appConfig, _letoContainer.getAdContainer());
        } else {
            _appConfig = new AppConfig(BaseAppUtil.getChannelID(context), LoginManager.getUserId(context));
            _apiContainer = new ApiContainer(context);

            // In the fallback the ApiContainer also serves as the container, so the pause and
            // resume calls in the attach and detach handlers go to it.
            _letoContainer = _apiContainer;
        }
        View dialogView = View.inflate(context, MResource.getIdByName(context,"R.layout.leto_mgc_dialog_simple"), null);

        mTitleView = dialogView.findViewById(MResource.getIdByName(context,"R.id.title"));
        mButtonView = dialogView.findViewById(MResource.getIdByName(context,"R.id.dlg_btn_view"));
        // Looks up the same R.id.title as mTitleView, so the two fields refer to the same view,
        // and hiding mTitleView hides the title text.
        mTitle = dialogView.findViewById(MResource.getIdByName(context,"R.id.title"));
        mMessage = dialogView.findViewById(MResource.getIdByName(context,"R.id.message"));
        mDescript = dialogView.findViewById(MResource.getIdByName(context,"R.id.descript"));
        mLeftBtn = dialogView.findViewById(MResource.getIdByName(context,"R.id.dlg_left_btn"));
        mRightBtn = dialogView.findViewById(MResource.getIdByName(context,"R.id.dlg_right_btn"));
        mExtraContainer = dialogView.findViewById(MResource.getIdByName(context,"R.id.extra_container"));
        // The user listener runs before dismiss, so it sees the dialog still showing. The dialog
        // dismisses even when no listener was set.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLeftBtnClickListener != null) mLeftBtnClickListener.onClick(view);
                dismiss();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRightBtnClickListener != null) mRightBtnClickListener.onClick(view);
                dismiss();
            }
        });

        setContentView(dialogView);
    }

    public void setTitleIcon(int resId) {
        setTitleIcon(getContext().getResources().getDrawable(resId));
    }

    public void setTitleIcon(Drawable drawable) {
        if(drawable == null) return;
        // setCompoundDrawables draws nothing unless the bounds are set, so the drawable is sized
        // to its minimum width and height.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        mTitle.setCompoundDrawables(drawable,null,null,null);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitle(String title) {
        // A null or empty title hides the title view instead of showing a blank line.
        if(TextUtils.isEmpty(title)){
            mTitleView.setVisibility(View.GONE);
            return;
        }
        mTitle.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    /**
     * If the color string fails to parse, the error is logged and the current color stays.
     */
    public void setMessageTextColor(String color) {
        try {
            mMessage.setTextColor(ColorUtil.parseColor(color));
        } catch (Exception e) {
            LetoTrace.e(TAG, String.format("setMessageTextColor(%s) parse color error", color));
        }
    }

    public void setMessageTextSize(int unit, float size) {
        try {
            mMessage.setTextSize(unit,size);
        } catch (Exception e) {
            LetoTrace.e(TAG, String.format("setMessageTextSize(%s) parse size ", size));
        }
    }

    public void setDescript(int resId) {
        setDescript(getContext().getString(resId));
    }

    public void setDescript(String descript) {
        mDescript.setText(descript);
    }


    public void setLeftButtonTextSize(int unit, float size) {
        try {
            mLeftBtn.setTextSize(unit,size);
        } catch (Exception e) {
            LetoTrace.e(TAG, String.format("setLeftButtonTextSize(%s) parse size ", size));
        }
    }

    public void setRightButtonTextSize(int unit, float size) {
        try {
            mRightBtn.setTextSize(unit,size);
        } catch (Exception e) {
            LetoTrace.e(TAG, String.format("setRightButtonTextSize(%s) parse size ", size));
        }
    }

    public void setLeftButtonTextColor(String color) {
        try {
            mLeftBtn.setTextColor(ColorUtil.parseColor(color));
        } catch (Exception e) {
            LetoTrace.e(TAG, String.format("setLeftButtonTextColor(%s) parse color error", color));
        }
    }

    public void setRightButtonTextColor(String color) {
        try {
            mRightBtn.setTextColor(ColorUtil.parseColor(color));
        } catch (Exception e) {
            LetoTrace.e(TAG, String.format("setRightButtonTextColor(%s) parse color error", color));
        }
    }

    public void setLeftButton(int resId, View.OnClickListener listener) {
        setLeftButton(getContext().getString(resId), listener);
    }

    public void setLeftButton(String title, View.OnClickListener listener) {
        // The plain label is kept so that each countdown tick can append the seconds to it, not to
        // the previous tick's text.
        mLeftBtnText = title;
        mLeftBtn.setText(title);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtnClickListener = listener;
    }

    public void setRightButton(int resId, View.OnClickListener listener) {
        setRightButton(getContext().getString(resId), listener);
    }

    public void setRightButton(String title, View.OnClickListener listener) {
        mRightBtnText = title;
        mRightBtn.setText(title);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtnClickListener = listener;
    }

    @Override
    public void show() {
        try {
            // The first tick is queued one second after show, as a message with what 0. Exceptions
            // from showing are logged, not thrown.
            if(isCountDown && mHandler != null){
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
            super.show();
        } catch (Exception e) {
            LetoTrace.e(TAG, "show dialog exception");
        }
    }

    @Override
    public void dismiss() {
        try {
            // Clearing the flag and removing queued what-0 messages stops the countdown whether
            // dismiss comes from a button, the timer or the caller.
            isCountDown = false;
            if(mHandler != null){
                mHandler.removeMessages(0);
            }
            super.dismiss();
        } catch (Exception e) {
            LetoTrace.e(TAG, "dismiss dialog exception");
        }
    }

    /**
     * buttonIndex 0 labels the left button and 1 the right one, and only while that button is
     * visible; other values change no label but the timer still runs and dismisses. Example with
     * seconds 3: the labels read 3, 2, 1 and 0 on ticks one to four, and the fourth tick finds the
     * count at zero and dismisses, about four seconds after show. A value of 0 or less turns the
     * countdown off but leaves any earlier Handler in mHandler.
     */
    public void setCountDown(final int seconds,final int buttonIndex){
        if (seconds > 0) {
            isCountDown = true;
            // A Handler built with no arguments binds to the Looper of the calling thread, so
            // setCountDown has to be called on a thread that has one, such as the UI thread.
            mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (isCountDown) {
                            if (buttonIndex == 0 && mLeftBtn.getVisibility() == View.VISIBLE) {
                                mLeftBtn.setText(mLeftBtnText + " (" + mCurrentCount + "秒)");
                            } else if (buttonIndex == 1 && mRightBtn.getVisibility() == View.VISIBLE) {
                                mRightBtn.setText(mRightBtnText + " (" + mCurrentCount + "秒)");
                            }

                            // Schedules the next tick before decrementing, so the label shows zero
                            // on the last tick before dismiss.
                            if (mCurrentCount > 0) {
                                mHandler.sendEmptyMessageDelayed(0, 1000);
                                mCurrentCount--;
                            } else {
                                dismiss();
                            }
                        }
                    } catch (Throwable e) {}
                }
            };
        } else {
            isCountDown = false;
        }
        mCountDown = seconds;
        mCurrentCount = seconds;
    }

     /**
      * Makes the extra area visible and then starts the ad load with this dialog as the listener;
      * the ad arrives later in onApiSuccess.
      */
     public void setAdShow(Boolean isShow){
         if (mExtraContainer != null) {
             mExtraContainer.setVisibility(isShow?View.VISIBLE:View.GONE);
         }
        if(isShow){
            _apiContainer.loadFeedAd(this);
        }
     }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
       if (_letoContainer == null) return;
        _letoContainer.pauseContainer();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_letoContainer != null && _shouldResumeContainer) {
            _letoContainer.resumeContainer();
        }
        // The ad is released through _apiContainer, so this has to run before the container is
        // destroyed and set to null just below.
        if (_extAd != null && _apiContainer != null) {
            _apiContainer.destroyFeedAd(this, _extAd.getAdId());
            _extAd = null;
        }
        if (_apiContainer != null) {
            _apiContainer.destroy();
            _apiContainer = null;
        }
    }

    @Override
    public void onApiSuccess(ApiContainer.ApiName apiName, Object data) {
        LetoTrace.d("preAddCoin", "video end ......");
        if (apiName == ApiContainer.ApiName.LOAD_FEED_AD) {
            // For LOAD_FEED_AD the result data is the Integer id of the ad, which is then used to
            // fetch the loaded ad.
            int adId = (Integer) data;
              _extAd = _apiContainer.getFeedAd(adId);
              if (_extAd != null) {
                  FeedAdView adView = _extAd.getView();
                  if (adView != null) {
                      adView.removeFromSuperview();
                      // The ad fills the container's width and takes its own height.
                      mExtraContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                  }
              }
        }
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName apiName, boolean isUerCancel) { }
}
