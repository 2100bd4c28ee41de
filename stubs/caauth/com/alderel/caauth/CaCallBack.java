// Stand-in for the sign-in SDK com.alderel.caauth: where it hands its answer.
package com.alderel.caauth;

public interface CaCallBack {

    void caResult(ResultBean bean);
}
