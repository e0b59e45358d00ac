package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.dalvetec.painterfree.R;

/**
 * Full-screen dialog around a BlendWheel. The wheel is found in onCreate, so update and
 * setOnBlendPickedListener work only after show().
 */
public class BlendDialog extends AlertDialog {

	private BlendWheel wheel;

	public BlendDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.blend_wheel);
		wheel = (BlendWheel) findViewById(R.id.blendwheel);
	}

	public void update(float bright, float smudge) {
		wheel.update(bright, smudge);
	}

	public void setOnBlendPickedListener(OnBlendPickedListener listener) {
		wheel.setOnBlendPickedListener(listener);
	}
}
