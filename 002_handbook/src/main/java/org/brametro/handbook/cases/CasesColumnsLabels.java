package org.brametro.handbook.cases;

import org.brametro.handbook.domain.HandbookColumnsLabelsImpl;

/**
 * Labels of the cases handbook columns, read from <code>cases-labels.properties</code>.
 */
public class CasesColumnsLabels extends HandbookColumnsLabelsImpl
{
	public CasesColumnsLabels()
	{
		super(CasesColumnsLabels.class.getResource("cases-labels.properties"));
	}
}
