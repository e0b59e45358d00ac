/*
 * Manages a layered raster painting through static state that every caller shares. image holds
 * only the selected layer, while each layer's pixels are kept as PNG files named "layer" plus its
 * list index in app-private storage, with "thumb" plus index thumbnails beside them. buildLayers
 * flattens the layers under the selection into below and those over it into top, so draw builds a
 * frame from those two bitmaps and the selected layer. Undo snapshots rotate through eleven "undo"
 * files, and whole projects are written to and read back from a length-prefixed .paint stream.
 * Flood fills grow a region on a copy of image scaled by fillSpeed in temp, then clear, paint or
 * recolour image. Many operations run on newly started threads and report through
 * Container.handler messages, so saveLayer must run before selected changes and the layer files
 * must stay in step with layers.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalvetec.painterfree.Main;
import com.drabelio.custom.anim.interpolators.DecelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.sketch.brushes.Brush;
import com.drabelio.sketch.brushes.FatFinger;
import com.drabelio.sketch.brushes.Transformer;

import custom.utils.Debugger;
import custom.utils.Point;
import custom.utils.Ray;
import custom.utils.UsefulMethods;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LayersManager
{
	/**
	 * Base edge length in pixels; getImageWidth and getImageHeight either return it unchanged or
	 * pass it to UsefulMethods.getAdjustedValue with the screen's longer and shorter edges,
	 * depending on orientation.
	 */
	public static int size = 600;

	public static final int LAYERS_LIMIT = 6;

	/**
	 * Strokes gathered by setLastStrokes; null until its first call, after which later lists are
	 * appended to the same StrokeList.
	 */
	public static StrokeList		lastStrokes = null;

	/**
	 * Layer objects in stacking order, index 0 at the bottom; the layer at index i owns the files
	 * "layer"+i and "thumb"+i, so inserting, removing or reordering entries must be matched by
	 * renaming those files. Several methods lock this list while iterating it.
	 */
	public static List<Layer> layers = new LinkedList<Layer>();

	/**
	 * List index of the layer whose pixels are in image and whose file saveLayer writes;
	 * getSelected falls back to the last layer when this points past the end.
	 */
	public static int selected = 0;
	/**
	 * Next id given to a new Layer; load and the layer operations raise it by one per layer, and
	 * clear sets it to 1 because one layer then exists.
	 */
	public static int id;

	/**
	 * Selected layer's pixels at Camera.image_w by Camera.image_h; brushes, fills, flips and
	 * overlays write here, and saveLayer copies it to that layer's file.
	 */
	public static Bitmap image = null;
	/**
	 * Flattened layers 0 to selected-1, rebuilt by buildLayers; draw and the flattening methods
	 * use it only while selected is above 0, so a stale copy does no harm at the bottom layer.
	 */
	public static Bitmap below = null;
	/**
	 * Flattened layers above the selection, rebuilt by buildLayers and drawn only while selected
	 * is below the last index.
	 */
	public static Bitmap top = null;
	/**
	 * Shared scratch bitmap for decoding, flips, fills and flattening; refreshTemp resets it to a
	 * cleared, mutable, full-size bitmap, so its contents last only until the next method that
	 * uses it.
	 */
	public static Bitmap temp  = null;
	/**
	 * Copy of image used by undo, redo and the shading fill; redo draws it back when stepping
	 * forward to the newest state.
	 */
	public static Bitmap last  = null;

	/**
	 * Each canvas draws into the bitmap of the matching name and is recreated whenever that bitmap
	 * is replaced; a stale canvas would keep drawing into the discarded bitmap.
	 */
	public static Canvas imageCanvas;
	public static Canvas belowCanvas;
	public static Canvas topCanvas;
	public static Canvas tCanvas;

	/**
	 * Colour painted beneath all layers; stored as the first four bytes of a .paint stream and in
	 * preferences, and loading a .paint stream forces its alpha to 255.
	 */
	public static int background = Color.WHITE;

	/**
	 * Set by init and used by every read and write of a layer file, so init must run before any of
	 * those.
	 */
	static Context context;

	/**
	 * Preference keys for saveLastProject and loadLastProject; the opacity key is followed by the
	 * layer index, for example LAYER_OPACITY_2.
	 */
	private static final String PREF_LAYERS = "LAYERS";
	private static final String PREF_LAYER_OPACITY = "LAYER_OPACITY_";
	private static final String PREF_SELECTED = "SELECTED";
	private static final String PREF_BACKGROUND = "BACKGROUND";
	private static final String PREF_IMAGE_WIDTH = "IMAGE_WIDTH";
	private static final String PREF_IMAGE_HEIGHT = "IMAGE_HEIGHT";
	
	/**
	 * Starts a new one-layer project from the picture at path. It resets layers, ids, the clip
	 * counter and ActionManager, then decodes the file at a reduced sample size. It scales the
	 * picture onto a canvas sized by orientation, reallocates all working bitmaps at that size and
	 * saves the result as layer 0.
	 */
	public static void createFromIncomingStream( final String path )
	{
		layers.clear();
		
		id = 0;
		selected = 0;
		ClipManager.clipNum = 1;
		ActionManager.destroy();
		
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;

		int minSize = Math.min(opts.outWidth, opts.outHeight);

		int inSampleSize = 1;

		int minSmall = 400;

		// inSampleSize doubles until the shorter side divided by it is at most 400, using integer
		// division. A 3000-pixel shorter side tries 1, 2 and 4 and stops at 8, giving 375. Sides
		// of 400 or less are decoded at full size.
		if (minSize > minSmall)
		{
			while ( minSize / inSampleSize > minSmall)
			{
				inSampleSize *= 2;
			}
		}

		opts.inSampleSize = inSampleSize;

		temp = BitmapFactory.decodeFile(path, opts);


		Matrix m = new Matrix();
		float scale;
		int width;
		int height;

		int iw = temp.getWidth();
		int ih = temp.getHeight();

		int nw = getImageWidth();
		int nh = getImageHeight();

		// Both ratios are at least 1 and measure how far each decoded edge is from its target
		// edge; the axis with the smaller ratio is matched exactly. For a decoded 800x1200 picture
		// and a 600x600 target, wr is 1.33 and hr is 2, so the width is matched with scale 0.75.
		float wr = ((float) Math.max(iw, nw) / Math.min(iw, nw) );
		float hr = ((float) Math.max(ih, nh) / Math.min(ih, nh) );

		if (wr < hr)
		{
			scale = (float) nw / iw;
			width = nw;
			height = UsefulMethods.getAdjustedValue( iw, width, ih );
		}
		else
		{
			scale = (float) nh / ih;
			height = nh;
			width = UsefulMethods.getAdjustedValue( ih, height, iw );
		}

		// Only positive sizes rebuild the canvas; otherwise the previous bitmaps and Camera size
		// stay, though a layer is still added and image is still saved as layer 0.
		if (width > 0 && height > 0)
		{
			Camera.image_w = width;
			Camera.image_h = height;

			image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			imageCanvas = new Canvas(image);

			// The same factor on both axes keeps the picture's proportions; whatever falls outside
			// the new image bounds is cut off.
			m.setScale(scale, scale);

			imageCanvas.drawBitmap(temp, m, null);

			// All working bitmaps are recreated at the new size because every compositing step
			// assumes they match Camera.image_w and Camera.image_h.
			last = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			lastCanvas = new Canvas(last);

			below = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			belowCanvas = new Canvas(below);
			top = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			topCanvas = new Canvas(top);
			// temp held the decoded picture until it was drawn; it is replaced here by a blank
			// full-size bitmap with a matching canvas.
			temp = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			tCanvas = new Canvas(temp);

			Camera.center();
			Camera.fullscreen();
		}

		// With layers cleared and selected at 0, the new layer is index 0 and saveLayer writes
		// image to "layer0".
		layers.add( new Layer( id ) );
		id++;

		saveLayer();
	}

	/**
	 * Stores the context and allocates, at the Camera size, any working bitmap that is still null;
	 * existing bitmaps are kept whatever their size, so calling init again does not resize them.
	 * It also makes sure one layer exists and sets up the two paints used to preview a fill.
	 */
	public static void init(final int texture, final Context context)
	{
		LayersManager.context = context;

		if (image == null)
		{
			image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			imageCanvas = new Canvas(image);
		}

		if (below == null)
		{
			below = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			belowCanvas = new Canvas(below);
		}

		if (top == null)
		{
			top = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			topCanvas = new Canvas(top);
		}

		if (last == null)
		{
			last = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			lastCanvas = new Canvas(last);
		}

		if (temp == null)
		{
			temp = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			tCanvas = new Canvas(temp);
		}
		
		// An empty list gets layer 0, and id moves to 1 so the next new layer gets a different id.
		if ( layers.isEmpty() )
		{
			layers.add( new Layer( 0 ) );
			id = 1;
		}
		
		// boundaryStroke outlines the fill region during a fill; its corners are rounded with the
		// fillSmooth value current at this call.
		boundaryStroke.setColor(Color.LTGRAY);
		boundaryStroke.setDither(true);
		boundaryStroke.setPathEffect(new CornerPathEffect(fillSmooth));
		boundaryStroke.setStyle(Paint.Style.STROKE);
		boundaryStroke.setStrokeJoin(Paint.Join.ROUND);
		boundaryStroke.setStrokeCap(Paint.Cap.ROUND);
		boundaryStroke.setStrokeWidth(2);
		boundaryStroke.setShadowLayer(1f, 1f, 1f, Color.DKGRAY);

		// activeStroke paints the newest ring of a growing fill, blurred; fill2 and fill2Clear
		// recolour it with the fill colour before use.
		activeStroke.setColor(Color.RED);
		activeStroke.setDither(true);
		activeStroke.setPathEffect(new CornerPathEffect(fillSmooth));
		activeStroke.setStyle(Paint.Style.STROKE);
		activeStroke.setStrokeJoin(Paint.Join.ROUND);
		activeStroke.setStrokeCap(Paint.Cap.ROUND);
		activeStroke.setStrokeWidth(20);
		activeStroke.setMaskFilter(new BlurMaskFilter(16, BlurMaskFilter.Blur.NORMAL));
	}

	/**
	 * An empty list yields a new Layer(0) that is not added to layers, and an index past the end
	 * falls back to the last layer, so callers get a layer object even when selected is out of
	 * step with the list.
	 */
	public static Layer getSelected()
	{
		if ( layers.isEmpty() )
		{
			return new Layer(0);
		}
		else if ( selected > layers.size() -1)
		{
			return layers.get( layers.size() -1);
		}
		else
		{
			return layers.get(selected);
		}
	}

	/**
	 * Paints one frame. It confines drawing to the image rectangle and fills the background, then
	 * draws below, the selected layer and top, then the fill preview and the FatFinger overlay and
	 * cursor. The outer save and restore remove the clip again for the caller.
	 */
	public static void draw(final Canvas canvas)
	{
		canvas.save();
		canvas.clipRect(new Rect(0, 0, Camera.image_w, Camera.image_h));

		canvas.drawColor(background);

		// drawSelected hides below and top so only the selected layer shows, as
		// redrawSelectedAnimation does for one second.
		if (below != null && selected > 0 && drawSelected == false)
		{
			canvas.drawBitmap(below, 0, 0, null);
		}

		Layer layer = getSelected();

		// While MainView.transform is on, the selected layer is drawn through Transformer.matrix
		// as a live preview instead of its plain image.
		if (MainView.transform)
		{
			layer.drawTransform(canvas, image, Transformer.matrix);
		}
		else
		{
			layer.drawImage(canvas, image, below );
		}

		if (top != null && selected < layers.size() - 1 && drawSelected == false)
		{
			canvas.drawBitmap(top, 0, 0, null);
		}

		// During a fill, the newest ring and the sweep lines are clipped to the filled area; the
		// area's outline is then drawn outside the clip so it stays fully visible.
		if (filling)
		{
			canvas.save();
			canvas.clipPath(fillPath);
			canvas.drawPath(activeFillPath, activeStroke);
			canvas.drawPath(fillLine, boundaryStroke);
			canvas.restore();
			canvas.drawPath(fillPath, boundaryStroke);
		}

		// FatFinger's overlay and cursor come last, above every layer and the fill preview but
		// still inside the image clip.
		FatFinger.draw( canvas );
		FatFinger.drawCursor( canvas );

		canvas.restore();
	}

	/**
	 * Decodes the file at imageUri through the content resolver into temp, then draws it onto
	 * canvas scaled to the canvas width and aligned to the bottom edge.
	 */
	private static void drawImageBackGround(final Canvas canvas)
	{
		refreshTemp();

		
		try
		{
			File f = new File( imageUri );
			Uri uri = Uri.fromFile( f );

			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			// The target for sampling is the shorter canvas edge plus one.
			int wh = Math.min( Camera.image_w + 1, Camera.image_h + 1 );

			BitmapFactory.decodeFile(imageUri, opts);
			opts.inJustDecodeBounds = false;

			int minSize = Math.min(opts.outWidth, opts.outHeight);

			int inSampleSize = 1;

			// Above the target, the sample size starts at 2 and grows by 2 until the shorter side
			// divided by it fits. A 1300-pixel side against a 601 target gives 650 at 2, then 325
			// at 4, so 4 is used.
			if (minSize > wh)
			{
				inSampleSize = 2;

				while ( minSize / inSampleSize > wh)
				{
					inSampleSize += 2;
				}
			}

			opts.inSampleSize = inSampleSize;


			temp = BitmapFactory.decodeStream( ImageManager.contentResolver.openInputStream( uri ), null, opts);


		}
		catch (FileNotFoundException e)
		{
			// If the file cannot be opened, temp is still the blank full-size bitmap from
			// refreshTemp, so the scale below comes out as 1 and nothing visible is drawn.
			e.printStackTrace();
		}


		Matrix m = new Matrix();

		// The scale makes the picture exactly as wide as the canvas, and the translation sets its
		// bottom on the canvas bottom. A 300x300 picture on a 600x800 canvas gets scale 2 and
		// moves down 200; a taller picture gets a negative shift and loses its top.
		float scale = ((float)Camera.image_w / temp.getWidth());

		m.setScale(scale, scale);

		m.postTranslate(0, Camera.image_h - (temp.getHeight() * scale));

		canvas.drawBitmap(temp, m, null);
	}

	/**
	 * Rebuilds image on a new thread: it draws the optional background picture and then every
	 * layer through its own draw, passing whether it is the selected one, with touch input off
	 * while it runs. The method lock is released as soon as the thread starts, and run locks only
	 * its Runnable, so the lock on layers is what guards the loop.
	 */
	public static synchronized void redrawAndShowDialog()
	{
		MainView.touch = false;

		Runnable runner = new Runnable()
		{
			public synchronized void run()
			{
				Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);

				image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				imageCanvas = new Canvas(image);

				
				// imageUri is empty when no background picture is set; clear resets it to empty.
				if ( ! imageUri.equals("") )
				{
					drawImageBackGround( imageCanvas );
					
				}
				
				synchronized (layers)
				{
					for (int i = 0; i < layers.size(); i++)
					{
						Layer layer = layers.get(i);
						layer.draw( imageCanvas, ( i == selected ), context);

					}
				}

				// Dismissal is sent before MainView.redraw, and touch is turned back on last so no
				// input reaches the canvas during the rebuild.
				Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);

				MainView.redraw();
				MainView.touch = true;
			}
		};

		Thread thread = new Thread(runner);
		thread.start();
	}

	/**
	 * Reloads image from the selected layer's file. image is cleared only after the file opens, so
	 * a missing file leaves image untouched, while a stream that decodes to null leaves it
	 * cleared. temp is then replaced by a blank full-size bitmap, and the view is redrawn in every
	 * case.
	 */
	public static void redrawSelected()
	{
		String name = "layer" + selected;
		
		try
		{
			FileInputStream fi;
			fi = context.openFileInput(name);

			System.gc();

			temp = BitmapFactory.decodeStream(fi);

			image.eraseColor(Color.argb(0, 0, 0, 0));
			if (temp != null)
			{
				imageCanvas.drawBitmap(temp, 0, 0, null);
			}
			temp = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);

			fi.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		MainView.redraw();
	}

	/**
	 * Shows the selected layer alone for one second: drawSelected hides below and top in draw and
	 * touch is turned off. A Timer thread turns both back after 1000 ms and redraws.
	 */
	public static void redrawSelectedAnimation()
	{
		MainView.touch = false;
		drawSelected = true;
		MainView.redraw();
		
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				MainView.touch = true;
				drawSelected = false;
				MainView.redraw();
				
			}
		}, 1 * 1000);

	}

	/**
	 * Counts only the paths of the layer getSelected returns, which is the fallback layer when
	 * selected is out of range.
	 */
	public static synchronized int getNumberOfPaths()
	{
		int paths = 0;

		Layer layer = getSelected();
		paths += layer.size();

		return paths;
	}

	/**
	 * Sums the sizes of all layers while holding the lock on the list.
	 */
	public static synchronized int getNumberOfAllPaths()
	{
		int paths = 0;

		synchronized (layers)
		{
			for (Layer l : layers)
			{
				paths += l.size();
			}
		}

		return paths;
	}

	public static void draw(boolean background)
	{

	}

	/**
	 * Flattens the visible picture on a new thread and saves it to the Paintings folder. With
	 * keepBack it fills the background and writes JPEG; otherwise it keeps transparent pixels and
	 * writes PNG, since JPEG stores no alpha. A name of "sky" becomes "sky.jpg" or "sky.png".
	 * Unlike draw it ignores drawSelected, so below and top are included whenever present.
	 */
	public static synchronized void saveImage(final String name, final boolean keepBack)
	{
		Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);

		Runnable runner = new Runnable()
		{
			public synchronized void run()
			{
				// A fresh temp replaces the shared one, so any earlier temp content is dropped;
				// tCanvas is rebuilt to match it.
				temp = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				tCanvas = new Canvas(temp);

				if (keepBack)
				{
					tCanvas.drawColor(background);
				}

				if (below != null && selected > 0)
				{
					tCanvas.drawBitmap(below, 0, 0, null);
				}

				LayersManager.getSelected().drawImage(tCanvas, image, below);

				if (top != null && selected < layers.size() - 1)
				{
					tCanvas.drawBitmap(top, 0, 0, null);
				}

				Bitmap myImage = temp;
				String fileName = name;
				String fileType = ".jpg";

				Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;

				if (keepBack == false)
				{
					fileType = ".png";
					compressor = Bitmap.CompressFormat.PNG;
				}

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				// Quality 100 asks for the best JPEG quality; PNG output is lossless and ignores
				// the value.
				myImage.compress(compressor, 100, bytes);

				FileManager.save("Paintings", fileName + fileType, bytes.toByteArray());

				Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
			}
		};

		Thread thread = new Thread(runner);
		thread.start();
	}

	public static synchronized void saveLayersAsImages()
	{

	}

	/**
	 * Writes image as a PNG to the private file "last", overwriting it; nothing happens when image
	 * is null, and write failures are only printed.
	 */
	public static synchronized void saveCache()
	{
		if ( image != null )
		{
			Bitmap myImage = image;
			String name = "last";

			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			myImage.compress(compressor, 100, bytes);

			try
			{
				FileOutputStream fo = context.openFileOutput(name, Context.MODE_PRIVATE);
				fo.write(bytes.toByteArray());
				fo.flush();
				fo.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * True while save or saveUndo is writing; undo, redo and onUp back off while it is set, and
	 * destroy spins until it clears. volatile makes a change made on one thread visible to the
	 * spinning one.
	 */
	private static volatile boolean saving = false;

	/**
	 * Writes the whole project. saveLayer first brings the selected layer's file up to date with
	 * image. The stream then gets the background as a 4-byte int and, for each layer, a 4-byte
	 * float opacity, a 4-byte length and that layer's PNG bytes, all big-endian as ByteBuffer
	 * writes by default. Two layers of 1000 and 2000 PNG bytes give 4 + 1008 + 2008 = 3020 bytes.
	 */
	public static synchronized void save( Context context, String name) throws IOException
	{
		if ( image != null )
		{
			saving = true;

			saveLayer();

			List<Layer> lyrs = new LinkedList<Layer>();

			// lyrs is the live list itself, not a copy, so layers must not change while the loop
			// below runs.
			lyrs = layers;

			FileOutputStream fo = FileManager.getFileOutputStream("Projects", name + ".paint");

			// The .paint layout written here is the one that load and addDesignLayer parse.
			fo.write(ByteBuffer.allocate(4).putInt(background).array());

			for ( int i = 0; i < lyrs.size(); i++ )
			{
				Layer layer = lyrs.get(i);

				float opacity = layer.opacity;
				fo.write(ByteBuffer.allocate(4).putFloat(opacity).array());

				// Each layer is read from its file rather than from memory; the saveLayer call
				// above is what makes the selected one current.
				String n = "layer" + i;
				try
				{
					FileInputStream fi = context.openFileInput(n);

					// Dropping temp and tCanvas before decoding lets the previous bitmap be
					// collected; System.gc is only a request.
					tCanvas = null;
					temp = null;

					System.gc();

					temp = BitmapFactory.decodeStream(fi);

					fi.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// The length and data are written only when temp holds a bitmap; the opacity is
				// already written either way.
				if ( temp != null )
				{
					Bitmap myImage = temp;

					Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					myImage.compress(compressor, 100, bytes);

					byte[] byteArray = bytes.toByteArray();


					// bytes.size() equals byteArray.length, so the length prefix matches the data
					// that follows it.
					fo.write(ByteBuffer.allocate(4).putInt(bytes.size()).array());

					fo.write(byteArray);
				}
			}


			fo.flush();
			fo.close();

			// Decoding left temp immutable and tCanvas null, so refreshTemp restores a usable
			// scratch bitmap.
			refreshTemp();

			saving = false;
		}
	}

	/**
	 * Replaces the open project with the .paint file of that name in Projects, on a new thread. It
	 * clears layers, ids, the clip counter and ActionManager, then reads the background and one
	 * record per layer, writing each layer's PNG to "layer" and "load" plus its index. It then
	 * resizes the working bitmaps to the last decoded layer's size, rebuilds the composites and
	 * saves the selected layer.
	 */
	public static void load( final Context context, final String name) throws Exception
	{
		Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);

		Runnable runner = new Runnable()
		{
			public synchronized void run()
			{
				layers.clear();

				id = 0;
				selected = 0;
				ClipManager.clipNum = 1;
				ActionManager.destroy();

				FileInputStream fileIn = null;
				BufferedInputStream buf = null;

				ByteBuffer buffer;

				int w = 0;
				int h = 0;

				try
				{
					fileIn = FileManager.getFileInputStream("Projects", name + ".paint");

					buf = new BufferedInputStream(fileIn);

					FileChannel channel = fileIn.getChannel();

					long fileSize = channel.size();

					int r = 0;

					buffer = ByteBuffer.wrap(new byte[4]);

					// The first byte is stored before the end-of-stream check; a -1 there means an
					// empty file, and the method returns with the list already empty.
					r = buf.read();
					buffer.put((byte) r);

					if (r == -1)
					{
						return;
					}

					for (int i = 1; i < 4; i++)
					{
						r = buf.read();
						buffer.put((byte) r);
					}

					buffer.rewind();

					int rgb = buffer.getInt();

					// Color.rgb keeps red, green and blue and forces alpha to 255, so a saved
					// translucent background loads opaque.
					background = Color.rgb( Color.red( rgb ) , Color.green( rgb ), Color.blue( rgb ) );

					buffer = ByteBuffer.wrap(new byte[4]);

					// One byte of the next record is read ahead, and the loop runs only while it
					// is not -1, so reading stops at the end of the last record.
					r = buf.read();
					buffer.put((byte) r);

					while (r != -1)
					{
						for (int i = 1; i < 4; i++)
						{
							r = buf.read();
							buffer.put((byte) r);
						}
						buffer.rewind();

						float opacity = buffer.getFloat();

						Debugger.print( "opacity = ", opacity );

						Layer layer = new Layer(id);

						layer.opacity = opacity;
						layer.loaded = true;
						layers.add(layer);

						// selected follows id; both start at 0 and rise by one per record, so each
						// record's files use its list index and the last layer read ends up
						// selected.
						selected = id;
						id++;

						// image --------------------------------

						buffer = ByteBuffer.wrap(new byte[4]);

						for (int i = 0; i < 4; i++)
						{
							r = buf.read();
							buffer.put((byte) r);
						}

						buffer.rewind();

						int size = buffer.getInt();


						// A length below zero or above the whole file size means the record cannot
						// be read. The loop stops, keeping the layer just added but without
						// writing its file.
						if ( size < 0 || size > fileSize )
						{
							break;
						}

						buffer = ByteBuffer.wrap(new byte[size]);

						for (int i = 0; i < size; i++)
						{
							r = buf.read();
							buffer.put((byte) r);
						}




						// LAYER *****************************************************************

						byte data[] = buffer.array();

						// Each layer is decoded only to learn its width and height; w and h end as
						// the last layer's size, which later sets the canvas size.
						image = BitmapFactory.decodeByteArray(data, 0, data.length );

						w = image.getWidth();
						h = image.getHeight();

						// The PNG bytes are written unchanged, so the layer file matches the
						// project data without re-encoding.
						String n = "layer" + selected;

						try
						{
							FileOutputStream fo;
							fo = context.openFileOutput(n, Context.MODE_PRIVATE);
							fo.write(buffer.array());
							fo.flush();
							fo.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}

						// The same bytes are also stored under "load" plus the index.
						String n2 = "load" + selected;

						try
						{
							FileOutputStream fo;
							fo = context.openFileOutput(n2, Context.MODE_PRIVATE);
							fo.write(buffer.array());
							fo.flush();
							fo.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}




						// LAYER DONE
						// ***********************************************************************

						buffer = ByteBuffer.wrap(new byte[4]);

						r = buf.read();
						buffer.put((byte) r);
					}
					buf.close();
					fileIn.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// When no layer was decoded, w and h stay 0, and the previous bitmaps and Camera
				// size are kept.
				if ( w > 0 && h > 0 )
				{
					Camera.image_w = w;
					Camera.image_h = h;


					image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
					imageCanvas = new Canvas(image);

					below = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
					belowCanvas = new Canvas(below);
					top = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
					topCanvas = new Canvas(top);
					last = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
					lastCanvas = new Canvas(last);
					temp = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
					tCanvas = new Canvas(temp);

					Camera.center();
					Camera.fullscreen();
				}

				// buildLayers rebuilds below and top and reloads image from the selected layer's
				// file, which is the last one read; saveLayer then writes image back under the
				// same name.
				buildLayers();

				saveLayer();

				Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
			}
		};

		Thread thread = new Thread(runner);
		thread.start();
	}

	/**
	 * Undo bookkeeping. undoIndex is the current slot in a ring of eleven files, "undo0" to
	 * "undo10", wrapping past 10 to 0 and below 0 to 10. undoCount is how many steps back are
	 * stored, capped at 10. redoCount is undoCount at the newest state, so an undoCount below
	 * redoCount means there are steps to redo.
	 */
	public static int undoCount = 0;
	public static int redoCount = 0;

	protected static int undoIndex = 0;

	public static Canvas lastCanvas;

	/**
	 * undoing and redoing block re-entry; loadUndo and loadRedo clear them when done.
	 */
	static boolean undoing = false;

	/**
	 * Polled by the fill loops for each ray and each pass; setting it true makes the current fill
	 * discard its work and return.
	 */
	public static boolean cancelFill = false;

	static boolean redoing = false;

	/**
	 * Set for one second by redrawSelectedAnimation; draw and drawAllToTemp then skip below and
	 * top.
	 */
	static boolean drawSelected = false;

	/**
	 * Stores image as the next undo snapshot: it copies image to last, writes it as PNG to
	 * "undo"+undoIndex, advances the index and count, and sets redoCount to undoCount so redo
	 * steps past this point are dropped. It returns false without writing while saving is set.
	 * After clear, the first call writes undo0 and leaves the index and both counts at 1; a second
	 * call writes undo1 and leaves them at 2.
	 */
	public static boolean saveUndo() throws IOException
	{
		boolean canSave = true;

		if (!saving)
		{
			saving = true;

			last = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			lastCanvas = new Canvas(last);
			lastCanvas.drawBitmap(image, 0, 0, null);

			// After an undo, undoCount is below redoCount; the index and count then advance once
			// before writing as well as once after, so the new snapshot lands one slot past the
			// restored one.
			if (undoCount != redoCount)
			{
				undoIndex++;

				if (undoIndex > 10)
				{
					undoIndex = 0;
				}

				undoCount++;

				if (undoCount > 10)
				{
					undoCount = 10;
				}
			}

			Bitmap myImage = last;
			String name = "undo" + undoIndex;

			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			myImage.compress(compressor, 100, bytes);

			FileOutputStream fo;
			try
			{
				fo = context.openFileOutput(name, Context.MODE_PRIVATE);
				fo.write(bytes.toByteArray());
				fo.flush();
				fo.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			undoIndex++;

			if (undoIndex > 10)
			{
				undoIndex = 0;
			}

			undoCount++;

			if (undoCount > 10)
			{
				undoCount = 10;
			}

			redoCount = undoCount;

			saving = false;

			Debugger.print("undoCount = ", undoCount );
			Debugger.print("undoIndex = ", undoIndex );

			canSave = true;
		}
		else
		{
			canSave = false;
		}

		return canSave;
	}

	/**
	 * Steps back one snapshot unless an undo, redo or save is already running. At the newest state
	 * it first keeps image in last for redo and moves the index and count back one, so loadUndo
	 * steps back again. With index 2 and both counts at 2, this gives 1 and 1, and loadUndo then
	 * reads undo0.
	 */
	public static synchronized void undo()
	{
		if (!undoing && !redoing && !saving)
		{
			undoing = true;

			if (undoCount == redoCount)
			{
				last = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				lastCanvas = new Canvas(last);
				lastCanvas.drawBitmap(image, 0, 0, null);

				undoCount--;
				undoIndex--;

				if (undoIndex < 0)
				{
					undoIndex = 10;
				}
			}

			try
			{
				loadUndo();

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Steps forward one snapshot unless another undo, redo or save is running. When exactly one
	 * step behind the newest state, image is restored from last, which undo filled, and the index
	 * and count advance; otherwise loadRedo reads the next file. From index 0, undoCount 0 and
	 * redoCount 2, the first call reads undo1 and the second restores last, ending at 2 and 2.
	 */
	public static synchronized void redo()
	{
		if (!undoing && !redoing && !saving)
		{
			redoing = true;

			if (undoCount == redoCount - 1)
			{
				image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				imageCanvas = new Canvas(image);
				imageCanvas.drawBitmap(last, 0, 0, null);

				undoIndex++;

				if (undoIndex > 10)
				{
					undoIndex = 0;
				}

				undoCount++;

				if (undoCount > 10)
				{
					undoCount = 10;
				}
			}

			if (undoCount < redoCount)
			{
				try
				{
					loadRedo();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// There is nothing left to load, so redoing is cleared here instead of in
				// loadRedo.
				redoing = false;
			}
		}
	}

	/**
	 * Steps back one slot and loads that snapshot into a fresh image. It loads nothing when
	 * undoCount is 0, and always clears undoing.
	 */
	public static synchronized void loadUndo() throws IOException
	{
		if (undoCount > 0)
		{
			undoCount--;
			undoIndex--;

			if (undoIndex < 0)
			{
				undoIndex = 10;
			}

			image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			imageCanvas = new Canvas(image);

			String name = "undo" + undoIndex;
			try
			{
				FileInputStream fi;
				fi = context.openFileInput(name);

				System.gc();

				image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				imageCanvas = new Canvas(image);

				// decodeStream gives an immutable bitmap, which is drawn into the fresh image;
				// refreshTemp then swaps temp back to a mutable full-size one.
				temp = BitmapFactory.decodeStream(fi);

				imageCanvas.drawBitmap(temp, 0, 0, null);

				refreshTemp();

				fi.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		undoing = false;
	}

	/**
	 * Advances the index and count by one, wrapping and capping as saveUndo does, and loads that
	 * slot into a fresh image; redoing is cleared and the dismiss message is sent in every case.
	 */
	public static synchronized void loadRedo() throws IOException
	{
		if (undoCount < redoCount)
		{
			undoIndex++;

			if (undoIndex > 10)
			{
				undoIndex = 0;
			}

			undoCount++;

			if (undoCount > 10)
			{
				undoCount = 10;
			}

			image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			imageCanvas = new Canvas(image);

			String name = "undo" + undoIndex;
			try
			{
				FileInputStream fi;
				fi = context.openFileInput(name);

				System.gc();

				image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				imageCanvas = new Canvas(image);

				temp = BitmapFactory.decodeStream(fi);

				imageCanvas.drawBitmap(temp, 0, 0, null);

				refreshTemp();

				fi.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		redoing = false;

		Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
	}

	/**
	 * Recentres the view and fits the image to the screen, then redraws.
	 */
	public static void setToFullScreen(final boolean exact)
	{
		Camera.center();
		Camera.fullscreen();
		MainView.redraw();
		
	}

	public static synchronized void saveAsSVG(final Context context, final String name) throws IOException
	{
	}


	/**
	 * Asks each layer, from the bottom of the list up, and returns the first path one reports at
	 * (x, y), or null when none does.
	 */
	public static PathTracer getPath(final int x, final int y)
	{
		PathTracer path;

		for ( Layer layer : layers )
		{
			path = layer.getPath(x, y);

			if (path != null)
			{
				return path;
			}
		}

		return null;
	}

	/**
	 * Collects every layer's points in list order into a new list, skipping layers that return
	 * null.
	 */
	public static List<Point> getPoints()
	{
		List<Point> points = new LinkedList<Point>();

		for ( Layer layer : layers )
		{
			List<Point> pts =  layer.getPoints();

			if ( pts != null )
			{
				for ( Point p : pts )
					points.add( p );
			}
		}

		return points;
	}

	public static void reconstruct()
	{
		for ( Layer layer : layers )
		{
			layer.reconstruct();
		}
	}

	/**
	 * Mirrors the selected layer top to bottom on a new thread. The layer's own data goes through
	 * transform with the matrix, image is mirrored into temp and copied back, and the result is
	 * saved and the layer bar refreshed.
	 */
	public static void flipVertical()
	{
		Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);

		Runnable runner = new Runnable()
		{
			public synchronized void run()
			{
				Matrix m = new Matrix();

				// Scaling y by -1 around half the height maps y to height minus y; on a 600-high
				// image, row 100 moves to 500.
				m.setScale(1,  -1, 0, Camera.image_h / 2);

				Layer layer = getSelected();

				layer.transform(m, true, 1);

				refreshTemp();

				// image cannot be mirrored onto itself, so it is drawn into the cleared temp, then
				// image is erased and temp is copied back.
				tCanvas.drawBitmap(image, m, null);

				image.eraseColor(0);
				imageCanvas.drawBitmap(temp, 0, 0, null);

				saveLayer();

				MainView.redraw();

				Container.handler.sendEmptyMessage(Main.UPDATE_LAYER_BAR);
				Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
			}
		};

		Thread thread = new Thread(runner);
		thread.start();
	}

	/**
	 * Mirrors the selected layer left to right in the same way as flipVertical.
	 */
	public static void flipHorizontal()
	{
		Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);

		Runnable runner = new Runnable()
		{
			public synchronized void run()
			{
				Matrix m = new Matrix();

				// Scaling x by -1 around half the width maps x to width minus x; on a 600-wide
				// image, column 50 moves to 550.
				m.setScale(-1,  1, Camera.image_w / 2, 0);

				Layer layer = getSelected();

				layer.transform(m, true, 1);

				refreshTemp();

				tCanvas.drawBitmap(image, m, null);

				image.eraseColor(0);
				imageCanvas.drawBitmap(temp, 0, 0, null);

				saveLayer();

				MainView.redraw();

				Container.handler.sendEmptyMessage(Main.UPDATE_LAYER_BAR);
				Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
			}
		};

		Thread thread = new Thread(runner);
		thread.start();
	}
	
	/**
	 * Inserts a copy of the selected layer just above it, on a new thread. moveAllUp shifts the
	 * files from selected upward by one, so the old selected file becomes the copy's file at
	 * selected+1, and saveLayer then refills "layer"+selected from image. With three layers and
	 * selected 1, layer2 becomes layer3, layer1 becomes layer2, and layer1 is rewritten. selected
	 * is unchanged, so the original stays selected.
	 */
	public static void duplicateSelected()
	{
		Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);

		Runnable runner = new Runnable()
		{
			public synchronized void run()
			{
				moveAllUp();
				Layer copy = new Layer(id);
				id++;
			
				copy.set( getSelected() );
			
				layers.add( selected + 1 , copy);
						
				saveLayer();
				buildLayers();
				
				Container.handler.sendEmptyMessage(Main.SHOW_LAYER_BAR);
				Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
			}
		};
		
		Thread thread = new Thread(runner);
		thread.start();
	}
	
	/**
	 * Merges the selected layer into the one below it, on a new thread, so selected must be at
	 * least 1. image is filled with the lower layer, the selected layer's pixels are drawn over
	 * it, and the result replaces the lower layer's file. The files above are then shifted down,
	 * the selected entry is removed, and selected moves to the merged layer.
	 */
	public static void mergeSelectedDown()
	{
		Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);

		Runnable runner = new Runnable()
		{
			public synchronized void run()
			{
				// Saving first makes the selected layer's file match image, since image is about
				// to be overwritten with the lower layer.
				saveLayer();
				
				image.eraseColor(Color.argb(0, 0, 0, 0));
				
				String n = "layer" + (selected - 1);

				try
				{
					FileInputStream fi;
					fi = context.openFileInput(n);

					System.gc();

					temp = BitmapFactory.decodeStream(fi);

					fi.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				imageCanvas.drawBitmap(temp, 0, 0, null);
				
				String n2 = "layer" + selected;

				try
				{
					FileInputStream fi;
					fi = context.openFileInput(n2);

					System.gc();

					temp = BitmapFactory.decodeStream(fi);

					fi.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// The selected layer's pixels, decoded into temp, are drawn over the lower layer
				// now in image through that layer's drawImage.
				getSelected().drawImage( imageCanvas, temp, image );
				
				
				Bitmap myImage = image;
				Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				myImage.compress(compressor, 100, bytes);

				try
				{
					FileOutputStream fo;
					fo = context.openFileOutput(n, Context.MODE_PRIVATE);

					fo.write(bytes.toByteArray());
					fo.flush();
					fo.close();
					bytes.flush();
					bytes.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// moveAllDown renames layer i to i-1 from selected+1 upward, which overwrites the
				// selected file. With three layers and selected 1, layer2 becomes layer1, and the
				// absent layer3 is passed over because renameTo just returns false.
				if ( selected < layers.size() )
				{
					moveAllDown();
				}
				
				refreshTemp();
			
				Layer layer = layers.get( selected - 1 );
				
				Layer sel = getSelected();
				
				// Decrementing first makes remove(selected + 1) drop the entry that was selected
				// and leaves selected on the merged layer.
				selected--;
				
				layers.remove( selected + 1 );
						
				buildLayers();
				
				Container.handler.sendEmptyMessage(Main.SHOW_LAYER_BAR);
				Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
			}
		};
		
		Thread thread = new Thread(runner);
		thread.start();
	}
	
	/**
	 * Makes temp a cleared, mutable bitmap of the current canvas size, reusing it when it can, and
	 * gives tCanvas a new canvas on it; when MainView.mode is 3 it also calls
	 * ReferenceImage.loadReference.
	 */
	public static void refreshTemp()
	{
		// Decoded bitmaps are immutable and fills shrink temp, so either condition forces a new
		// allocation instead of an erase.
		if ( temp == null || temp.isMutable() == false || temp.getWidth() != Camera.image_w || temp.getHeight() != Camera.image_h )
		{
			temp = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			tCanvas = new Canvas(temp);
		}
		else
		{
			temp.eraseColor(0);
			tCanvas = new Canvas(temp);
		}
		
		if ( MainView.mode == 3 )
		{
			ReferenceImage.loadReference();
		}
	}

	/**
	 * Returns at once while a fill or save is running; otherwise it runs SaveStrokesTask on a new
	 * thread and then asks for the layer bar to update.
	 */
	public static void onUp()
	{
		if ( filling || saving )
		{
			return;
		}
		
		Runnable runner = new Runnable()
		{
			public synchronized void run()
			{
				new SaveStrokesTask().run();
				Container.handler.sendEmptyMessage(Main.UPDATE_LAYER_BAR);
			}
		};

		Thread thread = new Thread(runner);
		thread.start();
	}
	
	/**
	 * Starts a blank project in the given orientation. It waits for any save and drops every
	 * working bitmap, then reallocates them at the size getImageWidth and getImageHeight give. It
	 * leaves one empty layer, resets the undo counts and stores that blank state as the first undo
	 * snapshot.
	 */
	public static void clear( final int type )
	{
		// orientation must be set before the size getters run, because they read it.
		orientation = type;
		
		destroy();
		selected = 0;
		id = 1;
		
		imageUri = "";
		
		Camera.image_w = getImageWidth();
		Camera.image_h = getImageHeight();

		Debugger.print("iw = " + Camera.image_w );
		Debugger.print("ih = " + Camera.image_h );
		
		image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
		imageCanvas = new Canvas(image);

		below = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
		belowCanvas = new Canvas(below);

		last = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);

		lastCanvas = new Canvas(last);

		top = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
		topCanvas = new Canvas(top);

		temp = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
		tCanvas = new Canvas(temp);

		// The list is cleared and refilled with one layer here, after id was already set to 1.
		layers.clear();
		layers.add( new Layer(0) );
				
		Camera.center();
		Camera.fullscreen();

		undoCount = 0;
		redoCount = 0;

		LoadProjectDialog.loadedName = "";
		
		try
		{
			// With both counts at 0, this writes "undo" plus the current undoIndex and leaves
			// undoCount and redoCount at 1, so the blank canvas is the oldest state undo can
			// reach.
			saveUndo();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Canvas shape set by clear; both size getters read it.
	 */
	public static int orientation;
	
	/**
	 * Orientation 2 keeps the width at size and derives the height from the screen's aspect, 0 does
	 * the reverse, and 1 (square) keeps both at size.
	 */
	public static int getImageWidth()
	{
		int w = size;

		// landscape or square
		if ( orientation >= 1 )
		{
			w = size;
		}
		else
		{
			// Using the longer and shorter screen edges, whichever way the device is turned, gives
			// the same result in either rotation.
			int hi = Math.max( Camera.screen_w, Camera.screen_h );
			int lo= Math.min( Camera.screen_w, Camera.screen_h );
			
			w = UsefulMethods.getAdjustedValue( hi, size, lo );
		}
		
		Debugger.print( "width = " + w );
		
		return w;
	}

	/**
	 * Only orientation 2 derives the height from the screen; every other value, including 0 and 1,
	 * returns size.
	 */
	public static int getImageHeight()
	{
		int h = size;

		// landscape
		if ( orientation == 2 )
		{
			int hi = Math.max( Camera.screen_w, Camera.screen_h );
			int lo= Math.min( Camera.screen_w, Camera.screen_h );
			
			h = UsefulMethods.getAdjustedValue( hi, size, lo );
		}
		else
		{
			h = size;
		}
		
		Debugger.print( "height = " + h );
		
		return h;
	}
	
	/**
	 * Adds the strokes of list to lastStrokes. The first call copies them into a new list and
	 * later calls append to that list, so the list passed in is never kept, and strokes passed
	 * twice are added twice.
	 */
	public static void setLastStrokes( StrokeList list )
	{
		if ( lastStrokes == null )
		{
			List<Stroke> strokes = new LinkedList<Stroke>();
			
			for ( Stroke stroke : list.strokes )
			{
				strokes.add( stroke );
			}
			
			lastStrokes = new StrokeList(strokes);
		}
		else
		{
			List<Stroke> strokes = lastStrokes.strokes;
			
			for ( Stroke stroke : list.strokes )
			{
				strokes.add( stroke );
			}
			
			
		}
	}
	
	/**
	 * Path of an optional background picture that redrawAndShowDialog paints under the layers; an
	 * empty string means none.
	 */
	public static String imageUri = "";
	
	/**
	 * Writes image as PNG to "layer"+selected, replacing that file. Callers must run it before
	 * selected changes, or the pixels are stored under another layer's name. Write failures are
	 * only printed.
	 */
	public static void saveLayer()
	{
		Bitmap myImage = image;
		String name = "layer" + selected;

		Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		myImage.compress(compressor, 100, bytes);

		try
		{
			FileOutputStream fo;
			fo = context.openFileOutput(name, Context.MODE_PRIVATE);

			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the live image for the selected layer, so drawing on the result edits that layer.
	 * Any other index is decoded from its file, giving null when the file is missing or
	 * unreadable.
	 */
	public static Bitmap getLayer( final int i)
	{
		Bitmap s = null;

		if (i == selected)
		{
			s = image;
		}
		else
		{
			String name = "layer" + i;
			try
			{
				FileInputStream fi;

				fi = context.openFileInput(name);

				System.gc();

				s = BitmapFactory.decodeStream(fi);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (s == null)
			{
				return null;
			}
		}

		return s;
	}
	
	/**
	 * Builds a thumbnail for the layer bar over the background colour. The selected layer is
	 * scaled down from image to a sixth of the canvas times Camera.fullZoom. Other layers come
	 * from their "thumb" files, which are already a sixth, scaled by fullZoom. Hidden layers get
	 * 20 grey diagonal strokes.
	 */
	public static Bitmap getLayerThumb(final int i)
	{
		// Each stroke runs from (-w/12 times zoom, 0) to (0, h/6 times zoom) and is shifted right
		// by (w/6 + w/12) times zoom / 20. With a 600-wide canvas and zoom 1 it starts at (-50, 0)
		// and moves 7.5 pixels each time, so the 20 strokes sweep across the 100-pixel thumbnail.
		Path line = new Path();
		line.moveTo(-Camera.image_w / 12 * Camera.fullZoom, 0);
		line.lineTo(0, Camera.image_h / 6 * Camera.fullZoom);
		
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle( Paint.Style.STROKE );
		linePaint.setStrokeWidth(1);
		linePaint.setColor(Color.rgb(200, 200, 200));
		
		Bitmap s = null;

		if (i == selected)
		{
			s = Bitmap.createScaledBitmap(image, (int) (Camera.image_w / 6 * Camera.fullZoom),
					(int) (Camera.image_h / 6 * Camera.fullZoom), true);

			Bitmap bitmap = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(background);

			Canvas c = new Canvas(bitmap);
			c.drawBitmap(s, 0, 0, null);

			// The selected layer is also striped when its opacity is 0; other layers only when not
			// visible.
			if (!layers.get(i).visible || layers.get(i).opacity == 0.0f)
			{
				for ( int l = 0; l < 20; l++ )
				{
					c.drawPath( line, linePaint );
					line.offset( (Camera.image_w / 6 * Camera.fullZoom + Camera.image_w / 12 * Camera.fullZoom ) / 20.0f , 0);
				}
				
				return bitmap;
			}

			return bitmap;
		}
		else
		{
			String name = "thumb" + i;

			try
			{
				FileInputStream fi;

				fi = context.openFileInput(name);

				System.gc();

				s = BitmapFactory.decodeStream(fi);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// A missing thumb file gives null, so the caller must handle an absent thumbnail.
			if (s == null)
			{
				return null;
			}
			else
			{
				s = Bitmap.createScaledBitmap(s, (int) (s.getWidth() * Camera.fullZoom), (int) (s.getHeight() * Camera.fullZoom), true);

				Bitmap bitmap = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(background);

				Canvas c = new Canvas(bitmap);
				c.drawBitmap(s, 0, 0, null);

				if (!layers.get(i).visible)
				{
					for ( int l = 0; l < 20; l++ )
					{
						c.drawPath( line, linePaint );
						line.offset( (Camera.image_w / 6 * Camera.fullZoom + Camera.image_w / 12 * Camera.fullZoom ) / 20.0f , 0);
					}
					
				}
				
				
				return bitmap;
			}
		}
	}

	/**
	 * Prepares an empty layer slot at selected, on a new thread. When layers lie above the
	 * selection their files are shifted up by one. An empty PNG is then written as
	 * "layer"+selected, and buildLayers rebuilds the composites and reloads image from that file.
	 */
	public static void createNewLayer()
	{
		Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);

		Runnable runner = new Runnable()
		{
			public synchronized void run()
			{
				if ( selected < layers.size() - 1 )
				{
					moveAllUp();
				}
				
				// image is erased before compressing, so the file written is fully transparent.
				image.eraseColor(Color.argb(0, 0, 0, 0));
				
				//save an empty image to the selected position
				Bitmap myImage = image;
				String name = "layer" + selected;
				
				Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				myImage.compress(compressor, 100, bytes);

				try
				{
					FileOutputStream fo;
					fo = context.openFileOutput(name, Context.MODE_PRIVATE);

					fo.write(bytes.toByteArray());
					fo.flush();
					fo.close();
					bytes.flush();
					bytes.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				
				image.eraseColor(Color.argb(0, 0, 0, 0));
				buildLayers();
				
				Container.handler.sendEmptyMessage(Main.SHOW_LAYER_BAR);
				Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
			}
		};

		Thread thread = new Thread(runner);
		thread.start();
		
	}
	
	/**
	 * Renames "layer"+i to i+1 for every i from the last index down to selected, highest first, so
	 * no file is overwritten before it has moved. With three layers and selected 1, layer2 becomes
	 * layer3, then layer1 becomes layer2, freeing layer1. Thumb files are not moved; buildLayers
	 * rewrites them.
	 */
	private static void moveAllUp()
	{
		int start = selected;
		int end = layers.size();
					
		for ( int i = end - 1; i >= start; i-- )
		{
			File f = new File( context.getFilesDir().getAbsolutePath() + "/layer" + i );
			f.renameTo(new File( context.getFilesDir().getAbsolutePath() + "/layer" + ( i + 1) ));
		}
	}
	
	/**
	 * Renames "layer"+i to i-1 for i from selected+1 up to the list size, lowest first, so the
	 * selected layer's file is overwritten by the one above it. The highest i usually names no
	 * file, and renameTo then just returns false.
	 */
	private static void moveAllDown()
	{
		int start = selected + 1;
		int end = layers.size();

		for ( int i = start; i <= end; i++ )
		{
			File f = new File( context.getFilesDir().getAbsolutePath() + "/layer" + i );
			f.renameTo(new File( context.getFilesDir().getAbsolutePath() + "/layer" + ( i - 1 ) ) );
		}
	}

	/**
	 * Swaps the files of layers selected-1 and selected through "layer_temp" in three renames,
	 * then rebuilds; neither the list nor selected changes, so image is reloaded from the file now
	 * at selected.
	 */
	public static void moveSelectedUp()
	{
		//move the neighbouring layer to a temp position
		File f = new File( context.getFilesDir().getAbsolutePath() + "/layer" + (selected - 1) );
		f.renameTo(new File( context.getFilesDir().getAbsolutePath() + "/layer_temp") );
				
		//save the selected layer in its new position
		File f2 = new File( context.getFilesDir().getAbsolutePath() + "/layer" + selected );
		f2.renameTo(new File( context.getFilesDir().getAbsolutePath() + "/layer" + (selected - 1) ) );
		
		//save temp in selected layer
		File f3 = new File( context.getFilesDir().getAbsolutePath() + "/layer_temp" );
		f3.renameTo(new File( context.getFilesDir().getAbsolutePath() + "/layer" + selected ) );
		
		buildLayers();
		
		Container.handler.sendEmptyMessage(Main.SHOW_LAYER_BAR);
	}
	
	/**
	 * Swaps the files of selected and selected+1 the same way and rebuilds, reloading image from
	 * the file now at selected.
	 */
	public static void moveSelectedDown()
	{
		//move the neighbouring layer to a temp position
		File f = new File( context.getFilesDir().getAbsolutePath() + "/layer" + (selected + 1) );
		f.renameTo(new File( context.getFilesDir().getAbsolutePath() + "/layer_temp") );
				
		//save the selected layer in its new position
		File f2 = new File( context.getFilesDir().getAbsolutePath() + "/layer" + selected );
		f2.renameTo(new File( context.getFilesDir().getAbsolutePath() + "/layer" + (selected + 1) ) );
		
		//save temp in selected layer
		File f3 = new File( context.getFilesDir().getAbsolutePath() + "/layer_temp" );
		f3.renameTo(new File( context.getFilesDir().getAbsolutePath() + "/layer" + selected ) );
		
		buildLayers();
		
		Container.handler.sendEmptyMessage(Main.SHOW_LAYER_BAR);
	}
	
	/**
	 * Overwrites the selected layer's file with the next one up and shifts the rest down, then
	 * rebuilds; only files and composites change here.
	 */
	public static void deleteSelected()
	{
		moveAllDown();		
		buildLayers();
		
		Container.handler.sendEmptyMessage(Main.SHOW_LAYER_BAR);
	}
	
	/**
	 * Rebuilds the composites from the layer files: below from layers 0 to selected-1 and top from
	 * the layers above. On the way it writes a sixth-size "thumb" file for each layer, the
	 * selected one taken from image. It ends with redrawSelected, which reloads image from
	 * "layer"+selected, so unsaved changes in image are lost unless saveLayer ran first.
	 */
	public static void buildLayers()
	{
		
		// At the bottom layer, below is neither cleared nor rebuilt; draw skips it while selected
		// is 0.
		if ( selected > 0 )
		{
			// below
			if (below != null)
			{
				below.eraseColor( Color.argb(0, 0, 0, 0) );
			}
			else
			{
				below = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				belowCanvas = new Canvas(below);
			}
		
			drawCanvasBackground(belowCanvas);
			
			for (int i = 0; i < selected; i++)
			{
				String name = "layer" + i;
				try
				{
					FileInputStream fi;
	
					fi = context.openFileInput(name);
	
					tCanvas = null;
					temp = null;
	
					System.gc();
	
					temp = BitmapFactory.decodeStream(fi);
	
					Bitmap myImage = temp;
				
					// Integer division sets the thumbnail size, for example 100x133 for a 600x800
					// canvas, and filter false uses nearest-pixel sampling.
					myImage = Bitmap.createScaledBitmap( temp, Camera.image_w / 6 , Camera.image_h / 6, false);

					name = "thumb" + i;

					Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					myImage.compress(compressor, 100, bytes);

					try
					{
						FileOutputStream fo;

						fo = context.openFileOutput(name, Context.MODE_PRIVATE);

						fo.write(bytes.toByteArray());
						fo.flush();
						fo.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
					Layer layer = layers.get(i);
					// Each lower layer goes through its own drawImage onto belowCanvas, bottom
					// first, so the stacking order matches draw.
					layer.drawImage( belowCanvas, temp, below );
	
					fi.close();
	
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
	
				// refreshTemp after each layer replaces the immutable decoded bitmap and restores
				// tCanvas, which was nulled before the decode.
				refreshTemp();
			}
	
			
		}
		
		// save selected to thumb
		Bitmap myImage = image;
		
		myImage = Bitmap.createScaledBitmap( image, Camera.image_w / 6 , Camera.image_h / 6, false);

		String name = "thumb" + selected;

		Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		myImage.compress(compressor, 100, bytes);

		try
		{
			FileOutputStream fo;

			fo = context.openFileOutput(name, Context.MODE_PRIVATE);

			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		//top
		int size = layers.size();
	
		// This local size is the layer count and hides the static size field.
		if ( selected < size -1  )
		{
			if (top != null)
			{
				top.eraseColor( Color.argb(0, 0, 0, 0) );
			}
			else
			{
				top = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				topCanvas = new Canvas(top);
			}

			// top
			for (int i = selected + 1; i < size; i++)
			{
				String n = "layer" + i;
				try
				{
					FileInputStream fi;

					fi = context.openFileInput(n);

					tCanvas = null;
					temp = null;

					System.gc();

					temp = BitmapFactory.decodeStream(fi);

					Bitmap image2 = temp;
					image2 = Bitmap.createScaledBitmap( temp, Camera.image_w / 6 , Camera.image_h / 6, false);

					n = "thumb" + i;

					compressor = Bitmap.CompressFormat.PNG;

					bytes = new ByteArrayOutputStream();

					image2.compress(compressor, 100, bytes);

					try
					{
						FileOutputStream fo;

						fo = context.openFileOutput(n, Context.MODE_PRIVATE);

						fo.write(bytes.toByteArray());
						fo.flush();
						fo.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					Layer layer = layers.get(i);

					layer.drawImage( topCanvas, temp, top );
					fi.close();

				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				refreshTemp();
			}

		}
		
		redrawSelected();
	}
	
	private static void drawCanvasBackground(Canvas canvas)
	{
		
		
	}

	/**
	 * Busy-waits, without sleeping, until saving clears, then drops every working bitmap and
	 * canvas; any drawing before they are reallocated would meet null references.
	 */
	public static void destroy()
	{
		while ( saving )
		{
			
		}
		
		imageCanvas = null;
		tCanvas = null;
		belowCanvas = null;
		topCanvas = null;
		lastCanvas = null;
		
		top = null;
		below = null;
		image = null;
		temp = null;
		last = null;
	}

	/**
	 * compressImage flattens the picture with its background into temp, and that shared bitmap is
	 * returned, so the next refreshTemp clears what the caller received.
	 */
	public static Bitmap getBackgroundForNote(final int width)
	{
		compressImage();
		
		return temp;
	}

	public static void returningFromNote()
	{
	}

	/**
	 * fillRegion holds the filled pixels in the scaled fill coordinates; fillPath is its outline
	 * and activeFillPath the outline of the newest ring, both scaled back to image size for draw.
	 */
	static Region fillRegion = new Region();
	static Path fillPath = new Path();
	static Path activeFillPath = new Path();
	static Paint boundaryStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint activeStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Scale of the fill's working copy: at 0.25 each working pixel stands for a 4x4 block of
	 * image, so a fill tests a sixteenth of the pixels.
	 */
	public static float fillSpeed 	= 0.25f;
	/**
	 * Set by each fill: startColor is the working-copy colour under the touch point, and fillColor
	 * is the paint colour with PaintManager.alpha.
	 */
	static int startColor;
	static int fillColor;

	/**
	 * True while a fill is running; draw shows its preview, and onUp returns at once.
	 */
	public static boolean filling = false;

	/**
	 * Easing curve that places the sweep lines in the shading fill's preview.
	 */
	static Interpolator interp = new DecelInterpolator(0.5f);

	/**
	 * Erases the touched area. It grows a region over a scaled copy of image the way fill2 does,
	 * except that each ray tests only its own direction and the two beside it. It then clears
	 * image along the smoothed outline of the region.
	 */
	public static void fill2Clear(final int xx, final int yy)
	{
		cancelFill = false;

		int x = xx;
		int y = yy;

		// The touch point is checked in image coordinates before scaling; compound assignment
		// truncates, so at 0.25 a touch at (401, 99) becomes (100, 24).
		if (x < 0 || x >= Camera.image_w || y < 0 || y >= Camera.image_h)
		{
			return;
		}

		x *= fillSpeed;
		y *= fillSpeed;

		refreshTemp();

		Matrix m = new Matrix();

		m.setScale(fillSpeed, fillSpeed);

		// temp becomes a bitmap of the scaled size holding image shrunk by fillSpeed, and it keeps
		// that size until a later refreshTemp; inThreshold's bounds are the same scaled size.
		temp = Bitmap.createBitmap((int) (Camera.image_w * fillSpeed), (int) (Camera.image_h * fillSpeed), Bitmap.Config.ARGB_8888);

		tCanvas = new Canvas(temp);

		tCanvas.drawBitmap(image, m, null);

		fillColor = Color.argb(PaintManager.alpha, Color.red(PaintManager.color), Color.green(PaintManager.color), Color.blue(PaintManager.color));

		activeStroke.setColor(fillColor);
		activeStroke.setAlpha(255);
		activeStroke.setMaskFilter(new BlurMaskFilter(16, BlurMaskFilter.Blur.NORMAL));
		activeStroke.setStrokeWidth(20);

		// The start colour is read from the downscaled copy, not from image itself.
		startColor = temp.getPixel(x, y);

		// Touching a pixel that already has the fill colour returns before filling is set, so no
		// preview appears.
		if (startColor == fillColor)
		{
			return;
		}

		List<Ray> boundary = new LinkedList<Ray>();
		List<Ray> newBoundary;

		fillRegion = new Region();
		fillPath = new Path();
		activeFillPath = new Path();
		filling = true;

		Region activeRegion;

		// The seed pixel is recorded in the region and painted in the copy; inThreshold refuses
		// fillColor, so painted pixels are not taken again.
		fillRegion.op(new Rect(x, y, x + 1, y + 1), Region.Op.UNION);
		
		temp.setPixel(x, y, fillColor);
		// Direction 0 marks the seed, whose ray tests all eight neighbours. The others number the
		// neighbours clockwise from 1 for right, through 3 for below and 5 for left, to 7 for
		// above.
		boundary.add(new Ray(x, y, 0));

		boolean done = false;

		int repath = 0;

		// Each pass replaces the frontier with the pixels newly taken from it, so the region grows
		// by one ring per pass.
		while (!done)
		{
			newBoundary = new LinkedList<Ray>();

			activeRegion = new Region();

			for (Ray p : boundary)
			{
				if (cancelFill)
				{
					fillRegion = new Region();
					fillPath = new Path();
					activeFillPath = new Path();
					filling = false;
					MainView.redraw();
					return;
				}

				// A ray of direction d tests neighbours d-1, d and d+1, wrapping 8 round to 1; a
				// ray going right (1) tests the upper-right, right and lower-right pixels.
				if (p.direction == 0 || p.direction == 8 || p.direction == 1 || p.direction == 2)
				{
					if (!fillRegion.contains((int) p.x + 1, (int) p.y) && inThreshold((int) p.x + 1, (int) p.y))
					{
						temp.setPixel((int) p.x + 1, (int) p.y, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x + 1, (int) p.y, (int) p.x + 2, (int) p.y + 1), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x + 1, (int) p.y, 1));

						activeRegion.op(new Rect((int) p.x + 1, (int) p.y, (int) p.x + 2, (int) p.y + 1), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 1 || p.direction == 2 || p.direction == 3)
				{
					if (!fillRegion.contains((int) p.x + 1, (int) p.y + 1) && inThreshold((int) p.x + 1, (int) p.y + 1))
					{
						temp.setPixel((int) p.x + 1, (int) p.y + 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x + 1, (int) p.y + 1, (int) p.x + 2, (int) p.y + 2), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x + 1, (int) p.y + 1, 2));

						activeRegion.op(new Rect((int) p.x + 1, (int) p.y + 1, (int) p.x + 2, (int) p.y + 2), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 2 || p.direction == 3 || p.direction == 4)
				{
					if (!fillRegion.contains((int) p.x, (int) p.y + 1) && inThreshold((int) p.x, (int) p.y + 1))
					{
						temp.setPixel((int) p.x, (int) p.y + 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x, (int) p.y + 1, (int) p.x + 1, (int) p.y + 2), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x, (int) p.y + 1, 3));

						activeRegion.op(new Rect((int) p.x, (int) p.y + 1, (int) p.x + 1, (int) p.y + 2), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 3 || p.direction == 4 || p.direction == 5)
				{
					if (!fillRegion.contains((int) p.x - 1, (int) p.y + 1) && inThreshold((int) p.x - 1, (int) p.y + 1))
					{
						temp.setPixel((int) p.x - 1, (int) p.y + 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x - 1, (int) p.y + 1, (int) p.x, (int) p.y + 2), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x - 1, (int) p.y + 1, 4));

						activeRegion.op(new Rect((int) p.x - 1, (int) p.y + 1, (int) p.x, (int) p.y + 2), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 4 || p.direction == 5 || p.direction == 6)
				{
					if (!fillRegion.contains((int) p.x - 1, (int) p.y) && inThreshold((int) p.x - 1, (int) p.y))
					{
						temp.setPixel((int) p.x - 1, (int) p.y, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x - 1, (int) p.y, (int) p.x, (int) p.y + 1), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x - 1, (int) p.y, 5));

						activeRegion.op(new Rect((int) p.x - 1, (int) p.y, (int) p.x, (int) p.y + 1), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 5 || p.direction == 6 || p.direction == 7)
				{
					if (!fillRegion.contains((int) p.x - 1, (int) p.y - 1) && inThreshold((int) p.x - 1, (int) p.y - 1))
					{
						temp.setPixel((int) p.x - 1, (int) p.y - 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x - 1, (int) p.y - 1, (int) p.x, (int) p.y), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x - 1, (int) p.y - 1, 6));

						activeRegion.op(new Rect((int) p.x - 1, (int) p.y - 1, (int) p.x, (int) p.y), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 6 || p.direction == 7 || p.direction == 8)
				{
					if (!fillRegion.contains((int) p.x, (int) p.y - 1) && inThreshold((int) p.x, (int) p.y - 1))
					{
						temp.setPixel((int) p.x, (int) p.y - 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x, (int) p.y - 1, (int) p.x + 1, (int) p.y), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x, (int) p.y - 1, 7));

						activeRegion.op(new Rect((int) p.x, (int) p.y - 1, (int) p.x + 1, (int) p.y), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 7 || p.direction == 8 || p.direction == 1)
				{
					if (!fillRegion.contains((int) p.x + 1, (int) p.y - 1) && inThreshold((int) p.x + 1, (int) p.y - 1))
					{
						temp.setPixel((int) p.x + 1, (int) p.y - 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x + 1, (int) p.y - 1, (int) p.x + 2, (int) p.y), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x + 1, (int) p.y - 1, 8));

						activeRegion.op(new Rect((int) p.x + 1, (int) p.y - 1, (int) p.x + 2, (int) p.y), Region.Op.UNION);
					}
				}
			}

			// Every fourth pass, the outlines are rebuilt and scaled by 1/fillSpeed (4 at the
			// default) into image coordinates for the preview; activeRegion holds only this pass's
			// ring.
			repath++;
			if (repath >= 4)
			{
				fillPath = fillRegion.getBoundaryPath();
				activeFillPath = activeRegion.getBoundaryPath();

				m = new Matrix();
				m.setScale(1.0f / fillSpeed, 1.0f / fillSpeed);

				fillPath.transform(m);
				activeFillPath.transform(m);

				repath = 0;

				MainView.redraw();
			}

			boundary.clear();
			boundary = newBoundary;
			 
			// The fill ends when no pixel was added, when one ring holds more than 10000 rays
			// (which stops large areas early), or when cancelled.
			if ( boundary.isEmpty() || boundary.size() > (10000 ) || cancelFill)
			{
				done = true;
			}
		}

		m = new Matrix();
		m.setScale(1.0f / fillSpeed, 1.0f / fillSpeed);

		// The final outline is rebuilt from the whole region and scaled up the same way.
		fillPath = fillRegion.getBoundaryPath();

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CornerPathEffect rounds the blocky outline with radius fillSmooth, so the erased edge is
		// smooth rather than stepped.
		p.setPathEffect(new CornerPathEffect(fillSmooth));
		p.setStyle(Paint.Style.FILL);
		p.setColor(fillColor);

		fillPath.transform(m);
		
		
		// CLEAR makes every covered pixel transparent, whatever the paint colour.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		imageCanvas.drawPath(fillPath, p);

		refreshTemp();

		MainView.redraw();
		
		onUp();
		
		// The preview state is reset after onUp, so draw stops showing the fill outline.
		filling = false;
		fillPath = new Path();
		fillLine = new Path();
		activeFillPath = new Path();
	}

	/**
	 * Fills the touched area with the paint colour. It grows a region over a copy of image scaled
	 * by fillSpeed, showing progress through the preview fields, then paints image inside the
	 * region's smoothed outline. With neither keep flag it paints fillColor flat; otherwise it
	 * recolours each covered pixel, keeping its alpha or its shading relative to the start colour.
	 */
	public static void fill2(final int xx, final int yy)
	{
		cancelFill = false;

		int x = xx;
		int y = yy;

		if (x < 0 || x >= Camera.image_w || y < 0 || y >= Camera.image_h)
		{
			return;
		}

		x *= fillSpeed;
		y *= fillSpeed;

		refreshTemp();

		Matrix m = new Matrix();

		m.setScale(fillSpeed, fillSpeed);

		temp = Bitmap.createBitmap((int) (Camera.image_w * fillSpeed), (int) (Camera.image_h * fillSpeed), Bitmap.Config.ARGB_8888);

		tCanvas = new Canvas(temp);

		tCanvas.drawBitmap(image, m, null);

		fillColor = Color.argb(PaintManager.alpha, Color.red(PaintManager.color), Color.green(PaintManager.color), Color.blue(PaintManager.color));

		activeStroke.setColor(fillColor);
		activeStroke.setAlpha(255);
		activeStroke.setMaskFilter(new BlurMaskFilter(16, BlurMaskFilter.Blur.NORMAL));
		activeStroke.setStrokeWidth(20);

		startColor = temp.getPixel(x, y);

		if (startColor == fillColor)
		{
			return;
		}

		List<Ray> boundary = new LinkedList<Ray>();
		List<Ray> newBoundary = new LinkedList<Ray>();

		fillRegion = new Region();
		fillPath = new Path();
		activeFillPath = new Path();
		filling = true;

		Region activeRegion;

		fillRegion.op(new Rect(x, y, x + 1, y + 1), Region.Op.UNION);
		
		temp.setPixel(x, y, fillColor);
		boundary.add(new Ray(x, y, 0));

		boolean done = false;

		int repath = 0;
		boolean end = false;

		while (!done)
		{
			newBoundary = new LinkedList<Ray>();

			activeRegion = new Region();

			for (Ray p : boundary)
			{
				if (cancelFill)
				{
					fillRegion = new Region();
					fillPath = new Path();
					activeFillPath = new Path();
					filling = false;
					MainView.redraw();
					return;
				}

				// end stays true only when this ray added no neighbour.
				end = true;
				
				// Here a ray of direction d tests the five neighbours d-2 to d+2, wrapping round 1
				// to 8; a ray going right (1) tests every neighbour except the three pixels to its
				// left.
				if (p.direction == 0 || p.direction == 7 || p.direction == 8 || p.direction == 1 || p.direction == 2 || p.direction == 3 )
				{
					if (!fillRegion.contains((int) p.x + 1, (int) p.y) && inThreshold((int) p.x + 1, (int) p.y))
					{
						end = false;
						temp.setPixel((int) p.x + 1, (int) p.y, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x + 1, (int) p.y, (int) p.x + 2, (int) p.y + 1), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x + 1, (int) p.y, 1));

						activeRegion.op(new Rect((int) p.x + 1, (int) p.y, (int) p.x + 2, (int) p.y + 1), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 8 || p.direction == 1 || p.direction == 2 || p.direction == 3 || p.direction == 4)
				{
					if (!fillRegion.contains((int) p.x + 1, (int) p.y + 1) && inThreshold((int) p.x + 1, (int) p.y + 1))
					{
						end = false;
						temp.setPixel((int) p.x + 1, (int) p.y + 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x + 1, (int) p.y + 1, (int) p.x + 2, (int) p.y + 2), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x + 1, (int) p.y + 1, 2));

						activeRegion.op(new Rect((int) p.x + 1, (int) p.y + 1, (int) p.x + 2, (int) p.y + 2), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 1 || p.direction == 2 || p.direction == 3 || p.direction == 4 || p.direction == 5 )
				{
					if (!fillRegion.contains((int) p.x, (int) p.y + 1) && inThreshold((int) p.x, (int) p.y + 1))
					{
						end = false;
						temp.setPixel((int) p.x, (int) p.y + 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x, (int) p.y + 1, (int) p.x + 1, (int) p.y + 2), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x, (int) p.y + 1, 3));

						activeRegion.op(new Rect((int) p.x, (int) p.y + 1, (int) p.x + 1, (int) p.y + 2), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 2 || p.direction == 3 || p.direction == 4 || p.direction == 5 || p.direction == 6 )
				{
					if (!fillRegion.contains((int) p.x - 1, (int) p.y + 1) && inThreshold((int) p.x - 1, (int) p.y + 1))
					{
						end = false;
						temp.setPixel((int) p.x - 1, (int) p.y + 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x - 1, (int) p.y + 1, (int) p.x, (int) p.y + 2), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x - 1, (int) p.y + 1, 4));

						activeRegion.op(new Rect((int) p.x - 1, (int) p.y + 1, (int) p.x, (int) p.y + 2), Region.Op.UNION);
					}
				}
				
				if (p.direction == 0 || p.direction == 3 || p.direction == 4 || p.direction == 5 || p.direction == 6 || p.direction == 7 )
				{
					if (!fillRegion.contains((int) p.x - 1, (int) p.y) && inThreshold((int) p.x - 1, (int) p.y))
					{
						end = false;
						temp.setPixel((int) p.x - 1, (int) p.y, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x - 1, (int) p.y, (int) p.x, (int) p.y + 1), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x - 1, (int) p.y, 5));

						activeRegion.op(new Rect((int) p.x - 1, (int) p.y, (int) p.x, (int) p.y + 1), Region.Op.UNION);
					}
				}
				
				if (p.direction == 0 || p.direction == 4 || p.direction == 5 || p.direction == 6 || p.direction == 7 || p.direction == 8)
				{
					if (!fillRegion.contains((int) p.x - 1, (int) p.y - 1) && inThreshold((int) p.x - 1, (int) p.y - 1))
					{
						end = false;
						temp.setPixel((int) p.x - 1, (int) p.y - 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x - 1, (int) p.y - 1, (int) p.x, (int) p.y), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x - 1, (int) p.y - 1, 6));

						activeRegion.op(new Rect((int) p.x - 1, (int) p.y - 1, (int) p.x, (int) p.y), Region.Op.UNION);
					}
				}
				
				
				if (p.direction == 0 || p.direction == 5 || p.direction == 6 || p.direction == 7 || p.direction == 8 || p.direction == 1)
				{
					if (!fillRegion.contains((int) p.x, (int) p.y - 1) && inThreshold((int) p.x, (int) p.y - 1))
					{
						end = false;
						temp.setPixel((int) p.x, (int) p.y - 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x, (int) p.y - 1, (int) p.x + 1, (int) p.y), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x, (int) p.y - 1, 7));

						activeRegion.op(new Rect((int) p.x, (int) p.y - 1, (int) p.x + 1, (int) p.y), Region.Op.UNION);
					}
				}

				if (p.direction == 0 || p.direction == 6 || p.direction == 7 || p.direction == 8 || p.direction == 1 || p.direction == 2)
				{
					if (!fillRegion.contains((int) p.x + 1, (int) p.y - 1) && inThreshold((int) p.x + 1, (int) p.y - 1))
					{
						end = false;
						temp.setPixel((int) p.x + 1, (int) p.y - 1, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
						fillRegion.op(new Rect((int) p.x + 1, (int) p.y - 1, (int) p.x + 2, (int) p.y), Region.Op.UNION);

						newBoundary.add(new Ray((int) p.x + 1, (int) p.y - 1, 8));

						activeRegion.op(new Rect((int) p.x + 1, (int) p.y - 1, (int) p.x + 2, (int) p.y), Region.Op.UNION);
					}
				}
				
				// A ray that added nothing repaints and re-adds its own pixel, so dead ends still
				// show in the current ring's outline.
				if ( end )
				{
					temp.setPixel( (int) p.x, (int) p.y, (fillKeepAlpha ? Color.argb(pAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) : fillColor));
					fillRegion.op(new Rect((int) p.x, (int) p.y, (int) p.x + 1, (int) p.y + 1), Region.Op.UNION);
					
					activeRegion.op(new Rect( (int) p.x, (int) p.y, (int) p.x + 1, (int) p.y + 1), Region.Op.UNION);
				}
			}

			repath++;
			if (repath >= 4)
			{
				fillPath = fillRegion.getBoundaryPath();
				activeFillPath = activeRegion.getBoundaryPath();

				m = new Matrix();
				m.setScale(1.0f / fillSpeed, 1.0f / fillSpeed);

				fillPath.transform(m);
				activeFillPath.transform(m);

				repath = 0;

				MainView.redraw();
			}

			boundary.clear();
			boundary = newBoundary;
			 
			if ( boundary.isEmpty() || boundary.size() > (10000 ) || cancelFill)
			{
				done = true;
			}
		}

		m = new Matrix();
		m.setScale(1.0f / fillSpeed, 1.0f / fillSpeed);

		fillPath = fillRegion.getBoundaryPath();

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setPathEffect(new CornerPathEffect(fillSmooth));
		p.setStyle(Paint.Style.FILL);
		p.setColor(fillColor);

		fillPath.transform(m);
		
		
		// Clearing first and then drawing replaces the covered pixels with fillColor exactly;
		// drawing alone would blend a translucent fill colour over the old pixels.
		if ( fillKeepAlpha == false && fillKeepShading == false )
		{
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			imageCanvas.drawPath(fillPath, p);
			p.setXfermode( null );
			imageCanvas.drawPath(fillPath, p);
		}
		else
		{
			// The shading path recolours pixel by pixel. The outline is drawn as an opaque black
			// mask in a cleared full-size temp, last receives a copy of image to edit, and rows
			// are processed top to bottom while two sweep lines animate the preview.
			refreshTemp();
			
			p.setColor( Color.BLACK );
			p.setAlpha( 255 );
			
			tCanvas.drawPath( fillPath, p );
			
			last = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			lastCanvas = new Canvas(last);
			lastCanvas.drawBitmap(image, 0, 0, null);
			
			// r becomes the outline's bounding box in image coordinates; only pixels inside it are
			// visited.
			RectF r = new RectF( 0, 0, 0, 0 );
			
			fillPath.computeBounds( r, false );

			fillLine = new Path();
			
			for (int ry = (int) r.top; ry < r.bottom; ry++)
			{
				// The stroke width grows from 0 on the first row to nearly 30 on the last.
				activeStroke.setStrokeWidth( ((ry - r.top) / r.height() ) * 30 );
				
				fillLine = new Path();
				
				float t = interp.interpolate(r.height() / 2, ry - r.top, r.height() );
				
				// Two horizontal lines, at r.top + t and r.bottom - t, form the sweep and run 10
				// pixels past the right edge; draw shows them through activeFillPath, clipped to
				// the fill.
				fillLine.moveTo(r.left, r.top + t );
				fillLine.lineTo(r.right + 10, r.top + t );

				fillLine.moveTo(r.left, r.bottom - t );
				fillLine.lineTo(r.right + 10, r.bottom - t );
				
				activeFillPath.set( fillLine );
				
				MainView.redraw();

				// Cancelling here drops the preview and returns before image is touched, since
				// only last has been edited so far.
				if (cancelFill)
				{
					fillRegion = new Region();
					fillPath = new Path();
					activeFillPath = new Path();
					fillLine = new Path();
					filling = false;
					MainView.redraw();
					return;
				}
				

				MainView.redraw();
				
				for (int rx = (int) r.left; rx < r.right; rx++)
				{
					// The mask's alpha, 255 inside the outline and partial along its antialiased
					// edge, weights the new pixel.
					int tc = temp.getPixel( rx, ry );
					
					// A transparent start colour gives every masked pixel exactly fillColor.
					if ( Color.alpha( startColor ) == 0 )
					{
						if ( Color.alpha( tc ) != 0 )
						{
							last.setPixel(rx, ry, fillColor);
						}
					}
					else
					{
						if ( Color.alpha( tc ) != 0 )
						{
							int ta = Color.alpha( tc );
							int ic = last.getPixel( rx, ry );
							int ia = Color.alpha( ic );
							
							// Alpha is the mask alpha times the fill alpha, or, with
							// fillKeepAlpha, times the pixel's own alpha. Inside the mask with
							// fill alpha 128 it is 128; at a 128 edge over a pixel of alpha 200
							// with fillKeepAlpha it is 100.
							int a = (int) ((ta / 255.0f)  * Color.alpha( fillColor ) );
							
							if ( fillKeepAlpha )
							{
								a = (int) ((ta / 255.0f) * ia);
							}
							
							if ( a < 0 ) 
							{
								a = 0;
							}
	
							if ( a > 255 )
							{
								a = 255;
							}
	
							int c = fillColor;
							
							// Keep-shading moves each pixel's HSV by the difference between the
							// fill and start colours. Start hue 200, pixel hue 210 and fill hue 0
							// give 10; pixel hue 190 gives 350, as the hue wraps round 0..360.
							// Saturation and value are then clamped to 0..1.
							if ( fillKeepShading )
							{
								float fh, fs, fv;
	
								float[] hsv = new float[3];
	
								Color.colorToHSV( fillColor, hsv );
								
								float[] hsv2 = new float[3];
	
								Color.colorToHSV( ic, hsv2 );
								
								float[] hsv3 = new float[3];
	
								Color.colorToHSV( startColor, hsv3 );
								
								fh = hsv[0];
								fs = hsv[1];
								fv = hsv[2];
								
								float sh, ss, sv;
								float ih, is, iv;
								float ch, cs, cv;
								
								sh = hsv3[0];
								ss = hsv3[1];
								sv = hsv3[2];
								
								ih = hsv2[0];
								is = hsv2[1];
								iv = hsv2[2];
								
								ch = ih - sh + fh;
								cs = is - ss + fs;
								cv = iv - sv + fv;
								
								ch = (ch % 360 + 360) % 360;
								
								if ( cs > 1 )
								{
									cs = 1;
								}
								
								if ( cs < 0 )
								{
									cs = 0;
								}
	
								if ( cv > 1 )
								{
									cv = 1;
								}
								
								if ( cv < 0 )
								{
									cv = 0;
								}
	
								c = Color.HSVToColor( new float[]{ ch, cs, cv } );
								
							}
	
							// Only the colour is taken from c; the alpha is the weighted value
							// computed above.
							last.setPixel( rx, ry, Color.argb( a, Color.red( c ), Color.green( c ), Color.blue( c ) ) );
							
							
						}
	
					}
				}
			}
			
			fillLine = new Path();
	
			// image is replaced by the edited copy in one draw after the whole box is done.
			image.eraseColor( 0 );
			imageCanvas.drawBitmap( last, 0, 0, null );
			
		}
		
		refreshTemp();

		MainView.redraw();
		
		onUp();
		
		filling = false;
		fillPath = new Path();
		fillLine = new Path();
		activeFillPath = new Path();
	}

	/**
	 * Sweep lines shown during the shading fill; cleared when the fill ends or is cancelled.
	 */
	static Path fillLine = new Path();

	/**
	 * Radius for CornerPathEffect on fill outlines; the preview paints read it only once, in init.
	 */
	public static int fillSmooth = 10;
	/**
	 * Colour tolerance for the fill's inThreshold, which scales it differently in each mode.
	 */
	public static int fillThreshold = 10;

	/**
	 * Decide how fill2 matches and paints pixels: keep shading compares hues and shifts HSV, keep
	 * alpha preserves each pixel's alpha, and both off give a flat fill.
	 */
	public static boolean fillKeepShading = true;
	
	public static boolean fillKeepAlpha = true; 

	/**
	 * Marks pixels of dst in black, starting at (xx, yy). Each pass tests the eight neighbours of
	 * every frontier point with inThreshold on dst, against src's colour at the start point, marks
	 * the accepted ones and makes them the next frontier. Passes stop on an empty frontier, more
	 * than 10000 points, or cancelFill. A start point outside src returns at once.
	 */
	public static void getFillArea(final int xx, final int yy, final Bitmap src, final Bitmap dst, final int threshold)
	{
		int x 			= xx;
		int y 			= yy;

		if (x < 0 || x >= src.getWidth() || y < 0 || y >= src.getHeight())
		{
			return;
		}

		int fillColor 	= Color.BLACK;

		int startColor = src.getPixel(x, y);

		List<Point> boundary = new LinkedList<Point>();
		List<Point> newBoundary;

		Point p;

		dst.setPixel(x, y, fillColor);

		boolean done = false;

		while (!done)
		{
			newBoundary = new LinkedList<Point>();

			for (Point pp : boundary)
			{
				p = pp;

				if (inThreshold(dst, (int) p.x + 1, (int) p.y, startColor, threshold))
				{
					dst.setPixel((int) p.x + 1, (int) p.y, fillColor);
					newBoundary.add(new Point((int) p.x + 1, (int) p.y));
				}

				if (inThreshold(dst, (int) p.x + 1, (int) p.y + 1, startColor, threshold))
				{
					dst.setPixel((int) p.x + 1, (int) p.y + 1, fillColor);
					newBoundary.add(new Point((int) p.x + 1, (int) p.y + 1));
				}

				if (inThreshold(dst, (int) p.x, (int) p.y + 1, startColor, threshold))
				{
					dst.setPixel((int) p.x, (int) p.y + 1, fillColor);
					newBoundary.add(new Point((int) p.x, (int) p.y + 1));
				}

				if (inThreshold(dst, (int) p.x - 1, (int) p.y + 1, startColor, threshold))
				{
					dst.setPixel((int) p.x - 1, (int) p.y + 1, fillColor);
					newBoundary.add(new Point((int) p.x - 1, (int) p.y + 1));
				}

				if (inThreshold(dst, (int) p.x - 1, (int) p.y, startColor, threshold))
				{
					dst.setPixel((int) p.x - 1, (int) p.y, fillColor);
					newBoundary.add(new Point((int) p.x - 1, (int) p.y));
				}

				if (inThreshold(dst, (int) p.x - 1, (int) p.y - 1, startColor, threshold))
				{
					dst.setPixel((int) p.x - 1, (int) p.y - 1, fillColor);
					newBoundary.add(new Point((int) p.x - 1, (int) p.y - 1));
				}

				if (inThreshold(dst, (int) p.x, (int) p.y - 1, startColor, threshold))
				{
					dst.setPixel((int) p.x, (int) p.y - 1, fillColor);
					newBoundary.add(new Point((int) p.x, (int) p.y - 1));
				}

				if (inThreshold(dst, (int) p.x + 1, (int) p.y - 1, startColor, threshold))
				{
					dst.setPixel((int) p.x + 1, (int) p.y - 1, fillColor);
					newBoundary.add(new Point((int) p.x + 1, (int) p.y - 1));
				}
			}

			boundary.clear();
			boundary = newBoundary;

			if ( boundary.isEmpty() || boundary.size() > (10000 ) || cancelFill)
			{
				done = true;
			}
		}
	}

	/**
	 * Tests one pixel of bmp against startColor: a pixel outside the bitmap, or equal to
	 * startColor, gives false. Otherwise the Euclidean distance over alpha, red, green and blue
	 * must be at most threshold*4. With threshold 10 the limit is 40, so a pixel 20 off in each
	 * channel, at distance 40, passes.
	 */
	private static boolean inThreshold(final Bitmap bmp, final int x, final int y, final int startColor, final int threshold)
	{
		int color;
		int a, r, g, b;
		int sa, sr, sg, sb;
		int d;

		boolean result;

		if ( x < 0 || x >= bmp.getWidth() || y < 0 || y >= bmp.getHeight() )
		{
			return false;
		}

		color = bmp.getPixel( x , y );

		if ( color == startColor )
		{
			return false;
		}

		a = Color.alpha( color );
		r = Color.red( color );
		g = Color.green( color );
		b = Color.blue( color );

		sa = Color.alpha( startColor );
		sr = Color.red( startColor );
		sg = Color.green( startColor );
		sb = Color.blue( startColor );

		d = (int) Math.sqrt(Math.pow( a - sa , 2 ) + Math.pow( r - sr , 2 ) + Math.pow( g  - sg , 2) + Math.pow( b  - sb , 2 ) );

		result = d <= (threshold * 4) ;

		return result;
	}

	/**
	 * Alpha of the pixel last accepted by the fill's inThreshold while fillKeepAlpha is on and
	 * fillKeepShading is off; the fill loops then paint fillColor's RGB with this alpha, so the
	 * pixel keeps its own alpha.
	 */
	static int pAlpha = 0;

	/**
	 * Tests a working-copy pixel at (t, u), in scaled coordinates, for fill2 and fill2Clear. A
	 * pixel outside the scaled size, or one already holding fillColor, gives false, which stops a
	 * pixel being taken twice.
	 */
	private static boolean inThreshold(final int t, final int u)
	{
		int color;
		int a, r, g, b;
		int sa, sr, sg, sb;
		int d;

		boolean result;

		if ( t < 0 || t >= (int) (Camera.image_w * fillSpeed) || u < 0 || u >= (int) (Camera.image_h * fillSpeed) )
		{
			return false;
		}

		color = temp.getPixel( t , u );

		if ( color == fillColor )
		{
			return false;
		}

		a = Color.alpha( color );
		r = Color.red( color );
		g = Color.green( color );
		b = Color.blue( color );

		sa = Color.alpha( startColor );
		sr = Color.red( startColor );
		sg = Color.green( startColor );
		sb = Color.blue( startColor );
		
		// In keep-shading mode only hue matters: the gap must be under fillThreshold/255 of 360
		// degrees, about 14.1 at threshold 10.
		if ( fillKeepShading )
		{
			float[] hsv = new float[3];

			Color.colorToHSV( startColor, hsv );
			
			float[] hsv2 = new float[3];

			Color.colorToHSV( color, hsv2 );
			
			// compare hues only
			result = Math.abs( hsv[0] - hsv2[0] ) < ( (fillThreshold / 255.0f) * 360 ) ;
			
		}
		else
		{
			// With fillKeepAlpha, a pixel whose RGB already equals the fill's is refused whatever
			// its alpha, and an accepted pixel's alpha is kept in pAlpha for the loop to paint
			// with.
			if ( fillKeepAlpha )
			{
				int fr, fg, fb;
	
				fr = Color.red( fillColor );
				fg = Color.green( fillColor );
				fb = Color.blue( fillColor );
	
				if ( fr == r && fg == g &&fb == b )
				{
					return false;
				}
	
				pAlpha = a;
			}
			
			// Alpha must be within fillThreshold of the start alpha, and then the RGB distance
			// within fillThreshold*3; at 10, a pixel off by 20, 20 and 10 gives distance 30 and
			// passes.
			if ( Math.abs( a - sa ) > fillThreshold )
			{
				return false;
			}
			
			
			d = (int) Math.sqrt(Math.pow( r - sr , 2 ) + Math.pow( g  - sg , 2) + Math.pow( b  - sb , 2 ) );

			result = d <= (fillThreshold * 3) ;
		}

		

		return result;
	}

	/**
	 * Writes the flattened visible picture, without a background fill, as a one-layer file named
	 * export.paint in Projects, with opacity 1 and the layout save uses; addDesignLayer reads it
	 * back.
	 */
	public static synchronized void exportToDesign(Context context) throws IOException
	{
		drawAllToTemp();

		Bitmap myImage;
		Bitmap.CompressFormat compressor;
		ByteArrayOutputStream bytes;
		byte[] byteArray;

		FileOutputStream fo = FileManager.getFileOutputStream("Projects", "export.paint");

		fo.write(ByteBuffer.allocate(4).putInt(background).array());

		float opacity = 1.0f;
		fo.write(ByteBuffer.allocate(4).putFloat(opacity).array());

		myImage = temp;

		compressor = Bitmap.CompressFormat.PNG;

		bytes = new ByteArrayOutputStream();

		myImage.compress(compressor, 100, bytes);

		byteArray = bytes.toByteArray();

		fo.write(ByteBuffer.allocate(4).putInt(bytes.size()).array());

		fo.write(byteArray);

		fo.flush();
		fo.close();

		refreshTemp();
	}

	/**
	 * Flattens below, the selected layer and top into the cleared temp, leaving transparent
	 * pixels; like draw, it skips below and top while drawSelected is set.
	 */
	private static void drawAllToTemp()
	{
		refreshTemp();

		Canvas canvas = tCanvas;

		if (below != null && selected > 0 && drawSelected == false)
		{
			canvas.drawBitmap(below, 0, 0, null);
		}

		Layer layer = getSelected();

		layer.drawImage(canvas, image, below);

		if (top != null && selected < layers.size() - 1 && drawSelected == false)
		{
			canvas.drawBitmap(top, 0, 0, null);
		}
	}

	/**
	 * Appends the first layer record of export.paint as a new top layer and selects it, on the
	 * caller's thread. The background is taken from the file with alpha forced to 255, and the PNG
	 * is written under "layer" and "load" plus the new index. image is then blanked, rebuilt from
	 * that file by buildLayers and saved.
	 */
	public static void addDesignLayer()
	{
		FileInputStream fileIn = null;
		BufferedInputStream buf = null;

		ByteBuffer buffer;

		try
		{
			fileIn = FileManager.getFileInputStream("Projects", "export.paint");

			buf = new BufferedInputStream(fileIn);

			FileChannel channel = fileIn.getChannel();

			long fileSize = channel.size();

			int r = 0;

			buffer = ByteBuffer.wrap(new byte[4]);

			r = buf.read();
			buffer.put((byte) r);

			if (r == -1)
			{
				return;
			}

			for (int i = 1; i < 4; i++)
			{
				r = buf.read();
				buffer.put((byte) r);
			}

			buffer.rewind();

			int rgb = buffer.getInt();

			background = Color.rgb( Color.red( rgb ) , Color.green( rgb ), Color.blue( rgb ) );

			buffer = ByteBuffer.wrap(new byte[4]);

			r = buf.read();
			buffer.put((byte) r);

			for (int i = 1; i < 4; i++)
			{
				r = buf.read();
				buffer.put((byte) r);
			}
			buffer.rewind();

			float opacity = buffer.getFloat();


			Layer layer = new Layer(id);

			layer.opacity = opacity;
			layer.loaded = true;
			layers.add(layer);

			// The new layer is last in the list, so its list index, not id, names its files.
			selected = layers.size() - 1;
			id++;

			// image --------------------------------

			buffer = ByteBuffer.wrap(new byte[4]);

			for (int i = 0; i < 4; i++)
			{
				r = buf.read();
				buffer.put((byte) r);
			}

			buffer.rewind();

			int size = buffer.getInt();

			// An impossible length returns after the layer has been added, without writing its
			// file or rebuilding.
			if ( size < 0 || size > fileSize )
			{
				return;
			}

			buffer = ByteBuffer.wrap(new byte[size]);

			for (int i = 0; i < size; i++)
			{
				r = buf.read();
				buffer.put((byte) r);
			}


			// LAYER *****************************************************************

			byte data[] = buffer.array();

			// Decoding sets image, but image is replaced by a blank canvas below before
			// buildLayers reloads it from the file.
			image = BitmapFactory.decodeByteArray(data, 0, data.length );

			String n = "layer" + selected;

			try
			{
				FileOutputStream fo;
				fo = context.openFileOutput(n, Context.MODE_PRIVATE);
				fo.write(buffer.array());
				fo.flush();
				fo.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			String n2 = "load" + selected;

			try
			{
				FileOutputStream fo;
				fo = context.openFileOutput(n2, Context.MODE_PRIVATE);
				fo.write(buffer.array());
				fo.flush();
				fo.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}




			// LAYER DONE
			// ***********************************************************************

			buffer = ByteBuffer.wrap(new byte[4]);

			r = buf.read();
			buffer.put((byte) r);

			buf.close();
			fileIn.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
		imageCanvas = new Canvas(image);

		buildLayers();

		saveLayer();

		Debugger.print( "IN FROM DESIGN");
		
	}



	/**
	 * Restores the last session from the default shared preferences: background, layer count and
	 * opacities, selected index and canvas size. It then reallocates the working bitmaps and
	 * rebuilds the composites from the layer files, which must still exist from that session.
	 * Missing keys give white, one layer, index 0 and the sizes from getImageWidth and
	 * getImageHeight.
	 */
	public static synchronized void loadLastProject( final Context context)
	{
		synchronized (layers)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			background = prefs.getInt(PREF_BACKGROUND, Color.WHITE);

			int size = prefs.getInt(PREF_LAYERS, 1);

			layers.clear();

			for (int i = 0; i < size; i++)
			{
				Layer layer = new Layer(i);
				layer.opacity = prefs.getFloat(PREF_LAYER_OPACITY + i, 1.0f);
				layer.loaded = true;
				layers.add(layer);
			}

			// Reached only when a stored count of 0 or less left the list empty.
			if ( layers.isEmpty() )
			{
				layers.add( new Layer(0) );
				id = 0;
			}

			selected = prefs.getInt(PREF_SELECTED, 0);

			Camera.image_w = prefs.getInt(PREF_IMAGE_WIDTH, getImageWidth() );
			Camera.image_h = prefs.getInt(PREF_IMAGE_HEIGHT, getImageHeight() );

			// Stored sizes that are not positive keep the existing bitmaps.
			if ( Camera.image_w > 0 && Camera.image_h > 0 )
			{
				image = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				imageCanvas = new Canvas(image);

				below = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				belowCanvas = new Canvas(below);

				last = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);

				lastCanvas = new Canvas(last);

				top = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				topCanvas = new Canvas(top);

				temp = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
				tCanvas = new Canvas(temp);
			}

			buildLayers();

			Camera.center();

			Camera.fullscreen();
		}

	}

	/**
	 * Saves what loadLastProject reads and commits synchronously, then writes image to its layer
	 * file so the files match the stored selection.
	 */
	public static synchronized void saveLastProject( final Context context)
	{
		synchronized (layers)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor edit = prefs.edit();

			edit.putInt(PREF_LAYERS, layers.size());

			for (int i = 0; i < layers.size(); i++)
			{
				edit.putFloat(PREF_LAYER_OPACITY + i, layers.get(i).opacity);
			}

			edit.putInt(PREF_SELECTED, selected);

			edit.putInt(PREF_BACKGROUND, background );

			edit.putInt(PREF_IMAGE_WIDTH, Camera.image_w );
			edit.putInt(PREF_IMAGE_HEIGHT, Camera.image_h );

			edit.commit();

			if (image != null)
			{
				saveLayer();
			}
		}
	}

	/**
	 * Flattens the background, below, the selected layer and top into a new full-size temp; unlike
	 * draw, it ignores drawSelected.
	 */
	public static void compressImage()
	{
		temp = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
		tCanvas = new Canvas(temp);

		tCanvas.drawColor(background);

		if (below != null && selected > 0 )
		{
			tCanvas.drawBitmap(below, 0, 0, null);
		}

		LayersManager.getSelected().drawImage(tCanvas, image, below );

		if (top != null && selected < layers.size() - 1)
		{
			tCanvas.drawBitmap(top, 0, 0, null);
		}
	}

	/**
	 * Recolours every pixel of image whose alpha is above 0. With iKeepAlpha a pixel keeps its own
	 * alpha and takes iColor's RGB, so a pixel of alpha 80 stays at 80; otherwise the pixel
	 * becomes iColor, alpha included. Transparent pixels are left alone.
	 */
	public static void applyColorOverlay(final int iColor, final boolean iKeepAlpha)
	{
		int a;

		int color;

		int w = image.getWidth();
		int h = image.getHeight();

		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				color = image.getPixel(x, y);

				a = Color.alpha(color);

				if (a > 0)
				{
					if (iKeepAlpha)
					{
						image.setPixel(x, y, Color.argb(a, Color.red(iColor), Color.green(iColor), Color.blue(iColor)));
					}
					else
					{
						image.setPixel(x, y, iColor);
					}
				}
			}
		}
	}

	/**
	 * Builds a region from every pixel of image whose alpha is above 0, adding one 1x1 rectangle
	 * at a time, so the cost grows with the canvas area.
	 */
	public static Region getRegion()
	{
		Region region = new Region();

		for (int y = 0; y < Camera.image_h; y++)
		{
			for (int x = 0; x < Camera.image_w; x++)
			{
				if (Color.alpha(image.getPixel(x, y)) > 0)
				{
					region.op(new Rect(x, y, x + 1, y + 1), Region.Op.UNION);
				}
			}
		}

		return region;
	}

	/**
	 * Walks the outline of image's non-transparent pixels with a copy of the current brush. The
	 * outline length divided by 20, truncated, gives the number of samples, and each sample is
	 * handed to the brush as a touch with pressure 1. A 1000-pixel outline gives 50 samples at
	 * distances 0, 20, 40 and so on.
	 */
	public static void tracePerimeter()
	{
		Region region = new Region();

		for (int y = 0; y < Camera.image_h; y++)
		{
			for (int x = 0; x < Camera.image_w; x++)
			{
				if (Color.alpha(image.getPixel(x, y)) > 0)
				{
					region.op(new Rect(x, y, x + 1, y + 1), Region.Op.UNION);
				}
			}
		}

		Path path = region.getBoundaryPath();

		PathMeasure pm = new PathMeasure( path, false );

		float distance = pm.getLength();

		int times = (int)( distance / (float)20 );
		
		Brush brush = BrushManager.brush.copy();
		
		Paint paint = new Paint();
		paint.setStyle( Paint.Style.STROKE );
		paint.setStrokeWidth( 10 );
		
		float[] pos = new float[2];
		float[] tan = new float[2];

		Point p = new Point( 0, 0 );

		Matrix matrix = new Matrix();
		

		int prevX, prevY;
		for ( int i = 0; i < times; i++ )
		{
			prevX = (int)p.x;
			prevY = (int)p.y;
			
			// Sample i sits at i/times of the length, so the last sample stops one step short of
			// the end.
			pm.getPosTan( ( i / (float)times ) * distance, pos, tan );

			Pressure.pressure = 1.0f;
			p.x = pos[0];
			p.y = pos[1];

			Debugger.print("x = ", p.x );
			Debugger.print("y = ", p.y );
			
			// The first sample starts the stroke with onDown; the rest continue it with onMove.
			if ( i == 0 )
			{
				brush.onDown( (int)p.x, (int)p.y );
			}
			else
			{
				brush.onMove( (int)p.x, (int)p.y );
			}
			
			brush.draw( new Canvas( ) );

			// Pressure is reset after each sample so it does not carry over to later input.
			Pressure.pressure = 0.0f;
		}
	}

	/**
	 * While Layer.locked is set, draws temp onto canvas with SRC_IN, so temp's pixels appear only
	 * where the canvas already has alpha; toggleSelectedLock copies image into temp when it turns
	 * the lock on.
	 */
	public static void clip( final Canvas canvas)
	{
		getSelected();

		if (Layer.locked)
		{
			Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			canvas.drawBitmap(temp, 0, 0, p);
		}
	}

	private static Region clipRegion;

	/**
	 * Toggles Layer.locked, a flag shared by all layers. Unlocking clears it; locking first copies
	 * image into a cleared temp for clip to use. Either way, the current image is then stored as
	 * an undo snapshot.
	 */
	public static void toggleSelectedLock()
	{
		getSelected();

		if (Layer.locked)
		{
			clipRegion = null;
			getSelected();
			Layer.locked = false;
		}

		else
		{
			refreshTemp();

			tCanvas.drawBitmap(image, 0, 0, null);

			getSelected();

			Layer.locked = true;
		}

		try
		{
			LayersManager.saveUndo();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Drops below, top and last with their canvases to free memory; draw checks below and top for
	 * null, buildLayers recreates them, and saveUndo recreates last.
	 */
	public static void destroyExtras()
	{
		belowCanvas = null;
		below = null;

		topCanvas = null;
		top = null;

		lastCanvas = null;
		last = null;

		System.gc();
	}
	
	/**
	 * Writes a .psd file to Paintings, adding ".psd" unless the name already ends with it. The
	 * file holds the header, one layer and mask section with two layer records, then raw channel
	 * data for each layer. Each ByteBuffer write emits its value big-endian, 1, 2 or 4 bytes long.
	 */
	public static void saveAsPSD( final String name ) throws IOException
	{
		FileOutputStream fo = FileManager.getFileOutputStream("Paintings", name + ( ( name.endsWith(".psd") ) ? "" : ".psd" ) );
		/*
		  	Data	Length			Description
			Signature 	4 bytes 	Always equal to 8BPS. Do not try to read the file if the signature does not match this value.
			Version			 	2 bytes 	Always equal to 1. Do not try to read the file if the version does not match this value.
			Reserved			6 bytes 	Must be zero.
			Channels 	2 bytes 	The number of channels in the image, including any alpha channels. Supported range is 1 to 24.
			Rows 	4 bytes 	The height of the image in pixels. Supported range is 1 to 30,000.
			Columns 	4 bytes 	The width of the image in pixels. Supported range is 1 to 30,000.
			Depth		2 bytes 	The number of bits per channel. Supported values are 1, 8, 16 and 32.
			Mode		2 bytes 	The color mode of the file. Supported values are: Bitmap=0; Grayscale=1; Indexed=2; RGB=3; CMYK=4; Multichannel=7; Duotone=8; Lab=9. 
		 * */

		fo.write(ByteBuffer.allocate(4).putInt(0x38425053).array());
		fo.write(ByteBuffer.allocate(2).putShort((short)1).array());
		
		// Six single-byte writes give the six reserved zero bytes.
		for ( int i = 0; i < 6; i++ )
		{
			fo.write(ByteBuffer.allocate(1).put((byte)0).array());
		}
		
		int numberOfChannels = 3;
		fo.write(ByteBuffer.allocate(2).putShort((short)numberOfChannels).array());
		
		int numberOfRows = 100;
		fo.write(ByteBuffer.allocate(4).putInt(numberOfRows).array());
		
		int numberOfCols = 100;
		fo.write(ByteBuffer.allocate(4).putInt(numberOfCols).array());
		
		int numberOfBits = 8;
		fo.write(ByteBuffer.allocate(2).putShort((short)numberOfBits).array());
	
		int photoshopMode = 3; //we use RGB
		fo.write(ByteBuffer.allocate(2).putShort((short)photoshopMode).array());
	
		// color mode data length
		fo.write(ByteBuffer.allocate(4).putInt(0).array());

		// image resources length
		fo.write(ByteBuffer.allocate(4).putInt(0).array());
		
		int numberOfLayers = 2;
		int layerInfoLength = 202;
		
		Debugger.print( "" + layerInfoLength);

		// layer and mask information length
		fo.write(ByteBuffer.allocate(4).putInt( 0 ).array());

		fo.write(ByteBuffer.allocate(4).putInt( layerInfoLength ).array());
		
		fo.write(ByteBuffer.allocate(2).putShort( (short)numberOfLayers ).array());

		// Each record writes a 100x100 bounding box, three channel entries with ids 0, 1 and 2,
		// each with length 10000 (rows times columns), then the blend fields and the extra-data
		// block.
		for ( int i = 0 ; i < numberOfLayers; i++ )
		{
			// layer record: bounding rectangle
			int top = 0,
				left = 0,
				bottom = 100,
				right = 100;
			
			fo.write(ByteBuffer.allocate(4).putInt( top ).array());
			fo.write(ByteBuffer.allocate(4).putInt( left ).array());
			fo.write(ByteBuffer.allocate(4).putInt( bottom ).array());
			fo.write(ByteBuffer.allocate(4).putInt( right ).array());
	
			fo.write(ByteBuffer.allocate(2).putShort( (short)numberOfChannels ).array());

			// channel id and data length for each channel
			fo.write(ByteBuffer.allocate(2).putShort( (short)0 ).array());
			fo.write(ByteBuffer.allocate(4).putInt( 10000 ).array());
			fo.write(ByteBuffer.allocate(2).putShort( (short)1 ).array());
			fo.write(ByteBuffer.allocate(4).putInt( 10000 ).array());
			fo.write(ByteBuffer.allocate(2).putShort( (short)2 ).array());
			fo.write(ByteBuffer.allocate(4).putInt( 10000 ).array());
	
			int blendSignature = 0x3842494D; // "8BIM"
			int blendKey = 0x6E6F726D; // "norm"
	
			fo.write(ByteBuffer.allocate(4).putInt( blendSignature ).array());
			fo.write(ByteBuffer.allocate(4).putInt( blendKey ).array());
	
			int opacity = 0xC8; //0 is transparent, 255 is opaque
			int clipping = 0x00; //0 = base, 1 = non-base
			int flags = 0x10;
	
			fo.write(ByteBuffer.allocate(1).put((byte)opacity).array());
			fo.write(ByteBuffer.allocate(1).put((byte)clipping).array());
			fo.write(ByteBuffer.allocate(1).put((byte)flags).array());
		
			int filler = 0x00;
			fo.write(ByteBuffer.allocate(1).put((byte)filler).array());

			// length of the extra data field
			fo.write(ByteBuffer.allocate(4).putInt( 40 ).array());

			// layer mask data length
			fo.write(ByteBuffer.allocate(4).putInt( 0 ).array());

			// layer blending ranges length
			fo.write(ByteBuffer.allocate(4).putInt( 32 ).array());

			// composite gray blend source and destination ranges
			fo.write(ByteBuffer.allocate(1).put((byte)0).array());
			fo.write(ByteBuffer.allocate(1).put((byte)0).array());
			fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
			fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
			fo.write(ByteBuffer.allocate(1).put((byte)0).array());
			fo.write(ByteBuffer.allocate(1).put((byte)0).array());
			fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
			fo.write(ByteBuffer.allocate(1).put((byte)-1).array());

			// source and destination ranges for each channel
			for ( int c = 0; c < 3; c++ )
			{
				// Each of the three channels repeats the eight range bytes written for the
				// composite above; (byte)-1 writes 0xFF.
				fo.write(ByteBuffer.allocate(1).put((byte)0).array());
				fo.write(ByteBuffer.allocate(1).put((byte)0).array());
				fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
				fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
				fo.write(ByteBuffer.allocate(1).put((byte)0).array());
				fo.write(ByteBuffer.allocate(1).put((byte)0).array());
				fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
				fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
			}
			
			// extraData is the record's index, 0 or 1.
			int extraData = i + 0;			
			fo.write(ByteBuffer.allocate(4).putInt( extraData ).array());
		}

		fo.write(ByteBuffer.allocate(4).putInt( 14 ).array());
		fo.write(ByteBuffer.allocate(2).putShort( (short)0 ).array());
		fo.write(ByteBuffer.allocate(1).put((byte)0).array());
		fo.write(ByteBuffer.allocate(1).put((byte)0).array());
		fo.write(ByteBuffer.allocate(1).put((byte)0).array());
		fo.write(ByteBuffer.allocate(1).put((byte)0).array());
		fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
		fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
		fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
		fo.write(ByteBuffer.allocate(1).put((byte)-1).array());
		fo.write(ByteBuffer.allocate(2).putShort( (short)100 ).array());
		fo.write(ByteBuffer.allocate(1).put((byte)0).array());
		fo.write(ByteBuffer.allocate(1).put((byte)0).array());

		// channel image data for each layer
		for ( int i = 0 ; i < numberOfLayers; i++ )
		{
			// compression: raw data
			fo.write(ByteBuffer.allocate(2).putShort( (short)0 ).array());

			// Three planes of rows times columns bytes follow the compression field, holding 0,
			// 150 and 255, which makes 2 + 3 × 10000 = 30002 bytes per layer.
			int h, w;
			for ( h = 0; h < numberOfRows; h++ )
			{
				for ( w = 0; w < numberOfCols; w++ )
				{
					fo.write(ByteBuffer.allocate(1).put((byte)0).array());
				}
			}
			
			for ( h = 0; h < numberOfRows; h++ )
			{
				for ( w = 0; w < numberOfCols; w++ )
				{
					fo.write(ByteBuffer.allocate(1).put((byte)(150)).array());
				}
			}
			
			for ( h = 0; h < numberOfRows; h++ )
			{
				for ( w = 0; w < numberOfCols; w++ )
				{
					fo.write(ByteBuffer.allocate(1).put((byte)(255)).array());
				}
			}
		}

		fo.flush();
		fo.close();
	}
}
