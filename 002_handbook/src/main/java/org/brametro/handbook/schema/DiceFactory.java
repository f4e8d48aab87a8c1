/*
 * Factory contract that builds Comparable values from a lookups service and arguments, and reports
 * a column class.
 */
package org.brametro.handbook.schema;

import org.brametro.handbook.service.HandbookLookupsService;

public interface DiceFactory {

    Comparable newInstance(HandbookLookupsService handbookLookupsService, Object... args);

    Class<?> getColumnClass();

}
