package com.drabelio.sketch;

/**
 * One recorded input sample: position, pressure and the draw calls since the previous sample.
 */
public class TouchEvent {
	public float x;
	public float y;
	public float pressure;
	public int drawCount;
	
	public TouchEvent(float x, float y, float pressure, int drawCount) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.drawCount = drawCount;
	}
}
