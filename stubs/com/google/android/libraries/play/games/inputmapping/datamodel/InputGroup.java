package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

/**
 * Stand-in for the Input Mapping SDK's InputGroup: a group of actions shown under one label, as create was given it.
 */
public record InputGroup(String groupLabel, List<InputAction> inputActions, InputIdentifier inputGroupId, int inputRemappingOption) {
	public static InputGroup create(String groupLabel, List<InputAction> inputActions, InputIdentifier inputGroupId, int inputRemappingOption) {
		return new InputGroup(groupLabel, inputActions, inputGroupId, inputRemappingOption);
	}
}
