/*
 * Wraps a native JSON command interface for a key-container device. Most operations build a JSON
 * request whose numeric "type" picks the command, pass its text to the native priScskCCi, and
 * parse the reply's "code" and "data". setLicenseWithURL must run first, since it stores the URL,
 * the device ID taken from the license, and the devType flag that later requests carry.
 * verifyUserPinWithUcmKey must then succeed to store the key and PIN that the signing, CSR and
 * decryption calls send. A nonzero reply code is handed to ScskErrorCase.scskErrorCode instead of
 * filling data.
 */
package com.alderel.scsk;

import org.json.JSONException;
import org.json.JSONObject;

public class AlderelCryptoDevice extends AlderelSecKit implements AlderelCryptoDeviceInterface {
	/**
	 * Sent as "devType". The three-argument setLicenseWithURL sets it to the caller's value, and
	 * the two-argument one sets it to 1.
	 */
	private int isNotGmSSL;
	/**
	 * URL, DeviceID, UCMKey and Pin start as empty strings and are replaced only by
	 * setLicenseWithURL and a successful verifyUserPinWithUcmKey, so requests built before those
	 * calls carry empty values.
	 */
	private String URL=new String("");
	private String DeviceID=new String("");
	private String ContainID=new String("");
	/**
	 * Holds the key string accepted by the last successful PIN check, which the signing, CSR and
	 * decryption commands send as "prikey".
	 */
	private String UCMKey=new String("");
	private String Pin=new String("");
	public AlderelCryptoDevice() {
		super();
	}
	private native int priGetSDKVesion();
	/**
	 * The native version number is returned as decimal text, so 3 becomes "3". The code is set to
	 * 0 directly because no native status is read.
	 */
	public AlderelCryptoDeviceResponse getUCMVersion() {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		int versionnumber = priGetSDKVesion();
		cDeviceResponse.data = Integer.toString(versionnumber);
		cDeviceResponse.code = 0;
		return cDeviceResponse;
	}
	
	/**
	 * Records state only and sends nothing to the native layer. URL is assigned before the license
	 * is parsed, so a license that is not JSON with a string "deviceID" throws JSONException after
	 * replacing URL but leaves DeviceID and the devType flag unchanged.
	 */
	@Override
	public AlderelCryptoDeviceResponse setLicenseWithURL(String URL,String License, int gmssl)
			throws JSONException, ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		this.URL=URL;
		JSONObject licensejson=new JSONObject(License);
		DeviceID = licensejson.getString("deviceID");
		this.isNotGmSSL = gmssl;
		return cDeviceResponse;
	}
	/**
	 * Works like the three-argument form, including the early URL assignment, but fixes the
	 * devType flag at 1.
	 */
	@Override
	public AlderelCryptoDeviceResponse setLicenseWithURL(String URL,String License)
			throws JSONException, ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		this.URL=URL;
		JSONObject licensejson=new JSONObject(License);
		DeviceID = licensejson.getString("deviceID");
		this. isNotGmSSL = 1;
		return cDeviceResponse;
	}

	@Override
	public AlderelCryptoDeviceGenKeyPairResponse genUCMkeyPairWithPin(String Pin) throws JSONException, ScskResultException {
		AlderelCryptoDeviceGenKeyPairResponse cDeviceResponse = new AlderelCryptoDeviceGenKeyPairResponse();
		
		// Command 600 sends the PIN argument, not the stored one. The reply's "data" is itself
		// JSON text, which is parsed again for "keypair" (returned as data) and "containerID".
		JSONObject injson = new JSONObject();
		injson.put("type", 600);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("url", URL); 
		injson.put("devType", isNotGmSSL);
		String injsonstr=injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outJson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outJson.getInt("code");
		// If scskErrorCode returns, the response goes back with only code set and nothing read
		// from "data". Every command method below follows this same pattern.
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {
			String data=new JSONObject(outjsonstr).getString("data");
			cDeviceResponse.data = new JSONObject(data).getString("keypair");
			cDeviceResponse.containerID=new JSONObject(data).getString("containerID");
		}
		return cDeviceResponse;
	}
	
	@Override
	public AlderelCryptoDeviceGenKeyPairResponse genRSAkeyPairWithPin(String Pin)
			throws JSONException, ScskResultException {
		
		AlderelCryptoDeviceGenKeyPairResponse cDeviceResponse = new AlderelCryptoDeviceGenKeyPairResponse();
		
		JSONObject injson = new JSONObject();
		// Command 606 always asks for a 2048-bit modulus and, unlike command 600, sends no URL or
		// devType.
		injson.put("type", 606);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("modlen", 2048);
		String injsonstr=injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outJson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outJson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {
			String data=new JSONObject(outjsonstr).getString("data");
			 cDeviceResponse.data = new JSONObject(data).getString("keypair");
			 cDeviceResponse.containerID=new JSONObject(data).getString("containerID");
		}
		return cDeviceResponse;
	}
	
	@Override
	public AlderelCryptoDeviceResponse verifyUserPinWithUcmKey(String prikey, String pin)
			throws JSONException, ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		JSONObject injson = new JSONObject();
		// Command 605 checks the PIN against the given key. Only on code 0 are the key and PIN
		// stored for later commands, so a failed check leaves the earlier pair in place.
		injson.put("type", 605);
		injson.put("deviceID", DeviceID);
		injson.put("pin", pin);
		injson.put("prikey", prikey);
		String injsonstr = injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outJson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outJson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else{
			this.UCMKey=prikey;
			this.Pin=pin;
		}
		return cDeviceResponse;
	}
	
	@Override
	public AlderelCryptoDeviceResponse changeUserPinWithUcmKey(String prikey,
			String oldPin, String newPin) throws JSONException,
			ScskResultException {

		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		JSONObject injson = new JSONObject();
		// Command 609 reads "data" before checking the code, so a reply without "data" throws
		// JSONException even when it reports failure. The stored Pin is not changed here, so later
		// commands keep sending the old PIN until verifyUserPinWithUcmKey succeeds with the new
		// one.
		injson.put("type", 609);
		injson.put("deviceID", DeviceID);
		injson.put("pin", oldPin);
		injson.put("newPin", newPin);
		injson.put("prikey", prikey);
		String injsonstr = injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outJson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outJson.getInt("code");
		cDeviceResponse.data = outJson.getString("data");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		}
		return cDeviceResponse;
	}
	
	@Override
	public AlderelCryptoDeviceResponse genSM2csrWithDN(String dn)
			throws JSONException, ScskResultException {
		
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		JSONObject injson = new JSONObject();
		// Command 602 combines the stored PIN and key from the last successful
		// verifyUserPinWithUcmKey with the license URL and devType.
		injson.put("type", 602);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("dn", dn);
		injson.put("prikey", UCMKey);
		injson.put("url", URL);
		injson.put("devType", isNotGmSSL);
		String injsonstr = injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}
	
	@Override
	public AlderelCryptoDeviceResponse genRSAcsrWithDN(String dn,EnumGmAlgorithmID algid)
			throws JSONException, ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		JSONObject injson = new JSONObject();
		// Command 608 passes the algorithm as its numeric getValue() code and, like the other RSA
		// commands, sends no URL or devType.
		injson.put("type", 608);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("dn", dn);
		injson.put("prikey", UCMKey);
		injson.put("signMethodID", algid.getValue());
		String injsonstr = injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}
	
	

	@Override
	public AlderelCryptoDeviceResponse doSM2signatureWithRaw(byte[] raw)
			throws JSONException, ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		// The raw bytes go through AlderelSecKit.hex2b64 before being sent as "raw". Every byte[]
		// argument in this class is handled the same way.
		String b64_raw = AlderelSecKit.hex2b64(raw);
		JSONObject injson = new JSONObject();
		// Command 601 signs the converted bytes with the stored key and PIN, and the reply's data
		// string is returned unchanged.
		injson.put("type", 601);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		
		injson.put("prikey", UCMKey);
		injson.put("raw", b64_raw);
		injson.put("url", URL);
		injson.put("devType", isNotGmSSL);
		String injsonstr = injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}
	
	@Override
	public AlderelCryptoDeviceResponse doSM2signatureWithRawPk7(byte[] raw,
			byte[] cert, int signHash) throws JSONException,
			ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		String b64_raw = AlderelSecKit.hex2b64(raw);
		String b64_cert = AlderelSecKit.hex2b64(cert);
		JSONObject injson = new JSONObject();
		// Command 613 takes the fields of command 601 and adds the converted certificate and the
		// caller's signHash value.
		injson.put("type", 613);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("prikey", UCMKey);
		injson.put("cert", b64_cert);
		injson.put("raw", b64_raw);
		injson.put("signHash", signHash);
		injson.put("url", URL);
		injson.put("devType", isNotGmSSL);
		String injsonstr = injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}
	
	@Override
	public AlderelCryptoDeviceResponse doRSAsignatureWithRaw(byte[] raw,EnumGmAlgorithmID algid)
			throws JSONException, ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		String b64_raw = AlderelSecKit.hex2b64(raw);
		JSONObject injson = new JSONObject();
		// Command 607 fixes "wrapperType" at 1, and commands 614 and 302 do the same.
		injson.put("type", 607);
		injson.put("prikey", UCMKey);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("raw", b64_raw);
		injson.put("wrapperType", 1);
		injson.put("signMethodID", algid.getValue());
		String injsonstr = injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}
	
	@Override
	public AlderelCryptoDeviceResponse doRSAsignatureWithRawPK7(byte[] raw, byte[] cert, EnumGmAlgorithmID algid)
			throws JSONException, ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		String b64_raw = AlderelSecKit.hex2b64(raw);
		String b64_cert = AlderelSecKit.hex2b64(cert);
		JSONObject injson = new JSONObject();
		// Command 614 sends the same fields as command 607 plus the converted certificate.
		injson.put("type", 614);
		injson.put("prikey", UCMKey);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("raw", b64_raw);
		injson.put("cert", b64_cert);
		injson.put("wrapperType", 1);
		injson.put("signMethodID", algid.getValue());
		String injsonstr = injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}

	@Override
	public AlderelCryptoDeviceResponse encodeEnveloperWithCert(byte[] raw,
			byte[] cert) throws JSONException, ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		String b64_raw = AlderelSecKit.hex2b64(raw);
		String b64_cert = AlderelSecKit.hex2b64(cert);
		JSONObject injson = new JSONObject();
		// Command 302 sends none of the stored device ID, PIN, key, URL or devType, only the
		// certificate, the data and the wrapper type.
		injson.put("type", 302);
		injson.put("cert", b64_cert);
		injson.put("raw", b64_raw);
		injson.put("wrapperType",1);
		String injsonstr =injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}
	@Override
	public AlderelCryptoDeviceResponse decodeEnveloperWithCipher(byte[] cipher,
			String prikeyinfo) throws JSONException, ScskResultException {

		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		String b64_cipher = AlderelSecKit.hex2b64(cipher);
		JSONObject injson = new JSONObject();
		// Command 603 sends the ciphertext under "raw", together with the caller's prikeyinfo and
		// the stored key, PIN, URL and devType.
		injson.put("type", 603);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("raw", b64_cipher);
		
		injson.put("prikey", UCMKey);
		injson.put("prikeyinfo", prikeyinfo);
		injson.put("url", URL);
		injson.put("devType", isNotGmSSL);
		String injsonstr =injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}
	
	@Override
	public AlderelCryptoDeviceResponse setPolicy(String policylist) {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		
		return cDeviceResponse;
	}


	@Override
	public AlderelCryptoDeviceResponse decodeEnveloperWithCipherPart(byte[] cipher) throws JSONException,
		ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		String b64_cipher = AlderelSecKit.hex2b64(cipher);
		JSONObject injson = new JSONObject();
		// Command 610 sends the same fields as command 603 except prikeyinfo.
		injson.put("type", 610);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("raw", b64_cipher);
		injson.put("prikey", UCMKey);

		injson.put("url", URL);
		injson.put("devType", isNotGmSSL);
		String injsonstr =injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}

	/**
	 * This method is not part of the interface. Command 611 takes the device ID and PIN from its
	 * deviceID and pin arguments instead of the stored fields, and sends d1 as "prikey", while URL
	 * and devType still come from setLicenseWithURL.
	 */
	public AlderelCryptoDeviceResponse symEncryptEncPrikeyD1(String d1,String enCert, String deviceID, String pin) throws JSONException, ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		JSONObject injson = new JSONObject();
		injson.put("type", 611);
		injson.put("deviceID",deviceID );
		injson.put("pin", pin);
		injson.put("prikey", d1);
		injson.put("cert", enCert);
		injson.put("url", URL);
		injson.put("devType", isNotGmSSL);
		String injsonstr =injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}



	@Override
	public AlderelCryptoDeviceResponse decodeEnveloperWithNational5652(byte[] cipher, String prikeyinfo)
			throws JSONException, ScskResultException {

		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		String b64_cipher = AlderelSecKit.hex2b64(cipher);
		JSONObject injson = new JSONObject();
		// Command 612 sends the same fields as command 603 under a different type code.
		injson.put("type", 612);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("raw", b64_cipher);

		injson.put("prikey", UCMKey);
		injson.put("prikeyinfo", prikeyinfo);
		injson.put("url", URL);
		injson.put("devType", isNotGmSSL);
		String injsonstr =injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}

	@Override
	public AlderelCryptoDeviceResponse decodeEnveloperWithCipherPartNational5652(byte[] cipher) throws JSONException,
			ScskResultException {
		AlderelCryptoDeviceResponse cDeviceResponse = new AlderelCryptoDeviceResponse();
		String b64_cipher = AlderelSecKit.hex2b64(cipher);
		JSONObject injson = new JSONObject();
		// Command 703 sends the same fields as command 610 under a different type code.
		injson.put("type", 703);
		injson.put("deviceID", DeviceID);
		injson.put("pin", Pin);
		injson.put("raw", b64_cipher);
		injson.put("prikey", UCMKey);

		injson.put("url", URL);
		injson.put("devType", isNotGmSSL);
		String injsonstr =injson.toString();
		String outjsonstr = priScskCCi(injsonstr);
		JSONObject outjson = new JSONObject(outjsonstr);
		cDeviceResponse.code = outjson.getInt("code");
		if (cDeviceResponse.code != 0) {
			ScskErrorCase.scskErrorCode(cDeviceResponse.code);
		} else {

			cDeviceResponse.data = outjson.getString("data");
		}
		return cDeviceResponse;
	}

	/**
	 * Takes the request JSON text and returns reply JSON text. Every caller parses the reply for
	 * an integer "code", and most also read a "data" string on success.
	 */
	private native String priScskCCi(String injsonstr);

}
