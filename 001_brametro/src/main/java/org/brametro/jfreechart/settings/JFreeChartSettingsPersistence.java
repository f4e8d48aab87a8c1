/*
 * Saves and reloads the look of a JFreeChart in a Settings store: title font and paint,
 * background, antialiasing, plot background and outline, orientation, and axis label and tick
 * fonts and paints. storeSettings and restoreSettings are the two entry points. Each handles the
 * chart-level keys under the caller's prefix, then picks a helper by plot type. The helpers add
 * segments such as "xyplot." or "x-axes.0." to the prefix, so both directions build the same key
 * names. Restoring applies only keys that exist and touches a plot's axes only when counts agree.
 * Only Color paints and BasicStroke strokes are written; other values are logged and skipped.
 */
package org.brametro.jfreechart.settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

import org.apache.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.brametro.settings.Settings;

/**
 * Utility to store/restore JFreeChart settings to/from <code>Settings</code>.
 */
public class JFreeChartSettingsPersistence {
	// Log
	private static final Logger logger = Logger.getLogger(JFreeChartSettingsPersistence.class);
	
	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private JFreeChartSettingsPersistence() {}

	/**
	 * Store JFreeChart settings in <code>Settings</code>
	 */
	public static void storeSettings(Settings settings, String prefix, JFreeChart chart) {
		// Keys are built by plain concatenation, so the trailing dot separates segments. For
		// example, "chart." gives "chart.title.font", while "chart" would give "charttitle.font".
		// Every helper repeats this check for the prefix it receives.
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");

		// Chart-level keys are written before the plot keys. restoreSettings follows the same
		// order.
		storeChart(settings, prefix, chart);
		
		// CombinedDomainXYPlot is an XYPlot, so it must be tested first
		Plot plot = chart.getPlot();
		// For category and XY plots, the base plot keys sit directly under the caller's prefix
		// (prefix + "plot.background.paint"), not under the type segment. The combined branch
		// writes no base plot keys for the outer plot; each sub-plot stores its own instead.
		if (plot instanceof CategoryPlot) {
			storeBasePlot(settings, prefix, plot);
			storeCategoryPlot(settings, prefix + "categoryplot.", (CategoryPlot)plot);
		} else if (plot instanceof CombinedDomainXYPlot) {
			storeCombinedDomainXYPlot(settings, prefix + "combdomainxyplot.", (CombinedDomainXYPlot)plot);
		} else if (plot instanceof XYPlot) {
			storeBasePlot(settings, prefix, plot);
			storeXYPlot(settings, prefix + "xyplot.", (XYPlot)plot);
		} else {
			logger.warn("Unsupported plot class : " + plot.getClass().getName());
		}
	}

	/**
	 * Restore JFreeChart settings from <code>Settings</code>
	 */
	public static void restoreSettings(Settings settings, String prefix, JFreeChart chart) {
		// Mirrors storeSettings step for step, so the keys read here are exactly the keys written
		// there.
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");

		restoreChart(settings, prefix, chart);
		
		Plot plot = chart.getPlot();
		// The branch order matches storeSettings. The combined-plot test must come before the
		// XYPlot test, or a combined plot would be read with "xyplot." keys that storeSettings
		// never wrote for it.
		if (plot instanceof CategoryPlot) {
			restoreBasePlot(settings, prefix, plot);
			restoreCategoryPlot(settings, prefix + "categoryplot.", (CategoryPlot)plot);
		}  else if (plot instanceof CombinedDomainXYPlot) {
			restoreCombinedDomainXYPlot(settings, prefix + "combdomainxyplot.", (CombinedDomainXYPlot)plot);
		} else if (plot instanceof XYPlot) {
			restoreBasePlot(settings, prefix, plot);
			restoreXYPlot(settings, prefix + "xyplot.", (XYPlot)plot);
		} else {
			logger.warn("Unsupported plot class : " + plot.getClass().getName());
		}
	}

	private static void storeTextTitle(Settings settings, String prefix, TextTitle textTitle) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		settings.setFont(prefix + "font", textTitle.getFont());
		// The paint goes through settingsStorePaint, so a non-Color title paint is logged and
		// leaves no key.
		settingsStorePaint(settings, prefix + "paint", textTitle.getPaint());
	}

	private static void restoreTextTitle(Settings settings, String prefix, TextTitle textTitle) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		// Each attribute is applied only if its key exists. A store missing some keys leaves those
		// attributes at their current values. Paint is read back as a Color, the only paint type
		// that is ever written.
		if (settings.hasValue(prefix + "font")) textTitle.setFont(settings.getFont(prefix + "font"));
		if (settings.hasValue(prefix + "paint")) textTitle.setPaint(settings.getColor(prefix + "paint"));
	}

	private static void storeChart(Settings settings, String prefix, JFreeChart chart) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");

		TextTitle title = chart.getTitle();
		// A chart without a title writes no title keys. On restore, title keys are ignored when
		// the target chart has no title.
		if (title != null) {
			storeTextTitle(settings, prefix + "title.", title);
		}
		settingsStorePaint(settings, prefix + "background.paint", chart.getBackgroundPaint());
		settings.setBoolean(prefix + "antialiasing", chart.getAntiAlias());
	}

	private static void restoreChart(Settings settings, String prefix, JFreeChart chart) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		
		TextTitle title = chart.getTitle();
		if (title != null) {
			restoreTextTitle(settings, prefix + "title.", title);
		}
		// Background paint and antialiasing are restored independently. A missing key keeps the
		// chart's current value.
		if (settings.hasValue(prefix + "background.paint")) chart.setBackgroundPaint(settings.getColor(prefix + "background.paint"));
		if (settings.hasValue(prefix + "antialiasing")) chart.setAntiAlias(settings.getBoolean(prefix + "antialiasing"));
	}
	
	private static void storeBasePlot(Settings settings, String prefix, Plot plot) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		
		// For a sub-plot, the prefix already holds the sub-plot segment, e.g.
		// "chart.combdomainxyplot.subplot.0.plot.outline.paint".
		settingsStorePaint(settings, prefix + "plot.background.paint", plot.getBackgroundPaint());
		settingsStorePaint(settings, prefix + "plot.outline.paint", plot.getOutlinePaint());
		// Only a BasicStroke outline is written; see settingsStoreStroke.
		settingsStoreStroke(settings, prefix + "plot.outline.stroke", plot.getOutlineStroke());
	}

	private static void restoreBasePlot(Settings settings, String prefix, Plot plot) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		
		if (settings.hasValue(prefix + "plot.background.paint")) plot.setBackgroundPaint(settings.getColor(prefix + "plot.background.paint"));
		if (settings.hasValue(prefix + "plot.outline.paint")) plot.setOutlinePaint(settings.getColor(prefix + "plot.outline.paint"));
		// The stroke is rebuilt as a BasicStroke, the only stroke type that settingsStoreStroke
		// writes.
		if (settings.hasValue(prefix + "plot.outline.stroke")) plot.setOutlineStroke(settings.getBasicStroke(prefix + "plot.outline.stroke"));
	}

	private static void storeCategoryPlot(Settings settings, String prefix, CategoryPlot categoryPlot) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");

		// The orientation is saved as the string "vertical" or "horizontal". A null or unknown
		// orientation writes no key.
		settingsSetPlotOrientation(settings, prefix + "orientation", categoryPlot.getOrientation());
		
		int nbDomainAxes = categoryPlot.getDomainAxisCount();
		// The count is written even when some axis slots are null. A null slot simply gets no
		// per-axis keys. For example, two domain axes give "x-axes.nb"=2 plus
		// "x-axes.0.label.font" and "x-axes.1.label.font".
		settings.setInt(prefix + "x-axes.nb", nbDomainAxes);
		for (int i = 0 ; i < nbDomainAxes ; i++) {
			CategoryAxis categoryAxis = categoryPlot.getDomainAxis(i);
			if (categoryAxis != null) storeAxis(settings, prefix + "x-axes." + i + ".", categoryAxis);
		}

		int nbRangeAxes = categoryPlot.getRangeAxisCount();
		settings.setInt(prefix + "y-axes.nb", nbRangeAxes);
		for (int i = 0 ; i < nbRangeAxes ; i++) {
			ValueAxis valueAxis = categoryPlot.getRangeAxis(i);
			if (valueAxis != null) storeAxis(settings, prefix + "y-axes." + i + ".", valueAxis);
		}
	}

	private static void restoreCategoryPlot(Settings settings, String prefix, CategoryPlot categoryPlot) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		
		// A null result, from a missing or unreadable key, leaves the plot's current orientation
		// in place.
		PlotOrientation orientation = settingsGetPlotOrientation(settings, prefix + "orientation");
		if (orientation != null) {
			categoryPlot.setOrientation(orientation);
		}
		
		// Axes are only restored when the stored count matches the instance
		if (settings.hasValue(prefix + "x-axes.nb")) {
			int nbDomainAxesStored = settings.getInt(prefix + "x-axes.nb");
			int nbDomainAxesActual = categoryPlot.getDomainAxisCount();
			// Axis keys are matched by position alone. If the counts differ, index i could point
			// to a different axis than the one stored, so the whole group is skipped and a warning
			// is logged.
			if (nbDomainAxesStored == nbDomainAxesActual) {
				for (int i = 0 ; i < nbDomainAxesStored ; i++) {
					CategoryAxis categoryAxis = categoryPlot.getDomainAxis(i);
					// Null axis slots are skipped here too, just as they were when storing.
					if (categoryAxis != null) restoreAxis(settings, prefix + "x-axes." + i + ".", categoryAxis);
				}
			} else {
				logger.warn("Domain axes (X) not restored : " + nbDomainAxesStored + " stored, " + nbDomainAxesActual + " in instance");
			}
		}

		if (settings.hasValue(prefix + "y-axes.nb")) {
			int nbRangeAxesStored = settings.getInt(prefix + "y-axes.nb");
			int nbRangeAxesActual = categoryPlot.getRangeAxisCount();
			// Range axes are checked separately from domain axes. A mismatch in one group does not
			// stop the other from being restored.
			if (nbRangeAxesStored == nbRangeAxesActual) {
				for (int i = 0 ; i < nbRangeAxesStored ; i++) {
					ValueAxis valueAxis = categoryPlot.getRangeAxis(i);
					if (valueAxis != null) restoreAxis(settings, prefix + "y-axes." + i + ".", valueAxis);
				}
			} else {
				logger.warn("Range axes (Y) not restored : " + nbRangeAxesStored + " stored, " + nbRangeAxesActual + " in instance");
			}
		}
	}

	private static void storeXYPlot(Settings settings, String prefix, XYPlot xyPlot) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		
		// Same key layout as storeCategoryPlot, but under the "xyplot." segment, and the domain
		// axes are ValueAxis instances.
		settingsSetPlotOrientation(settings, prefix + "orientation", xyPlot.getOrientation());
		
		int nbDomainAxes = xyPlot.getDomainAxisCount();
		settings.setInt(prefix + "x-axes.nb", nbDomainAxes);
		for (int i = 0 ; i < nbDomainAxes ; i++) {
			ValueAxis valueAxis = xyPlot.getDomainAxis(i);
			if (valueAxis != null) storeAxis(settings, prefix + "x-axes." + i + ".", valueAxis);
		}

		int nbRangeAxes = xyPlot.getRangeAxisCount();
		settings.setInt(prefix + "y-axes.nb", nbRangeAxes);
		for (int i = 0 ; i < nbRangeAxes ; i++) {
			ValueAxis valueAxis = xyPlot.getRangeAxis(i);
			if (valueAxis != null) storeAxis(settings, prefix + "y-axes." + i + ".", valueAxis);
		}
	}

	private static void restoreXYPlot(Settings settings, String prefix, XYPlot xyPlot) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		
		// Same rules as restoreCategoryPlot: orientation only when readable, axes only when the
		// stored and actual counts are equal.
		PlotOrientation orientation = settingsGetPlotOrientation(settings, prefix + "orientation");
		if (orientation != null) {
			xyPlot.setOrientation(orientation);
		}
		
		if (settings.hasValue(prefix + "x-axes.nb")) {
			int nbDomainAxesStored = settings.getInt(prefix + "x-axes.nb");
			int nbDomainAxesActual = xyPlot.getDomainAxisCount();
			if (nbDomainAxesStored == nbDomainAxesActual) {
				for (int i = 0 ; i < nbDomainAxesStored ; i++) {
					ValueAxis valueAxis = xyPlot.getDomainAxis(i);
					if (valueAxis != null) restoreAxis(settings, prefix + "x-axes." + i + ".", valueAxis);
				}
			} else {
				logger.warn("Domain axes (X) not restored : " + nbDomainAxesStored + " stored, " + nbDomainAxesActual + " in instance");
			}
		}

		if (settings.hasValue(prefix + "y-axes.nb")) {
			int nbRangeAxesStored = settings.getInt(prefix + "y-axes.nb");
			int nbRangeAxesActual = xyPlot.getRangeAxisCount();
			if (nbRangeAxesStored == nbRangeAxesActual) {
				for (int i = 0 ; i < nbRangeAxesStored ; i++) {
					ValueAxis valueAxis = xyPlot.getRangeAxis(i);
					if (valueAxis != null) restoreAxis(settings, prefix + "y-axes." + i + ".", valueAxis);
				}
			} else {
				logger.warn("Range axes (Y) not restored : " + nbRangeAxesStored + " stored, " + nbRangeAxesActual + " in instance");
			}
		}
	}

	/**
	 * The domain axes are shared across sub-plots and are stored once under the combined prefix.
	 * Each sub-plot is stored under "subplot.<index>." with its own base plot keys and range axes.
	 */
	@SuppressWarnings("unchecked")
	private static void storeCombinedDomainXYPlot(Settings settings, String prefix, CombinedDomainXYPlot combXYPlot) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		
		// This is the combined plot's own orientation; sub-plot orientations are not stored.
		settingsSetPlotOrientation(settings, prefix + "orientation", combXYPlot.getOrientation());

		int nbDomainAxes = combXYPlot.getDomainAxisCount();
		settings.setInt(prefix + "x-axes.nb", nbDomainAxes);
		for (int i = 0 ; i < nbDomainAxes ; i++) {
			ValueAxis valueAxis = combXYPlot.getDomainAxis(i);
			if (valueAxis != null) storeAxis(settings, prefix + "x-axes." + i + ".", valueAxis);
		}
		
		// Each sub-plot has its own base plot settings and range axes
		int nbSubPlots = combXYPlot.getSubplots().size();
		// The sub-plot count is stored so restore can work out how many sub-plots it may walk.
		settings.setInt(prefix + "subplots.nb", nbSubPlots);
		for (int iSubPlot = 0 ; iSubPlot < nbSubPlots ; iSubPlot++) {
			// Each element of getSubplots() is cast to XYPlot. Sub-plot 1 with prefix
			// "chart.combdomainxyplot." gets keys beginning "chart.combdomainxyplot.subplot.1.".
			XYPlot subPlot = (XYPlot)combXYPlot.getSubplots().get(iSubPlot);
			String subPlotPrefix = prefix + "subplot." + iSubPlot + ".";
			storeBasePlot(settings, subPlotPrefix, subPlot);
			
			int nbRangeAxes = subPlot.getRangeAxisCount();
			// Each sub-plot keeps its own range axis count, checked separately on restore.
			settings.setInt(subPlotPrefix + "y-axes.nb", nbRangeAxes);
			for (int i = 0 ; i < nbRangeAxes ; i++) {
				ValueAxis valueAxis = subPlot.getRangeAxis(i);
				if (valueAxis != null) storeAxis(settings, subPlotPrefix + "y-axes." + i + ".", valueAxis);
			}
		}
		
	}

	@SuppressWarnings("unchecked")
	private static void restoreCombinedDomainXYPlot(Settings settings, String prefix, CombinedDomainXYPlot combXYPlot) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		
		// Orientation and the shared domain axes follow the same rules as restoreXYPlot before the
		// sub-plots are handled.
		PlotOrientation orientation = settingsGetPlotOrientation(settings, prefix + "orientation");
		if (orientation != null) {
			combXYPlot.setOrientation(orientation);
		}

		if (settings.hasValue(prefix + "x-axes.nb")) {
			int nbDomainAxesStored = settings.getInt(prefix + "x-axes.nb");
			int nbDomainAxesActual = combXYPlot.getDomainAxisCount();
			if (nbDomainAxesStored == nbDomainAxesActual) {
				for (int i = 0 ; i < nbDomainAxesStored ; i++) {
					ValueAxis valueAxis = combXYPlot.getDomainAxis(i);
					if (valueAxis != null) restoreAxis(settings, prefix + "x-axes." + i + ".", valueAxis);
				}
			} else {
				logger.warn("Domain axes (X) not restored : " + nbDomainAxesStored + " stored, " + nbDomainAxesActual + " in instance");
			}
		}

		// Sub-plots are restored up to the smaller of stored and actual counts
		if (settings.hasValue(prefix + "subplots.nb")) {
			int nbSubPlotsStored = settings.getInt(prefix + "subplots.nb");
			int nbSubPlotsActual = combXYPlot.getSubplots().size();
			// For example, 3 stored and 2 actual restores sub-plots 0 and 1. 2 stored and 3 actual
			// also restores 0 and 1, then logs the warning below.
			int nbSubPlotsToRestore = Math.min(nbSubPlotsStored, nbSubPlotsActual);
			
			for (int iSubPlot = 0 ; iSubPlot < nbSubPlotsToRestore ; iSubPlot++) {
				XYPlot subPlot = (XYPlot)combXYPlot.getSubplots().get(iSubPlot);
				String subPlotPrefix = prefix + "subplot." + iSubPlot + ".";
				// Base plot keys are applied to each sub-plot, since the combined plot stored none
				// of its own.
				restoreBasePlot(settings, subPlotPrefix, subPlot);
				
				if (settings.hasValue(subPlotPrefix + "y-axes.nb")) {
					int nbRangeAxesStored = settings.getInt(subPlotPrefix + "y-axes.nb");
					int nbRangeAxesActual = subPlot.getRangeAxisCount();
					// The range-axis count check is made per sub-plot. A mismatch in one sub-plot
					// is logged and skipped without affecting the others.
					if (nbRangeAxesStored == nbRangeAxesActual) {
						for (int i = 0 ; i < nbRangeAxesStored ; i++) {
							ValueAxis valueAxis = subPlot.getRangeAxis(i);
							if (valueAxis != null) restoreAxis(settings, subPlotPrefix + "y-axes." + i + ".", valueAxis);
						}
					} else {
						logger.warn("Sub-plot #" + iSubPlot + " range axes (Y) not restored : " + nbRangeAxesStored + " stored, " + nbRangeAxesActual + " in instance");
					}
				}
			}
			
			// The warning fires only when the chart has more sub-plots than were stored. Extra
			// stored sub-plots beyond the chart's count are ignored without a message.
			if (nbSubPlotsActual > nbSubPlotsStored) {
				logger.warn("Last sub-plot(s) not restored : " + nbSubPlotsStored + " stored, " + nbSubPlotsActual + " in instance");
			}
		}
	}
	
	/**
	 * Writes four keys per axis: label font and paint, and tick label font and paint. The paints
	 * pass through settingsStorePaint, so non-Color paints are left out.
	 */
	private static void storeAxis(Settings settings, String prefix, Axis axis) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		
		settings.setFont(prefix + "label.font", axis.getLabelFont());
		settingsStorePaint(settings, prefix + "label.paint", axis.getLabelPaint());
		settings.setFont(prefix + "tick.font", axis.getTickLabelFont());
		settingsStorePaint(settings, prefix + "tick.paint", axis.getTickLabelPaint());
	}

	/**
	 * Each of the four attributes is restored on its own, so a missing key leaves only that
	 * attribute unchanged.
	 */
	private static void restoreAxis(Settings settings, String prefix, Axis axis) {
		if (!prefix.endsWith(".")) throw new IllegalArgumentException("Prefix should ends with '.'");
		
		if (settings.hasValue(prefix + "label.font")) axis.setLabelFont(settings.getFont(prefix + "label.font"));
		if (settings.hasValue(prefix + "label.paint")) axis.setLabelPaint(settings.getColor(prefix + "label.paint"));
		if (settings.hasValue(prefix + "tick.font")) axis.setTickLabelFont(settings.getFont(prefix + "tick.font"));
		if (settings.hasValue(prefix + "tick.paint")) axis.setTickLabelPaint(settings.getColor(prefix + "tick.paint"));
	}

	private static void settingsSetPlotOrientation(Settings settings, String key, PlotOrientation orientation) {
		// With a null orientation no key is written, so a later restore finds nothing and keeps
		// the plot's orientation.
		if (orientation == null) {
			logger.error("PlotOrientation is null for key [" + key + "]");
		} else if (PlotOrientation.VERTICAL.equals(orientation)) {
			settings.setString(key, "vertical");
		} else if (PlotOrientation.HORIZONTAL.equals(orientation)) {
			settings.setString(key, "horizontal");
		} else {
			logger.warn("Unexpected PlotOrientation : [" + orientation + "] for key [" + key + "]");
		}
	}

	/**
	 * Returns null both when the key is absent and when its text is not "vertical" or "horizontal"
	 * (compared case-sensitively). Callers treat null as "keep the current orientation".
	 */
	private static PlotOrientation settingsGetPlotOrientation(Settings settings, String key) {
		if (settings.hasValue(key)) {
			String orientationStr = settings.getString(key);
			if ("vertical".equals(orientationStr)) {
				return PlotOrientation.VERTICAL;
			} else if ("horizontal".equals(orientationStr)) {
				return PlotOrientation.HORIZONTAL;
			} else {
				logger.error("Unexpected orientation value in Settings : [" + orientationStr + "] for key [" + key + "]");
				return null;
			}
		} else {
			return null;
		}
	}

	// Only Color paints are supported
	private static void settingsStorePaint(Settings settings, String key, Paint paint) {
		// A null or non-Color paint writes no value. Restoring that key then depends on whatever
		// the Settings already held under it.
		if (paint == null) {
			logger.warn("null java.awt.Paint not stored in Settings");
		} else if (paint instanceof Color) {
			settings.setColor(key, (Color)paint);
		} else {
			logger.warn("Unsupported java.awt.Paint subclass : " + paint.getClass().getName());
		}
	}

	// Only BasicStroke strokes are supported
	private static void settingsStoreStroke(Settings settings, String key, Stroke stroke) {
		// As with paints, a null or non-BasicStroke stroke writes no value and only logs a
		// warning.
		if (stroke == null) {
			logger.warn("null java.awt.Stroke not stored in Settings");
		} else if (stroke instanceof BasicStroke) {
			settings.setBasicStroke(key, (BasicStroke)stroke);
		} else {
			logger.warn("Unsupported java.awt.Stroke subclass : " + stroke.getClass().getName());
		}
	}

}
