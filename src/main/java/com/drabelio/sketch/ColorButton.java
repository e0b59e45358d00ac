/*
 * Draws and handles touch for the painting screen's corner controls: a colour button with a blend
 * toggle at bottom left, and a size button with a pressure toggle mirrored at bottom right. onDown
 * hit-tests those spots and sets touched, which onMove and onUp need before they do anything
 * (except the forced eyedropper). onMove drags out a quarter-circle wheel from a corner pivot:
 * shade or fade for colour, width for size. Far enough from the left pivot it becomes an
 * eyedropper that samples the layers. It records the choice in flags and preview paints that draw
 * renders. onUp commits the choice to PaintManager, BrushManager, Symmetry and the shared
 * preferences, or opens a picker dialog.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.dalvetec.painterfree.Main;
import com.dalvetec.painterfree.R;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.brushes.Brush;
import com.drabelio.sketch.brushes.Eraser;
import com.drabelio.sketch.brushes.ImageRubberControl;
import com.drabelio.sketch.brushes.Knife;
import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

/**
 * Instance state here is the touch gesture in progress. paint and fullPaint are static, so every
 * instance and any reader of ColorButton.paint see the committed colour.
 */
public class ColorButton {

	/**
	 * paint carries the committed colour with the user's alpha. fullPaint carries the same colour
	 * forced opaque and fills the button's inner disc, so the hue stays visible even when alpha is
	 * low.
	 */
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Preview paints used while dragging; they only reach paint and PaintManager when onUp
	 * commits.
	 */
	static Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint newFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Outline paint for wheel edges, needles and rings; the shadow layer keeps it readable over
	 * any canvas colour.
	 */
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reference length for every radius and offset; the constructor caps it at 460 and at the
	 * screen height.
	 */
	static int baseSize;
	boolean eyeDropper;
	/**
	 * Segment from the active wheel's pivot to the finger; onMove re-initialises it and draw reads
	 * its start point and angle.
	 */
	Line line = new Line(0, 0, 0, 0);
	public Paint sizeBack = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint sizeFront = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint shadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * pickShade is true while the colour wheel is being dragged; pickSize is true while the size
	 * wheel is being dragged.
	 */
	private boolean pickShade;
	private boolean pickSize;
	/**
	 * changeBrush marks a gesture that began on the size button; onUp opens the brush picker if
	 * nothing else claimed the gesture.
	 */
	private boolean changeBrush;
	/**
	 * alt is the blend-mode toggle, copied into Brush.blend on each change. altPressed and
	 * sizeAltPressed mark touches on the two small toggle spots.
	 */
	private boolean alt;
	private boolean altPressed;
	private boolean sizeAltPressed;
	/**
	 * When set from outside, onMove samples colours at once without needing onDown, and onUp
	 * commits and clears it.
	 */
	public boolean forceEyeDropper;
	public static boolean hideColorButton, hideSizeButton;

	/**
	 * Width previewed during a size drag, on the same 0 to 100 scale as PaintManager.width.
	 */
	private float newSize;

	/**
	 * colors holds the three shade stops: white, the saturated hue and black. fColors holds the
	 * current colour opaque and then fully transparent.
	 */
	private int[] colors = new int[3];
	private int[] fColors = new int[2];

	/**
	 * Hue ring sampled by interpColor with the saved hue fraction. For example, 0.5 gives p = 3.0
	 * and returns cyan exactly; the repeated red closes the ring.
	 */
	private int[] trueColors = new int[] { Color.argb(255, 255, 0, 0),
			Color.argb(255, 255, 255, 0), Color.argb(255, 0, 255, 0),
			Color.argb(255, 0, 255, 255), Color.argb(255, 0, 0, 255),
			Color.argb(255, 255, 0, 255), Color.argb(255, 255, 0, 0) };

	private Interpolator accel;
	Context context;

	/**
	 * color is the ARGB value being edited; alpha ranges from 0 to 255.
	 */
	int color, alpha;

	private Shader alphaShader;
	private Paint mAlphaPaint;

	private Drawable button;
	private Drawable pressure;
	private Drawable blend;

	float sat, bright;
	/**
	 * With wheelMode 0 and blend off, the wheel picks shade. Otherwise it picks alpha.
	 */
	public static int size = 0, wheelMode = 1;
	int hue;
	/**
	 * Sweep-gradient stop positions; all stops fall within the first quarter turn, so the visible
	 * 90-degree arc spans the whole gradient.
	 */
	private float[] periods;
	private RectF oval;
	private RectF innerOval;
	private RectF bounds;
	private RectF bounds2;

	private RectF altBounds;
	private RectF sizeBounds;
	private RectF pressureBounds;

	int center;

	int screenHeight;
	private boolean sizeAlt;
	/**
	 * Mode 2 suppresses all drawing and hit-testing; mode -1 keeps the buttons but hides the wheel
	 * outline and finger needle. The wheels, toggles and size button react only in modes 0, -1 and
	 * 3.
	 */
	int mode = 0;
	/**
	 * Set by onDown when a gesture starts on a button; onMove and onUp ignore touches while it is
	 * false.
	 */
	boolean touched;
	public static final int SHADE = 0;
	public static final int FADE = 1;
	private SharedPreferences prefs;

	public static final String PREF_COLOR = "PREF_COLOR",
			PREF_SHADOW_COLOR = "PREF_SHADOW_COLOR",
			PREF_SHADOW_BRIGHT = "PREF_SHADOW_BRIGHT",
			PREF_BRIGHT = "PREF_BRIGHT", PREF_HUE = "PREF_HUE",
			PREF_SATURATION = "PREF_SATURATION", PREF_ALPHA = "PREF_ALPHA",
			PREF_WHEEL_MODE = "PREF_WHEEL_MODE",
			PREF_LAYER_HUE = "PREF_LAYER_HUE",
			PREF_LAYER_SATURATION = "PREF_LAYER_SATURATION",
			PREF_LAYER_BRIGHT = "PREF_LAYER_BRIGHT",
			PREF_LAYER_COLOR = "PREF_LAYER_COLOR";

	/**
	 * Camera.screen_w and screen_h must already hold the screen size, since the whole layout is
	 * computed from them here.
	 */
	public ColorButton(Context context, Resources res) {

		this.context = context;

		periods = new float[] { 0f, 0.125f, 0.25f };

		oval = new RectF();

		innerOval = new RectF();

		bounds = new RectF();

		bounds2 = new RectF();

		altBounds = new RectF();

		sizeBounds = new RectF();
		pressureBounds = new RectF();

		accel = new LinearInterpolator();

		alphaShader = new Shader();
		mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		button = res.getDrawable(R.drawable.colorbutton2);
		pressure = res.getDrawable(R.drawable.pressure);

		blend = res.getDrawable(R.drawable.blend);

		// prefs must be assigned before update runs, because update reads the saved hue and
		// saturation.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		color = prefs.getInt(PREF_COLOR, Color.RED);
		// Alpha is stored as a 0 to 1 float; the default 0.5 becomes 127.
		alpha = (int) (prefs.getFloat(PREF_ALPHA, 0.5f) * 255);
		wheelMode = prefs.getInt(PREF_WHEEL_MODE, 0);
		hideColorButton = prefs.getBoolean("PREF_HIDE_COLOR_BUTTON", false);
		hideSizeButton = prefs.getBoolean("PREF_HIDE_SIZE_BUTTON", false);

		// center and screenHeight are still zero at this point, so the gradients built by update
		// are replaced further down once the geometry is known.
		update(color, alpha);

		paint.setColor(color);
		paint.setAlpha(alpha);
		paint.setStyle(Paint.Style.FILL);
		fullPaint.setColor(color);
		fullPaint.setStyle(Paint.Style.FILL);
		fullPaint.setAlpha(255);

		sizeBack.setColor(Color.WHITE);
		sizeBack.setStyle(Paint.Style.FILL);

		sizeFront.setColor(Color.DKGRAY);
		sizeFront.setStyle(Paint.Style.FILL);

		newPaint.setColor(color);
		newPaint.setStyle(Paint.Style.FILL);
		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);
		newFullPaint.setStyle(Paint.Style.FILL);

		// Tiled under any colour whose alpha is below 255, so transparency shows against the
		// background image.
		alphaPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(res,
				R.drawable.transparent), Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT));

		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2f, 1, 1, Color.DKGRAY);

		shadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadeWheel.setStyle(Paint.Style.FILL);

		fadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
		fadeWheel.setStyle(Paint.Style.FILL);

		baseSize = Camera.screen_w;
		screenHeight = Camera.screen_h;

		// After these clamps baseSize is the smallest of screen width, screen height and 460. For
		// example, a 1080x1920 screen gives 460 and a 320x480 screen gives 320.
		if (baseSize > 854f) {
			baseSize = 854;
		}
		if (baseSize > 480f) {
			baseSize = 480;
		}
		if (baseSize > Camera.screen_h) {
			baseSize = Camera.screen_h;
		}
		if (baseSize > 460) {
			baseSize = 460;
		}

		// Offset of the wheel pivot from the screen corner. With baseSize 460 the pivot sits at
		// (46, screenHeight - 46).
		center = baseSize / 10;

		// This local shadows the static size field. It is the wheel radius: 460 - 92 = 368, so
		// only the quarter around the corner pivot shows on screen.
		int size = baseSize - baseSize / 5;

		oval.set(center - size, screenHeight - center - size, center + size,
				screenHeight - center + size);

		innerOval = new RectF(oval.left + 32, oval.top + 32, oval.right - 32,
				oval.bottom - 32);

		// The button art is a quarter of baseSize tall, and its width comes from
		// UsefulMethods.getAdjustedValue.
		int bh = baseSize / 4;
		int bw = UsefulMethods.getAdjustedValue(211, baseSize / 4, 352);

		// positions of the two round buttons relative to the button artwork
		int cx = (int) (0.27272728f * bw);
		// Radii scale with the art height. For baseSize 460, bh is 115, cr = (int)(93 * 115 / 211)
		// = 50 and ar = 35.
		int cr = (int) (93f * (bh / 211f));
		int cy = (int) (screenHeight - 0.44549763f * bh);

		int ax = (int) (0.73295456f * bw);
		int ay = (int) (screenHeight - 0.3270142f * bh);
		int ar = (int) (65f * (bh / 211f));

		button.setBounds(0, screenHeight - bh, bw, screenHeight);

		bounds.set(cx - cr, cy - cr, cx + cr, cy + cr);

		altBounds.set(ax - ar, ay - ar, ax + ar, ay + ar);

		int rw = UsefulMethods.getAdjustedValue(211, baseSize / 4, 234) * 2 / 5;
		UsefulMethods.getAdjustedValue(100, rw, 200);
		// The size and pressure spots mirror the colour and blend spots across the screen's
		// vertical centre (x becomes screen_w - x). draw reaches them with a horizontal mirror
		// instead of separate coordinates.
		sizeBounds.set(Camera.screen_w - cx - cr, cy - cr, Camera.screen_w
				- cx + cr, cy + cr);

		pressureBounds.set(Camera.screen_w - ax - ar, ay - ar, Camera.screen_w - ax + ar,
				ay + ar);

		blend.setBounds((int) altBounds.left, (int) altBounds.top, (int) altBounds.right,
				(int) altBounds.bottom);

		pressure.setBounds((int) altBounds.left, (int) altBounds.top, (int) altBounds.right,
				(int) altBounds.bottom);

		// SRC_IN recolours the icon's opaque pixels dark grey and leaves transparent pixels
		// transparent.
		pressure.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);

		UsefulMethods.getAdjustedValue(500, baseSize * 3 / 4, 100);

		// Both gradients sweep around the wheel pivot, so the colour at a point depends only on
		// its angle.
		SweepGradient shader = new SweepGradient(center, screenHeight - center,
				colors, periods);
		shadeWheel.setShader(shader);

		SweepGradient fShader = new SweepGradient(center, screenHeight - center,
				fColors, new float[] { 0, 0.25f });
		fadeWheel.setShader(fShader);

		getBright();

	}

	/**
	 * Computes HSL-style lightness (min + max) / 2 and then bends it with a sine. Values below 0.5
	 * become sin(b) and values above become 1 - sin(1 - b). Pure red gives 127 / 255 = 0.498,
	 * which becomes 0.478; white stays 1.
	 */
	private void getBright() {

		int min = Math.min(Math.min(Color.red(color), Color.green(color)),
				Color.blue(color));

		int max = Math.max(Math.max(Color.red(color), Color.green(color)),
				Color.blue(color));

		int median = (min + max) / 2;

		bright = median / 255f;

		if (bright < 0.5f) {
			bright = (float) Math.sin(bright);
		} else if (bright > 0.5f) {
			bright = 1f - (float) Math.sin(1 - bright);
		}
	}

	/**
	 * Channel spread over 255. Pure red gives 1, any grey gives 0, and (200, 100, 100) gives 0.39.
	 */
	private float getSaturation() {

		int min = Math.min(Math.min(Color.red(color), Color.green(color)),
				Color.blue(color));

		int max = Math.max(Math.max(Color.red(color), Color.green(color)),
				Color.blue(color));
		int range = max - min;

		return range / 255f;

	}

	/**
	 * Paints the active overlay first (shade wheel, size wheel or eyedropper ring), then the
	 * colour-side buttons, then the mirrored size-side buttons, so the buttons sit on top of the
	 * wheel.
	 */
	public void draw(Canvas canvas) {

		float r = oval.width() / 2;

		if (mode != 2) {
			if (pickShade) {
				canvas.save();
				// Rotating 270 degrees about the pivot turns the 0 to 90 degree arc into the
				// quarter running from straight up to straight right. Up is white or opaque, and
				// right is black or transparent.
				canvas.rotate(270, baseSize / 10, screenHeight - baseSize / 10);

				if (mode == 0 || mode == 3) {

					if(wheelMode == 0 && !Brush.blend){

						canvas.drawArc(oval, 0, 90, true, shadeWheel);

					}else{
						canvas.drawArc(oval, 0, 90, true, alphaPaint);
						canvas.drawArc(oval, 0, 90, true, fadeWheel);						
					}

					// Converts the committed value v (0 to 1) into a needle angle (1 - v) * pi/2
					// in the rotated frame, so 1 points up and 0 points right. The needle shows
					// blend strength, brightness or alpha, depending on the toggles.
					float oldSize;
					
					if(alt){
						oldSize = Brush.blendStrength/255f - 1f;		
					}else{

						if(wheelMode == 0){
							oldSize = bright - 1f;
						}else{
							oldSize = alpha / 255f - 1f;						
						}
					
					}					

					float unit = (float) (-(oldSize) * Math.PI / 2.0);

					int oldX1 = (int) line.x1;
					int oldY1 = (int) line.y1;

					int oldX2 = (int) (oldX1 + (r*Math.cos(unit)));
					int oldY2 = (int) (oldY1 + (r*Math.sin(unit)));

					canvas.drawLine(oldX1, oldY1, oldX2, oldY2, stroke);

				}

				canvas.translate(-1, -1);

				if (mode != -1) {
					canvas.drawArc(oval, 0, 90, true, stroke);
				}

				canvas.restore();

				// The finger needle is drawn unrotated. Angles in the two quadrants outside the
				// wheel snap to its nearest edge: 0 (right) or 3pi/2 (up).
				float angle = line.getAngle();

				if (angle >= 0 && angle <= Math.PI / 2.0) {
					angle = 0;
				} else if (angle >= Math.PI && angle <= Math.PI * 3.0 / 2.0) {
					angle = (float) (Math.PI * 3.0 / 2.0);
				}

				int x1 = (int) line.x1;
				int y1 = (int) line.y1;

				int x2 = (int) (x1 + (r*Math.cos(angle)));
				int y2 = (int) (y1 + (r*Math.sin(angle)));

				if (mode != -1)
					canvas.drawLine(x1, y1, x2, y2, stroke);

				// The preview swatch at the needle tip uses the same layering as the button:
				// checker, translucent colour, opaque half-radius core and outline.
				if (mode == 0 || mode == 3) {
					canvas.drawCircle(x2, y2, baseSize / 10, alphaPaint);
					canvas.drawCircle(x2, y2, baseSize / 10, newPaint);
					canvas.drawCircle(x2, y2, baseSize / 20, newFullPaint);
					canvas.drawCircle(x2, y2, baseSize / 10, stroke);
				}

			}else if (pickSize) {
				canvas.save();
			
				// Mirroring about the screen centre before rotating moves the quarter arc to the
				// bottom-right pivot that onMove uses for size drags.
				canvas.scale(-1, 1, Camera.screen_w / 2, 0);

				canvas.rotate(270, baseSize / 10, screenHeight - baseSize / 10);
				
				canvas.translate(-1, -1);

				canvas.drawArc(oval, 0, 90, true, stroke);

				canvas.restore();

				// Width 0 points the needle left (pi) and width 100 points it up (3pi/2).
				float unit = (float) ((Math.PI + (PaintManager.width / 100f * Math.PI / 2.0)));

				int oldX1 = (int) line.x1;
				int oldY1 = (int) line.y1;

				int oldX2 = (int) (oldX1 + (r*Math.cos(unit)));
				int oldY2 = (int) (oldY1 + (r*Math.sin(unit)));

				canvas.drawLine(oldX1, oldY1, oldX2, oldY2, stroke);

				float angle = line.getAngle();

				// Snaps the finger angle onto the size arc: the upper-right quadrant goes to
				// straight up, and the lower half goes to straight left.
				if (angle <= Math.PI * 2d && angle >= (Math.PI * 3.0 / 2.0)) {
					angle = (float) (Math.PI * 3.0 / 2.0);
				} else if (angle <= Math.PI && angle >= 0) {
					angle = (float) Math.PI;
				}
				
				int x1 = (int) line.x1;
				int y1 = (int) line.y1;

				int x2 = (int) (x1 + (r*Math.cos(angle)));
				int y2 = (int) (y1 + (r*Math.sin(angle)));

				canvas.drawLine(x1, y1, x2, y2, stroke);

				canvas.drawCircle(x2, y2, baseSize / 10, sizeBack);

				// The dark disc radius is the fraction newSize/100 of the preview radius. For
				// example, newSize 50 with baseSize 460 gives 23 px inside a 46 px white disc.
				if (!sizeAlt) {
					canvas.drawCircle(x2+1, y2+1,
							newSize / 100f * baseSize / 10f, sizeFront);

				} else {

					canvas.save();
					canvas.translate(x2+1, y2+1);

					BitmapDrawable bit = (BitmapDrawable) Container.res
							.getDrawable(R.drawable.pressure);

					int s = (int) (newSize / 100f * baseSize / 12f);
					bit.setBounds(-s, -s, s, s);

					bit.draw(canvas);

					canvas.restore();

				}

				canvas.drawCircle(x2, y2, baseSize / 10, stroke);
			}else if (eyeDropper || forceEyeDropper) {

				// Centred on the last raw touch point in screen coordinates, not on the converted
				// image point that was sampled.
				int x = this.prevX, y = this.prevY;

				Path circ = new Path();
				circ.addCircle(x, y, baseSize / 8, Path.Direction.CCW);

				canvas.save();
				// Clipping out the inner circle leaves a ring between baseSize/8 and baseSize/4,
				// so the pixel under the finger stays visible inside the sampled-colour ring.
				canvas.clipPath(circ, Region.Op.DIFFERENCE);
				canvas.drawCircle(x, y, baseSize / 4, alphaPaint);
				canvas.drawCircle(x, y, baseSize / 4, newFullPaint);
				canvas.drawCircle(x, y, baseSize / 4, stroke);
				canvas.restore();

				canvas.drawPath(circ, stroke);

			}

			if (!pickSize && !hideColorButton) {
				Path circ = new Path();
				circ.addCircle(bounds.centerX(), bounds.centerY(),
						bounds.width() / 2, Path.Direction.CCW);

			// In blend mode the small spot shows the current colour and the big button shows the
			// blend icon. Otherwise the two swap, which also moves the blend drawable's bounds
			// each frame.
			if (alt) {
				
				if (paint.getAlpha() < 255) {

					canvas.drawCircle(altBounds.centerX(), altBounds.centerY(),
							altBounds.width() / 2, alphaPaint);

				}

				canvas.drawCircle(altBounds.centerX(), altBounds.centerY(),
						altBounds.width() / 2, paint);

				blend.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right,
						(int) bounds.bottom);
				blend.draw(canvas);				
				
			} else {

				if (paint.getAlpha() < 255) {

					canvas.drawCircle(bounds.centerX(), bounds.centerY(),
							bounds.width() / 2, alphaPaint);

				}

				canvas.drawCircle(bounds.centerX(), bounds.centerY(),
						bounds.width() / 2, paint);

				canvas.drawCircle(bounds.centerX(), bounds.centerY(),
						bounds.width() / 4, fullPaint);

				if (mode != 2) {

					blend.setBounds((int) altBounds.left, (int) altBounds.top, (int) altBounds.right,
							(int) altBounds.bottom);
					blend.draw(canvas);

				}

			}

			if (mode != 2) {
				button.draw(canvas);
			}

			}

			// Drawn through a horizontal mirror, so bounds and altBounds land on sizeBounds and
			// pressureBounds. The width disc and the pressure icon swap between the big and small
			// spots as the pressure toggle changes.
			if ((mode == 0 || mode == -1 || mode == 3) && !eyeDropper && !pickShade && !hideSizeButton) {

				canvas.save();
				canvas.scale(-1, 1, Camera.screen_w / 2, 0);

				canvas.drawCircle(bounds.centerX(), bounds.centerY(),
						bounds.width() / 2, sizeBack);

				canvas.drawCircle(altBounds.centerX(), altBounds.centerY(),
						altBounds.width() / 2, sizeBack);

				if (!sizeAlt) {

					// Radius scales with width: width 40 on a 100 px button gives a 20 px dark
					// disc.
					canvas.drawCircle(bounds.centerX(), bounds.centerY(),
							PaintManager.width / 100f * bounds.width() / 2, sizeFront);

					int l = (int) (altBounds.centerX() - altBounds.width() / 3f);
					int t = (int) (altBounds.centerY() - altBounds.height() / 3f);
					int ri = (int) (altBounds.centerX() + altBounds.width() / 3f);
					int b = (int) (altBounds.centerY() + altBounds.height() / 3f);
					
					pressure.setBounds(l, t, ri, b);

					pressure.draw(canvas);

				} else {

					canvas.drawCircle(altBounds.centerX(), altBounds.centerY(),
							altBounds.width() / 3, sizeFront);
					
					int l = (int) (bounds.centerX() - PaintManager.width / 100f * bounds.width() / 2f);
					int t = (int) (bounds.centerY() - PaintManager.width / 100f * bounds.height() / 2f);
					int ri = (int) (bounds.centerX() + PaintManager.width / 100f * bounds.width() / 2f);
					int b = (int) (bounds.centerY() + PaintManager.width / 100f * bounds.height() / 2f);
					
					pressure.setBounds(l, t, ri, b);

					pressure.draw(canvas);

				}

				button.draw(canvas);

				canvas.restore();

			}

		}

	}

	/**
	 * Makes color and alpha current and rebuilds both wheel gradients. The middle shade stop comes
	 * from the saved hue and saturation, not from the colour passed in.
	 */
	public void update(int color, int alpha) {
		
		this.alpha = alpha;
		this.color = color;
		
		paint.setColor(color);
		paint.setAlpha(alpha);
		fullPaint.setColor(color);
		fullPaint.setAlpha(255);

		float[] hsb = new float[3];

		Color.colorToHSV(color, hsb);

		hue = interpColor(trueColors, prefs.getFloat(PREF_HUE, 0));

		sat = prefs.getFloat(PREF_SATURATION, 1);
		
		getSaturation();

		int r = Color.red(hue);
		int g = Color.green(hue);
		int b = Color.blue(hue);

		// Pulls each channel toward 127 by the saturation. For example, yellow (255, 255, 0) at
		// 0.5 becomes (191, 191, 63).
		r = (int) ((r - 127f) * sat + 127f);
		g = (int) ((g - 127f) * sat + 127f);
		b = (int) ((b - 127f) * sat + 127f);

		colors[0] = Color.argb(255, 255, 255, 255);

		colors[1] = Color.argb(255, r, g, b);

		colors[2] = Color.argb(255, 0, 0, 0);

		SweepGradient shader = new SweepGradient(center, screenHeight - center,
				colors, periods);
		shadeWheel.setShader(shader);

		// The fade gradient keeps the current RGB and runs from alpha 255 at the top to 0 at the
		// right edge.
		fColors[0] = Color.argb(255, Color.red(color), Color.green(color),
				Color.blue(color));
		fColors[1] = Color.argb(0, Color.red(color), Color.green(color),
					Color.blue(color));

		SweepGradient fShader = new SweepGradient(center, screenHeight - center,
				fColors, new float[] { 0, 0.25f });
		this.fadeWheel.setShader(fShader);		

	}

	/**
	 * Last touch position in screen coordinates, read by draw for the eyedropper ring.
	 */
	private int prevX, prevY;

	/**
	 * Claims the gesture when it starts on any of the four spots. It returns false, and leaves
	 * touched false, otherwise. If the colour button is hidden, only a hit that armed a visible
	 * toggle or the size button counts.
	 */
	public boolean onDown(int x, int y) {

		touched = false;
		if (mode != 2 && (bounds.contains(x, y)
				|| sizeBounds.contains(x, y) || altBounds.contains(x, y) || pressureBounds.contains(x, y))) {

			if (((mode == 0 || mode == -1 || mode == 3)
					&& sizeBounds.contains(x, y) && !hideSizeButton)) {
				changeBrush = true;
			}

			if (((mode == 0 || mode == -1 || mode == 3)
					&& altBounds.contains(x, y) && !hideColorButton)) {
				altPressed = true;
			}
			
			if (((mode == 0 || mode == -1 || mode == 3)
					&& pressureBounds.contains(x, y) && !hideSizeButton)) {
				sizeAltPressed = true;
			}

			if (changeBrush || altPressed || sizeAltPressed || !hideColorButton) {
				touched = true;
				prevX = x;
				prevY = y;
				return true;
			}

		}

		return false;

	}

	public boolean onMove(int x, int y) {

		// Forced sampling skips all hit-testing: each move samples the composite under the finger.
		// Points off the image give opaque-channel black, and transparent pixels fall back to the
		// background colour; the current alpha is kept either way.
		if(forceEyeDropper){
			
			Bitmap image = LayersManager.image;
			Point np = new Point(x, y);
			// Converts the screen touch into image pixel coordinates before bounds-checking
			// against the layer bitmap.
			Camera.applyMatrixToTouch(np);
			
			int nx = (int) np.x, ny = (int) np.y;
			
			int w = image.getWidth(), h = image.getHeight();

			if(nx >= 0 && nx < w && ny >= 0 && ny < h){

				int temp = ColorButton.getEyedropperColor(nx, ny);
			
				if (Color.alpha(temp) == 0) {

					temp = LayersManager.background;
				
				}
			
				color = Color.argb(alpha,
							Color.red(temp), Color.green(temp), Color.blue(temp));
				
			}else{

				color = Color.argb(alpha,
						0,0,0);
			
			}
			
			newPaint.setColor(color);
			newFullPaint.setColor(color);
			newFullPaint.setAlpha(255);
			
			eyeDropper = true;
			altPressed = false;
			
			prevX = x;
			prevY = y;
			
			Container.handler.sendEmptyMessage(Main.HIDE_MENU_BUTTON);
			
			return true;
			
		}else if (touched) {

			// Branch order matters because the first match wins. Dragging back onto a button
			// cancels the wheel for that side, so releasing there toggles or opens a dialog
			// instead of committing a pick.
			if ((mode == 0 || mode == -1 || mode == 3)
					&& altBounds.contains(x, y) && !hideColorButton) {

				Container.handler.sendEmptyMessage(Main.SHOW_MENU_BUTTON);

				altPressed = true;
				pickShade = false;
				eyeDropper = false;

			} else if ((mode == 0 || mode == -1 || mode == 3)
					&& pressureBounds.contains(x, y) && !hideSizeButton) {

				Container.handler.sendEmptyMessage(Main.SHOW_MENU_BUTTON);
				
				sizeAltPressed = true;
				pickSize = false;
				eyeDropper = false;

			} else if (bounds.contains(x, y) && !hideColorButton) {

				Container.handler.sendEmptyMessage(Main.SHOW_MENU_BUTTON);

				pickShade = false;
				altPressed = false;

			} else if (sizeBounds.contains(x, y) && !hideSizeButton) {

				Container.handler.sendEmptyMessage(Main.SHOW_MENU_BUTTON);

				pickShade = false;
				pickSize = false;
				eyeDropper = false;
				altPressed = false;
				sizeAltPressed = false;
				changeBrush = true;

			} else if (changeBrush || pickSize || sizeAltPressed) {

				// The size pivot mirrors the colour pivot into the bottom-right corner.
				line.init(Camera.screen_w - baseSize / 10, screenHeight
						- baseSize / 10, x, y);

				float angle = line.getAngle();
				
				line.getLength();

				// Maps the finger angle onto 0 to 1 over the arc. The upper-right quadrant clamps
				// to 0 (width 100), the lower half clamps to 1 (width 0), and angles toward the
				// left go negative, which abs folds back. For example, 5pi/4 gives unit -0.5 and
				// newSize from 100 * 0.5.
				float unit = (float) ((angle - Math.PI * 3.0 / 2.0) / (Math.PI / 2.0));

				if (angle <= Math.PI * 2d && angle >= (Math.PI * 3.0 / 2.0)) {
					unit = 0;
				} else if (angle <= Math.PI && angle >= 0) {
					unit = 1;
				}

				newSize = accel.interpolate(100, 100 * (1 - Math.abs(unit) / 1),
						100);

				pickSize = true;
				eyeDropper = false;
				sizeAltPressed = false;

				Container.handler.sendEmptyMessage(Main.HIDE_MENU_BUTTON);

			} else if (!bounds.contains(x, y) && !hideColorButton) {

				Container.handler.sendEmptyMessage(Main.HIDE_MENU_BUTTON);

				line.init(baseSize / 10, screenHeight - baseSize / 10, x, y);

				float angle = line.getAngle(), length = line.getLength();

				// unit is 0 at straight up (white or opaque) and 1 at straight right (black or
				// transparent). Angles in the upper-left quadrant go below 0, and interpColor
				// clamps them to the first stop.
				float unit = (float) ((angle - Math.PI * 3.0 / 2.0) / (Math.PI / 2.0));

				if (angle >= 0 && angle <= Math.PI / 2.0) {
					unit = 1;
				} else if (angle >= Math.PI && angle <= Math.PI * 3.0 / 2.0) {
					unit = 0;
				}

				// The finger stays on the wheel while it is within the radius (368 px for baseSize
				// 460), until the eyedropper has taken over for this gesture. Outside mode 0 it
				// never switches to sampling.
				if ((length <= oval.height() / 2 && !eyeDropper) || mode != 0) {

					if (mode == 0) {
						// On the shade wheel, unit 0.25 lands halfway between white and the hue.
						// Red hue gives (255, 128, 128), and the current alpha is kept.
						int temp = interpColor(colors, unit);

						if(wheelMode == 0 && !Brush.blend){
							color = Color.argb(
									alpha,
									Color.red(temp),
									Color.green(temp),
									Color.blue(temp));
							newPaint.setColor(color);
							newFullPaint.setColor(color);
							newFullPaint.setAlpha(255);							
						}else{
							// On the fade wheel only alpha changes: unit 0.25 gives (int)(0.75 *
							// 255) = 191 over the unchanged RGB.
							color = Color.argb(
									(int) ((1-unit) * 255),
									Color.red(color),
									Color.green(color),
									Color.blue(color));
							
							newPaint.setColor(color);
							newFullPaint.setColor(color);
							newFullPaint.setAlpha(255);	
						}

					}

					pickShade = true;
					altPressed = false;

				} else {
					Container.handler.sendEmptyMessage(Main.HIDE_MENU_BUTTON);
					pickShade = false;

					Bitmap image = LayersManager.image;
					Point np = new Point(x, y);
					
					Camera.applyMatrixToTouch(np);

					int nx = (int) np.x, ny = (int) np.y;

					int w = image.getWidth(), h = image.getHeight();
					
					if (nx >= 0 && nx < w && ny >= 0
							&& ny < h) {

						int temp = getEyedropperColor(nx, ny);

						if (Color.alpha(temp) == 0) {

							temp = LayersManager.background;
						}

						color = Color.argb(alpha,
								Color.red(temp), Color.green(temp),
								Color.blue(temp));

					} else {

						color = Color.argb(alpha,
								0,0,0);
					
					}

					newPaint.setColor(color);
					newFullPaint.setColor(color);
					newFullPaint.setAlpha(255);

					eyeDropper = true;
					altPressed = false;
				}

			}

			prevX = x;
			prevY = y;

			return true;

		}

		return false;
	}

	/**
	 * Always restores the menu button. A forced eyedropper commits here even when no gesture was
	 * claimed, and then the claimed gesture is resolved by the first matching flag.
	 */
	public boolean onUp() {

		Container.handler.sendEmptyMessage(Main.SHOW_MENU_BUTTON);

		if(forceEyeDropper){
			
			paint.setColor(color);
			paint.setAlpha(alpha);
			fullPaint.setColor(color);
			fullPaint.setAlpha(255);
			
			PaintManager.color = color;
			PaintManager.alpha = alpha;
			PaintManager.paint.setColor(color);
			PaintManager.paint.setAlpha(alpha);
			BrushManager.create();
			Symmetry.init();

			float[] hsb = new float[3];

			Color.colorToHSV(color, hsb);

			SharedPreferences.Editor edit = prefs.edit();
			
			// Hue is saved as a 0 to 1 fraction of the ring, so update can rebuild the wheel from
			// it. For example, green at 120 degrees saves 0.333 and maps back to trueColors[2].
			edit.putFloat(PREF_HUE, hsb[0] / 360f);
			edit.putFloat(PREF_SATURATION, getSaturation());
			edit.putInt(PREF_COLOR, color);
			forceEyeDropper = false;

			getBright();

			// The preference stores the inverse of the warped brightness.
			edit.putFloat(PREF_BRIGHT, 1 - bright);

			edit.commit();

			update(color, alpha);
			
			eyeDropper = false;
			
		}

		if (touched) {

			if (pickShade) {

				if (mode == 0 || mode == 3) {

					// In blend mode the picked colour's alpha becomes the blend strength.
					if (alt) {
						Brush.blendStrength = Color.alpha(color);							
					}
					
					// On the fade wheel the picked alpha is committed. On the shade wheel the
					// previous PaintManager alpha is put back over the new RGB.
					if(wheelMode == 1){
						alpha = Color.alpha(color);
						paint.setAlpha(alpha);
						PaintManager.paint.setAlpha(alpha);							
					}else{
						alpha = PaintManager.alpha;
						color = Color
								.argb(alpha, Color.red(color),
										Color.green(color), Color
												.blue(color));			
					}
					
					paint.setColor(color);
					fullPaint.setColor(color);
					fullPaint.setAlpha(255);

					PaintManager.color = color;	
					PaintManager.alpha = Color.alpha(color);
					PaintManager.paint.setColor(color);
					PaintManager.create();
					BrushManager.create();
					Symmetry.init();

					getBright();

					SharedPreferences.Editor edit = prefs.edit();

					edit.putFloat(PREF_BRIGHT, 1 - bright);
					edit.putFloat(PREF_ALPHA, alpha / 255f);
					edit.putInt(PREF_COLOR, color);
					edit.commit();

				}

				pickShade = false;

			} else if (pickSize) {

				PaintManager.width = newSize;

				PaintManager.paint.setStrokeWidth(newSize);
				PaintManager.create();

				// BrushManager.create rebuilds the brush, so brushes of type -1 and -3 are wrapped
				// again as Knife or Eraser around a copy to keep that tool after the width change.
				if(BrushManager.brush.type == -1){
					
					BrushManager.create();
					BrushManager.brush = new Knife(BrushManager.brush.copy());
					
				}else if(BrushManager.brush.type == -3){
					
					BrushManager.create();
					BrushManager.brush = new Eraser(BrushManager.brush.copy());
					
				}else{
					
					BrushManager.create();
					
				}
				
				Symmetry.init();

				pickSize = false;

			}else if(eyeDropper){

				paint.setColor(color);
				paint.setAlpha(alpha);
				fullPaint.setColor(color);
				fullPaint.setAlpha(255);
				
				PaintManager.color = color;
				PaintManager.alpha = alpha;
				PaintManager.paint.setColor(color);
				PaintManager.paint.setAlpha(alpha);
				BrushManager.create();
				Symmetry.init();

				float[] hsb = new float[3];

				Color.colorToHSV(color, hsb);

				SharedPreferences.Editor edit = prefs.edit();
				
				edit.putFloat(PREF_HUE, hsb[0] / 360f);
				edit.putFloat(PREF_SATURATION, getSaturation());
				edit.putInt(PREF_COLOR, color);

				getBright();

				edit.putFloat(PREF_BRIGHT, 1 - bright);

				edit.commit();

				update(color, alpha);
				
				eyeDropper = false;
			
			} else if (altPressed) {

				// The toggle is mirrored into Brush.blend, which also switches draw and onMove to
				// the fade wheel.
				alt = !alt;
				Brush.blend = alt;
				
				PaintManager.create();
				BrushManager.create();
				Symmetry.init();

			} else if (this.sizeAltPressed) {
				
				// Pressure.on follows the toggle, and the handler gets a matching start or stop
				// message.
				this.sizeAlt = !this.sizeAlt;
				Pressure.on = this.sizeAlt;
				
				if(this.sizeAlt){
					Container.handler.sendEmptyMessage(Main.START_JAJA);					
				}else{
					Container.handler.sendEmptyMessage(Main.STOP_JAJA);	
				}	

			} else if (changeBrush) {

				Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
				// Listener work runs when the picker reports a change. The brush and its helpers
				// are rebuilt before ImageRubberControl is reinitialised.
				final BrushPicker brushPicker = new BrushPicker(context);
				brushPicker.show();
				brushPicker
						.setOnBrushChangedListener(new OnBrushChangedListener() {

							@Override
							public void brushChanged() {

								PaintManager.create();
								BrushManager.create();

								Symmetry.init();

								brushPicker.dismiss();

								ImageRubberControl.init(context);

							}

						});

			}else if (mode != -1 && (mode == 0 || mode == 3) && !hideColorButton) {

				if (Brush.blend) {

					Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
					
					final BlendDialog b = new BlendDialog(context);
					b.show();

					// Seeds the dialog from the brush: bright 0 gives 0.5, and smudge strength 95
					// gives 1.
					b.update(1 - (Brush.bright / 20f + 0.5f),
							Brush.smudgeStrength / 95f);

					b.setOnBlendPickedListener(new OnBlendPickedListener() {

						@Override
						public void blendPicked(Drawable blendDrawable) {

							// The chosen drawable takes over the old icon's bounds, so it appears
							// where the previous one was.
							Rect rect = blend.copyBounds();
							blend = blendDrawable;

							blend.setBounds(rect);

							b.dismiss();

							MainView.redraw();

						}

					});

				} else {

					Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
					
					final ARGBWheelDialog argbWheel = new ARGBWheelDialog(context);
					argbWheel.show();

					// Seeds the dialog with the saved hue, saturation, brightness and alpha, using
					// the same defaults as the constructor.
					argbWheel.update(prefs.getFloat(PREF_HUE, 0), prefs.getFloat(
							PREF_SATURATION, 1), prefs.getFloat(PREF_BRIGHT, 1 / 2f),
							prefs.getFloat(PREF_ALPHA, 0.5f));

					argbWheel.setOnColorChangedListener(new OnColorChangedListener() {

						@Override
						public void colorChanged(int color) {

							SharedPreferences.Editor edit = prefs.edit();
							
							edit.putFloat(PREF_BRIGHT,
									argbWheel.getBrightness());
							edit.putFloat(PREF_SATURATION,
									argbWheel.getSaturation());
							edit.putFloat(PREF_HUE, argbWheel.getHue());
							edit.putFloat(PREF_ALPHA, argbWheel.getFade());
							edit.putInt(PREF_COLOR, color);

							// The dialog's fade is a 0 to 1 fraction; for example, 0.5 becomes
							// alpha 127.
							alpha = (int) (argbWheel.getFade() * 255);

							PaintManager.color = color;
							PaintManager.paint.setColor(color);

							PaintManager.alpha = alpha;
							PaintManager.paint.setAlpha(alpha);

							PaintManager.create();
							BrushManager.create();
							Symmetry.init();

							edit.commit();

							paint.setAlpha(Color.alpha(color));
							paint.setColor(color);
							fullPaint.setColor(color);
							fullPaint.setAlpha(255);

							argbWheel.dismiss();

							MainView.redraw();

							update(color, alpha);

						}

					});
				
				}

			}

			// Clears every per-gesture flag so the next onDown starts fresh. The wheel flags are
			// already cleared in their own branches.
			touched = false;
			sizeAltPressed = false;
			altPressed = false;
			changeBrush = false;
			forceEyeDropper = false;

			return true;
		}

		return false;

	}

	/**
	 * Linear step from s toward d. For example, s 255, d 0 and p 0.5 gives 255 + round(-127.5) =
	 * 128.
	 */
	private int ave(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}

	/**
	 * Treats c as evenly spaced stops over 0 to 1 and clamps outside that range. Alpha and each
	 * colour channel are blended between the two neighbouring stops. With three stops, unit 0.5
	 * lands exactly on c[1].
	 */
	private int interpColor(int c[], float unit) {

		if (unit <= 0) {
			return c[0];
		}
		if (unit >= 1) {
			return c[c.length - 1];
		}

		float p = unit * (c.length - 1);
		int i = (int) p;
		p -= i;

		// now p is just the fractional part [0...1) and i is the index
		int c0 = c[i];
		int c1 = c[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);

	}

	/**
	 * draw, onDown, onMove and onUp all read the new mode from their next call.
	 */
	public void changeMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Releases the button art; draw dereferences it in every mode except 2.
	 */
	public void destroy() {

		button = null;

	}

	/**
	 * Composites the layer below (if any) and the current image into a 1x1 bitmap, offset so that
	 * point (x, y) lands on its only pixel. The result is that spot as the two layers show it
	 * together. A new bitmap is allocated on each call.
	 */
	public static int getEyedropperColor(float x, float y) {

		BitmapDrawable bd = new BitmapDrawable(Bitmap.createBitmap(1, 1,
				Bitmap.Config.ARGB_8888));
		bd.setBounds(0, 0, 1, 1);

		Canvas cd = new Canvas(bd.getBitmap());
		if(LayersManager.below != null){
			cd.drawBitmap(LayersManager.below, -x, -y, null);				
		}
		
		cd.drawBitmap(LayersManager.image, -x, -y, null);

		Bitmap bm = bd.getBitmap();

		return bm.getPixel(0, 0);

	}	

}
