package com.drabelio.sketch;

/**
 * A brush number and its use count, ordered most used first and then by number.
 */
public class ComparableIndex implements Comparable<ComparableIndex> {
	public int index;
	public int value;
	
	public ComparableIndex(int index, int value) {
		this.index = index;
		this.value = value;
	}

	@Override
	public int compareTo(ComparableIndex another) {
		if (value != another.value)
			return another.value - value;
		return index - another.index;
	}
}
