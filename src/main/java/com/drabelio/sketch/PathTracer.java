/*
 * Flattens its own path into short straight Line pieces by walking each contour with PathMeasure
 * in STEP-length samples. linearConcat replays another tracer's pieces as lineTo calls on this
 * path, so the result keeps only the straight-line approximation.
 */
package com.drabelio.sketch;

import android.graphics.Path;
import android.graphics.PathMeasure;

import custom.utils.Line;

import java.util.LinkedList;
import java.util.List;

/**
 * Path that reads back as straight lines, one list per contour, and joins paths with a line.
 */
public class PathTracer extends Path {

	private static final float STEP = 5;

	public List<LinkedList<Line>> getLineSegments() {
		List<LinkedList<Line>> contours = new LinkedList<LinkedList<Line>>();
		PathMeasure measure = new PathMeasure(this, false);
		float[] from = new float[2];
		float[] to = new float[2];
		do {
			LinkedList<Line> lines = new LinkedList<Line>();
			float length = measure.getLength();
			measure.getPosTan(0, from, null);
			// The loop runs to length + STEP and clamps the last sample to the end. A 12-long
			// contour gives pieces ending at 5, 10 and 12, and a zero-length contour gives an
			// empty list.
			for (float d = STEP; d < length + STEP; d += STEP) {
				measure.getPosTan(Math.min(d, length), to, null);
				lines.add(new Line(from[0], from[1], to[0], to[1]));
				from[0] = to[0];
				from[1] = to[1];
			}
			contours.add(lines);
		} while (measure.nextContour());
		return contours;
	}

	public void linearConcat(PathTracer path) {
		for (LinkedList<Line> lines : path.getLineSegments()) {
			for (Line line : lines) {
				lineTo(line.x1, line.y1);
			}
			// Each piece adds only its start point above, so the last piece's end point is added
			// here.
			if (!lines.isEmpty())
				lineTo(lines.getLast().x2, lines.getLast().y2);
		}
	}
}
