package com.pelnefen.game.base.bean;

import java.util.List;

/** The server's channel black list (BlackListUtil), as saved under "WHITE_LIST". */
public class WhiteListBean {
    private String version;
    private BlacktimeBean blacktime;
    private List<BlacklistBean> blacklist;

    public String getVersion() {
        return version;
    }

    public BlacktimeBean getBlacktime() {
        return blacktime;
    }

    public List<BlacklistBean> getBlacklist() {
        return blacklist;
    }

    /** The hours (days of the week, "H:mm" start and end) the black list applies. */
    public static class BlacktimeBean {
        private List<Integer> week;
        private String starttime;
        private String endtime;

        public List<Integer> getWeek() {
            return week;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }
    }

    /** A channel and the cities where it is blocked. */
    public static class BlacklistBean {
        private String channel;
        private List<String> area;

        public String getChannel() {
            return channel;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
