/*
 * Computes preferred and minimum sizes by going through the same wrapping that FlowLayout uses to
 * place components, against the width of the nearest container that already has one. The
 * components are still placed by FlowLayout itself; only the reported sizes change, so the height
 * grows with the number of rows.
 */
package org.brametro.tools.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A FlowLayout whose preferred size wraps the components on as many lines as the width of the
 * container needs, so that the lines that do not fit are shown below instead of being cut.
 */
@SuppressWarnings("serial")
public class FlowWrapLayout extends FlowLayout {

    public FlowWrapLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        final Dimension minimum = layoutSize(target, false);
        // With a gap of 5, a computed width of 120 gives a minimum of 114.
        minimum.width -= getHgap() + 1;
        return minimum;
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            // The width available is the one of the container, or of its parent until it has one.
            Container container = target;
            // Before the first layout the target has width 0, so the nearest ancestor that has a
            // width is used instead.
            while (container.getSize().width == 0 && container.getParent() != null) {
                container = container.getParent();
            }
            int targetWidth = container.getSize().width;
            if (targetWidth == 0) {
                // Nothing is sized yet: there is no width limit and every visible component goes
                // on one row.
                targetWidth = Integer.MAX_VALUE;
            }
            final Insets insets = target.getInsets();
            final int maxWidth = targetWidth - (insets.left + insets.right + getHgap() * 2);
            final Dimension dim = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;
            for (int i = 0; i < target.getComponentCount(); i++) {
                final Component m = target.getComponent(i);
                if (m.isVisible()) {
                    final Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
                    // The first component of a row is always placed, even if it is wider than
                    // maxWidth. With maxWidth 100, gap 5, a row of 60 and a next width of 40, 60 +
                    // 5 + 40 = 105 starts a new row.
                    if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth) {
                        addRow(dim, rowWidth, rowHeight);
                        rowWidth = 0;
                        rowHeight = 0;
                    }
                    if (rowWidth > 0) {
                        rowWidth += getHgap();
                    }
                    rowWidth += d.width;
                    rowHeight = Math.max(rowHeight, d.height);
                }
            }
            // The last row is always added; with no visible components, it adds height 0.
            addRow(dim, rowWidth, rowHeight);
            dim.width += insets.left + insets.right + getHgap() * 2;
            dim.height += insets.top + insets.bottom + getVgap() * 2;
            return dim;
        }
    }

    private void addRow(Dimension dim, int rowWidth, int rowHeight) {
        dim.width = Math.max(dim.width, rowWidth);
        // The vertical gap goes only between rows, not before the first one.
        if (dim.height > 0) {
            dim.height += getVgap();
        }
        dim.height += rowHeight;
    }
}
