/*
 * Holds one drawn stroke's brush and attributes; id is not set here.
 */
package com.drabelio.sketch;

import com.drabelio.sketch.brushes.Brush;

public class Stroke {
	public int id;
	public Brush brush;
	public Attributes attributes;
	
	public Stroke(Brush brush, Attributes attributes) {
		this.brush=brush;
		this.attributes=attributes;
	}	
}
