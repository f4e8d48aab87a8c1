/*
 * Turns each criteria-list change into a Query and passes it to a background counting thread
 * through a one-slot queue. The thread blocks until a query arrives, so while a count is running,
 * only the most recent pending query waits and is counted next.
 */
package org.brametro.handbook.app.gui.search;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;
import org.brametro.handbook.app.gui.AbstractThemePanel;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;

/**
 * Enqueues the current query for counting whenever the criteria list changes.
 */
public class ResultCounter implements PropertyChangeListener {

    private static final Logger logger = Logger.getLogger(ResultCounter.class);

    /** Queue for synchronisation. */
    private final BlockingQueue<Query> queue;

    public ResultCounter(AbstractThemePanel<?> themePanel) {
        // Capacity 1 holds at most one pending query; the counting thread is started here and
        // lives as long as it is not interrupted.
        queue = new ArrayBlockingQueue<Query>(1);
        final Thread thread = new ResultCounterThread(queue, themePanel);
        thread.start();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (AbstractThemeSearchPanel.PROPERTY_CRITERIALIST.equals(evt.getPropertyName())) {
            @SuppressWarnings("unchecked")
            final Query q = new Query((List<Criteria>) evt.getNewValue());
            // Clearing first discards any query the thread has not taken yet, so rapid edits skip
            // stale counts; a count already running is not stopped.
            queue.clear();
            boolean added = queue.offer(q);
            // Offer fails only if another thread refilled the slot between clear and offer; the
            // query is then logged and dropped.
            if (!added) {
                logger.error("Not possible to enqueue Query?");
            }
        }

    }
}
