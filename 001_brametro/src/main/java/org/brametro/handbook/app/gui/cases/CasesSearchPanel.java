/*
 * Builds the search criteria of the Cases theme and maps each editor to the schema columns it
 * filters. getCriteriaPanels creates the editors and groups them into a "Case" panel, with
 * "Experiment" and "Fuel" sub-panels, and a "Calculations" panel. fillLookups runs later on a
 * connection. It fills the evaluator, code and library lists from the values the database holds,
 * and gives the isotope editor both its isotope list and its column accessor. It also collects the
 * isotopes of cases that have an enrichment. criteriaDependencies then uses that set to turn the
 * enrichment editor on or off, so it can only act after fillLookups has succeeded.
 */
package org.brametro.handbook.app.gui.cases;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.RenderableRenderer;
import org.brametro.handbook.app.gui.search.AbstractThemeSearchPanel;
import org.brametro.handbook.app.gui.search.CriteriaEditorCheckBoxes;
import org.brametro.handbook.app.gui.search.CriteriaEditorComboBox;
import org.brametro.handbook.app.gui.search.CriteriaEditorDouble;
import org.brametro.handbook.app.gui.search.CriteriaEditorList;
import org.brametro.handbook.app.gui.search.CriteriaEditorRadioButtons;
import org.brametro.handbook.app.gui.search.CriteriaEditorRange;
import org.brametro.handbook.app.gui.search.CriteriaEditorRangeDateYear;
import org.brametro.handbook.app.gui.search.CriteriaEditorTextField;
import org.brametro.handbook.app.gui.search.CriteriaPanel;
import org.brametro.handbook.connection.HandbookDBConnection;
import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.Evaluator;
import org.brametro.handbook.domain.HandbookKeyword;
import org.brametro.handbook.domain.Isotope;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.handbook.domain.search.ContainsColumnAccessor;
import org.brametro.handbook.domain.search.MapperColumnAccessor;
import org.brametro.handbook.domain.search.PairColumnAccessor;
import org.brametro.handbook.domain.search.PercentColumnAccessor;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.domain.search.TaggedColumnAccessor;
import org.brametro.handbook.domain.search.TreeColumnAccessor;
import org.brametro.handbook.schema.Column;

/**
 * Search criteria of the Cases theme. The lookups of the codes, libraries and evaluators are the
 * values that the cases and calculations of the connection hold; the isotopes come from the
 * lookups service.
 */
public class CasesSearchPanel extends AbstractThemeSearchPanel<HandbookDBConnection> {

	// Set while the super constructor builds the panels, so they have no initializers
	private CriteriaEditorComboBox<Evaluator> evaluatorEditor;
	/**
	 * These editors are fields, unlike the other local editors, because fillLookups fills them
	 * after construction and criteriaDependencies reads isotopeEditor and toggles
	 * enrichmentEditor.
	 */
	private CriteriaEditorList<Isotope> isotopeEditor;
	private CriteriaEditorDouble enrichmentEditor;
	private CriteriaEditorList<CodeName> codesEditor;
	private CriteriaEditorList<DataLibrary> librariesEditor;

	/**
	 * Fissile isotopes of the cases that give an enrichment; null until the lookups are filled.
	 */
	private Set<Isotope> isotopesWithEnrichment;

	public CasesSearchPanel(CasesThemePanel themePanel, DBConnectionManager<HandbookDBConnection> connectionManager) {
		super(themePanel, "Cases", connectionManager);
	}

	@Override
	protected List<CriteriaPanel> getCriteriaPanels() {
		// A free text matched against the case title through a plain column accessor.
		CriteriaEditorTextField titleEditor = new CriteriaEditorTextField(this, "title", "Title", new SimpleColumnAccessor("cases.title"));

		// The keyword array and the code array are passed side by side, so their orders must
		// agree: the third keyword, Fast, stands beside FAST.
		HandbookKeyword[] spectra = keywords("Thermal", "Intermediate", "Fast", "Mixed");
		CriteriaEditorRadioButtons<HandbookKeyword> spectrumEditor = new CriteriaEditorRadioButtons<HandbookKeyword>(this, "spectrum", "Spectrum",
				new MapperColumnAccessor("cases.spectrum", spectra, new Object[] { "THER", "INTE", "FAST", "MIXD" }));
		// The default button carries null rather than a keyword, so choosing Any gives no spectrum
		// value.
		spectrumEditor.addDefaultRadioButton(null, "Any");
		for (HandbookKeyword spectrum : spectra) {
			spectrumEditor.addRadioButton(spectrum, spectrum.getDescr());
		}

		// Same pairing by index: Approved stands beside 1 and Not approved beside 0 in
		// cases.approved.
		HandbookKeyword[] approval = keywords("Approved", "Not approved");
		CriteriaEditorRadioButtons<HandbookKeyword> approvedEditor = new CriteriaEditorRadioButtons<HandbookKeyword>(this, "approved", "Approval",
				new MapperColumnAccessor("cases.approved", approval, new Object[] { 1, 0 }));
		approvedEditor.addDefaultRadioButton(null, "Any");
		approvedEditor.addRadioButton(approval[0], approval[0].getDescr());
		approvedEditor.addRadioButton(approval[1], approval[1].getDescr());

		// A case has a feature when its features code holds the feature's letter
		HandbookKeyword[] features = keywords("Reflected", "Moderated", "Lattice", "Solution", "Heterogeneous");
		// The second row of the table gives each keyword's letter at the same index, so Lattice
		// pairs with L and Heterogeneous with H.
		CriteriaEditorCheckBoxes<HandbookKeyword> featuresEditor = new CriteriaEditorCheckBoxes<HandbookKeyword>(this, "features", "Features",
				new ContainsColumnAccessor("cases.features", new Object[][] { features, { "R", "M", "L", "S", "H" } }));
		for (HandbookKeyword feature : features) {
			featuresEditor.addCheckBox(feature, feature.getDescr());
		}

		CriteriaEditorCheckBoxes<HandbookKeyword> tagsEditor = new CriteriaEditorCheckBoxes<HandbookKeyword>(this, "tags", "Tags",
				new TaggedColumnAccessor("cases.case_id", "case_tags", "tag"));
		// The tags offered are a fixed list of seven words, not values read from the database.
		for (HandbookKeyword tag : keywords("benchmark", "water", "polyethylene", "graphite", "concrete", "steel", "sub-critical")) {
			tagsEditor.addCheckBox(tag, tag.getDescr());
		}

		// The evaluator choices are empty here; fillLookups fills them with the evaluators the
		// cases hold.
		evaluatorEditor = new CriteriaEditorComboBox<Evaluator>(this, "evaluator", "Evaluator",
				new MapperColumnAccessor("cases.evaluator_id", MapperColumnAccessor.RenderableMapping.INSTANCE));
		evaluatorEditor.renderer(new RenderableRenderer(false));

		// The year range is checked against the two columns year_from and year_to.
		CriteriaEditorRangeDateYear periodEditor = new CriteriaEditorRangeDateYear(this, "period", "Experiment years",
				new PairColumnAccessor("cases.year_from", "cases.year_to"));

		// US symbols keep '.' as the decimal separator whatever the default locale is, and '#####'
		// shows at most five decimals with trailing zeros dropped, so 1.000004 displays as "1".
		DecimalFormat kEffFormat = new DecimalFormat("0.#####", new DecimalFormatSymbols(Locale.US));
		// Parsing then returns BigDecimal, which matches the editor's type, so a typed bound such
		// as 0.99987 keeps its exact decimal value.
		kEffFormat.setParseBigDecimal(true);
		CriteriaEditorRange<BigDecimal> expValueEditor = new CriteriaEditorRange<BigDecimal>(this, "exp_value", "Measured k-eff",
				new PairColumnAccessor("cases.exp_value"), kEffFormat);

		CriteriaEditorDouble temperatureEditor = new CriteriaEditorDouble(this, "temperature", "Temperature (K)",
				new SimpleColumnAccessor("cases.temperature"));

		// The accessor maps the isotopes to the labels the cases hold; fillLookups sets it
		isotopeEditor = new CriteriaEditorList<Isotope>(this, "isotope", "Fissile isotope", null).renderer(new RenderableRenderer(false));

		// Unlike temperature, the enrichment goes through a percent accessor, because the editor's
		// label is in %.
		enrichmentEditor = new CriteriaEditorDouble(this, "enrichment", "Enrichment (%)", new PercentColumnAccessor("cases.enrichment"));

		// Codes and libraries are calculation columns, so these criteria select cases through
		// their calculations; the lists stay empty until fillLookups fills them.
		codesEditor = new CriteriaEditorList<CodeName>(this, "codes", "Codes", new TreeColumnAccessor<CodeName>("calculations.code_id"))
				.renderer(new RenderableRenderer(false));

		librariesEditor = new CriteriaEditorList<DataLibrary>(this, "libraries", "Data libraries", new SimpleColumnAccessor("calculations.lib_id"))
				.renderer(new RenderableRenderer(false));

		// The bias editor gets the extra option of comparing the absolute value of the bias.
		CriteriaEditorDouble biasEditor = new CriteriaEditorDouble(this, "bias", "C-E bias (pcm)", new SimpleColumnAccessor("calculations.bias_pcm"))
				.absoluteValueOption();

		CriteriaPanel casePanel = new CriteriaPanel("Case", true)
				.addRow(titleEditor)
				.addRow(spectrumEditor)
				.addRow(approvedEditor)
				.addRow(featuresEditor)
				.addRow(tagsEditor);
		// The evaluator and period share one row, and so do the measured k-eff and temperature.
		casePanel.addSubPanel(new CriteriaPanel("Experiment")
				.addRow(evaluatorEditor, periodEditor)
				.addRow(expValueEditor, temperatureEditor));
		casePanel.addSubPanel(new CriteriaPanel("Fuel")
				.addRow(isotopeEditor)
				.addRow(enrichmentEditor));
		CriteriaPanel calculationsPanel = new CriteriaPanel("Calculations")
				.addRow(codesEditor, librariesEditor)
				.addRow(biasEditor);
		return Arrays.asList(casePanel, calculationsPanel);
	}

	/**
	 * Returns one new keyword per word, in the same order, which the index pairings above rely on;
	 * no words give an empty array.
	 */
	private static HandbookKeyword[] keywords(String... words) {
		HandbookKeyword[] result = new HandbookKeyword[words.length];
		for (int i = 0; i < words.length; i++) {
			result[i] = new HandbookKeyword(words[i]);
		}
		return result;
	}

	/**
	 * The fissile isotope column holds the isotopes' labels.
	 */
	public static MapperColumnAccessor isotopeAccessor(SortedSet<Isotope> isotopes) {
		// Walks the sorted set in its own order, so labels[i] belongs to the same isotope as
		// isotopes.toArray()[i]; for a set of two isotopes the labels array holds their two labels
		// in that order.
		Object[] labels = new Object[isotopes.size()];
		int i = 0;
		for (Isotope isotope : isotopes) {
			labels[i++] = isotope.getLabel();
		}
		// Public and static so the C/E plot panel can build the same isotope accessor for its
		// filter tree.
		return new MapperColumnAccessor("cases.fissile_isotope", isotopes.toArray(), labels);
	}

	@Override
	protected void fillLookups(final HandbookDBConnection connection) {
		try {
			SortedSet<Isotope> isotopes = connection.getLookupsService().getIsotopes();
			// The accessor is built from the same set the editor lists, so every isotope shown has
			// its label.
			isotopeEditor.setColumnAccessor(isotopeAccessor(isotopes));
			isotopeEditor.setLookups(isotopes);

			// Each call asks for a single column, so the returned list has one set, taken by
			// get(0).
			evaluatorEditor.setLookups(CasesThemePanel.<Evaluator>distinctValues(connection.getThemeService(), "cases.evaluator_id").get(0));
			codesEditor.setLookups(CasesThemePanel.<CodeName>distinctValues(connection.getThemeService(), "calculations.code_id").get(0));
			librariesEditor.setLookups(CasesThemePanel.<DataLibrary>distinctValues(connection.getThemeService(), "calculations.lib_id").get(0));

			Column isotopeColumn = CasesThemePanel.SCHEMA.getColumn("cases.fissile_isotope");
			Column enrichmentColumn = CasesThemePanel.SCHEMA.getColumn("cases.enrichment");
			Set<Isotope> withEnrichment = new HashSet<Isotope>();
			// Reads two columns of the whole database and keeps the isotope of each row whose
			// enrichment is not null.
			StreamingQueryResult sqr = connection.getThemeService().search(Query.WHOLE_DB, columns(isotopeColumn, enrichmentColumn));
			try {
				for (QueryResultRow row : sqr) {
					if (row.get(enrichmentColumn) != null) {
						withEnrichment.add((Isotope) row.get(isotopeColumn));
					}
				}
			} finally {
				// Closing in finally releases the streaming result even when reading a row throws.
				sqr.close();
			}
			// The field is set only after the full scan, so if the scan fails it stays null and
			// criteriaDependencies leaves the enrichment editor alone rather than using a partial
			// set.
			isotopesWithEnrichment = withEnrichment;
		} catch (Exception e) {
			// Any failure is passed to the error handler; the lookups set before the failure stay
			// in place.
			HandbookErrorHandler.errorHandler.catchError(e);
		}
	}

	/**
	 * Wraps the given columns in a QueryColumns, keeping their order.
	 */
	private static QueryColumns columns(Column... columns) {
		QueryColumns result = new QueryColumns();
		result.addAll(Arrays.asList(columns));
		return result;
	}

	/**
	 * The enrichment can be searched only when no fissile isotope is chosen, or when a chosen one
	 * has cases giving an enrichment.
	 */
	@Override
	protected void criteriaDependencies(HandbookDBConnection connection) {
		// Null until fillLookups has completed its scan; until then the enrichment editor's state
		// is not changed.
		if (isotopesWithEnrichment == null) {
			return;
		}
		Set<Isotope> isotopes = isotopeEditor.getSelectedEntries();
		// With no isotope chosen the editor is on; choosing only an isotope outside the set turns
		// it off; choosing that isotope plus one inside the set turns it back on.
		enrichmentEditor.setEnabled(isotopes.isEmpty() || !Collections.disjoint(isotopes, isotopesWithEnrichment));
	}

}
