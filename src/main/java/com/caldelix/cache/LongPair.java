package com.caldelix.cache;

public class LongPair {

	private final long first;
	private final long second;

	/**
	 * Creates a new Pair using long types.
	 * 
	 * @param first  the first value.
	 * @param second the second value.
	 */
	public LongPair(long first, long second) {
		this.first = first;
		this.second = second;
	}

	/** @return the first value. */
	public long getFirst() {
		return first;
	}

	/** @return the second value. */
	public long getSecond() {
		return second;
	}

	/**
	 * Two pairs are equal only when both longs match in order, so 1/2 does not equal 2/1.
	 */
	@Override
	public boolean equals(Object object) {
		if (object==null) {
			return false;
		}
		boolean result = false;
		if (this==object) {
			result =  true;
		} else if (object instanceof LongPair) {
			LongPair pair = (LongPair)object;
			result =  first==pair.first && second==pair.second;
		}
		return result;
	}

	@Override
	public int hashCode() {
		return 31 * (int) (first ^ (first >>> 32)) + (int) (second ^ (second >>> 32));
	}

	@Override
	public String toString() {
		// Formats as "first/second", for example 3 and 7 give "3/7".
		return first + "/" + second;
	}
}
