/*
 * Bundles the state of one stroke (brush, paint and path tracers, pressure and touch samples,
 * blend settings and an image name), and copy makes a snapshot of it.
 */
package com.drabelio.sketch;

import com.drabelio.sketch.brushes.Brush;

import java.util.LinkedList;
import java.util.List;

public class Attributes {
	public Brush brush;
	public PaintTracer paint = new PaintTracer(1);
	public PathTracer path = new PathTracer();
	public List<Float> pressures = new LinkedList<Float>();
	public List<TouchEvent> touches = new LinkedList<TouchEvent>();
	public BlendAttributes blendAttributes = new BlendAttributes();
	public String image;
	
	public void reset(){
	}
	
	/**
	 * The lists are new but hold the same TouchEvent and Float objects, and the brush reference is
	 * shared; path is not carried over, so the copy keeps its own new PathTracer.
	 */
	public Attributes copy(){
		Attributes copy = new Attributes();
		copy.blendAttributes.copy(blendAttributes);
		
		
		copy.touches.clear();
		for(TouchEvent event : touches){
			copy.touches.add(event);
		}

		List<Float> pressures = new LinkedList<Float>();
		for(Float pressure : this.pressures){
			pressures.add(pressure);
		}
		copy.paint.set(paint);
		copy.pressures = pressures;
		if(brush != null)
			copy.brush = brush;
		copy.image = image;
		return copy;
	}
	
}
