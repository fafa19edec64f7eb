/*
 * Stand-in for the native crash reporter libbreakpad behind NativeCrash: initNativeCrash only makes
 * sure the dump directory exists. It installs no signal handler and writes no dumps, so nothing
 * native is recorded, and Java crashes go on to Java's own handling.
 */
#include <jni.h>
#include <sys/stat.h>

JNIEXPORT void JNICALL Java_com_nordatra_logservice_exception_NativeCrash_initNativeCrash(JNIEnv *env, jclass cls,
                                                                                          jstring path) {
    const char *dir = path == NULL ? NULL : (*env)->GetStringUTFChars(env, path, NULL);
    if (dir != NULL) {
        mkdir(dir, 0700);
        (*env)->ReleaseStringUTFChars(env, path, dir);
    }
}
