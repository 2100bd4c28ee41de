// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): the prompt's callback.
package com.esandinfo.etas.biz;

import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaCommon;

public interface EtasAuthenticatorCallback {

    void onStatus(IfaaCommon.AuthStatusCode authStatusCode);

    void onResult(EtasResult etasResult);
}
