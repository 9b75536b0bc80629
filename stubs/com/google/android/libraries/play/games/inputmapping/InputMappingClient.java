package com.google.android.libraries.play.games.inputmapping;

/**
 * Stand-in for the Input Mapping SDK's client, which hands the game's provider to the PC host.
 */
public interface InputMappingClient {
	void setInputMappingProvider(InputMappingProvider provider);

	void clearInputMappingProvider();
}
