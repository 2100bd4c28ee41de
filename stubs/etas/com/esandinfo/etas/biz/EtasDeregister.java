// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): one deregistration flow.
package com.esandinfo.etas.biz;

import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;

public class EtasDeregister {

    private final IfaaBaseInfo info;

    public EtasDeregister(IfaaBaseInfo info) {
        this.info = info;
    }

    public EtasResult deregInit() {
        return null;
    }

    public void dereg(String serverMsg, EtasAuthenticatorCallback callback) {
    }
}
