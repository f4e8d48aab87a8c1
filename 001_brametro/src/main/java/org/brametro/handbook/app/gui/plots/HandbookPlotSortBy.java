package org.brametro.handbook.app.gui.plots;

import org.brametro.handbook.domain.GUIRenderable;

/**
 * How the categories of a handbook plot are ordered along the x axis.
 */
public enum HandbookPlotSortBy implements GUIRenderable {

	AVERAGE_INC,
	AVERAGE_DEC,
	CATEGORY,
	NB_POINTS,
	OTHER_VALUE,
	SIMILARITY;

	@Override
	public String toGUIString() {
		switch (this) {
		case AVERAGE_INC:
			return "Average (increasing)";
		case AVERAGE_DEC:
			return "Average (decreasing)";
		case CATEGORY:
			return "Category";
		case NB_POINTS:
			return "Number of points";
		case OTHER_VALUE:
			return "Other value...";
		case SIMILARITY:
			return "Similarity";
		default:
			return name();
		}
	}
}
