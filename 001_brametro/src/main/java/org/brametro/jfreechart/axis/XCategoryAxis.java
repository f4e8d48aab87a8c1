/*
 * Draws category-axis tick marks at the midpoint of each gap between adjacent categories.
 * drawTickMarks takes the plot's categories for this axis and gets the boundary coordinates from
 * getCategoriesSeparatingCoords. It then draws one line per boundary across the axis line and
 * moves the axis state cursor outward by the outside tick length.
 */
package org.brametro.jfreechart.axis;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.ui.RectangleEdge;

public class XCategoryAxis extends CategoryAxis {

	private static final long serialVersionUID = 1L;

	public XCategoryAxis() {
		super();
	}

	public XCategoryAxis(String label) {
		super(label);
	}

	private double[] getCategoriesSeparatingCoords(List<?> categories, Rectangle2D area, RectangleEdge edge) {
		int categoryCount = categories.size();

		// With zero or one category there is no boundary, so drawTickMarks draws nothing.
		if (categoryCount < 2)
			return new double[0];

		double categorySize = calculateCategorySize(categoryCount, area, edge);
		double categoryGapWidth = calculateCategoryGapSize(categoryCount, area, edge);

		// Calculate starting coordinate
		double coordMin;
		// Horizontal edges measure along x from the area's left side and vertical edges along y
		// from its top. In both cases the lower margin share is skipped first.
		if (edge == RectangleEdge.TOP || edge == RectangleEdge.BOTTOM) {
			coordMin = area.getX() + area.getWidth() * getLowerMargin();
		}
		else {
			if (edge == RectangleEdge.LEFT || edge == RectangleEdge.RIGHT) {
				coordMin = area.getMinY() + area.getHeight() * getLowerMargin();
			}
			else
				throw new IllegalArgumentException("Unexpected axis edge : " + edge);
		}

		// Calculate coordinates
		double[] coords = new double[categoryCount - 1];
		// A boundary is the end of category i-1's slot plus half the gap. For example, with
		// coordMin 10, size 20 and gap 4, i=1 gives 10+24-2=32, midway between the first
		// category's end at 30 and the second's start at 34.
		for (int i = 1; i < categoryCount; i++)
			coords[i - 1] = coordMin + i * (categorySize + categoryGapWidth) - categoryGapWidth / 2;

		return coords;
	}

	/**
	 * Draws the tick marks for the axis.
	 * 
	 * @param g2 the graphics device (<code>null</code> not permitted).
	 * @param cursor the cursor location.
	 * @param dataArea the area in which the data should be drawn.
	 * @param edge the edge on which the ticks are drawn.
	 * @param state the axis state (<code>null</code> not permitted).
	 */
	public void drawTickMarks(Graphics2D g2, double cursor, Rectangle2D dataArea, RectangleEdge edge, AxisState state) {

		Plot p = getPlot();
		if (p == null)
			return;
		// Assumes the owning plot is a CategoryPlot; any other plot type makes this cast throw.
		CategoryPlot plot = (CategoryPlot) p;

		double il = getTickMarkInsideLength();
		double ol = getTickMarkOutsideLength();

		double[] coords = getCategoriesSeparatingCoords(plot.getCategoriesForAxis(this), dataArea, edge);

		g2.setPaint(getTickMarkPaint());
		g2.setStroke(getTickMarkStroke());

		Line2D line = new Line2D.Double();
		if (edge.equals(RectangleEdge.TOP)) {
			for (int i = 0; i < coords.length; i++) {
				double x = coords[i];
				// Outside is upward for a top axis, so the mark runs from ol above the cursor to
				// il below it, into the data area.
				line.setLine(x, cursor - ol, x, cursor + il);
				g2.draw(line);
			}
			// The cursor moves only by the outside length, because the inside part lies over the
			// data area.
			state.cursorUp(ol);
		}
		else {
			if (edge.equals(RectangleEdge.BOTTOM)) {
				for (int i = 0; i < coords.length; i++) {
					double x = coords[i];
					line.setLine(x, cursor + ol, x, cursor - il);
					g2.draw(line);
				}
				state.cursorDown(ol);
			}
			else {
				if (edge.equals(RectangleEdge.LEFT)) {
					for (int i = 0; i < coords.length; i++) {
						double y = coords[i];
						line.setLine(cursor - ol, y, cursor + il, y);
						g2.draw(line);
					}
					state.cursorLeft(ol);
				}
				else {
					if (edge.equals(RectangleEdge.RIGHT)) {
						for (int i = 0; i < coords.length; i++) {
							double y = coords[i];
							line.setLine(cursor + ol, y, cursor - il, y);
							g2.draw(line);
						}
						state.cursorRight(ol);
					}
				}
			}
		}
	}

}
