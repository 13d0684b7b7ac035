/*
 * Supplies a new instance to ObjectPool whenever the pool holds none.
 */
package com.game.mrr.util;

public interface ObjectFactory<T> {
	public T create();
}
