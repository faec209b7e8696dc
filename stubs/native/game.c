/*
 * Stand-in for the game's native library (libgame.so). The game itself is not in this tree:
 * this library only serves the JNI calls that com.InvokeHelper makes into the game and prints
 * one line per call saying what the game received. It prints through the JVM's System.out
 * (over JNI), so the lines land in the same output as the Java side.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
}

static void sayWith(JNIEnv *env, const char *what, jstring value)
{
	char line[1024];
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	snprintf(line, sizeof(line), "game: %s %s", what, chars ? chars : "(null)");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_DoInit(JNIEnv *env, jclass cls)
{
	say(env, "game: DoInit");
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_GMailToken(JNIEnv *env, jclass cls, jstring token)
{
	sayWith(env, "GMailToken", token);
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_AccountOpError(JNIEnv *env, jclass cls, jstring msg)
{
	sayWith(env, "AccountOpError", msg);
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_onVerifyPurchaseBack(JNIEnv *env, jclass cls, jboolean isSent, jstring sku)
{
	sayWith(env, isSent ? "onVerifyPurchaseBack sent" : "onVerifyPurchaseBack not-sent", sku);
}

/* The check value of a function: a string hash of the library path and function name mixed
 * with the caller's random number, the same for the same inputs. */
JNIEXPORT jint JNICALL Java_com_InvokeHelper_AccountFuc(JNIEnv *env, jclass cls, jstring soPath, jstring funcName, jint rand)
{
	unsigned int hash = 5381;
	jstring parts[2] = { soPath, funcName };
	for (int p = 0; p < 2; p++) {
		if (!parts[p])
			continue;
		const char *chars = (*env)->GetStringUTFChars(env, parts[p], NULL);
		for (const char *c = chars; *c; c++)
			hash = hash * 33 + (unsigned char) *c;
		(*env)->ReleaseStringUTFChars(env, parts[p], chars);
	}
	hash ^= (unsigned int) rand;
	sayWith(env, "AccountFuc", funcName);
	return (jint) hash;
}
