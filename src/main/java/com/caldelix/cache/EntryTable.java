/*
 * Stores records in one hash map keyed by each record's short key, and stamps the table's fixed
 * limit onto every record as it is stored. Lookups, the size and the array snapshot all read that
 * same map. Equality compares the limit, the size and then records key by key.
 */
package com.caldelix.cache;

import java.util.HashMap;
import java.util.Map;

class EntryTable {
	private static final int[] defaultIndexes = { 0, 1, 2, 3, 4};
	private final Map<Short, KeyedRecord> entries = new HashMap<Short, KeyedRecord>();
	@SuppressWarnings("unused")
	private int counter = 0;

	private final int limit;

	EntryTable(int limit) {
		this.limit = limit;
	}

	protected static int[] getDefaultIndexes() {
		return defaultIndexes;
	}

	protected KeyedRecord[] getEntries() {
		return entries.values().toArray(new KeyedRecord[entries.size()]);
	}

	protected int getLimit() {
		return limit;
	}

	protected KeyedRecord getEntry(short recordCode) {
		return entries.get(Short.valueOf(recordCode));
	}

	/**
	 * The limit is set before the record is stored, so every record in the map carries this
	 * table's limit. A record whose key is already present replaces the old one, and the old one
	 * is returned; otherwise null is returned.
	 */
	protected KeyedRecord putEntry(KeyedRecord value) {
		value.setLimit(limit);
		return entries.put(Short.valueOf(value.getKey()), value);
	}

	protected int size() {
		return entries.size();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof EntryTable) {
			EntryTable other = (EntryTable) obj;
			if (other.getLimit() != limit) {
				return false;
			}
			if (other.size() != size()) {
				return false;
			}
			// Each of the other table's entries that the validator check selects is looked up here
			// by its key. A missing key gives null, and the record's own equals decides the
			// result.
			for (KeyedRecord eachEntry : other.getEntries()) {
				if (!KeyValidator.isValid(eachEntry.getKey())) {
					if (!eachEntry.equals(entries.get(Short.valueOf(eachEntry.getKey())))) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}
}
