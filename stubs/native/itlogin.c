/* Stand-in for libitlogin, the IT-login SDK's native library (ITLoginSDK's native methods).
 * It only serves the deprecated login-page openers and checkKey: the pages are not opened and
 * no key is confirmed. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_tencent_itlogin_sdk_ITLoginSDK_checkKey(JNIEnv *env, jclass cls, jstring key) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_tencent_itlogin_sdk_ITLoginSDK_nativeStartActivity(JNIEnv *env, jclass cls, jobject context,
                                                            jint reqCode) {
}

JNIEXPORT void JNICALL
Java_com_tencent_itlogin_sdk_ITLoginSDK_nativeStartActivityWithParams(JNIEnv *env, jclass cls,
                                                                      jobject context, jint reqCode,
                                                                      jstring color, jstring transition) {
}
