/*
 * Stand-in for libcubeXTest.so, the native part of the Unity network-data SDK
 * (com.uw.cubex.CubeXTest). No data is captured or sent: start notes the time, the data time is
 * the seconds since then, results are 0 (no error) and the send cache is always empty.
 */
#include <jni.h>
#include <time.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_uw_cubex_CubeXTest_##name
#define SETTER(name, type) FN(void, name)(JNIEnv *e, jclass c, type v) {}

static time_t started;

FN(jint, jniInit)(JNIEnv *e, jclass c) { return 0; }
FN(jint, jniDestroy)(JNIEnv *e, jclass c) { return 0; }
FN(jint, jniStart)(JNIEnv *e, jclass c, jstring path) { started = time(NULL); return 0; }
FN(jint, jniStop)(JNIEnv *e, jclass c) { started = 0; return 0; }
FN(jint, jniSendCmdStart)(JNIEnv *e, jclass c) { return 0; }
FN(jint, jniSendMark)(JNIEnv *e, jclass c) { return 0; }
FN(jint, jniSendExtra)(JNIEnv *e, jclass c, jdouble up, jdouble down, jint a, jint b) { return 0; }
FN(jint, jniCacheDataSize)(JNIEnv *e, jclass c) { return 0; }
FN(jint, jniSendedCacheDataSize)(JNIEnv *e, jclass c) { return 0; }
FN(jdouble, jniLastDataTime)(JNIEnv *e, jclass c) { return started ? (jdouble) (time(NULL) - started) : 0; }
FN(jint, jniLastResult)(JNIEnv *e, jclass c) { return 0; }
FN(void, jniStopSendCacheData)(JNIEnv *e, jclass c) {}
SETTER(jniSetAppVersion, jstring)
SETTER(jniSetGameVersion, jstring)
SETTER(jniSetPackageName, jstring)
SETTER(jniSetUserType, jstring)
SETTER(jniSetTestID, jint)
SETTER(jniSetUserName, jstring)
SETTER(jniSetMachineBrand, jstring)
SETTER(jniSetMachineOS, jstring)
SETTER(jniSetMachineType, jstring)
SETTER(jniSetMachineCpuKernelNum, jint)
SETTER(jniSetMachineCpuFrequency, jint)
SETTER(jniSetMachineRam, jint)
SETTER(jniSetUploadURL, jstring)
SETTER(jniSetBefore5D6, jboolean)
SETTER(jniSetGameName, jstring)
