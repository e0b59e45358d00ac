/*
 * Global state that turns pointer moves into a stroke pressure, taking a target clamped to
 * 0.1..1.4 from the reported screen pressure, from drawing speed, or from jajaPressure. onDown
 * resets the state for a new stroke, onMove computes and smooths the value, and onUp resets it;
 * onMove relies on the path and previous values that onDown sets.
 */
package com.drabelio.sketch;

import android.graphics.Path;
import android.graphics.PathMeasure;

import custom.utils.Line;

public class Pressure {

	public static int type = Pressure.SCREEN;
	public static float intensity = 1;
	public static int mode = Pressure.SIZE;
	public static int mul = 1;
	public static int amp = 1;
	public static float pressure;
	public static float jajaPressure;
	private static float prevPressure;
	public static float speed;
	private static int lastTime;
	private static int count = 0;
	private static boolean testPressure = true;
	private static Pointer pointer;
	public static int prevX, prevY, x, y;
	public static float prevLength;
	private static Path path = new Path();
	public static float buffer;
	
	public static boolean on;
	public static boolean hasPressure;
	
	public static long then;
	
	public static final int 
		NONE = 0,
		SCREEN = 1,
		SPEED = 2,
		BOTH = 2,
		JAJA = 3,
		SIZE = 0,
		FADE = 1;
	
	public static void init(int type, float intensity) {
		Pressure.type = type;
		Pressure.intensity = intensity;
	}
	
	public static void onDown(Pointer pointer) {
		speed = 0;
		then  = System.currentTimeMillis();
		prevLength = 0;
		// With on, each stroke starts from 0 and ramps up through the smoothing; with it off, it
		// starts at 1.
		prevPressure = on ? 0 : 1;
		Pressure.pointer = pointer;
		Pressure.pressure = !on ? 1 : 0;
		prevX = (int)pointer.x;
		prevY = (int)pointer.y;
		path = new Path();
		path.moveTo(pointer.x, pointer.y);
	}
	
	/**
	 * While testing in screen mode, more than 10 moves reporting zero pressure switch type to
	 * SPEED; the first nonzero reading ends the test and keeps SCREEN.
	 */
	public static void onMove(Pointer pointer) {
		if(on && testPressure && type == SCREEN)
		{
			if(pointer.pressure == 0)
			{
				count++;
				if(count > 10) {
					type = SPEED;
					testPressure = false;
				}
			} else 
				testPressure = false;
		}
		new Line(prevX, prevY, pointer.x, pointer.y);
		if(type == SCREEN)
		{
			pressure = on ? (float)Math.pow(pointer.pressure, amp)*mul : 1;
			if (pressure < 0.1f) pressure = 0.1f;
			if (pressure > 1.4f) pressure = 1.4f;
		} else if (type == SPEED)
		{
			path.lineTo(pointer.x, pointer.y);
			PathMeasure pm = new PathMeasure(path, false);
			float length = pm.getLength(); 
			float dl = length - prevLength;
			// Speed is sampled once per 100 pixels of path: 120 px in 200 ms gives 0.6 squared,
			// 0.36; between samples the last speed is reused.
			if(dl > 100f) {   //each 100 pixels
				long now = System.currentTimeMillis();
				int dt = (int)(now - then);
				speed = (float) Math.pow(dl/dt, 2);
				then = now;
				prevLength = length;
			}
			pressure = speed;
			if (pressure < 0.1f) pressure = 0.1f;
			if (pressure > 1.4f) pressure = 1.4f;
		} else if (type == JAJA)
		{
			if(jajaPressure <= 0)
			{
				pressure = on ? (float)Math.pow(pointer.pressure, amp)*mul : 1;
				if (pressure < 0.1f) pressure = 0.1f;
				if (pressure > 1.4f) pressure = 1.4f;
			} else {
				pressure = on ? jajaPressure : 1;
				if (pressure < 0.1f) pressure = 0.1f;
				if (pressure > 1.4f) pressure = 1.4f;
			}
		}
		
		// smooth the change towards the new pressure
		float dist = pressure - prevPressure;
		// Dividing by buffer moves that fraction of the way: with buffer 4, previous 0.2 and
		// target 1.0, the result is 0.4.
		dist /= buffer;
		pressure = prevPressure + dist;
		prevPressure = pressure;
		
		prevX = (int)pointer.x;
		prevY = (int)pointer.y;
	}
	
	public static void onUp() {
		speed = 0f;
		lastTime = 0;
		pressure = !on ? 1 : 0;
		prevPressure = pressure;
	}
}
