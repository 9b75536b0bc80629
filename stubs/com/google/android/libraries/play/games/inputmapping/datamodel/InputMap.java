package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

/**
 * Stand-in for the Input Mapping SDK's InputMap: the map that the PC host shows, as create was given it.
 */
public record InputMap(List<InputGroup> inputGroups, MouseSettings mouseSettings, InputIdentifier inputMapId, int inputRemappingOption, List<InputControls> reservedControls) {
	public static InputMap create(List<InputGroup> inputGroups, MouseSettings mouseSettings, InputIdentifier inputMapId, int inputRemappingOption, List<InputControls> reservedControls) {
		return new InputMap(inputGroups, mouseSettings, inputMapId, inputRemappingOption, reservedControls);
	}
}
