/*
 * Base type for serializable query counts that render themselves with label pairs for two levels.
 */
package org.brametro.handbook.domain.search;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.tools.Pair;

public abstract class QueryCount implements Serializable {

	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
	
	public abstract String toString(Pair<String, String> level1Labels, Pair<String, String> level2Labels);

}
