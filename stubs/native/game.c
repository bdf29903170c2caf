/*
 * Stand-in for the native game library libgame (the Cocos2d-x game's C++ side). It holds only the
 * native methods that CYBloodyBomb calls, and each one shows what it receives by writing a line to
 * the Android log under the tag "game" (never to stdout, which is surefire's channel).
 */
#include <jni.h>
#include <stdio.h>

static void show(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_belrinix_BloodyBomb_chanyou_CYBloodyBomb_nativeInit(JNIEnv *env, jobject self, jint channel, jint game) {
    char text[64];
    snprintf(text, sizeof text, "nativeInit channel=%d game=%d", (int) channel, (int) game);
    show(env, text);
}

JNIEXPORT void JNICALL Java_com_belrinix_BloodyBomb_chanyou_CYBloodyBomb_nativeLoginSucceed(JNIEnv *env, jobject self, jstring name, jint id, jstring sign) {
    const char *n = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    const char *s = sign ? (*env)->GetStringUTFChars(env, sign, NULL) : NULL;
    char text[512];
    snprintf(text, sizeof text, "nativeLoginSucceed name=%s id=%d sign=%s", n ? n : "null", (int) id, s ? s : "null");
    if (n) (*env)->ReleaseStringUTFChars(env, name, n);
    if (s) (*env)->ReleaseStringUTFChars(env, sign, s);
    show(env, text);
}

JNIEXPORT void JNICALL Java_com_belrinix_BloodyBomb_chanyou_CYBloodyBomb_nativeLoginFail(JNIEnv *env, jobject self) {
    show(env, "nativeLoginFail");
}

JNIEXPORT void JNICALL Java_com_belrinix_BloodyBomb_chanyou_CYBloodyBomb_nativeChargeSucceed(JNIEnv *env, jobject self) {
    show(env, "nativeChargeSucceed");
}

JNIEXPORT void JNICALL Java_com_belrinix_BloodyBomb_chanyou_CYBloodyBomb_nativeChargeFail(JNIEnv *env, jobject self) {
    show(env, "nativeChargeFail");
}
