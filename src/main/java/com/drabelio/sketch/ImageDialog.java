/*
 * Shows the image behind the bean's URL. onCreate sets the layout and then starts a thread that
 * opens and decodes the stream. The decoded bitmap goes back to the view through post. The back
 * button only dismisses the dialog.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dalvetec.painterfree.R;
import com.paresh.googlesearchexample.adapters.GoogleImageBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Full-screen view of one online-gallery image. The image is downloaded on a worker thread and
 * stays blank if the download fails.
 */
public class ImageDialog extends AlertDialog {

	private GoogleImageBean bean;

	public ImageDialog(Context context, GoogleImageBean bean) {
		super(context);
		this.bean = bean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_dialog);

		final ImageView image = (ImageView) findViewById(R.id.image);
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(bean.getImageUrl()).openStream();
					// If the bytes are not a decodable image, decodeStream returns null, and the
					// view is later set to no image.
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// Views may only be changed on the UI thread, so the bitmap is posted to the
					// ImageView rather than set from the worker thread.
					image.post(new Runnable() {
						public void run() {
							image.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		Button back = (Button) findViewById(R.id.left_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
