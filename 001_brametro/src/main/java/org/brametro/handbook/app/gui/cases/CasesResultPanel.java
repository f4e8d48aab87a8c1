package org.brametro.handbook.app.gui.cases;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.text.Format;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.Action;

import org.brametro.handbook.app.HandbookApplication;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.HandbookPicViewer;
import org.brametro.handbook.app.gui.result.AbstractThemeResultPanel;
import org.brametro.handbook.app.gui.result.ColumnsChooserColumns;
import org.brametro.handbook.cases.CasesColumnsLabels;
import org.brametro.handbook.cases.CasesPictureId;
import org.brametro.handbook.domain.FileLink;
import org.brametro.handbook.domain.HandbookColumnsLabels;
import org.brametro.handbook.domain.search.CountQueryResult.ColumnsCountAdapter;
import org.brametro.handbook.domain.search.PivotColumn;
import org.brametro.handbook.domain.search.PivotColumnSet;
import org.brametro.handbook.schema.AbstractTable;
import org.brametro.handbook.schema.Column;
import org.brametro.settings.Settings;

/**
 * Results of the Cases theme: the cases in the first level table, their calculations in the
 * second. The calculations of a case are pivoted by data library, their comments grouped, and
 * each case counts the matching cases (all, and approved ones) of its spectrum.
 */
public class CasesResultPanel extends AbstractThemeResultPanel {

	private static final HandbookColumnsLabels LABELS = new CasesColumnsLabels();

	private static final Column CASE_CODE = CasesThemePanel.SCHEMA.getColumn("cases.case_code");
	private static final Column APPROVED = CasesThemePanel.SCHEMA.getColumn("cases.approved");
	private static final Column SPECTRUM = CasesThemePanel.SCHEMA.getColumn("cases.spectrum");

	public CasesResultPanel(CasesThemePanel themePanel, String messagesResource, Settings settings) {
		super(themePanel, messagesResource, settings);
	}

	@Override
	protected HandbookColumnsLabels getColumnsLabels() {
		return LABELS;
	}

	@Override
	public List<ColumnsChooserColumns> getColumns() {
		ColumnsChooserColumns cases = new ColumnsChooserColumns("Case");
		cases.addChild(alwaysSelectedMultipleColumns(CasesThemePanel.SCHEMA, getColumnLabel("cases.case_code"), "cases.case_code"));
		for (String columnPath : new String[] { "cases.title", "cases.facility", "cases.spectrum", "cases.features",
				"cases.evaluator_id", "cases.fissile_isotope", "cases.enrichment", "cases.temperature", "cases.fissile_mass" }) {
			cases.addChild(singleColumn(CasesThemePanel.SCHEMA, columnPath));
		}
		cases.addChild(multipleColumns(CasesThemePanel.SCHEMA, "Experiment period", new String[] { "cases.year_from", "cases.year_to" },
				new Format[] { formatEvalDates, formatEvalDates }));
		for (String columnPath : new String[] { "cases.exp_value", "cases.approved", "cases.picture_key" }) {
			cases.addChild(singleColumn(CasesThemePanel.SCHEMA, columnPath));
		}

		// The code and the comment of a calculation are always there, so that pivoting by library never
		// meets two calculations of a case on one row: those by one code and library differ by their comment
		ColumnsChooserColumns calculations = new ColumnsChooserColumns("Calculation");
		calculations.addChild(alwaysSelectedMultipleColumns(CasesThemePanel.SCHEMA, getColumnLabel("calculations.code_id"), "calculations.code_id"));
		calculations.addChild(alwaysSelectedMultipleColumns(CasesThemePanel.SCHEMA, getColumnLabel("calculations.calc_comment"), "calculations.calc_comment"));
		for (String columnPath : new String[] { "calculations.lib_id", "calculations.calc_value", "calculations.calc_uncertainty",
				"calculations.bias_pcm" }) {
			calculations.addChild(singleColumn(CasesThemePanel.SCHEMA, columnPath));
		}
		return Arrays.asList(cases, calculations);
	}

	@Override
	protected List<ColumnsChooserColumns> initialResultColumns() {
		return Arrays.asList(
				singleColumn(CasesThemePanel.SCHEMA, "cases.title"),
				singleColumn(CasesThemePanel.SCHEMA, "cases.spectrum"),
				singleColumn(CasesThemePanel.SCHEMA, "cases.exp_value"),
				singleColumn(CasesThemePanel.SCHEMA, "cases.approved"),
				singleColumn(CasesThemePanel.SCHEMA, "cases.picture_key"),
				singleColumn(CasesThemePanel.SCHEMA, "calculations.lib_id"),
				singleColumn(CasesThemePanel.SCHEMA, "calculations.calc_value"),
				singleColumn(CasesThemePanel.SCHEMA, "calculations.bias_pcm"));
	}

	@Override
	protected boolean isLevel1Table(AbstractTable table) {
		return "cases".equals(table.getId());
	}

	@Override
	protected List<Column> getColumnsToGroup() {
		return Collections.singletonList(CasesThemePanel.SCHEMA.getColumn("calculations.calc_comment"));
	}

	@Override
	protected List<PivotColumnSet> getColumnsToPivot() {
		return Collections.singletonList(new PivotColumnSet(CasesThemePanel.SCHEMA.getColumn("calculations.lib_id"),
				CasesThemePanel.SCHEMA.getColumn("calculations.calc_value"),
				CasesThemePanel.SCHEMA.getColumn("calculations.calc_uncertainty"),
				CasesThemePanel.SCHEMA.getColumn("calculations.bias_pcm")));
	}

	@Override
	protected List<Set<Column>> getColumnsCountDistinct() {
		return Arrays.<Set<Column>>asList(
				Collections.singleton(CASE_CODE),
				new HashSet<Column>(Arrays.asList(CASE_CODE, APPROVED)));
	}

	/**
	 * A case that is not approved counts for nothing where the approval is counted.
	 */
	@Override
	protected ColumnsCountAdapter getColumnsCountAdapter() {
		return new ColumnsCountAdapter() {
			@Override
			public Map<Column, Comparable<?>> transform(Map<Column, Comparable<?>> values) {
				if (values.containsKey(APPROVED) && !Boolean.TRUE.equals(values.get(APPROVED))) {
					return Collections.emptyMap();
				}
				return values;
			}
		};
	}

	@Override
	protected Column getColumnCountGroupBy() {
		return SPECTRUM;
	}

	/**
	 * A pivoted column holds the values of one library only, and the parallel plot leaves out the
	 * rows with an empty cell, so these columns start unchecked there.
	 */
	@Override
	protected Set<Integer> findParPlotColumnPosToUncheck(List<Column> queryColumns) {
		Set<Integer> result = new HashSet<Integer>();
		for (int i = 0; i < queryColumns.size(); i++) {
			if (PivotColumn.isPivotColumn(queryColumns.get(i))) {
				result.add(i);
			}
		}
		return result;
	}

	@Override
	protected String getSettingsId() {
		return "cases";
	}

	@Override
	protected List<CustomView> getCustomViews() {
		return Collections.emptyList();
	}

	@Override
	public List<Action> getJToolbarResultViewsActions() {
		return Collections.emptyList();
	}

	@Override
	public void refreshJToolbarResultViewsActions() {
	}

	/**
	 * Shows the picture of a case, read through the files service of the current connection.
	 */
	@Override
	protected void openLink(FileLink<?> link) {
		try {
			CasesPictureId pictureId = (CasesPictureId) link.getValue();
			BufferedImage img;
			try (InputStream is = HandbookApplication.getConnectionManager().getCurrentConnection().getFilesService().download(pictureId)) {
				img = ImageIO.read(is);
			}
			new HandbookPicViewer(pictureId.toGUIString(), img, getThemePanel().getVersions()).setVisible(true);
		} catch (Exception e) {
			HandbookErrorHandler.errorHandler.catchError(e);
		}
	}

}
