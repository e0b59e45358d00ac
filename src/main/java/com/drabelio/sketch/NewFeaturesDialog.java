/*
 * Fills a caller-supplied LinearLayout with release notes: version headings and feature
 * descriptions as TextViews, with StrokeView samples of individual brushes placed after the text
 * that introduces them. All the work happens in the single static create call. It only appends
 * children, so the order of the addView calls is the order on screen, and the newest version comes
 * first. Two static flags on Main, spen and samsung, are read while the list is built and decide
 * whether a few entries appear at all. Nothing is returned and no state is kept between calls.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetec.painterfree.Main;
import com.dalvetec.painterfree.R;

/**
 * Has no fields, so nothing carries over from one call of create to the next; the caller owns the
 * layout and every view once it is added.
 */
public class NewFeaturesDialog {
	/**
	 * Appends to linear without removing its existing children, so calling this twice on the same
	 * layout shows the whole list twice. Every view is built with con, and Android views must be
	 * created and attached on the UI thread, so callers should invoke this from that thread. The
	 * layout's orientation and any scrolling container around it are left to the caller.
	 */
	public static void create(Context con, LinearLayout linear) {
		// Reused for every brush preview; each assignment creates a fresh StrokeView, so earlier
		// previews stay in the layout after the variable moves on.
		StrokeView sw;
		TextView tv = new TextView(con);
		
		// Each entry follows the same recipe: a new TextView, 20 px of padding on all four sides,
		// text size 8 in COMPLEX_UNIT_PT, then addView. A point is 1/72 inch, so on a 320 dpi
		// screen 8 pt is about 8 / 72 × 320 ≈ 36 px, whatever the user's font-scale setting.
		tv = new TextView(con);
		tv.setText("Version 2.0:");
		// setPadding takes raw pixels rather than dp, so the same 20 px margin looks narrower on a
		// denser screen than on a sparser one.
		tv.setPadding(20, 20, 20, 20);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		// Version headings are styled exactly like entries; only their text sets them apart, so
		// any change to the entry style has to be repeated on every heading to keep them matching.
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Important! This is a large update. I have moved some things around so please read the list of recent changes.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Brush Manager - I have redesigned the Brush Manager. I have also moved the pressure settings and cursor settings (Lazy Finger, Fat Finger..etc.) out of the Settings and put them into the Brush Manager. You can open up the Brush Manager by clicking on the Brush Ops icon in the menu bar. There you can tweak certain brush attributes to your liking.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Brush Creator - I have included a new Brush Creator. You can create a new brush by scrolling down to the bottom of the brushes and clicking on Create New Brush. " +
				"You can create brushes from an image saved to your phone or from the current layer. After creating the brush, your saved brushes will be available for " +
				"use at the top of the list of brushes. This is a new fundamental tool which I will be improving over the next few updates which will make this application " +
				"extremely flexible, allowing you to use brushes that you already use in programs like Photoshop or to create your own and potentially share them with others.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		// Given the drawable resource brush_new and the title_bar background, and added right
		// after the Brush Creator paragraph so the two sit together in the list.
		sw = new StrokeView(con, R.drawable.brush_new);
		sw.setBackgroundResource(R.drawable.title_bar);
		linear.addView(sw);
		
		// The next five text entries each name one replacement brush, and each is followed by a
		// StrokeView built from a different drawable, so captions and previews alternate.
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Replaced Brushes - I have removed the brushes which were creating jagged edges and replaced them with new brushes. These new brushes are unique and more flexible, " +
				"giving a better overall painting experience. Here they are:");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Sprayer - This brush allows you to spray dots or lines along a path. You can define the particle size, the number of particles, and the spread of the particles.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);

		// Pairing in this section: brush11 follows Sprayer, brush9 Rake, brush7 Chalk, brush8
		// Graphic Pen and brush13 Fur. Only their position next to each other links a preview to
		// its caption, so moving one without the other mismatches them.
		sw = new StrokeView(con, R.drawable.brush11);
		sw.setBackgroundResource(R.drawable.title_bar);
		linear.addView(sw);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Rake - This brush creates lines along the path. It can be used for dry bristle type strokes or crosshatching.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);

		sw = new StrokeView(con, R.drawable.brush9);
		sw.setBackgroundResource(R.drawable.title_bar);
		linear.addView(sw);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Chalk - This brush creates a chalk-style stroke.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		sw = new StrokeView(con, R.drawable.brush7);
		sw.setBackgroundResource(R.drawable.title_bar);
		linear.addView(sw);

		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Graphic Pen - This stroke creates lines at a fixed angle along a path.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);

		sw = new StrokeView(con, R.drawable.brush8);
		sw.setBackgroundResource(R.drawable.title_bar);
		linear.addView(sw);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Fur - This stroke creates a furry stroke. You can define the sweeping nature of the stroke and define the contrast of the individual hairs to give texture to " +
				"your artwork. It is excellent for creating grass or for creating a nice fiber background to superimpose your painting on.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		sw = new StrokeView(con, R.drawable.brush13);
		sw.setBackgroundResource(R.drawable.title_bar);
		linear.addView(sw);
		
		// From this entry on, no StrokeView appears again until the Version 1.4 section; the rest
		// of Version 2.0 is text only.
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Redesigned the Oil Brush - Though it is still a heavy brush, I have made it look and blend more naturally to simulate oil painting. I have also removed the choppy segmentation and crimping.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Export Layers - You can now export your layers as a TIFF document. Your layers are preserved individually and can be opened up in popular graphic applications like Gimp " +
				"for further editing.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Pressure Buffering - This new pressure attribute will remove the jitter and display a smoother transition between changes in pressure. You can adjust this " +
				"setting in the Pressure Manager.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		// Main.spen is read once, at build time. If it changes later, a list that is already built
		// is not updated. When it is false this entry is left out and the next view follows
		// directly.
		if (Main.spen) {
			tv = new TextView(con);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Two New Finger Treatments - S-Pen users can enjoy two new finger treatments. You can now disable all finger input or use the finger to freely move the " +
					"canvas. You can change this in the Settings.");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			linear.addView(tv);
		}
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Image Importing - I have temporarily removed the ability to rub the image onto the canvas. This feature seemed to bring a lot of confusion to new users. " +
				"Now, you can edit the image with the edit ring, and when you are finished, just press in the center of the ring to stamp the image to the canvas.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		// Starts the Version 1.9.7 group. Because a heading is just another TextView, it must stay
		// before its entries for the grouping to read correctly.
		tv = new TextView(con);
		tv.setText("Version 1.9.7:");
		tv.setPadding(20, 20, 20, 20);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		// Negated flag: this entry appears only when Main.samsung is false, the opposite of the
		// spen checks, which add their entry when the flag is true.
		if (!Main.samsung) {
			tv = new TextView(con);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Inspire Stream - I have integrated Inspire Stream into Infinite Painter. Inspire Stream allows you to search and browse images from popular websites such as Google Images, " +
					"500px, Flickr, Picasa, Photobucket, Instagram, and DeviantArt. You can create your own galleries of images that inspire you to be used as reference images, " +
					"upload your paintings (only in the Full Version), and view uploaded images in an animated gallery.");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			linear.addView(tv);
		}
		
		// Reaching here does not depend on either flag; the entries from this point to the next
		// heading always appear.
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Canvas Size Setting - Gives you the ability to change the size of the canvas.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Guides - Helps you create elliptical shapes, curves and straight lines.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Layer Blend Modes - I have added seven different blending modes (Add, Darken, Lighten, Multiply, Overlay, Screen, and Lock Transparency). " +
				"These Blend Modes allow you to blend together layers. Notes: layer blend modes are not currently saved in the project. " +
				"Also, the blend mode for top layers are not shown when working on lower layers.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("You can now blend or pick colors from lower layers.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
	
		// Starts the Version 1.9 group; the spen check below comes first within it.
		tv = new TextView(con);
		tv.setText("Version 1.9:");
		tv.setPadding(20, 20, 20, 20);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);

		// The same flag as the earlier spen check, so both spen-only entries appear together or
		// are both missing.
		if (Main.spen) {
			tv = new TextView(con);
			tv.setPadding(20, 20, 20, 20);
			tv.setText("Finger Treatment (S-Note Exclusive) Fixed - You can define the functionality of your finger in the Settings. You can blend with your finger, erase, or pick a color from the canvas. The pen will still paint like normal.");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			linear.addView(tv);
		}
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("New Help System - Long press on any of the menu items to see a description of what they do.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("New Layer Bar - A dedicated layer bar to easily navigate between layers.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		// Padding is set before the text here, unlike the earlier headings; the order of these
		// setters does not change the result.
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Version 1.8:");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Online Gallery (Full Version) - You can now look at user uploaded content for inspiration by clicking on the View Online Gallery option in the Share menu.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Canvas Size - Make the canvas size larger or smaller in the Settings. Warning: because of the memory limitations of some devices (devices with large screens)," +
				" the application can become very unstable when the canvas is large.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		// The headings for 1.7, 1.6, 1.5 and 1.4 below repeat this same four-setter pattern, each
		// followed by its own entries.
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Version 1.7:");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
	
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Speed Pressure - Added speed pressure to devices that do not support screen pressure. It will automatically turn on if your device does not support screen pressure.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Pressure Manager - Added a new Pressure Manager which can be found in the Settings. There you can fine tune your pressure settings visually.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
	
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Trailing - Added trailing to brushes. Trailing allows a brush stroke to render at a fixed rate. This will keep brushes from crimping when speed painting. " +
				"As long as the finger is on the screen, the brush will continue rendering along the path. This allows for smoother paths. This feature can be " +
				"controlled in the Settings.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
	
		// A one-sentence entry uses the same padding and size as the long ones; TextView wraps
		// long text over as many lines as the layout width needs.
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Added new controls in Hand Mode.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
	
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Version 1.6:");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
	
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Share - Added a new sharing feature enabling the ability to work with other apps such as Instagram, Facebook and Pixlr-o-matic. You can share to these apps " +
				"and share back to Infinite Painter. You can also upload your artwork to an online gallery on my website at www.artist-gallery.example.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Brush Settings - Click on the Brushes icon in the menu bar to open the Brush Settings for each brush.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Version 1.5:");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
	
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Layer Transformer - The Layer Transformer allows you to resize, rotate or move a layer. After you are finished, click on the Transform button again to apply the transformation to the layer.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);

		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		// The literals joined with + form a single string, so this becomes one TextView that wraps
		// over many lines, not several views.
		tv.setText("Paint Bucket (Fill Area Tool) - You can fill an area with the selected color by longpressing on the area you wish to fill when in Draw Mode or Erase Mode. " +
				"There are options in the Settings for the fill method which allow you to enhance it to your liking. Unlike most fill methods, it allows you to maintain " +
				"the opacity, maintain the shading and hue variation, and customize certain things such as the speed of the fill, the smoothing around the edges and the " +
				"color threshold which defines the boundaries of the fill. When you are in Erase Mode, the fill will clear all the pixels in the fill area.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Version 1.4:");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);

		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Blend Wheel - You can change certain blend options such as smudge strength and lightening or darkening while blending by pressing on the Color Button " +
				"when in Blend Mode. This will launch the Blend Wheel. You can also sweep out of the Color Wheel while in Blend Mode to change the opacity of the brush.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
		
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Tubular Brush -  Added a new three-dimensional tubular brush.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);

		// brush20 previews the Tubular Brush entry just above it; it is the only preview outside
		// the Version 2.0 section.
		sw = new StrokeView(con, R.drawable.brush20);
		sw.setBackgroundResource(R.drawable.title_bar);
		linear.addView(sw);

		// The last entry. After it is added create returns, leaving linear holding its earlier
		// children plus every view added in this call.
		tv = new TextView(con);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Double Tap Zoom -  Now you can double tap when drawing and this will fit the painting to the screen. Double tap again to zoom back to " +
				"where you previously were. You can turn this feature off in the Settings.");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(tv);
	}
}
