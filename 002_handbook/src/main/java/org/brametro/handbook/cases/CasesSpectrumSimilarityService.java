package org.brametro.handbook.cases;

import org.brametro.handbook.service.HandbookLookupsService;

/**
 * Compares the fractions of fissions per energy group of the cases (table <code>case_spectra</code>):
 * the similarity is the fraction of fissions that both spectra share, the sum over the groups of
 * the smaller of the two fractions.
 */
public class CasesSpectrumSimilarityService extends CasesSimilarityService
{
	public CasesSpectrumSimilarityService(HandbookLookupsService lookupsService)
	{
		super(CasesSimilarityAxis.SPECTRUM,
				"SELECT c.case_code, NULL, NULL, s.group_label, s.fraction"
						+ " FROM case_spectra s JOIN cases c ON c.case_id=s.case_id ORDER BY s.group_no",
				"Shared fraction of fissions", lookupsService);
	}

	@Override
	protected double similarity(double[] reference, double[] values)
	{
		double r = 0;
		for (double c : contributions(reference, values))
		{
			r += c;
		}
		return r;
	}

	@Override
	protected double[] contributions(double[] reference, double[] values)
	{
		double[] r = new double[reference.length];
		for (int i = 0; i < r.length; i++)
		{
			r[i] = Math.min(reference[i], values[i]);
		}
		return r;
	}
}
