/*
 * Stand-in for the native sound-wave codec (libenvoice / libdevoice), which no registry serves.
 * A plain tone code: 48 kHz mono 16-bit PCM; a start tone, then one tone per digit of the text
 * (each followed by a short silence), then an end tone. Digit d sounds at 1000 + 200 * d Hz.
 */
#ifndef VOICECODEC_H
#define VOICECODEC_H

#define VC_RATE 48000
#define VC_MARK_SAMPLES (VC_RATE / 10)      /* 100 ms start and end tones */
#define VC_TONE_SAMPLES (VC_RATE / 25)      /* 40 ms a digit */
#define VC_GAP_SAMPLES (VC_RATE / 100)      /* 10 ms of silence after each tone */
#define VC_START_HZ 3400.0
#define VC_END_HZ 3800.0

static double vc_digit_hz(int digit) {
    return 1000.0 + 200.0 * digit;
}

#endif
