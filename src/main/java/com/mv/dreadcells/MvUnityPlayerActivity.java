/*
 * Unity player activity whose lifecycle, back handling and key dispatch are implemented as native
 * methods, with only constants and fields declared in Java. The static fields describe the latest
 * key event: device id, source, action, key code, uptime, the device's sources and whether it
 * looked gamepad-like. They are exposed through public static native getters and are volatile, so
 * a read on one thread sees the latest write made on another.
 */
package com.mv.dreadcells;

import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.window.OnBackInvokedCallback;

import com.unity3d.player.UnityPlayerActivity;

import np.dcc.protect.EntryPoint;

public class MvUnityPlayerActivity extends UnityPlayerActivity {
	private static final String TAG = "Unity";
	private static final String LOG_PREFIX = "[MvUnityPlayerActivity] ";
	private static final String FEATURE_PC = "android.hardware.type.pc";
	private static final String FEATURE_CHROMEOS_ARC = "org.chromium.arc";
	private static final String FEATURE_CHROMEOS_ARC_DEVICE_MANAGEMENT = "org.chromium.arc.device_management";
	private static final String FEATURE_ANDROID_PC = "com.google.android.play.feature.HPE_EXPERIENCE";
	private static final String UNITY_RECEIVER = "MvMng_Resident";
	private static final String UNITY_BACK_METHOD = "OnAndroidSmartphoneBack";
	/**
	 * These initial values hold until a key event is recorded; sLastKeyEventSource has no
	 * initializer and starts at 0.
	 */
	private static volatile boolean sLastKeyEventGamepadLike = false;
	private static volatile int sLastKeyEventDeviceId = -1;
	private static volatile int sLastKeyEventSource;
	private static volatile int sLastKeyEventAction = -1;
	private static volatile int sLastKeyEventKeyCode = KeyEvent.KEYCODE_UNKNOWN;
	private static volatile long sLastKeyEventUptimeMillis = 0;
	private static volatile int sLastKeyEventDeviceSources = InputDevice.SOURCE_UNKNOWN;


	/**
	 * No Java method in this class touches these two fields, so they are managed entirely from the
	 * native methods.
	 */
	private boolean mIsAndroidPc = false;
	private OnBackInvokedCallback mBackCallback;

	// ネイティブ実装を登録する
	static {
		EntryPoint.stub(1);
	}

	public static native int getLastKeyEventKeyCode();

	public static native boolean isLastKeyEventGamepadLike();

	public static native boolean isLastKeyEventGamepadLikeRecent(long thresholdMillis);

	public static native int getLastKeyEventDeviceId();

	public static native int getLastKeyEventSource();

	public static native int getLastKeyEventAction();

	public static native int getLastKeyEventDeviceSources();

	public static native long getLastKeyEventUptimeMillis();

	private native boolean isAndroidPcLikeDevice();

	// KeyEvent の入力元を記録する。
	private static native void recordKeyEventSource(KeyEvent event);
	private static native boolean isNonAlphabeticInputDevice(KeyEvent event);

	private static native boolean isGamepadLikeSource(int source);

	private static native boolean isGamepadLikeKeyCode(KeyEvent event);


	@Override protected native void onCreate(Bundle savedInstanceState);
	@Override protected native void onDestroy();

	private native void registerBackCallback();

	@Override public native void onBackPressed();

	@Override public native boolean dispatchKeyEvent(KeyEvent event);

	private native void sendBackToUnity();

	private native void debugLog(String message);
}
