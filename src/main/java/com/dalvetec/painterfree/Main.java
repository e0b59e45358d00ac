/*
 * Runs the painting screen. It hosts the MainView canvas, builds one horizontal tool strip at a
 * time on demand, maps hardware keys to drawing actions, and owns the main-thread Handler that
 * other classes reach through Container.handler. Nearly all drawing state lives in static fields
 * of LayersManager, BrushManager, MainView, Symmetry, the guide classes and others, and this
 * activity reads and writes those fields directly. Slow work such as saving, uploading or
 * switching layers runs on short-lived threads that post LAUNCH_REDRAW before and DISMISS_REDRAW
 * after, so the spinner is shown and hidden on the main thread. onCreate reads preferences, wires
 * the views and the handler and resumes the view; onPause saves to "temp" on a thread that
 * onDestroy joins before freeing the layers. Images returned by the gallery, camera or web search
 * arrive in onActivityResult and go to ImageManager, LayersManager or the brush creator.
 */
package com.dalvetec.painterfree;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.drabelio.sketch.ActionManager;
import com.drabelio.sketch.AlphaBar;
import com.drabelio.sketch.BackgroundColorButton;
import com.drabelio.sketch.BrushCreatorDialog;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.ClipManager;
import com.drabelio.sketch.ColorButton;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.FileManager;
import com.drabelio.sketch.FullDialog;
import com.drabelio.sketch.GuideLines;
import com.drabelio.sketch.Help;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.InspireDialog;
import com.drabelio.sketch.Layer;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.LoadProjectDialog;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.NewFeaturesDialog;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.ReferenceImage;
import com.drabelio.sketch.StrokeView;
import com.drabelio.sketch.SymmetryDialog;
import com.drabelio.sketch.brushes.Brush;
import com.drabelio.sketch.brushes.CircleGuide;
import com.drabelio.sketch.brushes.Eraser;
import com.drabelio.sketch.brushes.FatFinger;
import com.drabelio.sketch.brushes.FreePoly;
import com.drabelio.sketch.brushes.Hand;
import com.drabelio.sketch.brushes.ImageRubberControl;
import com.drabelio.sketch.brushes.Knife;
import com.drabelio.sketch.brushes.LazyFinger;
import com.drabelio.sketch.brushes.LineGuide;
import com.drabelio.sketch.brushes.Simple;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.TangentGuide;
import com.drabelio.sketch.brushes.TouchFilter;
import com.drabelio.sketch.brushes.Transformer;

import custom.utils.Debugger;
import custom.utils.HttpFileUploader;
import custom.utils.Line;
import custom.utils.TiffWriter;

import google.analytics.easytracker.TrackedActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Listens to the accelerometer so that onSensorChanged can keep FatFinger.ang current. The
 * listener is registered in onCreate and onResume and removed in onStop.
 */
public class Main extends TrackedActivity implements SensorEventListener {
	
	/**
	 * Banner taken from the layout. Each create*Menu hides it, HIDE_ACTION_BAR shows it again when
	 * it closes the strip, and onDestroy destroys it.
	 */
	AdView adView;
	
    /**
     * Message code whose data Bundle carries a MainView mode under TOAST_MODE_KEY. The handler
     * turns that mode into a fading label such as "ERASE MODE".
     */
    public static final int TOAST_MODE = 7;
    public static final String TOAST_MODE_KEY = "mode";
    
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Several of
     * these values (12, 13, 14) also appear among the message codes below. Each value is only
     * compared in its own place: requestCode in onActivityResult, or msg.what in handleMessage.
     */
    public static final int RETURNING_FOR_NEW_BRUSH = 14;
    public static final int SHOW_IMAGE_EDIT = 13;
    public static final int RETURNING_FROM_NOTE = 13;
    public static final int RETURNING_IMAGE_FROM_WEB_SEARCH = 12;
    public static final int RETURNING_IMAGE_FROM_CAMERA = 11;
    public static final int RETURNING_IMAGE_FROM_GALLERY = 10;
    public static final int RETURNING_IMAGE_FOR_BACKGROUND = 9;
    /**
     * Message codes for mHandler. They are sent with sendEmptyMessage, either from this class or
     * from other classes through Container.handler, and each one selects one case in
     * handleMessage.
     */
    public static final int CHANGE_TO_DRAW_MODE = 26;
    public static final int LAUNCH_NEW_BRUSH_OPTIONS = 25;
    public static final int LAUNCH_GOOGLE_SEARCH = 24;
    /**
     * The handler reacts by setting Pressure.type to 1.
     */
    public static final int START_JAJA = 30;
    public static final int STOP_JAJA = 31;
    public static final int HIDE_IMAGE_EDIT = 14;
    public static final int SHOW_MENU_BUTTON = 23;
    public static final int HIDE_MENU_BUTTON = 22;
    public static final int UPDATE_LAYER_BAR = 21;
    public static final int SHOW_LAYER_BAR = 20;
    public static final int LAUNCH_NEW_CANVAS_DIALOG = 19;
    public static final int SHOW_ERROR_UPLOADING = 17;
    public static final int SHOW_SUCCESS_UPLOADING = 18;
    public static final int GET_IMAGE = 12;
    public static final int LAUNCH_LOAD_PROJECT = 11;
    public static final int GET_IMAGE_FOR_BACKGROUND = 10;
    /**
     * Request code used for both the Preferences and GuidePreferences screens. Whatever those
     * screens return, onActivityResult re-reads every preference through updateFromPreferences.
     */
    public static final int SETTINGS = 8;
    /**
     * LAUNCH_REDRAW and DISMISS_REDRAW bracket background work. The first shows the spinner and
     * the view's progress overlay, the second hides them, and both redraw the canvas.
     */
    public static final int LAUNCH_REDRAW = 8;
    /**
     * Posted before most button actions. It vibrates for 50 ms, and only when PREF_VIBRATE_ON is
     * set.
     */
    public static final int LIGHT_VIBRATE = 3;
    public static final int DISMISS_REDRAW = 9;
    public static final int CLOSE = 0;
    public static final int LOAD_LAST_PROJECT = 6;
    public static final int HIDE_ACTION_BAR = 2;
    /**
     * Repaints every state button that the current strip holds. It is posted after nearly every
     * change to a mode, brush, guide or layer.
     */
    public static final int UPDATE_BUTTONS = 4;
    
    /**
     * Values stored in menuMode to record which strip menuBar is showing. The menu, back and
     * search keys compare against it to decide whether a press toggles the current strip or builds
     * a different one.
     */
    private static final int MENU_LAYERS = 3;
    private static final int MENU_NAVIGATION = 2;
    private static final int MENU_CORRECTIONS = 1;
    private static final int MENU_MAIN = 0;
	private static final int MENU_GUIDES = 4;

    /**
     * While true: the two save-image entries and the layer export open FullDialog instead of a
     * name prompt, the Share button is left out of the main strip, and the upload entry is dropped
     * from the Inspire options.
     */
    public static boolean lock = true;
    /**
     * When true, the spenButton entry is added to the layers strip.
     */
    public static boolean spen = false;
    /**
     * When true, the image picker offers gallery and web search but no camera, and the Inspire
     * button takes the in-app OnlineGallery branch.
     */
    public static boolean amazon = false;
    /**
     * When true, three things change. Web search opens GoogleImageSearch directly. The Inspire
     * button takes the in-app branch. A short back press with touch enabled calls finish(), and
     * the rest of the back handling still runs afterwards.
     */
    public static boolean samsung = false;
    
    public static final String PREF_SET_SCREEN_RESOLUTION = "PREF_SET_SCREEN_RESOLUTION";
	/**
	 * Read with a default of true and set to false right after the features dialog is shown, so
	 * the dialog appears once for each distinct value of this key name.
	 */
	public static final String PREF_FEATURES = "PREF_FEATURES_6";
	/**
	 * Stays true until the first LOAD_LAST_PROJECT that finds an empty canvas; that message shows
	 * the welcome help and writes false. onCreate captures the value once, and while it was true
	 * the last project is not reloaded.
	 */
	public static final String PREF_TUTORIAL = "PREF_TUTORIAL";
	public static final String PREF_LAYER_TUTORIAL = "PREF_LAYER_TUTORIAL";
	public static final String PREF_IMAGE_TUTORIAL = "PREF_IMAGE_TUTORIAL";
	/**
	 * Carries projectName across launches: onCreate reads it, and the onPause save thread writes
	 * it.
	 */
	public static final String PREF_PROJECT_NAME = "PREF_PROJECT_NAME";

	/** A web call's URL, sent to the PREF_SERVER server (path and query kept) when that is set. */
	public static String web(android.content.Context c, String url) {
		String server = PreferenceManager.getDefaultSharedPreferences(c).getString("PREF_SERVER", "");
		return server.isEmpty() ? url : server + url.replaceFirst("^[a-z]+://[^/]*", "");
	}
	
    /**
     * The strip that every create*Menu fills. Its visibility alone decides whether a tool menu is
     * on screen.
     */
    private HorizontalScrollView menuBar;
    /**
     * Emptied with removeAllViews and refilled by each create*Menu, with one icon-and-label column
     * per tool.
     */
    private LinearLayout menuContainer;

    /**
     * Checked for null in onResume and onStop before registering or unregistering.
     */
    private SensorManager sensorManager = null;
    /**
     * Also published as Container.res for other classes, and cleared there in onDestroy.
     */
    private Resources res;

    /**
     * Built in onCreate after several listeners that refer to it. Those listeners only read it
     * when they fire, and by then it has been assigned.
     */
    private Handler mHandler;
    /**
     * State buttons. Each stays null unless the strip that creates it is showing, because every
     * create*Menu calls nullButtons first. UPDATE_BUTTONS repaints only the non-null ones.
     */
    private Button images;
    private Button redo;
    private Button undo;
    private Button eraser, knife;
    private Button hand, zoomIn, zoomOut;
    private Button seeLayer;
    private Button newLayer;
    private Button downLayer;
    private Button upLayer;
    private Button merge;
    private Button circleGuide;
    private Button lineGuide;
    private Button ruler;
    private Button imageEdit;
    private Button layerBlend;
    private Button transform;
    private Button duplicate;

    /**
     * True while the spinner from LAUNCH_REDRAW is up. It is a single flag, not a count: repeated
     * LAUNCH_REDRAW messages show the spinner once, and the first DISMISS_REDRAW hides it.
     */
    boolean progress = false;
    /**
     * The canvas view; set to null in onDestroy after destroyAll.
     */
    private MainView view;
    /**
     * Column of layer thumbnails. SHOW_LAYER_BAR shows it, and it is hidden whenever a strip other
     * than the layers strip is built.
     */
    private LinearLayout layerBar;
    /**
     * Opacity slider for the selected layer, mapping 0 to 100 onto 0.0 to 1.0.
     */
    private AlphaBar alphaBar;
    /**
     * Holds one thumbnail per layer with the top layer as child 0, so layer i sits at child
     * size-1-i.
     */
    private LinearLayout linearContainer;
    /**
     * Mirrors PREF_VIBRATE_ON and is refreshed by updateFromPreferences.
     */
    private boolean vibrateOn;
    /**
     * Spinner shown by LAUNCH_REDRAW and hidden by DISMISS_REDRAW.
     */
    ProgressBar pr;
    /**
     * Holds one of the MENU_ values and starts at MENU_MAIN.
     */
    int menuMode = 0;
    /**
     * Static so that background savers and dialogs can read it. Null means the work has no name;
     * clearing the canvas, deleting the last layer, or importing a shared image resets it to null.
     */
    public static String projectName;
    /**
     * Each flag is set false when its key goes down and true by onKeyLongPress. onKeyUp checks it
     * to skip the short-press action after a long press, then resets it.
     */
    private boolean menuLongPressed;
    private boolean backLongPressed;
    private boolean searchLongPressed;
    
    private SharedPreferences prefs;
    /**
     * When true, onResume adds a design layer once and then clears the flag.
     */
    private boolean returningFromDesign = false;

    ProgressDialog pd = null;
    /**
     * Built once in onCreate and reused by the Open flow after a save; set to null in onDestroy.
     */
    LoadProjectDialog loadDialog;
    /**
     * The latest thread started by onPause. onDestroy joins it before LayersManager.destroy, so
     * the pause-time save finishes while the layers still exist.
     */
    private Thread saveThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Uses the default preference store of the application context, the same store that web()
        // and the listeners below read.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // Null when no project name has ever been stored.
        this.projectName = this.prefs.getString(PREF_PROJECT_NAME, null);

        // Called before any other FileManager use in this class.
        FileManager.init(this);

        // The raw display size in pixels picks the initial layer orientation. A screen wider than
        // it is tall gives 2 (landscape); anything else, including a square screen, gives 0.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (width > height)
        	LayersManager.orientation = 2; // landscape
        else
        	LayersManager.orientation = 0; // portrait
        
        // Orientation preference: 0 auto, 1 portrait, 2 landscape. Here a missing value means
        // auto, but updateFromPreferences (which runs later in onCreate) defaults to the current
        // screen shape and requests that instead. Each case calls setRequestedOrientation only
        // when the current request differs.
        final int orient = this.prefs.getInt("PREF_ORIENTATION", 0);
		switch(orient) {
		case 0://auto
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		case 1://portrait
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2://landscape
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.main);

        // Null on a fresh start, or the Integer 1 from onRetainNonConfigurationInstance after a
        // configuration change.
        final Object data = getLastNonConfigurationInstance();
        if (data == null) {
            final Bundle b = getIntent().getExtras();
            if (b != null) {
                b.isEmpty();
            }
        } else {
            ((Integer) data).intValue();
        }
        
        // Builds the features dialog: a StrokeView title over a scrolling vertical layout that
        // NewFeaturesDialog.create fills.
        if (prefs.getBoolean(PREF_FEATURES , true)) {
            
    		final AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
    		StrokeView sv5 = new StrokeView(this, R.drawable.features);
    		alert3.setCustomTitle(sv5);
    		final ScrollView s = new ScrollView(this);
    		final LinearLayout l = new LinearLayout(this);
    		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.FILL_PARENT,
    					LinearLayout.LayoutParams.FILL_PARENT
    				);
    		l.setLayoutParams(p);
    		l.setOrientation(LinearLayout.VERTICAL);
    		l.setGravity(Gravity.CENTER_HORIZONTAL);
    		
    		s.addView(l);
    		NewFeaturesDialog.create(this, l);
    		
    		alert3.setView(s);

    		// The empty listener still closes the dialog, because AlertDialog dismisses itself
    		// after any button click.
    		alert3.setNegativeButton("Close", new DialogInterface.OnClickListener() {
    		public void onClick(final DialogInterface dialog, int whichButton) {
    		}
    		});
    		alert3.show();
    		
    		// Written as soon as the dialog is shown rather than when it closes, so the dialog
    		// does not reappear even if the activity is recreated while it is open.
    		SharedPreferences.Editor edit = this.prefs.edit();
    		edit.putBoolean(PREF_FEATURES, false);
    		edit.commit();
        }

        res = getResources();
        // Captured as a final local for the LIGHT_VIBRATE case in the handler.
        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        pr = (ProgressBar) findViewById(R.id.progressImage);
        view = (MainView) findViewById(R.id.main_view);
        
        adView = (AdView) findViewById(R.id.adView);

        // Read only here. LOAD_LAST_PROJECT keeps using this captured value even after it writes
        // PREF_TUTORIAL false.
        final boolean starting = this.prefs.getBoolean(PREF_TUTORIAL, true);
        vibrateOn = this.prefs.getBoolean("PREF_VIBRATE_ON", true);

        // Registered at the fastest rate here. onResume registers the same listener again at the
        // normal rate, and onStop removes it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this,
        		sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);

        loadDialog = new LoadProjectDialog(this);

        // Set before any image load; onActivityResult sets it again for each returned image.
        ImageManager.contentResolver = this.getContentResolver();

        menuBar = (HorizontalScrollView) findViewById(R.id.menu_bar);
        menuBar.setHorizontalScrollBarEnabled(false);

        layerBar = (LinearLayout) findViewById(R.id.layer_bar);

        ScrollView layerScroll = (ScrollView) findViewById(R.id.layer_scroll);
        layerScroll.setVerticalScrollBarEnabled(false);

        alphaBar = (AlphaBar) findViewById(R.id.alpha_bar);
        // seekMoved changes the selected layer's opacity live while the slider moves. seekChanged
        // posts UPDATE_LAYER_BAR so that layer's thumbnail is rebuilt.
        alphaBar.setOnSeekMovedListener(new AlphaBar.OnSeekMovedListener(){

            public void seekMoved(int progress) {
                // The float cast keeps the fraction: progress 45 gives 0.45, whereas integer
                // division would give 0.
                LayersManager.getSelected().opacity = (float)progress/100;
                MainView.redraw();
            }
        	
        });
        alphaBar.setOnSeekChangedListener(new AlphaBar.OnSeekChangedListener(){

            public void seekChanged(int progress) {
                mHandler.sendEmptyMessage(UPDATE_LAYER_BAR);
            }
        	
        });

        linearContainer = (LinearLayout) findViewById(R.id.layer_container);
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
        // The label animated by the TOAST_MODE case.
        final TextView modeText = (TextView) findViewById(R.id.mode_text);

        final Button menuButton = (Button) findViewById(R.id.menu_button);
        // Toggles the main strip, and always hides the layer bar and the slider.
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	// mode 0 = draw, 3 = image, -1 = erase
            	if (MainView.mode != 0 && MainView.mode != 3){
        			if (MainView.mode == -1) {
        				BrushManager.brush = BrushManager.prevBrush;
                		Symmetry.init();
        			}
            		view.changeMode(MainView.MODE_DRAW);
                    mHandler.sendEmptyMessage(UPDATE_BUTTONS);
            	}
                mHandler.sendEmptyMessage(UPDATE_BUTTONS);
                // Hiding the strip restores the user's choice for the colour and size buttons.
                // Showing it forces both buttons visible and rebuilds the main strip.
                if (menuBar.getVisibility() == View.VISIBLE){
                    menuBar.setVisibility(View.GONE);
                    ColorButton.hideColorButton = prefs.getBoolean("PREF_HIDE_COLOR_BUTTON", false);
                    ColorButton.hideSizeButton = prefs.getBoolean("PREF_HIDE_SIZE_BUTTON", false);
                } else{
                	ColorButton.hideColorButton = false;
                    ColorButton.hideSizeButton = false;
            		createMainMenu();
                    menuBar.setVisibility(View.VISIBLE);
                    menuMode = MENU_MAIN;
                }
                layerBar.setVisibility(View.GONE);
                alphaBar.setVisibility(View.GONE);
                MainView.redraw();
            }
        });
        
        imageEdit = (Button) findViewById(R.id.image_edit);
        // SHOW_IMAGE_EDIT and HIDE_IMAGE_EDIT show and hide this button. A click clears
        // ImageRubberControl.closed and hides the button.
        imageEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
            	if (imageEdit.getVisibility() == View.VISIBLE){
            		
            		ImageRubberControl.closed = false;
                	imageEdit.setVisibility(View.GONE);
                	MainView.redraw();
                }
            }
        });

        // Created on the main thread in onCreate, so its cases run there. Background threads post
        // to it through Container.handler whenever views must change.
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                case CLOSE:
                	finish();
                    break;
                // Hides the strip and shows the ad. If the main strip was the one showing, the
                // colour and size buttons go back to the user's preferences. The layer bar and
                // slider are hidden whether or not the strip was visible.
                case HIDE_ACTION_BAR:
            		if (menuBar.getVisibility() == View.VISIBLE){
                        menuBar.setVisibility(View.GONE);
                        adView.setVisibility(View.VISIBLE);
                        if (menuMode == MENU_MAIN){
                            menuBar.setVisibility(View.GONE);
                            ColorButton.hideColorButton = prefs.getBoolean("PREF_HIDE_COLOR_BUTTON", false);
                            ColorButton.hideSizeButton = prefs.getBoolean("PREF_HIDE_SIZE_BUTTON", false);
                        }
                    }
            		
                     layerBar.setVisibility(View.GONE);
                     alphaBar.setVisibility(View.GONE);
                    break;
                // A 50 ms pulse, skipped when vibration is off.
                case LIGHT_VIBRATE:
                	if(vibrateOn)
                		vibrator.vibrate(50);
                	break;
                // Repaints each state button from the shared static state; buttons of strips that
                // are not on screen are null and skipped. Layer buttons use alpha 100 to look
                // disabled and 255 to look enabled.
                case UPDATE_BUTTONS:
                	if (redo != null) {
                        // Undo and redo always get full alpha, set on their own background
                        // drawable.
                        final Drawable dr = redo.getBackground();
                        dr.setAlpha(255);
                        redo.setBackgroundDrawable(dr);
                	}
                	if (undo != null) {
                        final Drawable dr = undo.getBackground();
                        dr.setAlpha(255);
                        undo.setBackgroundDrawable(dr);
                	}
                	if (images != null){
                		// Shows the pressed look while MainView.mode is 3 (image).
                		if (MainView.mode == 3) // image mode
                    		images.setBackgroundDrawable(res.getDrawable(R.drawable.images_pressed));
                    	else
                    		images.setBackgroundDrawable(res.getDrawable(R.drawable.images));
                	}
                	if (eraser != null){
                		if (BrushManager.brush.type == -3) // eraser brush
                			eraser.setBackgroundDrawable(res.getDrawable(R.drawable.eraser_on));
                		else {
                			eraser.setBackgroundDrawable(res.getDrawable(R.drawable.eraser));
	                		Drawable dr = eraser.getBackground();
	                        dr.setAlpha(255);
	                        eraser.setBackgroundDrawable(dr);
                		}
                	}
                	if (knife != null){
                		if (BrushManager.brush.type == -1) // knife brush
                			knife.setBackgroundDrawable(res.getDrawable(R.drawable.knife_on));
                		else {
                			knife.setBackgroundDrawable(res.getDrawable(R.drawable.knife));
                			Drawable dr = knife.getBackground();
                			dr.setAlpha(255);
                			knife.setBackgroundDrawable(dr);
                		}
                	}
                	// The guides button lights up when either the line guide or the circle guide
                	// is active.
                	if (ruler != null){
                		if (CircleGuide.active || LineGuide.active)
                			ruler.setBackgroundDrawable(res.getDrawable(R.drawable.guides_on));
                		else
                			ruler.setBackgroundDrawable(res.getDrawable(R.drawable.guides));
                	}
                	// hand mode 1; Hand.mode 0 = pan, 2 = zoom in, 3 = zoom out
                	if (hand != null){
                		if (MainView.mode == 1 && Hand.mode == 0)
                			hand.setBackgroundDrawable(res.getDrawable(R.drawable.hand_on));
                		else
                			hand.setBackgroundDrawable(res.getDrawable(R.drawable.hand));
                	}
                	if (zoomIn != null){
                		if (MainView.mode == 1 && Hand.mode == 2)
                			zoomIn.setBackgroundDrawable(res.getDrawable(R.drawable.zoom_in_on));
                		else
                			zoomIn.setBackgroundDrawable(res.getDrawable(R.drawable.zoom_in));
                	}
                	if (zoomOut != null){
                		if (MainView.mode == 1 && Hand.mode == 3)
                			zoomOut.setBackgroundDrawable(res.getDrawable(R.drawable.zoom_out_on));
                		else
                			zoomOut.setBackgroundDrawable(res.getDrawable(R.drawable.zoom_out));
                	}
                	if (circleGuide != null){
                		if (CircleGuide.active)
                			circleGuide.setBackgroundDrawable(res.getDrawable(R.drawable.circle_guide_on));
                		else
                			circleGuide.setBackgroundDrawable(res.getDrawable(R.drawable.circle_guide));
                	}
                	if (lineGuide != null){
                		if (LineGuide.active)
                			lineGuide.setBackgroundDrawable(res.getDrawable(R.drawable.line_guide_on));
                		else
                			lineGuide.setBackgroundDrawable(res.getDrawable(R.drawable.line_guide));
                	}
                	if (ruler != null){
                		if (CircleGuide.active || LineGuide.active)
                			ruler.setBackgroundDrawable(res.getDrawable(R.drawable.guides_on));
                		else
                			ruler.setBackgroundDrawable(res.getDrawable(R.drawable.guides));
                	}
                	// Dimmed at the bottom layer (index 0), where there is nothing below to move
                	// under.
                	if (downLayer != null){
                		if (LayersManager.selected == 0){
                	       	final Drawable dr = downLayer.getBackground();
                            dr.setAlpha(100);
                            downLayer.setBackgroundDrawable(dr);
                        }else{
                            final Drawable dr = downLayer.getBackground();
                            dr.setAlpha(255);
                            downLayer.setBackgroundDrawable(dr);
                        }
                	}
                	// Dimmed at 6 layers, matching the size < 6 check in the New and Duplicate
                	// click handlers.
                	if (newLayer != null){
                		if (LayersManager.layers.size() >= 6){
                        	final Drawable dr = newLayer.getBackground();
                            dr.setAlpha(100);
                            newLayer.setBackgroundDrawable(dr);
                        }else{
                            final Drawable dr = newLayer.getBackground();
                            dr.setAlpha(255);
                            newLayer.setBackgroundDrawable(dr);
                        }
                	}
                	if (duplicate != null){
                		if (LayersManager.layers.size() >= 6){
                        	final Drawable dr = duplicate.getBackground();
                            dr.setAlpha(100);
                            duplicate.setBackgroundDrawable(dr);
                        }else{
                            final Drawable dr = duplicate.getBackground();
                            dr.setAlpha(255);
                            duplicate.setBackgroundDrawable(dr);
                        }
                	}
                	// Dimmed when the selected layer is the top one, index size-1; with 3 layers
                	// that is index 2.
                	if (upLayer != null){
                		if (LayersManager.selected == LayersManager.layers.size()-1){
                        	final Drawable dr = upLayer.getBackground();
                            dr.setAlpha(100);
                            upLayer.setBackgroundDrawable(dr);
                        }else{
                            final Drawable dr = upLayer.getBackground();
                            dr.setAlpha(255);
                            upLayer.setBackgroundDrawable(dr);
                        }
                	}
                	// Dimmed at index 0, because merging needs a layer below; the click handler
                	// also checks selected > 0.
                	if (merge != null){
                		if (LayersManager.selected == 0){
                        	final Drawable dr = merge.getBackground();
                            dr.setAlpha(100);
                            merge.setBackgroundDrawable(dr);
                        }else{
                            final Drawable dr = merge.getBackground();
                            dr.setAlpha(255);
                            merge.setBackgroundDrawable(dr);
                        }
                	}
                	// Sets the button text to the selected layer's blend mode name.
                	if (layerBlend != null)
                		layerBlend.setText(LayersManager.getSelected().getBlendModeName());
                	// Uses the move_on icon while MainView.transform is set.
                	if (transform != null){
                		if (MainView.transform){
                			Drawable dr = res.getDrawable(R.drawable.move_on);
                            dr.setAlpha(255);
                            transform.setBackgroundDrawable(dr);
                		}else{
                			Drawable dr = res.getDrawable(R.drawable.move);
                            dr.setAlpha(255);
                            transform.setBackgroundDrawable(dr);
                		}
                	}
                	// Shows the eye or the crossed-out eye according to the selected layer's
                	// visible flag.
                	if (seeLayer != null){
                		if (LayersManager.getSelected().visible)
                			seeLayer.setBackgroundResource(R.drawable.eye);
                		else
                			seeLayer.setBackgroundResource(R.drawable.no_eye);
                	}
                	break;
                // Restores work at start-up and acts only on an empty canvas. If the tutorial flag
                // was already off, it reloads the last project or imports what another app sent.
                // If the flag was still on, it shows the welcome help instead.
                case LOAD_LAST_PROJECT:
                    if(!starting && LayersManager.getNumberOfPaths() == 0){
                		Intent i = getIntent();
                		Bundle b = i.getExtras();
                		i.getAction();
                        // A plain launch with no extras reloads the last project on a worker
                        // thread. Any exception falls back to an opaque white background and a
                        // reset view.
                        if(b == null || b.isEmpty()){
                        	final Runnable runner = new Runnable() {
                				public void run() {
                					try {
                						LayersManager.loadLastProject(Main.this);
                					} catch(Exception e){
                						// Alpha, red, green and blue are all 255, which is opaque
                						// white.
                						LayersManager.background = Color.argb(255, 255, 255, 255);
                						view.reset();
                						e.printStackTrace();
                					}

                					if (pd != null)
                	            		pd.dismiss();

                				}
                			};
                			final Thread thread = new Thread(runner);
                			thread.start();
                        }
                        else{
                        	// Opened from another app (Share, Open With, etc.)
                        	Intent intent = getIntent();
                        	// Launched by another app with extras. Only ACTION_SEND is imported;
                        	// any other action loads the project named "export".
                        	Bundle extras = intent.getExtras();
                        	String action = intent.getAction();
                        	 
                        	// An ACTION_SEND carrying an image stream becomes a new project; one
                        	// carrying only text leaves the canvas untouched.
                        	if (Intent.ACTION_SEND.equals(action)) {
                        	    // Check to see if it contains image
                        	    if (extras.containsKey(Intent.EXTRA_STREAM)) {
                        	        try {
                        	        	// The current layers are freed and a collection requested
                        	        	// before the full-size decode.
                        	        	LayersManager.destroy();
                                		System.gc();
                                        Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                                        ContentResolver cr = getContentResolver();
                                        InputStream in = cr.openInputStream(uri);
                                        Bitmap temp;
                                        try {
                                            // decodeStream returns null for data it cannot decode.
                                            // compress then throws, and the catch below resets the
                                            // view and shows the toast.
                                            temp = BitmapFactory.decodeStream(in);
                                        } finally {
                                            // Closed in finally, even when decoding throws.
                                            in.close();
                                        }
                                        Bitmap myImage = temp;
                                        final String fileName = "imported";
                                        final String fileType = ".jpg";
                                        final Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;

                                        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                        // Re-encoded as JPEG at quality 100 into
                                        // Extra/imported.jpg, so any transparency in the shared
                                        // image is lost.
                                        myImage.compress(compressor, 100, bytes);
                                        
                                        // save returns the stored file's path, which seeds the new
                                        // project.
                                        final String path = FileManager.save("Extra", fileName+fileType, bytes.toByteArray());
                                        LayersManager.createFromIncomingStream(path);
                                        projectName = null;
                                        // This break leaves the whole LOAD_LAST_PROJECT case, so
                                        // the pd dismissal and the log line after the branches do
                                        // not run on this path. The text-only break below does the
                                        // same.
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        view.reset();
                                        Toast.makeText(Main.this, "The shared image could not be opened.", Toast.LENGTH_LONG).show();
                                    }
                        	    } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                        	    	break;
                        	    }
                        	}
                        	else {
                        		// Load failures are only logged.
                        		try {
                        			LayersManager.load(Main.this, "export");
    							} catch (Exception e) {
    								e.printStackTrace();
    							}
                        	}
                        }
                    } else if (LayersManager.getNumberOfPaths() <= 0){
            			// First run with an empty canvas: the flag is written false, the welcome
            			// help opens, the camera is centred and fitted, and saveUndo is called
            			// twice.
            			SharedPreferences.Editor edit = prefs.edit();
	        	    	edit.putBoolean(Main.PREF_TUTORIAL, false);
	        	    	edit.commit();
	        	    	new Help(Main.this, Help.WELCOME).show();
	        	    	Camera.center();
            			Camera.fullscreen();
	        	    	try {
							LayersManager.saveUndo();
						} catch (IOException e) {
							e.printStackTrace();
						}
            		       	
	        	    	try {
							LayersManager.saveUndo();
						} catch (IOException e) {
							e.printStackTrace();
						}
                    }
                    // pd is only dismissed when it exists.
                    if (pd != null)
	            		pd.dismiss();
                    Debugger.print("load_last");
                    break;
                // Chooses the label for the mode; a mode not listed keeps the previous text. The
                // label fades in over 2 s, the end of that animation starts a 1 s fade out, and
                // after that it is hidden.
                case TOAST_MODE: {
					Bundle extras = msg.getData();
                	int mode = extras.getInt(TOAST_MODE_KEY);
                	switch(mode){
                	case MainView.MODE_DRAW:
                		modeText.setText("DRAW MODE");
                		break;
                	case MainView.MODE_HAND:
                		modeText.setText("HAND MODE");
                		break;
                	case MainView.MODE_ERASE:
                		modeText.setText("ERASE MODE");
                		break;
                	case MainView.MODE_LAYERS:
                		modeText.setText("LAYERS MODE");
                		break;
                	case MainView.MODE_IMAGE:
                		modeText.setText("IMAGE MODE");
                		break;
                	}
                	final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                	fadeIn.setDuration(2000);
                	final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                	fadeOut.setDuration(1000);
                	fadeIn.setAnimationListener(new Animation.AnimationListener(){

                		public void onAnimationEnd(Animation animation) {
                			modeText.startAnimation(fadeOut);
                		}

                		public void onAnimationRepeat(Animation animation) {
                		}

                		public void onAnimationStart(Animation animation) {
                			modeText.setVisibility(View.VISIBLE);
                		}
                		
                	});
                	fadeOut.setAnimationListener(new Animation.AnimationListener(){

                		public void onAnimationEnd(Animation animation) {
                			// Set to GONE so the label takes no layout space until the next
                			// TOAST_MODE.
                			modeText.setVisibility(View.GONE);
                		}

                		public void onAnimationRepeat(Animation animation) {
                		}

                		public void onAnimationStart(Animation animation) {
                			modeText.setVisibility(View.VISIBLE);
                		}
                		
                	});
                	modeText.startAnimation(fadeIn);
                    break;
                }
                // Shows the spinner and the view's progress overlay only when progress is false,
                // and redraws in either case.
                case LAUNCH_REDRAW:
                    if (!progress) {
                        view.showProgress();
                        pr.setVisibility(View.VISIBLE);
                        progress = true;
                    }
                    MainView.redraw();
                    break;
                // The mirror of LAUNCH_REDRAW: hides both only when progress is set, and always
                // redraws.
                case DISMISS_REDRAW:
                    if (progress) {
                        pr.setVisibility(View.GONE);
                        view.dismissProgress();
                        progress = false;
                    }
                    MainView.redraw();
                    break;
                case HIDE_IMAGE_EDIT:
                	imageEdit.setVisibility(View.GONE);
                	break;
                case SHOW_IMAGE_EDIT:
                	imageEdit.setVisibility(View.VISIBLE);
                	break;
                	
                // Starts a gallery pick whose result comes back as RETURNING_IMAGE_FOR_BACKGROUND.
                case GET_IMAGE_FOR_BACKGROUND: {
                   	Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, RETURNING_IMAGE_FOR_BACKGROUND);
                    break;
                }
                case LAUNCH_LOAD_PROJECT:
                	// Builds a fresh dialog each time instead of using the loadDialog field.
                	new LoadProjectDialog(Main.this).show();
                	break;
                case GET_IMAGE:
                	// The two item lists differ, so the same index means different sources. With
                	// amazon set, index 1 is web search; otherwise index 1 is the camera and index
                	// 2 is web search.
                	if(amazon){
                		//options
                       	CharSequence[] items = {"GALLERY", "WEB SEARCH"};
                		
                   	    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                   	    builder.setTitle("Image Options");
                   	    builder.setItems(items, new DialogInterface.OnClickListener() {
                   	        public void onClick(final DialogInterface dialog, final int item) {
                   	            switch(item){
                   	            case 0:
                   	            	final Intent intent = new Intent(Intent.ACTION_PICK,
                   	                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                   	                startActivityForResult(intent, RETURNING_IMAGE_FROM_GALLERY);
                   	            	break;
                   	            case 1:
                	    			// FILE_PATH names the file that onActivityResult reads the
                	    			// returned image from. It is kept in preferences rather than a
                	    			// field, so it is still there if the activity is recreated
                	    			// while the other screen is open.
                	    			Main.this.prefs.edit().putString("FILE_PATH", FileManager.getExtraPath()).commit();
                	    			
                	    			final Intent intent3 = new Intent(Main.this, GoogleImageSearch.class);
                	    			startActivityForResult(intent3, RETURNING_IMAGE_FROM_WEB_SEARCH);
                    				
                   	            	break;
                   	            }
                   	        }
                   	    });
                   	    final AlertDialog alert = builder.create();
                   	    alert.show();
                	}
                	else{                		
                		CharSequence[] items = {"GALLERY", "CAMERA", "WEB SEARCH"};
                		
                   	    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                   	    builder.setTitle("Image Options");
                   	    builder.setItems(items, new DialogInterface.OnClickListener() {
                   	        public void onClick(final DialogInterface dialog, final int item) {
                   	            switch(item){
                   	            case 0:
                   	            	final Intent intent = new Intent(Intent.ACTION_PICK,
                   	                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                   	                startActivityForResult(intent, RETURNING_IMAGE_FROM_GALLERY);
                   	            	break;
                   	            case 1:
                   	            	// The camera writes its photo to this path through
                   	            	// EXTRA_OUTPUT, and the same path is stored as FILE_PATH
                   	            	// first.
                   	            	String dest = FileManager.getExtraPath();
 	    	    						
 	    	    						prefs.edit().putString("FILE_PATH", dest).commit();
 	    	    				    	Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
 	    	    						intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dest)));
 	    	                            startActivityForResult(intent2, RETURNING_IMAGE_FROM_CAMERA);
 	    	    				        
                   	            	break;
                   	            case 2:
                   	            	// Web search. With samsung set, GoogleImageSearch is used.
                   	            	// Otherwise the first viewer component is tried, then the
                   	            	// alternative one, and InspireDialog kind 1 appears when
                   	            	// neither is installed.
                   	            	Main.this.prefs.edit().putString("FILE_PATH", FileManager.getExtraPath()).commit();
                   		
                   	            	if(samsung){
                   	            		Intent intent3 = new Intent(Main.this, GoogleImageSearch.class);
                       	    			startActivityForResult(intent3, RETURNING_IMAGE_FROM_WEB_SEARCH);
                   	            	}
                   	            	else{
	                   	            	//search for other inspire apps
                   	            		PackageManager pm = getPackageManager();
		                   	            // af stays null unless getActivityInfo finds one of the
		                   	            // two components, and only a non-null af launches
		                   	            // anything.
		                   	            ActivityInfo af = null;
		                   	            ComponentName cn2 = null;
		                   	            Intent isend = null;
		                   	            //check for Inspire Stream
                   	            		cn2 = new ComponentName("com.dalvetec.inspirestream", 
		                   	           		 				"com.dalvetec.inspirestream.Main");
		                   	            try {
		                   	            	af = pm.getActivityInfo(cn2, 0);
		                   	            } catch (PackageManager.NameNotFoundException e) {
                   	            			// Reached only when the first component is missing;
                   	            			// cn2 switches to the alternative one.
                   	            			cn2 = new ComponentName("com.dalvetec.inspirestreamfree", 
		                   	            						"com.dalvetec.inspirestreamfree.Main");
		                   	                try {
				                   	            	af = pm.getActivityInfo(cn2, 0);
				                   	            } catch (PackageManager.NameNotFoundException e2) {
				                   	            	new InspireDialog(Main.this, 1).show();
				                   	            }
	                   	            		isend = new Intent(Intent.ACTION_MAIN, null);
			                	    			if (af != null) {
			                		                // The request carries the app icon, a target
			                		                // directory, a date-time file name, the JPEG format
			                		                // name and an empty search request. FILE_PATH is
			                		                // overwritten with that directory and name, so the
			                		                // result handler opens the file the other app
			                		                // writes.
			                		                isend.putExtra("icon", ((BitmapDrawable) res.getDrawable(R.drawable.icon)).getBitmap());
			                		                final String dir = FileManager.getExtraDirectory();
	                            	 				isend.putExtra("file_dir", dir);
	                            	 				final String name = FileManager.getDateTimeString();
	                            	 				isend.putExtra("search_request", "");
	                            	 				isend.putExtra("file_name", name);
	                            	 				isend.putExtra("file_type", Bitmap.CompressFormat.JPEG.name());

			                		                Main.this.prefs.edit().putString("FILE_PATH", dir+File.separator+name).commit();
			                		                
			                		                isend.putExtra(Intent.EXTRA_TEXT, "search");
                            	 				
				                		        	isend.setComponent(cn2);
				                		        	isend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				                                    
				                		            startActivityForResult(isend, RETURNING_IMAGE_FROM_WEB_SEARCH); 
				                		            // Leaves the item switch so the launch block below
				                		            // does not run a second time.
				                		            break;
					                	    	}
				                   	            
                   	            		}
		                   	           
		                   	            // Reached either when the first component was found (af
		                   	            // set in the try) or when neither was found (af still
		                   	            // null, so nothing starts).
		                   	            isend = new Intent(Intent.ACTION_MAIN, null);
		                	    		if (af != null) {
		                		                isend.putExtra("icon", ((BitmapDrawable) res.getDrawable(R.drawable.icon)).getBitmap());
		                		                final String dir = FileManager.getExtraDirectory();
                        	 				isend.putExtra("file_dir", dir);
                        	 				final String name = FileManager.getDateTimeString();
                        	 				isend.putExtra("search_request", "");
                        	 				isend.putExtra("file_name", name);
                        	 				isend.putExtra("file_type", Bitmap.CompressFormat.JPEG.name());

		                		                Main.this.prefs.edit().putString("FILE_PATH", dir+File.separator+name).commit();
		                		                
		                		                isend.putExtra(Intent.EXTRA_TEXT, "search");
                        	 				
		                		        	isend.setComponent(cn2);
		                		        	isend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		                                    
		                		            startActivityForResult(isend, RETURNING_IMAGE_FROM_WEB_SEARCH); 
				                	    		}
	                   	            		}
                   	            	break;
                   	            }
                   	        }
                   	    });
                   	    final AlertDialog alert = builder.create();
                   	    alert.show();
                	}
                	break;
                // Does the same as the web-search entry when samsung is set.
                case LAUNCH_GOOGLE_SEARCH: {
                	Main.this.prefs.edit().putString("FILE_PATH", FileManager.getExtraPath()).commit();
                	
                	final Intent intent3 = new Intent(Main.this, GoogleImageSearch.class);
	    			startActivityForResult(intent3, RETURNING_IMAGE_FROM_WEB_SEARCH);
                	break;
                }
                case START_JAJA:
                	Pressure.type = 1;
                	break;
				case SHOW_MENU_BUTTON:
					menuButton.setVisibility(View.VISIBLE);
					break;
				case HIDE_MENU_BUTTON:
					menuButton.setVisibility(View.GONE);
					break;
				case CHANGE_TO_DRAW_MODE:
					view.changeMode(MainView.MODE_DRAW);
            	    mHandler.sendEmptyMessage(UPDATE_BUTTONS);
					break;
				// "From current layer" marks both ImageManager images as "from_canvas" and opens
				// BrushCreatorDialog. "From image" starts a gallery pick that returns as
				// RETURNING_FOR_NEW_BRUSH.
				case LAUNCH_NEW_BRUSH_OPTIONS: {
					CharSequence[] items2 = {"FROM CURRENT LAYER", "FROM IMAGE"};
            		
               	    AlertDialog.Builder builder2 = new AlertDialog.Builder(Main.this);
               	    builder2.setTitle("Options");
               	    builder2.setItems(items2, new DialogInterface.OnClickListener() {
               	        public void onClick(final DialogInterface dialog, final int item) {
               	            switch(item){
               	            case 0:
               	            	ImageManager.image = "from_canvas";
               	            	ImageManager.setDrawable();
               	            	ImageManager.image2 = "from_canvas";
               	            	ImageManager.setDrawable2();
                            	BrushCreatorDialog brushDialog = new BrushCreatorDialog(Main.this);
                            	brushDialog.show();
                            	
               	            	break;
               	            case 1:
               	            	final Intent intent = new Intent(Intent.ACTION_PICK,
               	                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
               	                startActivityForResult(intent, RETURNING_FOR_NEW_BRUSH);
               	            	break;
               	            }
               	        }
               	    });
               	    final AlertDialog alert = builder2.create();
               	    alert.show();
					
					break;
				}
				// No dialog opens here. This case resets brush, paint, symmetry, clipboard, eraser
				// softness and rotation, clears the layers, and stores the first undo state.
				case LAUNCH_NEW_CANVAS_DIALOG:
					BrushManager.sizeMul = 1;
        			PaintManager.create();
        			BrushManager.create();
            		Symmetry.init();
            		
            		ClipManager.temps.clear();
            		ClipManager.clips.clear();
        		 	// Clip numbering restarts at 1 once the clip lists are emptied.
        		 	ClipManager.clipNum = 1;
        		 	Eraser.softness = 0;
        		 	Camera.deg = 0;
        		 	MainView.redraw();
                	// Orientation comes from the camera's screen size: 1280 by 720 gives 2
                	// (landscape), and 720 by 1280 gives 0.
                	LayersManager.clear(Camera.screen_w > Camera.screen_h ? 2 : 0);
                	Camera.center();
                	Camera.fullscreen();
                	try {
						LayersManager.saveUndo();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// Rebuilds the thumbnail column from the top layer down, so child 0 is the top
				// layer. The selected layer gets an orange backing and the rest grey. The slider
				// is then set from the selected layer's opacity, so 0.45 shows as 45.
				case SHOW_LAYER_BAR:
					linearContainer.removeAllViews();

					for (int i = LayersManager.layers.size()-1; i >= 0; i--) {
						final ImageView iv = new ImageView(Main.this);
						iv.setImageBitmap(LayersManager.getLayerThumb(i));
						iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
						iv.setPadding(10, 10, 10, 10);
						// Captured per thumbnail so its click handler knows which layer it
						// represents.
						final int index = i;
						if (i != LayersManager.selected)
							iv.setBackgroundColor(Color.rgb(100, 100, 100));
						else
							iv.setBackgroundColor(Color.rgb(255, 155, 0));
						iv.setOnClickListener(new View.OnClickListener(){
			             	 public void onClick(final View v) {
		                    	// Re-colours every child. Child children-1-c is layer c, so with 4
		                    	// children, layer 3 is child 0.
		                    	final int children = linearContainer.getChildCount();
				            	for (int c = children-1; c >= 0; c--){
				            		final ImageView iv = (ImageView) linearContainer.getChildAt(children-1-c);
				            		if (c != index)
				            			iv.setBackgroundColor(Color.rgb(100, 100, 100));
				            		else
				            			iv.setBackgroundColor(Color.rgb(255, 155, 0));
				            	}
				            	Container.handler.sendEmptyMessage(UPDATE_BUTTONS);
								// saveLayer runs while selected still names the old layer; only
								// after that does the index change and buildLayers run for the new
								// one.
								LayersManager.saveLayer();
								LayersManager.selected = index;
								LayersManager.buildLayers();
			             	 }
						 });
						linearContainer.addView(iv);
					}
					
					layerBar.setVisibility(View.VISIBLE);
					
					alphaBar.setProgress((int)(LayersManager.getSelected().opacity * 100));
					alphaBar.setVisibility(View.VISIBLE);
					break;
				// Layer i sits at child size-1-i, so with 4 layers and layer 1 selected the child
				// index is 2. The bound check skips the update when the bar has fewer children
				// than that, for example when it was never filled.
				case UPDATE_LAYER_BAR: {
					final int children = linearContainer.getChildCount();
					final int selected = LayersManager.layers.size()-LayersManager.selected-1;
					if (selected < children) {
						final ImageView iv = (ImageView) linearContainer.getChildAt(selected);
						iv.setImageBitmap(LayersManager.getLayerThumb(LayersManager.selected));
					}
					break;
				}
				// Toasts for the two upload outcome codes.
				case SHOW_ERROR_UPLOADING:
					Toast.makeText(Main.this, "There was an unexpected error. Please try again.", Toast.LENGTH_LONG).show();
					break;
				case SHOW_SUCCESS_UPLOADING:
					Toast.makeText(Main.this, "Thank you. Your upload was a success.", Toast.LENGTH_LONG).show();
					break;
                }
            }
        };
        // Published so other classes can post to this handler and read resources; onDestroy clears
        // both.
        Container.handler = mHandler;
        Container.res = this.res;

        // Must follow the findViewById calls, because it reads menuBar and view.
        updateFromPreferences();

        // With a saved bundle, the view restores its state before it is resumed.
        if (savedInstanceState == null) {
            view.resume(mHandler);
        } else {
            view.restoreState(savedInstanceState);
            view.resume(mHandler);
        }

        MainView.redraw();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands the handler to the view again on every resume.
        view.resume(mHandler);
        if (this.returningFromDesign){
        	// Adds the design layer once; the flag is cleared straight after.
        	LayersManager.addDesignLayer();
        	this.returningFromDesign = false;
        }
        // Registers again at the normal rate, since onStop removed the listener.
        if (sensorManager != null) {
        	sensorManager.registerListener(this,
        			sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        MainView.redraw();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The save runs on its own thread so the main thread is not held up. It writes the "temp"
        // project, stores projectName, then writes the last-project record. An IOException from
        // the first save skips the name write, but saveLastProject still runs.
        Runnable runner = new Runnable() {
			public void run() {
				try {
					LayersManager.save(Main.this, "temp");
					Main.this.prefs.edit().putString(Main.PREF_PROJECT_NAME, Main.projectName).commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				LayersManager.saveLastProject(Main.this);
			}
		};
		Thread thread = new Thread(runner);
		// Kept so that onDestroy can join it.
		saveThread = thread;
		thread.start();
        // The view is paused immediately, without waiting for the save thread.
        this.view.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops accelerometer updates while the activity is not visible.
        if (this.sensorManager != null) {
        	this.sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FileManager.clearCache();

        adView.destroy();
        
        // Dropping the strip's background releases its drawable.
        menuBar.setBackgroundDrawable(null);
        this.loadDialog = null;
        view.destroyAll();
        Container.handler = null;
        Container.res = null;
        this.view = null;
        // Waits for the last pause-time save so LayersManager.destroy does not free layers that
        // thread is still writing.
        if (saveThread != null) {
            try {
                saveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LayersManager.destroy();
        // Finalizers and a collection are requested after the large bitmaps have been released.
        System.runFinalization();
        System.gc();
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // view.restoreState also runs in onCreate when a bundle exists, so the same bundle is
        // applied again here.
        view.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The view writes its own state into the bundle.
        this.view.saveState(outState);
    }

    @Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Settings results are handled even when cancelled. For every other code, a cancel does
		// nothing, and so does the RETURNING_FROM_NOTE code.
		if (requestCode == SETTINGS) {
			updateFromPreferences();
		} else if (requestCode != RETURNING_FROM_NOTE && resultCode != RESULT_CANCELED) {
		switch (requestCode) {
			// FILE_PATH, written before the search was launched, names the downloaded file. The
			// reference thumbnail is cleared so it is rebuilt from the new image, and when the
			// surface does not exist yet, loadImage is set before loadBitmap.
			case RETURNING_IMAGE_FROM_WEB_SEARCH:{
				String f = prefs.getString("FILE_PATH", null);
				if(f != null){
	                ImageManager.contentResolver = this.getContentResolver();
	
	                ImageManager.imageUri = f;
	                Debugger.print(ImageManager.imageUri);
	                ReferenceImage.thumb = null;
					if (!view.hasSurface){
						view.loadImage = true;
						view.loadBitmap();
					}else{
						view.loadBitmap();
					}
				}
				break;
			}
			// Same as the web-search case, reading the path the camera was told to write to.
			case RETURNING_IMAGE_FROM_CAMERA:{
				String f = prefs.getString("FILE_PATH", null);
				if(f != null){
	                ImageManager.contentResolver = this.getContentResolver();
	                ImageManager.imageUri = f;
	                Debugger.print(ImageManager.imageUri);
	                ReferenceImage.thumb = null;
					if (!view.hasSurface){
						view.loadImage = true;
						view.loadBitmap();
					}else{
						view.loadBitmap();
					}
				}
				break;
			}
			// The layers are initialised with -1 before the picked file's path is stored as the
			// background image.
			case RETURNING_IMAGE_FOR_BACKGROUND:
				final Uri targetUri2 = data.getData();
	            ImageManager.contentResolver = this.getContentResolver();
	            LayersManager.init(-1, this.getBaseContext());
	            LayersManager.imageUri = getRealPathFromURI(targetUri2);
				break;
			case RETURNING_IMAGE_FROM_GALLERY:
	
	                // getRealPathFromURI returns "" when the provider has no _data column.
	                final Uri targetUri = data.getData();
	                ImageManager.contentResolver = this.getContentResolver();
	                
	                ImageManager.imageUri = getRealPathFromURI(targetUri);
	                ReferenceImage.thumb = null;
					if (!view.hasSurface){
						view.loadImage = true;
						view.loadBitmap();
					}else{
						view.loadBitmap();
					}
	                break;
			// New brush from a gallery image. The path must be non-empty; the image is decoded at
			// a reduced size, and a centred 100 by 100 preview becomes the two brush drawables for
			// BrushCreatorDialog.
			case RETURNING_FOR_NEW_BRUSH:
				Uri targetUri3 = data.getData();
				String path = this.getRealPathFromURI(targetUri3);
				if (path != null && path.compareTo("") != 0){
					try {
						File f = new File(path);
						Uri uri = Uri.fromFile(f);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A bounds-only decode fills outWidth and outHeight without allocating
						// pixels.
						options.inJustDecodeBounds = true;
					    BitmapFactory.decodeFile(path, options);
					    options.inJustDecodeBounds = false;
					    
			            // sc doubles until the shorter image side divided by sc fits within the
			            // shorter screen side. For a 3000 by 2000 image on a 720 by 1280 screen:
			            // 2000 > 720 gives 2, 1000 > 720 gives 4, and 500 fits, so inSampleSize is
			            // 4.
			            int sc = 1;
		                int s = Math.min(options.outWidth, options.outHeight);
		                int imWidth = Math.min(Camera.screen_w, Camera.screen_h);
		                if (s > imWidth){
		                    while (s/sc > imWidth){
		                        sc *= 2;
		                    }
		                }
		                options.inSampleSize = sc;
					    
						// The file is opened again through the content resolver, as a file Uri,
						// for the second and real decode.
						InputStream in = ImageManager.contentResolver.openInputStream(uri);
						try {
							LayersManager.temp =
									BitmapFactory.decodeStream(in, null, options);
						} finally {
							in.close();
						}
					} catch (IOException e) {
						// An unreadable file leaves the case without opening the dialog.
						e.printStackTrace();
						break;
					}
					// A null result means the data could not be decoded, so no dialog is shown.
					if (LayersManager.temp == null)
						break;

					// The preview scales the longer side to 100 and centres the shorter one. For
					// 400 by 200, the scale is 0.25 and the shift is (400-200)/2 = 100 before
					// scaling, so the image fills 100 by 50 starting 25 pixels down.
					final Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
					final Canvas c = new Canvas(b);
		        	c.save();
		        	Debugger.print("lw = "+LayersManager.temp.getWidth());
		        	Debugger.print("lh = "+LayersManager.temp.getHeight());
		        	if (LayersManager.temp.getWidth() > LayersManager.temp.getHeight()){
		        		float s = 100f / LayersManager.temp.getWidth();
			        	c.scale(s, s);
			        	c.translate(0, (LayersManager.temp.getWidth() - LayersManager.temp.getHeight()) / 2f);
		        	} else {
		        		float s = 100f / LayersManager.temp.getHeight();
			        	c.scale(s, s);
			        	c.translate((LayersManager.temp.getHeight() - LayersManager.temp.getWidth()) / 2f, 0);
		        	}
				    c.drawBitmap(LayersManager.temp, 0, 0, null);
			        c.restore();
			        
					// The second drawable wraps a copy of the preview, so the two do not share one
					// bitmap. Bounds from -50 to 50 centre each 100 pixel square on the origin.
					ImageManager.drawable = new BitmapDrawable(b);
	                ImageManager.drawable.setBounds(-50, -50, 50, 50);

					ImageManager.drawable2 = new BitmapDrawable(Bitmap.createBitmap(b));
	                ImageManager.drawable2.setBounds(-50, -50, 50, 50);
	                
	                BrushCreatorDialog brushDialog = new BrushCreatorDialog(Main.this);
                	brushDialog.show();
				}
				break;
		}
		}
	}

    /**
     * Copies preferences into the static fields that the brushes, touch filters, fill and view
     * read. It runs from onCreate and whenever a SETTINGS request returns.
     */
    private void updateFromPreferences() {
        vibrateOn = prefs.getBoolean("PREF_VIBRATE_ON", true);
       	// While the main strip is showing, the colour and size buttons are forced visible;
       	// otherwise they follow the preferences.
       	if (menuBar.getVisibility() == View.VISIBLE && menuMode == MENU_MAIN){
       		ColorButton.hideColorButton = false;
        	ColorButton.hideSizeButton = false;
       	}
       	else{
       		ColorButton.hideColorButton = prefs.getBoolean("PREF_HIDE_COLOR_BUTTON", false);
       		ColorButton.hideSizeButton = prefs.getBoolean("PREF_HIDE_SIZE_BUTTON", false);
       	}        
        // Defaults when a value is unset: fat finger off, magnification 100, angle offset 0; lazy
        // finger off with radius 40; touch filter off with strength 10.
        FatFinger.active = prefs.getBoolean("PREF_FAT_ACTIVE", false);
        FatFinger.fatMag = prefs.getInt("PREF_FAT_MAG", 100);
        FatFinger.angleOffset = prefs.getInt("PREF_FAT_ANGLE", 0);
        LazyFinger.active = prefs.getBoolean("PREF_LAZY_ACTIVE", false);
        LazyFinger.radius = prefs.getInt("PREF_LAZY_MAG", 40);
        TouchFilter.active = prefs.getBoolean("PREF_TOUCH_ACTIVE", false);
        TouchFilter.touchFilter = prefs.getInt("PREF_LAZY_FILTER", 10);
        TangentGuide.active = prefs.getBoolean("PREF_TANGENT_ACTIVE", false);
        
        // The pressure buffer is stored as a float, and the multiplier and amplifier as ints;
        // their defaults are 10, 10 and 3.
        Pressure.buffer = prefs.getFloat("PREF_PRESSURE_BUFFER", 10);
        Pressure.mul = prefs.getInt("PREF_PRESSURE_MUL", 10);
        Pressure.amp = prefs.getInt("PREF_PRESSURE_AMP", 3);
        
        LayersManager.fillKeepAlpha = prefs.getBoolean("PREF_FILL_KEEP_ALPHA", true);
        LayersManager.fillKeepShading = prefs.getBoolean("PREF_FILL_KEEP_SHADING", true);
        // Maps the 0 to 100 speed preference in reverse onto 1.0 down to 0.1. A value of 0 gives
        // 1.0, the default 70 gives 0.1 + 0.9 - 0.63 = 0.37, and 100 gives 0.1.
        LayersManager.fillSpeed = (float) (0.1f+(0.9f - (0.9*((double)prefs.getInt("PREF_FILL_SPEED", 70))/100)));
        LayersManager.fillSmooth = prefs.getInt("PREF_FILL_SMOOTH", 10);
        LayersManager.fillThreshold = prefs.getInt("PREF_FILL_THRESHOLD", 20);
        
        final DisplayMetrics dm = this.getResources().getDisplayMetrics();
        Debugger.print(""+LayersManager.size);
        // min holds the longer screen side and picks the default canvas size: below 600 pixels
        // gives 600, otherwise 800. A 1280 by 720 screen therefore defaults to 800.
        final int min = Math.max(dm.widthPixels, dm.heightPixels);
        
        int size;
        
        if (min < 400)
        	size = 600;
        else if (min < 600)
        	size = 600;
        else
        	size = 800;
        
        // A stored PREF_CANVAS_SIZE overrides the computed default.
        LayersManager.size = prefs.getInt("PREF_CANVAS_SIZE", size);
        
        Debugger.print("size = "+size);
        
        // Fixed at 4000 on every call; no preference feeds it.
        Brush.TRAIL = 4000;
       
        MainView.doubleTapZoom = prefs.getBoolean("PREF_DOUBLE_TAP_ZOOM", false);
        MainView.fingerMode = prefs.getInt("PREF_SPEN_FINGER_MODE", 0);
        
        // Turns the fill tool on or off.
        view.fill = prefs.getBoolean("PREF_FILL_ON", false);
	    final int w = dm.widthPixels;
		final int h = dm.heightPixels;
        // Default when no orientation is stored: 2 (landscape) on a wider screen, otherwise 1
        // (portrait). With no stored value, the first launch therefore locks to the shape it
        // starts in.
        final int o = w > h ? 2 : 1;
        final int orient = this.prefs.getInt("PREF_ORIENTATION", o);
		switch(orient) {
		case 0://auto
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		case 1://portrait
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2://landscape
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
    }

    /**
     * Looks up the file path behind a content Uri through its "_data" column. If the provider has
     * no such column, getColumnIndexOrThrow throws IllegalArgumentException and the method returns
     * "", which the new-brush caller checks for. The finally block closes the cursor on both
     * paths.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {"_data"};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            // Only the first row is read.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent msg) {
    	// Every key press first posts UPDATE_BUTTONS. Back, menu and search start tracking so a
    	// long press reaches onKeyLongPress, and they clear their long-press flag. The volume keys
    	// are consumed here so their actions run on key up. All other keys keep the default
    	// handling.
    	boolean flag = true;
    	Container.handler.sendEmptyMessage(UPDATE_BUTTONS);
   	 switch (keyCode) {
   	 case KeyEvent.KEYCODE_BACK:
   		 	msg.startTracking();
   		 	this.backLongPressed = false;
        	break;
   	 case KeyEvent.KEYCODE_VOLUME_UP:
   	 // Returning true for the volume keys keeps them from changing the system volume.
   	 case KeyEvent.KEYCODE_VOLUME_DOWN:
   		 break;
   	 case KeyEvent.KEYCODE_MENU:
   		msg.startTracking();
   		this.menuLongPressed = false;
   		break;
    case KeyEvent.KEYCODE_SEARCH:
     	msg.startTracking();
     	this.searchLongPressed = false;
    	break;
   	default: flag = super.onKeyDown(keyCode, msg);
   	 }
   	 return flag;
    }
    
   @Override
   public boolean onKeyLongPress(final int keyCode, final KeyEvent msg) {
   	 // Back finishes the activity; menu only records the long press; search vibrates and calls
   	 // setToFullScreen(false). Each one sets its flag so the matching key-up does nothing more.
   	 boolean flag = true;
   	 switch (keyCode) {
   	 case KeyEvent.KEYCODE_BACK:{
   		 this.finish();
   		 this.backLongPressed = true;
   		 break;
   	 }
   	 case KeyEvent.KEYCODE_MENU:
   		 int mode = MainView.mode;
   		 this.menuLongPressed = true;
   		 break;
   	 case KeyEvent.KEYCODE_SEARCH:
   		 mHandler.sendEmptyMessage(LIGHT_VIBRATE);
   		LayersManager.setToFullScreen(false);
         this.searchLongPressed = true;

   		break;
   	 	default: flag = super.onKeyLongPress(keyCode, msg);
   	 }
   	 return flag;
    }
    
   @Override
   public boolean onKeyUp(final int keyCode, final KeyEvent msg) {
	   boolean flag = true;
	   switch (keyCode) {
	   case KeyEvent.KEYCODE_BACK:
		   // Short back press. A running fill is cancelled. Otherwise, with touch enabled, the
		   // previous brush comes back, modes 1, 2 and 3 return to draw, and the corrections strip
		   // either undoes (if it is already showing) or is built and shown. The first short back
		   // therefore opens Corrections, and later ones undo.
		   if (!this.backLongPressed){
		   	   if (LayersManager.filling)
		        		LayersManager.cancelFill = true;
		        else if ( MainView.touch) {
		        	if (samsung) {
		        		finish();
		        	}
		        // prevBrush is restored on every short back press, not only when leaving the
		        // eraser.
		        BrushManager.brush = BrushManager.prevBrush;
	        	BrushManager.create();
	             MainView.redraw();
	        	Symmetry.init();
		        	if (MainView.mode == 1) {
		        		view.changeMode(MainView.MODE_DRAW);
		        	} else if (MainView.mode == 2) {
		        		view.changeMode(MainView.MODE_DRAW);
		        	} else if (MainView.mode == 3) {
		        		view.changeMode(MainView.MODE_DRAW);
				     	mHandler.sendEmptyMessage(UPDATE_BUTTONS);
		        	}
		   		Debugger.logHeap(this.getClass());
		        	if (menuBar.getVisibility() == View.VISIBLE && menuMode == MENU_CORRECTIONS) {
		        		// Undo needs at least one stored step.
		        		if (MainView.touch && LayersManager.undoCount > 0) {
		        			BrushManager.create();

		 		        	Symmetry.init();
		 		        	ActionManager.undo();
		        		}
		        	} else {
		       		createCorrectionsMenu();
		        	    menuBar.setVisibility(View.VISIBLE);
		        	    menuMode = MENU_CORRECTIONS;
		        	}
		        	// When the selected layer is empty in erase mode there is nothing to erase, so
		        	// the view returns to draw with the previous brush.
		        	if (LayersManager.getSelected().isEmpty() && MainView.mode == -1){
		     		    view.changeMode(MainView.MODE_DRAW);
		     		   BrushManager.brush = BrushManager.prevBrush;
			        	Symmetry.init();
				     	mHandler.sendEmptyMessage(UPDATE_BUTTONS);
		     	    }
		        }
		   }
		   this.backLongPressed = false;
		   break;
	   case KeyEvent.KEYCODE_VOLUME_UP:
		   // With touch enabled, volume up leaves image mode and moves the selection up one layer
		   // on a worker thread. The current layer is saved before the index changes; at the top
		   // layer only the bar is refreshed. With 3 layers and layer 1 selected, the selection
		   // moves to 2.
		   if (MainView.touch) {
			   if (MainView.mode == 3) {
		  				view.changeMode(MainView.MODE_DRAW);
		  		}
		   	Container.handler.sendEmptyMessage(LAUNCH_REDRAW);
		   	Runnable runner = new Runnable() {
			   	public synchronized void run(){
			   		if (LayersManager.selected < LayersManager.layers.size()-1){
						LayersManager.saveLayer();
						LayersManager.selected++;
						LayersManager.buildLayers();
		   		}
			   		Container.handler.sendEmptyMessage(SHOW_LAYER_BAR);
			   		Container.handler.sendEmptyMessage(DISMISS_REDRAW);}
		   	};
		   	Thread thread = new Thread(runner);
		   	thread.start();
		   	if (LayersManager.selected < LayersManager.layers.size()-1)
		   		Toast.makeText(this, "Moved Up a layer.", Toast.LENGTH_SHORT).show();
		   	else
		   		Toast.makeText(this, "At Top Layer.", Toast.LENGTH_SHORT).show();
		   }
		   break;
	   // Mirror of volume up: moves one layer down and stops at layer 0.
	   case KeyEvent.KEYCODE_VOLUME_DOWN:
		   if (MainView.touch) {
			   if (MainView.mode == 3) {
		  				view.changeMode(MainView.MODE_DRAW);
		  			}
		   	Container.handler.sendEmptyMessage(LAUNCH_REDRAW);
		   	final Runnable runner = new Runnable() {
			   	public synchronized void run(){
			   		if (LayersManager.selected > 0){
						LayersManager.saveLayer();
						LayersManager.selected--;
						LayersManager.buildLayers();
				   	}
			   		Container.handler.sendEmptyMessage(SHOW_LAYER_BAR);
			   		Container.handler.sendEmptyMessage(DISMISS_REDRAW);}
		   	};
		   	final Thread thread = new Thread(runner);
		   	thread.start();
		   	if (LayersManager.selected > 0)
		   		Toast.makeText(this, "Moved Down a Layer.", Toast.LENGTH_SHORT).show();
		   	else
		   		Toast.makeText(this, "At Bottom Layer.", Toast.LENGTH_SHORT).show();
		   }
		   break;
	   case KeyEvent.KEYCODE_MENU:
		   	// The same toggle as the on-screen menu button, but only on a short press with touch
		   	// enabled. Here the layer bar and slider are hidden only when the strip closes.
		   	if (!this.menuLongPressed && MainView.touch){
			   	if (MainView.mode != 0 && MainView.mode != 3){
					if (MainView.mode == -1) {
						BrushManager.brush = BrushManager.prevBrush;
			        	Symmetry.init();
					}
					view.changeMode(MainView.MODE_DRAW);
					mHandler.sendEmptyMessage(UPDATE_BUTTONS);
				}
			   	mHandler.sendEmptyMessage(UPDATE_BUTTONS);
				if (menuBar.getVisibility() == View.VISIBLE){
				    menuBar.setVisibility(View.GONE);
				    layerBar.setVisibility(View.GONE);
				    alphaBar.setVisibility(View.GONE);
				    ColorButton.hideColorButton = prefs.getBoolean("PREF_HIDE_COLOR_BUTTON", false);
		        	ColorButton.hideSizeButton = prefs.getBoolean("PREF_HIDE_SIZE_BUTTON", false);
				} else{
					ColorButton.hideColorButton = false;
		            ColorButton.hideSizeButton = false;
					createMainMenu();
				    menuBar.setVisibility(View.VISIBLE);
				    menuMode = MENU_MAIN;
				}
				MainView.redraw();
		   	}
		   	this.menuLongPressed = false;
		   break;
	    case KeyEvent.KEYCODE_SEARCH:
	    	// Short search press: leaving erase or image mode returns to draw with the previous
	    	// brush, then the navigation strip is toggled.
	    	if (!this.searchLongPressed && MainView.touch) {
	    		if (MainView.mode == -1 || MainView.mode == 3) {
	    			view.changeMode(MainView.MODE_DRAW);
		        	mHandler.sendEmptyMessage(UPDATE_BUTTONS);
			        BrushManager.brush = BrushManager.prevBrush;
			        Symmetry.init();
	    		}
	    		
	    		if (menuBar.getVisibility() == View.VISIBLE && menuMode == MENU_NAVIGATION) {
	    			menuBar.setVisibility(View.GONE);
	    		}
		    	else {
		       		createNavigationMenu();
		    	    menuBar.setVisibility(View.VISIBLE);
		    	    menuMode = MENU_NAVIGATION;
		    	}
	    	}
	    	this.searchLongPressed = false;
    		break;
	   default: flag = super.onKeyUp(keyCode, msg);
	   }
	   return flag;
   }
   
    @Override
    public void onAccuracyChanged(final Sensor arg0, final int arg1) {

    }

    @Override
    public void onSensorChanged(final SensorEvent sensorEvent) {

        // Only the x and y acceleration are used, and FatFinger.ang takes the angle of a line from
        // the origin built from them.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            final float aX = sensorEvent.values[0];
            final float aY = sensorEvent.values[1];

            final Display display = getWindowManager().getDefaultDisplay();
            // The display's current width and height tell the portrait and landscape layouts
            // apart.
            final int w = display.getWidth();
            final int h = display.getHeight();

            final Line line;
            // On a display taller than wide the line runs to (aX, -aY); otherwise the axes are
            // swapped and negated, giving (-aY, -aX).
            if (w < h)
                line = new Line(0, 0, aX, -aY);
            else
                line = new Line(0, 0, -aY, -aX);

            FatFinger.ang = line.getAngle();

        }

    }

    /**
     * This value, 1, is what onCreate reads back from getLastNonConfigurationInstance after a
     * configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return 1;
    }

    /** Create the main menu */
    private void createMainMenu() {
    	// Each create*Menu starts the same way: hide the ad, clear the strip, and null the state
    	// buttons. This one and most others also hide the layer bar and slider.
    	adView.setVisibility(View.GONE);
    	this.layerBar.setVisibility(View.GONE);
    	this.alphaBar.setVisibility(View.GONE);
    	this.menuContainer.removeAllViews();
    	this.nullButtons();
        // Square 50 dp buttons; at a density of 2.0 that is 100 by 100 pixels.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()));
    	// The "Corrections" entry uses the undo icon. It opens the corrections strip and switches
    	// to draw mode.
    	final Button back = new Button(this);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
            	createCorrectionsMenu();
            	view.changeMode(MainView.MODE_DRAW);
        		mHandler.sendEmptyMessage(UPDATE_BUTTONS);
            }
        });
        back.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.BACK_MENU).show();
            	return true;
            }
        });
        back.setBackgroundResource(R.drawable.undo);
        // Each entry is a vertical column: the 50 dp button above a bold 8 sp black label.
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText("Corrections");
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.CENTER);
        l.addView(back, params);
        l.addView(tv);
        menuContainer.addView(l);
        
        final Button brush = new Button(this);
        // Opens the brush editor on the current brush. Like most entries, it does nothing while
        // MainView.touch is false.
        brush.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
	            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
		            final BrushDialog brushDialog = new BrushDialog(Main.this, BrushManager.brush);
		        	brushDialog.show();
	            }
            }
        });
        brush.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.BRUSH_MANAGER).show();
            	return true;
            }
        });
        brush.setBackgroundResource(R.drawable.brush_ops);
        final TextView tv1 = new TextView(this);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(Color.BLACK);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv1.setTypeface(Typeface.DEFAULT_BOLD);
        tv1.setText("Brush Ops");
        final LinearLayout l1 = new LinearLayout(this);
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setGravity(Gravity.CENTER);
        l1.addView(brush, params);
        l1.addView(tv1);
        menuContainer.addView(l1);
        
        Button layerOps = new Button(this);
        // Enters layers mode and builds the layers strip. It then shows the layer bar with the
        // spinner while the current layer is saved on a worker thread, which posts DISMISS_REDRAW
        // when done.
        layerOps.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
	            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	            	view.changeMode(MainView.MODE_LAYERS);
	        		mHandler.sendEmptyMessage(UPDATE_BUTTONS);
	            	createLayersMenu();
	        		Container.handler.sendEmptyMessage(SHOW_LAYER_BAR);
	        		Container.handler.sendEmptyMessage(LAUNCH_REDRAW);
	            	Runnable runner = new Runnable() {
				    	public void run(){
							LayersManager.saveLayer();
							Container.handler.sendEmptyMessage(DISMISS_REDRAW);}
					};
	            	Thread thread = new Thread(runner);
					thread.start();
            	}
            }
        });
        layerOps.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.LAYERS_MANAGER).show();
            	return true;
            }
        });
        layerOps.setBackgroundResource(R.drawable.layer_ops);
        TextView tv2 = new TextView(this);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(Color.BLACK);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv2.setTypeface(Typeface.DEFAULT_BOLD);
        tv2.setText("Layers");
        LinearLayout l2 = new LinearLayout(this);
        l2.setOrientation(LinearLayout.VERTICAL);
        l2.setGravity(Gravity.CENTER);
        l2.addView(layerOps, params);
        l2.addView(tv2);
        menuContainer.addView(l2);
        
        final Button sym = new Button(this);
        sym.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
	            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	            	final SymmetryDialog s = new SymmetryDialog(Main.this);
		        	s.setOnDismissListener(new DialogInterface.OnDismissListener(){

		        		public void onDismiss(final DialogInterface arg0) {
		        			// When the symmetry dialog closes, the icon follows Symmetry.type,
		        			// where 0 means symmetry is off.
		        			if (Symmetry.type == 0)
		        				sym.setBackgroundResource(R.drawable.sym);
		        			else
		        				sym.setBackgroundResource(R.drawable.sym_on);
		        		}
		        		
		        	});
		        	s.show();
            	}
            }
        });
        sym.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.SYM_MANAGER).show();
            	return true;
            }
        });
        // The initial icon follows the same rule.
        if (Symmetry.type == 0)
			sym.setBackgroundResource(R.drawable.sym);
		else
			sym.setBackgroundResource(R.drawable.sym_on);
        final TextView tv3 = new TextView(this);
        tv3.setGravity(Gravity.CENTER);
        tv3.setTextColor(Color.BLACK);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv3.setTypeface(Typeface.DEFAULT_BOLD);
        tv3.setText("Symmetry");
        final LinearLayout l3 = new LinearLayout(this);
        l3.setOrientation(LinearLayout.VERTICAL);
        l3.setGravity(Gravity.CENTER);
        l3.addView(sym, params);
        l3.addView(tv3);
        menuContainer.addView(l3);
        
        this.images = new Button(this);
        // In image mode (3), the button returns to draw and recreates paint and brush. Otherwise
        // it asks for a new image through GET_IMAGE, unless ImageRubberControl.returning is set,
        // in which case the current bitmap is loaded again.
        this.images.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
	            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	            	if (MainView.mode == 3){ // image mode
		                view.changeMode(MainView.MODE_DRAW);
		                PaintManager.create();
		                BrushManager.create();
	                	Symmetry.init();
		            }
		            else{
		                if (!ImageRubberControl.returning){
		                	mHandler.sendEmptyMessage(GET_IMAGE);
			            }
		                else
		                    view.loadBitmap();
		            }
	        		mHandler.sendEmptyMessage(UPDATE_BUTTONS);	
            	}
            }
        });
        images.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.IMAGES).show();
            	return true;
            }
        });
        this.images.setBackgroundResource(R.drawable.images);
        final TextView tv4 = new TextView(this);
        tv4.setGravity(Gravity.CENTER);
        tv4.setTextColor(Color.BLACK);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv4.setTypeface(Typeface.DEFAULT_BOLD);
        tv4.setText("Images");
        final LinearLayout l4 = new LinearLayout(this);
        l4.setOrientation(LinearLayout.VERTICAL);
        l4.setGravity(Gravity.CENTER);
        l4.addView(images, params);
        l4.addView(tv4);
        menuContainer.addView(l4);
        
        // A local that shadows the hand field, so UPDATE_BUTTONS never repaints it; the field is
        // only set by the navigation strip.
        final Button hand = new Button(this);
        hand.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
    			view.changeMode(MainView.MODE_HAND);
    			Hand.mode = 0;
        		// This message is handled after createNavigationMenu returns, so the new strip's
        		// buttons already exist when they are repainted.
        		mHandler.sendEmptyMessage(UPDATE_BUTTONS);
            	createNavigationMenu();
            }
        });
        hand.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.HAND_MANAGER).show();
            	return true;
            }
        });
        hand.setBackgroundResource(R.drawable.hand);
        final TextView tv5 = new TextView(this);
        tv5.setGravity(Gravity.CENTER);
        tv5.setTextColor(Color.BLACK);
        tv5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv5.setTypeface(Typeface.DEFAULT_BOLD);
        tv5.setText("Navigation");
        final LinearLayout l5 = new LinearLayout(this);
        l5.setOrientation(LinearLayout.VERTICAL);
        l5.setGravity(Gravity.CENTER);
        l5.addView(hand, params);
        l5.addView(tv5);
        menuContainer.addView(l5);
        
        // The guides_on icon set here is replaced by the UPDATE_BUTTONS posted at the end of this
        // method when no guide is active.
        this.ruler = new Button(this);
        this.ruler.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
            	createRulerMenu();
            }
        });
        this.ruler.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.GUIDES).show();
            	return true;
            }
        });
        this.ruler.setBackgroundResource(R.drawable.guides_on);
        final TextView tv6 = new TextView(this);
        tv6.setGravity(Gravity.CENTER);
        tv6.setTextColor(Color.BLACK);
        tv6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv6.setTypeface(Typeface.DEFAULT_BOLD);
        tv6.setText("Guides");
        final LinearLayout l6 = new LinearLayout(this);
        l6.setOrientation(LinearLayout.VERTICAL);
        l6.setGravity(Gravity.CENTER);
        l6.addView(ruler, params);
        l6.addView(tv6);
        menuContainer.addView(l6);
        
        Button save = new Button(this);
        // Save options: the project, the image with or without its background, or every layer as a
        // TIFF.
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
	            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	            	
	                final CharSequence[] items = {"SAVE PROJECT", "SAVE IMAGE WITH BACKGROUND", "SAVE IMAGE WITHOUT BACKGROUND", "EXPORT LAYERS"};
	                
	           	    final AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
	           	    builder.setTitle("Save Options");
	           	    builder.setItems(items, new DialogInterface.OnClickListener() {
	           	        public void onClick(final DialogInterface dialog, final int item) {
	           	            switch(item){
	           	            // Named project save.
	           	            case 0:
		           				//Save Project
		           	        	final AlertDialog.Builder alert2 = new AlertDialog.Builder(Main.this);

		           	        	final EditText input2 = new EditText(Main.this);
		           	        	// Pre-filled with the current name, or left empty when there is
		           	        	// none.
		           	        	input2.setText(projectName == null ? "" : projectName);
		           	        	alert2.setView(input2);
		           	        	alert2.setMessage("Enter a Project Name:");
		           	        	alert2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           	        	  public void onClick(final DialogInterface dialog, final int whichButton) {
				           	          // The save runs on a worker thread between LAUNCH_REDRAW and
				           	          // DISMISS_REDRAW, using the trimmed name.
				           	          Container.handler.sendEmptyMessage(LAUNCH_REDRAW);
	    	           	        	  Runnable runner = new Runnable() {
	    	           	 				public synchronized void run() {
	    	           	        	  final String pathName = input2.getText().toString().trim();
	    	           	        	  
	    				           		try {
    	           	 						LayersManager.save(Main.this, pathName);
    	           	 					} catch (IOException e) {
    	           	 						e.printStackTrace();
    	           	 					}
    	           	 					Container.handler.sendEmptyMessage(DISMISS_REDRAW);

	    	           	        	  }
	    	           	        	};
	    	           				Thread thread = new Thread(runner);
	    	           				thread.start();
		           	        	  }
		           	        	});
		           	        	alert2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           	        	  public void onClick(final DialogInterface dialog, final int whichButton) {
		           	        	    dialog.dismiss();
		           	        	  }
		           	        	});
		           	        	alert2.setCancelable(true);
		           	        	alert2.show();
	           	            	break;
	           	            	
	           	            // Image saves run on the main thread. true includes the background,
	           	            // and FileManager.updateGallery runs after the save.
	           	            case 1:
		           				//Save bitmap with background
		           	        	if (!lock) {
			           	        	final AlertDialog.Builder alert4 = new AlertDialog.Builder(Main.this);
	
			           	        	final EditText input4 = new EditText(Main.this);
			           	        	alert4.setView(input4);
			           	        	alert4.setMessage("Enter a Name:");
			           	        	alert4.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			           	        	  public void onClick(final DialogInterface dialog, final int whichButton) {
			           	        	  final String pathName = input4.getText().toString().trim();
			           	        	  
				           				LayersManager.saveImage(pathName, true);
                                        FileManager.updateGallery();
			           	        	  }
			           	        	});
			           	        	alert4.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           	        	  public void onClick(final DialogInterface dialog, final int whichButton) {
			           	        	    dialog.dismiss();
			           	        	  }
			           	        	});
			           	        	alert4.setCancelable(true);
			           	        	alert4.show();
		           	        	}
		           	        	else{
	                                final FullDialog full = new FullDialog(Main.this);
	                                full.show();
	                            }
	           	            	break;
	           	            
	           	            // Same as the previous entry but with false, which saves without the
	           	            // background.
	           	            case 2:
		           				//Save bitmap without background 
		           	        	if (!lock){
			           	        	final AlertDialog.Builder alert4 = new AlertDialog.Builder(Main.this);
		
			           	        	final EditText input4 = new EditText(Main.this);
			           	        	alert4.setView(input4);
			           	        	alert4.setMessage("Enter a Name:");
			           	        	alert4.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			           	        	  public void onClick(final DialogInterface dialog, final int whichButton) {
			           	        	  final String pathName = input4.getText().toString().trim();
			           	        	  
				           				LayersManager.saveImage(pathName, false);
	                                    FileManager.updateGallery();
			           	        	  }
			           	        	});
			           	        	alert4.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           	        	  public void onClick(final DialogInterface dialog, final int whichButton) {
			           	        	    dialog.dismiss();
			           	        	  }
			           	        	});
			           	        	alert4.setCancelable(true);
			           	        	alert4.show();
		           	        	}else{
	                                final FullDialog full = new FullDialog(Main.this);
	                                full.show();
	                            }
		           	        	
	           	            	break;
	           	              // The layers are written to a file named after the input plus
	           	              // ".tiff", on a worker thread under the spinner.
	           	              case 3:
		           					//Export Layers
	           	            	if (!lock){
		           	            	final AlertDialog.Builder alert4 = new AlertDialog.Builder(Main.this);
		
		           	            	final EditText input4 = new EditText(Main.this);
		           	            	alert4.setView(input4);
		           	            	alert4.setMessage("Enter a Name:");
		           	            	alert4.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           	            	  public void onClick(final DialogInterface dialog, final int whichButton) {
		           	            	  final String pathName = input4.getText().toString().trim();
		           	            	  Container.handler.sendEmptyMessage(LAUNCH_REDRAW);
		           	            	  Runnable runner = new Runnable(){
		           	            		  public void run(){
		           	            			try {
			           	            			TiffWriter.write(pathName+".tiff");
				           					} catch (IOException e) {
				           						e.printStackTrace();
				           					}
				           					Container.handler.sendEmptyMessage(DISMISS_REDRAW);
		           	            		  }
		           	            	  };
		           	            	  Thread thread = new Thread(runner);
		           	            	  thread.start();
		           					
		           	            	  }
		           	            	});
		           	            	alert4.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           	            	  public void onClick(final DialogInterface dialog, final int whichButton) {
		           	            	    dialog.dismiss();
		           	            	  }
		           	            	});
		           	            	alert4.setCancelable(true);
		           	            	alert4.show();
	                            }else{
                                    final FullDialog full = new FullDialog(Main.this);
                                    full.show();
                                }
	           	            	break;
	           	            }
	           	        }
	           	    });
           	    final AlertDialog alert = builder.create();
           	    alert.show();
            }
            }
        });
        save.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.SAVE).show();
            	return true;
            }
        });
        save.setBackgroundResource(R.drawable.save);
        final TextView tv7 = new TextView(this);
        tv7.setGravity(Gravity.CENTER);
        tv7.setTextColor(Color.BLACK);
        tv7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv7.setTypeface(Typeface.DEFAULT_BOLD);
        tv7.setText("Save");
        final LinearLayout l7 = new LinearLayout(this);
        l7.setOrientation(LinearLayout.VERTICAL);
        l7.setGravity(Gravity.CENTER);
        l7.addView(save, params);
        l7.addView(tv7);
        menuContainer.addView(l7);
        
        Button open = new Button(this);
        // Open asks about saving first. "Yes" prompts for a name pre-filled with the loaded
        // project name, saves on the main thread, and then opens loadDialog. "No" opens a fresh
        // LoadProjectDialog.
        open.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
	            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	            	
	            	final AlertDialog.Builder alert3 = new AlertDialog.Builder(Main.this);
		           	alert3.setMessage("Would you like to save the current project first?");
		           	alert3.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           	  public void onClick(final DialogInterface dialog, final int whichButton) {
		           		  final AlertDialog.Builder alert5 = new AlertDialog.Builder(Main.this);
		
		           		  final EditText input5 = new EditText(Main.this);
		           		  input5.setText(""+LoadProjectDialog.loadedName);
		           		  
		           		  alert5.setView(input5);
		           		  alert5.setMessage("Enter a Project Name:");
		           		  alert5.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           			  public void onClick(final DialogInterface dialog, final int whichButton) {
		           				  InputMethodManager imm = (InputMethodManager)getSystemService(
		           					      INPUT_METHOD_SERVICE);
		           				  // The soft keyboard is hidden before the save.
		           				  imm.hideSoftInputFromWindow(input5.getWindowToken(), 0); 
		           				  final String pathName = input5.getText().toString().trim();
		           				  try {
										LayersManager.save(Main.this, pathName);
									} catch (IOException e) {
										e.printStackTrace();
									}
			           			  Main.this.loadDialog.show();
			           			  Main.this.loadDialog.update();
		           			  }
		           		  });
				           		  
				          alert5.setCancelable(false);
				          alert5.show();
		           	  }
		           	});
	           		alert3.setNegativeButton("No", new DialogInterface.OnClickListener() {
	           			public void onClick(final DialogInterface dialog, final int whichButton) {
	           			new LoadProjectDialog(Main.this).show();
	           			}
	           		});
	           		alert3.show();
	           		// Whatever the answer, the current work is saved to "temp" on a worker thread
	           		// as soon as the question appears.
	           		Container.handler.sendEmptyMessage(LAUNCH_REDRAW);
	           		Runnable runner = new Runnable() {
	           			public synchronized void run(){
	           				try {
	           					LayersManager.save(Main.this, "temp");
							} catch (IOException e) {
								e.printStackTrace();
							}
	           				Container.handler.sendEmptyMessage(DISMISS_REDRAW);
	           			}
	        		};
	           		Thread thread = new Thread(runner);
	           		thread.start();
            	}
            }
        });
        open.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.OPEN).show();
            	return true;
            }
        });
        open.setBackgroundResource(R.drawable.open);
        final TextView tv8 = new TextView(this);
        tv8.setGravity(Gravity.CENTER);
        tv8.setTextColor(Color.BLACK);
        tv8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv8.setTypeface(Typeface.DEFAULT_BOLD);
        tv8.setText("Open");
        final LinearLayout l8 = new LinearLayout(this);
        l8.setOrientation(LinearLayout.VERTICAL);
        l8.setGravity(Gravity.CENTER);
        l8.addView(open, params);
        l8.addView(tv8);
        menuContainer.addView(l8);
        
        Button share = new Button(this);
        // Share: on a worker thread, the flattened image in LayersManager.temp is written as a
        // JPEG named after the date and time, and a share chooser is started for that file.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
		        	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
		        	Container.handler.sendEmptyMessage(LAUNCH_REDRAW);
		        	Runnable runner2 = new Runnable() {
		        		public synchronized void run(){
		        			LayersManager.compressImage();
			        		final Bitmap myImage = LayersManager.temp;	
							final String fileName = FileManager.getDateTimeString();
							final String fileType = ".jpg";
							final Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;

							final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							myImage.compress(compressor, 100, bytes);

							final String filePath = FileManager.save("Extra", fileName+fileType, bytes.toByteArray());
	
				            Intent share = new Intent(Intent.ACTION_SEND);
				            share.setType("image/jpeg");
				            Uri uri = Uri.fromFile(new File(filePath));
				            share.putExtra(Intent.EXTRA_STREAM, uri);
				            Main.this.startActivity(Intent.createChooser(share, "Share Image"));
			            	Container.handler.sendEmptyMessage(DISMISS_REDRAW);
		        		}
		        	};
		        	
		        	Thread thread2 = new Thread(runner2);
		        	thread2.start();
            	}
            }
        });
        share.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.SHARE).show();
            	return true;
            }
        });
        share.setBackgroundResource(R.drawable.share);
        // The Share entry is added only when lock is false.
        if (!lock) {
	      	 TextView tv9 = new TextView(this);
	      	 tv9.setGravity(Gravity.CENTER);
	      	 tv9.setTextColor(Color.BLACK);
	      	 tv9.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
	      	 tv9.setTypeface(Typeface.DEFAULT_BOLD);
	      	 tv9.setText("Share");
	      	 LinearLayout l9 = new LinearLayout(this);
	      	 l9.setOrientation(LinearLayout.VERTICAL);
	      	 l9.setGravity(Gravity.CENTER);
	      	 l9.addView(share, params);
	      	 l9.addView(tv9);
	      	 menuContainer.addView(l9);
        }
        
        Button inspire = new Button(this);
        inspire.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
	            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	
		        	// When neither amazon nor samsung is set, the options go to the external
		        	// viewer; otherwise they go to OnlineGallery and the upload prompt.
		        	if (!samsung && !amazon){
			        	CharSequence[] items = {"GET INSPIRED", "VIEW ONLINE GALLERY", "UPLOAD TO ONLINE GALLERY"};
				        // Locked mode drops the upload entry, and the remaining indexes stay the
				        // same.
				        if(lock)
				        	items = new CharSequence[]{"GET INSPIRED", "VIEW ONLINE GALLERY"};
		                AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
		                builder.setTitle("Options");
		                builder.setItems(items, new DialogInterface.OnClickListener() {
		                    public void onClick(final DialogInterface dialog, final int item) {
		                    	PackageManager pm = Main.this.getPackageManager();
		    	    			ActivityInfo af = null;
		    	    			ComponentName cn2;
		    	    			// Each option tries this component first and the alternative
		    	    			// package's component second.
		    	    			cn2 = new ComponentName("com.dalvetec.inspirestream", 
		    	    		    			"com.dalvetec.inspirestream.Main");
		                        switch (item) {
		                        // Get inspired: launches whichever component is found, and
		                        // InspireDialog kind 0 appears when neither is installed.
		                        case 0:
		    		                try {
										af = pm.getActivityInfo(cn2, 0);
									} catch (PackageManager.NameNotFoundException e) {
										cn2 = new ComponentName("com.dalvetec.inspirestreamfree", 
			    	    		    				"com.dalvetec.inspirestreamfree.Main");
				    	                try {
											af = pm.getActivityInfo(cn2, 0);
										} catch (PackageManager.NameNotFoundException e2) {
											new InspireDialog(Main.this, 0).show();
										}
			    	    				Intent isend = new Intent(Intent.ACTION_MAIN, null);
			    	    				if (af != null) {
			                    			isend.setComponent(cn2);
			                    			isend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			                            
			                    			Main.this.startActivity(isend); 
			                    			// Leaves the switch so the launch below does not run
			                    			// again.
			                    			break;
			    	    				}
									}
		    	    				Intent isend = new Intent(Intent.ACTION_MAIN, null);
		    	    				if (af != null) {
		                    			isend.setComponent(cn2);
		                    			isend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		                            
		                    			Main.this.startActivity(isend); 
		    	    				}
			                    	break;
		                        // View gallery: once a component is found, a worker thread fetches
		                        // the image list through web(), joins its lines without
		                        // separators, and passes it as "images" together with the icon, a
		                        // title and EXTRA_TEXT "view". Network errors are only logged, and
		                        // InspireDialog kind 3 appears when neither app is installed.
		                        case 1: {
		                        	//view the online gallery in Inspire Stream
		    		                try {
										af = pm.getActivityInfo(cn2, 0);
									} catch (PackageManager.NameNotFoundException e) {
										cn2 = new ComponentName("com.dalvetec.inspirestreamfree", 
			    	    		    				"com.dalvetec.inspirestreamfree.Main");
				    	                try {
											af = pm.getActivityInfo(cn2, 0);
										} catch (PackageManager.NameNotFoundException e2) {
											new InspireDialog(Main.this, 3).show();
										}
									}
		    	    				final Intent galleryIntent = new Intent(Intent.ACTION_MAIN, null);
		    	    				if (af != null) {
		    	    					final ComponentName galleryComponent = cn2;
		    	    					new Thread(new Runnable() {
		    	    						public void run() {
		    	    					try {
		    	    						URLConnection connection = new URL(web(Main.this, "http://www.painter-gallery.example/listImages.php")).openConnection();
		    	    						StringBuilder builder = new StringBuilder();
		    	    						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		    	    						try {
		    	    							String line;
		    	    							while ((line = reader.readLine()) != null) {
		    	    								builder.append(line);
		    	    							}
		    	    						} finally {
		    	    							reader.close();
		    	    						}
		    	    						System.out.println("Builder string => " + builder.toString());
		    	    						String json = builder.toString();
		    	    						galleryIntent.putExtra("icon", ((BitmapDrawable) res.getDrawable(R.drawable.icon)).getBitmap());
		    	    						galleryIntent.putExtra("images", json);
		    	    						galleryIntent.putExtra("title", "Infinite Painter Uploads");
		    	    						galleryIntent.putExtra(Intent.EXTRA_TEXT, "view");
		    	    						galleryIntent.setComponent(galleryComponent);
		    	    						galleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	    						Main.this.startActivity(galleryIntent);
		    	    					} catch (MalformedURLException e) {
		    	    						e.printStackTrace();
		    	    					} catch (IOException e) {
		    	    						e.printStackTrace();
		    	    					}
		    	    						}
		    	    					}).start();
		    	    				}
		                            break;
		                        }
		                        // Upload: the flattened image is saved on the main thread as
		                        // Extra/upload.jpg and sent with ACTION_SEND to an Upload
		                        // component, trying the first package and then the alternative.
		                        // InspireDialog kind 2 appears when neither exists.
		                        case 2:
		                        	LayersManager.compressImage();	
			        				final Bitmap myImage = LayersManager.temp;
			        				final String fileName = "upload";
			        				final String fileType = ".jpg";
			        				final Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;

			        				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			        				myImage.compress(compressor, 100, bytes);

			        				final String filePath = FileManager.save("Extra", fileName+fileType, bytes.toByteArray());
			        				
			        				//upload to Inspire Stream
		                        	pm = Main.this.getPackageManager();
		    	    				// Reset so that only a component found below can start the
		    	    				// upload.
		    	    				af = null;
		    	    				cn2 = new ComponentName("com.dalvetec.inspirestream", 
		    	    		    				"com.dalvetec.inspirestream.Upload");
		    		                try {
										af = pm.getActivityInfo(cn2, 0);
									} catch (PackageManager.NameNotFoundException e) {
										cn2 = new ComponentName("com.dalvetec.inspirestreamfree", 
			    	    		    				"com.dalvetec.inspirestreamfree.Upload");
				    	                try {
											af = pm.getActivityInfo(cn2, 0);
										} catch (PackageManager.NameNotFoundException e2) {
											new InspireDialog(Main.this, 2).show();
										}
				    	    			Intent isend1 = new Intent(Intent.ACTION_SEND, null);
				    	    			if (af != null) {
				                    	    isend1.setType("image/jpeg");
				                            final Uri uri = Uri.fromFile(new File(filePath));
				                            isend1.putExtra(Intent.EXTRA_STREAM, uri);
				                            isend1.setComponent(cn2);
				                            isend1.putExtra(Intent.EXTRA_TEXT, "Infinite Painter");
				                    		isend1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				                            
				                    		Main.this.startActivity(isend1); 
				                    		// Leaves the switch so the send below does not repeat.
				                    		break;
				    	    			}
										
									}
		    	    				Intent isend1 = new Intent(Intent.ACTION_SEND, null);
		    	    				if (af != null) {
		                    	    	isend1.setType("image/jpeg");
		                            	final Uri uri = Uri.fromFile(new File(filePath));
		                            	isend1.putExtra(Intent.EXTRA_STREAM, uri);
		                            	isend1.setComponent(cn2);
		                            	isend1.putExtra(Intent.EXTRA_TEXT, "Infinite Painter");
		                    			isend1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		                            
		                    			Main.this.startActivity(isend1); 
		    	    				}
		                        	break;
		                        }
		                    }
		                });
		                AlertDialog alert = builder.create();
		                alert.show();
		        	}else{
		        		CharSequence[] items = {"VIEW ONLINE GALLERY", "UPLOAD TO ONLINE GALLERY"};
				        if(lock)
				        	items = new CharSequence[]{"VIEW ONLINE GALLERY"};
		                AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
		                builder.setTitle("Options");
		                builder.setItems(items, new DialogInterface.OnClickListener() {
		                    public void onClick(final DialogInterface dialog, final int item) {
		                        switch (item) {
		                        // Opens the in-app gallery screen.
		                        case 0:
		                        	//view
		                        	Intent intent = new Intent(Main.this, OnlineGallery.class);
		        					Main.this.startActivity(intent);
		                        	break;
		                        // Asks for a name pre-filled with the loaded project name, and
		                        // passes it trimmed to uploadImageToServer.
		                        case 1:
		                        	//upload
		                        final AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);

		                		final EditText input = new EditText(Main.this);
		                		input.setText(""+LoadProjectDialog.loadedName);
		                		alert.setView(input);
		                		alert.setMessage("Enter Name: ");
		                		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		                		  public void onClick(final DialogInterface dialog, final int whichButton) {
		                			  uploadImageToServer(input.getText().toString().trim());
		                		  }
		                		});
		                		alert.setCancelable(true);
		                		alert.show();
		                        	break;
		                        }
		                    }
		                });
		                AlertDialog alert = builder.create();
		                alert.show();
	                }
            	}
            }
        });
        inspire.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.INSPIRE).show();
            	return true;
            }
        });
        inspire.setBackgroundResource(R.drawable.inspire);
        TextView tv9 = new TextView(this);
        tv9.setGravity(Gravity.CENTER);
        tv9.setTextColor(Color.BLACK);
        tv9.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv9.setTypeface(Typeface.DEFAULT_BOLD);
        tv9.setText("Inspire");
        LinearLayout l9 = new LinearLayout(this);
        l9.setOrientation(LinearLayout.VERTICAL);
        l9.setGravity(Gravity.CENTER);
        l9.addView(inspire, params);
        l9.addView(tv9);
        menuContainer.addView(l9);

        Button settings = new Button(this);
        // Opens Preferences with the SETTINGS code, so updateFromPreferences runs when that screen
        // returns.
        settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
	            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
            	    
                    final Intent pr = new Intent(Main.this, Preferences.class);
                    startActivityForResult(pr, SETTINGS);
            	}
            }
        });
        settings.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.SETTINGS).show();
            	return true;
            }
        });
        settings.setBackgroundResource(R.drawable.settings);
        TextView tv10 = new TextView(this);
        tv10.setGravity(Gravity.CENTER);
        tv10.setTextColor(Color.BLACK);
        tv10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv10.setTypeface(Typeface.DEFAULT_BOLD);
        tv10.setText("Settings");
        LinearLayout l10 = new LinearLayout(this);
        l10.setOrientation(LinearLayout.VERTICAL);
        l10.setGravity(Gravity.CENTER);
        l10.addView(settings, params);
        l10.addView(tv10);
        menuContainer.addView(l10);
        
        Button help = new Button(this);
        // Help opens the welcome page; a long press opens the MORE page.
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
	            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	            	final Help h = new Help(Main.this, Help.WELCOME);
		           	h.show();
            	}
            }
        });
        help.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.MORE).show();
            	return true;
            }
        });
        help.setBackgroundResource(R.drawable.help);
        TextView tv11 = new TextView(this);
        tv11.setGravity(Gravity.CENTER);
        tv11.setTextColor(Color.BLACK);
        tv11.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv11.setTypeface(Typeface.DEFAULT_BOLD);
        tv11.setText("Help");
        LinearLayout l11 = new LinearLayout(this);
        l11.setOrientation(LinearLayout.VERTICAL);
        l11.setGravity(Gravity.CENTER);
        l11.addView(help, params);
        l11.addView(tv11);
        menuContainer.addView(l11);
        
        Button exit = new Button(this);
        // Exit finishes the activity, and onPause and onDestroy then save and free the work.
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
            	finish();
            }
        });
        exit.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, -2).show();
            	return true;
            }
        });
        exit.setBackgroundResource(R.drawable.exit);
        TextView tv12 = new TextView(this);
        tv12.setGravity(Gravity.CENTER);
        tv12.setTextColor(Color.BLACK);
        tv12.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv12.setTypeface(Typeface.DEFAULT_BOLD);
        tv12.setText("Exit");
        LinearLayout l12 = new LinearLayout(this);
        l12.setOrientation(LinearLayout.VERTICAL);
        l12.setGravity(Gravity.CENTER);
        l12.addView(exit, params);
        l12.addView(tv12);
        menuContainer.addView(l12);

		// Posted once every state button of this strip exists, so the handler finds them non-null.
		this.mHandler.sendEmptyMessage(UPDATE_BUTTONS);
		this.mHandler.sendEmptyMessage(UPDATE_BUTTONS);
	}
    
    /** Create the corrections menu */
    private void createCorrectionsMenu() {
    	adView.setVisibility(View.GONE);
    	this.layerBar.setVisibility(View.GONE);
    	this.alphaBar.setVisibility(View.GONE);
    	this.menuContainer.removeAllViews();
    	this.nullButtons();
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()));
    	
        undo = new Button(this);
        // Undo needs touch enabled and at least one stored step. The brush and symmetry are
        // rebuilt before ActionManager.undo.
        undo.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch && LayersManager.undoCount > 0){
	                mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	                BrushManager.create();

		        	Symmetry.init();
		        	ActionManager.undo();
            	}
            }
        });
        undo.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.UNDO).show();
            	return true;
            }
        });
        undo.setBackgroundResource(R.drawable.undo);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText("Undo");
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.CENTER);
        l.addView(undo, params);
        l.addView(tv);
        menuContainer.addView(l);
        
        eraser = new Button(this);
        eraser.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
            		// brush type -3 = eraser, -1 = knife; mode -1 = erase
            		if(BrushManager.brush.type != -3){
	                    // Switching to the eraser enters erase mode. From any brush except the
	                    // knife, that brush is kept in prevBrush and the eraser wraps a new Simple
	                    // brush. From the knife, prevBrush already holds the drawing brush, and
	                    // the eraser wraps a copy of it. Softness resets to 0 and the knife icon
	                    // turns off.
	                    mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	                    
	                    if(MainView.mode != -1){
	                        view.changeMode(MainView.MODE_ERASE);
	                    }
	                    if (BrushManager.brush.type != -1){
	                    	BrushManager.prevBrush = BrushManager.brush;
	                    	BrushManager.brush = new Eraser(new Simple(PaintManager.paint, true));
	                	}else
	                		BrushManager.brush = new Eraser(BrushManager.prevBrush.copy());
	                    
	                    Symmetry.init();

	                    Eraser.softness = 0;
	                	eraser.setBackgroundDrawable(res.getDrawable(R.drawable.eraser_on));
	                	knife.setBackgroundDrawable(res.getDrawable(R.drawable.knife));
            		}else{
	                    if(MainView.mode == -1){
	                    	view.changeMode(MainView.MODE_DRAW);
	                    }
	                    // Switching off returns to draw mode and restores prevBrush when there is
	                    // one.
	                    if (BrushManager.prevBrush != null)
	                    	BrushManager.brush = BrushManager.prevBrush;
	                    Symmetry.init();
	                	eraser.setBackgroundDrawable(res.getDrawable(R.drawable.eraser));
            		}
            	}
            }
        });
        eraser.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.ERASE).show();
            	return true;
            }
        });
        eraser.setBackgroundResource(R.drawable.eraser);
        TextView tv1 = new TextView(this);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(Color.BLACK);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv1.setTypeface(Typeface.DEFAULT_BOLD);
        tv1.setText("Eraser");
        LinearLayout l1 = new LinearLayout(this);
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setGravity(Gravity.CENTER);
        l1.addView(eraser, params);
        l1.addView(tv1);
        menuContainer.addView(l1);
        
        Button clear = new Button(this);
        // Clear asks for confirmation first. "Yes" drops the background image, the guides and
        // symmetry, restores the previous brush when erasing, returns to draw, resets the view,
        // hides the strip, and forgets the project name.
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
	
	            	final AlertDialog.Builder alert2 = new AlertDialog.Builder(Main.this);
	            	alert2.setMessage("Would you like to clear the canvas?");
	            	alert2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            	  public void onClick(final DialogInterface dialog, final int whichButton) {
	            		LayersManager.imageUri = "";
	                    GuideLines.clear();
	                    Symmetry.type = 0;
	                    Symmetry.init();
	                    
	                    if (MainView.mode == -1) {
	                    	BrushManager.brush = BrushManager.prevBrush;
		                    Symmetry.init();
	                    }
	                    
	                    if(MainView.mode != 0){
	                        view.changeMode(MainView.MODE_DRAW);
	                    }
                        MainView.hide = true;
	                    view.reset();
	                    mHandler.sendEmptyMessage(HIDE_ACTION_BAR);
	            		mHandler.sendEmptyMessage(UPDATE_BUTTONS);
	                    projectName = null;
	                    dialog.dismiss();
	            	  }
	            	});
	            	alert2.setNegativeButton("No", new DialogInterface.OnClickListener() {
	            	  public void onClick(final DialogInterface dialog, final int whichButton) {
	            	  dialog.dismiss();
	            	  }
	            	});
	            	alert2.setCancelable(true);
	            	alert2.show();

            	}
            }
        });        
        clear.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.NEW).show();
            	return true;
            }
        });
        clear.setBackgroundResource(R.drawable.clear);
        TextView tv2 = new TextView(this);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(Color.BLACK);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv2.setTypeface(Typeface.DEFAULT_BOLD);
        tv2.setText("Clear");
        LinearLayout l2 = new LinearLayout(this);
        l2.setOrientation(LinearLayout.VERTICAL);
        l2.setGravity(Gravity.CENTER);
        l2.addView(clear, params);
        l2.addView(tv2);
        menuContainer.addView(l2);
        
        knife = new Button(this);
        // Toggles the knife, mirroring the eraser. Turning it on keeps the current brush in
        // prevBrush unless that brush is the eraser, in which case prevBrush already holds the
        // drawing brush. The knife always wraps a new FreePoly brush.
        knife.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch){
            		if(BrushManager.brush.type != -1){
	                    mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	                    
	                    if(MainView.mode != -1){
	                        view.changeMode(MainView.MODE_ERASE);
	                    }
	                    if (BrushManager.brush.type != -3){
		                    BrushManager.prevBrush = BrushManager.brush;
		                    BrushManager.prevBrush.copy();
	                        BrushManager.brush = new Knife(new FreePoly(PaintManager.paint, true, true));
	                    }else{
	                    	BrushManager.prevBrush.copy();
	                        BrushManager.brush = new Knife(new FreePoly(PaintManager.paint, true, true));
	                    }
	                    
	                    Symmetry.init();

	                    Eraser.softness = 0;
	                    knife.setBackgroundDrawable(res.getDrawable(R.drawable.knife_on));
	                    eraser.setBackgroundDrawable(res.getDrawable(R.drawable.eraser));
            		}else{
	                    // Turning it off returns to draw with prevBrush when one is set.
	                    if(MainView.mode == -1){
	                    	view.changeMode(MainView.MODE_DRAW);
	                    }
	                    if (BrushManager.prevBrush != null)
	                    	BrushManager.brush = BrushManager.prevBrush;
	                    Symmetry.init();
	                    knife.setBackgroundDrawable(res.getDrawable(R.drawable.knife));
            		}
            	}
            }
        });
        knife.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.CUT).show();
            	return true;
            }
        });
        knife.setBackgroundResource(R.drawable.knife);
        TextView tv3 = new TextView(this);
        tv3.setGravity(Gravity.CENTER);
        tv3.setTextColor(Color.BLACK);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv3.setTypeface(Typeface.DEFAULT_BOLD);
        tv3.setText("Knife");
        LinearLayout l3 = new LinearLayout(this);
        l3.setOrientation(LinearLayout.VERTICAL);
        l3.setGravity(Gravity.CENTER);
        l3.addView(knife, params);
        l3.addView(tv3);
        menuContainer.addView(l3);
        
        redo = new Button(this);
        redo.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	// Redo is possible while undoCount is below redoCount.
            	if(MainView.touch && LayersManager.undoCount < LayersManager.redoCount ){
	                mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	                ActionManager.redo();
            	}

            }
        });
        redo.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.REDO).show();
            	return true;
            }
        });
        redo.setBackgroundResource(R.drawable.redo);
        TextView tv4 = new TextView(this);
        tv4.setGravity(Gravity.CENTER);
        tv4.setTextColor(Color.BLACK);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv4.setTypeface(Typeface.DEFAULT_BOLD);
        tv4.setText("Redo");
        LinearLayout l4 = new LinearLayout(this);
        l4.setOrientation(LinearLayout.VERTICAL);
        l4.setGravity(Gravity.CENTER);
        l4.addView(redo, params);
        l4.addView(tv4);
        menuContainer.addView(l4);
        
        this.mHandler.sendEmptyMessage(UPDATE_BUTTONS);
	}
    
    /** Create the Navigation Menu */
    private void createNavigationMenu() {
    	adView.setVisibility(View.GONE);
    	this.layerBar.setVisibility(View.GONE);
    	this.alphaBar.setVisibility(View.GONE);
    	this.menuContainer.removeAllViews();
    	this.nullButtons();
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()));
    	
        Button fullscreen = new Button(this);
        // Fullscreen calls setToFullScreen(false) and clears Camera.doubleTapped.
        fullscreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
            	LayersManager.setToFullScreen(false);
        		Camera.doubleTapped = false;
            }
        });
        fullscreen.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.FULLSCREEN).show();
            	return true;
            }
        });
        fullscreen.setBackgroundResource(R.drawable.fullscreen);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText("Fullscreen");
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.CENTER);
        l.addView(fullscreen, params);
        l.addView(tv);
        menuContainer.addView(l);
        
        // MainView mode 1 = hand; Hand.mode 0 = pan, 2 = zoom in, 3 = zoom out
        this.zoomIn = new Button(this);
        // A first tap enters hand mode with Hand.mode 2. A tap while another hand sub-mode is
        // active switches to 2. A tap while already at 2 resets Hand.mode to 0 and returns to
        // draw.
        this.zoomIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
        		if (MainView.mode != 1){
        			view.changeMode(MainView.MODE_HAND);
        			Hand.mode = 2;
        		}else{
	           		if (Hand.mode != 2){
	           			Hand.mode = 2;
	           		}
	           		else{
	           			Hand.mode = 0;
	           			view.changeMode(MainView.MODE_DRAW);
	           		}
        		}
        		mHandler.sendEmptyMessage(UPDATE_BUTTONS);
            }
        });
        this.zoomIn.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.ZOOM_IN).show();
            	return true;
            }
        });
        this.zoomIn.setBackgroundResource(R.drawable.zoom_in);
        TextView tv1 = new TextView(this);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(Color.BLACK);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv1.setTypeface(Typeface.DEFAULT_BOLD);
        tv1.setText("Zoom In");
        LinearLayout l1 = new LinearLayout(this);
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setGravity(Gravity.CENTER);
        l1.addView(this.zoomIn, params);
        l1.addView(tv1);
        menuContainer.addView(l1);
        
        this.hand = new Button(this);
        // The same toggle for panning (Hand.mode 0): from another sub-mode it switches to pan, and
        // from pan it returns to draw.
        this.hand.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
            	if (MainView.mode != 1){
	           		view.changeMode(MainView.MODE_HAND);
	           		Hand.mode = 0;
	            }else{
	           		if (Hand.mode != 0)
	           			Hand.mode = 0;
	           		else{
	           			Hand.mode = 0;
	           			view.changeMode(MainView.MODE_DRAW);
	           		}
	            }
        		mHandler.sendEmptyMessage(UPDATE_BUTTONS);
            }
        });
        this.hand.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.HAND).show();
            	return true;
            }
        });
        this.hand.setBackgroundResource(R.drawable.hand);
        TextView tv2 = new TextView(this);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(Color.BLACK);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv2.setTypeface(Typeface.DEFAULT_BOLD);
        tv2.setText("Hand");
        LinearLayout l2 = new LinearLayout(this);
        l2.setOrientation(LinearLayout.VERTICAL);
        l2.setGravity(Gravity.CENTER);
        l2.addView(this.hand, params);
        l2.addView(tv2);
        menuContainer.addView(l2);
        
        this.zoomOut = new Button(this);
        // The same toggle for Hand.mode 3.
        this.zoomOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
        		if (MainView.mode != 1){
        			view.changeMode(MainView.MODE_HAND);
        			Hand.mode = 3;
        		}else{
	           		if (Hand.mode != 3){
	           			Hand.mode = 3;
	           		}
	           		else{
	           			Hand.mode = 0;
	           			view.changeMode(MainView.MODE_DRAW);
	           		}
        		}
        		mHandler.sendEmptyMessage(UPDATE_BUTTONS);
            }
        });
        this.zoomOut.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.ZOOM_OUT).show();
            	return true;
            }
        });
        this.zoomOut.setBackgroundResource(R.drawable.zoom_out);
        TextView tv3 = new TextView(this);
        tv3.setGravity(Gravity.CENTER);
        tv3.setTextColor(Color.BLACK);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv3.setTypeface(Typeface.DEFAULT_BOLD);
        tv3.setText("Zoom Out");
        LinearLayout l3 = new LinearLayout(this);
        l3.setOrientation(LinearLayout.VERTICAL);
        l3.setGravity(Gravity.CENTER);
        l3.addView(this.zoomOut, params);
        l3.addView(tv3);
        menuContainer.addView(l3);
    }
    
    /** Create the Layers menu */
    private void createLayersMenu() {
    	// Unlike the other strips, this one leaves the layer bar and slider visible, and it turns
    	// transform off on entry.
    	adView.setVisibility(View.GONE);
    	MainView.transform = false;
    	this.menuContainer.removeAllViews();
    	this.nullButtons();
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()));
    		
        // BackgroundColorButton handles its own clicks; only the help long press is set here.
        Button backLayer = new BackgroundColorButton(this);
        backLayer.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.BACK_LAYER).show();
            	return true;
            }
        });
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText("Background");
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.CENTER);
        l.addView(backLayer, params);
        l.addView(tv);
        menuContainer.addView(l);
        
        this.newLayer = new Button(this);
        // At most 6 layers are allowed. A new Layer with the next id goes directly above the
        // selected one and becomes selected: with 3 layers and layer 0 selected, it is inserted at
        // index 1 and selected becomes 1.
        this.newLayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
            		if (LayersManager.layers.size() < 6){
		            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
		               	
		               	final int selected = LayersManager.selected;
		                final Layer layer = new Layer(LayersManager.id);
		                LayersManager.layers.add(selected+1, layer);
		               	LayersManager.id++;
		                LayersManager.selected++;
		                LayersManager.createNewLayer();
		        		mHandler.sendEmptyMessage(UPDATE_BUTTONS);	
            		} else
	                	Toast.makeText(Main.this, "Cannot add more layers.", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        this.newLayer.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.NEW_LAYER).show();
            	return true;
            }
        });
        this.newLayer.setBackgroundResource(R.drawable.new_layer);
        TextView tv1 = new TextView(this);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(Color.BLACK);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv1.setTypeface(Typeface.DEFAULT_BOLD);
        tv1.setText("New");
        LinearLayout l1 = new LinearLayout(this);
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setGravity(Gravity.CENTER);
        l1.addView(this.newLayer, params);
        l1.addView(tv1);
        menuContainer.addView(l1);

        this.duplicate = new Button(this);
        // Uses the same 6-layer limit.
        this.duplicate.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if (MainView.touch){
            		if (LayersManager.layers.size() < 6){
		            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
		               	
		               	LayersManager.duplicateSelected();
		        		mHandler.sendEmptyMessage(UPDATE_BUTTONS);	
            		} else
	                	Toast.makeText(Main.this, "Cannot add more layers.", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        this.duplicate.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.DUPLICATE).show();
            	return true;
            }
        });
        this.duplicate.setBackgroundResource(R.drawable.duplicate);
        final TextView tv2 = new TextView(this);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(Color.BLACK);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv2.setTypeface(Typeface.DEFAULT_BOLD);
        tv2.setText("Duplicate");
        final LinearLayout l2 = new LinearLayout(this);
        l2.setOrientation(LinearLayout.VERTICAL);
        l2.setGravity(Gravity.CENTER);
        l2.addView(this.duplicate, params);
        l2.addView(tv2);
        menuContainer.addView(l2);
        
        this.merge = new Button(this);
        // Merge down needs a layer below, so it does nothing for layer 0.
        this.merge.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch){
            		MainView.touch = true;
	            	final int selected = LayersManager.selected;
	               	if (selected > 0){
	                	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
		               	LayersManager.mergeSelectedDown();
	               	}
	    			mHandler.sendEmptyMessage(UPDATE_BUTTONS);	
            	}
            }
        });
        this.merge.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.MERGE_DOWN).show();
            	return true;
            }
        });
        this.merge.setBackgroundResource(R.drawable.merge);
        TextView tv3 = new TextView(this);
        tv3.setGravity(Gravity.CENTER);
        tv3.setTextColor(Color.BLACK);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv3.setTypeface(Typeface.DEFAULT_BOLD);
        tv3.setText("Merge Down");
        LinearLayout l3 = new LinearLayout(this);
        l3.setOrientation(LinearLayout.VERTICAL);
        l3.setGravity(Gravity.CENTER);
        l3.addView(this.merge, params);
        l3.addView(tv3);
        menuContainer.addView(l3);
        
        this.upLayer = new Button(this);
        // Swaps the selected layer with the one above it in the list, then tells LayersManager.
        // With [A, B, C] and index 0, removing A leaves [B, C], and inserting at 1 gives [B, A, C]
        // with index 1.
        this.upLayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch){
	            	final int selected = LayersManager.selected;
	            	final int size = LayersManager.layers.size();
	               	if (selected < size-1){
	                	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
		               	
		               	LayersManager.layers.add(selected+1, LayersManager.layers.remove(selected));
		               	LayersManager.selected++;
		               	mHandler.sendEmptyMessage(UPDATE_BUTTONS);
			            LayersManager.moveSelectedUp();
	               	}
            	}
            }
        });
        this.upLayer.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.MOVE_UP).show();
            	return true;
            }
        });
        this.upLayer.setBackgroundResource(R.drawable.up);
        final TextView tv4 = new TextView(this);
        tv4.setGravity(Gravity.CENTER);
        tv4.setTextColor(Color.BLACK);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv4.setTypeface(Typeface.DEFAULT_BOLD);
        tv4.setText("Move Up");
        final LinearLayout l4 = new LinearLayout(this);
        l4.setOrientation(LinearLayout.VERTICAL);
        l4.setGravity(Gravity.CENTER);
        l4.addView(this.upLayer, params);
        l4.addView(tv4);
        menuContainer.addView(l4);
        
        this.downLayer = new Button(this);
        // The reverse: with [A, B, C] and index 2, removing C and inserting it at 1 gives [A, C,
        // B] with index 1.
        this.downLayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch){
	            	final int selected = LayersManager.selected;
	               	if (selected > 0){
	                	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
		               	
		               	LayersManager.layers.add(selected-1, LayersManager.layers.remove(selected));
		               	LayersManager.selected--;
		               	mHandler.sendEmptyMessage(UPDATE_BUTTONS);	
			            LayersManager.moveSelectedDown();
	               	}
            	}
            }
        });
        this.downLayer.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.MOVE_DOWN).show();
            	return true;
            }
        });
        this.downLayer.setBackgroundResource(R.drawable.down);
        final TextView tv5 = new TextView(this);
        tv5.setGravity(Gravity.CENTER);
        tv5.setTextColor(Color.BLACK);
        tv5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv5.setTypeface(Typeface.DEFAULT_BOLD);
        tv5.setText("Move Down");
        final LinearLayout l5 = new LinearLayout(this);
        l5.setOrientation(LinearLayout.VERTICAL);
        l5.setGravity(Gravity.CENTER);
        l5.addView(this.downLayer, params);
        l5.addView(tv5);
        menuContainer.addView(l5);
        
        this.transform = new Button(this);
        // Turning transform off commits the pending matrix through Transformer.applyMatrix.
        this.transform.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch){
            		mHandler.sendEmptyMessage(LIGHT_VIBRATE);
                    
	                MainView.transform = !MainView.transform;
	                
	                if (!MainView.transform){
	                   	Transformer.applyMatrix();
	                }
			        mHandler.sendEmptyMessage(UPDATE_BUTTONS);
            	}
            }
        });
        this.transform.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.MOVE).show();
            	return true;
            }
        });
        this.transform.setBackgroundResource(R.drawable.move);
        final TextView tv6 = new TextView(this);
        tv6.setGravity(Gravity.CENTER);
        tv6.setTextColor(Color.BLACK);
        tv6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv6.setTypeface(Typeface.DEFAULT_BOLD);
        tv6.setText("Transform");
        final LinearLayout l6 = new LinearLayout(this);
        l6.setOrientation(LinearLayout.VERTICAL);
        l6.setGravity(Gravity.CENTER);
        l6.addView(this.transform, params);
        l6.addView(tv6);
        menuContainer.addView(l6);
        
        Button flipHorizontal = new Button(this);
        // Flips act directly on LayersManager.
        flipHorizontal.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch){
	                mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	                
	                LayersManager.flipHorizontal();
			        mHandler.sendEmptyMessage(UPDATE_BUTTONS);	
            	}
            }
        });
        flipHorizontal.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.FLIP_H).show();
            	return true;
            }
        });
        flipHorizontal.setBackgroundResource(R.drawable.flip_horizontal);
        TextView tv7 = new TextView(this);
        tv7.setGravity(Gravity.CENTER);
        tv7.setTextColor(Color.BLACK);
        tv7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv7.setTypeface(Typeface.DEFAULT_BOLD);
        tv7.setText("Flip");
        LinearLayout l7 = new LinearLayout(this);
        l7.setOrientation(LinearLayout.VERTICAL);
        l7.setGravity(Gravity.CENTER);
        l7.addView(flipHorizontal, params);
        l7.addView(tv7);
        menuContainer.addView(l7);
        
        Button flipVertical = new Button(this);
        flipVertical.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch){
            		mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	                
            		LayersManager.flipVertical();
			        mHandler.sendEmptyMessage(UPDATE_BUTTONS);	
            	}
            }
        });
        flipVertical.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.FLIP_V).show();
            	return true;
            }
        });
        flipVertical.setBackgroundResource(R.drawable.flip_vertical);
        final TextView tv8 = new TextView(this);
        tv8.setGravity(Gravity.CENTER);
        tv8.setTextColor(Color.BLACK);
        tv8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv8.setTypeface(Typeface.DEFAULT_BOLD);
        tv8.setText("Flip");
        final LinearLayout l8 = new LinearLayout(this);
        l8.setOrientation(LinearLayout.VERTICAL);
        l8.setGravity(Gravity.CENTER);
        l8.addView(flipVertical, params);
        l8.addView(tv8);
        menuContainer.addView(l8);
        
        Button spenButton = new Button(this);
        // Drops LayersManager's cached canvases and bitmaps and requests a collection. The entry
        // is added only when spen is true.
        spenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
            	LayersManager.lastCanvas = null;
				LayersManager.last = null;
				LayersManager.belowCanvas = null;
				LayersManager.below = null;
				LayersManager.topCanvas = null;
				LayersManager.top = null;
                System.gc();
            }
        });
        spenButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.SPEN).show();
            	return true;
            }
        });
        spenButton.setBackgroundResource(R.drawable.spen);
        if (spen){
	        TextView tv9 = new TextView(this);
	        tv9.setGravity(Gravity.CENTER);
	        tv9.setTextColor(Color.BLACK);
	        tv9.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
	        tv9.setTypeface(Typeface.DEFAULT_BOLD);
	        tv9.setText("S-Pen");
	        LinearLayout l9 = new LinearLayout(this);
	        l9.setOrientation(LinearLayout.VERTICAL);
	        l9.setGravity(Gravity.CENTER);
	        l9.addView(spenButton, params);
	        l9.addView(tv9);
	        menuContainer.addView(l9);
        }
        
        this.layerBlend = new Button(this);
        // Blend mode picker; for layer 0 it is refused with a toast.
        this.layerBlend.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch){
            		mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	            	if (MainView.touch){
	            		mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	                   	CharSequence[] items = {"None", "Add", "Darken", 
	                			"Lighten", "Multiply", "Overlay",
	                			"Screen", "Lock Transparency"};
	               	    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
	               	    builder.setTitle("Blend Modes");
	               	    builder.setItems(items, new DialogInterface.OnClickListener() {
	               	        public void onClick(final DialogInterface dialog, final int item) {
	               	            // The item order maps to blend codes 0, 2, 3, 9, 10, 11, 12 and 15
	               	            // (None through Lock Transparency). After a choice, the button
	               	            // text is refreshed and the layers are rebuilt.
	               	            switch(item){
	               	            case 0:
	            	    			//None
	               	            	LayersManager.getSelected().blendMode = 0;
	               	            	break;
	               	            case 1:
	            	    			//Add
	               	            	LayersManager.getSelected().blendMode = 2;
	            	    			break;
	               	            case 2:
	            	    			//Darken
	               	            	LayersManager.getSelected().blendMode = 3;
	            	    			break;
	               	            case 3:
	            	    			//Lighten
	               	            	LayersManager.getSelected().blendMode = 9;
	            	    			break;
	               	            case 4:
	            	    			//Multiply
	               	            	LayersManager.getSelected().blendMode = 10;
	            	    			break;
	               	            case 5:
	            	    			//Overlay
	               	            	LayersManager.getSelected().blendMode = 11;
	            	    			break;
	               	            case 6:
	            	    			//Screen
	               	            	LayersManager.getSelected().blendMode = 12;
	            	    			break;
	               	            case 7:
	            	    			//Lock Transparency
	               	            	LayersManager.getSelected().blendMode = 15;
	            	    			break;
	               	            }
	            		        
	            		        Main.this.layerBlend.setText(LayersManager.getSelected().getBlendModeName());
	               				LayersManager.buildLayers();
	               	        }
	               	    });
                        final AlertDialog alert = builder.create();
                        if (LayersManager.selected != 0)
                            alert.show();
                        else
                            Toast.makeText(Main.this, "The bottom layer cannot have a Blend Mode.", Toast.LENGTH_SHORT).show();
	            	}
			        mHandler.sendEmptyMessage(UPDATE_BUTTONS);
			        mHandler.sendEmptyMessage(UPDATE_LAYER_BAR);
            	}
            }
        });
        this.layerBlend.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	return true;
            }
        });
	    this.layerBlend.setText(LayersManager.getSelected().getBlendModeName());
        // Wrap-content width so the mode name fits; the height stays at 50 dp.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()));
        final TextView tv10 = new TextView(this);
        tv10.setGravity(Gravity.CENTER);
        tv10.setTextColor(Color.BLACK);
        tv10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv10.setTypeface(Typeface.DEFAULT_BOLD);
        tv10.setText("Blend Mode");
        final LinearLayout l10 = new LinearLayout(this);
        l10.setOrientation(LinearLayout.VERTICAL);
        l10.setGravity(Gravity.CENTER);
        l10.addView(layerBlend, p);
        l10.addView(tv10);
        menuContainer.addView(l10);
        
        this.seeLayer = new Button(this);
        // Toggles the selected layer's visibility and redraws.
        this.seeLayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch){
            		mHandler.sendEmptyMessage(LIGHT_VIBRATE);
                	final boolean vis = LayersManager.getSelected().visible;
                	LayersManager.getSelected().visible = !vis;
            		MainView.redraw();
                	mHandler.sendEmptyMessage(UPDATE_BUTTONS);
			        mHandler.sendEmptyMessage(UPDATE_LAYER_BAR);
            	}
            }
        });
        this.seeLayer.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.VISIBLE).show();
            	return true;
            }
        });
        this.seeLayer.setBackgroundResource(R.drawable.eye);
        final TextView tv11 = new TextView(this);
        tv11.setGravity(Gravity.CENTER);
        tv11.setTextColor(Color.BLACK);
        tv11.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv11.setTypeface(Typeface.DEFAULT_BOLD);
        tv11.setText("Visible");
        final LinearLayout l11 = new LinearLayout(this);
        l11.setOrientation(LinearLayout.VERTICAL);
        l11.setGravity(Gravity.CENTER);
        l11.addView(this.seeLayer, params);
        l11.addView(tv11);
        menuContainer.addView(l11);
        
        Button deleteLayer = new Button(this);
        // Delete asks for confirmation first. With more than one layer, the selected one is
        // removed. If it was the top layer, the selection moves to the new top and the bar is
        // rebuilt (with 3 layers, index 2 becomes 1); otherwise deleteSelected runs.
        deleteLayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	if(MainView.touch){
	                mHandler.sendEmptyMessage(LIGHT_VIBRATE);
	                
	            	final AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
	           		alert.setMessage("Are you sure you want to delete this layer?");
	           		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                	  public void onClick(final DialogInterface dialog, final int whichButton) {
	                		  if (LayersManager.layers.size() > 1){
			               			LayersManager.layers.remove(LayersManager.selected);
				                	if (LayersManager.selected > LayersManager.layers.size()-1){
				                		LayersManager.selected = LayersManager.layers.size()-1;
				                		LayersManager.buildLayers();
				                		Container.handler.sendEmptyMessage(SHOW_LAYER_BAR);
				                	} else
				                		LayersManager.deleteSelected();
			               	} else {
			               		// The last remaining layer is not removed. Instead the canvas is
			               		// reset as Clear does: any mode other than draw returns to draw,
			               		// and the project name is forgotten.
			               		GuideLines.clear();
			               		Symmetry.type = 0;
			                	Symmetry.init();
			               		if(MainView.mode != 0){
			                        view.changeMode(MainView.MODE_DRAW);
		                            MainView.hide = true;
			               			mHandler.sendEmptyMessage(HIDE_ACTION_BAR);
			                    }
			               		view.reset();
	                			projectName = null;
			                }
			                mHandler.sendEmptyMessage(UPDATE_BUTTONS);	
	                	  }
	                });
	                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	                	  public void onClick(final DialogInterface dialog, final int whichButton) {
	                	  dialog.dismiss();
	                	  }
	               	});
	              	alert.show();
	               	
			        mHandler.sendEmptyMessage(UPDATE_BUTTONS);
            	}
            }
        });
        deleteLayer.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.TRASH).show();
            	return true;
            }
        });
        deleteLayer.setBackgroundResource(R.drawable.trash);
        TextView tv12 = new TextView(this);
        tv12.setGravity(Gravity.CENTER);
        tv12.setTextColor(Color.BLACK);
        tv12.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv12.setTypeface(Typeface.DEFAULT_BOLD);
        tv12.setText("Delete");
        LinearLayout l12 = new LinearLayout(this);
        l12.setOrientation(LinearLayout.VERTICAL);
        l12.setGravity(Gravity.CENTER);
        l12.addView(deleteLayer, params);
        l12.addView(tv12);
        menuContainer.addView(l12);
        
		this.mHandler.sendEmptyMessage(UPDATE_BUTTONS);	
	}
    
    /** Create the Guides menu */
    private void createRulerMenu() {
    	// Unlike the other builders, this one sets menuMode itself.
    	adView.setVisibility(View.GONE);
    	this.layerBar.setVisibility(View.GONE);
    	this.alphaBar.setVisibility(View.GONE);
    	this.menuMode = MENU_GUIDES;
    	this.menuContainer.removeAllViews();
    	this.nullButtons();
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics()));
    	
        this.lineGuide = new Button(this);
        // The line and ellipse guides exclude each other: turning one on runs its init and turns
        // the other off.
        this.lineGuide.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
            	if (LineGuide.active){
	           		LineGuide.active = false;
	            }else{
	        		LineGuide.init();
	           		CircleGuide.active = false;
	            }
            	mHandler.sendEmptyMessage(UPDATE_BUTTONS);
            	MainView.redraw();
            }
        });
        this.lineGuide.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.LINE_GUIDE).show();
            	return true;
            }
        });
        this.lineGuide.setBackgroundResource(R.drawable.line_guide);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText("Line");
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.CENTER);
        l.addView(this.lineGuide, params);
        l.addView(tv);
        menuContainer.addView(l);
        
        this.circleGuide = new Button(this);
        this.circleGuide.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
            	if (CircleGuide.active){
	           		CircleGuide.active = false;
	            }else {
	        		CircleGuide.init();
	           		LineGuide.active = false;
	            }
            	mHandler.sendEmptyMessage(UPDATE_BUTTONS);
            	MainView.redraw();
            }
        });
        this.circleGuide.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.CIRCLE_GUIDE).show();
            	return true;
            }
        });
        this.circleGuide.setBackgroundResource(R.drawable.circle_guide);
        TextView tv1 = new TextView(this);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(Color.BLACK);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv1.setTypeface(Typeface.DEFAULT_BOLD);
        tv1.setText("Ellipse");
        LinearLayout l1 = new LinearLayout(this);
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setGravity(Gravity.CENTER);
        l1.addView(this.circleGuide, params);
        l1.addView(tv1);
        menuContainer.addView(l1);
        
        Button settings = new Button(this);
        // Guide settings use the same SETTINGS code, so all preferences are re-read when that
        // screen returns.
        settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mHandler.sendEmptyMessage(LIGHT_VIBRATE);
                
                final Intent pr = new Intent(Main.this, GuidePreferences.class);
                startActivityForResult(pr, SETTINGS);
            }
        });
        settings.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
            	new Help(Main.this, Help.GUIDE_SETTINGS).show();
            	return true;
            }
        });
        settings.setBackgroundResource(R.drawable.settings);
        TextView tv2 = new TextView(this);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(Color.BLACK);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        tv2.setTypeface(Typeface.DEFAULT_BOLD);
        tv2.setText("Settings");
        LinearLayout l2 = new LinearLayout(this);
        l2.setOrientation(LinearLayout.VERTICAL);
        l2.setGravity(Gravity.CENTER);
        l2.addView(settings, params);
        l2.addView(tv2);
        menuContainer.addView(l2);
        
        this.mHandler.sendEmptyMessage(UPDATE_BUTTONS);
	}
    
    /**
     * Clears every state button field and its background. UPDATE_BUTTONS then skips the previous
     * strip's buttons, and their drawables are released. layerBlend only loses its reference,
     * since its look comes from its text.
     */
    private void nullButtons() {
    	if (this.circleGuide != null){
    		this.circleGuide.setBackgroundDrawable(null);
    		this.circleGuide = null;
    	}
    	if (this.lineGuide != null){
    		this.lineGuide.setBackgroundDrawable(null);
    		this.lineGuide = null;
    	}
    	if (this.ruler != null){
    		this.ruler.setBackgroundDrawable(null);
    		this.ruler = null;
    	}
    	if (this.redo != null){
	    	this.redo.setBackgroundDrawable(null);
	    	this.redo = null;
    	}
    	if (this.undo != null){
	    	this.undo.setBackgroundDrawable(null);
	    	this.undo = null;
    	}
    	if (this.images != null){
	    	this.images.setBackgroundDrawable(null);
	    	this.images = null;
    	}
    	if (this.eraser != null){
	    	this.eraser.setBackgroundDrawable(null);
	    	this.eraser = null;
    	}
    	if (this.knife != null){
	    	this.knife.setBackgroundDrawable(null);
	    	this.knife = null;
    	}
    	if (this.hand != null){
	    	this.hand.setBackgroundDrawable(null);
	    	this.hand = null;
    	}
    	if (this.zoomIn != null){
	    	this.zoomIn.setBackgroundDrawable(null);
	    	this.zoomIn = null;
    	}
    	if (this.zoomOut != null){
	    	this.zoomOut.setBackgroundDrawable(null);
	    	this.zoomOut = null;
    	}
    	if (this.newLayer != null){
	    	this.newLayer.setBackgroundDrawable(null);
	    	this.newLayer = null;
    	}
    	if (this.downLayer != null){
	    	this.downLayer.setBackgroundDrawable(null);
	    	this.downLayer = null;
    	}
    	if (this.upLayer != null){
	    	this.upLayer.setBackgroundDrawable(null);
	    	this.upLayer = null;
    	}
    	if (this.merge != null){
	    	this.merge.setBackgroundDrawable(null);
	    	this.merge = null;
    	}
    	if (this.duplicate != null){
	    	this.duplicate.setBackgroundDrawable(null);
	    	this.duplicate = null;
    	}
    	if (this.seeLayer != null){
	    	this.seeLayer.setBackgroundDrawable(null);
	    	this.seeLayer = null;
    	}
    	if (this.transform != null){
	    	this.transform.setBackgroundDrawable(null);
	    	this.transform = null;
    	}
    	this.layerBlend = null;
    }
    
    /**
     * An empty name is sent as "-". On a worker thread under the spinner, the flattened image is
     * JPEG-encoded at quality 100 and sent with HttpFileUploader to the gallery upload address,
     * passed through web(). Any exception is only logged, and refreshTemp and DISMISS_REDRAW run
     * either way.
     */
    public void uploadImageToServer(String s) {
		final String st;
    	if (s.length() == 0)
    		st = "-";
		else
			st = s;
		Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);
   		Runnable runner = new Runnable() {
   			public synchronized void run(){
   				
   				try {
					LayersManager.compressImage();
					
					Bitmap myImage = LayersManager.temp;	
	
					Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
	
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					myImage.compress(compressor, 100, bytes);
					
					String myserver = web(Main.this, "http://www.painter-gallery.example/uploader.php");
					HttpFileUploader uploader = new HttpFileUploader(myserver,"","");
					uploader.doStart(new ByteArrayInputStream(bytes.toByteArray()), st);
					
				} catch(Exception e) {
					Debugger.print("Error Reading"+"file", e.toString());
				}
				LayersManager.refreshTemp();
   				Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
   			}
   		};
   		Thread thread = new Thread(runner);
   		thread.start();
    }

    private void manageJaja() {}
}
