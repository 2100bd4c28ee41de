/*
 * Checks SpUtil storage under Robolectric in two ways. First, that initDb copies container values
 * stored through setStringWithEncrypt, along with local page data, into the certificate table.
 * Second, that certificates and local data saved under a table name stay apart from the default
 * table and from other names. setUp calls Page.freshProcess before SpUtil.getInstance in each
 * test.
 */
package com.alderel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alderel.auth.h5.ui.Page;
import com.alderel.dao.Cert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    private Context context;
    private SpUtil sp;

    @Before
    public void setUp() {
        Page.freshProcess();
        context = RuntimeEnvironment.getApplication();
        sp = SpUtil.getInstance(context);
    }

    @Test
    public void initDbMovesTheOldPreferencesIntoSqliteOnce() {
        for (String id : new String[]{"old1", "old2"}) {
            // Each old container needs its id saved through CommonUtil plus its key, sign
            // certificate, encryption certificate and pin, stored under key prefix plus id.
            CommonUtil.saveContainerId(context, id);
            sp.setStringWithEncrypt(CommonValue.SP_KEY_PRIVATE_KEY + id, "key-" + id);
            sp.setStringWithEncrypt(CommonValue.SP_KEY_SIGN_CERT + id, "sign-" + id);
            sp.setStringWithEncrypt(CommonValue.SP_KEY_ENCRYPT_CERT + id, "enc-" + id);
            sp.setStringWithEncrypt(CommonValue.SP_KEY_PIN + id, "pin-" + id);
        }
        sp.setStringWithEncrypt(CommonValue.SP_KEY_LOCAL_DATA, "saved page data");
        sp.initDb();
        // initDb runs twice, and the list must still hold 2 certificates, so a second call must
        // not copy the old values again.
        sp.initDb();
        Cert cert = sp.getCert("old2");
        assertEquals("key-old2", cert.getPrivateKey());
        assertEquals("sign-old2", cert.getSignCert());
        assertEquals("pin-old2", cert.getPin());
        assertEquals(2, sp.getCertList().size());
        assertEquals("saved page data", sp.getLocalData());
    }

    @Test
    public void perUserTablesKeepEachUsersCertsAndDataApart() {
        Cert cert = new Cert();
        cert.setContainerId("c1");
        // Both the value and the table name contain a double quote, which checks that they are
        // quoted safely when stored and looked up.
        cert.setSignCert("sign for a\"b");
        sp.saveCert(cert, "user a\"b");
        assertNull(sp.getCert("c1"));
        assertNull(sp.getCert("c1", "user2"));
        cert = sp.getCert("c1", "user a\"b");
        assertEquals("sign for a\"b", cert.getSignCert());
        cert.setPin("123456");
        // Saving the same container id again updates the record instead of adding a second one.
        sp.saveCert(cert, "user a\"b");
        assertEquals("123456", sp.getCert("c1", "user a\"b").getPin());
        sp.saveLocalData("mine", "user2");
        sp.saveLocalData("shared");
        assertEquals("mine", sp.getLocalData("user2"));
        assertEquals("shared", sp.getLocalData());
        // A table with no saved data returns an empty string, not null.
        assertEquals("", sp.getLocalData("user3"));
    }
}
