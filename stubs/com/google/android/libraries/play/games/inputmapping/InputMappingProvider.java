package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

/**
 * Stand-in for the Input Mapping SDK's provider: the game builds its map here when the PC host
 * asks for it.
 */
public interface InputMappingProvider {
	InputMap onProvideInputMap();
}
