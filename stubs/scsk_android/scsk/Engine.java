// Stand-in for the native library scsk_android: scsk_android.c forwards each native method of
// AlderelSecKit/AlderelCryptoDevice to the static method of the same name here; BouncyCastle does the work.
package scsk;

import static com.alderel.scsk.ScskErrorCase.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cms.*;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.json.JSONObject;

public final class Engine {

    public static final Provider BC = new BouncyCastleProvider();
    static final SecureRandom RNG = new SecureRandom();
    static final X9ECParameters SM2P256V1 = GMNamedCurves.getByName("sm2p256v1");

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code) { super(null, null, false, false); this.code = code; }
    }

    public static int priGetSDKVesion() {
        return 3;
    }

    public static String priScskCCi(String in) {
        try {
            return reply(0, cci(new JSONObject(in)));
        } catch (Fail f) {
            return reply(f.code, "");
        } catch (Exception e) {
            return reply(ERR_PARAM, "");
        }
    }

    static String cci(JSONObject q) throws Exception {
        switch (q.getInt("type")) {
            case 600:
            case 606: {
                java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance(q.getInt("type") == 600 ? "EC" : "RSA", BC);
                if (q.getInt("type") == 600) g.initialize(ECNamedCurveTable.getParameterSpec("sm2p256v1"), RNG);
                else g.initialize(q.optInt("modlen", 2048), RNG);
                String ucm = ucm(g.generateKeyPair().getPrivate(), str(q, "deviceID"), str(q, "pin"));
                return new JSONObject().put("keypair", ucm).put("containerID", UUID.randomUUID().toString()).toString();
            }
            case 605: open(q, "pin"); return "";
            case 609: return ucm(open(q, "pin"), str(q, "deviceID"), str(q, "newPin"));
            case 602:
            case 608: {
                PrivateKey k = open(q, "pin");
                PKCS10CertificationRequestBuilder b = new PKCS10CertificationRequestBuilder(dn(str(q, "dn")), publicKeyInfo(k));
                return b64(b.build(signer(k, q.getInt("type") == 602 ? "SM3withSM2" : rsaAlg(q.getInt("signMethodID")))).getEncoded());
            }
            case 601: return b64(sign(open(q, "pin"), "SM3withSM2", bytes(q, "raw")));
            case 607: return b64(sign(open(q, "pin"), rsaAlg(q.getInt("signMethodID")), bytes(q, "raw")));
            case 701: {
                PrivateKey k = key(bytes(q, "prikey"), ERR_PARAM);
                return b64(sign(k, q.getInt("asymid") == 0 ? "SM3withSM2" : rsaAlg(q.getInt("signMethodID")), bytes(q, "raw")));
            }
            case 613:
            case 614: {
                PrivateKey k = open(q, "pin");
                X509CertificateHolder c = cert(bytes(q, "cert"));
                String alg = q.getInt("type") == 613 ? "SM3withSM2" : rsaAlg(q.getInt("signMethodID"));
                CMSSignedDataGenerator g = new CMSSignedDataGenerator();
                g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                        new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(signer(k, alg), c));
                g.addCertificate(c);
                return b64(g.generate(new CMSProcessableByteArray(bytes(q, "raw")), true).getEncoded());
            }
            case 302: return b64(seal(bytes(q, "raw"), cert(bytes(q, "cert"))));
            case 603:
            case 612: {
                PrivateKey encKey = key(unseal(bytes(q, "prikeyinfo"), open(q, "pin")), ERR_DECRYPT);
                return b64(unseal(bytes(q, "raw"), encKey));
            }
            case 610:
            case 703: return b64(unseal(bytes(q, "raw"), open(q, "pin")));
            case 611: {
                BigInteger d = new BigInteger(str(q, "prikey"), 16);
                X509CertificateHolder c = cert(bytes(q, "cert"));
                ECPoint p = SM2P256V1.getG().multiply(d).normalize();
                try {
                    if (!SM2P256V1.getCurve().decodePoint(c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()).equals(p)) throw new Fail(ERR_KEY_MISMATCH);
                } catch (IllegalArgumentException e) {
                    throw new Fail(ERR_KEY_MISMATCH);
                }
                PrivateKey k = KeyFactory.getInstance("EC", BC).generatePrivate(new ECPrivateKeySpec(d, ECNamedCurveTable.getParameterSpec("sm2p256v1")));
                return ucm(k, str(q, "deviceID"), str(q, "pin"));
            }
            default: throw new Fail(ERR_NOT_SUPPORTED);
        }
    }

    // UCM key: Base64(salt 16 | iv 12 | AES-256-GCM(SHA-256(deviceID 0 pin 0 salt), PKCS#8))
    static String ucm(PrivateKey k, String deviceID, String pin) throws InvalidCipherTextException {
        byte[] salt = random(16), iv = random(12);
        return b64(concat(salt, iv, gcm(true, kek(deviceID, pin, salt), iv, k.getEncoded())));
    }

    static PrivateKey open(JSONObject q, String pinField) {
        byte[] u = bytes(q, "prikey");
        String pin = str(q, pinField), deviceID = str(q, "deviceID");
        if (u.length < 44) throw new Fail(ERR_PARAM);
        byte[] der;
        try {
            der = gcm(false, kek(deviceID, pin, Arrays.copyOf(u, 16)), Arrays.copyOfRange(u, 16, 28), Arrays.copyOfRange(u, 28, u.length));
        } catch (InvalidCipherTextException e) {
            throw new Fail(ERR_PIN);
        }
        return key(der, ERR_PIN);
    }

    static byte[] kek(String deviceID, String pin, byte[] salt) {
        return digest(SHA256Digest.newInstance(), concat((deviceID + "\0" + pin + "\0").getBytes(StandardCharsets.UTF_8), salt));
    }

    static byte[] gcm(boolean enc, byte[] key, byte[] iv, byte[] in) throws InvalidCipherTextException {
        GCMBlockCipher c = (GCMBlockCipher) GCMBlockCipher.newInstance(AESEngine.newInstance());
        c.init(enc, new AEADParameters(new KeyParameter(key), 128, iv));
        byte[] out = new byte[c.getOutputSize(in.length)];
        int n = c.processBytes(in, 0, in.length, out, 0);
        n += c.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    static PrivateKey key(byte[] pkcs8, int err) {
        try {
            return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(PrivateKeyInfo.getInstance(pkcs8));
        } catch (Exception e) {
            throw new Fail(err);
        }
    }

    static SubjectPublicKeyInfo publicKeyInfo(PrivateKey k) throws Exception {
        if (k instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey r = (RSAPrivateCrtKey) k;
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new org.bouncycastle.asn1.pkcs.RSAPublicKey(r.getModulus(), r.getPublicExponent()));
        }
        ECPoint q = SM2P256V1.getG().multiply(((ECPrivateKey) k).getD()).normalize();
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), q.getEncoded(false));
    }

    static X500Name dn(String dn) {
        X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
        for (String part : dn.split("/")) {
            int eq = part.indexOf('=');
            if (part.isEmpty()) continue;
            if (eq < 1) throw new Fail(ERR_PARAM);
            b.addRDN(BCStyle.INSTANCE.attrNameToOID(part.substring(0, eq).trim()), part.substring(eq + 1));
        }
        return b.build();
    }

    static String rsaAlg(int signMethodID) {
        switch (signMethodID & 0xFFFF) {
            case 2: return "SHA1withRSA";
            case 4: return "SHA256withRSA";
            default: throw new Fail(ERR_NOT_SUPPORTED);
        }
    }

    public static org.bouncycastle.operator.ContentSigner signer(PrivateKey k, String alg) {
        try {
            return new JcaContentSignerBuilder(alg).setProvider(BC).build(k);
        } catch (Exception e) {
            throw new Fail(ERR_SIGN);
        }
    }

    static byte[] sign(PrivateKey k, String alg, byte[] raw) {
        try {
            Signature s = Signature.getInstance(alg, BC);
            s.initSign(k, RNG);
            s.update(raw);
            return s.sign();
        } catch (Exception e) {
            throw new Fail(ERR_SIGN);
        }
    }

    // Envelope: CMS EnvelopedData, one KeyTransRecipientInfo (IssuerAndSerialNumber); SM2 certs: SM2-encrypted
    // SM4-CBC key, RSA certs: PKCS#1 v1.5-encrypted AES-128-CBC key.
    public static byte[] seal(byte[] raw, X509CertificateHolder c) {
        try {
            boolean sm2 = c.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey);
            byte[] ck = random(16), iv = random(16);
            byte[] ek = asym(true, sm2, new ParametersWithRandom(PublicKeyFactory.createKey(c.getSubjectPublicKeyInfo()), RNG), ck);
            KeyTransRecipientInfo ri = new KeyTransRecipientInfo(new RecipientIdentifier(new IssuerAndSerialNumber(c.getIssuer(), c.getSerialNumber())),
                    new AlgorithmIdentifier(sm2 ? GMObjectIdentifiers.sm2encrypt : PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), new DEROctetString(ek));
            EncryptedContentInfo eci = new EncryptedContentInfo(CMSObjectIdentifiers.data,
                    new AlgorithmIdentifier(sm2 ? GMObjectIdentifiers.sms4_cbc : NISTObjectIdentifiers.id_aes128_CBC, new DEROctetString(iv)),
                    new DEROctetString(cbc(true, sm2, ck, iv, raw)));
            EnvelopedData ed = new EnvelopedData(null, new DERSet(new RecipientInfo(ri)), eci, (ASN1Set) null);
            return new ContentInfo(CMSObjectIdentifiers.envelopedData, ed).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new Fail(ERR_CERT);
        }
    }

    static byte[] unseal(byte[] env, PrivateKey k) {
        try {
            EnvelopedData ed = EnvelopedData.getInstance(ContentInfo.getInstance(env).getContent());
            KeyTransRecipientInfo ri = KeyTransRecipientInfo.getInstance(RecipientInfo.getInstance(ed.getRecipientInfos().getObjectAt(0)).getInfo());
            AsymmetricKeyParameter sk = PrivateKeyFactory.createKey(k.getEncoded());
            byte[] ck = asym(false, sk instanceof ECPrivateKeyParameters, sk, ri.getEncryptedKey().getOctets());
            EncryptedContentInfo eci = ed.getEncryptedContentInfo();
            AlgorithmIdentifier alg = eci.getContentEncryptionAlgorithm();
            return cbc(false, alg.getAlgorithm().equals(GMObjectIdentifiers.sms4_cbc), ck,
                    ASN1OctetString.getInstance(alg.getParameters()).getOctets(), eci.getEncryptedContent().getOctets());
        } catch (Exception e) {
            throw new Fail(ERR_DECRYPT);
        }
    }

    static byte[] asym(boolean enc, boolean sm2, CipherParameters p, byte[] in) throws InvalidCipherTextException {
        if (sm2) {
            SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
            e.init(enc, p);
            return e.processBlock(in, 0, in.length);
        }
        AsymmetricBlockCipher e = new PKCS1Encoding(new RSAEngine());
        e.init(enc, p);
        return e.processBlock(in, 0, in.length);
    }

    static byte[] cbc(boolean enc, boolean sm4, byte[] key, byte[] iv, byte[] in) throws InvalidCipherTextException {
        return block(enc, CBCBlockCipher.newInstance(sm4 ? new SM4Engine() : AESEngine.newInstance()), new ParametersWithIV(new KeyParameter(key), iv), in);
    }

    static byte[] block(boolean enc, BlockCipher e, CipherParameters p, byte[] in) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(e, new PKCS7Padding());
        c.init(enc, p);
        byte[] out = new byte[c.getOutputSize(in.length)];
        int n = c.processBytes(in, 0, in.length, out, 0);
        n += c.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    public static byte[] prib64tohex(String in) {
        try {
            return b64d(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static String prihex2b64(byte[] in) {
        return in == null ? reply(ERR_PARAM, "") : reply(0, b64(in));
    }

    public static String priDigestMessage(byte[] in, int alg) {
        Digest d = alg == 1 ? new SM3Digest() : alg == 2 ? new SHA1Digest() : alg == 4 ? SHA256Digest.newInstance() : null;
        if (d == null) return reply(ERR_NOT_SUPPORTED, "");
        return in == null ? reply(ERR_PARAM, "") : reply(0, b64(digest(d, in)));
    }

    public static String priDoSymEncrypt(byte[] in, int alg, byte[] key) {
        return sym(true, in, alg, key);
    }

    public static String priDoSymDecrypt(byte[] in, int alg, byte[] key) {
        return sym(false, in, alg, key);
    }

    // SM4 0x401 ECB / 0x402 CBC (zero IV), PKCS#7; the cipher side is Base64 text, the plain side UTF-8 on decrypt
    static String sym(boolean enc, byte[] in, int alg, byte[] key) {
        if (alg != 0x401 && alg != 0x402) return reply(ERR_NOT_SUPPORTED, "");
        if (in == null || key == null || key.length != 16) return reply(ERR_PARAM, "");
        try {
            byte[] src = enc ? in : b64d(new String(in, StandardCharsets.US_ASCII));
            BlockCipher e = alg == 0x401 ? new SM4Engine() : CBCBlockCipher.newInstance(new SM4Engine());
            CipherParameters p = alg == 0x401 ? new KeyParameter(key) : new ParametersWithIV(new KeyParameter(key), new byte[16]);
            byte[] out = block(enc, e, p, src);
            return reply(0, enc ? b64(out) : new String(out, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return reply(ERR_DECRYPT, "");
        }
    }

    public static String priGetInfoWithCertByOID(byte[] certDer, String oid) {
        try {
            Extension ext = cert(certDer).getExtension(new ASN1ObjectIdentifier(oid));
            if (ext == null) return reply(ERR_NO_ITEM, "");
            ASN1Primitive v = ext.getParsedValue().toASN1Primitive();
            return reply(0, v instanceof ASN1String && !(v instanceof ASN1BitString) ? ((ASN1String) v).getString() : b64(ext.getExtnValue().getOctets()));
        } catch (Fail f) {
            return reply(f.code, "");
        } catch (Exception e) {
            return reply(ERR_PARAM, "");
        }
    }

    static final ASN1ObjectIdentifier[] RDNS = {BCStyle.C, BCStyle.O, BCStyle.OU, BCStyle.ST, BCStyle.CN, BCStyle.L, BCStyle.E};

    public static String priSCSK_C_GetCertInfoWithItemNo(byte[] certDer, int item) {
        try {
            X509CertificateHolder c = cert(certDer);
            if (item < 1 || item > 19) return reply(ERR_NOT_SUPPORTED, "");
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            switch (item) {
                case 1: return reply(0, c.toASN1Structure().getVersion().getValue().toString());
                case 2: return reply(0, c.getSerialNumber().toString(16).toUpperCase());
                case 3: return reply(0, c.getSignatureAlgorithm().getAlgorithm().equals(GMObjectIdentifiers.sm2sign_with_sm3) ? "SM3withSM2"
                        : new DefaultAlgorithmNameFinder().getAlgorithmName(c.getSignatureAlgorithm()).replace("WITH", "with"));
                case 11: return reply(0, f.format(c.getNotBefore()));
                case 12: return reply(0, f.format(c.getNotAfter()));
                default:
                    RDN[] r = (item < 11 ? c.getIssuer() : c.getSubject()).getRDNs(RDNS[item < 11 ? item - 4 : item - 13]);
                    return reply(0, r.length == 0 ? "" : IETFUtils.valueToString(r[0].getFirst().getValue()));
            }
        } catch (Fail f) {
            return reply(f.code, "");
        }
    }

    // chain: a DER certificate or a degenerate PKCS#7 SignedData with certificates and CRLs; mode 0 Normal, 1 WithCrl, 2 WithOcsp
    public static int priSCSK_C_VerifyCertWithCertChain(byte[] chain, byte[] certDer, int mode) {
        try {
            X509CertificateHolder c = cert(certDer);
            List<X509CertificateHolder> certs = new ArrayList<>();
            List<X509CRLHolder> crls = new ArrayList<>();
            try {
                CMSSignedData sd = new CMSSignedData(chain);
                certs.addAll(sd.getCertificates().getMatches(null));
                crls.addAll(sd.getCRLs().getMatches(null));
            } catch (Exception e) {
                certs.add(cert(chain));
            }
            Date now = new Date();
            X509CertificateHolder x = c;
            for (int depth = 0; ; depth++) {
                X509CertificateHolder issuer = null;
                for (X509CertificateHolder i : certs) if (i.getSubject().equals(x.getIssuer())) issuer = i;
                if (depth > 8 || issuer == null || !x.isValidOn(now)
                        || !x.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(issuer))) return ERR_VERIFY_CERT;
                if (mode == 1 && x == c) {
                    for (X509CRLHolder crl : crls) {
                        if (crl.getIssuer().equals(c.getIssuer()) && crl.getRevokedCertificate(c.getSerialNumber()) != null
                                && crl.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(issuer))) return ERR_CERT_REVOKED;
                    }
                }
                if (x.getSubject().equals(x.getIssuer())) break;
                x = issuer;
            }
            return mode == 2 ? ERR_OCSP : mode == 0 || mode == 1 ? 0 : ERR_NOT_SUPPORTED;
        } catch (Fail f) {
            return f.code;
        } catch (Exception e) {
            return ERR_VERIFY_CERT;
        }
    }

    // sign: a raw signature, or a CMS SignedData whose content (attached or detached) is data; algid 1 SM3withSM2, 65540 SHA256withRSA
    public static int priSCSK_C_VerifySignWithCert(byte[] certDer, byte[] data, byte[] sign, int algid) {
        try {
            X509CertificateHolder c = cert(certDer);
            String alg = algid == 1 ? "SM3withSM2" : algid == 0x10004 ? "SHA256withRSA" : algid == 0x10002 ? "SHA1withRSA" : null;
            if (alg == null) return ERR_NOT_SUPPORTED;
            if (data == null || sign == null) return ERR_PARAM;
            CMSSignedData sd = signedData(sign);
            if (sd != null) {
                if (sd.getSignedContent() == null) sd = new CMSSignedData(new CMSProcessableByteArray(data), sign);
                else if (!Arrays.equals((byte[]) sd.getSignedContent().getContent(), data)) return ERR_VERIFY_SIGN;
                if (sd.getSignerInfos().size() == 0) return ERR_VERIFY_SIGN;
                for (SignerInformation s : sd.getSignerInfos()) {
                    if (!s.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(c))) return ERR_VERIFY_SIGN;
                }
                return 0;
            }
            Signature s = Signature.getInstance(alg, BC);
            s.initVerify(new JcaPEMKeyConverter().setProvider(BC).getPublicKey(c.getSubjectPublicKeyInfo()));
            s.update(data);
            return s.verify(sign) ? 0 : ERR_VERIFY_SIGN;
        } catch (Fail f) {
            return f.code;
        } catch (Exception e) {
            return ERR_VERIFY_SIGN;
        }
    }

    static CMSSignedData signedData(byte[] b) {
        try {
            ContentInfo ci = ContentInfo.getInstance(ASN1Primitive.fromByteArray(b));
            return ci.getContentType().equals(CMSObjectIdentifiers.signedData) ? new CMSSignedData(ci) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static X509CertificateHolder cert(byte[] der) {
        try {
            return new X509CertificateHolder(der);
        } catch (Exception e) {
            throw new Fail(ERR_CERT);
        }
    }

    static String str(JSONObject q, String k) {
        if (!q.has(k) || q.isNull(k)) throw new Fail(ERR_PARAM);
        return q.optString(k);
    }

    static byte[] bytes(JSONObject q, String k) {
        try {
            return b64d(str(q, k));
        } catch (IllegalArgumentException e) {
            throw new Fail(ERR_PARAM);
        }
    }

    static String reply(int code, String data) {
        return "{\"code\":" + code + ",\"data\":" + JSONObject.quote(data) + "}";
    }

    static byte[] digest(Digest d, byte[] in) {
        byte[] out = new byte[d.getDigestSize()];
        d.update(in, 0, in.length);
        d.doFinal(out, 0);
        return out;
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RNG.nextBytes(b);
        return b;
    }

    static byte[] concat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] p : parts) {
            int n = out.length;
            out = Arrays.copyOf(out, n + p.length);
            System.arraycopy(p, 0, out, n, p.length);
        }
        return out;
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static byte[] b64d(String s) {
        return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
    }
}
