/*
 * Stand-in for libcubeXTest (the CubeX data VPN of com.uw.cubex.CubeXTest). No traffic is
 * captured or sent: it keeps the session's state so the Java side runs. Each mark or extra the
 * app sends adds a record to the cache (sent at once unless sending was stopped) and moves the
 * data time to the seconds since start.
 */
#include <jni.h>
#include <pthread.h>
#include <time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized, started, stopSending;
static int cached, sent;
static double startTime, dataTime;

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void record(int bytes) {
    pthread_mutex_lock(&lock);
    if (started) {
        cached += bytes;
        if (!stopSending) sent = cached;
        dataTime = now() - startTime;
    }
    pthread_mutex_unlock(&lock);
}

#define F(name) Java_com_uw_cubex_CubeXTest_##name

JNIEXPORT jint JNICALL F(jniInit)(JNIEnv *env, jclass c) { initialized = 1; return 0; }
JNIEXPORT jint JNICALL F(jniDestroy)(JNIEnv *env, jclass c) { initialized = started = 0; return 0; }

JNIEXPORT jint JNICALL F(jniStart)(JNIEnv *env, jclass c, jstring path) {
    if (!initialized) return -1;
    pthread_mutex_lock(&lock);
    started = 1; stopSending = 0; cached = sent = 0; dataTime = 0; startTime = now();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL F(jniStop)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    started = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL F(jniSendCmdStart)(JNIEnv *env, jclass c) { record(16); return started ? 0 : -1; }
JNIEXPORT jint JNICALL F(jniSendMark)(JNIEnv *env, jclass c) { record(16); return started ? 0 : -1; }
JNIEXPORT jint JNICALL F(jniSendExtra)(JNIEnv *env, jclass c, jdouble up, jdouble down, jint cubex, jint estimate) {
    record(32); return started ? 0 : -1;
}
JNIEXPORT jint JNICALL F(jniCacheDataSize)(JNIEnv *env, jclass c) { return cached; }
JNIEXPORT jint JNICALL F(jniSendedCacheDataSize)(JNIEnv *env, jclass c) { return sent; }
JNIEXPORT jdouble JNICALL F(jniLastDataTime)(JNIEnv *env, jclass c) { return dataTime; }
JNIEXPORT jint JNICALL F(jniLastResult)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT void JNICALL F(jniStopSendCacheData)(JNIEnv *env, jclass c) { stopSending = 1; }


/* Session details the real library sends with its data; nothing here reads them. */
#define IGNORE_STRING(name) JNIEXPORT void JNICALL F(name)(JNIEnv *env, jclass c, jstring s) {}
#define IGNORE_INT(name) JNIEXPORT void JNICALL F(name)(JNIEnv *env, jclass c, jint v) {}
IGNORE_STRING(jniSetPackageName)
IGNORE_STRING(jniSetAppVersion)
IGNORE_STRING(jniSetGameVersion)
IGNORE_STRING(jniSetUserType)
IGNORE_STRING(jniSetUserName)
IGNORE_STRING(jniSetMachineBrand)
IGNORE_STRING(jniSetMachineOS)
IGNORE_STRING(jniSetMachineType)
IGNORE_STRING(jniSetUploadURL)
IGNORE_STRING(jniSetGameName)
IGNORE_INT(jniSetTestID)
IGNORE_INT(jniSetMachineCpuKernelNum)
IGNORE_INT(jniSetMachineCpuFrequency)
IGNORE_INT(jniSetMachineRam)
JNIEXPORT void JNICALL F(jniSetBefore5D6)(JNIEnv *env, jclass c, jboolean b) {}
