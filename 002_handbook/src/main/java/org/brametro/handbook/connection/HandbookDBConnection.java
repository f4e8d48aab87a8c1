/*
 * Holds the services of one opened handbook data source, which HandbookDBConnectionManager builds
 * either over a local pooled database or as remote proxies. The constructor sets every field once,
 * and the getters only hand them out. For a local source, close disposes an H2 connection pool and
 * hello reports the database product from JDBC metadata. The remote connection built by the
 * manager overrides both methods and is given a null users service and a null data source.
 */
package org.brametro.handbook.connection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.brametro.handbook.cases.CasesPictureId;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.brametro.handbook.service.HandbookFilesServiceR;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.handbook.service.HandbookPlotService;
import org.brametro.handbook.service.HandbookPlotUncertaintiesService;
import org.brametro.handbook.service.HandbookSimilarityServicesRegistry;
import org.brametro.handbook.service.HandbookUsersService;
import org.brametro.handbook.service.ThemeService;
import org.h2.jdbcx.JdbcConnectionPool;

/**
 * A connection to one data source, exposing its services. Cases are identified by their name.
 * This class answers hello() and close() for a local database; a remote connection overrides both.
 */
public class HandbookDBConnection extends DBConnection
{
	private final ThemeService themeService;
	private final HandbookLookupsService lookupsService;
	private final HandbookPlotService<String> plotService;
	private final HandbookPlotUncertaintiesService<String> plotUncertaintiesService;
	private final HandbookSimilarityServicesRegistry<String> similarityServicesRegistry;
	private final HandbookFilesServiceR<CasesPictureId> filesService;
	private final HandbookUsersService usersService;
	/**
	 * Read only by close and hello; null on the remote connection, whose overrides of both methods
	 * never use it.
	 */
	private final DataSource dataSource;

	public HandbookDBConnection(DBConnectionParameters params,
			ThemeService themeService,
			HandbookLookupsService lookupsService,
			HandbookPlotService<String> plotService,
			HandbookPlotUncertaintiesService<String> plotUncertaintiesService,
			HandbookSimilarityServicesRegistry<String> similarityServicesRegistry,
			HandbookFilesServiceR<CasesPictureId> filesService,
			HandbookUsersService usersService,
			DataSource dataSource)
	{
		super(params);
		this.themeService = themeService;
		this.lookupsService = lookupsService;
		this.plotService = plotService;
		this.plotUncertaintiesService = plotUncertaintiesService;
		this.similarityServicesRegistry = similarityServicesRegistry;
		this.filesService = filesService;
		this.usersService = usersService;
		this.dataSource = dataSource;
	}

	public ThemeService getThemeService()
	{
		return themeService;
	}

	public HandbookLookupsService getLookupsService()
	{
		return lookupsService;
	}

	public HandbookPlotService<String> getPlotService()
	{
		return plotService;
	}

	public HandbookPlotUncertaintiesService<String> getPlotUncertaintiesService()
	{
		return plotUncertaintiesService;
	}

	public HandbookSimilarityServicesRegistry<String> getSimilarityServicesRegistry()
	{
		return similarityServicesRegistry;
	}

	public HandbookFilesServiceR<CasesPictureId> getFilesService()
	{
		return filesService;
	}

	/**
	 * @return the users service of a local database; null on a remote connection
	 */
	public HandbookUsersService getUsersService()
	{
		return usersService;
	}

	@Override
	public void close()
	{
		// Only an H2 JdbcConnectionPool is disposed; any other DataSource, or null, is left
		// untouched.
		if (dataSource instanceof JdbcConnectionPool)
		{
			((JdbcConnectionPool) dataSource).dispose();
		}
	}

	/**
	 * @return the database product, its version and the JDBC URL it was reached at.
	 */
	@Override
	public String hello() throws DBConnectionException
	{
		// The connection is closed by try-with-resources once the metadata has been read,
		// including when reading fails.
		try (Connection conn = dataSource.getConnection())
		{
			DatabaseMetaData md = conn.getMetaData();
			// Built as the product name, a space, the version, " - " and then the URL that the
			// driver reports.
			return md.getDatabaseProductName() + " " + md.getDatabaseProductVersion() + " - " + md.getURL();
		}
		catch (SQLException e)
		{
			// Any SQL failure is wrapped with the URL from the connection parameters rather than
			// the one the driver would report.
			throw new DBConnectionException("Cannot reach " + getUrl(), e);
		}
	}
}
