// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): the device's biometric sensors, its prompt and its key store.
package com.esandinfo.etas;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ETASManager {

    // present sensors -> enrolled
    private static final Map<IfaaBaseInfo.IFAAAuthTypeEnum, Boolean> sensors = new EnumMap<>(IfaaBaseInfo.IFAAAuthTypeEnum.class);
    // userID|authType -> keyId of the registration
    private static final Map<String, String> keys = new ConcurrentHashMap<>();
    private static boolean promptMatches;

    static {
        reset();
    }

    /** Test-only: an enrolled fingerprint sensor, no face sensor, a matching prompt and no registrations. */
    public static synchronized void reset() {
        sensors.clear();
        sensors.put(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, true);
        keys.clear();
        promptMatches = true;
    }

    /** Test-only: whether the device has a sensor of this type and whether it is enrolled. */
    public static synchronized void setSensor(IfaaBaseInfo.IFAAAuthTypeEnum type, boolean present, boolean enrolled) {
        if (present) {
            sensors.put(type, enrolled);
        } else {
            sensors.remove(type);
        }
    }

    /** Test-only: whether the prompt recognises the user's finger or face. */
    public static synchronized void setPromptMatches(boolean matches) {
        promptMatches = matches;
    }

    public static void IFAAInit(Context context) {
    }

    public static synchronized List<IfaaBaseInfo.IFAAAuthTypeEnum> getSupportBIOTypes(Context context) {
        return new ArrayList<>(sensors.keySet());
    }

    public static synchronized boolean isEnrolled(IfaaBaseInfo.IFAAAuthTypeEnum type) {
        return Boolean.TRUE.equals(sensors.get(type));
    }

    public static synchronized boolean promptMatches() {
        return promptMatches;
    }

    /** The device's secure store of registrations. */
    public static Map<String, String> keys() {
        return keys;
    }
}
