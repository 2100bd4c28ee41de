// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): one Authentication flow.
package com.esandinfo.etas.biz;

import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;

public class EtasAuthentication {

    private final IfaaBaseInfo info;

    public EtasAuthentication(IfaaBaseInfo info) {
        this.info = info;
    }

    public EtasResult authInit() {
        return null;
    }

    public void auth(String serverMsg, EtasAuthenticatorCallback callback) {
    }

    public EtasResult authFinish(String serverMsg) {
        return null;
    }

    public void sendAuthStatusCodeComplete() {
    }
}
