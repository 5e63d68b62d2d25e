package com.galrenex.letobox.happy.floattools.tools;

import a.b_2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.vallavan.lib.leto.mgc.bean.BenefitSettings_playgametask;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.galrenex.letobox.happy.floattools.BaseFloatTool;
import com.galrenex.letobox.happy.floattools.FloatViewManager;
import com.galrenex.letobox.happy.floattools.MGCService;
import com.galrenex.letobox.happy.floattools.components.PlayGameTaskActivity;
import com.galrenex.letobox.happy.model.PlayGameResult;
import com.galrenex.letobox.happy.util.LocalStore;
import com.galrenex.letobox.happy.view.PlayGameView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.k;

@k(a = {1, 1, 13}, b = "\u00006\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\t\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0003\u0018\u00002\u00020\u0001B\u001d\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\b\u0010\u000f\u001a\u00020\u0010H\u0016J\b\u0010\u0011\u001a\u00020\u0010H\u0016J\u0010\u0010\u0012\u001a\u00020\u00102\u0006\u0010\u0002\u001a\u00020\u0003H\u0002J\b\u0010\u0013\u001a\u00020\u0014H\u0016J\u0010\u0010\u0015\u001a\u00020\u00102\u0006\u0010\u0002\u001a\u00020\u0003H\u0002J\u0010\u0010\u0016\u001a\u00020\u00102\u0006\u0010\u0002\u001a\u00020\u0003H\u0016R\u0016\u0010\t\u001a\n \n*\u0004\u0018\u00010\u00050\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\fX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0011\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\b\n\0\u001a\u0004\b\r\u0010\u000e\u00a8\u0006\u0017", c = {"Lcom/galrenex/letobox/happy/floattools/tools/PlayGameFloatTool;", "Lcom/galrenex/letobox/happy/floattools/BaseFloatTool;", "activity", "Landroid/app/Activity;", "gameId", "", "palygameConfig", "Lcom/vallavan/lib/leto/mgc/bean/BenefitSettings_playgametask;", "(Landroid/app/Activity;Ljava/lang/String;Lcom/vallavan/lib/leto/mgc/bean/BenefitSettings_playgametask;)V", "TAG", "kotlin.jvm.PlatformType", "lastShakeTime", "", "getPalygameConfig", "()Lcom/vallavan/lib/leto/mgc/bean/BenefitSettings_playgametask;", "clean", "", "init", "initPlayGameView", "isGameEnabled", "", "playGameIt", "show", "sample.lebox_nndygNndyg_zgProdRelease"})
public final class PlayGameFloatTool extends BaseFloatTool {
   private final BenefitSettings_playgametask palygameConfig;
   private final String tag = PlayGameFloatTool.class.getSimpleName();
   private long lastShakeTime;

   public PlayGameFloatTool(Activity activity, String gameId, BenefitSettings_playgametask palygameConfig) {
      super(activity, gameId);
      this.palygameConfig = palygameConfig;
   }

   private final void initPlayGameView(final Activity activity) {
      PlayGameView view = FloatViewManager.getInstance().createPlayGameView(activity, this.palygameConfig.default_x, this.palygameConfig.default_y);
      this.lastShakeTime = System.currentTimeMillis();
      view.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clickedView) {
            // Ignore clicks that come within 600 ms of the previous one
            if(System.currentTimeMillis() - PlayGameFloatTool.this.lastShakeTime >= 600) {
               GameStatisticManager.statisticBenefitLog(activity, PlayGameFloatTool.this.getGameId(), StatisticEvent.LETO_BENEFITS_ENTER_CLICK.ordinal(), 0, 0, 0, 0, "playgametask", 0);
               PlayGameFloatTool.this.lastShakeTime = System.currentTimeMillis();
               ExecutorService executor = Executors.newSingleThreadExecutor();
               executor.submit(new Runnable() {
                  @Override
                  public final void run() {
                     PlayGameFloatTool.this.requestPlayGameResult(activity);
                  }
               });
               // The thread ends once this request has run.
               executor.shutdown();
            }

         }
      });
   }

   private final void requestPlayGameResult(Activity activity) {
      // A cached result is shown at once; the fresh one is then only stored
      boolean shownCached = false;

      try {
         String cachedJson = LocalStore.getPlayGameResult(LoginManager.getUserId(activity));
         if(!TextUtils.isEmpty(cachedJson)) {
            PlayGameResult cachedResult = new Gson().fromJson(cachedJson, PlayGameResult.class);
            if(cachedResult != null) {
               PlayGameTaskActivity.Companion.start(activity, cachedResult);
               shownCached = true;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      Object service = this.buildRetrofit().a(MGCService.class);
      b_2<PlayGameResult> call = ((MGCService)service).obtainPlayGameResult(this.parseChannelId(BaseAppUtil.getChannelID(activity)), LoginManager.getUserId(activity), "YOUR_SDK_OPEN_TOKEN");

      try {
         a.k<PlayGameResult> response = call.a();
         if(response != null) {
            PlayGameResult result = response.a();
            String json = new Gson().toJson(result);
            LocalStore.savePlayGameResult(LoginManager.getUserId(activity), json);
            if(!shownCached) {
               activity.runOnUiThread(new ResultRunnable(result, activity));
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public boolean isGameEnabled() {
      boolean result;
      if(this.isAllGamesEnabled()) {
         result = true;
      } else if(this.palygameConfig.is_open == 1) {
         if(this.palygameConfig.game_ids != null) {
            result = this.palygameConfig.game_ids.contains(this.getGameId());
         } else {
            result = false;
         }
      } else {
         result = false;
      }

      return result;
   }

   public void init() {
      Log.i(this.tag, "init");
      if(this.getWrActivity().get() != null) {
         Object currentActivity = this.getWrActivity().get();
         if(currentActivity == null) {
            throw new NullPointerException();
         }

         this.initPlayGameView((Activity)currentActivity);
      }

   }

   public void show(Activity activity) {
      FloatViewManager.getInstance().showPlayGameView(activity, this.palygameConfig.default_x, this.palygameConfig.default_y);
   }

   @Override
   public void clean() {
      super.clean();
      FloatViewManager.getInstance().removePlayGameView((Activity)this.getWrActivity().get());
   }
}
