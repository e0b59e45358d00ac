// Stand-in for the image-search sample's ListViewImageAdapter: one listview_row per GoogleImageBean, thumbnail loaded in the background.
package com.paresh.googlesearchexample.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvetec.painterfree.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ListViewImageAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Object> list;

	public ListViewImageAdapter(Activity activity, ArrayList<Object> list) {
		this.activity = activity;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.listview_row, parent, false);
		}
		ImageView image = (ImageView) row.findViewById(R.id.imageView01);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.progressImage);
		String url = ((GoogleImageBean) list.get(position)).getThumbUrl();
		// The tag tells a recycled row's late download that it belongs to another URL now.
		image.setTag(url);
		image.setImageBitmap(null);
		progress.setVisibility(View.VISIBLE);
		new ThumbTask(image, progress, url).execute();
		return row;
	}

	private static class ThumbTask extends AsyncTask<Void, Void, Bitmap> {

		private ImageView image;
		private ProgressBar progress;
		private String url;

		ThumbTask(ImageView image, ProgressBar progress, String url) {
			this.image = image;
			this.progress = progress;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				InputStream is = new URL(url).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (url.equals(image.getTag())) {
				image.setImageBitmap(bitmap);
				progress.setVisibility(View.GONE);
			}
		}
	}
}
