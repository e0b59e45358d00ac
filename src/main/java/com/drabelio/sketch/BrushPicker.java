/*
 * Presents a full-screen dialog that lists brushes as StrokeViews in one LinearLayout, in this
 * order: each custom brush file, a standard brush, twenty built-in brushes ordered by
 * ComparableIndex over usage counts kept in SharedPreferences, and a new-brush entry. Picking a
 * built-in brush stores its incremented count and sets BrushManager.type. Picking a custom brush
 * sets BrushManager.type to CUSTOM and BrushManager.custom to its file name. Both then notify the
 * OnBrushChangedListener. The new-brush entry instead posts LAUNCH_NEW_BRUSH_OPTIONS to
 * Container.handler and closes the dialog. prefs is assigned in loadScroller, and the pick
 * callbacks read it later.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvetec.painterfree.Main;
import com.dalvetec.painterfree.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BrushPicker extends AlertDialog {
	private OnBrushChangedListener listener;
	private Context context;
	private SharedPreferences prefs;
	
	public BrushPicker(Context context){
		super(context);
		listener = null;
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.brush_picker);
		
		LinearLayout brushes = (LinearLayout)findViewById(R.id.stroke_layout);
		loadScroller(brushes);
	}
	
	public void setOnBrushChangedListener(OnBrushChangedListener listener){
		this.listener = listener;
	}
	
	private void loadScroller(LinearLayout scroller){
		// Clears earlier children so that a reload does not duplicate entries.
		scroller.removeAllViews();
		
		List<ComparableIndex> brushes = new LinkedList<ComparableIndex>();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Built-in brushes are numbered 1 to 20, and a brush never picked reads a count of 0.
		for(int i = 1; i <= 20; i++)
			brushes.add(new ComparableIndex(i, prefs.getInt("PREF_BRUSH_COUNT_" + i, 0)));
		// Sorting happens before index 0 is inserted, so the standard brush stays at the head and
		// is not reordered.
		Collections.sort(brushes);
		
		// Custom brushes go into the layout before any built-in view, even though the built-in
		// list was prepared first.
		addCustomBrushes(scroller);
		
		final ComparableIndex objStandard0 = new ComparableIndex(0, 0);
		brushes.add(0, objStandard0);
		
		for(int i = 0; i < brushes.size(); i++)
			addBrushView(brushes.get(i), scroller);
		
		addBrushCreator(scroller);
	}
	
	private void addBrushCreator(LinearLayout scroller){
		StrokeView stroke = new StrokeView(context, R.drawable.brush_new);
		stroke.setOnBrushChangedListener(new OnBrushChangedListener(){
			@Override
			public void brushChanged() {
				Container.handler.sendEmptyMessage(Main.LAUNCH_NEW_BRUSH_OPTIONS);
				dismiss();
			}
		});
		stroke.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.alert_light_frame));
		
		scroller.addView(stroke);
	}
	
	private void addCustomBrushes(LinearLayout scroller){
		// Each name returned for "Brushes" becomes one StrokeView built from that string.
		final String[] customBrushes = FileManager.getFiles("Brushes", false);
		
		for(final String s: customBrushes){
			StrokeView stroke = new StrokeView(context, s);
			stroke.setOnBrushChangedListener(new OnBrushChangedListener(){
				@Override
				public void brushChanged() {
					BrushManager.type = BrushManager.CUSTOM;
					BrushManager.custom = s;
					
					if(listener != null)
						listener.brushChanged();
				}
			});
			stroke.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.alert_light_frame));
			
			scroller.addView(stroke);
		}
	}
	
	/**
	 * Maps the list index to a brush id, which picks the drawable and becomes BrushManager.type;
	 * for example index 8 gives 21, and index 0 gives 41. An index outside 0 to 20 keeps the
	 * initial 0, the same id as index 1.
	 */
	private void addBrushView(final ComparableIndex index, LinearLayout scroller){
		int brushId = 0;
		switch(index.index){
		case 0:
			brushId = 41;
			break;
		case 1:
			brushId = 0;
			break;
		case 2:
			brushId = 1;
			break;
		case 3:
			brushId = 2;
			break;
		case 4:
			brushId = 3;
			break;
		case 5:
			brushId = 4;
			break;
		case 6:
			brushId = 5;
			break;
		case 7:
			brushId = 6;
			break;
		case 8:
			brushId = 21;
			break;
		case 9:
			brushId = 22;
			break;
		case 10:
			brushId = 23;
			break;
		case 11:
			brushId = 30;
			break;
		case 12:
			brushId = 31;
			break;
		case 13:
			brushId = 32;
			break;
		case 14:
			brushId = 33;
			break;
		case 15:
			brushId = 34;
			break;
		case 16:
			brushId = 35;
			break;
		case 17:
			brushId = 36;
			break;
		case 18:
			brushId = 37;
			break;
		case 19:
			brushId = 38;
			break;
		case 20:
			brushId = 39;
			break;
		}
		
		final int id = brushId;
		
		StrokeView stroke = new StrokeView(context, ImageManager.getDrawableId(id));
		stroke.setOnBrushChangedListener(new OnBrushChangedListener(){
			@Override
			public void brushChanged() {
				// The standard entry (index 0) and index 99 leave the usage counts untouched.
				if(index.index != 0 && index.index != 99){
					SharedPreferences.Editor edit = prefs.edit();
					// Writes the count that was read when the list was built, plus one; for
					// example 4 is stored as 5.
					edit.putInt("PREF_BRUSH_COUNT_" + index.index, (index.value+1));
					edit.commit();
				}
				
				BrushManager.type = id;
				
				if(listener != null)
					listener.brushChanged();
			}
		});
		stroke.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.alert_light_frame));
		
		scroller.addView(stroke);
	}
}
