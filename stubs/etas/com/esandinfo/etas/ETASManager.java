// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): the device's biometric sensors.
package com.esandinfo.etas;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ETASManager {

    public static void IFAAInit(Context context) {
    }

    public static List<IfaaBaseInfo.IFAAAuthTypeEnum> getSupportBIOTypes(Context context) {
        return new ArrayList<>();
    }
}
