/*
 * Gson reply of getForClassify: a status code, a showType and one page of items. Each item is an
 * image URL and a text that WechatAdapter binds to a row.
 */
package com.velsarix.nofold.entity;

import java.util.List;

public class Wechatlistentity {
    private int code;
    private int showType;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public int getShowType() {
        return showType;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        private String img;
        private String content;

        public String getImg() {
            return img;
        }

        public String getContent() {
            return content;
        }
    }
}
