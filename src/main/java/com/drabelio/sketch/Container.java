package com.drabelio.sketch;

import android.content.res.Resources;
import android.os.Handler;

/**
 * Main's handler and resources, reachable from brushes, managers, views and dialogs.
 */
public class Container {
	public static Handler handler;
	public static Resources res;
}
