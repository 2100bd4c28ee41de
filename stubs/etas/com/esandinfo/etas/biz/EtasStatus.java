// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): registration status checks.
package com.esandinfo.etas.biz;

import com.esandinfo.etas.ETASManager;
import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;
import com.esandinfo.etas.IfaaCommon.IFAAErrorCodeEnum;

public class EtasStatus extends EtasFlow {

    public EtasStatus(IfaaBaseInfo info) {
        super(info);
    }

    public EtasResult checkStatusInit() {
        return init("status", true, true);
    }

    /** SUCCESS when the server still holds this device's registration. */
    public EtasResult parseResult(String serverMsg) {
        try {
            if (reply(serverMsg, "status").optBoolean("registered")) {
                return new EtasResult(IFAAErrorCodeEnum.SUCCESS, "");
            }
            return new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "服务端未注册");
        } catch (Exception e) {
            return new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, e.getMessage());
        }
    }

    /** SUCCESS while the enrolment and the local registration both still exist. */
    public EtasResult checkLocalStatus(String msg) {
        if (!ETASManager.isEnrolled(info.getAuthType())) {
            return new EtasResult(IFAAErrorCodeEnum.STATUS_DELETED, "录入已删除");
        }
        if (keyId() == null) {
            return new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "未注册");
        }
        return new EtasResult(IFAAErrorCodeEnum.SUCCESS, "");
    }
}
