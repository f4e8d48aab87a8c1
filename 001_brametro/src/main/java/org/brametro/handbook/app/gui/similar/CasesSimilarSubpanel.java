/*
 * Supplies one similarity axis of the Cases tab. The parameter panel is a combo of case codes read
 * through the current connection's theme service, and the chosen code becomes the reference of a
 * CasesSimilarityParam. The similarity service is looked up at each call in the current
 * connection's registry by this subpanel's axis.
 */
package org.brametro.handbook.app.gui.similar;

import java.awt.FlowLayout;
import java.util.SortedSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.brametro.handbook.app.HandbookApplication;
import org.brametro.handbook.app.gui.cases.CasesThemePanel;
import org.brametro.handbook.cases.CasesSimilarityAxis;
import org.brametro.handbook.cases.CasesSimilarityParam;
import org.brametro.handbook.service.HandbookSimilarityService;

/**
 * Similarity of the cases to a reference case chosen among all cases, on one axis.
 */
public class CasesSimilarSubpanel
	extends HandbookSimilarSubpanel<CasesSimilarityParam, String, CasesSimilarityAxis>
{
	/**
	 * Set by buildJPanelParams, which runs inside the super constructor: no initializer here, or it
	 * would be reset afterwards.
	 */
	private JComboBox<String> jComboReferenceCase;

	public CasesSimilarSubpanel(CasesSimilarityAxis similarityAxis)
	{
		super(similarityAxis);
	}

	@Override
	protected JPanel buildJPanelParams() throws Exception
	{
		// Filled once, in the order of the SortedSet, that is sorted by code.
		jComboReferenceCase = new JComboBox<>(loadCaseCodes().toArray(new String[0]));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("Reference case")); //$NON-NLS-1$
		panel.add(jComboReferenceCase);
		return panel;
	}

	@Override
	public String getSimilarLabel()
	{
		return getSimilarityAxis().getGUILabel();
	}

	@SuppressWarnings("unchecked")
	@Override
	public HandbookSimilarityService<CasesSimilarityParam, String, CasesSimilarityAxis> getSimilarityService()
	{
		// The registry is keyed by axis. The cast assumes the service registered for a cases axis
		// takes these type parameters.
		return (HandbookSimilarityService<CasesSimilarityParam, String, CasesSimilarityAxis>) HandbookApplication
				.getConnectionManager().getCurrentConnection().getSimilarityServicesRegistry().getService(getSimilarityAxis());
	}

	@Override
	public CasesSimilarityParam buildSimilarityParam() throws HandbookSimilarException
	{
		// The item is null when no case is selected, for example when there are no cases; the
		// exception then gives the user this axis's label in its message.
		String referenceCase = (String) jComboReferenceCase.getSelectedItem();
		if(referenceCase == null)
			throw new HandbookSimilarException("Choose a reference case for: " + getSimilarLabel()); //$NON-NLS-1$
		return new CasesSimilarityParam(referenceCase);
	}

	/**
	 * @return the codes of all cases, sorted
	 */
	private static SortedSet<String> loadCaseCodes() throws Exception
	{
		// Takes the first entry of the list that distinctValues returns for the one column named.
		return CasesThemePanel.<String>distinctValues(HandbookApplication.getConnectionManager().getCurrentConnection()
				.getThemeService(), "cases.case_code").get(0); //$NON-NLS-1$
	}
}
