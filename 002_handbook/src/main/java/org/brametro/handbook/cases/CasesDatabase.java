package org.brametro.handbook.cases;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Creates the tables of the cases handbook with their sample data.
 */
public final class CasesDatabase
{
	private CasesDatabase()
	{
	}

	/**
	 * Runs <code>sql/01_theme.sql</code>, then <code>sql/02_services.sql</code>.
	 */
	public static void create(DataSource dataSource)
	{
		new ResourceDatabasePopulator(new ClassPathResource("sql/01_theme.sql", CasesDatabase.class),
				new ClassPathResource("sql/02_services.sql", CasesDatabase.class)).execute(dataSource);
	}
}
