/*
 * Stores the range in one bounded range model: the lower value is the model's value and the upper
 * value is value plus extent. Each model change is passed on to the slider's own change listeners,
 * with the slider as the source, and repaints it. A mouse press picks a thumb and moves it, and a
 * drag keeps moving it through setValue and setUpperValue, which both clamp. Painting and mouse
 * handling share one linear mapping between values and x positions inside a margin on each side.
 */
package org.brametro.tools.rangeslider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Horizontal slider with two thumbs choosing a range: the lower value and the upper value. A
 * drag moves the thumb nearest to the mouse, and the thumbs cannot cross. Change listeners hear
 * every change of either value, with this slider as the source.
 */
@SuppressWarnings("serial")
public class JRangeSlider extends JComponent {

    /**
     * MARGIN is the gap in pixels between each edge and the track's end, so thumbs at the minimum
     * or maximum stay inside; THUMB is half the width of a thumb.
     */
    private static final int MARGIN = 8;
    private static final int THUMB = 6;

    /** value is the lower value, value + extent the upper value. */
    private final DefaultBoundedRangeModel model;
    private int majorTickSpacing = 0;
    private boolean draggingUpper;

    public JRangeSlider(int min, int max) {
        // The range starts fully open: with min 0 and max 100, value 0 and extent 100 give a lower
        // value of 0 and an upper value of 100.
        model = new DefaultBoundedRangeModel(min, max - min, min, max);
        model.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                final ChangeEvent event = new ChangeEvent(JRangeSlider.this);
                // listenerList is the component's own list, the one addChangeListener fills.
                for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
                    l.stateChanged(event);
                }
                repaint();
            }
        });
        final MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                final int v = xToValue(e.getX());
                final int toLower = Math.abs(v - getValue());
                final int toUpper = Math.abs(v - getUpperValue());
                // On a tie, the upper thumb is taken only if the click is at or past it and it can
                // still move up; e.g. both thumbs at the maximum 100 and a click at 100 takes the
                // lower thumb, so they can be pulled apart.
                draggingUpper = toUpper < toLower || (toUpper == toLower && v >= getUpperValue() && getUpperValue() < model.getMaximum());
                // The press already moves the chosen thumb to the pointer.
                mouseDragged(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (!isEnabled()) {
                    return;
                }
                final int v = xToValue(e.getX());
                if (draggingUpper) {
                    // Each thumb stops at the other one, so they cannot cross.
                    setUpperValue(Math.max(v, getValue()));
                } else {
                    setValue(Math.min(v, getUpperValue()));
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public int getValue() {
        return model.getValue();
    }

    /**
     * Sets the lower value, kept between the minimum and the upper value.
     */
    public void setValue(int value) {
        final int upper = getUpperValue();
        // Clamped to [minimum, upper]: with upper 80, setValue(90) gives 80 and extent 0; with
        // minimum 0, setValue(-5) gives 0 and extent 80.
        final int v = Math.max(model.getMinimum(), Math.min(value, upper));
        // Value and extent change in one call, so the upper value stays where it was.
        model.setRangeProperties(v, upper - v, model.getMinimum(), model.getMaximum(), false);
    }

    public int getUpperValue() {
        return model.getValue() + model.getExtent();
    }

    /**
     * Sets the upper value, kept between the lower value and the maximum.
     */
    public void setUpperValue(int value) {
        final int v = Math.min(model.getMaximum(), Math.max(value, getValue()));
        // Only the extent changes, so the lower value stays: with lower 20 and maximum 100,
        // setUpperValue(150) gives an extent of 80.
        model.setExtent(v - getValue());
    }

    public void setMajorTickSpacing(int spacing) {
        this.majorTickSpacing = spacing;
        repaint();
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    private int valueToX(int value) {
        final int width = getWidth() - 2 * MARGIN;
        // With a width of 216, the track is 200 pixels; for the range 0 to 100, the value 50 maps
        // to 8 + 100 = 108.
        return MARGIN + (int) Math.round((value - model.getMinimum()) * (double) width / (model.getMaximum() - model.getMinimum()));
    }

    private int xToValue(int x) {
        final int width = getWidth() - 2 * MARGIN;
        // Inverse of valueToX: x 108 gives f 0.5, thus 50; positions left or right of the track
        // are clamped to the minimum or maximum.
        final double f = (x - MARGIN) / (double) width;
        final int v = model.getMinimum() + (int) Math.round(f * (model.getMaximum() - model.getMinimum()));
        return Math.max(model.getMinimum(), Math.min(model.getMaximum(), v));
    }

    @Override
    public Dimension getPreferredSize() {
        return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(200, 28);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A copy of the graphics, so the hint and colors set here do not reach other painting; it
        // is disposed at the end.
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final int y = 10;
        final Color foreground = isEnabled() ? getForeground() : Color.GRAY;
        g2.setColor(Color.LIGHT_GRAY);
        g2.fillRect(MARGIN, y - 2, getWidth() - 2 * MARGIN, 4);
        final int x1 = valueToX(getValue());
        final int x2 = valueToX(getUpperValue());
        // The look and feel's slider focus color marks the selected part of the track, blue if it
        // has none.
        final Color selection = UIManager.getColor("Slider.focus");
        g2.setColor(selection != null ? selection : Color.BLUE);
        g2.fillRect(x1, y - 2, x2 - x1, 4);
        g2.setColor(foreground);
        if (majorTickSpacing > 0) {
            // Ticks start at the minimum: for 0 to 100 with spacing 25, they are at 0, 25, 50, 75
            // and 100.
            for (int v = model.getMinimum(); v <= model.getMaximum(); v += majorTickSpacing) {
                final int x = valueToX(v);
                g2.drawLine(x, y + THUMB + 2, x, y + THUMB + 7);
            }
        }
        for (int x : new int[] { x1, x2 }) {
            // Five points: a flat top, straight sides down to y + 2 and a tip at y + THUMB
            // pointing at the track.
            final int[] xs = { x - THUMB, x + THUMB, x + THUMB, x, x - THUMB };
            final int[] ys = { y - THUMB, y - THUMB, y + 2, y + THUMB, y + 2 };
            g2.setColor(Color.WHITE);
            g2.fillPolygon(xs, ys, 5);
            g2.setColor(foreground);
            g2.drawPolygon(xs, ys, 5);
        }
        g2.dispose();
    }
}
