package com.vallavan.lib.leto.api.adext;

/** An extended ad shown over a game: a subject part and a feed-ad part (ExtendedAdView). */
public class ExtendedAd {
    /** How the extended ad shows. */
    public static class Style {
        /** The game is paused while the ad is on screen. */
        public boolean pauseGame;
    }
}
