package com.caldelix.cache;

/**
 * Tells whether a record key is one of EntryTable's default indexes; EntryTable.equals leaves
 * records under such keys out of its comparison.
 */
class KeyValidator {

	/**
	 * Returns true only when key equals one of the default indexes. The short widens to int for
	 * the comparison.
	 */
	static boolean isValid(short key) {
		for (int each : EntryTable.getDefaultIndexes()) {
			if (each == key) {
				return true;
			}
		}
		return false;
	}
}
