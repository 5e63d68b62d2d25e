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
