package org.brametro.handbook.cases;

import org.brametro.handbook.service.HandbookLookupsService;

/**
 * Compares the k-eff sensitivities per isotope of the calculations (table
 * <code>case_sensitivities</code>) with those of the reference case's calculation by the same code
 * and library: the similarity is the cosine of the two sensitivity vectors.
 */
public class CasesSensitivitySimilarityService extends CasesSimilarityService
{
	public CasesSensitivitySimilarityService(HandbookLookupsService lookupsService)
	{
		super(CasesSimilarityAxis.SENSITIVITY,
				"SELECT c.case_code, s.code_id, s.lib_id, s.isotope, s.sensitivity"
						+ " FROM case_sensitivities s JOIN cases c ON c.case_id=s.case_id"
						+ " JOIN isotopes i ON i.label=s.isotope ORDER BY i.element_id, i.nucleons, i.mass_state",
				"Cosine of the sensitivities", lookupsService);
	}

	@Override
	protected double similarity(double[] reference, double[] values)
	{
		return cosineSimilarity(reference, values);
	}

	/**
	 * @return the products of the sensitivities over the product of the vectors' norms
	 */
	@Override
	protected double[] contributions(double[] reference, double[] values)
	{
		double normsProduct = Math.sqrt(dot(reference, reference) * dot(values, values));
		double[] r = new double[reference.length];
		for (int i = 0; i < r.length; i++)
		{
			r[i] = reference[i] * values[i] / normsProduct;
		}
		return r;
	}

	private static double dot(double[] a, double[] b)
	{
		double r = 0;
		for (int i = 0; i < a.length; i++)
		{
			r += a[i] * b[i];
		}
		return r;
	}
}
