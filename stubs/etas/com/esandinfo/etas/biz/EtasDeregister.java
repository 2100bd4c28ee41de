// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): one deregistration flow.
package com.esandinfo.etas.biz;

import com.esandinfo.etas.ETASManager;
import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;
import com.esandinfo.etas.IfaaCommon.IFAAErrorCodeEnum;

public class EtasDeregister extends EtasFlow {

    public EtasDeregister(IfaaBaseInfo info) {
        super(info);
    }

    public EtasResult deregInit() {
        return init("dereg", false, true);
    }

    /** Removes the registration once the server has removed it. */
    public void dereg(String serverMsg, EtasAuthenticatorCallback callback) {
        EtasResult result = finish(serverMsg, "dereg");
        if (result.getCode() == IFAAErrorCodeEnum.SUCCESS) {
            ETASManager.keys().remove(key());
        }
        deliver(callback, result);
    }
}
