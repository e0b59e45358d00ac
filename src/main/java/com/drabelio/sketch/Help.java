/*
 * Builds a help dialog whose content depends on a topic code, with the full-screen window flag
 * set. A caller picks a topic by passing one of the int constants, or passes a title and a
 * description, which sets the code to TEXT; either constructor only stores its arguments. When the
 * dialog is first shown, onCreate inflates help_dialog and then calls load. load wires the close
 * button and appends views to help_linear, chosen by one switch on the code. Most topics add a
 * bold centred heading, a picture and a paragraph, WELCOME adds a long illustrated walkthrough,
 * and two topics vary their text on static flags read from Main at that moment.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetec.painterfree.Main;
import com.dalvetec.painterfree.R;

import custom.utils.Debugger;

/**
 * Extends AlertDialog, but onCreate installs help_dialog with setContentView, so the body shown is
 * that layout plus whatever load appends to it, not the alert's built-in title, message and button
 * area.
 */
public class Help extends AlertDialog {
	
	/**
	 * Topic codes handed to the int constructor and matched as case labels in load. Only their
	 * distinctness matters: Java rejects duplicate case labels, so a new code must differ from
	 * every value used in the switch. The numbers are keys only and are never shown or used in
	 * arithmetic.
	 */
	public static final int WELCOME = 0;
	public static final int BACK_MENU = 1;
	public static final int BRUSH_MANAGER = 2;
	public static final int LAYERS_MANAGER = 3;
	public static final int SYM_MANAGER = 4;
	public static final int IMAGES = 5;
	public static final int HAND_MANAGER = 6;
	public static final int SAVE = 7;
	public static final int OPEN = 8;
	public static final int SHARE = 9;
	public static final int BUG = 10;
	public static final int SETTINGS = 11;
	public static final int MORE = 12;
	
	/**
	 * Codes for single drawing actions. Each has its own case below, which pairs a heading and a
	 * picture with one short explanation.
	 */
	public static final int UNDO = 13;
	public static final int ERASE = 14;
	public static final int NEW = 15;
	
	/**
	 * Codes for view, navigation and layer actions. The heading text a case shows need not match
	 * the constant's name: CUT shows "KNIFE", MOVE shows "TRANSFORM" and FULLSCREEN shows "FIT TO
	 * SCREEN".
	 */
	public static final int CUT = 16;
	public static final int REDO = 17;
	public static final int FULLSCREEN = 18;
	public static final int ZOOM_IN = 19;
	public static final int HAND = 20;
	public static final int ZOOM_OUT = 21;
	public static final int BACK_TO_MENU = 22;
	public static final int BACK_LAYER = 23;
	public static final int NEW_LAYER = 24;
	public static final int DUPLICATE = 25;
	public static final int MOVE_UP = 26;
	public static final int MOVE_DOWN = 27;
	public static final int MERGE_DOWN = 28;
	public static final int MOVE = 29;
	public static final int FLIP_H = 30;
	public static final int FLIP_V = 31;
	public static final int VISIBLE = 32;
	public static final int TRASH = 33;
	public static final int SPEN = 34;
	
	/**
	 * Guide-related codes, handled by the last group of cases before INSPIRE.
	 */
	public static final int GUIDES = 35;
	public static final int LINE_GUIDE = 36;
	public static final int CIRCLE_GUIDE = 37;
	public static final int GUIDE_SETTINGS = 38;
	
	/**
	 * The value does not follow the guide codes, but nothing here needs the codes to be
	 * consecutive. It only has to differ from the other labels.
	 */
	public static final int INSPIRE = 40;
	
	/**
	 * Negative codes stay clear of the non-negative topic range. TEXT is assigned by the
	 * title/description constructor, and EXIT is an ordinary topic that happens to be negative.
	 */
	public static final int TEXT = -1;
	public static final int EXIT = -2;
	
	/**
	 * Kept because no views are built in the constructor. onCreate runs later, when the dialog is
	 * first shown, and passes this context to load to create the TextViews and ImageViews.
	 */
	private Context context;
	/**
	 * Read once in onCreate to pick the switch branch. Changing it after the dialog has been
	 * created does not rebuild the content.
	 */
	private int type;
	/**
	 * title and desc are only read by the TEXT case. The int constructor leaves both unset, so
	 * they matter only for dialogs built with the string constructor.
	 */
	private String title;
	private String desc;
	
	private SymmetryView wheel;
	
	/**
	 * Stores the topic code without checking it. A code with no matching case gets through: load
	 * then appends nothing, and the dialog shows only help_dialog's own views.
	 */
	public Help(Context context, int type){
		super(context);
		this.context = context;
		this.type = type;
	}
	
	/**
	 * Free-form variant that forces the code to TEXT. load then shows the title as a heading and
	 * the description as a paragraph, with no picture.
	 */
	public Help(Context context, String title, String desc){
		super(context);
		this.context = context;
		this.type = TEXT;
		this.title = title;
		this.desc = desc;
	}
	
	/**
	 * Lifecycle hook where the content is built. The order inside matters, as the next steps show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Adds the full-screen window flag before the content is attached, so the dialog window is
		// laid out without the status bar.
		this.getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		// Must come before load. load finds help_close and help_linear by id inside this layout,
		// so without it those lookups return null and the first use of close throws.
		this.setContentView(R.layout.help_dialog);
		
		// Passes the fields saved by the constructor. The parameter names in load shadow the
		// fields, so load works only on what it is given here.
		load(context, type);
	}
	
	/**
	 * Wires the close button, then appends views to help_linear in the order the chosen case
	 * creates them. Nothing removes existing children first, so calling load a second time appends
	 * a second copy of the topic below the first. Heading and body styling is repeated inline in
	 * every case rather than shared, so a style change has to be made in each case to stay
	 * consistent.
	 */
	public void load(Context context, int type){
		
		// Looks the button up in the dialog's own content, which is why load only works after
		// setContentView has run.
		Button close = (Button)this.findViewById(R.id.help_close);
		close.setOnClickListener(new View.OnClickListener() {
			// Runs on the UI thread when the button is tapped. dismiss() closes this dialog.
			public void onClick(View v) {
				Debugger.print("here");
				dismiss();
			}
		});
		
		// Every view built below is appended to this container, so their order on screen is the
		// order of the addView calls.
		LinearLayout linear = (LinearLayout)this.findViewById(R.id.help_linear);
		// Full-width, wrap-height parameters used only for headings. The text is centred inside
		// the view, so the centring is visible only because the view spans the whole row. Each
		// case adds one heading, so this object is attached to at most one view per call.
		LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Every case ends in break, so none falls through into the next. There is no default
		// branch, so an unknown code adds nothing.
		switch(type){
		// The only branch driven by the stored strings instead of built-in text.
		case TEXT:
    		// tv is declared in this first case, and the switch body is one scope, so later cases
    		// reuse this variable by assigning to it. Moving or deleting this case would break
    		// those later assignments at compile time.
    		TextView tv = new TextView(context);
			// setPadding takes raw pixels, so the 20-pixel gap looks smaller on dense screens.
			// Text sizes, by contrast, are in sp.
			tv.setPadding(20, 20, 20, 20);
			// Headings are 10sp bold in rgb(60, 60, 60). Body paragraphs are 8sp in the lighter
			// rgb(100, 100, 100), which sets the heading apart.
			tv.setText(title);
			tv.setTextColor(Color.rgb(60, 60, 60));
			// Using COMPLEX_UNIT_SP makes the size follow the user's font scale setting as well as
			// screen density.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			// Passing a null typeface with BOLD asks TextView for the default family in bold
			// style, so no font object has to be loaded.
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			// A new TextView replaces the reference. The heading already added stays in the
			// container, because addView holds its own reference to it.
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText(desc);
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			// Added without the center parameters, so the container's default layout parameters
			// apply, and the paragraph is neither forced to full width nor centred.
			linear.addView(tv);
			break;
		// The introductory walkthrough. It opens with the icon and an intro paragraph, then adds
		// one section heading, and after that alternates a picture with the paragraph explaining
		// it. It is by far the longest branch.
		case WELCOME:
			// iv is declared here and, like tv, is reused by every later case through assignment.
			// This case therefore has to stay ahead of any case that uses iv.
			ImageView iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.icon);
			// FIT_CENTER scales the drawable to fit inside the view while keeping its aspect
			// ratio, and centres it. Wide screenshots therefore shrink rather than crop.
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			// The text is a hard-coded English literal rather than a string resource, so it is not
			// picked up by resource-based translation. The same holds for every string in load.
			tv.setText("Welcome to Infinite Painter. Before you get started, let's go over some of the basics. "
				+ "First off, you can open this tutorial by pressing the Help button in the menu bar. "
				+ "There are a lot of buttons in the menu bar, but you can find out what a button does by holding down on it. "
				+ "You can open the menu bar by pressing the Menu button on your device or by pressing the menu button at bottom of the screen. "
				+ "Press the Back button to open the Correction Menu or you can long press the Back button to close the application.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// The only heading in this branch apart from the texts, and it gets the same bold
			// centred styling that the single-topic cases use.
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("-THE BASICS-");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			// Each picture/paragraph pair from here on follows one pattern: add the image, then
			// the text that refers to it. Reordering the addView calls separates a caption from
			// its picture.
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.paint);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Painting is pretty intuitive. Just place your finger on the screen and move it around.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// Picture of the two bottom controls. The paragraph after it introduces the sections
			// that follow, which run from left to right across those controls.
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.bottom_buttons);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("One of the first things you will notice is the two dedicated controls located at the bottom of the screen. "
				+ "These two controls both house two buttons each and are designed to make painting on the go much easier. "
				+ "You will become very familiar with these controls since they provide some of the vital functionality of this application. "
				+ "We will start with the left-side and move our way across. If you press the button to the far left, it will open the Color Wheel.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// Color wheel picture. The paragraph that follows is the longest in the walkthrough
			// and is still a single TextView that wraps.
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.colorwheel);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("The Color Wheel is specially designed for touch screen devices and for quick color changes. "
				+ "It consists of three outer arcs and one inner circle. "
				+ "Each of these sections represent a charateristic of a color. "
				+ "The top-left arc controls the color's brightness, making it lighter or darker. "
				+ "The top-right arc controls the color's saturation, making it more grey or more vivid. "
				+ "The bottom-arc controls the color's opacity, making it more or less transparent, and the inner circle is responsible for the color's hue. "
				+ "You will also notice that as you manipulate the brightness and saturation values that the inner circle is effected. "
				+ "This is because all of the outer arcs are connected to providing the range of colors located in the inner circle. "
				+ "So, if the inner circle is grey, white, or black, try adjusting the brightness and saturation values. "
				+ "The button at the center of the wheel displays the color you are creating. After you are finished, press the center button.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// The shade, eyedropper and blend pictures each describe a further gesture on the same
			// bottom controls, in the order the text walks through them.
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.shade);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Besides launching the Color Wheel, you can also sweep out of the color button to open a Shade Wheel. "
				+ "By doing so, you can quickly change the shade of the color and add highlighting and shadowing.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// The eyedropper section, added straight after the shade section because its text
			// continues the same sweep gesture.
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.eyedropper);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Sweep out even further and your finger will turn into a Color Picker. "
				+ "The Color Picker wraps a circle around your finger, allowing you to see which color you are hovering over. "
				+ "Find a desired color and lift your finger to select it.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// Blend toggle section. Its single paragraph covers both modes and the blend wheel
			// without a second picture.
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.blend_toggle);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Beside the color button there is the blend button. Press it to toggle between Blend Mode and Paint Mode. "
				+ "The two buttons will switch places depending on which mode you are working in. "
				+ "By sweeping out, you can quickly change the opacity of your stroke. "
				+ "While in Blend Mode, you can click the blend button to open up the Blend Wheel. "
				+ "The Blend Wheel is similar in structure to the Color Wheel. "
				+ "It consists of two outer arcs and an inner arc. "
				+ "The bottom arc defines the brightness of the blend. "
				+ "Some strokes have a tendancy to burn and blacken when blending, so you may need to adjust this setting when this happens. "
				+ "It is also a nice setting to apply highlights and shadows to multiple colors at once. "
				+ "The top arc defines the smudge strength. "
				+ "By incresing this setting, the blend brush will treat the underlying paint as if it was wetter. "
				+ "The inner arc displays the smudge strength at work. "
				+ "After you are finished, click on the center button to accept the changes and start blending.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			// From here the walkthrough moves to the right-hand controls: brushes, then size
			// sweep, then the pressure toggle.
			iv.setImageResource(R.drawable.brushes);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Similar to the color button and blend button, there are two buttons on the right side of the screen. "
				+ "The larger of the two buttons is the brush button. "
				+ "By pressing on it, you will open a list of brushes you can choose from. "
				+ "Each brush has different attributes and has been designed to replicate various natural mediums. "
				+ "You can tweak each brush's attributes in the Brush Editor which is located in the menu bar.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			// The size-sweep picture, paired with a one-sentence caption.
			iv.setImageResource(R.drawable.size_sweep);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("You can change the size of the brush by sweeping out of the brush button.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// The pressure toggle picture. The paragraph after it points to a settings screen
			// rather than to anything this dialog builds.
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.pressure_toggle);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Beside the brush button is the pressure button. Push it to toggle between fixed-size strokes and pressure-based strokes. "
				+ "Every device is different and some devices don't support screen pressure. "
				+ "There is a Pressure Manager in the Settings where you can tweak the pressure settings to best fit your device. "
				+ "If the program detects that your device does not support screen pressure, the program will automatically switch to speed-based pressure.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// The navigation picture closes the feature sections before the closing text.
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.navigation);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Navigation is also pretty intuitive. "
				+ "You can pinch your fingers to zoom in or out or move both fingers simultaneously to pan.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// A closing paragraph with no picture of its own. It sits straight after the
			// navigation caption.
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("That covers all the basics. There are a lot of other features available in this application. "
				+ "Just make sure to remember that you can long press on any button in the menu bar and it will explain what it does. "
				+ "If you have any questions, comments, or suggestions, my email and website can be found in the Settings. "
				+ "Thank you for your time, and I hope you enjoy!");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// The last view in the walkthrough is an image with no caption.
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.sig);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			break;
		// Single topic with the usual heading, picture and one paragraph. It uses the same undo
		// drawable as the UNDO case, so changing that resource changes both topics.
		case BACK_MENU:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("CORRECTION MENU");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.undo);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens the Correction Menu. The Correction Menu gives you the ability to undo, redo, erase or start a new project.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The heading reads "BRUSH EDITOR" although the code is named BRUSH_MANAGER. The picture
		// is brush_ops.
		case BRUSH_MANAGER:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("BRUSH EDITOR");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.brush_ops);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens the Brush Editor. "
				+ "The Brush Editor gives you the ability to change certain attributes of your brush. "
				+ "You can tweak these settings to your liking and it will save them automatically for you.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Unlike most single topics, this one adds two body paragraphs after the picture: a short
		// one about what the manager opens and a longer one on how layers behave.
		case LAYERS_MANAGER:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("LAYERS MANAGER");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.layer_ops);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens the Layers Manager. The Layers Manager gives you the ability to control layers.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// The second paragraph has no picture of its own, so it sits directly under the first.
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Layers are like transparencies. They let you work on individual parts of your artwork without effecting the other parts. "
				+ "There are various layer options in the menu bar. Long press on each option to see what it is responsible for. "
				+ "There is also a layer bar on the right-side of the screen. "
				+ "You can use this to view the layers stack or to easily select between layers. "
				+ "Your selected layer will be outlined in orange. "
				+ "If a layer has grey diagonal lines over it, that means the layer's visibility has been cut off. "
				+ "There is also an opacity bar at the bottom of the screen. "
				+ "You can use this to change the opacity of the selected layer. "
				+ "Due to the limitations in memory, this application only supports six layers at a time. "
				+ "Remember that you can quickly open the layers bar and navigate up and down the layers stack when painting by using the volume keys on your device.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Heading, picture and one long paragraph covering every symmetry mode. The text lists the
		// modes itself, and nothing in this class checks it against the real options.
		case SYM_MANAGER:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("SYMMETRY MANAGER");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.sym);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens the Symmetry Manager. The Symmetry Manager gives you the ability to utilize different types of symmetry in your project. "
				+ "There are five different types of symmery (X-Axis, Y-Axis, Angular, Radial, and Kaleidoscopic). "
				+ "After picking a symmetry to use, a guide will appear on the canvas. "
				+ "If you are using X-Axis, Y-Axis, or Angular symmetry, you can reposition the line by long pressing on the line and then moving it. "
				+ "If you are using the Angular symmetry, after long pressing on the line, you can rotate the line with two fingers. "
				+ "If you have selected Radial symmetry, you can move the guide by long pressing in the center of the circle. "
				+ "If you have selected Kaleidoscopic symmetry you can reposition the guide by long pressing at the center of the guide and moving it, or you can rotate the guide with two fingers. "
				+ "Symmetry can be a very powerful tool to assist you in developing your painting, but remember that using a high number of leafs in Radial or in Kaleidoscopic symmetry can be heavy on the system.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// One of the few topics with two picture/paragraph pairs. The second pair explains the
		// edit ring shown after an import.
		case IMAGES:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("IMAGE MANAGER");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.images);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens the Image Manager. The Image Manager gives you the ability to import images from various locations. "
				+ "After importing the image, you can edit the image and then press the inner circle to stamp it to the canvas.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// The second picture, placed between the two paragraphs so that each caption follows
			// its own image.
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.image_ring_desc);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("The ring in the center of the screen is called the Edit Ring. "
				+ "It gives you the ability to place and make slight adjustments to an image. "
				+ "After you finish editing the image, press inside the center circle to stamp the whole image onto the selected layer.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Heading reads "NAVIGATION MANAGER". It uses the hand drawable, which the HAND case also
		// uses.
		case HAND_MANAGER:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("NAVIGATION MANAGER");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.hand);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens the Navigation Manager. "
				+ "Though you can pinch-zoom and pan with two fingers, "
				+ "the Navigation Manager gives you tools to help you better navigate your painting such as Hand Mode, Zoom In, Zoom Out, and Fit to Screen.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The body text depends on Main.lock, read when load runs. The dialog does not update if
		// that flag changes while it is open.
		case SAVE:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("SAVE");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.save);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			// When Main.lock is true, a parenthesised note is spliced in before the ". ".
			// Otherwise an empty string goes there, so the sentence reads the same apart from the
			// note.
			tv.setText("Opens several saving options. "
				+ "Save it as a project to keep all of your layers intact, or you can save it as an image" + (Main.lock ? " (Note: saving as an image is only supported in the full version)" : "") + ". "
				+ "Saving the image with the background will save the image as a .jpeg, and saving the image without the background will save the image as a .png. "
				+ "The image is saved on your SD card inside the Paintings section of the Infinite Design folder.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Standard three-view topic for the open action, with the open drawable and a two-sentence
		// paragraph.
		case OPEN:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("OPEN");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.open);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens the Project Manager. "
				+ "The Project Manager gives you the ability to load in a project from a list of saved projects.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Standard three-view topic for sharing. The body is a single fixed sentence.
		case SHARE:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("SHARE");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.share);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Share your project with your friends, post it on Facebook, or attatch it to an email.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Uses the settings drawable, which is shared with GUIDE_SETTINGS, so the two topics show
		// the same picture.
		case SETTINGS:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("SETTINGS");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.settings);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens the Settings. "
				+ "There are a lot of powerful options here, so check them out. "
				+ "You can change anything from appearance to functionality.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The heading reads "HELP" even though the code is MORE. The paragraph describes the
		// walkthrough that the WELCOME case builds.
		case MORE:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("HELP");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.help);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens an introduction tutorial to describe some of the basic functionality of the application and how to use it.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Uses the undo drawable, the same one as BACK_MENU. The text states a limit of ten, which
		// only the wording here records.
		case UNDO:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("UNDO");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.undo);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Undoes the previous action. The undo feature is limited to ten times.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The heading reads "ERASER" and the picture is the eraser drawable. The body is one
		// sentence.
		case ERASE:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("ERASER");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.eraser);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Erase strokes on the current layer.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The heading reads "NEW PROJECT" and the picture is the clear drawable. The paragraph
		// warns about auto-save timing.
		case NEW:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("NEW PROJECT");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.clear);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Start a new project. "
				+ "Make sure to save your current project before starting a new one if you want to return to it. "
				+ "The auto-save feature only saves the current project when the app closes.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The heading reads "KNIFE", not the constant's name. The knife picture is followed by a
		// two-sentence explanation.
		case CUT:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("KNIFE");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.knife);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Similar in concept to the Eraser. "
				+ "The Knife lets you cut out whole sections of the selected layer in a lasso-style fashion.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Mirrors the UNDO case with the redo drawable, and its text repeats the same limit of
		// ten.
		case REDO:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("REDO");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.redo);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Redoes an action that was previously undone. Like undoing, redoing is also limited to ten times.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The heading reads "FIT TO SCREEN" and the picture is the fullscreen drawable.
		case FULLSCREEN:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("FIT TO SCREEN");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.fullscreen);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("This will fit the painting to the screen and center it.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Paired with ZOOM_OUT: both have the same structure and differ only in picture and
		// wording.
		case ZOOM_IN:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("ZOOM IN");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.zoom_in);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Add greater detail to certain areas by zooming in. "
				+ "Just press on the area which you want to focus on and then drag your finger out. "
				+ "The amount you are zooming in will be displayed in the circle located at the pivot point.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Shares the hand drawable with HAND_MANAGER. The body is one sentence on one-finger and
		// two-finger gestures.
		case HAND:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("HAND MODE");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.hand);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("In Hand Mode, you can pan with one finger and zoom with two.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Counterpart of ZOOM_IN, with the zoom_out picture.
		case ZOOM_OUT:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("ZOOM OUT");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.zoom_out);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Get into perspective by zooming out. "
				+ "Just press on the area where you want to anchor your focus and then drag your finger out. "
				+ "The amount you are zooming out will be displayed in the circle located at the pivot point.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The only single topic with no picture: just the "BACKGROUND COLOR" heading and one
		// sentence. As a result, iv is not touched in this branch.
		case BACK_LAYER:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("BACKGROUND COLOR");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Launches the color wheel so that you can change the background color.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Standard layer topic with the new_layer drawable. The body describes where the new layer
		// is inserted.
		case NEW_LAYER:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("NEW LAYER");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.new_layer);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Creates a new layer, adds it above the current layer and then changes focus to the newly created layer.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Same structure as NEW_LAYER, with the duplicate drawable.
		case DUPLICATE:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("DUPLICATE");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.duplicate);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Duplicates the selected layer, adds it above the current layer, and then changes the focus to the duplicated layer.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Uses the up drawable. MOVE_DOWN below is its mirror, with the down drawable.
		case MOVE_UP:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("MOVE UP");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.up);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Moves the current layer up one in the layers stack.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Mirror of MOVE_UP with the down drawable.
		case MOVE_DOWN:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("MOVE DOWN");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.down);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Moves the current layer down one in the layers stack.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Uses the merge drawable. The body is one sentence.
		case MERGE_DOWN:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("MERGE DOWN");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.merge);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Merge the selected layer with the layer beneath it.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The heading reads "TRANSFORM" although the code is MOVE. The paragraph explains how the
		// transform is committed.
		case MOVE:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("TRANSFORM");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.move);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Transform the current layer. "
				+ "While in transform mode, you can move the layer around with your finger or scale and rotate it with two fingers. "
				+ "After transforming the layer, press the transform button to commit the changes.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Uses flip_horizontal2. FLIP_V below follows the same pattern with flip_vertical2.
		case FLIP_H:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("FLIP HORIZONTAL");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.flip_horizontal2);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Flip the current layer horizontally across the center axis.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Vertical counterpart of FLIP_H.
		case FLIP_V:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("FLIP VERTICAL");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.flip_vertical2);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Flip the current layer vertically across the center axis.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The heading reads "VISIBILITY" and the picture is the eye drawable. The paragraph also
		// points to the opacity bar.
		case VISIBLE:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("VISIBILITY");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.eye);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Toggle the visibility of the current layer. "
				+ "When visibility is off, the layer will be invisible. "
				+ "You can also manipulate a layers visibility with the opacity bar at the bottom of the screen.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The heading reads "DELETE" and the picture is the trash drawable.
		case TRASH:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("DELETE");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.trash);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Delete the current layer.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Standard three-view topic with the spen drawable and a two-sentence body.
		case SPEN:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("S-PEN EDITOR");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.spen);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens the selected layer into the S-Pen Editor, allowing Samsung Galaxy Note users the ability to use some of the brushes and features of their Note offered by Samsung. "
				+ "After you are done, press back to save the changes to the layer and return to Infinite Painter.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Overview topic for the guides. LINE_GUIDE and CIRCLE_GUIDE below describe each guide on
		// its own.
		case GUIDES:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("GUIDE MANAGER");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.guides);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Opens the Guide Manager. "
				+ "The linear guide or elliptical guide will help you create straight lines or smooth curves.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Uses the line_guide drawable. The text counts four control points, a number that only
		// the wording here records.
		case LINE_GUIDE:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("LINEAR GUIDE");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.line_guide);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("The linear guide will help you create straight lines. "
				+ "There are four different control points on a linear guide. "
				+ "You can use these controls to move, rotate, hide the controls, or remove the guide from the canvas.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Uses the circle_guide drawable. The text counts five control points, one more than the
		// linear guide because sizing is added.
		case CIRCLE_GUIDE:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("ELLIPTICAL GUIDE");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.circle_guide);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("The elliptical guide will help you create circular or elliptical shapes. "
				+ "There are five different control points on an elliptical guide. "
				+ "You can use these controls to move, size, rotate, hide the controls, or remove the guide from the canvas.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// Reuses the settings drawable from SETTINGS. The body is a single short sentence.
		case GUIDE_SETTINGS:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("GUIDE SETTINGS");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.settings);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Open the Guide Settings.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The only topic besides SAVE whose text depends on Main, here through two flags checked
		// together.
		case INSPIRE:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("INSPIRATION");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.inspire);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			// If either Main.samsung or Main.amazon is true, the shorter text, without the search
			// feature, is used. Both are read once, when load runs.
			if(Main.samsung || Main.amazon) {
				tv.setText("Allows you to upload your artwork into an online gallery (Full Version) or view the online gallery to find inspiration.");
			} else {
				tv.setText("Allows you to upload your artwork into an online gallery (Full Version), view the online gallery or search through images to find inspiration. "
					+ "Inspire Stream allows you to search through multiple websites such as Instagram, 500px, Picasa, Flickr, Google Images, DeviantArt, and Photobucket. "
					+ "You can create your own custom galleries and gather ideas for your painting.");
			}
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			break;
		// The last case. It follows the usual heading, picture and paragraph pattern with the exit
		// drawable.
		case EXIT:
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("EXIT");
			tv.setTextColor(Color.rgb(60, 60, 60));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			linear.addView(tv, center);
			
			iv = new ImageView(context);
			iv.setPadding(20, 20, 20, 20);
			iv.setImageResource(R.drawable.exit);
			iv.setScaleType(ScaleType.FIT_CENTER);
			linear.addView(iv);
			
			tv = new TextView(context);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Exit the application. You can also exit the application by long pressing on the Back key of your device.");
			tv.setTextColor(Color.rgb(100, 100, 100));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			linear.addView(tv);
			
			// The break after the last case is not needed for control flow. It keeps the pattern
			// uniform, so a case added below cannot fall through from EXIT.
			break;
		}
	}
}
