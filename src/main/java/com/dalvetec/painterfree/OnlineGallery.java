/*
 * Loads one image listing from a fixed web address as soon as the screen opens and shows it in a
 * grid. A background task downloads the response and parses it as JSON. onPostExecute reads the
 * "results" array under "responseData", turns it into beans with getImageList, appends them to the
 * shared list and binds an adapter over it. Tapping a cell opens an ImageDialog for the bean at
 * that position.
 */
package com.dalvetec.painterfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.drabelio.sketch.FileManager;
import com.drabelio.sketch.ImageDialog;
import com.paresh.googlesearchexample.adapters.GoogleImageBean;
import com.paresh.googlesearchexample.adapters.ListViewImageAdapter;

import google.analytics.easytracker.TrackedActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineGallery extends TrackedActivity {

	private GridView listViewImages;
	private Activity activity;
	private ListViewImageAdapter adapter;
	private EditText txtSearchText;
	private ArrayList<Object> list = new ArrayList<Object>();
	String strSearch = null;
	boolean error = false;
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_gallery);
		activity = this;
		listViewImages = (GridView) findViewById(R.id.lviewImages);

		listViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built over list, so the grid position indexes this list directly.
				GoogleImageBean imageBean = (GoogleImageBean) list.get(position);

				final ImageDialog image = new ImageDialog(OnlineGallery.this, imageBean);
				image.show();
			}
		});
		// No user action is needed; the listing is fetched as part of creating the screen.
		btnSearchClick();
	}

	/**
	 * Same mapping as in the search screen: any element missing "tbUrl" or "url" makes the whole
	 * result null.
	 */
	public ArrayList<Object> getImageList(JSONArray resultArray) {

		ArrayList<Object> listImages = new ArrayList<Object>();
		JSONObject obj;
		try {
			for (int i = 0; i < resultArray.length(); i++) {
				obj = resultArray.getJSONObject(i);
				GoogleImageBean imagebean = new GoogleImageBean();
				imagebean.setThumbUrl(obj.getString("tbUrl"));
				imagebean.setImageUrl(obj.getString("url"));
				System.out.println("Thumb URL => " + obj.getString("tbUrl"));
				listImages.add(imagebean);
			}
		} catch (JSONException e) {
			listImages = null;
			e.printStackTrace();
		}

		return listImages;

	}

	public void SetListViewAdapter(ArrayList<Object> images) {
		adapter = new ListViewImageAdapter(activity, images);
		listViewImages.setAdapter(adapter);
	}

	/**
	 * The list and file cache are cleared before the fetch, so the new listing does not mix with
	 * old beans.
	 */
	private void btnSearchClick() {
		list.clear();
		FileManager.clearCache();
		new getImagesTask().execute();
	}

	public class getImagesTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		JSONObject json1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The last argument makes the dialog cancelable; cancelling only hides it, which is
			// why onPostExecute checks isShowing before dismissing.
			dialog = ProgressDialog.show(OnlineGallery.this, "", "Please wait...", false, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL url = new URL(Main.web(OnlineGallery.this, "https://www.gallery-host.example/listImages.php"));
				URLConnection connection = url.openConnection();

				String line;
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				try {
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				} finally {
					// Closing in finally releases the reader even when readLine throws partway
					// through.
					reader.close();
				}
				System.out.println("Builder string => " + builder.toString());
				// The whole body must be one JSON object; anything else raises JSONException and
				// sets error.
				json1 = new JSONObject(builder.toString());

			} catch (MalformedURLException e) {
				e.printStackTrace();
				error = true;
			} catch (IOException e) {
				e.printStackTrace();
				error = true;
			} catch (JSONException e) {
				e.printStackTrace();
				error = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// On error no adapter is set, so the grid stays empty.
			if(!error) {
				try {
					JSONObject responseObject = null;
					// The listing must use the same shape as search responses, a "responseData"
					// object holding a "results" array.
					responseObject = json1.getJSONObject("responseData");
					JSONArray resultArray = responseObject.getJSONArray("results");

					ArrayList<Object> listImages = getImageList(resultArray);
					if (listImages != null) {
						for (Object o : listImages) {
							list.add(o);
						}
					}
					SetListViewAdapter(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
