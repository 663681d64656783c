package com.alipay.blueshield.legacy;

/**
 * Envelope crypto output: errorCode 0 on success; encrypt also gives the wrapped session key and IV.
 */
public class EvelopeCryptoResult {
	public int errorCode;
	public byte[] sessionKey;
	public byte[] seesionIV;
	public byte[] cryptoData;
}
