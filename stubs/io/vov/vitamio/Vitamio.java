/*
 * Stand-in for the Vitamio native video library (io.vov.vitamio), which no registry serves.
 * It has no decoders to unpack, so it is always ready.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	/**
	 * Ignores the context, which Vitamio uses to check whether its native libraries have been
	 * unpacked.
	 */
	public static boolean isInitialized(Context context) {
		return true;
	}
}
