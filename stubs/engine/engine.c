/*
 * Stand-in for the native engine libSpaceShooter (not in this project).
 * Implements each native method the Java layer calls and records every call, in order, with its
 * arguments: each record is printed on System.out and logged through android.util.Log with the
 * tag "Engine", where a test reads it back (Robolectric's ShadowLog).
 * EngineInit and EngineUpdate answer true, EngineUsingOpenSL false. The OpenSL natives hand out a
 * handle per loaded sound and a stream id (>0) per play of a loaded handle, 0 otherwise.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int loadedSounds = 0;
static int lastStream = 0;

static void rec(JNIEnv *e, const char *fmt, ...)
{
	char line[4096];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	pthread_mutex_lock(&lock);
	jstring text = (*e)->NewStringUTF(e, line);
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jobject out = (*e)->GetStaticObjectField(e, sys, (*e)->GetStaticFieldID(e, sys, "out", "Ljava/io/PrintStream;"));
	jclass ps = (*e)->GetObjectClass(e, out);
	(*e)->CallVoidMethod(e, out, (*e)->GetMethodID(e, ps, "println", "(Ljava/lang/String;)V"), text);
	jclass log = (*e)->FindClass(e, "android/util/Log");
	(*e)->CallStaticIntMethod(e, log, (*e)->GetStaticMethodID(e, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
		(*e)->NewStringUTF(e, "Engine"), text);
	pthread_mutex_unlock(&lock);
}

/* Records a call with one string argument. */
static void recs(JNIEnv *e, const char *name, jstring s)
{
	const char *c = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
	rec(e, "%s %s", name, c ? c : "null");
	if (c)
		(*e)->ReleaseStringUTFChars(e, s, c);
}

/* Records a call with two string arguments. */
static void recss(JNIEnv *e, const char *name, jstring a, jstring b)
{
	const char *x = (*e)->GetStringUTFChars(e, a, NULL);
	const char *y = (*e)->GetStringUTFChars(e, b, NULL);
	rec(e, "%s %s %s", name, x, y);
	(*e)->ReleaseStringUTFChars(e, a, x);
	(*e)->ReleaseStringUTFChars(e, b, y);
}

#define FN(cls, name) JNIEXPORT JNICALL Java_com_solderel_##cls##_##name
#define V0(cls, name) void FN(cls, name)(JNIEnv *e, jclass c) { rec(e, #name); }
#define VS(cls, name) void FN(cls, name)(JNIEnv *e, jclass c, jstring s) { recs(e, #name, s); }
#define VI(cls, name) void FN(cls, name)(JNIEnv *e, jclass c, jint i) { rec(e, #name " %d", i); }
#define VSS(cls, name) void FN(cls, name)(JNIEnv *e, jclass c, jstring a, jstring b) { recss(e, #name, a, b); }
#define VZ(cls, name) void FN(cls, name)(JNIEnv *e, jclass c, jboolean z) { rec(e, #name " %s", z ? "true" : "false"); }

jboolean FN(JupiterActivity, EngineInit)(JNIEnv *e, jclass c) { rec(e, "EngineInit"); return JNI_TRUE; }
jboolean FN(JupiterActivity, EngineUsingOpenSL)(JNIEnv *e, jclass c) { rec(e, "EngineUsingOpenSL"); return JNI_FALSE; }
jboolean FN(JupiterActivity, EngineUpdate)(JNIEnv *e, jclass c) { rec(e, "EngineUpdate"); return JNI_TRUE; }
V0(JupiterActivity, EngineShutdown)
void FN(JupiterActivity, EngineSetCurrentDeltaTime)(JNIEnv *e, jclass c, jfloat t) { rec(e, "EngineSetCurrentDeltaTime %g", t); }
V0(JupiterActivity, EngineGraphicContextReset)
V0(JupiterActivity, EngineGraphicFlushContext)
void FN(JupiterActivity, EngineResizeScreen)(JNIEnv *e, jclass c, jint w, jint h) { rec(e, "EngineResizeScreen %d %d", w, h); }
V0(JupiterActivity, EngineAppGotFocus)
V0(JupiterActivity, EngineAppLostFocus)
void FN(JupiterActivity, EngineTouchDown)(JNIEnv *e, jclass c, jint i, jint y, jint x) { rec(e, "EngineTouchDown %d %d %d", i, y, x); }
void FN(JupiterActivity, EngineTouchUp)(JNIEnv *e, jclass c, jint i, jint y, jint x) { rec(e, "EngineTouchUp %d %d %d", i, y, x); }
void FN(JupiterActivity, EngineTouchMove)(JNIEnv *e, jclass c, jint i, jint y, jint x) { rec(e, "EngineTouchMove %d %d %d", i, y, x); }
V0(JupiterActivity, EngineVideoEnded)
V0(JupiterActivity, EngineBatteryLow)
VI(JupiterActivity, EngineKeyUp)
VI(JupiterActivity, EngineKeyDown)
void FN(JupiterActivity, EngineControllerUpdateAxis)(JNIEnv *e, jclass c, jfloat lx, jfloat ly, jfloat rx, jfloat ry, jfloat lt, jfloat rt)
{
	rec(e, "EngineControllerUpdateAxis %g %g %g %g %g %g", lx, ly, rx, ry, lt, rt);
}
V0(JupiterActivity, EngineMuteSound)
V0(JupiterActivity, EngineUnMuteSound)
void FN(JupiterActivity, EngineLocationAcquired)(JNIEnv *e, jclass c, jdouble lat, jdouble lon, jlong t)
{
	rec(e, "EngineLocationAcquired %g %g %lld", lat, lon, (long long)t);
}
V0(JupiterActivity, EngineOpenKeyboard)
V0(JupiterActivity, EngineCloseKeyboard)
VS(JupiterActivity, EnginePurchaseSucceeded)
VS(JupiterActivity, EnginePurchaseFailed)
VS(JupiterActivity, EnginePurchaseAlreadyBought)
VS(JupiterActivity, EnginePurchaseRefund)
VS(JupiterActivity, EnginePurchaseUserCancelled)
V0(JupiterActivity, EngineFacebookDidLogin)
V0(JupiterActivity, EngineFacebookDidLogout)
VZ(JupiterActivity, EngineFacebookDidNotLogin)
VS(JupiterActivity, EngineFacebookSetUsername)
VS(JupiterActivity, EngineFacebookGotUserInfos)
void FN(JupiterActivity, EngineFacebookGotFriendsList)(JNIEnv *e, jclass c, jstring s, jint n)
{
	const char *t = (*e)->GetStringUTFChars(e, s, NULL);
	rec(e, "EngineFacebookGotFriendsList %d %s", n, t);
	(*e)->ReleaseStringUTFChars(e, s, t);
}
VS(JupiterActivity, EngineFacebookGotAchievements)
VS(JupiterActivity, EngineFacebookGotNonAppUserFriendsResponse)
V0(JupiterActivity, EngineFacebookGotNonAppUserFriendsError)
VSS(JupiterActivity, EngineFacebookGotProfilePicUrlResponse)
VS(JupiterActivity, EngineFacebookGotProfilePicUrlError)
VSS(JupiterActivity, EngineFacebookGotFirstNameResponse)
VS(JupiterActivity, EngineFacebookGotFirstNameError)
VZ(JupiterActivity, EngineFacebookGotInviteFriendsResponse)
V0(JupiterActivity, EngineFacebookDialogDidComplete)
VS(JupiterActivity, EngineFacebookDialogDidFailWithError)
VZ(JupiterActivity, EngineFacebookDialogDidNotComplete)
VS(JupiterActivity, EngineFacebookDialogCompleteWithUrl)
VS(JupiterActivity, EngineFacebookDialogDidNotCompleteWithUrl)
VI(JupiterActivity, EngineSponsorPayGotCoinsDelta)
V0(JupiterActivity, EngineSponsorPayRequestCoinError)

VS(GalC2DMessaging, RegistrationSucceeded)
VS(GalC2DMessaging, RegistrationFailed)
VS(GalGCMessaging, RegistrationSucceeded)
VS(GalGCMessaging, RegistrationFailed)
V0(GalGCMessaging, UnregistrationSucceeded)
VS(GalGCMessaging, UnregistrationFailed)

void FN(GalSoundPoolOpenSL, NativeCreateEngine)(JNIEnv *e, jclass c, jint n)
{
	loadedSounds = 0;
	lastStream = 0;
	rec(e, "NativeCreateEngine %d", n);
}
jint FN(GalSoundPoolOpenSL, NativeLoadSound)(JNIEnv *e, jclass c, jstring s)
{
	recs(e, "NativeLoadSound", s);
	return ++loadedSounds;
}
jint FN(GalSoundPoolOpenSL, NativePlaySound)(JNIEnv *e, jclass c, jobject am, jint h, jfloat v)
{
	int stream = (h > 0 && h <= loadedSounds) ? ++lastStream : 0;
	rec(e, "NativePlaySound %d %g %s -> %d", h, v, am ? "assets" : "null", stream);
	return stream;
}
void FN(GalSoundPoolOpenSL, NativeReleaseEngine)(JNIEnv *e, jclass c)
{
	loadedSounds = 0;
	rec(e, "NativeReleaseEngine");
}

jobject FN(HttpRequest, nativeAlloc)(JNIEnv *e, jclass c, jint n)
{
	rec(e, "nativeAlloc %d", n);
	return (*e)->NewDirectByteBuffer(e, malloc(n), n);
}
void FN(HttpRequest, nativeDealloc)(JNIEnv *e, jclass c, jobject b)
{
	rec(e, "nativeDealloc");
	free((*e)->GetDirectBufferAddress(e, b));
}

/* Records each response's id, returnCode, length and body. */
void FN(HttpThread, addNativeResponses)(JNIEnv *e, jclass c, jobjectArray requests)
{
	jsize n = (*e)->GetArrayLength(e, requests);
	for (jsize i = 0; i < n; i++)
	{
		jobject r = (*e)->GetObjectArrayElement(e, requests, i);
		jclass k = (*e)->GetObjectClass(e, r);
		jint id = (*e)->GetIntField(e, r, (*e)->GetFieldID(e, k, "id", "I"));
		jint code = (*e)->GetIntField(e, r, (*e)->GetFieldID(e, k, "returnCode", "I"));
		jint length = (*e)->GetIntField(e, r, (*e)->GetFieldID(e, k, "responseDataLength", "I"));
		jbyteArray data = (*e)->GetObjectField(e, r, (*e)->GetFieldID(e, k, "responseData", "[B"));
		char body[2048] = "";
		if (data)
		{
			jsize m = (*e)->GetArrayLength(e, data);
			if (m > (jsize)sizeof body - 1)
				m = sizeof body - 1;
			(*e)->GetByteArrayRegion(e, data, 0, m, (jbyte *)body);
			body[m] = 0;
		}
		rec(e, "addNativeResponses id=%d returnCode=%d length=%d body=%s", id, code, length, body);
	}
}

/* Records the value; the pointer is only an opaque token here and is never dereferenced. */
void FN(AsynchronousHttpClient, NativeSetAvailableBytes)(JNIEnv *e, jobject self, jlong p, jint n)
{
	rec(e, "NativeSetAvailableBytes %lld %d", (long long)p, n);
}
void FN(AsynchronousHttpClient, Dispose)(JNIEnv *e, jobject self, jlong p)
{
	rec(e, "Dispose %lld", (long long)p);
}
