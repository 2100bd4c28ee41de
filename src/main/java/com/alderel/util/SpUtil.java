/*
 * Single access point to the private SharedPreferences file "CaSdkDb" and to two DAOs, one for
 * per-container certificates and one for a local data record. getInstance stores the latest
 * Context in a static field and creates the singleton and DAOs on demand. Each preference accessor
 * calls load() first so the SharedPreferences object is fetched on first use. initDb copies the
 * decrypted local data and each container's key, certificate, PIN and user info from preferences
 * into the DAOs, then sets the sp2sq flag so later calls skip the copy.
 */
package com.alderel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alderel.dao.Cert;
import com.alderel.dao.CertDao;
import com.alderel.dao.LocalData;
import com.alderel.dao.LocalDataDao;

import java.util.List;

public class SpUtil {

    public static String PREFERENCES_NAME = "CaSdkDb";

    /**
     * Replaced on every getInstance call, so load() and initDb use whichever Context was passed
     * last.
     */
    private static Context context;

    private static SpUtil instance;

    /**
     * Fetched by load() on first use and kept from then on, even if the static context changes.
     */
    private SharedPreferences sharedPrefs;

    private static CertDao certDao;
    private static LocalDataDao localDataDao;

    /**
     * Must run before any DAO-backed method, since the DAO fields are created only here.
     */
    public static SpUtil getInstance(Context ctx) {
        context = ctx;
        if (instance == null) {
            instance = new SpUtil();
        }
        if (certDao == null) {
            localDataDao = new LocalDataDao(context);
        }
        if (certDao == null) {
            certDao = new CertDao(context);
        }
        return instance;
    }

    private void load() {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(
                    PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    public void setBoolean(String key, boolean isTrue) {
        load();
        SharedPreferences.Editor localEditor = sharedPrefs.edit();
        localEditor.putBoolean(key, isTrue);
        // apply() writes to disk asynchronously, but getters see the new value at once.
        localEditor.apply();
    }

    public boolean getBoolean(String key) {
        load();
        return sharedPrefs.getBoolean(key, false);
    }

    public boolean getBoolean_true(String key) {
        load();
        // Same as getBoolean except that a missing key reads as true.
        return sharedPrefs.getBoolean(key, true);
    }

    public void setString(String key, String value) {
        load();
        SharedPreferences.Editor localEditor = sharedPrefs.edit();
        localEditor.putString(key, value);
        localEditor.apply();
    }

    public String getString(String key) {
        load();
        // A missing key gives "" rather than null.
        return sharedPrefs.getString(key, "");
    }

    public void setStringWithEncrypt(String key, String value) {
        load();
        SharedPreferences.Editor localEditor = sharedPrefs.edit();
        // Stores SafeEngineUtil.encryptAES output in place of the plain value;
        // getStringWithDecrypt reverses it.
        String out = SafeEngineUtil.encryptAES(value);
        localEditor.putString(key, out);
        localEditor.apply();
    }

    public String getStringWithDecrypt(String key) {
        load();
        // A missing key passes "" to decryptAES.
        String ret = sharedPrefs.getString(key, "");
        return SafeEngineUtil.decryptAES(ret);
    }

    public void setInt(String key, int value) {
        load();
        SharedPreferences.Editor localEditor = sharedPrefs.edit();
        localEditor.putInt(key, value);
        localEditor.apply();
    }

    public int getInt(String key) {
        load();
        // -1 when the key is missing.
        return sharedPrefs.getInt(key, -1);
    }

    /**
     * Returns null when the key is absent or empty. String.split drops trailing empty strings, so
     * a stored "a,b," reads back as ["a","b"].
     */
    public String[] getStringList(String key) {
        load();
        String regularEx = ",";
        String[] str = null;
        String values;
        values = sharedPrefs.getString(key, null);
        if (values != null && values.length() > 0) {
            str = values.split(regularEx);
        }
        return str;
    }

    /**
     * Each value is followed by a comma, so {"a","b"} is stored as "a,b,". An empty array stores
     * "", which getStringList reads back as null, and a null array writes nothing.
     */
    public void setStringList(String key, String[] values) {
        load();
        SharedPreferences.Editor localEditor = sharedPrefs.edit();
        String regularEx = ",";
        String str = "";
        if (values != null) {
            for (String value : values) {
                str += value;
                str += regularEx;
            }
            localEditor.putString(key, str);
        }
        localEditor.apply();
    }

    public void initDb() {
        boolean hasMove = SpUtil.getInstance(context).getBoolean(CommonValue.SP_KEY_SP_TO_SQ);
        // Runs only while the sp2sq flag is false, so the copy happens once unless it fails before
        // the flag is set.
        if (!hasMove) {
            String raw = SpUtil.getInstance(context).getStringWithDecrypt(CommonValue.SP_KEY_LOCAL_DATA);
            LocalData localData = new LocalData();
            localData.setRaw(raw);
            // Added even when the preference value is empty.
            localDataDao.addData(localData);

            List<String> containerIds = CommonUtil.getContainerIds(context);
            for (int i = 0; i < containerIds.size(); i++) {
                Cert cert = new Cert();
                String containerId = containerIds.get(i);
                cert.setContainerId(containerId);
                // Each field comes from the preference key formed by the prefix plus the container
                // id, e.g. "privateKey_" + id.
                cert.setPrivateKey(SpUtil.getInstance(context)
                        .getStringWithDecrypt(CommonValue.SP_KEY_PRIVATE_KEY + containerId));
                cert.setSignCert(SpUtil.getInstance(context).getStringWithDecrypt(CommonValue.SP_KEY_SIGN_CERT + containerId));
                cert.setEncryptKey(SpUtil.getInstance(context)
                        .getStringWithDecrypt(CommonValue.SP_KEY_ENCRYPT_KEY + containerId));
                cert.setEncryptCert(SpUtil.getInstance(context)
                        .getStringWithDecrypt(CommonValue.SP_KEY_ENCRYPT_CERT + containerId));
                cert.setPin(SpUtil.getInstance(context).getStringWithDecrypt(CommonValue.SP_KEY_PIN + containerId));
                cert.setUserInfo(SpUtil.getInstance(context).getStringWithDecrypt(CommonValue.SP_KEY_USER_INFO + containerId));
                certDao.addCert(cert);
            }
            // Set only after every record is added; if an add throws first, the whole copy runs
            // again on the next call.
            SpUtil.getInstance(context).setBoolean(CommonValue.SP_KEY_SP_TO_SQ, true);
        }
    }

    /**
     * Updates the existing record if there is one, otherwise adds a new record.
     */
    public void saveLocalData(String raw) {
        LocalData localData = localDataDao.getLocalData();
        if (localData == null) {
            localData = new LocalData();
            localData.setRaw(raw);
            localDataDao.addData(localData);
        } else {
            localData.setRaw(raw);
            localDataDao.updateData(localData);
        }
    }

    public void saveLocalData(String raw, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            LocalData localData = localDataDao.getLocalData(tableName);
            if (localData == null) {
                localData = new LocalData();
                localData.setRaw(raw);
                localDataDao.addData(localData, tableName);
            } else {
                localData.setRaw(raw);
                localDataDao.updateData(localData, tableName);
            }
        } else {
            // An empty or null table name falls back to the default table.
            saveLocalData(raw);
        }
    }

    /**
     * Returns "" when no record exists.
     */
    public String getLocalData() {
        String raw = "";
        LocalData localData = localDataDao.getLocalData();
        if (localData != null) {
            raw = localData.getRaw();
        }
        return raw;
    }

    public String getLocalData(String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            String raw = "";
            LocalData localData = localDataDao.getLocalData(tableName);
            if (localData != null) {
                raw = localData.getRaw();
            }
            return raw;
        }
        return getLocalData();
    }

    /**
     * Updates when a cert with the same containerId exists, otherwise adds a new one.
     */
    public void saveCert(Cert cert) {
        Cert localCert = certDao.getCertByContainerId(cert.getContainerId());
        if (localCert != null) {
            certDao.updateCert(cert);
        } else {
            certDao.addCert(cert);
        }
    }

    public void saveCert(Cert cert, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            Cert localCert = certDao.getCertByContainerId(cert.getContainerId(), tableName);
            if (localCert != null) {
                certDao.updateCert(cert, tableName);
            } else {
                certDao.addCert(cert, tableName);
            }
        } else {
            saveCert(cert);
        }
    }


    public Cert getCert(String containerId) {
        return certDao.getCertByContainerId(containerId);
    }

    public Cert getCert(String containerId, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            return certDao.getCertByContainerId(containerId, tableName);
        } else {
            return getCert(containerId);
        }
    }

    public void deleteCert(String containerId) {
        certDao.deleteCert(containerId);
    }


    public List<Cert> getCertList() {
        return certDao.getAllCertsInUse();
    }
}
