package com.google.android.libraries.play.games.inputmapping.datamodel;

/**
 * Stand-in for the Input Mapping SDK's MouseSettings: the mouse options the PC host offers, as create was given it.
 */
public record MouseSettings(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
	public static MouseSettings create(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
		return new MouseSettings(allowMouseSensitivityAdjustment, invertMouseMovement);
	}
}
