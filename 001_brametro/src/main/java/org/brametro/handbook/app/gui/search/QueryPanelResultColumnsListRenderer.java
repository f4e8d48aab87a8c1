package org.brametro.handbook.app.gui.search;

import org.brametro.handbook.app.gui.HandbookRenderer;
import org.brametro.handbook.app.gui.result.ColumnsChooserColumns;

/**
 * Renders a result column of the {@link QueryPanel} list by its label, with the database columns
 * it retrieves as tooltip.
 */
public class QueryPanelResultColumnsListRenderer extends HandbookRenderer {

	public QueryPanelResultColumnsListRenderer() {
		super(false);
	}

	@Override
	public String getValueText(Object value) {
		return ((ColumnsChooserColumns) value).getLabel();
	}

	@Override
	public String getValueTooltip(Object value) {
		return ((ColumnsChooserColumns) value).getId();
	}

}
