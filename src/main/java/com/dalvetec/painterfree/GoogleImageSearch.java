/*
 * Runs an image search for the typed text and shows the results in a grid. A search click detaches
 * the adapter, clears the shared result list and the file cache, and starts getImagesTask, which
 * fetches eight pages off the UI thread. onPostExecute turns each page into GoogleImageBean
 * objects through getImageList, appends them to the list and binds a new adapter over it. Grid
 * positions index straight into that list, so a tap finds the bean whose full image gets
 * downloaded.
 */
package com.dalvetec.painterfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.drabelio.sketch.FileManager;
import com.paresh.googlesearchexample.adapters.GoogleImageBean;
import com.paresh.googlesearchexample.adapters.ListViewImageAdapter;
import com.paresh.googlesearchexample.utils.Utils;

import google.analytics.easytracker.TrackedActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches images for the text in the search field, shows them in a grid, and on a tap saves the
 * full image to the path stored under "FILE_PATH", then returns RESULT_OK, or no result when the
 * download fails.
 */
public class GoogleImageSearch extends TrackedActivity {

	private GridView listViewImages;
	private Activity activity;
	private ListViewImageAdapter adapter;
	private EditText txtSearchText;
	/**
	 * Beans shown in the grid; the adapter is built over this same list, so a tapped position is
	 * also an index here.
	 */
	private ArrayList<Object> list = new ArrayList<Object>();
	String strSearch = null;
	/**
	 * Set by the background task when any page request fails and read in onPostExecute;
	 * btnSearchClick resets it before each search.
	 */
	boolean error = false;
	/**
	 * Multiplied by 8 and added to every start offset; at 0 the eight requests cover offsets 0 to
	 * 56.
	 */
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_search);
		activity = this;
		listViewImages = (GridView) findViewById(R.id.lviewImages);
		txtSearchText = (EditText) findViewById(R.id.txtViewSearch);

		listViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final GoogleImageBean imageBean = (GoogleImageBean) list.get(position);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GoogleImageSearch.this);
				// The path is read from default preferences at tap time, so the file lands
				// wherever FILE_PATH pointed when the cell was tapped.
				final File f = new File(prefs.getString("FILE_PATH", null));
				// The download runs off the UI thread. RESULT_OK is set only once the file is
				// written; a failure is logged and leaves the result cancelled.
				new Thread() {
					public void run() {
						try {
							InputStream is = new URL(imageBean.getImageUrl()).openStream();
							OutputStream os = new FileOutputStream(f);
							Utils.CopyStream(is, os);
							os.close();
							setResult(Activity.RESULT_OK);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// Reached after the copy or after any caught exception, so the screen
						// closes either way.
						finish();
					}
				}.start();
			}
		});
	}

	/**
	 * Builds one bean per element from its "tbUrl" and "url" strings. If any element lacks either
	 * key, the method returns null and drops beans already built, so a bad fifth element also
	 * loses the first four. An empty array gives an empty list.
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
	 * The adapter is removed before the list is cleared, so the grid shows nothing while the new
	 * search runs.
	 */
	private void btnSearchClick() {
		listViewImages.setAdapter(null);
		list.clear();
		FileManager.clearCache();
		error = false;
		strSearch = txtSearchText.getText().toString();
		// Percent-escapes the text for the query string, so "red car" becomes "red%20car".
		strSearch = Uri.encode(strSearch);
		System.out.println("Search string => " + strSearch);
		new getImagesTask().execute();
	}

	/**
	 * Public overload with the View parameter that a layout onClick handler needs; it only
	 * forwards.
	 */
	public void btnSearchClick(View v) {
		btnSearchClick();
	}

	/**
	 * Each page's parsed response goes into the jsonN field matching its loop index, so json1
	 * holds offset 0 and json8 offset 56.
	 */
	public class getImagesTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		JSONObject json1;
		JSONObject json2;
		JSONObject json3;
		JSONObject json4;
		JSONObject json5;
		JSONObject json6;
		JSONObject json7;
		JSONObject json8;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(GoogleImageSearch.this, "", "Please wait...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < 8; i++) {
				try {
					URL url = new URL(Main.web(GoogleImageSearch.this, "https://ajax.googleapis.com/ajax/services/search/images?v=1.0&q="+ strSearch+"&rsz=8&start="+ (i*8+page*8)));
					URLConnection connection = url.openConnection();

					String line;
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					System.out.println("Builder string => " + builder.toString());
					switch(i) {
					case 0:
						json1 = new JSONObject(builder.toString());
						break;
					case 1:
						json2 = new JSONObject(builder.toString());
						break;
					case 2:
						json3 = new JSONObject(builder.toString());
						break;
					case 3:
						json4 = new JSONObject(builder.toString());
						break;
					case 4:
						json5 = new JSONObject(builder.toString());
						break;
					case 5:
						json6 = new JSONObject(builder.toString());
						break;
					case 6:
						json7 = new JSONObject(builder.toString());
						break;
					case 7:
						json8 = new JSONObject(builder.toString());
						break;
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
					// One failed page marks the whole search as failed, but the loop still
					// requests the remaining pages.
					error = true;
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				} catch (JSONException e) {
					e.printStackTrace();
					error = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// After any failure nothing is added and no adapter is set, so the grid stays empty.
			if(!error) {
				try {
					for (int i = 0; i < 8; i++) {
						JSONObject responseObject = null;
						switch(i) {
						case 0:
							responseObject = json1.getJSONObject("responseData");
							break;
						case 1:
							responseObject = json2.getJSONObject("responseData");
							break;
						case 2:
							responseObject = json3.getJSONObject("responseData");
							break;
						case 3:
							responseObject = json4.getJSONObject("responseData");
							break;
						case 4:
							responseObject = json5.getJSONObject("responseData");
							break;
						case 5:
							responseObject = json6.getJSONObject("responseData");
							break;
						case 6:
							responseObject = json7.getJSONObject("responseData");
							break;
						case 7:
							responseObject = json8.getJSONObject("responseData");
							break;
						}
						// A page without responseData or results throws here, which skips later
						// pages and SetListViewAdapter.
						JSONArray resultArray = responseObject.getJSONArray("results");
	
						ArrayList<Object> listImages = getImageList(resultArray);
						// A page that getImageList rejected is skipped; the other pages still add
						// their beans.
						if (listImages != null) {
							for (Object o : listImages) {
								list.add(o);
							}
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
