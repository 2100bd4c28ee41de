/*
 * Holds the state and code passed to AuthCallBack.authResult; both are fixed at construction.
 */
package com.alderel.auth.h5.util;

public class AuthResultBean {

    private String state;
    private String code;

    public AuthResultBean(String state, String code) {
        this.state = state;
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public String getCode() {
        return code;
    }
}
