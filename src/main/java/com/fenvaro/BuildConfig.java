package com.fenvaro;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
