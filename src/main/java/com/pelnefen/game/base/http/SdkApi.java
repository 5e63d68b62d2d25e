package com.pelnefen.game.base.http;

/**
 * URLs of the platform's server. The base URL is the setting R.string.leto_base_url, handed in
 * by the Application at start.
 */
public class SdkApi {
    private static String baseUrl = "http://127.0.0.1:18931/";

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** The app's ad policy (MgcNewClient). */
    public static String getNewAdConfig() {
        return baseUrl + "api/ad/policy";
    }

    /** Statistics events (GameStatisticManager). */
    public static String getStatisticReport() {
        return baseUrl + "api/statistic/report";
    }

    public static String getGameInfo() {
        return baseUrl + "api/game/info";
    }

    public static String getGuessYouLikeGames() {
        return baseUrl + "api/game/guess_you_like";
    }

    /** A game's reward to the user (RewardModule). */
    public static String getGameReward() {
        return baseUrl + "api/game/reward";
    }

    /** The coin server (MGCApiUtil). */
    public static String getMgcBenefitSettings() {
        return baseUrl + "api/mgc/benefit_settings";
    }

    public static String getMgcPassLevelSettings() {
        return baseUrl + "api/mgc/pass_level";
    }

    public static String getMgcGameUpgradeSettings() {
        return baseUrl + "api/mgc/game_upgrade";
    }

    public static String getMgcUserCoin() {
        return baseUrl + "api/mgc/coin";
    }

    public static String getMgcAddCoin() {
        return baseUrl + "api/mgc/coin/add";
    }

    public static String getMgcPreAddCoin() {
        return baseUrl + "api/mgc/coin/pre_add";
    }

    public static String getMgcWithdrawList() {
        return baseUrl + "api/mgc/withdraw/list";
    }

    public static String getMgcWithdraw() {
        return baseUrl + "api/mgc/withdraw";
    }

    public static String getMgcWithdrawHistory() {
        return baseUrl + "api/mgc/withdraw/history";
    }

    public static String getMgcGameTaskList() {
        return baseUrl + "api/mgc/game_task";
    }

    public static String getMgcLotteryDailyInfo() {
        return baseUrl + "api/mgc/lottery_daily";
    }

    /** A game's login code for the user (UserModule.login). */
    public static String getCode() {
        return baseUrl + "api/user/login_code";
    }

    public static String getUserInfo() {
        return baseUrl + "api/user/info";
    }

    public static String code2Session() {
        return baseUrl + "api/user/code2session";
    }

    public static String checkSession() {
        return baseUrl + "api/user/check_session";
    }

    public static String getUserProperty() {
        return baseUrl + "api/user/property";
    }

    /** Sign-in with a mobile number (MgcLoginDialog). */
    public static String getSignIn() {
        return baseUrl + "api/user/sign_in";
    }

    public static String syncUserInfo() {
        return baseUrl + "api/user/sync_info";
    }

    public static String getSynchroAccount() {
        return baseUrl + "api/user/sync_account";
    }

    public static String getAppUserInfo() {
        return baseUrl + "api/user/app_user";
    }

    public static String getThirdSync() {
        return baseUrl + "api/user/third_sync";
    }

    public static String getThirdGuid() {
        return baseUrl + "api/user/third_guid";
    }

    public static String getLockScreenGame() {
        return baseUrl + "api/game/lock_screen";
    }

    /** The black list's version and the address of its rules (BlackListUtil). */
    public static String getWhiteList() {
        return baseUrl + "api/user/white_list";
    }

    /** A game's order for the billing service (MgcPayUtil). */
    public static String getPayOrder() {
        return baseUrl + "api/pay/order";
    }

    /** Coins for a watched video (RewardInteract). */
    public static String addCoin() {
        return baseUrl + "api/ad/video_coin";
    }

    /** The platform's own ad reports: shown and clicked. */
    public static String getMgcAdShowDot() {
        return baseUrl + "api/ad/dot/show";
    }

    public static String getMgcAdClickDot() {
        return baseUrl + "api/ad/dot/click";
    }

    /** API video ads of a config (ApiAdClient). */
    public static String getApiVideoAd() {
        return baseUrl + "api/ad/api_video";
    }

    /** The default video ad and the integral-wall tasks (MgcClient). */
    public static String getDefaultVideoAd() {
        return baseUrl + "api/ad/default_video";
    }

    public static String getIntegralTaskList() {
        return baseUrl + "api/ad/integral_tasks";
    }
}
