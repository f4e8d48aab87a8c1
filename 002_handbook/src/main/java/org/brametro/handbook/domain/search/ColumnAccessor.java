/*
 * Describes how a column is reached in SQL; implementations hand themselves to a visitor that
 * builds the query.
 */
package org.brametro.handbook.domain.search;

import java.io.Serializable;

import org.brametro.handbook.service.impl.db.SearchHelper;

public interface ColumnAccessor extends Serializable {

    void accept(ColumnAccessorVisitor visitor, SearchHelper.SQLQuery sqlQuery);

}
