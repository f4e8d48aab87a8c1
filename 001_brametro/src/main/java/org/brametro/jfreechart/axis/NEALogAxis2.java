package org.brametro.jfreechart.axis;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.TickType;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ValueAxisPlot;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * See {@link LogAxis}.
 */
public class NEALogAxis2 extends LogAxis {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new axis.
	 * 
	 * @param label the axis label (<code>null</code> permitted).
	 */
	public NEALogAxis2(String label) {
		super(label);

		// New number format
		DecimalFormatSymbols newSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
		newSymbols.setDecimalSeparator('.');

		// Pattern "0.#E0#" yields scientific labels with at most one fraction digit; English
		// symbols keep '.' as separator whatever the default locale.
		DecimalFormat decForm = new DecimalFormat("0.#E0#");
		decForm.setDecimalFormatSymbols(newSymbols);
		// Installing the override means createTickLabel_nonAttributed always uses this format
		// unless it is later cleared.
		setNumberFormatOverride(decForm);
	}

	@Override
	protected void autoAdjustRange() {

		Plot plot = getPlot();
		if (plot == null) {
			return;  // no plot, no data
		}

		if (plot instanceof ValueAxisPlot) {
			ValueAxisPlot vap = (ValueAxisPlot) plot;

			Range r = vap.getDataRange(this);
			if (r == null) {
				r = getDefaultAutoRange();

			}

			double upper = r.getUpperBound();
			// Lower bound is clamped to the smallest value so the log stays finite for zero or
			// negative data.
			double lower = Math.max(r.getLowerBound(), this.getSmallestValue());

			double fixedAutoRange = getFixedAutoRange();
			if (fixedAutoRange > 0.0) {
				// With a fixed auto range no margins are added; the lower end is still clamped
				// above the smallest value.
				lower = Math.max(upper - fixedAutoRange, this.getSmallestValue());
			}
			else {
				double logUpper = calculateLog(upper);
				double logLower = calculateLog(lower);
				double logRange = logUpper - logLower;

				// if the axis range is zero
				if (logRange <= 0.0) {
					logRange = 1.0;
				}

				// Margins are applied in log space, e.g. base 10 data 1..100 with 10% margins
				// gives logs -0.2..2.2, range about 0.63..158.
				logUpper += logRange * this.getUpperMargin();
				logLower -= logRange * this.getLowerMargin();

				upper = calculateValue(logUpper);
				lower = calculateValue(logLower);

			}

			// Passing false for both flags keeps auto range on and sends no change event from
			// inside the auto adjustment.
			setRange(new Range(lower, upper), false, false);
		}
	}

	/**
	 * Creates a tick label as plain text.
	 * 
	 * @param value The value to be expressed
	 * 
	 * @return The value formatted with the number format override, or with the tick unit if there is none.
	 */
	protected String createTickLabel_nonAttributed(double value) {
		NumberFormat numberFormatOverride = getNumberFormatOverride();
		if (numberFormatOverride != null) {
			return numberFormatOverride.format(value);

		}
		else {
			return getTickUnit().valueToString(value);

		}

	}

	/**
	 * Calculates the ticks for the axis. Only ticks whose values lie within the axis range are included.
	 * 
	 * @param g2 the graphics device (<code>null</code> not permitted).
	 * @param dataArea the area in which the plot should be drawn (<code>null</code> not permitted).
	 * @param edge the location of the axis (<code>null</code> not permitted).
	 * @param textAnchor - the text anchor
	 * 
	 * @return The list of ticks.
	 */
	private List<NumberTick> refreshTicks(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge, TextAnchor textAnchor) {

		Range range = getRange();

		// Major ticks sit at integer powers of the base, minor ticks at the multiples 2..base of each power
		List<NumberTick> ticks = new ArrayList<>();
		// Start and end are rounded outward to whole powers so every tick inside the range is
		// generated.
		int start = (int) Math.round(Math.floor(calculateLog(getLowerBound())));
		int end = (int) Math.round(Math.ceil(calculateLog(getUpperBound())));
		// The end is inclusive, so a top bound that is exactly base^end gets its major tick.
		for (int i = start; i <= end; i++) {
			double v = Math.pow(getBase(), i);
			if (range.contains(v)) {
				String label = this.createTickLabel_nonAttributed(v);
				ticks.add(new NumberTick(TickType.MAJOR, v, label, textAnchor, TextAnchor.CENTER, 0.0));
			}
			// With a non-integer base, rounding decides how many multiples are tried per power; with
			// an integer base the multiple j == base is the next power, a major tick of its own.
			for (int j = 2; j <= Math.round(getBase()); j++) {
				if (j != getBase() && range.contains(j * v)) {
					// depending on the number of major ticks, we show or not the minor tick labels
					String minorLabel = end - start < 3 ? this.createTickLabel_nonAttributed(j * v) : "";
					ticks.add(new NumberTick(TickType.MINOR, j * v, minorLabel, textAnchor, TextAnchor.CENTER, 0.0));
				}
			}
		}
		return ticks;
	}

	@Override
	protected List<NumberTick> refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {
		TextAnchor textAnchor;
		if (RectangleEdge.BOTTOM.equals(edge)) {
			textAnchor = TextAnchor.TOP_CENTER;
		}
		else if (RectangleEdge.TOP.equals(edge)) {
			textAnchor = TextAnchor.BOTTOM_CENTER;
		}
		else {
			textAnchor = TextAnchor.CENTER;
		}

		return refreshTicks(g2, dataArea, edge, textAnchor);

	}

	@Override
	protected List<NumberTick> refreshTicksVertical(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {
		TextAnchor textAnchor;
		if (RectangleEdge.LEFT.equals(edge)) {
			textAnchor = TextAnchor.CENTER_RIGHT;
		}
		else if (RectangleEdge.RIGHT.equals(edge)) {
			textAnchor = TextAnchor.CENTER_LEFT;
		}
		else {
			textAnchor = TextAnchor.CENTER;
		}

		return refreshTicks(g2, dataArea, edge, textAnchor);

	}

}
