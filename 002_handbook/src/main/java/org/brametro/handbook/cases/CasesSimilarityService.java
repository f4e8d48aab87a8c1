package org.brametro.handbook.cases;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brametro.handbook.domain.CalculationId;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.handbook.domain.similar.SimilarityDetailsType;
import org.brametro.handbook.domain.similar.SimilarityValueKey;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.brametro.handbook.service.impl.db.SimilarityServiceBase;

/**
 * Compares the data vectors of the cases (one value per component, e.g. per energy group) with
 * those of a reference case, on one axis. Per-calculation vectors are compared with the reference
 * case's vector of the same calculation. A similarity is 1 for alike data, lower the more they
 * differ, and is the sum of per-component contributions.
 */
public abstract class CasesSimilarityService extends SimilarityServiceBase<String>
		implements HandbookSimilarityService<CasesSimilarityParam, String, CasesSimilarityAxis>
{
	private final CasesSimilarityAxis axis;
	private final String vectorsSql;
	private final String measureDescription;
	private final HandbookLookupsService lookupsService;

	/**
	 * @param vectorsSql selects the case code, the code and library ids (null for per-case data), the
	 *            component label and the value, in components order
	 */
	protected CasesSimilarityService(CasesSimilarityAxis axis, String vectorsSql, String measureDescription,
			HandbookLookupsService lookupsService)
	{
		this.axis = axis;
		this.vectorsSql = vectorsSql;
		this.measureDescription = measureDescription;
		this.lookupsService = lookupsService;
	}

	/**
	 * @return one service per axis
	 */
	public static List<CasesSimilarityService> createAll(HandbookLookupsService lookupsService)
	{
		return Arrays.asList(new CasesSpectrumSimilarityService(lookupsService),
				new CasesSensitivitySimilarityService(lookupsService));
	}

	public CasesSimilarityAxis getAxis()
	{
		return axis;
	}

	protected abstract double similarity(double[] reference, double[] values);

	/**
	 * @return the part of each component in the similarity, adding up to it
	 */
	protected abstract double[] contributions(double[] reference, double[] values);

	private Map<SimilarityValueKey<String, CasesSimilarityAxis>, Map<String, Double>> loadVectors()
	{
		Map<SimilarityValueKey<String, CasesSimilarityAxis>, Map<String, Double>> r = new HashMap<>();
		jdbcTemplate.query(vectorsSql, rs -> {
			int codeId = rs.getInt(2);
			CalculationId calcId = rs.wasNull() ? null
					: new CalculationId(lookupsService.loadDicEntry(codeId), lookupsService.loadDicEntry(rs.getInt(3)));
			r.computeIfAbsent(new SimilarityValueKey<>(rs.getString(1), calcId, axis), k -> new LinkedHashMap<>())
					.put(rs.getString(4), rs.getDouble(5));
		});
		return r;
	}

	/**
	 * @return the components of either vector, the reference's first
	 */
	private static Set<String> components(Map<String, Double> reference, Map<String, Double> values)
	{
		Set<String> r = new LinkedHashSet<>(reference.keySet());
		r.addAll(values.keySet());
		return r;
	}

	/**
	 * @return the values of the components, 0 where the vector lacks one
	 */
	private static double[] vector(Set<String> components, Map<String, Double> values)
	{
		double[] r = new double[components.size()];
		int i = 0;
		for (String c : components)
		{
			r[i++] = values.getOrDefault(c, 0d);
		}
		return r;
	}

	@Override
	public Map<String, Float> computeSimilarities(SimilarityCriteria p)
	{
		return filteringImpl(computeSimilarities((CasesSimilarityParam) p.getParameter(), false), p);
	}

	/**
	 * @param includeNoData true to add the cases without data, with a null similarity
	 */
	@Override
	public Map<SimilarityValueKey<String, CasesSimilarityAxis>, Float> computeSimilarities(CasesSimilarityParam p,
			boolean includeNoData)
	{
		Map<SimilarityValueKey<String, CasesSimilarityAxis>, Map<String, Double>> vectors = loadVectors();
		Map<SimilarityValueKey<String, CasesSimilarityAxis>, Float> r = new HashMap<>();
		Set<String> casesWithData = new HashSet<>();
		for (Map.Entry<SimilarityValueKey<String, CasesSimilarityAxis>, Map<String, Double>> en : vectors.entrySet())
		{
			SimilarityValueKey<String, CasesSimilarityAxis> key = en.getKey();
			Map<String, Double> reference = vectors.get(
					new SimilarityValueKey<>(p.getReferenceCase(), key.getCalculationId(), axis));
			if (reference != null)
			{
				Set<String> components = components(reference, en.getValue());
				r.put(key, (float) similarity(vector(components, reference), vector(components, en.getValue())));
				casesWithData.add(key.getCaseId());
			}
		}
		if (includeNoData)
		{
			for (String caseCode : jdbcTemplate.queryForList("SELECT case_code FROM cases", String.class))
			{
				if (!casesWithData.contains(caseCode))
				{
					r.put(new SimilarityValueKey<>(caseCode, null, axis), null);
				}
			}
		}
		return r;
	}

	/**
	 * @return per component: the reference case's value, the case's value and the contribution; no
	 *         components where either case has no data
	 */
	@Override
	public SimilarityDetails<String, CasesSimilarityAxis> computeSimilarityDetails(CasesSimilarityParam param,
			String measCalcId, CalculationId calculationId)
	{
		Map<SimilarityValueKey<String, CasesSimilarityAxis>, Map<String, Double>> vectors = loadVectors();
		SimilarityValueKey<String, CasesSimilarityAxis> key = new SimilarityValueKey<>(measCalcId, calculationId, axis);
		Map<String, Double> reference = vectors.get(
				new SimilarityValueKey<>(param.getReferenceCase(), calculationId, axis));
		Map<String, Double> values = vectors.get(key);
		if (reference == null || values == null)
		{
			// One of the cases has no data on this axis: no components, as the ranking leaves it out
			reference = values = Collections.emptyMap();
		}
		Set<String> components = components(reference, values);
		double[] a = vector(components, reference);
		double[] b = vector(components, values);
		double[] contributions = contributions(a, b);
		Object[][] cells = new Object[components.size()][];
		for (int i = 0; i < cells.length; i++)
		{
			cells[i] = new Object[] { a[i], b[i], contributions[i] };
		}
		return new SimilarityDetails<>(key, components.toArray(new String[0]),
				new String[] { param.getReferenceCase(), measCalcId, "Contribution" },
				new SimilarityDetailsType[] { SimilarityDetailsType.NUMERICAL, SimilarityDetailsType.NUMERICAL,
						SimilarityDetailsType.SIMILARITY_LIN },
				cells,
				measureDescription + " of " + measCalcId + " and " + param.getReferenceCase()
						+ ((calculationId == null) ? "" : " (" + calculationId.getUIString() + ")") + " : "
						+ (components.isEmpty() ? "no data" : String.format("%.3f", similarity(a, b))));
	}

	/**
	 * @return the cases with data on this axis, out of all cases
	 */
	@Override
	public Coverage computeCoverage()
	{
		Set<String> casesWithData = new HashSet<>();
		for (SimilarityValueKey<String, CasesSimilarityAxis> key : loadVectors().keySet())
		{
			casesWithData.add(key.getCaseId());
		}
		return new Coverage(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM cases", Integer.class),
				casesWithData.size());
	}
}
