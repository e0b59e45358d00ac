package com.dalvetec.painterfree;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
