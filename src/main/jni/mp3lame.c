/*
 * JNI glue of LameMp3Encoder over LAME (libmp3lame): encodes the 16-bit PCM data of a WAV file
 * into an MP3 file.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <lame/lame.h>

#define PCM_BUFFER_SAMPLES 8192
#define MP3_BUFFER_BYTES (PCM_BUFFER_SAMPLES * 5 / 4 + 7200)

/* encodeFile results */
#define RESULT_OK 0
#define RESULT_NO_ENCODER 1
#define RESULT_READ_ERROR 2
#define RESULT_WRITE_ERROR 3
#define RESULT_ENCODE_ERROR 4
#define RESULT_CANCELLED 5

static lame_global_flags *encoder = NULL;
static int channels = 1;
static int sampleRate = 44100;
static volatile int cancelled = 0;

JNIEXPORT void JNICALL Java_com_garravo_vhangeyourvoice_LameMp3Encoder_initEncoder(
        JNIEnv *env, jobject self, jint numChannels, jint rate, jint bitRate, jint mode, jint quality) {
    if (encoder != NULL)
        lame_close(encoder);
    encoder = lame_init();
    channels = numChannels;
    sampleRate = rate;
    cancelled = 0;
    lame_set_num_channels(encoder, numChannels);
    lame_set_in_samplerate(encoder, rate);
    lame_set_out_samplerate(encoder, rate);
    lame_set_brate(encoder, bitRate);
    lame_set_mode(encoder, (MPEG_mode) mode);
    lame_set_quality(encoder, quality);
    lame_set_bWriteVbrTag(encoder, 0);
    lame_init_params(encoder);
}

/* Moves the file to the start of the WAV "data" chunk and returns its size, or -1. */
static long find_data_chunk(FILE *file) {
    unsigned char header[12];
    if (fread(header, 1, 12, file) != 12 || memcmp(header, "RIFF", 4) != 0 || memcmp(header + 8, "WAVE", 4) != 0)
        return -1;
    unsigned char chunk[8];
    while (fread(chunk, 1, 8, file) == 8) {
        long size = chunk[4] | (chunk[5] << 8) | (chunk[6] << 16) | ((long) chunk[7] << 24);
        if (memcmp(chunk, "data", 4) == 0)
            return size;
        if (fseek(file, size + (size & 1), SEEK_CUR) != 0)
            return -1;
    }
    return -1;
}

static int encode(FILE *in, long dataBytes, long maxSamples, FILE *out) {
    short pcm[PCM_BUFFER_SAMPLES];
    unsigned char mp3[MP3_BUFFER_BYTES];
    long total = 0;
    long available = dataBytes / 2;
    if (maxSamples > available)
        maxSamples = available;

    while (total < maxSamples) {
        if (cancelled)
            return RESULT_CANCELLED;
        long wanted = maxSamples - total < PCM_BUFFER_SAMPLES ? maxSamples - total : PCM_BUFFER_SAMPLES;
        wanted -= wanted % channels;
        size_t read = fread(pcm, sizeof(short), wanted, in);
        if (read == 0)
            break;
        int written = channels == 1
                ? lame_encode_buffer(encoder, pcm, NULL, (int) read, mp3, MP3_BUFFER_BYTES)
                : lame_encode_buffer_interleaved(encoder, pcm, (int) read / channels, mp3, MP3_BUFFER_BYTES);
        if (written < 0)
            return RESULT_ENCODE_ERROR;
        if (fwrite(mp3, 1, written, out) != (size_t) written)
            return RESULT_WRITE_ERROR;
        total += read;
    }

    int written = lame_encode_flush(encoder, mp3, MP3_BUFFER_BYTES);
    if (written < 0)
        return RESULT_ENCODE_ERROR;
    return fwrite(mp3, 1, written, out) == (size_t) written ? RESULT_OK : RESULT_WRITE_ERROR;
}

JNIEXPORT jint JNICALL Java_com_garravo_vhangeyourvoice_LameMp3Encoder_encodeFile(
        JNIEnv *env, jobject self, jstring sourcePath, jint durationMs, jstring targetPath) {
    if (encoder == NULL)
        return RESULT_NO_ENCODER;

    const char *source = (*env)->GetStringUTFChars(env, sourcePath, NULL);
    const char *target = (*env)->GetStringUTFChars(env, targetPath, NULL);
    int result = RESULT_READ_ERROR;
    FILE *in = fopen(source, "rb");
    long dataBytes = in == NULL ? -1 : find_data_chunk(in);

    if (dataBytes >= 0) {
        FILE *out = fopen(target, "wb");
        if (out == NULL) {
            result = RESULT_WRITE_ERROR;
        } else {
            result = encode(in, dataBytes, (long) durationMs * sampleRate / 1000 * channels, out);
            if (fclose(out) != 0 && result == RESULT_OK)
                result = RESULT_WRITE_ERROR;
            if (result != RESULT_OK)
                remove(target);
        }
    }
    if (in != NULL)
        fclose(in);

    (*env)->ReleaseStringUTFChars(env, sourcePath, source);
    (*env)->ReleaseStringUTFChars(env, targetPath, target);
    return result;
}

JNIEXPORT void JNICALL Java_com_garravo_vhangeyourvoice_LameMp3Encoder_destroyEncoder(JNIEnv *env, jobject self) {
    if (encoder != NULL)
        lame_close(encoder);
    encoder = NULL;
}

JNIEXPORT void JNICALL Java_com_garravo_vhangeyourvoice_LameMp3Encoder_cancel(JNIEnv *env, jobject self) {
    cancelled = 1;
}
