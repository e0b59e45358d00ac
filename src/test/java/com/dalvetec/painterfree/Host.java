package com.dalvetec.painterfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabelio.sketch.MainView;

import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part under Robolectric: starts Main as Android would, gives MainView its surface and
 * draws its frames into a bitmap of the screen's size, running the main looper between them.
 */
public class Host {

	public final ActivityController<Main> controller;
	public final Main main;
	public final MainView view;
	public final Bitmap screen;
	private final Canvas canvas;
	private long downTime;
	/** The tool and the keys held for the touches that follow. */
	public int tool = MotionEvent.TOOL_TYPE_FINGER, meta;

	public Host(Intent intent) {
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
		view = (MainView) main.findViewById(R.id.main_view);
		int w = main.getResources().getDisplayMetrics().widthPixels;
		int h = main.getResources().getDisplayMetrics().heightPixels;
		view.layout(0, 0, w, h);
		SurfaceHolder holder = view.getHolder();
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
		screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
		frames(10);
	}

	public Host() {
		this(new Intent(Intent.ACTION_MAIN));
	}

	/** Draws n frames, letting background threads and the main looper run between them. */
	public Host frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			view.onDraw(canvas);
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
			LockSupport.parkNanos(5000000); // real time for the app's threads
		}
		return this;
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.id = 0;
		p.toolType = tool;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		c.pressure = c.size = 1f;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, 1, new MotionEvent.PointerProperties[] { p },
				new MotionEvent.PointerCoords[] { c }, meta, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
		frames(1);
	}

	/** A one-finger stroke through the given screen points. */
	public Host stroke(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		return frames(10);
	}

	/** The menu bar's button with the given label. */
	public View button(String label) {
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.menu_container);
		for (int i = 0; i < bar.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) bar.getChildAt(i);
			if (((TextView) item.getChildAt(1)).getText().toString().equals(label)) {
				return item.getChildAt(0);
			}
		}
		throw new AssertionError("no menu button " + label);
	}

	/** Clicks the menu button, then each labelled menu button in turn. */
	public Host menu(String... labels) {
		if (main.findViewById(R.id.menu_bar).getVisibility() != View.VISIBLE) {
			click(main.findViewById(R.id.menu_button));
		}
		for (String label : labels) {
			click(button(label));
		}
		return this;
	}

	/** Presses and releases a key on the activity, long-pressed if asked. */
	public void key(int code, boolean longPress) {
		KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, code);
		main.onKeyDown(code, press);
		if (longPress) main.onKeyLongPress(code, press);
		main.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(2);
	}

	public void click(View v) {
		v.performClick();
		frames(2);
	}

	public void stop() {
		controller.pause();
		frames(5);
		controller.stop().destroy();
	}
}
