package org.brametro.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.IntervalBarRenderer;
import org.jfree.data.category.CategoryDataset;

/**
 * An {@link IntervalBarRenderer} whose bars can be wider than the bars of a {@link
 * org.jfree.chart.renderer.category.BarRenderer} with the same item margin: with a bar overflow f
 * each interval bar is (1 + f) times as wide, on the same center. Drawn behind the bars of the same
 * categories, an interval (e.g. an uncertainty band) then shows around each bar.
 */
public class XIntervalBarRenderer extends IntervalBarRenderer {

    private static final long serialVersionUID = 1L;

    private double barOverflow = 0.0;

    /**
     * @param barOverflow the fraction of the bar width added to the interval bars (0 for none)
     */
    public void setBarOverflow(double barOverflow) {
        this.barOverflow = barOverflow;
        fireChangeEvent();
    }

    @Override
    public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot,
            CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass) {
        // The bar position is computed from the state's bar width around the bar center, so a
        // wider bar width for this item keeps the bar centered.
        final double barWidth = state.getBarWidth();
        state.setBarWidth(barWidth * (1.0 + barOverflow));
        try {
            super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis, dataset, row, column, pass);
        } finally {
            state.setBarWidth(barWidth);
        }
    }
}
