package org.brametro.handbook.app.gui.search;

import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;
import org.brametro.handbook.app.gui.AbstractThemePanel;
import org.brametro.handbook.domain.search.Query;

/**
 * Calculates a new count as queries arrive in a queue.
 */
public class ResultCounterThread extends Thread {

    private static final Logger logger = Logger.getLogger(ResultCounterThread.class);

    // Instead of the thread looping with some wait delays we use a queue.
    private final BlockingQueue<Query> queue;

    private final AbstractThemePanel<?> themePanel;

    /**
     * ResultCounterThread constructor.
     * <p>
     * Do not forget to start the returned object later : C.f.
     * {@link java.lang.Thread#start()}.
     * 
     * @param queueQuery
     *            In. Use to queue requests (Queries to be counted).
     * @param themePanel
     *            In.
     */
    public ResultCounterThread(BlockingQueue<Query> queueQuery, AbstractThemePanel<?> themePanel) {
        // Naming the thread makes it identifiable in thread dumps and logs.
        super("ResultCounterThread");
        this.queue = queueQuery;
        this.themePanel = themePanel;
    }

    /**
     * This method should be for private use only.
     * 
     * @see Runnable#run()
     */
    @Override
    public void run() {
        // Blocks in take() until a query arrives, so the thread does no polling. The loop ends
        // only on interrupt.
        while (true) {
            try {
                // get request
                final Query q = queue.take();
                logger.debug("Counting...");
                // launchCount runs on this worker thread, not the Swing event thread. A
                // RuntimeException thrown here ends the loop and stops all further counting.
                themePanel.launchCount(q);
            } catch (InterruptedException e) {
                logger.debug("run", e);
                // An interrupt is the only way this thread stops.
                break;
            }
        }
    }
}
