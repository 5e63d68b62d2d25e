/*
 * Lets a caller that has no game container start a game download. start() packs the options into
 * intent extras, and onCreate shows a loading text, reads the extras back and passes them to
 * LetoNavigator.download. The screen closes when the game is launched or the download fails,
 * showing the failure message as a toast in the latter case.
 */
package com.vallavan.lib.leto.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;
import com.vallavan.lib.leto.LetoNavigator;
import com.vallavan.lib.leto.LetoScene;

/** Downloads and starts a game from its own screen (used while the lock-screen game screen shows). */
public class LetoDownloadActivity extends Activity {

    public static void start(Context context, String clientKey, int compact, int scene, boolean isUpdate, boolean directStart, GameModel gameModel) {
        Intent intent = new Intent(context, LetoDownloadActivity.class)
                .putExtra("client_key", clientKey)
                .putExtra("compact", compact)
                .putExtra("scene", scene)
                .putExtra("is_update", isUpdate)
                .putExtra("direct_start", directStart)
                .putExtra("game_model", gameModel);
        // A context that is not an Activity has no task to start into, so NEW_TASK is required.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(MResource.getIdByName(this, "R.string.loading"));
        setContentView(text);
        Intent intent = getIntent();
        // The scene extra is a LetoScene ordinal. The default 0 picks the first constant, and a
        // number outside the enum's range throws ArrayIndexOutOfBoundsException.
        LetoNavigator.download(this, "", false, (GameModel) intent.getSerializableExtra("game_model"),
                LetoScene.values()[intent.getIntExtra("scene", 0)], intent.getStringExtra("client_key"),
                intent.getBooleanExtra("direct_start", false), intent.getIntExtra("compact", 0),
                intent.getBooleanExtra("is_update", false), new IJumpListener() {
                    @Override
                    public void onError(JumpError error, String msg) {
                        ToastUtil.s(LetoDownloadActivity.this, msg);
                        finish();
                    }

                    @Override
                    public void onLaunched() {
                        finish();
                    }

                    @Override
                    public void onDownloaded(String path) {
                    }
                });
    }
}
