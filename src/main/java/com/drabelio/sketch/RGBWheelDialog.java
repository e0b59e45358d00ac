/*
 * Full-screen dialog that shows the rgb_wheel layout and forwards its colour calls to the RGBWheel
 * found there. The wheel is looked up in onCreate, so the forwarding methods only work once the
 * dialog has been created.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.dalvetec.painterfree.R;

public class RGBWheelDialog extends AlertDialog {
	
	private Context context;
	private RGBWheel wheel;
	
	public RGBWheelDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.rgb_wheel);
		// The cast requires the colorwheel view in that layout to be an RGBWheel.
		wheel=(RGBWheel)findViewById(R.id.colorwheel);
	}
	
	public void setOnColorChangedListener(OnColorChangedListener listener) {
		wheel.setOnColorChangedListener(listener);
	}
	
	public void update(float hue, float sat, float bri) {
		wheel.update(hue, sat, bri);
	}
	
	public float getBrightness() {
		return wheel.getBrightness();
	}
	
	public float getHue() {
		return wheel.getHue();
	}
	
	public float getSaturation() {
		return wheel.getSaturation();
	}
	
	public int getColor() {
		return wheel.getColor();
	}
}
