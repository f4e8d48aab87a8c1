/*
 * An ordered, serializable list of columns that adds nothing beyond ArrayList.
 */
package org.brametro.handbook.domain.search;

import java.io.Serializable;
import java.util.ArrayList;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.schema.Column;

public class QueryColumns extends ArrayList<Column> implements Serializable {
	
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

}
