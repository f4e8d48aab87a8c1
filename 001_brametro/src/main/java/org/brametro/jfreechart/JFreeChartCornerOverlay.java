/*
 * Paints a stack of text lines over a chart's data area, top-aligned with a 10-pixel margin.
 * Callers fill the list with addLine and empty it with clearLines, and paintOverlay reads it on
 * every repaint. Lines are left-aligned unless the plot is an XYPlot or CategoryPlot with
 * horizontal orientation, in which case they are right-aligned. When the plot background is a
 * plain Color, the text colour is a contrast colour of that background.
 */
package org.brametro.jfreechart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.panel.AbstractOverlay;
import org.jfree.chart.panel.Overlay;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.brametro.tools.ColorToolbox;

/**
 * The Class JFreeChartCornerOverlay.
 */
public class JFreeChartCornerOverlay extends AbstractOverlay implements Overlay {

  /** The lines. */
  private final List<String> lines = new ArrayList<String>();

  /**
   * Clear lines.
   */
  public void clearLines() {
    this.lines.clear();
  }

  /**
   * Adds the line.
   *
   * @param line
   *          the line
   */
  public void addLine(final String line) {
    if (line == null) {
      return;
    }
    // trim strips leading and trailing characters up to U+0020, so a line made only of spaces or
    // tabs is dropped along with the empty line.
    if (line.trim().length() <= 0) {
      return;
    }
    this.lines.add(line);

  }

  /**
   * @see org.jfree.chart.panel.Overlay#paintOverlay(java.awt.Graphics2D,
   *      org.jfree.chart.ChartPanel)
   */
  @Override
  public void paintOverlay(final Graphics2D g2, final ChartPanel chartPanel) {
    // Restored at the end so that later painting keeps its colour; the font is only read and never
    // changed.
    final Color savedColor = g2.getColor();

    final Rectangle2D dataArea = chartPanel.getScreenDataArea();

    final JFreeChart chart = chartPanel.getChart();

    // Stays false when the chart is null, which leaves the lines on the left.
    boolean rightSide = false;
    if (chart != null) {
      final Plot plot = chart.getPlot();
      if (plot instanceof XYPlot) {
        rightSide = PlotOrientation.HORIZONTAL.equals(((XYPlot) plot).getOrientation());
      } else if (plot instanceof CategoryPlot) {
        rightSide = PlotOrientation.HORIZONTAL.equals(((CategoryPlot) plot).getOrientation());
      } else {
        rightSide = false;
      }
    }

    Color textColor = Color.BLACK;
    if (chart != null) {
      final Plot plot = chart.getPlot();
      // A gradient or any other non-Color background leaves the text black.
      final Paint backPaint = plot.getBackgroundPaint();
      if (backPaint instanceof Color) {
        textColor = ColorToolbox.getContrastColor((Color) backPaint);
      }
    }
    g2.setColor(textColor);

    final Font font = g2.getFont();
    final FontMetrics fm = g2.getFontMetrics(font);
    final int fontAscent = fm.getAscent();
    final int fontHeight = fm.getHeight();

    final float margin = 10f;
    // First baseline: with a data area top of 50 and an ascent of 12, it is 50 + 12 + 10 = 72;
    // each later line adds one font height.
    float y = (float) dataArea.getMinY() + fontAscent + margin;
    for (final String line : this.lines) {
      if (rightSide) {
        final Rectangle2D bound = fm.getStringBounds(line, g2);
        // Right alignment puts the text end at the margin: with a max X of 700 and a text width of
        // 80, x = 700 - 10 - 80 = 610.
        g2.drawString(line, (float) (dataArea.getMaxX() - margin - bound.getWidth()), y);
      } else {
        g2.drawString(line, (float) dataArea.getMinX() + margin, y);
      }
      y += fontHeight;
    }

    g2.setColor(savedColor);
  }
}
