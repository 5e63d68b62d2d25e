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
}
