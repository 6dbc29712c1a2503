/*
 * Plain stand-in for the Vitamio media library (a native player no registry serves).
 * There are no native libraries to load, so initialization always succeeds.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean initialize(Context context) {
		return true;
	}
}
