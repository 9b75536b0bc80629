package com.google.android.libraries.play.games.inputmapping.datamodel;

/**
 * Stand-in for the Input Mapping SDK's InputAction: an action: its label, its controls and its ID, as create was given it.
 */
public record InputAction(String actionLabel, InputControls inputControls, InputIdentifier inputActionId, int inputRemappingOption) {
	public static InputAction create(String actionLabel, InputControls inputControls, InputIdentifier inputActionId, int inputRemappingOption) {
		return new InputAction(actionLabel, inputControls, inputActionId, inputRemappingOption);
	}
}
