package com.google.android.libraries.play.games.inputmapping;

import android.app.Activity;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

/**
 * Stand-in for the Input Mapping SDK's entry point. The PC host that the clients talk to is kept
 * in this process: it holds the provider last set, and requestInputMap is its request for the map.
 */
public final class Input {
	private static InputMappingProvider sProvider;

	private Input() {
	}

	public static InputMappingClient getInputMappingClient(Activity activity) {
		return new InputMappingClient() {
			@Override
			public void setInputMappingProvider(InputMappingProvider provider) {
				sProvider = provider;
			}

			@Override
			public void clearInputMappingProvider() {
				sProvider = null;
			}
		};
	}

	/**
	 * The PC host's side: the current provider's map, or null when no provider is set.
	 */
	public static InputMap requestInputMap() {
		InputMappingProvider provider = sProvider;
		return provider == null ? null : provider.onProvideInputMap();
	}
}
