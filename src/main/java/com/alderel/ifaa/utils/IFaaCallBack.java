/*
 * Receives the outcome of an IFAA operation as an IfaaResultBean.
 */
package com.alderel.ifaa.utils;

public interface IFaaCallBack {

    void result(IfaaResultBean resultBean);
}
