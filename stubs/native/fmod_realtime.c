/*
 * Stand-in for libfmod_realtime.so, RealtimeActivity's native side over FMOD. FMOD is not
 * rebuilt: cBegin answers false (this stand-in cannot capture audio itself), so the activity
 * reads the microphone and hands each buffer to cUpdate, which takes it between cBegin and cEnd.
 */
#include <jni.h>
#include <stdio.h>

static int debug = 0;
static int running = 0;
static long samples = 0;

JNIEXPORT jboolean JNICALL Java_com_garravo_vhangeyourvoice_activities_RealtimeActivity_cBegin(
        JNIEnv *env, jobject self, jint frameSizeMs, jint sampleRate, jint channelCount, jint recording) {
    running = 1;
    samples = 0;
    if (debug)
        fprintf(stderr, "fmod_realtime: begin %d ms frames at %d Hz, %d channel(s)\n", frameSizeMs, sampleRate, channelCount);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_garravo_vhangeyourvoice_activities_RealtimeActivity_cEnd(JNIEnv *env, jobject self) {
    if (debug)
        fprintf(stderr, "fmod_realtime: end after %ld samples\n", samples);
    running = 0;
}

JNIEXPORT void JNICALL Java_com_garravo_vhangeyourvoice_activities_RealtimeActivity_cUpdate(
        JNIEnv *env, jobject self, jshortArray buffer, jint length) {
    if (!running || buffer == NULL || length <= 0)
        return;
    jsize size = (*env)->GetArrayLength(env, buffer);
    samples += length < size ? length : size;
}

JNIEXPORT void JNICALL Java_com_garravo_vhangeyourvoice_activities_RealtimeActivity_cSetDebug(
        JNIEnv *env, jobject self, jboolean debugState) {
    debug = debugState ? 1 : 0;
}
