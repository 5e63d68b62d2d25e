/*
 * Holds two static helpers for the game SDK. One reads the running process's activity records by
 * reflection and finishes the ad SDK's reward video activity. The other starts an H5 game, first
 * requesting permission through PermissionRequestActivity when PermissionUtils reports it missing.
 * Neither keeps any state.
 */
package com.cmcm.cmgame.tt

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.cmcm.cmgame.activity.H5GameActivity
import com.cmcm.cmgame.activity.PermissionRequestActivity
import com.cmcm.cmgame.gamedata.bean.GameInfo
import com.cmcm.cmgame.report.ActionReporter.ReportBean
import com.cmcm.cmgame.utils.PermissionUtils

object TTRewardUtils {

    // Walks the ActivityThread's activity records via reflection and finishes any TT reward video activity
    @JvmStatic
    fun clearTTRewardActivity(application: Application) {
        // A missing field, a failed cast or a null record throws into the catch, which only prints
        // the stack trace and skips any remaining entries.
        try {
            var field = Application::class.java.getDeclaredField("mLoadedApk")
            field.isAccessible = true
            val loadedApk = field[application]

            field = loadedApk.javaClass.getDeclaredField("mActivityThread")
            field.isAccessible = true
            val activityThread = field[loadedApk]

            field = activityThread.javaClass.getDeclaredField("mActivities")
            field.isAccessible = true
            val mActivities = field[activityThread]

            // Only the map's values, the per-activity records, are read; the keys are ignored.
            if (mActivities is Map<*, *>) {
                for (entry in mActivities.entries) {
                    val activityRecord = entry.value!!

                    field = activityRecord.javaClass.getDeclaredField("activity")
                    field.isAccessible = true
                    val activity = field[activityRecord] as Activity

                    Log.d("TTReward", "activity name = " + activity.packageName + "," + activity.localClassName)
                    // The full class name must match exactly, so a subclass or a renamed activity
                    // is left open.
                    val isTTRewardActivity = "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity" == activity.localClassName
                    if (isTTRewardActivity) {
                        activity.finish()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 实际启动游戏
     *
     * @param context    context
     * @param gameInfo   游戏信息
     * @param reportBean reportBean data
     */
    @JvmStatic
    fun launchGame(context: Context, gameInfo: GameInfo, reportBean: ReportBean?) {
        // Without permission, the game starts only from onGranted; this callback defines no other
        // path.
        if (!PermissionUtils.hasPermission()) {
            PermissionRequestActivity.request(
                context, object : PermissionRequestActivity.PermissionCallback {
                    override fun onGranted() {
                        H5GameActivity.showGameWithGameInfo(context, gameInfo, reportBean)
                    }
                },
                1
            )
        } else {
            // With permission already held, the game opens at once with the same arguments.
            H5GameActivity.showGameWithGameInfo(context, gameInfo, reportBean)
        }
    }
}
