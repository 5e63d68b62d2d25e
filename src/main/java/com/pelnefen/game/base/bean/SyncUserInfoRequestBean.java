/*
 * Setters fill the platform user's fields and, through setAgentUser, a nested AgentUser for the
 * host app's user; nothing here reads them back. Unset strings stay null, while is_login and
 * agent_gender default to 0.
 */
package com.pelnefen.game.base.bean;

/** An account sync: the platform user (mobile, token, guest id) and the host app's user (sent as JSON). */
public class SyncUserInfoRequestBean {
    private String mobile;
    private String user_token;
    private String mgc_mobile;
    private int is_login;
    private String app_id;
    /**
     * Null until setAgentUser is called; the object is held by reference, so changing the
     * AgentUser afterwards changes this request too.
     */
    private AgentUser agentUser;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setMgc_mobile(String mgc_mobile) {
        this.mgc_mobile = mgc_mobile;
    }

    /**
     * There is no range check: any int is stored as given.
     */
    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setAgentUser(AgentUser agentUser) {
        this.agentUser = agentUser;
    }

    /** The host app's user. */
    public static class AgentUser {
        private String agent_userid;
        private String agent_nickname;
        private String agent_portrait;
        /**
         * Primitive, so it stays 0 when setAgent_gender is never called.
         */
        private int agent_gender;

        public void setAgent_userid(String agent_userid) {
            this.agent_userid = agent_userid;
        }

        public void setAgent_nickname(String agent_nickname) {
            this.agent_nickname = agent_nickname;
        }

        public void setAgent_portrait(String agent_portrait) {
            this.agent_portrait = agent_portrait;
        }

        public void setAgent_gender(int agent_gender) {
            this.agent_gender = agent_gender;
        }
    }
}
