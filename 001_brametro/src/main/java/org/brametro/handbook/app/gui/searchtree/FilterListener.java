/*
 * Callback fired once a change to the filter tree's selection settles.
 */
package org.brametro.handbook.app.gui.searchtree;

import java.util.EventListener;

public interface FilterListener
extends EventListener {

    public void filterChanged();
}
