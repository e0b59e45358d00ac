/*
 * Abstract base for drawing brushes: subclasses implement the touch callbacks onDown, onMove, onUp
 * and draw, and may override the other hooks, whose default bodies do nothing. The inner event
 * classes record a touch type and one or two pointer positions. The smoothing helpers turn a list
 * of sampled points into quadratic or cubic segments, build them in a temporary PathTracer and
 * copy it into the target only when there are enough points. The static colour helpers sample
 * LayersManager.image around a position and share the static smudgeColor and refreshSmudge fields,
 * so each result feeds the next call.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Stroke;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class Brush {
	/**
	 * Single-pointer events set only x1 and y1, so x2 and y2 stay 0; Up and MultiUp carry no
	 * coordinates at all.
	 */
	public class BrushEvent {
		public static final int DOWN = 1;
		public static final int MOVE = 2;
		public static final int UP = 3;
		public static final int MULTI_DOWN = 4;
		public static final int MULTI_MOVE = 5;
		public static final int MULTI_UP = 6;
		int type;
		int x1, x2, y1, y2;

	}

	public class Move extends BrushEvent {
		public Move(int x1, int y1) {
			this.type = MOVE;
			this.x1 = x1;
			this.y1 = y1;
		}
	}

	public class Down extends BrushEvent {
		public Down(int x1, int y1) {
			this.type = DOWN;
			this.x1 = x1;
			this.y1 = y1;
		}
	}

	public class MultiMove extends BrushEvent {
		public MultiMove(int x1, int y1, int x2, int y2) {
			this.type = MULTI_MOVE;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}

	public class MultiDown extends BrushEvent {
		public MultiDown(int x1, int y1, int x2, int y2) {
			this.type = MULTI_DOWN;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}

	public class MultiUp extends BrushEvent {
		public MultiUp() {
			this.type = MULTI_UP;
		}
	}

	public class Up extends BrushEvent {
		public Up() {
			this.type = UP;
		}
	}

	public static float TRAIL = 500f;
	public static int backTreatment;
	public static boolean blend;
	public static int blendStrength;
	public static float blendSize;
	public static int blendPoints;
	/**
	 * Holds the last colour produced by getBlendColor, getSmudgeColor or prepareSmudgeColor, so
	 * each sample along a stroke can mix with the one before it.
	 */
	public static int smudgeColor;
	public static boolean test = false;
	public static int smudgeStrength = 0;
	public static int initialBright = 0;
	public static int bright = 0;
	/**
	 * While true, getBlendColor does not pull its average toward smudgeColor; the first blend that
	 * produces a colour sets it to false.
	 */
	public static boolean refreshSmudge = true;
	public static boolean mix;
	public static int mixAmount;
	/**
	 * Values for backTreatment, which tells getBlendColor how to treat transparent samples;
	 * SELECTED_COLOR reaches only the final else branch when nothing usable was sampled.
	 */
	public static final int NO_COLOR = 0;
	public static final int BACKGROUND_COLOR = 1;
	public static final int SELECTED_COLOR = 2;
	public static boolean lock;
	public int index;
	public int type;
	public float size, prevSize;
	public float angle;
	public boolean hFlip;
	public boolean vFlip;
	public boolean smooth;
	public boolean prevSmooth;
	boolean draw;
	public int count = 0;
	boolean close;
	boolean hasPressure;
	int prevX;
	int prevY;
	public PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	public Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
	List<Point> points = new LinkedList<Point>();

	public PathTracer path = new PathTracer();
	public Attributes attributes = new Attributes();

	public abstract void onDown(int x, int y);

	public abstract void onMove(int x, int y);

	/**
	 * The multi-touch hooks do nothing by default, so brushes that ignore a second pointer need
	 * not override them.
	 */
	public void onMultiDown(int x1, int y1, int x2, int y2) {

	}

	public abstract Stroke onUp();

	public void onMultiUp() {

	}

	public void onMultiMove(int x1, int y1, int x2, int y2) {

	}

	public void destroy() {

	}

	public void drawCursor(Canvas canvas, int x, int y) {

	}

	public abstract void draw(Canvas canvas);

	public abstract Brush copy();

	public void saveParameters(FileOutputStream fo) throws IOException {

	}

	public void loadParameters(BufferedInputStream buf) throws IOException {

	}

	public void transform(Matrix matrix) {

	}

	/**
	 * Returns null unless a subclass overrides it.
	 */
	public Stroke getStroke() {
		return null;
	}

	public void undo() {

	}

	/**
	 * Fewer than 3 points leaves path untouched. Odd indices are control points; the even point
	 * after each one is overwritten in the list with the center of its neighbours, so the quads
	 * join smoothly. With 5 points: moveTo p0, then p2 becomes the center of p1 and p3 and
	 * quadTo(p1, p2); at i=3 only p4 is left, so quadTo(p3, p4).
	 */
	public void quadSmooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		int size = points.size();
		Point b, c, ad;
		if (size < 3) {

		} else {
			Point a = points.get(0);
			temp.moveTo(a.x, a.y);

			for (int i = 1; i < size; i = i + 2) {
				if (i + 2 < size) {
					a = points.get(i);
					c = points.get(i + 2);
					b = points.get(i + 1);
					Line tan = new Line(a, c);
					ad = tan.getCenter();
					b.x = ad.x;
					b.y = ad.y;
					temp.quadTo(a.x, a.y, b.x, b.y);
				} else if (i + 1 < size) {
					a = points.get(i);
					b = points.get(i + 1);
					temp.quadTo(a.x, a.y, b.x, b.y);
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Fewer than 4 points leaves path untouched. Each group of three ends at the center of points
	 * i+1 and i+3; unlike quadSmooth, the list is not changed. With 7 points: moveTo p0,
	 * cubicTo(p1, p2, center of p2 and p4), then at i=4 the leftover three give cubicTo(p4, p5,
	 * p6).
	 */
	public static void cubicSmooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		int size = points.size();
		Point b, c, d;
		if (size < 4) {

		} else {
			Point a = points.get(0);
			temp.moveTo(a.x, a.y);
			for (int i = 1; i < size; i = i + 3) {
				if (i + 3 < size) {
					a = points.get(i);
					b = points.get(i + 1);
					d = points.get(i + 3);
					Line tan = new Line(b, d);
					c = tan.getCenter();
					temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				} else if (i + 2 < size) {
					a = points.get(i);
					b = points.get(i + 1);
					c = points.get(i + 2);
					temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Needs at least 7 points and paths of 1 or more. Point i+2 of each group is overwritten in
	 * the list with the center of points i+1 and i+3, and only groups with i at or after start are
	 * emitted. With paths=2, num=7 and 13 points: start=13-7-0-1=5, moveTo p6, and only the group
	 * at i=7 is drawn; the points p10 to p12 form no full group and are not drawn.
	 */
	public void cubicSmoothSpecial(List<Point> points, PathTracer path,
			int paths) {
		PathTracer temp = new PathTracer();
		int size = points.size();
		Point a, b, c, d;
		if (size < 7 || paths < 1) {

		} else {
			int num = (paths - 1) * 3 + 4;
			int start = 0;
			// With too few points to skip anything, start stays 0 and every full group is drawn
			// from p0.
			if (size < num + 3) {
				a = points.get(0);
				temp.moveTo(a.x, a.y);
				start = 0;
			} else {
				start = size - num - (size - 4) % 3 - 1;
				a = points.get(start + 1);

				temp.moveTo(a.x, a.y);
			}

			for (int i = 1; i < size; i = i + 3) {
				if (i + 3 < size) {
					a = points.get(i);
					b = points.get(i + 1);
					d = points.get(i + 3);
					c = points.get(i + 2);
					Line tan = new Line(b, d);
					Point nt = tan.getCenter();
					c.x = nt.x;
					c.y = nt.y;
					if (i >= start) {

						temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
					}
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Handles up to 4 points with one line, quad or cubic; no points leaves path untouched. Unlike
	 * the other helpers, it never changes the points in the list.
	 */
	public void smooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		int size = points.size();
		Point a, b, c, d;
		if (size == 0) {

		} else {
			a = points.get(0);
			temp.moveTo(a.x, a.y);
			if (size == 1) {

				path.set(temp);
			} else if (size == 2) {
				a = points.get(1);
				temp.lineTo(a.x, a.y);
				path.set(temp);
			} else if (size == 3) {
				b = points.get(1);
				c = points.get(2);
				temp.quadTo(b.x, b.y, c.x, c.y);
				path.set(temp);
			} else if (size == 4) {
				b = points.get(1);
				c = points.get(2);
				d = points.get(3);
				temp.cubicTo(b.x, b.y, c.x, c.y, d.x, d.y);
				path.set(temp);
			} else {
				// s and r split the points into groups of three. With 8 points: s=3, r=0, one
				// joined cubic to the center of p2 and p4, then the r == 0 tail gives quadTo(p4,
				// center of p4 and p6) and quadTo(p6, p7). With 5 points, cubics is 0 and only the
				// tail runs, starting from p1.
				int s = (size + 1) / 3;
				int r = (size + 1) % 3;

				int cubics = s - 2;

				// Joined cubics ending at the midpoint between neighbouring control points
				for (int i = 0; i < cubics; i++) {
					b = points.get(i * 3 + 1);
					c = points.get(i * 3 + 2);
					d = points.get(i * 3 + 4);
					Line ln = new Line(c, d);
					Point ad = ln.getCenter();
					temp.cubicTo(b.x, b.y, c.x, c.y, ad.x, ad.y);
				}

				// The remaining points close the path depending on the remainder
				if (r == 0) {
					b = points.get(size - 4);
					c = points.get(size - 2);
					d = points.get(size - 1);
					Line ln = new Line(b, c);
					Point ad = ln.getCenter();
					temp.quadTo(b.x, b.y, ad.x, ad.y);
					temp.quadTo(c.x, c.y, d.x, d.y);
				} else if (r == 1) {
					b = points.get(size - 5);
					c = points.get(size - 4);
					d = points.get(size - 2);
					Line ln = new Line(c, d);
					Point ad = ln.getCenter();
					temp.cubicTo(b.x, b.y, c.x, c.y, ad.x, ad.y);
					a = points.get(size - 1);
					temp.quadTo(d.x, d.y, a.x, a.y);
				} else if (r == 2) {
					b = points.get(size - 6);
					c = points.get(size - 5);
					d = points.get(size - 3);
					Line ln = new Line(c, d);
					Point ad = ln.getCenter();
					temp.cubicTo(b.x, b.y, c.x, c.y, ad.x, ad.y);
					b = points.get(size - 2);
					c = points.get(size - 1);
					temp.cubicTo(d.x, d.y, b.x, b.y, c.x, c.y);
				}

				path.set(temp);
			}

		}
	}

	public void setupDialog(BrushDialog b) {

	}

	/**
	 * Returns color unchanged when area is 0. Otherwise the layers are copied into an area-by-area
	 * bitmap centered on (x, y), blendPoints random samples within area/2 of the center are
	 * averaged, and the result also becomes smudgeColor.
	 */
	public static int getBlendColor(float x, float y, int color, int area,
			int brushAlpha) {
		Debugger.print("Blending");
		int c = color;
		if (area != 0) {
			BitmapDrawable bd = new BitmapDrawable(Bitmap.createBitmap(area,
					area, Bitmap.Config.ARGB_8888));
			bd.setBounds(0, 0, area, area);
			Canvas cd = new Canvas(bd.getBitmap());
			if (LayersManager.below != null) {
				// The offset puts canvas point (x, y) at the bitmap center: with area 40 and
				// x=100, the layer is drawn at -80, so x=100 lands on column 20.
				cd.drawBitmap(LayersManager.below, -x + area / 2, -y + area / 2, null);
			}
			cd.drawBitmap(LayersManager.image, -x + area / 2, -y + area / 2, null);
			Bitmap bm = bd.getBitmap();
			int aSum = 0;
			int rSum = 0;
			int gSum = 0;
			int bSum = 0;
			int t = 0;
			for (int i = 0; i < blendPoints; i++) {
				float angle = (float) UsefulMethods.rand(0, 359);
				float radius = (float) UsefulMethods.rand(0, area / 2);
				int px = (int) ((bm.getWidth() / 2) + (radius * Math.cos(angle)));
				int py = (int) ((bm.getHeight() / 2) + (radius * Math
						.sin(angle)));
				// Samples outside the bitmap or on row or column 0 are skipped and do not count
				// toward t.
				if (px < bm.getWidth() && px > 0 && py < bm.getHeight()
						&& py > 0) {
					int clr = bm.getPixel(px, py);

					// A transparent sample takes the layer background under BACKGROUND_COLOR;
					// under NO_COLOR it takes the mean alpha of the samples so far and keeps its
					// own RGB, and with no samples yet it stays transparent and the alpha test
					// below drops it.
					if (backTreatment == BACKGROUND_COLOR
							&& Color.alpha(clr) == 0) {
						clr = LayersManager.background;
					} else if (backTreatment == NO_COLOR
							&& Color.alpha(clr) == 0) {
						if (t > 0) {
							int a = (int) (aSum / (float) t);
							if (a > 255)
								a = 255;
							if (a < 0)
								a = 0;
							clr = Color.argb(a, Color.red(clr),
									Color.green(clr), Color.blue(clr));
						}
					}

					if (Color.alpha(clr) > 10) {

						int a = Color.alpha(clr);
						int r = Color.red(clr);
						int g = Color.green(clr);
						int b = Color.blue(clr);
						aSum += a;
						rSum += r;
						gSum += g;
						bSum += b;
						t++;
					}
				}
			}
			if (t > 0) {
				Debugger.print("t > 0");
				float alphaMul = t / (float) blendPoints;
				int a = aSum / t;
				int r = rSum / t;
				int g = gSum / t;
				int b = bSum / t;
				int dsr;
				int dsg;
				int dsb;
				// After the first blend the average moves toward the previous smudgeColor by
				// smudgeStrength percent: average red 100, smudge red 200 and strength 30 give
				// 130.
				if (!refreshSmudge) {
					dsr = (int) ((Color.red(smudgeColor) - r) * (smudgeStrength / 100f));
					dsg = (int) ((Color.green(smudgeColor) - g) * (smudgeStrength / 100f));
					dsb = (int) ((Color.blue(smudgeColor) - b) * (smudgeStrength / 100f));

					r = r + dsr;
					g = g + dsg;
					b = b + dsb;
				}

				// Mixes toward the brush colour by mixAmount percent: with mixAmount 25, red is
				// (75*r + 25*brush red)/100.
				if (mix) {
					r = ((100 - mixAmount) * r + mixAmount * Color.red(color)) / 100;
					g = ((100 - mixAmount) * g + mixAmount * Color.green(color)) / 100;
					b = ((100 - mixAmount) * b + mixAmount * Color.blue(color)) / 100;
				}

				// initialBright is weakened as smudgeStrength rises, and bright is added in full:
				// initialBright 20, strength 30 and bright 5 add 19 to each channel before
				// clamping.
				r = (int) (r + ((initialBright * ((100 - smudgeStrength) / 100f)) + bright));
				g = (int) (g + ((initialBright * ((100 - smudgeStrength) / 100f)) + bright));
				b = (int) (b + ((initialBright * ((100 - smudgeStrength) / 100f)) + bright));
				a = (int) (a * alphaMul / 3);
				if (a > blendStrength) {
					a = blendStrength;
				}
				if (a < 0) {
					a = 0;
				}
				if (r < 0) {
					r = 0;
				}
				if (g < 0) {
					g = 0;
				}
				if (b < 0) {
					b = 0;
				}
				if (r > 255) {
					r = 255;
				}
				if (g > 255) {
					g = 255;
				}
				if (b > 255) {
					b = 255;
				}

				// The alpha of the result is the smaller of blendStrength and brushAlpha.
				int argb = Color.argb(blendStrength < brushAlpha ? blendStrength
						: brushAlpha, r, g, b);
				c = argb;
				smudgeColor = argb;
				if (refreshSmudge) {
					refreshSmudge = false;
				}
			} else {
				// No sample passed the alpha test, so the colour comes from backTreatment alone,
				// and smudgeColor is still replaced.
				Debugger.print("t = 0");
				if (backTreatment == NO_COLOR) {
					int r = Color.red(color);
					int g = Color.green(color);
					int b = Color.blue(color);
					if (mix) {
						r = ((100 - mixAmount) * r + mixAmount * Color
								.red(color)) / 100;
						g = ((100 - mixAmount) * g + mixAmount * Color
								.green(color)) / 100;
						b = ((100 - mixAmount) * b + mixAmount * Color
								.blue(color)) / 100;
					}
					if (r > 255)
						r = 255;
					if (g > 255)
						g = 255;
					if (b > 255)
						b = 255;
					// Under NO_COLOR the result is fully transparent.
					int argb = Color.argb(0, r, g, b);
					c = argb;
					smudgeColor = argb;
				} else if (backTreatment == BACKGROUND_COLOR) {
					int r = Color.red(LayersManager.background);
					int g = Color.green(LayersManager.background);
					int b = Color.blue(LayersManager.background);
					if (mix) {
						r = ((100 - mixAmount) * r + mixAmount * Color
								.red(color)) / 100;
						g = ((100 - mixAmount) * g + mixAmount * Color
								.green(color)) / 100;
						b = ((100 - mixAmount) * b + mixAmount * Color
								.blue(color)) / 100;
					}
					int argb = Color.argb(blendStrength < brushAlpha ? blendStrength
							: brushAlpha, r, g, b);
					c = argb;
					smudgeColor = argb;
				} else {
					int r = Color.red(color);
					int g = Color.green(color);
					int b = Color.blue(color);
					if (mix) {
						r = ((100 - mixAmount) * r + mixAmount * Color
								.red(color)) / 100;
						g = ((100 - mixAmount) * g + mixAmount * Color
								.green(color)) / 100;
						b = ((100 - mixAmount) * b + mixAmount * Color
								.blue(color)) / 100;
					}
					if (r > 255)
						r = 255;
					if (g > 255)
						g = 255;
					if (b > 255)
						b = 255;
					int argb = Color.argb(blendStrength < brushAlpha ? blendStrength
							: brushAlpha, r, g, b);
					// The result is the brush colour with its alpha scaled by brushAlpha: alpha
					// 200 and brushAlpha 128 give 100.
					argb = Color.argb((int) ((Color.alpha(color) / 255f)
							* brushAlpha), Color.red(color), Color
							.green(color), Color.blue(color));
					c = argb;
					smudgeColor = argb;
				}

				if (refreshSmudge) {
					refreshSmudge = false;
				}
			}

		}
		return c;
	}

	/**
	 * Samples the image directly around (x, y) and keeps the highest and lowest value of each
	 * channel among non-transparent samples. The mean channel spread is scaled by brushAlpha/255:
	 * red from 50 to 150, green fixed and blue from 0 to 60 give (100+0+60)/3=53. Any in-bounds
	 * transparent sample returns brushAlpha unchanged, and no opaque sample returns 0.
	 */
	public static int getContrast(float x, float y, int area, int brushAlpha) {
		Bitmap bm = LayersManager.image;
		int r = 0;
		int g = 0;
		int b = 0;
		int bRange = 0, rRange = 0, gRange = 0;
		int c = brushAlpha;
		int t = 0;
		boolean edge = false;
		for (int i = 0; i < blendPoints; i++) {
			float angle = (float) UsefulMethods.rand(0, 359);
			float radius = (float) UsefulMethods.rand(0, area / 2);
			int px = (int) (x + (radius * Math.cos(angle)));
			int py = (int) (y + (radius * Math.sin(angle)));
			if (px < bm.getWidth() && px > 0 && py < bm.getHeight() && py > 0) {
				int clr = bm.getPixel(px, py);
				if (Color.alpha(clr) > 0) {
					if (t == 0) {
						r = Color.red(clr);
						rRange = Color.red(clr);
						g = Color.green(clr);
						gRange = Color.green(clr);
						b = Color.blue(clr);
						bRange = Color.blue(clr);
					} else {
						r = Math.max(r, Color.red(clr));
						rRange = Math.min(rRange, Color.red(clr));
						g = Math.max(g, Color.green(clr));
						gRange = Math.min(gRange, Color.green(clr));
						b = Math.max(b, Color.blue(clr));
						bRange = Math.min(bRange, Color.blue(clr));
					}

					t++;
				} else {
					edge = true;
				}
			}
		}
		if (t > 0) {
			if (!edge) {

				c = ((r - rRange) + (g - gRange) + (b - bRange)) / 3;
				c = (int) (c * (brushAlpha / 255f));
			}
		} else {
			c = 0;
		}
		return c;
	}

	/**
	 * Seeds smudgeColor with the pixel under the truncated position; a position outside the image
	 * or on row or column 0 leaves it as it was.
	 */
	public static void prepareSmudgeColor(float x, float y) {
		Bitmap bm = LayersManager.image;
		int nx = (int) x;
		int ny = (int) y;
		if (nx < bm.getWidth() && nx > 0 && ny < bm.getHeight() && ny > 0) {
			int clr = bm.getPixel(nx, ny);
			int ac = Color.alpha(clr);
			int rc = Color.red(clr);
			int gc = Color.green(clr);
			int bc = Color.blue(clr);

			int c = Color.argb(ac, rc, gc, bc);
			smudgeColor = c;
		}
	}

	/**
	 * Averages the pixel and the previous smudgeColor half and half, so red 200 and 100 give 150,
	 * and stores the result back so the colour carries along the stroke. Out of bounds it returns
	 * 0 and leaves smudgeColor unchanged.
	 */
	public static int getSmudgeColor(float x, float y, int brushAlpha) {
		Bitmap bm = LayersManager.image;
		int nx = (int) x;
		int ny = (int) y;
		int c = 0;

		if (nx < bm.getWidth() && nx > 0 && ny < bm.getHeight() && ny > 0) {
			int clr = bm.getPixel(nx, ny);

			int ac = Color.alpha(clr);
			int rc = Color.red(clr);
			int gc = Color.green(clr);
			int bc = Color.blue(clr);

			float cR = 0.5f;
			float lR = 0.5f;
			int a = (int) ((ac * cR) + (Color.alpha(smudgeColor) * lR));
			int r = (int) ((rc * cR) + (Color.red(smudgeColor) * lR));
			int g = (int) ((gc * cR) + (Color.green(smudgeColor) * lR));
			int b = (int) ((bc * cR) + (Color.blue(smudgeColor) * lR));
			if (r > 255)
				r = 255;
			if (g > 255)
				g = 255;
			if (b > 255)
				b = 255;

			// Alpha is the smaller of blendStrength and brushAlpha, not the mixed alpha.
			c = Color.argb((blendStrength < brushAlpha ? blendStrength
					: brushAlpha), r, g, b);
			smudgeColor = c;
		}
		return c;
	}
}
