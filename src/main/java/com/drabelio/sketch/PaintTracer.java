/*
 * A Paint subclass that mirrors its style, cap, join and at most one extra effect (blur mask,
 * emboss mask or shadow layer) in plain int fields, so the paint can be copied, scaled by a zoom
 * factor, written to a colon-separated text record, rebuilt from one, and turned into SVG style
 * text. Each effect setter first calls clearEffects, so setting one effect drops any other. The
 * special code records which effect is live, and save, transform and createFromString switch on
 * it. A shadow is only stored by setupShadowLayer and reaches the underlying Paint when
 * applyShadowLayer is called, which drawPath does just around its own draw.
 */
package com.drabelio.sketch;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import java.io.BufferedWriter;
import java.io.IOException;

public class PaintTracer extends Paint {

	/**
	 * Integer codes kept in step by the overridden setters, because save, toSVG and transform read
	 * these rather than the Paint getters: style 0 fill, 1 fill and stroke, 2 stroke; cap 0 butt,
	 * 1 round, 2 square; join 0 bevel, 1 miter, 2 round.
	 */
	int style;
	int cap;
	int join;
	
	/**
	 * Live effect code: 0 none, 1 blur, 2 emboss, 3 shadow; useShadow tells whether the stored
	 * shadow has been pushed onto the Paint.
	 */
	int special;
	BlurEffect blur;
	EmbossEffect emboss;
	ShadowEffect shadow;
	boolean useShadow;
	
	public PaintTracer() {
		super();
		
		// The starting codes 0, 0 and 1 match Paint's default fill style, butt cap and miter join,
		// so the fields agree with the Paint before any setter runs.
		style = 0;
		cap = 0;
		join = 1;
		
		special = 0;
		
		blur = null;
		emboss = null;
		shadow = null;
		useShadow = false;
	}
	
	public PaintTracer(int flags) {
		super();
		
		setFlags(flags);
		
		style = 0;
		cap = 0;
		join = 1;
		
		special = 0;
		
		blur = null;
		emboss = null;
		shadow = null;
		useShadow = false;
	}	

	@Override
	public void setStyle(Style s) {
		switch(s)
		{
		case FILL: style = 0; break;
		case FILL_AND_STROKE: style = 1; break;
		case STROKE: style = 2; break;
		}
		super.setStyle(s);
	}
	
	@Override
	public void setStrokeCap(Cap c) {
		switch(c)
		{
		case BUTT: cap = 0; break;
		case ROUND: cap = 1; break;
		
		case SQUARE: cap = 2; break;
		}
		super.setStrokeCap(c);
	}
	
	@Override
	public void setStrokeJoin(Join j) {
		switch (j)
		{
		case BEVEL: join = 0; break;
		case MITER: join = 1; break;
		case ROUND: join = 2; break;
		}
		super.setStrokeJoin(j);
	}
	
	/**
	 * The raw type code is kept in BlurEffect for save and transform, while the switch maps it to
	 * the Android enum; a code outside 0..3 keeps the NORMAL default.
	 */
	public void setBlurMask(float radius, int type) {
		clearEffects();
		BlurMaskFilter.Blur blurType = BlurMaskFilter.Blur.NORMAL;
		blur = new BlurEffect(radius, type);
		switch(type)
		{
		case BlurEffect.NORMAL:
			blurType = BlurMaskFilter.Blur.NORMAL;
			break;
		case BlurEffect.INNER:
			blurType = BlurMaskFilter.Blur.INNER;
			break;
		case BlurEffect.OUTER:
			blurType = BlurMaskFilter.Blur.OUTER;
			break;
		case BlurEffect.SOLID:
			blurType = BlurMaskFilter.Blur.SOLID;
			break;
		}
		special = 1;
		super.setMaskFilter(new BlurMaskFilter(radius, blurType));
	}
	
	/**
	 * The direction array is stored as given, not copied; set builds a fresh three-element array
	 * before calling this.
	 */
	public void setEmbossMask(float[] direction, float ambience, float specularity, float radius) {
		clearEffects();
		emboss = new EmbossEffect(direction, ambience, specularity, radius); 
		special = 2;
		super.setMaskFilter(new EmbossMaskFilter(direction, ambience, specularity, radius));
	}
	
	/**
	 * Only records the shadow and marks it unapplied; the Paint itself is unchanged until
	 * applyShadowLayer.
	 */
	public void setupShadowLayer(int type, float radius, float dx, float dy, int color) {
		clearEffects();
		special = 3;
		shadow = new ShadowEffect(type, radius, dx, dy, color);
		useShadow = false;
	}
	
	/**
	 * Does nothing when no shadow is stored, so drawing code can call it on any paint.
	 */
	public void applyShadowLayer() {
		if(shadow != null) {
			useShadow = true;
			super.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
		}
	}
	
	/**
	 * Drops the stored shadow as well as the Paint's layer, so a later applyShadowLayer does
	 * nothing.
	 */
	public void deleteShadowLayer() {
		useShadow = false;
		shadow = null;
		special = 0;
		super.clearShadowLayer();
	}
	
	/**
	 * Copies the codes and the one live effect through this class's own setters so the tracking
	 * fields match p, then super.set copies all of p's Paint state, including the color, alpha and
	 * stroke width that the lines above leave alone. The shadow is re-applied only if p had
	 * applied it.
	 */
	public void set(PaintTracer p) {
		this.setStyle(p.getStyle());
    	this.setStrokeCap(p.getStrokeCap());
    	this.setStrokeJoin(p.getStrokeJoin());
    	
    	if(p.blur != null)
    	{
    		setBlurMask(p.blur.radius, p.blur.blurType);
    	} else if(p.emboss != null) {
    		float[] direction = { p.emboss.direction[0], p.emboss.direction[1], p.emboss.direction[2] };
    		setEmbossMask(direction, p.emboss.ambience, p.emboss.specularity, p.emboss.radius);
    	} else if(p.shadow != null) {
    		setupShadowLayer(p.shadow.type, p.shadow.radius, p.shadow.dx, p.shadow.dy, p.shadow.color);
    		if(p.useShadow)
    			applyShadowLayer();
    	}
    	
    	super.set(p);
	}
	
	/**
	 * Scales the stroke width (skipped for fill style 0) and the live effect by rebuilding it
	 * through its setter: a blur of radius 4 with zoom 2 becomes a new BlurMaskFilter of radius 8.
	 * Each call multiplies the current values, so repeated calls compound, and a rebuilt shadow is
	 * left unapplied.
	 */
	public void transform(float zoom) {
		if(style != 0)
			setStrokeWidth(getStrokeWidth()*zoom);
		switch(special)
		{
		case 1:
			setBlurMask(blur.radius*zoom, blur.blurType);
			break;
		case 2:
			setEmbossMask(emboss.direction, emboss.ambience, emboss.specularity, emboss.radius*zoom);
			break;
		case 3:
			setupShadowLayer(shadow.type, zoom*shadow.radius, zoom*shadow.dx, zoom*shadow.dy, shadow.color);
			break;
		}
	}
	
	/**
	 * Draws with a throwaway anti-aliased copy of paint, so shadow application and style changes
	 * stay off the caller's paint, except that the inner-shadow branch clears paint's shadow
	 * layer. With an effect, PaintManager.cut decides whether ClipManager.cutSpecial replaces the
	 * path first.
	 */
	public static void drawPath(Canvas canvas, Path path, PaintTracer paint)
	{
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		p.setAntiAlias(true);
		if(p.hasSpecial()) {
			if(PaintManager.cut) {
				path = ClipManager.cutSpecial(path);
			}
			// Inner shadow: draw a hairline outline in the shadow color, then the shape with the
			// caller's paint, then stroke the boundary of a region covering the screen plus a
			// 100-pixel margin minus the path, with the shadow applied and clipped to the path, so
			// only shadow falling inside the shape shows.
			if(p.getShadow() != null && p.getShadow().type == ShadowEffect.INNER) {
				paint.clearShadowLayer();
				p.setColor(p.getShadow().color);
				p.setStyle(Style.STROKE);
				p.setStrokeWidth(0);
				canvas.drawPath(path, p);
				canvas.drawPath(path, paint);
				Region clip = new Region(-100, -100, Camera.screen_w+100, Camera.screen_h+100);
				Region r2 = new Region();
				r2.setPath(path, clip);
				clip.op(r2, Region.Op.DIFFERENCE);
				p.applyShadowLayer();
				canvas.save();
				canvas.clipPath(path);
				canvas.drawPath(clip.getBoundaryPath(), p);
				canvas.restore();
				p.clearShadowLayer();
			} else {
				// Any other effect is drawn between ClipManager.restoreAll and ClipManager.cutAll,
				// which bracket only this draw.
				ClipManager.restoreAll(canvas);
				p.applyShadowLayer();
				canvas.drawPath(path, p);
				p.clearShadowLayer();
				ClipManager.cutAll(canvas);
			}
		} else {
			// applyShadowLayer and clearShadowLayer bracket the draw so any shadow is on only for
			// it.
			p.applyShadowLayer();
			canvas.drawPath(path, p);
			p.clearShadowLayer();
		}
	}
	
	/**
	 * Same inner-shadow sequence as drawPath but on the caller's paint directly, with a region
	 * exactly Camera.screen_w by screen_h and no margin; the paint is left in stroke style, width
	 * 0, with its shadow layer cleared.
	 */
	public static void paintInnerShadow(Canvas canvas, PathTracer path, PaintTracer paint)
	{
		canvas.drawPath(path, paint);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(0);
		canvas.drawPath(path, paint);
		Region clip = new Region(0, 0, Camera.screen_w, Camera.screen_h);
		Region r2 = new Region();
		r2.setPath(path, clip);
		clip.op(r2, Region.Op.DIFFERENCE);
		paint.applyShadowLayer();
		canvas.save();
		canvas.clipPath(path);
		canvas.drawPath(clip.getBoundaryPath(), paint);
		canvas.restore();
		paint.clearShadowLayer();
		// Alpha 0 is left on the paint once the drawing is done.
		paint.setAlpha(0);
	}
	
	public boolean hasSpecial() {
		if(special != 0)
			return true;
		return false;
	}
	
	public ShadowEffect getShadow() { return shadow; }
	public BlurEffect getBlur() { return blur; }
	public EmbossEffect getEmboss() { return emboss; }
	
	/**
	 * Clears the tracked effect and removes both the Paint's shadow layer and mask filter, so each
	 * effect setter starts from none.
	 */
	public void clearEffects() {
		blur = null;
		emboss = null;
		shadow = null;
		special = 0;
		super.clearShadowLayer();
		useShadow = false;
		super.setMaskFilter(null);
	}
	
	/**
	 * Writes one record: style, then width, cap and join only when style is not 0, then color,
	 * alpha and special, then the live effect's fields. A red fill with alpha 255 and no effect
	 * writes 0:-65536:255:0; a 3-pixel stroke with round cap and join writes
	 * 2:3.0:1:2:-65536:255:0. No line end is written.
	 */
	public void save(BufferedWriter buf) throws IOException {
		buf.write(Integer.toString(style));
		if(style != 0) {
			buf.write(":");
			buf.write(Float.toString(getStrokeWidth()));
			buf.write(":");
			buf.write(Integer.toString(cap));
			buf.write(":");
			buf.write(Integer.toString(join));
		}
		buf.write(":");
		buf.write(Integer.toString(getColor()));
		buf.write(":");
		buf.write(Integer.toString(getAlpha()));
		
		buf.write(":");
		buf.write(Integer.toString(special));
		if(special != 0) {
			switch(special)
			{
			case 1:
				buf.write(":");
				buf.write(Integer.toString(blur.blurType));
				buf.write(":");
				buf.write(Float.toString(blur.radius));
				break;
			case 2:
				buf.write(":");
				buf.write(Float.toString(emboss.direction[0]));
				buf.write(":");
				buf.write(Float.toString(emboss.direction[1]));
				buf.write(":");
				buf.write(Float.toString(emboss.direction[2]));
				buf.write(":");
				buf.write(Float.toString(emboss.ambience));
				buf.write(":");
				buf.write(Float.toString(emboss.specularity));
				buf.write(":");
				buf.write(Float.toString(emboss.radius));
				break;
			case 3:
				buf.write(":");
				buf.write(Integer.toString(shadow.type));
				buf.write(":");
				buf.write(Float.toString(shadow.radius));
				buf.write(":");
				buf.write(Float.toString(shadow.dx));
				buf.write(":");
				buf.write(Float.toString(shadow.dy));
				buf.write(":");
				buf.write(Integer.toString(shadow.color));
				break;
			}
		}
	}
	
	/**
	 * Reverses save: the style field decides whether the three stroke fields are present, which
	 * shifts every later index by three, so color is ss[4] in a stroke record but ss[1] in a fill
	 * record. Color is set before alpha so the separate alpha field wins over the color's alpha
	 * byte. A short record or non-numeric field throws.
	 */
	public static PaintTracer createFromString(String s){
		PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		String[] ss = s.split(":");
		int style = Integer.parseInt(ss[0]);
		if(style != 0) {
			switch(style)
			{
			case 0: break;
			case 1: paint.setStyle(Paint.Style.FILL_AND_STROKE); break;
			case 2: paint.setStyle(Paint.Style.STROKE); break;
			}
			paint.setStrokeWidth(Float.parseFloat(ss[1]));
			int cap = Integer.parseInt(ss[2]);
			switch(cap) {
			case 0:
				paint.setStrokeCap(Paint.Cap.BUTT);
				break;
			case 1:
				paint.setStrokeCap(Paint.Cap.ROUND);
				break;
			case 2:
				paint.setStrokeCap(Paint.Cap.SQUARE);
				break;
			}
			int join = Integer.parseInt(ss[3]);
			switch(join) {
			case 0:
				paint.setStrokeJoin(Paint.Join.BEVEL);
				break;
			case 1:
				paint.setStrokeJoin(Paint.Join.MITER);
				break;
			case 2:
				paint.setStrokeJoin(Paint.Join.ROUND);
				break;
			}
			paint.setColor(Integer.parseInt(ss[4]));
			paint.setAlpha(Integer.parseInt(ss[5]));
			
			int special = Integer.parseInt(ss[6]);
			switch(special)
			{
			case 0:
				break;
			case 1:
				int blurType = Integer.parseInt(ss[7]);
				float blurRadius = Float.parseFloat(ss[8]);
				paint.setBlurMask(blurRadius, blurType);
				break;
			case 2:
				float[] embossDirection = new float[] {
						Float.parseFloat(ss[7]), 
						Float.parseFloat(ss[8]), 
						Float.parseFloat(ss[9])};
				float embossAmbient = Float.parseFloat(ss[10]);
				float embossSpecular = Float.parseFloat(ss[11]);
				float embossBlurRadius = Float.parseFloat(ss[12]);
				paint.setEmbossMask(embossDirection, embossAmbient, embossSpecular, embossBlurRadius);
				break;
			case 3:
				paint.setupShadowLayer(Integer.parseInt(ss[7]), 
										Float.parseFloat(ss[8]), 
										Float.parseFloat(ss[9]), 
										Float.parseFloat(ss[10]), 
										Integer.parseInt(ss[11]));
				break;
			}
		} else {
			paint.setColor(Integer.parseInt(ss[1]));
			paint.setAlpha(Integer.parseInt(ss[2]));
			
			int special = Integer.parseInt(ss[3]);
			switch(special)
			{
			case 0:
				break;
			case 1:
				int blurType = Integer.parseInt(ss[4]);
				float blurRadius = Float.parseFloat(ss[5]);
				paint.setBlurMask(blurRadius, blurType);
				break;
			case 2:
				float[] embossDirection = new float[] {
						Float.parseFloat(ss[4]), 
						Float.parseFloat(ss[5]), 
						Float.parseFloat(ss[6])};
				float embossAmbient = Float.parseFloat(ss[7]);
				float embossSpecular = Float.parseFloat(ss[8]);
				float embossBlurRadius = Float.parseFloat(ss[9]);
				paint.setEmbossMask(embossDirection, embossAmbient, embossSpecular, embossBlurRadius);
				break;
			case 3:
				paint.setupShadowLayer(Integer.parseInt(ss[4]), 
										Float.parseFloat(ss[5]), 
										Float.parseFloat(ss[6]), 
										Float.parseFloat(ss[7]), 
										Integer.parseInt(ss[8]));
				break;
			}	
		}
		return paint;
	}
	
	
	
	/**
	 * Color becomes rgb() of its red, green and blue bytes and alpha is scaled to 0..1, so alpha
	 * 128 gives about 0.502. Fill writes fill properties, fill-and-stroke writes both in one
	 * color, stroke writes fill:none plus the line cap; a style code outside 0..2 yields an empty
	 * string.
	 */
	public String toSVG()
	{
		String s = "";
		
		int color = getColor();
		String c = "rgb("+Color.red(color)+","+Color.green(color)+","+Color.blue(color)+")";
		float a = ((float)getAlpha())/255f;
		String sp = "";
		String capS = "";
		switch(cap) {
		case 0:
			capS = "butt";
			break;
		case 1:
			capS = "round";
			break;
		case 2:
			capS = "square";
			break;
		}
		String joinS = "";
		switch(join) {
		case 0:
			joinS = "bevel";
			break;
		case 1:
			joinS = "miter";
			break;
		case 2:
			joinS = "round";
			break;
		}
		switch(style)
		{
		case 0:
			s = new StringBuilder(String.valueOf(s)).append("fill:"+c+"; fill-opacity:"+a+"; stroke-linejoin: "+joinS+sp).toString();
			break;
		case 1:
			s = new StringBuilder(String.valueOf(s)).append("stroke:"+c+"; stroke-width:"+getStrokeWidth()+"; fill:"+c+"; stroke-opacity:"+a+"; fill-opacity:"+a+"; stroke-linejoin: "+joinS+sp).toString();
			break;
		case 2:
			s = new StringBuilder(String.valueOf(s)).append("stroke:"+c+"; stroke-width:"+getStrokeWidth()+"; fill:none; stroke-opacity:"+a+"; stroke-linecap: "+capS+"; stroke-linejoin: "+joinS+sp).toString();
			break;
		}
		return s;
	}

	/**
	 * Returns the same defs block for every paint: a filter with id special holding one Gaussian
	 * blur of standard deviation 4 over the source graphic, sized to twice the element's width and
	 * height.
	 */
	public String specialToSVG()
	{
		String s = "";
		s = new StringBuilder(String.valueOf(s)).append("<defs>\n").toString();
		s = new StringBuilder(String.valueOf(s)).append("<filter id=\"special\" x=\"0\" y=\"0\" width=\"200%\" height=\"200%\">\n").toString();
		s = new StringBuilder(String.valueOf(s)).append("<feGaussianBlur in=\"SourceGraphic\" stdDeviation=\"4\"/>\n").toString();
		s = new StringBuilder(String.valueOf(s)).append("</filter>\n").toString();
		s = new StringBuilder(String.valueOf(s)).append("</defs>\n").toString();
		return s;
	}
	
	/**
	 * Raw blur type code and radius, kept so transform and save can rebuild the filter; the
	 * constants are the codes setBlurMask maps to BlurMaskFilter.Blur.
	 */
	private class BlurEffect {
		int blurType;
		float radius;
		
		private static final int NORMAL = 0;
		private static final int INNER = 1;
		private static final int OUTER = 2;
		private static final int SOLID = 3;
		
		public BlurEffect(float radius, int blurType) {
			this.blurType = blurType;
			this.radius = radius;
		}
	}
	
	private class EmbossEffect {
		float[] direction;
		float ambience;
		float specularity;
		float radius;
		
		public EmbossEffect(float[] direction, float ambience, float specularity, float radius) {
			this.direction = direction;
			this.ambience = ambience;
			this.specularity = specularity;
			this.radius = radius;
		}
	}
	
	/**
	 * Type INNER (1) selects drawPath's clipped inner-shadow branch; any other type is drawn as a
	 * plain shadow layer.
	 */
	private class ShadowEffect {
		public int type;
		public float radius;
		public float dx;
		public float dy;
		public int color;
		
		private static final int OUTER = 0;
		private static final int INNER = 1;

		public ShadowEffect(int type, float radius, float dx, float dy, int color) {
			this.type = type;
			this.radius = radius;
			this.dx = dx;
			this.dy = dy;
			this.color = color;
		}
	}
}
