/*
 * Provides static debug helpers: console logging that runs only while the lock flag is false (it
 * starts true), and on-canvas frame-rate stats. Frame timing relies on shared static state.
 * updateTime must be called once per frame, and displayStats then turns the gap between the last
 * two calls into an instant rate and a running average. logHeap reports native and Java heap sizes
 * in MB and then asks for garbage collection.
 */
package custom.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;

public class Debugger {
	
	/**
	 * TAG labels every print call; logHeap logs under its own "View" tag instead.
	 */
	private static final String TAG = "CHECK!:", BORDER = "####################";
	/**
	 * Written only by updateTime and read by getFrameRate to get the last frame gap in
	 * milliseconds.
	 */
	private static long time, prevTime;
	/**
	 * rSum and fCount carry the running average across calls to displayStats.
	 */
	private static long fRate, rSum, avgFRate;
	private static String fRateString, avgFRateString;
	private static int fCount;
	
	/**
	 * Console logging lock, set true to stop logging
	 */
	private static boolean lock = true;
	
	//-------------------------------------------------LOGGING------------------------------------------------
	
	public static void printBorder() {
		if(!lock) {
			Log.v(TAG, BORDER);
		}
	}
	
	/**
	 * Every overload concatenates the value directly onto the message, so the message must carry
	 * its own separator.
	 */
	public static void print(String message, int value) {
		if(!lock) {
			Log.v(TAG, message + value);
		}
	}
	
	public static void print(String message) {
		if(!lock) {
			Log.v(TAG, message);
		}
	}
	
	public static void print(String message, String value) {
		if(!lock) {
			Log.v(TAG, message + value);
		}
	}
	
	public static void print(String message, boolean value) {
		if(!lock) {
			Log.v(TAG, message + value);
		}
	}
	
	
	public static void print(String message, double value) {
		if(!lock) {
			Log.v(TAG, message + value);
		}
	}
	
	public static void print(String message, float value) {
		if(!lock) {
			Log.v(TAG, message + value);
		}
	}
	
	public static void print(String message, long value) {
		if(!lock) {
			Log.v(TAG, message + value);
		}
	}
	
	//-------------------------------------------------CLOCKING------------------------------------------------
	
	public static void updateTime() {
		// prevTime must take the old value before the new read. On the first call prevTime is 0,
		// so the gap is the full epoch time and the frame rate computes to 0.
		prevTime = time;
		time = System.currentTimeMillis();
	}
	
	private static void getFrameRate() {
		if((time - prevTime) > 0) {
			// Integer division: a 16 ms gap gives 62 fps, and a gap over 1000 ms gives 0. A gap of
			// 0 ms leaves fRate at its previous value.
			fRate = 1000 / (time - prevTime);
		}
	}
	
	private static void getAverageFrameRate(int avgRange) {
		rSum += fRate;
		fCount += 1;
		
		avgFRate = rSum / fCount;
		
		// Every avgRange frames, the sum is replaced by the current average and the count
		// restarts. A refreshRate of 0 makes this modulo throw ArithmeticException.
		if((fCount % avgRange) == 0) {
			rSum = avgFRate;
			fCount = 0;
		}
	}
	
	/**
	 * Does not call updateTime itself. The three text baselines sit at textSize, 2·textSize and
	 * 3·textSize from the top-left corner.
	 */
	public static void displayStats(Canvas c, String toDisplay, int textSize, int color, int refreshRate) {		
		Paint p = new Paint();
		p.setColor(color);
		p.setTextSize(textSize);
		p.setAntiAlias(true);
		
		//get fRate
		getFrameRate();
		
		//get avgFRate
		getAverageFrameRate(refreshRate);
		
		//setStrings
		fRateString = Long.toString(fRate);
		avgFRateString = Long.toString(avgFRate);
		
		//draw to canvas
		c.drawText(toDisplay, 0, textSize, p);
		c.drawText("Frame Rate = " + fRateString, 0, textSize * 2, p);
		c.drawText("Average Frame Rate = " + avgFRateString, 0, textSize * 3, p);
	}
	
	public static void logHeap(Class clazz) {
		//do not log if locked
		if(!lock) {
			// Bytes divided by 1024·1024 give MB; for example, 52428800 bytes formats as 50.00.
			Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1024 * 1024));
			Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
			Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
		
			Log.v("View", "debug. =================================");
			Log.v("View", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
			// These Runtime values are integer-divided before conversion to Double, so 1.5 MB
			// prints as 1.00.
			Log.v("View", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
			// Collection is requested only when logging is unlocked, after the numbers are logged.
			System.gc();
			System.gc();
		}
	}
}
