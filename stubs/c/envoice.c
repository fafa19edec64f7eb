/*
 * Stand-in for the native sound-wave encoder libenvoice (see voicecodec.h): writes the digit text
 * as a WAV file. Returns 0 on success, 101 for a character that is not a digit, 102 when the file
 * cannot be written.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include "voicecodec.h"

static void put32(FILE *f, uint32_t v) {
    unsigned char b[4] = {v & 0xff, (v >> 8) & 0xff, (v >> 16) & 0xff, (v >> 24) & 0xff};
    fwrite(b, 1, 4, f);
}

static void put16(FILE *f, uint16_t v) {
    unsigned char b[2] = {v & 0xff, (v >> 8) & 0xff};
    fwrite(b, 1, 2, f);
}

static void tone(FILE *f, double hz, int samples) {
    for (int i = 0; i < samples; i++) {
        double fade = i < 240 ? i / 240.0 : (samples - i < 240 ? (samples - i) / 240.0 : 1.0);
        put16(f, (uint16_t) (int16_t) (12000.0 * fade * sin(2.0 * M_PI * hz * i / VC_RATE)));
    }
}

static int encode(const char *text, const char *path) {
    int digits = 0;
    for (const char *c = text; *c; c++, digits++) {
        if (*c < '0' || *c > '9') {
            return 101;
        }
    }
    FILE *f = fopen(path, "wb");
    if (f == NULL) {
        return 102;
    }
    uint32_t data = 2u * (2 * VC_MARK_SAMPLES + digits * (VC_TONE_SAMPLES + VC_GAP_SAMPLES));
    fwrite("RIFF", 1, 4, f);
    put32(f, 36 + data);
    fwrite("WAVEfmt ", 1, 8, f);
    put32(f, 16);
    put16(f, 1);                /* PCM */
    put16(f, 1);                /* mono */
    put32(f, VC_RATE);
    put32(f, VC_RATE * 2);
    put16(f, 2);
    put16(f, 16);
    fwrite("data", 1, 4, f);
    put32(f, data);
    tone(f, VC_START_HZ, VC_MARK_SAMPLES);
    for (const char *c = text; *c; c++) {
        tone(f, vc_digit_hz(*c - '0'), VC_TONE_SAMPLES);
        tone(f, 0.0, VC_GAP_SAMPLES);
    }
    tone(f, VC_END_HZ, VC_MARK_SAMPLES);
    return fclose(f) == 0 ? 0 : 102;
}

JNIEXPORT jint JNICALL Java_com_nordatra_lib_voicecodec_VoiceSender_encode_1str(JNIEnv *env, jclass cls,
                                                                                 jstring str, jstring path) {
    if (str == NULL || path == NULL) {
        return 101;
    }
    const char *cstr = (*env)->GetStringUTFChars(env, str, NULL);
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    int result = encode(cstr, cpath);
    (*env)->ReleaseStringUTFChars(env, str, cstr);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    return result;
}
