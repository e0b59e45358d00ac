package com.drabelio.sketch;

import java.util.List;

/**
 * The strokes of one gesture, one per symmetry brush.
 */
public class StrokeList {
	public List<Stroke> strokes;
	
	public StrokeList(List<Stroke> strokes) {
		this.strokes = strokes;
	}
}
