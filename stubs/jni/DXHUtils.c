/*
 * Stand-in for the native library libDXHUtils that com.renrevex.enc.DXHEnc loads
 * (the maker's request-signing library is not in the tree and can't be had).
 * Only the natives the app calls are here: encode (signatureFlag of phoneVerify,
 * NetworkCache) and encode1 (encodeUrl / encodeWithPairs, the "signature" header).
 * Each answers a 64-bit FNV-1a digest as 16 lower-case hex digits:
 *   encode(data)           = digest of data
 *   encode1(ctx, key, kv)  = digest of key, 0x1f, then each entry followed by 0x1f
 *                            (a null array or null entry adds nothing but the separator)
 * Built by android-build.sh with gcc into <build>/native/libDXHUtils.so.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static uint64_t fnv_add(uint64_t h, const char *s) {
    for (; s && *s; s++) {
        h ^= (unsigned char) *s;
        h *= 1099511628211ULL;
    }
    return h;
}

static uint64_t fnv_add_jstring(JNIEnv *env, uint64_t h, jstring js, const char *end) {
    if (js != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, js, NULL);
        h = fnv_add(h, s);
        (*env)->ReleaseStringUTFChars(env, js, s);
    }
    return fnv_add(h, end);
}

static jstring to_hex(JNIEnv *env, uint64_t h) {
    char buf[17];
    snprintf(buf, sizeof buf, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL
Java_com_renrevex_enc_DXHEnc_encode(JNIEnv *env, jclass cls, jstring data) {
    return to_hex(env, fnv_add_jstring(env, 14695981039346656037ULL, data, ""));
}

JNIEXPORT jstring JNICALL
Java_com_renrevex_enc_DXHEnc_encode1(JNIEnv *env, jclass cls, jobject ctx, jstring key, jobjectArray data) {
    uint64_t h = fnv_add_jstring(env, 14695981039346656037ULL, key, "\x1f");
    jsize n = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    for (jsize i = 0; i < n; i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, data, i);
        h = fnv_add_jstring(env, h, item, "\x1f");
        if (item != NULL) {
            (*env)->DeleteLocalRef(env, item);
        }
    }
    return to_hex(env, h);
}
