/*
 * Pools reusable items on a stack whose limit adapts to demand. acquire pops the newest item, or
 * builds one through the factory or the no-argument constructor. release pushes it back or, when
 * the pool is full, discards it, and each path calls a different item hook. A high discard rate
 * grows the limit and a low one shrinks it.
 */
package com.welrovo.jdbc.mongodb.util;

import java.lang.reflect.Array;

public class ObjectPool<T extends StateListener> {
	/**
	 * Hard cap on both the limit and the array length.
	 */
	public static final int MAX_CAPACITY = 64;

	Class<T> itemClass;
	ObjectFactory2<T> factory;

	/**
	 * acquireCount and discardCount are never reset; their ratio drives growth and shrinking.
	 */
	int acquireCount;
	int discardCount;
	int poolLimit;
	int pooledCount;
	T[] pool;

	@SuppressWarnings("unchecked")
	private T[] allocateArray(int capacity) {
		return (T[]) Array.newInstance(itemClass, capacity);
	}

	ObjectPool(Class<T> cls) {
		this(cls, null);
	}

	ObjectPool(Class<T> cls, ObjectFactory2<T> factory) {
		itemClass = cls;
		this.factory = factory;
		poolLimit = 16;
		pool = allocateArray(poolLimit);
	}

	T acquire(Event event) {
		T item = null;
		if (pooledCount > 0) {
			item = pool[--pooledCount];
			item.setActive(false);
			item.onStopped(event);
		} else {
			try {
				if (factory != null) {
					item = factory.create(event);
				}
				if (item == null)
					item = itemClass.newInstance();
				item.onPaused(event);
			} catch (Exception e) {
				// Any creation failure, including from the reflective constructor, returns null
				// instead of throwing.
				return null;
			}
		}
		// every 1024 acquisitions, shrink the pool if few items were discarded
		if (((++acquireCount) & 0x03FF) == 0) {
			// At 1024 acquisitions the limit drops by one if at most 128 items were discarded, and
			// it never goes below 1.
			if (poolLimit > 1 && (acquireCount >> 3) >= discardCount) {
				poolLimit--;
			}
		}
		return item;
	}

	void release(T item, Event event) {
		if (pooledCount < poolLimit) {
			item.onStarted(event);
			pool[pooledCount++] = item;
			item.setActive(true);
		} else {
			// Discards above one per eight acquisitions raise the limit by 4: from 16 it becomes
			// 20 and the array doubles to 32 with its items copied. At 64 the limit is clamped, so
			// the item is discarded.
			if ((acquireCount >> 3) < discardCount) {
				poolLimit += 4;
				if (poolLimit > pool.length) {
					if (poolLimit > MAX_CAPACITY) {
						poolLimit = MAX_CAPACITY;
					} else {
						T[] oldPool = pool;
						pool = allocateArray(oldPool.length << 1);
						System.arraycopy(oldPool, 0, pool, 0, oldPool.length);
					}
				}
				if (pooledCount < poolLimit) {
					item.onStarted(event);
					pool[pooledCount++] = item;
					item.setActive(true);
				} else {
					item.onResumed(event);
					discardCount++;
				}
			} else {
				item.onResumed(event);
				discardCount++;
			}
		}
	}
}
