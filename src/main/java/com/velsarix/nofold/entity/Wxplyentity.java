/*
 * Gson model of the addPreTradingRecord reply, nested as info, then responseData, then
 * app_response. The six strings in app_response are the fields a WeChat app payment request takes:
 * app ID, partner ID, prepay ID, nonce, timestamp and signature.
 */
package com.velsarix.nofold.entity;

/**
 * The server's WeChat prepay answer.
 */
public class Wxplyentity {
    private String msg;
    private InfoBean info;

    public String getMsg() {
        return msg;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String errorMsg;
        private ResponseDataBean responseData;

        public String getErrorMsg() {
            return errorMsg;
        }

        public ResponseDataBean getResponseData() {
            return responseData;
        }
    }

    /**
     * Each nested level is null when the JSON lacks it, so callers must check every step before
     * reaching app_response.
     */
    public static class ResponseDataBean {
        /**
         * The name is in snake case to match the JSON key, since Gson maps fields by name.
         */
        private AppResponseBean app_response;

        public AppResponseBean getApp_response() {
            return app_response;
        }
    }

    public static class AppResponseBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
