/*
 * Lookup factory that turns a single numeric key into a dictionary entry loaded by the lookups
 * service, and reports DicEntry as its column type. Subclasses can override the int overload to
 * change how a key is resolved.
 */
package org.brametro.handbook.domain;

import org.brametro.handbook.schema.LookupFactory;
import org.brametro.handbook.service.HandbookLookupsService;

/**
 * Generic queries factory for dictionary entries.
 *
 */
public class DicEntryFactory implements LookupFactory {

  /* (non-Javadoc)
   * @see org.brametro.handbook.schema.LookupFactory#newInstance(org.brametro.handbook.service.HandbookLookupsService, java.lang.Object[])
   */
  @Override
  public Comparable<?> newInstance(HandbookLookupsService lookupsService, Object... parameters) {
    if (parameters.length != 1)
      throw new IllegalArgumentException(parameters.length + " parameters, one expected");

    // A null key yields null rather than an error.
    if (parameters[0] == null) return null;

    Object parameter = parameters[0];
    if (parameter instanceof Number) {
      // Any Number is narrowed by intValue, so 7L and 7.9 both load entry 7.
      int dicKey = ((Number) parameter).intValue();
      return newInstance(lookupsService, dicKey);
    }

    throw new IllegalArgumentException("Unexpected dicKey class [" + parameter.getClass().getName() + "]");
  }

  protected Comparable<?> newInstance(HandbookLookupsService lookupsService, int dicKey) {
    return lookupsService.loadDicEntry(dicKey);
  }

  /* (non-Javadoc)
   * @see org.brametro.handbook.schema.LookupFactory#getColumnClass()
   */
  @Override
  public Class<?> getColumnClass() {
    return DicEntry.class;
  }

}
