package org.brametro.jfreechart;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LevelRenderer;

/**
 * The Class XCategoryAxisHelper.
 *
 */

public class XCategoryAxisHelper {

  /**
   * Instantiates a new x category axis helper.
   */
  private XCategoryAxisHelper() {
  }

  /**
   * Category axis best settings.
   *
   * @param catAxis
   *          the cat axis
   * @param nbCategories
   *          the nb categories
   * @param renderers
   *          the renderers
   */
  public static void categoryAxisBestSettings(final CategoryAxis catAxis, final int nbCategories,
      final CategoryItemRenderer... renderers) {
    // Uses one series and no item margin.
    categoryAxisBestSettings(catAxis, nbCategories, 1, false, renderers);
  }

  /**
   * Category axis best settings.
   *
   * @param catAxis
   *          the cat axis
   * @param nbCategories
   *          the nb categories
   * @param nbSeries
   *          the nb series
   * @param withItemMargin
   *          the with item margin
   * @param renderers
   *          the renderers
   */
  public static void categoryAxisBestSettings(final CategoryAxis catAxis, final int nbCategories, final int nbSeries,
      final boolean withItemMargin, final CategoryItemRenderer... renderers) {
    // Margin
    final double lowUpMargin = 0.3072 * Math.pow(nbCategories * Math.pow(nbSeries, 0.5), -0.8);
    // Margin shrinks as the categories grow: with 10 categories and 4 series, 0.3072 × 20^-0.8 is
    // about 0.028. Zero categories or zero series makes pow return Infinity.
    catAxis.setLowerMargin(lowUpMargin);
    catAxis.setUpperMargin(lowUpMargin);

    // Simple 0.35*nbSeries^-0.3
    catAxis.setCategoryMargin(0.35 * Math.pow(nbSeries, -0.3));

    // Item margin
    final double itemMargin;
    if (withItemMargin) {
      // A single series gets a flat 0.2; 0.17 × 0^0.2 would otherwise give zero. With 3 series:
      // 0.17 × 2^0.2 ≈ 0.195.
      if (nbSeries == 1) {
        itemMargin = 0.2;
      } else {
        itemMargin = 0.17 * Math.pow(nbSeries - 1, +0.20);
      }
    } else {
      itemMargin = 0;
    }

    for (final CategoryItemRenderer renderer : renderers) {
      // Only bar and level renderers have an item margin; other renderer types are left as they
      // are.
      if (renderer instanceof BarRenderer) {
        ((BarRenderer) renderer).setItemMargin(itemMargin);
      } else if (renderer instanceof LevelRenderer) {
        ((LevelRenderer) renderer).setItemMargin(itemMargin);
      }
    }

    // Labels
    final boolean rotateLabels = PlotOrientation.VERTICAL.equals(((CategoryPlot) catAxis.getPlot()).getOrientation());
    // Above 75 categories the labels and ticks are hidden entirely; at 51 to 75 labels are turned
    // 90°, and at 11 to 50 by 45°, but only on vertical plots. The cast above fails if the axis is
    // not attached to a CategoryPlot.
    if (nbCategories > 75) {
      catAxis.setTickLabelsVisible(false);
      catAxis.setTickMarksVisible(false);
    } else if (nbCategories > 50) {
      catAxis.setTickLabelsVisible(true);
      catAxis.setTickMarksVisible(true);
      catAxis.setCategoryLabelPositions(rotateLabels ? CategoryLabelPositions.UP_90 : CategoryLabelPositions.STANDARD);
      catAxis.setMaximumCategoryLabelLines(1);
    } else if (nbCategories > 10) {
      catAxis.setTickLabelsVisible(true);
      catAxis.setTickMarksVisible(true);
      catAxis.setCategoryLabelPositions(rotateLabels ? CategoryLabelPositions.UP_45 : CategoryLabelPositions.STANDARD);
      catAxis.setMaximumCategoryLabelLines(1);
    } else {
      catAxis.setTickLabelsVisible(true);
      catAxis.setTickMarksVisible(true);
      catAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
      catAxis.setMaximumCategoryLabelLines(3);
    }
  }
}
