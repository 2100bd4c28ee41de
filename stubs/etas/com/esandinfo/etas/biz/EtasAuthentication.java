// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): one Authentication flow.
package com.esandinfo.etas.biz;

import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;

public class EtasAuthentication extends EtasFlow {

    public EtasAuthentication(IfaaBaseInfo info) {
        super(info);
    }

    public EtasResult authInit() {
        return init("auth", true, false);
    }

    public void auth(String serverMsg, EtasAuthenticatorCallback callback) {
        prompt(serverMsg, "auth", keyId(), callback);
    }

    public EtasResult authFinish(String serverMsg) {
        return finish(serverMsg, "auth");
    }

    public void sendAuthStatusCodeComplete() {
    }
}
