/*
 * Holds one touch pointer's id, current and previous position, pressure and active flag.
 */
package com.drabelio.sketch;

public class Pointer {
	public int id;
	public float prevX, prevY;
	public float x, y;
	public float pressure;
	public boolean active;
	
	public Pointer(int id) {
		this.id = id;
	}
	public void update(float x, float y, float pressure) {
		prevX = this.x;
		prevY = this.y;
		this.x = x;
		this.y = y;
		this.pressure = pressure;
	}
	/**
	 * Seeds the copy's current position with prev, then update shifts it back, so both positions
	 * match.
	 */
	public Pointer copy() {
		Pointer p = new Pointer(id);
		p.x = prevX;
		p.y = prevY;
		p.active = active;
		p.update(x, y, pressure);
		return p;
	}
}
