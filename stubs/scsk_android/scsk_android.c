/* Stand-in for the native library scsk_android: a JNI shim that forwards every native method of
 * com.alderel.scsk.AlderelSecKit and AlderelCryptoDevice unchanged to the static method of the same
 * name in the Java class scsk.Engine (found through the caller's class loader). Plain C, no asm. */
#include <jni.h>

static jmethodID engine(JNIEnv *env, jclass *c, const char *name, const char *sig) {
    *c = (*env)->FindClass(env, "scsk/Engine");
    if (*c == NULL) return NULL; /* NoClassDefFoundError pending */
    return (*env)->GetStaticMethodID(env, *c, name, sig);
}

#define FWD_OBJ(cls, name, sig, params, ...) \
JNIEXPORT jobject JNICALL Java_com_alderel_scsk_##cls##_##name params { \
    jclass c; jmethodID m = engine(env, &c, #name, sig); \
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, __VA_ARGS__); }

#define FWD_INT(cls, name, jname, sig, params, ...) \
JNIEXPORT jint JNICALL Java_com_alderel_scsk_##cls##_##jname params { \
    jclass c; jmethodID m = engine(env, &c, #name, sig); \
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m, __VA_ARGS__); }

#define S "Ljava/lang/String;"

FWD_OBJ(AlderelSecKit, priScskCCi, "(" S ")" S, (JNIEnv *env, jclass k, jstring in), in)
FWD_OBJ(AlderelSecKit, prib64tohex, "(" S ")[B", (JNIEnv *env, jclass k, jstring in), in)
FWD_OBJ(AlderelSecKit, prihex2b64, "([B)" S, (JNIEnv *env, jclass k, jbyteArray in), in)
FWD_OBJ(AlderelSecKit, priDigestMessage, "([BI)" S,
        (JNIEnv *env, jclass k, jbyteArray in, jint alg), in, alg)
FWD_OBJ(AlderelSecKit, priDoSymEncrypt, "([BI[B)" S,
        (JNIEnv *env, jclass k, jbyteArray in, jint alg, jbyteArray key), in, alg, key)
FWD_OBJ(AlderelSecKit, priDoSymDecrypt, "([BI[B)" S,
        (JNIEnv *env, jclass k, jbyteArray in, jint alg, jbyteArray key), in, alg, key)
FWD_OBJ(AlderelSecKit, priGetInfoWithCertByOID, "([B" S ")" S,
        (JNIEnv *env, jclass k, jbyteArray cert, jstring oid), cert, oid)

/* '_' in a Java method name is "_1" in the JNI symbol */
JNIEXPORT jobject JNICALL Java_com_alderel_scsk_AlderelSecKit_priSCSK_1C_1GetCertInfoWithItemNo(
        JNIEnv *env, jclass k, jbyteArray cert, jint item) {
    jclass c; jmethodID m = engine(env, &c, "priSCSK_C_GetCertInfoWithItemNo", "([BI)" S);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, cert, item);
}

FWD_INT(AlderelSecKit, priSCSK_C_VerifyCertWithCertChain, priSCSK_1C_1VerifyCertWithCertChain, "([B[BI)I",
        (JNIEnv *env, jclass k, jbyteArray chain, jbyteArray cert, jint mode), chain, cert, mode)
FWD_INT(AlderelSecKit, priSCSK_C_VerifySignWithCert, priSCSK_1C_1VerifySignWithCert, "([B[B[BI)I",
        (JNIEnv *env, jclass k, jbyteArray cert, jbyteArray data, jbyteArray sign, jint alg), cert, data, sign, alg)

FWD_OBJ(AlderelCryptoDevice, priScskCCi, "(" S ")" S, (JNIEnv *env, jobject self, jstring in), in)

JNIEXPORT jint JNICALL Java_com_alderel_scsk_AlderelCryptoDevice_priGetSDKVesion(JNIEnv *env, jobject self) {
    jclass c; jmethodID m = engine(env, &c, "priGetSDKVesion", "()I");
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m);
}
