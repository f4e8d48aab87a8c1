/*
 * Builds an HTML tooltip for a query that shows each criterion on its own line, with every line
 * after the first prefixed by "and ", or "No criteria" when the list is empty.
 */
package org.brametro.handbook.app.gui.search;

import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;

public class QueryTootipGenerator {

	private QueryTootipGenerator() {
		// Hide
	}

	public static String generateHTMLTooltip(Query query) {
		StringBuilder sb = new StringBuilder("<html>");
		if (query.getCriteriaList().isEmpty()) {
			sb.append("No criteria");
		} else {
			boolean first = true;
			for (Criteria criteria : query.getCriteriaList()) {
				// For criteria A and B the result is "<html>A<br/>and B</html>".
				if (!first) {
					sb.append("<br/>and ");
				}
				sb.append(criteria.getStringRepresentation());
				first = false;
			}
		}
		sb.append("</html>");
		return sb.toString();
	}

}
