/* Stand-in for libnative-lib.so, the native library of Crypto.key(). It hands back this machine's
 * setting NATIVE_KEY (pom.xml, property native.key): the body key encrypted by AESHelper with the
 * seed that utils/Init reads. */
#include <jni.h>

#ifndef NATIVE_KEY
#error "build with -DNATIVE_KEY=\"...\""
#endif

JNIEXPORT jstring JNICALL Java_com_tortavia_rozonline_aes_Crypto_key(JNIEnv *env, jclass cls) {
    (void) cls;
    return (*env)->NewStringUTF(env, NATIVE_KEY);
}
