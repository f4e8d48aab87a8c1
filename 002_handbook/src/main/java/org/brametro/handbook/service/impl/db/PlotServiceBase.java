/*
 * Builds plot points that compare measured values against calculated ones, for subclasses that
 * define what identifies a case through getIDColumns and buildID. getPointsImpl runs a streaming
 * search, drops rows whose case is not kept by the similarity criteria, and groups the measured
 * value, calculated value and calculated/measured ratio of each remaining row by case, custom
 * columns, code name and data library. Each group is then reduced to means, standard deviations
 * and uncertainty RMS values, with the ratio averaged by the chosen AverageMethod. When sorting is
 * requested, getSortingValues runs a second search and attaches one number per case and
 * custom-columns key. The registry setter must be called before getPointsImpl, which fails
 * otherwise.
 */
package org.brametro.handbook.service.impl.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.DataValue;
import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.PlotMeasPoint;
import org.brametro.handbook.domain.plots.PlotPointCustomColumns;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.schema.Column;
import org.brametro.handbook.schema.Schema;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.brametro.handbook.service.HandbookSimilarityServicesRegistry;
import org.brametro.tools.Stats;
import org.springframework.beans.factory.annotation.Required;

/**
 * Plots (measured against calculated) service base.
 * 
 * This is intended to be shared by plots services based on any kind of ID.
 * 
 * @param <ID> the type of IDs manipulated by this service
 */
public abstract class PlotServiceBase<ID extends Comparable<? super ID>> extends ServiceBase
{
  private static final Logger logger = Logger.getLogger(PlotServiceBase.class);
  
  /**
   * Maps each similarity axis to the service that computes per-ID similarity values;
   * retrieveSimilarityValues checks it is set.
   */
  private HandbookSimilarityServicesRegistry<ID> similaritySvcsRegistry;

  @Required
  public void setSimilaritySvcsRegistry(HandbookSimilarityServicesRegistry<ID> similaritySvcsRegistry)
  {
    this.similaritySvcsRegistry = similaritySvcsRegistry;
  }

  /**
   * Returns the {@link Column}s used to identify an ID.
   * @return the {@link Column}s used to identify an ID
   */
  protected abstract QueryColumns getIDColumns() throws Exception;

  /**
   * Creates an {@link ID} from the corresponding objects.
   * @param values the corresponding objects - the same that built by {@linkplain #getIDColumns()}.
   * @return an {@link ID}.
   */
  protected abstract ID buildID(List<Comparable<?>> values);

  /**
   * Holds the numbers derived from one result row until its group is averaged; uncertainties are
   * stored as read, absolute or percent.
   */
  private static class Values
  {
    private final double measValue, measUncer, calcValue, calcUncer, coeValue, coeUncer;

    public Values(double measValue, double measUncer,
                  double calcValue, double calcUncer,
                  double coeValue, double coeUncer)
    {
      this.measValue  = measValue;
      this.measUncer  = measUncer;
      this.calcValue  = calcValue;
      this.calcUncer  = calcUncer;
      this.coeValue   = coeValue;
      this.coeUncer   = coeUncer;
    }
    
    public double getMeasValue() { return measValue; }
    public double getMeasUncer() { return measUncer; }
    public double getCalcValue() { return calcValue; }
    public double getCalcUncer() { return calcUncer; }
    public double getCoeValue() { return coeValue; }
    public double getCoeUncer() { return coeUncer; }
  }

  /**
   * Converts a column value for the ratio computation: null stays null, a BigDecimal is returned
   * as is, and a DataValue is read in its own unit; any other type throws
   * IllegalArgumentException.
   */
  private static BigDecimal asBigDecimal(Object obj)
  {
    if (obj == null)
      return null;
    if (obj instanceof BigDecimal)
      return (BigDecimal)obj;
    if (obj instanceof DataValue)
    {
      DataValue dv = (DataValue)obj;
      return dv.getValue().bigDecimalValue(dv.getValue().getUnit());
    }
    throw new IllegalArgumentException("Value cannot be read as BigDecimal : "+obj.getClass().getName());
  }

  /**
   * Same conversion as asBigDecimal but returning a Number, so any Number subclass passes through
   * and a DataValue is read as a double in its own unit.
   */
  protected static Number asNumber(Object obj)
  {
    if (obj == null)
      return null;
    if (obj instanceof Number)
      return (Number)obj;
    if (obj instanceof DataValue)
    {
      DataValue dv = (DataValue)obj;
      return dv.getValue().doubleValue(dv.getValue().getUnit());
    }
    throw new IllegalArgumentException("Value cannot be read as Number : "+obj.getClass().getName());
  }

  /**
   * Returns one averaged point per group of rows that share the same key; the list follows HashMap
   * iteration order, so it is not sorted here even when sortByValueCriteria is given. The streamed
   * result is closed in the finally block whether or not an exception is thrown.
   */
  public List<PlotMeasCalcPoint<ID>> getPointsImpl(Schema schema,
                                                   HandbookLookupsService lookupsService,
                                                   Query query,
                                                   List<SimilarityCriteria> similarityCriteriaList,
                                                   QueryColumns columns,
                                                   List<Column> customColumns,
                                                   AverageMethod avgMethod,
                                                   SortByValueCriteria sortByValueCriteria,
                                                   boolean uncertaintiesInPercent,
                                                   Column colExpValue, Column colExpUncer,
                                                   Column colCalcCode, Column colCalcLib, Column colCalcValue, Column colCalcUncer)
    throws Exception
  {
    StreamingQueryResult sqr = null;
    try
    {
      SearchHelper searchHelper = new SearchHelper(schema);
      long t0 = System.nanoTime();
      sqr = searchHelper.search(jdbcTemplate, lookupsService, query, columns);
      long t1 = System.nanoTime();
      // Null here means no similarity criteria were given, so no row is filtered and every point
      // gets similarity 0 below.
      Map<ID, Float> similarityValues = retrieveSimilarityValues(similarityCriteriaList);
      long t2 = System.nanoTime();
      QueryColumns idColumns = getIDColumns();
      
      // Groups rows by PlotMeasCalcPoint.Key so that repeated rows for the same case, custom
      // columns, code and library are averaged into one point.
      Map<PlotMeasCalcPoint.Key<ID>, List<Values>> valuesListsMap = new HashMap<>();
      
      for (QueryResultRow r : sqr)
      {
        // ID values are collected in the order of getIDColumns, which is the order buildID
        // expects.
        List<Comparable<?>> idColumnsValues = new ArrayList<>(idColumns.size());
        for (Column c : idColumns)
          idColumnsValues.add(r.get(c));
        
        List<Comparable<?>> customValues;
        if (customColumns.isEmpty())
          customValues = Collections.emptyList();
        else
        {
          customValues = new ArrayList<>(customColumns.size());
          for (Column c : customColumns)
            customValues.add(r.get(c));
        }
        
        BigDecimal expValue  = asBigDecimal(r.get(colExpValue));
        BigDecimal expUncer  = asBigDecimal(r.get(colExpUncer));
        CodeName        codeName     = (CodeName)r.get(colCalcCode);
        DataLibrary     dataLibrary  = (DataLibrary)r.get(colCalcLib);
        BigDecimal      calcValue    = asBigDecimal(r.get(colCalcValue));
        BigDecimal      calcUncer    = asBigDecimal(r.get(colCalcUncer));

        // Rows missing either the measured or the calculated value produce no point at all.
        if ((expValue != null) && (calcValue != null))
        {
          // A missing uncertainty counts as zero rather than excluding the row.
          if (expUncer == null)
            expUncer = BigDecimal.ZERO;
          if (calcUncer == null)
            calcUncer = BigDecimal.ZERO;
          
          // Zero values are skipped because both the ratio and the relative-uncertainty formula
          // divide by them, and so do the weighted averages later on.
          if ((expValue.signum() != 0) && (calcValue.signum() != 0))
          {
            double expVal = expValue.doubleValue();
            double expUnc = expUncer.doubleValue();
            double calcVal = calcValue.doubleValue();
            double calcUnc = calcUncer.doubleValue();
            double coeVal = calcVal/expVal;
            double coeUnc;
            // Example with absolute uncertainties: measured 2 ± 0.2 and calculated 3 ± 0.3 give a
            // ratio of 1.5; the relative squares are 0.01 + 0.01 = 0.02, whose square root (about
            // 0.141) times 1.5 gives about 0.212.
            if (uncertaintiesInPercent)
            {
              // Uncertainties are already relative
              coeUnc = Math.sqrt(expUnc*expUnc + calcUnc*calcUnc);
            }
            else
            {
              // Absolute uncertainties are made relative to their values
              coeUnc = Math.abs(coeVal)*Math.sqrt((expUnc*expUnc)/(expVal*expVal) + (calcUnc*calcUnc)/(calcVal*calcVal));
            }
            // The ID is built only after the value checks, so rows without usable values never
            // reach the similarity lookup.
            ID id = buildID(idColumnsValues);
            if ((similarityValues != null) && !similarityValues.containsKey(id))
              continue; // filtered out by similarity criteria
            
            PlotPointCustomColumns cc = new PlotPointCustomColumns(customColumns, customValues);
            PlotMeasCalcPoint.Key<ID> key = new PlotMeasCalcPoint.Key<ID>(id, cc, codeName, dataLibrary);
            Values v = new Values(expVal, expUnc, calcVal, calcUnc, coeVal, coeUnc);
            List<Values> valuesList = valuesListsMap.get(key);
            if (valuesList == null)
              valuesListsMap.put(key, valuesList = new ArrayList<>());
            valuesList.add(v);
          }
        }
      }
      
      long t3 = System.nanoTime();

      // Null when no sort criteria are given; each point then gets a null sorting value.
      Map<PlotMeasPoint.Key<ID>,Number> sortingValues = null;
      if (sortByValueCriteria != null)
        sortingValues = getSortingValues(schema, lookupsService, query, customColumns, sortByValueCriteria);
      
      long t4 = System.nanoTime();

      List<PlotMeasCalcPoint<ID>> points = new ArrayList<>(valuesListsMap.size());
      for (Map.Entry<PlotMeasCalcPoint.Key<ID>, List<Values>> en : valuesListsMap.entrySet())
      {
        PlotMeasCalcPoint.Key<ID> key = en.getKey();
        List<Values> valuesList = en.getValue();
        
        // Perform the averaging...
        int nbPoints = valuesList.size();
        // The group's values are copied into parallel arrays because the Stats helpers and
        // weighted averages work on arrays with matching indices.
        double[] measValues = new double[nbPoints];
        double[] measUncers = new double[nbPoints];
        double[] calcValues = new double[nbPoints];
        double[] calcUncers = new double[nbPoints];
        double[] coeValues  = new double[nbPoints];
        double[] coeUncers  = new double[nbPoints];
        int idx = 0;
        for (Values v : valuesList)
        {
          measValues[idx] = v.getMeasValue();
          measUncers[idx] = v.getMeasUncer();
          calcValues[idx] = v.getCalcValue();
          calcUncers[idx] = v.getCalcUncer();
          coeValues[idx]  = v.getCoeValue();
          coeUncers[idx]  = v.getCoeUncer();
          idx++;
        }
        
        double measMean      = Stats.mean(measValues);
        double measStdDev    = Stats.standardDeviation(measValues);
        double measUncerRMS  = Stats.rootMeanSquare(measUncers);
        double calcMean      = Stats.mean(calcValues);
        double calcStdDev    = Stats.standardDeviation(calcValues);
        double calcUncerRMS  = Stats.rootMeanSquare(calcUncers);
        
        double coeMean;
        // Only the ratio mean depends on avgMethod; the measured and calculated means are always
        // arithmetic, and the ratio standard deviation is always taken over the raw ratios.
        switch (avgMethod)
        {
          case ARITHMETIC:
            coeMean = Stats.mean(coeValues);
            break;
            
          case GEOMETRIC:
            coeMean = Stats.geometricMean(coeValues);
            break;
            
          case WEIGHTED_BY_VALUE:
            coeMean = weightedAvgByValue(measValues, measUncers, calcValues, calcUncers);
            break;
            
          case WEIGHTED_BY_UNCER:
            coeMean = weightedAvgByUncer(measValues, measUncers, calcValues, calcUncers);
            break;
            
          default:
            throw new UnsupportedOperationException("Average method : "+avgMethod);
        }
        
        double coeStdDev   = Stats.standardDeviation(coeValues);
        double coeUncerRMS = Stats.rootMeanSquare(coeUncers);
        
        // Sorting values are keyed without code name and data library, so every calculation for
        // one case and custom-columns key shares the same sorting value.
        PlotMeasPoint.Key<ID> keyMeas = key.toPlotMeasPointKey();
        Number sortingValue = (sortingValues == null) ? null : sortingValues.get(keyMeas);
        
        Float similarityValue = (similarityValues == null) ? null : similarityValues.get(key.getCaseId());
        PlotMeasCalcPoint<ID> pt = new PlotMeasCalcPoint<ID>(key.getCaseId(),
                                                             key.getCustomColumns(),
                                                             nbPoints,
                                                             sortingValue,
                                                             (similarityValue==null) ? 0 : similarityValue,
                                                             measMean, measStdDev, measUncerRMS,
                                                             key.getCodeName(), key.getDataLibrary(),
                                                             calcMean, calcStdDev, calcUncerRMS,
                                                             coeMean, coeStdDev, coeUncerRMS);
        points.add(pt);
      }
      
      long t5 = System.nanoTime();

      // Timings are taken unconditionally with nanoTime but only logged at debug level; the
      // sorting step is reported only when it actually ran.
      if (logger.isDebugEnabled())
      {
        logger.debug("getPointsImpl timers:");
        logger.debug(String.format("             searching : %8.3f ms", (t1-t0)/1e6));
        logger.debug(String.format("  similarity filtering : %8.3f ms", (t2-t1)/1e6));
        logger.debug(String.format("     iterating results : %8.3f ms", (t3-t2)/1e6));
        if (sortByValueCriteria != null)
          logger.debug(String.format("    get sorting values : %8.3f ms", (t4-t3)/1e6));
        logger.debug(String.format("             averaging : %8.3f ms", (t5-t4)/1e6));
        logger.debug(String.format("                 TOTAL : %8.3f ms", (t5-t0)/1e6));
      }
      
      return points;
    }
    finally
    {
      if (sqr != null)
        sqr.close();
    }
  }

  /**
   * Runs the caller's query again with the sort criteria appended and returns, for each case ID
   * and custom-columns key, the value of the sort column. If several rows give the same key, the
   * last one read overwrites the earlier ones, and a null column value is stored as null.
   */
  private Map<PlotMeasPoint.Key<ID>,Number> getSortingValues(Schema schema,
                                                             HandbookLookupsService lookupsService,
                                                             Query query,
                                                             List<Column> customColumns,
                                                             SortByValueCriteria sortByValueCriteria)
    throws Exception
  {
    SearchHelper searchHelper = new SearchHelper(schema);
    QueryColumns idColumns = getIDColumns();
    
    // The search must return the ID columns, the custom columns and the sort column, since the key
    // and the value are built from them.
    QueryColumns columns = new QueryColumns();
    columns.addAll(idColumns);
    columns.addAll(customColumns);
    columns.add(sortByValueCriteria.getColumn());
    
    // Criteria are copied into a new list so the caller's query is not changed when the sort
    // criteria are added.
    List<Criteria> allCriteria = new ArrayList<Criteria>(query.getCriteriaList());
    allCriteria.addAll(sortByValueCriteria.getCriteriaList());
    Query querySortingValues = new Query(allCriteria);
    
    Map<PlotMeasPoint.Key<ID>,Number> result = new HashMap<>();
    
    StreamingQueryResult sqr = null;
    try
    {
      sqr = searchHelper.search(jdbcTemplate, lookupsService, querySortingValues, columns);

      for (QueryResultRow r : sqr)
      {
        // Compute the ID
        List<Comparable<?>> idColumnsValues = new ArrayList<>(idColumns.size());
        for (Column c : idColumns)
          idColumnsValues.add(r.get(c));
        
        // Compute the Custom Columns
        List<Comparable<?>> customValues;
        if (customColumns.isEmpty())
          customValues = Collections.emptyList();
        else
        {
          customValues = new ArrayList<>(customColumns.size());
          for (Column c : customColumns)
            customValues.add(r.get(c));
        }
        
        // Get the sorting value
        Number sortingValue = asNumber(r.get(sortByValueCriteria.getColumn()));
        
        ID id = buildID(idColumnsValues);
        PlotPointCustomColumns cc = new PlotPointCustomColumns(customColumns, customValues);
        PlotMeasPoint.Key<ID> key = new PlotMeasPoint.Key<ID>(id, cc);
        
        result.put(key, sortingValue);
      }
      
      return result;
    }
    finally
    {
      if (sqr != null)
        sqr.close();
    }
  }

  /**
   * Returns the weighted average by uncertainties.
   * @param measValues the measured values
   * @param measUncers the uncertainties of the measured values
   * @param calcValues  the calculated values
   * @param calcUncers  the uncertainties of the calculated values
   * @return the weighted average by uncertainties
   */
  private double weightedAvgByUncer(double[] measValues, double[] measUncers, double[] calcValues, double[] calcUncers)
  {
    int nb = measValues.length;
    if ((measUncers.length != nb) || (calcValues.length != nb) || (calcUncers.length != nb))
      throw new IllegalArgumentException("Arrays length mismatch");

    double[] invStdSq = new double[nb];
    for (int i=0; i<nb; i++)
    {
      double stdSq = (measUncers[i]*measUncers[i] + calcUncers[i]*calcUncers[i])/2;
      // A row without uncertainties (read as zero) has no weight...
      invStdSq[i] = (stdSq == 0) ? 0 : 1/stdSq;
    }
    // ... unless no row of the group has any, then all rows weigh the same
    if (Stats.sum(invStdSq) == 0)
      Arrays.fill(invStdSq, 1);
    
    double[] nums = new double[nb];
    for (int i=0; i<nb; i++)
      nums[i] = (calcValues[i]/measValues[i]) * invStdSq[i];
    
    return Stats.sum(nums)/Stats.sum(invStdSq);
  }

  /**
   * Returns the weighted average by values.
   * @param measValues the measured values
   * @param measUncers the uncertainties of the measured values
   * @param calcValues  the calculated values
   * @param calcUncers  the uncertainties of the calculated values
   * @return  the weighted average by values
   */
  private double weightedAvgByValue(double[] measValues, double[] measUncers, double[] calcValues, double[] calcUncers)
  {
    int nb = measValues.length;
    if ((measUncers.length != nb) || (calcValues.length != nb) || (calcUncers.length != nb))
      throw new IllegalArgumentException("Arrays length mismatch");
    
    double[] valAvgs = new double[nb];
    for (int i=0; i<nb; i++)
      valAvgs[i] = (Math.abs(measValues[i])+Math.abs(calcValues[i]))/2;
    
    double sum = 0;
    for (int i=0; i<nb; i++)
      sum += (calcValues[i]/measValues[i]) * valAvgs[i];
    return sum/Stats.sum(valAvgs);
  }


  /**
   * Retrieves the similarity values.
   * @param similarityCriteriaList the similarity criterias
   * @return the similarity values or null if criterias list is empty
   */
  private Map<ID, Float> retrieveSimilarityValues(List<SimilarityCriteria> similarityCriteriaList)
  {
    if (similaritySvcsRegistry == null)
      throw new IllegalStateException("similaritySvcsRegistry was not set");
    
    Map<ID, Float> products = null;
    for (SimilarityCriteria sc : similarityCriteriaList)
    {
      SimilarityAxis axis = sc.getAxis();
      HandbookSimilarityService<?, ID, ? extends SimilarityAxis> svc = similaritySvcsRegistry.getService(axis);
      Map<ID, Float> axisValues = svc.computeSimilarities(sc);
      // The first axis's map becomes the running result, and later axes remove entries from it and
      // update its values in place.
      if (products == null)
        products = axisValues;
      else
      {
        // The shared IDs are computed first so entries can be dropped through the iterator while
        // walking the running map.
        Set<ID> retained = new HashSet<>(products.keySet());
        retained.retainAll(axisValues.keySet());
        Iterator<Map.Entry<ID, Float>> it = products.entrySet().iterator();
        while (it.hasNext())
        {
          Map.Entry<ID, Float> en = it.next();
          ID id = en.getKey();
          if (!retained.contains(id))
            it.remove();
          else
          {
            float sim = axisValues.get(id);
            Float product = en.getValue();
            en.setValue(product*sim);
          }
        }
      }
    }
    return products;
  }
}
