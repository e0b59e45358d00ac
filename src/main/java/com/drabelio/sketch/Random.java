package com.drabelio.sketch;

// get() currently delegates to Math.random(); the other hooks are empty
public class Random
{
	static double[] kernel;
	static int size;
	static int index;
	
	public static void load(double[] kernel)
	{
		
	}
	
	public static double get()
	{
		return Math.random();
	}
	
	/**
	 * Instance method, but it resets the shared static index.
	 */
	public void refresh()
	{
		index=0;
	}
	
	public static void init(int complexity)
	{
		
	}
	
	public static void save()
	{
		
	}
}
