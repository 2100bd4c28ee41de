// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): registration status checks.
package com.esandinfo.etas.biz;

import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;

public class EtasStatus {

    private final IfaaBaseInfo info;

    public EtasStatus(IfaaBaseInfo info) {
        this.info = info;
    }

    public EtasResult checkStatusInit() {
        return null;
    }

    public EtasResult parseResult(String serverMsg) {
        return null;
    }

    public EtasResult checkLocalStatus(String msg) {
        return null;
    }
}
