/*
 * Stand-in for libbugreport.so, the native part of the TQM crash-report SDK
 * (com.tencent.tqm.bugreport.Native). It keeps the key/values the Java side sets and writes each
 * crash sent to it, with those values and the log file named with it, to crash_report.txt in the
 * directory given to init (the app's bugreport directory, where tqm_app_log.txt also lives).
 * Nothing is uploaded.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_KEYS 32

static char *keys[MAX_KEYS], *values[MAX_KEYS];
static int key_count;
static char *report_dir;
static int enable_log;

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_setKeyValue(JNIEnv *env, jclass c,
        jstring key, jstring value) {
    char *k = dup_string(env, key);
    if (k == NULL) return;
    int i;
    for (i = 0; i < key_count && strcmp(keys[i], k) != 0; i++) {}
    if (i == key_count) {
        if (key_count == MAX_KEYS) { free(k); return; }
        keys[key_count++] = k;
    } else {
        free(k);
        free(values[i]);
    }
    values[i] = dup_string(env, value);
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_init(JNIEnv *env, jclass c,
        jstring path, jboolean log) {
    free(report_dir);
    report_dir = dup_string(env, path);
    enable_log = log;
    if (enable_log) fprintf(stderr, "bugreport: reports go to %s/crash_report.txt\n", report_dir);
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_test(JNIEnv *env, jclass c) {
    if (enable_log) fprintf(stderr, "bugreport: test\n");
}

/* A crash on purpose: handed back to Java as a NullPointerException, so it is reported as such. */
JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_crashNullPointer(JNIEnv *env, jclass c) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "crashNullPointer");
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_crashNullPointerFromJava(JNIEnv *env,
        jclass c) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"),
            "crashNullPointerFromJava");
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_setEnableLog(JNIEnv *env, jclass c,
        jboolean log) {
    enable_log = log;
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_sendCrashStack(JNIEnv *env, jclass c,
        jint style, jstring type, jstring stack, jstring log_data) {
    if (report_dir == NULL) {
        if (enable_log) fprintf(stderr, "bugreport: not initialized, crash dropped\n");
        return;
    }
    char *path = malloc(strlen(report_dir) + sizeof("/crash_report.txt"));
    sprintf(path, "%s/crash_report.txt", report_dir);
    FILE *out = fopen(path, "a");
    free(path);
    if (out == NULL) return;

    char *t = dup_string(env, type), *s = dup_string(env, stack), *l = dup_string(env, log_data);
    fprintf(out, "CRASH_TYPE=%d\nERROR_TYPE=%s\n", (int) style, t ? t : "");
    for (int i = 0; i < key_count; i++) fprintf(out, "%s=%s\n", keys[i], values[i] ? values[i] : "");
    fprintf(out, "ERROR_STACK:\n%s\n", s ? s : "");
    if (l != NULL) {
        fprintf(out, "LOG_FILE=%s\n", l);
        FILE *log = fopen(l, "r");
        if (log != NULL) {
            char buf[4096];
            size_t n;
            while ((n = fread(buf, 1, sizeof buf, log)) > 0) fwrite(buf, 1, n, out);
            fclose(log);
        }
    }
    fprintf(out, "----\n");
    fclose(out);
    free(t); free(s); free(l);
    if (enable_log) fprintf(stderr, "bugreport: crash %d reported\n", (int) style);
}
