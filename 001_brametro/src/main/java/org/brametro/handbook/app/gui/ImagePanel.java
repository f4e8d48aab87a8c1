/*
 * Paints a buffered image centred in the panel and scaled to fit, keeping its aspect ratio.
 */
package org.brametro.handbook.app.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel drawing an image scaled to fit and centered.
 */
public class ImagePanel extends JPanel {

    private final boolean allowZooming;
    
    private BufferedImage image;

    
    public ImagePanel(boolean allowZooming) {
    	this.allowZooming = allowZooming;
        // we need some default size
        setPreferredSize(new Dimension(200, 200));
    }

    /**
     * Flushing the old image releases its cached resources, and repaint schedules a redraw with
     * the new one.
     */
    public void setImage(BufferedImage image) {
        if (this.image != null) {
            this.image.flush();
        }
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Dimension dim = getSize();

        int panelW = dim.width;
        int panelH = dim.height;

        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, panelW, panelH);

        if (image != null) {
            int imgW = image.getWidth();
            int imgH = image.getHeight();
            float sw = imgW / (float) panelW;
            float sh = imgH / (float) panelH;
            // Taking the larger ratio makes the image fit both sides. An 800 by 600 image in a 400
            // by 400 panel gives 2 and 1.5, so s is 2 and the image is drawn 400 by 300 at offset
            // 0, 50. A 100 by 50 image gives 0.25 and is enlarged to 400 by 200 only with zooming;
            // otherwise s becomes 1 and it is drawn at its natural size.
            float s = Math.max(sw, sh);
            if (!allowZooming) {
                s = Math.max(1, s);
            }
            int scaledW = Math.round(imgW / s);
            int scaledH = Math.round(imgH / s);
            int xOff = (panelW - scaledW) / 2;
            int yOff = (panelH - scaledH) / 2;

            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.drawImage(image, xOff, yOff, scaledW, scaledH, getBackground(),
                    null);
        }
    }
}
