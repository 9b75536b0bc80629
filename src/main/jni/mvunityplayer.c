/*
 * Bodies of the native methods of MvUnityPlayerActivity and MvUnityPlayerActivity$1, bound by
 * JNI's names. Constants and fields are read from the Java classes by name.
 */
#include <jni.h>

#define ACTIVITY "com/mv/dreadcells/MvUnityPlayerActivity"
#define FUNC(name) Java_com_mv_dreadcells_MvUnityPlayerActivity_##name

/* Android's values, as javac would inline them. */
#define TIRAMISU 33
#define PRIORITY_DEFAULT 0
#define SOURCE_UNKNOWN 0
#define SOURCE_GAMEPAD 0x00000401
#define SOURCE_JOYSTICK 0x01000010
#define KEYBOARD_TYPE_ALPHABETIC 2
#define KEYCODE_DPAD_UP 19
#define KEYCODE_DPAD_CENTER 23

static jclass activityClass(JNIEnv *env)
{
	return (*env)->FindClass(env, ACTIVITY);
}

static jfieldID staticField(JNIEnv *env, jclass cls, const char *name, const char *sig)
{
	return (*env)->GetStaticFieldID(env, cls, name, sig);
}

static jobject constant(JNIEnv *env, const char *name)
{
	jclass cls = activityClass(env);
	return (*env)->GetStaticObjectField(env, cls, staticField(env, cls, name, "Ljava/lang/String;"));
}

static jmethodID method(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

static jint intOf(JNIEnv *env, jobject obj, const char *getter)
{
	return (*env)->CallIntMethod(env, obj, method(env, obj, getter, "()I"));
}

static jobject deviceOf(JNIEnv *env, jobject event)
{
	return (*env)->CallObjectMethod(env, event, method(env, event, "getDevice", "()Landroid/view/InputDevice;"));
}

static jint staticInt(JNIEnv *env, jclass cls, const char *name)
{
	return (*env)->GetStaticIntField(env, cls, staticField(env, cls, name, "I"));
}

static void setStaticInt(JNIEnv *env, jclass cls, const char *name, jint value)
{
	(*env)->SetStaticIntField(env, cls, staticField(env, cls, name, "I"), value);
}

static jlong uptimeMillis(JNIEnv *env)
{
	jclass clock = (*env)->FindClass(env, "android/os/SystemClock");
	return (*env)->CallStaticLongMethod(env, clock, (*env)->GetStaticMethodID(env, clock, "uptimeMillis", "()J"));
}

/* Calls a static method of MvInputSdkBridge. */
static void callBridge(JNIEnv *env, const char *name, const char *sig, jobject arg)
{
	jclass bridge = (*env)->FindClass(env, "com/mv/dreadcells/MvInputSdkBridge");
	(*env)->CallStaticVoidMethod(env, bridge, (*env)->GetStaticMethodID(env, bridge, name, sig), arg);
}

/* The UnityPlayerActivity method that the override replaces. */
static jmethodID unityMethod(JNIEnv *env, jclass *unity, const char *name, const char *sig)
{
	*unity = (*env)->GetSuperclass(env, activityClass(env));
	return (*env)->GetMethodID(env, *unity, name, sig);
}

static jobject backDispatcher(JNIEnv *env, jobject thiz)
{
	return (*env)->CallObjectMethod(env, thiz, method(env, thiz, "getOnBackInvokedDispatcher", "()Landroid/window/OnBackInvokedDispatcher;"));
}

static jfieldID backCallbackField(JNIEnv *env)
{
	return (*env)->GetFieldID(env, activityClass(env), "mBackCallback", "Landroid/window/OnBackInvokedCallback;");
}

JNIEXPORT jint JNICALL FUNC(getLastKeyEventKeyCode)(JNIEnv *env, jclass cls)
{
	return staticInt(env, cls, "sLastKeyEventKeyCode");
}

JNIEXPORT jboolean JNICALL FUNC(isLastKeyEventGamepadLike)(JNIEnv *env, jclass cls)
{
	return (*env)->GetStaticBooleanField(env, cls, staticField(env, cls, "sLastKeyEventGamepadLike", "Z"));
}

JNIEXPORT jlong JNICALL FUNC(getLastKeyEventUptimeMillis)(JNIEnv *env, jclass cls)
{
	return (*env)->GetStaticLongField(env, cls, staticField(env, cls, "sLastKeyEventUptimeMillis", "J"));
}

JNIEXPORT jboolean JNICALL FUNC(isLastKeyEventGamepadLikeRecent)(JNIEnv *env, jclass cls, jlong thresholdMillis)
{
	return FUNC(isLastKeyEventGamepadLike)(env, cls)
		&& uptimeMillis(env) - FUNC(getLastKeyEventUptimeMillis)(env, cls) <= thresholdMillis;
}

JNIEXPORT jint JNICALL FUNC(getLastKeyEventDeviceId)(JNIEnv *env, jclass cls)
{
	return staticInt(env, cls, "sLastKeyEventDeviceId");
}

JNIEXPORT jint JNICALL FUNC(getLastKeyEventSource)(JNIEnv *env, jclass cls)
{
	return staticInt(env, cls, "sLastKeyEventSource");
}

JNIEXPORT jint JNICALL FUNC(getLastKeyEventAction)(JNIEnv *env, jclass cls)
{
	return staticInt(env, cls, "sLastKeyEventAction");
}

JNIEXPORT jint JNICALL FUNC(getLastKeyEventDeviceSources)(JNIEnv *env, jclass cls)
{
	return staticInt(env, cls, "sLastKeyEventDeviceSources");
}

JNIEXPORT jboolean JNICALL FUNC(isAndroidPcLikeDevice)(JNIEnv *env, jobject thiz)
{
	static const char *const features[] = {"FEATURE_PC", "FEATURE_CHROMEOS_ARC", "FEATURE_CHROMEOS_ARC_DEVICE_MANAGEMENT", "FEATURE_ANDROID_PC"};
	jobject packageManager = (*env)->CallObjectMethod(env, thiz, method(env, thiz, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
	jmethodID hasSystemFeature = method(env, packageManager, "hasSystemFeature", "(Ljava/lang/String;)Z");
	for (int i = 0; i < 4; ++i) {
		if ((*env)->CallBooleanMethod(env, packageManager, hasSystemFeature, constant(env, features[i]))) {
			return JNI_TRUE;
		}
	}
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FUNC(isGamepadLikeSource)(JNIEnv *env, jclass cls, jint source)
{
	return (source & SOURCE_GAMEPAD) == SOURCE_GAMEPAD || (source & SOURCE_JOYSTICK) == SOURCE_JOYSTICK;
}

JNIEXPORT jboolean JNICALL FUNC(isGamepadLikeKeyCode)(JNIEnv *env, jclass cls, jobject event)
{
	jclass keyEvent = (*env)->FindClass(env, "android/view/KeyEvent");
	jint keyCode = intOf(env, event, "getKeyCode");
	return (*env)->CallStaticBooleanMethod(env, keyEvent, (*env)->GetStaticMethodID(env, keyEvent, "isGamepadButton", "(I)Z"), keyCode)
		|| (keyCode >= KEYCODE_DPAD_UP && keyCode <= KEYCODE_DPAD_CENTER);
}

JNIEXPORT jboolean JNICALL FUNC(isNonAlphabeticInputDevice)(JNIEnv *env, jclass cls, jobject event)
{
	jobject device = deviceOf(env, event);
	return device != NULL && intOf(env, device, "getKeyboardType") != KEYBOARD_TYPE_ALPHABETIC;
}

JNIEXPORT void JNICALL FUNC(recordKeyEventSource)(JNIEnv *env, jclass cls, jobject event)
{
	if (event == NULL) {
		return;
	}

	jint source = intOf(env, event, "getSource");
	jobject device = deviceOf(env, event);
	jboolean gamepadLike = FUNC(isGamepadLikeSource)(env, cls, source)
		|| (FUNC(isGamepadLikeKeyCode)(env, cls, event) && FUNC(isNonAlphabeticInputDevice)(env, cls, event));
	setStaticInt(env, cls, "sLastKeyEventKeyCode", intOf(env, event, "getKeyCode"));
	setStaticInt(env, cls, "sLastKeyEventDeviceId", intOf(env, event, "getDeviceId"));
	setStaticInt(env, cls, "sLastKeyEventSource", source);
	setStaticInt(env, cls, "sLastKeyEventAction", intOf(env, event, "getAction"));
	setStaticInt(env, cls, "sLastKeyEventDeviceSources", device == NULL ? SOURCE_UNKNOWN : intOf(env, device, "getSources"));
	(*env)->SetStaticLongField(env, cls, staticField(env, cls, "sLastKeyEventUptimeMillis", "J"), uptimeMillis(env));
	(*env)->SetStaticBooleanField(env, cls, staticField(env, cls, "sLastKeyEventGamepadLike", "Z"), gamepadLike);
}

JNIEXPORT void JNICALL FUNC(debugLog)(JNIEnv *env, jobject thiz, jstring message)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jobject prefix = constant(env, "LOG_PREFIX");
	jobject text = (*env)->CallObjectMethod(env, prefix, method(env, prefix, "concat", "(Ljava/lang/String;)Ljava/lang/String;"), message);
	(*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I"), constant(env, "TAG"), text);
}

static void debugLogText(JNIEnv *env, jobject thiz, const char *message)
{
	FUNC(debugLog)(env, thiz, (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL FUNC(registerBackCallback)(JNIEnv *env, jobject thiz)
{
	jclass version = (*env)->FindClass(env, "android/os/Build$VERSION");
	if ((*env)->GetStaticIntField(env, version, (*env)->GetStaticFieldID(env, version, "SDK_INT", "I")) < TIRAMISU) {
		return;
	}

	jclass callbackClass = (*env)->FindClass(env, "com/mv/dreadcells/MvUnityPlayerActivity$1");
	jobject callback = (*env)->NewObject(env, callbackClass, (*env)->GetMethodID(env, callbackClass, "<init>", "(L" ACTIVITY ";)V"), thiz);
	(*env)->SetObjectField(env, thiz, backCallbackField(env), callback);
	jobject dispatcher = backDispatcher(env, thiz);
	(*env)->CallVoidMethod(env, dispatcher, method(env, dispatcher, "registerOnBackInvokedCallback", "(ILandroid/window/OnBackInvokedCallback;)V"), PRIORITY_DEFAULT, callback);
}

JNIEXPORT void JNICALL FUNC(onCreate)(JNIEnv *env, jobject thiz, jobject savedInstanceState)
{
	jclass unity;
	jmethodID onCreate = unityMethod(env, &unity, "onCreate", "(Landroid/os/Bundle;)V");
	(*env)->CallNonvirtualVoidMethod(env, thiz, unity, onCreate, savedInstanceState);
	jboolean androidPc = FUNC(isAndroidPcLikeDevice)(env, thiz);
	(*env)->SetBooleanField(env, thiz, (*env)->GetFieldID(env, activityClass(env), "mIsAndroidPc", "Z"), androidPc);
	debugLogText(env, thiz, androidPc ? "onCreate: Android PC-like device" : "onCreate: smartphone");
	FUNC(registerBackCallback)(env, thiz);
	if (androidPc) {
		callBridge(env, "initialize", "(Landroid/app/Activity;)V", thiz);
	}
}

JNIEXPORT void JNICALL FUNC(onDestroy)(JNIEnv *env, jobject thiz)
{
	jobject callback = (*env)->GetObjectField(env, thiz, backCallbackField(env));
	if (callback != NULL) {
		jobject dispatcher = backDispatcher(env, thiz);
		(*env)->CallVoidMethod(env, dispatcher, method(env, dispatcher, "unregisterOnBackInvokedCallback", "(Landroid/window/OnBackInvokedCallback;)V"), callback);
		(*env)->SetObjectField(env, thiz, backCallbackField(env), NULL);
	}
	callBridge(env, "clear", "()V", NULL);
	jclass unity;
	jmethodID onDestroy = unityMethod(env, &unity, "onDestroy", "()V");
	(*env)->CallNonvirtualVoidMethod(env, thiz, unity, onDestroy);
}

JNIEXPORT void JNICALL FUNC(sendBackToUnity)(JNIEnv *env, jobject thiz)
{
	debugLogText(env, thiz, "sendBackToUnity");
	jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
	jmethodID send = (*env)->GetStaticMethodID(env, player, "UnitySendMessage", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, player, send, constant(env, "UNITY_RECEIVER"), constant(env, "UNITY_BACK_METHOD"), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT void JNICALL FUNC(onBackPressed)(JNIEnv *env, jobject thiz)
{
	FUNC(sendBackToUnity)(env, thiz);
}

JNIEXPORT jboolean JNICALL FUNC(dispatchKeyEvent)(JNIEnv *env, jobject thiz, jobject event)
{
	FUNC(recordKeyEventSource)(env, activityClass(env), event);
	jclass unity;
	jmethodID dispatchKeyEvent = unityMethod(env, &unity, "dispatchKeyEvent", "(Landroid/view/KeyEvent;)Z");
	return (*env)->CallNonvirtualBooleanMethod(env, thiz, unity, dispatchKeyEvent, event);
}

JNIEXPORT void JNICALL Java_com_mv_dreadcells_MvUnityPlayerActivity_000241_onBackInvoked(JNIEnv *env, jobject thiz)
{
	jobject activity = (*env)->GetObjectField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "this$0", "L" ACTIVITY ";"));
	FUNC(sendBackToUnity)(env, activity);
}
