package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dalvetec.painterfree.R;

/**
 * RGBWheelDialog plus an opacity ("fade", 0..1) slider above the wheel. The views are made in
 * onCreate, so the other methods work only after show().
 */
public class ARGBWheelDialog extends AlertDialog {

	private RGBWheel wheel;
	private SeekBar fade;

	public ARGBWheelDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The slider comes first, so the wheel takes only the height left below it.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		fade = new SeekBar(getContext());
		fade.setMax(255);
		layout.addView(fade);
		getLayoutInflater().inflate(R.layout.argb_wheel, layout);
		setContentView(layout);
		wheel = (RGBWheel) findViewById(R.id.colorwheel);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		wheel.setOnColorChangedListener(listener);
	}

	public void update(float hue, float sat, float bri, float fade) {
		wheel.update(hue, sat, bri);
		this.fade.setProgress((int) (fade * 255));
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

	public float getFade() {
		return fade.getProgress() / 255f;
	}
}
