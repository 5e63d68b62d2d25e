/*
 * Binds one search-history entry in a list row: it shows the entry text, posts a SearchEvent
 * carrying the entry when the row is tapped, and removes the entry from stored history when the
 * delete icon is tapped. Deletion runs in the background: it reads the JSON string list stored in
 * the SEARCH_HISTORY file under the Leto cache directory, removes the entry, saves the list
 * through GameUtil.saveJson and posts a DataRefreshEvent for subscribers. The layout and view ids
 * are looked up by name through MResource.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.IGameSwitchListener;
import com.pelnefen.game.base.event.DataRefreshEvent;
import com.pelnefen.game.base.event.SearchEvent;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.LetoFileUtil;
import com.pelnefen.game.base.util.MResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

public class SearchHistoryHolder extends CommonViewHolder<Object> {
    TextView tv_name;
    ImageView iv_delete;
    int _style;

    public static SearchHistoryHolder create(Context ctx, ViewGroup parent, int style, IGameSwitchListener gameSwitchListener) {

        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied at inflation time.
        View v = View.inflate(ctx, MResource.getIdByName(ctx, "R.layout.leto_list_item_search_history"), null);
        return new SearchHistoryHolder(v, style, gameSwitchListener);
    }

    public SearchHistoryHolder(View itemview, int style, IGameSwitchListener gameSwitchListener) {
        super(itemview, gameSwitchListener);

        Context context = itemview.getContext();

        tv_name = itemview.findViewById(MResource.getIdByName(context, "R.id.tv_name"));
        iv_delete = itemview.findViewById(MResource.getIdByName(context, "R.id.iv_delete"));
        _style = style;
    }

    @Override
    public void onBind(Object data, int position) {
        // data must be an ArrayList<String> holding the whole history, with position indexing into
        // it; another type throws ClassCastException and an out-of-range position throws
        // IndexOutOfBoundsException.
        final String history = ((ArrayList<String>) data).get(position);
        final Context ctx = itemView.getContext();

        tv_name.setText(history);
        // Both listeners are set again on every bind, so a recycled holder acts on the entry it
        // currently shows.
        iv_delete.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {

                delete(ctx, history);
                return true;
            }
        });

        itemView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                EventBus.getDefault().post(new SearchEvent(history));
                return true;
            }
        });
    }

    public void delete(final Context ctx, final String content) {
        // Deletes run one after another on AsyncTask's shared serial executor, so no two rewrite
        // the history file at once.
        final Executor executorService = AsyncTask.SERIAL_EXECUTOR;

        final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {

                        File localCacheDir = LetoFileUtil.getLetoCacheDir(ctx);// 文件路径
                        // A null or empty result ends the task early, and no refresh event is
                        // posted.
                        String historyContent = FileUtil.readContent(new File(localCacheDir, "SEARCH_HISTORY"));
                        if(TextUtils.isEmpty(historyContent)){
                            return null;
                        }

                        // Example: stored ["a","b","a"] with content "a" gives ["b","a"], since
                        // List.remove(Object) drops only the first equal element.
                        List<String> historys = new Gson().fromJson(historyContent, new TypeToken<List<String>>() {
                        }.getType());
                        // A null or empty list is not rewritten, but the refresh event below is
                        // still posted.
                        if (historys != null && historys.size() > 0) {

                            historys.remove(content);
                            String json = new Gson().toJson(historys);
                            GameUtil.saveJson(ctx, json, "SEARCH_HISTORY");
                        }
                        // Posted from the background thread; each subscriber receives it on the
                        // thread its EventBus ThreadMode selects.
                        EventBus.getDefault().post(new DataRefreshEvent());
                }catch (JsonSyntaxException jsonSyntaxException){
                    jsonSyntaxException.printStackTrace();
                }
                return null;
            }
        };
        asyncTask.executeOnExecutor(executorService);

    }

}
