/*
 * Sprays a stroke as scattered filled circles. Touches extend a smoothed path and a TouchEvent
 * list; every draw() call walks only the stretch of path added since the previous call, dropping a
 * fan of random dots at regular spacing. Pressure may scale dot opacity, spread width, or both.
 * prevDistance keeps progress across draw calls, and destroy() clears it along with path, touches
 * and paint, which is why onUp captures the stroke first.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class Splatter extends Brush
{
	/**
	 * Put into each TouchEvent added by onMove and onUp, then zeroed in onMove, so an event holds
	 * just the count since the last one.
	 */
	int drawCount;
	
	float baseSpread = 0.5f;
	float initialOffset = 0.0f;
	List<TouchEvent> touches;
	/**
	 * Starting paint, restored by destroy() so any blended color lasts one stroke only.
	 */
	PaintTracer origPaint;
	Paint brushPaint;
	Path head;
	
	/**
	 * How much path length this stroke has already stamped; draw() skips samples before it.
	 */
	private int prevDistance;
	private int particles;
	private float particleSize;
	private float jitter;
	
	/**
	 * Note the caller's paint object gets STROKE style before it is copied.
	 */
	public Splatter(PaintTracer paint, float baseSpread, int particles, float particleSize, float jitter, int bright)
	{
		touches = new LinkedList<TouchEvent>();
		origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		type = 9;
		
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		origPaint.set(paint);
		
		this.baseSpread = baseSpread;
		initialBright = bright;
		
		this.particles = particles;
		this.particleSize = particleSize;
		this.jitter = jitter;
			
		cursor.setColor(Color.DKGRAY);
       	cursor.setDither(true);
       	cursor.setStrokeJoin(Paint.Join.ROUND);
       	cursor.setStrokeCap(Paint.Cap.ROUND);
       	cursor.setStrokeWidth(1);
       	cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
       	
       	head = new Path();
       	brushPaint.setStyle(Paint.Style.FILL);
		brushPaint.setColor(paint.getColor());
       	head.addCircle(0, 0, 50, Path.Direction.CW);
	}
	
	public void onDown(int x, int y) 
	{
		destroy();
		
		prevX = x;
		prevY = y;
		
		if (blend)
		{
			// Picks a color at the touch point using twice the stroke width and the original
			// alpha, and sets it as the stroke color.
			int c = this.getBlendColor(x, y, this.paint.getColor(), (int)(2.0f * this.paint.getStrokeWidth()), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c)));
		}
		
		path.moveTo(prevX, prevY);

		attributes.paint.set(paint);
		
		points.add(new Point(x, y));
		paint.applyShadowLayer();
		
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
	}

	public void onMove(int x, int y) 
	{
		points.add(new Point(x, y));
		
		// cubicSmooth is handed all points and the path; draw() later measures the path to see
		// what is new.
		cubicSmooth(points, path);
		
		prevX = x;
		prevY = y;
		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		drawCount = 0;
	}

	public Stroke onUp() 
	{
		Stroke l = null;
		
		attributes.blendAttributes.remember();
		
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));

		if (!path.isEmpty())
		{
			paint.clearShadowLayer();
			// Has to come before destroy(), which empties the touch list being copied.
			l = getStroke();
		}
		
		destroy();
		
		return l;
	}
	
	public void onMultiDown(int x1, int y1, int x2, int y2) 
	{
		// Another finger discards the current stroke; the gesture goes to Hand only when index is
		// 0.
		destroy();
		
		if (index == 0)
		{
			Hand.onMultiDown(x1, y1, x2, y2);
		}
	}

	public void onMultiMove(int x1, int y1, int x2, int y2) 
	{
		if (index == 0)
		{
			Hand.onMultiMove(x1, y1, x2, y2);
		}
	}

	public void onMultiUp() 
	{
		if (index == 0)
		{
			Hand.onMultiUp();
		}
	}
	
	public void draw(Canvas canvas) 
	{
		// Unless testing, dots are drawn onto LayersManager.imageCanvas regardless of the
		// argument.
		if (!test)
			canvas = LayersManager.imageCanvas;
		
		PathMeasure pathMeasure = new PathMeasure(path, false);
		float pathLength = pathMeasure.getLength();
		
		path.getLineSegments();
		
		int clr = paint.getColor();
		float p;
		
		// Opacity follows pressure in modes 1 and 2, width in modes 0 and 2; mode 2 does both.
		if (Pressure.mode == 1 || Pressure.mode == 2)
			p = Pressure.pressure;
		else
			p = 1.0f;
		
		float a = PaintManager.alpha;
		
		// Example: pressure 0.5 and PaintManager.alpha 200 yield 100.
		int alpha = (int)(p * a);
		
		if (alpha > 255)
			alpha = 255;
		
		clr = Color.argb(alpha, Color.red(clr), Color.green(clr), Color.blue(clr));
		brushPaint.setColor(clr);
		
		float w = paint.getStrokeWidth();
		
		if (Pressure.mode == 0 || Pressure.mode == 2)
			p = Pressure.pressure;
		else
			p = 1.0f;
		
		w = w * p;
		
		int width = (int)(w);
		if (width == 0)
			width = 1;
		
		// For instance baseSpread 0.5 and width 20 give a spacing of 0.5 * 20 / 4 = 2.5.
		float spread = baseSpread * width / 2.0f / 2.0f;
	
		PathMeasure measure = new PathMeasure(path, false);
		float len = measure.getLength();
			
		float[] tan = new float[2];
		float[] pos = new float[2];

		float step = spread;

		if (step < 1)
			step = 1;

		// Only the part past what was already drawn, at most TRAIL per call
		if ((len - prevDistance) > TRAIL)
			len = prevDistance + TRAIL;

		boolean blended = true;
		
		// Because i is an int, i += step truncates: with step 2.5 both i and prevDistance grow by
		// 2.
		for (int i=0; i<len; i+=step)
		{
			if (i >= prevDistance)
			{
				measure.getPosTan(i, pos, tan);
			
				if (blend)
				{
					// The blend color is chosen once per call, at the first sample stamped.
					if (blended)
					{
						int c = this.getBlendColor(pos[0], pos[1], this.paint.getColor(), (int)(this.paint.getStrokeWidth()), origPaint.getAlpha());
						this.paint.setColor(Color.argb(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c)));
						
						// Dots take the blended RGB with the stroke paint's alpha, overriding the
						// pressure-scaled alpha.
						c = Color.argb(this.paint.getAlpha(), Color.red(c), Color.green(c), Color.blue(c));
						brushPaint.setColor(c);
						
						blended = false;
					}
				}
						
				Line l = new Line(pos[0], pos[1], pos[0] + tan[0] * 10, pos[1] + tan[1] * 10);
				angle = 0.0f;
				
				// Dots are placed relative to the sample; restore() drops the translation so it
				// does not build up.
				canvas.save();
				canvas.translate(l.x1, l.y1);
				
				canvas.rotate(angle);
				
				// These bounds are π/2 apart around the direction turned back by a quarter turn,
				// so dots spray to one side.
				float angle1 = (float)Math.toDegrees(l.getAngle() - Math.PI / 4);
				float angle2 = (float)Math.toDegrees(l.getAngle() - Math.PI + Math.PI / 4);
				
				float min = Math.min(angle1, angle2);
				float max = Math.max(angle1, angle2);
				
				for (int j=0; j<particles; j++)
				{
					float angle = (float)Math.toRadians(UsefulMethods.rand(min, max));
					float rand = (float)UsefulMethods.rand(particleSize - jitter, particleSize + jitter);
					
					// Reach is random up to 5 * width / radius, so big dots stay near the path:
					// width 10 gives 10 pixels at radius 5, 25 at radius 2.
					float x = (float)(Math.random() * width * 1.0 / (rand / 5.0f) * Math.cos(angle));
					float y = (float)(Math.random() * width * 1.0 / (rand / 5.0f) * Math.sin(angle));
					
					canvas.drawCircle(x, y, rand, brushPaint);
				}

				canvas.restore();
				
				// The next draw() picks up from here.
				prevDistance += step;
			}
		}
	}

	@Override
	public Brush copy() 
	{
		PaintTracer pa = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		// Uses the present paint, so a blended stroke color becomes the copy's starting color.
		pa.set(paint);
		
		return new Splatter(pa, baseSpread, particles, particleSize, jitter, initialBright);
	}

	@Override
	public void destroy() 
	{
		touches.clear();
		initialOffset = 0.0f;
		points.clear();
		path.rewind();
		attributes.reset();
		drawCount = 0;
		prevDistance = 0;
		this.paint.set(origPaint);
	}

	@Override
	public Stroke getStroke() 
	{
		attributes.touches.clear();
		// Attributes get the current ImageManager.image plus all recorded touch events.
		attributes.image = ImageManager.image;
		
		for (TouchEvent m : touches)
		{
			attributes.touches.add(m);
		}
		
		Attributes attr = attributes.copy();
		Stroke l = new Stroke(copy(), attr);
		
		return l;
	}
	
	public void drawCursor(Canvas canvas, int x, int y) 
	{
		// Cross of 10 pixels centred on the pointer.
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);
	}
}
