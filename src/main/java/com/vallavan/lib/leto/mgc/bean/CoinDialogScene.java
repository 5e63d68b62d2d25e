/*
 * Enumerates the scenes a coin or reward dialog can appear in, each carrying a fixed int that
 * getValue returns. Two static lookups turn a scene into other values: getScene gives a numeric
 * scene code that depends on the scene, the login state and, for PLAY_GAME only, a reward flag,
 * and getBenefitTypeByScene gives a short string tag. The scene codes are a separate numbering
 * from each constant's own value.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.support.annotation.Keep;

@Keep
public enum CoinDialogScene {
    OTHER(0),
    PLAY_GAME(1), //小游戏自身奖励弹窗
    SIGN_IN(2), //签到弹窗
    GAME_TASK(3), //游戏任务
    LOTTERY(4), //抽奖红包
    DAILY_TASK(5), //每日任务弹窗
    SHAKE(6), //摇一摇红包弹窗
    BUBBLE(7), //泡泡红包弹窗
    ROOKIE_GIFT(8), //新用户引导红包
    GIFT_RAIN(9), //红包雨
    PLAY_APK_GAME(10), //试玩游戏
    GAME_UPGRADE(11),//通关红包
    ROOKIE_TASK(12),//新手指引任务
    PASS_LEVEL(13),//闯关红包
    SCENE_EVENT(14),//场景事件红包
    SCENE_LOCAL_LIMIT(15),//到达红包上限
    ;

    /**
     * Package-visible and set once in the constructor; getValue is the public way to read it.
     */
    final int nativeInt;

    CoinDialogScene(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    public int getValue() {
        return this.nativeInt;
    }

    /**
     * Passes reward as false, so PLAY_GAME for a logged-in user yields 2 here, not 3.
     */
    public static int getScene(CoinDialogScene scene, boolean loggedIn) {
        return getScene(scene,loggedIn,false);
    }

    /**
     * The result is not the constant's own value: SIGN_IN with loggedIn true gives 7, while
     * SIGN_IN.getValue() is 2. OTHER has no case and falls through to the final return of 3, the
     * same code as a logged-in PLAY_GAME with reward. A null scene throws NullPointerException,
     * because Java switches on an enum through the enum's ordinal.
     */
    public static int getScene(CoinDialogScene scene, boolean loggedIn, boolean reward){
        switch (scene) {
            case PLAY_GAME:
                if (loggedIn) {
                    // Only this branch reads reward: not logged in gives 1, logged in gives 2,
                    // logged in with reward gives 3.
                    return reward ? 3 : 2;
                } else {
                    return 1;
                }
            case SIGN_IN:
                return loggedIn ? 7 : 6;
            case GAME_TASK:
                return 5;
            case LOTTERY:
                return loggedIn ? 22 : 19;
            case DAILY_TASK:
                return loggedIn ? 21 : 20;
            case SHAKE:
                return loggedIn ? 26 : 25;
            case BUBBLE:
                return loggedIn ? 24 : 23;
            case ROOKIE_GIFT://新用户引导红包
                return 27;
            case GIFT_RAIN:
                return loggedIn ? 29 : 28;
            case PLAY_APK_GAME:
                return loggedIn ? 37 : 30;
            case GAME_UPGRADE://通关红包
                return loggedIn ? 32 : 31;
            case PASS_LEVEL:
                return loggedIn ? 34 : 33;
            case SCENE_EVENT:
                return loggedIn ? 36 : 35;
            case ROOKIE_TASK:
                return 8;
            case SCENE_LOCAL_LIMIT:
                return 18;
            default:
                break;
        }
        return 3;
    }

    /**
     * OTHER, PLAY_GAME, SIGN_IN, GAME_TASK and ROOKIE_TASK have no case here and get the empty
     * string.
     */
    public static String getBenefitTypeByScene(CoinDialogScene scene) {
        switch (scene) {
            case LOTTERY:
                return "openhb";
            case DAILY_TASK:
                return "task";
            case SHAKE:
                return "shake";
            case BUBBLE:
                return "bubble";
            case ROOKIE_GIFT:
                return "newmemhb";
            case GIFT_RAIN:
                return "hbrain";
            case PLAY_APK_GAME:
                return "playgametask";
            case GAME_UPGRADE:
                return "levelhb";
            case PASS_LEVEL://闯关领取红包弹窗
                return "passhb";
            case SCENE_EVENT:
            // Falls through, so SCENE_EVENT and SCENE_LOCAL_LIMIT share one benefit type.
            case SCENE_LOCAL_LIMIT:
                return "scenehb";
        }
        return "";
    }
}
