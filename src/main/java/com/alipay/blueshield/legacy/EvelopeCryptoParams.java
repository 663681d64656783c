package com.alipay.blueshield.legacy;

/**
 * Envelope crypto inputs. A session key or IV left null is made by the engine on encrypt.
 */
public class EvelopeCryptoParams {
	public int masterAlgo;
	public int sessionAlgo;
	public byte[] masterKey;
	public byte[] sessionKey;
	public byte[] seesionIV;
	public byte[] sessionFactor;
}
