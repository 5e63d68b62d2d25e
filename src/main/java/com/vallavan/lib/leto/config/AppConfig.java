package com.vallavan.lib.leto.config;

/**
 * Settings of the mini-game being run; here only what the ad preloader reads.
 */
public class AppConfig {
    /** The screen orientation the game asks for: "portrait" or "landscape". */
    private String requestedOrientation = "portrait";

    public String getRequestedOrientation() {
        return requestedOrientation;
    }
}
