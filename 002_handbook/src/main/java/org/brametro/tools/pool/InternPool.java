package org.brametro.tools.pool;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pool of canonical instances, like {@link String#intern()}: equal objects are replaced by one
 * shared instance. Pooled instances are held weakly.
 */
public class InternPool<T> {

	private final Map<T, WeakReference<T>> pool = new WeakHashMap<>();

	/**
	 * @return the pooled instance equal to the given one, the given one if none was pooled yet
	 */
	public synchronized T intern(T object) {
		WeakReference<T> ref = pool.get(object);
		T pooled = ref == null ? null : ref.get();
		if (pooled != null)
			return pooled;
		pool.put(object, new WeakReference<>(object));
		return object;
	}

	/**
	 * Makes the given instance the pooled one, replacing an equal instance pooled before.
	 */
	public synchronized void update(T object) {
		pool.remove(object);
		pool.put(object, new WeakReference<>(object));
	}
}
