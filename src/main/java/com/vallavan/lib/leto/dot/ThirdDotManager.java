/*
 * Forwards analytics events to an optional statistics manager class that is found by name at
 * runtime through reflection, so reporting only happens when that class is on the app's classpath.
 * init calls the manager's static init(Context) when the class is present and then reports an INIT
 * event carrying the package name. Every named event helper funnels through sentEvent into
 * sendUMengLog, which rechecks the class on each call and invokes its static sentEvent(Context,
 * String, Map). The reflective calls catch their own exceptions, so a missing or failing manager
 * does not stop the caller.
 */
package com.vallavan.lib.leto.dot;

import android.content.Context;

import com.vallavan.lib.leto.trace.LetoTrace;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ThirdDotManager {
    private final static String TAG = "ThirdDotManager";
    /**
     * Fully qualified name of the manager class that every reflective lookup in this class loads;
     * it must have static init(Context) and sentEvent(Context, String, Map) methods.
     */
    private static String UMENGMangerClass = "com.pelnefen.game.statistics.umeng.UMengManager";
    /**
     * init友盟，记录init事件
     */
    public static void init(Context context) {

        if (supportUMeng()) {
            initUMengManager(context);
        }
        Map<String, String> param = new HashMap<>();
        param.put("PACKAGE_NAME", context.getPackageName());

        // The INIT event is sent even when the manager class is absent; sendUMengLog then just
        // logs and returns.
        sentEvent(context, "INIT", param);
    }

    //公共的打点方法，发送到各个三方统计平台
    public static void sentEvent(Context context, String event, Map<String, String> param) {
        //  友盟统计
        sendUMengLog(context, event, param);
    }

    //公共事件
    //游戏切换
    public static void sendGameSwitchEvent(Context context, Map<String, String> param) {
        ThirdDotManager.sentEvent(context, "LETO_GAME_SWITCH", param);
    }

    //更多游戏
    public static void sendMoreGameEvent(Context context, Map<String, String> param) {
        ThirdDotManager.sentEvent(context, "LETO_MORE_GAME", param);
    }

    //游戏下载
    public static void sendGameDownloadEvent(Context context, Map<String, String> param) {
        ThirdDotManager.sentEvent(context, "LETO_GAME_DOWNLOAD", param);
    }

    //友盟是否支持
    public static boolean supportUMeng() {
        try {
            // Presence is tested only by whether the class can be loaded; its methods are not
            // checked here.
            Class.forName(UMENGMangerClass);
            return true;
        } catch (ClassNotFoundException e) {
            LetoTrace.w("Leto", "unsupport umeng statistic");
        } catch (NullPointerException e) {
        }
        return false;
    }

    //友盟统计信息收集
    public static void initUMengManager(Context context) {
        try {
            Class mUMManger = Class.forName(UMENGMangerClass);
            Method init = mUMManger.getMethod("init", new Class[]{Context.class});
            // For a static method Method.invoke ignores the receiver, so passing the Class object
            // as the receiver works.
            init.invoke(mUMManger, new Object[]{context});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //发送统计事件
    public static void sendUMengLog(Context context, String event, Map<String, String> param) {
        // The class lookup is repeated on every event, so each call pays for a Class.forName and
        // logs when the manager is missing.
        if (!supportUMeng()) {
            LetoTrace.d(TAG, "the sdk version isnot support umeng!");
            return;
        }
        try {
            Class mUMManger = Class.forName(UMENGMangerClass);
            Method sentEvent = mUMManger.getMethod("sentEvent", new Class[]{Context.class, String.class, Map.class});
            sentEvent.invoke(mUMManger, new Object[]{context, event, param});
        } catch (Throwable e) {
        }
    }
}
