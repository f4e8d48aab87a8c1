/*
 * Shows one image in its own window, sized to the image but never larger than the screen minus a
 * 50-pixel margin. The constructor builds the frame around an ImagePanel, hands it the image, sets
 * the preferred content size from findBestDimension and packs. Packing replaces the 400 by 400
 * size set in initialize.
 */
package org.brametro.handbook.app.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.brametro.handbook.Versions;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

public class HandbookPicViewer extends JFrame {

    private ImagePanel imagePanel;

    public HandbookPicViewer(String title, BufferedImage img,
            Versions versions) {
        super(title);
        initialize();
        getImagePanel().setImage(img);
        getContentPane().setPreferredSize(findBestDimension(new Dimension(img.getWidth(), img.getHeight())));
        pack();
        Frames.initializeJFrame(HandbookPicViewer.class, this,
                versions.getIconResourcePath());
    }

    /**
     * Scales both sides by the smaller of the two fit ratios, capped at 1 so images are never
     * enlarged. On a 1920 by 1080 screen the limit is 1870 by 1030. A 4000 by 2000 image gives
     * ratios 0.4675 and 0.515, so it becomes 1870 by 935. An 800 by 600 image keeps its size.
     */
    protected Dimension findBestDimension(Dimension imgDim){
        Dimension screenDim = getToolkit().getScreenSize();
        Dimension maxDim = new Dimension(screenDim.width - 50, screenDim.height - 50);
        double scale = Math.min(maxDim.getWidth() / imgDim.getWidth(), maxDim.getHeight() / imgDim.getHeight());
        scale = Math.min(scale, 1);
        return new Dimension((int) Math.round(imgDim.getWidth() * scale), (int) Math.round(imgDim.getHeight() * scale));
    }
    
    private void initialize() {
        try {
            setName("HandbookPicViewer");
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.setLayout(new java.awt.BorderLayout());
            this.setSize(400, 400);
            this.add(getImagePanel(), BorderLayout.CENTER);
            WindowToolbox.addESCHandler(this);
        } catch (Throwable t) {
            HandbookErrorHandler.errorHandler.catchError(t);
        }
    }

    public ImagePanel getImagePanel() {
        if (imagePanel == null) {
            imagePanel = new ImagePanel(true);
        }
        return imagePanel;
    }
}
