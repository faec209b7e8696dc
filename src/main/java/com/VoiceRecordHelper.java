package com;

import android.content.Context;

public class VoiceRecordHelper {

	// The game activity, set in CastleClash.onCreate for the game's voice recording calls.
	public static Context ctxInstance;
}
