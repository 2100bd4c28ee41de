/*
 * Read-only result whose code, message and data string are set once by the constructor.
 */
package com.alderel.ifaa.utils;

public class IfaaResultBean {

    private int code;
    private String msg;
    private String data;

    public IfaaResultBean(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
