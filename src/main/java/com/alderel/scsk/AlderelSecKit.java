/*
 * Wraps the native "scsk_android" library in static Java methods. Most public methods pass their
 * arguments to a private native function and parse the JSON string it returns. If its integer
 * "code" is zero they return its "data" value, as bytes or a string. A non-zero code is handed to
 * ScskErrorCase.scskErrorCode, and the two verify methods apply the same check to an int status
 * from native code. fKeyDoSignature builds its own request JSON, converts the raw bytes with
 * hex2b64, and sends it through the generic priScskCCi entry point.
 */
package com.alderel.scsk;

import org.json.JSONException;
import org.json.JSONObject;

public class AlderelSecKit {

    /**
     * Keys of the JSON envelope: native replies here are read through "code" and "data", and
     * "type" selects the operation in a priScskCCi request.
     */
    protected static final String K_C_CI_JSON_TYPE                            = "type";
    protected static final String K_C_CI_JSON_DATA                            = "data";
    protected static final String K_C_CI_JSON_CODE                            = "code";

    /**
     * Field names of a priScskCCi request; fKeyDoSignature fills raw, prikey, asymid, wrapperType
     * and signMethodID.
     */
    protected static final String K_UCM_JSON_SIGNMETHODID                     = "signMethodID" ;
    protected static final String K_UCM_JSON_RAW                              = "raw" ;
    protected static final String K_UCM_JSON_PRIKEY                           = "prikey" ;
    protected static final String K_UCM_JSON_DN                               = "dn" ;
    protected static final String K_UCM_JSON_URL                              = "url" ;
    protected static final String K_UCM_JSON_ASYMID                           = "asymid" ;
    protected static final String K_UCM_JSON_WRAPPERTYPE                      = "wrapperType" ;
    protected static final String K_UCM_JSON_DEVICEID                         = "deviceID" ;
    protected static final String K_UCM_JSON_CONTAINERID                      = "containerID";
    protected static final String K_UCM_JSON_KEYPAIR                          = "keypair" ;
    protected static final String K_UCM_JSON_MODLEN                           = "modlen" ;
    protected static final String K_UCM_JSON_PRIKEYINFO                       = "prikeyinfo" ;
    protected static final String K_UCM_JSON_ISNOTGMSSL                       = "devType" ;
    protected static final String K_UCM_JSON_CERT                             = "cert" ;
    protected static final String K_UCM_JSON_SIGN_HASH                        = "signHash";
    protected static final String K_UCM_JSON_PIN                              = "pin";
    protected static final String K_UCM_JSON_NEWPIN                           = "newPin";
    /**
     * Apart from the two verify functions, which return an int status, and prib64tohex, which
     * returns bytes, the public wrappers parse each native result as a JSON string with "code" and
     * "data".
     */
    private static native String priScskCCi(String input);
    private static native byte[] prib64tohex(String input);
    private static native String prihex2b64(byte[] input);
    private static native String priDigestMessage(byte[] input, int nalgid);
    private static native String priDoSymEncrypt(byte[] input, int ialgid, byte[] ibsymkey);
    private static native String priDoSymDecrypt(byte[] input, int ialgid, byte[] ibsymkey);
    private static native String priGetInfoWithCertByOID(byte[] ibCert, String iszOID);
    private static native String priSCSK_C_GetCertInfoWithItemNo(byte[] bCert, int nItemNo);
    private static native int priSCSK_C_VerifyCertWithCertChain(byte[] bCertChain,byte[] bCert, int nConfig);
    private static native int priSCSK_C_VerifySignWithCert(byte[] bCertificate,byte[] baData, byte[] baSign,int nAlgID);

    static {
        // Runs once when the class is first used; if the library cannot be loaded this throws, and
        // none of the native methods can be called.
        System.loadLibrary("scsk_android");
    }

    /**
     * Returns the native result unchanged, with no JSON envelope or code check, unlike the other
     * wrappers.
     */
    public static byte[] b64tohex(String input) throws JSONException, ScskResultException {
        return prib64tohex(input);
    }

    /**
     * Digests input with the enum's numeric id; the "data" text is turned into bytes through
     * b64tohex, so the caller gets the digest bytes themselves.
     */
    public static byte[] digestWithRawData(byte[] input, EnumGmAlgorithmID algid) throws JSONException, ScskResultException {
        String sOut = priDigestMessage(input, algid.getValue());
        JSONObject jsonObject = new JSONObject(sOut);
        int retcode = jsonObject.getInt(K_C_CI_JSON_CODE);
        if (retcode != 0){
            // Reports the failure code; null is returned only if this call returns normally rather
            // than throwing.
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        }else{
            return b64tohex(jsonObject.getString(K_C_CI_JSON_DATA));
        }
    }

    /**
     * Uses the numeric algorithm id and key as given; the "data" string becomes bytes in the
     * platform default charset, not through b64tohex as in digestWithRawData.
     */
    public static byte[] doSymDecrypt(byte[] input, int ialgid, byte[] ibsymkey) throws JSONException, ScskResultException {
        String sOut = priDoSymDecrypt(input, ialgid, ibsymkey);
        JSONObject jsonObject = new JSONObject(sOut);
        int retcode = jsonObject.getInt(K_C_CI_JSON_CODE);
        if (retcode != 0){
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        }else{

            return jsonObject.getString(K_C_CI_JSON_DATA).getBytes();
        }
    }

    /**
     * Same envelope handling as doSymDecrypt, so the result is the bytes of the "data" text in the
     * default charset.
     */
    public static byte[] doSymEncrypt(byte[] input, int ialgid, byte[] ibsymkey) throws JSONException, ScskResultException {
        String sOut = priDoSymEncrypt(input, ialgid, ibsymkey);
        JSONObject jsonObject = new JSONObject(sOut);
        int retcode = jsonObject.getInt(K_C_CI_JSON_CODE);
        if (retcode != 0){
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        }else{
            return jsonObject.getString(K_C_CI_JSON_DATA).getBytes();
        }
    }

    /**
     * Selects one certificate field by the enum's numeric item number and returns the reply's
     * "data" text as default-charset bytes.
     */
    public static byte[] certDetailWithCert(byte[] Cert, EnumCertDetailNo itemNo) throws JSONException, ScskResultException {
        String sOut = priSCSK_C_GetCertInfoWithItemNo(Cert, itemNo.getValue());
        JSONObject jsonObject = new JSONObject(sOut);
        int retcode = jsonObject.getInt(K_C_CI_JSON_CODE);

        if (retcode != 0){
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        }else{
            return jsonObject.getString(K_C_CI_JSON_DATA).getBytes();
        }
    }

    /**
     * Reads the certificate entry for the given OID string, with the same code check and
     * text-to-bytes return as certDetailWithCert.
     */
    public static byte[] certExtensionByOidWithCert(byte[] Cert, String oid) throws JSONException, ScskResultException {
        String sOut = priGetInfoWithCertByOID(Cert,oid);

        JSONObject jsonObject = new JSONObject(sOut);
        int retcode = jsonObject.getInt(K_C_CI_JSON_CODE);

        if (retcode != 0){
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        }else{
            return jsonObject.getString(K_C_CI_JSON_DATA).getBytes();
        }
    }

    /**
     * Unlike b64tohex, this goes through the JSON envelope, so a native failure reaches the error
     * handler and yields null instead of a string.
     */
    public static String hex2b64(byte[] input) throws JSONException, ScskResultException {
        String sOut = prihex2b64(input);
        JSONObject jsonObject = new JSONObject(sOut);
        int retcode = jsonObject.getInt(K_C_CI_JSON_CODE);
        if (retcode != 0){
            ScskErrorCase.scskErrorCode(retcode);

            return null;
        }else{
            return jsonObject.getString(K_C_CI_JSON_DATA);
        }
    }

    /**
     * Returns the raw native status; 0 means the check passed, and any other value goes to the
     * error handler and is returned if that handler does not throw.
     */
    public static int verifyCertificateWithCertChain(byte[] CertChain,byte[] bCert, EnumCertVerifyMode cfg) throws ScskResultException {
        int config = cfg.getValue();
        int retcode = priSCSK_C_VerifyCertWithCertChain(CertChain,bCert, config);
        if (retcode != 0) ScskErrorCase.scskErrorCode(retcode);
        return retcode;
    }

    /**
     * Takes the algorithm as a plain int rather than an EnumGmAlgorithmID; status handling matches
     * verifyCertificateWithCertChain.
     */
    public static int verifySignWithCert(byte[] bCertificate,byte[] baData, byte[] baSign,int nAlgID)throws ScskResultException {
        int retcode = priSCSK_C_VerifySignWithCert(bCertificate,baData, baSign, nAlgID);
        if (retcode != 0) ScskErrorCase.scskErrorCode(retcode);
        return retcode;
    }

    /**
     * Signs raw with the key text fKey through request type 701. On failure it returns a response
     * object holding the code, not null.
     */
    public static AlderelCryptoDeviceResponse fKeyDoSignature(byte[] raw, EnumGmAlgorithmID algorithmID, String fKey) throws ScskResultException, JSONException {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        // Both stay 0 for any algorithm other than SHA1 or SHA256, and the request is still sent
        // with those zeros.
        int asymid = 0;
        int signMethodID = 0;

        // Compares numeric values, not enum identity: SHA1 gives asymid 1 and signMethodID
        // 0x10000|0x0002 = 0x10002, and SHA256 gives 0x10004.
        if(algorithmID.getValue() == EnumGmAlgorithmID.SHA1.getValue() || algorithmID.getValue() == EnumGmAlgorithmID.SHA256.getValue())
        {
            asymid = 1;
            if(algorithmID.getValue() == EnumGmAlgorithmID.SHA1.getValue())
            {
                signMethodID = (0x10000 | 0x0000 | 0x0002);
            }
            else
            {
                signMethodID = (0x10000 | 0x0000 | 0x0004);
            }
        }

        JSONObject inJson = new JSONObject();
        inJson.put(K_C_CI_JSON_TYPE,701);
        // The raw bytes travel as base64 text produced by hex2b64, so a native failure there is
        // reported before the signing request is sent.
        inJson.put(K_UCM_JSON_RAW,AlderelSecKit.hex2b64(raw));
        inJson.put(K_UCM_JSON_PRIKEY,fKey);
        inJson.put(K_UCM_JSON_ASYMID,asymid);
        inJson.put(K_UCM_JSON_WRAPPERTYPE,1);
        inJson.put(K_UCM_JSON_SIGNMETHODID,signMethodID);

        String outJson = AlderelSecKit.priScskCCi(inJson.toString());
        // The reply is parsed once for code and again for data.
        response.code = new JSONObject(outJson).getInt(K_C_CI_JSON_CODE);
        if(response.code != 0 )
        {
            // response.data is left unset, so only code is meaningful unless the handler throws.
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        else
        {
            response.data = new JSONObject(outJson).getString(K_C_CI_JSON_DATA);
        }

        return response;
    }

}
