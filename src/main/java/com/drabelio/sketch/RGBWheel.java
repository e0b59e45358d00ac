/*
 * Custom view for picking a colour with three controls: a hue ring around a centre swatch, a
 * saturation arc across the top and a brightness arc across the bottom. Touches and the public
 * setters store hue, sat and bright, each 0..1, and then only invalidate. onDraw calls
 * updatePaints, which rebuilds the three gradient shaders and the centre colour from those values.
 * A touch that starts and ends on the centre reports that colour through the listener, and
 * getColor returns the colour built by the last updatePaints.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.painterfree.Main;
import com.dalvetec.painterfree.R;

import custom.utils.Line;
import custom.utils.UsefulMethods;

public class RGBWheel extends View {

	/**
	 * Size chosen in onMeasure; wheelWidth sets every radius in onDraw, and half of each side
	 * gives the centre used for touches.
	 */
	int wheelHeight, wheelWidth;
	private boolean inCenter;
	private OnColorChangedListener listener;

	/**
	 * Radius of the centre swatch and of the touch area that selects it; it is static and
	 * rewritten on measure and on every draw (wheelWidth/8, e.g. 125 for width 1000).
	 */
	private static int CENTER_RADIUS = 120;

	private boolean mHighlightCenter;
	private boolean mTrackingCenter;
	/**
	 * Fully saturated hue stops, with red first and last so the sweep closes; interpolated by hue
	 * to give the strong end of the saturation arc.
	 */
	private final int[] mTrueColors;
	/**
	 * Gradient stops as fractions of a full turn: 0.38889 of 360 is 140 degrees, the sweep of each
	 * side arc, so the gradient ends exactly where the arc does.
	 */
	private final float[] satPeriods = {0.0f, 0.38889f};
	/**
	 * White at 0, the current colour at 70 degrees (0.19444 of a turn) and black at 140, across
	 * the brightness arc.
	 */
	private final float[] bwPeriods = {0.0f, 0.19444f, 0.38889f};
	private Line line = new Line(0, 0, 0, 0);

	final int WIDTH=1000;
	final int HEIGHT=1000;

	private static final int NONE = -1;
	private static final int CENTER = 0, COLORS = 1, SATURATES = 2, BRIGHTNESS = 3;
	/**
	 * The control the current gesture drives; chosen on ACTION_DOWN and reset to NONE on
	 * ACTION_UP.
	 */
	private int touchRegion = NONE;
	private Drawable button;
	private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mColorPaint, mCenterPaint, mBWPaint, mSatPaint, mStrokePaint;
	private int[] mSatColors = new int[2];
	private int[] mWheelColors = new int[7];
	private int[] mBWColors = new int[3];

	private int trueColor;
	/**
	 * Value returned by getColor; it starts as PaintManager.color and is replaced on each
	 * updatePaints.
	 */
	private int paintColor;

	private int rgb;
	private int satColor;
	/**
	 * Centre line of the hue ring, computed in onDraw and also used for hit tests, so a touch
	 * before the first draw sees 0.
	 */
	private float radius;
	private float hue, sat, bright;
	// for the labels
	private Paint blackTextPaint, whiteTextPaint;

    public RGBWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

		// CLEAR mode erases whatever it covers to transparent; onDraw uses it to cut the inner
		// part out of the two wedge-shaped arcs.
		clearPaint.setXfermode( new PorterDuffXfermode(
				PorterDuff.Mode.CLEAR ) );

		button = getResources().getDrawable(R.drawable.button);

		mTrueColors = new int[] { Color.argb(255, 255, 0, 0),
				Color.argb(255, 255, 255, 0), Color.argb(255, 0, 255, 0),
				Color.argb(255, 0, 255, 255), Color.argb(255, 0, 0, 255),
				Color.argb(255, 255, 0, 255), Color.argb(255, 255, 0, 0) };

		hue = 0f;
		sat = 0f;
		bright = 0f;

		// Channel levels for the hue stops: ceil works out to 255(1-b)(1+s) and floor to ceil
		// minus 255s, then both are clamped to 0..255. With s 1 and b 0.5 they are 255 and 0 (pure
		// hues); with s 0 both are 255(1-b), a grey; with b 1 both are 0, black. Here both start
		// at 255, so the first wheel is white.
		int ceil = (int) (-128 * sat + 255 * (1 - bright) + sat * (1 - bright) * 255 + sat * 128);
		int floor = (int) (-128 * sat + 255 * (1 - bright) + sat * (1 - bright) * 255 - sat * 127);

		if (ceil > 255)
			ceil = 255;
		if (floor < 0)
			floor = 0;

		mWheelColors[0] = Color.argb(255, ceil, floor, floor);
		mWheelColors[1] = Color.argb(255, ceil, ceil, floor);
		mWheelColors[2] = Color.argb(255, floor, ceil, floor);
		mWheelColors[3] = Color.argb(255, floor, ceil, ceil);
		mWheelColors[4] = Color.argb(255, floor, floor, ceil);
		mWheelColors[5] = Color.argb(255, ceil, floor, ceil);
		mWheelColors[6] = Color.argb(255, ceil, floor, floor);

		rgb = interpColor(mTrueColors, hue);
		satColor = interpColor(mWheelColors, hue);
		mSatColors[0] = Color.argb(255, 127, 127, 127);
		mSatColors[1] = Color.argb(Color.alpha(rgb), Color.red(rgb),Color.green(rgb), Color.blue(rgb));
		mBWColors[0] = Color.argb(255, 255, 255, 255);
		mBWColors[1] = Color.argb(255, Color.red(satColor), Color.green(satColor), Color.blue(satColor));
		mBWColors[2] = Color.argb(255, 0, 0, 0);

		// With bright 0 the first stop, white, is picked, so the swatch starts white.
		int color = interpColor(mBWColors, bright);
		trueColor = color;
		paintColor = PaintManager.color;

		mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorPaint.setStyle(Paint.Style.STROKE);

		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setColor(color);
		mCenterPaint.setStrokeWidth(5);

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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each side defaults to 1000 unless the spec dictates otherwise, and is capped at 1000.
		// The smaller side then drives the size, and UsefulMethods.getAdjustedValue derives the
		// other side and CENTER_RADIUS from it.
		int specWidth = View.getDefaultSize(WIDTH, widthMeasureSpec);
		int specHeight = View.getDefaultSize(HEIGHT, heightMeasureSpec);
		if (specHeight>HEIGHT) specHeight=HEIGHT;
		if (specWidth>WIDTH) specWidth=WIDTH;
		if (specWidth<specHeight) {
			wheelWidth = specWidth;
			wheelHeight = UsefulMethods.getAdjustedValue(HEIGHT, specWidth, WIDTH);
			CENTER_RADIUS = UsefulMethods.getAdjustedValue(HEIGHT, specWidth, CENTER_RADIUS);
		}
		else {
			wheelHeight = specHeight;
			wheelWidth = UsefulMethods.getAdjustedValue(WIDTH, specHeight, HEIGHT);
			CENTER_RADIUS = UsefulMethods.getAdjustedValue(WIDTH, specHeight, CENTER_RADIUS);
		}
		setMeasuredDimension(wheelWidth, wheelHeight);
	}
	@Override
    protected void onDraw(Canvas canvas) {
		// Geometry follows wheelWidth: for width 1000 the ring stroke is 125 and radius is 312 -
		// 62.5 = 249.5 (1000/2*5/8 is integer division). The ring spans 249.5 ± 62, and the side
		// arcs reach 249.5 + 187.
		CENTER_RADIUS = wheelWidth/8;
		mColorPaint.setStrokeWidth(wheelWidth / 8);
		// Shaders are rebuilt on every draw, which is how setter and touch changes reach the
		// screen.
		updatePaints();
		radius = wheelWidth/2*5/8 - mColorPaint.getStrokeWidth()*0.5f;

		// init the two paints for text
		whiteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whiteTextPaint.setColor(Color.WHITE);
		whiteTextPaint.setTextSize(radius/6);
		whiteTextPaint.setTextAlign(Paint.Align.CENTER);
		whiteTextPaint.setAlpha(140);

		blackTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blackTextPaint.set(whiteTextPaint);
		blackTextPaint.setColor(Color.BLACK);

		// Drawing below is centred on the view; rotations and arc angles run clockwise from the
		// positive x axis.
		canvas.save();
		canvas.translate(getWidth() / 2, getHeight() / 2);
		// the triangle pointer
		Path path = new Path();
		// Pointer for the side arcs. It points along +y (90 degrees), from the ring's outer edge
		// to just past the arcs' outer edge, and each use rotates it into place.
		path.moveTo(2, radius + wheelWidth/16);
		path.lineTo(4,  wheelWidth*3/16 + radius + 5);
		path.lineTo(-4, wheelWidth*3/16 + radius + 5);
		path.lineTo(-2, radius + wheelWidth/16);
		path.close();
		// init the paths to write the labels on
		Path brightPath = new Path();
		brightPath.addCircle(0, 0, radius + wheelWidth/16, Path.Direction.CW);
		Path satPath = new Path();
		satPath.addCircle(0, 0, radius + wheelWidth/16, Path.Direction.CCW);
		Path huePath = new Path();
		huePath.addCircle(0, 0, radius, Path.Direction.CW);

		//-------------Saturation-----------------------
		// rotate it
		canvas.save();
		// Rotating the canvas turns the shader together with the arc, so the grey start of
		// satPeriods meets the arc start at 200 degrees and the full colour meets its end at 340.
		canvas.rotate(200);
		// draw the saturation arc
		canvas.drawArc(new RectF(-radius -wheelWidth*3/16, -radius -wheelWidth*3/16, radius + wheelWidth*3/16,
				radius + wheelWidth*3/16), 0, 140, true, mSatPaint);
		canvas.drawArc(new RectF(-radius -wheelWidth*3/16, -radius -wheelWidth*3/16, radius + wheelWidth*3/16,
				radius + wheelWidth*3/16), 0, 140, true, mStrokePaint);
		canvas.restore();
		// write text
		canvas.save();
		canvas.rotate(90);
		canvas.drawTextOnPath("Saturation", brightPath, 0, -radius/6, (bright>.5f) ? whiteTextPaint : blackTextPaint);
		canvas.restore();
		// the pointer goes from 110 to 250 degrees as sat goes from 0 to 1
		canvas.save();
		// The path already points at 90 degrees, so this rotation puts it at 200..340 on screen,
		// over the arc; sat 0.5 lands at 270, straight up.
		canvas.rotate(110 + (sat)*140);
		canvas.drawPath(path, mStrokePaint);
		canvas.restore();

		//----------Brightness--------------------
		canvas.save();
		canvas.rotate(20);
		canvas.drawArc(new RectF( -radius -wheelWidth*3/16, -radius -wheelWidth*3/16, radius + wheelWidth*3/16,
				radius + wheelWidth*3/16), 0, 140, true, mBWPaint);
		canvas.drawArc(new RectF(-radius -wheelWidth*3/16, -radius -wheelWidth*3/16, radius + wheelWidth*3/16,
				radius + wheelWidth*3/16), 0, 140, true, mStrokePaint);
		// Filling the circle at the ring's outer edge with clearPaint erases the inner parts of
		// both wedges (drawn with useCenter), leaving them as bands outside the ring. The ring and
		// the centre are drawn afterwards, so they stay.
		canvas.drawPath(brightPath, clearPaint);
		canvas.restore();
		// write text
		canvas.save();
		canvas.rotate(-90);
		canvas.drawTextOnPath("Brightness", satPath, 0, radius/6 + radius/12, (bright>.5f) ? whiteTextPaint : blackTextPaint);
		canvas.restore();
		// the pointer goes from -70 to 70 degrees as bright goes from 0 to 1
		canvas.save();
		// With the path at 90 degrees this lands at 20..160, over the brightness arc; bright 0.5
		// points straight down.
		canvas.rotate(-70 + (bright)*140);
		canvas.drawPath(path, mStrokePaint);
		canvas.restore();

		//----------Hue------------------------
		// the color wheel
		RectF r = new RectF(-radius, -radius, radius, radius);
		// The sweep gradient starts with red at 0 degrees, so hue 0 sits at the right-hand side of
		// the ring.
		canvas.drawOval(r, mColorPaint);
		// inner and outer boundaries of the outer ring
		canvas.drawCircle(0, 0, radius + wheelWidth/16, mStrokePaint);
		canvas.drawCircle(0, 0, radius - wheelWidth/16, mStrokePaint);
		// pointer
		Path path2 = new Path();
		path2.moveTo(2, radius - wheelWidth/16);
		path2.lineTo(4,  wheelWidth/16 + radius + 5);
		path2.lineTo(-4, wheelWidth/16 + radius + 5);
		path2.lineTo(-2, radius - wheelWidth/16);
		path2.close();
		// write text
		canvas.save();
		canvas.rotate(90);
		canvas.drawTextOnPath("Hue", huePath, 0, 0, (bright>.5f) ? whiteTextPaint : blackTextPaint);
		canvas.restore();
		// so we will rotate by -90 and then add hue*360 degree to it
		canvas.save();
		canvas.rotate(-90 + hue * 360);
		canvas.drawPath(path2, mStrokePaint);
		canvas.restore();

		//--------------Center--------------
		Path circ = new Path();
		circ.addCircle(0, 0, CENTER_RADIUS - 1, Path.Direction.CCW);
		// center colour
		canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
		// this is the middle button
		button.setBounds(-CENTER_RADIUS - 1, -CENTER_RADIUS - 1, CENTER_RADIUS + 1, CENTER_RADIUS + 1);
		button.draw(canvas);
		// border around the currently selected colour in the middle
		if (mTrackingCenter) {
			int c = mCenterPaint.getColor();
			mCenterPaint.setStyle(Paint.Style.STROKE);

			if (mHighlightCenter) {
				mCenterPaint.setAlpha(0xFF);
			} else {
				mCenterPaint.setAlpha(0x80);
			}
			canvas.drawCircle(0, 0,CENTER_RADIUS + mCenterPaint.getStrokeWidth(), mCenterPaint);

			mCenterPaint.setStyle(Paint.Style.FILL);
			// setColor restores the alpha changed above as well as the colour, so later fills are
			// unaffected.
			mCenterPaint.setColor(c);
		}
		canvas.restore();
    }

	/**
	 * Order matters here: satColor is read from the freshly built wheel stops and becomes the
	 * middle brightness stop. Interpolating those stops by bright then gives the final centre
	 * colour.
	 */
	private void updatePaints() {
		interpColor(mBWColors, bright);
		rgb = interpColor(mTrueColors, hue);
		mSatColors[0] = Color.argb(255, 127, 127, 127);
		mSatColors[1] = Color.argb(Color.alpha(rgb), Color.red(rgb),Color.green(rgb), Color.blue(rgb));
		Shader satShader = new SweepGradient(0, 0, mSatColors, satPeriods);
		mSatPaint.setShader(satShader);

		int ceil = (int) (-128 * sat + 255 * (1 - bright) + sat * (1 - bright) * 255 + sat * 128);
		int floor = (int) (-128 * sat + 255 * (1 - bright) + sat * (1 - bright) * 255 - sat * 127);

		if (ceil > 255)
			ceil = 255;
		if (floor < 0)
			floor = 0;

		// Same red, yellow, green, cyan, blue, magenta, red order as mTrueColors, but built from
		// ceil and floor so the ring reflects the current sat and bright.
		mWheelColors[0] = Color.argb(255, ceil, floor, floor);
		mWheelColors[1] = Color.argb(255, ceil, ceil, floor);
		mWheelColors[2] = Color.argb(255, floor, ceil, floor);
		mWheelColors[3] = Color.argb(255, floor, ceil, ceil);
		mWheelColors[4] = Color.argb(255, floor, floor, ceil);
		mWheelColors[5] = Color.argb(255, ceil, floor, ceil);
		mWheelColors[6] = Color.argb(255, ceil, floor, floor);
		satColor = interpColor(mWheelColors, hue);
		// Null positions spread the seven stops evenly, 60 degrees apart.
		Shader colorShader = new SweepGradient(0, 0, mWheelColors, null);
		mColorPaint.setShader(colorShader);

		mBWColors[0] = Color.argb(255, 255, 255, 255);
		mBWColors[1] = Color.argb(255, Color.red(satColor), Color.green(satColor), Color.blue(satColor));
		mBWColors[2] = Color.argb(255, 0, 0, 0);
		Shader linearGradient = new SweepGradient(0, 0, mBWColors, bwPeriods);
		mBWPaint.setShader(linearGradient);

		// Example: bright 0.25 gives p 0.5 between white and satColor, a half-tinted white; bright
		// 0.5 gives satColor itself.
		int color = interpColor(mBWColors, bright);
		mCenterPaint.setColor(color);
		trueColor = color;
		paintColor = color;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		float x = event.getX();
		float y = event.getY();

		// Distance and angle of the touch from the view centre, as computed by Line; the angle is
		// converted from radians to degrees.
		line.init(wheelWidth /2, wheelHeight /2, x, y);
		float mag = line.getLength();
		float angle = (float)Math.toDegrees(line.getAngle());

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
			requestFocus();
			// Hit order: the centre swatch first, then anything out to radius + 3w/32 (342.5 for
			// width 1000) selects hue. Beyond that, the angle picks brightness (10..170) or
			// saturation (190..350); the 20-degree gaps between them leave touchRegion at NONE.
			if (mag<=CENTER_RADIUS) {
				touchRegion = CENTER;
				inCenter = true;
			}
			else if (mag<=radius + wheelWidth*3/32) {
				touchRegion = COLORS;
			}
			else if (mag>radius + wheelWidth*3/32 && angle>=10 && angle<170) {
				touchRegion = BRIGHTNESS;
			}
			else if (mag>radius + wheelWidth*3/32 && angle>=190 && angle<350) {
				touchRegion = SATURATES;
			}
			// Only a press that starts on the centre tracks it; otherwise inCenter is still false,
			// since it is set only here and reset on ACTION_UP.
			mTrackingCenter = inCenter;

			if (inCenter) {
				mHighlightCenter = true;
				invalidate();
				break;
			}
			// outside the center the touch position is applied right away

			case MotionEvent.ACTION_MOVE:
			// A centre press never changes the colour; moving only toggles the highlight as the
			// finger leaves or re-enters CENTER_RADIUS.
			if (mTrackingCenter) {
				inCenter = mag <= CENTER_RADIUS;
				if (mHighlightCenter != inCenter) {
					mHighlightCenter = inCenter;
					invalidate();
				}
			} // else if the user has touched either of the three
			else {
				if (touchRegion == BRIGHTNESS) {
					// The angle is clamped to the arc span 20..160 and mapped linearly, so 90
					// degrees gives bright 0.5. Angles from 160 to 270 stick at the black end; all
					// others outside the span stick at the white end.
					float x1 = angle;
					if (x1 > 160 && x1 < 270)
						x1 = 160;
					if (x1 < 20 || x1 >= 270)
						x1 = 20;
					bright = (x1 - 20) / 140f;
				} else if (touchRegion == SATURATES) {
					// Between 90 and 200 degrees sat snaps to 0; below 90 it snaps to 1.
					float y1 = angle - 180;
					if ( y1 < 20 && y1 >= -90)
						y1 = 20;
					if ( y1 > 160 || y1 <  -90)
						y1 = 160;
					sat = (y1 - 20) / 140;
				} else if (touchRegion == COLORS) {
					// Hue follows the raw angle, 0..1 for 0..360 degrees, matching the ring
					// gradient.
					hue = angle/360f;
				}
				invalidate();
			}

			break;
			case MotionEvent.ACTION_UP:
			clearFocus();
			// The colour is reported only when the press both began and ended on the centre; a
			// listener must have been set by then.
			if (mTrackingCenter) {
				if (inCenter) {
					// Posts a light-vibrate message to the shared handler before reporting.
					Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
					listener.colorChanged(mCenterPaint.getColor());
				}
				mTrackingCenter = false;
				invalidate();
			}
			inCenter = false;
			touchRegion = NONE;
			break;
		}
		return true;
	}

	private int average(int src, int dst, float p) {
		// Linear blend of one channel, rounded: src 255, dst 0 and p 0.25 give round(-63.75) + 255
		// = 191.
		return Math.round(p * (dst - src)) + src;
	}

	private int interpColor(int[] colors, float unit) {
		// Treats colors as evenly spaced stops over 0..1 and blends the two stops around unit.
		// Clamping at both ends also keeps i + 1 in range. With seven stops, unit 0.5 gives p 3.0,
		// so i is 3 with fraction 0: the fourth stop.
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

	/**
	 * Update methods - set hue, brightness, saturation
	 */
	public void setHue(float hue) {
		// Values are stored unchecked: colour building clamps them through interpColor, but the
		// pointers are drawn at the raw value.
		this.hue = hue;
		invalidate();
	}

	public void setSaturation(float sat) {
		this.sat=sat;
		invalidate();
	}

	public void setBrightness(float bright) {
		this.bright=bright;
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener=listener;
	}

	// get the brightness out
	public float getBrightness() {
		return bright;
	}

	public float getHue() {
		return hue;
	}

	public float getSaturation() {
		return sat;
	}

	public int getColor() {
		return paintColor;
	}

	// sets hue, saturation and brightness and rebuilds the paints
	public void update(float hue, float sat, float bright) {
		// Unlike the single setters, this rebuilds the paints at once, so getColor is current
		// before the next draw.
		this.hue=hue;
		this.bright=bright;
		this.sat=sat;
		updatePaints();
		invalidate();
	}

	/**
	 * HSV hue in degrees becomes 0..1, so 180 gives 0.5. The wheel's bright runs from white (0)
	 * through the full colour (0.5) to black (1), so it is one less the colour's lightness.
	 * getColor stays stale until the next draw.
	 */
	public void updateByHSV(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		this.hue = hsv[0]/360f;
		this.sat = hsv[1];
		// Example: pure red (s 1, v 1) gives bright 1 - 1 × 0.5 = 0.5, the full-colour middle of
		// the arc; white (s 0, v 1) gives 0.
		this.bright = 1 - hsv[2] * (1 - hsv[1] / 2);
		invalidate();
	}
}
