/*
 * Gson reply of getallList: a status code and the list of material classifies, each with an ID and
 * a display name.
 */
package com.velsarix.nofold.entity;

import java.util.List;

public class Materialtypeentity {
    private int code;
    /**
     * Null when the reply has no info array; Wechatviewpageadapter treats that as zero pages.
     */
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        private String classifyID;
        private String name;

        public String getClassifyID() {
            return classifyID;
        }

        public String getName() {
            return name;
        }
    }
}
