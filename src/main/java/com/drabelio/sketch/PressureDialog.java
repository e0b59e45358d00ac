/*
 * Shows a full-screen dialog for tuning stylus pressure response. It inserts a PressureView graph
 * into the layout and wires three seek bars to the static Pressure.amp, Pressure.mul and
 * Pressure.buffer fields. Each field is first loaded from the default shared preferences. Every
 * slider change writes the new value back to that field and to preferences, updates its label and
 * invalidates the graph so it replots with the new settings.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.painterfree.R;

public class PressureDialog extends AlertDialog {

    public static final int CLOSE = 0;

    private SharedPreferences prefs;
    /**
     * Kept for reaching preferences and resources and for building the graph view in onCreate.
     */
    private Context context;
    private LinearLayout linear;

    public PressureDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pressure_dialog);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        linear = (LinearLayout) findViewById(R.id.press_linear);

        // add pressure graph to layout
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 10dp to pixels, rounding by adding 0.5 before truncation; at density 2.0 this
        // gives a 20 px margin above and below the graph.
        int dpAsPixels = (int) (10 * scale + 0.5f); // we need the pixel values
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dpAsPixels, 0, dpAsPixels);
        final PressureView pressView = new PressureView(context);
        // Index 1 places the graph after the layout's first child rather than at the end.
        linear.addView(pressView, 1, lp);

        // amplitude
        Pressure.amp = prefs.getInt("PREF_PRESSURE_AMP", 3);
        final TextView ampSeekVal = (TextView) findViewById(R.id.press_amp_value);
        SeekBar ampSeek = (SeekBar) findViewById(R.id.amp_seek);
        ampSeek.setMax(100);
        ampSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar amp_seek, int progress, boolean fromUser) {
                // Integer division keeps amp in 0..10, so progress 37 gives amp 3 and the label
                // shows 30; only multiples of ten round-trip exactly.
                Pressure.amp = progress / 10;
                ampSeekVal.setText("" + Pressure.amp * 10);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("PREF_PRESSURE_AMP", Pressure.amp);
                // commit writes synchronously on each progress step, storing the same integer that
                // Pressure.amp now holds.
                edit.commit();
                pressView.invalidate();
            }
            public void onStartTrackingTouch(SeekBar arg0) {}
            public void onStopTrackingTouch(SeekBar arg0) {}
        });
        // Set after the listener is attached, so a change in progress runs it, filling the label
        // and redrawing; a stored amp of 3 gives progress 30.
        ampSeek.setProgress(Pressure.amp * 10);

        // multiplier
        Pressure.mul = prefs.getInt("PREF_PRESSURE_MUL", 3);
        final TextView mulSeekVal = (TextView) findViewById(R.id.press_mul_value);
        SeekBar mulSeek = (SeekBar) findViewById(R.id.mul_seek);
        mulSeek.setMax(100);
        mulSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar mul_seek, int progress, boolean fromUser) {
                // The multiplier equals progress, 0..100; PressureView multiplies the raised
                // pressure by it before clamping.
                Pressure.mul = progress;
                mulSeekVal.setText("" + Pressure.mul);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("PREF_PRESSURE_MUL", Pressure.mul);
                edit.commit();
                pressView.invalidate();
            }
            public void onStartTrackingTouch(SeekBar arg0) {}
            public void onStopTrackingTouch(SeekBar arg0) {}
        });
        mulSeek.setProgress(Pressure.mul);

        // buffer
        Pressure.buffer = prefs.getFloat("PREF_PRESSURE_BUFFER", 10);
        final TextView bufSeekVal = (TextView) findViewById(R.id.press_buf_value);
        SeekBar bufSeek = (SeekBar) findViewById(R.id.buf_seek);
        bufSeek.setMax(39);
        bufSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar buf_seek, int progress, boolean fromUser) {
                // Max 39 plus one gives a buffer of 1..40, so PressureView's division by
                // Pressure.buffer never gets zero from this slider; the default 10 sits at
                // progress 9.
                Pressure.buffer = progress+1;
                bufSeekVal.setText("" + Pressure.buffer);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putFloat("PREF_PRESSURE_BUFFER", Pressure.buffer);
                edit.commit();
                pressView.invalidate();
            }
            public void onStartTrackingTouch(SeekBar arg0) {}
            public void onStopTrackingTouch(SeekBar arg0) {}
        });
        // Inverse of the +1 mapping, with the float buffer truncated to an int progress.
        bufSeek.setProgress((int) (Pressure.buffer-1));

        // close button
        Button button = (Button) findViewById(R.id.press_close);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
