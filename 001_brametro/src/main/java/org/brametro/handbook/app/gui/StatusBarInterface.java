package org.brametro.handbook.app.gui;

/**
 * Allows actions to indicate status to the user.
 */
public interface StatusBarInterface {

    /**
     * Clears whatever status message is currently being shown.
     */
    public void clearStatusBarMessage();

    /**
     * Shows the given message in the status bar.
     * @param statusMessage  status message to be displayed to user
     */
    public void setStatusBarMessage(String statusMessage);

   /**
    * Puts glass pane in 'activate' mode -- it blocks input and shows the specified message
    * to the user.
    * @param htmlMessage message to be shown
    */
   public void glassPaneActivate(String htmlMessage);
   
   /**
    * Puts glass pane in 'deactivate' mode which causes the glass pane to no longer block input and no message to be shown to the user.
    */
   public void glassPaneDeactivate();

}
