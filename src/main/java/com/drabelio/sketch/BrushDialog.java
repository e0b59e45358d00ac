/*
 * Shows the settings for the brush it is given: a stroke preview, the brush's own setup, a
 * pressure mode picker, and four toggles, three of which have sliders. Each control writes
 * directly into static fields of Pressure, FatFinger, LazyFinger, TouchFilter or TangentGuide, so
 * a change takes effect at once with no apply step. The detail rows of each toggle appear only
 * while it is on and the brush type is not 20; that type also skips the preview. After all
 * controls are set up, the current values are copied into the prev fields of those classes.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetec.painterfree.R;
import com.drabelio.sketch.brushes.Brush;
import com.drabelio.sketch.brushes.FatFinger;
import com.drabelio.sketch.brushes.LazyFinger;
import com.drabelio.sketch.brushes.TangentGuide;
import com.drabelio.sketch.brushes.TouchFilter;

public class BrushDialog extends AlertDialog {

	public Context context;
	/**
	 * The brush being edited; only its type and setupDialog are used here.
	 */
	private Brush brush;

	public BrushDialog(Context context, Brush brush) {
		super(context);
		this.context = context;
		this.brush = brush;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brush_dialog);

		TextView title = (TextView) findViewById(R.id.brush_title);
		title.setText("BRUSH MANAGER");

		// For type 20 the preview gets no brush and setupDialog is not called; the same check
		// hides every detail row below.
		if (brush.type != 20) {
			CustomStrokeView strokeView = (CustomStrokeView) findViewById(R.id.stroke_view);
			strokeView.setBrush(brush);
			brush.setupDialog(this);
		}

		Spinner pressTypes = (Spinner) findViewById(R.id.pressure_spinner);
		ArrayAdapter<CharSequence> pressAdapter = new ArrayAdapter<CharSequence>(
				context, android.R.layout.simple_spinner_item, new String[] {
						"Size", "Opacity", "Both" });
		pressAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pressTypes.setAdapter(pressAdapter);
		pressTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0, 1 and 2 match Size, Opacity and Both.
				Pressure.mode = position;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// The preference key ends with the current BrushManager.type, so each brush type
				// keeps its own mode; commit writes synchronously.
				prefs.edit().putInt("PREF_BRUSH_PRESSURE_" + BrushManager.type, position).commit();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		pressTypes.setSelection(Pressure.mode);

		Button press = (Button) findViewById(R.id.press_btn);
		press.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new PressureDialog is created on each tap and is not kept.
				PressureDialog pd = new PressureDialog(context);
				pd.show();
			}
		});

		final TableRow fatDesc = (TableRow) findViewById(R.id.fat_desc);
		final TableRow fatTextRow = (TableRow) findViewById(R.id.fat_text_row);
		final TableRow fatTextRow2 = (TableRow) findViewById(R.id.fat_text_row2);
		final TableRow fatSeekRow = (TableRow) findViewById(R.id.fat_seek_row);
		final TableRow fatSeekRow2 = (TableRow) findViewById(R.id.fat_seek_row2);
		ToggleButton fatToggle = (ToggleButton) findViewById(R.id.fat_toggle);
		fatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The flag is set before the type check, so for type 20 the toggle still switches
				// the feature on and only the rows stay hidden.
				FatFinger.active = isChecked;
				if (FatFinger.active && brush.type != 20) {
					fatDesc.setVisibility(TableRow.VISIBLE);
					fatTextRow.setVisibility(TableRow.VISIBLE);
					fatTextRow2.setVisibility(TableRow.VISIBLE);
					fatSeekRow.setVisibility(TableRow.VISIBLE);
					fatSeekRow2.setVisibility(TableRow.VISIBLE);
				} else {
					fatDesc.setVisibility(TableRow.GONE);
					fatTextRow.setVisibility(TableRow.GONE);
					fatTextRow2.setVisibility(TableRow.GONE);
					fatSeekRow.setVisibility(TableRow.GONE);
					fatSeekRow2.setVisibility(TableRow.GONE);
				}
			}
		});
		// setChecked calls the listener only when the checked state changes, so the rows keep
		// their layout visibility if the flag already matches the toggle.
		fatToggle.setChecked(FatFinger.active);

		final TextView fatSeekVal = (TextView) findViewById(R.id.fatmag_value);
		fatSeekVal.setText(FatFinger.fatMag + "px");
		SeekBar fatSeek = (SeekBar) findViewById(R.id.fat_seek);
		// Progress 0 to 200 maps to 50 to 250 px through the +50 offset below.
		fatSeek.setMax(200);
		fatSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				FatFinger.fatMag = progress + 50;
				fatSeekVal.setText(FatFinger.fatMag + "px");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// The maximum is set first, so the bar clamps out-of-range values. The listener then
		// writes the clamped value back: a fatMag of 300 becomes 250, and 20 becomes 50.
		fatSeek.setProgress(FatFinger.fatMag - 50);

		final TextView fatSeekVal2 = (TextView) findViewById(R.id.fatang_value);
		fatSeekVal2.setText(FatFinger.angleOffset + "");
		SeekBar fatSeek2 = (SeekBar) findViewById(R.id.fat_seek2);
		// Angle from 0 to 359, used unchanged.
		fatSeek2.setMax(359);
		fatSeek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				FatFinger.angleOffset = progress;
				fatSeekVal2.setText(FatFinger.angleOffset + "");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		fatSeek2.setProgress(FatFinger.angleOffset);

		final TableRow lazyDesc = (TableRow) findViewById(R.id.lazy_desc);
		final TableRow lazyTextRow = (TableRow) findViewById(R.id.lazy_text_row);
		final TableRow lazySeekRow = (TableRow) findViewById(R.id.lazy_seek_row);
		ToggleButton lazyToggle = (ToggleButton) findViewById(R.id.lazy_toggle);
		lazyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LazyFinger.active = isChecked;
				if (LazyFinger.active && brush.type != 20) {
					lazyDesc.setVisibility(TableRow.VISIBLE);
					lazyTextRow.setVisibility(TableRow.VISIBLE);
					lazySeekRow.setVisibility(TableRow.VISIBLE);
				} else {
					lazyDesc.setVisibility(TableRow.GONE);
					lazyTextRow.setVisibility(TableRow.GONE);
					lazySeekRow.setVisibility(TableRow.GONE);
				}
			}
		});
		lazyToggle.setChecked(LazyFinger.active);

		final TextView lazySeekVal = (TextView) findViewById(R.id.lazy_value);
		lazySeekVal.setText(LazyFinger.radius + "px");
		SeekBar lazySeek = (SeekBar) findViewById(R.id.lazy_seek);
		// The radius uses the progress directly, from 0 to 100 px; a larger stored radius is
		// clamped to 100 when the bar is set below.
		lazySeek.setMax(100);
		lazySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				LazyFinger.radius = progress;
				lazySeekVal.setText(LazyFinger.radius + "px");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		lazySeek.setProgress(LazyFinger.radius);

		final TableRow touchDesc = (TableRow) findViewById(R.id.touch_desc);
		final TableRow touchTextRow = (TableRow) findViewById(R.id.touch_text_row);
		final TableRow touchSeekRow = (TableRow) findViewById(R.id.touch_seek_row);
		ToggleButton touchToggle = (ToggleButton) findViewById(R.id.touch_toggle);
		touchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				TouchFilter.active = isChecked;
				if (TouchFilter.active && brush.type != 20) {
					touchDesc.setVisibility(TableRow.VISIBLE);
					touchTextRow.setVisibility(TableRow.VISIBLE);
					touchSeekRow.setVisibility(TableRow.VISIBLE);
				} else {
					touchDesc.setVisibility(TableRow.GONE);
					touchTextRow.setVisibility(TableRow.GONE);
					touchSeekRow.setVisibility(TableRow.GONE);
				}
			}
		});
		touchToggle.setChecked(TouchFilter.active);

		final TextView touchSeekVal = (TextView) findViewById(R.id.touch_value);
		touchSeekVal
				.setText(TouchFilter.touchFilter + "px");
		SeekBar touchSeek = (SeekBar) findViewById(R.id.touch_seek);
		// The filter value uses the progress directly, from 0 to 100 px.
		touchSeek.setMax(100);
		touchSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				TouchFilter.touchFilter = progress;
				touchSeekVal.setText(TouchFilter.touchFilter
						+ "px");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		touchSeek.setProgress(TouchFilter.touchFilter);

		// The tangent guide has only a description row and no slider.
		final TableRow tanDesc = (TableRow) findViewById(R.id.tangent_desc);
		ToggleButton tanToggle = (ToggleButton) findViewById(R.id.tan_toggle);
		tanToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				TangentGuide.active = isChecked;
				if (TangentGuide.active && brush.type != 20) {
					tanDesc.setVisibility(TableRow.VISIBLE);
				} else {
					tanDesc.setVisibility(TableRow.GONE);
				}
			}
		});
		tanToggle.setChecked(TangentGuide.active);

		// Snapshots the values after every control has been applied, including any clamping by the
		// bars. FatFinger.mode is copied even though no control here changes it, and TouchFilter
		// gets only its value copied, not its active flag.
		FatFinger.prevActive = FatFinger.active;
		FatFinger.prevFatMag = FatFinger.fatMag;
		FatFinger.prevAngleOffset = FatFinger.angleOffset;
		FatFinger.prevMode = FatFinger.mode;
		LazyFinger.prevActive = LazyFinger.active;
		LazyFinger.prevRadius = LazyFinger.radius;
		TouchFilter.prevTouchFilter = TouchFilter.touchFilter;
		TangentGuide.prevActive = TangentGuide.active;
	}
}
