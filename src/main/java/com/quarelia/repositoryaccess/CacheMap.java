package com.quarelia.repositoryaccess;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the listings that keep the rows they fetched, by 1-based row or page number.
 * When more than the cache limit are kept, the oldest rows are dropped first.
 * A row cached with a null value counts as cached.
 */
public abstract class CacheMap<T> implements Iterable<T>, Refreshable {

	private int cacheLimit;

	private final Map<Integer, T> cache = new LinkedHashMap<Integer, T>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, T> eldest) {
			return size() > cacheLimit;
		}
	};

	protected CacheMap(int cacheLimit) {
		this.cacheLimit = cacheLimit;
	}

	void setCacheLimit(int cacheLimit) {
		this.cacheLimit = cacheLimit;
	}

	boolean isInCache(int key) {
		return cache.containsKey(key);
	}

	T getFromCache(int key) {
		return cache.get(key);
	}

	void cacheRow(int key, T value) {
		cache.put(key, value);
	}

	/**
	 * Drops every cached row, so that they are fetched again.
	 */
	public void refresh() {
		cache.clear();
	}

	public abstract Iterator<T> iterator();
}
