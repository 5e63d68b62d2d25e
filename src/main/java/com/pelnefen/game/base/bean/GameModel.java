package com.pelnefen.game.base.bean;

import java.io.Serializable;

/** One game as the server's game info describes it (read with Gson). */
public class GameModel implements Serializable {
    private int id;
    private String appId;
    private String name;
    private String version;
    /** 7 mini-game package, 10 novel page, 11 web game, 12 local web package, 13-15 partner pages. */
    private int classify;
    private String packageurl;
    private String classify_game_id;
    private String zip_md5;

    public int getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public int getClassify() {
        return classify;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public String getClassify_game_id() {
        return classify_game_id;
    }

    public String getZip_md5() {
        return zip_md5;
    }
}
