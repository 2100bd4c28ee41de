// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): one Register flow.
package com.esandinfo.etas.biz;

import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;

public class EtasRegister {

    private final IfaaBaseInfo info;

    public EtasRegister(IfaaBaseInfo info) {
        this.info = info;
    }

    public EtasResult regInit() {
        return null;
    }

    public void register(String serverMsg, EtasAuthenticatorCallback callback) {
    }

    public EtasResult regFinish(String serverMsg) {
        return null;
    }

    public void sendAuthStatusCodeComplete() {
    }
}
