/*
 * Stand-in for the native sound-wave decoder libdevoice (see voicecodec.h): collects PCM input,
 * finds the start tone, reads one digit per tone slot and ends at the end tone. Status 0 while
 * listening, 1 once the end tone was heard.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include "voicecodec.h"

static short *samples;
static long count, capacity;
static char result[4096];
static int status;

/* Power of one frequency over n samples (Goertzel). */
static double power(const short *s, int n, double hz) {
    double k = 2.0 * cos(2.0 * M_PI * hz / VC_RATE), s1 = 0, s2 = 0;
    for (int i = 0; i < n; i++) {
        double s0 = s[i] + k * s1 - s2;
        s2 = s1;
        s1 = s0;
    }
    return s1 * s1 + s2 * s2 - k * s1 * s2;
}

/* The strongest of the digit and end tones in a window: 0-9 a digit, 10 the end tone, -1 silence. */
static int strongest(const short *s, int n) {
    int best = -1;
    double bestPower = 1e9 * n;
    for (int d = 0; d <= 10; d++) {
        double p = power(s, n, d == 10 ? VC_END_HZ : vc_digit_hz(d));
        if (p > bestPower) {
            bestPower = p;
            best = d;
        }
    }
    return best;
}

static void decode(void) {
    int window = VC_RATE / 100;
    long start = -1;
    for (long i = 0; i + window <= count; i += window / 2) {
        if (power(samples + i, window, VC_START_HZ) > 1e9 * window) {
            start = i;
            break;
        }
    }
    if (start < 0) {
        return;
    }
    /* the tone may begin inside that window: its first loud sample is where it begins */
    long from = start > window ? start - window : 0;
    for (start = from; start < count && abs(samples[start]) < 1000; start++) {
    }
    int len = 0;
    long slot = VC_TONE_SAMPLES + VC_GAP_SAMPLES;
    for (long at = start + VC_MARK_SAMPLES; at + VC_TONE_SAMPLES <= count && len < (int) sizeof(result) - 1; at += slot) {
        int d = strongest(samples + at + VC_TONE_SAMPLES / 4, VC_TONE_SAMPLES / 2);
        if (d == 10) {
            result[len] = 0;
            status = 1;
            return;
        }
        if (d < 0) {
            return;
        }
        result[len++] = (char) ('0' + d);
    }
}

JNIEXPORT jint JNICALL Java_com_nordatra_lib_voicecodec_VoiceReceiver_decode_1init(JNIEnv *env, jclass cls) {
    free(samples);
    samples = NULL;
    count = capacity = 0;
    result[0] = 0;
    status = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_nordatra_lib_voicecodec_VoiceReceiver_decode_1input(JNIEnv *env, jclass cls,
                                                                                    jbyteArray data, jint size) {
    if (count + size / 2 > capacity) {
        capacity = (count + size / 2) * 2;
        samples = realloc(samples, capacity * sizeof(short));
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    for (int i = 0; i + 1 < size; i += 2) {
        samples[count++] = (short) ((unsigned char) bytes[i] | ((unsigned char) bytes[i + 1] << 8));
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (status == 0) {
        decode();
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_nordatra_lib_voicecodec_VoiceReceiver_decode_1status(JNIEnv *env, jclass cls) {
    return status;
}

JNIEXPORT jstring JNICALL Java_com_nordatra_lib_voicecodec_VoiceReceiver_decode_1result(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, status > 0 ? result : "");
}

JNIEXPORT jint JNICALL Java_com_nordatra_lib_voicecodec_VoiceReceiver_decode_1clean(JNIEnv *env, jclass cls) {
    return Java_com_nordatra_lib_voicecodec_VoiceReceiver_decode_1init(env, cls);
}
