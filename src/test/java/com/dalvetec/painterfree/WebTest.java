package com.dalvetec.painterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.drabelio.sketch.ImageDialog;
import com.drabelio.sketch.InspireDialog;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.brushes.ImageRubberControl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ImageServer;

/** Web image search, the online gallery and the companion app, against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	private File folder;
	private ImageServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		ImageRubberControl.returning = false; // a fresh process: no image loaded yet
		folder = Files.createTempDirectory("images").toFile();
		png(new File(folder, "red cat.png"), Color.RED);
		png(new File(folder, "blue dog.png"), Color.BLUE);
		server = new ImageServer(folder, 0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PREF_SERVER", "http://127.0.0.1:" + server.port()).commit();
		host = new Host();
	}

	@After
	public void tearDown() {
		host.stop();
		server.stop();
		for (File f : folder.listFiles()) f.delete();
		folder.delete();
	}

	static void png(File f, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Runs frames until the condition holds, for up to 20 s, letting the app's background threads work. */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			host.frames(1);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Picks the item of the latest list dialog. */
	private void item(String label) {
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		list.clickOnItem(java.util.Arrays.asList(list.getItems()).indexOf(label));
		host.frames(2);
	}

	/** Clicks a button of the InspireDialog that is showing. */
	private void inspire(int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof InspireDialog);
		host.click(d.findViewById(button));
	}

	/** The grid's i-th thumbnail, once it has loaded. */
	private ImageView thumb(GridView grid, int i) throws InterruptedException {
		await(() -> grid.getChildCount() > i && bitmap((ImageView) grid.getChildAt(i).findViewById(R.id.imageView01)) != null);
		return (ImageView) grid.getChildAt(i).findViewById(R.id.imageView01);
	}

	private static Bitmap bitmap(ImageView v) {
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private static int pixel(ImageView v) {
		return bitmap(v).getPixel(2, 2);
	}

	/** Images › WEB SEARCH without the companion → InspireDialog → GoogleImageSearch showing the results for "cat". */
	private GoogleImageSearch searchCat() throws Exception {
		host.menu("Images");
		item("WEB SEARCH");
		inspire(R.id.right_btn); // continue without the companion app
		Intent intent = shadowOf(host.main).getNextStartedActivity();
		assertEquals(GoogleImageSearch.class.getName(), intent.getComponent().getClassName());
		GoogleImageSearch search = Robolectric.buildActivity(GoogleImageSearch.class, intent).setup().get();
		((EditText) search.findViewById(R.id.txtViewSearch)).setText("cat");
		search.findViewById(R.id.btnSearch).performClick();
		GridView grid = (GridView) search.findViewById(R.id.lviewImages);
		await(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount()); // only "red cat.png" matches
		assertEquals(Color.RED, pixel(thumb(grid, 0)));
		return search;
	}

	/** A tapped result enters image mode. */
	@Test
	public void webSearchResultEntersImageMode() throws Exception {
		GoogleImageSearch search = searchCat();
		GridView grid = (GridView) search.findViewById(R.id.lviewImages);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		await(search::isFinishing); // the download runs off the UI thread
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		shadowOf(host.main).receiveResult(search.getIntent(), Activity.RESULT_OK, null);
		host.frames(5);
		assertEquals(MainView.MODE_IMAGE, MainView.mode);
		assertEquals(Color.RED, LayersManager.temp.getPixel(8, 8));
		host.menu("Images"); // leaves image mode
	}

	/** A result whose image has gone from the server returns no image. */
	@Test
	public void failedDownloadReturnsNoImage() throws Exception {
		GoogleImageSearch search = searchCat();
		new File(folder, "red cat.png").delete();
		GridView grid = (GridView) search.findViewById(R.id.lviewImages);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		await(search::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
	}

	/** Inspire › VIEW ONLINE GALLERY without the companion → InspireDialog → OnlineGallery lists the folder; a tap opens ImageDialog. */
	@Test
	public void onlineGalleryListsTheServerAndShowsAnImage() throws Exception {
		host.menu("Inspire");
		item("VIEW ONLINE GALLERY");
		inspire(R.id.right_btn);
		Intent intent = shadowOf(host.main).getNextStartedActivity();
		OnlineGallery gallery = Robolectric.buildActivity(OnlineGallery.class, intent).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.lviewImages);
		await(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(Color.BLUE, pixel(thumb(grid, 0))); // "blue dog.png", then "red cat.png"

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ImageDialog);
		ImageView image = (ImageView) d.findViewById(R.id.image);
		await(() -> bitmap(image) != null);
		assertEquals(Color.RED, pixel(image));
	}

	/** The samsung/amazon builds open OnlineGallery straight from Inspire › VIEW ONLINE GALLERY. */
	@Test
	public void samsungBuildOpensTheGalleryInTheApp() {
		Main.samsung = true;
		try {
			host.menu("Inspire");
			item("VIEW ONLINE GALLERY");
			assertEquals(OnlineGallery.class.getName(), shadowOf(host.main).getNextStartedActivity().getComponent().getClassName());
		} finally {
			Main.samsung = false;
		}
	}

	/** With the companion installed, GET INSPIRED launches it and VIEW ONLINE GALLERY hands it the listing. */
	@Test
	public void companionAppIsLaunchedWithTheGalleryListing() throws Exception {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.dalvetec.inspirestreamfree";
		ActivityInfo a = new ActivityInfo();
		a.packageName = p.packageName;
		a.name = p.packageName + ".Main";
		p.activities = new ActivityInfo[] { a };
		shadowOf(host.main.getPackageManager()).installPackage(p);

		host.menu("Inspire");
		item("GET INSPIRED");
		Intent started = shadowOf(host.main).getNextStartedActivity();
		assertEquals(new ComponentName(p.packageName, a.name), started.getComponent());

		host.menu("Inspire");
		item("VIEW ONLINE GALLERY");
		await(() -> shadowOf(host.main).peekNextStartedActivity() != null); // the listing is fetched off the UI thread
		started = shadowOf(host.main).getNextStartedActivity();
		assertEquals(new ComponentName(p.packageName, a.name), started.getComponent());
		try (Scanner s = new Scanner(new URL("http://127.0.0.1:" + server.port() + "/listImages.php").openStream())) {
			assertEquals(s.nextLine(), started.getStringExtra("images"));
		}
	}

	/** Without the companion, InspireDialog offers its store page. */
	@Test
	public void withoutTheCompanionInspireOffersTheStore() {
		host.menu("Inspire");
		item("GET INSPIRED");
		inspire(R.id.mid_btn);
		Intent store = shadowOf(host.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.inspirestreamfree"), store.getData());
	}
}
