/*
 * Builds a custom brush head from the bitmap in ImageManager.drawable2 and previews strokes drawn
 * with it. A change to scale, rotation, fade or conversion rebuilds the head in getHead.
 * updateHead shows that head and stores it in the shared ImageManager.drawable, and then the
 * stroke preview gets a new brush from getBrush. Roll and spread changes only rebuild the brush.
 * The public fields hold the current settings and both methods read them. Saving asks for a name,
 * writes the brush through BrushManager, rebuilds the paint, brush, symmetry and rubber managers,
 * and then closes the dialog.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetec.painterfree.R;
import com.drabelio.sketch.brushes.Brush;
import com.drabelio.sketch.brushes.ImageRubberControl;
import com.drabelio.sketch.brushes.Standard;
import com.drabelio.sketch.brushes.Symmetry;

import java.io.IOException;

public class BrushCreatorDialog extends AlertDialog {
	public Context context;
	/**
	 * Part of the head radius, from 0 to 100 percent, that becomes a soft edge (see the gradient
	 * stops in getHead).
	 */
	public int fade = 0;
	/**
	 * Spacing value passed to Standard; the spread slider maps it into the range 0.1 to 5.0.
	 */
	public float baseSpread = 1.2f;
	/**
	 * Head size as a percentage of the source bitmap, from 50 to 200 through the scale slider.
	 */
	public int scale = 100;
	public int rotate = 0;
	
	/**
	 * Index into the Fixed, Tangent, Random spinner, passed to Standard unchanged.
	 */
	public int rollType = 1;

	/**
	 * These values match the order of the spinner items, so the selected position is stored
	 * directly in convertType.
	 */
	public static final int OPACITY = 0;
	public static final int GRAYSCALE = 1;
	public static final int INVERTED_GRAYSCALE = 2;
	public int convertType = 2;
	
	public BrushCreatorDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brush_creator);
		
		final CustomStrokeView strokeView = (CustomStrokeView)findViewById(R.id.stroke_view);
		// The preview gets a brush before any listener has run, so it starts from the default
		// field values.
		strokeView.setBrush(getBrush());
		
		//Type
		Spinner convertTypes = (Spinner)findViewById(R.id.convert_spinner);
		ArrayAdapter<CharSequence> convertAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, new String[]{"Opacity","Grayscale","Inverted Grayscale"});
		convertAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		convertTypes.setAdapter(convertAdapter);
		convertTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				convertType = position;
				updateHead();
				strokeView.setBrush(getBrush());
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		convertTypes.setSelection(convertType);
		
		//Scale
		final TextView scaleValue = (TextView)findViewById(R.id.seek1_value);
		SeekBar scaler = (SeekBar)findViewById(R.id.seek1);
		scaler.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 to 150 maps to 50 to 200 percent; progress 50 gives the default 100.
				scale = progress + 50;
				scaleValue.setText(""+scale);
				updateHead();
				strokeView.setBrush(getBrush());
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		// setProgress runs before setMax, while the bar still has its default maximum of 100; the
		// default progress of 50 fits under that limit, so it is kept.
		scaler.setProgress(scale - 50);
		scaler.setMax(150);
		
		//Rotate
		final TextView rotateValue = (TextView)findViewById(R.id.seek2_value);
		SeekBar rotater = (SeekBar)findViewById(R.id.seek2);
		rotater.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				rotate = progress;
				rotateValue.setText(""+rotate);
				// updateHead comes first, so ImageManager.drawable already holds the new head when
				// getBrush runs.
				updateHead();
				strokeView.setBrush(getBrush());
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		rotater.setProgress(rotate);
		rotater.setMax(360);
		
		//Fader
		final TextView fadeValue = (TextView)findViewById(R.id.seek3_value);
		SeekBar fader = (SeekBar)findViewById(R.id.seek3);
		fader.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				fade = progress;
				fadeValue.setText(""+fade);
				updateHead();
				strokeView.setBrush(getBrush());
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		fader.setProgress(fade);
		fader.setMax(100);
		
		// Rolling
		Spinner rollTypes = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> rollAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, new String[]{"Fixed","Tangent","Random"});
		rollAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rollTypes.setAdapter(rollAdapter);
		rollTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				rollType = position;
				// Rolling only changes the brush, so the head is not rebuilt.
				strokeView.setBrush(getBrush());
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		rollTypes.setSelection(rollType);
		
		//Spread
		final TextView spreadValue = (TextView)findViewById(R.id.seek4_value);
		SeekBar spread = (SeekBar)findViewById(R.id.seek4);
		spread.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 gives 0.1 and progress 100 gives 5.0; the label shows the raw
				// progress, not the spread value.
				baseSpread = 0.1f + 4.9f * (progress / 100.0f);
				spreadValue.setText(""+progress);
				strokeView.setBrush(getBrush());
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		// This is the inverse of the mapping above: the default 1.2 gives (1.1 / 4.9) * 100 =
		// 22.4, truncated to 22, which maps back to about 1.18.
		spread.setProgress((int)(((baseSpread - 0.1f) / 4.9f) * 100));
		spread.setMax(100);
		
		Button cancel = (Button)findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Brush.test = false;
				dismiss();
			}
		});
		
		final BrushCreatorDialog self = this;
		Button ok = (Button)findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder alert = new AlertDialog.Builder(self.context);
				final EditText input = new EditText(self.context);
				alert.setView(input);
				alert.setMessage("Enter a Brush Name:");
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,
							int whichButton) {
						
						// getHead is stored in ImageManager.drawable before saving, then the
						// managers are rebuilt. If saving fails, nothing is rebuilt and the
						// dialog stays open.
						// Surrounding spaces are trimmed from the name before the extension is
						// added.
						final String name = input.getText().toString().trim()+".brush";
						
						ImageManager.drawable = new BitmapDrawable(Container.res, getHead());
						// A blank or all-space name still produces a file named just .brush,
						// because the trimmed text is not checked.
						try {
							BrushManager.saveBrush(name, getBrush());
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(context, "Could not save the brush.", Toast.LENGTH_SHORT).show();
							return;
						}
						// The saved brush becomes the current one: type switches to CUSTOM, and
						// custom holds the file name with its extension.
						BrushManager.type = BrushManager.CUSTOM;
						BrushManager.custom = name;
						
						// PaintManager is rebuilt before BrushManager, and BrushManager.create and
						// Symmetry.init run a second time after ImageRubberControl.init; keep this
						// order when changing the sequence.
						PaintManager.create();
						BrushManager.create();
						Symmetry.init();
						
						ImageRubberControl.init(context);
						
						BrushManager.create();
						Symmetry.init();
						
						Brush.test = false;
						dismiss();
					}
				});
				// Back or an outside tap closes only the name prompt, and nothing is saved.
				alert.setCancelable(true);
				alert.show();
			}
		});
	}
	
	/**
	 * Rebuilds the head, shows it in the head view and replaces ImageManager.drawable with it, so
	 * the shared drawable follows the preview.
	 */
	protected void updateHead() {
		ImageView imageView = (ImageView)findViewById(R.id.head_view);
		Bitmap bitmap = getHead();
		imageView.setImageBitmap(bitmap);
		ImageManager.drawable = new BitmapDrawable(Container.res, bitmap);
	}
	
	/**
	 * Returns a new ARGB bitmap the size of the source head. The source is scaled, masked by a
	 * radial fade and rotated about its centre. Unless convertType is OPACITY, it is then turned
	 * into black with per-pixel alpha.
	 */
	protected Bitmap getHead(){
		
		Bitmap head = ImageManager.drawable2.getBitmap();
		
		final int w = head.getWidth();
		final int h = head.getHeight();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// Scaled copy: at scale 150, a 100 by 100 source becomes 150 by 150.
		Bitmap lower = Bitmap.createScaledBitmap(head, (int)(head.getWidth() * scale / 100.0f),(int)(head.getHeight() * scale / 100.0f), true);
		BitmapShader shader = new BitmapShader(lower, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Opaque from the centre out to 1 - fade/100 of the radius max(w/2, h/2), then falling to
		// transparent at that radius. Fade 0 gives stops 0, 1, 1, a hard edge; fade 40 starts the
		// fall at 0.6 of the radius.
		RadialGradient mask = new RadialGradient(w / 2.0f * scale / 100.0f, h / 2.0f * scale / 100.0f, Math.max(w / 2, h / 2), new int[]{0xFF000000,0xFF000000,0x00000000}, new float[]{0.0f,1.0f-(fade / 100.0f),1.0f}, Shader.TileMode.CLAMP);
		// DST_IN keeps the bitmap colour and multiplies its alpha by the mask alpha.
		paint.setShader(new ComposeShader(shader, mask, PorterDuff.Mode.DST_IN));
		
		Canvas canvas = new Canvas(bmp);
		canvas.save();
		// Moves the scaled centre onto the output centre. For a 100 by 100 head at scale 150 the
		// shift is -50 * 0.5 = -25, so the scaled centre at 75 lands on 50; below 100 percent the
		// shift is positive.
		canvas.translate(-head.getWidth() / 2 * (scale / 100.0f - 1), -head.getHeight() / 2 * (scale / 100.0f - 1));
		// The rotation pivot is the scaled centre in the shifted space, which is the output
		// centre.
		canvas.rotate(rotate, w / 2 * scale / 100.0f, h / 2 * scale / 100.0f);
		// The clip is applied after the rotation, so it turns with the image; drawPaint fills only
		// that area, which keeps the clamped shader from spreading past the image edges.
		canvas.clipRect(0, 0, (int)(head.getWidth() * scale / 100.0f),(int)(head.getHeight() * scale / 100.0f));
		canvas.drawPaint(paint);
		canvas.restore();
		

		int [] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		int count = 0;
		
		int max = 0;
		int min = 255;
		// Inverted mode finds the brightest average over all pixels, fully transparent ones
		// included, and lifts the inverted values by 255 - max.
		if(convertType == INVERTED_GRAYSCALE){
			for(int i=0;i<pixels.length;i++){
				final int red = Color.red(pixels[i]);
				final int green = Color.green(pixels[i]);
				final int blue = Color.blue(pixels[i]);
				final int alpha = Color.alpha(pixels[i]);
				final int s = (red + green + blue) / 3;
				
				if(s > max){
					max = s;
				}
			}
			
			// With max 200 the offset is 55: a pixel averaging 200 becomes 55 + 55 = 110, and one
			// averaging 0 becomes 255 + 55 = 310, which is clamped after alpha scaling.
			count = 255 - max;
		}
		else if(convertType == GRAYSCALE){
			for(int i=0;i<pixels.length;i++){
				final int red = Color.red(pixels[i]);
				final int green = Color.green(pixels[i]);
				final int blue = Color.blue(pixels[i]);
				final int alpha = Color.alpha(pixels[i]);
				final int s = (red + green + blue) / 3;
				
				// Only visible pixels count, so the transparent surround does not pull min down to
				// 0.
				if(alpha > 0 && s < min){
					min = s;
				}
			}
			
			// Subtracting the darkest visible average maps it to 0: with min 40, an average of 40
			// becomes 0 and 255 becomes 215. If no pixel is visible, min stays 255 and every value
			// clamps to 0.
			count = -min;
		}
		
		for(int i=0;i<pixels.length;i++){
			final int red = Color.red(pixels[i]);
			final int green = Color.green(pixels[i]);
			final int blue = Color.blue(pixels[i]);
			final int alpha = Color.alpha(pixels[i]);
			int s = (red + green + blue) / 3;
			
			if(convertType == INVERTED_GRAYSCALE){
				s = 255 - s;
			}
			
			// The value is scaled by the pixel's alpha before it is clamped to 0..255, so faded
			// areas lose strength in proportion.
			s = (int)((s+count) * (alpha/255.0f));
			if(s > 255) s = 255;
			if(s < 0) s = 0;
			
			// In OPACITY mode nothing is written here, so the masked colour bitmap is returned as
			// drawn.
			if(convertType == GRAYSCALE || convertType == INVERTED_GRAYSCALE){
				pixels[i] = Color.argb(s, 0, 0, 0);
			}
		}
		
		
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		
		return bmp;
	}
	
	/**
	 * Builds a fresh Standard brush for both the preview and saving. It uses a new PaintTracer set
	 * from PaintManager.paint with a grey colour, plus the dialog's roll type and spread.
	 */
	protected Brush getBrush(){
		
		PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		paint.set(PaintManager.paint);
		paint.setAlpha(200);
		paint.setColor(0xFF444444);
		return new Standard(paint, true, rollType,  baseSpread, 3, 0);
	}
}
