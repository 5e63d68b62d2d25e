/*
 * Shows one section of the search home screen as a titled, non-scrolling grid: hot games, hot
 * searches or search history, chosen by the style given at creation. The constructor fixes the
 * column count, padding, title and clear button once per holder. onBind only swaps data into a
 * single SearchSingleAdapter. Clearing history deletes a cache file on a background thread, then
 * posts a DataRefreshEvent so that subscribers reload.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.IGameSwitchListener;
import com.vallavan.lib.minigame.SearchSingleAdapter;
import com.vallavan.lib.minigame.bean.SearchWordResultBean;
import com.vallavan.lib.minigame.view.NoScrollGridLayoutManager;
import com.pelnefen.game.base.event.DataRefreshEvent;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.LetoFileUtil;
import com.pelnefen.game.base.util.MResource;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class GameCenterSearchHomeHolder extends CommonViewHolder<SearchWordResultBean> {

    /**
     * The style is fixed for the holder's whole life and is also handed to the adapter on every
     * bind.
     */
    RecyclerView _recyclerView;
    int _style;
    private View _splitView;
    private TextView _titleLabel;
    private SearchSingleAdapter _adapter;
    private TextView _titleRightLabel;

    /**
     * The same layout is inflated for every style; only the style decides how the holder
     * configures it.
     */
    public static GameCenterSearchHomeHolder create(Context context, ViewGroup parent, int style,
                                                    IGameSwitchListener switchListener) {
        View rootView = LayoutInflater.from(context).inflate(
                MResource.getIdByName(context, "R.layout.leto_mgc_search_layout_hot_game"),
                parent, false);

        return new GameCenterSearchHomeHolder(rootView, style, switchListener);
    }

    public GameCenterSearchHomeHolder(View rootView, int style, IGameSwitchListener switchListener) {
        super(rootView, switchListener);
        _style = style;

        final Context ctx = rootView.getContext();
        _splitView = rootView.findViewById(MResource.getIdByName(ctx, "R.id.view_split"));
        _titleLabel = rootView.findViewById(MResource.getIdByName(ctx, "R.id.title"));
        _titleRightLabel = rootView.findViewById(MResource.getIdByName(ctx, "R.id.title_rigth"));
        _recyclerView = rootView.findViewById(MResource.getIdByName(ctx, "R.id.recyclerView"));
        // Any listener is cleared first. Only the history style attaches one, so in the other
        // styles the right label stays hidden and does nothing.
        _titleRightLabel.setOnClickListener(null);
        // -8: hot games, -9: hot searches, otherwise search history
        if (style == -8) {
            // Four columns with 14dp padding on both sides. The top and bottom padding from the
            // layout are kept, and scrolling is turned off so the grid does not scroll on its own.
            NoScrollGridLayoutManager gridLayoutManager = new NoScrollGridLayoutManager(ctx, 4);
            gridLayoutManager.setReverseLayout(false);
            gridLayoutManager.setSmoothScrollbarEnabled(false);
            gridLayoutManager.setScrollEnabled(false);
            _recyclerView.setLayoutManager(gridLayoutManager);
            _recyclerView.setVerticalScrollBarEnabled(false);
            int leftPading = DensityUtil.dip2px(ctx, 14);
            int rightPadding = DensityUtil.dip2px(ctx, 14);
            int topPading = _recyclerView.getPaddingTop();
            int bottomPadding = _recyclerView.getPaddingBottom();
            _recyclerView.setPadding(leftPading, topPading, rightPadding, bottomPadding);
            _titleLabel.setText(ctx.getResources().getString(MResource.getIdByName(ctx, "R.string.leto_mgc_search_hot_game")));
            _titleRightLabel.setVisibility(View.GONE);
        } else if (style == -9) {
            // The same setup as hot games, but with two columns.
            NoScrollGridLayoutManager gridLayoutManager = new NoScrollGridLayoutManager(ctx, 2);
            gridLayoutManager.setReverseLayout(false);
            gridLayoutManager.setSmoothScrollbarEnabled(false);
            gridLayoutManager.setScrollEnabled(false);
            _recyclerView.setLayoutManager(gridLayoutManager);
            _recyclerView.setVerticalScrollBarEnabled(false);
            int leftPading = DensityUtil.dip2px(ctx, 14);
            int rightPadding = DensityUtil.dip2px(ctx, 14);
            int topPading = _recyclerView.getPaddingTop();
            int bottomPadding = _recyclerView.getPaddingBottom();
            _recyclerView.setPadding(leftPading, topPading, rightPadding, bottomPadding);
            _titleLabel.setText(ctx.getResources().getString(MResource.getIdByName(ctx, "R.string.leto_mgc_search_hot_search")));
            _titleRightLabel.setVisibility(View.GONE);
        } else {
            // A single column. Only the left padding is forced to 14dp; the right padding keeps
            // its layout value. The right label shows the clear text and is wired to delete the
            // history.
            NoScrollGridLayoutManager gridLayoutManager = new NoScrollGridLayoutManager(ctx, 1);
            gridLayoutManager.setReverseLayout(false);
            gridLayoutManager.setSmoothScrollbarEnabled(false);
            gridLayoutManager.setScrollEnabled(false);
            _recyclerView.setLayoutManager(gridLayoutManager);
            int leftPading = DensityUtil.dip2px(ctx, 14);
            int rightPadding = _recyclerView.getPaddingRight();
            int topPading = _recyclerView.getPaddingTop();
            int bottomPadding = _recyclerView.getPaddingBottom();
            _recyclerView.setPadding(leftPading, topPading, rightPadding, bottomPadding);
            _recyclerView.setVerticalScrollBarEnabled(false);
            _titleLabel.setText(ctx.getResources().getString(MResource.getIdByName(ctx, "R.string.leto_mgc_search_history")));
            _titleRightLabel.setVisibility(View.VISIBLE);
            _titleRightLabel.setText(ctx.getResources().getString(MResource.getIdByName(ctx, "R.string.leto_mgc_search_history_clear")));
            _titleRightLabel.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    deleteSearchHistory(ctx);
                    return true;
                }
            });
        }
    }

    @Override
    public void onBind(final SearchWordResultBean data, final int position) {
        // The first section hides its split line, so no divider sits at the top of the list.
        if (position == 0) {
            _splitView.setVisibility(View.GONE);
        } else {
            _splitView.setVisibility(View.VISIBLE);
        }

        // The adapter is created and attached on the first bind only. Later binds reuse it,
        // replacing its data and style and signalling a full change, which redraws every cell.
        if (_adapter == null) {
            _adapter = new SearchSingleAdapter(itemView.getContext(), data, _style, _switchListener);
            _recyclerView.setAdapter(_adapter);
        } else {
            _adapter.setData(data);
            _adapter.setStyle(_style);
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除搜索历史
     */
    public void deleteSearchHistory(final Context context) {
        // The file work runs on a new thread so it stays off the UI thread. The event is posted
        // even when no history file existed, so listeners refresh either way, and it is posted
        // from this background thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    File cacheDir = LetoFileUtil.getLetoCacheDir(context);
                    // The history is stored as a single file named SEARCH_HISTORY in the cache
                    // directory, so deleting that file clears every entry at once.
                    File searchFile = new File(cacheDir, "SEARCH_HISTORY");
                    if (searchFile.exists()) {
                        searchFile.delete();
                    }
                    EventBus.getDefault().post(new DataRefreshEvent());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
