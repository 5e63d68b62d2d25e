/*
 * Feeds one RecyclerView grid from a SearchWordResultBean. The style is the view type of every
 * item, so one adapter shows one kind of cell at a time. Style -8 counts and binds the game list,
 * and every other style uses the word list. Game cells start a game through the switch listener,
 * passing the tapped position in the holder's extend info, while word cells post a SearchEvent on
 * the default EventBus.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnefen.game.base.event.SearchEvent;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.GameCenterData_Game;
import com.vallavan.lib.minigame.bean.SearchWordResultBean;
import com.vallavan.lib.minigame.view.holder.CommonViewHolder;
import com.vallavan.lib.minigame.view.holder.SearchHistoryHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * The grid of a search-page section (GameCenterSearchHomeHolder). The style picks the cells:
 * -8 hot games (a tap starts the game), -9 hot search words (a tap searches the word), anything
 * else the search history (SearchHistoryHolder rows).
 */
public class SearchSingleAdapter extends RecyclerView.Adapter<CommonViewHolder> {
    private final Context _context;
    private final IGameSwitchListener _switchListener;
    private SearchWordResultBean _data;
    private int _style;

    public SearchSingleAdapter(Context context, SearchWordResultBean data, int style, IGameSwitchListener switchListener) {
        _context = context;
        _data = data;
        _style = style;
        _switchListener = switchListener;
    }

    /**
     * Neither setter notifies the adapter, so the grid redraws only after the caller calls
     * notifyDataSetChanged or a similar method.
     */
    public void setData(SearchWordResultBean data) {
        _data = data;
    }

    public void setStyle(int style) {
        _style = style;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position shares one view type, the current style, so a change of style followed by
        // a notify makes RecyclerView build holders of the new kind.
        return _style;
    }

    @Override
    public int getItemCount() {
        if (_data == null) {
            return 0;
        }
        // The bean's getters return an empty list instead of null, so a missing list gives 0
        // items, and a null bean also gives 0.
        return _style == -8 ? _data.getGameList().size() : _data.getWordList().size();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -8) {
            return new GameHolder(inflate(parent, "R.layout.leto_mgc_search_item_game"), _switchListener);
        } else if (viewType == -9) {
            return new WordHolder(inflate(parent, "R.layout.leto_mgc_search_item_word"));
        }
        // Every style other than -8 and -9 lands here, and the view type is passed to
        // SearchHistoryHolder.create unchanged.
        return SearchHistoryHolder.create(_context, parent, viewType, _switchListener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        // Binding goes by holder class, not by the current style, so the data always matches the
        // holder RecyclerView built.
        if (holder instanceof GameHolder) {
            holder.onBind(_data.getGameList().get(position), position);
        } else if (holder instanceof WordHolder) {
            holder.onBind(_data.getWordList().get(position), position);
        } else {
            // A history row picks its word from the whole list.
            holder.onBind(_data.getWordList(), position);
        }
    }

    private View inflate(ViewGroup parent, String layout) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // still passed so the XML's layout params apply.
        return LayoutInflater.from(_context).inflate(MResource.getIdByName(_context, layout), parent, false);
    }

    /** A hot game: its icon and name; a tap starts it through the switch listener. */
    static class GameHolder extends CommonViewHolder<GameCenterData_Game> {
        private final ImageView _iconView;
        private final TextView _nameLabel;

        GameHolder(View itemView, IGameSwitchListener switchListener) {
            super(itemView, switchListener);
            Context ctx = itemView.getContext();
            _iconView = (ImageView) itemView.findViewById(MResource.getIdByName(ctx, "R.id.icon"));
            _nameLabel = (TextView) itemView.findViewById(MResource.getIdByName(ctx, "R.id.name"));
        }

        @Override
        public void onBind(final GameCenterData_Game game, final int position) {
            Context ctx = itemView.getContext();
            _nameLabel.setText(game.getName());
            GlideUtil.loadOrigin(ctx, game.getIcon(), _iconView, MResource.getIdByName(ctx, "R.drawable.leto_mgc_game_default_pic"));
            // The listener is replaced on each bind, so a recycled cell captures the game and
            // position it shows now, not the ones it showed before.
            itemView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    if (_switchListener != null) {
                        // The holder's single GameExtendInfo gets the tapped position just before
                        // the jump; tapping the third cell passes position 2.
                        _gameExtendInfo.setPosition(position);
                        _switchListener.onJump(game, _gameExtendInfo);
                    }
                    return true;
                }
            });
        }
    }

    /** A hot search word; a tap searches it. */
    static class WordHolder extends CommonViewHolder<String> {
        WordHolder(View itemView) {
            // Word cells get no switch listener, because a tap goes out as an event rather than
            // through onJump.
            super(itemView, null);
        }

        @Override
        public void onBind(final String word, int position) {
            ((TextView) itemView).setText(word);
            itemView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    EventBus.getDefault().post(new SearchEvent(word));
                    return true;
                }
            });
        }
    }
}
