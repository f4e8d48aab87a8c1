package org.brametro.handbook.app.gui.similar;

import java.util.ArrayList;
import java.util.List;

import org.brametro.handbook.app.HandbookApplication;
import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.handbook.cases.CasesSimilarityAxis;
import org.brametro.handbook.connection.HandbookDBConnection;
import org.brametro.handbook.connection.HandbookDBConnectionManager;

/**
 * Similarity tab of the Cases theme: the cases ranked by their similarity to reference cases, on
 * each axis of the similarity services.
 */
public class CasesSimilarPanel
	extends HandbookSimilarPanel<String, HandbookDBConnection, CasesSimilarityAxis>
{
	public CasesSimilarPanel(StatusBarInterface statusBarInterface)
	{
		super(statusBarInterface, HandbookApplication.getConnectionManager(), String.class);
		setName("CasesSimilarPanel"); //$NON-NLS-1$
	}

	@Override
	protected List<HandbookSimilarSubpanel<?, String, CasesSimilarityAxis>> buildSubpanels()
	{
		List<HandbookSimilarSubpanel<?, String, CasesSimilarityAxis>> r = new ArrayList<>();
		for(CasesSimilarityAxis axis : HandbookDBConnectionManager.SIMILARITY_AXES)
			r.add(new CasesSimilarSubpanel(axis));
		return r;
	}

	@Override
	public String getHandbookTabTitle()
	{
		return "Similarity"; //$NON-NLS-1$
	}

	@Override
	public void storeSettings()
	{
	}
}
