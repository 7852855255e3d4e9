/*
 * Writes info-level Android log lines, defaulting to the GKInnerSdk tag.
 */
package com.zaltaro.sdk;

import android.util.Log;

public class DogLogUtil {

	public static void logDog(String msg) {
		logDog("GKInnerSdk", msg);
	}

	public static void logDog(String tag, String msg) {
		Log.i(tag, msg);
	}

}
