// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): one Register flow.
package com.esandinfo.etas.biz;

import com.esandinfo.etas.ETASManager;
import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;
import com.esandinfo.etas.IfaaCommon.IFAAErrorCodeEnum;

import java.util.UUID;

public class EtasRegister extends EtasFlow {

    private final String newKeyId = UUID.randomUUID().toString();

    public EtasRegister(IfaaBaseInfo info) {
        super(info);
    }

    public EtasResult regInit() {
        return init("reg", true, false);
    }

    public void register(String serverMsg, EtasAuthenticatorCallback callback) {
        prompt(serverMsg, "reg", newKeyId, callback);
    }

    /** Records the registration once the server has taken this flow's key. */
    public EtasResult regFinish(String serverMsg) {
        EtasResult result = finish(serverMsg, "reg");
        if (result.getCode() == IFAAErrorCodeEnum.SUCCESS) {
            ETASManager.keys().put(key(), newKeyId);
        }
        return result;
    }

    public void sendAuthStatusCodeComplete() {
    }
}
