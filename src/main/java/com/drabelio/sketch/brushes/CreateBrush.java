/*
 * A Standard brush whose constructor points ImageManager at the "from_canvas" image and whose
 * setupDialog adds roll-type and spread controls to the shared brush dialog. Both controls write
 * rollType and baseSpread directly and refresh the stroke preview after each change. Cancel puts
 * back those two values together with the finger, touch-filter and tangent-guide settings from
 * their prev fields, while ok saves the brush as test1.brush, makes it the current custom brush
 * and rebuilds the paint and brush setup.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfree.R;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.PaintManager;

import java.io.IOException;

public class CreateBrush extends Standard {

	public CreateBrush() {
		super(PaintManager.paint, true, 1, 1.2f, 3, 0);
		ImageManager.image = "from_canvas";
		ImageManager.setDrawable();
	}

	public void setupDialog(final BrushDialog brushDialog) {
		// Snapshot that the cancel button uses to undo spinner and seek bar edits.
		prevSpread = baseSpread;
		prevRollType = rollType;
		final CustomStrokeView strokeView = (CustomStrokeView) brushDialog
				.findViewById(R.id.stroke_view);
		TextView desc = (TextView) brushDialog
				.findViewById(R.id.description);
		desc.setVisibility(View.GONE);

		PreferenceManager.getDefaultSharedPreferences(brushDialog.context);

		// roll type
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Used only for the seek bar, so it spans both columns of its row.
		params.span = 2;
		TableRow tableRow = new TableRow(brushDialog.context);
		TextView rollTypeText = new TextView(brushDialog.context);
		rollTypeText.setText("Roll Type:");
		rollTypeText.setTextColor(Color.BLACK);
		rollTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		tableRow.addView(rollTypeText);
		Spinner rollSpin = new Spinner(brushDialog.context);
		String[] rollTypes = { "Fixed", "Tangent", "Random" };
		ArrayAdapter<CharSequence> rollAdapter = new ArrayAdapter<CharSequence>(
				brushDialog.context, android.R.layout.simple_spinner_item,
				rollTypes);
		rollAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rollSpin.setAdapter(rollAdapter);
		// The spinner position is stored directly as rollType, so the array order (0 Fixed, 1
		// Tangent, 2 Random) defines its values here.
		rollSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				rollType = pos;
				strokeView.setBrush(CreateBrush.this);
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		rollSpin.setSelection(rollType);
		tableRow.addView(rollSpin);
		TableLayout tb = (TableLayout) brushDialog
				.findViewById(R.id.brush_attributes_table);
		// The new rows are inserted at table indexes 2, 3 and 4 in that order, keeping them
		// together in this sequence.
		tb.addView(tableRow, 2);

		// spread
		tableRow = new TableRow(brushDialog.context);
		TextView spreadText = new TextView(brushDialog.context);
		spreadText.setTextColor(Color.BLACK);
		spreadText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		spreadText.setText("Spread:");
		tableRow.addView(spreadText);
		final TextView spreadValue = new TextView(brushDialog.context);
		spreadValue.setTextColor(Color.BLACK);
		spreadValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		spreadValue.setText("0");
		spreadValue.setGravity(Gravity.RIGHT);
		tableRow.addView(spreadValue);
		tb.addView(tableRow, 3);
		tableRow = new TableRow(brushDialog.context);
		SeekBar spreadBar = new SeekBar(brushDialog.context);
		spreadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress 0 to 100 linearly onto a spread of 0.1 to 3.0, so progress 50
				// gives 1.55; the label shows the raw progress, not the spread.
				baseSpread = .1f + 2.9f * (progress / 100f);
				spreadValue.setText(progress + "");
				strokeView.setBrush(CreateBrush.this);
			}
		});
		spreadBar.setMax(100);
		// Inverse of the mapping above, so a spread of 1.55 puts the bar at 50.
		spreadBar.setProgress(Math.round((baseSpread - .1f) / 2.9f * 100f));
		tableRow.addView(spreadBar, params);
		tb.addView(tableRow, 4);

		Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
		restore.setVisibility(View.GONE);

		// cancel
		Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {

			// Puts back the prev values of the finger, touch-filter and tangent-guide settings and
			// of this brush's spread and roll type, then clears test before closing.
			public void onClick(View v) {
				// restore parameters
                FatFinger.active = FatFinger.prevActive;
                FatFinger.fatMag = FatFinger.prevFatMag;
                FatFinger.mode = FatFinger.prevMode;
                FatFinger.angleOffset = FatFinger.prevAngleOffset;

				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;

				TouchFilter.touchFilter = TouchFilter.prevTouchFilter;

                TangentGuide.active = TangentGuide.prevActive;

				baseSpread = prevSpread;
				rollType = prevRollType;

				test = false;
				brushDialog.dismiss();
			}
		});

		// ok
		Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrushManager.type = BrushManager.CUSTOM;
				BrushManager.custom = "test1.brush";
				// A failed save is only printed; the brush is still made current and the setup
				// rebuilt.
				try {
					BrushManager.saveBrush("test1.brush", CreateBrush.this);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				PaintManager.create();
				BrushManager.create();
				Symmetry.init();
				ImageRubberControl.init(brushDialog.context);
				BrushManager.create();
				Symmetry.init();
				test = false;
				brushDialog.dismiss();
			}
		});
	}
}
