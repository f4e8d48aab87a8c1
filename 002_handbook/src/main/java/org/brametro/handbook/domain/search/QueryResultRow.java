/*
 * One result row that maps each column to its value; the copy constructor makes a shallow copy, so
 * the values are shared.
 */
package org.brametro.handbook.domain.search;

import java.util.HashMap;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.schema.Column;

public class QueryResultRow extends HashMap<Column, Comparable<?>> {
	
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public QueryResultRow() {
		super();
	}

	public QueryResultRow(QueryResultRow toCopy) {
		super(toCopy);
	}


}
