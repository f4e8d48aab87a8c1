/*
 * Category scatter renderer that also draws the error bar of each value carrying an error (when
 * asked) and gives each drawn point its own entity, so every point shows the tooltip of its cell.
 */
package org.brametro.handbook.app.gui.result;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.ScatterRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.statistics.MultiValueCategoryDataset;
import org.jfree.util.ShapeUtilities;

@SuppressWarnings("serial")
public class ScatterRendererTooltips extends ScatterRenderer {

	/** Half width of the caps at the ends of the error bars, in pixels. */
	private static final double CAP = 3.0;

	/**
	 * Off by default. While it is off, drawItem only adds the entities for each point.
	 */
	private boolean drawYError = false;

	/**
	 * The change event lets the plot using this renderer redraw with the new setting.
	 */
	public void setDrawYError(boolean drawYError) {
		this.drawYError = drawYError;
		fireChangeEvent();
	}

	@Override
	public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot, CategoryAxis domainAxis,
			ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass) {
		// The superclass draws the points first, so the error bars added below lie on top of them.
		super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis, dataset, row, column, pass);
		if (!getItemVisible(row, column)) {
			return;
		}
		// A negative index means the series is not visible in this pass, so there is no x position
		// to draw at.
		final int visibleRow = state.getVisibleSeriesIndex(row);
		if (visibleRow < 0) {
			return;
		}
		// The cast requires a MultiValueCategoryDataset. Each cell holds a list of values, and
		// every value gets its own bar and entity.
		final List<?> values = ((MultiValueCategoryDataset) dataset).getValues(row, column);
		if (values == null) {
			return;
		}
		// The same place as the points drawn by ScatterRenderer.
		final double x = getUseSeriesOffset()
				? domainAxis.getCategorySeriesMiddle(column, dataset.getColumnCount(), visibleRow, state.getVisibleSeriesCount(),
						getItemMargin(), dataArea, plot.getDomainAxisEdge())
				: domainAxis.getCategoryMiddle(column, getColumnCount(), dataArea, plot.getDomainAxisEdge());
		// In horizontal plots the category and value coordinates swap on screen; drawLine and the
		// translated shape below both handle this.
		final boolean horizontal = plot.getOrientation() == PlotOrientation.HORIZONTAL;
		final EntityCollection entities = state.getEntityCollection();
		// Bars use the item's paint and stroke, so they match the series colour.
		g2.setPaint(getItemPaint(row, column));
		g2.setStroke(getItemStroke(row, column));
		for (Object o : values) {
			final Number n = (Number) o;
			final double value = n.doubleValue();
			final double y = rangeAxis.valueToJava2D(value, dataArea, plot.getRangeAxisEdge());
			// A bar is drawn only when it is enabled and the value is a NumberWithError that has
			// an error.
			if (this.drawYError && n instanceof NumberWithError && ((NumberWithError) n).hasError()) {
				final double err = ((NumberWithError) n).doubleError();
				// For example, a value of 1.2 with error 0.1 gives a bar from the screen position
				// of 1.1 to that of 1.3, with 6-pixel-wide caps at both ends.
				final double y0 = rangeAxis.valueToJava2D(value - err, dataArea, plot.getRangeAxisEdge());
				final double y1 = rangeAxis.valueToJava2D(value + err, dataArea, plot.getRangeAxisEdge());
				drawLine(g2, horizontal, x, y0, x, y1);
				drawLine(g2, horizontal, x - CAP, y0, x + CAP, y0);
				drawLine(g2, horizontal, x - CAP, y1, x + CAP, y1);
			}
			// When the state has no entity collection, no entities are added, but the bars are
			// still drawn.
			if (entities != null) {
				// The item shape is moved to this value's screen position, so the entity covers
				// exactly the drawn point.
				final Shape shape = horizontal
						? ShapeUtilities.createTranslatedShape(getItemShape(row, column), y, x)
						: ShapeUtilities.createTranslatedShape(getItemShape(row, column), x, y);
				addItemEntity(entities, dataset, row, column, shape);
			}
		}
	}

	/**
	 * Draws a line given in (category, value) coordinates.
	 */
	private static void drawLine(Graphics2D g2, boolean horizontal, double x0, double y0, double x1, double y1) {
		// Swaps x and y for horizontal plots, so callers always pass category along x and value
		// along y.
		g2.draw(horizontal ? new Line2D.Double(y0, x0, y1, x1) : new Line2D.Double(x0, y0, x1, y1));
	}
}
