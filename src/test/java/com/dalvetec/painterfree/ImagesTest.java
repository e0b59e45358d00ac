package com.dalvetec.painterfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.brushes.ImageRubberControl;

import custom.utils.Point;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Images: the source list, gallery, camera, the image ring, and an image shared to the app. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

	/** The host's media store: answers the gallery's query for a picked image's "_data", and the scan of a file. */
	public static class Media extends ContentProvider {
		static String path;
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) { // "scan_file": a file joins the store
			path = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return b;
		}
		public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return "image/png"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		ImageRubberControl.returning = false; // a fresh process: no image loaded yet
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		// the next start is a fresh process's: no canvas yet (a shared image sets its own size)
		LayersManager.destroy();
		Camera.image_w = Camera.image_h = 0;
	}

	/** A 40x20 picture, left half red, right half blue, written to f. */
	static File picture(File f, Bitmap.CompressFormat format) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		Canvas c = new Canvas(b);
		c.clipRect(20, 0, 40, 20);
		c.drawColor(Color.BLUE);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(format, 100, out);
		}
		return f;
	}

	/** Main menu › Images, then the given item of the source list; returns the intent Main starts. */
	static Intent source(Host host, String item) {
		host.menu("Images");
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "GALLERY", "CAMERA", "WEB SEARCH" }, list.getItems());
		list.clickOnItem(java.util.Arrays.asList(list.getItems()).indexOf(item));
		host.frames(2);
		return shadowOf(host.main).getNextStartedActivity();
	}

	/** The ring's centre on the screen (where the ring is drawn). */
	static float[] ring() throws Exception {
		Field x = ImageRubberControl.class.getDeclaredField("rx"), y = ImageRubberControl.class.getDeclaredField("ry");
		x.setAccessible(true);
		y.setAccessible(true);
		return new float[] { x.getFloat(null), y.getFloat(null) };
	}

	/** A touch on the ring's band (radius 96 to 128 on this screen) at an angle clockwise from the right, dragged through the given points. */
	static void ring(Host host, float deg, float... to) throws Exception {
		float[] p = polar(ring(), deg, 112);
		host.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		for (int i = 0; i < to.length; i += 2) {
			host.touch(MotionEvent.ACTION_MOVE, p[0] = to[i], p[1] = to[i + 1]);
		}
		host.touch(MotionEvent.ACTION_UP, p[0], p[1]);
	}

	static float[] polar(float[] c, float deg, float r) {
		return new float[] { c[0] + r * (float) Math.cos(Math.toRadians(deg)), c[1] + r * (float) Math.sin(Math.toRadians(deg)) };
	}

	/** Bounding box of the selected layer's pixels that differ from before. */
	static int[] changed(Bitmap before) {
		Bitmap b = LayersManager.image;
		int[] r = { b.getWidth(), b.getHeight(), -1, -1 };
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) != before.getPixel(x, y)) {
					r[0] = Math.min(r[0], x); r[1] = Math.min(r[1], y);
					r[2] = Math.max(r[2], x); r[3] = Math.max(r[3], y);
				}
		return r;
	}

	/** A gallery pick enters image mode; the ring moves, flips, rotates, zooms and recolours it; a centre tap stamps it. */
	@Test
	public void galleryImageIsTransformedOnTheRingAndStamped() throws Exception {
		Host host = new Host();
		try {
			Media.path = picture(new File(host.main.getCacheDir(), "pick.png"), Bitmap.CompressFormat.PNG).getPath();
			Intent pick = source(host, "GALLERY");
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
			shadowOf(host.main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			host.frames(5);
			assertEquals(MainView.MODE_IMAGE, MainView.mode);
			assertEquals(40, LayersManager.temp.getWidth());

			float[] c = ring();
			ring(host, 0, c[0] + 112 + 80, c[1]); // move: drag the move button 80 px right
			assertEquals(c[0] + 80, ring()[0], 1);
			c = ring();
			ring(host, 180); // flip horizontally
			float[] r = new float[18];
			for (int i = 0; i < 18; i += 2) {
				System.arraycopy(polar(c, 55 + i * 5, 112), 0, r, i, 2); // rotate: 45° → 135°, snaps to 90°
			}
			ring(host, 45, r);
			float[] z = polar(c, 315, 200);
			ring(host, 315, z[0], z[1]); // zoom in: pull the button out to 200 px, ×1.54
			ring(host, 225); // recolour: open the colour ring,
			ring(host, 120); // hue 120°,
			ring(host, 345); // close it with its button, now at 225° + 120°
			Point pivot = new Point(c[0], c[1]);
			Camera.applyMatrixToTouch(pivot);
			Bitmap before = LayersManager.image.copy(Bitmap.Config.ARGB_8888, false);
			host.touch(MotionEvent.ACTION_DOWN, c[0], c[1]); // tap the centre: stamp
			host.touch(MotionEvent.ACTION_UP, c[0], c[1]);
			host.frames(5);

			assertEquals(MainView.MODE_DRAW, MainView.mode);
			int[] b = changed(before);
			int w = b[2] - b[0] + 1, h = b[3] - b[1] + 1;
			assertEquals(31, w, 2); // 20 px tall, upright after 90°, zoomed
			assertEquals(62, h, 2);
			assertTrue(pivot.x >= b[0] - 2 && pivot.x <= b[2] + 2 && pivot.y >= b[1] - 2 && pivot.y <= b[3] + 2);
			// flipped then turned: blue on top, red below; hue +120°: red on top, green below
			int top = LayersManager.image.getPixel((b[0] + b[2]) / 2, b[1] + h / 4);
			int bottom = LayersManager.image.getPixel((b[0] + b[2]) / 2, b[3] - h / 4);
			assertTrue(Integer.toHexString(top), Color.red(top) > 150 && Color.green(top) < 100 && Color.blue(top) < 100);
			assertTrue(Integer.toHexString(bottom), Color.green(bottom) > 60 && Color.red(bottom) < 60 && Color.blue(bottom) < 60);
		} finally {
			host.stop();
		}
	}

	/** The camera writes its JPEG to EXTRA_OUTPUT; the photo enters image mode. */
	@Test
	public void cameraPhotoEntersImageMode() throws Exception {
		Host host = new Host();
		try {
			Intent capture = source(host, "CAMERA");
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			File jpeg = picture(new File(host.main.getCacheDir(), "photo.jpg"), Bitmap.CompressFormat.JPEG);
			try (OutputStream out = host.main.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
				out.write(Files.readAllBytes(jpeg.toPath()));
			}
			shadowOf(host.main).receiveResult(capture, Activity.RESULT_OK, null);
			host.frames(5);
			assertEquals(MainView.MODE_IMAGE, MainView.mode);
			assertEquals(40, LayersManager.temp.getWidth());
			assertEquals(20, LayersManager.temp.getHeight());
			int left = LayersManager.temp.getPixel(5, 10), right = LayersManager.temp.getPixel(35, 10);
			assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
			assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
			host.menu("Images"); // leaves image mode
			assertEquals(MainView.MODE_DRAW, MainView.mode);
		} finally {
			host.stop();
		}
	}

	/** An image shared to the app opens as a one-layer project holding it. */
	@Test
	public void sharedImageOpensAsOneLayerProject() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Main.PREF_TUTORIAL, false).commit(); // not the first run
		File f = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png"), Bitmap.CompressFormat.PNG);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		assertEquals(Main.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name);
		Host host = new Host(send);
		try {
			host.frames(10);
			assertEquals(1, LayersManager.layers.size());
			Bitmap layer = LayersManager.image;
			int y = layer.getHeight() / 2;
			int left = layer.getPixel(layer.getWidth() / 4, y), right = layer.getPixel(layer.getWidth() * 3 / 4, y);
			assertTrue(Integer.toHexString(left), Color.red(left) > 200 && Color.blue(left) < 60);
			assertTrue(Integer.toHexString(right), Color.blue(right) > 200 && Color.red(right) < 60);
		} finally {
			host.stop();
		}
	}

	/** A shared file that is no image leaves a blank canvas and a message. */
	@Test
	public void unreadableSharedImageLeavesABlankCanvas() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Main.PREF_TUTORIAL, false).commit();
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
		Files.write(f.toPath(), "not an image".getBytes());
		Host host = new Host(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)));
		try {
			host.frames(10);
			assertNotNull(LayersManager.image);
			assertEquals("The shared image could not be opened.", ShadowToast.getTextOfLatestToast());
		} finally {
			host.stop();
		}
	}
}
