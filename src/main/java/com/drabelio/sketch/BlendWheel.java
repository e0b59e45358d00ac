/*
 * Draws a circular blend picker with three parts: a hue ring, two 140° slider arcs outside it for
 * smudge and brightness, and a centre button that previews the result. The hue ring's colour bands
 * sharpen or soften with smudge and go from white through pure hues to black as brightness rises.
 * Touches on the arcs change the smudge and bright fields and invalidate. onDraw then rebuilds the
 * shaders in updatePaints and the layered button image in updateButton from those fields. A press
 * that starts and ends in the centre copies the values into Brush's static fields and passes the
 * button drawable to the listener set through setOnBlendPickedListener.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.painterfree.Main;
import com.dalvetec.painterfree.R;
import com.drabelio.sketch.brushes.Brush;

import custom.utils.Line;
import custom.utils.UsefulMethods;

public class BlendWheel extends View {

	/**
	 * Touch zones stored in touchZone on ACTION_DOWN and compared during ACTION_MOVE; SATURATES is
	 * the smudge arc.
	 */
	private final static int CENTER = 0;
	private final static int COLORS = 1;
	private final static int SATURATES = 2;
	private final static int BRIGHTNESS = 3;
	private final static int NONE = -1;

	/**
	 * Static, so every BlendWheel shares it; onMeasure scales it, onDraw resets it to
	 * measuredWidth / 8, and onTouchEvent uses it as the centre hit radius.
	 */
	private static int CENTER_RADIUS = 120;

	private OnBlendPickedListener listener;

	private Paint mColorPaint;
	private Paint mCenterPaint;
	private Paint mSatPaint;
	private Paint mBWPaint;
	private Paint mStrokePaint;
	private Paint whiteTextPaint;
	private Paint blackTextPaint;
	private boolean mTrackingCenter;
	private boolean mHighlightCenter;

	/**
	 * Upper bound for each side in onMeasure; larger measure specs are clamped to 1000.
	 */
	final int WIDTH = 1000;
	final int HEIGHT = 1000;
	int measuredWidth;
	int measuredHeight;
	private float ringRadius;
	/**
	 * Both smudge and bright lie in 0..1, set by touch or update; bright 0 is lightest, 1 darkest
	 * and 0.5 neutral.
	 */
	private float smudge;
	private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int[] mSatColors;
	private int[] mWheelColors;
	private int[] mBWColors;
	/**
	 * Stops are fractions of a full turn: 0.38889 × 360 ≈ 140°, so each slider gradient spans
	 * exactly its 140° arc and holds its last colour beyond it; bwPeriods puts mid-grey at 70°.
	 */
	private final float satPeriods[] = {0f, .38889f};
	private final float[] bwPeriods = {0f, .19444f, .38889f};

	private Line line = new Line(0, 0, 0, 0);
	private boolean inCenter;
	private int touchZone = NONE;

	private Drawable button;
	private final int[] mTrueColors;
	private float hue;
	private float sat;
	private float bright;

	public BlendWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// CLEAR mode erases pixels; onDraw uses it to hollow the slider wedges into arcs.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		button = getResources().getDrawable(R.drawable.blend);
		mSatColors = new int[2];
		mWheelColors = new int[10];
		mBWColors = new int[3];
		mTrueColors =
		new int[] {Color.argb(255, 255, 0, 0), Color.argb(255, 255, 255, 0),
				Color.argb(255, 255, 255, 0), Color.argb(255, 0, 255, 0),
				Color.argb(255, 0, 255, 255), Color.argb(255, 0, 255, 255),
				Color.argb(255, 0, 0, 255), Color.argb(255, 255, 0, 255),
				Color.argb(255, 255, 0, 255), Color.argb(255, 255, 0, 0)};
		hue = 0;
		sat = 1;
		bright = 0;
		int argb = 255;
		// Same formula as updatePaints; with sat 1 and bright 0, max = -128 + 255 + 255 + 128 =
		// 510, clamped to 255, and min = 255.
		float mod = sat * 128;
		int max =
		(int) (-mod + argb * (1 - bright) + sat * (1 - bright) * 255 + mod);
		int min =
		(int) (-mod + argb * (1 - bright) + sat * (1 - bright) * 255 - sat * 127);
		if (max > 255) max = 255;
		if (min < 0) min = 0;

		mWheelColors[0] = Color.argb(argb, max, min, min);
		mWheelColors[1] = Color.argb(argb, max, max, min);// yellow
		mWheelColors[2] = Color.argb(argb, max, max, min);
		mWheelColors[3] = Color.argb(argb, min, max, min);// green
		mWheelColors[4] = Color.argb(argb, min, max, max);// cyan
		mWheelColors[5] = Color.argb(argb, min, max, max);
		mWheelColors[6] = Color.argb(argb, min, min, max);// blue
		mWheelColors[7] = Color.argb(argb, max, min, max);// purple
		mWheelColors[8] = Color.argb(argb, max, min, max);
		mWheelColors[9] = Color.argb(argb, max, min, min);// red

		// The smudge arc fades from fully transparent to opaque black across its sweep.
		mSatColors[0] = Color.argb(0, 0, 0, 0);
		mSatColors[1] = Color.argb(argb, 0, 0, 0);

		// Order matters: interpColor maps bright 0 to the first entry (white) and 1 to the last
		// (black).
		mBWColors[0] = Color.argb(argb, argb, argb, argb);
		mBWColors[1] = Color.argb(argb, argb / 2, argb / 2, argb / 2);
		mBWColors[2] = Color.argb(argb, 0, 0, 0);

		mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorPaint.setStyle(Paint.Style.STROKE);

		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setStrokeWidth(5);
		mCenterPaint.setColor(0xFFFFFFFF);

		mSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSatPaint.setStyle(Paint.Style.FILL);

		mBWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBWPaint.setStyle(Paint.Style.FILL);

		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor(Color.LTGRAY);
		mStrokePaint.setDither(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeWidth(3);
		mStrokePaint.setShadowLayer(2, 1, 1, Color.DKGRAY);

		setFocusable(true);
	}

	/**
	 * Takes the smaller side, capped at 1000, and passes it to UsefulMethods.getAdjustedValue to
	 * derive the other dimension and CENTER_RADIUS.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(WIDTH, widthMeasureSpec);
		int h = getDefaultSize(HEIGHT, heightMeasureSpec);

		if (h > HEIGHT) h = HEIGHT;
		if (w > WIDTH) w = WIDTH;
		if (w < h) {
			measuredWidth = w;
			measuredHeight = UsefulMethods.getAdjustedValue(HEIGHT, w, HEIGHT);
			CENTER_RADIUS = UsefulMethods.getAdjustedValue(HEIGHT, w, CENTER_RADIUS);
		} else {
			measuredHeight = h;
			measuredWidth = UsefulMethods.getAdjustedValue(HEIGHT, h, WIDTH);
			CENTER_RADIUS = UsefulMethods.getAdjustedValue(HEIGHT, h, CENTER_RADIUS);
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	protected void onDraw(Canvas canvas) {
		// Geometry follows measuredWidth: for 800, stroke and CENTER_RADIUS are 100 and ringRadius
		// = 250 - 50 = 200, so the hue band spans radius 150 to 250 and the slider arcs reach 350.
		CENTER_RADIUS = measuredWidth / 8;
		mColorPaint.setStrokeWidth(measuredWidth / 8);
		// Shaders are rebuilt from bright and smudge on every draw, so the touch handlers only
		// change fields and invalidate.
		updatePaints();

		ringRadius = (measuredWidth / 2 * 5 / 8)
				- (mColorPaint.getStrokeWidth() * .5f);

		whiteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whiteTextPaint.setColor(Color.WHITE);
		whiteTextPaint.setTextSize(ringRadius / 6);
		whiteTextPaint.setTextAlign(Paint.Align.CENTER);
		whiteTextPaint.setAlpha(140);

		blackTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blackTextPaint.set(whiteTextPaint);
		blackTextPaint.setColor(Color.BLACK);

		canvas.save();
		canvas.translate(getWidth() / 2, getHeight() / 2);
		Path marker = new Path();
		// Thin wedge pointing along +y, from the hue band's outer edge to 5 px past the slider
		// arcs; rotating the canvas sets its angle.
		marker.moveTo(2, ringRadius + measuredWidth / 16);
		marker.lineTo(4, ringRadius + (measuredWidth * 3 / 16) + 5);
		marker.lineTo(-4, ringRadius + (measuredWidth * 3 / 16) + 5);
		marker.lineTo(-2, ringRadius + measuredWidth / 16);
		marker.close();

		Path path = new Path();
		path.addCircle(0, 0, ringRadius + measuredWidth / 16, Path.Direction.CW);
		Path path2 = new Path();
		path2
				.addCircle(0, 0, ringRadius + measuredWidth / 16,
						Path.Direction.CCW);

		canvas.save();
		// Rotating the canvas instead of passing a start angle keeps the SweepGradient's 0 stop at
		// the arc start; this wedge covers 200° to 340°, the smudge slider.
		canvas.rotate(200);
		canvas.drawArc(new RectF(
				-ringRadius - (measuredWidth * 3 / 16),
				-ringRadius - (measuredWidth * 3 / 16), ringRadius
						+ (measuredWidth * 3 / 16), ringRadius
						+ (measuredWidth * 3 / 16)), 0, 140, true, mSatPaint);
		canvas.drawArc(new RectF(
				-ringRadius - (measuredWidth * 3 / 16),
				-ringRadius - (measuredWidth * 3 / 16), ringRadius
						+ (measuredWidth * 3 / 16), ringRadius
						+ (measuredWidth * 3 / 16)), 0, 140, true, mStrokePaint);
		canvas.restore();
		canvas.save();
		canvas.rotate(90);
		canvas.drawTextOnPath(
				"Smudge Strength", path, 0, -ringRadius/6, whiteTextPaint);
		canvas.restore();

		canvas.save();
		// 110 plus the marker's 90° axis gives 200, so smudge 0 points at the arc start and 1 at
		// 340°.
		canvas.rotate(110 + (smudge * 140f));
		canvas.drawPath(marker, mStrokePaint);
		canvas.restore();

		canvas.save();
		// Brightness wedge, spanning 20° to 160°.
		canvas.rotate(20);
		canvas.drawArc(new RectF(
				-ringRadius - (measuredWidth * 3 / 16),
				-ringRadius - (measuredWidth * 3 / 16), ringRadius
						+ (measuredWidth * 3 / 16), ringRadius
						+ (measuredWidth * 3 / 16)), 0, 140, true, mBWPaint);
		canvas.drawArc(new RectF(
				-ringRadius - (measuredWidth * 3 / 16),
				-ringRadius - (measuredWidth * 3 / 16), ringRadius
						+ (measuredWidth * 3 / 16), ringRadius
						+ (measuredWidth * 3 / 16)), 0, 140, true, mStrokePaint);
		// Erases the disc inside the hue band's outer edge, turning both wedges into arcs; it must
		// run before the hue ring and centre are drawn or it would erase them too.
		canvas.drawPath(path, clearPaint);
		canvas.restore();

		canvas.save();
		canvas.rotate(-45);
		canvas.drawTextOnPath(
				"Darken", path2, 0, ringRadius/6 + ringRadius/12, whiteTextPaint);
		canvas.restore();
		canvas.save();
		canvas.rotate(-135);
		canvas.drawTextOnPath(
				"Lighten", path2, 0, ringRadius/6 + ringRadius/12, blackTextPaint);
		canvas.restore();
		canvas.save();
		// -70 plus the marker's 90° axis gives 20, so the marker sweeps 20° to 160° as bright goes
		// from 0 to 1.
		canvas.rotate(-70 + (bright * 140f));
		canvas.drawPath(marker, mStrokePaint);
		canvas.restore();

		// The hue ring is a stroked oval at ringRadius with width measuredWidth / 8, filled by the
		// wheel gradient.
		canvas.drawOval(new RectF(-ringRadius, -ringRadius, ringRadius,
				ringRadius), mColorPaint);
		canvas.drawCircle(0, 0, ringRadius + measuredWidth / 16, mStrokePaint);
		canvas.drawCircle(0, 0, ringRadius - measuredWidth / 16, mStrokePaint);
		
		Path circ = new Path();
		circ.addCircle(0,0, CENTER_RADIUS-1, Path.Direction.CCW);
		canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
		// One pixel larger than CENTER_RADIUS each way; updateButton sizes its bitmap from these
		// bounds, so they are set before it runs.
		button.setBounds(-(CENTER_RADIUS+1), -(CENTER_RADIUS+1), 
				CENTER_RADIUS+1, CENTER_RADIUS+1);
		updateButton();
		button.draw(canvas);
		// While a centre press is tracked, an outline is drawn at full alpha with the finger
		// inside and half alpha once it slides out; colour and style are put back afterwards
		// because setAlpha alters the stored colour.
		if (mTrackingCenter) {
			int c = mCenterPaint.getColor();
			mCenterPaint.setStyle(Paint.Style.STROKE);
			if (mHighlightCenter) {
				mCenterPaint.setAlpha(0xFF);
			} else {
				mCenterPaint.setAlpha(0x80);
			}
			canvas.drawCircle(0, 0, CENTER_RADIUS + mCenterPaint.getStrokeWidth(),
					mCenterPaint);

			mCenterPaint.setStyle(Paint.Style.FILL);
			mCenterPaint.setColor(c);
		}
		canvas.restore();
	}

	/**
	 * Composites the blend icon, a smudge overlay faded by smudge, and a lighten or darken overlay
	 * faded by bright's distance from 0.5 into a new bitmap that replaces button. The base icon is
	 * reloaded each time so earlier overlays do not pile up. Example: bright 0.25 draws lighten at
	 * alpha 0.25 × 2 × 255 = 127.
	 */
	private void updateButton() {
		Bitmap b = Bitmap.createBitmap(button.getBounds().width(),
				button.getBounds().height(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Drawable d = getResources().getDrawable(R.drawable.blend);
		d.setBounds(button.copyBounds());
		c.save();
		// The bounds are centred on the origin, so the bitmap canvas is shifted to its middle.
		c.translate(c.getWidth()/2, c.getHeight()/2);
		d.draw(c);
		if (smudge > 0) {
			d = getResources().getDrawable(R.drawable.smudge);
			d.setBounds(button.copyBounds());
			d.setAlpha((int)(smudge*255f));
			d.draw(c);
		}
		if (bright != .5f)
		{
			d = getResources().getDrawable(
					bright < .5f ? R.drawable.lighten : R.drawable.darken);
			d.setBounds(button.copyBounds());
			d.setAlpha((int)(Math.abs(bright-.5f)*2f*255f));
			d.draw(c);
		}
		c.restore();
		BitmapDrawable bd = new BitmapDrawable(b);
		bd.setBounds(button.copyBounds());
		button = bd;
	}

	private void updatePaints() {
		interpColor(mBWColors, bright);
		Shader shader =
		new SweepGradient(0, 0, mSatColors, satPeriods);
		mSatPaint.setShader(shader);

		// With sat 1, bright 0.5 gives max 255 and min 0 (pure hues), bright 1 gives max 0 with
		// min clamped to 0 (black), and bright 0 gives 255 for both (white).
		float mod = sat * 128;
		int max =
		(int) (-mod + 255 * (1 - bright) + sat * (1 - bright) * 255 + mod);
		int min =
		(int) (-mod + 255 * (1 - bright) + sat * (1 - bright) * 255 - sat * 127);
		if (max > 255) max = 255;
		if (min < 0) min = 0;
		
		// Stop pairs 1-2, 4-5 and 7-8 repeat a colour so yellow, cyan and purple can be held flat
		// over a band whose width the periods below set.
		mWheelColors[0] = Color.argb(255, max, min, min);
		mWheelColors[1] = Color.argb(255, max, max, min);// yellow
		mWheelColors[2] = Color.argb(255, max, max, min);
		mWheelColors[3] = Color.argb(255, min, max, min);// green
		mWheelColors[4] = Color.argb(255, min, max, max);// cyan
		mWheelColors[5] = Color.argb(255, min, max, max);
		mWheelColors[6] = Color.argb(255, min, min, max);// blue
		mWheelColors[7] = Color.argb(255, max, min, max);// purple
		mWheelColors[8] = Color.argb(255, max, min, max);
		mWheelColors[9] = Color.argb(255, max, min, min);// red

		// Each repeated pair sits at its sixth-of-a-turn ± smudgeMod. Smudge 0 gives 0.14, so
		// yellow stays flat from about 0.027 to 0.307 of the turn with steep edges. Smudge 1 makes
		// each pair coincide, giving a smooth wheel.
		float smudgeMod = (1 - smudge) * .14f;
		float sixth = 0.1666667f;
		float oneThird = 0.33333334f;
		float twoThirds = 0.6666667f;
		float lastColor = 1;
		float wheelPeriods[] =
		{0, sixth - smudgeMod, sixth + smudgeMod, oneThird,
				oneThird + sixth - smudgeMod, oneThird + sixth + smudgeMod,
				twoThirds, twoThirds + sixth - smudgeMod,
				twoThirds + sixth + smudgeMod, lastColor};

		shader = new SweepGradient(0, 0, mWheelColors, wheelPeriods);
		mColorPaint.setShader(shader);

		// Reset to the same grey ramp each draw; interpColor then picks the centre colour, e.g.
		// bright 0.75 lands halfway between grey and black.
		mBWColors[0] = Color.argb(255, 255, 255, 255);
		mBWColors[1] = Color.argb(255, 127, 127, 127);
		mBWColors[2] = Color.argb(255, 0, 0, 0);
		shader = new SweepGradient(0, 0, mBWColors, bwPeriods);
		mBWPaint.setShader(shader);
		int color = interpColor(mBWColors, bright);

		mCenterPaint.setColor(color);
	}

	/**
	 * Distance and angle are measured from the view centre through Line. Zones are chosen once on
	 * ACTION_DOWN. A down outside the centre falls through to ACTION_MOVE so the first touch
	 * already moves a slider.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		line.init(measuredWidth / 2, measuredHeight / 2, x, y);
		float mag = line.getLength();
		float angle = (float) Math.toDegrees(line.getAngle());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				requestFocus();
				if (mag <= CENTER_RADIUS) {
					touchZone = CENTER;
					inCenter = true;
				} else if (mag > ringRadius + measuredWidth * 3 / 32
						&& angle >= 10 && angle < 170) {
					touchZone = BRIGHTNESS;
				} else if (mag > ringRadius + measuredWidth * 3 / 32
						&& angle >= 190 && angle < 350) {
					touchZone = SATURATES;
				}
				mTrackingCenter = inCenter;
				if (inCenter) {
					mHighlightCenter = true;
					invalidate();
					break;
				}
			// fall-through
			case MotionEvent.ACTION_MOVE:
				if (mTrackingCenter) {
					inCenter = mag <= CENTER_RADIUS;
					if (mHighlightCenter != inCenter) {
						mHighlightCenter = inCenter;
						invalidate();
					}
				} else {
					if (touchZone == BRIGHTNESS) {
						float newAngle = angle;
						// Clamps to the 20–160 arc: angles from 160 to 270 pin to 160, and the
						// rest of the circle pins to 20, so angle 90 gives bright 0.5.
						if (newAngle > 160 && newAngle < 270) {
							newAngle = 160;
						}
						if (newAngle < 20 || newAngle >= 270) {
							newAngle = 20;
						}
						bright = (newAngle - 20) / 140;
					} else if (touchZone == SATURATES) {
						// Shifting by 180 maps the smudge arc to 0..140 after the -20 offset.
						// Angle 270 gives (90-20)/140 = 0.5; angles from 90 to 200 pin
						// smudge at 0 and below 90 pin it at 1.
						float newAngle = angle - 180;
						if (newAngle < 20 && newAngle >= -90) {
							newAngle = 20;
						}
						if (newAngle > 160 || newAngle < -90) {
							newAngle = 160;
						}
						smudge = (newAngle - 20) / 140;
					}
					invalidate();
				}
				break;
			// The pick fires only if the press began in the centre and ends there. Brush.bright
			// maps bright 0..1 to 10..-10 (0.25 gives 5), and smudgeStrength spans 0..95.
			case MotionEvent.ACTION_UP:
				clearFocus();
				if (mTrackingCenter) {
					if (inCenter) {
						Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						Brush.bright = (int)(20*((1-bright)-.5f));
						Brush.smudgeStrength = (int)(smudge*95);
						listener.blendPicked(button);
					}
					mTrackingCenter = false;
					invalidate();
				}
				inCenter = false;
				touchZone = -1;
				break;
		}
		return true;
	}

	/**
	 * Linear step from s toward d, rounded; s 255, d 127 and p 0.5 give 191.
	 */
	private int average(int s, int d, float p) {
		return Math.round(p * (d - s)) + s;
	}

	/**
	 * Scales unit across the length - 1 gaps to pick a segment, then blends each channel. With
	 * three colours and unit 0.75, i is 1 and p is 0.5, halfway from grey to black. The guards at
	 * 0 and 1 keep i + 1 in range.
	 */
	private int interpColor(int colors[], float unit) {
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}

		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;

		// now p is just the fractional part [0...1) and i is the index
		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = average(Color.alpha(c0), Color.alpha(c1), p);
		int r = average(Color.red(c0), Color.red(c1), p);
		int g = average(Color.green(c0), Color.green(c1), p);
		int b = average(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);
	}

	public void setOnBlendPickedListener(
			OnBlendPickedListener onBlendPickedListener) {
		listener = onBlendPickedListener;
	}

	/**
	 * Sets the values without invalidating, so they appear on the next draw; sat is forced back to
	 * 1.
	 */
	public void update(float b, float s) {
		this.bright = b;
		this.smudge = s;
		this.sat = 1;
	}
}
