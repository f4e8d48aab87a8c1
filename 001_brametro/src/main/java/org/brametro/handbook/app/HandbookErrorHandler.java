package org.brametro.handbook.app;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The application-wide error handler: an error is logged, then shown to the user in a dialog on
 * the event dispatch thread, whatever thread reports it.
 */
public class HandbookErrorHandler {

    private static final Logger logger = Logger.getLogger(HandbookErrorHandler.class);

    /**
     * The handler used by the whole application; start-up replaces it by one titled with the
     * application name.
     */
    public static HandbookErrorHandler errorHandler = new HandbookErrorHandler("Error");

    /**
     * Title of the error dialogs
     */
    private final String title;

    public HandbookErrorHandler(final String title) {
        this.title = title;
    }

    public void catchError(final Throwable t) {
        logger.error("Error caught", t);
        final StringBuilder sb = new StringBuilder(String.valueOf(t));
        for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause()) {
            sb.append("\nCaused by: ").append(cause);
        }
        final String message = sb.toString();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
