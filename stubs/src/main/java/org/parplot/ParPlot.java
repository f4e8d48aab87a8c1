/*
 * Stand-in for the chart component of a parallel-coordinates chart library that no registry
 * serves, written from its callers (JResultViewParPlot).
 */
package org.parplot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * Parallel-coordinates chart: one vertical axis per column, scaled from the smallest to the largest
 * value of the column (numbers and dates by value, other objects by the rank of their text among
 * the column's distinct texts), and one polyline per row through its values.
 */
@SuppressWarnings("serial")
public class ParPlot extends JComponent {

    private static final int MARGIN_X = 60;
    private static final int MARGIN_TOP = 30;
    private static final int MARGIN_BOTTOM = 30;

    private final ParPlotModel model;

    public ParPlot(ParPlotModel model) {
        this.model = model;
        setBackground(Color.WHITE);
        setOpaque(true);
    }

    @Override
    public Dimension getPreferredSize() {
        return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(600, 400);
    }

    /**
     * @return the position of each row's value on the column's axis, from 0 (bottom) to 1 (top),
     *         and the texts of the axis ends in the two last cells
     */
    private Object[] scale(int column) {
        final int nbRows = model.getRowCount();
        final double[] pos = new double[nbRows];
        final String low;
        final String high;
        if (model.getColumn(column).isNumeric()) {
            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            boolean dates = false;
            for (int r = 0; r < nbRows; r++) {
                final Object v = model.getValueAt(r, column);
                dates = v instanceof Date;
                pos[r] = dates ? ((Date) v).getTime() : ((Number) v).doubleValue();
                min = Math.min(min, pos[r]);
                max = Math.max(max, pos[r]);
            }
            for (int r = 0; r < nbRows; r++) {
                pos[r] = max > min ? (pos[r] - min) / (max - min) : 0.5;
            }
            low = nbRows == 0 ? "" : dates ? String.format("%tF", (long) min) : numberText(min);
            high = nbRows == 0 ? "" : dates ? String.format("%tF", (long) max) : numberText(max);
        } else {
            final TreeSet<String> distinct = new TreeSet<String>();
            for (int r = 0; r < nbRows; r++) {
                distinct.add(String.valueOf(model.getValueAt(r, column)));
            }
            final List<String> sorted = new ArrayList<String>(distinct);
            for (int r = 0; r < nbRows; r++) {
                final int rank = sorted.indexOf(String.valueOf(model.getValueAt(r, column)));
                pos[r] = sorted.size() > 1 ? rank / (double) (sorted.size() - 1) : 0.5;
            }
            low = sorted.isEmpty() ? "" : sorted.get(0);
            high = sorted.isEmpty() ? "" : sorted.get(sorted.size() - 1);
        }
        return new Object[] { pos, low, high };
    }

    private static String numberText(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.format("%.4g", d);
    }

    @Override
    protected void paintComponent(Graphics g) {
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final int nbColumns = model.getColumnCount();
        final int nbRows = model.getRowCount();
        final int top = MARGIN_TOP;
        final int bottom = getHeight() - MARGIN_BOTTOM;
        final double[] xs = new double[nbColumns];
        final double[][] ys = new double[nbColumns][];
        final FontMetrics fm = g2.getFontMetrics();
        for (int c = 0; c < nbColumns; c++) {
            xs[c] = nbColumns > 1 ? MARGIN_X + c * (getWidth() - 2.0 * MARGIN_X) / (nbColumns - 1) : getWidth() / 2.0;
            final Object[] scale = scale(c);
            final double[] pos = (double[]) scale[0];
            ys[c] = new double[nbRows];
            for (int r = 0; r < nbRows; r++) {
                ys[c][r] = bottom - pos[r] * (bottom - top);
            }
            g2.setColor(Color.BLACK);
            g2.drawLine((int) xs[c], top, (int) xs[c], bottom);
            final String label = model.getColumn(c).getLabel();
            g2.drawString(label, (int) xs[c] - fm.stringWidth(label) / 2, top - fm.getHeight());
            g2.setColor(Color.DARK_GRAY);
            g2.drawString((String) scale[2], (int) xs[c] + 3, top + fm.getAscent());
            g2.drawString((String) scale[1], (int) xs[c] + 3, bottom + fm.getAscent());
        }
        g2.setStroke(new BasicStroke(1f));
        for (int r = 0; r < nbRows; r++) {
            // Each row gets its own hue so that crossing lines stay apart.
            g2.setColor(Color.getHSBColor((r * 0.618034f) % 1f, 0.8f, 0.8f));
            final Path2D.Double path = new Path2D.Double();
            for (int c = 0; c < nbColumns; c++) {
                if (c == 0) {
                    path.moveTo(xs[c], ys[c][r]);
                } else {
                    path.lineTo(xs[c], ys[c][r]);
                }
            }
            g2.draw(path);
        }
        g2.dispose();
    }
}
