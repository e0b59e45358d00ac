/*
 * Holds one snapshot of the blend settings that Brush keeps in static fields. remember reads those
 * statics into the instance and set writes them back, so a stroke can record the settings it was
 * drawn with and restore them later; copy duplicates another snapshot. save and createFromString
 * turn the snapshot into and out of one string of values separated by "x".
 */
package com.drabelio.sketch;

import com.drabelio.sketch.brushes.Brush;

import java.io.BufferedWriter;
import java.io.IOException;

public class BlendAttributes {
	/** Is this brush to be used to blend */
	public boolean blend;
	public float blendSize;
	/** Will this brush blend the current painted color*/
	public boolean mix;
	/** The amount the current painted color will blend*/
	public int mixAmount;
	/** How this brush will use the canvas behind it*/
	public int backTreatment;
	public int blendPoints;
	public int blendStrength;
	
	/** How strong this smudge brush works*/
	public int smudgeStrength = 100;
	
	public void copy(BlendAttributes attrs){
		blend = attrs.blend;
		blendSize = attrs.blendSize;
		mix = attrs.mix;
		mixAmount = attrs.mixAmount;
		backTreatment = attrs.backTreatment;
		blendPoints = attrs.blendPoints;
		blendStrength = attrs.blendStrength;
		smudgeStrength = attrs.smudgeStrength;
	}
	
	public void remember(){
		blend = Brush.blend;
		blendSize = Brush.blendSize;
		mix = Brush.mix;
		mixAmount = Brush.mixAmount;
		backTreatment = Brush.backTreatment;
		blendPoints = Brush.blendPoints;
		blendStrength = Brush.blendStrength;
		smudgeStrength = Brush.smudgeStrength;
	}
	
	public void set(){
		Brush.blend = blend;
		Brush.blendSize = blendSize;
		Brush.mix = mix;
		Brush.mixAmount = mixAmount;
		Brush.backTreatment = backTreatment;
		Brush.blendPoints = blendPoints;
		Brush.blendStrength = blendStrength;
		Brush.smudgeStrength = smudgeStrength;
	}
	
	/**
	 * Writes seven values in a fixed order, booleans as 1 or 0: blend true, blendSize 2.5, mix
	 * false, backTreatment 0, blendPoints 3, blendStrength 50 and smudgeStrength 100 give
	 * "1x2.5x0x0x3x50x100". mixAmount is not written.
	 */
	public void save(BufferedWriter buf) throws IOException{
		buf.write(Integer.toString(blend ? 1 : 0));
		buf.write("x");
		buf.write(Float.toString(blendSize));
		buf.write("x");
		buf.write(Integer.toString(mix ? 1 : 0).toString());
		buf.write("x");
		buf.write(Integer.toString(backTreatment));
		buf.write("x");
		buf.write(Integer.toString(blendPoints));
		buf.write("x");
		buf.write(Integer.toString(blendStrength));
		buf.write("x");
		buf.write(Integer.toString(smudgeStrength));
	}
	
	/**
	 * Reads the parts by index in the order save writes them, so mixAmount stays 0. Fewer than
	 * seven parts throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
	 * NumberFormatException.
	 */
	public static BlendAttributes createFromString(String string){
		BlendAttributes attributes = new BlendAttributes();
		
		String[] all = string.split("x");
		
		attributes.blend = Integer.valueOf(all[0]) != 0;
		attributes.blendSize = Float.valueOf(all[1]);
		attributes.mix = Integer.valueOf(all[2]) != 0;
		attributes.backTreatment = Integer.valueOf(all[3]);
		attributes.blendPoints = Integer.valueOf(all[4]);
		attributes.blendStrength = Integer.valueOf(all[5]);
		attributes.smudgeStrength = Integer.valueOf(all[6]);
		
		return attributes;
	}
	
}
