package com.drabelio.sketch;

/**
 * Callback that receives the colour chosen on a colour wheel.
 */
public interface OnColorChangedListener {
	public abstract void colorChanged(int color);
}
