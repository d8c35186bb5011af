/*
 * Stand-in for the native signer library hello-jni, which can't be had here.
 * It binds com.valtaren.b.ac / com.valtaren.b.ab and signs in a plain way:
 * the signature is a 64-bit FNV-1a hash of the bytes given (for ab, of a random
 * number followed by the request). The battle server stand-in does not check it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

static uint64_t fnv1a(uint64_t h, const jbyte *data, jsize len) {
    for (jsize i = 0; i < len; i++) {
        h ^= (uint8_t) data[i];
        h *= 1099511628211ULL;
    }
    return h;
}

static uint64_t hash_array(JNIEnv *env, uint64_t h, jbyteArray bytes) {
    if (bytes == NULL) return h;
    jsize len = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    h = fnv1a(h, data, len);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return h;
}

JNIEXPORT jbyteArray JNICALL
Java_com_valtaren_b_ac(JNIEnv *env, jobject self, jobject context, jbyteArray key) {
    uint64_t h = hash_array(env, 14695981039346656037ULL, key);
    jbyte out[8];
    for (int i = 0; i < 8; i++) out[i] = (jbyte) (h >> (56 - 8 * i));
    jbyteArray result = (*env)->NewByteArray(env, 8);
    (*env)->SetByteArrayRegion(env, result, 0, 8, out);
    return result;
}

JNIEXPORT jobject JNICALL
Java_com_valtaren_b_ab(JNIEnv *env, jobject self, jobject context, jbyteArray request) {
    static int seeded = 0;
    if (!seeded) { srand((unsigned) time(NULL)); seeded = 1; }
    jint randnum = rand();
    jbyte seed[4] = { (jbyte) (randnum >> 24), (jbyte) (randnum >> 16), (jbyte) (randnum >> 8), (jbyte) randnum };
    uint64_t h = hash_array(env, fnv1a(14695981039346656037ULL, seed, 4), request);
    char hex[17];
    snprintf(hex, sizeof hex, "%016llx", (unsigned long long) h);
    jclass cls = (*env)->FindClass(env, "com/valtaren/SigData");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    return (*env)->NewObject(env, cls, ctor, randnum, (*env)->NewStringUTF(env, hex));
}
