/*
 * Holds counts for two levels and renders them as text, picking a singular or plural label for
 * each.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.tools.Pair;

public class QueryCountImpl extends QueryCount {
	
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final int countLevel1;
	private final int countLevel2;
	
	public QueryCountImpl(int countLevel1, int countLevel2) {
		this.countLevel1 = countLevel1;
		this.countLevel2 = countLevel2;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("lvl1=")
		.append(countLevel1);
		sb.append(", lvl2=")
		.append(countLevel2);
		return sb.toString();
	}

	@Override
	public String toString(Pair<String, String> level1Labels,
			Pair<String, String> level2Labels) {
		// A level-1 count of zero returns at once, so the level-2 count is never shown.
		if (countLevel1 == 0) {
			return "Nothing found";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(countLevel1);
		// The right label is used for counts above 1 and the left one otherwise; for example,
		// counts 3 and 1 with pairs (row, rows) and (file, files) give "3 rows, 1 file".
		sb.append(' ').append(countLevel1>1 ? level1Labels.getRight() : level1Labels.getLeft());
		sb.append(", ");
		sb.append(countLevel2);
		sb.append(' ').append(countLevel2>1 ? level2Labels.getRight() : level2Labels.getLeft());
		return sb.toString();
	}
	
}
