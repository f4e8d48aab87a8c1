package org.brametro.handbook.cases;

import org.brametro.handbook.schema.Schema;

/**
 * The schema of the cases handbook, read from <code>cases-schema.xml</code>: the cases (level 1)
 * and their calculations (level 2).
 */
public class CasesSchema extends Schema
{
	public CasesSchema()
	{
		super("cases-schema.xml");
	}
}
