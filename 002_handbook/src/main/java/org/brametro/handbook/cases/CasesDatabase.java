package org.brametro.handbook.cases;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.sql.DataSource;

import org.brametro.tools.ResourceToolbox;
import org.springframework.jdbc.core.JdbcTemplate;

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
	public static void create(DataSource dataSource) throws IOException
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		run(jdbcTemplate, ResourceToolbox.getRequiredAsStream(CasesDatabase.class, "sql/01_theme.sql"));
		run(jdbcTemplate, ResourceToolbox.getRequiredAsStream(CasesDatabase.class, "sql/02_services.sql"));
	}

	/**
	 * Executes the statements of a script, each ending with ';' at the end of a line; lines
	 * starting with "--" are left out.
	 */
	private static void run(JdbcTemplate jdbcTemplate, InputStream script) throws IOException
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(script, StandardCharsets.UTF_8)))
		{
			StringBuilder statement = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				String trimmed = line.trim();
				if (trimmed.startsWith("--"))
					continue;
				if (trimmed.endsWith(";"))
				{
					statement.append(trimmed, 0, trimmed.length() - 1);
					jdbcTemplate.execute(statement.toString());
					statement.setLength(0);
				}
				else
					statement.append(line).append('\n');
			}
		}
	}
}
