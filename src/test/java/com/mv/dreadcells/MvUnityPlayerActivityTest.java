/*
 * Launches the app's launcher activity under Robolectric and checks what it does through the
 * stubbed Unity player and input-mapping host. The tests cover four things: whether a PC host
 * provider is installed, which depends on the system feature; how back presses are forwarded to
 * Unity instead of finishing; that the activity's back callback is removed on destroy; and the
 * static record of the last key event. UnityPlayer.sMessages is shared static state, so setUp
 * empties it before each test.
 */
package com.mv.dreadcells;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.window.OnBackInvokedCallback;
import android.window.WindowOnBackInvokedDispatcher;

import com.google.android.libraries.play.games.inputmapping.Input;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MvUnityPlayerActivityTest {
	/**
	 * The exact message one back press should produce: the target object, the method and an empty
	 * argument.
	 */
	private static final String[] BACK_MESSAGE = {"MvMng_Resident", "OnAndroidSmartphoneBack", ""};

	/**
	 * Starts the activity that the manifest's launcher entry names, as Android does.
	 */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent's component, so the test follows whatever the
		// manifest declares. setup() then drives the activity through create, start and resume.
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activityClass, intent).setup();
	}

	@Before
	public void setUp() {
		// Without this, messages from an earlier test in the same process would break the exact
		// size checks.
		UnityPlayer.sMessages.clear();
	}

	@Test
	public void launchOnPhoneGivesPcHostNoMap() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		assertTrue(controller.get() instanceof MvUnityPlayerActivity);
		// No PC-like feature is set, so the activity installs no provider and the host sees null.
		assertNull(Input.requestInputMap());
		controller.destroy();
	}

	@Test
	public void launchOnPcLikeDeviceGivesPcHostMapUntilDestroy() throws Exception {
		// The feature makes the device look PC-like. The activity then installs a provider whose
		// map is empty until the bridge sends bindings.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
		ActivityController<? extends Activity> controller = launch();
		assertTrue(Input.requestInputMap().inputGroups().isEmpty());
		controller.destroy();
		assertNull(Input.requestInputMap());
	}

	@Test
	public void backKeySendsBackToUnityWithoutFinishing() throws Exception {
		Activity activity = launch().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A down and an up together give exactly one message, and the activity is not finishing,
		// which shows the default back handling was not run.
		assertEquals(1, UnityPlayer.sMessages.size());
		assertArrayEquals(BACK_MESSAGE, UnityPlayer.sMessages.get(0));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backCallbackSendsBackToUnityUntilDestroy() throws Exception {
		// This turns on Robolectric's back-callback path, so the activity registers its
		// OnBackInvokedCallback.
		ShadowApplication.setEnableOnBackInvokedCallback(true);
		MvUnityPlayerActivity activity = (MvUnityPlayerActivity) launch().get();
		WindowOnBackInvokedDispatcher dispatcher = activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher();
		OnBackInvokedCallback callback = dispatcher.getTopCallback();
		// The name ending in $1 shows that the top callback is the activity's own anonymous one,
		// not a system default.
		assertEquals("com.mv.dreadcells.MvUnityPlayerActivity$1", callback.getClass().getName());
		callback.onBackInvoked();
		assertEquals(1, UnityPlayer.sMessages.size());
		assertArrayEquals(BACK_MESSAGE, UnityPlayer.sMessages.get(0));
		activity.onDestroy();
		// After onDestroy the activity's callback is no longer on top, so destroy unregisters it.
		assertNotSame(callback, dispatcher.getTopCallback());
	}

	private static InputDevice device(int id, int sources, int keyboardType) {
		return InputDeviceBuilder.newBuilder().setId(id).setSources(sources).setKeyboardType(keyboardType).build();
	}

	private static void pressKey(Activity activity, int keyCode, int source, InputDevice device) {
		// Arguments are downTime, eventTime, action, key code, repeat, meta state, device ID, scan
		// code, flags and source. setDevice makes the event return this built device, whose
		// sources and keyboard type the activity records.
		KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, device.getId(), 0, 0, source);
		shadowOf(event).setDevice(device);
		activity.dispatchKeyEvent(event);
	}

	@Test
	public void keyEventsFromGamepadThenKeyboardAreRecordedForUnity() throws Exception {
		Activity activity = launch().get();
		int padSources = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
		pressKey(activity, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD,
			device(7, padSources, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC));
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, MvUnityPlayerActivity.getLastKeyEventKeyCode());
		assertEquals(7, MvUnityPlayerActivity.getLastKeyEventDeviceId());
		assertEquals(InputDevice.SOURCE_GAMEPAD, MvUnityPlayerActivity.getLastKeyEventSource());
		assertEquals(KeyEvent.ACTION_DOWN, MvUnityPlayerActivity.getLastKeyEventAction());
		assertEquals(padSources, MvUnityPlayerActivity.getLastKeyEventDeviceSources());
		// Robolectric's clock stands still until advanced, so the recorded time equals the current
		// uptime.
		assertEquals(SystemClock.uptimeMillis(), MvUnityPlayerActivity.getLastKeyEventUptimeMillis());
		assertTrue(MvUnityPlayerActivity.isLastKeyEventGamepadLike());
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		// The window is inclusive: an event exactly 100 ms old still counts as recent at a limit
		// of 100, but 101 ms does not.
		assertTrue(MvUnityPlayerActivity.isLastKeyEventGamepadLikeRecent(100));
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		assertFalse(MvUnityPlayerActivity.isLastKeyEventGamepadLikeRecent(100));

		pressKey(activity, KeyEvent.KEYCODE_Q, InputDevice.SOURCE_KEYBOARD,
			device(3, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC));
		assertEquals(KeyEvent.KEYCODE_Q, MvUnityPlayerActivity.getLastKeyEventKeyCode());
		assertEquals(3, MvUnityPlayerActivity.getLastKeyEventDeviceId());
		assertEquals(InputDevice.SOURCE_KEYBOARD, MvUnityPlayerActivity.getLastKeyEventSource());
		assertFalse(MvUnityPlayerActivity.isLastKeyEventGamepadLike());
		// The keyboard press replaces the record, so the check is false at once, even though the
		// gamepad press was only 101 ms ago.
		assertFalse(MvUnityPlayerActivity.isLastKeyEventGamepadLikeRecent(100));
	}

	@Test
	public void dpadKeyIsGamepadLikeOnlyFromNonAlphabeticDevice() throws Exception {
		Activity activity = launch().get();
		pressKey(activity, KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_KEYBOARD,
			device(3, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC));
		assertFalse(MvUnityPlayerActivity.isLastKeyEventGamepadLike());
		// Same key and source as before; only the keyboard type differs, and that alone decides
		// the gamepad-like result.
		pressKey(activity, KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_KEYBOARD,
			device(8, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC));
		assertTrue(MvUnityPlayerActivity.isLastKeyEventGamepadLike());
	}
}
