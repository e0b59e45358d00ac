/*
 * Runs the drawing surface: a RenderThread repaints it through onDraw when the static drawCanvas
 * flag, a finger held down or auto mode asks for a frame, and onTouchEvent sends one- and
 * two-finger input to the Desk, Hand, Transformer, ImageRubberControl or Auto depending on the
 * static mode. The SurfaceHolder also serves as the lock between touch handling and desk drawing.
 * Calls must come in order: resume(handler) creates the render thread, surfaceCreated starts it
 * once a surface exists, and pause or surfaceDestroyed stops and drops it. The first onDraw only
 * builds the palette, desk and tile grid and asks for the last project, while later frames paint
 * them. checkMeta and resetMeta swap the brush, blend, lock or hand behaviour for the touching
 * tool for one gesture and then undo the swap.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvetec.painterfree.Main;
import com.drabelio.sketch.brushes.Auto;
import com.drabelio.sketch.brushes.Brush;
import com.drabelio.sketch.brushes.Eraser;
import com.drabelio.sketch.brushes.Hand;
import com.drabelio.sketch.brushes.ImageRubberControl;
import com.drabelio.sketch.brushes.Simple;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.Transformer;

import custom.utils.Point;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static fields such as mode, drawCanvas, touch and lock are shared by every instance, and the UI
 * thread, timer threads and the render thread all read them.
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Controls whether onDraw shows the color palette; a finger move clears it, and lifting the
     * finger or finishing a long-press fill sets it again, so the palette hides while a stroke is
     * being drawn.
     */
    private boolean draw = true;
    
    /**
     * True only while RenderThread holds a locked canvas, from just before lockCanvas until after
     * the post or the failed lock.
     */
    public boolean drawing;
    /**
     * While true, the next onDraw builds the palette, desk, guide lines and tile grid instead of
     * painting; that onDraw clears it.
     */
    public boolean needsMeasurement;
    
    /**
     * Set by checkMeta and cleared by resetMeta; a checkMeta that finds it still set undoes the
     * earlier override first, so prevBrush and prevBlend are not overwritten with the override's
     * own values.
     */
    private boolean needsReset;
    
    // represents a finger
    private Pointer finger1 = new Pointer(0), finger2 = new Pointer(1);
    
    public final static int TOUCH_SIZE = 10;
    
    /**
     * Keeps RenderThread drawing on every pass from finger down to finger up; the thread also
     * clears it during its warm-up period.
     */
    private boolean touching;
    
    /**
     * While set by the FINGER_TRANSLATE override, touches in draw, erase and image modes go to
     * Hand instead of the desk.
     */
    private boolean forceHand;
    
    // handles drawing and responding to input
    Desk desk;
    
    // controls rotation/scaling/translating
    public static boolean transform = false;
    // constants for the various painter modes
    public final static int MODE_DRAW = 0;
    public final static int MODE_HAND = 1;
    public final static int MODE_LAYERS = 2;
    public final static int MODE_IMAGE = 3;
    public final static int MODE_AUTO = 4;
    
    public final static int MODE_ERASE = -1;
    // when set, touching down in draw mode sends message 2 to the container
    public static boolean hide = true;
    // previous color and alpha, restored when returning to draw mode
    private int prevColor, prevAlpha;
    
    /**
     * A cancelled java.util.Timer cannot schedule again, so each cancel of this timer is followed
     * by creating a new one.
     */
    private Timer doubleTapTimer = new Timer();
    /**
     * Set on each finger up when doubleTapZoom is on and cleared 200 ms later; a second finger up
     * inside that window calls Camera.doubleTap.
     */
    private boolean doubleTap;
    public static boolean doubleTapZoom;
    /**
     * When true, draw and erase touches skip the desk and the long-press fill; the FINGER_DISABLE
     * override sets it and resetMeta clears it.
     */
    public static boolean lock;
    /**
     * Gate for all touch input, since onTouchEvent ignores events while it is false. It is cleared
     * during progress and when the surface is destroyed, and set when the surface is created and
     * after the first onDraw.
     */
    public static boolean touch;
    
    /**
     * Checked by the long-press timer tasks before they act; every finger down sets it true.
     */
    public static boolean longPress = true;
    
    /**
     * Holds the pending long-press task. Movement beyond 10 px, lifting the finger or a second
     * finger cancels it and replaces it with a fresh Timer.
     */
    private Timer longTimer = new Timer();
    
    /**
     * When true, holding a finger still for the timer delay flood-fills in draw mode (fill2),
     * clears in erase mode (fill2Clear) and calls LayersManager.setToFullScreen(false) in hand
     * mode.
     */
    public boolean fill;
    
    /**
     * The brush in use before checkMeta swapped in an eraser; resetMeta puts it back.
     */
    private Brush prevBrush = null;
    private boolean prevBlend = false;
    
    /**
     * Set by changeMode; onTouchEvent restores the value it had when each event arrived.
     */
    public static int mode = MODE_DRAW;
    
    final static public int FINGER_NONE = 0;
    final static public int FINGER_BLEND = 1;
    final static public int FINGER_ERASE = 2;
    final static public int FINGER_PICKER = 3;
    final static public int FINGER_TRANSLATE = 4;
    final static public int FINGER_DISABLE = 5;
    
    // control what meta button does
    public static int fingerMode = FINGER_NONE;
    
    final static public int META_FINGER = 0;
    final static public int META_PEN = 1;
    final static public int META_ERASER = 2;
    
    private int prevMeta = META_PEN;

    private int testMeta;

    /**
     * Also the monitor that guards the desk: onDraw draws the desk inside it, and touch handling
     * takes it on finger up and for felt-pen moves.
     */
    private SurfaceHolder mHolder;
    
    /**
     * Set by resume; changeMode posts its toast through it, so resume has to run before any mode
     * change.
     */
    private Handler mHandler;
    
    private Context mContext;
    // thread used to render at given FPS
    private RenderThread _thread;
    
    private Resources res;
    
    private Bitmap b;
    
    private int width, height;
    
    /**
     * Request flag for a new frame, shared by the UI thread, timer threads and RenderThread; input
     * and redraw() set it, and the render loop clears it before drawing.
     */
    private static boolean drawCanvas = true;
    
    /**
     * Created by the first onDraw, or by changeMode when it is null, and cleared by destroyAll;
     * setColor and the FINGER_PICKER override use it without a null check, so it must exist when
     * they run.
     */
    private ColorButton cpalette;
    
    private SharedPreferences prefs;

    /**
     * Lets resume start the thread only when there is a surface to draw on; surfaceCreated starts
     * a thread that was created before it.
     */
    public boolean hasSurface;
    
    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        
        // initView registers this view as the holder's callback, so surfaceCreated, surfaceChanged
        // and surfaceDestroyed drive the render thread.
        initView();
    }

    protected void initView() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        
        needsMeasurement = true;
        
        setFocusable(true);
        
        res = getResources();
        
        hasSurface = false;
        
        // a new view starts drawing, as the new Desk and menus expect
        mode = MODE_DRAW;
        
        updateFromPreferences();
    }
    
    /**
     * Creates a render thread only when none exists, and the thread waits for surfaceCreated if
     * there is no surface yet. A second resume without a pause keeps the first thread, which holds
     * the handler it was built with.
     */
    public void resume(Handler handler) {
        mHandler = handler;

        if (_thread == null) {
            _thread = new RenderThread(mHolder, mContext, mHandler);

            if (hasSurface == true) {
                _thread.start();
            }
        }
        
        // just in case the user modified settings
        updateFromPreferences();
    }

    /**
     * Blocks until the render loop finishes its current pass, then drops the thread; a Thread
     * cannot be restarted, so the next resume builds a new one.
     */
    public void pause() {
        if (_thread != null) {
            _thread.requestExitAndWait();
            _thread = null;
        }
    }

    /**
    * Returns the provided Bundle; no state is written to it yet.
    * 
    * @return the provided Bundle
    */
    public Bundle saveState(Bundle map) {
        // Taking the holder lock makes the call wait for any desk drawing or touch work that holds
        // it.
        synchronized (mHolder) {
            return map;
        }
    }

    /**
    * Does not restore any state yet; only stops the render thread.
    * 
    * @param savedState Bundle containing the saved state
    */
    public synchronized void restoreState(Bundle savedState) {
        synchronized (mHolder) {
            // TODO right now not loading from anything
        }
        // Ends by stopping the render thread, so resume must be called again before frames are
        // drawn.
        pause();
    }

    /**
     * Loops until done, deciding on each pass whether a frame is wanted and pacing frames to about
     * 30 per second.
     */
    class RenderThread extends Thread {
        // the previous frame's timestamp
        private long prevTime = -1;
        /**
         * Milliseconds counted across passes; below 10000 the loop is in a warm-up period that
         * forces a frame about every 80 ms.
         */
        private int sumTime;
        
        /**
         * Minimum frame interval in ms (1000/30, about 33.3), enforced by the busy-wait;
         * SLEEP_RANGE (25 ms) is the part covered first by 5 ms sleeps.
         */
        private final float FPS = 1000f/30f;
        private final float SLEEP_RANGE = 1000f/40f;
        
        private SurfaceHolder mSurfaceHolder;
        
        private Handler mHandler;
        private Context mContext;
        /**
         * Volatile so the loop sees a flag set by requestExitAndWait on another thread.
         */
        private volatile boolean done;
        private boolean postMessage;
        
        public RenderThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
            mSurfaceHolder = surfaceHolder;
            mHandler = handler;
            mContext = context;
            
            done = false;
        }
        
        public void run() {
            Canvas canvas;
            
            while (!done) {
                long time = System.currentTimeMillis();
                
                // initialize previous time
                if (prevTime == -1) {
                    prevTime = time;
                }
                
                // Milliseconds since prevTime, which is the last frame or, after warm-up, the
                // start of the previous pass.
                int diff = (int) (time - prevTime);
                
                // limit redraws during the first 10 seconds
                if (sumTime < 10000 && diff < 80) {
                	// During warm-up a pass less than 80 ms after the last frame draws nothing and
                	// is not counted in sumTime. Once 80 ms have passed the else branch counts the
                	// time, and the flag set at the end of the previous pass gives a frame, so
                	// frames come at about 0, 80 and 160 ms until sumTime reaches 10000.
                	drawCanvas = false;
                	touching = false;
                } else {
                    // After warm-up this branch runs on every pass, so prevTime moves to the start
                    // of each pass and the waits are measured from the pass in which a frame is
                    // asked for; a request seen 2 ms into a pass sleeps to 25 ms, busy-waits to
                    // 33.3 ms and then draws.
                    prevTime = time;
                    sumTime += diff;
                }
                
                // Draws when a frame was asked for, on every pass while a finger is down, and on
                // every pass in auto mode.
                if (drawCanvas == true || touching || mode == MODE_AUTO) {
                    // disable drawing
                    drawCanvas = false;
                    
                    // sleep in small steps until the minimum frame interval has passed
                    while (diff < SLEEP_RANGE) {
                        try {
                            sleep( 5 );
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        
                        // Measures again from prevTime after each 5 ms sleep, so the sleeping ends
                        // once at least 25 ms have passed.
                        time = System.currentTimeMillis();
                        
                        diff = (int) (time - prevTime);
                    }
                    
                    // busy-wait for the remaining frame time
                    while (diff < FPS) {
                        // TODO figure out how to not busy wait
                        time = System.currentTimeMillis();
                        
                        diff = (int) (time - prevTime);
                    }
                    
                    long currentTime = time;
                    
                    // lock the canvas for drawing
                    drawing = true;

                    // lockCanvas can return null, for example when the surface is gone; the
                    // request flag is then set again so the next pass retries without moving
                    // prevTime.
                    canvas = mHolder.lockCanvas();
                    if (canvas != null) {
                        onDraw(canvas);

                        mHolder.unlockCanvasAndPost(canvas);
                        
                        // now update previous time
                        prevTime = currentTime;
                    } else {
                        drawCanvas = true;
                    }
                    
                    drawing = false;
                }
                
                // During warm-up every pass ends by asking for a frame, and these requests produce
                // the periodic 80 ms redraws.
                if (sumTime < 10000) {
                    drawCanvas = true;
                }
            }
        }

        // cleans up and kills the thread
        public void requestExitAndWait() {
            // join blocks the caller until the current pass, including any frame being drawn, has
            // finished; an interrupt while waiting returns early with the thread possibly still
            // running.
            done = true;
            
            try {
                join();
            } catch (InterruptedException ex) {}
        }
        
        /* callback for after the window has been resized; does nothing yet */
        public void onWindowResize(int w, int h) {       
        	
        }
    }
    
    /**
     * Called by RenderThread with a locked canvas; the screen and canvas sizes are both taken from
     * the view on every frame.
     */
    @Override
    public void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        
        Camera.screen_w = width;
        Camera.screen_h = height;
        
    	Camera.canvas_w = width;
    	Camera.canvas_h = height;
    	
        // initialize image size in case the size was not known before
        if (Camera.image_w == 0)
            Camera.image_w = LayersManager.getImageWidth();
        // Zero means the size is unknown, so each frame falls back to LayersManager's image size
        // until it is set.
        if (Camera.image_h == 0)
            Camera.image_h = LayersManager.getImageHeight();
        
        
        if (needsMeasurement) {
            cpalette = new ColorButton(getContext(), res);
            
            desk = new Desk(getContext());

            GuideLines.init();
            
            // go off canvas height and width (64 is tile size)
            int columns = (Camera.image_w / 64) + 2;
            // The grid has one 64 px tile per 64 pixels plus two spare tiles in each direction; an
            // image of 1000×700 gives 1000/64+2 = 17 columns and 700/64+2 = 12 rows.
            int rows = (Camera.image_h / 64) + 2;
            
            // set up tiled bitmaps
            TiledBitmap.init(rows, columns, 64, 64);
            
            drawCanvas = true;
            
            // we know the sizes now
            Container.handler.sendEmptyMessage(Main.LOAD_LAST_PROJECT);
            
            // This first pass paints nothing: the canvas is posted unchanged, drawCanvas asks for
            // a real frame, and touch is turned on only now that the desk and palette exist.
            needsMeasurement = false;
            
            touch = true;
        } else {
        	// restoreToCount(1) afterwards returns to the state before this save and undoes any
        	// transform or clip the desk left, so the overlays draw in screen coordinates.
        	canvas.save();
        	
        	synchronized (mHolder) {
            	desk.draw(canvas);
            }
            
            canvas.restoreToCount(1);
            
            // show rubbers
            if (mode == MODE_IMAGE) {
            	ImageRubberControl.draw(canvas);
            }
            
            // draw palette
            if (mode != MODE_HAND && mode != MODE_AUTO && draw) {
                // The palette is skipped in hand and auto modes and while a finger is moving (draw
                // false).
                cpalette.draw(canvas);
            }
            
            // draw thumbnail for image mode
            ReferenceImage.drawThumb(canvas);
            
            // Hand's overlay is painted last, above the palette and the thumbnail.
            if (mode == MODE_HAND) {
            	Hand.draw(canvas);
            }
        }
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// save old mode
    	int prevMode = mode;
    	
    	// only finish if not blocked
        if (touch) {
            // Each pointer in the event is handled in turn, and all of them share the same action.
            int cnt = event.getPointerCount();
            
            for (int i = 0; i < cnt; i++) {
                int action = event.getAction();

                // The pointer index packed into the action's upper bits tells which pointer went
                // down or up in a POINTER_DOWN or POINTER_UP event.
                int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT;
                
                action = action & MotionEvent.ACTION_MASK;
                
                int pointerId = event.getPointerId(i);

                // Any id other than finger1's maps to finger2, so a third finger shares finger2's
                // state.
                Pointer finger = (pointerId == finger1.id) ? finger1 : finger2;
                
                finger.active = true;

                // The position is updated for each pointer before the action is handled, so the
                // two-finger handlers read both current points.
                finger.update(event.getX(i), event.getY(i), event.getPressure(i));
                
                // single pointer actions, or a pointer other than the one that changed
                if (action <= MotionEvent.ACTION_OUTSIDE || i != index) {
                    // Values up to ACTION_OUTSIDE are the single-pointer actions. During a
                    // POINTER_DOWN or POINTER_UP, pointers other than the changed one also come
                    // here, match no case and only have their positions updated.
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            touching = true;
                            longPress = true;
                            
                            // The down point is the anchor for the 10 px movement test that
                            // cancels the long-press and double-tap timers.
                            downX = (int) finger.x;
                            downY = (int) finger.y;
                            
                            Pressure.onDown(finger);
                            
                            switch (mode) {
                                case MODE_DRAW:
                                    // The palette gets the touch first; only a touch it does not
                                    // take goes on to meta handling and the desk.
                                    if (cpalette != null && !cpalette.onDown((int) finger.x, (int) finger.y)) {

                                        if (mode == MODE_DRAW || mode == MODE_ERASE || mode == MODE_IMAGE) {
                                        	checkMeta(event);
                                        }
                                        
                                    	if (hide) {
                                    	    Container.handler.sendEmptyMessage(Main.HIDE_ACTION_BAR);
                                    	}
                                    	
                                        if (forceHand) {
                                        	Hand.onDown((int) finger.x, (int) finger.y);
                                        } else if (!lock){
	                                        if (desk != null) {
	                                        	desk.onDown((int) finger.x, (int) finger.y);
	                                        }
                                        
                                        	if (fill) {
                                        		final Pointer pointer1 = finger;
                                        		// The task fires after 1200 ms unless movement,
                                        		// finger up or a second finger cancels the timer. It
                                        		// vibrates, starts the redraw indicator and runs the
                                        		// fill on a new thread so the timer thread is not
                                        		// held up.
                                        		longTimer.schedule(new TimerTask() {
													@Override
													public void run() {
														if (longPress) {
		                                        			Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
		                                        			Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);
		                                        			
		                                        			Runnable runner = new Runnable() {															
																@Override
																public void run() {
																	// The fill uses the down finger's last position,
																	// mapped through the inverse view matrix into image
																	// coordinates.
																	Point xy = new Point(pointer1.x, pointer1.y);
																	
				                                                	// apply reverse matrix to touch point
				                                                	Camera.applyMatrixToTouch(xy);
		                                                    		LayersManager.fill2((int) xy.x, (int) xy.y);
		                                                    		// Setting draw shows the palette again, and
		                                                    		// DISMISS_REDRAW ends the indicator that
		                                                    		// LAUNCH_REDRAW started.
		                                                    		draw = true;
		                                                    		Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
																}
															};
															
															Thread thread = new Thread(runner);
															thread.start();
		                                        		}
													}
                                        		}, 1200);
                                            }
		                            }
                                    }
                                    
                                    break;
                                case MODE_HAND:
                                	// In hand mode the long press fires after 1000 ms and calls
                                	// LayersManager.setToFullScreen(false) instead of filling.
                                	Hand.onDown((int) finger.x, (int) finger.y);
                                	
                                	if (fill) {
                                		longTimer.schedule(new TimerTask() {
											@Override
											public void run() {
												if (longPress) {
                                        			Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
                                    	            LayersManager.setToFullScreen(false);
                                        		}
											}
                                		}, 1000);
	                            	}
                                	
                                	break;
                                case MODE_LAYERS:
                                	if (cpalette != null && !cpalette.onDown((int) finger.x, (int) finger.y)) {
                                		// Layers mode sends touches to Transformer while transform
                                		// is on and to Hand otherwise.
                                		if (transform) {
                                			Transformer.onDown((int) finger.x, (int) finger.y);
                                		} else {
                                			Hand.onDown((int) finger.x, (int) finger.y);
                                		}
                                	}
    
                                	break;
                                case MODE_IMAGE:
                                	if (cpalette != null && !cpalette.onDown((int) finger.x, (int) finger.y)) {
	                                	if (mode == MODE_DRAW || mode == MODE_ERASE || mode == MODE_IMAGE) {
	                                    	checkMeta(event);
	                                    }
	                                	
                                        if (forceHand) {
                                        	Hand.onDown((int) finger.x, (int) finger.y);
                                        } else if (!lock){
                                        	if (desk != null) {
                                        		// Image mode forwards touches to ImageRubberControl;
                                        		// the desk check only requires that the first onDraw
                                        		// has run.
                                        		ImageRubberControl.onDown((int) finger.x, (int) finger.y);
	                                        }
                                    	}
                                    }
                                	
                                	break;
                                case MODE_ERASE:
                                    if (cpalette != null && !cpalette.onDown((int) finger.x, (int) finger.y)) {

                                        if (mode == MODE_DRAW || mode == MODE_ERASE || mode == MODE_IMAGE) {
                                        	checkMeta(event);
                                        }
                                    	
                                        if (forceHand) {
                                        	Hand.onDown((int) finger.x, (int) finger.y);
                                        } else if (!lock){
	                                        if (desk != null) {
	                                        	desk.onDown((int) finger.x, (int) finger.y);
	                                        }
                                        
                                        	if (fill) {
                                        		final Pointer pointer1 = finger;
                                        		longTimer.schedule(new TimerTask() {
													@Override
													public void run() {
														if (longPress) {
		                                        			Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
		                                        			Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);
		                                        			
		                                        			Runnable runner = new Runnable() {															
																@Override
																public void run() {
																	Point xy = new Point(pointer1.x, pointer1.y);
																	
				                                                	// apply reverse matrix to touch point
				                                                	Camera.applyMatrixToTouch(xy);
		                                                    		// Erase mode's long press runs fill2Clear at the
		                                                    		// mapped point instead of fill2 and does not show
		                                                    		// the palette again.
		                                                    		LayersManager.fill2Clear((int) xy.x, (int) xy.y);
		                                                    		Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
																}
															};
															
															Thread thread = new Thread(runner);
															thread.start();
		                                        		}
													}
                                        		}, 1200);
                                            }
		                            }
                                    }
                                    
                                	break;
                                // Auto mode does nothing more on finger down; only finger up
                                // reaches Auto.
                                case MODE_AUTO:
                                	break;
                                    
                            }
                            
                            break;
                        case MotionEvent.ACTION_UP:
                        	// All of the finger-up handling runs under the holder lock, so it
                        	// waits for any desk frame in progress; the inner synchronized block
                        	// on the same holder re-enters the lock it already holds.
                        	synchronized (mHolder) {
	                            // if color palette does not capture touch, then test for buttons
	                            if (cpalette != null && !cpalette.onUp()) {
	                            	// for double tap zoom
	                            	// note occurs even when active brush is blend mode or erase brush
	                            	if (doubleTap && doubleTapZoom) {
	                                	// Reached on a second finger up within 200 ms of the
	                                	// previous one, with no movement or second finger in
	                                	// between.
	                                	doubleTap = false;
	                                	doubleTapTimer.cancel();
	                                	doubleTapTimer.purge();
	                                	doubleTapTimer = new Timer();
	                                	
	                                	Camera.doubleTap();
	                                }
	                            	
	                            	// Lifting the finger ends any pending long press.
	                            	longTimer.cancel();
	                            	longTimer.purge();
	                            	longTimer = new Timer();
	                            	

	                                Pressure.onUp();
	                                
	                                synchronized (mHolder) {
		                                switch (mode) {
		                                    case MODE_DRAW:
		                                    case MODE_ERASE:
		                                    	// handle desk clean up first
		                                    	if (forceHand) {
		                                    		Hand.onUp();
		                                    	} else if (!lock){
			                                    	if (desk != null)
			                                    		desk.onUp();
		                                    	}
		                                    	
		                                    	break;
		                                    case MODE_IMAGE:
		                                    	if (desk != null)
	                                        		ImageRubberControl.onUp();
		                                    	
		                                    	
		                                    	break;
		                                    case MODE_HAND:
		                                    	Hand.onUp();
		                                    	break;
		                                    case MODE_LAYERS:
		                                    	if (transform)
		                                    		Transformer.onUp();
		                                    	else
		                                    		Hand.onUp();
		                                    	
		                                    	break;
		                                    case MODE_AUTO:
		                                    	Auto.onUp();
		                                    	break;
		                                }
	                                }
	                                
	                                // Undoes checkMeta's override once the stroke ends; meta
	                                // handling exists only in draw, erase and image modes.
	                                if (mode == MODE_DRAW || mode == MODE_ERASE || mode == MODE_IMAGE) {
	                                	resetMeta();
	                            	}
	                                
	                                // With draw true again, the requested frame shows the palette.
	                                draw = true;
	                                drawCanvas = true;
	                                // no longer touching
	                                touching = false;
	                                
	                                // for double tap zooming
	                                if (doubleTapZoom) {
		                                // Opens the 200 ms window in which the next finger up
		                                // counts as a double tap.
		                                doubleTap = true;
		                                doubleTapTimer.schedule(new TimerTask() {
											@Override
											public void run() {
												doubleTap = false;
											}
		                                }, 200);
	                                }
	                            }

                            break;
                        	}
                        case MotionEvent.ACTION_MOVE:
                            // only mode that uses palette as well is color picker
                        	if (cpalette == null || !cpalette.onMove((int) finger.x, (int) finger.y)) {
                        		// Only a single finger whose pointer id is 0 counts as a
                        		// one-finger move.
                        		if (cnt == 1 && pointerId == 0) {
                        			// determine distance moved (make sure moved more than TOUCH_SIZE)
                        			int dx = (int) finger.x - downX;
                        			int dy = (int) finger.y - downY;
                        			
                        			// Example: a move of dx 6 and dy 8 gives 10, which keeps the
                        			// timers; dx 8 and dy 8 gives about 11.3, which cancels both.
                        			float dist = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                        			
                        			if (dist > 10) {
                        				longTimer.cancel();
                        				longTimer.purge();
                        				longTimer = new Timer();
                        				            				
	                                	doubleTap = false;
	                                	doubleTapTimer.cancel();
	                                	doubleTapTimer.purge();
	                                	doubleTapTimer = new Timer();
                            		}
                        			
                        			// Hides the palette for the rest of the stroke.
                        			draw = false;
                        			
	                                Pressure.onMove(finger);
	                                
	                                switch (mode) {
	                                    case MODE_DRAW:
	                                    case MODE_ERASE:
	                                    	if (forceHand) {
	                                    		Hand.onMove((int) finger.x, (int) finger.y);
	                                    	} else if (!lock) {
			                                	if (desk != null) {
			                                	    // TODO for copy clone (also for eraser, color picker), maybe move responsibility to the brush?
			                                		if (BrushManager.brush.type == BrushManager.FELT_PEN && mode != MODE_IMAGE) {
			                                		    // synchronized with drawing
			                                			synchronized (mHolder) {
			                                        		// Felt-pen moves hold the holder lock so they never
			                                        		// run while the desk is being drawn.
			                                        		desk.onMove((int) finger.x, (int) finger.y);
			                                			}
			                                		} else {
			                                			// Other brushes call desk.onMove without the lock.
			                                			desk.onMove((int) finger.x, (int) finger.y);
			                                		}
			                                	}
			                                }
	                                    	
	                                    	break;
	                                    case MODE_IMAGE:
		                                	if (desk != null) {
		                                		ImageRubberControl.onMove((int) finger.x, (int) finger.y);
		                                    }
		                                	
		                                	break;
	                                    case MODE_HAND:
	                                    	Hand.onMove((int) finger.x, (int) finger.y);
	                                        break;
	                                    case MODE_LAYERS:
	                                    	if (transform)
	                                    		Transformer.onMove((int) finger.x, (int) finger.y);
	                                    	else
	                                    		Hand.onMove((int) finger.x, (int) finger.y);
	                                    	
	                                        break;
	                                }
                        		} 
                        		// if 2 fingers, process once for the second one
                        		else if (cnt == 2 && i == 1) {
                    				// With two fingers the loop visits both of them, and this
                    				// branch runs only on the visit to index 1, after both
                    				// positions are updated, so each event gives one multi-move.
                    				int x1 = (int) finger1.x;
                    				int y1 = (int) finger1.y;
                    				
                    				int x2 = (int) finger2.x;
                    				int y2 = (int) finger2.y;
                    				
                                    // Pressure is fed from finger1 only.
                                    Pressure.onMove(finger1);
                    				
                    				switch (mode) {
	                                    case MODE_DRAW:
	                                    case MODE_ERASE:
	                                    	if (desk != null) {
	                                    		desk.onMultiMove(x1, y1, x2, y2);
	                                    	} 
	                                    	
	                                        break;
	                                    case MODE_IMAGE:
	                                    	if (desk != null) {
	                                    		ImageRubberControl.onMultiMove(x1, y1, x2, y2);
	                                        }
	                                    	
	                                    	break;
	                                    case MODE_HAND:
	                                    	Hand.onMultiMove(x1, y1, x2, y2);
	                                    	break;
	                                    case MODE_LAYERS:
	                                    	if (transform)
	                                    		Transformer.onMultiMove(x1, y1, x2, y2);	                                    		
	                                    	else
	                                    		Hand.onMultiMove(x1, y1, x2, y2);
	                                    	
	                                        break;
	                                }
	                            }
                        	}
                            
                            break;
                    }
                }
                // a second pointer went down or up
                else {
                    // Snapshot of both fingers for the multi-down and multi-up handlers.
                    int x1 = (int) finger1.x;
                    int y1 = (int) finger1.y;
                    
                    int x2 = (int) finger2.x;
                    int y2 = (int) finger2.y;
                    
                    switch (action) {
            			// 2nd finger is touching
                        case MotionEvent.ACTION_POINTER_DOWN:
                        	// A second finger cancels double-tap zoom and the long press and ends
                        	// any meta override, because the gesture is now a two-finger one.
                        	doubleTap = false;
                        	doubleTapTimer.cancel();
                        	doubleTapTimer.purge();
                        	doubleTapTimer = new Timer();
                        	
                        	longTimer.cancel();
                        	longTimer.purge();
                        	longTimer = new Timer();
                        	
                        	if (mode == MODE_DRAW || mode == MODE_ERASE || mode == MODE_IMAGE) {
                            	resetMeta();
                            }
                        	
                            switch (mode) {
                            	case MODE_DRAW:
                                case MODE_ERASE:
                                	if (desk != null) {
                                		desk.onMultiDown(x1, y1, x2, y2);
                            		}
                                	// falls through
                                case MODE_IMAGE:
                                	// Because draw and erase fall through, ImageRubberControl also
                                	// gets the multi-down in those modes.
                                	if (desk != null) {
                                		ImageRubberControl.onMultiDown(x1, y1, x2, y2);
                                	}
                                    break;
                                case MODE_HAND:
                                	Hand.onMultiDown(x1, y1, x2, y2);
                                	break;
                                case MODE_LAYERS:
                                	if (transform)
                                		Transformer.onMultiDown(x1, y1, x2, y2);	                                    		
                                	else
                                		Hand.onMultiDown(x1, y1, x2, y2);
                                	
                                    break;
                            }
                            
                            break;
                        	
                        // one of two fingers went up
                        case MotionEvent.ACTION_POINTER_UP:
                        	if (mode == MODE_DRAW || mode == MODE_ERASE || mode == MODE_IMAGE) {
                            	resetMeta();
                        	}
                        	
                        	switch (mode) {
	                            case MODE_DRAW:
                                case MODE_ERASE:
	                            	if (desk != null) {
	                            		desk.onMultiUp();
	                            	}
	                            	// falls through
	                            case MODE_IMAGE:
	                            	// As with POINTER_DOWN, draw and erase modes also reach
	                            	// ImageRubberControl here.
	                            	if (desk != null) {
                                		ImageRubberControl.onMultiUp();
	                                }
	                        		break;
                                case MODE_HAND:
                                	Hand.onMultiUp();
                                	break;
                                case MODE_LAYERS:
                                	if (transform)
                                		Transformer.onMultiUp();
                                	else
                                		Hand.onMultiUp();
                                	
                                    break;
	                        }
                        	
	                        drawCanvas = true;
                            
                            break;
                        default:
                            break;
                    }
                }
            }
            
            // ensure mode changed back
            mode = prevMode;
            
            // Every event that is handled asks for a frame.
            drawCanvas = true;
        }
        
        // The active flags are cleared even when touch is off, and the event is always reported as
        // consumed.
        finger1.active = false;
        finger2.active = false;
        
        return true;
    }
    // down location (to prevent accidental long presses)
    int downX, downY;
    // resets the meta button
    public void resetMeta() {
    	// prevMeta holds the tool's META_ value from the last checkMeta. It starts as META_PEN, which
    	// matches neither branch, so a reset before any checkMeta changes nothing.
    	if (prevMeta == META_ERASER) {
    		if (prevBrush != null)
    			BrushManager.brush = prevBrush;
    		
    		// Symmetry.init runs again after each brush swap, in resetMeta and in checkMeta alike.
    		Symmetry.init();
    	}
    	else if (prevMeta == META_FINGER) {
            // The branch undone is the one for the current fingerMode.
            switch (fingerMode) {
            	case FINGER_BLEND:
            		Brush.blend = prevBlend;
            		
            		break;
            	case FINGER_ERASE:
            	    if (prevBrush != null && prevBrush.type != -3) {
            			BrushManager.brush = prevBrush;
            	    }
            		
            		Symmetry.init();
            		break;
            	case FINGER_PICKER:
            		cpalette.forceEyeDropper = false;
                    break;
            	case FINGER_TRANSLATE:
            		forceHand = false;
                    break;
            	case FINGER_DISABLE:
            		lock = false;
            		break;
          }
    	}
    	needsReset = false;
        
    }
    
    // checks if the user wants to do something special with the pen tool
    public void checkMeta(MotionEvent event) {
    	// The touching tool decides: a finger (or any tool but a pen) applies the fingerMode
    	// override, the pen's eraser end swaps in an eraser, and the pen's tip changes nothing
    	// but is still stored in prevMeta for the next reset.
    	int tool = event.getToolType(0);
    	// Only the first pointer's tool type is checked; any tool other than an eraser or a stylus
    	// counts as a finger.
    	int testMeta = tool == MotionEvent.TOOL_TYPE_ERASER ? META_ERASER : tool == MotionEvent.TOOL_TYPE_STYLUS ? META_PEN : META_FINGER;
    	
    	if (needsReset) {
    		resetMeta();
    	}
    	
    	switch (testMeta) {
        	// 0 is META_FINGER.
        	case 0:
        		switch (fingerMode) {
	        		case FINGER_BLEND:
		        		prevBlend = Brush.blend;
		        		Brush.blend = true;
		        		
		        		break;
	        		case FINGER_ERASE:
	        			prevBrush = BrushManager.brush;
	        			
	            		// The eraser wraps a new Simple brush on the shared PaintManager.paint.
	            		BrushManager.brush = new Eraser(new Simple(PaintManager.paint, true));
	            		
	            		Symmetry.init();
	            		break;
	        		case FINGER_PICKER:
	        			cpalette.forceEyeDropper = true;
	        			
	        			break;
	        		case FINGER_TRANSLATE:
	        			forceHand = true;
	        			
	        			break;
	        		case FINGER_DISABLE:
	        			lock = true;
	        			
	        			break;
                        
        		}
        		
        		break;
        	case META_ERASER:
        		// When the current brush's type is -3 nothing is swapped and prevBrush keeps its
        		// earlier value.
        		if (BrushManager.brush.type != -3) {
	        		prevBrush = BrushManager.brush;
	        		
	        		BrushManager.brush = new Eraser(new Simple(PaintManager.paint, true));
	        		
	        		Symmetry.init();
        		}
        		
            	break;
        	default:
        		break;
    	}
    	
    	prevMeta = testMeta;
    	
    	needsReset = true;
    }
    
    // update the view as the surface changes
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The render thread may not exist, before resume or after pause, and then the resize call
        // is skipped.
        if (_thread != null) {
            _thread.onWindowResize(width, height);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        
        // start the thread once the surface exists
        if (_thread != null && !_thread.isAlive())
            _thread.start();
        
        // A reference image asked for before the surface existed is loaded here, which also
        // switches to image mode.
        if (loadImage) {
            loadBitmap();
            
            loadImage = false;
        }

        touch = true;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        // Stopping the thread here keeps it from locking a canvas on a surface that is gone.
        pause();
        
        touch = false;
    }

    public boolean loadImage;
    public void loadBitmap() {
    	ReferenceImage.loadReference();
    	Container.handler.sendEmptyMessage(Main.UPDATE_BUTTONS);
    	
    	// changeMode posts through mHandler, so resume must have run before this.
    	changeMode(MODE_IMAGE);
    }
    
    public void updateFromPreferences() {
        Context context = getContext();
        // Only stores the default SharedPreferences; nothing is read from them here.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void destroyAll() {
        if (cpalette != null)
            cpalette.destroy();
        
        // After this, onDraw's painting path and the palette calls need desk and cpalette rebuilt:
        // changeMode recreates the palette, and an onDraw with needsMeasurement set recreates
        // both.
        cpalette = null;
        
        desk = null;
    }
    
    public void prepareAll() {
    }
    
    // ratio of sampled values to new Array
    private int getAdjustedValue(int originalSize, int adjustedSize, int sample) {
        // Scales sample by adjustedSize/originalSize in integer arithmetic; original 100, adjusted
        // 50 and sample 30 give 1500/100 = 15. Multiplying first keeps the ratio from being cut to
        // 0, and an originalSize of 0 throws ArithmeticException.
        return (adjustedSize*sample) / originalSize;
    }
    
    //helper function to get a random float that is between the two provided
    private double rand( float lower, float upper ) {
        // Math.random returns a value in [0, 1), so the result lies in [lower, upper).
        return lower + Math.random()*( upper - lower );  
    } 
    
    // set the active color (note alpha is in range [0, 255]) 
    public void setColor(int color, int alpha) {
        // Needs cpalette to exist.
        cpalette.update(color, alpha);
    }
    
    // change the paint mode
    public void changeMode(int newMode) {
    	// The mode toast is posted before anything changes, even when newMode equals the current
    	// mode.
    	Message msg = mHandler.obtainMessage(Main.TOAST_MODE);
        Bundle data = new Bundle();
        
        data.putInt(Main.TOAST_MODE_KEY, newMode);
        
        msg.setData(data);
        mHandler.sendMessage(msg);
        
    	int prevMode = mode;
    	
    	mode = newMode;
    	
    	// Going back to draw from erase or layers restores the palette color saved on the way out;
    	// drawing with color C at alpha 128, then erasing, saves C and 128 and shows alpha 0, and
    	// going back to draw shows C at 128 again.
    	if (cpalette != null && (prevMode == MODE_ERASE || prevMode == MODE_LAYERS) && mode == MODE_DRAW) {
    		cpalette.update(prevColor, prevAlpha);
    	}
    	
    	if (newMode == MODE_ERASE && cpalette != null) {
    		prevColor = ColorButton.paint.getColor();
    		prevAlpha = cpalette.alpha;
    		
    		cpalette.update(prevColor, 0);
    	}
    	else if (newMode == MODE_LAYERS && prevMode == MODE_DRAW && cpalette != null) {
    		// Going from draw to layers saves the draw color and shows the layer background fully
    		// opaque.
    		prevColor = ColorButton.paint.getColor();
    		prevAlpha = cpalette.alpha;
    		
    		cpalette.update(LayersManager.background, 255);
    	}
    	
    	if (cpalette != null) {
    		cpalette.changeMode(mode);
    	} else {
            // When there is no palette yet, one is created and changeMode is not called on it.
            cpalette = new ColorButton(getContext(), res);
    	}
    	
    	drawCanvas = true;
    	
    	if (mode == MODE_IMAGE) {
    	    // TODO swap with prepare()
    		ImageRubberControl.init(mContext);
    	} else {
    		// Any mode other than image hides the image-editing controls.
    		Container.handler.sendEmptyMessage(Main.HIDE_IMAGE_EDIT);
    	}
    	
    	// save image upon changing modes
    	if (prevMode == MODE_IMAGE) {
    	    // Leaving image mode saves an undo step on the calling thread; a failure is only
    	    // logged.
    	    try {
    	        // TODO run in background thread and show dialog
                LayersManager.saveUndo();
            } catch (IOException e) {
                e.printStackTrace();
            }
    	}
    	
    	// turn off transform if not needed
    	if (mode != MODE_LAYERS && transform) {
    		Transformer.reset();
    		transform = false;
    	}
    	
    	if (mode == MODE_AUTO) {
    		// Auto.init runs on each switch into auto mode.
    		Auto.init();
    	}
    }
    
    /**
     * Blocks touch; dismissProgress turns it back on.
     */
    public void showProgress() {
    	// block touch (since technically current view hidden)
    	touch = false;
    }
    
    public void dismissProgress() {
    	touch = true;
    }
    
    public void reset() {
    	Desk.reset();
    }
    
    
    public static void redraw() {
    	// Acts only when no frame is pending: it sets the flag and schedules a second request 2 s
    	// later on its own Timer, which cancels itself after firing. A call made while a frame is
    	// pending schedules nothing.
    	if (drawCanvas == false) {
    		drawCanvas = true;
    		
    		// request another redraw after 2s
    		final Timer timer = new Timer();
    		timer.schedule(new TimerTask() {
				@Override
				public void run() {
					drawCanvas = true;
					timer.cancel();
				}
    		}, 2000);
    	}
    }
}
