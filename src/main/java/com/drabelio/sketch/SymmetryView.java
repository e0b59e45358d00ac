package com.drabelio.sketch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Placeholder view of the symmetry_wheel layout. SymmetryDialog builds its own plain controls, so
 * this view draws nothing.
 */
public class SymmetryView extends View {

	public SymmetryView(Context context) {
		super(context);
	}

	public SymmetryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
