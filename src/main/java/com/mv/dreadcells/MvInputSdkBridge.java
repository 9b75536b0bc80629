/*
 * Converts a line-based, tab-separated binding payload into an input map for the Play Games Input
 * Mapping SDK. initialize obtains one client per process and registers a single provider.
 * updateInputMap stores a new version and payload on that provider and registers it again; the
 * payload is parsed only when the SDK calls onProvideInputMap. Parsing yields Entry records,
 * buildActions turns each group's entries into actions and skips paths with no known control, and
 * only non-empty Gameplay and UI groups reach the map. clear unregisters the provider and drops
 * both static references, so a later initialize starts over with a new client and a provider
 * holding the default version and an empty payload.
 */
package com.mv.dreadcells;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.InputMappingClient;
import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputIdentifier;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unity から受け取った InputAction 情報を Input Mapping SDK へ適用します。
 * payload は Group<TAB>Action<TAB>UnityPath または Group<TAB>GroupLabel<TAB>Action<TAB>UnityPath の行区切り文字列です。
 */
public final class MvInputSdkBridge {

	private static final String TAG = "Unity";
	private static final String LOG_PREFIX = "[MvInputSdkBridge] ";

	/**
	 * Map and group identifiers share the version with action identifiers, which start at 1000 for
	 * Gameplay and 2000 for UI, so identifiers stay distinct while each group has fewer than 1000
	 * actions.
	 */
	private static final long INPUT_MAP_ID = 0L;

	private static final long GAMEPLAY_GROUP_ID = 1L;

	private static final long UI_GROUP_ID = 2L;

	/**
	 * Set by initialize and reset by clear; a non-null client makes initialize return early.
	 */
	private static InputMappingClient sClient;
	private static MvInputMappingProvider sProvider;

	private MvInputSdkBridge() {
	}

	public static void initialize(Activity activity) {
		if (activity == null) {
			Log.w(TAG, LOG_PREFIX + "initialize skipped: activity is null");
			return;
		}

		// Repeated calls are cheap once a client exists, which lets updateInputMap call initialize
		// every time.
		if (sClient != null) {
			return;
		}

		try {
			sClient = Input.getInputMappingClient(activity);
			if (sProvider == null) {
				sProvider = new MvInputMappingProvider();
			}

			sClient.setInputMappingProvider(sProvider);
			Log.d(TAG, LOG_PREFIX + "initialized");
		}
		catch (Throwable e) {
			Log.w(TAG, LOG_PREFIX + "initialize failed: " + e.getMessage(), e);
		}
	}

	public static void updateInputMap(Activity activity, String version, String payload) {
		initialize(activity);
		// If initialization failed, the update is dropped after the warning already logged.
		if (sClient == null || sProvider == null) {
			return;
		}

		try {
			// Only stores the strings; the actual parsing happens later, on each onProvideInputMap
			// call.
			sProvider.update(version, payload);
			sClient.setInputMappingProvider(sProvider);
			Log.d(TAG, LOG_PREFIX + "input map updated. version=" + version);
		}
		catch (Throwable e) {
			Log.w(TAG, LOG_PREFIX + "updateInputMap failed: " + e.getMessage(), e);
		}
	}

	public static void clear() {
		if (sClient == null) {
			return;
		}

		try {
			sClient.clearInputMappingProvider();
			Log.d(TAG, LOG_PREFIX + "cleared");
		}
		catch (Throwable e) {
			Log.w(TAG, LOG_PREFIX + "clear failed: " + e.getMessage(), e);
		}
		finally {
			sClient = null;
			sProvider = null;
		}
	}

	/**
	 * Keeps entries whose group equals the name exactly, case included, in payload order. serial
	 * advances only for accepted entries, so skipped bindings leave no gaps: Gameplay lines Jump,
	 * <Mouse>/middleButton and Dash give Jump 1000 and Dash 1001, and the middle button is
	 * skipped.
	 */
	private static List<InputAction> buildActions(List<Entry> entries, String group, String version, long baseIdentifier) {
		List<InputAction> actions = new ArrayList<InputAction>();
		long serial = 0;

		for (Entry entry : entries) {
			if (!group.equals(entry.group)) {
				continue;
			}

			InputControls controls = controlsFromUnityPath(entry.path);
			if (controls == null) {
				Log.w(TAG, LOG_PREFIX + "unsupported binding skipped. label=" + entry.label + " path=" + entry.path);
				continue;
			}

			actions.add(InputAction.create(
				entry.label,
				controls,
				InputIdentifier.create(version, baseIdentifier + serial),
				2));
			++serial;
		}

		return actions;
	}

	/**
	 * Splits on \n only; a trailing \r from CRLF text is removed by trim. Limit -1 keeps empty
	 * trailing fields, so "G\tA\t" has three parts and is dropped later for its empty path. Lines
	 * with fewer than three fields are ignored.
	 */
	private static List<Entry> parsePayload(String payload) {
		List<Entry> entries = new ArrayList<Entry>();
		if (isNullOrEmpty(payload)) {
			return entries;
		}

		for (String line : payload.split("\\n")) {
			if (isNullOrEmpty(line)) {
				continue;
			}

			String[] parts = line.split("\\t", -1);
			if (parts.length < 3) {
				continue;
			}

			String group = parts[0].trim();
			String groupLabel;
			String label;
			String unityPath;
			// Four or more fields mean group, group label, action, path, with any extra fields
			// ignored; three fields mean group, action, path. Example:
			// "UI\tMenu\tConfirm\t<Keyboard>/enter" gives group UI labelled Menu.
			if (parts.length >= 4) {
				groupLabel = parts[1].trim();
				label = parts[2].trim();
				unityPath = parts[3].trim();
			}
			else {
				groupLabel = group;
				label = parts[1].trim();
				unityPath = parts[2].trim();
			}

			// An empty label in the four-field form falls back to the group name.
			if (isNullOrEmpty(groupLabel)) {
				groupLabel = group;
			}
			if (isNullOrEmpty(group) || isNullOrEmpty(label) || isNullOrEmpty(unityPath)) {
				continue;
			}

			entries.add(new Entry(group, groupLabel, label, unityPath));
		}

		return entries;
	}

	/**
	 * The first entry of the group decides its label, even if that entry's binding is later
	 * skipped; the fallback applies only when the group has no entries.
	 */
	private static String groupLabel(List<Entry> entries, String group, String fallback) {
		for (Entry entry : entries) {
			if (group.equals(entry.group) && !isNullOrEmpty(entry.groupLabel)) {
				return entry.groupLabel;
			}
		}

		return fallback;
	}

	/**
	 * Gives each action exactly one control, trying mouse before keyboard; null tells buildActions
	 * the binding is unsupported.
	 */
	private static InputControls controlsFromUnityPath(String unityPath) {
		if (isNullOrEmpty(unityPath)) {
			return null;
		}

		String normalizedPath = unityPath.trim();
		List<Integer> keyCodes = new ArrayList<Integer>();
		List<Integer> mouseActions = new ArrayList<Integer>();

		Integer mouseAction = mouseActionFromUnityPath(normalizedPath);
		if (mouseAction != null) {
			mouseActions.add(mouseAction);
		}
		else {
			Integer keyCode = keyCodeFromUnityPath(normalizedPath);
			if (keyCode == null) {
				return null;
			}

			keyCodes.add(keyCode);
		}

		return InputControls.create(keyCodes, mouseActions);
	}

	/**
	 * The path must contain <Mouse> in any letter case, and only the left and right buttons are
	 * recognized.
	 */
	private static Integer mouseActionFromUnityPath(String unityPath) {
		String controlName = getUnityControlName(unityPath);
		if (controlName == null || !unityPath.toLowerCase().contains("<mouse>")) {
			return null;
		}

		switch (controlName) {
			case "leftbutton":
				return 10;
			case "rightbutton":
				return 1;
			default:
				return null;
		}
	}

	/**
	 * Tries, in order, a single letter or digit, digitN, the numpad prefix, F1 to F12, then named
	 * keys, relying on the consecutive Android codes for A to Z, 0 to 9 and F1 to F12. Example:
	 * <Keyboard>/F5 gives KEYCODE_F1 + 4 and <Keyboard>/digit3 gives KEYCODE_0 + 3.
	 */
	private static Integer keyCodeFromUnityPath(String unityPath) {
		String controlName = getUnityControlName(unityPath);
		if (controlName == null || !unityPath.toLowerCase().contains("<keyboard>")) {
			return null;
		}

		if (controlName.length() == 1) {
			char ch = controlName.charAt(0);
			if (ch >= 'a' && ch <= 'z') {
				return KeyEvent.KEYCODE_A + (ch - 'a');
			}
			if (ch >= '0' && ch <= '9') {
				return KeyEvent.KEYCODE_0 + (ch - '0');
			}
		}

		if (controlName.startsWith("digit") && controlName.length() == 6) {
			char ch = controlName.charAt(5);
			if (ch >= '0' && ch <= '9') {
				return KeyEvent.KEYCODE_0 + (ch - '0');
			}
		}

		// Returns directly, so an unknown numpad name yields null without reaching the named-key
		// switch.
		if (controlName.startsWith("numpad")) {
			return numpadKeyCode(controlName.substring(6));
		}

		// Names like f13 or a non-numeric suffix fall through to the switch below, where they find
		// no match.
		if (controlName.startsWith("f")) {
			try {
				int number = Integer.parseInt(controlName.substring(1));
				if (number >= 1 && number <= 12) {
					return KeyEvent.KEYCODE_F1 + (number - 1);
				}
			}
			catch (NumberFormatException ignored) {
			}
		}

		switch (controlName) {
			case "space":
				return KeyEvent.KEYCODE_SPACE;
			case "enter":
				return KeyEvent.KEYCODE_ENTER;
			case "tab":
				return KeyEvent.KEYCODE_TAB;
			case "escape":
				return KeyEvent.KEYCODE_ESCAPE;
			case "backspace":
				return KeyEvent.KEYCODE_DEL;
			case "delete":
				return KeyEvent.KEYCODE_FORWARD_DEL;
			case "shift":
			case "leftshift":
				return KeyEvent.KEYCODE_SHIFT_LEFT;
			case "rightshift":
				return KeyEvent.KEYCODE_SHIFT_RIGHT;
			case "ctrl":
			case "leftctrl":
				return KeyEvent.KEYCODE_CTRL_LEFT;
			case "rightctrl":
				return KeyEvent.KEYCODE_CTRL_RIGHT;
			case "alt":
			case "leftalt":
				return KeyEvent.KEYCODE_ALT_LEFT;
			case "rightalt":
				return KeyEvent.KEYCODE_ALT_RIGHT;
			case "uparrow":
				return KeyEvent.KEYCODE_DPAD_UP;
			case "downarrow":
				return KeyEvent.KEYCODE_DPAD_DOWN;
			case "leftarrow":
				return KeyEvent.KEYCODE_DPAD_LEFT;
			case "rightarrow":
				return KeyEvent.KEYCODE_DPAD_RIGHT;
			case "home":
				return KeyEvent.KEYCODE_MOVE_HOME;
			case "end":
				return KeyEvent.KEYCODE_MOVE_END;
			case "pageup":
				return KeyEvent.KEYCODE_PAGE_UP;
			case "pagedown":
				return KeyEvent.KEYCODE_PAGE_DOWN;
			case "insert":
				return KeyEvent.KEYCODE_INSERT;
			case "minus":
				return KeyEvent.KEYCODE_MINUS;
			case "equals":
				return KeyEvent.KEYCODE_EQUALS;
			case "leftbracket":
				return KeyEvent.KEYCODE_LEFT_BRACKET;
			case "rightbracket":
				return KeyEvent.KEYCODE_RIGHT_BRACKET;
			case "backslash":
				return KeyEvent.KEYCODE_BACKSLASH;
			case "semicolon":
				return KeyEvent.KEYCODE_SEMICOLON;
			case "quote":
				return KeyEvent.KEYCODE_APOSTROPHE;
			case "backquote":
				return KeyEvent.KEYCODE_GRAVE;
			case "comma":
				return KeyEvent.KEYCODE_COMMA;
			case "period":
				return KeyEvent.KEYCODE_PERIOD;
			case "slash":
				return KeyEvent.KEYCODE_SLASH;
			default:
				return null;
		}
	}

	/**
	 * Receives the text after "numpad"; digits use the consecutive codes from KEYCODE_NUMPAD_0.
	 */
	private static Integer numpadKeyCode(String controlName) {
		if (controlName.length() == 1) {
			char ch = controlName.charAt(0);
			if (ch >= '0' && ch <= '9') {
				return KeyEvent.KEYCODE_NUMPAD_0 + (ch - '0');
			}
		}

		switch (controlName) {
			case "divide":
				return KeyEvent.KEYCODE_NUMPAD_DIVIDE;
			case "multiply":
				return KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
			case "minus":
				return KeyEvent.KEYCODE_NUMPAD_SUBTRACT;
			case "plus":
				return KeyEvent.KEYCODE_NUMPAD_ADD;
			case "enter":
				return KeyEvent.KEYCODE_NUMPAD_ENTER;
			case "equals":
				return KeyEvent.KEYCODE_NUMPAD_EQUALS;
			case "decimal":
			case "period":
				return KeyEvent.KEYCODE_NUMPAD_DOT;
			default:
				return null;
		}
	}

	/**
	 * Takes the lower-cased text after the last slash, so <Keyboard>/LeftShift gives leftshift;
	 * null when there is no slash or the path ends with one.
	 */
	private static String getUnityControlName(String unityPath) {
		if (isNullOrEmpty(unityPath)) {
			return null;
		}

		int index = unityPath.lastIndexOf('/');
		if (index < 0 || index >= unityPath.length() - 1) {
			return null;
		}

		return unityPath.substring(index + 1).toLowerCase();
	}

	private static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * One accepted payload line: every field is trimmed, and group, label and path are non-empty.
	 */
	private static final class Entry {
		final String group;
		final String groupLabel;
		final String label;
		final String path;

		Entry(String group, String groupLabel, String label, String path) {
			this.group = group;
			this.groupLabel = groupLabel;
			this.label = label;
			this.path = path;
		}
	}

	private static final class MvInputMappingProvider implements InputMappingProvider {
		/**
		 * Defaults apply until the first update.
		 */
		private String mVersion = "1.0.0";
		private String mPayload = "";

		void update(String version, String payload) {
			mVersion = isNullOrEmpty(version) ? "1.0.0" : version;
			// A null payload becomes empty, which produces a map with no groups.
			mPayload = payload == null ? "" : payload;
		}

		@Override
		public InputMap onProvideInputMap() {
			// Parsed afresh on every call, so each request reflects the most recent update.
			List<Entry> entries = parsePayload(mPayload);
			List<InputGroup> inputGroups = new ArrayList<InputGroup>();

			// Only groups named exactly Gameplay and UI are used; entries of any other group are
			// parsed but never become actions.
			List<InputAction> gameplayActions = buildActions(entries, "Gameplay", mVersion, 1000L);
			List<InputAction> uiActions = buildActions(entries, "UI", mVersion, 2000L);

			// Groups with no supported bindings are left out of the map entirely.
			if (!gameplayActions.isEmpty()) {
				inputGroups.add(InputGroup.create(
					groupLabel(entries, "Gameplay", "Gameplay"),
					gameplayActions,
					InputIdentifier.create(mVersion, GAMEPLAY_GROUP_ID),
					2));
			}

			if (!uiActions.isEmpty()) {
				inputGroups.add(InputGroup.create(
					groupLabel(entries, "UI", "UI"),
					uiActions,
					InputIdentifier.create(mVersion, UI_GROUP_ID),
					2));
			}

			return InputMap.create(
				inputGroups,
				MouseSettings.create(true, false),
				InputIdentifier.create(mVersion, INPUT_MAP_ID),
				2,
				Collections.emptyList());
		}
	}
}
