package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dalvetec.painterfree.Main;
import com.dalvetec.painterfree.R;

/**
 * Shown in place of an action that only the full version offers. The buy button opens the full
 * version's store page; Main.lock is left as it is.
 */
public class FullDialog extends AlertDialog {

	public FullDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.full_dialog);

		Button buy = (Button) findViewById(R.id.buy_btn);
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				// Main.amazon decides which store link opens.
				if (Main.amazon) {
					url = "http://www.amazon.com/gp/mas/dl/android?p=com.example.painterfull";
				} else {
					url = "market://details?id=com.example.painterfull";
				}
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				dismiss();
			}
		});

		Button close = (Button) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
