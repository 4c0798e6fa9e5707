/*
 * Gson reply of the alipay call: a status code and an order string.
 */
package com.velsarix.nofold.entity;

public class Alipayentity {
    private int code;
    private String orderString;

    public int getCode() {
        return code;
    }

    public String getOrderString() {
        return orderString;
    }
}
