/*
 * Wraps a native bridge for envelope encryption and decryption. initialize stores a status from
 * the bridge and fetches the shared crypto instance. The public encrypt and decrypt overloads
 * check their arguments, then pass the params fields to doEncrypt or doDecrypt. Each of those
 * sends the fields to one bridge event, parses the JSON string it returns, and Base64-decodes its
 * fields into an EvelopeCryptoResult. Paths that reach the end log a non-zero error code and may
 * report timing, tagged with the status initialize last stored.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;

import com.alipay.alipaysecuritysdk.common.legacy.encode.Base64Encode;
import com.alipay.alipaysecuritysdk.modules.y.CryptoInstance;
import com.alipay.alipaysecuritysdk.modules.y.CryptoManager;
import com.alipay.alipaysecuritysdk.modules.y.EventReporter2;
import com.alipay.alipaysecuritysdk.modules.y.SdkLogger;
import com.alipay.edge.legacy.face.EdgeException;
import com.alipay.edge.legacy.impl.EdgeNativeBridge;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EvelopeCryptoModule implements IEvelopeCryptoModule {

	/**
	 * Set by initialize from CryptoManager; if it is still null after initialize, the result is
	 * error -2.
	 */
	CryptoInstance cryptoInstance = null;
	/**
	 * Keys of the JSON object the bridge returns: data holds the Base64 output bytes, and key and
	 * iv hold the Base64 session key and IV produced by encryption.
	 */
	private static final String CRYPTO_DATA = "data";
	private static final String SESSION_IV = "iv";
	private static final String SESSION_KEY = "key";
	/**
	 * Stays -1 until initialize stores a bridge status; every report sends it as its tag.
	 */
	private int initStatus = -1;

	@Override
	public int initialize(Context context) {

		long beginTime = System.currentTimeMillis();
		int errorCode = 0;
		int invokeError;
		// A successful call stores a status, and a non-zero status yields error -1. If the call
		// throws, initStatus goes back to -1 and the exception's code becomes the result.
		try {
			initStatus = (Integer) EdgeNativeBridge.scpInvokeEvent(
					-1904161268);
			invokeError = -1;
		} catch (EdgeException e) {
			initStatus = -1;
			invokeError = e.getErrorCode();
		}

		if (initStatus != 0) {
			errorCode = invokeError;
		}

		// This runs even after a bridge failure, and a null instance overrides any earlier code.
		// For example, a status of 3 gives -1, and a null instance then turns that into -2.
		cryptoInstance = CryptoManager.getInstance().getCrypto();
		if (cryptoInstance == null) {
			errorCode = -2;
		}

		if (errorCode != 0) {
			SdkLogger.error("SEC_SDK-ttm", "信封加解密初始化失败：", new TrustedException(errorCode));
		}

		long endTime = System.currentTimeMillis();

		if (TrustedTerminalUtils.shouldSample(errorCode)) {
			HashMap<String, String> stats = new HashMap<String, String>();
			stats.put("cost", String.valueOf(endTime - beginTime));
			stats.put("error", String.valueOf(errorCode));
			EventReporter2.report("EvelopeCryptoModule", "initialize",
					String.valueOf(initStatus), stats);
		}

		return errorCode;
	}

	@Override
	public int finitialize() {
		// Nothing is released; always returns 0.
		return 0;
	}

	@Override
	public EvelopeCryptoResult encrypt(EvelopeCryptoParams params, byte[] data) {
		// Passes an empty scene, so the same null and empty checks apply through the
		// three-argument overload.
		return encrypt(params, "", data);
	}

	@Override
	public EvelopeCryptoResult decrypt(EvelopeCryptoParams params, byte[] data) {

		return decrypt(params, "", data);

	}

	
	@Override
	public EvelopeCryptoResult encrypt(EvelopeCryptoParams params,
			String scene, byte[] data) {
		// Null params, null data or zero-length data return null rather than a result, with no log
		// and no report.
		if (params != null && data != null && data.length != 0) {
			return doEncrypt(params.masterAlgo, params.sessionAlgo,scene, params.masterKey, params.sessionKey, params.seesionIV, data);
		} else {
			return null;
		}
	}

	private EvelopeCryptoResult doEncrypt(int masterAlgo, int sessionAlgo, String scene,
			byte[] masterKey, byte[] sessionKey,  byte[] seesionIV,byte[] data) {

		// Starts at -1, so any early return or any exception other than EdgeException leaves a
		// failure code.
		EvelopeCryptoResult result = new EvelopeCryptoResult();
		result.errorCode = -1;
		long beginTime = System.currentTimeMillis();
		try {
			String jsonResult = (String) EdgeNativeBridge.scpInvokeEvent(
					-1995311534, masterAlgo,sessionAlgo,
					masterKey, 
					sessionKey, 
					seesionIV, 
					scene,
					data);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonResult);
			} catch (JSONException e){
				e.printStackTrace();
			}
			// Unparseable JSON returns here with -1, which skips both the error log and the
			// sampled report.
			if (jsonObject == null) {
				return result;
			}
			String key = jsonObject.optString(SESSION_KEY);
			String iv = jsonObject.optString(SESSION_IV);
			String crypto = jsonObject.optString(CRYPTO_DATA);
			
			// Fields are decoded in the order key, iv, data, and the first empty one stops
			// decoding. For example, if key and iv are present but data is empty, the result holds
			// sessionKey and seesionIV with errorCode -1.
			if (key == null || key.length() ==0 ) {
				return result;
			}
			result.sessionKey = Base64Encode.decode(key);
			if (iv == null || iv.length() ==0 ) {
				return result;
			}
			result.seesionIV = Base64Encode.decode(iv);
			if (crypto == null || crypto.length() ==0 ) {
				return result;
			}
			result.cryptoData = Base64Encode.decode(crypto);
			result.errorCode = 0;
		} catch (EdgeException e) {
			// The bridge's own code replaces -1. Other exceptions, such as a failed cast, keep -1.
			result.errorCode = e.getErrorCode();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only paths that get this far are logged; the early returns above skip logging.
		if(result.errorCode != 0){
			SdkLogger.error("SEC_SDK-ttm", "信封加解密加密失败：", new TrustedException(result.errorCode));
		}
		long endTime = System.currentTimeMillis();

		if (TrustedTerminalUtils.shouldSample(result.errorCode)) {
			HashMap<String, String> stats = new HashMap<String, String>();
			stats.put("cost", String.valueOf(endTime - beginTime));
			stats.put("error", String.valueOf(result.errorCode));
			// data is non-null here because encrypt checked it before calling.
			stats.put("length", String.valueOf(data.length));
			EventReporter2
					.report("EvelopeCryptoModule", "encrypt",
							String.valueOf(initStatus), stats);
		}

		return result;
	}

	@Override
	public EvelopeCryptoResult decrypt(EvelopeCryptoParams params,
			String scene, byte[] cryptoData) {
		// Uses the same guards as encrypt. Unlike encryption, it also passes sessionFactor from
		// params.
		if (params!= null && cryptoData !=null && cryptoData.length != 0) {
			return doDecrypt(params.masterAlgo,params.sessionAlgo,scene, params.masterKey, params.sessionKey, params.seesionIV,params.sessionFactor,cryptoData);
		}
	    return null;
	}
	
	/**
	 * 信封解密算法
	 * */
	private EvelopeCryptoResult doDecrypt(int masterAlgo,int sessionAlgo,String scene, byte[] masterKey,byte[] sessionKey, byte[] seesionIV, byte[] sessionFactor,
			byte[] cryptoData) {
		  
		// errorCode is set only on success or on a bridge failure. A JSON parse failure returns
		// the result as the constructor left it, with no log and no report.
		EvelopeCryptoResult result = new EvelopeCryptoResult();
		long beginTime = System.currentTimeMillis();
		try {
			String jsonResult = (String) EdgeNativeBridge.scpInvokeEvent(
					607456952, 
					masterAlgo,
					sessionAlgo,
					masterKey,
					sessionKey, 
					seesionIV,
					sessionFactor,
					scene,
					cryptoData);
			
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonResult);
			} catch (JSONException e){
				e.printStackTrace();
			}
			if (jsonObject == null) {
				return result;
			}
			// Only data is read. A missing field gives optString's empty string, which is decoded
			// as is and still counts as success.
			String encodedResult = jsonObject.optString(CRYPTO_DATA) ;
			result.cryptoData = Base64Encode.decode(encodedResult);
			result.errorCode = 0;
		} catch (EdgeException e) {
			result.errorCode = e.getErrorCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
	  
		if(result.errorCode != 0){
			SdkLogger.error("SEC_SDK-ttm", "信封加解密解密失败：", new TrustedException(result.errorCode));
		}
		long endTime = System.currentTimeMillis();

		if (TrustedTerminalUtils.shouldSample(result.errorCode)) {
			HashMap<String, String> stats = new HashMap<String, String>();
			stats.put("cost", String.valueOf(endTime - beginTime));
			stats.put("error", String.valueOf(result.errorCode));
			stats.put("length", String.valueOf(cryptoData.length));
			EventReporter2
					.report("EvelopeCryptoModule", "decrypt",
							String.valueOf(initStatus), stats);
		}

		return result;
	}

}
