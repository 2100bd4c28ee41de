/*
 * Wraps a vendor crypto device SDK, plus JCE AES, in static helpers that report results in String
 * arrays instead of throwing. Methods that use an AlderelCryptoDevice instance run in a fixed
 * order: pick the test or release endpoint from a stored flag, license the instance with a JSON
 * body holding the device ID, usually verify a PIN against a key blob, then sign, decrypt,
 * encrypt, change a PIN or build a CSR. Key blobs, PINs and certificates live in Cert records that
 * SpUtil reads and writes by container ID, with an optional table flag. Most methods return slot 0
 * as "0" or "-1" and slot 1 as data or error text, while the CSR builders return an empty slot 0
 * on failure. Certificate queries, digests and signature checks call static AlderelSecKit methods
 * and skip licensing, and the AES helpers use only a fixed key and IV.
 */
package com.alderel.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alderel.dao.Cert;
import com.alderel.scsk.EnumCertDetailNo;
import com.alderel.scsk.EnumCertVerifyMode;
import com.alderel.scsk.EnumGmAlgorithmID;
import com.alderel.scsk.ScskResultException;
import com.alderel.scsk.AlderelCryptoDevice;
import com.alderel.scsk.AlderelCryptoDeviceGenKeyPairResponse;
import com.alderel.scsk.AlderelCryptoDeviceResponse;
import com.alderel.scsk.AlderelSecKit;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeEngineUtil {

	/**
	 * Endpoint passed to setLicenseWithURL whenever the stored release flag reads false; every
	 * licensing method repeats this flag check itself rather than sharing a helper or caching the
	 * choice.
	 */
	private static String SAFE_ENGINE_URL_TEST = "http://uat.example/ucm/v4/";

	/**
	 * Endpoint used instead when SP_KEY_IS_RELEASE reads true, so editing either constant changes
	 * where every licensing call in this class goes.
	 */
	private static String SAFE_ENGINE_URL_RELEASE = "https://release.example/s1/011/v4/";

	/**
	 * 原文签名
	 */
	public static String[] signRawData(Context ctx, String strRaw, String strPin, String containerID, String strAlg,boolean isBase64) {

		// Signs raw data with the key blob stored for containerID and returns {"0", signature} or
		// {"-1", message}. The steps run in a fixed order: endpoint choice, input decoding, Cert
		// lookup, licensing, PIN check, signing. The sign calls receive no key argument, only the
		// device instance on which verifyUserPinWithUcmKey has just run, so the PIN check must
		// stay before them.
		String urlPath = SAFE_ENGINE_URL_TEST;
		// The flag is read again on every call, so a change to it applies to the next operation.
		boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
		if (isRelease){
			urlPath = SAFE_ENGINE_URL_RELEASE;
		}
		// Slot 0 carries the status and slot 1 the SDK's data string or the error text.
		String[] signatureList = new String[2];
		byte[] msg;
		try {
			// With isBase64 true, strRaw is read as NO_WRAP Base64, where every four characters
			// become up to three bytes; otherwise its UTF-8 bytes are signed as they are.
			if(isBase64){
				msg = Base64.decode(strRaw,Base64.NO_WRAP);
			}else {
				msg = strRaw.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e4) {
			signatureList[0] = "-1";
			signatureList[1] = e4.getMessage();
			return signatureList;
		}
		// The device ID goes into the license body as {"deviceID":"<id>"}, concatenated as is.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();
		
		// Finds the Cert saved for this container, for example by generateP10 or
		// changePinWithContainerId; a null result returns the missing-private-key text before any
		// device work.
		Cert c = SpUtil.getInstance(ctx).getCert(containerID);
		if (c == null){
			signatureList[0] = "-1";
			signatureList[1] = "无对应私钥";
			return signatureList;
		}
		String priKey = c.getPrivateKey();

		try {
			// Licensing must come before any other device call on this instance; a JSONException
			// or ScskResultException here reaches the outer catches and becomes {"-1", message}.
			m_alderelSecKit.setLicenseWithURL(urlPath,"{\"deviceID\":\"" + deviceID + "\"}");
			try {
				// Any ScskResultException from the PIN check is reported with the fixed
				// wrong-password text instead of the SDK message, so a bad PIN and other
				// verification errors look the same to callers.
				m_alderelSecKit.verifyUserPinWithUcmKey(priKey, strPin);
			} catch (ScskResultException e2) {
				signatureList[0] = "-1";
				signatureList[1] = "密码错误";
				return signatureList;
			}
			
			AlderelCryptoDeviceResponse MyObjResponse;
			// strAlg "1" selects RSA with SHA-256; any other value selects SM2.
			if(strAlg.equals("1")){
				try {
					MyObjResponse = m_alderelSecKit.doRSAsignatureWithRaw(msg,EnumGmAlgorithmID.SHA256);
				} catch (ScskResultException e1) {
					signatureList[0] = "-1";
					signatureList[1] = e1.getMessage();
					return signatureList;
				}
			}else{
				try {
					MyObjResponse = m_alderelSecKit.doSM2signatureWithRaw(msg);
				} catch (ScskResultException e) {
					signatureList[0] = "-1";
					signatureList[1] = e.getMessage();
					return signatureList;
				}
			}

			// A non-zero code that comes without an exception leaves both slots of the array null.
			if (MyObjResponse.code == 0) {
				String signature = MyObjResponse.data;
				signatureList[0] = "0";
				signatureList[1] = signature;
			}
		} catch (JSONException e) {
			signatureList[0] = "-1";
			signatureList[1] = e.getMessage();
			return signatureList;
		} catch (ScskResultException e) {
			signatureList[0] = "-1";
			signatureList[1] = e.getMessage();
			return signatureList;
		}
		return signatureList;
	}
	/**
	 * Same flow as the overload above, except that the Cert lookup passes tableFlag on to
	 * SpUtil.getCert unchanged; the error texts and the RSA/SM2 choice are identical.
	 */
	public static String[] signRawData(Context ctx, String strRaw, String strPin, String containerID, String strAlg,boolean isBase64,String tableFlag) {

		String urlPath = SAFE_ENGINE_URL_TEST;
		boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
		if (isRelease){
			urlPath = SAFE_ENGINE_URL_RELEASE;
		}
		String[] signatureList = new String[2];
		byte[] msg;
		try {
			if(isBase64){
				msg = Base64.decode(strRaw,Base64.NO_WRAP);
			}else {
				msg = strRaw.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e4) {
			signatureList[0] = "-1";
			signatureList[1] = e4.getMessage();
			return signatureList;
		}
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		Cert c = SpUtil.getInstance(ctx).getCert(containerID,tableFlag);
		if (c == null){
			signatureList[0] = "-1";
			signatureList[1] = "无对应私钥";
			return signatureList;
		}
		String priKey = c.getPrivateKey();

		try {
			m_alderelSecKit.setLicenseWithURL(urlPath,"{\"deviceID\":\"" + deviceID + "\"}");
			try {
				m_alderelSecKit.verifyUserPinWithUcmKey(priKey, strPin);
			} catch (ScskResultException e2) {
				signatureList[0] = "-1";
				signatureList[1] = "密码错误";
				return signatureList;
			}

			AlderelCryptoDeviceResponse MyObjResponse;
			if(strAlg.equals("1")){
				try {
					MyObjResponse = m_alderelSecKit.doRSAsignatureWithRaw(msg,EnumGmAlgorithmID.SHA256);
				} catch (ScskResultException e1) {
					signatureList[0] = "-1";
					signatureList[1] = e1.getMessage();
					return signatureList;
				}
			}else{
				try {
					MyObjResponse = m_alderelSecKit.doSM2signatureWithRaw(msg);
				} catch (ScskResultException e) {
					signatureList[0] = "-1";
					signatureList[1] = e.getMessage();
					return signatureList;
				}
			}

			if (MyObjResponse.code == 0) {
				String signature = MyObjResponse.data;
				signatureList[0] = "0";
				signatureList[1] = signature;
			}
		} catch (JSONException e) {
			signatureList[0] = "-1";
			signatureList[1] = e.getMessage();
			return signatureList;
		} catch (ScskResultException e) {
			signatureList[0] = "-1";
			signatureList[1] = e.getMessage();
			return signatureList;
		}
		return signatureList;
	}

	/**
	 * 原文签名生成p7
	 * @param ctx
	 * @param strRaw
	 * @param strPin
	 * @param containerID
	 * @param algorithm
	 * @param isBase64
	 * @param hashType
	 * @return
	 */
	public static String[] signRawDataWithP7(Context ctx, String strRaw, String strPin, String containerID, String algorithm,boolean isBase64,int hashType) {

		// Builds a signature through the SDK's Pk7 calls, which take the signing certificate bytes
		// as well as the message, so the Cert must hold both a key blob and a signing certificate.
		// Unlike the plain signers, the main work sits inside a catch of Exception, so runtime
		// failures such as bad certificate Base64 also come back as {"-1", message}.
		String urlPath = SAFE_ENGINE_URL_TEST;
		boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
		if (isRelease){
			urlPath = SAFE_ENGINE_URL_RELEASE;
		}
		String[] signatureList = new String[2];
		byte[] msg;
			try {
				if(isBase64){
					msg = Base64.decode(strRaw,Base64.NO_WRAP);
				}else {
					msg = strRaw.getBytes("UTF-8");
				}
			} catch (UnsupportedEncodingException e4) {
				signatureList[0] = "-1";
				signatureList[1] = e4.getMessage();
				return signatureList;
			}

		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		Cert mCert = SpUtil.getInstance(ctx).getCert(containerID);
		if (mCert == null){
			signatureList[0] = "-1";
			signatureList[1] = "无对应私钥";
			return signatureList;
		}
		String priKey = mCert.getPrivateKey();
		String b64Cert = mCert.getSignCert();
		// A Cert can exist without a signing certificate: generateP10 saves only the container ID,
		// key blob and PIN. Such a Cert is rejected here with the missing-certificate text.
		if (TextUtils.isEmpty(b64Cert)){
			signatureList[0] = "-1";
			signatureList[1] = "无对应证书";
			return signatureList;
		}
		byte[] cert;
		try{
			// The certificate is stored as Base64 text and passed to the SDK as raw bytes.
			cert = Base64.decode(b64Cert,Base64.NO_WRAP);
			try {
				m_alderelSecKit.setLicenseWithURL(urlPath,"{\"deviceID\":\"" + deviceID + "\"}");
			} catch (ScskResultException e) {
				signatureList[0] = "-1";
				signatureList[1] = e.getMessage();
				return signatureList;
			}
			try {
				m_alderelSecKit.verifyUserPinWithUcmKey(priKey, strPin);
			} catch (ScskResultException e2) {
				signatureList[0] = "-1";
				signatureList[1] = "密码错误";
				return signatureList;
			}

			AlderelCryptoDeviceResponse MyObjResponse;
			// hashType reaches only the SM2 branch; the RSA branch always uses SHA-256, whatever
			// hashType holds.
			if(algorithm.equals("1")){
				try {
					MyObjResponse = m_alderelSecKit.doRSAsignatureWithRawPK7(msg,cert,EnumGmAlgorithmID.SHA256);
				} catch (ScskResultException e1) {
					signatureList[0] = "-1";
					signatureList[1] = e1.getMessage();
					return signatureList;
				}
			}else{
				try {
					MyObjResponse = m_alderelSecKit.doSM2signatureWithRawPk7(msg,cert,hashType);
				} catch (ScskResultException e) {
					signatureList[0] = "-1";
					signatureList[1] = e.getMessage();
					return signatureList;
				}
			}

			if (MyObjResponse.code == 0) {
				String signature = MyObjResponse.data;
				signatureList[0] = "0";
				signatureList[1] = signature;
			}

		}catch (Exception e){
			signatureList[0] = "-1";
			signatureList[1] = e.getMessage();
			return signatureList;
		}


		return signatureList;
	}
	/**
	 * 使用传入的私钥进行原文签名
	 */
	public static String[] signRawDataWithPrivateKey(Context ctx, String strRaw, String strPin, String priKey, String strAlg,boolean isBase64) {

		// Works like signRawData except that the caller supplies the key blob directly, so no Cert
		// is read. An empty or null priKey is rejected with the missing-key text, after the input
		// has already been decoded.
		String urlPath = SAFE_ENGINE_URL_TEST;
		boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
		if (isRelease){
			urlPath = SAFE_ENGINE_URL_RELEASE;
		}
		String[] signatureList = new String[2];
		byte[] msg;
		try {
			if(isBase64){
				msg = Base64.decode(strRaw,Base64.NO_WRAP);
			}else {
				msg = strRaw.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e4) {
			signatureList[0] = "-1";
			signatureList[1] = e4.getMessage();
			return signatureList;
		}
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();


		if (TextUtils.isEmpty(priKey)){
			signatureList[0] = "-1";
			signatureList[1] = "无对应私钥";
			return signatureList;
		}

		try {
			m_alderelSecKit.setLicenseWithURL(urlPath,"{\"deviceID\":\"" + deviceID + "\"}");
			try {
				m_alderelSecKit.verifyUserPinWithUcmKey(priKey, strPin);
			} catch (ScskResultException e2) {
				signatureList[0] = "-1";
				signatureList[1] = "密码错误";
				return signatureList;
			}

			AlderelCryptoDeviceResponse MyObjResponse;
			if(strAlg.equals("1")){
				try {
					MyObjResponse = m_alderelSecKit.doRSAsignatureWithRaw(msg,EnumGmAlgorithmID.SHA256);
				} catch (ScskResultException e1) {
					signatureList[0] = "-1";
					signatureList[1] = e1.getMessage();
					return signatureList;
				}
			}else{
				try {
					MyObjResponse = m_alderelSecKit.doSM2signatureWithRaw(msg);
				} catch (ScskResultException e) {
					signatureList[0] = "-1";
					signatureList[1] = e.getMessage();
					return signatureList;
				}
			}

			if (MyObjResponse.code == 0) {
				String signature = MyObjResponse.data;
				signatureList[0] = "0";
				signatureList[1] = signature;
			}
		} catch (JSONException e) {
			signatureList[0] = "-1";
			signatureList[1] = e.getMessage();
			return signatureList;
		} catch (ScskResultException e) {
			signatureList[0] = "-1";
			signatureList[1] = e.getMessage();
			return signatureList;
		}
		return signatureList;
	}

	/**
	 * 验证密码
	 * @return
	 */
	public static boolean verifyPin(Context ctx, String priKey, String pin) throws ScskResultException {
		// Returns true only when PIN verification answers code 0. A JSONException from licensing
		// or verification yields false, while an ScskResultException from either call is not
		// caught and reaches the caller, as the throws clause allows.
		String url = SAFE_ENGINE_URL_TEST;
		boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
		if (isRelease){
			url = SAFE_ENGINE_URL_RELEASE;
		}
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		try {
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			try {
				AlderelCryptoDeviceResponse MyObjResponse = m_alderelSecKit
						.verifyUserPinWithUcmKey(priKey, pin);
				if (MyObjResponse.code == 0){
					return true;
				}else {
					return false;
				}
			} catch (JSONException e2) {
				return false;
			}
		} catch (JSONException e) {
		}
		// Reached only when licensing throws JSONException, because the inner block returns on
		// every path.
		return false;
	}

	/**
	 * 修改密码并返回新的加密密钥
	 * @return
	 * @throws ScskResultException
	 */
	public static String[] changePin(Context ctx,String priKey, String oldPin,String newPin) throws ScskResultException{
		// Asks the device to change the PIN on the given blob and returns {"0", new blob}. Nothing
		// is persisted here, so unlike changePinWithContainerId the caller must store the new
		// blob. There is no separate PIN check because changeUserPinWithUcmKey receives the old
		// PIN itself. Every exception, including the declared ScskResultException, becomes {"-1",
		// message}.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] changePinList = new String[2];
		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			AlderelCryptoDeviceResponse MyObjResponse = m_alderelSecKit
					.changeUserPinWithUcmKey(priKey, oldPin, newPin);

			if (MyObjResponse.code == 0) {
				String newPriKey = MyObjResponse.data;
				changePinList[0] = "0";
				changePinList[1] = newPriKey;
			}
		} catch (Exception e2) {
			changePinList[0] = "-1";
			changePinList[1] = e2.getMessage();
		}
		
		return changePinList;
	}

	/**
	 * 修改密码并返回新的加密密钥
	 * @return
	 * @throws ScskResultException
	 */
	public static String[] changePinPart(Context ctx,String priKey, String encPriKey,String oldPin,String newPin) throws ScskResultException{
		// Applies the same PIN change to two blobs, priKey and then encPriKey, and returns three
		// slots: status, new priKey blob, new encPriKey blob. The second change is attempted even
		// when the first has failed, and licensing is repeated on the same device instance before
		// it.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] changePinList = new String[3];
		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			AlderelCryptoDeviceResponse MyObjResponse = m_alderelSecKit
					.changeUserPinWithUcmKey(priKey, oldPin, newPin);

			if (MyObjResponse.code == 0) {
				String newPriKey = MyObjResponse.data;
				changePinList[0] = "0";
				changePinList[1] = newPriKey;
			}
		} catch (Exception e2) {
			changePinList[0] = "-1";
			changePinList[1] = e2.getMessage();
		}

		// Traced outcomes: both succeed gives {"0", a, b}; the first throws and the second
		// succeeds gives {"-1", msg1, null}, because the success branch requires slot 0 to be "0"
		// already; the first succeeds and the second throws gives {"-1", a, msg2}; a first change
		// that returns a non-zero code without throwing leaves slot 0 null, so a later success
		// fills nothing.
		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			AlderelCryptoDeviceResponse MyObjResponse = m_alderelSecKit
					.changeUserPinWithUcmKey(encPriKey, oldPin, newPin);

			if (MyObjResponse.code == 0 && "0".equals(changePinList[0])) {
				changePinList[0] = "0";
				String newPriKey = MyObjResponse.data;
				changePinList[2] = newPriKey;
			}
		} catch (Exception e2) {
			changePinList[0] = "-1";
			changePinList[2] = e2.getMessage();
		}

		return changePinList;
	}
	/**
	 * Changes the PIN of the Cert stored under containerId. On success it writes the new blob and
	 * the new PIN back through saveCert and returns {"0", ""}. A missing Cert returns the
	 * missing-key text at once. A change that throws or returns a non-zero code never reaches the
	 * setters, so the stored Cert stays as it was.
	 */
	public static String[] changePinWithContainerId(Context ctx, String containerId, String oldPin, String newPin) throws ScskResultException{
		String deviceID = CommonUtil.getDeviceId(ctx);
		Cert mCert = SpUtil.getInstance(ctx).getCert(containerId);
		if (mCert == null){
			return new String[]{"-1", "无对应私钥"};
		}
		String priKey = mCert.getPrivateKey();
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] changePinList = new String[2];
		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			AlderelCryptoDeviceResponse MyObjResponse = m_alderelSecKit
					.changeUserPinWithUcmKey(priKey, oldPin, newPin);

			if (MyObjResponse.code == 0) {
				String newPriKey = MyObjResponse.data;
				changePinList[0] = "0";
				changePinList[1] = "";
				// The blob and the PIN are updated on the same Cert before a single saveCert, so
				// the stored pair stays matched.
				mCert.setPrivateKey(newPriKey);
				mCert.setPin(newPin);
				SpUtil.getInstance(ctx).saveCert(mCert);
			}
		} catch (Exception e2) {
			changePinList[0] = "-1";
			changePinList[1] = e2.getMessage();
		}

		return changePinList;
	}


	/**
	 * 摘要计算，SM3、SHA1、SHA256
	 */
	public static String getSHADigest(String orgData, String Algid) throws ScskResultException{
		// Maps Algid to a digest: "1" gives SM3, "2" gives SHA-1, and any other value, including
		// empty or null, gives SHA-256. The digest is returned as NO_WRAP Base64, so a 32-byte
		// SHA-256 or SM3 digest becomes 44 characters. A JSONException or a null digest returns
		// the empty string.
		String result = "";
		EnumGmAlgorithmID alg;
		if (!TextUtils.isEmpty(Algid)){
			if (Algid.equals("1")){
				alg = EnumGmAlgorithmID.SM3;
			}else if (Algid.equals("2")){
				alg = EnumGmAlgorithmID.SHA1;
			}else {
				alg = EnumGmAlgorithmID.SHA256;
			}
		}else{
			alg = EnumGmAlgorithmID.SHA256;
		}
		// getBytes() with no charset uses the platform default, which on Android is UTF-8, so
		// non-ASCII text is hashed as UTF-8.
		byte[] orgBytes = orgData.getBytes();
		try {
			byte[] digestBytes = AlderelSecKit.digestWithRawData(orgBytes, alg);

			if (digestBytes != null){
				result = Base64.encodeToString(digestBytes,Base64.NO_WRAP);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 生成国密或者RSA密钥对并生成p10
	 * @param ctx
	 * @param pin
	 * @param commonName
	 * @return containerID和生成的p10
	 */
	public static String[] generateP10(Context ctx , String pin,String commonName,String alg) throws ScskResultException {
		// Creates a key pair protected by pin, verifies the pin on the new blob, builds a CSR, and
		// saves a Cert holding the container ID, blob and PIN. Returns {containerID, CSR data}.
		// Every early failure returns {"", message} rather than a "-1" status, so callers must
		// test slot 0 for emptiness.
		String derP10 = "";//产生的p10
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice mAlderelSecKit = new AlderelCryptoDevice();
		String containerID = "";//产生的ContainerID
		String ucmKey = "";//产生的ucmkey容器
		String[] generateP10List = new String[2];

		String url = SAFE_ENGINE_URL_TEST;
		boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
		if (isRelease){
			url = SAFE_ENGINE_URL_RELEASE;
		}
		try {
			mAlderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
		} catch (ScskResultException e) {
			generateP10List[0] = "";
			generateP10List[1] = e.getMessage();
			return generateP10List;
		} catch (JSONException e) {
			generateP10List[0] = "";
			generateP10List[1] = e.getMessage();
			return generateP10List;
		}

		try {
			// alg "1" makes an RSA pair and a CSR hashed with SHA-256; any other value makes the
			// UCM pair and an SM2 CSR.
			if(alg.equals("1")){
				AlderelCryptoDeviceGenKeyPairResponse MyObjResponse;
				try {
					MyObjResponse = mAlderelSecKit.genRSAkeyPairWithPin(pin);

				} catch (ScskResultException e1) {
					generateP10List[0] = "";
					generateP10List[1] = e1.getMessage();
					return generateP10List;
				}

				if (MyObjResponse.code == 0) {
					ucmKey = MyObjResponse.data;//ucmkey

					containerID = MyObjResponse.containerID;//containerID

					// For commonName "device01" the DN is "/C=CN/CN=device01"; the name is
					// appended as is.
					String DN = "/C=CN/CN="+commonName;//拼接DN

					try {
						// genRSAcsrWithDN receives only the DN and the hash, no key, so the PIN
						// check on the freshly generated blob must run first on this same
						// instance.
						mAlderelSecKit.verifyUserPinWithUcmKey(ucmKey, pin);
					} catch (ScskResultException e2) {
						generateP10List[0] = "";
						generateP10List[1] = e2.getMessage();
						return generateP10List;
					}

					AlderelCryptoDeviceResponse MyObjResponse2;
					try {
						MyObjResponse2 = mAlderelSecKit.genRSAcsrWithDN(DN,EnumGmAlgorithmID.SHA256);
					} catch (ScskResultException e) {
						generateP10List[0] = "";
						generateP10List[1] = e.getMessage();
						return generateP10List;
					}
					// A non-zero CSR code leaves derP10 empty, yet the new container ID is still
					// returned and saved.
					if (MyObjResponse2.code == 0){
						derP10 = MyObjResponse2.data;
					}
				}
			}else{

				AlderelCryptoDeviceGenKeyPairResponse MyObjResponse;
				try {
					MyObjResponse = mAlderelSecKit.genUCMkeyPairWithPin(pin);
				} catch (ScskResultException e1) {
					generateP10List[0] = "";
					generateP10List[1] = e1.getMessage();
					return generateP10List;
				}

				if (MyObjResponse.code == 0) {
					ucmKey = MyObjResponse.data;//ucmkey

					containerID = MyObjResponse.containerID;//containerID

					String DN = "/C=CN/CN="+commonName;//拼接DN

					try {
						mAlderelSecKit.verifyUserPinWithUcmKey(ucmKey, pin);

						AlderelCryptoDeviceResponse MyObjResponse2;

						MyObjResponse2 = mAlderelSecKit.genSM2csrWithDN(DN);
						if (MyObjResponse2.code == 0){
							derP10 = MyObjResponse2.data;
						}
					} catch (JSONException e2) {
						generateP10List[0] = "";
						generateP10List[1] = e2.getMessage();
						return generateP10List;
					} catch (ScskResultException e2) {
						generateP10List[0] = "";
						generateP10List[1] = e2.getMessage();
						return generateP10List;
					}
				}
			}

			// Reached after either branch unless it returned early. If the key-pair code was
			// non-zero, containerID and ucmKey still hold their initial empty strings, and a Cert
			// holding them is saved anyway.
			generateP10List[0] = containerID;
			generateP10List[1] = derP10;
			Cert mCert = new Cert();
			mCert.setContainerId(containerID);
			mCert.setPrivateKey(ucmKey);
			mCert.setPin(pin);
			SpUtil.getInstance(ctx).saveCert(mCert);
		} catch (JSONException e) {
			generateP10List[0] = "";
			generateP10List[1] = e.getMessage();
			return generateP10List;
		}

		return generateP10List;
	}

	/**
	 * 生成国密或者RSA密钥对并生成p10
	 * @param ctx
	 * @param pin
	 * @param commonName
	 * @return containerID和生成的p10
	 */
	public static String[] generateP10(Context ctx , String pin,String commonName,String alg,String tableFlag) throws ScskResultException {
		// Same as the four-argument generateP10 except that the Cert is saved with tableFlag, the
		// same flag that signRawData's tableFlag overload hands to getCert.
		String derP10 = "";//产生的p10
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice mAlderelSecKit = new AlderelCryptoDevice();
		String containerID = "";//产生的ContainerID
		String ucmKey = "";//产生的ucmkey容器
		String[] generateP10List = new String[2];

		String url = SAFE_ENGINE_URL_TEST;
		boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
		if (isRelease){
			url = SAFE_ENGINE_URL_RELEASE;
		}
		try {
			mAlderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
		} catch (ScskResultException e) {
			generateP10List[0] = "";
			generateP10List[1] = e.getMessage();
			return generateP10List;
		} catch (JSONException e) {
			generateP10List[0] = "";
			generateP10List[1] = e.getMessage();
			return generateP10List;
		}

		try {
			if(alg.equals("1")){
				AlderelCryptoDeviceGenKeyPairResponse MyObjResponse;
				try {
					MyObjResponse = mAlderelSecKit.genRSAkeyPairWithPin(pin);

				} catch (ScskResultException e1) {
					generateP10List[0] = "";
					generateP10List[1] = e1.getMessage();
					return generateP10List;
				}

				if (MyObjResponse.code == 0) {
					ucmKey = MyObjResponse.data;//ucmkey

					containerID = MyObjResponse.containerID;//containerID

					String DN = "/C=CN/CN="+commonName;//拼接DN

					try {
						mAlderelSecKit.verifyUserPinWithUcmKey(ucmKey, pin);
					} catch (ScskResultException e2) {
						generateP10List[0] = "";
						generateP10List[1] = e2.getMessage();
						return generateP10List;
					}

					AlderelCryptoDeviceResponse MyObjResponse2;
					try {
						MyObjResponse2 = mAlderelSecKit.genRSAcsrWithDN(DN,EnumGmAlgorithmID.SHA256);
					} catch (ScskResultException e) {
						generateP10List[0] = "";
						generateP10List[1] = e.getMessage();
						return generateP10List;
					}
					if (MyObjResponse2.code == 0){
						derP10 = MyObjResponse2.data;
					}
				}
			}else{

				AlderelCryptoDeviceGenKeyPairResponse MyObjResponse;
				try {
					MyObjResponse = mAlderelSecKit.genUCMkeyPairWithPin(pin);
				} catch (ScskResultException e1) {
					generateP10List[0] = "";
					generateP10List[1] = e1.getMessage();
					return generateP10List;
				}

				if (MyObjResponse.code == 0) {
					ucmKey = MyObjResponse.data;//ucmkey

					containerID = MyObjResponse.containerID;//containerID

					String DN = "/C=CN/CN="+commonName;//拼接DN

					try {
						mAlderelSecKit.verifyUserPinWithUcmKey(ucmKey, pin);

						AlderelCryptoDeviceResponse MyObjResponse2;

						MyObjResponse2 = mAlderelSecKit.genSM2csrWithDN(DN);
						if (MyObjResponse2.code == 0){
							derP10 = MyObjResponse2.data;
						}
					} catch (JSONException e2) {
						generateP10List[0] = "";
						generateP10List[1] = e2.getMessage();
						return generateP10List;
					} catch (ScskResultException e2) {
						generateP10List[0] = "";
						generateP10List[1] = e2.getMessage();
						return generateP10List;
					}
				}
			}

			generateP10List[0] = containerID;
			generateP10List[1] = derP10;
			Cert mCert = new Cert();
			mCert.setContainerId(containerID);
			mCert.setPrivateKey(ucmKey);
			mCert.setPin(pin);
			// Only this save differs from the other overload; the decrypt and P7 methods in this
			// class call getCert without a flag.
			SpUtil.getInstance(ctx).saveCert(mCert,tableFlag);
		} catch (JSONException e) {
			generateP10List[0] = "";
			generateP10List[1] = e.getMessage();
			return generateP10List;
		}

		return generateP10List;
	}

	/**
	 * 生成国密或者RSA密钥对并生成p10
	 * @param ctx
	 * @param pin
	 * @param commonName
	 * @param OU
	 * @return containerID和生成的p10
	 */
	public static String[] generateP10WithOU(Context ctx , String pin,String commonName,String alg,String OU) throws ScskResultException {
		// Same as the four-argument generateP10 except that the DN gains an OU part, so commonName
		// "device01" with OU "dev" gives "/C=CN/CN=device01/OU=dev". The Cert is saved without a
		// table flag.
		String derP10 = "";//产生的p10
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice mAlderelSecKit = new AlderelCryptoDevice();
		String containerID = "";//产生的ContainerID
		String ucmKey = "";//产生的ucmkey容器
		String[] generateP10List = new String[2];

		String url = SAFE_ENGINE_URL_TEST;
		boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
		if (isRelease){
			url = SAFE_ENGINE_URL_RELEASE;
		}
		try {
			mAlderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
		} catch (ScskResultException e) {
			generateP10List[0] = "";
			generateP10List[1] = e.getMessage();
			return generateP10List;
		} catch (JSONException e) {
			generateP10List[0] = "";
			generateP10List[1] = e.getMessage();
			return generateP10List;
		}

		try {
			if(alg.equals("1")){
				AlderelCryptoDeviceGenKeyPairResponse MyObjResponse;
				try {
					MyObjResponse = mAlderelSecKit.genRSAkeyPairWithPin(pin);

				} catch (ScskResultException e1) {
					generateP10List[0] = "";
					generateP10List[1] = e1.getMessage();
					return generateP10List;
				}

				if (MyObjResponse.code == 0) {
					ucmKey = MyObjResponse.data;//ucmkey

					containerID = MyObjResponse.containerID;//containerID

					String DN = "/C=CN/CN="+commonName+"/OU="+OU;//拼接DN

					try {
						mAlderelSecKit.verifyUserPinWithUcmKey(ucmKey, pin);
					} catch (ScskResultException e2) {
						generateP10List[0] = "";
						generateP10List[1] = e2.getMessage();
						return generateP10List;
					}

					AlderelCryptoDeviceResponse MyObjResponse2;
					try {
						MyObjResponse2 = mAlderelSecKit.genRSAcsrWithDN(DN,EnumGmAlgorithmID.SHA256);
					} catch (ScskResultException e) {
						generateP10List[0] = "";
						generateP10List[1] = e.getMessage();
						return generateP10List;
					}
					if (MyObjResponse2.code == 0){
						derP10 = MyObjResponse2.data;
					}
				}
			}else{

				AlderelCryptoDeviceGenKeyPairResponse MyObjResponse;
				try {
					MyObjResponse = mAlderelSecKit.genUCMkeyPairWithPin(pin);
				} catch (ScskResultException e1) {
					generateP10List[0] = "";
					generateP10List[1] = e1.getMessage();
					return generateP10List;
				}

				if (MyObjResponse.code == 0) {
					ucmKey = MyObjResponse.data;//ucmkey

					containerID = MyObjResponse.containerID;//containerID

					String DN = "/C=CN/CN="+commonName+"/OU="+OU;//拼接DN

					try {
						mAlderelSecKit.verifyUserPinWithUcmKey(ucmKey, pin);

						AlderelCryptoDeviceResponse MyObjResponse2;

						MyObjResponse2 = mAlderelSecKit.genSM2csrWithDN(DN);
						if (MyObjResponse2.code == 0){
							derP10 = MyObjResponse2.data;
						}
					} catch (JSONException e2) {
						generateP10List[0] = "";
						generateP10List[1] = e2.getMessage();
						return generateP10List;
					} catch (ScskResultException e2) {
						generateP10List[0] = "";
						generateP10List[1] = e2.getMessage();
						return generateP10List;
					}
				}
			}

			generateP10List[0] = containerID;
			generateP10List[1] = derP10;
			Cert mCert = new Cert();
			mCert.setContainerId(containerID);
			mCert.setPrivateKey(ucmKey);
			mCert.setPin(pin);
			SpUtil.getInstance(ctx).saveCert(mCert);
		} catch (JSONException e) {
			generateP10List[0] = "";
			generateP10List[1] = e.getMessage();
			return generateP10List;
		}

		return generateP10List;
	}



	/**
	 * 解密d1密钥并生成新的加密密钥
	 * @return
	 */
	public static String[] dealD1Secret(Context ctx,String d1Secret, String enCert, String priKey, String pin){
		// Runs in two stages. First, decodeEnveloperPart opens d1Secret with priKey and pin, and
		// the plaintext is parsed as JSON to take its "d1" member. Second, getRealSm2EnPrivateKey
		// passes that value with enCert to symEncryptEncPrikeyD1. Each stage creates its own
		// device instance and licenses it and checks the PIN again.
		String[] enKeyList = new String[2];

		if (TextUtils.isEmpty(priKey)){
			enKeyList[0] = "-1";
			enKeyList[1] = "无对应密钥";
			return enKeyList;
		}

		String[] result = decodeEnveloperPart(ctx,d1Secret,priKey,pin);
		// Only a "0" status leads to parsing; any other status is reported with the fixed
		// get-d1-failed text, which drops the first stage's own message.
		if (result[0].equals("0")){
			try {
				JSONObject obj  = new JSONObject(result[1]);
				// optString returns an empty string when "d1" is absent, so such a plaintext still
				// reaches the second stage instead of failing here.
				String d1 = obj.optString("d1");

				enKeyList = getRealSm2EnPrivateKey(ctx,d1,priKey,enCert,pin);
			} catch (JSONException e) {
				enKeyList[0] = "-1";
				enKeyList[1] = e.getMessage();
			}
		}else{
			enKeyList[0] = "-1";
			enKeyList[1] = "获取d1失败";
		}

		return enKeyList;
	}

	/**
	 * d1加密私钥
	 * @param ctx
	 * @return
	 */
	public static String[] symEncryptEncPrikeyD1(Context ctx,String priKey,String enCert,String d1,String pin){
		// Verifies pin against priKey, then asks the device to build an encrypted key from d1,
		// enCert, the device ID and the PIN, and returns {"0", data}. priKey is used only for that
		// PIN check. A null or empty priKey returns the missing-key text before licensing.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] enKeyList = new String[2];

		if (TextUtils.isEmpty(priKey)){
			enKeyList[0] = "-1";
			enKeyList[1] = "无对应密钥";
			return enKeyList;
		}
		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			// The d1 call below receives no priKey, so the PIN check must run first on this
			// instance; an ScskResultException from it becomes {"-1", message} carrying the SDK
			// text.
			m_alderelSecKit.verifyUserPinWithUcmKey(priKey,pin);
			AlderelCryptoDeviceResponse MyObjResponse = m_alderelSecKit.symEncryptEncPrikeyD1(d1,enCert,deviceID,pin);



			if (MyObjResponse.code == 0){
				try {
					String enKey = MyObjResponse.data;
					enKeyList[0] = "0";
					enKeyList[1] = enKey;

				} catch (Exception e) {
					enKeyList[0] = "-1";
					enKeyList[1] = e.getMessage();
					return enKeyList;
				}
			}
		} catch (JSONException e) {
			enKeyList[0] = "-1";
			enKeyList[1] = e.getMessage();
			return enKeyList;
		} catch (ScskResultException e) {
			enKeyList[0] = "-1";
			enKeyList[1] = e.getMessage();
			return enKeyList;
		}

		return enKeyList;
	}
	/**
	 * 获取签名服务器返回的真pri_key
	 * @return
	 */
	private static String[] getRealSm2EnPrivateKey(Context ctx, String svrkey_tag, String priKey, String enCert,String pin){

		// Reorders its arguments for symEncryptEncPrikeyD1: svrkey_tag goes into the d1 parameter,
		// which is fourth there rather than second.
		return symEncryptEncPrikeyD1(ctx,priKey,enCert,svrkey_tag,pin);
	}
	
	/**
	 * 获取证书的扩展项信息
	 * @param mCert
	 * @param strNo
	 * @return
	 * @throws ScskResultException
	 */
	public static String getCertExtension(String mCert,String strNo) throws ScskResultException{
		// Decodes the Base64 certificate and passes strNo unchanged to certExtensionByOidWithCert.
		// A JSONException returns the empty string, while ScskResultException reaches the caller.
		byte[] bCert = Base64.decode(mCert,Base64.NO_WRAP);
		String result = "";
		try {
			// new String without a charset reads the returned bytes with the default charset,
			// UTF-8 on Android.
			result = new String(AlderelSecKit.certExtensionByOidWithCert(bCert, strNo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		return  result;
	}

	/**
	 * 获取证书的指定项信息
	 * @param mCert
	 * @param strNo
	 * @return
	 * @throws ScskResultException
	 */
	public static String getCertDetail(String mCert,String strNo) throws ScskResultException{
		// Maps strNo "1" to "19" to a certificate field and reads it. Any other string, such as
		// "0" or "20", returns the fixed not-found text without calling the SDK, and a null strNo
		// makes the String switch throw NullPointerException.
		byte[] bCert = Base64.decode(mCert,Base64.NO_WRAP);
		String result = "";

		EnumCertDetailNo type= null;
		// Codes 4 to 10 read issuer fields and codes 13 to 19 the matching subject fields, both in
		// the order C, O, OU, ST, CN, L, E; 11 and 12 give the start and end of validity.
		switch (strNo) {
		case "1":
			type = EnumCertDetailNo.EnumCertDetailNoVERSION;
			break;
		case "2":
			type = EnumCertDetailNo.EnumCertDetailNoSN;
			break;
		case "3":
			type = EnumCertDetailNo.EnumCertDetailNoSignAlgo;
			break;
		case "4":
			type = EnumCertDetailNo.EnumCertDetailNoIssuerC;
			break;
		case "5":
			type = EnumCertDetailNo.EnumCertDetailNoIssuerO;
			break;
		case "6":
			type = EnumCertDetailNo.EnumCertDetailNoIssuerOU;
			break;
		case "7":
			type = EnumCertDetailNo.EnumCertDetailNoIssuerST;
			break;
		case "8":
			type = EnumCertDetailNo.EnumCertDetailNoIssuerCN;
			break;
		case "9":
			type = EnumCertDetailNo.EnumCertDetailNoIssuerL;
			break;
		case "10":
			type = EnumCertDetailNo.EnumCertDetailNoIssuerE;
			break;
		case "11":
			type = EnumCertDetailNo.EnumCertDetailNoNotBefore;
			break;
		case "12":
			type = EnumCertDetailNo.EnumCertDetailNoNotAfter;
			break;
		case "13":
			type = EnumCertDetailNo.EnumCertDetailNoSubjectC;
			break;
		case "14":
			type = EnumCertDetailNo.EnumCertDetailNoSubjectO;
			break;
		case "15":
			type = EnumCertDetailNo.EnumCertDetailNoSubjectOU;
			break;
		case "16":
			type = EnumCertDetailNo.EnumCertDetailNoSubjectST;
			break;
		case "17":
			type = EnumCertDetailNo.EnumCertDetailNoSubjectCN;
			break;
		case "18":
			type = EnumCertDetailNo.EnumCertDetailNoSubjectL;
			break;
		case "19":
			type = EnumCertDetailNo.EnumCertDetailNoSubjectE;
			break;

		default:
			return "未找到此项";
		}

		try {
			if (strNo.equals("1")){
				byte[] resultArr =  AlderelSecKit.certDetailWithCert(bCert, type);
				// The version comes back as a raw byte; adding one and masking to four bits turns
				// a stored 2 into "V3" and a stored 0 into "V1".
				int version = (resultArr[0]+1)&0x0f;
				result = "V"+version;
			}else{
				// Every field other than the version is turned into text with the default charset.
				result = new String(AlderelSecKit.certDetailWithCert(bCert, type));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On JSONException the exception's toString text is returned in place of a field
			// value.
			return  e.toString();
		}
		return result;
	}

	/**
	 * 验证证书是否被吊销
	 * @param certB64
	 * @param certChainb64
	 * @param mode 0：普通验证，1：检查吊销列表，2：联机ocsp查询
	 * @return
	 * @throws ScskResultException
	 */
	public static int verifyCert(String certB64,String certChainb64,String mode) throws ScskResultException{
		// mode "0" selects Normal, "1" WithCrl, and any other value, including empty or null,
		// WithOcsp. The certificate and the chain both arrive as Base64 and are decoded, then
		// passed to the SDK with the chain first. The int result is returned unchanged, and
		// ScskResultException reaches the caller.
		EnumCertVerifyMode certMode;
		if (!TextUtils.isEmpty(mode)){
			if (mode.equals("0")){
				certMode = EnumCertVerifyMode.Normal;
			}else if (mode.equals("1")){
				certMode = EnumCertVerifyMode.WithCrl;
			}else{
				certMode = EnumCertVerifyMode.WithOcsp;
			}
		}else{
			certMode = EnumCertVerifyMode.WithOcsp;
		}
		byte[] cert = Base64.decode(certB64,Base64.NO_WRAP);
		byte[] certChain = Base64.decode(certChainb64,Base64.NO_WRAP);
		return AlderelSecKit.verifyCertificateWithCertChain(certChain,cert,certMode);
	}
	
	/**
	 * 验签
	 * @return
	 */
	public static String[] verifySign(String mCert,String strRaw, String signature,String alg,String isBase64){
		// Checks signature against strRaw using the Base64 certificate and returns {"0", success
		// text} or {"-1", message}. Only a thrown ScskResultException counts as failure, because
		// the SDK call's result, if it has one, is not read.
		byte[] bCert = Base64.decode(mCert,Base64.NO_WRAP);
		byte[] bSignature = Base64.decode(signature,Base64.NO_WRAP);
		byte[] msg = new byte[0];
		String[] signatureList = new String[2];

		try {
			// isBase64 is a String here, and only exactly "1" selects Base64 decoding; "true" or
			// null falls through to the UTF-8 bytes.
			if("1".equals(isBase64)){
				msg = Base64.decode(strRaw,Base64.NO_WRAP);
			}else {
				msg = strRaw.getBytes("UTF-8");
			}
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}

		// parseInt only ever sees "1" or "65540", so it cannot throw here; a null alg makes equals
		// throw NullPointerException.
		try {
			// 算法标识为"1"时直接使用，否则使用65540
			AlderelSecKit.verifySignWithCert(bCert, msg, bSignature, Integer.parseInt(!alg.equals("1") ? "65540" : alg));
			signatureList[0] = "0";
			signatureList[1] = "成功";
		} catch (ScskResultException e) {
			e.printStackTrace();
			signatureList[0] = "-1";
			signatureList[1] = e.getMessage();
		}
		return signatureList;
		
	}

	/**
	 * d1解密私钥
	 * @return
	 */
	public static String[] decodeEnveloperPart(Context ctx, String strRaw, String priKey,String pin){
		// Opens an envelope with the SDK's Part call, which receives only the cipher bytes, after
		// pin has been verified against priKey on the same instance. The SDK's data is itself
		// Base64 and is decoded once more into the plaintext, which dealD1Secret then parses as
		// JSON.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] decryptList = new String[2];
		if (TextUtils.isEmpty(priKey)){
			decryptList[0] = "-1";
			decryptList[1] = "无对应密钥";
			return decryptList;
		}


		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			m_alderelSecKit.verifyUserPinWithUcmKey(priKey,pin);

			byte[] cipher = Base64.decode(strRaw, Base64.NO_WRAP);
			// No key argument is passed, so this call relies on the PIN check that was just run on
			// this instance.
			AlderelCryptoDeviceResponse responseDe = m_alderelSecKit.decodeEnveloperWithCipherPart(cipher);

			if (responseDe.code == 0){
				String strDecryptData = responseDe.data;
				try {
					byte[] bytestrDecrypt = strDecryptData.getBytes("utf-8");
					// new String(bytes) uses the default charset, UTF-8 on Android; the getBytes
					// step above only turns the Base64 text into bytes for decode.
					String plain = new String(Base64.decode(bytestrDecrypt, Base64.NO_WRAP));
					decryptList[0] = "0";
					decryptList[1] = plain;
				} catch (UnsupportedEncodingException e) {
					decryptList[0] = "-1";
					decryptList[1] = e.getMessage();
					return decryptList;
				}
			}
		} catch (JSONException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		} catch (ScskResultException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		}

		return decryptList;
	}

	/**
	 * 数字信封解密
	 */
	public static String[] decodeEnveloper(Context ctx, String strRaw, String containerID,String pin){
		// Decrypts a Base64 envelope for the container. The Cert supplies both the blob for the
		// PIN check and the encryption key for decodeEnveloperWithCipher. Licensing and the PIN
		// check sit in their own try, so a failure there returns {"-1", message} before the
		// ciphertext is decoded.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] decryptList = new String[2];


		Cert mCert = SpUtil.getInstance(ctx).getCert(containerID);
		if (mCert == null){
			decryptList[0] = "-1";
			decryptList[1] = "无对应私钥";
			return decryptList;
		}
		String priKey = mCert.getPrivateKey();

		AlderelCryptoDeviceResponse responseDe = null;
		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			// Failures here return the SDK's own message; unlike signRawData, a PIN failure is not
			// replaced with the fixed wrong-password text.
			m_alderelSecKit.verifyUserPinWithUcmKey(priKey,pin);
		} catch (JSONException e2) {
			decryptList[0] = "-1";
			decryptList[1] = e2.getMessage();
			return decryptList;
		} catch (ScskResultException e2) {
			decryptList[0] = "-1";
			decryptList[1] = e2.getMessage();
			return decryptList;
		}

		try {

			byte[] cipher;
			try {
				// Base64.decode throws IllegalArgumentException on malformed input; that is caught
				// here and reported with the fixed bad-Base64 text.
				cipher = Base64.decode(strRaw, Base64.NO_WRAP);
			}catch (Exception e){
				decryptList[0] = "-1";
				decryptList[1] = "错误的base64格式";
				return decryptList;
			}

			// The encryption key is a Cert field separate from the blob used for the PIN check,
			// and generateP10 never sets it; an empty value returns the missing-encryption-key
			// text.
			String enPrikey = mCert.getEncryptKey();

			if (TextUtils.isEmpty(enPrikey)){
				decryptList[0] = "-1";
				decryptList[1] = "无对应加密密钥";
				return decryptList;
			}
			// Unlike the Part variant, this call receives an explicit encryption key along with
			// the cipher bytes.
			responseDe = m_alderelSecKit.decodeEnveloperWithCipher(cipher, enPrikey);

			if (responseDe.code == 0){
				String strDecryptData = responseDe.data;
				try {
					String plain = new String(Base64.decode(strDecryptData, Base64.NO_WRAP));
					decryptList[0] = "0";
					decryptList[1] = plain;
				} catch (Exception e) {
					decryptList[0] = "-1";
					decryptList[1] = e.getMessage();
					return decryptList;
				}
			}
		} catch (JSONException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		} catch (ScskResultException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		}

		return decryptList;
	}

	/**
	 * 使用指定的加密密钥进行数字信封解密
	 */
	public static String[] decodeEnveloperWithEnKey(Context ctx, String strRaw, String containerID, String enKey, String pin){
		// Same as decodeEnveloper, but the encryption key comes from the enKey argument instead of
		// the Cert. The Cert is still required because the PIN is verified against its blob.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] decryptList = new String[2];


		Cert mCert = SpUtil.getInstance(ctx).getCert(containerID);
		if (mCert == null){
			decryptList[0] = "-1";
			decryptList[1] = "无对应私钥";
			return decryptList;
		}
		String priKey = mCert.getPrivateKey();

		AlderelCryptoDeviceResponse responseDe = null;
		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			m_alderelSecKit.verifyUserPinWithUcmKey(priKey,pin);
		} catch (JSONException e2) {
			decryptList[0] = "-1";
			decryptList[1] = e2.getMessage();
			return decryptList;
		} catch (ScskResultException e2) {
			decryptList[0] = "-1";
			decryptList[1] = e2.getMessage();
			return decryptList;
		}

		try {

			byte[] cipher;
			try {
				cipher = Base64.decode(strRaw, Base64.NO_WRAP);
			}catch (Exception e){
				decryptList[0] = "-1";
				decryptList[1] = "错误的base64格式";
				return decryptList;
			}

			// enKey is checked only after licensing, the PIN check and Base64 decoding, so with an
			// empty enKey and a wrong PIN the PIN error is reported first.
			if (TextUtils.isEmpty(enKey)){
				decryptList[0] = "-1";
				decryptList[1] = "无对应加密密钥";
				return decryptList;
			}
			responseDe = m_alderelSecKit.decodeEnveloperWithCipher(cipher, enKey);

			if (responseDe.code == 0){
				String strDecryptData = responseDe.data;
				try {
					String plain = new String(Base64.decode(strDecryptData, Base64.NO_WRAP));
					decryptList[0] = "0";
					decryptList[1] = plain;
				} catch (Exception e) {
					decryptList[0] = "-1";
					decryptList[1] = e.getMessage();
					return decryptList;
				}
			}
		} catch (JSONException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		} catch (ScskResultException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		}

		return decryptList;
	}

	/**
	 * 按国标5652格式进行数字信封解密
	 */
	public static String[] decodeEnveloper5652(Context ctx, String strRaw, String containerID,String pin){
		// Follows decodeEnveloper but calls decodeEnveloperWithNational5652 with the Cert's
		// encryption key. Licensing, the PIN check, decoding and decryption share a single try, so
		// an SDK error at any step comes back as {"-1", message}.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] decryptList = new String[2];


		Cert mCert = SpUtil.getInstance(ctx).getCert(containerID);
		if (mCert == null){
			decryptList[0] = "-1";
			decryptList[1] = "无对应私钥";
			return decryptList;
		}
		String priKey = mCert.getPrivateKey();

		AlderelCryptoDeviceResponse responseDe = null;
		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			m_alderelSecKit.verifyUserPinWithUcmKey(priKey,pin);

			byte[] cipher = Base64.decode(strRaw, Base64.NO_WRAP);
			String enPrikey = mCert.getEncryptKey();

			if (TextUtils.isEmpty(enPrikey)){
				decryptList[0] = "-1";
				decryptList[1] = "无对应加密密钥";
				return decryptList;
			}
			responseDe = m_alderelSecKit.decodeEnveloperWithNational5652(cipher, enPrikey);

			if (responseDe.code == 0){
				String strDecryptData = responseDe.data;
				try {
					String plain = new String(Base64.decode(strDecryptData, Base64.NO_WRAP));
					decryptList[0] = "0";
					decryptList[1] = plain;
				} catch (Exception e) {
					decryptList[0] = "-1";
					decryptList[1] = e.getMessage();
					return decryptList;
				}
			}
		} catch (JSONException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		} catch (ScskResultException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		}

		return decryptList;
	}

	/**
	 * d1解密私钥
	 * @return
	 */
	public static String[] decodeEnveloperPart5652(Context ctx, String strRaw, String priKey,String pin){
		// Same flow as decodeEnveloperPart but with the SDK's National5652 Part call; the returned
		// data is Base64-decoded once more before it becomes the plaintext.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] decryptList = new String[2];
		if (TextUtils.isEmpty(priKey)){
			decryptList[0] = "-1";
			decryptList[1] = "无对应密钥";
			return decryptList;
		}


		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			m_alderelSecKit.verifyUserPinWithUcmKey(priKey,pin);

			byte[] cipher = Base64.decode(strRaw, Base64.NO_WRAP);
			AlderelCryptoDeviceResponse responseDe = m_alderelSecKit.decodeEnveloperWithCipherPartNational5652(cipher);

			if (responseDe.code == 0){
				String strDecryptData = responseDe.data;
				try {
					byte[] bytestrDecrypt = strDecryptData.getBytes("utf-8");
					String plain = new String(Base64.decode(bytestrDecrypt, Base64.NO_WRAP));
					decryptList[0] = "0";
					decryptList[1] = plain;
				} catch (UnsupportedEncodingException e) {
					decryptList[0] = "-1";
					decryptList[1] = e.getMessage();
					return decryptList;
				}
			}
		} catch (JSONException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		} catch (ScskResultException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		}

		return decryptList;
	}



	// 使用私钥和加密密钥进行数字信封解密
	public static String[] decodeEnveloperWithPrivateKey(Context ctx, String strRaw, String priKey,String enPriKey,String pin){
		// Decrypts an envelope with a blob and an encryption key that the caller supplies, so no
		// Cert is read. priKey is checked before any device work, while enPriKey is checked only
		// after licensing, the PIN check and Base64 decoding.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] decryptList = new String[2];
		if (TextUtils.isEmpty(priKey)){
			decryptList[0] = "-1";
			decryptList[1] = "无对应密钥";
			return decryptList;
		}


		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");
			m_alderelSecKit.verifyUserPinWithUcmKey(priKey,pin);

			byte[] cipher = Base64.decode(strRaw, Base64.NO_WRAP);
			if (TextUtils.isEmpty(enPriKey)){
				decryptList[0] = "-1";
				decryptList[1] = "无对应加密密钥";
				return decryptList;
			}
			AlderelCryptoDeviceResponse responseDe = m_alderelSecKit.decodeEnveloperWithCipher(cipher, enPriKey);

			if (responseDe.code == 0){
				String strDecryptData = responseDe.data;
				try {
					String plain = new String(Base64.decode(strDecryptData, Base64.NO_WRAP));
					decryptList[0] = "0";
					decryptList[1] = plain;
				} catch (Exception e) {
					decryptList[0] = "-1";
					decryptList[1] = e.getMessage();
					return decryptList;
				}
			}
		} catch (JSONException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		} catch (ScskResultException e) {
			decryptList[0] = "-1";
			decryptList[1] = e.getMessage();
			return decryptList;
		}

		return decryptList;
	}

	/**
	 * 使用加密证书进行数字信封加密
	 */
	public static String[] encodeEnveloper(Context ctx, String certb64, String strRaw) {
		// Encrypts strRaw for the certificate given as Base64 and returns the SDK's data string
		// without further decoding. No PIN or key blob is involved, but the device is still
		// licensed first.
		String deviceID = CommonUtil.getDeviceId(ctx);
		AlderelCryptoDevice m_alderelSecKit = new AlderelCryptoDevice();

		String[] encryptList = new String[2];


		try {
			String url = SAFE_ENGINE_URL_TEST;
			boolean isRelease = SpUtil.getInstance(ctx).getBoolean_true(CommonValue.SP_KEY_IS_RELEASE);
			if (isRelease){
				url = SAFE_ENGINE_URL_RELEASE;
			}
			m_alderelSecKit.setLicenseWithURL(url,"{\"deviceID\":\"" + deviceID + "\"}");

			byte[] cert = Base64.decode(certb64, Base64.NO_WRAP);
			// strRaw is encoded as UTF-8 here, and the decrypt methods rebuild text with the
			// default charset, which on Android is also UTF-8.
			AlderelCryptoDeviceResponse responseEn = m_alderelSecKit.encodeEnveloperWithCert(strRaw.getBytes("utf-8"), cert);

			if (responseEn.code == 0){
				String strEncryptData = responseEn.data;
				encryptList[0] = "0";
				encryptList[1] = strEncryptData;
			}
		} catch (JSONException e) {
			encryptList[0] = "-1";
			encryptList[1] = e.getMessage();
		} catch (ScskResultException e) {
			encryptList[0] = "-1";
			encryptList[1] = e.getMessage();
		} catch (UnsupportedEncodingException e) {
			encryptList[0] = "-1";
			encryptList[1] = e.getMessage();
		}

		return encryptList;
	}


	/**
	 * ECB transformation used by encryptAES and decryptAES; ECB takes no IV.
	 */
	private static final String AES_ALGORITHMS_CA = "AES/ECB/PKCS5Padding";
	/**
	 * CBC transformation used by the WithIv pair, which also needs AES_IV.
	 */
	private static final String AES_ALGORITHMS_CA_CBC = "AES/CBC/PKCS5Padding";
	/**
	 * Both AES modes build their key from this constant's default-charset bytes in
	 * getSecretKeySpec. AES accepts only 16-, 24- or 32-byte keys, and any change to this value
	 * makes text already encrypted under it fail to decrypt.
	 */
	private static final String AES_PRIVITE_KEY = "AES_KEY_16_BYTES";
	/**
	 * Used as the CBC IV in its UTF-8 bytes; AES CBC requires exactly 16 bytes, and encryption and
	 * decryption must use the same IV.
	 */
	private static final String AES_IV = "AES_IV__16_BYTES";


	/**
	 * Encrypts raw's UTF-8 bytes with AES/ECB and returns NO_WRAP Base64. PKCS5 padding rounds up
	 * to whole 16-byte blocks, so a 5-byte input gives one block and 24 Base64 characters, while a
	 * 16-byte input gives two blocks and 44 characters. Checked exceptions are only printed, so a
	 * doFinal failure returns the Base64 of an empty array, which is the empty string.
	 */
	public static String encryptAES(String raw) {
		Cipher cipher = null;
		try {
			cipher = getCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] byteContent = new byte[0];
		try {
			byteContent = raw.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKeySpec());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		// 加密
		byte[] result = new byte[0];
		try {
			result = cipher.doFinal(byteContent);
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return Base64.encodeToString(result,Base64.NO_WRAP);

	}

	/**
	 * Reverses encryptAES, and an empty or null input returns the empty string. Any failure in
	 * Base64 decoding or doFinal returns the input unchanged, so a value that was never encrypted,
	 * say "abc", comes back as "abc".
	 */
	public static String decryptAES(String secret) {
		if (TextUtils.isEmpty(secret)){
			return "";
		}
		Cipher cipher = null;
		try {
			cipher = getCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			cipher.init(Cipher.DECRYPT_MODE, getSecretKeySpec());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		// 解密
		byte[] result = new byte[0];
		try {
			result = cipher.doFinal(Base64.decode(secret, Base64.NO_WRAP));
		} catch (Exception e) {
			return secret;
		}
		String plain = "";
		try {
			plain = new String(result,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return plain;

	}

	/**
	 * Same as encryptAES but in CBC mode with the fixed AES_IV, so output lengths follow the same
	 * padding rule: a 5-byte input still gives 24 Base64 characters.
	 */
	public static String encryptAESWithIv(String raw) {
		Cipher cipher = null;
		try {
			cipher = getCipherWithIv();
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] byteContent = new byte[0];
		try {
			byteContent = raw.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		IvParameterSpec zeroIv = null;
		try {
			zeroIv = new IvParameterSpec(AES_IV.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			try {
				cipher.init(Cipher.ENCRYPT_MODE, getSecretKeySpec(), zeroIv);
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		// 加密
		byte[] result = new byte[0];
		try {
			result = cipher.doFinal(byteContent);
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return Base64.encodeToString(result,Base64.NO_WRAP);
	}

	/**
	 * Reverses encryptAESWithIv. Unlike decryptAES, a padding or block-size failure does not
	 * return the input: result stays an empty array and the method returns the empty string.
	 */
	public static String decryptAESWithIv(String secret) {
		if (TextUtils.isEmpty(secret)){
			return "";
		}
		Cipher cipher = null;
		try {
			cipher = getCipherWithIv();
		} catch (Exception e) {
			e.printStackTrace();
		}
		IvParameterSpec zeroIv = null;
		try {
			zeroIv = new IvParameterSpec(AES_IV.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			cipher.init(Cipher.DECRYPT_MODE,getSecretKeySpec(),zeroIv);
		} catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		// 解密
		byte[] result = new byte[0];
		try {
			result = cipher.doFinal(Base64.decode(secret, Base64.NO_WRAP));
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		String plain = "";
		try {
			plain = new String(result,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return plain;

	}

	/**
	 * Cipher.getInstance returns a new object on each call, so concurrent callers never share one
	 * cipher's init state.
	 */
	private static Cipher getCipher() throws Exception{
		return Cipher.getInstance(AES_ALGORITHMS_CA);
	}
	private static Cipher getCipherWithIv() throws Exception{
		return Cipher.getInstance(AES_ALGORITHMS_CA_CBC);
	}
	/**
	 * A new key spec is built on each call from getBytes() without a charset, so the default
	 * charset applies here, while AES_IV is encoded explicitly as UTF-8.
	 */
	private static SecretKeySpec getSecretKeySpec(){
		return new SecretKeySpec(AES_PRIVITE_KEY.getBytes(), "AES");
	}
}
