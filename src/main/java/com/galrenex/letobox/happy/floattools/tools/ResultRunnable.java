package com.galrenex.letobox.happy.floattools.tools;

import android.app.Activity;

import com.pelnefen.game.base.util.ToastUtil;
import com.galrenex.letobox.happy.floattools.components.PlayGameTaskActivity;
import com.galrenex.letobox.happy.model.PlayGameResult;

import kotlin.k;

@k(a = {1, 1, 13}, b = "\0\b\n\0\n\u0002\u0010\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", c = {"<anonymous>", "", "run"})
final class ResultRunnable implements Runnable {
   final PlayGameResult result;
   final Activity activity;

   @Override
   public final void run() {
      if(this.result == null) {
         ToastUtil.s(this.activity, "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
      } else {
         PlayGameTaskActivity.Companion.start(this.activity, this.result);
      }

   }

   ResultRunnable(PlayGameResult result, Activity activity) {
      this.result = result;
      this.activity = activity;
   }
}
