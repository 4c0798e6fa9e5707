/*
 * Gson reply that holds only a status code, for calls that return no data.
 */
package com.velsarix.nofold.entity;

public class Codeentity {
    private int code;

    public int getCode() {
        return code;
    }
}
