/*
 * Full-screen picker for the shape of a new canvas. Two sets of three image buttons exist, one in
 * a vertical scroller for portrait screens and one in a horizontal scroller for landscape screens,
 * and only the set matching the screen is visible. Every button runs the same reset of the shared
 * static drawing classes: brush size factor, clip lists, eraser softness, camera offset, zoom and
 * rotation. It then calls LayersManager.clear with shape code 0, 1 or 2, centres the camera and
 * closes the activity.
 */
package com.dalvetec.painterfree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.ClipManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.brushes.Eraser;
import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Debugger;

public class NewCanvas extends Activity {
	
	/**
	 * Shape codes; the buttons pass these same numbers literally to LayersManager.clear: portrait
	 * 0, square 1, landscape 2.
	 */
	public static final int PORTRAIT = 0;
	public static final int SQUARE = 1;
	public static final int LANDSCAPE = 2;
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Set before setContentView so the dialog opens without the status bar.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.canvas_dialog);
		
		RelativeLayout background = (RelativeLayout) findViewById(R.id.new_canvas_parent);
		background.setBackgroundColor(LayersManager.background);
		
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		
		boolean land;
		// Only a width strictly greater than the height counts as landscape, so a square screen
		// uses the portrait layout.
		if(w>h) {
			land = true;
		} else {
			land = false;
		}
		
		ScrollView scroll = (ScrollView) findViewById(R.id.help_scroll);
		scroll.setVerticalScrollBarEnabled(false);
		HorizontalScrollView scrollLand = (HorizontalScrollView) findViewById(R.id.help_scroll_land);
		scrollLand.setHorizontalScrollBarEnabled(false);
		
		// Both button sets are wired below whatever is hidden; this only decides which scroller
		// the user sees.
		if(land) {
			scroll.setVisibility(View.GONE);
			scrollLand.setVisibility(View.VISIBLE);
		} 
		else {
			scroll.setVisibility(View.VISIBLE);
			scrollLand.setVisibility(View.GONE);
		}
		
		// Portrait in the vertical layout. The reset fields are static and shared, so this click
		// also restarts brushes, symmetry and clips for the rest of the app, not just this screen.
		ImageView portrait = (ImageView) findViewById(R.id.portrait);
		portrait.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrushManager.sizeMul = 1.0f;
				PaintManager.create();
				BrushManager.create();
				Symmetry.init();
				ClipManager.temps.clear();
				ClipManager.clips.clear();
				ClipManager.clipNum = 1;
				Eraser.softness = 0;
				// With a factor of 1f the difference is zero, so tx and ty come out 0 whatever the
				// screen size; for a width of 1080 that gives (1080-1080)/2 = 0.
				Camera.tx = (int) (-((Camera.screen_w*1f)-Camera.screen_w) / 2);
				Camera.ty = (int) (-((Camera.screen_h*1f)-Camera.screen_h) / 2);
				Camera.zoom = 1;
				Camera.deg = 0;
				MainView.redraw();
				// Shape code 0 clears the layers for a portrait canvas; only this argument differs
				// between the six handlers.
				LayersManager.clear(0);
				Debugger.print("reset");
				
				// Runs after the layers are cleared, so the camera is centred on the new canvas
				// before the activity closes.
				Camera.center();
				Camera.fullscreen();
				finish();
			}
		});
		
		// Same reset as portrait, but with shape code 1.
		ImageView square = (ImageView) findViewById(R.id.square);
		square.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrushManager.sizeMul = 1.0f;
				PaintManager.create();
				BrushManager.create();
				Symmetry.init();
				ClipManager.temps.clear();
				ClipManager.clips.clear();
				ClipManager.clipNum = 1;
				Eraser.softness = 0;
				Camera.tx = (int) (-((Camera.screen_w*1f)-Camera.screen_w) / 2);
				Camera.ty = (int) (-((Camera.screen_h*1f)-Camera.screen_h) / 2);
				Camera.zoom = 1;
				Camera.deg = 0;
				MainView.redraw();
				LayersManager.clear(1);
				Debugger.print("reset");
				
				Camera.center();
				Camera.fullscreen();
				finish();
			}
		});
		
		// Same reset, with shape code 2.
		ImageView landscape = (ImageView) findViewById(R.id.landscape);
		landscape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrushManager.sizeMul = 1.0f;
				PaintManager.create();
				BrushManager.create();
				Symmetry.init();
				ClipManager.temps.clear();
				ClipManager.clips.clear();
				ClipManager.clipNum = 1;
				Eraser.softness = 0;
				Camera.tx = (int) (-((Camera.screen_w*1f)-Camera.screen_w) / 2);
				Camera.ty = (int) (-((Camera.screen_h*1f)-Camera.screen_h) / 2);
				Camera.zoom = 1;
				Camera.deg = 0;
				MainView.redraw();
				LayersManager.clear(2);
				Debugger.print("reset");
				
				Camera.center();
				Camera.fullscreen();
				finish();
			}
		});
		
		// The landscape layout's copy of the portrait handler; it also passes 0, as squareLand
		// passes 1 and landscapeLand passes 2.
		ImageView portraitLand = (ImageView) findViewById(R.id.portrait_land);
		portraitLand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrushManager.sizeMul = 1.0f;
				PaintManager.create();
				BrushManager.create();
				Symmetry.init();
				ClipManager.temps.clear();
				ClipManager.clips.clear();
				ClipManager.clipNum = 1;
				Eraser.softness = 0;
				Camera.tx = (int) (-((Camera.screen_w*1f)-Camera.screen_w) / 2);
				Camera.ty = (int) (-((Camera.screen_h*1f)-Camera.screen_h) / 2);
				Camera.zoom = 1;
				Camera.deg = 0;
				MainView.redraw();
				LayersManager.clear(0);
				Debugger.print("reset");
				
				Camera.center();
				Camera.fullscreen();
				finish();
			}
		});
		
		ImageView squareLand = (ImageView) findViewById(R.id.square_land);
		squareLand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrushManager.sizeMul = 1.0f;
				PaintManager.create();
				BrushManager.create();
				Symmetry.init();
				ClipManager.temps.clear();
				ClipManager.clips.clear();
				ClipManager.clipNum = 1;
				Eraser.softness = 0;
				Camera.tx = (int) (-((Camera.screen_w*1f)-Camera.screen_w) / 2);
				Camera.ty = (int) (-((Camera.screen_h*1f)-Camera.screen_h) / 2);
				Camera.zoom = 1;
				Camera.deg = 0;
				MainView.redraw();
				LayersManager.clear(1);
				Debugger.print("reset");
				
				Camera.center();
				Camera.fullscreen();
				finish();
			}
		});
		
		ImageView landscapeLand = (ImageView) findViewById(R.id.landscape_land);
		landscapeLand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrushManager.sizeMul = 1.0f;
				PaintManager.create();
				BrushManager.create();
				Symmetry.init();
				ClipManager.temps.clear();
				ClipManager.clips.clear();
				ClipManager.clipNum = 1;
				Eraser.softness = 0;
				Camera.tx = (int) (-((Camera.screen_w*1f)-Camera.screen_w) / 2);
				Camera.ty = (int) (-((Camera.screen_h*1f)-Camera.screen_h) / 2);
				Camera.zoom = 1;
				Camera.deg = 0;
				MainView.redraw();
				LayersManager.clear(2);
				Debugger.print("reset");
				
				Camera.center();
				Camera.fullscreen();
				finish();
			}
		});
		

	}

}
