/*
 * Checks how MvInputSdkBridge.updateInputMap turns tab-separated binding lines into the map that
 * the PC host reads back through Input.requestInputMap. The test first launches the real activity,
 * then sends a version string and the text. It reads the result back and then destroys the
 * activity. That order also shows that a later update replaces the map, and that destroying the
 * activity removes the provider.
 */
package com.mv.dreadcells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MvInputSdkBridgeTest {

	/**
	 * List equality checks both order and contents, so an action with no key or no mouse binding
	 * must carry an empty list rather than null.
	 */
	private static void assertAction(InputAction action, String label, long id, List<Integer> keys, List<Integer> mouse) {
		assertEquals(label, action.actionLabel());
		assertEquals(id, action.inputActionId().uniqueId());
		assertEquals(keys, action.inputControls().keycodes());
		assertEquals(mouse, action.inputControls().mouseActions());
	}

	@Test
	public void updateInputMapBuildsGameplayAndUiGroupsForPcHost() throws Exception {
		// No PC-like feature is set here, so on launch the host has no provider. The map read
		// below exists only because updateInputMap installs one.
		ActivityController<? extends Activity> controller = MvUnityPlayerActivityTest.launch();
		// Lines are group, an optional group label, the action and a binding path. The test
		// expects these lines to be dropped: the mouse-delta action, the Debug group and the line
		// with too few fields. The CRLF ending must not break the Attack line.
		MvInputSdkBridge.updateInputMap(controller.get(), "3", "Gameplay\tJump\t<Keyboard>/space\n"
			+ "Gameplay\tAttack\t<Mouse>/leftButton\r\n"
			+ "Gameplay\tLook\t<Mouse>/delta\n"
			+ "Gameplay\tHeal\t<Keyboard>/digit5\n"
			+ "UI\tMenus\tConfirm\t<Keyboard>/enter\n"
			+ "UI\tCancel\t<Keyboard>/escape\n"
			+ "Debug\tStep\t<Keyboard>/f5\n"
			+ "Gameplay\tbroken\n");

		InputMap map = Input.requestInputMap();
		assertEquals("3", map.inputMapId().versionString());
		List<InputGroup> groups = map.inputGroups();
		assertEquals(2, groups.size());
		assertEquals("Gameplay", groups.get(0).groupLabel());
		assertEquals(1L, groups.get(0).inputGroupId().uniqueId());
		List<InputAction> gameplay = groups.get(0).inputActions();
		// Look is skipped without using up an ID, so Heal gets 1002, not 1003.
		assertEquals(3, gameplay.size());
		assertAction(gameplay.get(0), "Jump", 1000L, Arrays.asList(KeyEvent.KEYCODE_SPACE), Collections.emptyList());
		assertAction(gameplay.get(1), "Attack", 1001L, Collections.emptyList(), Arrays.asList(10));
		assertAction(gameplay.get(2), "Heal", 1002L, Arrays.asList(KeyEvent.KEYCODE_5), Collections.emptyList());
		// The four-field line names the UI group "Menus", and the three-field Cancel line still
		// joins that same group with the next ID.
		assertEquals("Menus", groups.get(1).groupLabel());
		assertEquals(2L, groups.get(1).inputGroupId().uniqueId());
		List<InputAction> ui = groups.get(1).inputActions();
		assertEquals(2, ui.size());
		assertAction(ui.get(0), "Confirm", 2000L, Arrays.asList(KeyEvent.KEYCODE_ENTER), Collections.emptyList());
		assertAction(ui.get(1), "Cancel", 2001L, Arrays.asList(KeyEvent.KEYCODE_ESCAPE), Collections.emptyList());

		// A new version with empty text keeps the provider, which now yields a map with no groups.
		MvInputSdkBridge.updateInputMap(controller.get(), "4", "");
		assertTrue(Input.requestInputMap().inputGroups().isEmpty());

		controller.destroy();
		assertNull(Input.requestInputMap());
	}
}
