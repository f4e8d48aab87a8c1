/*
 * Supplies column labels read once from a properties resource. Pivoted column ids map to a shared
 * ".pivoted" key followed by the pivot value, and the raw key is used when no label exists.
 */
package org.brametro.handbook.domain;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.search.PivotColumn;

/**
 * Implementation of the service to retreive the labels of columns, loaded
 * from a properties resource.
 * 
 */
public abstract class HandbookColumnsLabelsImpl implements HandbookColumnsLabels {

	private static final Logger logger = Logger.getLogger(HandbookColumnsLabelsImpl.class);

	private final Properties labels;

	protected HandbookColumnsLabelsImpl(URL resourceURL) {
		this.labels = new Properties();
		// A null URL, such as from a resource lookup that found nothing, fails fast instead of
		// yielding an empty label set.
		if (resourceURL == null)
			throw new IllegalArgumentException("Cannot find labels properties resource");
		try (InputStream is = resourceURL.openStream()) {
			labels.load(is);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to parse labels properties resource : ", e );
		}

	}

	@Override
	public String getLabel(String columnPath) {
		String key = columnPath;
		String pivotValue = null;
		if (PivotColumn.isPivotColumnId(columnPath)) {
			pivotValue = PivotColumn.getPivotedValue(columnPath);
			key = PivotColumn.getPivotedColumnId(columnPath) + ".pivoted";
		}

		String label = labels.getProperty(key);
		if (label == null) {
			logger.error("No label for " + key);
			// A missing key is logged and returned as the label, so the table shows the key rather
			// than failing.
			label = key;
		}

		return pivotValue != null ? label + " " + pivotValue : label;
	}

}
