/*
 * Provides the settings dialog for a user-saved brush built on Standard. It copies an existing
 * Standard brush's state, adds a roll-type spinner, a spread label and a spread seek bar to the
 * dialog's attribute table, and relabels the restore button as Delete. Each control writes
 * straight into this brush's fields and hands the brush to the preview stroke view. setupDialog
 * snapshots spread and roll type first, so that Cancel can put them back. OK saves the brush under
 * BrushManager.custom, Delete removes that file and selects the pencil, and both then rebuild
 * paint, brush and symmetry state.
 */
package com.drabelio.sketch.brushes;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.dalvetec.painterfree.R;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.FileManager;
import com.drabelio.sketch.PaintManager;

import java.io.IOException;

public class CustomBrush extends Standard {

	/**
	 * Takes paint, smoothing, roll type, spread and path count from the given Standard brush;
	 * bright is passed as it stands.
	 */
	public CustomBrush(Standard brush) {
		super(brush.paint, brush.smooth, brush.rollType, brush.baseSpread,
				brush.paths, bright);
	}

	@Override
	public void setupDialog(final BrushDialog brushDialog) {

		// Taken before any listener can change the fields, so Cancel restores exactly the spread
		// and roll type in place when the dialog opened.
		prevSpread = baseSpread;
		prevRollType = rollType;

		final CustomStrokeView strokeView = (CustomStrokeView) brushDialog
				.findViewById(R.id.stroke_view);

		final TextView desc = (TextView) brushDialog
				.findViewById(R.id.description);
		desc.setVisibility(View.GONE);

		PreferenceManager.getDefaultSharedPreferences(brushDialog.context);
		TableLayout tb = (TableLayout) brushDialog
				.findViewById(R.id.brush_attributes_table);
		// Used only by the seek bar row; span 2 lets the bar stretch across both table columns.
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;

		TableRow row2 = new TableRow(brushDialog.context);
		TextView rollText = new TextView(brushDialog.context);
		rollText.setText("Roll Type:");
		rollText.setTextColor(Color.BLACK);
		rollText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		row2.addView(rollText);

		Spinner rollTypes = new Spinner(brushDialog.context);
		// The listener stores the chosen position as rollType, so positions 0, 1 and 2 map to
		// Fixed, Tangent and Random; reordering this array changes what a stored rollType means.
		ArrayAdapter<CharSequence> rollAdapter = new ArrayAdapter<CharSequence>(
				brushDialog.context, android.R.layout.simple_spinner_item,
				new String[] { "Fixed", "Tangent", "Random" });
		rollAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rollTypes.setAdapter(rollAdapter);
		rollTypes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						rollType = arg2;
						strokeView.setBrush(CustomBrush.this);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// The listener is attached first, so this selection may call it and write the same
		// rollType back while refreshing the preview.
		rollTypes.setSelection(rollType);
		row2.addView(rollTypes);
		// The three new rows go in at indexes 2, 3 and 4, which requires the table to already hold
		// at least two children, since ViewGroup.addView throws for an index past the child count.
		tb.addView(row2, 2);

		TableRow row3 = new TableRow(brushDialog.context);
		TextView spreadText = new TextView(brushDialog.context);
		spreadText.setTextColor(Color.BLACK);
		spreadText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		spreadText.setText("Spread:");
		row3.addView(spreadText);
		final TextView spreadValue = new TextView(brushDialog.context);
		spreadValue.setTextColor(Color.BLACK);
		spreadValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		spreadValue.setText("0");
		spreadValue.setGravity(Gravity.RIGHT);
		row3.addView(spreadValue);
		tb.addView(row3, 3);

		TableRow row4 = new TableRow(brushDialog.context);
		SeekBar spread = new SeekBar(brushDialog.context);
		spread.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar arg0, int arg1,
					boolean arg2) {
				// Maps progress 0..100 linearly onto spread 0.1..3.0; for example progress 50
				// gives 0.1 + 0.5 * 2.9 = 1.55.
				baseSpread = .1f + (arg1 / 100f) * 2.9f;
				spreadValue.setText(arg1 + "");
				strokeView.setBrush(CustomBrush.this);
			}
		});
		spread.setMax(100);
		// Inverse of that mapping, rounded: spread 1.55 gives (1.45 / 2.9) * 100 = 50. If the
		// rounded progress differs from the bar's current value, the listener fires and rewrites
		// baseSpread through the forward mapping, and values outside 0.1..3.0 end up clamped.
		spread.setProgress(Math.round(((baseSpread - .1f) / 2.9f) * 100f));
		row4.addView(spread, params);
		tb.addView(row4, 4);

		final Button delete = (Button) brushDialog.findViewById(R.id.restore_btn);
		delete.setText("Delete");
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				AlertDialog.Builder alert3 = new AlertDialog.Builder(
						brushDialog.context);
				alert3.setMessage("Would you like to delete this brush?");

				alert3.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Removes the file named by BrushManager.custom from the Brushes
								// folder, selects the pencil, then runs the same rebuild sequence
								// as OK so that the deleted brush stops being the active one.
								FileManager.delete(
										"Brushes",
										BrushManager.custom);
								BrushManager.type = BrushManager.PENCIL;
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

				alert3.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				alert3.setCancelable(true);
				alert3.show();
			}
		});

		Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

                // Puts the fat finger, lazy finger, touch filter and tangent guide settings back
                // to their prev* values, undoing any change made to them while the dialog was
                // open.
                FatFinger.active = FatFinger.prevActive;
				FatFinger.fatMag = FatFinger.prevFatMag;
				FatFinger.mode = FatFinger.prevMode;
                FatFinger.angleOffset = FatFinger.prevAngleOffset;
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
				TangentGuide.active = TangentGuide.prevActive;

				// Restores this brush's own fields from the snapshot taken at the start of
				// setupDialog.
				baseSpread = prevSpread;
				rollType = prevRollType;

				test = false;
				brushDialog.dismiss();
			}
		});

		Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				try {
					// A failed save is logged and reported; the dialog stays open so the
					// settings are kept.
					BrushManager.saveBrush(BrushManager.custom, CustomBrush.this);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(brushDialog.context, "Could not save brush",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Reached only after a successful save; rebuilds paint, brush, symmetry and rubber
				// state from the saved settings before the dialog closes.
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
