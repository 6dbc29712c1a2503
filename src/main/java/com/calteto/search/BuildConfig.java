package com.calteto.search;

/**
 * GENERATED FILE. DO NOT MODIFY.
 */
public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean(null);
}
