package org.brametro.handbook.service;

import java.util.List;

import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.similar.SimilarityCriteria;

/**
 * This service computes points to draw a plot
 */
public interface HandbookPlotService<ID>
{
	/** @return the columns used for {@link #getPoints(QueryColumns, Query, List, AverageMethod, SortByValueCriteria)}
	 * @throws Exception */
	QueryColumns getCollapsedColumns() throws Exception;

	/** @return the columns used for {@link #getPoints(QueryColumns, Query, List, AverageMethod, SortByValueCriteria)}
	 * @throws Exception */
	QueryColumns getExpandedColumns() throws Exception;

	/** @return the list of points filtered by and sorted according to the query and the sort by value criteria
	 * @throws Exception */
	List<PlotMeasCalcPoint<ID>> getPoints(QueryColumns columns, Query query, List<SimilarityCriteria> similarities, AverageMethod averageMethod, SortByValueCriteria sortByValueCriteria) throws Exception;
	
	/**
	 * Axes that can be chosen for the plot. The two defaults below are expected to be among them.
	 */
	List<? extends HandbookPlotAxis<ID>> getAvailableAxes() throws Exception;

	HandbookPlotAxis<ID> getDefaultAxis1() throws Exception;

	HandbookPlotAxis<ID> getDefaultAxis2() throws Exception;

	/**
	 * When true, uncertainties in the returned points are percentages rather than absolute values.
	 */
	boolean uncertaintiesInPercent() throws Exception;
}
