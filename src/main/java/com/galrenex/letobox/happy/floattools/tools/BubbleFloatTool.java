package com.galrenex.letobox.happy.floattools.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.View;

import com.vallavan.lib.leto.mgc.bean.BenefitSettings_bubble;
import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.galrenex.letobox.happy.floattools.BaseFloatTool;
import com.galrenex.letobox.happy.floattools.FloatViewManager;
import com.galrenex.letobox.happy.util.LocalStore;
import com.galrenex.letobox.happy.view.FloatBubbleView;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.k;

@k(a = {1, 1, 13}, b = "\0:\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\u00002\u00020\u0001B\u001d\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\b\u0010\u000f\u001a\u00020\u0010H\u0016J\b\u0010\u0011\u001a\u00020\u0010H\u0016J\b\u0010\u0012\u001a\u00020\u0013H\u0016J\u0018\u0010\u0014\u001a\u00020\u00152\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0016\u001a\u00020\u0007H\u0002J\u0010\u0010\u0017\u001a\u00020\u00102\u0006\u0010\u0002\u001a\u00020\u0003H\u0016J\u0018\u0010\u0018\u001a\u00020\u00102\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0019\u001a\u00020\u0005H\u0002R\u0016\u0010\t\u001a\n \n*\u0004\u0018\u00010\u00050\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0011\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\b\n\0\u001a\u0004\b\u000b\u0010\fR\u0010\u0010\r\u001a\u0004\u0018\u00010\u000eX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u001a", c = {"Lcom/galrenex/letobox/happy/floattools/tools/BubbleFloatTool;", "Lcom/galrenex/letobox/happy/floattools/BaseFloatTool;", "activity", "Landroid/app/Activity;", "gameId", "", "bubbleConfig", "Lcom/vallavan/lib/leto/mgc/bean/BenefitSettings_bubble;", "(Landroid/app/Activity;Ljava/lang/String;Lcom/vallavan/lib/leto/mgc/bean/BenefitSettings_bubble;)V", "TAG", "kotlin.jvm.PlatformType", "getBubbleConfig", "()Lcom/vallavan/lib/leto/mgc/bean/BenefitSettings_bubble;", "bubbleTimer", "Ljava/util/Timer;", "clean", "", "init", "isGameEnabled", "", "obtainBubbleClickListener", "Landroid/view/View$OnClickListener;", "bubble", "show", "triggerJSBubbleAwardEvent", "awardId", "sample.lebox_nndygNndyg_zgProdRelease"})
public final class BubbleFloatTool extends BaseFloatTool {
   private final BenefitSettings_bubble bubbleConfig;
   private Timer bubbleTimer;
   private final String tag = BubbleFloatTool.class.getSimpleName();

   public BubbleFloatTool(Activity activity, String gameId, BenefitSettings_bubble bubbleConfig) {
      super(activity, gameId);
      this.bubbleConfig = bubbleConfig;
   }

   public final BenefitSettings_bubble getBubbleConfig() {
      return this.bubbleConfig;
   }

   public boolean isGameEnabled() {
      boolean result;
      if(this.isAllGamesEnabled()) {
         result = true;
      } else if(this.bubbleConfig.is_open == 1) {
         if(this.bubbleConfig.game_ids != null) {
            result = this.bubbleConfig.game_ids.contains(this.getGameId());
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
      if(this.bubbleConfig.create_interval > 0 && this.getWrActivity().get() != null) {
         Object currentActivity = this.getWrActivity().get();
         if(currentActivity == null) {
            throw new NullPointerException();
         }

         Activity activity = (Activity)currentActivity;
         View.OnClickListener listener = this.obtainBubbleClickListener(activity, this.bubbleConfig);
         Timer oldTimer = this.bubbleTimer;
         if(oldTimer != null) {
            oldTimer.cancel();
         }

         this.bubbleTimer = new Timer();
         Timer timer = this.bubbleTimer;
         if(timer != null) {
            // Every create_interval seconds, try to place a new bubble at a random position
            timer.schedule(new TimerTask() {
               @Override
               public void run() {
                  if(!activity.isFinishing()) {
                     final Point point = BubbleFloatTool.this.getRandomPosition(activity, BubbleFloatTool.this.getBubbleConfig().left_upper, BubbleFloatTool.this.getBubbleConfig().left_lower, BubbleFloatTool.this.getBubbleConfig().right_upper, BubbleFloatTool.this.getBubbleConfig().right_lower);
                     final int coins = BubbleFloatTool.this.getRandomInt(BubbleFloatTool.this.getBubbleConfig().min_coins, BubbleFloatTool.this.getBubbleConfig().max_coins);
                     activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                           FloatViewManager manager = FloatViewManager.getInstance();
                           if(manager.getBubbleCount() < BubbleFloatTool.this.getBubbleConfig().screen_max_times && LocalStore.getBubbleCreateTimes(BubbleFloatTool.this.getGameId()) < BubbleFloatTool.this.getBubbleConfig().create_max_times) {
                              FloatViewManager.getInstance().showBubble(activity, coins, point.x, point.y, listener);
                              LocalStore.addBubbleCreateTimes(BubbleFloatTool.this.getGameId());
                           }

                        }
                     });
                  }
               }
            }, this.bubbleConfig.create_interval * 1000L, this.bubbleConfig.create_interval * 1000L);
         }
      }

   }

   @Override
   public void clean() {
      super.clean();
      FloatViewManager.getInstance().removeBubbles((Activity)this.getWrActivity().get());
      Timer timer = this.bubbleTimer;
      if(timer != null) {
         timer.cancel();
      }

      this.bubbleTimer = null;
   }

   private final View.OnClickListener obtainBubbleClickListener(final Activity activity, final BenefitSettings_bubble bubble) {
      return new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            if(view instanceof FloatBubbleView) {
               GameStatisticManager.statisticBenefitLog(activity, BubbleFloatTool.this.getGameId(), StatisticEvent.LETO_BENEFITS_ENTER_CLICK.ordinal(), 0, 0, 0, 0, "bubble", 0);
               FloatViewManager manager = FloatViewManager.getInstance();
               FloatBubbleView bubbleView = (FloatBubbleView)view;
               manager.removeBubble(activity, bubbleView.getBubbleId());
               MGCDialogUtil.showMGCCoinDialog((Context)activity, "", bubbleView.getCoinCount(), bubble.coins_multiple, CoinDialogScene.BUBBLE, null);
            }

         }
      };
   }
}
