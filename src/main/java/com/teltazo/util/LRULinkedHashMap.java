package com.teltazo.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap that holds at most maxCapacity entries: putting one more drops the eldest
 * (the least recently used one when accessOrder is true).
 */
public class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = -3371640913421395573L;

	private final int maxCapacity;

	public LRULinkedHashMap(int initialCapacity, float loadFactor, boolean accessOrder, int maxCapacity) {
		super(initialCapacity, loadFactor, accessOrder);
		this.maxCapacity = maxCapacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxCapacity;
	}
}
