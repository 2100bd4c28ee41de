package com.alderel.auth.h5.util;

/**
 * The integrator's hook: hears the code and state the page hands to authCompletion.
 */
public interface AuthCallBack {

    void authResult(AuthResultBean bean);
}
