// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): the outcome of one SDK step.
package com.esandinfo.etas;

public class EtasResult {

    private final IfaaCommon.IFAAErrorCodeEnum code;
    private final String msg;

    public EtasResult(IfaaCommon.IFAAErrorCodeEnum code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public IfaaCommon.IFAAErrorCodeEnum getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
