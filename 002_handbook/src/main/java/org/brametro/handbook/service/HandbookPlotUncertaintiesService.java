package org.brametro.handbook.service;

import java.util.List;

import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotUncertaintyDetailPoint;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.search.Query;

/**
 * This service computes plot points to draw a plot showing uncertainties
 */
public interface HandbookPlotUncertaintiesService<ID>
{

	/**
	 * @return the possible axis for the uncertainties plot.
	 * @throws Exception
	 */
	List<? extends HandbookPlotAxis<ID>> getAvailableAxes() throws Exception;

	/**
	 * @return the default axis for the uncertainties plot.
	 * @throws Exception
	 */
	HandbookPlotAxis<ID> getDefaultAxis() throws Exception;

	/**
	 * @return list of points to be drawn in the uncertainties plot
	 * @throws Exception
	 */
	List<PlotUncertaintyPoint<ID>> getUncertaintiesPoints(Query query, SortByValueCriteria sortByValueCriteria) throws Exception;

	/**
	 * @return details of uncertainties calculation
	 * @throws Exception
	 */
	List<PlotUncertaintyDetailPoint<ID>> getUncertaintiesDetails(Query query) throws Exception;
}
