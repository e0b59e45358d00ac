/*
 * A button that paints itself as a rounded swatch of LayersManager.background and, when tapped
 * while MainView.touch is set, opens an RGB wheel to change that color. The chosen color goes into
 * LayersManager.background and the default shared preferences, along with its hue, saturation and
 * brightness so the wheel reopens where it was left, and then MainView is redrawn.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class BackgroundColorButton extends Button {
	
	private SharedPreferences prefs;
	private Paint paint;
	private Paint shadow;

	public BackgroundColorButton(final Context context) {
		super(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadow.setStrokeWidth(1);
		shadow.setStyle(Paint.Style.STROKE);

		
		setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if(MainView.touch){
					final RGBWheelDialog rgbWheel = new RGBWheelDialog(context);
					rgbWheel.show();
					// Hue 0, saturation 1 and brightness 1 apply until a color has been saved.
					rgbWheel.update(prefs.getFloat("PREF_LAYER_HUE", 0f), prefs.getFloat("PREF_LAYER_SATURATION", 1.0f), prefs.getFloat("PREF_LAYER_BRIGHT", 1.0f));
					rgbWheel.setOnColorChangedListener(new OnColorChangedListener() {
						public void colorChanged(int color) {
							SharedPreferences.Editor edit = prefs.edit();
							edit.putFloat("PREF_LAYER_BRIGHT", rgbWheel.getBrightness());
							edit.putFloat("PREF_LAYER_SATURATION", rgbWheel.getSaturation());
							edit.putFloat("PREF_LAYER_HUE", rgbWheel.getHue());
							edit.putInt("PREF_LAYER_COLOR", color);
							LayersManager.background = color;
							edit.commit();
							
							paint.setColor(color);
							invalidate();
							
							rgbWheel.dismiss();
							MainView.redraw();
						}
					});
				}
			}
			
		});
	}
	
	@Override
	public void draw(Canvas canvas){
		int width = getWidth();
		int height = getHeight();
		
		// Insets the swatch by 10% on each side; a 100 × 50 button gets the rectangle from 10,5 to
		// 90,45.
		RectF bounds = new RectF(width*0.1f,height*0.1f,width-width*0.1f,height-height*0.1f);
		Path path = new Path();
		path.addRoundRect(bounds, 5, 5, Path.Direction.CW);
		paint.setColor(LayersManager.background);
		canvas.drawPath(path, paint);
		canvas.drawPath(path, shadow);
	}
}
