/*
 * Exposes a list of points as a Swing table, one row per point. Columns are laid out as the case
 * id, then one column per custom column, then the fixed columns of FIXED_NAMES. Each accessor maps
 * a column index to a section the same way: index 0 is the case, the next customColumns.size()
 * indexes are the custom columns, and the rest is an offset into FIXED_NAMES. getColumnFormat
 * gives renderers a number format for each column in the same layout. uncertaintiesInPercent
 * changes both the header suffix and the decimals of the uncertainty columns.
 */
package org.brametro.handbook.app.gui.plots;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.HandbookColumnsLabels;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.schema.Column;

/**
 * Table of C/E points: the case, the custom columns, the code and library, the number of collapsed
 * points, then mean, standard deviation and RMS uncertainty of the measured (E), calculated (C)
 * and C/E values.
 */
public class HandbookPlotTableModel<ID> extends AbstractTableModel {

	/** Columns after the case and the custom columns. */
	private static final String[] FIXED_NAMES = { "Code", "Library", "Nb points", "E", "E std dev", "E unc", "C",
			"C std dev", "C unc", "C/E", "C/E std dev", "C/E unc" };
	/**
	 * Offsets into FIXED_NAMES, counted after the case and custom columns.
	 */
	private static final int IDX_CODE = 0;
	private static final int IDX_LIBRARY = 1;
	private static final int IDX_NB_POINTS = 2;
	/**
	 * Offset of "E". From here the values come in groups of three (mean, std dev, uncertainty) for
	 * E, then C, then C/E.
	 */
	private static final int IDX_FIRST_VALUE = 3;

	private final List<Column> customColumns;
	/**
	 * The list is held as given, so the row count follows whatever that list holds when the table
	 * asks.
	 */
	private final List<PlotMeasCalcPoint<ID>> rows;
	private final boolean uncertaintiesInPercent;
	private final HandbookColumnsLabels columnsLabels;

	public HandbookPlotTableModel(List<Column> customColumns, List<PlotMeasCalcPoint<ID>> points,
			boolean uncertaintiesInPercent, HandbookColumnsLabels columnsLabels) {
		this.customColumns = customColumns;
		this.rows = points;
		this.uncertaintiesInPercent = uncertaintiesInPercent;
		this.columnsLabels = columnsLabels;
	}

	public List<Column> getCustomColumns() {
		return customColumns;
	}

	public List<PlotMeasCalcPoint<ID>> getRows() {
		return rows;
	}

	public PlotMeasCalcPoint<ID> getPointAtRow(int rowIndex) {
		return rows.get(rowIndex);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		// For example, 2 custom columns give 1 + 2 + 12 = 15 columns.
		return 1 + customColumns.size() + FIXED_NAMES.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "Case";
		}
		// For example, with 2 custom columns, column 8 gives iCustom 7 and iFixed 5, which is "E
		// unc".
		int iCustom = columnIndex - 1;
		if (iCustom < customColumns.size()) {
			return columnsLabels.getLabel(customColumns.get(iCustom).getColumnPath());
		}
		int iFixed = iCustom - customColumns.size();
		// every third value column, from "E unc" on, is an uncertainty
		if (uncertaintiesInPercent && isUncertainty(iFixed)) {
			// With 2 custom columns, column 8 is headed "E unc (%)".
			return FIXED_NAMES[iFixed] + " (%)";
		}
		return FIXED_NAMES[iFixed];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return Object.class;
		}
		int iCustom = columnIndex - 1;
		if (iCustom < customColumns.size()) {
			return customColumns.get(iCustom).getColumnClass();
		}
		// Every offset past IDX_NB_POINTS is one of the nine numeric values.
		switch (iCustom - customColumns.size()) {
		case IDX_CODE:
			return CodeName.class;
		case IDX_LIBRARY:
			return DataLibrary.class;
		case IDX_NB_POINTS:
			return Integer.class;
		default:
			return Double.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		PlotMeasCalcPoint<ID> pt = rows.get(rowIndex);
		if (columnIndex == 0) {
			return pt.getCaseId();
		}
		int iCustom = columnIndex - 1;
		if (iCustom < customColumns.size()) {
			return pt.getCustomColumns().getValue(iCustom);
		}
		switch (iCustom - customColumns.size()) {
		case IDX_CODE:
			return pt.getCodeName();
		case IDX_LIBRARY:
			return pt.getDataLibrary();
		case IDX_NB_POINTS:
			return pt.getNbCollapsedPoints();
		// Offsets 3 to 11 follow the order of FIXED_NAMES: E, C and C/E, each as mean, std dev and
		// uncertainty RMS.
		case 3:
			return pt.getMeasMean();
		case 4:
			return pt.getMeasStdDev();
		case 5:
			return pt.getMeasUncertaintiesRMS();
		case 6:
			return pt.getCalcMean();
		case 7:
			return pt.getCalcStdDev();
		case 8:
			return pt.getCalcUncertaintiesRMS();
		case 9:
			return pt.getCOverEMean();
		case 10:
			return pt.getCOverEStdDev();
		case 11:
			return pt.getCOverEUncertaintiesRMS();
		}
		// Reached only for offsets above 11, that is for columnIndex >= getColumnCount().
		throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);
	}

	/**
	 * @return the format of the column's values, or null to keep the table's default renderer:
	 * custom columns use their schema format, values 5 decimals, uncertainties in percent 2.
	 */
	public Format getColumnFormat(int columnIndex, Locale locale) {
		if (columnIndex == 0) {
			// The case column keeps the table's default renderer.
			return null;
		}
		int iCustom = columnIndex - 1;
		if (iCustom < customColumns.size()) {
			return customColumns.get(iCustom).defaultFormat(locale);
		}
		int iFixed = iCustom - customColumns.size();
		// Code, Library and Nb points have no number format.
		if (iFixed < IDX_FIRST_VALUE) {
			return null;
		}
		// The symbols come from the given locale, so the decimal separator matches it.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
		if (uncertaintiesInPercent && isUncertainty(iFixed)) {
			return new DecimalFormat("0.00", dfs);
		}
		return new DecimalFormat("0.00000", dfs);
	}

	private static boolean isUncertainty(int iFixed) {
		// (iFixed - 3) % 3 == 2 holds for offsets 5, 8 and 11: E unc, C unc and C/E unc.
		return iFixed >= IDX_FIRST_VALUE && (iFixed - IDX_FIRST_VALUE) % 3 == 2;
	}
}
