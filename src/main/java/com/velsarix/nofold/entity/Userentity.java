/*
 * Gson model of a user reply: a code, a message shown on failure, and the user's record.
 */
package com.velsarix.nofold.entity;

/**
 * The server's answer to login and getUserInfo.
 */
public class Userentity {
    /**
     * The callers shown treat 1 as success; on any other code LoginActivity shows msg.
     */
    private int code;
    private String msg;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The user's ID, name, avatar URL, phone and member flag. LoginActivity stores all of these
     * except the flag, which MainActivity.getUserInfo stores.
     */
    public static class InfoBean {
        private String userID;
        private String username;
        private String headimgurl;
        private String phonenumber;
        private boolean ismember;

        public String getUserID() {
            return userID;
        }

        public String getUsername() {
            return username;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getPhonenumber() {
            return phonenumber;
        }

        /**
         * Gson fills ismember from the JSON field of that name; when the field is absent it stays
         * false.
         */
        public boolean isIsmember() {
            return ismember;
        }
    }
}
