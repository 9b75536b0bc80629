package com.google.android.libraries.play.games.inputmapping.datamodel;

/**
 * Stand-in for the Input Mapping SDK's InputIdentifier: a versioned ID, as create was given it.
 */
public record InputIdentifier(String versionString, long uniqueId) {
	public static InputIdentifier create(String versionString, long uniqueId) {
		return new InputIdentifier(versionString, uniqueId);
	}
}
