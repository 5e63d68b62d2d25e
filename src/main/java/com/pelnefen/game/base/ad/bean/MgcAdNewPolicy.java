package com.pelnefen.game.base.ad.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's ad policy (read and written with Gson): the strategies in order of preference,
 * each with its ad entries per ad type.
 */
public class MgcAdNewPolicy {
    private String adstrategy;
    private List<AdStragtegy> adstrategyinfo = new ArrayList<>();

    public String getAdstrategy() { return adstrategy; }
    public List<AdStragtegy> getAdstrategyinfo() { return adstrategyinfo; }

    /** One provider: jointype 1 SDK, 2 API, 3 TM video, 4/5 TM download, 6/7 integral wall. */
    public static class AdStragtegy {
        private int id;
        private String name;
        private int jointype;
        private String SDKKEY;
        private String SDKTOKEN;
        private String app_name;
        private int hb_max_coins;
        private int hb_min_coins;
        private double hb_rate;
        private int is_open_hb;
        private List<Ads> ads = new ArrayList<>();

        public int getId() { return id; }
        public String getName() { return name; }
        public int getJointype() { return jointype; }
        public String getSDKKEY() { return SDKKEY; }
        public String getSDKTOKEN() { return SDKTOKEN; }
        public String getApp_name() { return app_name; }
        public int getHb_max_coins() { return hb_max_coins; }
        public int getHb_min_coins() { return hb_min_coins; }
        public double getHb_rate() { return hb_rate; }
        public int getIs_open_hb() { return is_open_hb; }
        public List<Ads> getAds() { return ads; }

        /**
         * One ad entry: type (0 banner, 1 interstitial, 4 splash, 5 video, 11 horizontal video,
         * 12 feed), position id, shows left (0 none, below 0 no limit) and hour windows ([from] or
         * [from, to]).
         */
        public static class Ads {
            private int type;
            private String posId;
            private int first_show_num;
            private int[][] first_show_time = new int[0][];
            private int banner_width;
            private int banner_height;
            private String token;
            private int skip_ad_time;
            private int task_success_coins;
            private String url;

            public int getType() { return type; }
            public String getPosId() { return posId; }
            public int getFirst_show_num() { return first_show_num; }
            public void setFirst_show_num(int first_show_num) { this.first_show_num = first_show_num; }
            public int[][] getFirst_show_time() { return first_show_time; }
            public int getBanner_width() { return banner_width; }
            public int getBanner_height() { return banner_height; }
            public String getToken() { return token; }
            public int getSkip_ad_time() { return skip_ad_time; }
            public int getTask_success_coins() { return task_success_coins; }
            public String getUrl() { return url; }
        }
    }
}
