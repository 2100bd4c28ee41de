// Stand-in for the Esand IFAA SDK (com.esandinfo.etas), which is not served: the codes the project reads.
package com.esandinfo.etas;

public class IfaaCommon {

    public enum IFAAErrorCodeEnum {
        SUCCESS, STATUS_REGISTERED, STATUS_NOT_REGISTERED, STATUS_NOT_ENROLLED, STATUS_DELETED,
        CLIENT_ERROR_MULTI_FP_NOT_SUPPORT, CLIENT_ERROR_NOT_SUPPORT, CLIENT_ERROR_AUTH_FAILED, SERVER_ERROR
    }

    public enum AuthStatusCode {
        STATUS_WAITING, STATUS_SUCCESS, STATUS_FAILED, STATUS_COMPLETE
    }
}
