package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player, which is not rebuilt here: it keeps each message sent to the game
 * so that Unity's side (a test) can read it.
 */
public class UnityPlayer {
	/** Messages sent so far, oldest first, each as {gameObject, methodName, message}. */
	public static final List<String[]> sMessages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		sMessages.add(new String[] {gameObject, methodName, message});
	}
}
