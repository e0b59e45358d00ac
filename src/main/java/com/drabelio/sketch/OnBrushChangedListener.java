package com.drabelio.sketch;

/**
 * Callback for a picked brush tile.
 */
public interface OnBrushChangedListener {
	public abstract void brushChanged();
}
