/*
 * Plain stand-in for the old AdMob SDK's ad size (an ad service, not rebuilt here).
 */
package com.google.ads;

public class AdSize {

	/**
	 * The height is fixed at 50 dp here, unlike the SDK's smart banner, whose height changes with
	 * screen size.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
