/*
 * Holds a point with float coordinates and an integer direction code. The constructor sets the
 * public fields, and callers may change them directly.
 */
package custom.utils;

public class Ray {
	
	public static final int NONE = 0;
	
	public static final int STOP = -1;
	
	/**
	 * The eight direction codes run clockwise from 1 to 8, starting at RIGHT, so each diagonal
	 * sits between its two neighbours. NONE and STOP fall outside that range.
	 */
	public static final int RIGHT = 1;
	public static final int DOWN = 3;
	public static final int LEFT = 5;
	public static final int UP = 7;
	
	public static final int DOWN_RIGHT = 2;
	public static final int UP_RIGHT = 8;
	public static final int DOWN_LEFT = 4;
	public static final int UP_LEFT = 6;
	
	/**
	 * The relative names reuse the same codes, with UP as the front and DOWN as the rear.
	 */
	public static final int RIGHT_OF = 1;
	public static final int REAR_OF = DOWN;
	public static final int LEFT_OF = 5;
	public static final int FRONT_OF = UP;
	
	public static final int RIGHT_REAR_OF = DOWN_RIGHT;
	public static final int RIGHT_FRONT_OF =  UP_RIGHT;
	public static final int LEFT_REAR_OF = DOWN_LEFT;
	public static final int LEFT_FRONT_OF = UP_LEFT;
	
	public float x;
	public float y;
	
	public int direction;
	
	public Ray (float x, float y, int direction) {
		this.x = x;
		this.y = y;
		this.direction = direction;
	}
	
}
