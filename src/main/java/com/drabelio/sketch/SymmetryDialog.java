package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabelio.sketch.brushes.Symmetry;

/**
 * Symmetry manager: a type spinner (its positions are the Symmetry type codes 0..5), a leaf
 * count used by radial (rCount) and kaleidoscopic (planes) symmetry, and OK. Back cancels.
 */
public class SymmetryDialog extends AlertDialog {

	private static final int MIN_LEAVES = 2;
	private static final int MAX_LEAVES = 20;

	public SymmetryDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Context context = getContext();

		final Spinner types = new Spinner(context);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				context, android.R.layout.simple_spinner_item, new String[] {
						"None", "X-Axis", "Y-Axis", "Angular", "Radial", "Kaleidoscopic" });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		types.setAdapter(adapter);
		types.setSelection(Symmetry.type);

		final TextView leafValue = new TextView(context);
		final SeekBar leaves = new SeekBar(context);
		leaves.setMax(MAX_LEAVES - MIN_LEAVES);
		leaves.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				leafValue.setText("Radial/Kaleidoscopic leaves: " + (progress + MIN_LEAVES));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		int count = Symmetry.type == Symmetry.KALEIDOSCOPIC ? Symmetry.planes : Symmetry.rCount;
		leaves.setProgress(count - MIN_LEAVES);
		// The listener runs only when the progress changes, so the label is set here as well.
		leafValue.setText("Radial/Kaleidoscopic leaves: " + count);

		Button ok = new Button(context);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = types.getSelectedItemPosition();
				// A newly chosen type gets its guide at the screen centre and a full radial
				// sweep; keeping the type keeps the guide where the user moved it.
				if (type != Symmetry.type) {
					Symmetry.type = type;
					Symmetry.sweep = (float) Math.PI * 2;
					Symmetry.center();
				}
				if (type == Symmetry.RADIAL) {
					Symmetry.rCount = leaves.getProgress() + MIN_LEAVES;
				} else if (type == Symmetry.KALEIDOSCOPIC) {
					Symmetry.planes = leaves.getProgress() + MIN_LEAVES;
				}
				// create() also saves the PREF_SYM_* values.
				BrushManager.create();
				Symmetry.init();
				MainView.redraw();
				dismiss();
			}
		});

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		layout.addView(types);
		layout.addView(leafValue);
		layout.addView(leaves);
		layout.addView(ok);
		setContentView(layout);
	}
}
