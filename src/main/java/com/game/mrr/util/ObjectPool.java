/*
 * Reuses objects last in, first out: obtain takes the most recently released item, or asks the
 * factory when the pool is empty. release keeps at most maxSize items and drops the rest.
 */
package com.game.mrr.util;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T> {

	private final ObjectFactory<T> factory;
    private final List<T> pool;
    private final int maxSize;
	
	public ObjectPool(final ObjectFactory<T> factory, final int maxSize) {
	    this.factory = factory;
        this.pool = new ArrayList<T>();
        this.maxSize = maxSize;
	}

	public void release(final T item) {
	    // Nothing prevents the same item being stored twice if it is released twice.
	    if(pool.size() < this.maxSize) {
	        pool.add(item);
        }
	}
	
	public T obtain() {
		return this.pool.size() == 0 ? this.factory.create() : this.pool.remove(this.pool.size() - 1);
	}

}
