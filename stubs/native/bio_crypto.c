/*
 * Stand-in for the maker's native crypto library (libbio_crypto), which can't be had: the native
 * side of AESEncrypt and RSAEncrypt (com.alipay.mobile.security.bio.security.lite), loaded by
 * loader.NativeLoader. It does the work through JNI calls into the JDK's own crypto
 * (javax.crypto.Cipher, SecretKeySpec, KeyFactory, X509/PKCS8EncodedKeySpec, java.util.Base64).
 * AES is "AES" (ECB, PKCS5 padding) for both key forms, RSA is "RSA" (PKCS#1 v1.5 padding).
 * A Java exception (a bad key, bad Base64) is left pending, so it reaches the caller.
 * Built by the Maven build with gcc into target/native/.
 */
#include <jni.h>

#define ENCRYPT_MODE 1 /* javax.crypto.Cipher.ENCRYPT_MODE */
#define DECRYPT_MODE 2 /* javax.crypto.Cipher.DECRYPT_MODE */

#define FAILED(env) ((*env)->ExceptionCheck(env))

/* Cipher.getInstance(transformation), init(mode, key), doFinal(data). */
static jbyteArray run_cipher(JNIEnv *env, const char *transformation, jint mode, jobject key,
                             jbyteArray data) {
    jclass cls = (*env)->FindClass(env, "javax/crypto/Cipher");
    jmethodID get_instance = (*env)->GetStaticMethodID(env, cls, "getInstance",
                                                       "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    jmethodID init = (*env)->GetMethodID(env, cls, "init", "(ILjava/security/Key;)V");
    jmethodID do_final = (*env)->GetMethodID(env, cls, "doFinal", "([B)[B");
    jobject cipher = (*env)->CallStaticObjectMethod(env, cls, get_instance,
                                                    (*env)->NewStringUTF(env, transformation));
    if (FAILED(env)) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, cipher, init, mode, key);
    if (FAILED(env)) {
        return NULL;
    }
    return (jbyteArray) (*env)->CallObjectMethod(env, cipher, do_final, data);
}

/* Base64.getDecoder().decode(text). */
static jbyteArray base64_decode(JNIEnv *env, jstring text) {
    jclass cls = (*env)->FindClass(env, "java/util/Base64");
    jmethodID get_decoder = (*env)->GetStaticMethodID(env, cls, "getDecoder",
                                                      "()Ljava/util/Base64$Decoder;");
    jobject decoder = (*env)->CallStaticObjectMethod(env, cls, get_decoder);
    jclass decoder_cls = (*env)->FindClass(env, "java/util/Base64$Decoder");
    jmethodID decode = (*env)->GetMethodID(env, decoder_cls, "decode", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, decoder, decode, text);
}

/* text.getBytes("UTF-8"). */
static jbyteArray utf8_bytes(JNIEnv *env, jstring text) {
    if (text == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "plainString");
        return NULL;
    }
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID get_bytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, text, get_bytes,
                                                 (*env)->NewStringUTF(env, "UTF-8"));
}

/* AES with new SecretKeySpec(key, "AES"). */
static jbyteArray aes(JNIEnv *env, jint mode, jbyteArray data, jbyteArray key) {
    jclass cls = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jobject spec = (*env)->NewObject(env, cls, init, key, (*env)->NewStringUTF(env, "AES"));
    if (FAILED(env)) {
        return NULL;
    }
    return run_cipher(env, "AES", mode, spec, data);
}

/* KeyFactory.getInstance("RSA").<generate>(new <spec_class>(base64-decoded text)). */
static jobject load_rsa_key(JNIEnv *env, jstring text, const char *spec_class,
                            const char *generate, const char *signature) {
    jbyteArray encoded = base64_decode(env, text);
    if (FAILED(env)) {
        return NULL;
    }
    jclass spec_cls = (*env)->FindClass(env, spec_class);
    jobject spec = (*env)->NewObject(env, spec_cls,
                                     (*env)->GetMethodID(env, spec_cls, "<init>", "([B)V"), encoded);
    if (FAILED(env)) {
        return NULL;
    }
    jclass cls = (*env)->FindClass(env, "java/security/KeyFactory");
    jmethodID get_instance = (*env)->GetStaticMethodID(env, cls, "getInstance",
                                                       "(Ljava/lang/String;)Ljava/security/KeyFactory;");
    jobject factory = (*env)->CallStaticObjectMethod(env, cls, get_instance,
                                                     (*env)->NewStringUTF(env, "RSA"));
    if (FAILED(env)) {
        return NULL;
    }
    return (*env)->CallObjectMethod(env, factory,
                                    (*env)->GetMethodID(env, cls, generate, signature), spec);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alipay_mobile_security_bio_security_lite_AESEncrypt_encrypt___3B_3B(
        JNIEnv *env, jclass clazz, jbyteArray plain, jbyteArray key) {
    return aes(env, ENCRYPT_MODE, plain, key);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alipay_mobile_security_bio_security_lite_AESEncrypt_encrypt__Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jclass clazz, jstring plain, jstring base64_key) {
    jbyteArray key = base64_decode(env, base64_key);
    if (FAILED(env)) {
        return NULL;
    }
    jbyteArray data = utf8_bytes(env, plain);
    if (FAILED(env)) {
        return NULL;
    }
    return aes(env, ENCRYPT_MODE, data, key);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alipay_mobile_security_bio_security_lite_AESEncrypt_decrypt___3B_3B(
        JNIEnv *env, jclass clazz, jbyteArray encrypted, jbyteArray key) {
    return aes(env, DECRYPT_MODE, encrypted, key);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alipay_mobile_security_bio_security_lite_AESEncrypt_decrypt___3BLjava_lang_String_2(
        JNIEnv *env, jclass clazz, jbyteArray encrypted, jstring base64_key) {
    jbyteArray key = base64_decode(env, base64_key);
    if (FAILED(env)) {
        return NULL;
    }
    return aes(env, DECRYPT_MODE, encrypted, key);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alipay_mobile_security_bio_security_lite_RSAEncrypt_encrypt__Ljava_security_interfaces_RSAPublicKey_2_3B(
        JNIEnv *env, jclass clazz, jobject public_key, jbyteArray plain) {
    return run_cipher(env, "RSA", ENCRYPT_MODE, public_key, plain);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alipay_mobile_security_bio_security_lite_RSAEncrypt_encrypt__Ljava_security_interfaces_RSAPrivateKey_2_3B(
        JNIEnv *env, jclass clazz, jobject private_key, jbyteArray plain) {
    return run_cipher(env, "RSA", ENCRYPT_MODE, private_key, plain);
}

JNIEXPORT jbyteArray JNICALL
Java_com_alipay_mobile_security_bio_security_lite_RSAEncrypt_decrypt(
        JNIEnv *env, jclass clazz, jobject private_key, jbyteArray encrypted) {
    return run_cipher(env, "RSA", DECRYPT_MODE, private_key, encrypted);
}

JNIEXPORT jobject JNICALL
Java_com_alipay_mobile_security_bio_security_lite_RSAEncrypt_loadPublicKeyByStr(
        JNIEnv *env, jclass clazz, jstring text) {
    return load_rsa_key(env, text, "java/security/spec/X509EncodedKeySpec", "generatePublic",
                        "(Ljava/security/spec/KeySpec;)Ljava/security/PublicKey;");
}

JNIEXPORT jobject JNICALL
Java_com_alipay_mobile_security_bio_security_lite_RSAEncrypt_loadPrivateKeyByStr(
        JNIEnv *env, jclass clazz, jstring text) {
    return load_rsa_key(env, text, "java/security/spec/PKCS8EncodedKeySpec", "generatePrivate",
                        "(Ljava/security/spec/KeySpec;)Ljava/security/PrivateKey;");
}
