package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

/**
 * Stand-in for the Input Mapping SDK's InputControls: the keys and mouse actions bound to an action, as create was given it.
 */
public record InputControls(List<Integer> keycodes, List<Integer> mouseActions) {
	public static InputControls create(List<Integer> keycodes, List<Integer> mouseActions) {
		return new InputControls(keycodes, mouseActions);
	}
}
