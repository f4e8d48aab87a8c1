package org.brametro.handbook.cases;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;

/**
 * An axis of the cases plots: the case, its family (the case code without its number), the code,
 * the library, the code and library, or one of the plot service's custom columns.
 */
public class CasesPlotAxis extends HandbookPlotAxis<String>
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private enum Kind
	{
		CASE, FAMILY, CODE, LIBRARY, CALCULATION, CUSTOM
	}

	public static final CasesPlotAxis CASE = new CasesPlotAxis(Kind.CASE, "Case");
	public static final CasesPlotAxis FAMILY = new CasesPlotAxis(Kind.FAMILY, "Family");
	public static final CasesPlotAxis CODE = new CasesPlotAxis(Kind.CODE, "Code");
	public static final CasesPlotAxis LIBRARY = new CasesPlotAxis(Kind.LIBRARY, "Library");
	public static final CasesPlotAxis CALCULATION = new CasesPlotAxis(Kind.CALCULATION, "Code - Library");

	private static final String NO_VALUE = "-";

	private final Kind kind;

	private CasesPlotAxis(Kind kind, String label)
	{
		super(label);
		this.kind = kind;
	}

	/**
	 * An axis over the custom column at this index of the plot points.
	 */
	public CasesPlotAxis(int customColumnIndex, String label)
	{
		super(customColumnIndex, label);
		this.kind = Kind.CUSTOM;
	}

	@Override
	public Comparable<?> getPointValue(PlotMeasCalcPoint<String> point)
	{
		switch (kind)
		{
			case CODE:
				return point.getCodeName();
			case LIBRARY:
				return point.getDataLibrary();
			case CALCULATION:
				return point.getCodeName().getDescr() + " - " + point.getDataLibrary().getDescr();
			case CUSTOM:
				// a chart category cannot be null
				Comparable<?> v = point.getCustomColumns().getValue(getCustomColumnIndex());
				return (v == null) ? NO_VALUE : v;
			default:
				return getCaseValue(point.getCaseId());
		}
	}

	/**
	 * @throws UnsupportedOperationException for the axes that uncertainty points do not carry
	 */
	@Override
	public Comparable<?> getUncertValue(PlotUncertaintyPoint<String> point)
	{
		if (kind != Kind.CASE && kind != Kind.FAMILY)
		{
			throw new UnsupportedOperationException("No " + this + " in uncertainty points");
		}
		return getCaseValue(point.getKey());
	}

	private Comparable<?> getCaseValue(String caseCode)
	{
		// HEU-MET-001 is of the family HEU-MET
		return (kind == Kind.FAMILY) ? caseCode.substring(0, caseCode.lastIndexOf('-')) : caseCode;
	}
}
