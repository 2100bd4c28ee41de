// Stand-in for the sign-in SDK com.alderel.caauth (face, Alipay and mobile sign-in), which can't be had: its answer.
package com.alderel.caauth;

public class ResultBean {

    private final int code;
    private final String msg;
    private final String data;

    public ResultBean(int code, String msg, String data) {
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
