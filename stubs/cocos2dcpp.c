/* Stand-in for the native library cocos2dcpp (the cocos2d-x engine and the game's native part are
   not rebuilt): it prints each call that the activity makes with its value. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_norsalio_themeter_naomic_Purchases(JNIEnv *env, jclass cls, jint value)
{
    printf("cocos2dcpp: Purchases(%d)\n", value);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_norsalio_themeter_naomic_GetUUID(JNIEnv *env, jclass cls, jstring msg)
{
    const char *text = (*env)->GetStringUTFChars(env, msg, NULL);
    printf("cocos2dcpp: GetUUID(%s)\n", text);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, msg, text);
}
