/*
 * Stand-in for the native game (libgame.so). The real game runs in a native library; this one
 * holds one JNI function per native method of NumberSpaceActivity, and each logs its name and
 * arguments through android.util.Log under the tag "game", so the host's log shows what the
 * game received. libc++_shared.so, loaded before it, is an empty library built by the pom.
 */
#include <jni.h>
#include <stdio.h>

#define GAME(name) JNIEXPORT void JNICALL Java_com_privoza_number_color_block_NumberSpaceActivity_##name
#define NO_ARGUMENTS(name) GAME(name)(JNIEnv *env, jobject self) { log_call(env, #name "()"); }

static void log_call(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

static void log_string_call(JNIEnv *env, const char *name, jstring argument) {
    const char *value = (*env)->GetStringUTFChars(env, argument, NULL);
    char text[256];
    snprintf(text, sizeof text, "%s(%s)", name, value);
    (*env)->ReleaseStringUTFChars(env, argument, value);
    log_call(env, text);
}

GAME(nativeSetActivity)(JNIEnv *env, jclass type, jobject activity) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    log_string_call(env, "nativeSetActivity", (*env)->CallStaticObjectMethod(env, string, valueOf, activity));
}

NO_ARGUMENTS(nativeClearActivity)
NO_ARGUMENTS(musicResume)
NO_ARGUMENTS(musicPaused)
NO_ARGUMENTS(adFinish)
NO_ARGUMENTS(loadRewardedAd)

GAME(notchDetection)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat width, jfloat height, jboolean have) {
    char text[160];
    snprintf(text, sizeof text, "notchDetection(%g, %g, %g, %g, %s)", x, y, width, height, have ? "true" : "false");
    log_call(env, text);
}

GAME(rechargeGems)(JNIEnv *env, jobject self, jstring productId) {
    log_string_call(env, "rechargeGems", productId);
}
