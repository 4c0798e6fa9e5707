/*
 * Immutable EventBus payload carrying one message string, set at construction.
 */
package com.velsarix.nofold.entity;

/**
 * The result of a WeChat call, posted by WXEntryActivity on EventBus.
 */
public class FirstEvent {
    private final String msg;

    public FirstEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
