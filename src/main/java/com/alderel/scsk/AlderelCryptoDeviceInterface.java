/*
 * Declares the crypto device operations: license setup, SM2 or RSA key pairs under a pin, pin
 * checks and changes, certificate requests from a DN, raw and PKCS#7 signatures, and envelope
 * encryption and decryption. Each method returns a response with a code and data text. Every
 * method except setPolicy may throw JSONException or ScskResultException.
 */
package com.alderel.scsk;

import org.json.JSONException;

public interface AlderelCryptoDeviceInterface {

    /**
     * The overload with gmssl takes an extra integer flag; the two-argument form omits it.
     */
    AlderelCryptoDeviceResponse setLicenseWithURL(String URL, String License, int gmssl) throws JSONException, ScskResultException;

    AlderelCryptoDeviceResponse setLicenseWithURL(String URL, String License) throws JSONException, ScskResultException;

    /**
     * Returns the subtype that also carries containerID.
     */
    AlderelCryptoDeviceGenKeyPairResponse genUCMkeyPairWithPin(String Pin) throws JSONException, ScskResultException;

    AlderelCryptoDeviceGenKeyPairResponse genRSAkeyPairWithPin(String Pin) throws JSONException, ScskResultException;

    AlderelCryptoDeviceResponse verifyUserPinWithUcmKey(String prikey, String pin) throws JSONException, ScskResultException;

    AlderelCryptoDeviceResponse changeUserPinWithUcmKey(String prikey, String oldPin, String newPin) throws JSONException, ScskResultException;

    AlderelCryptoDeviceResponse genSM2csrWithDN(String dn) throws JSONException, ScskResultException;

    /**
     * RSA requests take a digest algorithm; the SM2 form takes only the DN.
     */
    AlderelCryptoDeviceResponse genRSAcsrWithDN(String dn, EnumGmAlgorithmID algid) throws JSONException, ScskResultException;

    AlderelCryptoDeviceResponse doSM2signatureWithRaw(byte[] raw) throws JSONException, ScskResultException;

    /**
     * The PKCS#7 forms also take the signer certificate; SM2 selects the hash by an int, and RSA
     * by EnumGmAlgorithmID.
     */
    AlderelCryptoDeviceResponse doSM2signatureWithRawPk7(byte[] raw, byte[] cert, int signHash) throws JSONException, ScskResultException;

    AlderelCryptoDeviceResponse doRSAsignatureWithRaw(byte[] raw, EnumGmAlgorithmID algid) throws JSONException, ScskResultException;

    AlderelCryptoDeviceResponse doRSAsignatureWithRawPK7(byte[] raw, byte[] cert, EnumGmAlgorithmID algid) throws JSONException, ScskResultException;

    AlderelCryptoDeviceResponse encodeEnveloperWithCert(byte[] raw, byte[] cert) throws JSONException, ScskResultException;

    /**
     * Takes the cipher together with key info as a String; the Part variants below take only the
     * cipher.
     */
    AlderelCryptoDeviceResponse decodeEnveloperWithCipher(byte[] cipher, String prikeyinfo) throws JSONException, ScskResultException;

    /**
     * The only method that declares no checked exceptions.
     */
    AlderelCryptoDeviceResponse setPolicy(String policylist);

    AlderelCryptoDeviceResponse decodeEnveloperWithCipherPart(byte[] cipher) throws JSONException, ScskResultException;

    AlderelCryptoDeviceResponse decodeEnveloperWithNational5652(byte[] cipher, String prikeyinfo) throws JSONException, ScskResultException;

    AlderelCryptoDeviceResponse decodeEnveloperWithCipherPartNational5652(byte[] cipher) throws JSONException, ScskResultException;
}
