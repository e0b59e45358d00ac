/*
 * rand returns start plus Random.get() times the span. getAdjustedValue scales x by
 * width_screen/width in float, then truncates.
 */
package custom.utils;

import com.drabelio.sketch.Random;

public class UsefulMethods {
	
	public UsefulMethods() {
		//nothing
	};
	
	public static double rand(float start, float end){
	    return start + (   Random.get() * (end-start)  );
	 }
	
	public static  int getAdjustedValue(int width, int width_screen, int x) {
		return (int) ((float) width_screen*x/width);
	}

}
