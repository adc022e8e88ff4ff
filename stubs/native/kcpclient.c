/*
 * Stand-in for libkcpclient (the KCP client behind com.tencent.cloudgamesdk.kcp.KCP), which is not
 * here. Its transport is its own: UDP datagrams whose first byte is the kind
 *   'C' connect (client -> server), 'A' accepted (server -> client),
 *   'D' data follows (one or more whole messages), 'F' close (either way).
 * A thread per connection calls back KCP.kcpCallback(int type, byte[] msg) with the codes the Java
 * side expects: 0 connected, 1 connect failed, 2 disconnected, 3 received message, 4 receive
 * timeout, 5 traffic in kB/s as text.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define MAX_DGRAM 65536
#define CONNECT_MS 3000
#define IDLE_MS 10000
#define TICK_MS 200

struct kcp {
    int fd;
    volatile int stop;
    jobject self;
    jmethodID callback;
};

static JavaVM *jvm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

static void call(JNIEnv *env, struct kcp *k, int type, const char *data, int len) {
    jbyteArray msg = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, msg, 0, len, (const jbyte *) data);
    (*env)->CallVoidMethod(env, k->self, k->callback, type, msg);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, msg);
}

static void call_text(JNIEnv *env, struct kcp *k, int type, const char *text) {
    call(env, k, type, text, (int) strlen(text));
}

static long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000L + tv.tv_usec / 1000;
}

static void *run(void *arg) {
    struct kcp *k = arg;
    JNIEnv *env;
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    static char buf[MAX_DGRAM];
    int connected = 0, waited = 0, idle = 0;
    long bytes = 0, last = now_ms();
    while (!k->stop) {
        if (!connected) {
            if (waited >= CONNECT_MS) {
                call_text(env, k, 1, "connect timeout");
                break;
            }
            send(k->fd, "C", 1, 0);
        }
        ssize_t n = recv(k->fd, buf, sizeof buf, 0);
        if (k->stop) break;
        if (n <= 0) {
            if (!connected) { waited += TICK_MS; continue; }
            idle += TICK_MS;
            if (idle >= IDLE_MS) { call_text(env, k, 4, "recv timeout"); break; }
        } else if (buf[0] == 'A' && !connected) {
            connected = 1;
            call_text(env, k, 0, "connected");
        } else if (buf[0] == 'D' && connected) {
            idle = 0;
            bytes += n - 1;
            call(env, k, 3, buf + 1, (int) n - 1);
        } else if (buf[0] == 'F') {
            call_text(env, k, 2, "closed by server");
            break;
        }
        if (connected && now_ms() - last >= 2000) {
            char text[32];
            snprintf(text, sizeof text, "%.1f", bytes / (double) (now_ms() - last));
            call_text(env, k, 5, text);
            last = now_ms();
            bytes = 0;
        }
    }
    if (k->stop) {
        send(k->fd, "F", 1, 0);
        call_text(env, k, 2, "stopped");
    }
    int fd = k->fd;
    k->fd = -1;
    close(fd);
    (*env)->DeleteGlobalRef(env, k->self);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;   /* the struct stays allocated: a late kcpSend/kcpStop may still read it */
}

JNIEXPORT jlong JNICALL Java_com_tencent_cloudgamesdk_kcp_KCP_kcpNew(JNIEnv *env, jobject self) {
    struct kcp *k = calloc(1, sizeof *k);
    k->fd = -1;
    return (jlong) (intptr_t) k;
}

JNIEXPORT jint JNICALL Java_com_tencent_cloudgamesdk_kcp_KCP_kcpConnect(JNIEnv *env, jobject self, jlong h,
                                                                    jstring ip, jint port) {
    struct kcp *k = (struct kcp *) (intptr_t) h;
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    struct sockaddr_in addr = {0};
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short) port);
    int ok = inet_pton(AF_INET, host, &addr.sin_addr) == 1;
    (*env)->ReleaseStringUTFChars(env, ip, host);
    k->self = (*env)->NewGlobalRef(env, self);
    k->callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "kcpCallback", "(I[B)V");
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    struct timeval tv = {0, TICK_MS * 1000};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    if (!ok || connect(fd, (struct sockaddr *) &addr, sizeof addr) != 0) {
        close(fd);
        call_text(env, k, 1, "bad address");
        (*env)->DeleteGlobalRef(env, k->self);
        return -1;
    }
    k->fd = fd;
    pthread_t thread;
    pthread_create(&thread, NULL, run, k);
    pthread_detach(thread);
    return 0;
}

JNIEXPORT void JNICALL Java_com_tencent_cloudgamesdk_kcp_KCP_kcpSend(JNIEnv *env, jobject self, jlong h,
                                                                 jbyteArray buf, jint len) {
    struct kcp *k = (struct kcp *) (intptr_t) h;
    if (k->fd < 0 || k->stop || len <= 0 || len >= MAX_DGRAM) return;
    char *out = malloc((size_t) len + 1);
    out[0] = 'D';
    (*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) out + 1);
    send(k->fd, out, (size_t) len + 1, 0);
    free(out);
}

JNIEXPORT void JNICALL Java_com_tencent_cloudgamesdk_kcp_KCP_kcpStop(JNIEnv *env, jobject self, jlong h) {
    ((struct kcp *) (intptr_t) h)->stop = 1;
}

JNIEXPORT jstring JNICALL Java_com_tencent_cloudgamesdk_kcp_KCP_stringFromJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "kcpclient stand-in");
}

JNIEXPORT jstring JNICALL Java_com_tencent_cloudgamesdk_kcp_KCP_getStringFromCpp(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "kcpclient stand-in");
}
