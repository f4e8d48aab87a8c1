/*
 * Builds lookup values from the lookups service and parameters, and reports their class.
 */
package org.brametro.handbook.schema;

import org.brametro.handbook.service.HandbookLookupsService;

public interface LookupFactory {

    public Comparable<?> newInstance(final HandbookLookupsService handbookLookupsService, final Object... parameters);

    public Class<?> getColumnClass();

}
