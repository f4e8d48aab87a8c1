/*
 * Keeps one similarity service per axis in a HashMap: register stores it, replacing any earlier
 * service for an equal axis, and getService looks it up and throws instead of returning null.
 */
package org.brametro.handbook.service;

import java.util.HashMap;
import java.util.Map;

import org.brametro.handbook.domain.similar.SimilarityAxis;

/**
 * Registry of similarity services by axis
 */
public class HandbookSimilarityServicesRegistry<ID extends Comparable<? super ID>>
{
	private final Map<SimilarityAxis, HandbookSimilarityService<?, ID, ? extends SimilarityAxis>> map = new HashMap<>();

	/**
	 * Lookup relies on the axis type's equals and hashCode, so register and getService must use
	 * equal axis objects.
	 */
	public void register(SimilarityAxis axis, HandbookSimilarityService<?, ID, ? extends SimilarityAxis> service)
	{
		// TODO assert we don't have the axis registered already
		this.map.put(axis, service);
	}

	public HandbookSimilarityService<?, ID, ? extends SimilarityAxis> getService(SimilarityAxis axis)
	{
		final HandbookSimilarityService<?, ID, ? extends SimilarityAxis> r = this.map.get(axis);
		if (r == null)
		{
			throw new IllegalArgumentException("No service registered for axis [" + axis.getGUILabel() + "]");
		}
		return r;
	}
}
