/*
 * Callback that receives the Drawable chosen when a blend is picked.
 */
package com.drabelio.sketch;

import android.graphics.drawable.Drawable;

public interface OnBlendPickedListener {
	public abstract void blendPicked(Drawable drawable);
}
