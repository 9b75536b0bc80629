package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity, which hosts the engine and is not rebuilt here. It is a
 * plain Activity, so events it does not take go on to Android's defaults.
 */
public class UnityPlayerActivity extends Activity {
}
