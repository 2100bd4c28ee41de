// Stand-in for the CA that answers a P10: an SM2 and an RSA root (made once per JVM) issue the signing
// certificate, an encryption certificate for a fresh key pair, and that key (or its d1) enveloped to the signer.
package ca;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import scsk.Engine;

public final class StandInCa {

    /** A custom extension every issued certificate carries, as a UTF8String. */
    public static final String NOTE_OID = "2.25.271828182845904523536028747135266249775";
    public static final String NOTE = "Alderel stand-in CA";
    static final long DAY = 86_400_000L;
    static final SecureRandom RNG = new SecureRandom();

    private static KeyPair[] rootKeys = new KeyPair[2];
    private static X509CertificateHolder[] roots = new X509CertificateHolder[2];

    /**
     * Answers a P10 (Base64 DER): {signCert, encryptCert, encryptKey}, all Base64. encryptKey is an envelope to
     * signCert carrying the encryption key's PKCS#8, or with coordinated (SM2 only) the JSON {"d1":"<hex>"}.
     */
    public static synchronized String[] issue(String p10Base64, boolean coordinated) throws Exception {
        PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.getDecoder().decode(p10Base64));
        if (!req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(Engine.BC).build(req.getSubjectPublicKeyInfo()))) {
            throw new IllegalArgumentException("P10 signature invalid");
        }
        boolean rsa = !req.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey);
        if (rsa && coordinated) throw new IllegalArgumentException("d1 is SM2 only");
        root(rsa);
        X509CertificateHolder sign = cert(rsa, req.getSubject(), req.getSubjectPublicKeyInfo(),
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation), false);
        KeyPair enc = keyPair(rsa);
        X509CertificateHolder encCert = cert(rsa, req.getSubject(), SubjectPublicKeyInfo.getInstance(enc.getPublic().getEncoded()),
                new KeyUsage(KeyUsage.keyEncipherment | KeyUsage.dataEncipherment), false);
        byte[] secret = coordinated
                ? String.format("{\"d1\":\"%064x\"}", ((ECPrivateKey) enc.getPrivate()).getD()).getBytes(StandardCharsets.UTF_8)
                : enc.getPrivate().getEncoded();
        return new String[]{b64(sign.getEncoded()), b64(encCert.getEncoded()), b64(Engine.seal(secret, sign))};
    }

    /** The root certificate (Base64 DER) of the SM2 or the RSA hierarchy. */
    public static synchronized String rootCert(boolean rsa) throws Exception {
        return b64(root(rsa).getEncoded());
    }

    /** A certs-only PKCS#7 (Base64) with the root, and a CRL revoking revokedCert (Base64) unless it is null. */
    public static synchronized String chain(boolean rsa, String revokedCert) throws Exception {
        CMSSignedDataGenerator g = new CMSSignedDataGenerator();
        g.addCertificate(root(rsa));
        if (revokedCert != null) {
            Date now = new Date();
            X509v2CRLBuilder crl = new X509v2CRLBuilder(roots[rsa ? 1 : 0].getSubject(), new Date(now.getTime() - DAY));
            crl.setNextUpdate(new Date(now.getTime() + 7 * DAY));
            crl.addCRLEntry(new X509CertificateHolder(Base64.getDecoder().decode(revokedCert)).getSerialNumber(), now, CRLReason.keyCompromise);
            g.addCRL(crl.build(Engine.signer(rootKeys[rsa ? 1 : 0].getPrivate(), alg(rsa))));
        }
        return b64(g.generate(new CMSAbsentContent()).getEncoded());
    }

    static X509CertificateHolder root(boolean rsa) throws Exception {
        int i = rsa ? 1 : 0;
        if (roots[i] == null) {
            rootKeys[i] = keyPair(rsa);
            X500Name name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN").addRDN(BCStyle.O, "Alderel Test")
                    .addRDN(BCStyle.OU, "Stand-in CA").addRDN(BCStyle.ST, "Beijing").addRDN(BCStyle.CN, "Alderel Test Root " + (rsa ? "RSA" : "SM2"))
                    .addRDN(BCStyle.L, "Haidian").addRDN(BCStyle.E, "ca@alderel.test").build();
            roots[i] = cert(rsa, name, SubjectPublicKeyInfo.getInstance(rootKeys[i].getPublic().getEncoded()),
                    new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign), true);
        }
        return roots[i];
    }

    static X509CertificateHolder cert(boolean rsa, X500Name subject, SubjectPublicKeyInfo key, KeyUsage usage, boolean ca) throws Exception {
        int i = rsa ? 1 : 0;
        X500Name issuer = ca ? subject : roots[i].getSubject();
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(issuer, new BigInteger(64, RNG).setBit(62),
                new Date(now - DAY), new Date(now + (ca ? 3650 : 365) * DAY), subject, key);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        b.addExtension(Extension.keyUsage, true, usage);
        b.addExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier(NOTE_OID), false, new DERUTF8String(NOTE));
        return b.build(Engine.signer(rootKeys[i].getPrivate(), alg(rsa)));
    }

    static KeyPair keyPair(boolean rsa) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(rsa ? "RSA" : "EC", Engine.BC);
        if (rsa) g.initialize(2048);
        else g.initialize(ECNamedCurveTable.getParameterSpec("sm2p256v1"));
        return g.generateKeyPair();
    }

    static String alg(boolean rsa) {
        return rsa ? "SHA256withRSA" : "SM3withSM2";
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }
}
