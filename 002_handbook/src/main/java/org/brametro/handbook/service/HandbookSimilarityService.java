package org.brametro.handbook.service;

import java.util.Map;

import org.brametro.handbook.domain.CalculationId;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.handbook.domain.similar.SimilarityValueKey;

/**
 * Distances range from 0 for very similar to 1 for very dissimilar. SIMILARITY_PARAM is the
 * axis-specific parameter type.
 */
public interface HandbookSimilarityService<SIMILARITY_PARAM, ID extends Comparable<? super ID>, SIM_AXIS extends SimilarityAxis>
{
	/** @return the similarity distance (on a scale between 0=very similar to 1=very dissimilar) */
	Map<ID, Float> computeSimilarities(SimilarityCriteria p);

	/** @return the similarity distance (on a scale between 0=very similar to 1=very dissimilar) */
	Map<? extends SimilarityValueKey<ID, SIM_AXIS>, Float> computeSimilarities(SIMILARITY_PARAM p, boolean normalize);

	/**
	 * Gives the per-axis breakdown of one similarity value, for one measure or calculation id and
	 * one calculation.
	 */
	SimilarityDetails<ID, SIM_AXIS> computeSimilarityDetails(SIMILARITY_PARAM param, ID measCalcId, CalculationId calculationId);

	/** @return the similarity coverage (on a scale between 0 ... 1) */
	Coverage computeCoverage();
}
