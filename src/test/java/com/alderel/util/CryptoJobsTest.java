/*
 * Exercises the crypto actions that Page.act dispatches by name, and the SafeEngineUtil,
 * AlderelSecKit and AlderelCryptoDevice calls beneath them, under Robolectric so an Android
 * Context is available. Each test builds its own Page through page(coordinated), which sends
 * setEnvConfiguration before any other action. Page.enrol pairs generateP10 with the test CA's
 * issue and saveCert, and returns the values the tests read back. Tests that use index 4 pass it
 * to issue as the Base64 P10. Page replies carry code, msg and data. ok() asserts code 0 and
 * unwraps data, while the decode and verifyPin helpers return the raw reply or code so that
 * failures can be asserted.
 */
package com.alderel.util;

import static com.alderel.auth.h5.ui.Page.params;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.alderel.auth.h5.ui.Page;
import com.alderel.dao.Cert;
import com.alderel.scsk.AlderelCryptoDevice;
import com.alderel.scsk.AlderelSecKit;
import com.alderel.scsk.EnumCertVerifyMode;
import com.alderel.scsk.EnumGmAlgorithmID;
import com.alderel.scsk.ScskErrorCase;
import com.alderel.scsk.ScskResultException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.StandInCa;
import scsk.Engine;

/**
 * Robolectric supplies the Context behind Page.activity and RuntimeEnvironment, so SpUtil and
 * SafeEngineUtil run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoJobsTest {

    /**
     * Every container made here uses this pin, and the wrong-pin checks rely on "000000" being
     * different from it.
     */
    static final String PIN = "123456";
    /**
     * Mixes non-ASCII and ASCII text, so each round trip also checks UTF-8 handling. Some tests
     * compare its UTF-8 bytes instead of the string.
     */
    static final String TEXT = "原文 text";

    /**
     * A coordinated value of true sends isCoordinateEncryptKey "1". The coordinated tests pair
     * that with enrol(..., true), so the CA answers with d1 instead of a PKCS#8 key.
     */
    private Page page(boolean coordinated) throws Exception {
        Page page = new Page();
        ok(page.act("setEnvConfiguration", params("release", "0", "isCoordinateEncryptKey", coordinated ? "1" : "0")));
        return page;
    }

    /**
     * Uses the whole reply as the assertion message, so a failure shows code and msg together.
     * Because it uses optJSONObject, a reply without data gives null instead of throwing.
     */
    private static JSONObject ok(JSONObject reply) throws Exception {
        assertEquals(reply.toString(), 0, reply.getInt("code"));
        return reply.optJSONObject("data");
    }

    /**
     * The returned data holds the Base64 P10 under "P10" and the new container's id under
     * "containerId".
     */
    private static JSONObject p10(Page page, String alg) throws Exception {
        return ok(page.act("generateP10", params("pin", PIN, "commonName", "张三", "algorithmType", alg)));
    }

    /**
     * Does not assert the code, so callers can search the text for "\"code\":-1" when the pin is
     * wrong.
     */
    private static String decode(Page page, String id, String cipher, String pin, String share) throws Exception {
        return page.act("decodeEnveloper", params("cipher", cipher, "containerId", id, "pin", pin, "share", share)).toString();
    }

    private static String plainOf(Page page, String id, String cipher, String pin, String share) throws Exception {
        return ok(page.act("decodeEnveloper", params("cipher", cipher, "containerId", id, "pin", pin, "share", share))).getString("plain");
    }

    private static String seal(Page page, String encryptCert, String plain) throws Exception {
        return ok(page.act("encodeEnveloper", params("plain", plain, "encryptCert", encryptCert))).getString("cipher");
    }

    /**
     * Returns only the code, so tests can compare it with 0 or with ScskErrorCase.ERR_PIN.
     */
    private static int verifyPin(Page page, String id, String pin) throws Exception {
        return page.act("verifyPin", params("pin", pin, "containerId", id)).getInt("code");
    }

    /**
     * Uses standard (non-URL) Base64 in both directions, the same alphabet as the certificates,
     * P10s and signatures exchanged with Page.
     */
    private static byte[] b64(String s) {
        return Base64.getDecoder().decode(s);
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * Returns the error code of the first ScskResultException that r throws. Any other exception
     * propagates, and if nothing is thrown, fail stops the test, so the trailing return 0 is never
     * reached.
     */
    private static int code(ThrowingRunnable r) throws Exception {
        try {
            r.run();
        } catch (ScskResultException e) {
            return e.getErrorCode();
        }
        fail("no ScskResultException");
        return 0;
    }

    /**
     * Unlike Runnable, its run may throw checked exceptions, so lambdas that call the SDK can be
     * passed to code().
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void generateP10() throws Exception {
        Page page = page(false);
        // Algorithm type "0" must produce an EC key with an sm2sign_with_sm3 request, and "1" an
        // rsaEncryption key signed with sha256WithRSAEncryption.
        for (String alg : new String[]{"0", "1"}) {
            JSONObject d = p10(page, alg);
            PKCS10CertificationRequest req = new PKCS10CertificationRequest(b64(d.getString("P10")));
            // Verifies the request against its own embedded public key, which proves the P10 was
            // signed by the generated private key.
            assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(Engine.BC).build(req.getSubjectPublicKeyInfo())));
            assertEquals("C=CN,CN=张三", req.getSubject().toString());
            boolean rsa = alg.equals("1");
            assertEquals(rsa ? PKCSObjectIdentifiers.rsaEncryption : X9ObjectIdentifiers.id_ecPublicKey, req.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm());
            assertEquals(rsa ? PKCSObjectIdentifiers.sha256WithRSAEncryption : GMObjectIdentifiers.sm2sign_with_sm3, req.getSignatureAlgorithm().getAlgorithm());
            // The pin given to generateP10 is stored unchanged in the container's Cert record.
            assertEquals(PIN, SpUtil.getInstance(page.activity).getCert(d.getString("containerId")).getPin());
        }
    }

    @Test
    public void verifyPin() throws Exception {
        Page page = page(false);
        String id = p10(page, "0").getString("containerId");
        assertEquals(0, verifyPin(page, id, PIN));
        assertEquals(ScskErrorCase.ERR_PIN, verifyPin(page, id, "000000"));
    }

    @Test
    public void changePinAndResetPin() throws Exception {
        Page page = page(false);
        String id = p10(page, "0").getString("containerId");
        // A wrong old pin gives the change-pin failure message instead of an error code, and
        // leaves the pin unchanged.
        assertEquals("修改密码失败", page.act("changePin", params("oldPin", "000000", "newPin", "654321", "containerId", id)).getString("msg"));
        ok(page.act("changePin", params("oldPin", PIN, "newPin", "654321", "containerId", id)));
        assertEquals(ScskErrorCase.ERR_PIN, verifyPin(page, id, PIN));
        assertEquals(0, verifyPin(page, id, "654321"));
        // resetPin needs no old pin, and it also rewrites the stored pin, as the last assertion
        // checks.
        ok(page.act("resetPin", params("newPin", "111111", "containerId", id)));
        assertEquals(0, verifyPin(page, id, "111111"));
        assertEquals("111111", SpUtil.getInstance(page.activity).getCert(id).getPin());
    }

    @Test
    public void changePinAndResetPinCoordinated() throws Exception {
        Page page = page(true);
        // Coordinated enrolment stores the encryption key in the d1 form, so changePin has to
        // re-protect both keys.
        String[] c = page.enrol("0", true);
        ok(page.act("changePin", params("oldPin", PIN, "newPin", "654321", "containerId", c[0])));
        String cipher = seal(page, c[2], TEXT);
        // Share "0" after changePin and share "1" after resetPin must both open an envelope made
        // before either change, so neither step may lose the encryption key.
        assertEquals(TEXT, plainOf(page, c[0], cipher, "654321", "0"));
        ok(page.act("resetPin", params("newPin", "111111", "containerId", c[0])));
        assertEquals(TEXT, plainOf(page, c[0], cipher, "111111", "1"));
        assertTrue(decode(page, c[0], cipher, "654321", "0").contains("\"code\":-1"));
        // the signing key refuses the pin while the encryption key takes it: the change failed
        String otherKey = SpUtil.getInstance(page.activity).getCert(p10(page, "0").getString("containerId")).getPrivateKey();
        String encKey = SpUtil.getInstance(page.activity).getCert(c[0]).getEncryptKey();
        assertEquals("-1", SafeEngineUtil.changePinPart(page.activity, otherKey, encKey, "111111", "222222")[0]);
    }

    @Test
    public void saveCert() throws Exception {
        Page page = page(false);
        String[] c = page.enrol("0", false);
        JSONObject read = ok(page.act("readCert", params("containerId", c[0])));
        assertEquals(c[1], read.getString("signCert"));
        assertEquals(c[2], read.getString("encryptCert"));
        // an encryptKey that does not belong to the encryptCert is refused
        String other = StandInCa.issue(c[4], false)[2];
        assertEquals("存储证书失败", page.act("saveCert", params("containerId", c[0], "signCert", c[1],
                "encryptCert", c[2], "encryptKey", other)).getString("msg"));
    }

    @Test
    public void saveCertD1() throws Exception {
        Page page = page(true);
        String[] c = page.enrol("0", true);
        Context ctx = page.activity;
        String encKey = SpUtil.getInstance(ctx).getCert(c[0]).getEncryptKey();
        // The stored encryptKey differs from what enrol received from the CA, but it still opens
        // with PIN.
        assertNotEquals(c[3], encKey);
        assertTrue(SafeEngineUtil.verifyPin(ctx, encKey, PIN));
        // the d1 of another encryption key does not match the encryption certificate
        String other = StandInCa.issue(c[4], true)[2];
        // A d1 taken from a second issue belongs to a different key pair, so the check against
        // c[2] fails. The msg includes the numeric ERR_KEY_MISMATCH.
        String msg = page.act("saveCert", params("containerId", c[0], "signCert", c[1], "encryptCert", c[2],
                "encryptKey", other, "userInfo", "{\"signAlg\":\"2\"}")).getString("msg");
        assertTrue(msg, msg.contains("" + ScskErrorCase.ERR_KEY_MISMATCH));
    }

    @Test
    public void envelopes() throws Exception {
        Page page = page(false);
        // Covers 2 algorithms by 2 share modes. Appending alg and share makes each plaintext
        // distinct, so a result left over from an earlier pass cannot match.
        for (String alg : new String[]{"0", "1"}) {
            String[] c = page.enrol(alg, false);
            for (String share : new String[]{"0", "1"}) {
                String cipher = seal(page, c[2], TEXT + alg + share);
                assertEquals(TEXT + alg + share, plainOf(page, c[0], cipher, PIN, share));
                assertTrue(decode(page, c[0], cipher, "000000", share).contains("\"code\":-1"));
            }
        }
    }

    @Test
    public void envelopesPartForm() throws Exception {
        Page page = page(true);
        String[] c = page.enrol("0", true);
        // Only SM2 is used here, because issue refuses a coordinated (d1) answer for RSA.
        for (String share : new String[]{"0", "1"}) {
            assertEquals(TEXT + share, plainOf(page, c[0], seal(page, c[2], TEXT + share), PIN, share));
        }
    }

    @Test
    public void signAndVerifySignature() throws Exception {
        Page page = page(false);
        for (String alg : new String[]{"0", "1"}) {
            String[] c = page.enrol(alg, false);
            // The sign call takes algorithmType, but verifySignature takes algorithmId. This test
            // pairs type "1" with "65540" and type "0" with "1".
            String algorithmId = alg.equals("1") ? "65540" : "1";
            for (String share : new String[]{"0", "1"}) {
                for (String wrapper : new String[]{"0", "1"}) {
                    // With msgWrapper "1" the content travels as Base64 of TEXT's UTF-8 bytes, and
                    // with "0" as TEXT itself.
                    String content = wrapper.equals("1") ? b64(TEXT.getBytes(StandardCharsets.UTF_8)) : TEXT;
                    String sig = ok(page.act("sign", params("content", content, "pin", PIN, "containerId", c[0],
                            "algorithmType", alg, "share", share, "msgWrapper", wrapper))).getString("signature");
                    // In share mode "1" the signature is a CMS SignedData. Its attached content is
                    // TEXT's bytes in both wrapper modes, so Base64 content is decoded before
                    // signing. getMatches(null) returns every certificate, and exactly one is
                    // expected.
                    if (share.equals("1")) {
                        CMSSignedData sd = new CMSSignedData(b64(sig));
                        assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), (byte[]) sd.getSignedContent().getContent());
                        assertEquals(1, sd.getCertificates().getMatches(null).size());
                    }
                    ok(page.act("verifySignature", params("content", content, "signature", sig, "signCert", c[1],
                            "algorithmId", algorithmId, "msgWrapper", wrapper)));
                    // The altered content keeps the same wrapper form, so only the content differs
                    // and verifySignature must answer -1.
                    String changed = wrapper.equals("1") ? b64("changed".getBytes()) : TEXT + "!";
                    assertEquals(-1, page.act("verifySignature", params("content", changed, "signature", sig, "signCert", c[1],
                            "algorithmId", algorithmId, "msgWrapper", wrapper)).getInt("code"));
                }
            }
        }
    }

    @Test
    public void certItemAndExtension() throws Exception {
        Page page = page(false);
        String cert = page.enrol("0", false)[1];
        X509CertificateHolder h = new X509CertificateHolder(b64(cert));
        // Validity dates are expected as yyyyMMddHHmmss in UTC, so the check does not depend on
        // the machine's time zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Index i-1 holds the expected value for itemNo i. For example, item 2 is the serial as
        // uppercase hex, and items 11 and 12 are notBefore and notAfter. An empty entry means the
        // certItem action fails with its item failure message.
        String[] expected = {"V3", h.getSerialNumber().toString(16).toUpperCase(), "SM3withSM2",
                "CN", "Alderel Test", "Stand-in CA", "Beijing", "Alderel Test Root SM2", "Haidian", "ca@alderel.test",
                f.format(h.getNotBefore()), f.format(h.getNotAfter()), "CN", "", "", "", "张三", "", ""};
        for (int i = 1; i <= 19; i++) {
            JSONObject r = page.act("certItem", params("itemNo", "" + i, "cert", cert));
            if (expected[i - 1].isEmpty()) assertEquals("获取证书基本项失败", r.getString("msg"));
            else assertEquals("item " + i, expected[i - 1], ok(r).getString("item"));
        }
        // An item number past 19 is not an error: it succeeds with the not-found text as the item.
        assertEquals("未找到此项", ok(page.act("certItem", params("itemNo", "20", "cert", cert))).getString("item"));
        assertEquals(StandInCa.NOTE, ok(page.act("certExtension", params("oid", StandInCa.NOTE_OID, "cert", cert))).getString("extension"));
        // For a standard extension such as keyUsage, the reply is the Base64 of the extension's
        // inner octets. For the CA's custom extension, it is the decoded text.
        assertEquals(b64(h.getExtension(org.bouncycastle.asn1.x509.Extension.keyUsage).getExtnValue().getOctets()),
                ok(page.act("certExtension", params("oid", "2.5.29.15", "cert", cert))).getString("extension"));
        // An OID the certificate does not carry gives code ERR_NO_ITEM instead of -1.
        assertEquals(ScskErrorCase.ERR_NO_ITEM, page.act("certExtension", params("oid", "1.2.3.4", "cert", cert)).getInt("code"));
    }

    @Test
    public void missingFields() throws Exception {
        Page page = page(false);
        // Each row holds an action, a raw JSON params string missing one field, and the msg
        // expected for that missing field. Every row must answer code -1.
        String[][] cases = {
                {"generateP10", "{\"commonName\":\"a\",\"algorithmType\":\"0\"}", "证书密码为空"},
                {"verifyPin", "{\"pin\":\"1\"}", "containerId为空"},
                {"changePin", "{\"oldPin\":\"1\",\"containerId\":\"x\"}", "新证书密码为空"},
                {"resetPin", "{\"containerId\":\"x\"}", "新证书密码为空"},
                {"saveCert", "{\"signCert\":\"a\",\"encryptCert\":\"b\",\"containerId\":\"x\"}", "加密私钥为空"},
                {"encodeEnveloper", "{\"encryptCert\":\"a\"}", "待加密原文为空"},
                {"decodeEnveloper", "{\"cipher\":\"a\",\"containerId\":\"x\"}", "pin和token不能同时为空"},
                {"sign", "{\"content\":\"a\",\"pin\":\"1\",\"containerId\":\"x\"}", "algorithmType为空"},
                {"verifySignature", "{\"content\":\"a\",\"signature\":\"b\",\"signCert\":\"c\"}", "algorithmId为空"},
                {"certItem", "{\"cert\":\"a\"}", "证书基本项编号为空"},
                {"certExtension", "{\"cert\":\"a\"}", "证书拓展项编号为空"},
        };
        for (String[] c : cases) {
            JSONObject r = page.act(c[0], c[1]);
            assertEquals(c[0], -1, r.getInt("code"));
            assertEquals(c[0], c[2], r.getString("msg"));
        }
        // page.call with an action but no params gives the empty-parameters message before any
        // field is checked.
        assertEquals("参数为空", new JSONObject(page.call("{\"action\":\"sign\"}")).getString("msg"));
    }

    @Test
    public void safeEngineUtilCalls() throws Exception {
        Context ctx = new Page().activity;
        // tableFlag variants keep the key in their own table
        String[] t = SafeEngineUtil.generateP10(ctx, PIN, "李四", "0", "T1");
        assertNull(SpUtil.getInstance(ctx).getCert(t[0]));
        assertNotNull(SpUtil.getInstance(ctx).getCert(t[0], "T1"));
        String signCert = StandInCa.issue(t[1], false)[0];
        String[] sig = SafeEngineUtil.signRawData(ctx, TEXT, PIN, t[0], "0", false, "T1");
        // Index 0 of a SafeEngineUtil result is the status, "0" on success, and index 1 is the
        // payload, here the signature.
        assertEquals("0", SafeEngineUtil.verifySign(signCert, TEXT, sig[1], "1", "0")[0]);
        assertEquals("无对应私钥", SafeEngineUtil.signRawData(ctx, TEXT, PIN, t[0], "0", false, "T2")[1]);
        // generateP10WithOU: the saved container id finds the key, the SM2 P10 carries the OU
        String[] ou = SafeEngineUtil.generateP10WithOU(ctx, PIN, "王五", "0", "Dept");
        // The OU is added after CN in the P10 subject.
        assertEquals("C=CN,CN=王五,OU=Dept", new PKCS10CertificationRequest(b64(ou[1])).getSubject().toString());
        Cert saved = SpUtil.getInstance(ctx).getCert(ou[0]);
        String[] issued = StandInCa.issue(ou[1], false);
        // signRawDataWithPrivateKey (RSA) and decodeEnveloperWithPrivateKey
        String[] rsa = SafeEngineUtil.generateP10(ctx, PIN, "赵六", "1");
        String rsaCert = StandInCa.issue(rsa[1], false)[0];
        String rsaKey = SpUtil.getInstance(ctx).getCert(rsa[0]).getPrivateKey();
        // The content goes in Base64-encoded with the flag true, yet verification succeeds against
        // TEXT itself.
        sig = SafeEngineUtil.signRawDataWithPrivateKey(ctx, b64(TEXT.getBytes(StandardCharsets.UTF_8)), PIN, rsaKey, "1", true);
        assertEquals("0", SafeEngineUtil.verifySign(rsaCert, TEXT, sig[1], "0", "0")[0]);
        String cipher = SafeEngineUtil.encodeEnveloper(ctx, issued[1], TEXT)[1];
        // Opens the CA's encryptKey envelope (issued[2]) with the saved signing key and PIN, then
        // decrypts the cipher made for issued[1].
        assertEquals(TEXT, SafeEngineUtil.decodeEnveloperWithPrivateKey(ctx, cipher, saved.getPrivateKey(), issued[2], PIN)[1]);
        // changePinWithContainerId
        assertEquals("0", SafeEngineUtil.changePinWithContainerId(ctx, ou[0], PIN, "999999")[0]);
        assertTrue(SafeEngineUtil.verifyPin(ctx, SpUtil.getInstance(ctx).getCert(ou[0]).getPrivateKey(), "999999"));
        // digests
        assertEquals("Zsfw9GLu7dnR8tRr3BDk4kFnxIdc8veiKX2gK49LqOA=", SafeEngineUtil.getSHADigest("abc", "1"));
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", SafeEngineUtil.getSHADigest("abc", "2"));
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", SafeEngineUtil.getSHADigest("abc", ""));
        // verifyCert: Normal, WithCrl refusing a revoked cert, WithOcsp refused
        assertEquals(0, SafeEngineUtil.verifyCert(issued[0], StandInCa.chain(false, null), "0"));
        assertEquals(0, SafeEngineUtil.verifyCert(issued[0], StandInCa.chain(false, signCert), "1"));
        assertEquals(ScskErrorCase.ERR_CERT_REVOKED, code(() -> SafeEngineUtil.verifyCert(issued[0], StandInCa.chain(false, issued[0]), "1")));
        assertEquals(ScskErrorCase.ERR_OCSP, code(() -> SafeEngineUtil.verifyCert(issued[0], StandInCa.chain(false, null), "2")));
        // AES with IV
        String aes = SafeEngineUtil.encryptAESWithIv(TEXT);
        assertNotEquals(TEXT, aes);
        assertEquals(TEXT, SafeEngineUtil.decryptAESWithIv(aes));
    }

    @Test
    public void secKitCalls() throws Exception {
        byte[] raw = TEXT.getBytes(StandardCharsets.UTF_8);
        // %064x pads to 64 hex digits, because BigInteger(1, ...) drops leading zero bytes of the
        // digest.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                String.format("%064x", new BigInteger(1, AlderelSecKit.digestWithRawData("abc".getBytes(), EnumGmAlgorithmID.SM3))));
        byte[] key = "0123456789abcdef".getBytes();
        // Mode 0x402 round-trips with a 16-byte key, and mode 0x403 is refused with
        // ERR_NOT_SUPPORTED.
        byte[] sealed = AlderelSecKit.doSymEncrypt(raw, 0x402, key);
        assertEquals(TEXT, new String(AlderelSecKit.doSymDecrypt(sealed, 0x402, key), StandardCharsets.UTF_8));
        assertEquals(ScskErrorCase.ERR_NOT_SUPPORTED, code(() -> AlderelSecKit.doSymEncrypt(raw, 0x403, key)));
        // a plain SM2 key and a self-signed certificate for it
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", Engine.BC);
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair kp = g.generateKeyPair();
        X500Name name = new X500Name("C=CN,CN=self");
        ContentSigner signer = new JcaContentSignerBuilder("SM3withSM2").setProvider(Engine.BC).build(kp.getPrivate());
        // Valid from one minute ago (60000 ms) to one day ahead (86400000 ms), so the certificate
        // passes validity checks.
        byte[] self = new JcaX509v3CertificateBuilder(name, BigInteger.TEN, new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic()).build(signer).getEncoded();
        // The private key goes in as Base64 PKCS#8. The signature comes back Base64 in data, and
        // verifySignWithCert takes it as raw bytes.
        String sig = AlderelSecKit.fKeyDoSignature(raw, EnumGmAlgorithmID.SM3, b64(kp.getPrivate().getEncoded())).data;
        assertEquals(0, AlderelSecKit.verifySignWithCert(self, raw, b64(sig), 1));
        assertEquals(ScskErrorCase.ERR_VERIFY_SIGN, code(() -> AlderelSecKit.verifySignWithCert(self, "x".getBytes(), b64(sig), 1)));
        // a detached CMS signature
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(Engine.BC).build())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(Engine.BC).build(kp.getPrivate()), new X509CertificateHolder(self)));
        // Passing false to generate leaves the content out of the CMS structure. The same
        // verifySignWithCert call accepts this detached form when raw is supplied separately.
        byte[] detached = gen.generate(new CMSProcessableByteArray(raw), false).getEncoded();
        assertEquals(0, AlderelSecKit.verifySignWithCert(self, raw, detached, 1));
        // RSA key, SHA-1
        KeyPairGenerator rg = KeyPairGenerator.getInstance("RSA", Engine.BC);
        rg.initialize(2048);
        KeyPair rk = rg.generateKeyPair();
        Signature v = Signature.getInstance("SHA1withRSA", Engine.BC);
        v.initVerify(rk.getPublic());
        v.update(raw);
        // The SHA1 signature from fKeyDoSignature must verify with the standard SHA1withRSA of the
        // JCA.
        assertTrue(v.verify(b64(AlderelSecKit.fKeyDoSignature(raw, EnumGmAlgorithmID.SHA1, b64(rk.getPrivate().getEncoded())).data)));
        // chain checks: a self-signed certificate is its own chain; another root is refused
        assertEquals(0, AlderelSecKit.verifyCertificateWithCertChain(self, self, EnumCertVerifyMode.Normal));
        // Checking self against the CA's SM2 root, which did not sign it, gives ERR_VERIFY_CERT.
        assertEquals(ScskErrorCase.ERR_VERIFY_CERT, code(() -> AlderelSecKit.verifyCertificateWithCertChain(b64(StandInCa.rootCert(false)), self, EnumCertVerifyMode.Normal)));
    }

    @Test
    public void engineErrors() throws Exception {
        AlderelCryptoDevice d = new AlderelCryptoDevice();
        // The deviceID in the license JSON becomes part of what protects the UCM key. A device
        // with another id refuses the right pin with ERR_PIN.
        d.setLicenseWithURL("u", "{\"deviceID\":\"dev-1\"}");
        String ucm = d.genUCMkeyPairWithPin(PIN).data;
        assertEquals(ScskErrorCase.ERR_PIN, code(() -> d.verifyUserPinWithUcmKey(ucm, "000000")));
        AlderelCryptoDevice other = new AlderelCryptoDevice();
        other.setLicenseWithURL("u", "{\"deviceID\":\"dev-2\"}");
        assertEquals(ScskErrorCase.ERR_PIN, code(() -> other.verifyUserPinWithUcmKey(ucm, PIN)));
        // With the correct device and pin, this must return without throwing.
        d.verifyUserPinWithUcmKey(ucm, PIN);
        // genSM2csrWithDN takes a slash-separated DN and returns the Base64 P10 in data.
        String[] issued = StandInCa.issue(d.genSM2csrWithDN("/C=CN/CN=x").data, false);
        // tampered envelope: one bit of the encrypted content key flipped
        byte[] env = b64(d.encodeEnveloperWithCert(raw(), b64(issued[1])).data);
        EnvelopedData ed = EnvelopedData.getInstance(ContentInfo.getInstance(env).getContent());
        byte[] ek = KeyTransRecipientInfo.getInstance(RecipientInfo.getInstance(ed.getRecipientInfos().getObjectAt(0)).getInfo()).getEncryptedKey().getOctets();
        // Slides a window of ek.length bytes over the DER and flips the lowest bit of the last
        // byte of each match. For example, with 300 bytes and a 113-byte key, i runs from 0 to
        // 187.
        for (int i = 0; i + ek.length <= env.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(env, i, i + ek.length), ek)) env[i + ek.length - 1] ^= 1;
        }
        assertEquals(ScskErrorCase.ERR_DECRYPT, code(() -> d.decodeEnveloperWithCipher(env, issued[2])));
        // wrong certificate: an envelope to the signing certificate does not open with the encryption key,
        // d1 checked against the signing certificate, a certificate that is no certificate
        byte[] toSigner = b64(d.encodeEnveloperWithCert(raw(), b64(issued[0])).data);
        // An envelope made for the signing certificate cannot be opened with the encryption key
        // that issued[2] carries, so it gives ERR_DECRYPT.
        assertEquals(ScskErrorCase.ERR_DECRYPT, code(() -> d.decodeEnveloperWithCipher(toSigner, issued[2])));
        String[] co = StandInCa.issue(d.genSM2csrWithDN("/C=CN/CN=x").data, true);
        // decodeEnveloperWithCipherPart returns Base64 of the JSON that holds d1.
        String d1 = new JSONObject(new String(b64(d.decodeEnveloperWithCipherPart(b64(co[2])).data))).getString("d1");
        // The d1 belongs to co[1]'s key, so checking it against co[0], the signing certificate,
        // gives ERR_KEY_MISMATCH.
        assertEquals(ScskErrorCase.ERR_KEY_MISMATCH, code(() -> d.symEncryptEncPrikeyD1(d1, co[0], "dev-1", PIN)));
        // Bytes that do not parse as a certificate are refused with ERR_CERT before anything is
        // encrypted.
        assertEquals(ScskErrorCase.ERR_CERT, code(() -> d.encodeEnveloperWithCert(raw(), "no cert".getBytes())));
    }

    /**
     * Returns a new array on each call, so one test step changing its bytes cannot affect the
     * next.
     */
    private static byte[] raw() {
        return TEXT.getBytes(StandardCharsets.UTF_8);
    }
}
