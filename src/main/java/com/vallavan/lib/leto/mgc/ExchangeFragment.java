/*
 * Shows a grid of withdrawal options together with the user's coin balance and its approximate
 * converted value, submits the chosen option as a withdrawal request, and hosts one feed ad.
 * onCreateView looks up views and strings by name and applies per-channel labels,
 * onActivityCreated shows a loading dialog, fetches the option list and loads the ad, and onResume
 * refreshes the balance. The fetched list becomes _model with its first entry preselected, and the
 * adapter's click handler keeps exactly one entry flagged as selected. startWithdraw reads that
 * flag, checks the balance against the exchange rate and calls doExchange. Balance and rate come
 * from static fields of MGCSharedModel, and failed fetches offer a retry or close the activity.
 */
package com.vallavan.lib.leto.mgc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.api.adext.FeedAd;
import com.vallavan.lib.leto.api.adext.FeedAdView;
import com.vallavan.lib.leto.api.constant.Constant;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.WithdrawItem;
import com.vallavan.lib.leto.mgc.bean.WithdrawListResultBean;
import com.vallavan.lib.leto.mgc.bean.WithdrawResultBean;
import com.vallavan.lib.leto.mgc.holder.WithdrawItemHolder;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.recycleview.GridSpacingItemDecoration;

/**
 * Implements the ApiContainer result listener so the loaded feed ad is delivered to onApiSuccess.
 */
public class ExchangeFragment extends Fragment implements ApiContainer.IApiResultListener {

    @Keep
    public static ExchangeFragment create() {
        return new ExchangeFragment();
    }

    /**
     * Ad currently held; set in onApiSuccess and cleared whenever it is destroyed.
     */
    private FeedAd _feedAd;
    /**
     * True once the ad's view has been attached to the page; onActivityCreated uses it to discard
     * an already shown ad and load a new one.
     */
    private boolean _feedAdUsed;
    private ApiContainer _apiContainer;
    private View _rootView;
    private View _feedPanel;
    private FrameLayout _extraContainer;
    private RecyclerView _listView;
    private TextView _coinLabel;
    private TextView _moneyLabel;
    private TextView _hintText;
    private TextView _hintLabelText;
    private TextView _serviceText;
    private TextView _amountTitleText;
    private Button _withdrawButton;
    private LinearLayout _serviceLayout;
    private Dialog _loginDialog;

    // strings
    private String _leto_mgc_failed_get_withdraw_list;
    private String _leto_mgc_approximate;
    private String _leto_mgc_dollar;
    private String _leto_mgc_loading;
    private String _leto_mgc_withdraw_sign_in_failed;
    private String _leto_mgc_no_withdraw_item_selected;
    private String _leto_mgc_withdraw_use_old_mobile;
    private String _leto_mgc_continue;
    private String _leto_mgc_use_new_mobile;
    private String _leto_mgc_failed_get_user_coin;

    /**
     * Null until the list request succeeds; startWithdraw and getItemCount both treat null as
     * nothing to show.
     */
    private WithdrawListResultBean _model;
    private WithdrawItem _selectedItem;

    private boolean _enableSignIn;
    private boolean _enableBank;
    /**
     * Read in onCreate, which runs before onCreateView, so it is set by the time channelCustomize
     * calls equals on it.
     */
    private String _channelId;

    // data
    private LoginResultBean _curLogin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _channelId = BaseAppUtil.getChannelID(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Context context = getContext();
        // inflate view
        _rootView = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_mgc_exchange_fragment"), container, false);

        _listView = _rootView.findViewById(MResource.getIdByName(context, "R.id.list"));
        _withdrawButton = _rootView.findViewById(MResource.getIdByName(context, "R.id.withdraw"));
        _coinLabel = _rootView.findViewById(MResource.getIdByName(context, "R.id.coin"));
        _moneyLabel = _rootView.findViewById(MResource.getIdByName(context, "R.id.money"));
        _hintText = _rootView.findViewById(MResource.getIdByName(context, "R.id.hint"));
        _hintLabelText = _rootView.findViewById(MResource.getIdByName(context, "R.id.hint_label"));
        _serviceLayout = _rootView.findViewById(MResource.getIdByName(context, "R.id.service_container"));
        _serviceText = _rootView.findViewById(MResource.getIdByName(context, "R.id.service"));
        _amountTitleText = _rootView.findViewById(MResource.getIdByName(context, "R.id.amount_title"));


        _feedPanel = _rootView.findViewById(MResource.getIdByName(context, "R.id.feed_panel"));
        _extraContainer = _rootView.findViewById(MResource.getIdByName(context, "R.id.extra_container"));

        // Strings are cached here, so network callbacks and dialogs can use them only after the
        // view has been created.
        _leto_mgc_loading = context.getString(MResource.getIdByName(context, "R.string.loading"));
        _leto_mgc_failed_get_withdraw_list = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_failed_get_withdraw_list"));
        _leto_mgc_approximate = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_approximate"));
        _leto_mgc_dollar = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_dollar"));
        _leto_mgc_withdraw_sign_in_failed = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_sign_in_failed"));
        _leto_mgc_no_withdraw_item_selected = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_no_withdraw_item_selected"));
        _leto_mgc_withdraw_use_old_mobile = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_withdraw_use_old_mobile"));
        _leto_mgc_continue = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_continue"));
        _leto_mgc_use_new_mobile = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_use_new_mobile"));
        _leto_mgc_failed_get_user_coin = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_failed_get_user_coin"));

        // First shows the cached static balance; onResume later redraws it after a server refresh.
        _coinLabel.setText(String.valueOf(MGCSharedModel.myCoin));

        // Must run after the views it changes are found and before the coin_name check below, so a
        // non-empty MGCSharedModel.coin_name overrides the unit label chosen for the channel.
        channelCustomize();
        _serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Leto.getInstance().getLetoCustomerServiceListener() != null) {
                    Leto.getInstance().getLetoCustomerServiceListener().onCall();
                }
            }
        });
        if (!TextUtils.isEmpty(MGCSharedModel.coin_name))
            _leto_mgc_dollar = MGCSharedModel.coin_name;
        // The converted value is balance times rate with two decimals; for example 1000 coins at a
        // rate of 0.01 shows the approximate prefix, then 10.00, then the unit label, inside
        // parentheses.
        _moneyLabel.setText(String.format("(%s%.02f%s)", _leto_mgc_approximate, MGCSharedModel.myCoin * MGCSharedModel.ex_third_coins, _leto_mgc_dollar));


        // withdraw
        _withdrawButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                startWithdraw();
                return true;
            }
        });

        // list
        _listView.setLayoutManager(new GridLayoutManager(context, 2));
        _listView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(context, 16), false));
        // The adapter reads _model directly; until the list arrives getItemCount returns 0, so the
        // grid starts empty.
        _listView.setAdapter(new WithdrawAdapter());

        return _rootView;
    }

    private void channelCustomize() {
        // Only the AppChannel.BUSHUBAO channel gets the fixed labels and the visible service row;
        // every other channel hides the service row.
        if (_channelId.equals(AppChannel.BUSHUBAO.getValue())) {
            _enableBank = false;
            _enableSignIn = false;
            _leto_mgc_dollar = "燃力";
            _hintLabelText.setText("兑换说明");
            _withdrawButton.setText("立即兑换");
            _amountTitleText.setText("兑换燃力");
            _serviceLayout.setVisibility(View.VISIBLE);
        } else {
            _enableBank = true;
            _enableSignIn = true;
            _serviceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This loading dialog is closed by onGetWithdrawList on success or by
        // hintRetryGetWithdrawList on failure.
        DialogUtil.showDialog(getContext(), _leto_mgc_loading);
        // get withdraw list
        doGetWithdrawList();

        // feed ad
        Context context = getContext();
        // The container is created lazily here and destroyed and nulled in onDestroyView, so a
        // recreated view gets a fresh container.
        if (_apiContainer == null) {
            _apiContainer = new ApiContainer(context, null, null);
        }
        // An ad whose view was already attached is destroyed and forgotten, which leaves _feedAd
        // null so the next check loads a new one.
        if (_feedAdUsed && _feedAd != null) {
            _apiContainer.destroyFeedAd(this, _feedAd.getAdId());
            _feedAd = null;
            _feedAdUsed = false;
        }
        if (_feedAd == null) {
            // The result comes back through onApiSuccess with LOAD_FEED_AD; nothing is shown if
            // loading fails.
            _apiContainer.loadFeedAd(this);
            _feedAdUsed = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // destroy feed ad
        if (_feedAd != null && _apiContainer != null) {
            _apiContainer.destroyFeedAd(this, _feedAd.getAdId());
            _feedAd = null;
        }
        // release api container
        if (_apiContainer != null) {
            _apiContainer.destroy();
            _apiContainer = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the cached values at once; the success handler below redraws from MGCSharedModel
        // rather than from the returned data.
        _coinLabel.setText(String.valueOf(MGCSharedModel.myCoin));
        _moneyLabel.setText(String.format("(%s%.02f%s)", _leto_mgc_approximate, MGCSharedModel.myCoin * MGCSharedModel.ex_third_coins, _leto_mgc_dollar));
        final Context context = getContext();
        MGCApiUtil.getUserCoin(context, new HttpCallbackDecode<GetUserCoinResultBean>(context, null) {

            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                _coinLabel.setText(String.valueOf(MGCSharedModel.myCoin));
                _moneyLabel.setText(String.format("(%s%.02f%s)", _leto_mgc_approximate, MGCSharedModel.myCoin * MGCSharedModel.ex_third_coins, _leto_mgc_dollar));

            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }

    /**
     * HTTP callbacks post their view updates through the host activity's UI thread.
     */
    private void runOnUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    private void startWithdraw() {

        // Clicking before the list has loaded does nothing.
        if (_model == null) {
            return;
        }

        // find selected item
        _selectedItem = null;
        for (WithdrawItem item : _model.getPoints()) {
            if (item.isSelected()) {
                _selectedItem = item;
                break;
            }
        }

        Context context = getContext();

        // check selected item
        if (_selectedItem == null) {
            MGCDialogUtil.showErrorDialog(context, _leto_mgc_no_withdraw_item_selected);
            return;
        }

        // check coin's count
        double exchargeCoin = _selectedItem.getPrice() / MGCSharedModel.ex_third_coins;
        if (MGCSharedModel.myCoin < exchargeCoin) {
            MGCDialogUtil.showErrorDialog(context, context.getString(MResource.getIdByName(context, "R.string.leto_mgc_not_enough_coin")));
            return;
        }

        doExchange();
    }

    private void doExchange() {
        Context context = getContext();
        // Sends the id of the chosen option; on success the loading dialog is dismissed and the
        // confirmation dialog's button finishes the host activity.
        MGCApiUtil.withdraw(context, _selectedItem.getPoint_id(), new HttpCallbackDecode<WithdrawResultBean>(context, null) {
            @Override
            public void onDataSuccess(WithdrawResultBean data) {
                DialogUtil.dismissDialog();

                // show result
                MGCDialogUtil.showErrorDialog(getContext(), getActivity().getString(MResource.getIdByName(getActivity(), "R.string.leto_mgc_withdraw_request_submitted")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {
                // Only the base class's failure handling runs here; the fragment stays open.
                super.onFailure(code, msg);
            }
        });
    }

    private void doGetUserCoin() {
        Context context = getContext();
        // A null payload is treated like a failure and offers a retry.
        MGCApiUtil.getUserCoin(context, new HttpCallbackDecode<GetUserCoinResultBean>(context, null) {

            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                if (data != null) {
                    onGetUserCoinOK(data);
                } else {
                    hintRetryGetUserCoin();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // With Constant.FAKE_DATA on, a failed request continues with debug data instead
                // of the retry dialog.
                if (Constant.FAKE_DATA) {
                    onGetUserCoinOK(GetUserCoinResultBean.debugFakeData());
                } else {
                    hintRetryGetUserCoin();
                }
            }
        });
    }

    /**
     * Shows the returned coin count, closes the loading dialog and runs startWithdraw again, which
     * checks the balance against MGCSharedModel.myCoin rather than this data.
     */
    private void onGetUserCoinOK(final GetUserCoinResultBean data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _coinLabel.setText(String.valueOf(data.getCoins()));
                DialogUtil.dismissDialog();
                startWithdraw();
            }
        });
    }

    private void hintRetryGetUserCoin() {
        Context context = getContext();
        DialogUtil.dismissDialog();
        // The positive button shows the loading dialog again and retries; any other button
        // finishes the host activity.
        MGCDialogUtil.showRetryDialog(context, _leto_mgc_failed_get_user_coin, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.showDialog(getContext(), _leto_mgc_loading);
                    doGetUserCoin();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    private void doGetWithdrawList() {
        Context context = getContext();
        MGCApiUtil.getWithdrawList(context, new HttpCallbackDecode<WithdrawListResultBean>(context, null) {

            @Override
            public void onDataSuccess(WithdrawListResultBean data) {
                // A null payload is handled the same as a failed request.
                if (data != null) {
                    onGetWithdrawList(data);
                } else {
                    hintRetryGetWithdrawList();
                }

            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                hintRetryGetWithdrawList();
            }
        });
    }

    private void hintRetryGetWithdrawList() {
        Context context = getContext();
        DialogUtil.dismissDialog();
        // Same retry pattern as for the balance: retry on the positive button, otherwise finish
        // the activity.
        MGCDialogUtil.showRetryDialog(context, _leto_mgc_failed_get_withdraw_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.showDialog(getContext(), _leto_mgc_loading);
                    doGetWithdrawList();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    private void onGetWithdrawList(WithdrawListResultBean data) {
        // The model and its selection flag are set on the callback's thread; only view updates are
        // posted to the UI thread.
        _model = data;

        // select first item
        if (!_model.getPoints().isEmpty()) {
            _model.getPoints().get(0).setSelected(true);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update text
                _hintText.setText(_model.getExplain());
                // update list view
                _listView.getAdapter().notifyDataSetChanged();
                DialogUtil.dismissDialog();
            }
        });
    }

    /**
     * One click listener is shared by all holders and locates the clicked item from the view's
     * tag.
     */
    private class WithdrawAdapter extends RecyclerView.Adapter<WithdrawItemHolder> implements View.OnClickListener {

        @NonNull
        @Override
        public WithdrawItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Holders are built from the root view's context; the parent and view type are not
            // used.
            WithdrawItemHolder holder = WithdrawItemHolder.create(_rootView.getContext());
            holder.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull WithdrawItemHolder holder, int position) {
            // Adapter positions map one to one onto indexes in _model.getPoints().
            holder.onBind(_model.getPoints().get(position), position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the model or its list is null, so binding never runs before data
            // arrives.
            return _model == null || _model.getPoints() == null
                    ? 0
                    : _model.getPoints().size();
        }

        @Override
        public void onClick(View v) {
            // The tag must hold the item's position as an Integer; any other tag makes this cast
            // fail.
            int index = (int) v.getTag();
            // Clearing every flag and then setting one keeps a single selection;
            // notifyDataSetChanged rebinds all rows so the highlight moves.
            for (WithdrawItem item : _model.getPoints()) {
                item.setSelected(false);
            }
            _model.getPoints().get(index).setSelected(true);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onApiSuccess(ApiContainer.ApiName name, Object arg) {
        if (name == ApiContainer.ApiName.LOAD_FEED_AD) {
            // For a feed ad load, arg is the Integer id under which the container stores the ad.
            int adId = (int) arg;
            _feedAd = _apiContainer.getFeedAd(adId);
            if (_feedAd != null) {
                FeedAdView view = _feedAd.getView();
                if (view != null) {
                    // The view is detached from any previous parent first, since Android allows a
                    // view only one parent and addView would otherwise throw.
                    view.removeFromSuperview();
                    _extraContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    _feedPanel.setVisibility(View.VISIBLE);
                    // Marks the ad as shown so the next onActivityCreated replaces it with a new
                    // one.
                    _feedAdUsed = true;
                }
            }
        }
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName name, boolean hasAd) {

    }
}
