/*
 * Supplies JFreeChart series paints taken from the default chart colour array. The series paints
 * carry the alpha given to the constructor, and the outline paints are darkened when the colour is
 * light. Both arrays are built once in the constructor and handed out in order by two separate
 * counters, which wrap around the array length. Fill paint, strokes and shapes are delegated to a
 * DefaultDrawingSupplier, and paints that are not a Color pass through unchanged.
 */
package org.brametro.jfreechart;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

import org.jfree.chart.ChartColor;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;

/**
 * The Class TransparencyDrawingSupplier.
 */
public class TransparencyDrawingSupplier implements DrawingSupplier {

    /**
     * Used as the alpha channel (0 to 255) of every Color in paintSequence; the Color constructor
     * throws IllegalArgumentException for a value outside that range, which makes this constructor
     * fail.
     */
    private final int alpha;

    private final DrawingSupplier defaultSupplier;
    private final Paint[] paintSequence;
    private final Paint[] outlinePaintSequence;
    private int paintIndex;
    private int outlinePaintIndex;

    /**
     * Instantiates a new transparency drawing supplier.
     *
     * @param alpha
     *            the alpha
     */
    public TransparencyDrawingSupplier(int alpha) {
        this.alpha = alpha;

        // Keeps its own cycling state for fills, strokes and shapes, separate from the two indices
        // in this class.
        this.defaultSupplier = new DefaultDrawingSupplier();

        final Paint[] colors = ChartColor.createDefaultPaintArray();
        this.outlinePaintSequence = new Paint[colors.length];
        this.paintSequence = new Paint[colors.length];

        // Both arrays come from the same source colour at each index, so the nth paint and the nth
        // outline share a hue while calls stay in step.
        for (int i = 0; i < colors.length; i++) {
            this.outlinePaintSequence[i] = outline(colors[i]);
            this.paintSequence[i] = transparent(colors[i]);
        }
    }

    /**
     * @see org.jfree.chart.plot.DrawingSupplier#getNextPaint()
     */
    @Override
    public Paint getNextPaint() {
        // The modulo wraps the index: with an array of 10 colours, the 11th call returns entry 0
        // again.
        final Paint result = this.paintSequence[this.paintIndex % this.paintSequence.length];
        this.paintIndex++;
        return result;
    }

    /**
     * @see org.jfree.chart.plot.DrawingSupplier#getNextOutlinePaint()
     */
    @Override
    public Paint getNextOutlinePaint() {
        final Paint result = this.outlinePaintSequence[this.outlinePaintIndex % this.outlinePaintSequence.length];
        this.outlinePaintIndex++;
        return result;
    }

    // Darkens light colors (by luminance) so outlines stay visible
    private Paint outline(Paint p) {
        if (p instanceof Color) {
            final Color c = (Color) p;
            // Weighted luminance scaled to 0 to 1: yellow (255,255,0) gives (76.5 + 150.45) / 255
            // ≈ 0.89, which is above 0.5, so it is darkened, while pure blue gives 0.11 and is
            // kept.
            final float bnw = (0.3f * c.getRed() + 0.59f * c.getGreen() + 0.11f * c.getBlue()) / 255;
            return bnw > 0.5f ? c.darker() : c;
        }
        return p;
    }

    /**
     * Transparent.
     *
     * @param p
     *            the p
     * @return the paint
     */
    private Paint transparent(Paint p) {
        if (p instanceof Color) {
            final Color c = (Color) p;
            // Keeps the red, green and blue values and replaces any existing alpha with the
            // configured one.
            return new Color(c.getRed(), c.getGreen(), c.getBlue(), this.alpha);
        }
        return p;
    }

    /**
     * @see org.jfree.chart.plot.DrawingSupplier#getNextFillPaint()
     */
    @Override
    public Paint getNextFillPaint() {
        return this.defaultSupplier.getNextFillPaint();
    }

    /**
     * @see org.jfree.chart.plot.DrawingSupplier#getNextOutlineStroke()
     */
    @Override
    public Stroke getNextOutlineStroke() {
        return this.defaultSupplier.getNextOutlineStroke();
    }

    /**
     * @see org.jfree.chart.plot.DrawingSupplier#getNextShape()
     */
    @Override
    public Shape getNextShape() {
        return this.defaultSupplier.getNextShape();
    }

    /**
     * @see org.jfree.chart.plot.DrawingSupplier#getNextStroke()
     */
    @Override
    public Stroke getNextStroke() {
        return this.defaultSupplier.getNextStroke();
    }

}
