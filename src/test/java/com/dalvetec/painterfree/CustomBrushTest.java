/*
 * Tests custom brushes end to end on a Host. createNewBrush reads MainView's private palette
 * bounds by reflection and taps them to open the picker. It then taps the last row to reach an
 * options alert. Either choice leads to a BrushCreatorDialog and a name prompt, answered with
 * FilesTest helpers. The tests check the .brush file, BrushManager's type and brush, and that
 * painting adds ink. They then edit the brush through Brush Ops or delete it. For the image path,
 * the Media provider serves a PNG written to the cache directory as the gallery's answer.
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.drabelio.sketch.BrushCreatorDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.brushes.CustomBrush;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Custom brushes: create from the layer or an image, paint with it, edit and delete it. */
@RunWith(RobolectricTestRunner.class)
public class CustomBrushTest {

	/** Taps the on-canvas brush button, then the picker's last row, "Create New Brush". */
	static AlertDialog createNewBrush(Host host) throws Exception {
		// The private fields cpalette and sizeBounds are read by reflection; renaming either field
		// in MainView or its palette breaks every test using this helper.
		Field f = MainView.class.getDeclaredField("cpalette");
		f.setAccessible(true);
		Object palette = f.get(host.view);
		Field b = palette.getClass().getDeclaredField("sizeBounds");
		b.setAccessible(true);
		RectF r = (RectF) b.get(palette);
		// A down and an up at the centre of the bounds count as a tap, which opens the picker
		// dialog.
		host.touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		host.touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		Dialog picker = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) picker.findViewById(R.id.stroke_layout);
		tap(rows.getChildAt(rows.getChildCount() - 1));
		// Two frames let the options alert appear before it is fetched as the latest alert.
		host.frames(2);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void tap(android.view.View v) {
		// Both events share one timestamp and hit (5, 5) in the view's own coordinates; each is
		// recycled after dispatch since obtain takes it from a pool.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(t, t, action, 5, 5, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void brushFromLayerIsSavedSelectedPaintsAndEdits() throws Exception {
		Host host = new Host();
		try {
			// Puts ink on the layer so the brush made from it has content.
			FilesTest.line(host, 60, 100, 260, 150);
			AlertDialog options = createNewBrush(host);
			// Item 0 creates the brush from the current layer; the image test uses item 1.
			shadowOf(options).clickOnItem(0);
			host.frames(2);
			Dialog creator = ShadowDialog.getLatestDialog();
			creator.findViewById(R.id.ok_btn).performClick();
			host.frames(2);
			// The name prompt is answered with "stamp", which names the file checked below.
			FilesTest.answer(host, "stamp");
			assertEquals(100, BrushManager.type);
			assertTrue(BrushManager.brush instanceof CustomBrush);
			File brush = FilesTest.file("Brushes", "stamp.brush");
			assertTrue(brush.length() > 0);
			// Ink is counted before and after a second stroke, so the rise shows the new brush
			// paints.
			int before = FilesTest.ink(LayersManager.image);
			FilesTest.line(host, 60, 250, 260, 300);
			assertTrue(FilesTest.ink(LayersManager.image) > before);

			host.menu("Brush Ops");
			Dialog ops = ShadowDialog.getLatestDialog();
			TableLayout table = (TableLayout) ops.findViewById(R.id.brush_attributes_table);
			((SeekBar) ((TableRow) table.getChildAt(4)).getChildAt(0)).setProgress(100);
			// Confirms Brush Ops after the fifth row's seek bar is set to 100, which is expected
			// to rewrite the saved brush file.
			ops.findViewById(R.id.ok_btn).performClick();
			host.frames(2);
			try (DataInputStream in = new DataInputStream(new FileInputStream(brush))) {
				// Skips to the float that starts 12 bytes before the end of the file and expects
				// 3.0 there after the edit.
				in.skipBytes((int) brush.length() - 12);
				assertEquals(3.0f, in.readFloat(), 1e-4);
			}
		} finally {
			host.stop();
		}
	}

	/** The gallery's media provider: answers the "_data" column with the picked image's path. */
	public static class Media extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; query ignores its arguments and
		 * always returns this one row.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {path});
			return c;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void brushFromImageIsSavedAndDeletedFromItsPage() throws Exception {
		Host host = new Host();
		try {
			File png = new File(host.main.getCacheDir(), "head.png");
			// The brush source is a 160x120 bitmap holding an anti-aliased circle of radius 50
			// centred at (80, 60), written as a lossless PNG.
			Bitmap head = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			new Canvas(head).drawCircle(80, 60, 50, new Paint(Paint.ANTI_ALIAS_FLAG));
			try (FileOutputStream out = new FileOutputStream(png)) {
				head.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Media.path = png.getPath();
			// Registered under the authority "media", so the content URI returned from the pick
			// below resolves through Media.
			Robolectric.setupContentProvider(Media.class, "media");

			shadowOf(createNewBrush(host)).clickOnItem(1);
			host.frames(2);
			// Choosing item 1 must start an ACTION_PICK for a result; the test takes that intent
			// and answers it with RESULT_OK and a content URI.
			Intent pick = shadowOf(host.main).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(host.main).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			host.frames(2);
			Dialog creator = ShadowDialog.getLatestDialog();
			assertTrue(creator instanceof BrushCreatorDialog);
			creator.findViewById(R.id.ok_btn).performClick();
			host.frames(2);
			FilesTest.answer(host, "disc");
			File brush = FilesTest.file("Brushes", "disc.brush");
			assertTrue(brush.length() > 0);
			assertEquals(100, BrushManager.type);
			FilesTest.line(host, 60, 250, 260, 300);
			assertTrue(FilesTest.ink(LayersManager.image) > 0);

			host.menu("Brush Ops");
			// Brush Ops' restore button asks for confirmation; accepting deletes the brush file
			// and selects brush type 41.
			ShadowDialog.getLatestDialog().findViewById(R.id.restore_btn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.frames(2);
			assertFalse(brush.exists());
			assertEquals(41, BrushManager.type);
		} finally {
			host.stop();
		}
	}
}
