/*
 * Helps similarity services reduce per-key similarity values to a map from case ID to value,
 * keeping only values inside the criteria's range, and computes cosine similarity between two
 * vectors of equal length. Subclasses compute raw similarities keyed by SimilarityValueKey and
 * pass them through filteringImpl before returning them.
 */
package org.brametro.handbook.service.impl.db;

import java.util.HashMap;
import java.util.Map;

import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityValueKey;
import org.brametro.math.DoubleRange;

/**
 * Provide base stuff to compute similarities between IDs.
 * @param <ID> the type of IDs to compute similarity values for
 */
public abstract class SimilarityServiceBase<ID extends Comparable<? super ID>> extends ServiceBase
{
  //==================================================================== Filtering ==

  /**
   * Filters out null similarity values and those outside the criteria range, and returns the remaining values.
   * @param similarities the similarity values
   * @param similarityCriteria the similarity criteria
   * @return the filtered values, keyed by case ID
   */
  protected Map<ID, Float> filteringImpl(Map<? extends SimilarityValueKey<ID, ?>, Float> similarities,
                                                SimilarityCriteria similarityCriteria)
  {
    DoubleRange range = similarityCriteria.getRange();
    // Range filtering is skipped when the criteria range is not a filtering one, so only null
    // values are dropped.
    boolean doRangeFiltering = SimilarityCriteria.isFilteringRange(range);
    
    Map<ID, Float> r = new HashMap<>();
    
    for (Map.Entry<? extends SimilarityValueKey<ID,?>, Float> en : similarities.entrySet())
    {
      // Look if similarity value is within range
      Float d = en.getValue();
      if ((d == null) || (doRangeFiltering && !range.isInRange(d.doubleValue())))
        continue;
      
      // Keys that share a case ID collapse into one entry, and the one iterated last wins.
      r.put(en.getKey().getCaseId(), d);
    }
    
    return r;
  }

  /**
   * Computes and returns the "Cosine Similarity" of two arrays of values. This is not the "Cosine Distance",
   * so that the more similar the values are, the closer to 1 the result will be (not 0).
   * @param a the first array
   * @param b the second array
   * @return the cosine similarity
   */
  protected static double cosineSimilarity(double[] a, double[] b)
  {
    // Example: a = [1, 0] and b = [1, 1] give 1 / (1 × √2), about 0.707, and identical directions
    // give 1. Vectors need at least two entries and equal lengths, otherwise
    // IllegalArgumentException is thrown.
    if (a.length < 2) throw new IllegalArgumentException("a.length="+a.length); // Not enough dimensions
    if (b.length < 2) throw new IllegalArgumentException("b.length="+b.length); // Not enough dimensions
    if (a.length != b.length) throw new IllegalArgumentException("a.length="+a.length+" b.length="+b.length);

    double num = 0;
    double sumASq = 0, sumBSq = 0;
    
    for (int i=0; i<a.length; i++)
    {
      num += a[i]*b[i];
      sumASq += a[i]*a[i];
      sumBSq += b[i]*b[i];
    }
    
    // An all-zero vector has no direction, so 0 is returned instead of dividing by zero.
    if ((sumASq <= 0) || (sumBSq <= 0))
      return 0;
    else
      return num/(Math.sqrt(sumASq)*Math.sqrt(sumBSq));
  }
}
