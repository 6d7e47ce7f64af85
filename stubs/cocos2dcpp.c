/*
 * Stand-in for the game's native library libcocos2dcpp.so (the cocos2d-x game's C++),
 * which is not in this project. Its two natives are the game's receiving end of a
 * purchase: each writes what the game received to android.util.Log, tag "cocos2dcpp".
 */
#include <jni.h>
#include <stdio.h>

static void logToGame(JNIEnv *env, jstring text) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), text);
}

JNIEXPORT void JNICALL Java_com_cs_EasyGames_SLDS_sendPayCode(JNIEnv *env, jobject self, jstring payCode) {
	const char *code = (*env)->GetStringUTFChars(env, payCode, NULL);
	char text[256];
	snprintf(text, sizeof text, "sendPayCode: %s", code);
	(*env)->ReleaseStringUTFChars(env, payCode, code);
	logToGame(env, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_cs_EasyGames_SLDS_sendGooglePayComplete(JNIEnv *env, jobject self) {
	logToGame(env, (*env)->NewStringUTF(env, "sendGooglePayComplete"));
}
