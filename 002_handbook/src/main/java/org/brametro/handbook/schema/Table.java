/*
 * A schema table that also keeps the tables joined beneath it, keyed by their ids.
 */
package org.brametro.handbook.schema;

import java.util.HashMap;
import java.util.Map;

import org.brametro.handbook.HandbookSerialVersionUID;

public class Table extends AbstractTable {
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
	public Map<String, Table> joinedTablesMap = new HashMap<String, Table>();

	public Table(String id) {
		super(id);
	}

	/**
	 * Adding a table also sets this table as its parent; a same-id table replaces the earlier
	 * entry.
	 */
	public void addJoinedTable(Table table) {
		joinedTablesMap.put(table.getId(), table);
		table.setParentTable(this);
	}
}
