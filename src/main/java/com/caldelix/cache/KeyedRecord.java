package com.caldelix.cache;

/** A record that EntryTable stores under its short key and stamps with the table's limit. */
interface KeyedRecord {

	/**
	 * This is the key EntryTable stores the record under.
	 */
	short getKey();

	void setLimit(int limit);
}
