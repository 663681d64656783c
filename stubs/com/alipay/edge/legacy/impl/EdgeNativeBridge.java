/*
 * Stand-in for the maker's native edge engine (the JNI library behind EdgeNativeBridge), which can't
 * be had. scpInvokeEvent dispatches on the event ids the trusted-terminal modules pass and does the
 * work with the JDK's crypto: color info and labels, envelope crypto, time-based OTP, and a plain
 * secure-element state for model protection. Algorithm, hash and status numbers are this stand-in's own.
 * The color code and risk label are the ones ColorUpdater keeps: a kept code keys the color info, a
 * kept label is the "risk" of the color label answer.
 */
package com.alipay.edge.legacy.impl;

import com.alipay.alipaysecuritysdk.modules.y.ColorUpdater;
import com.alipay.edge.legacy.face.EdgeException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EdgeNativeBridge {

    private static final int ERR_UNKNOWN_EVENT = 101;
    private static final int ERR_BAD_ARGUMENT = 102;
    private static final int ERR_CRYPTO = 103;
    private static final int ERR_TA_NOT_LOADED = 104;

    /** masterAlgo: the session key wrapped with an AES key (RFC 3394), or an RSA key (X.509 public to wrap, PKCS#8 private to unwrap). */
    private static final int MASTER_AES = 0;
    private static final int MASTER_RSA = 1;
    /** sessionAlgo: AES/CBC/PKCS5Padding with a 16-byte IV. */
    private static final int SESSION_AES_CBC = 0;
    /** hashMethodID of the OTP. */
    private static final String[] OTP_HASHES = {"HmacSHA1", "HmacSHA256", "HmacSHA512"};
    /** Status of the model-protect run when a buffer address or size is not usable. */
    private static final int STATUS_BAD_BUFFER = 3;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] DEVICE_SECRET = random(32);
    private static volatile boolean taLoaded = false;

    public static Object scpInvokeEvent(int eventId, Object... args) throws EdgeException {
        if (args == null) {
            args = new Object[0];
        }
        try {
            return dispatch(eventId, args);
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
            throw new EdgeException(ERR_CRYPTO, e.toString());
        }
    }

    private static Object dispatch(int eventId, Object[] a)
            throws EdgeException, GeneralSecurityException, JSONException {
        switch (eventId) {
            case -385037678: { // color info: version, label, salt, biz bytes, mode
                count(a, 5);
                int version = arg(a, 0, Integer.class);
                String label = opt(a, 1, String.class);
                String salt = arg(a, 2, String.class);
                byte[] biz = arg(a, 3, byte[].class);
                int mode = arg(a, 4, Integer.class);
                if (mode != 0 && mode != 1) {
                    throw bad("mode " + mode);
                }
                JSONObject info = new JSONObject().put("v", version);
                String code = ColorUpdater.getCode();
                byte[] key = (salt + "|" + label + (code == null ? "" : "|" + code)).getBytes(StandardCharsets.UTF_8);
                if (mode == 1) {
                    long ts = System.currentTimeMillis() / 1000;
                    info.put("label", label).put("ts", ts);
                    biz = concat(biz, ("|" + ts).getBytes(StandardCharsets.UTF_8));
                }
                return info.put("sign", b64(hmac("HmacSHA256", key, biz))).toString();
            }
            case -1265978226: { // color label: scene, label, ext
                count(a, 3);
                return new JSONObject().put("scene", (int) arg(a, 0, Integer.class))
                        .put("label", opt(a, 1, String.class)).put("ext", opt(a, 2, String.class))
                        .put("ts", System.currentTimeMillis() / 1000).putOpt("risk", ColorUpdater.getLabel()).toString();
            }
            case 402313584: { // init color: color version -> this device's salt for it
                count(a, 1);
                byte[] salt = hmac("HmacSHA256", DEVICE_SECRET,
                        ("color:" + arg(a, 0, Integer.class)).getBytes(StandardCharsets.UTF_8));
                return b64(salt);
            }
            case -1904161268: // init status: 0 when the JDK has what the engine uses
                count(a, 0);
                Cipher.getInstance("AES/CBC/PKCS5Padding");
                Cipher.getInstance("AESWrap");
                Mac.getInstance("HmacSHA256");
                return 0;
            case -1995311534: // envelope encrypt
                count(a, 7);
                return envelopeEncrypt(arg(a, 0, Integer.class), arg(a, 1, Integer.class),
                        arg(a, 2, byte[].class), opt(a, 3, byte[].class), opt(a, 4, byte[].class),
                        arg(a, 6, byte[].class));
            case 607456952: { // envelope decrypt; session factor and scene are not used here
                count(a, 8);
                byte[] sessionKey = unwrap(arg(a, 0, Integer.class), arg(a, 2, byte[].class),
                        arg(a, 3, byte[].class));
                byte[] plain = session(Cipher.DECRYPT_MODE, arg(a, 1, Integer.class), sessionKey,
                        arg(a, 4, byte[].class), arg(a, 7, byte[].class));
                return new JSONObject().put("data", b64(plain)).toString();
            }
            case -1572659691: // OTP: hash, key, observe data, start, interval, digits, key type
                count(a, 7);
                return otp(arg(a, 0, Integer.class), arg(a, 1, byte[].class), opt(a, 2, String.class),
                        arg(a, 3, Long.class), arg(a, 4, Integer.class), arg(a, 5, Integer.class),
                        arg(a, 6, Integer.class));
            case 804497118: // model protect: the TA is served by the engine
                count(a, 0);
                return Boolean.TRUE;
            case -365867877: // load TA
                count(a, 0);
                taLoaded = true;
                return 0;
            case -1205199742: // unload TA
                count(a, 0);
                taLoaded = false;
                return 0;
            case 1559447622: { // run: model addr/size/fd, env map, depth map, cipher image
                count(a, 9);
                if (!taLoaded) {
                    throw new EdgeException(ERR_TA_NOT_LOADED, "TA not loaded");
                }
                long[] v = new long[9];
                for (int i = 0; i < 9; i++) {
                    v[i] = (i == 0 || i == 1 || i == 3 || i == 5 || i == 7)
                            ? arg(a, i, Long.class) : arg(a, i, Integer.class);
                }
                boolean model = v[1] > 0 && (v[0] != 0 || v[2] >= 0);
                boolean maps = v[3] != 0 && v[4] > 0 && v[5] != 0 && v[6] > 0;
                return model && maps && v[7] != 0 && v[8] > 0 ? 0 : STATUS_BAD_BUFFER;
            }
            default:
                throw new EdgeException(ERR_UNKNOWN_EVENT, "unknown event " + eventId);
        }
    }

    private static String envelopeEncrypt(int masterAlgo, int sessionAlgo, byte[] masterKey,
            byte[] sessionKey, byte[] iv, byte[] data) throws GeneralSecurityException, JSONException,
            EdgeException {
        sessionKey = sessionKey != null ? sessionKey : random(16);
        iv = iv != null ? iv : random(16);
        byte[] crypto = session(Cipher.ENCRYPT_MODE, sessionAlgo, sessionKey, iv, data);
        byte[] wrapped;
        if (masterAlgo == MASTER_AES) {
            Cipher c = Cipher.getInstance("AESWrap");
            c.init(Cipher.WRAP_MODE, new SecretKeySpec(masterKey, "AES"));
            wrapped = c.wrap(new SecretKeySpec(sessionKey, "AES"));
        } else if (masterAlgo == MASTER_RSA) {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE,
                    KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(masterKey)));
            wrapped = c.doFinal(sessionKey);
        } else {
            throw bad("masterAlgo " + masterAlgo);
        }
        return new JSONObject().put("key", b64(wrapped)).put("iv", b64(iv)).put("data", b64(crypto))
                .toString();
    }

    private static byte[] unwrap(int masterAlgo, byte[] masterKey, byte[] wrapped)
            throws GeneralSecurityException, EdgeException {
        if (masterAlgo == MASTER_AES) {
            Cipher c = Cipher.getInstance("AESWrap");
            c.init(Cipher.UNWRAP_MODE, new SecretKeySpec(masterKey, "AES"));
            return c.unwrap(wrapped, "AES", Cipher.SECRET_KEY).getEncoded();
        } else if (masterAlgo == MASTER_RSA) {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(masterKey));
            c.init(Cipher.DECRYPT_MODE, key);
            return c.doFinal(wrapped);
        }
        throw bad("masterAlgo " + masterAlgo);
    }

    private static byte[] session(int mode, int sessionAlgo, byte[] key, byte[] iv, byte[] data)
            throws GeneralSecurityException, EdgeException {
        if (sessionAlgo != SESSION_AES_CBC) {
            throw bad("sessionAlgo " + sessionAlgo);
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    /** RFC 6238: HOTP over the count of intervals since startTimeSec, observe data appended to it. */
    private static String otp(int hashMethodID, byte[] key, String observe, long startTimeSec,
            int intervalSec, int digitNum, int keyType) throws GeneralSecurityException, EdgeException {
        if (hashMethodID < 0 || hashMethodID >= OTP_HASHES.length || intervalSec <= 0
                || digitNum < 1 || digitNum > 9 || (keyType != 0 && keyType != 1)) {
            throw bad("otp parameters");
        }
        long steps = Math.floorDiv(System.currentTimeMillis() / 1000 - startTimeSec, intervalSec);
        byte[] msg = ByteBuffer.allocate(8).putLong(steps).array();
        if (observe != null && !observe.isEmpty()) {
            msg = concat(msg, observe.getBytes(StandardCharsets.UTF_8));
        }
        byte[] h = hmac(OTP_HASHES[hashMethodID], key, msg);
        int off = h[h.length - 1] & 0xf;
        int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8)
                | (h[off + 3] & 0xff);
        StringBuilder code = new StringBuilder(Integer.toString(bin % (int) Math.pow(10, digitNum)));
        while (code.length() < digitNum) {
            code.insert(0, '0');
        }
        return code.toString();
    }

    private static byte[] hmac(String algo, byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(algo);
        mac.init(new SecretKeySpec(key, algo));
        return mac.doFinal(data);
    }

    private static byte[] concat(byte[] x, byte[] y) {
        return ByteBuffer.allocate(x.length + y.length).put(x).put(y).array();
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static void count(Object[] a, int n) throws EdgeException {
        if (a.length != n) {
            throw bad(n + " arguments expected, got " + a.length);
        }
    }

    private static <T> T arg(Object[] a, int i, Class<T> type) throws EdgeException {
        T v = opt(a, i, type);
        if (v == null) {
            throw bad("argument " + i + " is null");
        }
        return v;
    }

    private static <T> T opt(Object[] a, int i, Class<T> type) throws EdgeException {
        if (a[i] != null && !type.isInstance(a[i])) {
            throw bad("argument " + i + " is not a " + type.getSimpleName());
        }
        return type.cast(a[i]);
    }

    private static EdgeException bad(String what) {
        return new EdgeException(ERR_BAD_ARGUMENT, what);
    }
}
